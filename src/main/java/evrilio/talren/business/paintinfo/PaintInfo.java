package evrilio.talren.business.paintinfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

import evrilio.talren.business.Envelope;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.result.FailureSurface;

/**
 * Informations de dessin transmises aux peintres : facteur de zoom, zone peinte, objet sélectionné, nature du dessin
 * (miniature, impression) et options d'affichage des surfaces de rupture. Valeur non modifiable, construite par
 * {@link PaintInfoBuilder}.
 */
public final class PaintInfo {

    /**
     * Zoom is fixed at construction. The builder has no setter for it, so every copy keeps the
     * model's zoom.
     */
    final double zoomFactor;
    /**
     * Fields are package-private so that only PaintInfoBuilder writes them. Unset fields stay
     * null, false or 0.
     */
    Paintable selectedPaintable;
    boolean thumbnailDrawing;
    boolean printDrawing;
    Dimension paintZoneDimensions;
    Rectangle2D realBounds;
    Envelope<?, ?> envelope;
    FailureSurface criticalFailureSurface;
    FailureSurface selectedFailureSurface;
    boolean showAllFailureSurfaces;
    boolean inferiorBoundEnabled;
    double inferiorBoundFValue;
    boolean superiorBoundEnabled;
    double superiorBoundFValue;
    Color failureSurfaceColor;

    PaintInfo(double zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    /**
     * This is a shallow copy: Dimension, Rectangle2D and the other referenced objects are shared
     * with the model. Every field must be copied here, or its value is lost on each build.
     */
    PaintInfo(PaintInfo model) {
        this(model.zoomFactor);
        selectedPaintable = model.selectedPaintable;
        thumbnailDrawing = model.thumbnailDrawing;
        printDrawing = model.printDrawing;
        paintZoneDimensions = model.paintZoneDimensions;
        realBounds = model.realBounds;
        envelope = model.envelope;
        criticalFailureSurface = model.criticalFailureSurface;
        selectedFailureSurface = model.selectedFailureSurface;
        showAllFailureSurfaces = model.showAllFailureSurfaces;
        inferiorBoundEnabled = model.inferiorBoundEnabled;
        inferiorBoundFValue = model.inferiorBoundFValue;
        superiorBoundEnabled = model.superiorBoundEnabled;
        superiorBoundFValue = model.superiorBoundFValue;
        failureSurfaceColor = model.failureSurfaceColor;
    }

    /** @return le facteur de zoom (pixels par mètre) */
    public double getZoomFactor() {
        return zoomFactor;
    }

    /** @return l'objet sélectionné dans le panneau graphique, ou null */
    public Paintable getSelectedPaintable() {
        return selectedPaintable;
    }

    /** @return vrai si le dessin est une miniature */
    public boolean isThumbnailDrawing() {
        return thumbnailDrawing;
    }

    /** @return vrai si le dessin est destiné à l'impression */
    public boolean isPrintDrawing() {
        return printDrawing;
    }

    /** @return les dimensions de la zone peinte, en pixels */
    public Dimension getPaintZoneDimensions() {
        return paintZoneDimensions;
    }

    /** @return la zone visible, en coordonnées réelles */
    public Rectangle2D getRealBounds() {
        return realBounds;
    }

    /** @return l'enveloppe du talus à dessiner, ou null */
    public Envelope<?, ?> getEnvelope() {
        return envelope;
    }

    /** @return la surface de rupture critique, ou null */
    public FailureSurface getCriticalFailureSurface() {
        return criticalFailureSurface;
    }

    /** @return la surface de rupture sélectionnée, ou null */
    public FailureSurface getSelectedFailureSurface() {
        return selectedFailureSurface;
    }

    /** @return vrai si toutes les surfaces de rupture sont affichées */
    public boolean isShowAllFailureSurfaces() {
        return showAllFailureSurfaces;
    }

    /** @return vrai si les surfaces de coefficient inférieur à la borne inférieure sont masquées */
    public boolean isInferiorBoundEnabled() {
        return inferiorBoundEnabled;
    }

    /** @return la borne inférieure du coefficient de sécurité affiché */
    public double getInferiorBoundFValue() {
        return inferiorBoundFValue;
    }

    /** @return vrai si les surfaces de coefficient supérieur à la borne supérieure sont masquées */
    public boolean isSuperiorBoundEnabled() {
        return superiorBoundEnabled;
    }

    /** @return la borne supérieure du coefficient de sécurité affiché */
    public double getSuperiorBoundFValue() {
        return superiorBoundFValue;
    }

    /** @return la couleur imposée à la surface de rupture dessinée, ou null pour la couleur normale */
    public Color getFailureSurfaceColor() {
        return failureSurfaceColor;
    }
}
