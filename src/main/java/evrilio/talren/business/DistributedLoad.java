package evrilio.talren.business;

/**
 * Surcharge répartie du projet (réelle ou famille).
 */
public interface DistributedLoad extends Load, ConcreteDistributedLoad {

}
