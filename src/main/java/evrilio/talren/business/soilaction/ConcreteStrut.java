package evrilio.talren.business.soilaction;

/**
 * Concrete strut.<br/>
 */
public interface ConcreteStrut extends ConcreteReinforcement {
}
