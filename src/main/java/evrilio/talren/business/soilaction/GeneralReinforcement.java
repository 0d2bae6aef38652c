package evrilio.talren.business.soilaction;

import evrilio.talren.business.Paintable;

/**
 * This interface is common to all reinforcement classes, both concrete or
 * in families.
 */

public interface GeneralReinforcement extends SoilAction, Paintable {

}
