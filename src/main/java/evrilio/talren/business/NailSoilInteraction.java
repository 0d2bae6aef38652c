package evrilio.talren.business;

/**
 * Tronçon d'un clou traversant une couche de sol : la couche et la position, depuis la tête du clou,
 * où le clou y entre.
 */
public class NailSoilInteraction {

    private final SoilLayer soilLayer;
    /**
     * Distance measured along the nail from its head, not a depth or a coordinate. Nothing here
     * checks that it is positive or within the nail length.
     */
    private final double startPosition;

    /**
     * Crée un tronçon.
     * @param soilLayer la couche traversée
     * @param startPosition la position d'entrée dans la couche, depuis la tête du clou
     */
    public NailSoilInteraction(SoilLayer soilLayer, double startPosition) {
        this.soilLayer = soilLayer;
        this.startPosition = startPosition;
    }

    /**
     * Donne la couche traversée.
     * @return la couche
     */
    public SoilLayer getSoilLayer() {
        return soilLayer;
    }

    /**
     * Donne la position d'entrée dans la couche, depuis la tête du clou.
     * @return la position
     */
    public double getStartPosition() {
        return startPosition;
    }
}
