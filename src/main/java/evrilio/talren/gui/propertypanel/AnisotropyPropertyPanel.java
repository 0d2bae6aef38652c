/*
 * Shows and edits the anisotropy of one soil layer: an on/off check box, a table of angle and
 * cohesion points, and a curve of the same points. The table model keeps no copy and reads the
 * layer on every call. Each change to the points, whether a cell edit, an addition or a deletion,
 * follows the same path: getValues copies the layer's points, the copy is modified, and setValues
 * records old and new lists in an undoable edit, applies it, then refreshes the whole main frame.
 * update() re-reads the check box, the table and the curve from the layer, and isCorrect tells
 * whether the panel still matches the current project.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.AnisotropyValue;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.ChartInfo;
import evrilio.talren.gui.ChartInfoBuilder;
import evrilio.talren.gui.Curve;
import evrilio.talren.gui.CurvePanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.ValueEdit;
import evrilio.talren.gui.undo.component.UndoableCheckBox;

/**
 * Volet de l'anisotropie de la cohésion d'une couche de sol : son activation, et la cohésion selon l'inclinaison de
 * la surface de rupture, en tableau (points ajoutés, modifiés, supprimés) et en courbe. Chaque changement des points
 * est une édition annulable.
 */
public class AnisotropyPropertyPanel extends AbstractPropertyPanel {

    private static final long serialVersionUID = 1L;

    /** Taille des courbes des volets de la couche de sol. */
    public static final Dimension CURVE_PANEL_DIMENSION = new Dimension(300, 250);

    private final SoilLayer soilLayer;
    private final UndoableCheckBox anisotropyCheckBox;
    private final XTable table;
    private final JButton deleteButton;
    private final ChartInfo chartInfo;
    private final CurvePanel curvePanel;

