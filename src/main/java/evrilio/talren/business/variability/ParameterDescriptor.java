package evrilio.talren.business.variability;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSoilLayer;

/**
 * Description d'un paramètre que les objets d'un type donné offrent à l'étude de variabilité. Chaque description est
 * unique : elle se compare par identité et se relit par son nom.
 * @param <P> le type des objets qui portent le paramètre
 */
public final class ParameterDescriptor<P extends VariabilityProvider<?, ?>> {

    /** Poids volumique de l'eau du projet. */
    public static final ParameterDescriptor<StandardProject> PROJECT_WATER_VOLUMIC_WEIGHT = new ParameterDescriptor<>("PROJECT_WATER_VOLUMIC_WEIGHT", "poids_volumique_eau", GUIFactory.DECIMAL_FORMATTER_00);
    /** Poids volumique d'une couche de sol. */
    public static final ParameterDescriptor<StandardSoilLayer> SOIL_LAYER_VOLUMIC_WEIGHT = new ParameterDescriptor<>("SOIL_LAYER_VOLUMIC_WEIGHT", "poids_volumique_sol", GUIFactory.DECIMAL_FORMATTER_00);
    /** Cohésion d'une couche de sol. */
    public static final ParameterDescriptor<StandardSoilLayer> SOIL_LAYER_COHESION = new ParameterDescriptor<>("SOIL_LAYER_COHESION", "cohesion_sol", GUIFactory.DECIMAL_FORMATTER_00);
    /** Angle de frottement d'une couche de sol. */
    public static final ParameterDescriptor<StandardSoilLayer> SOIL_LAYER_FRICTION_ANGLE = new ParameterDescriptor<>("SOIL_LAYER_FRICTION_ANGLE", "angle_frottement_sol", GUIFactory.DECIMAL_FORMATTER_00);
    /** Longueur d'un clou. */
    public static final ParameterDescriptor<RealNail> NAIL_LENGTH = new ParameterDescriptor<>("NAIL_LENGTH", "longueur_clou2", GUIFactory.DECIMAL_FORMATTER_00);
    /** Limite élastique de l'acier d'un clou. */
    public static final ParameterDescriptor<RealNail> NAIL_ELASTICAL_LIMIT = new ParameterDescriptor<>("NAIL_ELASTICAL_LIMIT", "limite_elastique_clou", GUIFactory.DECIMAL_FORMATTER_00);
    /** Résistance à la traction d'un clou. */
    public static final ParameterDescriptor<RealNail> NAIL_MAXIMAL_RESISTANCE = new ParameterDescriptor<>("NAIL_MAXIMAL_RESISTANCE", "resistance_maximale_clou", GUIFactory.DECIMAL_FORMATTER_00);
    /** Frottement latéral limite d'un clou. */
    public static final ParameterDescriptor<RealNail> NAIL_GROUT_RESISTANCE = new ParameterDescriptor<>("NAIL_GROUT_RESISTANCE", "rsc_clou", GUIFactory.DECIMAL_FORMATTER_00);
    /** Cisaillement imposé d'un clou. */
    public static final ParameterDescriptor<RealNail> NAIL_IMPOSED_SHEAR = new ParameterDescriptor<>("NAIL_IMPOSED_SHEAR", "cisaillement_impose_clou", GUIFactory.DECIMAL_FORMATTER_00);
    /** Moment de plastification d'un clou. */
    public static final ParameterDescriptor<RealNail> NAIL_PLASTICIZATION_MOMENT = new ParameterDescriptor<>("NAIL_PLASTICIZATION_MOMENT", "moment_plastification_clou", GUIFactory.DECIMAL_FORMATTER_00);
    /** Rigidité en flexion d'un clou. */
    public static final ParameterDescriptor<RealNail> NAIL_RIGIDITY = new ParameterDescriptor<>("NAIL_RIGIDITY", "ei_clou", GUIFactory.DECIMAL_FORMATTER_00);
    /** Valeur d'une surcharge linéaire. */
    public static final ParameterDescriptor<RealLinearLoad> LINEAR_LOAD_Q = new ParameterDescriptor<>("LINEAR_LOAD_Q", "valeur_surcharge", GUIFactory.DECIMAL_FORMATTER_00);
    /** Moment d'une surcharge linéaire. */
    public static final ParameterDescriptor<RealLinearLoad> LINEAR_LOAD_M = new ParameterDescriptor<>("LINEAR_LOAD_M", "moment", GUIFactory.DECIMAL_FORMATTER_00);
    /** Valeur à gauche d'une surcharge répartie. */
    public static final ParameterDescriptor<RealDistributedLoad> DISTRIBUTED_LOAD_Q1 = new ParameterDescriptor<>("DISTRIBUTED_LOAD_Q1", "valeur_surcharge_gauche", GUIFactory.DECIMAL_FORMATTER_00);
    /** Valeur à droite d'une surcharge répartie. */
    public static final ParameterDescriptor<RealDistributedLoad> DISTRIBUTED_LOAD_Q2 = new ParameterDescriptor<>("DISTRIBUTED_LOAD_Q2", "valeur_surcharge_droite", GUIFactory.DECIMAL_FORMATTER_00);
    /** Longueur scellée d'un tirant. */
    public static final ParameterDescriptor<RealAnchor> ANCHOR_GROUTED_LENGTH = new ParameterDescriptor<>("ANCHOR_GROUTED_LENGTH", "longueur_scellee_tirant", GUIFactory.DECIMAL_FORMATTER_00);
    /** Longueur libre d'un tirant. */
    public static final ParameterDescriptor<RealAnchor> ANCHOR_UNGROUTED_LENGTH = new ParameterDescriptor<>("ANCHOR_UNGROUTED_LENGTH", "longueur_non_scellee_tirant", GUIFactory.DECIMAL_FORMATTER_00);
    /** Frottement latéral limite d'un tirant. */
    public static final ParameterDescriptor<RealAnchor> ANCHOR_GROUT_RESISTANCE = new ParameterDescriptor<>("ANCHOR_GROUT_RESISTANCE", "rqs_tirant2", GUIFactory.DECIMAL_FORMATTER_00);
    /** Résistance à la traction d'un tirant. */
    public static final ParameterDescriptor<RealAnchor> ANCHOR_MAXIMAL_RESISTANCE = new ParameterDescriptor<>("ANCHOR_MAXIMAL_RESISTANCE", "resistance_maximale_tirant", GUIFactory.DECIMAL_FORMATTER_00);
    /** Longueur d'une bande. */
    public static final ParameterDescriptor<RealStrip> STRIP_LENGTH = new ParameterDescriptor<>("STRIP_LENGTH", "longueur_bande2", GUIFactory.DECIMAL_FORMATTER_00);
    /** Résistance à la traction d'une bande. */
    public static final ParameterDescriptor<RealStrip> STRIP_MAXIMAL_RESISTANCE = new ParameterDescriptor<>("STRIP_MAXIMAL_RESISTANCE", "resistance_maximale_bande", GUIFactory.DECIMAL_FORMATTER_00);
    /** Poids volumique du remblai d'une bande. */
    public static final ParameterDescriptor<RealStrip> STRIP_BACKFILL_VOLUMIC_WEIGHT = new ParameterDescriptor<>("STRIP_BACKFILL_VOLUMIC_WEIGHT", "poids_volumique_remblai_bande", GUIFactory.DECIMAL_FORMATTER_00);
    /** Coefficient de frottement μ0 d'une bande, en surface. */
    public static final ParameterDescriptor<RealStrip> STRIP_SURFACE_FRICTION_COEFFICIENT = new ParameterDescriptor<>("STRIP_SURFACE_FRICTION_COEFFICIENT", "coefficient_frottement_surface_bande", GUIFactory.DECIMAL_FORMATTER_000);
    /** Coefficient de frottement μ1 d'une bande, en profondeur. */
    public static final ParameterDescriptor<RealStrip> STRIP_DEPTH_FRICTION_COEFFICIENT = new ParameterDescriptor<>("STRIP_DEPTH_FRICTION_COEFFICIENT", "coefficient_frottement_profondeur_bande", GUIFactory.DECIMAL_FORMATTER_000);
    /** Résistance d'un buton. */
    public static final ParameterDescriptor<RealStrut> STRUT_MAXIMAL_RESISTANCE = new ParameterDescriptor<>("STRUT_MAXIMAL_RESISTANCE", "resistance_maximale_buton", GUIFactory.DECIMAL_FORMATTER_00);

