package evrilio.talren.gui.print;

/**
 * Manière d'écrire les textes des pages imprimées.
 */
public enum StringDrawingMethod {

    /** Les textes sont dessinés comme des formes (contours des glyphes), identiques sur toute imprimante. */
    GLYPH_DRAWING,

    /** Les textes sont écrits avec les polices de l'imprimante. */
    NATIVE_FONT
}
