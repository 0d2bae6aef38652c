package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.Iterator;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.Comment;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.family.AbstractFamily;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.business.family.StringOperator;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.CompoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * A family of virtual reinforcements R built from shared operators. F and R name each other so
 * that members and family stay typed together.
 */
public abstract class ReinforcementFamily<F extends ReinforcementFamily<F, R>, R extends VirtualReinforcement<R, F>>
			extends AbstractFamily<R>
			implements CompoundReinforcement<R>, Reinforcement, ModificationSource {

	/** The project of the family. */
	protected Project project;
	/** The group of the members, or null. */
	protected ReinforcementGroup group;

	/** The operator for the names. */
	protected final StringOperator nameOperator;
	/** The operator for the point. */
	protected final PointOperator pointOperator;
	/** Specifies if the x coordinate of the point of application of the reinforcement is imposed. Else it is calculated. */
	protected boolean pointXEntered;
	/** Specifies if the y coordinate of the point of application of the reinforcement is imposed. Else it is calculated. */
	protected boolean pointYEntered;
	/** The operator for the horizontal spacing. */
	protected final DoubleOperator horizontalSpacingOperator;
	/** The operator for the angle. */
	protected final DoubleOperator angleOperator;
	/** The operator for the spread base width. */
	protected final DoubleOperator spreadBaseWidthOperator;
	/** The operator for the spread angle. */
	protected final DoubleOperator spreadAngleOperator;
	/** The operator for the traction resistance to rupture. */
	protected final DoubleOperator trOperator;
	/** The collection of Comment. */
	protected final List2<Comment> comments;

	/**
	 * A null schema is rejected. Defaults: point at the origin, spacing 1, angle 0, spread base
	 * width 1, spread angle 10, tr 0, and both coordinates calculated rather than entered.
	 */
	protected ReinforcementFamily(final String nameSchema) {
		super();
		if(nameSchema == null) {
			throw new IllegalArgumentException("Name schema must be not null"); //$NON-NLS-1$
		}
		this.nameOperator = new StringOperator(nameSchema, this, Resource.getLabel("nom_renforcement")); //$NON-NLS-1$
		this.pointOperator = new PointOperator(new Point2D.Double(), 0.0, -1.0, this, Resource.getLabel("emplacement_renforcement")); //$NON-NLS-1$
		this.pointXEntered = false;
		this.pointYEntered = false;
		this.horizontalSpacingOperator = new DoubleOperator(1.0, this, Resource.getLabel("espacement_horizontal_renforcement")); //$NON-NLS-1$
		this.angleOperator = new DoubleOperator(0.0, this, Resource.getLabel("angle_renforcement")); //$NON-NLS-1$
		this.spreadBaseWidthOperator = new DoubleOperator(1.0, this, Resource.getLabel("largeur_base_diffusion_renforcement")); //$NON-NLS-1$
		this.spreadAngleOperator = new DoubleOperator(10.0, this, Resource.getLabel("angle_diffusion_renforcement")); //$NON-NLS-1$
		this.trOperator = new DoubleOperator(0.0, this, Resource.getLabel("tr_renforcement")); //$NON-NLS-1$
		this.comments = new SmartList();
		// The project is taken at construction. Import replaces it with the "project" reference.
		this.project = ProjectUtils.getProject();
	}

	@Override
	public Project getProject() {
		return this.project;
	}

	@Override
	public Sequence<ReinforcementGroup> getGroups() {
		// A family has at most one group, so the result holds zero or one element and is a new
		// list on every call.
		return this.group == null ? new SmartList<>() : new SmartList<ReinforcementGroup>().add2(this.group);
	}

	/**
	 * Writes the group of the members.
	 *
	 * @param element the element of the family
	 */
	protected void exportIdentityToXML(final SmartElement element) {
		// The group is written by serial, and only when the members are grouped. Import resolves
		// that serial as a reference, so the group must already have been read.
		if (this.group != null) {
			element.setAttribute2("group", this.group.getSerial());
		}
	}

	/**
	 * Reads the project and the group of the members.
	 *
	 * @param element the element of the family
	 * @param referenceContainer the references read (project, groups by serial)
	 *
	 * @throws ReferenceNotFoundException if the project or the group is missing
	 */
	protected void importIdentityFromXML(final SmartElement element, final ReferenceContainer referenceContainer) throws ReferenceNotFoundException {
		// The "project" reference is required. "group" is read only if the attribute is present,
		// otherwise the group stays as it was.
		this.project = referenceContainer.getReference("project");
		if (element.attributeExists2("group")) {
			this.group = referenceContainer.getReference(element.getAttributeValue2("group"));
		}
	}

	/**
	 * @return The operator for the name.
	 */
	public StringOperator getNameOperator() {
		return this.nameOperator;
	}

	/**
	 * @return The operator for the point.
	 */
	public PointOperator getPointOperator() {
		return this.pointOperator;
	}

	/**
	 * @return Specifies if the x coordinate of the point of application of the reinforcement is imposed. Else it is calculated.
	 */
	@Override
	public boolean isPointXEntered() {
		return this.pointXEntered;
	}

	/**
	 * @param pointXEntered true if the x coordinate of the point of application of the reinforcement is imposed. False if it is calculated.
	 */
	@Override
	public void setPointXEntered(final boolean pointXEntered) {
		// The project is flagged only on an actual change, before the new value is stored.
		if (this.pointXEntered != pointXEntered) {
			project.setAsModified(this, null);
		}
		this.pointXEntered = pointXEntered;
	}

	/**
	 * @return Specifies if the y coordinate of the point of application of the reinforcement is imposed. Else it is calculated.
	 */
	@Override
	public boolean isPointYEntered() {
		return this.pointYEntered;
	}

	/**
	 * @param pointYEntered true if the y coordinate of the point of application of the reinforcement is imposed. False if it is calculated.
	 */
	@Override
	public void setPointYEntered(final boolean pointYEntered) {
		// Same rule as for x: a modification is flagged only when the value changes.
		if (this.pointYEntered != pointYEntered) {
			project.setAsModified(this, null);
		}
		this.pointYEntered = pointYEntered;
	}

	/**
	 * @return The operator for the horizontal spacing.
	 */
	public DoubleOperator getHorizontalSpacingOperator() {
		return this.horizontalSpacingOperator;
	}

	/**
	 * @return The operator for the angle.
	 */
	public DoubleOperator getAngleOperator() {
		return this.angleOperator;
	}

	/**
	 * @return The operator for the spread base width.
	 */
	public DoubleOperator getSpreadBaseWidthOperator() {
		return this.spreadBaseWidthOperator;
	}

	/**
	 * @return The operator for the spread angle.
	 */
	public DoubleOperator getSpreadAngleOperator() {
		return this.spreadAngleOperator;
	}

	/**
	 * @return The operator for the traction resistance to rupture.
	 */
	public DoubleOperator getTrOperator() {
		return this.trOperator;
	}

	@Override
	public Comment getComment(final int index) {
		return this.comments.get(index);
	}

	@Override
	public Sequence<Comment> getComments() {
		return this.comments.cloneSequence();
	}

	@Override
	public int getCommentCount() {
		return this.comments.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addComment(final Comment comment) {
		// Appends at the end of the list.
		addComment(comment, this.comments.size());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addComment(final Comment comment, final int index) {
		// Null is rejected before insertion, so the list never holds null and the project is not
		// flagged.
		if(comment == null) {
			throw new IllegalArgumentException("Comment must be not null"); //$NON-NLS-1$
		}
		this.comments.add(index, comment);
		project.setAsModified(this, null);
	}

	@Override
	public void removeComment(final int index) {
		// Removing by index always flags the project. Removing by object flags it only if the
		// comment was found.
		this.comments.remove(index);
		project.setAsModified(this, null);
	}

	@Override
	public void removeComment(final Comment comment) {
		if (comment == null) {
			throw new IllegalArgumentException("Comment must be not null"); //$NON-NLS-1$
		}
		if (this.comments.remove(comment)) {
			project.setAsModified(this, null);
		}
	}

	@Override
	public void removeComments() {
		// Clearing an already empty list is not counted as a modification.
		if (!this.comments.isEmpty()) {
			project.setAsModified(this, null);
		}
		this.comments.clear();
	}

	@Override
	public Point2D getAnchorForComments() {
		// Comments are anchored on the operator's initial point, not on any member.
		return this.pointOperator.getInitialPoint();
	}

	@Override
	public GraphicalBounds getGraphicalBounds(final PaintInfo paintInfo) {
		// Union of every member's bounds. With no members the result stays as constructed.
		final GraphicalBounds result = new DefaultGraphicalBounds(true);
		for (int i=0; i < getSize(); i++) {
			result.setAsUnionWith(getMemberAt(i).getGraphicalBounds(paintInfo));
		}
		return result;
	}

	@Override
	public SelectionBounds getSelectionBounds(final PaintInfo paintInfo) {
		return new CompoundSelectionBounds(this, paintInfo);
	}

	@Override
	public String getPaintName() {
		return getName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		// Schema followed by the member count, e.g. schema "B" with 3 members gives "B [3]".
		return this.nameOperator.getSchema() + " [" + String.valueOf(getSize()) + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * @return the number of reinforcements in the family.
	 */
	@Override
	public int getReinforcementCount() {
		return getSize();
	}

	/**
	 * The reinforcement at the specified index.
	 *
	 * @param index The index.
	 *
	 * @return The reinforcement.
	 */
	@Override
	public R getReinforcementAt(final int index) {
		return getMemberAt(index);
	}

	/**
	 * @return an iterator on each reinforcement in the family.
	 */
	@Override
	public Iterator<R> iterator() {
		// The count is re-read on every hasNext, so members added or removed during iteration
		// change the walk. next past the end delegates to getMemberAt instead of throwing
		// NoSuchElementException. remove keeps the Iterator default, which throws
		// UnsupportedOperationException.
		return new Iterator<R>() {

			private int current = 0;

			@Override
			public boolean hasNext() {
				return this.current < getReinforcementCount();
			}

			@Override
			public R next() {
				return getReinforcementAt(this.current++);
			}
		};
	}
}
