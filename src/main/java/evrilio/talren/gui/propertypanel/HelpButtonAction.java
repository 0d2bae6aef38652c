package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

import evrilio.common.Resource;

/**
 * Action d'un bouton d'aide : elle ouvre une fenêtre qui montre une figure.
 */
public class HelpButtonAction implements ActionListener {

    private final Frame owner;
    private final String titleKey;
    private final boolean modal;
    private final Image image;

    /**
     * @param owner fenêtre parente
     * @param titleKey clé du titre de la fenêtre
     * @param modal vrai pour une fenêtre modale
     * @param image figure montrée
     */
    public HelpButtonAction(final Frame owner, final String titleKey, final boolean modal, final Image image) {
        this.owner = owner;
        this.titleKey = titleKey;
        this.modal = modal;
        this.image = image;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // A new dialog is built on every click, so repeated clicks open more windows. When modal
        // is true, setVisible blocks until the dialog closes.
        final JDialog dialog = new JDialog(owner, Resource.getLabel(titleKey), modal);
        dialog.getContentPane().add(new JLabel(new ImageIcon(image)), BorderLayout.CENTER);
        // pack sizes the dialog to the figure before it is centred on the owner.
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }
}
