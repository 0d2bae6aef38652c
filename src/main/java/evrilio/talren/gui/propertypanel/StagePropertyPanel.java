package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.ValueEdit;
import evrilio.talren.gui.undo.component.UndoableComboBox;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;

/**
 * Volet d'une phase : son nom, ses points A et B (assistant poussées/butées), l'accès à son enveloppe et à l'import
 * d'un maillage de pressions Plaxis, et ses profils de pressions interstitielles.
 */
public class StagePropertyPanel extends AbstractPropertyPanel {

    private static final long serialVersionUID = 1L;

    private final Stage stage;
    private final UndoableTextField nameField;
    private final UndoableComboBox<Point> pointAComboBox;
    private final UndoableComboBox<Point> pointBComboBox;
    private final JButton plaxisButton;
    private final GUIFactory.PJTabbedPane profilesPane = new GUIFactory.PJTabbedPane();
    private final List2<InterstitialPressureProfileFieldPanel> profilePanels = new SmartList<>();

    /** @param stage phase montrée */
    public StagePropertyPanel(final Stage stage) {
        this.stage = stage;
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
        pointAComboBox = createPointComboBox(true);
        pointBComboBox = createPointComboBox(false);

        final JPanel fieldsPanel = new JPanel(new GridLayout(0, 2, 5, 3));
        addRow(fieldsPanel, Resource.getLabel("nom"), nameField);
        addRow(fieldsPanel, Resource.getLabel("point") + " A", pointAComboBox);
        addRow(fieldsPanel, Resource.getLabel("point") + " B", pointBComboBox);

        final JButton envelopeButton = GUIFactory.createButton(Resource.getLabel("enveloppe_titre"),
                Image.getIcon("modify_envelope_icon.png"), Resource.getLabel("outil_definition_enveloppe_tip"));
        envelopeButton.addActionListener(event -> MainFrame.getMainFrame().setPropertyPanel(new EnvelopePropertyPanel(stage)));
        plaxisButton = GUIFactory.createButton(Resource.getLabel("ouvrir_plaxis_plx"), null, null);
        plaxisButton.addActionListener(event -> new PlaxisDialog(stage));
        final JButton addProfileButton = GUIFactory.createButton(Resource.getLabel("ajouter_profil_pression"),
                Image.getIcon("add_icon.png"), null);
        addProfileButton.addActionListener(event -> {
            final InterstitialPressureProfile profile = new InterstitialPressureProfile(stage,
                    Resource.getLabel("profil_pression_interstitielle") + " " + (stage.getInterstitialPressureProfileCount() + 1));
            MainFrame.getMainFrame().getUndoManager().addEdit(new ValueEdit<>(false, true,
                    added -> {
                        if (added) {
                            stage.addInterstitialPressureProfile(profile);
                        } else {
                            stage.removeInterstitialPressureProfile(profile);
                        }
                    }, Resource.getLabel("ajouter_profil_pression")).doo());
            MainFrame.getMainFrame().updateAll();
        });
        final JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonsPanel.add(envelopeButton);
        buttonsPanel.add(plaxisButton);
        buttonsPanel.add(addProfileButton);

        final JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(fieldsPanel, BorderLayout.NORTH);
        northPanel.add(buttonsPanel, BorderLayout.SOUTH);
        add(northPanel, BorderLayout.NORTH);
        add(profilesPane, BorderLayout.CENTER);
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
                Resource.getLabel("propriete_phase")));
        update();
    }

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

    /** @return les points du projet, précédés de null (aucun point) */
    private Point[] getPointChoices() {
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
        field.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        panel.add(new JLabel(label));
        panel.add(field);
    }

    @Override
    public void update() {
        nameField.updateTextFromSource();
        if (pointAComboBox.getItemCount() != project.getPoints().size() + 1) {
            pointAComboBox.setModel(new DefaultComboBoxModel<>(getPointChoices()));
            pointBComboBox.setModel(new DefaultComboBoxModel<>(getPointChoices()));
        }
        pointAComboBox.updateValueFromSource();
        pointBComboBox.updateValueFromSource();
        plaxisButton.setEnabled(stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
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
        for (int i = 0; i < profilePanels.size(); i++) {
            profilePanels.get(i).update();
            profilesPane.setTitleAt(i, profilePanels.get(i).getInterstitialPressureProfile().getName());
        }
        revalidate();
        repaint();
    }

    @Override
    public boolean isCorrect() {
        return project == ProjectUtils.getProject() && project.getStages().contains(stage);
    }

    @Override
    public boolean shouldChangePropertyPanel(final PropertyPanel currentPropertyPanel) {
        return !(currentPropertyPanel instanceof StagePropertyPanel && ((StagePropertyPanel) currentPropertyPanel).stage == stage
                && currentPropertyPanel.isCorrect());
    }
}
