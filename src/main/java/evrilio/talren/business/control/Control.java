package evrilio.talren.business.control;

/**
 * contrôle d'une règle sur un objet du modèle
 * 
 * @param <C> le type de l'objet contrôlé
 */
public interface Control<C extends Controllable> extends Message {

    /**
     * récupère l'objet contrôlé
     * 
     * @return l'objet contrôlé
     */
    C getControllable();

    /**
     * indique si l'objet respecte la règle
     * 
     * @return vrai si le contrôle est passé
     */
    boolean isPassed();
}
