package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.talren.gui.MainFrame;

/**
 * Assistant de sismicité globale : calcul, par la méthode de Newmark, du déplacement d'un massif
 * soumis à un accélérogramme, au-delà de son accélération déstabilisante.
 */
public class GlobalSeismicityWizard extends LoggedDialog {

    /**
     * Construit et affiche (modal) l'assistant.
     */
    public GlobalSeismicityWizard() {
        // The dialog is modal, so the constructor returns only after it is closed.
        super(MainFrame.getMainFrame(), Resource.getLabel("assistant_sismicite_globale"), true);
        final GUIFactory.PJTabbedPane tabbedPane = new GUIFactory.PJTabbedPane();
        tabbedPane.addTab(Resource.getLabel("methode_newmark"), new NewmarkTabPanel(this));

        final JButton closeButton = new JButton(Resource.getLabel("fermer"));
        closeButton.addActionListener(event -> dispose());
        final JPanel buttonPanel = new JPanel();
        buttonPanel.add(closeButton);

        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(tabbedPane, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        // The size is set on the content pane, and pack() sizes the dialog from it.
        mainPanel.setPreferredSize(new Dimension(1100, 720));
        setContentPane(mainPanel);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    /**
     * Aligne des composants à gauche sur une ligne.
     * @param components les composants
     * @return le panneau de la ligne
     */
    static JPanel createRowPanel(Component... components) {
        // Components are laid out left to right in argument order. With no argument, the panel is
        // empty.
        final JPanel rowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (Component component : components) {
            rowPanel.add(component);
        }
        return rowPanel;
    }
}
