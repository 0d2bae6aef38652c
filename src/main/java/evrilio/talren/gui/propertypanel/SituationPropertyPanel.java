/*
 * Builds the editing panel for one situation and keeps it in step with the model. Each control is
 * bound to the situation through a small getter/setter source and registers a refresh callback in
 * updaters. update() replays those callbacks, then shows the grid rows only for a manual circular
 * surface and the point table only for a polygonal surface. Point insertion and removal go through
 * GeometryPropertyPanel.perform as two-state undoable edits. The panel stays valid only while the
 * current project still holds the situation in one of its stages.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.function.ObjDoubleConsumer;
import java.util.function.ToDoubleFunction;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.ValueEdit;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableComboBox;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.wizard.GlobalSeismicityWizard;

/**
 * Volet d'une situation : son nom, sa méthode de calcul, le type de ses surfaces de rupture, la grille des centres
 * des cercles sur grille, les points de la surface polygonale (ajoutés, supprimés, déplacés) et le jeu de
 * coefficients partiels de sa phase, l'accès à l'assistant de sismicité globale (Newmark), et son étude de
 * variabilité ({@link VariabilityPanel}). Une situation de calcul de mur fait montrer le volet du mur.
 */
public class SituationPropertyPanel extends AbstractPropertyPanel {

    private static final long serialVersionUID = 1L;

    private final Situation situation;
    /**
     * Refresh callbacks, one per bound control plus the variability panel, run in registration
     * order by update(). A control built without registering here is not refreshed by update().
     */
    private final List2<Runnable> updaters = new SmartList<>();
    /**
     * Holds the circle-centre grid rows in two columns (label, field). Rows appear in the order
     * they are added, so start X and Y come first, then the counts, then the increments. It is
     * shown only when the surface type is MANUAL_CIRCULAR_SURFACE.
     */
    private final JPanel gridPanel = new JPanel(new GridLayout(0, 2, 5, 3));
    /**
     * Titled box around the point table and its add and delete buttons, shown only for
     * POLYGONAL_SURFACE.
     */
    private final JPanel polygonalSurfacePanel;
    private final XTable polygonalSurfaceTable;

