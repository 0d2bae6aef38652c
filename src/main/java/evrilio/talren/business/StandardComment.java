/*
 * Keeps a comment's text and its position as an offset from the commented object's anchor, so the
 * text moves with the anchor. The constructor and setLocation subtract the anchor from a real
 * position, and getLocation adds it back. Real changes to text or position mark the current
 * project modified. Import and cloning pass a dummy point to the constructor, then overwrite the
 * offsets with stored ones.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Commentaire standard : texte placé à un écart fixe du point d'ancrage de l'objet commenté.
 * Un commentaire ne change aucun résultat : le modifier marque seulement le projet modifié.
 */
public class StandardComment implements Comment, XMLExportable<StandardComment, StandardComment.StandardCommentImporter> {

    /**
     * Relit un commentaire ; l'objet commenté est la référence {@code commentable}.
     */
    public static class StandardCommentImporter implements XMLImporter<StandardComment> {

        @Override
        public StandardComment importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The empty point only satisfies the constructor, which still asks the referenced
            // commentable for its anchor; the offsets it computes are replaced by the saved ones
            // just below.
            StandardComment comment = new StandardComment(referenceContainer.getReference("commentable"), element.getText(), new Point2D.Double());
            comment.xOffset = element.getAttributeValue2(DOUBLE, "xOffset");
            comment.yOffset = element.getAttributeValue2(DOUBLE, "yOffset");
            return comment;
        }
    }

    /**
     * The offsets are relative to the anchor: anchor (10, 5) with text at (12, 8) stores (2, 3),
     * and if the anchor later moves to (20, 5), getLocation gives (22, 8).
     */
    private final Commentable commentable;
    private String text;
    private double xOffset;
    private double yOffset;

    /**
     * Crée un commentaire.
     * @param commentable objet commenté
     * @param text texte
     * @param location position du texte, en coordonnées réelles
     */
    public StandardComment(Commentable commentable, String text, Point2D location) {
        // Rejecting null here keeps the text non-null, which lets setText call equals on it
        // without a check.
        if (text == null) throw new IllegalArgumentException("Text must be not null");
        this.commentable = commentable;
        this.text = text;
        Point2D anchor = commentable.getAnchorForComments();
        this.xOffset = location.getX() - anchor.getX();
        this.yOffset = location.getY() - anchor.getY();
    }

    @Override
    public void setText(String text) {
        if (text == null) throw new IllegalArgumentException("Text must be not null");
        // Only a real change marks a project modified, and it is the current project from
        // ProjectUtils rather than the commentable's.
        if (!this.text.equals(text)) ProjectUtils.getProject().setAsModified(null, null);
        this.text = text;
    }

    @Override
    public Point2D getLocation() {
        Point2D anchor = commentable.getAnchorForComments();
        return new Point2D.Double(anchor.getX() + xOffset, anchor.getY() + yOffset);
    }

    @Override
    public void setLocation(Point2D location) {
        Point2D anchor = commentable.getAnchorForComments();
        double newXOffset = location.getX() - anchor.getX();
        double newYOffset = location.getY() - anchor.getY();
        // The offsets are compared as exact doubles, so setting the position the comment already
        // has triggers no modification.
        if (xOffset != newXOffset || yOffset != newYOffset) ProjectUtils.getProject().setAsModified(null, null);
        xOffset = newXOffset;
        yOffset = newYOffset;
    }

    @Override
    public Comment cloneComment(Commentable commentable) {
        // Copying the offsets puts the copy at the same relative place from the new commentable's
        // anchor, not at the same absolute position.
        StandardComment comment = new StandardComment(commentable, text, new Point2D.Double());
        comment.xOffset = xOffset;
        comment.yOffset = yOffset;
        return comment;
    }

    /**
     * Donne l'emprise du trait qui relie le point d'ancrage au texte.
     */
    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        Point2D anchor = commentable.getAnchorForComments();
        Point2D location = getLocation();
        return new DefaultGraphicalBounds(anchor.getX(), location.getX(), anchor.getY(), location.getY());
    }

    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        // The radius is in real units and shrinks as the zoom grows: a snap step of 10 at zoom
        // factor 2 gives 5.
        return new RoundSelectionBounds(getLocation(), ProjectUtils.getProject().getSnapToGeometryStep() / paintInfo.getZoomFactor());
    }

    @Override
    public String getPaintName() {
        return text;
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("xOffset", xOffset);
        element.setAttribute2("yOffset", yOffset);
        // The text goes in the element body and the offsets go in attributes; the importer reads
        // them back under the same names.
        element.setText(text);
        return element;
    }
}
