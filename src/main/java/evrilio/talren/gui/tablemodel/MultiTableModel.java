package evrilio.talren.gui.tablemodel;

import evrilio.common.model.ReadOnlyDirectTableModel;

/**
 * Modèle de table en lecture seule qui réunit, ligne après ligne, les données de plusieurs tableaux (par
 * exemple les résultats de plusieurs situations dans l'assistant de synthèse) ; chaque sous-classe donne
 * ses colonnes, ses lignes et la description de ses lignes.
 */
public abstract class MultiTableModel extends ReadOnlyDirectTableModel {

    private static final long serialVersionUID = 1L;
}
