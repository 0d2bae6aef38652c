/*
 * Named, modifiable holder of groundwater tables that gives the position of groundwater, bottom
 * and external points, and reports point counts, hydraulic condition type and which parts are
 * defined.
 */
package evrilio.talren.business;

import evrilio.common.Nameable;

/**
 * Objets capables de g&eacute;rer une table des nappes.
 */
public interface GroundwaterHolder extends Nameable, Modifiable
{
	Staged getStaged();

	int indexOf(GroundwaterPoint groundwaterPoint);

	int indexOf(GroundwaterBottomPoint groundwaterBottomPoint);

	int indexOf(ExternalGroundwaterPoint externalGroundwaterPoint);

	int getExternalGroundwaterPointCount();

	boolean isExternalGroundwaterManuallyDefined();

	HydraulicConditionType getHydraulicConditionType();

	boolean isGroundwaterBottomDefined();

	int getGroundwaterBottomPointCount();

	int getGroundwaterPointCount();
}
