package evrilio.talren.business;

/**
 * Tirant (réel ou famille) dont les caractéristiques peuvent être remplies par un assistant.
 */
public interface AnchorWizardable {

}
