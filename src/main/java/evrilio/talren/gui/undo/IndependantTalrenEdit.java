package evrilio.talren.gui.undo;

/**
 * Édition qui porte à elle seule tout son changement du modèle (ajout, suppression, déplacement d'un objet) : elle
 * ne lit ni n'écrit de valeur au travers d'une source de saisie.
 */
public abstract class IndependantTalrenEdit extends TalrenEdit {
}
