package evrilio.common.task;

import java.awt.Color;

/**
 * Boîte colorée regroupant les contenus d'une opération longue (un assistant, par exemple) ;
 * sa sélection déclenche une action.
 */
public class Box extends List {
    private final Color color;
    private final BoxSelectionAction selectionAction;
    /**
     * Volatile because a worker thread sets it while the interface thread reads it.
     */
    private volatile boolean consumed;

    /**
     * Crée une boîte.
     *
     * @param color couleur de fond
     * @param selectionAction action déclenchée par la sélection de la boîte
     */
    public Box(Color color, BoxSelectionAction selectionAction) {
        this.color = color;
        this.selectionAction = selectionAction;
    }

    /** Retourne la couleur de fond. */
    public Color getColor() {
        return color;
    }

    /** Retourne l'action déclenchée par la sélection de la boîte. */
    public BoxSelectionAction getSelectionAction() {
        return selectionAction;
    }

    /** Indique que l'opération de la boîte est terminée : son contenu est complet. */
    public void setConsumed() {
        consumed = true;
    }

    /** Retourne vrai si l'opération de la boîte est terminée. */
    public boolean isConsumed() {
        return consumed;
    }
}
