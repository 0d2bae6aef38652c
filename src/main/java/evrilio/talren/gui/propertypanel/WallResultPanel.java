/*
 * Builds a two-tab results view for a wall situation. The first tab holds an actions table whose
 * ActionResultTableModel reads the situation through the supplier; the table sets renderers by
 * column class, registers Enter and Shift+Enter actions, and selects a cell when it gains focus
 * with nothing selected. The second tab holds a nested tabbed pane with two empty panels, one for
 * all combinations and one for results per combination. update() has no body, so the panel fills
 * nothing in itself.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.tablemodel.ActionResultTableModel;
import evrilio.talren.gui.tablemodel.FoxtaRenderer;

public class WallResultPanel extends JPanel
{
    private final Supplier<Situation> situationProvider;

    private final GUIFactory.PJTabbedPane tabbedPane;
    
    private final GUIFactory.PJTabbedPane wallJustificationTabbedPane;

    /**
     * Kept as fields so the focus listener and later code can refer to the table and its scroll
     * pane after construction.
     */
    private final XTable actionResultTable;
    private final JScrollPane actionResultTableScrollPane;

    public WallResultPanel(Supplier<Situation> situationProvider)
    {
        super (new BorderLayout());
        this.situationProvider = situationProvider;

        tabbedPane = new GUIFactory.PJTabbedPane();
        this.add(tabbedPane, BorderLayout.CENTER);

        // tab "action"
        JPanel actionResultPanel = new JPanel(new MeshLayout(1, 1));
        tabbedPane.addTab(Resource.getLabel("actions"), actionResultPanel);

        // tab "Justification ouvrage"
        JPanel wallJustificationResultPanel = new JPanel(new MeshLayout(1, 1));
        tabbedPane.addTab(Resource.getLabel("justification_ouvrage"), wallJustificationResultPanel);


        // actions
        ActionResultTableModel actionResultTableModel = new ActionResultTableModel(
            situationProvider);

        actionResultTable = new XTable(actionResultTableModel);
        // The two EditableCellFocusAction instances are not stored, so any effect they have on
        // Enter and Shift+Enter comes from what their constructors do to the table.
        new EditableCellFocusAction(actionResultTable, KeyStroke.getKeyStroke("ENTER"));
        new EditableCellFocusAction(actionResultTable, KeyStroke.getKeyStroke(
            "shift ENTER"));

        // Renderers are chosen by column class: Double cells use the model-aware formatted
        // renderer, String cells are left-aligned and Integer cells are centred.
        actionResultTable.setDefaultRenderer(Double.class, new XTable
            .ColumnedFormattedRenderer(
            actionResultTableModel));
        actionResultTable.setDefaultRenderer(String.class, new FoxtaRenderer(SwingConstants
            .LEFT));
        actionResultTable.setDefaultRenderer(Integer.class, new FoxtaRenderer(SwingConstants
            .CENTER));

        actionResultTableScrollPane = new JScrollPane(actionResultTable);
        actionResultTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(
            15, 15));
        actionResultTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15,
            15));
        actionResultTableScrollPane.setBorder(BorderFactory.createTitledBorder(
            Resource.getLabel("resultats_lies_actions")));

        // A small preferred viewport of 50 by 70 keeps the table from forcing a large scroll pane.
        // Fills-viewport-height makes the table cover the whole viewport even when it has few
        // rows.
        actionResultTable.setPreferredScrollableViewportSize(new Dimension(50, 70));
        actionResultTable.setFillsViewportHeight(true);
        // Columns keep the order the model gives them, but the user may still resize them.
        actionResultTable.getTableHeader().setReorderingAllowed(false);
        actionResultTable.getTableHeader().setResizingAllowed(true);
        actionResultTable.setRowHeight(20);
        actionResultTable.addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                try
                {
                    // Acts only when no row is selected and the model has rows. It then selects
                    // row 0, column 1; with toggle true and extend false this selects the cell,
                    // because the selection is empty at that point.
                    if (actionResultTable.getSelectionModel().isSelectionEmpty() &&
                        actionResultTable.getModel().getRowCount() > 0)
                    {
                        actionResultTable.changeSelection(0, 1, true, false);
                    }
                }
                catch (Exception e1)
                {
                }
            }
        });
        // Runs once at construction. sizeWidthToFit sets each column to the width its header
        // renderer prefers, not to the width of its cell contents.
        initColumnWidth(actionResultTable);

        actionResultPanel.add(actionResultTableScrollPane, new MeshLayout.MeshZone(
            0, 0, 1, 1));
        
        
        // Justification ouvrage
        wallJustificationTabbedPane = new GUIFactory.PJTabbedPane();

        // The nested tabbed pane fills the single 1 by 1 mesh cell of the justification tab.
        wallJustificationResultPanel.add(wallJustificationTabbedPane, new MeshLayout.MeshZone(0, 0, 1, 1));
        
        // Both nested tabs receive empty 1 by 1 mesh panels; nothing is added to them here.
        JPanel allCombinationsPanel = new JPanel(new MeshLayout(1, 1));
        wallJustificationTabbedPane.addTab(Resource.getLabel("toutes_combinaisons"), allCombinationsPanel);

        JPanel combinationPanel = new JPanel(new MeshLayout(1, 1));
        wallJustificationTabbedPane.addTab(Resource.getLabel("resultats_par_combinaison"), combinationPanel);
    }

    private void initColumnWidth(XTable table)
    {
        TableColumn column = null;
        for (int i = 0; i < table.getColumnCount(); i++) {
            column = table.getColumnModel().getColumn(i);
            column.sizeWidthToFit();
        }
    }

    public void update()
    {
    }
}
