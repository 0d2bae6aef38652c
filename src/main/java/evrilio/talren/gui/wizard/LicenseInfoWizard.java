/*
 * Modal dialog that shows the current licence details and lets the user try a licence key given by
 * its numeric identifier. The chosen key is kept in one static LicenseKit shared by every instance
 * of the dialog and handed to other code through getLicenseKit, so it outlasts the dialog. A try
 * first parses the field, then calls DllLink.login and DllLink.logout; only when neither step
 * throws does the kit record the key and the label show it.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import evrilio.common.DllLink;
import evrilio.common.LicenseException;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;

/**
 * Fenêtre des informations de licence : type de version, type de licence, société et clé retenue. Elle permet de
 * demander la licence à une clé donnée par son identifiant ; la clé retenue sert ensuite aux demandes de licence
 * (module Mur).
 */
public class LicenseInfoWizard extends LoggedDialog {

    /**
     * Created once with the class; it starts with no product selected.
     */
    private static final LicenseKit LICENSE_KIT = new LicenseKit();

    private final JLabel selectedKeyLabel = new JLabel();
    private final JTextField keyIdField = new JTextField(12);

    /** Montre la fenêtre (modale). */
    public LicenseInfoWizard() {
        super(MainFrame.getMainFrame(), Resource.getLabel("informations_licence"), true);
        final JPanel infoPanel = new JPanel(new GridLayout(0, 2, 10, 5));
        infoPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        infoPanel.add(new JLabel(Resource.getLabel("type_version")));
        // A null version type shows the demonstration label; otherwise its toString text is shown.
        infoPanel.add(new JLabel(Launcher.getLastGoodVersionType() == null ? Resource.getLabel("demonstration") : Launcher.getLastGoodVersionType().toString()));
        infoPanel.add(new JLabel(Resource.getLabel("type_licence")));
        // A null licence type shows the "none" label; otherwise the enum constant's name is shown.
        infoPanel.add(new JLabel(Launcher.getLastGoodLicenseType() == null ? Resource.getLabel("aucune") : Launcher.getLastGoodLicenseType().name()));
        infoPanel.add(new JLabel(Resource.getLabel("societe")));
        infoPanel.add(new JLabel(Launcher.getLastGoodCompanyName()));
        infoPanel.add(new JLabel(Resource.getLabel("cle_retenue")));
        infoPanel.add(selectedKeyLabel);
        // Fills the key label before the first display, so it shows a key kept by an earlier
        // dialog, if any.
        updateSelectedKey();

        final JPanel keyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        keyPanel.add(new JLabel(Resource.getLabel("identifiant_cle")));
        keyPanel.add(keyIdField);
        final JButton loginButton = new JButton(Resource.getLabel("connecter_cle"));
        loginButton.addActionListener(e -> login());
        keyPanel.add(loginButton);

        final JButton closeButton = new JButton(Resource.getLabel("fermer"));
        closeButton.addActionListener(e -> dispose());
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(closeButton);

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(infoPanel, BorderLayout.NORTH);
        panel.add(keyPanel, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(panel);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(MainFrame.getMainFrame());
        setVisible(true);
    }

    /** @return la clé de licence retenue */
    public static LicenseKit getLicenseKit() {
        return LICENSE_KIT;
    }

    private void updateSelectedKey() {
        final LicenseKit.Product product = LICENSE_KIT.getSelectedProduct();
        // The key identifier is shown as a decimal number, e.g. 42, or the "none" label when no
        // key is kept.
        selectedKeyLabel.setText(product == null ? Resource.getLabel("aucune") : String.valueOf(product.getKeyId()));
    }

    /** Demande la licence à la clé saisie ; la clé est retenue si elle l'accorde. */
    private void login() {
        final long keyId;
        try {
            // Surrounding spaces are trimmed, so " 42 " reads as 42; letters or an empty field
            // fail to parse.
            keyId = Long.parseLong(keyIdField.getText().trim());
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, Resource.getLabel("valeur_non_interpretable"), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
            // After the error message the method stops and the kept key stays unchanged.
            return;
        }
        try {
            DllLink.login(keyId, 20);
            // The login serves only as a check: the session is closed at once, and only the key
            // identifier is kept.
            DllLink.logout(20);
            // Replaces any key kept earlier.
            LICENSE_KIT.setSelectedProduct(new LicenseKit.Product(keyId));
            updateSelectedKey();
        } catch (LicenseException e) {
            // String.valueOf turns a null message into the text "null" instead of failing.
            JOptionPane.showMessageDialog(this, Resource.getLabel("licence_refusee", "%m", String.valueOf(e.getMessage())), Resource.getLabel("erreur"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
