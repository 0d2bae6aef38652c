package evrilio.talren.business.control;

/**
 * message adressé à l'utilisateur avant un calcul, avec sa gravité
 */
public interface Message {

    /**
     * récupère la gravité du message
     * 
     * @return la gravité
     */
    ControlGravity getGravity();

    /**
     * récupère le texte du message, dans la langue de l'utilisateur
     * 
     * @return le texte
     */
    String getMessage();
}
