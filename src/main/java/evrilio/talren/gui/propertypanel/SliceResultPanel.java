/*
 * Shows the slice-by-slice data of a situation's critical failure surface in a read-only table. It
 * first decodes the slices when the surface is sliced and they are not yet read. The model exposes
 * column 0 as a 1-based slice number and columns 1 to 12 as consecutive values of each slice
 * array, with unit-suffixed headers and formatters kept in parallel arrays. When there is no
 * sliced surface or its slices are still unread, a message label replaces the table.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JPanel;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.XTable;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.common.task.EndMode;
import evrilio.talren.business.Situation;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.gui.task.DecodeSliceTask;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.kernel.ResultDecoder;

/**
 * Résultats détaillés par tranche de la surface critique d'une situation calculée par une méthode des tranches :
 * géométrie de chaque tranche, poids, surcharge, pression interstitielle, caractéristiques du sol et efforts sur la
 * base. Les tranches sont lues à l'ouverture si elles ne l'ont pas été.
 */
public class SliceResultPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * @param situation la situation calculée
     */
    public SliceResultPanel(Situation situation) {
        super(new BorderLayout());
        FailureSurface critical = situation.getStabilityResultManager().getCriticalFailureSurface();
        // Runs the decoding task, in a task dialog, for the critical surface's number only when
        // its slices are not read yet.
        if (critical instanceof SlicedFailureSurface sliced && !sliced.areSlicesRead()) {
            new TaskDialog(EndMode.CLOSE_IF_NOT_IN_ERROR,
                    new DecodeSliceTask(situation, false, sliced.getSurfaceNumber(), sliced));
        }
        // Checked again after the task: a null or non-sliced surface, or slices still unread,
        // leaves only the message. Past this test, the pattern variable sliced is in scope.
        if (!(critical instanceof SlicedFailureSurface sliced) || !sliced.areSlicesRead()) {
            add(new JLabel(Resource.getLabel("resultats_non_charges")), BorderLayout.NORTH);
            return;
        }
        SliceTableModel tableModel = new SliceTableModel(situation, sliced.getSlices());
        XTable table = new XTable(tableModel);
        // The Double columns (1 to 12) use the model's per-column formatters; column 0 is Integer
        // and is not affected.
        table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(tableModel));
        table.getTableHeader().setReorderingAllowed(false);
        table.setFillsViewportHeight(true);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * @param displayTableType la sorte du tableau des surfaces de la situation
     * @return la clé de l'infobulle du titre des résultats par tranche
     */
    public static String getTitleTooltip(DisplayResultTableType displayTableType) {
        return "resultat_par_tranche_tip";
    }

    /** Une ligne par tranche : son numéro puis ses valeurs, dans l'ordre des rangs de {@link ResultDecoder}. */
    private static final class SliceTableModel extends ReadOnlyDirectTableModel {

        private static final long serialVersionUID = 1L;

        /**
         * One array per slice, in slice order.
         */
        private final Sequence<double[]> slices;
        private final String[] headers;
        private final String[] tooltips;
        /**
         * Parallel to headers, so the same index means the same column. Index 0, the number, has
         * no formatter. Lengths use the metre formatter and both angles the angle formatter, while
         * the unit-dependent formatter serves weight, load, pressure, cohesion and force columns
         * alike.
         */
        private final Formatter[] formatters;

        SliceTableModel(Situation situation, Sequence<double[]> slices) {
            this.slices = slices;
            UnitSystem unitSystem = situation.getStage().getProject().getUnitSystem();
            String length = " (" + unitSystem.getLengthUnitString() + ")";
            String angle = " (" + unitSystem.getAngleUnitString() + ")";
            String force = " (" + unitSystem.getForceUnitString() + ")";
            String pressure = " (" + unitSystem.getPressureUnitString() + ")";
            // Thirteen columns: number, left and right x, top and bottom y, base inclination,
            // weight, load, pore pressure, cohesion, friction angle, normal force and tangential
            // force. Each unit comes from the project's unit system.
            headers = new String[] { Resource.getLabel("numero"), "Xg" + length, "Xd" + length, "Yh" + length,
                    "Yb" + length, "α" + angle, "W" + force, "Q" + force, "u" + pressure, "c" + pressure, "φ" + angle,
                    "N'" + force, "T" + force };
            tooltips = new String[] { Resource.getLabel("numero"), Resource.getLabel("abscisse_gauche_tranche"),
                    Resource.getLabel("abscisse_droite_tranche"), Resource.getLabel("ordonnee_haut_tranche"),
                    Resource.getLabel("ordonnee_base_tranche"), Resource.getLabel("inclinaison_base_tranche"),
                    Resource.getLabel("poids_tranche"), Resource.getLabel("surcharge_tranche"),
                    Resource.getLabel("pression_interstitielle"), Resource.getLabel("cohesion_sol"),
                    Resource.getLabel("angle_frottement_sol"), Resource.getLabel("effort_normal_tranche"),
                    Resource.getLabel("effort_tangent_tranche") };
            Formatter forceFormatter = PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject());
            formatters = new Formatter[] { null, PropertyPanel.METER_FORMATTER, PropertyPanel.METER_FORMATTER,
                    PropertyPanel.METER_FORMATTER, PropertyPanel.METER_FORMATTER, PropertyPanel.ANGLE_FORMATTER,
                    forceFormatter, forceFormatter, forceFormatter, forceFormatter, PropertyPanel.ANGLE_FORMATTER,
                    forceFormatter, forceFormatter };
        }

        @Override
        public int getRowCount() {
            return slices.size();
        }

        @Override
        public int getColumnCount() {
            return headers.length;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return headers[columnIndex];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Integer for the number column, so the Double renderer applies only to the value
            // columns.
            return columnIndex == 0 ? Integer.class : Double.class;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Column 0 is the row index plus one. Column c reads slice array index c - 1 + X_LEFT,
            // so column 1 reads X_LEFT and column 12 reads X_LEFT + 11. Each array must therefore
            // hold the 12 values in header order starting at X_LEFT.
            return columnIndex == 0 ? (Object) (rowIndex + 1) : slices.get(rowIndex)[columnIndex - 1 + ResultDecoder.X_LEFT];
        }

        @Override
        public String[] getTooltips() {
            return tooltips;
        }

        @Override
        public Formatter getFormatterFor(String columnName) {
            // Looks up the header by exact text; returns null for the number column or for an
            // unknown name.
            for (int i = 0; i < headers.length; i++) {
                if (headers[i].equals(columnName)) {
                    return formatters[i];
                }
            }
            return null;
        }

        @Override
        public String getStringForRow(int rowIndex) {
            return "";
        }
    }
}
