package evrilio.talren.gui.isovalue;

import evrilio.common.mesh.IsovalueContainer;

/**
 * Conteneur d'isovaleurs dont les valeurs sont données explicitement en des points épars (le coefficient de sécurité
 * minimal de chaque centre de rupture) et dont les triangles sont tirés de ces points par {@link DelaunayTriangulator}.
 */
public interface ExpliciteIsovalueContainer extends IsovalueContainer {
}
