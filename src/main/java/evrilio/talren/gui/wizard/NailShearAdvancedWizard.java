package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.talren.business.NailShearCalculationType;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.undo.component.UndoableComboBox;

/**
 * Paramètres avancés de l'assistant de cisaillement des clous : le mode de chargement des clous dans
 * la phase (efforts ponctuels ou déplacement libre du sol), commun à tous les clous de la phase.
 */
public class NailShearAdvancedWizard extends LoggedDialog {

	/**
	 * Construit et affiche (modal) les paramètres avancés.
	 * @param nailFieldPanel le panneau du clou d'où l'assistant est ouvert
	 */
	public NailShearAdvancedWizard(NailFieldPanel nailFieldPanel) {
		// The owner is the window holding the panel, so this dialog stays above the nail wizard
		// rather than the main frame.
		super(SwingUtilities.getWindowAncestor(nailFieldPanel), Resource.getLabel("parametres_avances"), true);
		// The panel must belong to the NailTab of an open NailShearProfileWizard, which supplies
		// the stage.
		final Stage stage = nailFieldPanel.getNailTab().getNailShearProfileWizard().getStage();
		// Reads and writes the stage directly: one setting covers every nail of the stage.
		final UndoableComboBox<NailShearCalculationType> calculationTypeComboBox = new UndoableComboBox<>(new UndoableComboBox.ObjectSource<NailShearCalculationType>() {
			public NailShearCalculationType getValue() {
				return stage.getNailShearCalculationType();
			}
			public void setValue(NailShearCalculationType value) {
				stage.setNailShearCalculationType(value);
			}
		}, NailShearCalculationType.values(), Resource.getLabel("modification_type_chargement_cisaillement"));
		// After each change, the nail tab refreshes its fields and charts, then revalidates so its
		// layout follows the updated fields.
		calculationTypeComboBox.addActionListener(event -> {
			nailFieldPanel.getNailTab().updateFields();
			nailFieldPanel.getNailTab().updateCharts();
			nailFieldPanel.getNailTab().revalidate();
		});

		final JPanel rowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		rowPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		rowPanel.add(new JLabel(Resource.getLabel("type_chargement_cisaillement")));
		rowPanel.add(calculationTypeComboBox);

		final JButton closeButton = new JButton(Resource.getLabel("fermer"));
		closeButton.addActionListener(event -> dispose());
		final JPanel buttonPanel = new JPanel();
		buttonPanel.add(closeButton);

		final JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(rowPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(mainPanel);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(getOwner());
		// The dialog is modal, so the constructor returns only after it is closed.
		setVisible(true);
	}
}
