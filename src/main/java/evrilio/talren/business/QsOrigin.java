package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * The Qs origin of a concrete anchor.
 */
public enum QsOrigin implements XMLExportableEnum<QsOrigin> {

    /** CURVES */
    CURVES {
        // Each constant overrides toString to return its resource label.
        @Override
        public String toString() {return Resource.getLabel("curves");}
    },
    /** TESTS */
    TESTS {
        @Override
        public String toString() {return Resource.getLabel("tests");}
    };
}
