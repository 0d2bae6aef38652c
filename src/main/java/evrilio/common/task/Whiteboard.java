package evrilio.common.task;

/**
 * Tableau de bord sur lequel une tâche écrit ses messages et son avancement, lu par l'interface.
 */
public interface Whiteboard {
    /**
     * Ajoute un contenu (texte, texte variable, boîte).
     *
     * @param content contenu ajouté
     */
    void addContent(Content content);

    /**
     * Remplace la partie variable du dernier texte variable ajouté avec cette clé, si son encre
     * n'est pas encore séchée ; sans effet sinon.
     *
     * @param key clé du texte variable
     * @param variableText nouvelle partie variable
     */
    void setVariableText(VariableText.Key key, String variableText);

    /** Sèche l'encre : les textes variables déjà écrits ne changeront plus. */
    void dryInk();
}
