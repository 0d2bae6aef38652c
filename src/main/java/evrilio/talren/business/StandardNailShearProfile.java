/*
 * Holds one nail's shear settings and computed shear values within a stage, and works out which
 * soil layers the nail crosses. The nail is looked up by signature among the project's compiled
 * nails on each use, so an absent nail gives an empty crossing list, zero elements and the
 * signature's name. Crossings are computed on first read and rebuilt only by synchronizeShear. Any
 * real setting change clears the shear values and marks the stage modified. The importer resolves
 * the nail either from one reinforcement index or from a family and member index, then registers
 * the profile before reading its shear values.
 */
package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.control.ControlSet;

/**
 * Profil de cisaillement d'un clou dans une phase. Les tronçons du clou dans les couches de sol sont
 * tirés de la géométrie de la phase (polygones activés et couches affectées) ; les valeurs de cisaillement
 * sont celles du dernier calcul de l'assistant, effacées quand un réglage du calcul change.
 */
public class StandardNailShearProfile implements NailShearProfile, XMLExportable<StandardNailShearProfile, StandardNailShearProfile.StandardNailShearProfileImporter> {

    private final Stage stage;
    private final ReinforcementSignature reinforcementSignature;
    /**
     * Calculation settings. Their defaults are set in the constructor, and a setter that changes
     * one discards every stored shear value.
     */
    private boolean soilPlasticizing;
    private boolean nailPlasticizing;
    private int loadIncrementCount;
    private double initialLoadStep;
    private double freeDisplacementStep;
    private double maximalNailStep;
    /**
     * Computed values in insertion order. This profile owns them, and a copy clones each one for
     * the new profile.
     */
    private final List2<ShearValue> shearValues;
    /**
     * Cache that stays null until the first read. Only synchronizeShear rebuilds it; the setters
     * and the shear value methods never touch it.
     */
    private Sequence<NailSoilInteraction> nailSoilInteractions;

    /**
     * Crée le profil d'un clou, avec les réglages par défaut et sans valeur calculée.
     * @param stage la phase
     * @param reinforcementSignature la signature du clou
     */
    public StandardNailShearProfile(Stage stage, ReinforcementSignature reinforcementSignature) {
        this.stage = stage;
        this.reinforcementSignature = reinforcementSignature;
        soilPlasticizing = true;
        nailPlasticizing = true;
        // These defaults also serve as fallbacks for the attributes the importer cannot find.
        loadIncrementCount = 20;
        initialLoadStep = 0.5;
        freeDisplacementStep = 0.01;
        maximalNailStep = 0.1;
        shearValues = new SmartList<>();
    }

    @Override
    public Stage getStage() {
        return stage;
    }

    @Override
    public ReinforcementSignature getReinforcementSignature() {
        return reinforcementSignature;
    }

    @Override
    public CompiledNail getNail() {
        // Linear search on signature equality, where the first match wins. It gives null when the
        // project has no compiled nail with this signature, and the callers here turn that into
        // empty results.
        return stage.getProject().getCompiledReinforcements(CompiledNail.class).stream()
                .filter(nail -> nail.getSignature().equals(reinforcementSignature)).findFirst().orElse(null);
    }

    @Override
    public Sequence<NailSoilInteraction> getNailSoilInteractions() {
        // Lazy: the first call pays for the geometry walk, and later calls return the same
        // sequence.
        if (nailSoilInteractions == null) {
            nailSoilInteractions = computeNailSoilInteractions();
        }
        return nailSoilInteractions;
    }

    @Override
    public NailSoilInteraction getNailSoilInteraction(int index) {
        return getNailSoilInteractions().get(index);
    }

    @Override
    public void synchronizeShear() {
        // Rebuilds the crossings against the current geometry and leaves the stored shear values
        // untouched.
        nailSoilInteractions = computeNailSoilInteractions();
    }

