package evrilio.talren.business;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;

/**
 * Cisaillement mobilisable d'un clou en une section, calculé par l'assistant de cisaillement :
 * valeurs des parties externe et interne (chargement par efforts ponctuels) ou du clou entier (chargement
 * par déplacement du sol), mécanisme limitant et diagrammes d'efforts le long du clou.
 */
public class ShearValue implements XMLExportable<ShearValue, ShearValue.ShearValueImporter> {

    /**
     * The profile is the only link back to the nail; it is not written by exportToXML, and the
     * importer takes it from the "nailShearProfile" reference instead.
     */
    private final NailShearProfile nailShearProfile;
    private final double point;
    private final double externalShear;
    private final double internalShear;
    private final double wholeShear;
    private final LimitingFailureMode limitingFailureMode;
    private final List2<DiagramValue> wholeDiagramValues;
    private final List2<DiagramValue> externalDiagramValues;
    private final List2<DiagramValue> internalDiagramValues;

    /**
     * Crée une valeur de cisaillement.
     * @param nailShearProfile le profil de cisaillement du clou
     * @param point la position de la section, depuis la tête du clou
     * @param externalShear le cisaillement mobilisable de la partie externe
     * @param internalShear le cisaillement mobilisable de la partie interne
     * @param wholeShear le cisaillement mobilisable du clou entier
     * @param limitingFailureMode le mécanisme limitant
     * @param wholeDiagramValues le diagramme d'efforts du clou entier
     * @param externalDiagramValues le diagramme d'efforts de la partie externe
     * @param internalDiagramValues le diagramme d'efforts de la partie interne
     */
    public ShearValue(NailShearProfile nailShearProfile, double point, double externalShear, double internalShear, double wholeShear,
            LimitingFailureMode limitingFailureMode, Sequence<DiagramValue> wholeDiagramValues,
            Sequence<DiagramValue> externalDiagramValues, Sequence<DiagramValue> internalDiagramValues) {
        this.nailShearProfile = nailShearProfile;
        this.point = point;
        this.externalShear = externalShear;
        this.internalShear = internalShear;
        this.wholeShear = wholeShear;
        this.limitingFailureMode = limitingFailureMode;
        // Each diagram is held in a new SmartList built from the given sequence. The getters below
        // only expose single points and counts, never the lists themselves.
        this.wholeDiagramValues = new SmartList<>(wholeDiagramValues);
        this.externalDiagramValues = new SmartList<>(externalDiagramValues);
        this.internalDiagramValues = new SmartList<>(internalDiagramValues);
    }

    /**
     * Donne le profil de cisaillement auquel appartient cette valeur.
     * @return le profil
     */
    public NailShearProfile getNailShearProfile() {
        return nailShearProfile;
    }

    /**
     * Donne la position de la section, depuis la tête du clou.
     * @return la position
     */
    public double getPoint() {
        return point;
    }

    /**
     * Donne le cisaillement mobilisable de la partie externe.
     * @return le cisaillement externe
     */
    public double getExternalShear() {
        return externalShear;
    }

    /**
     * Donne le cisaillement mobilisable de la partie interne.
     * @return le cisaillement interne
     */
    public double getInternalShear() {
        return internalShear;
    }

    /**
     * Donne le cisaillement retenu selon le mode de calcul du cisaillement du clou : le minimum des
     * parties externe et interne si les deux sont calculées, sinon celui de la partie externe.
     * @return le cisaillement retenu
     */
    public double getDynamicallySelectedShear() {
        // The mode is read from the nail on every call, so the result follows the nail's current
        // setting, not the one in force when the values were computed. For example, with external
        // 12.0 and internal 8.5, INTERNAL_AND_EXTERNAL gives 8.5 and any other mode gives 12.0.
        if (nailShearProfile.getNail().getShearCalculationMode() == CalculationMode.INTERNAL_AND_EXTERNAL) {
            return Math.min(externalShear, internalShear);
        }
        // In any mode other than INTERNAL_AND_EXTERNAL, the internal value is ignored even if it
        // was computed.
        return externalShear;
    }

    /**
     * Donne le cisaillement mobilisable du clou entier.
     * @return le cisaillement du clou entier
     */
    public double getWholeShear() {
        return wholeShear;
    }

