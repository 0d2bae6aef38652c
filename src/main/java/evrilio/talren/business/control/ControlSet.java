package evrilio.talren.business.control;

import evrilio.common.Sequence;

/**
 * ensemble des contrôles rassemblés avant un calcul
 */
public interface ControlSet {

    /**
     * ajoute un contrôle à l'ensemble
     * 
     * @param control le contrôle
     */
    void addControl(Control<?> control);

    /**
     * récupère les contrôles qui ne sont pas passés, dans leur ordre d'ajout
     * 
     * @return les contrôles en échec
     */
    Sequence<Control<?>> getFailedControls();
}
