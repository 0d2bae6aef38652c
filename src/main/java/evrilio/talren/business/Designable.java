package evrilio.talren.business;

/**
 * interface des objets nommables par l'utilisateur
 */
public interface Designable {

    /**
     * récupère le nom
     * 
     * @return le nom de l'objet
     */
    String getName();
    
    /**
     * Methode retournant la chaine représentant le nom de la classe.
     * @return le nom de la classe
     */
    String getClassName();
}
