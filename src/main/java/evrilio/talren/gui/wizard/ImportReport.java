package evrilio.talren.gui.wizard;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * Compte rendu d'une importation tabulaire : les messages des valeurs rejetées ou des lignes
 * ignorées, dans l'ordre où l'importation les a rencontrés.
 */
public class ImportReport {

    /**
     * Messages are kept in the order they were added.
     */
    private final List2<ImportMessage> importMessages = new SmartList<>();

    /**
     * Ajoute un message au compte rendu.
     * @param importMessage le message
     */
    public void addImportMessage(ImportMessage importMessage) {
        importMessages.add(importMessage);
    }

    /**
     * Donne les messages du compte rendu.
     * @return les messages, dans l'ordre d'ajout
     */
    public Sequence<ImportMessage> getImportMessages() {
        // Returns the list itself, not a copy, so messages added later also appear through a
        // sequence returned earlier.
        return importMessages;
    }
}