    /**
     * Coupe le clou aux bords des polygones activés de la phase et garde, de la tête vers la pointe,
     * chaque entrée dans une nouvelle couche de sol (le substratum n'a pas de couche).
     */
    private Sequence<NailSoilInteraction> computeNailSoilInteractions() {
        List2<NailSoilInteraction> interactions = new SmartList<>();
        CompiledNail nail = getNail();
        // With no nail, an empty list is returned and cached.
        if (nail == null) {
            return interactions;
        }
        Point2D head = nail.getPoint();
        Point2D tail = nail.getTailPoint();
        double length = head.distance(tail);
        // A zero-length nail would divide by zero when the cut distances are normalised below.
        if (length == 0.0) {
            return interactions;
        }
        // Cuts are fractions of the length from head (0) to tail (1). Both ends are added so the
        // first and last pieces exist even when nothing is crossed.
        List<Double> cuts = new ArrayList<>();
        cuts.add(0.0);
        cuts.add(1.0);
        for (Polygon polygon : stage.getProject().getPolygons()) {
            if (stage.isPolygonEnabled(polygon)) {
                List<Segment> segments = new ArrayList<>();
                polygon.getSegments().stream().forEach(segments::add);
                // Hole edges cut the nail too, so a piece lying inside a hole is sampled on its
                // own.
                polygon.getInnerSegments().stream().forEach(hole -> hole.stream().forEach(segments::add));
                for (Segment segment : segments) {
                    Line2D line = segment.getEquivalentLine();
                    Point2D cut = SegmentUtils.getIntersectionPoint(head.getX(), head.getY(), tail.getX(), tail.getY(),
                            line.getX1(), line.getY1(), line.getX2(), line.getY2());
                    if (cut != null) {
                        // For example, on a nail of length 10, a crossing 4 from the head adds
                        // 0.4. Two segments sharing an endpoint can add the same value twice,
                        // which the gap test below absorbs.
                        cuts.add(head.distance(cut) / length);
                    }
                }
            }
        }
        Collections.sort(cuts);
        SoilLayer previous = null;
        for (int i = 0; i + 1 < cuts.size(); i++) {
            // Each consecutive pair of cuts bounds a piece, sampled at its midpoint so the lookup
            // never lands on a polygon edge. Cuts 0, 0.4 and 1 give midpoints 0.2 and 0.7.
            double middle = (cuts.get(i) + cuts.get(i + 1)) / 2.0;
            // Pieces thinner than 1e-9 come from duplicate or touching cuts. They are skipped
            // without updating previous, so the next piece is compared with the last real one.
            if (cuts.get(i + 1) - cuts.get(i) < 1e-9) {
                continue;
            }
            SoilLayer soilLayer = getSoilLayerAt(head.getX() + middle * (tail.getX() - head.getX()), head.getY() + middle * (tail.getY() - head.getY()));
            // Only entry into a new layer is kept, with its start distance along the nail. With
            // length 10, cuts 0, 0.4 and 1, and layers A then B, the result is (A, 0) and (B, 4).
            // A piece outside every enabled polygon adds nothing but resets previous, so
            // re-entering the same layer after such a gap is recorded again.
            if (soilLayer != null && soilLayer != previous) {
                interactions.add(new NailSoilInteraction(soilLayer, cuts.get(i) * length));
            }
            previous = soilLayer;
        }
        return interactions;
    }

    /** Couche affectée au polygone activé qui contient le point, ou {@code null}. */
    private SoilLayer getSoilLayerAt(double x, double y) {
        for (Polygon polygon : stage.getProject().getPolygons()) {
            // The first enabled polygon containing the point, in project order, decides where
            // polygons overlap.
            if (stage.isPolygonEnabled(polygon) && polygon.getPolygonArea().contains(x, y)) {
                return stage.getAffectedSoilLayerForPolygon(polygon);
            }
        }
        return null;
    }

    @Override
    public ShearValue getShearValue(int index) {
        return shearValues.get(index);
    }

    @Override
    public int getShearValueCount() {
        return shearValues.size();
    }

    @Override
    public boolean clearShearValues() {
        // Reports whether any value was discarded.
        boolean cleared = !shearValues.isEmpty();
        shearValues.clear();
        return cleared;
    }

    @Override
    public void addShearValue(ShearValue shearValue) {
        shearValues.add(shearValue);
    }

    @Override
    public NailShearProfile cloneNailShearProfile(Stage stage) {
        // The constructor's defaults are overwritten just below. The crossing cache is not copied,
        // so it is recomputed lazily against the new stage.
        StandardNailShearProfile profile = new StandardNailShearProfile(stage, reinforcementSignature);
        profile.soilPlasticizing = soilPlasticizing;
        profile.nailPlasticizing = nailPlasticizing;
        profile.loadIncrementCount = loadIncrementCount;
        profile.initialLoadStep = initialLoadStep;
        profile.freeDisplacementStep = freeDisplacementStep;
        profile.maximalNailStep = maximalNailStep;
        // Each value is cloned with the new profile as its owner.
        profile.shearValues.addAll(shearValues, shearValue -> shearValue.cloneShearValue(profile));
        return profile;
    }

    @Override
    public boolean isSoilPlasticizing() {
        return soilPlasticizing;
    }

    @Override
    public void setSoilPlasticizing(boolean soilPlasticizing) {
        // Only a real change discards the values. Passing the current value keeps them and leaves
        // the stage unmodified; the other setters follow the same rule.
        if (this.soilPlasticizing != soilPlasticizing) {
            settingChanged();
        }
        this.soilPlasticizing = soilPlasticizing;
    }

    @Override
    public boolean isNailPlasticizing() {
        return nailPlasticizing;
    }

    @Override
    public void setNailPlasticizing(boolean nailPlasticizing) {
        if (this.nailPlasticizing != nailPlasticizing) {
            settingChanged();
        }
        this.nailPlasticizing = nailPlasticizing;
    }

    @Override
    public int getLoadIncrementCount() {
        return loadIncrementCount;
    }

    @Override
    public void setLoadIncrementCount(int loadIncrementCount) {
        if (this.loadIncrementCount != loadIncrementCount) {
            settingChanged();
        }
        this.loadIncrementCount = loadIncrementCount;
    }

