package evrilio.talren.business;

import java.awt.Image;
import java.awt.geom.Point2D;

import evrilio.common.Common;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Sequence;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Comment;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardComment;
import evrilio.talren.business.control.ConcreteLinearLoadEmptyPointXError;
import evrilio.talren.business.control.ConcreteLinearLoadEmptyPointYError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.RealLinearLoadPointXOutsideXMaxError;
import evrilio.talren.business.control.RealLinearLoadPointXOutsideXMinError;
import evrilio.talren.business.control.RealLoadEmptyNameError;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;

/**
 * This class implements a real linear load.
 * Physical data for the load :
 * - <b>P</b> : the point of the load
 * - <b>q</b> : the magnitude of the load
 * - <b>angle</b> : the angle of the load (defined in the {@link RealLoad} class)
 * - <b>spreadBaseWidth</b> : the spread base width of the load
 * - <b>spreadAngle</b> : the spreading angle of the load
 * - <b>m</b> : the m parameter of the load
 */
public class RealLinearLoad extends RealLoad implements SingleLinearLoad, CompiledLinearLoad, ConcreteLinearLoad,
        XMLExportable<RealLinearLoad, RealLinearLoad.RealLinearLoadImporter>,
        VariabilityProvider<RealLinearLoad, RealLinearLoad.RealLinearLoadRestorator> {
    /** 
	 * The point (P) relative to this linear load.
	 */
	private final Point2D point;
	/** 
	 * If this linear load's point X has been typed, this flag is set to true.<br>
	 * Default value : false.
	 */
	private boolean pointXEntered;
	/** 
	 * If this linear load's point Y has been typed, this flag is set to true.<br>
	 * Default value : false.
	 */
	private boolean pointYEntered;
	/** The amplitude of the load.<br>
	 * Default value : 0.0.
	 */
    private double q;
    /** The spread base width of the load.<br>
     * Default value : 0.0.
     */
    private double spreadBaseWidth;
    /**
     * The spreading angle of the load.<br> 
	 * Default value : 0.0.
	 */
    private double spreadAngle;
    /**
     * The m parameter of the load.<br>
     * Default value : 0.0.
     */
    private double m;

    /**
     * Creates a new real linear load with the specified name.
     * @param name the name of this linear load.
     */
	public RealLinearLoad(String name) {
		// The point starts at the origin, no coordinate is marked as entered, and q, spread base
		// width, spread angle and m are all zero.
		super(name);
		this.point = new Point2D.Double();
		pointXEntered = false;
		pointYEntered = false;
		q = 0.0;
        spreadBaseWidth = 0.0;
        spreadAngle = 0.0;
        m = 0.0;
	}

	/**
	 * Returns a copy; changing it does not move the load.
	 */
	public Point2D getPoint() {
		return new Point2D.Double(point.getX(), point.getY());
	}

    public double getPointX() {
		return point.getX();
	}
    
    public double getPointY() {
		return point.getY();
	}

	/**
	 * Sets the point of this load.
	 * @param point the new point of this load.
	 */
	public void setPoint(Point2D point) {
		if (point == null)
			throw new IllegalArgumentException("Point must be not null");
		// The project is marked as modified only when a coordinate actually changes, so setting
		// the same point again leaves its state untouched.
		if ((this.point.getX() != point.getX()) ||
		    (this.point.getY() != point.getY())) {
            project.setAsModified(this, null);
		}
		this.point.setLocation(point);
	}

    /**
     * Sets the point of this load.
     * @param x the new X coordinate of the point of this load.
     * @param y the new Y coordinate of the point of this load.
     */
	public void setPoint(double x, double y) {
		if ((this.point.getX() != x) ||
		    (this.point.getY() != y))
            project.setAsModified(this, null);
		this.point.setLocation(x, y);
	}

	/**
	 * Sets the X coordinate of the point of this load.
	 * @param pointX the new X coordinate of the point of this load.
	 */
	public void setPointX(double pointX) {
		if (this.point.getX() != pointX) {
            project.setAsModified(this, null);
		}
		this.point.setLocation(pointX, this.point.getY());
	}
	
	/**
	 * Sets the Y coordinate of the point of this load.
	 * @param pointY the new Y coordinate of the point of this load.
	 */
	public void setPointY(double pointY) {
		if (this.point.getY() != pointY)
            project.setAsModified(this, null);
		this.point.setLocation(this.point.getX(), pointY);
	}
	
	public boolean isPointXEntered() {
		return pointXEntered;
	}
	
	/**
	 * The entered flags are saved with the load, so changing one marks the project as modified.
	 */
	public void setPointXEntered(boolean pointXEntered) {
		if (this.pointXEntered != pointXEntered)
            project.setAsModified(this, null);
		this.pointXEntered = pointXEntered;
	}
	
	public boolean isPointYEntered() {
		return pointYEntered;
	}
	
	public void setPointYEntered(boolean pointYEntered) {
		if (this.pointYEntered != pointYEntered)
            project.setAsModified(this, null);
		this.pointYEntered = pointYEntered;
	}

	public Point2D getTailPoint(PaintInfo paintInfo) {
		double zoom = paintInfo.getZoomFactor();
		double qMax = LoadUtils.getMaximumAbsoluteQ();
		double q = getQ();
		// Unlike a distributed load, the vector always uses the load's own angle, whatever the
		// calculation method. Its length is the pixel length divided by the zoom, scaled by q over
		// the largest absolute charge. For example, pixel length 30, zoom 1.5, q = -4 and maximum
		// 8 give 30 / 1.5 * -0.5 = -10, so at angle 0 the tail lies 10 units left of the point.
		return new Point2D.Double(this.point.getX() + ProjectUtils.getProject().getLinearLoadPixelLength() / zoom * q / qMax * Math.cos(this.angle * Math.PI / 180.0),
				                  this.point.getY() + ProjectUtils.getProject().getLinearLoadPixelLength() / zoom * q / qMax * Math.sin(this.angle * Math.PI / 180.0));
	}

    /**
     * Gets the amplitude of the load.
     * @return the amplitude of the load.
     */
	public double getQ() {
		return q;
	}

    /**
     * Sets the amplitude of the load.
     * @param q the new amplitude of the load.
     */
	public void setQ(double q) {
		if (this.q != q)
            project.setAsModified(this, null);
		this.q = q;
	}

	public double getSpreadBaseWidth() {
        return spreadBaseWidth;
    }

    public void setSpreadBaseWidth(double spreadBaseWidth) {
        if (this.spreadBaseWidth != spreadBaseWidth)
            project.setAsModified(this, null);
        this.spreadBaseWidth = spreadBaseWidth;
    }

    public double getSpreadAngle() {
        return spreadAngle;
    }

    public void setSpreadAngle(double spreadAngle) {
        if (this.spreadAngle != spreadAngle)
            project.setAsModified(this, null);
        this.spreadAngle = spreadAngle;
    }

    /**
     * Gets m.
     * @return the value of m.
     */
    public double getM() {
        return this.m;
    }

    /**
     * Sets m's value.
     * @param m the new value for m.
     */
    public void setM(double m) {
        if (this.m != m)
            project.setAsModified(this, null);
        this.m = m;
    }

    /**
     * Magnitude only: q = -7 gives 7.
     */
    public double getAbsoluteQ() {
		return Math.abs(getQ());
	}

    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        return LinearLoadUtils.getGraphicalBounds(this, paintInfo);
    }

    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        return getSelectionBounds(paintInfo, LinearLoadUtils.SelectionType.ALL_THE_LINEAR_LOAD);
    }

    public SelectionBounds getSelectionBounds(PaintInfo paintInfo, LinearLoadUtils.SelectionType selectionType) {
        return LinearLoadUtils.getSelectionBounds(this, paintInfo, selectionType);
    }
	
	public String getPaintName() {
		return name;
	}
	
	/**
	 * Clones this load. Comments are not copied to the clone.
	 * @param keepComments not used.
	 * @return a copy of the load.
	 */
	public RealLinearLoad cloneLinearLoad(boolean keepComments) {
		// setPoint copies the coordinates into the clone's own point, so the two loads never share
		// a Point2D. The other fields are assigned directly, bypassing the setters and their
		// modified notification.
		RealLinearLoad neu = new RealLinearLoad(this.name);
		neu.setPoint(this.point);
		neu.pointXEntered = pointXEntered;
		neu.pointYEntered = pointYEntered;
		neu.q = this.q;
		neu.angle = this.angle;
        neu.spreadBaseWidth = this.spreadBaseWidth;
        neu.spreadAngle = this.spreadAngle;
        neu.m = this.m;
		return neu;
	}

	public ControlSet getControls(ControlSet controlSet) {
		controlSet.addControl(new RealLoadEmptyNameError(this));
		controlSet.addControl(new ConcreteLinearLoadEmptyPointXError(this));
		controlSet.addControl(new ConcreteLinearLoadEmptyPointYError(this));
		controlSet.addControl(new RealLinearLoadPointXOutsideXMinError(this));
		controlSet.addControl(new RealLinearLoadPointXOutsideXMaxError(this));
		return controlSet;
	}

	/**
	 * Only q and m can be varied; the point, angle and spread values are not offered as
	 * parameters.
	 */
	public Sequence<AvailableParameter> getAvailableParameters() {
		return new SmartList<>(
			new AvailableParameter(this, ParameterDescriptor.LINEAR_LOAD_Q),
			new AvailableParameter(this, ParameterDescriptor.LINEAR_LOAD_M)
		);
	}

	public Image getThumbnailIcon() {
		return evrilio.talren.gui.image.Image.getImage("linear_load_mini_icon.png");
	}

	public String getClassName() {
		return Resource.getLabel("charge_lineaire");
	}
	
	public LoadFamily<?, ?> transformToFamily() {
		return new LinearLoadFamily(this);
	}

	public static class RealLinearLoadRestorator implements VariabilityProvider.VariabilityProviderRestorator<RealLinearLoad> {

		/**
		 * Finds the load by its providerIndex in the project; the cast throws ClassCastException
		 * if that index holds another kind of load.
		 */
		public RealLinearLoad restoreFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			return (RealLinearLoad) ((Project) referenceContainer.getReference("project")).getLoad(
					element.getAttributeValue2(XMLExportablePrototype.INTEGER, "providerIndex"));
		}
	}

    public Point2D getAnchorForComments() {
        // the base point is used as the anchor for comments on loads
        return this.point;
    }

    public SmartElement exportToXML(String elementName) {
		SmartElement to = new DefaultSmartElement(elementName);
		
		to.setAttribute2("type", getClass().getSimpleName());
		
		exportIdentityToXML(to);
		to.setAttribute2("name", name);
		
		for (Comment comment : comments)
			to.addContent2(comment, "comment");
		
		// Attribute and child names must match those read by RealLinearLoadImporter, or saved
		// values will not load back.
		to.addContent2(XMLUtils.exportToXML(point, "point"));
		to.setAttribute2("pointXEntered", Boolean.valueOf(pointXEntered));
		to.setAttribute2("pointYEntered", Boolean.valueOf(pointYEntered));
		to.setAttribute2("q", Double.valueOf(q));
		to.setAttribute2("angle", Double.valueOf(angle));
        to.setAttribute2("spreadBaseWidth", Double.valueOf(spreadBaseWidth));
        to.setAttribute2("spreadAngle", Double.valueOf(spreadAngle));
        to.setAttribute2("m", Double.valueOf(m));
		
		return to;
	}

	public static class RealLinearLoadImporter implements XMLExportable.XMLImporter<RealLinearLoad> {

		public RealLinearLoad importFromXML(SmartElement from, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			RealLinearLoad neu = new RealLinearLoad(from.getAttributeValue2("name"));
			neu.importIdentityFromXML(from, referenceContainer);
			// Registered before the comments are read, so each comment importer can resolve its
			// owning load.
			referenceContainer.addReference("commentable", neu);
			
			for (SmartElement comment : from.getChildren2("comment")) {
				// A comment without a type attribute is read as a standard comment; an unknown
				// type is logged and skipped without failing the import.
				String type = comment.attributeExists2("type") ?
				              comment.getAttributeValue2("type") :
				              StandardComment.class.getSimpleName();
				Comment comm = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, comment, referenceContainer);
				if (comm != null)
					neu.comments.add(comm);
				else
					Common.getLogger().warn("Unknown type of comment found (" + type + ")");
			}

			// Fields are written directly, so importing makes none of the setters' setAsModified
			// calls. Missing entered flags default to true and a missing m to 0.0, while q, angle,
			// spreadBaseWidth and spreadAngle have no default.
			neu.point.setLocation(XMLUtils.importPointFromXML(from.getChild2("point")));
			neu.pointXEntered = from.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered", Boolean.valueOf(true));
			neu.pointYEntered = from.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered", Boolean.valueOf(true));
			neu.q = from.getAttributeValue2(XMLExportablePrototype.DOUBLE, "q");
			neu.angle = from.getAttributeValue2(XMLExportablePrototype.DOUBLE, "angle");
            neu.spreadBaseWidth = from.getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadBaseWidth");
            neu.spreadAngle = from.getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadAngle");
            neu.m = from.getAttributeValue2(XMLExportablePrototype.DOUBLE, "m", Double.valueOf(0.0));

			return neu;
		}
	}
}
