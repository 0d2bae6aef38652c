package evrilio.talren.business;

import evrilio.common.Nameable;

/**
 * Objets capables de g&eacute;rer une surface polygonale.
 */
public interface PolygonalSurfaceHolder extends Nameable, Modifiable
{
	/**
	 * Analysis context to which the polygonal surface held here belongs.
	 */
	Examinable getExaminable();

	/**
	 * D&eacute;termine la position ordinale d'un objet par rapport &agrave; cette table de donn&eacute;es.
	 * @param polygonalSurfacePoint Objet &agrave; rechercher.
	 * @return R&eacute;sultat.
	 */
	int indexOf(PolygonalSurfacePoint polygonalSurfacePoint);
}
