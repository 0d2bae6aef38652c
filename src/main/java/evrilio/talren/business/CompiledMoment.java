package evrilio.talren.business;

import evrilio.talren.business.generic.GenericMoment;

/**
 * Moment prêt pour le calcul.
 */
public interface CompiledMoment extends CompiledLoad, GenericMoment {

}
