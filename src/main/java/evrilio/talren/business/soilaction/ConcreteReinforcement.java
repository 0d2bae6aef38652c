/*
 * Combines the general reinforcement contract with prototype XML export, validation controls and
 * comments, and adds flags telling whether the X and Y of its point were entered.
 */
package evrilio.talren.business.soilaction;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.Commentable;
import evrilio.talren.business.control.Controllable;

/**
 * Concrete reinforcement.<br/>
 */
public interface ConcreteReinforcement extends GeneralReinforcement, XMLExportablePrototype, Controllable, Commentable {
	public boolean isPointXEntered();

	public void setPointXEntered(boolean pointXEntered);

	public boolean isPointYEntered();

	public void setPointYEntered(boolean pointYEntered);
}