    /** @param situation situation montrée */
    public SituationPropertyPanel(final Situation situation) {
        this.situation = situation;
        final UndoableTextField nameField = new UndoableTextField(new UndoableTextComponent.TextSource() {
            @Override
            public String getText() {
                return situation.getName();
            }

            @Override
            public void setText(final String text) {
                situation.setName(text);
            }
        }, Resource.getLabel("modification_parametre", "%p", Resource.getLabel("nom")));
        updaters.add(nameField::updateTextFromSource);
        final UndoableComboBox<CalculationMethod> methodComboBox = comboBox(new UndoableComboBox.ObjectSource<CalculationMethod>() {
            @Override
            public CalculationMethod getValue() {
                return situation.getCalculationMethod();
            }

            @Override
            public void setValue(final CalculationMethod value) {
                situation.setCalculationMethod(value);
            }
        }, CalculationMethod.values(), "methode_calcul_situation");
        final UndoableComboBox<FailureSurfaceType> surfaceComboBox = comboBox(new UndoableComboBox.ObjectSource<FailureSurfaceType>() {
            @Override
            public FailureSurfaceType getValue() {
                return situation.getFailureSurfaceType();
            }

            @Override
            public void setValue(final FailureSurfaceType value) {
                situation.setFailureSurfaceType(value);
            }
        }, FailureSurfaceType.values(), "type_surface_rupture");
        final List2<SafetyFactorSet> safetyFactorSets = new SmartList<>(project.getSafetyFactorSets());
        // null is put first so the combo offers a choice of no set at all.
        safetyFactorSets.add(0, null);
        final UndoableComboBox<SafetyFactorSet> safetyFactorSetComboBox = new UndoableComboBox<>(
                new UndoableComboBox.ObjectSource<SafetyFactorSet>() {
                    @Override
                    public SafetyFactorSet getValue() {
                        return situation.getSafetyFactorSet();
                    }

                    @Override
                    public void setValue(final SafetyFactorSet value) {
                        // The choice is stored on the situation's stage, not on the situation
                        // itself; getValue reads it back through situation.getSafetyFactorSet().
                        situation.getStage().setSelectedSafetyFactorSet(value);
                    }
                }, safetyFactorSets, SafetyFactorSet.class, Resource.getLabel("modification_jeu_coefficient_selectionne"));
        safetyFactorSetComboBox.setRenderer(PropertyPanelUtils.createNameRenderer());
        updaters.add(safetyFactorSetComboBox::updateValueFromSource);

        final JPanel fieldsPanel = new JPanel(new GridLayout(0, 2, 5, 3));
        StagePropertyPanel.addRow(fieldsPanel, Resource.getLabel("nom"), nameField);
        StagePropertyPanel.addRow(fieldsPanel, Resource.getLabel("methode_calcul_situation"), methodComboBox);
        StagePropertyPanel.addRow(fieldsPanel, Resource.getLabel("type_surface_rupture"), surfaceComboBox);
        StagePropertyPanel.addRow(fieldsPanel, Resource.getLabel("jeu_coefficients"), safetyFactorSetComboBox);

        // The start point may be negative, down to -1e10; both coordinates share the upper bound
        // 1e10 fixed in addDoubleField.
        addDoubleField("grille_x_depart", Situation::getStartPointX, Situation::setStartPointX, -1e10);
        addDoubleField("grille_y_depart", Situation::getStartPointY, Situation::setStartPointY, -1e10);
        // The count fields accept 1 to 1000 centres per axis.
        final IntegerField xCountField = new IntegerField(new IntegerField.IntegerSource() {
            @Override
            public int getValue() {
                return situation.getXCenterCount();
            }

            @Override
            public void setValue(final int value) {
                situation.setXCenterCount(value);
            }
        }, 1, 1000, Resource.getLabel("modification_parametre", "%p", Resource.getLabel("grille_nombre_x")));
        final IntegerField yCountField = new IntegerField(new IntegerField.IntegerSource() {
            @Override
            public int getValue() {
                return situation.getYCenterCount();
            }

            @Override
            public void setValue(final int value) {
                situation.setYCenterCount(value);
            }
        }, 1, 1000, Resource.getLabel("modification_parametre", "%p", Resource.getLabel("grille_nombre_y")));
        StagePropertyPanel.addRow(gridPanel, Resource.getLabel("grille_nombre_x"), xCountField);
        StagePropertyPanel.addRow(gridPanel, Resource.getLabel("grille_nombre_y"), yCountField);
        updaters.add(xCountField::updateValueFromSource);
        updaters.add(yCountField::updateValueFromSource);
        // Increments must be at least 0.01, which keeps the grid step strictly positive.
        addDoubleField("grille_pas_x", Situation::getXIncrement, Situation::setXIncrement, 0.01);
        addDoubleField("grille_pas_y", Situation::getYIncrement, Situation::setYIncrement, 0.01);

        // The table model is built on the situation; update() fires a data change so the table
        // rereads the points after edits and undos.
        polygonalSurfaceTable = new XTable(new PolygonalSurfacePointTableModel(situation));
        polygonalSurfaceTable.setDefaultEditor(Double.class, new SmartCellEditor());
        polygonalSurfaceTable.setDefaultRenderer(Double.class,
                new XTable.ColumnedFormattedRenderer(polygonalSurfaceTable.getDirectTableModel()));
        // These two objects are kept only for their constructors' effect on the table, for ENTER
        // and shift ENTER.
        new EditableCellFocusAction(polygonalSurfaceTable, KeyStroke.getKeyStroke("ENTER"));
        new EditableCellFocusAction(polygonalSurfaceTable, KeyStroke.getKeyStroke("shift ENTER"));
        final JButton addPointButton = GUIFactory.createButton(Image.getIcon("add_icon.png"), Resource.getLabel("bouton_ajouter_tip"));
        addPointButton.addActionListener(event -> addPolygonalSurfacePoint());
        final JButton deletePointButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"),
                Resource.getLabel("bouton_supprimer_tip"));
        deletePointButton.addActionListener(event -> deletePolygonalSurfacePoint());
        final JPanel pointButtonsPanel = new JPanel(new GridLayout(0, 1, 2, 2));
        pointButtonsPanel.add(addPointButton);
        pointButtonsPanel.add(deletePointButton);
        final JScrollPane tableScrollPane = new JScrollPane(polygonalSurfaceTable);
        tableScrollPane.setPreferredSize(new Dimension(200, 150));
        polygonalSurfacePanel = new JPanel(new BorderLayout());
        polygonalSurfacePanel.add(tableScrollPane, BorderLayout.CENTER);
        final JPanel eastPanel = new JPanel(new BorderLayout());
        eastPanel.add(pointButtonsPanel, BorderLayout.NORTH);
        polygonalSurfacePanel.add(eastPanel, BorderLayout.EAST);
        polygonalSurfacePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("surface_polygonale")));

        final JButton seismicityButton = GUIFactory.createButton(Resource.getLabel("assistant_sismicite_globale"), null, null);
        // Each click builds a new wizard; nothing from this panel is passed to it.
        seismicityButton.addActionListener(event -> new GlobalSeismicityWizard());

        final JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(fieldsPanel, BorderLayout.NORTH);
        northPanel.add(gridPanel, BorderLayout.CENTER);
        northPanel.add(seismicityButton, BorderLayout.SOUTH);
        final JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(northPanel, BorderLayout.NORTH);
        contentPanel.add(polygonalSurfacePanel, BorderLayout.CENTER);
        final VariabilityPanel variabilityPanel = new VariabilityPanel(situation);
        updaters.add(variabilityPanel::update);
        contentPanel.add(variabilityPanel, BorderLayout.SOUTH);
        // le volet défile quand il est plus haut que la place que lui laisse la fenêtre
        add(PropertyPanelUtils.createVerticalScrollPane(contentPanel), BorderLayout.CENTER);
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
                Resource.getLabel("propriete_situation")));
        // Fills every bound control and sets the two panels' visibility once all updaters are
        // registered, so this call must stay last.
        update();
    }

    /**
     * Ajoute un point à la surface polygonale : après le point choisi, au milieu du segment qui le suit, ou à la fin,
     * un mètre à droite du dernier point (dans les bornes du projet).
     */
    private void addPolygonalSurfacePoint() {
        final int count = situation.getPolygonalSurfacePointCount();
        final int selectedRow = polygonalSurfaceTable.getSelectedRow();
        // Insertion index is right after the selected point, unless the selection is the last
        // point or absent, in which case the point is appended. With 4 points, selecting row 1
        // gives row 2, while selecting row 3 or nothing (-1) gives 4.
        final int row = selectedRow >= 0 && selectedRow < count - 1 ? selectedRow + 1 : count;
        final PolygonalSurfacePoint point;
        // An empty surface starts at the project's left bound with y and pore pressure zero; row
        // is then 0.
        if (count == 0) {
            point = new PolygonalSurfacePoint(project.getXMin(), 0, 0);
        } else if (row < count) {
            final PolygonalSurfacePoint previous = situation.getPolygonalSurfacePoint(row - 1);
            final PolygonalSurfacePoint next = situation.getPolygonalSurfacePoint(row);
            point = new PolygonalSurfacePoint((previous.getX() + next.getX()) / 2, (previous.getY() + next.getY()) / 2,
                    (previous.getPorePressure() + next.getPorePressure()) / 2);
        } else {
            // Appended one metre right of the last point, clamped to the project's right bound,
            // with y and pore pressure copied. With xMax 12, a last x of 10 gives 11 and a last x
            // of 11.5 gives 12.
            final PolygonalSurfacePoint last = situation.getPolygonalSurfacePoint(count - 1);
            point = new PolygonalSurfacePoint(Math.min(last.getX() + 1, project.getXMax()), last.getY(), last.getPorePressure());
        }
        // Two-state edit from false to true. true inserts the captured point at row and false
        // removes that same row, so undo and redo move one instance in and out.
        GeometryPropertyPanel.perform(new ValueEdit<>(false, true, added -> {
            if (added) {
                situation.addPolygonalSurfacePoint(row, point);
            } else {
                situation.removePolygonalSurfacePoint(row);
            }
        }, Resource.getLabel("ajouter_point_surface_polygonale")));
        // Selects the new row and starts editing its column 1.
        PropertyPanelUtils.moveToAndEditCell(polygonalSurfaceTable, row, 1, false);
    }

    /** Retire de la surface polygonale le point choisi dans le tableau. */
    private void deletePolygonalSurfacePoint() {
        final int row = polygonalSurfaceTable.getSelectedRow();
        // No selection (-1) or a row past the last point does nothing.
        if (row < 0 || row >= situation.getPolygonalSurfacePointCount()) {
            return;
        }
        // Captured before removal so that undo puts the same object back at its old index.
        final PolygonalSurfacePoint point = situation.getPolygonalSurfacePoint(row);
        GeometryPropertyPanel.perform(new ValueEdit<>(false, true, deleted -> {
            if (deleted) {
                situation.removePolygonalSurfacePoint(row);
            } else {
                situation.addPolygonalSurfacePoint(row, point);
            }
        }, Resource.getLabel("supprimer_point_surface_polygonale")));
        // Moves the selection on after the removed row.
        PropertyPanelUtils.moveToNextRowAfterDelete(polygonalSurfaceTable, row);
    }

    /**
     * Builds an undoable combo over a fixed value array, with an undo label made from the given
     * key, and registers its refresh.
     */
    private <T> UndoableComboBox<T> comboBox(final UndoableComboBox.ObjectSource<T> source, final T[] values,
            final String labelKey) {
        final UndoableComboBox<T> comboBox = new UndoableComboBox<>(source, values,
                Resource.getLabel("modification_parametre", "%p", Resource.getLabel(labelKey)));
        updaters.add(comboBox::updateValueFromSource);
        return comboBox;
    }

    /**
     * Adds a metre field to gridPanel, so it serves only grid values. min is the caller's lower
     * bound, and 1e10 is the upper bound for all of them.
     */
    private void addDoubleField(final String labelKey, final ToDoubleFunction<Situation> getter,
            final ObjDoubleConsumer<Situation> setter, final double min) {
        final DoubleField field = new DoubleField(new DoubleField.DoubleSource() {
            @Override
            public double getValue() {
                return getter.applyAsDouble(situation);
            }

            @Override
            public void setValue(final double value) {
                setter.accept(situation, value);
            }
        }, min, 1e10, 1, PropertyPanel.METER_FORMATTER,
                Resource.getLabel("modification_parametre", "%p", Resource.getLabel(labelKey)));
        StagePropertyPanel.addRow(gridPanel, Resource.getLabel(labelKey), field);
        updaters.add(field::updateValueFromSource);
    }

    @Override
    public void update() {
        // Replays every refresh callback, the variability panel included.
        for (final Runnable updater : updaters) {
            updater.run();
        }
        // These two types each show exactly one of the two panels; any other type hides both.
        gridPanel.setVisible(situation.getFailureSurfaceType() == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE);
        polygonalSurfacePanel.setVisible(situation.getFailureSurfaceType() == FailureSurfaceType.POLYGONAL_SURFACE);
        polygonalSurfaceTable.getDirectTableModel().fireTableDataChanged();
        // Revalidates after the visibility changes so the layout is recomputed.
        revalidate();
        repaint();
    }

    @Override
    public boolean isCorrect() {
        // Returns false once another project is open, or once no stage of this project still lists
        // the situation, for example after the situation is deleted.
        return project == ProjectUtils.getProject() && project.getStages().stream()
                .anyMatch(stage -> stage.getSituations().contains(situation));
    }

    @Override
    public boolean mustShowWallPanel() {
        // The type is tested for null before isWallCalculation is called on it. The wall panel
        // also needs a selected wall.
        return situation.getWallStabilityCalculationType() != null
                && situation.getWallStabilityCalculationType().isWallCalculation() && situation.getSelectedWall() != null;
    }

    @Override
    public Situation getSituationForWallPanel() {
        return situation;
    }

    @Override
    public boolean shouldChangePropertyPanel(final PropertyPanel currentPropertyPanel) {
        // Keeps the current panel only when it already shows this same situation instance and is
        // still valid; any other panel, or a stale one, is replaced.
        return !(currentPropertyPanel instanceof SituationPropertyPanel
                && ((SituationPropertyPanel) currentPropertyPanel).situation == situation && currentPropertyPanel.isCorrect());
    }
}
