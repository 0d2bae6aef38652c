package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

/**
 * Assistant de cisaillement des clous d'une phase : un onglet des clous (données, calcul et diagrammes
 * de cisaillement) et un onglet des sols (lois de réaction frontale et jeu de coefficients).
 */
public class NailShearProfileWizard extends LoggedDialog {

	private final Stage stage;

	/**
	 * Nails are chosen once at opening; a nail enabled or given a shear profile later does not
	 * appear until the wizard is reopened.
	 */
	private final Sequence<CompiledNail> nails;

	/**
	 * Not final because it is assigned only after the early return. It stays null when no nail
	 * qualifies.
	 */
	private NailTab nailTab;

	/**
	 * Construit et affiche (modal) l'assistant ; si aucun clou actif de la phase n'a son cisaillement
	 * calculé par l'assistant, l'utilisateur en est averti et rien n'est affiché.
	 * @param stage la phase
	 */
	public NailShearProfileWizard(Stage stage) {
		super(MainFrame.getMainFrame(), Resource.getLabel("assistant_cisaillement_clous"), true);
		this.stage = stage;
		// A nail is kept only if it is enabled in this stage and has a shear profile there, in the
		// order the project lists it.
		nails = new SmartList<>(stage.getProject().getCompiledReinforcements(CompiledNail.class).stream()
				.filter(nail -> stage.isReinforcementEnabled(nail.getSignature()) && stage.getNailShearProfileForReinforcement(nail.getSignature()) != null)
				.toArray(CompiledNail[]::new));
		// With no nail, the dialog is disposed before ever being shown. The constructor still
		// returns normally, leaving nailTab null.
		if (nails.isEmpty()) {
			JOptionPane.showMessageDialog(getOwner(), Resource.getLabel("aucun_clou_assistant"));
			dispose();
			return;
		}
		// Created before the soils tab so that other components can already reach it through
		// getNailTab.
		nailTab = new NailTab(this);
		final GUIFactory.PJTabbedPane tabbedPane = new GUIFactory.PJTabbedPane();
		tabbedPane.addTab(Resource.getLabel("clous"), nailTab);
		tabbedPane.addTab(Resource.getLabel("sols"), new SoilLayerTab(this));
		// Charts are drawn once both tabs exist.
		nailTab.updateCharts();

		final JButton closeButton = new JButton(Resource.getLabel("fermer"));
		closeButton.addActionListener(event -> dispose());
		final JPanel buttonPanel = new JPanel();
		buttonPanel.add(closeButton);

		final JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(tabbedPane, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		mainPanel.setPreferredSize(new Dimension(1200, 760));
		setContentPane(mainPanel);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
		// Reached only after the modal dialog closes, so the main frame picks up every change made
		// in the wizard.
		MainFrame.getMainFrame().updateAll();
	}

	/**
	 * Donne la phase de l'assistant.
	 * @return la phase
	 */
	public Stage getStage() {
		return stage;
	}

	/**
	 * Donne les clous actifs de la phase dont le cisaillement est calculé par l'assistant.
	 * @return les clous, dans l'ordre du projet
	 */
	public Sequence<CompiledNail> getNails() {
		return nails;
	}

	/**
	 * Donne l'onglet des clous.
	 * @return l'onglet des clous
	 */
	public NailTab getNailTab() {
		return nailTab;
	}
}
