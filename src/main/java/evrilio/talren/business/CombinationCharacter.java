package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Caractère des actions permanentes dans une combinaison d'actions sur un mur : défavorable (valeurs supérieures) ou favorable (valeurs inférieures).
 */
public enum CombinationCharacter implements XMLExportableEnum<CombinationCharacter> {
    /**
     * UNFAVORABLE is declared first, so it has ordinal 0 and comes before FAVORABLE in values().
     */
    UNFAVORABLE {
        @Override
        public String toString() {
            return Resource.getLabel("combinaison_defavorable");
        }
    },
    FAVORABLE {
        @Override
        public String toString() {
            return Resource.getLabel("combinaison_favorable");
        }
    };
}
