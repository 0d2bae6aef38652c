package evrilio.talren.gui.tablemodel;

/**
 * Ligne du tableau des résultats liés aux actions d'un calcul de mur : une action, sa nature, son caractère,
 * les composantes caractéristiques de sa résultante (Vk, Hk ou Mk, chacune visible ou non) et son point
 * d'application.
 */
public interface ActionResultTableRow {

    /** @return le nom de l'action */
    String getActionName();

    /** @return la nature de l'action (permanente ou variable) */
    String getActionNature();

    /** @return le caractère de l'action (favorable, défavorable) */
    String getActionCharacter();

    /** @return vrai si la composante verticale Vk est affichée */
    boolean isVkValueVisible();

    /** @return la composante verticale caractéristique Vk */
    double getVkValue();

    /** @return vrai si la composante horizontale Hk est affichée */
    boolean isHkValueVisible();

    /** @return la composante horizontale caractéristique Hk */
    double getHkValue();

    /** @return vrai si le moment caractéristique Mk est affiché */
    boolean isMkValueVisible();

    /** @return le moment caractéristique Mk */
    double getMkValue();

    /** @return l'abscisse du point d'application de la résultante */
    double getApplicationPointX();

    /** @return l'ordonnée du point d'application de la résultante */
    double getApplicationPointY();

    /** @return la description de l'action */
    String getActionDescription();
}
