package evrilio.talren.business;

/**
 * Objets auxquels l'utilisateur peut assigner des coefficients de s&eacute;curit&eacute;.
 */
public interface Safetyable extends Modifiable
{
}
