package evrilio.talren.business.soilaction;

import evrilio.talren.business.Paintable;

/**
 * This interface is common to all load classes, both linear and distributed,
 * and either concrete or in families.
 */

public interface GeneralLoad extends SoilAction, Paintable {

}
