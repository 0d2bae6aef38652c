package evrilio.talren.business.soilaction;

public interface LoadGroup {


}
