package evrilio.talren.business;

/**
 * Clou prêt pour le calcul.
 */
public interface CompiledNail extends CompiledReinforcement, SingleNail {

}
