package evrilio.talren.gui.propertypanel;

import java.util.function.Function;

import evrilio.common.model.DirectTableModel;
import evrilio.talren.business.Situation;

/**
 * Sorte du tableau des résultats par surface d'une situation, selon sa méthode de calcul et la forme de ses
 * surfaces de rupture ; chaque sorte crée son modèle de tableau.
 */
public enum DisplayResultTableType {

    /** Méthode des perturbations, surfaces circulaires. */
    PERTURBATIONS_CIRCULAR_SURFACE(PerturbationCircularSurfaceTableModel::new),

    /** Méthode des perturbations, surfaces polygonales. */
    PERTURBATIONS_POLYGONAL_SURFACE(PerturbationPolygonalSurfaceTableModel::new),

    /** Calcul à la rupture, spirales logarithmiques. */
    YIELD_DESIGN_LOGARITHMIC_SPIRAL_SURFACE(YieldDesignLogarithmicSurfaceTableModel::new),

    /** Méthode de Fellenius ou de Bishop, surfaces circulaires. */
    NON_PERTURBATIONS_CIRCULAR_SURFACE(NonPerturbationCircularSurfaceTableModel::new),

    /** Méthode de Fellenius ou de Bishop, surfaces polygonales. */
    NON_PERTURBATIONS_POLYGONAL_SURFACE(NonPerturbationPolygonalSurfaceTableModel::new);

    /**
     * Each constant keeps the constructor of its table model.
     */
    private final Function<Situation, DirectTableModel> tableModelFactory;

    DisplayResultTableType(Function<Situation, DirectTableModel> tableModelFactory) {
        this.tableModelFactory = tableModelFactory;
    }

    /**
     * @param situation une situation calculée
     * @return le modèle du tableau de ses surfaces de rupture, une ligne par surface, dans l'ordre du gestionnaire
     *         de résultats
     */
    public DirectTableModel createTableModel(Situation situation) {
        // Every call builds a new model, so two calls never share one.
        return tableModelFactory.apply(situation);
    }
}
