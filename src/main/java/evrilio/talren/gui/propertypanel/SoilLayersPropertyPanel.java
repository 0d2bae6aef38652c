/*
 * Lists the project's soil layers with add and delete buttons, and tables the geometry's polygons
 * with the layer assigned to each, editable through a combo whose first entry is null for no
 * layer. Every change is wrapped in a ValueEdit run by GeometryPropertyPanel.perform. An
 * assignment writes the project and every stage together, and a deletion snapshots the zones and
 * per-stage ru values so that undo can restore them. update() rebuilds the list and combo only
 * when the project's layer list has changed, and always refreshes the polygon table, which reads
 * the project directly.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.common.model.DynamicDirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.GeometryEdit;
import evrilio.talren.gui.undo.ValueEdit;

/**
 * Volet des couches de sol du projet : leur liste, l'ajout et la suppression d'une couche, et le tableau des polygones
 * de la géométrie avec la couche de chacun, à choisir (dans le projet et dans toutes ses phases). Choisir un polygone
 * dans le tableau le montre dans le dessin. Chaque changement est une édition annulable.
 */
public class SoilLayersPropertyPanel extends AbstractPropertyPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Mirrors project.getSoilLayers() in order and is rebuilt by update() when the two differ.
     */
    private final DefaultListModel<SoilLayer> soilLayerListModel = new DefaultListModel<>();
    private final JList<SoilLayer> soilLayerList = new JList<>(soilLayerListModel);
    private final PolygonTableModel polygonTableModel = new PolygonTableModel();
    private final XTable polygonTable = new XTable(polygonTableModel);
    /**
     * Cell editor for the layer column. It holds null first, then the layers, and is rebuilt
     * together with the list.
     */
    private final JComboBox<SoilLayer> soilLayerComboBox = new JComboBox<>();

    /** Constructeur. */
    public SoilLayersPropertyPanel() {
        soilLayerList.setCellRenderer(PropertyPanelUtils.createNameRenderer());
        soilLayerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final JButton addButton = GUIFactory.createButton(Image.getIcon("add_icon.png"), Resource.getLabel("ajouter_couche_tip"));
        addButton.addActionListener(event -> addSoilLayer());
        final JButton deleteButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel("supprimer_couche_tip"));
        deleteButton.addActionListener(event -> deleteSoilLayer());
        final JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 2));
        buttonsPanel.add(addButton);
        buttonsPanel.add(deleteButton);
        final JScrollPane soilLayerScrollPane = new JScrollPane(soilLayerList);
        soilLayerScrollPane.setPreferredSize(new Dimension(200, 100));
        final JPanel soilLayerPanel = new JPanel(new BorderLayout());
        soilLayerPanel.add(soilLayerScrollPane, BorderLayout.CENTER);
        soilLayerPanel.add(buttonsPanel, BorderLayout.SOUTH);

        soilLayerComboBox.setRenderer(PropertyPanelUtils.createNameRenderer());
        polygonTable.setDefaultEditor(SoilLayer.class, new DefaultCellEditor(soilLayerComboBox));
        polygonTable.setDefaultRenderer(SoilLayer.class, new DefaultTableCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void setValue(final Object value) {
                // null, meaning no layer, shows as an empty cell.
                setText(value instanceof SoilLayer ? ((SoilLayer) value).getName() : "");
            }
        });
        polygonTable.getTableHeader().setReorderingAllowed(false);
        polygonTable.setFillsViewportHeight(true);
        polygonTable.setRowHeight(22);
        polygonTable.getSelectionModel().addListSelectionListener(event -> {
            // Only rows within the project's polygon count select a polygon in the drawing; -1,
            // meaning nothing selected, is ignored.
            if (polygonTable.getSelectedRow() >= 0 && polygonTable.getSelectedRow() < project.getPolygonCount()) {
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(project.getPolygon(polygonTable.getSelectedRow()));
            }
        });
        final JScrollPane polygonScrollPane = new JScrollPane(polygonTable);
        polygonScrollPane.setPreferredSize(new Dimension(200, 120));
        polygonScrollPane.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("polygones")));

        final JPanel mainPanel = new JPanel(new GridLayout(2, 1, 3, 3));
        mainPanel.add(soilLayerPanel);
        mainPanel.add(polygonScrollPane);
        add(mainPanel, BorderLayout.CENTER);
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("couches_sol")));
        update();
    }

    /** Ajoute une couche de sol, de caractéristiques nulles, à la fin de la liste. */
    private void addSoilLayer() {
        // The first number tried is count + 1, raised until no layer has that exact name. With two
        // layers numbered 1 and 3, 3 is taken, so 4 is used.
        int number = project.getSoilLayerCount() + 1;
        while (hasSoilLayer(Resource.getLabel("couche") + " " + number)) {
            number++;
        }
        final SoilLayer soilLayer = new StandardSoilLayer(project, Resource.getLabel("couche") + " " + number,
                Color.getHSBColor((float) (project.getSoilLayerCount() * 0.618034), 0.45f, 0.9f));
        // Captured now so that redo reinserts the layer at the same position, the end of the list
        // as it was.
        final int index = project.getSoilLayerCount();
        // true adds the layer at index and false removes it; the layers are synchronized after
        // either branch.
        GeometryPropertyPanel.perform(new ValueEdit<>(false, true, added -> {
            if (added) {
                project.addSoilLayer(soilLayer, index);
            } else {
                project.removeSoilLayer(soilLayer);
            }
            project.synchronizeSoilLayers();
        }, Resource.getLabel("ajouter_couche", "%c", soilLayer.getName())));
        // Selects the new layer in the list and scrolls to it.
        soilLayerList.setSelectedValue(soilLayer, true);
    }

    private boolean hasSoilLayer(final String name) {
        // Exact, case-sensitive name match.
        return project.getSoilLayers().stream().anyMatch(soilLayer -> soilLayer.getName().equals(name));
    }

    /**
     * Supprime la couche choisie : les polygones qui l'avaient n'ont plus de couche. Défaite, la suppression remet la
     * couche à sa place, aux polygones qui l'avaient, avec son coefficient ru dans chaque phase.
     */
    private void deleteSoilLayer() {
        final SoilLayer soilLayer = soilLayerList.getSelectedValue();
        if (soilLayer == null) {
            return;
        }
        // The index, zone snapshot and ru values are taken before the deletion, because the undo
        // branch needs the state that the deletion erases.
        final int index = project.getSoilLayers().indexOf2(soilLayer);
        final GeometryEdit.ZoneMemory zones = new GeometryEdit.ZoneMemory(project);
        // One ru value per stage for this layer, keyed by stage.
        final Map<Stage, Double> ruValues = project.getStages().stream()
                .collect(Collectors.toMap(stage -> stage, stage -> stage.getRuValueForLayer(soilLayer)));
        GeometryPropertyPanel.perform(new ValueEdit<>(false, true, deleted -> {
            if (deleted) {
                // A drawing selection on the removed layer is cleared first so that it does not
                // stay selected.
                if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == soilLayer) {
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                }
                project.removeSoilLayer(soilLayer);
                project.synchronizeSoilLayers();
            } else {
                // On undo, the layer is put back in the project and synchronized before the zones
                // and ru values that refer to it are restored.
                project.addSoilLayer(soilLayer, index);
                project.synchronizeSoilLayers();
                zones.restore(true);
                ruValues.forEach((stage, ruValue) -> stage.setRuValueForLayer(soilLayer, ruValue));
            }
        }, Resource.getLabel("supprimer_couche", "%c", soilLayer.getName())));
    }

    /**
     * Donne une couche à un polygone, dans le projet et dans toutes ses phases ; défaite, l'édition remet à chacun sa
     * couche d'avant.
     *
     * @param polygon polygone
     * @param soilLayer couche, ou null
     */
    private void setSoilLayer(final Polygon polygon, final SoilLayer soilLayer) {
        // Index 0 of both layer lists belongs to the project, and index i + 1 belongs to stage i
        // of this list.
        final List2<Stage> stages = new SmartList<>(project.getStages());
        final List2<SoilLayer> oldSoilLayers = new SmartList<>();
        final List2<SoilLayer> newSoilLayers = new SmartList<>();
        // With two stages, old is [the project's layer, stage 0's layer, stage 1's layer] and new
        // is [L, L, L]. Undo writes each old layer back to its own owner.
        oldSoilLayers.add(project.getAffectedSoilLayerForPolygon(polygon));
        newSoilLayers.add(soilLayer);
        for (final Stage stage : stages) {
            oldSoilLayers.add(stage.getAffectedSoilLayerForPolygon(polygon));
            newSoilLayers.add(soilLayer);
        }
        // Applied with the new list on do and redo and with the old one on undo. The project takes
        // index 0 and stage i takes index i + 1.
        GeometryPropertyPanel.perform(new ValueEdit<List2<SoilLayer>>(oldSoilLayers, newSoilLayers, soilLayers -> {
            project.setAffectedSoilLayerForPolygon(polygon, soilLayers.get(0));
            for (int i = 0; i < stages.size(); i++) {
                stages.get(i).setAffectedSoilLayerForPolygon(polygon, soilLayers.get(i + 1));
            }
        }, Resource.getLabel("affecter_couche_polygone", "%p", polygon.getName())));
    }

    @Override
    public void update() {
        final List2<SoilLayer> soilLayers = new SmartList<>(project.getSoilLayers());
        // List equality compares contents in order, so a reordering also triggers the rebuild.
        // Otherwise the list and the combo are left as they are.
        if (!soilLayers.equals(Collections.list(soilLayerListModel.elements()))) {
            // The selection is saved before clear() empties the model and is restored by value
            // afterwards.
            final SoilLayer selected = soilLayerList.getSelectedValue();
            soilLayerListModel.clear();
            soilLayers.forEach(soilLayerListModel::addElement);
            soilLayerComboBox.removeAllItems();
            // null comes first so that a polygon can be given no layer.
            soilLayerComboBox.addItem(null);
            soilLayers.forEach(soilLayerComboBox::addItem);
            soilLayerList.setSelectedValue(selected, true);
        }
        // Always fired, because polygon names and assignments can change without any change to the
        // layer list.
        polygonTableModel.fireTableDataChanged();
        revalidate();
        repaint();
    }

    @Override
    public boolean isCorrect() {
        // Only the project is checked; this panel shows no single object that could disappear.
        return project == ProjectUtils.getProject();
    }

    @Override
    public boolean shouldChangePropertyPanel(final PropertyPanel currentPropertyPanel) {
        // Replaced unless the current panel is already a soil layers panel that is still valid.
        return !(currentPropertyPanel instanceof SoilLayersPropertyPanel) || !currentPropertyPanel.isCorrect();
    }

    /** Polygones du projet : nom et couche de sol (dans le projet), à choisir. */
    private final class PolygonTableModel extends PassiveDirectTableModel implements DynamicDirectTableModel {

        private static final long serialVersionUID = 1L;

        private final String[] headers = {Resource.getLabel("polygone"), Resource.getLabel("couche")};

        @Override
        public int getRowCount() {
            // One row per project polygon, in project order, read from the project on every call.
            return project.getPolygonCount();
        }

        @Override
        public int getColumnCount() {
            return headers.length;
        }

        @Override
        public String getColumnName(final int column) {
            return headers[column];
        }

        @Override
        public Class<?> getColumnClass(final int column) {
            return column == 0 ? String.class : SoilLayer.class;
        }

        @Override
        public Object getValueAt(final int row, final int column) {
            final Polygon polygon = project.getPolygon(row);
            // Column 1 shows the project-level assignment only; the stage assignments are not
            // shown.
            return column == 0 ? polygon.getName() : project.getAffectedSoilLayerForPolygon(polygon);
        }

        @Override
        public boolean isCellEditable(final int row, final int column) {
            // Only the layer column is editable.
            return column == 1;
        }

        @Override
        public void setValueAt(final Object value, final int row, final int column) {
            final Polygon polygon = project.getPolygon(row);
            // Identity comparison, so choosing the layer already assigned creates no undo entry.
            if (value != project.getAffectedSoilLayerForPolygon(polygon)) {
                setSoilLayer(polygon, (SoilLayer) value);
            }
        }

        @Override
        public String[] getTooltips() {
            // The column tooltips are the headers themselves.
            return headers;
        }

        @Override
        public Formatter getFormatterFor(final String columnName) {
            return null;
        }

        @Override
        public String getStringForRow(final int row) {
            return "";
        }

        @Override
        public Sorter<?>[] getAvailableSorters() {
            // No sorter is offered, so rows keep project order, which matches the row index used
            // by getValueAt and setValueAt.
            return new Sorter<?>[0];
        }
    }
}
