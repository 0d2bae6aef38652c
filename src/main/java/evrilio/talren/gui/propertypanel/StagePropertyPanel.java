/*
 * Displays and edits a single stage. Fields are bound to the stage through undoable components.
 * Buttons open dialogs, wizards or tasks on the stage, checkboxes switch loads and reinforcements
 * on or off for it, and each interstitial pressure profile gets its own tab. The constructor
 * builds the layout once and then calls update(), which re-reads every value from the stage and
 * the inherited project. update() rebuilds the point choices, the activation boxes and the profile
 * tabs only when the underlying lists change; otherwise it refreshes the existing components in
 * place. isCorrect and shouldChangePropertyPanel decide whether this panel is still valid and
 * whether another panel has to replace it.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.task.EndMode;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.MeshFineness;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.WhatIsWrongDialog;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.task.EarthPressureWizardTaskGroup;
import evrilio.talren.gui.task.InterstitialPressureMeshCalculationTask;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.gui.undo.LoadActivationEdit;
import evrilio.talren.gui.undo.ValueEdit;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableComboBox;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.wizard.NailShearProfileWizard;

/**
 * Volet d'une phase : son nom, ses points A et B (assistant poussées/butées), ses conditions hydrauliques et la finesse
 * de son maillage, l'accès à son enveloppe, à l'import d'un maillage de pressions Plaxis, au calcul du maillage de
 * pressions, à l'assistant de cisaillement des clous et, pour une phase de l'assistant poussées/butées, à cet
 * assistant, les surcharges et renforcements actifs dans la phase, et ses profils de pressions interstitielles.
 */
