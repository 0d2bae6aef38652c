package evrilio.talren.gui.undo;

import evrilio.common.Resource;
import evrilio.talren.business.PolygonalSurfacePoint;

/**
 * Modification de la pression interstitielle donnée en un point de la surface polygonale d'une situation.
 */
public class PolygonalSurfacePointPorePressureModificationEdit extends PolygonalSurfacePointModificationEdit {

    /**
     * Constructeur.
     *
     * @param point point modifié, d'une situation du projet courant
     * @param porePressure nouvelle pression interstitielle au point
     */
    public PolygonalSurfacePointPorePressureModificationEdit(final PolygonalSurfacePoint point,
            final double porePressure) {
        // The coordinates are kept and only the pressure changes. The parent constructor locates
        // the point, so it throws IllegalArgumentException in the same case.
        super(point, new PolygonalSurfacePoint(point.getX(), point.getY(), porePressure));
    }

    @Override
    public String getPresentationName() {
        return Resource.getLabel("modifier_pression_point_surface_polygonale");
    }
}
