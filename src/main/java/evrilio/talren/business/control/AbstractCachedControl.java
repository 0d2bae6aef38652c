package evrilio.talren.business.control;

/**
 * contrôle dont le résultat est calculé une seule fois, au premier appel de {@link #isPassed()}
 * 
 * @param <C> le type de l'objet contrôlé
 */
public abstract class AbstractCachedControl<C extends Controllable> implements Control<C> {

    /** l'objet contrôlé */
    protected final C controllable;

    /** le résultat du contrôle, null tant qu'il n'est pas calculé */
    private Boolean passed;

    /**
     * constructeur
     * 
     * @param pControllable l'objet à contrôler
     */
    protected AbstractCachedControl(C pControllable) {
        controllable = pControllable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public C getControllable() {
        return controllable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPassed() {
        // The result is computed once and then kept. Later changes to the controlled object are
        // not seen, so build a new control after a change.
        if (passed == null) {
            passed = isPassedImpl();
        }
        return passed;
    }

    /**
     * vérifie la règle sur l'objet contrôlé
     * 
     * @return vrai si l'objet respecte la règle
     */
    protected abstract boolean isPassedImpl();
}