public class StagePropertyPanel extends AbstractPropertyPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Every source below reads and writes this stage directly, and shouldChangePropertyPanel
     * compares it by identity.
     */
    private final Stage stage;
    private final UndoableTextField nameField;
    private final UndoableComboBox<Point> pointAComboBox;
    private final UndoableComboBox<Point> pointBComboBox;
    private final UndoableComboBox<HydraulicConditionType> hydraulicConditionComboBox;
    private final UndoableComboBox<MeshFineness> meshFinenessComboBox;
    private final JButton plaxisButton;
    private final JButton meshButton;
    private final GUIFactory.PJTabbedPane profilesPane = new GUIFactory.PJTabbedPane();
    /**
     * Kept parallel to the tabs of profilesPane, so entry i is the panel shown in tab i; update
     * relies on this to set tab titles by index.
     */
    private final List2<InterstitialPressureProfileFieldPanel> profilePanels = new SmartList<>();
    /**
     * One column holding all load checkboxes followed by all reinforcement checkboxes;
     * updateActivation relies on this order when it casts components by index.
     */
    private final JPanel activationPanel = new JPanel(new GridLayout(0, 1));
    /** Signatures des surcharges puis des renforcements dont les cases sont montrées. */
    private final List2<Object> activationSignatures = new SmartList<>();

    /** @param stage phase montrée */
    public StagePropertyPanel(final Stage stage) {
        this.stage = stage;
        // The source reads and writes the stage name, and the edit is recorded under the label
        // whose %p is replaced by the name label.
        nameField = new UndoableTextField(new UndoableTextComponent.TextSource() {
            @Override
            public String getText() {
                return stage.getName();
            }

            @Override
            public void setText(final String text) {
                stage.setName(text);
            }
        }, Resource.getLabel("modification_parametre", "%p", Resource.getLabel("nom")));
        // Both combos start with the point choices available now; update swaps in new models when
        // the number of project points changes.
        pointAComboBox = createPointComboBox(true);
        pointBComboBox = createPointComboBox(false);
        // Offers every HydraulicConditionType; the chosen value drives whether the Plaxis and mesh
        // buttons are enabled in update.
        hydraulicConditionComboBox = new UndoableComboBox<>(new UndoableComboBox.ObjectSource<HydraulicConditionType>() {
            @Override
            public HydraulicConditionType getValue() {
                return stage.getHydraulicConditionType();
            }

            @Override
            public void setValue(final HydraulicConditionType value) {
                stage.setHydraulicConditionType(value);
            }
        }, HydraulicConditionType.values(), Resource.getLabel("modification_parametre", "%p", Resource.getLabel("conditions_hydrauliques")));
        meshFinenessComboBox = new UndoableComboBox<>(new UndoableComboBox.ObjectSource<MeshFineness>() {
            @Override
            public MeshFineness getValue() {
                return stage.getMeshFineness();
            }

            @Override
            public void setValue(final MeshFineness value) {
                stage.setMeshFineness(value);
            }
        }, MeshFineness.values(), Resource.getLabel("modification_parametre", "%p", Resource.getLabel("finesse_maillage")));

        // Two-column grid: addRow adds a label and then its field, so each pair fills one row.
        final JPanel fieldsPanel = new JPanel(new GridLayout(0, 2, 5, 3));
        addRow(fieldsPanel, Resource.getLabel("nom"), nameField);
        addRow(fieldsPanel, Resource.getLabel("point") + " A", pointAComboBox);
        addRow(fieldsPanel, Resource.getLabel("point") + " B", pointBComboBox);
        addRow(fieldsPanel, Resource.getLabel("conditions_hydrauliques"), hydraulicConditionComboBox);
        addRow(fieldsPanel, Resource.getLabel("finesse_maillage"), meshFinenessComboBox);

        final JButton envelopeButton = GUIFactory.createButton(Resource.getLabel("enveloppe_titre"),
                Image.getIcon("modify_envelope_icon.png"), Resource.getLabel("outil_definition_enveloppe_tip"));
        // Replaces this panel in the main frame with the envelope panel of the same stage.
        envelopeButton.addActionListener(event -> MainFrame.getMainFrame().setPropertyPanel(new EnvelopePropertyPanel(stage)));
        plaxisButton = GUIFactory.createButton(Resource.getLabel("ouvrir_plaxis_plx"), null, null);
        plaxisButton.addActionListener(event -> new PlaxisDialog(stage));
        meshButton = GUIFactory.createButton(Resource.getLabel("calcul_maillage_pressions"), null, null);
        // The edge size is computed at click time, so it follows the current mesh fineness and
        // model width; updateAll runs once the dialog has been constructed.
        meshButton.addActionListener(event -> {
            new TaskDialog(EndMode.CLOSE_IF_NOT_IN_ERROR, new InterstitialPressureMeshCalculationTask(stage, getNominalEdgeSize()));
            MainFrame.getMainFrame().updateAll();
        });
        final JButton nailShearButton = GUIFactory.createButton(Resource.getLabel("assistant_cisaillement_clous"), null, null);
        nailShearButton.addActionListener(event -> new NailShearProfileWizard(stage));
        // Phase de l'assistant poussées/butées : sa situation modèle, contrôlée, est déclinée en situations calculées
        final JButton earthPressureWizardButton = GUIFactory.createButton(Resource.getLabel("assistant_poussees_butees"), null, null);
        // Visibility is set once here and update does not re-evaluate it.
        earthPressureWizardButton.setVisible(stage.isEarthPressureWizard());
        earthPressureWizardButton.addActionListener(event -> {
            // The wizard needs at least one situation, with situation 0 valid for calculation;
            // otherwise only the what-is-wrong dialog appears. The count test short-circuits, so
            // getSituation(0) is never reached on a stage with no situations.
            if (stage.getSituationCount() == 0 || !stage.getSituation(0).isValidForCalculation(true)) {
                WhatIsWrongDialog.showWhatIsWrongDialog();
                return;
            }
            new TaskDialog(EndMode.CLOSE_IF_NOT_IN_ERROR, new EarthPressureWizardTaskGroup(stage));
            MainFrame.getMainFrame().updateAll();
        });
        final JButton addProfileButton = GUIFactory.createButton(Resource.getLabel("ajouter_profil_pression"),
                Image.getIcon("add_icon.png"), null);
        addProfileButton.addActionListener(event -> {
            // The default name is numbered from the current count plus one: with 2 profiles the
            // new one ends in " 3". The numbering follows the count, not the names already in use.
            final InterstitialPressureProfile profile = new InterstitialPressureProfile(stage,
                    Resource.getLabel("profil_pression_interstitielle") + " " + (stage.getInterstitialPressureProfileCount() + 1));
            // A ValueEdit from false to true whose consumer adds the profile for true and removes
            // it for false, so undo and redo toggle the same profile object. doo() applies the
            // change before its result is recorded.
            MainFrame.getMainFrame().getUndoManager().addEdit(new ValueEdit<>(false, true,
                    added -> {
                        if (added) {
                            stage.addInterstitialPressureProfile(profile);
                        } else {
                            stage.removeInterstitialPressureProfile(profile);
                        }
                    }, Resource.getLabel("ajouter_profil_pression")).doo());
            // The refresh lets update() detect the new profile and build its tab.
            MainFrame.getMainFrame().updateAll();
        });
        final JPanel buttonsPanel = new JPanel(new GridLayout(0, 1, 3, 3));
        buttonsPanel.add(envelopeButton);
        buttonsPanel.add(plaxisButton);
        buttonsPanel.add(meshButton);
        buttonsPanel.add(nailShearButton);
        buttonsPanel.add(earthPressureWizardButton);
        buttonsPanel.add(addProfileButton);

        final JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(fieldsPanel, BorderLayout.NORTH);
        northPanel.add(buttonsPanel, BorderLayout.CENTER);
        final JScrollPane activationScrollPane = new JScrollPane(activationPanel);
        // A fixed preferred height keeps a long list of boxes scrolling inside this area instead
        // of stretching the panel.
        activationScrollPane.setPreferredSize(new Dimension(200, 100));
        activationScrollPane.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("actifs_phase")));
        northPanel.add(activationScrollPane, BorderLayout.SOUTH);
        final JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(northPanel, BorderLayout.NORTH);
        contentPanel.add(profilesPane, BorderLayout.CENTER);
        add(PropertyPanelUtils.createVerticalScrollPane(contentPanel), BorderLayout.CENTER);
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
                Resource.getLabel("propriete_phase")));
        // Fills every component from the stage before the panel is first shown.
        update();
    }

    /**
     * pointA chooses both the stage accessor pair and the undo label. Both combos use
     * getPointChoices, whose first entry is null.
     */
    private UndoableComboBox<Point> createPointComboBox(final boolean pointA) {
        return new UndoableComboBox<>(new UndoableComboBox.ObjectSource<Point>() {
            @Override
            public Point getValue() {
                return pointA ? stage.getPointA() : stage.getPointB();
            }

            @Override
            public void setValue(final Point value) {
                if (pointA) {
                    stage.setPointA(value);
                } else {
                    stage.setPointB(value);
                }
            }
        }, getPointChoices(), Resource.getLabel(pointA ? "deplacer_point_a_phase" : "deplacer_point_b_phase"));
    }

    /**
     * Donne le pas nominal du maillage de pressions : la largeur du modèle divisée en 20, 40 ou 80 mailles selon la
     * finesse du maillage de la phase.
     *
     * @return le pas nominal des arêtes des triangles (m)
     */
    private double getNominalEdgeSize() {
        // The switch needs a non-null fineness, because a switch on a null enum throws
        // NullPointerException.
        final int divisions;
        switch (stage.getMeshFineness()) {
            case COARSE:
                divisions = 20;
                break;
            case FINE:
                divisions = 80;
                break;
            // Every fineness other than COARSE and FINE falls here and uses 40 divisions.
            default:
                divisions = 40;
        }
        // Model width over the division count: for a model from x = 0 to x = 100 with FINE, the
        // step is 100 / 80 = 1.25 m.
        return (project.getXMax() - project.getXMin()) / divisions;
    }

    /**
     * Montre une case par surcharge et par renforcement du projet (membres des familles compris), cochée s'il est actif
     * dans la phase ; les cases sont refaites quand les surcharges ou les renforcements changent.
     */
    private void updateActivation() {
        // Signatures are gathered in the same order the boxes are built, loads first and then
        // reinforcements, so any change in membership or order shows up as inequality.
        final List2<Object> signatures = new SmartList<>();
        project.getCompiledLoads().forEach(load -> signatures.add(load.getSignature()));
        project.getCompiledReinforcements().forEach(reinforcement -> signatures.add(reinforcement.getSignature()));
        // The boxes are rebuilt only when the signatures differ; otherwise the existing boxes and
        // their listeners are kept.
        if (!signatures.equals(activationSignatures)) {
            activationSignatures.clear();
            activationSignatures.addAll(signatures);
            activationPanel.removeAll();
            for (final CompiledLoad load : project.getCompiledLoads()) {
                // A plain checkbox: a click applies and records a LoadActivationEdit for this load
                // and stage. Its checked state is then reset from the stage by the refresh loop at
                // the end of this method.
                final JCheckBox checkBox = new JCheckBox(load.getName());
                checkBox.addActionListener(event -> {
                    MainFrame.getMainFrame().getUndoManager().addEdit(new LoadActivationEdit(load, stage).doo());
                    MainFrame.getMainFrame().updateAll();
                });
                activationPanel.add(checkBox);
            }
            for (final CompiledReinforcement reinforcement : project.getCompiledReinforcements()) {
                // Reinforcement boxes read and write the stage's enabled flag keyed by the
                // reinforcement's signature. The undo label names the reinforcement and the stage.
                activationPanel.add(new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
                    @Override
                    public boolean getValue() {
                        return stage.isReinforcementEnabled(reinforcement.getSignature());
                    }

                    @Override
                    public void setValue(final boolean value) {
                        stage.setReinforcementEnabled(reinforcement.getSignature(), value);
                    }
                }, reinforcement.getName(), Resource.getLabel("modifier_activation_renforcement", new String[] {"%r",
                        reinforcement.getName(), "%p", stage.getName()})));
            }
        }
        // The first loads.size() components are the load boxes and the rest are reinforcement
        // boxes. With 2 loads and 3 reinforcements, indices 0 and 1 are set from isLoadEnabled and
        // indices 2 to 4 re-read their sources.
        final List2<CompiledLoad> loads = new SmartList<>(project.getCompiledLoads());
        for (int i = 0; i < activationPanel.getComponentCount(); i++) {
            if (i < loads.size()) {
                ((JCheckBox) activationPanel.getComponent(i)).setSelected(stage.isLoadEnabled(loads.get(i).getSignature()));
            } else {
                ((UndoableCheckBox) activationPanel.getComponent(i)).updateValueFromSource();
            }
        }
    }

    /** @return les points du projet, précédés de null (aucun point) */
    private Point[] getPointChoices() {
        // A leading null lets a combo show "no point", so each combo holds the number of points
        // plus one items, which is the count update checks.
        final List2<Point> points = new SmartList<>(project.getPoints());
        points.add(0, null);
        return points.toArray(new Point[0]);
    }

    /**
     * Ajoute à un panneau de champs un libellé et son champ.
     *
     * @param panel panneau des champs
     * @param label libellé
     * @param field champ
     */
    static void addRow(final JPanel panel, final String label, final JComponent field) {
        // Every field gets the shared focus listener. Being static and package-private, this
        // method can be called from any class in this package.
        field.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        panel.add(new JLabel(label));
        panel.add(field);
    }

    @Override
    public void update() {
        nameField.updateTextFromSource();
        // The count includes the null entry. Only a change in that count triggers new models, and
        // each combo gets its own DefaultComboBoxModel instance.
        if (pointAComboBox.getItemCount() != project.getPoints().size() + 1) {
            pointAComboBox.setModel(new DefaultComboBoxModel<>(getPointChoices()));
            pointBComboBox.setModel(new DefaultComboBoxModel<>(getPointChoices()));
        }
        // Reselects the stage's current values, which is also needed after a model swap.
        pointAComboBox.updateValueFromSource();
        pointBComboBox.updateValueFromSource();
        hydraulicConditionComboBox.updateValueFromSource();
        meshFinenessComboBox.updateValueFromSource();
        updateActivation();
        // Plaxis import is enabled only for INTERSTITIAL_PRESSURES_MESH; the mesh calculation is
        // also enabled for CALCULATED_INTERSTITIAL_PRESSURE_MESH.
        plaxisButton.setEnabled(stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
        meshButton.setEnabled(stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH
                || stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH);
        // Compares the stage's profiles with the profiles held by the panels, in order. Any
        // addition, removal or reordering rebuilds every tab.
        if (!stage.getInterstitialPressureProfiles().stream().toList()
                .equals(profilePanels.stream().map(InterstitialPressureProfileFieldPanel::getInterstitialPressureProfile).toList())) {
            profilesPane.removeAll();
            profilePanels.clear();
            for (final InterstitialPressureProfile profile : stage.getInterstitialPressureProfiles()) {
                final InterstitialPressureProfileFieldPanel profilePanel = new InterstitialPressureProfileFieldPanel(profile);
                profilePanels.add(profilePanel);
                profilesPane.addTab(profile.getName(), profilePanel);
            }
        }
        // Runs on every update, because a profile can be renamed without a rebuild; the index is
        // valid because profilePanels parallels the tabs.
        for (int i = 0; i < profilePanels.size(); i++) {
            profilePanels.get(i).update();
            profilesPane.setTitleAt(i, profilePanels.get(i).getInterstitialPressureProfile().getName());
        }
        // Needed after tabs or checkboxes have been added or removed so the layout and display
        // catch up.
        revalidate();
        repaint();
    }

    @Override
    public boolean isCorrect() {
        // Becomes false once the current project is another one or the stage has been removed from
        // it.
        return project == ProjectUtils.getProject() && project.getStages().contains(stage);
    }

    @Override
    public boolean shouldChangePropertyPanel(final PropertyPanel currentPropertyPanel) {
        // The current panel is kept only if it shows this very stage object and is still correct;
        // any other panel gets replaced.
        return !(currentPropertyPanel instanceof StagePropertyPanel && ((StagePropertyPanel) currentPropertyPanel).stage == stage
                && currentPropertyPanel.isCorrect());
    }
}
