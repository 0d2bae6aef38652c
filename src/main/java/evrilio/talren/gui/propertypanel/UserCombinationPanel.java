/*
 * Shows a panel with a single left-aligned "add combination" button in its top row. The button is
 * created disabled and its listener has an empty body, and update() has no body, so the panel
 * performs no action and holds no data of its own.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JPanel;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

public class UserCombinationPanel extends JPanel
{
    private final Supplier<Situation> situationProvider;

    public UserCombinationPanel(Supplier<Situation> situationProvider)
    {
        super (new BorderLayout());
        this.situationProvider = situationProvider;

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Placing the button row at NORTH keeps it at its preferred height at the top of the
        // BorderLayout.
        this.add(buttonPanel, BorderLayout.NORTH);
        JButton addButton = new JButton(Resource.getLabel("ajouter_combinaison"));
        addButton.addActionListener(event -> {});
        addButton.setEnabled(false);
        buttonPanel.add(addButton);

    }

    public void update()
    {
    }
}
