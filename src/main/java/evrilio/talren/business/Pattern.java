package evrilio.talren.business;

import evrilio.common.xml.XMLExportableEnum;

/**
 * Motif de hachures d'une couche de sol. Chaque motif a son image, désignée dans
 * {@code gui.image.Image} par un champ du même nom que la constante.
 */
public enum Pattern implements XMLExportableEnum<Pattern> {

    /** Sable. */
    SAND,

    /** Grave. */
    GRAVEL,

    /** Limon. */
    SILT,

    /** Argile. */
    CLAY,

    /** Marne. */
    MARL,

    /** Craie. */
    CHALK,

    /** Calcaire. */
    LIMESTONE,

    /** Grès. */
    SANDSTONE,

    /** Rocher. */
    ROCK,

    /** Tourbe. */
    PEAT,

    /** Remblai. */
    FILL,

    /** Béton. */
    CONCRETE
}
