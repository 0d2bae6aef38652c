/*
 * Defines a strip family: a set of generated strips whose per-strip values (name, point, spacing,
 * angles, length, width, calculation mode and so on) come from indexed operators, while backfill
 * volumic weight, weighting type, mu0 and mu1 are single values shared by every member. Members
 * are anonymous VirtualStrip views built by createMember, which read the operators and the
 * enclosing family's fields each time a getter is called, so later edits to the family show
 * through existing members. A new family takes its shared values from the project's first concrete
 * strip, or from a given RealStrip. exportToXML writes the fields in a fixed order, and
 * StripFamilyImporter reads them back in that same order.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Comment;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardComment;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointXError;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointYError;
import evrilio.talren.business.control.ConcreteStripMu0InferiorToMu1Warning;
import evrilio.talren.business.control.ConcreteStripNullBackfillVolumicWeightWarning;
import evrilio.talren.business.control.ConcreteStripNullMu0Warning;
import evrilio.talren.business.control.ConcreteStripNullMu1Warning;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.ReinforcementFamilyEmptyNameError;
import evrilio.talren.business.control.ReinforcementFamilyNullHorizontalSpacingWarning;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMaxError;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMinError;
import evrilio.talren.business.control.StripFamilyNegativeAngleWarning;
import evrilio.talren.business.control.StripFamilyNullLengthError;
import evrilio.talren.business.control.StripFamilyNullTrWarning;
import evrilio.talren.business.control.StripFamilyNullWidthWarning;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.EnumOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.business.family.StringOperator;

/**
 * Strip family.
 *
 */
public class StripFamily extends ReinforcementFamily<StripFamily, VirtualStrip> implements ConcreteStrip, XMLExportable<StripFamily, StripFamily.StripFamilyImporter> {

  /**
   * length operator.
   */
  private final DoubleOperator lengthOperator = new DoubleOperator(0D, this, Resource.getLabel("longueur_bande2"));

  /**
   * width operator.
   */
  private final DoubleOperator widthOperator = new DoubleOperator(0D, this, Resource.getLabel("largeur_bande2"));

  /**
   * backfill volumic weight.
   */
  private double backfillVolumicWeight;
  
  /**
   * weighting type.
   */
  private WeightingType weightingType;
  
  /**
   * Calculation mode operator.
   */
  private final EnumOperator<CalculationMode> calculationModeOperator = new EnumOperator<>(CalculationMode.EXTERNAL, this, Resource.getLabel("mode_calcul_bande"));
  
  /**
   * mu0.
   */
  private double mu0;

  /**
   * mu1.
   */
  private double mu1;
  

  /**
   * Public constructor.
   */
  public StripFamily() {
    super(Resource.getLabel("schema_famille_bandes"));

    // Takes the first reinforcement in the project's list that implements ConcreteStrip, so a new
    // family starts with the same friction coefficients, backfill weight and weighting type as an
    // existing strip; the cast cannot fail because the filter keeps only ConcreteStrip instances.
    ConcreteStrip firstStrip = (ConcreteStrip) project.getReinforcements().stream().filter(ConcreteStrip.class::isInstance).findFirst().orElse(null);
    if (firstStrip != null) {
      mu0      = firstStrip.getMu0();
      mu1      = firstStrip.getMu1();
      backfillVolumicWeight = firstStrip.getBackfillVolumicWeight();
      weightingType = firstStrip.getWeightingType();
    }
    else {
      // With no concrete strip in the project, the shared values fall back to zero and MINORATING,
      // so weightingType is never left null.
      mu0      = 0D;
      mu1      = 0D;
      backfillVolumicWeight = 0D;
      weightingType = WeightingType.MINORATING;
    }
  }

  /**
   * Constructor based on a strip.
   *
   */
  public StripFamily(RealStrip realStrip) {
    // Runs the default constructor first, so the operators exist and the project-based defaults
    // are set; every shared value is then overwritten from the real strip below.
    this();

    // For a strip named "S1" the schema becomes "S1 %n", so member names are built from the
    // strip's name followed by the %n token.
    nameOperator.setSchema(realStrip.getName() + " " + "%n");
    pointOperator.setInitialPoint(realStrip.getPoint());
    pointXEntered = realStrip.isPointXEntered();
    pointYEntered = realStrip.isPointYEntered();
    horizontalSpacingOperator.setInitialValue(realStrip.getHorizontalSpacing());
    angleOperator.setInitialValue(realStrip.getAngle());
    spreadBaseWidthOperator.setInitialValue(realStrip.getSpreadBaseWidth());
    spreadAngleOperator.setInitialValue(realStrip.getSpreadAngle());
    trOperator.setInitialValue(realStrip.getTr());
    // Each comment is cloned with this family as its owner, so the family does not share comment
    // objects with the source strip.
    comments.addAll(realStrip.getComments(), comment -> comment.cloneComment(this));
    lengthOperator.setInitialValue(realStrip.getLength());
    widthOperator.setInitialValue(realStrip.getWidth());
    backfillVolumicWeight = realStrip.getBackfillVolumicWeight();
    weightingType = realStrip.getWeightingType();
    calculationModeOperator.setInitialValue(realStrip.getCalculationMode());
    mu0                 = realStrip.getMu0();
    mu1                 = realStrip.getMu1();
  }

