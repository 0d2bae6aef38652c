package evrilio.common;

import java.awt.Window;

/**
 * Fil d'exécution dont toute erreur non rattrapée est consignée par le journal de
 * {@link Common}, rapportée à une fenêtre propriétaire. Le travail est écrit dans {@link #run2()}.
 */
public abstract class LoggedThread extends Thread {

    private final Window owner;

    /**
     * Crée le fil.
     *
     * @param owner fenêtre à laquelle rapporter les erreurs (peut être null)
     */
    protected LoggedThread(Window owner) {
        this.owner = owner;
    }

    /**
     * Crée un fil nommé.
     *
     * @param owner fenêtre à laquelle rapporter les erreurs (peut être null)
     * @param name nom du fil
     */
    protected LoggedThread(Window owner, String name) {
        super(name);
        this.owner = owner;
    }

    /** Le travail du fil ; toute erreur qui s'en échappe est journalisée. */
    public abstract void run2();

    /**
     * final so that subclasses write their work in run2 and cannot bypass the catch.
     */
    @Override
    public final void run() {
        try {
            run2();
        } catch (Throwable throwable) {
            Common.getLogger().error(throwable, owner);
        }
    }
}
