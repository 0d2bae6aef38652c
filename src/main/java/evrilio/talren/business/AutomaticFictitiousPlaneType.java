/*
 * Names the two automatic fictitious plane modes. Each constant overrides toString to return a
 * label looked up by key through Resource, rather than its constant name.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Automatic types of fictitious planes: straight or spiral.
 */
public enum AutomaticFictitiousPlaneType implements XMLExportableEnum<AutomaticFictitiousPlaneType> {
    STRAIGHT {
        @Override
        public String toString() {
            return Resource.getLabel("exploration_mecanismes_plans");
        }
    },
    /**
     * The label key differs from the constant name, so renaming this constant leaves the displayed
     * text unchanged.
     */
    SPIRAL {
        @Override
        public String toString() {
            return Resource.getLabel("exploration_mecanismes_spirale");
        }
    };
}
