package evrilio.talren.business.soilaction;

/**
 * Interface for the groups of reinforcements.
 */
public interface ReinforcementGroup {
	// Empty interface.
}