    /**
     * Donne le mécanisme qui limite le cisaillement.
     * @return le mécanisme limitant
     */
    public LimitingFailureMode getLimitingFailureMode() {
        return limitingFailureMode;
    }

    /**
     * Donne un point du diagramme du clou entier.
     * @param index le rang du point
     * @return le point
     */
    public DiagramValue getWholeDiagramValue(int index) {
        return wholeDiagramValues.get(index);
    }

    /**
     * Donne le nombre de points du diagramme du clou entier.
     * @return le nombre de points
     */
    public int getWholeDiagramValueCount() {
        return wholeDiagramValues.size();
    }

    /**
     * Donne un point du diagramme de la partie externe.
     * @param index le rang du point
     * @return le point
     */
    public DiagramValue getExternalDiagramValue(int index) {
        return externalDiagramValues.get(index);
    }

    /**
     * Donne le nombre de points du diagramme de la partie externe.
     * @return le nombre de points
     */
    public int getExternalDiagramValueCount() {
        return externalDiagramValues.size();
    }

    /**
     * Donne un point du diagramme de la partie interne.
     * @param index le rang du point
     * @return le point
     */
    public DiagramValue getInternalDiagramValue(int index) {
        return internalDiagramValues.get(index);
    }

    /**
     * Donne le nombre de points du diagramme de la partie interne.
     * @return le nombre de points
     */
    public int getInternalDiagramValueCount() {
        return internalDiagramValues.size();
    }

    /**
     * Copie cette valeur dans un autre profil.
     * @param profile le profil de la copie
     * @return la copie
     */
    ShearValue cloneShearValue(NailShearProfile profile) {
        // Only the profile changes. Values, failure mode and diagrams are passed as they are, and
        // the constructor wraps each diagram in its own new SmartList for the copy.
        return new ShearValue(profile, point, externalShear, internalShear, wholeShear, limitingFailureMode,
                wholeDiagramValues, externalDiagramValues, internalDiagramValues);
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        // Attribute and child names must stay identical to those the importer reads, or saved
        // projects will no longer load. The profile is deliberately not exported.
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("point", point);
        element.setAttribute2("externalShear", externalShear);
        element.setAttribute2("internalShear", internalShear);
        element.setAttribute2("wholeShear", wholeShear);
        element.setAttribute2("limitingFailureMode", limitingFailureMode);
        // The three diagrams are written as sibling children that differ only by element name.
        // Points keep list order, which the importer restores through getChildren2.
        for (DiagramValue diagramValue : wholeDiagramValues) {
            element.addContent2(diagramValue, "wholeDiagramValue");
        }
        for (DiagramValue diagramValue : externalDiagramValues) {
            element.addContent2(diagramValue, "externalDiagramValue");
        }
        for (DiagramValue diagramValue : internalDiagramValues) {
            element.addContent2(diagramValue, "internalDiagramValue");
        }
        return element;
    }

    /**
     * Relit une valeur de cisaillement dans le profil de la référence {@code nailShearProfile}.
     */
    public static class ShearValueImporter implements XMLExportable.XMLImporter<ShearValue> {

        @Override
        public ShearValue importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The arguments follow the constructor order: external, internal and whole shear, then
            // the whole, external and internal diagrams. Swapping two shears or two diagram names
            // would load without error but exchange the values. The "nailShearProfile" reference
            // must be registered before this import runs.
            return new ShearValue(
                    referenceContainer.getReference("nailShearProfile"),
                    element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "point"),
                    element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "externalShear"),
                    element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "internalShear"),
                    element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wholeShear"),
                    element.getAttributeValue2(LimitingFailureMode.class, "limitingFailureMode"),
                    importDiagram(element, "wholeDiagramValue", referenceContainer),
                    importDiagram(element, "externalDiagramValue", referenceContainer),
                    importDiagram(element, "internalDiagramValue", referenceContainer));
        }

        /**
         * Gathers the children with the given name into one diagram, in the order getChildren2
         * returns them.
         */
        private static Sequence<DiagramValue> importDiagram(SmartElement element, String name, ReferenceContainer referenceContainer) throws Exception {
            List2<DiagramValue> diagramValues = new SmartList<>();
            for (SmartElement diagramValueElement : element.getChildren2(name)) {
                diagramValues.add(XMLUtils.importFromXML(DiagramValue.class, diagramValueElement, referenceContainer));
            }
            return diagramValues;
        }
    }
}
