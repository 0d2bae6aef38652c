package evrilio.talren.business.control;

/**
 * objet du modèle dont les données peuvent être contrôlées avant un calcul
 */
public interface Controllable {

    /**
     * ajoute à l'ensemble les contrôles de l'objet (et ceux des objets qu'il contient)
     * 
     * @param controlSet l'ensemble des contrôles à compléter
     * @return le même ensemble, complété
     */
    ControlSet getControls(ControlSet controlSet);

    /**
     * récupère le nom de l'objet, tel que l'utilisateur le voit dans les messages des contrôles
     * 
     * @return le nom
     */
    String getName();

    /**
     * récupère le nom de la classe de l'objet (clou, phase, projet...)
     * 
     * @return le nom de la classe
     */
    String getClassName();
}
