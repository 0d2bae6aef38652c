/*
 * Keeps, for one wall in one situation, how its base is determined and four base-point
 * coordinates, where NaN means a coordinate was not entered. Each isXEntered method just tests its
 * slot for NaN, and the getters return the slot as is, NaN included. Export writes the wall as its
 * index in the project's wall list and writes only entered coordinates. The importer reverses
 * this: a missing base type becomes automatic and a missing coordinate becomes NaN, so a round
 * trip keeps which coordinates were entered.
 */
package evrilio.talren.business;

import static evrilio.common.xml.XMLExportablePrototype.DOUBLE;
import static evrilio.common.xml.XMLExportablePrototype.INTEGER;

import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;

/**
 * Informations d'un mur dans une situation : mode de détermination de la base et points de base saisis
 * (une coordonnée non saisie vaut NaN).
 */
public class WallInfo implements ReadOnlyWallInfo, XMLExportable<WallInfo, WallInfo.WallInfoImporter> {

    /**
     * Attribute names are paired with basePoint slots by index: 0 and 1 are point 1's X and Y, 2
     * and 3 are point 2's X and Y. Export and import both rely on this order.
     */
    private static final String[] ATTRIBUTES = { "basePoint1X", "basePoint1Y", "basePoint2X", "basePoint2Y" };

    private final Situation situation;
    private final ReadOnlyWall wall;
    private WallBaseDeterminationType baseDeterminationType = WallBaseDeterminationType.AUTOMATIC_BASE;
    /**
     * The array reference is final, but its values are rewritten by import and by cloneWallInfo.
     */
    private final double[] basePoint = { Double.NaN, Double.NaN, Double.NaN, Double.NaN };

    /**
     * Crée les informations d'un mur, base automatique.
     * @param situation la situation
     * @param wall le mur
     */
    public WallInfo(Situation situation, ReadOnlyWall wall) {
        this.situation = situation;
        this.wall = wall;
    }

    /** @return le mur décrit */
    public ReadOnlyWall getWall() {
        return wall;
    }

    @Override
    public WallBaseDeterminationType getBaseDeterminationType() {
        return baseDeterminationType;
    }

    @Override
    public boolean isBasePoint1XEntered() {
        return !Double.isNaN(basePoint[0]);
    }

    @Override
    public boolean isBasePoint1YEntered() {
        return !Double.isNaN(basePoint[1]);
    }

    @Override
    public boolean isBasePoint2XEntered() {
        return !Double.isNaN(basePoint[2]);
    }

    @Override
    public boolean isBasePoint2YEntered() {
        return !Double.isNaN(basePoint[3]);
    }

    @Override
    public double getBasePoint1X() {
        return basePoint[0];
    }

    @Override
    public double getBasePoint1Y() {
        return basePoint[1];
    }

    @Override
    public double getBasePoint2X() {
        return basePoint[2];
    }

    @Override
    public double getBasePoint2Y() {
        return basePoint[3];
    }

    /**
     * @param newSituation la situation de la copie
     * @return une copie de ces informations pour une autre situation
     */
    public WallInfo cloneWallInfo(Situation newSituation) {
        WallInfo clone = new WallInfo(newSituation, wall);
        clone.baseDeterminationType = baseDeterminationType;
        // Copies the four values into the clone's own array, so the clone and this instance keep
        // separate coordinates while sharing the same wall.
        System.arraycopy(basePoint, 0, clone.basePoint, 0, basePoint.length);
        return clone;
    }

    @Override
    public SmartElement exportToXML(String tag) {
        SmartElement element = new DefaultSmartElement(tag);
        // The wall is stored as its position in the project's wall list, which the importer turns
        // back into a wall with get.
        element.setAttribute2("wall", situation.getStage().getProject().getWalls().indexOf2((Wall) wall));
        element.setAttribute2("baseDeterminationType", baseDeterminationType);
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            // An unentered coordinate is left out of the element instead of being written as NaN.
            if (!Double.isNaN(basePoint[i])) {
                element.setAttribute2(ATTRIBUTES[i], basePoint[i]);
            }
        }
        return element;
    }

    /** Relit des informations de mur ; la situation est la référence "situation". */
    public static class WallInfoImporter implements XMLImporter<WallInfo> {

        @Override
        public WallInfo importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws Exception {
            // The caller must register the owning situation under "situation" before importing.
            Situation situation = referenceContainer.getReference("situation");
            WallInfo info = new WallInfo(situation, situation.getStage().getProject().getWalls().get(element.getAttributeValue2(INTEGER, "wall")));
            info.baseDeterminationType = element.getAttributeValue2(WallBaseDeterminationType.class, "baseDeterminationType", WallBaseDeterminationType.AUTOMATIC_BASE);
            for (int i = 0; i < ATTRIBUTES.length; i++) {
                info.basePoint[i] = element.getAttributeValue2(DOUBLE, ATTRIBUTES[i], Double.NaN);
            }
            return info;
        }
    }
}
