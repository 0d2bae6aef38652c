/*
 * Marker for single struts; it adds nothing to SingleReinforcement.
 */
package evrilio.talren.business.soilaction;

public interface SingleStrut extends SingleReinforcement {
	// Empty interface.
}
