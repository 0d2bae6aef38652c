package evrilio.talren.business.flow;

/**
 * Conditions aux limites du calcul d'écoulement d'une phase, attachées à son maillage de pressions interstitielles :
 * la phase les oublie dès que ce maillage change. Aucun appelant n'en lit encore le contenu.
 */
public final class LimitConditions {
}
