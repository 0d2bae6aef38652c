package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import evrilio.common.XTable;
import evrilio.common.model.DirectTableModel;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.UpdateType;

/**
 * Résultats détaillés par surface de rupture d'une situation : une ligne par surface, la surface critique sur
 * fond coloré. Choisir une ligne choisit la surface, que le panneau graphique met en évidence.
 */
public class SurfaceResultPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Couleur de fond de la ligne de la surface critique. */
    public static final Color CRITICAL_SURFACE_HIGHLIGHT_COLOR = new Color(255, 210, 200);

    /**
     * Tableau des surfaces, la surface choisie étant celle que le gestionnaire de résultats retient.
     * @param displayTableType la sorte du tableau
     * @param situation la situation calculée
     */
    public SurfaceResultPanel(DisplayResultTableType displayTableType, Situation situation) {
        // The rank of the selected surface is passed to the other constructor, which selects
        // nothing when the rank is negative or past the last row.
        this(displayTableType, situation, situation.getStabilityResultManager().getFailureSurfaces()
                .indexOf2(situation.getStabilityResultManager().getSelectedFailureSurface()));
    }

    /**
     * @param displayTableType la sorte du tableau
     * @param situation la situation calculée
     * @param selectedFailureSurfaceIndex le rang de la surface à choisir, ou -1
     */
    public SurfaceResultPanel(DisplayResultTableType displayTableType, final Situation situation,
            int selectedFailureSurfaceIndex) {
        super(new BorderLayout());
        final StabilityResultManager resultManager = situation.getStabilityResultManager();
        DirectTableModel tableModel = displayTableType.createTableModel(situation);
        final XTable table = new XTable(tableModel);
        XTable.ColumnedFormattedRenderer renderer = new XTable.ColumnedFormattedRenderer(tableModel) {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getTableCellRendererComponent(JTable aTable, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                // One renderer serves every cell, so the background is reset on each call;
                // otherwise a row would keep the highlight colour from the cell drawn before it.
                // Selected rows keep the table's selection colour.
                if (!isSelected) {
                    // The critical surface is found by identity, not equality.
                    setBackground(resultManager.getFailureSurface(row) == resultManager.getCriticalFailureSurface()
                            ? CRITICAL_SURFACE_HIGHLIGHT_COLOR : aTable.getBackground());
                }
                return super.getTableCellRendererComponent(aTable, value, isSelected, hasFocus, row, column);
            }
        };
        // The renderer is registered for all three column classes so the critical row is coloured
        // across every column.
        table.setDefaultRenderer(Object.class, renderer);
        table.setDefaultRenderer(Double.class, renderer);
        table.setDefaultRenderer(Integer.class, renderer);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setPreferredScrollableViewportSize(new Dimension(50, 70));
        table.setFillsViewportHeight(true);
        // The initial selection is made before the listener is added below, so it fires no
        // graphics refresh. The range check lets a rank of -1 select nothing.
        if (selectedFailureSurfaceIndex >= 0 && selectedFailureSurfaceIndex < table.getRowCount()) {
            table.getSelectionModel().setSelectionInterval(selectedFailureSurfaceIndex, selectedFailureSurfaceIndex);
            // The listener is not attached yet, so the manager is told about the initial selection
            // directly.
            resultManager.setSelectedFailureSurface(resultManager.getFailureSurface(selectedFailureSurfaceIndex));
            table.scrollRectToVisible(table.getCellRect(selectedFailureSurfaceIndex, 0, true));
        }
        table.getSelectionModel().addListSelectionListener(event -> {
            // Events sent while the selection is still being dragged are ignored. Only the final
            // row updates the manager and redraws.
            if (!event.getValueIsAdjusting()) {
                int row = table.getSelectedRow();
                // Clearing the selection clears the manager's selected surface.
                resultManager.setSelectedFailureSurface(row < 0 ? null : resultManager.getFailureSurface(row));
                MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);
            }
        });
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * @param displayTableType la sorte du tableau des surfaces
     * @return la clé de l'infobulle du titre du tableau
     */
    public static String getTitleTooltip(DisplayResultTableType displayTableType) {
        // The same key is returned whatever the table type.
        return "resultat_par_surface_tip";
    }
}
