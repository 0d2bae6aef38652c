package evrilio.talren.business.modification;

/**
 * Description d'une modification du projet, transmise avec sa source pour que la règle de conservation des résultats
 * décide de ce qui doit être effacé.
 */
public interface Modification {
}
