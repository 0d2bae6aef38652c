/*
 * Presents the stability result's resultant force as a compiled linear load, so code written for
 * linear loads can bound and name it. Point, value and angle are read from the
 * StabilityResultManager on every call with nothing cached, so each call reflects the manager's
 * current result. The name, units and segment length come from the project reached through the
 * manager's situation and stage.
 */
package evrilio.talren.gui.painter.result;

import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.LoadSignature;
import evrilio.talren.business.LoadUtils;
import evrilio.talren.business.ReadOnlyLoadGroup;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class ResultantLinearLoad implements CompiledLinearLoad {

	/**
	 * Source of every point, value and angle returned here, stored as given.
	 */
	private final StabilityResultManager stabilityResultManager;
	
	// Constructeur
	public ResultantLinearLoad(StabilityResultManager stabilityResultManager) {
		this.stabilityResultManager = stabilityResultManager;
	}

	// Definis par CompiledLinearLoad
	public Point2D getPoint() {
		return stabilityResultManager.getResultantPoint();
	}
	public double getPointX() {
		return stabilityResultManager.getResultantPoint().getX();
	}
	public double getPointY() {
		return stabilityResultManager.getResultantPoint().getY();
	}
	/**
	 * Same scaling as a drawn linear load: pixel length / zoom * q / maxAbsQ along the angle in
	 * degrees. Here the sine term is added to the point's own Y.
	 */
	public Point2D getTailPoint(PaintInfo paintInfo) {
		double zoomFactor = paintInfo.getZoomFactor();
		double maxAbsQ = LoadUtils.getMaximumAbsoluteQ();
		double realQ = getQ();
		Point2D tailPoint =
				new Point2D.Double(
						getPointX()
								+ (stabilityResultManager.getSituation().getStage().getProject()
										.getLinearLoadPixelLength() / zoomFactor) * realQ / maxAbsQ
								* Math.cos(getAngle() * Math.PI / 180), getPointY()
								+ (stabilityResultManager.getSituation().getStage().getProject()
										.getLinearLoadPixelLength() / zoomFactor) * realQ / maxAbsQ
								* Math.sin(getAngle() * Math.PI / 180));
		return tailPoint;
	}
	public double getQ() {
		return stabilityResultManager.getResultantValue();
	}
	/**
	 * Zero spread width and zero spread angle describe a load acting at a single point.
	 */
	public double getSpreadBaseWidth() {
		return 0;
	}
	public double getSpreadAngle() {
		return 0;
	}
	public double getAbsoluteQ() {
		return Math.abs(getQ());
	}
	public double getAngle() {
		return stabilityResultManager.getResultantAngle();
	}
	/**
	 * Callers get null for both the signature and the group of the resultant.
	 */
	public LoadSignature getSignature() {
		return null;
	}
	public ReadOnlyLoadGroup getGroup() {
		return null;
	}
	/**
	 * Bounds are the segment from the resultant point to its tail at the current zoom, merged into
	 * a new DefaultGraphicalBounds(true).
	 */
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		return new DefaultGraphicalBounds(true).setAsUnionWithLine(getPoint(), getTailPoint(paintInfo));
	}
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		return new NullSelectionBounds();
	}
	public String getPaintName() {
		return getName();
	}
	public String getActivableName() {
		return getName();
	}
	/**
	 * Joins the resultant label, the value formatted for the project's unit system and the force
	 * unit, separated by single spaces. getPaintName and getActivableName return this same text.
	 */
	public String getName() {
		return Resource.getLabel("resultante")
				+ " "
				+ PropertyPanelUtils.getSystemUnitDependantFormatter(
						stabilityResultManager.getSituation().getStage().getProject()).format(
						stabilityResultManager.getResultantValue())
				+ " "
				+ stabilityResultManager.getSituation().getStage().getProject().getUnitSystem().getForceUnitString();
	}
	public String getClassName() {
		return Resource.getLabel("charge_lineaire");
	}

}
