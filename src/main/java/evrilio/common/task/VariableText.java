package evrilio.common.task;

import javax.swing.text.AttributeSet;

/**
 * Texte dont une partie variable (un avancement, par exemple « 42% ») est mise à jour par
 * {@link Whiteboard#setVariableText} tant que l'encre du tableau de bord n'est pas séchée.
 */
public class VariableText extends Text {
    private final Key key;
    /**
     * Written by one thread and read by another, the task and the interface. Volatile makes the
     * latest value visible without locking. The value is never null.
     */
    private volatile String variableText = "";

    /**
     * Crée un texte variable.
     *
     * @param text partie fixe du texte
     * @param style style d'affichage
     * @param key clé qui désigne ce texte auprès du tableau de bord
     */
    public VariableText(String text, AttributeSet style, Key key) {
        super(text, style);
        this.key = key;
    }

    /** Retourne la partie fixe suivie de la partie variable. */
    @Override
    public String getText() {
        // Read once into a local, so the emptiness test and the concatenation see the same value
        // even if it changes in between.
        String variable = variableText;
        // For example, "Calcul" with "42%" gives "Calcul 42%". With an empty part it gives
        // "Calcul" with no trailing space.
        return variable.isEmpty() ? super.getText() : super.getText() + " " + variable;
    }

    Key getKey() {
        return key;
    }

    void setVariableText(String variableText) {
        // Null becomes empty, which simply drops the variable part.
        this.variableText = variableText == null ? "" : variableText;
    }

    /**
     * Clé d'un texte variable ; deux clés ne se confondent que si elles sont le même objet.
     */
    public interface Key {
    }

    /**
     * Clé nommée (le nom ne sert qu'au débogage).
     */
    public static class DefaultKey implements Key {
        private final String name;

        /**
         * Crée une clé.
         *
         * @param name nom de la clé
         */
        public DefaultKey(String name) {
            this.name = name;
        }

        /** Retourne le nom de la clé. */
        @Override
        public String toString() {
            return name;
        }
    }
}
