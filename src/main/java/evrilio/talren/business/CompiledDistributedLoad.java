package evrilio.talren.business;

/**
 * Surcharge répartie prête pour le calcul.
 */
public interface CompiledDistributedLoad extends CompiledLoad, SingleDistributedLoad {

}
