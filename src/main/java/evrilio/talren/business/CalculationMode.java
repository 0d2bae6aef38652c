/*
 * Lists two calculation modes, external only and internal plus external, each of which uses a
 * localized label from Resource as its string form.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Calculation mode.<br/>
 */
public enum CalculationMode implements XMLExportableEnum<CalculationMode> {
    EXTERNAL {
        @Override
        public String toString() {
            return Resource.getLabel("external");
        }
    },
    INTERNAL_AND_EXTERNAL {
        @Override
        public String toString() {
            return Resource.getLabel("internal_external");
        }
    }
}
