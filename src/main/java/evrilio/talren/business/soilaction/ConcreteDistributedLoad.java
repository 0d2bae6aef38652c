/*
 * Extends a concrete load with read-write flags telling whether each coordinate, X and Y, of its
 * first and second points was entered.
 */
package evrilio.talren.business.soilaction;

/**
 * Concrete distributed load.<br/>
 */
public interface ConcreteDistributedLoad extends ConcreteLoad {
	public boolean isPoint1XEntered();

	public void setPoint1XEntered(boolean point1XEntered);

	public boolean isPoint1YEntered();

	public void setPoint1YEntered(boolean point1YEntered);

	public boolean isPoint2XEntered();

	public void setPoint2XEntered(boolean point2XEntered);

	public boolean isPoint2YEntered();

	public void setPoint2YEntered(boolean point2YEntered);
}
