package evrilio.common.model;

/**
 * Marque un modèle direct dont le nombre de lignes change avec les données : la table qui
 * l'affiche doit relire ses lignes à chaque changement.
 */
public interface DynamicDirectTableModel {
}
