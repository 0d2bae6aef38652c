package evrilio.talren.business;

/**
 * This interface is common to all load classes, both linear and distributed,
 * and either concrete or in families.
 */

public interface GeneralLoad extends Paintable, Designable {

}
