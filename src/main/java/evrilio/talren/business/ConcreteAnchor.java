package evrilio.talren.business;

/**
 * This is the proceeded implementation of <code>AbstractAnchor</code>, and ensures that
 * users wishing to use <i>proceeded anchors</i> have a way to obtain an instance.
 */
public interface ConcreteAnchor extends ConcreteReinforcement, AnchorWizardable {

	/**
	 * Gives the <b>origin of qs</b>.
	 * @return the <b>origin of qs</b> of the <i>reinforcement</i>
	 */
	QsOrigin getQsOrigin();
	
	/**
	 * Sets the <b>origin of qs</b>.
	 * @param qsOrigin the<b> origin of qs</b> to be set
	 */
	void setQsOrigin(QsOrigin qsOrigin);
	
}
