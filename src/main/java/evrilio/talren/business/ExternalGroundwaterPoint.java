package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.ControlSet;

/**
 * Point de la nappe extérieure d'une phase : dessin, contrôles, copie et écriture XML.
 */
public interface ExternalGroundwaterPoint extends ReadOnlyExternalGroundwaterPoint, Paintable, XMLExportablePrototype {

    /**
     * Ajoute les contrôles du point.
     * @param controlSet ensemble des contrôles à compléter
     * @return le même ensemble
     */
    ControlSet getControls(ControlSet controlSet);

    /**
     * Copie le point dans une autre phase.
     * @param stage phase de la copie
     * @return copie
     */
    ExternalGroundwaterPoint cloneExternalGroundwaterPoint(Stage stage);
}
