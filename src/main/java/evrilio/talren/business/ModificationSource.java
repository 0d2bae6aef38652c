package evrilio.talren.business;

public interface ModificationSource {
    /**
     * retourne si les fichiers de résultats associés à l'étape en paramètre doivent être effacés au regard de la
     * situation en paramètre
     * @param stage l'étape
     * @param situation la situation
     * @return vrai si l'on doit effacer les fichiers de résultats
     */
    boolean shouldRemoveResultFiles(Stage stage, Situation situation);
}