    /** @param soilLayer couche de sol */
    public AnisotropyPropertyPanel(final SoilLayer soilLayer) {
        this.soilLayer = soilLayer;
        final BackButtonAndTitlePanel mainPanel = new LayoutWithBackButtonPanel(
                GUIFactory.createLabel("anisotropie", (String) null), new SoilLayerPropertyPanel(soilLayer));
        // The check box reads and writes the layer's flag only through this source, which is what
        // lets update() re-read it with updateValueFromSource.
        anisotropyCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
            @Override
            public boolean getValue() {
                return soilLayer.isAnisotropy();
            }

            @Override
            public void setValue(final boolean value) {
                soilLayer.setAnisotropy(value);
            }
        }, Resource.getLabel("anisotropie"), Resource.getLabel("modification_parametre", "%p", Resource.getLabel("anisotropie")));
        // Because the model reads the layer directly, a change made through setValues needs only
        // fireTableDataChanged to show up in the table.
        table = new XTable(new PassiveDirectTableModel() {
            private static final long serialVersionUID = 1L;

            @Override
            public int getRowCount() {
                return soilLayer.getAnisotropyValueCount();
            }

            @Override
            public int getColumnCount() {
                return 2;
            }

            @Override
            public String getColumnName(final int column) {
                return Resource.getLabel(column == 0 ? "angle" : "cohesion_sol");
            }

            @Override
            public Class<?> getColumnClass(final int column) {
                return Double.class;
            }

            @Override
            public boolean isCellEditable(final int row, final int column) {
                return true;
            }

            @Override
            public Object getValueAt(final int row, final int column) {
                return column == 0 ? soilLayer.getAnisotropyValue(row).getAngle() : soilLayer.getAnisotropyValue(row).getCohesion();
            }

            @Override
            public void setValueAt(final Object value, final int row, final int column) {
                // Both columns are declared as Double and edited with SmartCellEditor, so the
                // value is taken as a Number.
                final double number = ((Number) value).doubleValue();
                final AnisotropyValue old = soilLayer.getAnisotropyValue(row);
                final List2<AnisotropyValue> values = getValues();
                // The edited component is clamped and the other one is kept from the old point: an
                // angle of 120 becomes 90 and one of -100 becomes -90, while a cohesion of -5
                // becomes 0. The whole list is replaced, so the undo edit holds both complete
                // lists.
                values.set(row, column == 0 ? new AnisotropyValue(Math.max(-90, Math.min(90, number)), old.getCohesion())
                        : new AnisotropyValue(old.getAngle(), Math.max(0, number)));
                setValues(values);
            }

            @Override
            public String[] getTooltips() {
                return new String[] {Resource.getLabel("angle"), Resource.getLabel("cohesion_sol")};
            }

            @Override
            public Formatter getFormatterFor(final String columnName) {
                // The column is identified by comparing its name with the label of column 0; the
                // cohesion formatter depends on the unit system of the project held by the panel.
                return columnName.equals(getColumnName(0)) ? PropertyPanel.ANGLE_FORMATTER
                        : PropertyPanelUtils.getSystemUnitDependantFormatter(project);
            }

            @Override
            public String getStringForRow(final int row) {
                return "";
            }

            @Override
            public Sorter<?>[] getAvailableSorters() {
                // No sorters are offered, so a table row index always matches the index in the
                // layer's list, which setValueAt and the delete button rely on.
                return new Sorter[0];
            }
        });
        // Every column is of class Double, so this renderer and editor serve the whole table.
        table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(table.getDirectTableModel()));
        table.setDefaultEditor(Double.class, new SmartCellEditor());

        final JButton addButton = GUIFactory.createButton(null, Image.getIcon("add_icon.png"), Resource.getLabel("bouton_ajouter_tip"));
        addButton.addActionListener(event -> {
            // un point de plus, 10° au-dessus du dernier, à la cohésion de la couche
            final List2<AnisotropyValue> values = getValues();
            // For example, a last angle of 85 gives min(90, 95) = 90, and an empty list starts at
            // 0. Once the last point is at 90, each further click adds another point at 90.
            final double angle = values.isEmpty() ? 0 : Math.min(90, values.getLast().getAngle() + 10);
            values.add(new AnisotropyValue(angle, soilLayer.getCohesion()));
            setValues(values);
        });
        deleteButton = GUIFactory.createButton(null, Image.getIcon("delete_trash_icon.png"), Resource.getLabel("bouton_supprimer_tip"));
        // The button stays disabled until a row is selected; the listener below keeps it in step
        // with the selection.
        deleteButton.setEnabled(false);
        table.getSelectionModel().addListSelectionListener(event -> deleteButton.setEnabled(table.getSelectedRow() >= 0));
        deleteButton.addActionListener(event -> {
            final List2<AnisotropyValue> values = getValues();
            // The selected row is used directly as a list index, which holds because the rows are
            // never sorted.
            values.remove(table.getSelectedRow());
            setValues(values);
        });
        final JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(addButton);
        buttonsPanel.add(deleteButton);

        // The same chart settings are reused by update() when the chart is rebuilt.
        chartInfo = ChartInfoBuilder.builder().setChartLayout(ChartInfo.ChartLayout.CHART_WITH_TOP_MARGIN)
                .setPointSelector(CurvePanel.ALL_POINTS_SELECTOR).build();
        curvePanel = new CurvePanel(Resource.getLabel("anisotropie"), Resource.getLabel("angle"),
                Resource.getLabel("cohesion_sol"), createCurve(), chartInfo);
        // update() repeats these two calls after setChart, so the rebuilt chart also has no title
        // or legend.
        curvePanel.setChartTitle(null);
        curvePanel.getChart().removeLegend();
        curvePanel.setPreferredSize(CURVE_PANEL_DIMENSION);

        final JScrollPane tableScrollPane = new JScrollPane(table);
        tableScrollPane.setPreferredSize(new Dimension(200, 100));
        final JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(anisotropyCheckBox, BorderLayout.WEST);
        northPanel.add(buttonsPanel, BorderLayout.EAST);
        final JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(northPanel, BorderLayout.NORTH);
        contentPanel.add(tableScrollPane, BorderLayout.CENTER);
        contentPanel.add(curvePanel, BorderLayout.SOUTH);
        mainPanel.add(new JScrollPane(contentPanel), BorderLayout.CENTER);
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
                Resource.getLabel("propriete_couche") + " – " + soilLayer.getName()));
        add(mainPanel);
    }

    /** @return une copie des valeurs d'anisotropie de la couche */
    private List2<AnisotropyValue> getValues() {
        // Working on a copy leaves the layer untouched until setValues; the same copy also serves
        // as the old value of the undo edit.
        final List2<AnisotropyValue> values = new SmartList<>();
        for (int i = 0; i < soilLayer.getAnisotropyValueCount(); i++) {
            values.add(soilLayer.getAnisotropyValue(i));
        }
        return values;
    }

    /** @param values nouvelles valeurs d'anisotropie, données à la couche par une édition annulable */
    private void setValues(final Sequence<AnisotropyValue> values) {
        // getValues() is evaluated before doo() applies the new list, so the edit records the
        // layer's points as they were; doo() returns the edit, which is then added to the undo
        // manager.
        MainFrame.getMainFrame().getUndoManager().addEdit(new ValueEdit<Sequence<AnisotropyValue>>(getValues(), values,
                soilLayer::setAnisotropyValues, Resource.getLabel("modification_parametre", "%p", Resource.getLabel("anisotropie"))).doo());
        // The whole main frame is refreshed so that every view shows the new points.
        MainFrame.getMainFrame().updateAll();
    }

    /** @return la courbe de la cohésion selon l'angle */
    private Curve createCurve() {
        // One point per value, in the layer's order, with the angle on x and the cohesion on y.
        final List2<Point2D> points = new SmartList<>();
        for (final AnisotropyValue value : getValues()) {
            points.add(new Point2D.Double(value.getAngle(), value.getCohesion()));
        }
        return new Curve("c", points, Resource.getLabel("angle"), Resource.getLabel("cohesion_sol"));
    }

    @Override
    public void update() {
        anisotropyCheckBox.updateValueFromSource();
        // The table is refreshed only after the check box is re-read, and the curve is rebuilt
        // from the layer's current points.
        table.getDirectTableModel().fireTableDataChanged();
        curvePanel.setChart(Resource.getLabel("anisotropie"), new Curve[] {createCurve()}, chartInfo);
        curvePanel.setChartTitle(null);
        curvePanel.getChart().removeLegend();
    }

    @Override
    public boolean isCorrect() {
        // Returns false once another project has become current or the layer has been removed from
        // this one; the projects are compared by identity.
        return project == ProjectUtils.getProject() && project.getSoilLayers().contains(soilLayer);
    }
}
