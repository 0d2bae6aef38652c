package evrilio.talren.business.soilaction;

import java.awt.geom.Point2D;

import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.Comment;
import evrilio.talren.business.ModificationSource;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.variability.VariabilityProviderPrototype;

public abstract class RealReinforcement implements SingleReinforcement,
    ConcreteReinforcement, VariabilityProviderPrototype, ReinforcementSignature,
    ModificationSource {
  protected String name;
  protected final Point2D point;
  protected boolean pointXEntered;
  protected boolean pointYEntered;
  protected double horizontalSpacing;
  protected double angle;
  protected double spreadBaseWidth;
  protected double spreadAngle;
  protected double tr;
  protected final List2<Comment> comments;

  protected RealReinforcement(String name) {
    if(name == null) {
      throw new IllegalArgumentException("Name must be not null");
    }
    this.name = name;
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
    if(!(this.name.equals(name))) {
      ProjectUtils.getProject().setAsModified(this);
    }
    this.name = name;
  }

  @Override
  public String getActivableName() {
    return getName();
  }

  @Override
  public boolean isSignatureValid(Project project) {
    return Tools.contains(ProjectUtils.getProject().getConcreteReinforcements(),
        this);
  }

  @Override
  public void identify(SmartElement element, boolean enabled) {
    element.setAttribute2("technicalSupport","renforcement "+name+" est "
        +(enabled?"activé":"désactivé"));
    element.setAttribute2("reinforcement",
        Tools.indexOf(ProjectUtils.getProject().getConcreteReinforcements(),
        this));
  }

  @Override
  public Point2D getPoint() {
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
    if((this.point.getX() != point.getX()) || (this.point.getY() != point.getY())) {
      ProjectUtils.getProject().setAsModified(this);
    }
    this.point.setLocation(point);
  }

  public void setPoint(double x,double y) {
    if((point.getX() != x) || (point.getY() != y)) {
      ProjectUtils.getProject().setAsModified(this);
    }
    point.setLocation(x,y);
  }

  public void setPointX(double x) {
    if(point.getX() != x) {
      ProjectUtils.getProject().setAsModified(this);
    }
    point.setLocation(x,point.getY());
  }

  public void setPointY(double y) {
    if(point.getY() != y) {
      ProjectUtils.getProject().setAsModified(this);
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
      ProjectUtils.getProject().setAsModified(this);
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
      ProjectUtils.getProject().setAsModified(this);
    }
    this.pointYEntered = pointYEntered;
  }

  @Override
  public double getHorizontalSpacing() {
    return horizontalSpacing;
  }

  public void setHorizontalSpacing(double horizontalSpacing) {
    if(this.horizontalSpacing != horizontalSpacing) {
      ProjectUtils.getProject().setAsModified(this);
    }
    this.horizontalSpacing = horizontalSpacing;
  }

  @Override
  public double getAngle() {
    return angle;
  }

  public void setAngle(double angle) {
    if(this.angle != angle) {
      ProjectUtils.getProject().setAsModified(this);
    }
    this.angle = angle;
  }

  @Override
  public double getSpreadBaseWidth() {
    return spreadBaseWidth;
  }

  public void setSpreadBaseWidth(double spreadBaseWidth) {
    if(this.spreadBaseWidth != spreadBaseWidth) {
      ProjectUtils.getProject().setAsModified(this);
    }
    this.spreadBaseWidth = spreadBaseWidth;
  }

  @Override
  public double getSpreadAngle() {
    return spreadAngle;
  }

  public void setSpreadAngle(double spreadAngle) {
    if(this.spreadAngle != spreadAngle) {
      ProjectUtils.getProject().setAsModified(this);
    }
    this.spreadAngle = spreadAngle;
  }

  @Override
  public double getTr() {
    return tr;
  }

  public void setTr(double tr) {
    if(this.tr != tr) {
      ProjectUtils.getProject().setAsModified(this);
    }
    this.tr = tr;
  }

  @Override
  public Comment getComment(int index) {
    return comments.get(index);
  }

  @Override
  public Comment[] getComments() {
    return comments.toArray(new Comment[comments.size()]);
  }

  @Override
  public int getCommentCount() {
    return comments.size();
  }

  @Override
  public void addComment(Comment comment) {
    addComment(comment,comments.size());
  }

  @Override
  public void addComment(Comment comment,int index) {
    if(comment == null) {
      throw new IllegalArgumentException("Comment must be not null");
    }
    comments.add(index,comment);
    ProjectUtils.getProject().setAsModified(this);
  }

  @Override
  public void removeComment(int index) {
    comments.remove(index);
    ProjectUtils.getProject().setAsModified(this);
  }

  @Override
  public void removeComment(Comment comment) {
    if(comment == null) {
      throw new IllegalArgumentException("Comment must be not null");
    }
    if(comments.remove(comment)) {
      ProjectUtils.getProject().setAsModified(this);
    }
  }

  @Override
  public void removeComments() {
    if(!(comments.isEmpty())) {
      ProjectUtils.getProject().setAsModified(this);
    }
    comments.clear();
  }

  @Override
  public Point2D getAnchorForComments() {
    return point;
  }

  @Override
  public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
    return ReinforcementUtils.getGraphicalBounds(this,paintInfo);
  }

  @Override
  public void storeToXML(SmartElement element) {
    element.setAttribute2("providerType",getClass().getSimpleName());
    int index = -1;
    for(int i = 0;i < ProjectUtils.getProject().getConcreteReinforcementCount();i++) {
      if(ProjectUtils.getProject().getConcreteReinforcement(i) == this) {
        index = i;
        break;
      }
    }
    element.setAttribute2("providerIndex",index);
  }

  @Override
  public ReinforcementSignature getSignature() {
    return this;
  }

  public abstract ReinforcementFamily<?,?> transformToFamily();

  @Override
  public boolean shouldRemoveResultFiles(Stage stage,Situation situation) {
    return true;
  }
}
