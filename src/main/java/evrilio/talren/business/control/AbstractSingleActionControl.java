package evrilio.talren.business.control;

import java.util.function.BiPredicate;

import evrilio.common.Resource;

/**
 * contrôle d'une règle portant sur chaque action simple de l'objet contrôlé : l'action réelle elle-même, ou chaque
 * membre d'une famille ; le contrôle d'une action réelle et celui de sa famille partagent la même {@link Rule}
 * 
 * @param <C> le type de l'objet contrôlé
 * @param <S> le type des actions simples
 */
public abstract class AbstractSingleActionControl<C extends Controllable, S> extends AbstractCachedControl<C> {

    /**
     * règle d'une action simple
     * 
     * @param <S> le type des actions simples
     * @param <P> le type de l'objet contrôlé que le test peut lire (son projet)
     * @param gravity la gravité d'un manquement
     * @param messageKey la clé du message
     * @param test vrai si l'action simple, dans l'objet contrôlé, respecte la règle
     */
    record Rule<S, P>(ControlGravity gravity, String messageKey, BiPredicate<S, P> test) {
    }

    /** les actions simples contrôlées */
    private final Iterable<? extends S> singles;

    /** la règle */
    private final Rule<? super S, ? super C> rule;

    /**
     * constructeur
     * 
     * @param pControllable l'objet à contrôler
     * @param pSingles ses actions simples
     * @param pRule la règle de chacune
     */
    protected AbstractSingleActionControl(C pControllable, Iterable<? extends S> pSingles, Rule<? super S, ? super C> pRule) {
        super(pControllable);
        // The singles are only iterated on the first isPassed call, so changes made before that
        // call are seen.
        singles = pSingles;
        rule = pRule;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Stops at the first single that fails. An empty set of singles passes.
        for (S single : singles) {
            // The test receives the controlled object as its second argument, which is why the
            // rule takes ? super C.
            if (!rule.test().test(single, controllable)) {
                return false;
            }
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlGravity getGravity() {
        // Gravity and message come from the rule and are the same whether the control passed or
        // failed.
        return rule.gravity();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return Resource.getLabel(rule.messageKey());
    }
}
