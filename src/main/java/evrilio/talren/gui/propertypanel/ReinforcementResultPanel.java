package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.common.task.EndMode;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.StressTableModel;
import evrilio.talren.gui.task.DecodeAllReinforcementStressesTask;
import evrilio.talren.gui.task.ExportStressesTask;
import evrilio.talren.gui.task.TaskDialog;

/**
 * Résultats détaillés par renforcement : pour chaque surface de rupture, l'effort mobilisé dans chaque
 * renforcement activé et les indices du critère qui le limite (infobulles des colonnes ITR et IPTR). Les efforts
 * sont lus à l'ouverture s'ils ne l'ont pas été ; le tableau s'exporte vers le presse-papiers ou Excel.
 */
public class ReinforcementResultPanel extends AbstractReinforcementStressTabPanel {

    private static final long serialVersionUID = 1L;

    /** Colonnes des indices ITR et IPTR du modèle {@link StressTableModel}. */
    private static final int ITR_COLUMN = 4;
    private static final int IPTR_COLUMN = 5;

    /**
     * @param situation la situation calculée
     */
    public ReinforcementResultPanel(Situation situation) {
        super(situation);
        // The efforts are decoded only if some surface has not been read yet.
        if (!areStressesRead()) {
            new TaskDialog(EndMode.CLOSE_IF_NOT_IN_ERROR, new DecodeAllReinforcementStressesTask(situation));
        }
        // The check is repeated after the decode task, which may fail or be stopped. In that case
        // only a message is shown, with no table and no export buttons.
        if (!areStressesRead()) {
            add(new JLabel(Resource.getLabel("resultats_non_charges")), BorderLayout.NORTH);
            return;
        }
        final StressTableModel tableModel = new StressTableModel(situation);
        XTable table = new XTable(tableModel) {
            private static final long serialVersionUID = 1L;

            @Override
            public String getToolTipText(MouseEvent event) {
                // rowAtPoint gives -1 outside the rows, and the test below rejects that.
                int row = rowAtPoint(event.getPoint());
                // The view column is converted to the model column, so the constants are model
                // indices.
                int column = convertColumnIndexToModel(columnAtPoint(event.getPoint()));
                if (row >= 0 && (column == ITR_COLUMN || column == IPTR_COLUMN)) {
                    // The ITR and IPTR cells must hold a Number; its integer value selects the
                    // tooltip text.
                    int code = ((Number) tableModel.getValueAt(row, column)).intValue();
                    return column == ITR_COLUMN ? getTooltipForITR(code) : getTooltipForIPTR(code);
                }
                return super.getToolTipText(event);
            }
        };
        // Double cells are formatted column by column by the table model.
        table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(tableModel));
        // Column reordering is turned off, so the header keeps the model's column order.
        table.getTableHeader().setReorderingAllowed(false);
        table.setFillsViewportHeight(true);
        add(new JScrollPane(table), BorderLayout.CENTER);

        JButton copyButton = GUIFactory.createButton(Image.getIcon("export_clipboard_icon.png"),
                Resource.getLabel("exporter_presse_papiers"));
        // false exports to the clipboard; true, below, exports to Excel.
        copyButton.addActionListener(event -> new TaskDialog(EndMode.CLOSE_IF_NOT_IN_ERROR, new ExportStressesTask(tableModel, false)));
        JButton excelButton = GUIFactory.createButton(Image.getIcon("export_excel_icon.png"), Resource.getLabel("exporter_excel"));
        excelButton.addActionListener(event -> new TaskDialog(EndMode.CLOSE_IF_NOT_IN_ERROR, new ExportStressesTask(tableModel, true)));
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(copyButton);
        buttonPanel.add(excelButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /** @return vrai si les efforts de toutes les surfaces de rupture ont été lus */
    private boolean areStressesRead() {
        // A situation with no failure surface counts as read.
        for (FailureSurface failureSurface : situation.getStabilityResultManager().getFailureSurfaces()) {
            if (!failureSurface.areReinforcementStressesRead()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param displayTableType la sorte du tableau des surfaces de la situation
     * @return la clé de l'infobulle du titre des résultats par renforcement
     */
    public static String getTitleTooltip(DisplayResultTableType displayTableType) {
        // The same key is returned for every table type.
        return "resultat_par_renforcement_tip";
    }
}
