package evrilio.common.task;

import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Suite ordonnée de contenus d'un tableau de bord ; peut être remplie par un thread de travail
 * pendant que l'interface la lit.
 */
public class List implements Content {
    /**
     * Copy-on-write: the interface iterates a snapshot while a worker adds, and each add copies
     * the array.
     */
    private final java.util.List<Content> contents = new CopyOnWriteArrayList<>();

    /**
     * Ajoute un contenu à la fin.
     *
     * @param content contenu ajouté
     */
    public void addContent(Content content) {
        contents.add(content);
    }

    /** Retourne une vue non modifiable des contenus, dans l'ordre d'ajout. */
    public java.util.List<Content> getContents() {
        // The view shows later additions, but each iteration sees a fixed snapshot.
        return Collections.unmodifiableList(contents);
    }
}
