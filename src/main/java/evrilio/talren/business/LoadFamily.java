package evrilio.talren.business;

import java.util.Iterator;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SerialGenerator;
import evrilio.common.SmartList;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.family.AbstractFamily;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.StringOperator;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.CompoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * A family of loads, built from a name schema and an angle operator.
 */
public abstract class LoadFamily<F extends LoadFamily<F, L>,
                                                      L extends VirtualLoad<L, F>>
          extends AbstractFamily<L>
       implements CompoundLoad<L>, Load {

    /** The project of the family */
    protected Project project;

    /** The serial of the family */
    protected String serial;

    /** The group of the members, or null */
    protected LoadGroup group;

    /** The name operator */
    protected final StringOperator nameOperator;

    /** The angle operator */
    protected final DoubleOperator angleOperator;

    /** The comments */
    protected final List2<Comment> comments;

/////////////////////////////////////////////////////////////////////////////////////////////////
// Constructors
/////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Class constructor.
     *
     * @param nameSchema the name schema
     *
     * @throws IllegalArgumentException if the name schema is null
     */
    protected LoadFamily(String nameSchema) {
        // The null check runs before any operator is built, so a family is never left without a
        // name schema.
        super();

        if (nameSchema == null) {
            throw new IllegalArgumentException("Name schema must be not null");
        }

        nameOperator = new StringOperator(
            /* schema                    */ nameSchema,
            /* parent (family)           */ this,
            /* description               */ Resource.getLabel("nom_surcharge")
        );

        // New families start with an angle of 90.
        angleOperator = new DoubleOperator(
            /* value                    */ 90,
            /* parent (family)          */ this,
            /* description              */ Resource.getLabel("angle_surcharge")
        );

        comments = new SmartList<Comment>();
        // The project and serial set here are placeholders for imported families;
        // importIdentityFromXML replaces both.
        project = ProjectUtils.getProject();
        serial = SerialGenerator.generateSerial();
    }

/////////////////////////////////////////////////////////////////////////////////////////////////
// XXXOperator stuff
/////////////////////////////////////////////////////////////////////////////////////////////////

    public StringOperator getNameOperator() {
        return nameOperator;
    }

    public DoubleOperator getAngleOperator() {
        return angleOperator;
    }

/////////////////////////////////////////////////////////////////////////////////////////////////
// Project, serial and group
/////////////////////////////////////////////////////////////////////////////////////////////////

    /** {inheritedDoc} */
    @Override
    public Project getProject() {
        return project;
    }

    /** {inheritedDoc} */
    @Override
    public String getSerial() {
        return serial;
    }

    /**
     * Gives the group of the members.
     *
     * @return the group of the members, or null
     */
    public ReadOnlyLoadGroup getGroup() {
        return group;
    }

    /** {inheritedDoc} */
    @Override
    public Sequence<LoadGroup> getGroups() {
        // Zero or one group, since a family has a single group field.
        return group == null ? new SmartList<>() : new SmartList<LoadGroup>().add2(group);
    }

    /**
     * Writes the serial and the group of the family.
     *
     * @param element the element of the family
     */
    protected void exportIdentityToXML(SmartElement element) {
        // The group is written only when set, and the importer reads it only when the attribute is
        // present, so the two stay symmetric.
        element.setAttribute2("serial", serial);
        if (group != null) {
            element.setAttribute2("group", group.getSerial());
        }
    }

    /**
     * Reads the project, the serial and the group of the family (see {@link RealLoad#readSerial}).
     *
     * @param element the element of the family
     * @param referenceContainer the references read (project, groups by serial)
     *
     * @throws ReferenceNotFoundException if the project or the group is missing
     */
    protected void importIdentityFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException {
        // The project and the group must already be registered in the container, or
        // ReferenceNotFoundException is thrown; groups are found by their serial.
        project = referenceContainer.getReference("project");
        // The freshly generated serial is passed as the third argument of readSerial.
        serial = RealLoad.readSerial(element, referenceContainer, serial);
        if (element.attributeExists2("group")) {
            group = referenceContainer.getReference(element.getAttributeValue2("group"));
        }
    }

/////////////////////////////////////////////////////////////////////////////////////////////////
// Comments stuff
/////////////////////////////////////////////////////////////////////////////////////////////////

    /** {inheritedDoc} */
    @Override
    public Comment getComment(int index) {
        return comments.get(index);
    }

    /** {inheritedDoc} */
    @Override
    public Sequence<Comment> getComments() {
        return comments.cloneSequence();
    }

    /** {inheritedDoc} */
    @Override
    public int getCommentCount() {
        return comments.size();
    }

    /** {inheritedDoc} */
    @Override
    public void addComment(Comment comment) {
        // Appends at the end of the list.
        addComment(comment, comments.size());
    }

    /** {inheritedDoc} */
    @Override
    public void addComment(Comment comment, int index) {
        if (comment == null)
            throw new IllegalArgumentException("Comment must be not null");

        comments.add(index, comment);

        // Every insertion marks the project modified; a removal by index always does, and a
        // removal by object only when the comment was present.
        project.setAsModified(this, null);
    }

    /** {inheritedDoc} */
    @Override
    public void removeComment(int index) {
        comments.remove(index);

        project.setAsModified(this, null);
    }

    /** {inheritedDoc} */
    @Override
    public void removeComment(Comment comment) {
        if (comment == null)
            throw new IllegalArgumentException("Comment must be not null");

        if (comments.remove(comment)) {
            project.setAsModified(this, null);
        }
    }

    /** {inheritedDoc} */
    @Override
    public void removeComments() {
        // Emptiness is tested before clearing; after clear() the list would always be empty and
        // the project would never be marked.
        if (!comments.isEmpty())
            project.setAsModified(this, null);

        comments.clear();
    }

/////////////////////////////////////////////////////////////////////////////////////////////////
// Painting stuff
/////////////////////////////////////////////////////////////////////////////////////////////////

    /** {inheritedDoc} */
    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        // Union of the members' bounds; an empty family returns the initial bounds unchanged.
        GraphicalBounds bounds = new DefaultGraphicalBounds(true);

        for (int i=0; i<getSize(); i++) {
            bounds.setAsUnionWith(getMemberAt(i).getGraphicalBounds(paintInfo));
        }

        return bounds;
    }

    /** {inheritedDoc} */
    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        return new CompoundSelectionBounds(this, paintInfo);
    }

    /** {inheritedDoc} */
    @Override
    public String getPaintName() {
        return this.getName();
    }

/////////////////////////////////////////////////////////////////////////////////////////////////
// Virtual Load stuff
/////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String getName() {
        // Raw schema plus member count, with no substitution: schema "F %n" with 3 members gives
        // "F %n [3]".
        return nameOperator.getSchema() + " [" + getSize() + "]";
    }

    /** {inheritedDoc} */
    @Override
    public int getLoadCount() {
        return getSize();
    }

    /** {inheritedDoc} */
    @Override
    public L getLoadAt(int index) {
        return getMemberAt(index);
    }

///////////////////////////////////////////////////////////////////////////////////////////////
// Iterator
///////////////////////////////////////////////////////////////////////////////////////////////

    /** {inheritedDoc} */
    @Override
    public Iterator<L> iterator() {
        // hasNext() reads the count on every call, so it follows size changes made during
        // iteration. remove() is not overridden and keeps the default behaviour of Iterator, which
        // throws UnsupportedOperationException.
        return new Iterator<L>() {

            private int current = 0;

            /** {inheritedDoc} */
            @Override
            public boolean hasNext() {
                return current < getLoadCount();
            }

            /** {inheritedDoc} */
            @Override
            public L next() {
                return getLoadAt(current++);
            }
        };
    }
}
