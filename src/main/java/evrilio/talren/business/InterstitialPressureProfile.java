package evrilio.talren.business;

import static evrilio.common.xml.XMLExportablePrototype.BOOLEAN;
import static evrilio.common.xml.XMLExportablePrototype.DOUBLE;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.control.InterstitialPressureProfileEmptyNameError;
import evrilio.talren.business.control.InterstitialPressureRangePointNotIncreasingError;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.CompoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SegmentSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Profil de pressions interstitielles d'une phase : un tracé (suite de points) le long duquel les pressions
 * sont relevées tous les « pas maximal » au plus (voir {@link InterstitialPressureProfileUtils#getDiagram}).
 */
public class InterstitialPressureProfile implements Designable, Paintable, Controllable,
        XMLExportable<InterstitialPressureProfile, InterstitialPressureProfile.InterstitialPressureProfileImporter> {

    private final Stage stage;
    private String name;
    private boolean enabled = true;
    /**
     * Same default as the importer's fallback. sample divides each segment length by this step, so
     * it must stay strictly positive.
     */
    private double maximalStep = 1;
    private final List2<InterstitialPressureRangePoint> interstitialPressureRangePoints = new SmartList<>();

    /**
     * Crée un profil activé, sans point, de pas maximal 1.
     * @param stage la phase
     * @param name le nom
     */
    public InterstitialPressureProfile(Stage stage, String name) {
        this.stage = stage;
        this.name = name;
    }

    /** @return la phase du profil */
    public Stage getStage() {
        return stage;
    }

    /**
     * Every setter ends here only on a real change, flagging the stage with null arguments.
     */
    private void modified() {
        stage.setAsModified(null, null);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("profil_pression_interstitielle");
    }

    /** @param name le nom */
    public void setName(String name) {
        // The new name must not be null. An unchanged name leaves the stage unflagged.
        if (!name.equals(this.name)) {
            this.name = name;
            modified();
        }
    }

    /** @return vrai si le profil est affiché */
    public boolean isEnabled() {
        return enabled;
    }

    /** @param enabled vrai pour afficher le profil */
    public void setEnabled(boolean enabled) {
        if (enabled != this.enabled) {
            this.enabled = enabled;
            modified();
        }
    }

    /** @return la distance maximale entre deux valeurs du diagramme */
    public double getMaximalStep() {
        return maximalStep;
    }

    /** @param maximalStep la distance maximale entre deux valeurs du diagramme */
    public void setMaximalStep(double maximalStep) {
        if (maximalStep != this.maximalStep) {
            this.maximalStep = maximalStep;
            modified();
        }
    }

    /** @return les points du tracé, dans l'ordre */
    public Sequence<InterstitialPressureRangePoint> getInterstitialPressureRangePoints() {
        return interstitialPressureRangePoints.cloneSequence();
    }

    /**
     * Remplace les points du tracé (ajout, retrait ou nouvel ordre des points).
     * @param points les nouveaux points, dans l'ordre
     */
    public void setInterstitialPressureRangePoints(InterstitialPressureRangePoint[] points) {
        // Clearing first makes this a full replacement. The stage is flagged even when the new
        // points equal the old ones.
        interstitialPressureRangePoints.clear();
        interstitialPressureRangePoints.addAll(java.util.Arrays.asList(points));
        modified();
    }

    /**
     * @param index le rang du point
     * @return le point
     */
    public InterstitialPressureRangePoint getInterstitialPressureRangePoint(int index) {
        return interstitialPressureRangePoints.get(index);
    }

    /** @return le nombre de points du tracé */
    public int getInterstitialPressureRangePointCount() {
        return interstitialPressureRangePoints.size();
    }

    /**
     * @param point un point
     * @return son rang dans le tracé, ou -1
     */
    public int indexOf(InterstitialPressureRangePoint point) {
        return interstitialPressureRangePoints.indexOf2(point);
    }

    /**
     * @param newStage la phase de la copie
     * @return une copie du profil et de ses points
     */
    public InterstitialPressureProfile cloneInterstitialPressureProfile(Stage newStage) {
        // Fields are set directly, so neither stage is flagged. The copy's points are always new
        // StandardInterstitialPressureRangePoint objects owned by the clone, whatever the type of
        // the originals, so moving them leaves this profile unchanged.
        InterstitialPressureProfile clone = new InterstitialPressureProfile(newStage, name);
        clone.enabled = enabled;
        clone.maximalStep = maximalStep;
        for (InterstitialPressureRangePoint point : interstitialPressureRangePoints) {
            clone.interstitialPressureRangePoints.add(new StandardInterstitialPressureRangePoint(clone, point.getX(), point.getY()));
        }
        return clone;
    }

    @Override
    public ControlSet getControls(ControlSet controlSet) {
        controlSet.addControl(new InterstitialPressureProfileEmptyNameError(this));
        controlSet.addControl(new InterstitialPressureRangePointNotIncreasingError(this));
        return controlSet;
    }

    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        // With no point, the min/max loop would leave infinite bounds, so a bounds object built
        // from true is returned instead.
        if (interstitialPressureRangePoints.isEmpty()) {
            return new DefaultGraphicalBounds(true);
        }
        double xMin = Double.POSITIVE_INFINITY, xMax = Double.NEGATIVE_INFINITY, yMin = Double.POSITIVE_INFINITY, yMax = Double.NEGATIVE_INFINITY;
        for (InterstitialPressureRangePoint point : interstitialPressureRangePoints) {
            xMin = Math.min(xMin, point.getX());
            xMax = Math.max(xMax, point.getX());
            yMin = Math.min(yMin, point.getY());
            yMax = Math.max(yMax, point.getY());
        }
        return new DefaultGraphicalBounds(xMin, xMax, yMin, yMax);
    }

    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        // The tolerance is the snap step divided by the zoom factor. For example, step 5 at zoom 2
        // gives 2.5, so the tolerance shrinks when zooming in.
        double radius = stage.getProject().getSnapToGeometryStep() / paintInfo.getZoomFactor();
        // There is one segment per pair of consecutive points. Math.max keeps the length at 0 for
        // an empty profile, where size - 1 would be -1. A single point also gives no segment and
        // cannot be selected.
        SelectionBounds[] segments = new SelectionBounds[Math.max(0, interstitialPressureRangePoints.size() - 1)];
        for (int i = 0; i < segments.length; i++) {
            segments[i] = new SegmentSelectionBounds(interstitialPressureRangePoints.get(i).getLocation(),
                    interstitialPressureRangePoints.get(i + 1).getLocation(), radius);
        }
        return new CompoundSelectionBounds(segments);
    }

    @Override
    public String getPaintName() {
        return getName();
    }

    @Override
    public SmartElement exportToXML(String tag) {
        SmartElement element = new DefaultSmartElement(tag);
        // Records the concrete class name next to the data.
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("name", name);
        element.setAttribute2("enabled", enabled);
        element.setAttribute2("maximalStep", maximalStep);
        // Points are written in trace order as rangePoint children, and the importer adds them
        // back in document order.
        for (InterstitialPressureRangePoint point : interstitialPressureRangePoints) {
            SmartElement pointElement = new DefaultSmartElement("rangePoint");
            pointElement.setAttribute2("x", point.getX());
            pointElement.setAttribute2("y", point.getY());
            element.addContent2(pointElement);
        }
        return element;
    }

    /** Relit un profil ; la phase est la référence "stage". */
    public static class InterstitialPressureProfileImporter implements XMLImporter<InterstitialPressureProfile> {

        @Override
        public InterstitialPressureProfile importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws Exception {
            // The caller must register the stage under "stage" before import. Fields are set
            // directly, so import flags nothing. The defaults true and 1 match the constructor's.
            InterstitialPressureProfile profile = new InterstitialPressureProfile(referenceContainer.getReference("stage"), element.getAttributeValue2("name"));
            profile.enabled = element.getAttributeValue2(BOOLEAN, "enabled", true);
            profile.maximalStep = element.getAttributeValue2(DOUBLE, "maximalStep", 1d);
            for (SmartElement pointElement : element.getChildren2("rangePoint")) {
                profile.interstitialPressureRangePoints.add(new StandardInterstitialPressureRangePoint(profile,
                        pointElement.getAttributeValue2(DOUBLE, "x"), pointElement.getAttributeValue2(DOUBLE, "y")));
            }
            return profile;
        }
    }
}
