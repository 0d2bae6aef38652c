package evrilio.talren.business.soilaction;

/**
 * Declares no members; none of the interfaces shown here extends it directly.
 */
public interface SoilAction {
	// Empty interface.
}
