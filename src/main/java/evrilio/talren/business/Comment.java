package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.xml.XMLExportablePrototype;

/**
 * Commentaire modifiable.
 */
public interface Comment extends ReadOnlyComment, Paintable, XMLExportablePrototype {

    /**
     * Change le texte.
     * @param text nouveau texte
     */
    void setText(String text);

    /**
     * Place le texte ; l'écart au point d'ancrage de l'objet commenté est conservé ensuite.
     * @param location nouvelle position, en coordonnées réelles
     */
    void setLocation(Point2D location);

    /**
     * Copie le commentaire sur un autre objet, au même écart de son point d'ancrage.
     * @param commentable objet de la copie
     * @return copie
     */
    Comment cloneComment(Commentable commentable);
}
