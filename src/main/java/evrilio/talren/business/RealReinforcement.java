/*
 * Holds the state shared by concrete reinforcements: a name, an anchor point with a flag per
 * coordinate saying whether it was entered, spacing, angle, spread and tr values, an optional
 * group, and an ordered list of comments. Each setter compares the new value with the stored one
 * and calls project.setAsModified(this, null) only when they differ. Inserting a comment or
 * removing one by index marks the project every time. The project comes from ProjectUtils at
 * construction; importIdentityFromXML or a subclass clone may replace it. Subclasses add their own
 * fields, XML export and transformToFamily.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.variability.VariabilityProviderPrototype;

public abstract class RealReinforcement implements Reinforcement,
    CompiledReinforcement, VariabilityProviderPrototype, ReinforcementSignature,
    ModificationSource {
  /** Le projet du renforcement. */
  protected Project project;
  /** Le groupe du renforcement, ou {@code null}. */
  protected ReinforcementGroup group;
  protected String name;
  /**
   * Final: setters move it in place, and getAnchorForComments hands out this same instance.
   */
  protected final Point2D point;
  /**
   * Kept apart from point because point always starts at (0, 0), so a zero coordinate alone cannot
   * tell an entered value from the default.
   */
  protected boolean pointXEntered;
  protected boolean pointYEntered;
  protected double horizontalSpacing;
  protected double angle;
  protected double spreadBaseWidth;
  protected double spreadAngle;
  protected double tr;
  /**
   * Ordered list. getComments returns comments.cloneSequence() rather than this list itself.
   */
  protected final List2<Comment> comments;

  protected RealReinforcement(String name) {
    if(name == null) {
      throw new IllegalArgumentException("Name must be not null");
    }
    this.name = name;
    // The project is read from ProjectUtils here; XML import and cloning overwrite it afterwards.
    project = ProjectUtils.getProject();
    point = new Point2D.Double();
    pointXEntered = false;
    pointYEntered = false;
    horizontalSpacing = 1.0;
    angle = 0.0;
    spreadBaseWidth = 1.0;
    spreadAngle = 10.0;
    tr = 0.0;
    comments = new SmartList<>();
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    if(name == null) {
      throw new IllegalArgumentException("Name must be not null");
    }
    // Uses equals, so assigning an equal string does not mark the project modified.
    if(!(this.name.equals(name))) {
      project.setAsModified(this, null);
    }
    this.name = name;
  }

  public String getActivableName() {
    return getName();
  }

  @Override
  public boolean isSignatureValid(Project project) {
    // The parameter shadows the project field, so the check runs against the given project's
    // reinforcement list, not the one this object belongs to.
    return project.getReinforcements().contains2(this);
  }

  @Override
  public void identify(SmartElement element) {
    // Records this reinforcement's position in the project's reinforcement list, which identifies
    // it only while that list keeps the same order.
    element.setAttribute2("reinforcement",project.getReinforcements().indexOf2(this));
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public Sequence<ReinforcementGroup> getGroups() {
    // Returns a new list holding zero or one element, since the reinforcement keeps at most the
    // single group field.
    return group == null ? new SmartList<>() : new SmartList<ReinforcementGroup>().add2(group);
  }

  /**
   * Écrit le groupe du renforcement.
   * @param element l'élément du renforcement
   */
  protected void exportIdentityToXML(SmartElement element) {
    if(group != null) {
      // Only the serial is written; importIdentityFromXML resolves it through the reference
      // container, so the group must be registered there under that serial before the
      // reinforcement is read.
      element.setAttribute2("group",group.getSerial());
    }
  }

  /**
   * Relit le projet et le groupe du renforcement.
   * @param element l'élément du renforcement
   * @param referenceContainer les références relues (projet, groupes par numéro de série)
   * @throws ReferenceNotFoundException si le projet ou le groupe manque
   */
  protected void importIdentityFromXML(SmartElement element,ReferenceContainer referenceContainer) throws ReferenceNotFoundException {
    // Replaces the project that the constructor took from ProjectUtils with the one registered as
    // "project".
    project = referenceContainer.getReference("project");
    if(element.attributeExists2("group")) {
      group = referenceContainer.getReference(element.getAttributeValue2("group"));
    }
  }

  @Override
  public Point2D getPoint() {
    // Returns a new point, so moving the result does not move the reinforcement or mark the
    // project.
    return new Point2D.Double(point.getX(),point.getY());
  }

  @Override
  public double getPointX() {
    return point.getX();
  }

  @Override
  public double getPointY() {
    return point.getY();
  }

  public void setPoint(Point2D point) {
    if(point == null) {
      throw new IllegalArgumentException("Point must be not null");
    }
    // Compares both coordinates first, so moving to the same location leaves the project
    // unmodified.
    if((this.point.getX() != point.getX()) || (this.point.getY() != point.getY())) {
      project.setAsModified(this, null);
    }
    this.point.setLocation(point);
  }

  public void setPoint(double x,double y) {
    if((point.getX() != x) || (point.getY() != y)) {
      project.setAsModified(this, null);
    }
    point.setLocation(x,y);
  }

  public void setPointX(double x) {
    if(point.getX() != x) {
      project.setAsModified(this, null);
    }
    point.setLocation(x,point.getY());
  }

  public void setPointY(double y) {
    if(point.getY() != y) {
      project.setAsModified(this, null);
    }
    point.setLocation(point.getX(),y);
  }

  @Override
  public boolean isPointXEntered() {
    return pointXEntered;
  }

  @Override
  public void setPointXEntered(boolean pointXEntered) {
    if(this.pointXEntered != pointXEntered) {
      project.setAsModified(this, null);
    }
    this.pointXEntered = pointXEntered;
  }

  @Override
  public boolean isPointYEntered() {
    return pointYEntered;
  }

  @Override
  public void setPointYEntered(boolean pointYEntered) {
    if(this.pointYEntered != pointYEntered) {
      project.setAsModified(this, null);
    }
    this.pointYEntered = pointYEntered;
  }

  @Override
  public double getHorizontalSpacing() {
    return horizontalSpacing;
  }

  public void setHorizontalSpacing(double horizontalSpacing) {
    // Plain != comparison: a NaN argument always counts as a change and marks the project.
    if(this.horizontalSpacing != horizontalSpacing) {
      project.setAsModified(this, null);
    }
    this.horizontalSpacing = horizontalSpacing;
  }

  @Override
  public double getAngle() {
    return angle;
  }

  public void setAngle(double angle) {
    if(this.angle != angle) {
      project.setAsModified(this, null);
    }
    this.angle = angle;
  }

  @Override
  public double getSpreadBaseWidth() {
    return spreadBaseWidth;
  }

  public void setSpreadBaseWidth(double spreadBaseWidth) {
    if(this.spreadBaseWidth != spreadBaseWidth) {
      project.setAsModified(this, null);
    }
    this.spreadBaseWidth = spreadBaseWidth;
  }

  @Override
  public double getSpreadAngle() {
    return spreadAngle;
  }

  public void setSpreadAngle(double spreadAngle) {
    if(this.spreadAngle != spreadAngle) {
      project.setAsModified(this, null);
    }
    this.spreadAngle = spreadAngle;
  }

  @Override
  public double getTr() {
    return tr;
  }

  public void setTr(double tr) {
    if(this.tr != tr) {
      project.setAsModified(this, null);
    }
    this.tr = tr;
  }

  @Override
  public Comment getComment(int index) {
    return comments.get(index);
  }

  @Override
  public Sequence<Comment> getComments() {
    return comments.cloneSequence();
  }

  @Override
  public int getCommentCount() {
    return comments.size();
  }

  @Override
  public void addComment(Comment comment) {
    // Appends by inserting at index size().
    addComment(comment,comments.size());
  }

  @Override
  public void addComment(Comment comment,int index) {
    if(comment == null) {
      throw new IllegalArgumentException("Comment must be not null");
    }
    comments.add(index,comment);
    // Marked without a comparison, since an insertion always changes the list.
    project.setAsModified(this, null);
  }

  @Override
  public void removeComment(int index) {
    comments.remove(index);
    project.setAsModified(this, null);
  }

  @Override
  public void removeComment(Comment comment) {
    if(comment == null) {
      throw new IllegalArgumentException("Comment must be not null");
    }
    // Marks the project only when the comment was present and actually removed.
    if(comments.remove(comment)) {
      project.setAsModified(this, null);
    }
  }

  @Override
  public void removeComments() {
    // Checked before clear, because afterwards the list would always be empty.
    if(!(comments.isEmpty())) {
      project.setAsModified(this, null);
    }
    comments.clear();
  }

  @Override
  public Point2D getAnchorForComments() {
    // Returns the live point, not a copy, so the anchor follows later setPoint calls.
    return point;
  }

  @Override
  public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
    return ReinforcementUtils.getGraphicalBounds(this,paintInfo);
  }

  @Override
  public void storeToXML(SmartElement element) {
    // Writes only the class name and the index in the project's reinforcement list;
    // RealStrip.RealStripRestorator reads providerIndex back to find the same object.
    element.setAttribute2("providerType",getClass().getSimpleName());
    element.setAttribute2("providerIndex",project.getReinforcements().indexOf2(this));
  }

  @Override
  public ReinforcementSignature getSignature() {
    // The reinforcement is its own signature: isSignatureValid checks it and identify writes it.
    return this;
  }

  public abstract ReinforcementFamily<?,?> transformToFamily();
}
