package evrilio.talren.gui.painter;

/**
 * Positions where to paint the name of a compiled distributed load.
 */
public enum CompiledDistributedLoadNamePosition {
    CENTERED,
    /**
     * Two earth pressure cases, active and passive, besides the centred one.
     */
    FOR_ACTIVE_EARTH_PRESSURE,
    FOR_PASSIVE_EARTH_PRESSURE,
}
