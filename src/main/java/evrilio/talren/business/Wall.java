package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;

/**
 * Mur de soutènement d'un projet, écrit avec le projet ; ses dimensions sont lues par {@link ReadOnlyWall}.
 */
public interface Wall extends ReadOnlyWall, XMLExportablePrototype {

    /** Dimensions d'un mur, lues par les accesseurs de {@link ReadOnlyWall}. */
    enum WallDimension {
        /**
         * Renaming a constant changes its name(), which every lookup keyed on the constant name
         * relies on.
         */
        VEIL_HEIGHT, COVER_HEIGHT, UPSTREAM_VEIL_BATTER, DOWNSTREAM_VEIL_BATTER, FOOTER_HEIGHT, HEEL_WIDTH,
        TOTAL_BASE_WIDTH, SKATE_WIDTH, SPADE_HEIGHT, SPADE_HORIZONTAL_OFFSET, UPPER_SPADE_WIDTH, LOWER_SPADE_WIDTH,
        BASE_SLOPE
    }
}
