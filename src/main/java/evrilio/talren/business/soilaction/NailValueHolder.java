/*
 * Combines Nameable and Modifiable without adding any member of its own.
 */
package evrilio.talren.business.soilaction;

import evrilio.common.Nameable;
import evrilio.talren.business.Modifiable;

public interface NailValueHolder extends Nameable, Modifiable
{
}
