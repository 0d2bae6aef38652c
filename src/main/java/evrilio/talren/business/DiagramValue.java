package evrilio.talren.business;

import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;

/**
 * Point d'un diagramme d'efforts (T, M, réaction du sol) le long d'un clou, calculé par l'assistant de
 * cisaillement pour une valeur de cisaillement.
 */
public class DiagramValue implements ReadOnlyDiagramValue, XMLExportable<DiagramValue, DiagramValue.DiagramValueImporter> {

    /**
     * All four values are final and set only by the constructor, so a point never changes once
     * computed.
     */
    private final double point;
    private final double t;
    private final double m;
    private final double pSoil;

    /**
     * Crée un point de diagramme.
     * @param point la position le long du clou, depuis la tête
     * @param t l'effort tranchant
     * @param m le moment fléchissant
     * @param pSoil la réaction du sol
     */
    public DiagramValue(double point, double t, double m, double pSoil) {
        this.point = point;
        this.t = t;
        this.m = m;
        this.pSoil = pSoil;
    }

    @Override
    public double getPoint() {
        return point;
    }

    @Override
    public double getT() {
        return t;
    }

    @Override
    public double getM() {
        return m;
    }

    @Override
    public double getPSoil() {
        return pSoil;
    }

    /**
     * These attribute names must match those DiagramValueImporter reads. Renaming one on either
     * side breaks reading of saved files.
     */
    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("point", point);
        element.setAttribute2("t", t);
        element.setAttribute2("m", m);
        element.setAttribute2("pSoil", pSoil);
        return element;
    }

    /**
     * Relit un point de diagramme.
     */
    public static class DiagramValueImporter implements XMLExportable.XMLImporter<DiagramValue> {

        @Override
        public DiagramValue importFromXML(SmartElement element, ReferenceContainer referenceContainer) {
            // Arguments follow the constructor order point, t, m, pSoil. All are doubles, so
            // swapping two would compile and silently exchange the values.
            return new DiagramValue(
                    element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "point"),
                    element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "t"),
                    element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "m"),
                    element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "pSoil"));
        }
    }
}
