package evrilio.talren.business;

/**
 * Manière dont {@link ProjectPolygonizer} ferme la géométrie avant de la découper en polygones.
 */
public enum PolygonizationMode {

    /** Les bords en xMin et xMax sont refaits et le fond du substratum ferme le modèle s'il existe. */
    NORMAL,

    /** Les bords en xMin et xMax sont refaits, sans fond de substratum. */
    BLIND,

    /** Les segments sont pris tels quels, bords compris. */
    UNCHANGED_BOUNDS
}
