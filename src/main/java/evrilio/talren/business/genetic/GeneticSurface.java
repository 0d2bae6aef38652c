/*
 * Abstract base for surfaces used by the genetic calculation. It keeps the owning situation and
 * gives subclasses default painting behaviour: no selection area and bounds that do not come from
 * geometry. Each subclass must supply getClone.
 */
package evrilio.talren.business.genetic;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Situation;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Représente une surface, compatible méthode de résolution.
 */
public abstract class GeneticSurface implements Paintable, XMLExportablePrototype {

	/**
	 * La situation associée.
	 */
	private final Situation situation;

	/**
	 * Créer une nouvelle surface.
	 * 
	 * @param situation
	 *            La situation associée.
	 */
	protected GeneticSurface(Situation situation) {
		this.situation = situation;
	}

	public Situation getSituation() {
		return this.situation;
	}

	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		// The bounds are built from the flag true alone, with nothing read from the paint info or
		// the shape.
		return new DefaultGraphicalBounds(true);
	}

	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		// Surface non sélectionnable
		return new NullSelectionBounds();
	}

	@Override
	public String getPaintName() {
		return "";
	}

	/**
	 * Subclasses return a new surface with the same situation and the same shape data.
	 */
	public abstract GeneticSurface getClone();
}