    @Override
    public double getInitialLoadStep() {
        return initialLoadStep;
    }

    @Override
    public void setInitialLoadStep(double initialLoadStep) {
        if (this.initialLoadStep != initialLoadStep) {
            settingChanged();
        }
        this.initialLoadStep = initialLoadStep;
    }

    @Override
    public double getFreeDisplacementStep() {
        return freeDisplacementStep;
    }

    @Override
    public void setFreeDisplacementStep(double freeDisplacementStep) {
        if (this.freeDisplacementStep != freeDisplacementStep) {
            settingChanged();
        }
        this.freeDisplacementStep = freeDisplacementStep;
    }

    @Override
    public double getMaximalNailStep() {
        return maximalNailStep;
    }

    @Override
    public void setMaximalNailStep(double maximalNailStep) {
        if (this.maximalNailStep != maximalNailStep) {
            settingChanged();
        }
        this.maximalNailStep = maximalNailStep;
    }

    @Override
    public int getNailElementCount() {
        CompiledNail nail = getNail();
        // Number of pieces of at most maximalNailStep covering the nail. For example, a length of
        // 10 with a step of 0.3 gives ceil(33.3) = 34.
        return nail == null ? 0 : (int) Math.ceil(nail.getLength() / maximalNailStep);
    }

    /** Un réglage du calcul a changé : les valeurs calculées ne valent plus. */
    private void settingChanged() {
        // Values are cleared first, then the stage is told it changed.
        shearValues.clear();
        stage.setAsModified(null, null);
    }

    @Override
    public ControlSet getControls(ControlSet controlSet) {
        // aucun contrôle propre : les réglages sont bornés à la saisie
        return controlSet;
    }

    @Override
    public String getName() {
        CompiledNail nail = getNail();
        // Falls back to the signature's name when the nail is no longer compiled in the project.
        return nail == null ? reinforcementSignature.getName() : nail.getName();
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("profil_cisaillement");
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("type", getClass().getSimpleName());
        // The signature writes the nail's identification. The importer reads it back either as
        // reinforcement, or as family and member.
        reinforcementSignature.identify(element);
        element.setAttribute2("soilPlasticizing", soilPlasticizing);
        element.setAttribute2("nailPlasticizing", nailPlasticizing);
        element.setAttribute2("loadIncrementCount", loadIncrementCount);
        element.setAttribute2("initialLoadStep", initialLoadStep);
        element.setAttribute2("freeDisplacementStep", freeDisplacementStep);
        element.setAttribute2("maximalNailStep", maximalNailStep);
        // One shearValue child per value in list order, which the importer reads back in the same
        // order.
        for (ShearValue shearValue : shearValues) {
            element.addContent2(shearValue, "shearValue");
        }
        return element;
    }

    /**
     * Relit un profil dans la phase de la référence {@code stage} ; le clou est désigné par les attributs
     * {@code reinforcement}, ou {@code family} et {@code member}.
     */
    public static class StandardNailShearProfileImporter implements XMLExportable.XMLImporter<StandardNailShearProfile> {

        @Override
        public StandardNailShearProfile importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The project is needed to turn the written indices back into a reinforcement.
            Project project = referenceContainer.getReference("project");
            ReinforcementSignature signature;
            if (element.attributeExists2("reinforcement")) {
                // A single compiled reinforcement; a family is read in the else branch. If the
                // index points to another kind of reinforcement, the cast throws
                // ClassCastException.
                signature = ((CompiledReinforcement) project.getReinforcement(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "reinforcement"))).getSignature();
            } else {
                signature = ((CompoundReinforcement<?>) project.getReinforcement(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "family")))
                        .getReinforcementAt(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "member")).getSignature();
            }
            StandardNailShearProfile profile = new StandardNailShearProfile(referenceContainer.getReference("stage"), signature);
            // Missing attributes keep the constructor defaults: true for both switches, 20
            // increments and the three default steps.
            profile.soilPlasticizing = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "soilPlasticizing", true);
            profile.nailPlasticizing = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "nailPlasticizing", true);
            profile.loadIncrementCount = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "loadIncrementCount", profile.loadIncrementCount);
            profile.initialLoadStep = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "initialLoadStep", profile.initialLoadStep);
            profile.freeDisplacementStep = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "freeDisplacementStep", profile.freeDisplacementStep);
            profile.maximalNailStep = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "maximalNailStep", profile.maximalNailStep);
            // Registered before the children are read, so shear value importers can find their
            // owner under "nailShearProfile".
            referenceContainer.addReference("nailShearProfile", profile);
            for (SmartElement shearValueElement : element.getChildren2("shearValue")) {
                // Values are added to the list directly rather than through a setter, so the
                // import neither clears anything nor marks the stage modified.
                profile.shearValues.add(XMLUtils.importFromXML(ShearValue.class, shearValueElement, referenceContainer));
            }
            return profile;
        }
    }
}
