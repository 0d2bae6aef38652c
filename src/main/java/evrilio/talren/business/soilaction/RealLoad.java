package evrilio.talren.business.soilaction;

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
import evrilio.talren.business.variability.VariabilityProviderPrototype;

/**
 * Provides common code for a Real load (the type of load that can be entered by the user
 * in the GUI).
 * Provided product code is to provide angle access facilities, as well as comments facilities.
 */
public abstract class RealLoad implements SingleLoad, ConcreteLoad, VariabilityProviderPrototype,
        LoadSignature, ModificationSource {
	/** the name of Real Load.*/
	protected String name;
	/**
	 * The angle of the load, in degrees.
	 * <b>0.0&deg;</b> corresponds to X positive axis.<br>
	 * Default value : <b>90.0&deg;</b>.
	 */
	protected double angle;
	/** The list of comments of this load.<br>
	 * Default value: new <code>SmartList</code> instance.
     */
	final protected List2<Comment> comments;

    /**
     * Creates a new load with the specified name.
     * @param name the name of this load.
     */
    protected RealLoad(String name) {
		if (name == null)
			throw new IllegalArgumentException("Name must be not null");
		this.name = name;
		angle = 90.0;
		comments = new SmartList<Comment>();
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Sets the name of the load.
	 * @param name the new name of the load.
	 */
	public void setName(String name) {
		if (name == null) {
            throw new IllegalArgumentException("Name must be not null");
        }
		if (!this.name.equals(name))
            ProjectUtils.getProject().setAsModified(this);
		this.name = name;
	}
	
	/**
	 * This method just calls the <code>getName()</code> method.
	 */
	public String getActivableName() {
		return getName();
	}

    public boolean isSignatureValid(Project project) {
        return Tools.contains(ProjectUtils.getProject().getConcreteLoads(), this);
    }

	public void identify(SmartElement identification, boolean activated) {
		identification.setAttribute2("technicalSupport", "surcharge " + name + " est " + (activated ? "activée" : "désactivée"));
        identification.setAttribute2("load", Tools.indexOf(ProjectUtils.getProject().getConcreteLoads(), this));
	}

	public void identify(SmartElement identification, double qMultiplicator) {
		identification.setAttribute2("technicalSupport", "surcharge " + name + " est multipliée par " + qMultiplicator);
        identification.setAttribute2("load", Tools.indexOf(ProjectUtils.getProject().getConcreteLoads(), this));
	}

	public double getAngle() {
		return angle;
	}
	
	/**
	 * Sets the angle of the load.
	 * @param angle the new angle of the load.
	 */
	public void setAngle(double angle) {
		if (this.angle != angle) {
            ProjectUtils.getProject().setAsModified(this);
        }
		this.angle = angle;
	}
	
	public abstract double getAbsoluteQ();
		
	public Comment getComment(int index) {
		return comments.get(index);
	}
	
	public Comment[] getComments() {
		return comments.toArray(new Comment[comments.size()]);
	}
	
	public int getCommentCount() {
		return comments.size();
	}
	
	public void addComment(Comment comment) {
		addComment(comment, comments.size());
	}
	
	public void addComment(Comment comment, int index) {
		if (comment == null) {
            throw new IllegalArgumentException("Comment must be not null");
        }
		comments.add(index, comment);
        ProjectUtils.getProject().setAsModified(this);
	}
	
	public void removeComment(int index) {
		comments.remove(index);
        ProjectUtils.getProject().setAsModified(this);
	}
	
	public void removeComment(Comment comment) {
		if (comment == null) throw new IllegalArgumentException("Comment must be not null");
		if (comments.remove(comment))
            ProjectUtils.getProject().setAsModified(this);
	}
	
	public void removeComments() {
		if (!comments.isEmpty())
            ProjectUtils.getProject().setAsModified(this);
		comments.clear();
	}

	public void storeToXML(SmartElement element) {
		element.setAttribute2("providerType", getClass().getSimpleName());
		int index = -1;
        for (int i = 0; i < ProjectUtils.getProject().getConcreteLoadCount(); i++) {
			if (ProjectUtils.getProject().getConcreteLoad(i) == this) {
				index = i;
				break;	
			}
		}
		element.setAttribute2("providerIndex", index);
	}
	
	public LoadSignature getSignature() {
		return this;
	}

    public abstract LoadFamily<?, ?> transformToFamily();

    public boolean shouldRemoveResultFiles(Stage stage, Situation situation) {
        return true;
    }
}
