package evrilio.talren.business;

/**
 * Renforcement prêt pour le calcul : un renforcement réel, ou un membre d'une famille.
 */
public interface CompiledReinforcement extends SingleReinforcement {

}
