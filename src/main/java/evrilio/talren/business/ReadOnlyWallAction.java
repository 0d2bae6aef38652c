package evrilio.talren.business;

/**
 * Action extérieure sur un mur, en lecture seule : une charge (ou un groupe de charges) du projet
 * prise en compte dans les combinaisons d'une situation.
 */
public interface ReadOnlyWallAction {

    /** @return le numéro de l'action dans la situation */
    int getIdentifier();

    /** @return la signature de la charge ou du groupe de charges (null pour une action de pression des terres) */
    LoadSignature getLoad();

    /** @return la nature de l'action */
    ActionNature getActionNature();

    /** @return le caractère favorable ou défavorable de l'action */
    ActionCharacter getActionCharacter();

    /** @return vrai si l'action est prise en compte */
    boolean isEnabled();

    /** @return la situation de l'action (null pour une action de pression des terres) */
    ReadOnlySituation getSituation();
}
