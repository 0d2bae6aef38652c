package evrilio.talren.business.result;

import java.io.InputStream;

import evrilio.common.Sequence;
import evrilio.talren.business.Calculable;
import evrilio.talren.gui.isovalue.ExpliciteIsovalueContainer;

public interface FailureSurfaceContainer extends ExpliciteIsovalueContainer
{
	Calculable getCalculable();

	/**
	 * @param extension Extension du fichier r&eacute;sultat &agrave; lire.
	 * @return Flux de lecture du fichier r&eacute;sultat.
	 */
	InputStream getResultFileInputStream(StandardResultFileExtension extension);

	long getResultSize();

	/**
	 * Tells whether the surfaces are already in memory. getResultFileInputStream reads the raw
	 * result file by extension.
	 */
	boolean areResultsLoaded();

	int getFailureSurfaceCount();

	FailureSurface getFailureSurface(int index);

	Sequence<FailureSurface> getFailureSurfaces();

	void addFailureSurface(FailureSurface surface);

	/**
	 * Clears every stored surface, so getFailureSurfaceCount() then returns zero.
	 */
	void removeFailureSurfaces();

	int getPotentialFailureSurfaceCount();

	FailureSurface getCriticalFailureSurface();

	void setCriticalFailureSurface(FailureSurface fs);

	/**
	 * Bounds of the isovalue range, set apart from the inferior and superior bounds of F declared
	 * below.
	 */
	void setIsovalueFMin(double fMin);

	void setIsovalueFMax(double fMax);

	Centers getFMinForCenters();

	/**
	 * D&eacute;finit la borne inf&eacute;rieure de l'intervalle des valeurs de F.
	 * @param inferiorBoundFValue Borne inf&eacute;rieure.
	 */
	void setInferiorBoundFValue(double inferiorBoundFValue);

	/**
	 * D&eacute;finit la borne sup&eacute;rieure de l'intervalle des valeurs de F.
	 * @param superiorBoundFValue Borne sup&eacute;rieure.
	 * @see #setInferiorBoundFValue(double)
	 */
	void setSuperiorBoundFValue(double superiorBoundFValue);
}
