package evrilio.common;

import java.awt.Window;

/** Fil journalisé ({@link LoggedThread}) qui emporte des objets utiles à son travail. */
public abstract class ThreadWithUserObjects extends LoggedThread {

    private final Object[] userObjects;

    /**
     * Crée le fil.
     *
     * @param owner       fenêtre à laquelle rapporter les erreurs (peut être null)
     * @param name        nom du fil
     * @param userObjects objets emportés
     */
    protected ThreadWithUserObjects(Window owner, String name, Object[] userObjects) {
        super(owner, name);
        // The array is copied, so later changes to the caller's array are not seen. The objects it
        // holds are shared.
        this.userObjects = userObjects.clone();
    }

    /** Renvoie l'objet emporté d'indice donné. */
    public Object getUserObject(int index) {
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return userObjects[index];
    }
}
