package evrilio.talren.business;

/**
 * Renforcement du projet (réel ou famille), vu en lecture seule.
 */
public interface ReadOnlyReinforcement extends GeneralReinforcement {

}
