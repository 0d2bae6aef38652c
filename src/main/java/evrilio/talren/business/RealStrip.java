/*
 * Models a single strip reinforcement. It adds length, width, backfill volumic weight, weighting
 * type, calculation mode and the friction values mu0 and mu1 to the shared reinforcement state,
 * and derives the tail point from the head point, length and angle. A new strip takes mu0, mu1,
 * backfill weight and weighting type from the project's first existing strip. exportToXML and
 * RealStripImporter write and read the same attribute names field by field. The base class's
 * storeToXML and RealStripRestorator instead find a strip again by its index in the project.
 * getControls registers the validation checks, and StripUtils supplies the selection bounds.
 */
package evrilio.talren.business;

import java.awt.Image;
import java.awt.geom.Point2D;

import evrilio.common.Common;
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
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointXError;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointYError;
import evrilio.talren.business.control.ConcreteStripMu0InferiorToMu1Warning;
import evrilio.talren.business.control.ConcreteStripNullBackfillVolumicWeightWarning;
import evrilio.talren.business.control.ConcreteStripNullMu0Warning;
import evrilio.talren.business.control.ConcreteStripNullMu1Warning;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.RealReinforcementEmptyNameError;
import evrilio.talren.business.control.RealReinforcementNullHorizontalSpacingWarning;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMaxError;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMinError;
import evrilio.talren.business.control.RealStripNegativeAngleWarning;
import evrilio.talren.business.control.RealStripNullLengthError;
import evrilio.talren.business.control.RealStripNullTrWarning;
import evrilio.talren.business.control.RealStripNullWidthWarning;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;

