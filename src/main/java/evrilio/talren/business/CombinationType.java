/*
 * Enumerates the six combination types, each constant carrying a body that overrides toString to
 * return a label fetched from Resource under its own fixed key, so the displayed text differs from
 * the constant name.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Type d'une combinaison d'actions sur un mur : fondamentale, accidentelle ou sismique à l'ELU, caractéristique, fréquente ou quasi permanente à l'ELS.
 */
public enum CombinationType implements XMLExportableEnum<CombinationType> {
    /**
     * Order follows the type description: FUNDAMENTAL, ACCIDENTAL and SEISMIC are the
     * ultimate-state types, and the three after them are the serviceability ones.
     */
    FUNDAMENTAL {
        @Override
        public String toString() {
            return Resource.getLabel("combinaison_fondamentale");
        }
    },
    ACCIDENTAL {
        @Override
        public String toString() {
            return Resource.getLabel("combinaison_accidentelle");
        }
    },
    SEISMIC {
        @Override
        public String toString() {
            return Resource.getLabel("combinaison_sismique");
        }
    },
    CHARACTERISTIC {
        @Override
        public String toString() {
            return Resource.getLabel("combinaison_caracteristique");
        }
    },
    FREQUENT {
        @Override
        public String toString() {
            return Resource.getLabel("combinaison_frequente");
        }
    },
    QUASI_PERMANENT {
        @Override
        public String toString() {
            return Resource.getLabel("combinaison_quasi_permanente");
        }
    };
}