  public DoubleOperator getLengthOperator() {
    return lengthOperator;
  }

  public DoubleOperator getWidthOperator() {
    return widthOperator;
  }

  @Override
  public double getBackfillVolumicWeight() {
    return backfillVolumicWeight;
  }

  @Override
  public void setBackfillVolumicWeight(double backfillVolumicWeight) {
    // The project is flagged as modified only when the value actually changes; setting the same
    // value twice flags it once. Because the test uses !=, a NaN value flags it on every call.
    if (this.backfillVolumicWeight != backfillVolumicWeight) {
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
    // Null is rejected before any state change, which keeps the non-null rule set up by both
    // constructors.
    if (weightingType == null) {
      throw new IllegalArgumentException("Weighting type must be not null");
    }

    if (this.weightingType != weightingType) {
      project.setAsModified(this, null);
    }

    this.weightingType = weightingType;
  }

  public EnumOperator<CalculationMode> getCalculationModeOperator() {
    return calculationModeOperator;
  }

  @Override
  public double getMu0() {
    return mu0;
  }

  @Override
  public void setMu0(double mu0) {
    if (this.mu0 != mu0) {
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
    if (this.mu1 != mu1) {
      project.setAsModified(this, null);
    }

    this.mu1 = mu1;
  }
  

  /**
   * Each member holds only its index; every getter resolves its value when called rather than
   * copying it at creation.
   */
  @Override
  protected VirtualStrip createMember(int index) { //NOSONAR
    return new VirtualStrip(index) {

      @Override
      public String getName() {
        return nameOperator.getString(index);
      }

      @Override
      public Point2D getPoint() {
        return pointOperator.getPoint(index);
      }

      @Override
      public double getHorizontalSpacing() {
        return horizontalSpacingOperator.getValue2(index);
      }

      @Override
      public double getAngle() {
        return angleOperator.getValue2(index);
      }

      @Override
      public double getSpreadBaseWidth() {
        return spreadBaseWidthOperator.getValue2(index);
      }

      @Override
      public double getSpreadAngle() {
        return spreadAngleOperator.getValue2(index);
      }

      @Override
      public double getTr() {
        return trOperator.getValue2(index);
      }

      @Override
      public double getLength() {
        // Length and width vary per member through their operators, so two members of the same
        // family can differ in length.
        return lengthOperator.getValue2(index);
      }

      @Override
      public double getWidth() {
        return widthOperator.getValue2(index);
      }

      @Override
      public double getBackfillVolumicWeight() {
        // Backfill weight, weighting type, mu0 and mu1 are read from the enclosing family, so a
        // setter call on the family changes these values for every member at once.
        return backfillVolumicWeight;
      }

      @Override
      public WeightingType getWeightingType() {
        return weightingType;
      }

      @Override
      public CalculationMode getCalculationMode() {
        // Calculation mode is taken per index from an EnumOperator, unlike the numeric operators,
        // which are read with getValue2.
        return calculationModeOperator.getValue(index);
      }

      @Override
      public double getMu0() {
        return mu0;
      }

      @Override
      public double getMu1() {
        return mu1;
      }

      @Override
      public StripFamily getFamily() {
        // Gives each member a way back to the exact family instance that created it.
        return StripFamily.this;
      }
    };
  }

  @Override
  public ControlSet getControls(ControlSet controlSet) {
    // Controls are appended in this order to the caller's set, which is returned so calls can be
    // chained. They cover the name, the point, the length, width, angle, spacing, tr, mu0, mu1,
    // the mu0/mu1 ordering and the backfill weight.
    controlSet.addControl(new ReinforcementFamilyEmptyNameError(this));
    controlSet.addControl(new ConcreteReinforcementEmptyPointXError(this));
    controlSet.addControl(new ConcreteReinforcementEmptyPointYError(this));
    controlSet.addControl(new ReinforcementFamilyPointXOutsideXMinError(this));
    controlSet.addControl(new ReinforcementFamilyPointXOutsideXMaxError(this));
    controlSet.addControl(new StripFamilyNullLengthError(this));
    controlSet.addControl(new StripFamilyNegativeAngleWarning(this));
    controlSet.addControl(new ReinforcementFamilyNullHorizontalSpacingWarning(this));
    controlSet.addControl(new StripFamilyNullWidthWarning(this));
    controlSet.addControl(new StripFamilyNullTrWarning(this));
    controlSet.addControl(new ConcreteStripNullMu0Warning(this));
    controlSet.addControl(new ConcreteStripNullMu1Warning(this));
    controlSet.addControl(new ConcreteStripMu0InferiorToMu1Warning(this));
    controlSet.addControl(new ConcreteStripNullBackfillVolumicWeightWarning(this));
    return controlSet;
  }

  @Override
  public String getClassName() {
    return Resource.getLabel("famille_bandes");
  }

  @Override
  public SmartElement exportToXML(String elementName) {
    SmartElement element = new DefaultSmartElement(elementName);

    // Stores the runtime class's simple name under "type", so a subclass instance is written with
    // its own name.
    element.setAttribute2("type", getClass().getSimpleName());

    exportIdentityToXML(element);
    // The member count is saved as a plain attribute; the importer reads it back as an integer.
    element.setAttribute2("size", size);
    element.addContent2(nameOperator, "nameOperator");
    element.addContent2(pointOperator, "pointOperator");
    element.setAttribute2("pointXEntered", pointXEntered);
    element.setAttribute2("pointYEntered", pointYEntered);
    element.addContent2(horizontalSpacingOperator, "horizontalSpacingOperator");
    element.addContent2(angleOperator, "angleOperator");
    element.addContent2(spreadBaseWidthOperator, "spreadBaseWidthOperator");
    element.addContent2(spreadAngleOperator, "spreadAngleOperator");
    element.addContent2(trOperator, "trOperator");
    // Each comment becomes its own "comment" child in list order, matching the importer's loop
    // over getChildren2("comment").
    for (Comment comment : comments) {
      element.addContent2(comment, "comment");
    }
    element.addContent2(lengthOperator, "lengthOperator");
    element.addContent2(widthOperator, "widthOperator");
    element.setAttribute2("backfillVolumicWeight", backfillVolumicWeight);
    // Saves weightingType as an attribute, which the importer reads back through
    // WeightingType.class.
    element.setAttribute2("weightingType",weightingType);
    element.addContent2(calculationModeOperator, "calculationModeOperator");
    element.setAttribute2("mu0", mu0);
    element.setAttribute2("mu1", mu1);

    return element;
  }

  /**
   * StripFamily importer.
   *
   */
  public static class StripFamilyImporter implements XMLImporter<StripFamily> {

    @Override
    public StripFamily importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
      // The no-arg constructor still seeds the shared values from the current project's first
      // concrete strip, but the attribute reads below replace every one of them.
      StripFamily stripFamily = new StripFamily();
      stripFamily.importIdentityFromXML(element, referenceContainer);

      // Size is restored directly on the field, with no modification flag, because the family is
      // not yet part of any project change tracking here.
      stripFamily.size = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "size");
      // The family is registered under "family" before any operator is imported, so it is already
      // in the container when the operator imports run.
      referenceContainer.addReference("family", stripFamily);
      stripFamily.nameOperator.setFrom(StringOperator.class.cast(XMLUtils.importFromXML(StringOperator.class, element.getChild2("nameOperator"), referenceContainer)));
      stripFamily.pointOperator.setFrom(PointOperator.class.cast(XMLUtils.importFromXML(PointOperator.class, element.getChild2("pointOperator"), referenceContainer)));
      stripFamily.pointXEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered");
      stripFamily.pointYEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered");
      stripFamily.horizontalSpacingOperator.setFrom(DoubleOperator.class.cast(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("horizontalSpacingOperator"), referenceContainer)));
      stripFamily.angleOperator.setFrom(DoubleOperator.class.cast(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("angleOperator"), referenceContainer)));
      stripFamily.spreadBaseWidthOperator.setFrom(DoubleOperator.class.cast(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("spreadBaseWidthOperator"), referenceContainer)));
      stripFamily.spreadAngleOperator.setFrom(DoubleOperator.class.cast(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("spreadAngleOperator"), referenceContainer)));
      stripFamily.trOperator.setFrom(DoubleOperator.class.cast(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("trOperator"), referenceContainer)));
      // Registered under "commentable" before the comment children are read, so it is already in
      // the container when those imports run.
      referenceContainer.addReference("commentable", stripFamily);
      for (SmartElement commentElement : element.getChildren2("comment")) {
        String type;
        // Comments without a type attribute are treated as StandardComment.
        if (commentElement.attributeExists2("type")) {
          type = commentElement.getAttributeValue2("type");
        } else {
          type = StandardComment.class.getSimpleName();
        }

        Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement, referenceContainer);
        // An unknown comment type yields null; it is logged and skipped, and the rest of the
        // family still imports.
        if (comment != null) {
          stripFamily.comments.add(comment);
        } else {
          Common.getLogger().warn("Unknown type of comment found (" + type + ")");
        }
      }
      stripFamily.lengthOperator.setFrom(DoubleOperator.class.cast(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("lengthOperator"), referenceContainer)));
      stripFamily.widthOperator.setFrom(DoubleOperator.class.cast(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("widthOperator"), referenceContainer)));
      stripFamily.backfillVolumicWeight  = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "backfillVolumicWeight");
      stripFamily.weightingType = element.getAttributeValue2(WeightingType.class, "weightingType");
      // The calculation mode operator needs an importer bound to CalculationMode, because the
      // generic EnumOperator cannot know its enum type from the XML alone.
      stripFamily.calculationModeOperator.setFrom(EnumOperator.EnumOperatorImporter.instance(CalculationMode.class).importFromXML(element.getChild2("calculationModeOperator"), referenceContainer));
      stripFamily.mu0 = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "mu0");
      // mu0 and mu1 are read last, mirroring the export order.
      stripFamily.mu1 = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "mu1");

      return stripFamily;
    }

  }
}