    /**
     * Must equal the Java name of the constant holding this descriptor. valueOf finds a descriptor
     * by looking up the public static field of that name, and saved parameters store this name.
     * Renaming a constant or its string breaks the reading of existing files.
     */
    private final String name;
    /**
     * Built once per constant. Formatters differ by parameter: the two strip friction coefficients
     * use DECIMAL_FORMATTER_000, all others DECIMAL_FORMATTER_00.
     */
    private final FieldHelper fieldHelper;

    /**
     * Private, so the constants are the only instances. Descriptors can therefore be compared with
     * == and need no equals.
     */
    private ParameterDescriptor(String name, String labelKey, Formatter formatter) {
        this.name = name;
        this.fieldHelper = new FieldHelper(labelKey, formatter);
    }

    /**
     * Retourne le nom de la description, sous lequel elle est enregistrée.
     * @return le nom de la constante
     */
    public String getName() {
        return name;
    }

    /**
     * Retourne l'aide à la saisie du paramètre.
     * @return l'aide à la saisie
     */
    public FieldHelper getFieldHelper() {
        return fieldHelper;
    }

    /**
     * Retourne la description de nom donné.
     * @param name le nom d'une des constantes de cette classe
     * @return la description
     * @throws IllegalArgumentException si aucune description ne porte ce nom
     */
    public static ParameterDescriptor<?> valueOf(String name) {
        try {
            // getField sees public fields only, and get(null) reads a static one. The instanceof
            // check rejects a public field of another type that happens to share the name.
            if (ParameterDescriptor.class.getField(name).get(null) instanceof ParameterDescriptor<?> descriptor) {
                // Returns the constant itself, so identity comparison with the constants keeps
                // working after reading.
                return descriptor;
            }
        } catch (ReflectiveOperationException e) {
            // nom inconnu
        }
        // Reached for an unknown name or a field that is not a descriptor. A null name throws
        // NullPointerException from getField instead, since that is not a
        // ReflectiveOperationException.
        throw new IllegalArgumentException("Unknown parameter descriptor: " + name);
    }

    /**
     * Aide à la saisie d'un paramètre : libellé de sa modification (annuler/refaire) et format de sa valeur.
     */
    public static final class FieldHelper {

        private final String labelKey;
        private final Formatter formatter;

        private FieldHelper(String labelKey, Formatter formatter) {
            this.labelKey = labelKey;
            this.formatter = formatter;
        }

        /** @return le nom du paramètre, dans la langue courante */
        public String getFieldName() {
            // Read on every call, so a change of language shows up without rebuilding the
            // descriptor.
            return Resource.getLabel(labelKey);
        }

        /** @return le libellé de la modification du paramètre, dans la langue courante */
        public String getFieldEditPresentationName() {
            // The field name fills the %p placeholder of the modification_parametre label.
            return Resource.getLabel("modification_parametre", "%p", getFieldName());
        }

        /** @return le format de la valeur du paramètre */
        public Formatter getFieldFormatter() {
            return formatter;
        }
    }
}
