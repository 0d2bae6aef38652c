package evrilio.talren.gui.wizard;

/**
 * One entry of an import report, given as displayable text.
 */
public interface ImportMessage {

    String getMessage();

}
