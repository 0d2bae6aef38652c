package evrilio.talren.business;

/**
 * Surcharge du projet (réelle ou famille), vue en lecture seule.
 */
public interface ReadOnlyLoad extends GeneralLoad {

}
