/*
 * Models one soil layer of a project: its name, colour, hatch pattern, unit weight, cohesion,
 * friction angle, optional anisotropy values and intrinsic curve, horizontal modulus and
 * permeabilities. Each setter compares the new value with the old one and tells the owning project
 * only when they differ, so the project learns of every real edit. The nested importer rebuilds a
 * layer from the attributes and children written by exportToXML. As a variability provider, the
 * layer is stored by its index in the project's soil layer list, and the restorator uses that
 * index to find it again.
 */
package evrilio.talren.business;

import java.awt.Color;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.SoilLayerNegativeSigmaError;
import evrilio.talren.business.control.SoilLayerNullHorizontalModuleWarning;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;
import evrilio.talren.business.variability.VariabilityProviderRestorator;

/**
 * Couche de sol standard d'un projet.
 */
public class StandardSoilLayer implements SoilLayer, XMLExportable<StandardSoilLayer, StandardSoilLayer.StandardSoilLayerImporter>,
        VariabilityProvider<StandardSoilLayer, StandardSoilLayer.StandardSoilLayerRestorator> {

    /**
     * Relit une couche de sol ; le projet est la référence {@code project}.
     */
    public static class StandardSoilLayerImporter implements XMLImporter<StandardSoilLayer> {

        /**
         * Fields are assigned directly rather than through the setters, so loading a layer never
         * marks the project as modified. Optional attributes fall back to sand, false or 0.0 for
         * files that lack them.
         */
        @Override
        public StandardSoilLayer importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The colour integer is read with the alpha flag set, matching getRGB in exportToXML,
            // which packs alpha into the high byte, so transparency survives a round trip.
            StandardSoilLayer soilLayer = new StandardSoilLayer(referenceContainer.getReference("project"),
                    element.getAttributeValue2("name"), new Color(element.getAttributeValue2(INTEGER, "color"), true));
            soilLayer.pattern = element.getAttributeValue2(Pattern.class, "pattern", Pattern.SAND);
            soilLayer.volumicWeight = element.getAttributeValue2(DOUBLE, "volumicWeight");
            soilLayer.cohesion = element.getAttributeValue2(DOUBLE, "cohesion");
            soilLayer.frictionAngle = element.getAttributeValue2(DOUBLE, "frictionAngle");
            soilLayer.anisotropy = element.getAttributeValue2(BOOLEAN, "anisotropy", false);
            soilLayer.intrinsicCurve = element.getAttributeValue2(BOOLEAN, "intrinsicCurve", false);
            soilLayer.horizontalModule = element.getAttributeValue2(DOUBLE, "horizontalModule", 0.0);
            soilLayer.nailParametersForced = element.getAttributeValue2(BOOLEAN, "nailParametersForced", false);
            soilLayer.xPermeability = element.getAttributeValue2(DOUBLE, "xPermeability", 0.0);
            soilLayer.yPermeability = element.getAttributeValue2(DOUBLE, "yPermeability", 0.0);
            // The layer is registered in the container before its child elements are imported, so
            // it is already available while they are read.
            referenceContainer.addReference("soilLayer", soilLayer);
            for (SmartElement valueElement: element.getChildren2("anisotropyValue")) {
                soilLayer.anisotropyValues.add(XMLUtils.importFromXML(AnisotropyValue.class, valueElement, referenceContainer));
            }
            for (SmartElement valueElement: element.getChildren2("intrinsicCurveValue")) {
                soilLayer.intrinsicCurveValues.add(XMLUtils.importFromXML(IntrinsicCurveValue.class, valueElement, referenceContainer));
            }
            // This runs after the stored points are loaded, so it only adds points when the file
            // held fewer than two.
            if (soilLayer.intrinsicCurve) soilLayer.completeIntrinsicCurve();
            return soilLayer;
        }
    }

    /**
     * Retrouve une couche de sol d'un paramètre variable par son rang dans le projet.
     */
    public static class StandardSoilLayerRestorator implements VariabilityProviderRestorator<StandardSoilLayer> {

        @Override
        public StandardSoilLayer restoreFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The index is the one written by storeToXML, so it points at the right layer only if
            // the project lists its soil layers in the same order as when they were saved.
            return (StandardSoilLayer) ((Project) referenceContainer.getReference("project")).getSoilLayer(element.getAttributeValue2(INTEGER, "providerIndex"));
        }
    }

    private final Project project;
    private final String name;
    private final Color color;
    private Pattern pattern;
    private double volumicWeight;
    private double cohesion;
    private double frictionAngle;
    private boolean anisotropy;
    /**
     * Holds the anisotropy points even while the anisotropy flag is false; the flag and the list
     * are set independently.
     */
    private final List2<AnisotropyValue> anisotropyValues;
    private boolean intrinsicCurve;
    /**
     * Points are appended in order of increasing sigma by nextIntrinsicCurveValue, which reads the
     * last two entries to choose the next step.
     */
    private final List2<IntrinsicCurveValue> intrinsicCurveValues;
    private double horizontalModule;
    private boolean nailParametersForced;
    private double xPermeability;
    private double yPermeability;

    /**
     * Crée une couche de sol aux caractéristiques nulles, hachurée en sable.
     * @param project projet de la couche
     * @param name nom de la couche
     * @param color couleur de la couche
     */
    public StandardSoilLayer(Project project, String name, Color color) {
        // Name and colour are required because they are final and used for display and export.
        // Every numeric characteristic starts at 0.0 and both lists start empty.
        if (name == null) throw new IllegalArgumentException("Name must be not null");
        if (color == null) throw new IllegalArgumentException("Color must be not null");
        this.project = project;
        this.name = name;
        this.color = color;
        this.pattern = Pattern.SAND;
        this.anisotropyValues = new SmartList<>();
        this.intrinsicCurveValues = new SmartList<>();
    }

    /**
     * Signale au projet une modification de la couche, qui rend ses résultats caducs.
     */
    private void modified() {
        // Reports the change with this layer's project as the first argument. Every setter except
        // setPattern goes through here.
        project.setAsModified(project, null);
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("couche");
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public Pattern getPattern() {
        return pattern;
    }

    @Override
    public void setPattern(Pattern pattern) {
        // Null is refused so the pattern can always be exported and compared. A change is reported
        // before the new value is stored.
        if (pattern == null) throw new IllegalArgumentException("Pattern must be not null");
        if (this.pattern != pattern) project.setAsModified(null, null);
        this.pattern = pattern;
    }

    @Override
    public double getVolumicWeight() {
        return volumicWeight;
    }

    @Override
    public void setVolumicWeight(double volumicWeight) {
        // The != test on doubles treats NaN as always different, so assigning NaN always reports a
        // change.
        if (this.volumicWeight != volumicWeight) modified();
        this.volumicWeight = volumicWeight;
    }

    @Override
    public double getCohesion() {
        return cohesion;
    }

    @Override
    public void setCohesion(double cohesion) {
        if (this.cohesion != cohesion) modified();
        this.cohesion = cohesion;
    }

    @Override
    public double getFrictionAngle() {
        return frictionAngle;
    }

    @Override
    public void setFrictionAngle(double frictionAngle) {
        if (this.frictionAngle != frictionAngle) modified();
        this.frictionAngle = frictionAngle;
    }

    @Override
    public boolean isAnisotropy() {
        return anisotropy;
    }

    @Override
    public void setAnisotropy(boolean anisotropy) {
        if (this.anisotropy != anisotropy) modified();
        this.anisotropy = anisotropy;
    }

    @Override
    public int getAnisotropyValueCount() {
        return anisotropyValues.size();
    }

    @Override
    public AnisotropyValue getAnisotropyValue(int index) {
        return anisotropyValues.get(index);
    }

    @Override
    public void addAnisotropyValue(double angle, double cohesion) {
        // Unlike the scalar setters, adding a point always reports a change, since the list grows
        // in any case.
        anisotropyValues.add(new AnisotropyValue(angle, cohesion));
        modified();
    }

    @Override
    public void setAnisotropyValues(Sequence<AnisotropyValue> anisotropyValues) {
        // The current contents are replaced by the given sequence, and a change is reported even
        // if the values are the same.
        this.anisotropyValues.clear();
        this.anisotropyValues.addAll(anisotropyValues);
        modified();
    }

    @Override
    public boolean isIntrinsicCurve() {
        return intrinsicCurve;
    }

    /**
     * {@inheritDoc} Une courbe de moins de deux points est alors complétée sur la droite de Mohr-Coulomb.
     */
    @Override
    public void setIntrinsicCurve(boolean intrinsicCurve) {
        if (this.intrinsicCurve != intrinsicCurve) modified();
        this.intrinsicCurve = intrinsicCurve;
        // Completion runs whenever the flag is set to true, even if it was already true, so a
        // curve that has lost points is filled back up to two.
        if (intrinsicCurve) completeIntrinsicCurve();
    }

    @Override
    public IntrinsicCurveValue[] getIntrinsicCurveValues() {
        // The array is sized to the list, so it holds exactly the current points in order.
        return intrinsicCurveValues.toArray(new IntrinsicCurveValue[intrinsicCurveValues.size()]);
    }

    @Override
    public int getIntrinsicCurveValueCount() {
        return intrinsicCurveValues.size();
    }

    @Override
    public IntrinsicCurveValue getIntrinsicCurveValue(int index) {
        return intrinsicCurveValues.get(index);
    }

    @Override
    public void addIntrinsicCurveValue() {
        // The new point continues the curve from its last points, using the current cohesion and
        // friction angle.
        intrinsicCurveValues.add(nextIntrinsicCurveValue());
        modified();
    }

    @Override
    public void removeIntrinsicCurveValue(int index) {
        // The curve is not completed again here, so it can drop below two points until
        // setIntrinsicCurve(true) is called or the layer is reloaded.
        intrinsicCurveValues.remove(index);
        modified();
    }

    /**
     * Complète la courbe intrinsèque jusqu'à ses deux points minimaux : la coupure en traction
     * (τ nul) puis l'axe σ = 0 quand la cohésion et le frottement sont positifs.
     */
    private void completeIntrinsicCurve() {
        // The loop stops at two points. A curve that already has two or more points is left
        // unchanged.
        while (intrinsicCurveValues.size() < 2) {
            intrinsicCurveValues.add(nextIntrinsicCurveValue());
        }
    }

    /**
     * Calcule le point qui prolonge la courbe intrinsèque : le premier point est la coupure en traction
     * de la droite de Mohr-Coulomb τ = c + σ.tan φ (σ = -c / tan φ, ou -1 si c ou φ est nul), les suivants
     * avancent en σ du dernier intervalle (de |σ| pour le deuxième, de 1 à défaut) et prennent le τ de la
     * droite, sans descendre sous le dernier τ.
     * @return nouveau point
     */
    private IntrinsicCurveValue nextIntrinsicCurveValue() {
        // The friction angle is stored in degrees. With cohesion 10 and an angle of 45°, tanPhi is
        // about 1.
        double tanPhi = Math.tan(Math.toRadians(frictionAngle));
        int count = intrinsicCurveValues.size();
        if (count == 0) {
            // With cohesion 10 and tanPhi about 1, the first point is sigma -10, tau 0. If
            // cohesion or tanPhi is not positive, the point falls back to sigma -1, tau 0.
            return new IntrinsicCurveValue(this, cohesion > 0.0 && tanPhi > 0.0 ? -cohesion / tanPhi : -1.0, 0.0);
        }
        IntrinsicCurveValue last = intrinsicCurveValues.get(count - 1);
        // With a single point, the step is that point's distance from zero. Starting from sigma
        // -10, the second point lands at sigma 0 with tau max(0, 10 + 0) = 10, and the third at
        // sigma 10 with tau max(10, 20) = 20.
        double step = (count > 1 ? last.getSigma() - intrinsicCurveValues.get(count - 2).getSigma() : Math.abs(last.getSigma()));
        // A zero, negative or NaN step becomes 1, so sigma always increases. For example, with
        // cohesion 0 the first point is at -1, giving a step of 1 and a second point at sigma 0.
        if (!(step > 0.0)) step = 1.0;
        double sigma = last.getSigma() + step;
        // Taking the maximum keeps tau from decreasing along the curve even when tanPhi is
        // negative.
        return new IntrinsicCurveValue(this, sigma, Math.max(last.getTau(), cohesion + sigma * tanPhi));
    }

    @Override
    public double getHorizontalModule() {
        return horizontalModule;
    }

    @Override
    public void setHorizontalModule(double horizontalModule) {
        if (this.horizontalModule != horizontalModule) modified();
        this.horizontalModule = horizontalModule;
    }

    @Override
    public boolean isNailParametersForced() {
        return nailParametersForced;
    }

    @Override
    public void setNailParametersForced(boolean nailParametersForced) {
        if (this.nailParametersForced != nailParametersForced) modified();
        this.nailParametersForced = nailParametersForced;
    }

    @Override
    public double getXPermeability() {
        return xPermeability;
    }

    @Override
    public void setXPermeability(double xPermeability) {
        if (this.xPermeability != xPermeability) modified();
        this.xPermeability = xPermeability;
    }

    @Override
    public double getYPermeability() {
        return yPermeability;
    }

    @Override
    public void setYPermeability(double yPermeability) {
        if (this.yPermeability != yPermeability) modified();
        this.yPermeability = yPermeability;
    }

    @Override
    public ControlSet getControls(ControlSet controlSet) {
        // The null horizontal modulus warning is added for every layer. The negative sigma error
        // is added only when the intrinsic curve is in use. The same set is returned so calls can
        // be chained.
        controlSet.addControl(new SoilLayerNullHorizontalModuleWarning(this));
        if (intrinsicCurve) controlSet.addControl(new SoilLayerNegativeSigmaError(this));
        return controlSet;
    }

    @Override
    public Sequence<AvailableParameter> getAvailableParameters() {
        // A new list is built on each call, offering exactly three variable parameters: unit
        // weight, cohesion and friction angle.
        return new SmartList<AvailableParameter>()
                .add2(new AvailableParameter(this, ParameterDescriptor.SOIL_LAYER_VOLUMIC_WEIGHT))
                .add2(new AvailableParameter(this, ParameterDescriptor.SOIL_LAYER_COHESION))
                .add2(new AvailableParameter(this, ParameterDescriptor.SOIL_LAYER_FRICTION_ANGLE));
    }

    @Override
    public void storeToXML(SmartElement smartElement) {
        // Only the class name and the list index are written. StandardSoilLayerRestorator reads
        // providerIndex back against the project's layer list.
        smartElement.setAttribute2("providerType", getClass().getSimpleName());
        smartElement.setAttribute2("providerIndex", project.getSoilLayers().indexOf2(this));
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // Attribute names match those read by StandardSoilLayerImporter. Renaming one means
        // changing both, or files written earlier will load with defaults or fail.
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("name", name);
        element.setAttribute2("color", color.getRGB());
        element.setAttribute2("pattern", pattern);
        element.setAttribute2("volumicWeight", volumicWeight);
        element.setAttribute2("cohesion", cohesion);
        element.setAttribute2("frictionAngle", frictionAngle);
        element.setAttribute2("anisotropy", anisotropy);
        for (AnisotropyValue anisotropyValue: anisotropyValues) {
            element.addContent2(anisotropyValue, "anisotropyValue");
        }
        element.setAttribute2("intrinsicCurve", intrinsicCurve);
        for (IntrinsicCurveValue intrinsicCurveValue: intrinsicCurveValues) {
            element.addContent2(intrinsicCurveValue, "intrinsicCurveValue");
        }
        element.setAttribute2("horizontalModule", horizontalModule);
        element.setAttribute2("nailParametersForced", nailParametersForced);
        element.setAttribute2("xPermeability", xPermeability);
        element.setAttribute2("yPermeability", yPermeability);
        return element;
    }

    @Override
    public String toString() {
        // Returns the bare name, so lists and combo boxes that show the layer display its name.
        return name;
    }
}
