package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;

/**
 * Objets qui portent des commentaires placés dans le dessin.
 */
public interface Commentable {

    /**
     * Donne un commentaire.
     * @param index rang du commentaire
     * @return commentaire
     */
    Comment getComment(int index);

    /**
     * Donne une copie de la liste des commentaires.
     * @return commentaires
     */
    Sequence<Comment> getComments();

    /**
     * Donne la liste des commentaires elle-même, en lecture ; par défaut, une copie.
     * @return commentaires
     */
    default Sequence<? extends ReadOnlyComment> getCommentsAsOriginalList() {
        // The default returns getComments(), which is documented as a copy, so changes made
        // through this result need not reach the object. An implementation may return its own list
        // instead, read-only for callers.
        return getComments();
    }

    /**
     * Donne le nombre de commentaires.
     * @return nombre de commentaires
     */
    int getCommentCount();

    /**
     * Ajoute un commentaire en fin de liste.
     * @param comment commentaire
     */
    void addComment(Comment comment);

    /**
     * Insère un commentaire.
     * @param comment commentaire
     * @param index rang d'insertion
     */
    void addComment(Comment comment, int index);

    /**
     * Retire un commentaire.
     * @param index rang du commentaire
     */
    void removeComment(int index);

    /**
     * Retire un commentaire.
     * @param comment commentaire
     */
    void removeComment(Comment comment);

    /**
     * Retire tous les commentaires.
     */
    void removeComments();

    /**
     * Donne le point auquel les commentaires sont rattachés : ils suivent ce point quand l'objet bouge.
     * @return point d'ancrage
     */
    Point2D getAnchorForComments();
}
