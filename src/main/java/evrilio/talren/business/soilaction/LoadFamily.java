package evrilio.talren.business.soilaction;

import java.util.Iterator;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.Comment;
import evrilio.talren.business.ProjectUtils;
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
       implements CompoundLoad<L> {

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
        super();

        if (nameSchema == null) {
            throw new IllegalArgumentException("Name schema must be not null");
        }

        nameOperator = new StringOperator(
            /* schema                    */ nameSchema,
            /* parent (family)           */ this,
            /* description               */ Resource.getLabel("nom_surcharge")
        );

        angleOperator = new DoubleOperator(
            /* value                    */ 90,
            /* parent (family)          */ this,
            /* description              */ Resource.getLabel("angle_surcharge")
        );

        comments = new SmartList<Comment>();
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
// Comments stuff
/////////////////////////////////////////////////////////////////////////////////////////////////

    /** {inheritedDoc} */
    @Override
    public Comment getComment(int index) {
        return comments.get(index);
    }

    /** {inheritedDoc} */
    @Override
    public Comment[] getComments() {
        return comments.toArray(new Comment[comments.size()]);
    }

    /** {inheritedDoc} */
    @Override
    public int getCommentCount() {
        return comments.size();
    }

    /** {inheritedDoc} */
    @Override
    public void addComment(Comment comment) {
        addComment(comment, comments.size());
    }

    /** {inheritedDoc} */
    @Override
    public void addComment(Comment comment, int index) {
        if (comment == null)
            throw new IllegalArgumentException("Comment must be not null");

        comments.add(index, comment);

        ProjectUtils.getProject().setAsModified(this);
    }

    /** {inheritedDoc} */
    @Override
    public void removeComment(int index) {
        comments.remove(index);

        ProjectUtils.getProject().setAsModified(this);
    }

    /** {inheritedDoc} */
    @Override
    public void removeComment(Comment comment) {
        if (comment == null)
            throw new IllegalArgumentException("Comment must be not null");

        if (comments.remove(comment)) {
            ProjectUtils.getProject().setAsModified(this);
        }
    }

    /** {inheritedDoc} */
    @Override
    public void removeComments() {
        if (!comments.isEmpty())
            ProjectUtils.getProject().setAsModified(this);

        comments.clear();
    }

/////////////////////////////////////////////////////////////////////////////////////////////////
// Painting stuff
/////////////////////////////////////////////////////////////////////////////////////////////////

    /** {inheritedDoc} */
    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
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
