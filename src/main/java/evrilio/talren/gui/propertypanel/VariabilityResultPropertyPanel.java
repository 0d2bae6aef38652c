/*
 * Shows the results of a situation's variability study, under a title with a back button to the
 * situation's property panel. update empties the content panel and rebuilds it from the
 * situation's VariabilityResultManager: a message when there is no result or no run, otherwise a
 * statistics panel computed from F of each run and a table with one row per run. isCorrect keeps
 * the panel valid only while the situation still belongs to a stage of the current project.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.variability.VariabilityResult;

/**
 * Volet des résultats de l'étude de variabilité d'une situation : statistiques du coefficient de sécurité sur les
 * calculs de l'étude (nombre, moyenne, écart-type, extrêmes, part des calculs où F &lt; 1) et tableau des calculs
 * (valeurs des paramètres variables et F obtenu).
 */
public class VariabilityResultPropertyPanel extends AbstractPropertyPanel {

    private static final long serialVersionUID = 1L;

    private final Situation situation;
    /**
     * Emptied and refilled on each update; the back button and title around it are built once.
     */
    private final JPanel contentPanel = new JPanel(new BorderLayout(0, 10));

    /**
     * @param situation la situation dont l'étude de variabilité a des résultats
     */
    public VariabilityResultPropertyPanel(Situation situation) {
        this.situation = situation;
        BackButtonAndTitlePanel englobingPanel = new BackButtonAndTitlePanel();
        englobingPanel.setTitle(GUIFactory.createLabel("analyse_parametrique_variabilite", null));
        englobingPanel.setPropertyPanelForBackButton(new SituationPropertyPanel(situation));
        englobingPanel.add(contentPanel, BorderLayout.CENTER);
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
                Resource.getLabel("propriete_situation")));
        add(englobingPanel, BorderLayout.CENTER);
        // Fills the content at once, so the panel is complete when shown.
        update();
    }

    @Override
    public void update() {
        contentPanel.removeAll();
        VariabilityResult result = situation.getVariabilityResultManager().getContent();
        // This guard also keeps createStatisticsPanel from running with zero runs, where the mean
        // and the failure share would divide by zero.
        if (result == null || result.getRunCount() == 0) {
            contentPanel.add(new JLabel(Resource.getLabel("resultats_non_charges")), BorderLayout.NORTH);
        } else {
            contentPanel.add(createStatisticsPanel(result), BorderLayout.NORTH);
            RunTableModel tableModel = new RunTableModel(result);
            XTable table = new XTable(tableModel);
            table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(tableModel));
            table.getTableHeader().setReorderingAllowed(false);
            table.setFillsViewportHeight(true);
            contentPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        }
        // Children were replaced, so layout and painting must be redone for them to appear.
        contentPanel.revalidate();
        contentPanel.repaint();
    }

    /** @return les statistiques de F sur les calculs de l'étude */
    private static JPanel createStatisticsPanel(VariabilityResult result) {
        int count = result.getRunCount();
        // First pass: sum, extremes and the count of runs with F below 1; the mean it gives is
        // needed before the second pass can sum squared deviations.
        double sum = 0, min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        int failures = 0;
        for (int run = 0; run < count; run++) {
            double f = result.getF(run);
            sum += f;
            min = Math.min(min, f);
            max = Math.max(max, f);
            // Strictly below 1: a run with F exactly 1 is not counted as a failure.
            if (f < 1) {
                failures++;
            }
        }
        double mean = sum / count;
        double squares = 0;
        for (int run = 0; run < count; run++) {
            squares += (result.getF(run) - mean) * (result.getF(run) - mean);
        }
        // Sample standard deviation, dividing by count - 1; a single run gives 0 instead of
        // dividing by zero. For F = 0.9, 1.1, 1.3: mean 1.1, squares 0.04 + 0 + 0.04 = 0.08, 0.08
        // / 2 = 0.04, deviation 0.2, and one failure out of three gives 100 × 1 / 3 ≈ 33.33 before
        // formatting.
        double standardDeviation = count > 1 ? Math.sqrt(squares / (count - 1)) : 0;
        JPanel panel = new JPanel(new GridLayout(0, 2, 10, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Each row pairs a resource key, turned into a label in the loop below, with its already
        // formatted value.
        String[][] rows = { { "nombre_calculs", String.valueOf(count) },
                { "f_moyen", PropertyPanelUtils.formatSafetyCoefficient(mean) },
                { "ecart_type_f", PropertyPanelUtils.formatSafetyCoefficient(standardDeviation) },
                { "f_min", PropertyPanelUtils.formatSafetyCoefficient(min) },
                { "f_max", PropertyPanelUtils.formatSafetyCoefficient(max) },
                { "probabilite_f_inferieur_1", GUIFactory.DECIMAL_FORMATTER_0.format(100.0 * failures / count) + " %" } };
        for (String[] row : rows) {
            panel.add(new JLabel(Resource.getLabel(row[0])));
            panel.add(new JLabel(row[1]));
        }
        return panel;
    }

    @Override
    public boolean isCorrect() {
        // Identity search through every situation of every stage; once the situation is removed
        // from the project, the panel is no longer valid.
        for (Stage stage : ProjectUtils.getProject().getStages()) {
            for (Situation aSituation : stage.getSituations()) {
                if (aSituation == situation) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Une ligne par calcul : son numéro, les valeurs des paramètres variables puis F. */
    private static final class RunTableModel extends ReadOnlyDirectTableModel {

        private static final long serialVersionUID = 1L;

        private final VariabilityResult result;
        private final String[] headers;

        RunTableModel(VariabilityResult result) {
            this.result = result;
            int parameterCount = result.getParameterNames().size();
            // One column for the run number, one per variable parameter, one for F: with two
            // parameters there are four columns, F at index 3.
            headers = new String[parameterCount + 2];
            headers[0] = Resource.getLabel("numero");
            for (int i = 0; i < parameterCount; i++) {
                headers[i + 1] = result.getParameterNames().get(i);
            }
            headers[parameterCount + 1] = Resource.getLabel("f_total");
        }

        @Override
        public int getRowCount() {
            return result.getRunCount();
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
            return columnIndex == 0 ? Integer.class : Double.class;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                // Runs are numbered from 1 while result indexes start at 0.
                return rowIndex + 1;
            }
            // Parameter columns are shifted by one for the number column: column 1 reads parameter
            // 0.
            return columnIndex == headers.length - 1 ? result.getF(rowIndex) : result.getParameterValue(rowIndex, columnIndex - 1);
        }

        @Override
        public String[] getTooltips() {
            return headers;
        }

        @Override
        public Formatter getFormatterFor(String columnName) {
            // Chosen by header name: the F column gets the safety coefficient format, every other
            // column the three-decimal one.
            return columnName.equals(headers[headers.length - 1]) ? PropertyPanel.SAFETY_COEFFICIENT_FORMATTER
                    : GUIFactory.DECIMAL_FORMATTER_000;
        }

        @Override
        public String getStringForRow(int rowIndex) {
            return "";
        }
    }
}
