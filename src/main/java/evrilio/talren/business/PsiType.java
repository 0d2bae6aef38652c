package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Coefficient ψ appliqué à une action variable dans une combinaison.
 */
public enum PsiType implements XMLExportableEnum<PsiType> {

    /** Valeur de combinaison ψ0. */
    PSI_0("psi_grec_0"),

    /** Valeur fréquente ψ1. */
    PSI_1("psi_grec_1"),

    /** Valeur quasi permanente ψ2. */
    PSI_2("psi_grec_2");

    private final String key;

    PsiType(String key) {
        this.key = key;
    }

    /** Renvoie le nom affiché à l'utilisateur. */
    @Override
    public String toString() {
        // The label is looked up from the key on each call rather than stored in the constant.
        return Resource.getLabel(key);
    }
}
