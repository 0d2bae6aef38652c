package evrilio.talren.business;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SerialGenerator;
import evrilio.common.SmartList;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.variability.VariabilityProviderPrototype;

/**
 * Provides common code for a Real load (the type of load that can be entered by the user
 * in the GUI).
 * Provided product code is to provide angle access facilities, as well as comments facilities.
 */
public abstract class RealLoad implements Load, CompiledLoad, VariabilityProviderPrototype,
        LoadSignature, ModificationSource {
	/** Le projet de la surcharge. */
	protected Project project;
	/** Le numéro de série de la surcharge. */
	protected String serial;
	/** Le groupe de la surcharge, ou {@code null}. */
	protected LoadGroup group;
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
		// A load is bound to whichever project is current when it is created; the importers
		// replace it afterwards.
		project = ProjectUtils.getProject();
		serial = SerialGenerator.generateSerial();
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
		// Renaming to an equal string leaves the project unmodified. The name is never null here,
		// since the constructor and this setter both reject null.
		if (!this.name.equals(name))
            project.setAsModified(this, null);
		this.name = name;
	}
	
	/**
	 * This method just calls the <code>getName()</code> method.
	 */
	public String getActivableName() {
		return getName();
	}

    public boolean isSignatureValid(Project project) {
        // The signature stays valid only while the given project's load list still holds this
        // load.
        return project.getLoads().contains2(this);
    }

	public void identify(SmartElement identification) {
        identification.setAttribute2("load", project.getLoads().indexOf2(this));
	}

	public Project getProject() {
		return project;
	}

	public String getSerial() {
		return serial;
	}

	public ReadOnlyLoadGroup getGroup() {
		return group;
	}

	public Sequence<LoadGroup> getGroups() {
		// Returns an empty or a one-element sequence, because a load holds at most one group.
		return group == null ? new SmartList<>() : new SmartList<LoadGroup>().add2(group);
	}

	/**
	 * Écrit le numéro de série et le groupe de la surcharge.
	 * @param element l'élément de la surcharge
	 */
	protected void exportIdentityToXML(SmartElement element) {
		element.setAttribute2("serial", serial);
		if (group != null) {
			element.setAttribute2("group", group.getSerial());
		}
	}

	/**
	 * Relit le projet, le numéro de série (nouveau si la référence {@code forceGenerateSerial} est posée)
	 * et le groupe de la surcharge.
	 * @param element l'élément de la surcharge
	 * @param referenceContainer les références relues (projet, groupes par numéro de série)
	 * @throws ReferenceNotFoundException si le projet ou le groupe manque
	 */
	protected void importIdentityFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException {
		// The project comes from the reference container and replaces the one the constructor took
		// from ProjectUtils. A load read while another project is current therefore still belongs
		// to the project being loaded.
		project = referenceContainer.getReference("project");
		serial = readSerial(element, referenceContainer, serial);
		if (element.attributeExists2("group")) {
			group = referenceContainer.getReference(element.getAttributeValue2("group"));
		}
	}

	/**
	 * Relit le numéro de série d'une surcharge : celui de l'élément, sauf si la référence
	 * {@code forceGenerateSerial} est posée (surcharge tirée d'une autre) ou s'il manque.
	 * @param element l'élément de la surcharge
	 * @param referenceContainer les références relues
	 * @param newSerial le numéro neuf à garder sinon
	 * @return le numéro de série
	 */
	static String readSerial(SmartElement element, ReferenceContainer referenceContainer, String newSerial) {
		// Only the presence of the forceGenerateSerial reference matters, not its value. When it
		// is present, the serial generated by the constructor is kept, so a load derived from
		// another one gets its own serial.
		try {
			referenceContainer.getReference("forceGenerateSerial");
			return newSerial;
		} catch (ReferenceNotFoundException e) {
			// Without the flag the stored serial wins. An element with no serial attribute keeps
			// the freshly generated one.
			return element.getAttributeValue2("serial", newSerial);
		}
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
            project.setAsModified(this, null);
        }
		this.angle = angle;
	}
	
	public abstract double getAbsoluteQ();
		
	public Comment getComment(int index) {
		return comments.get(index);
	}
	
	public Sequence<Comment> getComments() {
		return comments.cloneSequence();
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
        project.setAsModified(this, null);
	}
	
	public void removeComment(int index) {
		comments.remove(index);
        project.setAsModified(this, null);
	}
	
	public void removeComment(Comment comment) {
		if (comment == null) throw new IllegalArgumentException("Comment must be not null");
		// The project is marked modified only when the comment was actually in the list.
		if (comments.remove(comment))
            project.setAsModified(this, null);
	}
	
	public void removeComments() {
		// The test must run before clear, because afterwards the list is always empty and the
		// project would never be marked modified.
		if (!comments.isEmpty())
            project.setAsModified(this, null);
		comments.clear();
	}

	public void storeToXML(SmartElement element) {
		element.setAttribute2("providerType", getClass().getSimpleName());
		// providerIndex is this load's position in the project's load list, so it follows any
		// reordering of that list.
		element.setAttribute2("providerIndex", project.getLoads().indexOf2(this));
	}
	
	public LoadSignature getSignature() {
		return this;
	}

    public abstract LoadFamily<?, ?> transformToFamily();
}
