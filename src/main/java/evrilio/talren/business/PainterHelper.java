package evrilio.talren.business;

/**
 * Marker interface of painter helpers.
 */
public interface PainterHelper {
}
