/*
 * Names the two diagram shapes. Each constant overrides toString to return a label looked up by
 * key through Resource, rather than its constant name.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Shape of a diagram: continuous trapezoidal or discontinuous rectangular.
 */
public enum DiagramType implements XMLExportableEnum<DiagramType>{
    
    TRAPEZOIDAL_CONTINUOUS {
        @Override
        public String toString() {
            return Resource.getLabel("continu_trapezoidal");
        }
    },
    /**
     * The displayed text comes from the label key, not from the constant name.
     */
    RECTANGULAR_DISCONTINUOUS {
        @Override
        public String toString() {
            return Resource.getLabel("discontinu_rectangulaire");
        }
    };

}
