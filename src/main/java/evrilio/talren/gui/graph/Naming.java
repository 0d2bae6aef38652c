package evrilio.talren.gui.graph;

import evrilio.talren.business.Unit;

/**
 * Nommage d'une courbe : son nom dans la légende et son nom dans l'infobulle.
 */
public interface Naming {

    /**
     * @param unit l'unité de la courbe, ou null
     * @return le nom de la courbe dans la légende (éventuellement suivi de l'unité)
     */
    Script getKeyLegendName(Unit unit);

    /**
     * @return le nom de la courbe dans l'infobulle
     */
    Script getTooltipName();
}
