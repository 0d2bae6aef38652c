package evrilio.talren.business;

/**
 * This is the unmodifiable extension of <code>GeneralStrut</code> with only
 * single-situation specific getters.
 */
public interface SingleStrut extends SingleReinforcement {

	
	
}
