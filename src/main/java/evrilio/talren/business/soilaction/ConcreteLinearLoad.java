/*
 * Adds to a concrete load read-write flags telling whether the X and Y of its single point were
 * entered.
 */
package evrilio.talren.business.soilaction;

/**
 * Concrete linear load.<br/>
 */
public interface ConcreteLinearLoad extends ConcreteLoad {
	public boolean isPointXEntered();

	public void setPointXEntered(boolean pointXEntered);

	public boolean isPointYEntered();

	public void setPointYEntered(boolean pointYEntered);
}
