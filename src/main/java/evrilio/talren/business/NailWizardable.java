package evrilio.talren.business;

/**
 * Clou (réel ou famille) dont les caractéristiques peuvent être remplies par un assistant.
 */
public interface NailWizardable {

}
