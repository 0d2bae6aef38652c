package evrilio.talren.business.paintinfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

import evrilio.talren.business.Envelope;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.result.FailureSurface;

/**
 * Constructeur de {@link PaintInfo} : part d'un facteur de zoom ou d'une information existante, change les valeurs
 * voulues puis {@link #build()} rend une nouvelle information, l'originale restant inchangée.
 */
public final class PaintInfoBuilder {

    /**
     * Private working copy that is never handed out. Callers only receive the copies made by
     * build.
     */
    private final PaintInfo paintInfo;

    private PaintInfoBuilder(PaintInfo paintInfo) {
        this.paintInfo = paintInfo;
    }

    /**
     * Commence une information de dessin au facteur de zoom donné.
     * @param zoomFactor le facteur de zoom
     * @return le constructeur
     */
    public static PaintInfoBuilder builder(double zoomFactor) {
        // Starts with no selection, no drawing flags, both bounds disabled at 0 and no forced
        // colour.
        return new PaintInfoBuilder(new PaintInfo(zoomFactor));
    }

    /**
     * Commence une information de dessin copiée de celle donnée.
     * @param paintInfo l'information de départ
     * @return le constructeur
     */
    public static PaintInfoBuilder builder(PaintInfo paintInfo) {
        // The given information is copied first, so setters never alter it.
        return new PaintInfoBuilder(new PaintInfo(paintInfo));
    }

    /** @return une information de dessin portant les valeurs fixées */
    public PaintInfo build() {
        // Copies again, so later setter calls leave already built information unchanged and the
        // builder can be reused.
        return new PaintInfo(paintInfo);
    }

    /** Fixe l'objet sélectionné, renvoie ce constructeur. */
    public PaintInfoBuilder setSelectedPaintable(Paintable selectedPaintable) {
        paintInfo.selectedPaintable = selectedPaintable;
        // Returning this lets calls be chained before build; every setter below does the same.
        return this;
    }

    /** Indique un dessin de miniature, renvoie ce constructeur. */
    public PaintInfoBuilder setThumbnailDrawing(boolean thumbnailDrawing) {
        paintInfo.thumbnailDrawing = thumbnailDrawing;
        return this;
    }

    /** Indique un dessin pour l'impression, renvoie ce constructeur. */
    public PaintInfoBuilder setPrintDrawing(boolean printDrawing) {
        paintInfo.printDrawing = printDrawing;
        return this;
    }

    /** Fixe les dimensions de la zone peinte (pixels), renvoie ce constructeur. */
    public PaintInfoBuilder setPaintZoneDimensions(Dimension paintZoneDimensions) {
        paintInfo.paintZoneDimensions = paintZoneDimensions;
        return this;
    }

    /** Fixe la zone visible (coordonnées réelles), renvoie ce constructeur. */
    public PaintInfoBuilder setRealBounds(Rectangle2D realBounds) {
        paintInfo.realBounds = realBounds;
        return this;
    }

    /** Fixe l'enveloppe du talus, renvoie ce constructeur. */
    public PaintInfoBuilder setEnvelope(Envelope<?, ?> envelope) {
        paintInfo.envelope = envelope;
        return this;
    }

    /** Fixe la surface de rupture critique, renvoie ce constructeur. */
    public PaintInfoBuilder setCriticalFailureSurface(FailureSurface surface) {
        paintInfo.criticalFailureSurface = surface;
        return this;
    }

    /** Fixe la surface de rupture sélectionnée, renvoie ce constructeur. */
    public PaintInfoBuilder setSelectedFailureSurface(FailureSurface surface) {
        paintInfo.selectedFailureSurface = surface;
        return this;
    }

    /** Indique si toutes les surfaces sont affichées, renvoie ce constructeur. */
    public PaintInfoBuilder setShowAllFailureSurfaces(boolean showAll) {
        paintInfo.showAllFailureSurfaces = showAll;
        return this;
    }

    /** Active la borne inférieure, renvoie ce constructeur. */
    public PaintInfoBuilder setInferiorBoundEnabled(boolean enabled) {
        paintInfo.inferiorBoundEnabled = enabled;
        return this;
    }

    /** Fixe la borne inférieure, renvoie ce constructeur. */
    public PaintInfoBuilder setInferiorBoundFValue(double value) {
        paintInfo.inferiorBoundFValue = value;
        return this;
    }

    /** Active la borne supérieure, renvoie ce constructeur. */
    public PaintInfoBuilder setSuperiorBoundEnabled(boolean enabled) {
        paintInfo.superiorBoundEnabled = enabled;
        return this;
    }

    /** Fixe la borne supérieure, renvoie ce constructeur. */
    public PaintInfoBuilder setSuperiorBoundFValue(double value) {
        paintInfo.superiorBoundFValue = value;
        return this;
    }

    /** Impose la couleur de la surface dessinée (null pour la normale), renvoie ce constructeur. */
    public PaintInfoBuilder setFailureSurfaceColor(Color color) {
        paintInfo.failureSurfaceColor = color;
        return this;
    }
}
