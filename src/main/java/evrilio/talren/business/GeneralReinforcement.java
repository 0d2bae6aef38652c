package evrilio.talren.business;

/**
 * This interface is common to all reinforcement classes, both concrete or
 * in families.
 */

public interface GeneralReinforcement extends Paintable, Designable {

}
