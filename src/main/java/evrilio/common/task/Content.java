package evrilio.common.task;

/**
 * Élément affichable sur un tableau de bord : un texte ({@link Text}) ou un conteneur
 * ({@link List}, {@link Box}).
 */
public interface Content {
}