public class RealStrip extends RealReinforcement implements SingleStrip, CompiledReinforcement,
    ConcreteStrip, XMLExportable<RealStrip,RealStrip.RealStripImporter>,
    VariabilityProvider<RealStrip,RealStrip.RealStripRestorator> {
  private double length;
  private double width;
  private double backfillVolumicWeight;
  private WeightingType weightingType;
  private CalculationMode calculationMode;
  private double mu0;
  private double mu1;

  public RealStrip(String name) {
    super(name);
    length = 0.0;
    width = 0.0;
    calculationMode = CalculationMode.EXTERNAL;
    // When the project already holds a RealStrip, its first one supplies mu0, mu1, backfill weight
    // and weighting type; otherwise they start at zero and MINORATING. Calculation mode is not
    // copied and always starts at EXTERNAL.
    if(project.getReinforcementCount(RealStrip.class) > 0) {
      RealStrip realStrip =
          project.getReinforcements(RealStrip.class).getFirst();
      mu0 = realStrip.getMu0();
      mu1 = realStrip.getMu1();
      backfillVolumicWeight = realStrip.getBackfillVolumicWeight();
      weightingType = realStrip.getWeightingType();
    }
    else {
      mu0 = 0.0;
      mu1 = 0.0;
      backfillVolumicWeight = 0.0;
      weightingType = WeightingType.MINORATING;
    }
  }

  @Override
  public Point2D getTailPoint() {
    // The head is point; the tail lies length units back along the direction given by angle in
    // degrees. Example: point (10, 5), length 4, angle 0 gives tail (6, 5); angle 90 gives (10,
    // 1), up to the rounding of cos(π/2).
    return new Point2D.Double(point.getX()-length*Math.cos(angle/180.0*Math.PI),
        point.getY()-length*Math.sin(angle/180.0*Math.PI));
  }

  @Override
  public double getLength() {
    return length;
  }

  public void setLength(double length) {
    // Same change-then-mark pattern as the base setters; an equal length leaves the project
    // unmodified.
    if(this.length != length) {
      project.setAsModified(this, null);
    }
    this.length = length;
  }

  @Override
  public double getWidth() {
    return width;
  }

  public void setWidth(double width) {
    if(this.width != width) {
      project.setAsModified(this, null);
    }
    this.width = width;
  }

  @Override
  public double getBackfillVolumicWeight() {
    return backfillVolumicWeight;
  }

  @Override
  public void setBackfillVolumicWeight(double backfillVolumicWeight) {
    if(this.backfillVolumicWeight != backfillVolumicWeight) {
      project.setAsModified(this, null);
    }
    this.backfillVolumicWeight = backfillVolumicWeight;
  }

  @Override
  public WeightingType getWeightingType() {
    return weightingType;
  }

  @Override
  public void setWeightingType(WeightingType weightingType) {
    if(weightingType == null) {
      throw new IllegalArgumentException("Weighting type must be not null");
    }
    // Enum identity comparison is enough to detect a change here.
    if(this.weightingType != weightingType) {
      project.setAsModified(this, null);
    }
    this.weightingType = weightingType;
  }

  @Override
  public CalculationMode getCalculationMode() {
    return calculationMode;
  }

  public void setCalculationMode(CalculationMode calculationMode) {
    if(calculationMode == null) {
      throw new IllegalArgumentException("Calculation mode must be not null");
    }
    if(this.calculationMode != calculationMode) {
      project.setAsModified(this, null);
    }
    this.calculationMode = calculationMode;
  }

  @Override
  public double getMu0() {
    return mu0;
  }

  @Override
  public void setMu0(double mu0) {
    if(this.mu0 != mu0) {
      project.setAsModified(this, null);
    }
    this.mu0 = mu0;
  }

  @Override
  public double getMu1() {
    return mu1;
  }

  @Override
  public void setMu1(double mu1) {
    if(this.mu1 != mu1) {
      project.setAsModified(this, null);
    }
    this.mu1 = mu1;
  }

  public RealStrip cloneStrip(Project project,boolean cloneComments) {
    // Built through the constructor, which reads ProjectUtils and the first existing strip, then
    // every field the constructor sets is overwritten below, so none of those defaults survive.
    // The project becomes the argument, and group stays null in the copy.
    RealStrip clonedRealStrip = new RealStrip(name);
    clonedRealStrip.project = project;
    // setLocation copies the coordinates into the clone's own final point, so the two strips never
    // share a point object.
    clonedRealStrip.point.setLocation(point);
    clonedRealStrip.pointXEntered = pointXEntered;
    clonedRealStrip.pointYEntered = pointYEntered;
    clonedRealStrip.horizontalSpacing = horizontalSpacing;
    clonedRealStrip.angle = angle;
    clonedRealStrip.spreadBaseWidth = spreadBaseWidth;
    clonedRealStrip.spreadAngle = spreadAngle;
    clonedRealStrip.tr = tr;
    if(cloneComments) {
      // Comments are copied only on request, each through cloneComment with the new strip as its
      // owner.
      clonedRealStrip.comments.addAll(comments,(comment) ->
          comment.cloneComment(clonedRealStrip));
    }
    clonedRealStrip.length = length;
    clonedRealStrip.width = width;
    clonedRealStrip.backfillVolumicWeight = backfillVolumicWeight;
    clonedRealStrip.weightingType = weightingType;
    clonedRealStrip.calculationMode = calculationMode;
    clonedRealStrip.mu0 = mu0;
    clonedRealStrip.mu1 = mu1;
    return clonedRealStrip;
  }

  @Override
  public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
    // The default selection covers the whole strip; getHeadSelectionBounds asks StripUtils for the
    // head only.
    return getSelectionBounds(paintInfo,StripUtils.SelectionType.ALL_THE_STRIP);
  }

  public SelectionBounds getSelectionBounds(PaintInfo paintInfo,StripUtils.SelectionType selectionType) {
    return StripUtils.getSelectionBounds(this,paintInfo,selectionType);
  }

  @Override
  public SelectionBounds getHeadSelectionBounds(PaintInfo paintInfo) {
    return getSelectionBounds(paintInfo,StripUtils.SelectionType.JUST_THE_HEAD);
  }

  @Override
  public String getPaintName() {
    // The painted label is the reinforcement name itself.
    return name;
  }

  @Override
  public ControlSet getControls(ControlSet controlSet) {
    // Adds fourteen controls to the given set and returns that same set, so callers can keep
    // adding to it.
    controlSet.addControl(new RealReinforcementEmptyNameError(this));
    controlSet.addControl(new ConcreteReinforcementEmptyPointXError(this));
    controlSet.addControl(new ConcreteReinforcementEmptyPointYError(this));
    controlSet.addControl(new RealReinforcementPointXOutsideXMinError(this));
    controlSet.addControl(new RealReinforcementPointXOutsideXMaxError(this));
    controlSet.addControl(new RealStripNullLengthError(this));
    controlSet.addControl(new RealStripNegativeAngleWarning(this));
    controlSet.addControl(new RealReinforcementNullHorizontalSpacingWarning(this));
    controlSet.addControl(new RealStripNullWidthWarning(this));
    controlSet.addControl(new RealStripNullTrWarning(this));
    controlSet.addControl(new ConcreteStripNullMu0Warning(this));
    controlSet.addControl(new ConcreteStripNullMu1Warning(this));
    controlSet.addControl(new ConcreteStripMu0InferiorToMu1Warning(this));
    controlSet.addControl(new ConcreteStripNullBackfillVolumicWeightWarning(this));
    return controlSet;
  }

  @Override
  public Sequence<AvailableParameter> getAvailableParameters() {
    // Lists five strip parameters offered through VariabilityProvider, each bound to this
    // instance.
    return new SmartList<>(
      new AvailableParameter(this,ParameterDescriptor.STRIP_LENGTH),
      new AvailableParameter(this,ParameterDescriptor.STRIP_MAXIMAL_RESISTANCE),
      new AvailableParameter(this,ParameterDescriptor.STRIP_BACKFILL_VOLUMIC_WEIGHT),
      new AvailableParameter(this,ParameterDescriptor.STRIP_SURFACE_FRICTION_COEFFICIENT),
      new AvailableParameter(this,ParameterDescriptor.STRIP_DEPTH_FRICTION_COEFFICIENT)
    );
  }

  public Image getThumbnailIcon() {
    return evrilio.talren.gui.image.Image.getImage("strip_mini_icon.png");
  }

  @Override
  public String getClassName() {
    // A localized label looked up through Resource, not the Java class name.
    return Resource.getLabel("bande");
  }

  @Override
  public StripFamily transformToFamily() {
    return new StripFamily(this);
  }

  @Override
  public SmartElement exportToXML(String tag) {
    SmartElement smartElement = new DefaultSmartElement(tag);
    // The attribute and child names written here are the ones RealStripImporter reads, so renaming
    // one requires renaming the other.
    smartElement.setAttribute2("type",getClass().getSimpleName());
    exportIdentityToXML(smartElement);
    smartElement.setAttribute2("name",name);
    // The point is written as a child element, which the importer reads back with
    // XMLUtils.importPointFromXML.
    smartElement.addContent2(XMLUtils.exportToXML(point,"point"));
    smartElement.setAttribute2("pointXEntered",pointXEntered);
    smartElement.setAttribute2("pointYEntered",pointYEntered);
    smartElement.setAttribute2("horizontalSpacing",horizontalSpacing);
    smartElement.setAttribute2("angle",angle);
    smartElement.setAttribute2("spreadBaseWidth",spreadBaseWidth);
    smartElement.setAttribute2("spreadAngle",spreadAngle);
    smartElement.setAttribute2("tr",tr);
    for(Comment comment : comments) {
      // Each comment becomes a "comment" child, and the importer reads them back in the same
      // order.
      smartElement.addContent2(comment,"comment");
    }
    smartElement.setAttribute2("length",length);
    smartElement.setAttribute2("width",width);
    smartElement.setAttribute2("backfillVolumicWeight",backfillVolumicWeight);
    // Enums are stored as attributes and read back with getAttributeValue2 given the enum class.
    smartElement.setAttribute2("weightingType",weightingType);
    smartElement.setAttribute2("calculationMode",calculationMode);
    smartElement.setAttribute2("mu0",mu0);
    smartElement.setAttribute2("mu1",mu1);
    return smartElement;
  }

  /**
   * Rebuilds a strip from the output of exportToXML.
   */
  public static class RealStripImporter implements XMLExportable.XMLImporter<RealStrip> {
    @Override
    public RealStrip importFromXML(SmartElement smartElement,
        ReferenceContainer referenceContainer) throws ReferenceNotFoundException,
        Exception {
      // The constructor's defaults, including its project and any values copied from an existing
      // strip, are all overwritten below.
      RealStrip realStrip = new RealStrip(smartElement.getAttributeValue2("name"));
      // Runs right after construction, so the project and group come from the reference container
      // rather than from ProjectUtils.
      realStrip.importIdentityFromXML(smartElement,referenceContainer);
      realStrip.point.setLocation(XMLUtils.importPointFromXML(smartElement.
          getChild2("point")));
      realStrip.pointXEntered = smartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
          "pointXEntered",true);
      realStrip.pointYEntered = smartElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
          "pointYEntered",true);
      realStrip.horizontalSpacing = smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,
          "horizontalSpacing");
      realStrip.angle = smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,"angle");
      realStrip.spreadBaseWidth = smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,
          "spreadBaseWidth");
      realStrip.spreadAngle = smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,"spreadAngle");
      realStrip.tr = smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,"tr");
      // Registered before the comment children are read, because each comment importer receives
      // this container and can look the strip up under "commentable".
      referenceContainer.addReference("commentable",realStrip);
      for(SmartElement commentSmartElement : smartElement.getChildren2("comment")) {
        String string;
        // A comment element without a type attribute is imported as a StandardComment.
        if(commentSmartElement.attributeExists2("type")) {
          string = commentSmartElement.getAttributeValue2("type");
        }
        else {
          string = StandardComment.class.getSimpleName();
        }
        Comment comment = AutomaticXMLImporter.instance(Comment.class).
            importFromXML(string,commentSmartElement,referenceContainer);
        // An unknown comment type yields null; it is logged and skipped, and the rest of the strip
        // still imports.
        if(comment != null) {
          realStrip.comments.add(comment);
        }
        else {
          Common.getLogger().warn("Unknown type of comment found ("+string+")");
        }
      }
      realStrip.length = smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,"length");
      realStrip.width = smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,"width");
      realStrip.backfillVolumicWeight = smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,
          "backfillVolumicWeight");
      realStrip.weightingType = smartElement.getAttributeValue2(WeightingType.class,
          "weightingType");
      realStrip.calculationMode = smartElement.getAttributeValue2(CalculationMode.
          class,"calculationMode");
      realStrip.mu0 = smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,"mu0");
      realStrip.mu1 = smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,"mu1");
      return realStrip;
    }
  }

  /**
   * Finds an existing strip instead of building one. It reads the providerIndex written by
   * storeToXML and takes that reinforcement from the project registered as "project". The cast
   * throws ClassCastException if the reinforcement at that index is not a RealStrip, so the
   * reinforcement order must match the order at store time.
   */
  public static class RealStripRestorator implements VariabilityProvider.VariabilityProviderRestorator<RealStrip> {
    @Override
    public RealStrip restoreFromXML(SmartElement smartElement,
        ReferenceContainer referenceContainer) throws ReferenceNotFoundException,
        Exception {
      return (RealStrip) ((Project) referenceContainer.getReference("project")).
          getReinforcement(smartElement.getAttributeValue2(XMLExportablePrototype.INTEGER,
              "providerIndex"));
    }
  }
}
