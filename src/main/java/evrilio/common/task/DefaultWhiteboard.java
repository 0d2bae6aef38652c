package evrilio.common.task;

import java.util.HashMap;
import java.util.Map;

/**
 * Tableau de bord qui écrit dans une {@link List} (ou une {@link Box}).
 */
public class DefaultWhiteboard implements Whiteboard {
    private final List target;
    /**
     * Variable texts can be updated until dryInk; after that, updates to their keys are ignored.
     */
    private final Map<VariableText.Key, VariableText> wetTexts = new HashMap<>();

    /**
     * Crée un tableau de bord.
     *
     * @param target liste qui reçoit les contenus
     */
    public DefaultWhiteboard(List target) {
        this.target = target;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void addContent(Content content) {
        // A text with a key already used replaces the earlier one for updates, but the earlier one
        // stays in the target.
        if (content instanceof VariableText) {
            VariableText variableText = (VariableText) content;
            wetTexts.put(variableText.getKey(), variableText);
        }
        target.addContent(content);
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void setVariableText(VariableText.Key key, String variableText) {
        VariableText text = wetTexts.get(key);
        // An unknown or dried key is silently ignored.
        if (text != null) {
            text.setVariableText(variableText);
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void dryInk() {
        wetTexts.clear();
    }
}
