package evrilio.talren.gui;

/**
 * Message remonté lors de l'ouverture ou de l'importation d'un projet : il est affiché à l'utilisateur dans une
 * boîte de dialogue, ou retourné à l'appelant en mode de validation.
 */
public class OpeningMessage
{
    private final String message;
    private final String title;
    /**
     * Passed to JOptionPane as the message type; the constructor stores all three values without
     * checking them.
     */
    private final int messageType;

    /**
     * @param message le texte du message.
     * @param title le titre de la boîte de dialogue.
     * @param messageType le type de message de {@link javax.swing.JOptionPane} (ERROR_MESSAGE, WARNING_MESSAGE...).
     */
    public OpeningMessage(final String message, final String title, final int messageType)
    {
        this.message = message;
        this.title = title;
        this.messageType = messageType;
    }

    public String getMessage()
    {
        return message;
    }

    public String getTitle()
    {
        return title;
    }

    public int getMessageType()
    {
        return messageType;
    }
}
