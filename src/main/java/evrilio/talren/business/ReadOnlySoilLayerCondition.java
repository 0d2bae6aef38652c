package evrilio.talren.business;

/**
 * Condition de passage des surfaces de rupture d'une situation sur une couche de sol, vue en lecture.
 */
public interface ReadOnlySoilLayerCondition {

    /**
     * Donne la couche concernée.
     * @return couche, ou null si aucune couche n'est choisie
     */
    SoilLayer getSoilLayer();

    /**
     * Donne le type de condition.
     * @return type de condition
     */
    SoilLayerConditionType getSoilLayerConditionType();
}
