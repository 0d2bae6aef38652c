package evrilio.talren.gui.tool;

import evrilio.talren.business.Paintable;

/**
 * Construit un contexte d'outil à partir d'un autre.
 *
 * @param <P> type des objets que l'outil sélectionne
 */
public final class ToolContextBuilder<P extends Paintable> {

    /**
     * Kept as given and never changed here; each build reads it afresh.
     */
    private final ToolContext<P> model;
    private final boolean atCurrentPoint;

    private ToolContextBuilder(ToolContext<P> model, boolean atCurrentPoint) {
        this.model = model;
        this.atCurrentPoint = atCurrentPoint;
    }

    /**
     * @param toolContext contexte de départ
     * @param atCurrentPoint vrai pour placer le contexte construit au point courant de la souris
     * @return le constructeur
     */
    public static <P extends Paintable> ToolContextBuilder<P> builder(ToolContext<P> toolContext, boolean atCurrentPoint) {
        return new ToolContextBuilder<>(toolContext, atCurrentPoint);
    }

    /**
     * @return le contexte où chercher les objets sélectionnables : la sélection actuelle y devient la sélection
     *         précédente, aucune n'est faite
     */
    public ToolContext<P> buildForGetSelectablePaintables() {
        // The built context selects nothing, and the model's selection becomes its previous one.
        // The mouse point is used only when asked for and known; otherwise the model's point is
        // kept.
        return new ToolContext<>(null, model.selectedPaintable,
                atCurrentPoint && model.currentPoint != null ? model.currentPoint : model.point, model.initialPoint,
                model.currentPoint, model.paintInfo, model.wheelRotation, model.graphics2D);
    }
}
