package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;

/**
 * Panneau surmonté d'un bouton de retour et d'un titre. Le bouton de retour remet un volet de propriétés donné, ou
 * choisit le nœud du projet dans l'arbre des phases.
 */
public class BackButtonAndTitlePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JButton backButton;
    private final JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private PropertyPanel propertyPanelForBackButton;

    /** Constructeur : le bouton de retour choisit le nœud du projet. */
    public BackButtonAndTitlePanel() {
        super(new BorderLayout());
        backButton = GUIFactory.createButton(Image.getIcon("revert_icon.png"), Resource.getLabel("retour"));
        backButton.addActionListener(event -> {
            // The target is read at click time, so the setters below take effect without
            // registering the listener again.
            if (propertyPanelForBackButton == null) {
                MainFrame.getMainFrame().getStagingPanel().selectProjectNode();
            } else {
                MainFrame.getMainFrame().setPropertyPanel(propertyPanelForBackButton);
            }
        });
        final JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(backButton, BorderLayout.WEST);
        topPanel.add(titlePanel, BorderLayout.CENTER);
        add(topPanel, BorderLayout.NORTH);
    }

    /** @param title titre du panneau */
    public void setTitle(final GUIFactory.PJLabel title) {
        // The title is replaced, not added. revalidate and repaint make a panel that is already
        // shown lay out and draw the new label.
        titlePanel.removeAll();
        titlePanel.add(title);
        titlePanel.revalidate();
        titlePanel.repaint();
    }

    /** @param propertyPanel volet que remet le bouton de retour */
    public void setPropertyPanelForBackButton(final PropertyPanel propertyPanel) {
        propertyPanelForBackButton = propertyPanel;
    }

    /** Le bouton de retour choisira le nœud du projet. */
    public void setProjectNodeSelectedForBackButton() {
        propertyPanelForBackButton = null;
    }

    /** @param listener écouteur ajouté au bouton de retour */
    public void addBackButtonActionListener(final ActionListener listener) {
        // Added listeners run alongside the built-in one, which still switches the panel or
        // selects the project node.
        backButton.addActionListener(listener);
    }
}
