package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import evrilio.common.Common;
import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.ProgressMonitor;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.common.task.EndMode;
import evrilio.common.task.Task;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.file.Config;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.task.SimpleDecodeResultTask;
import evrilio.talren.gui.task.TaskDialog;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Résumé des résultats du projet : pour chaque situation calculée, la surface critique et ses
 * coefficients de sécurité, exportables vers le presse-papiers ou vers un classeur Excel. Les méthodes
 * d'exportation servent aussi aux autres tableaux du programme.
 */
public class SummaryWizard extends LoggedDialog {

    /**
     * Construit et affiche (modal) le résumé des résultats ; les résultats présents sur disque et non
     * encore lus sont lus d'abord.
     */
    public SummaryWizard() {
        // Modal dialog: setVisible(true) at the end of this constructor returns only once the
        // dialog is closed.
        super(MainFrame.getMainFrame(), Resource.getLabel("resultat_resume"), true);
        final List2<Task> decodingTasks = new SmartList<>();
        for (Stage stage : ProjectUtils.getProject().getStages()) {
            for (Situation situation : stage.getSituations()) {
                // Only situations whose results are not in memory yet but whose result files exist
                // are read; the others are left as they are.
                if (!situation.getStabilityResultManager().areResultsLoaded() && situation.getStabilityResultManager().resultFilesExist()) {
                    decodingTasks.add(new SimpleDecodeResultTask(situation, false));
                }
            }
        }
        // The reading runs before the table model is built, because the model keeps only
        // situations whose results are loaded at that moment.
        if (!decodingTasks.isEmpty()) {
            new TaskDialog(EndMode.CLOSE_IF_NOT_IN_ERROR, decodingTasks.toArray(new Task[decodingTasks.size()]));
        }

        final SummaryTableModel tableModel = new SummaryTableModel();
        final XTable table = new XTable(tableModel);
        table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(tableModel));
        table.getTableHeader().setReorderingAllowed(false);
        table.setRowHeight(20);

        final JButton clipboardButton = GUIFactory.createButton(Image.getIcon("export_clipboard_icon.png"), Resource.getLabel("exporter_presse_papiers"));
        // No progress monitor here: the table is short and the copy runs at once.
        clipboardButton.addActionListener(event -> exportToClipboard(tableModel, this, null));
        final JButton excelButton = GUIFactory.createButton(Image.getIcon("export_excel_icon.png"), Resource.getLabel("exporter_excel"));
        excelButton.addActionListener(event -> {
            try {
                exportToExcel(tableModel, this, null);
            } catch (IOException e) {
                // A write failure is only logged; the dialog stays open.
                Common.getLogger().error(e, this);
            }
        });
        final JButton closeButton = new JButton(Resource.getLabel("fermer"));
        closeButton.addActionListener(event -> dispose());
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(clipboardButton);
        buttonPanel.add(excelButton);
        buttonPanel.add(closeButton);

        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        mainPanel.setPreferredSize(new Dimension(700, 400));
        setContentPane(mainPanel);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    /**
     * Copie un tableau dans le presse-papiers et le signale à l'utilisateur.
     * @param tableModel le tableau
     * @param parent la fenêtre parente des messages
     * @param progressMonitor le suivi de l'avancement (peut être null)
     */
    public static void exportToClipboard(PassiveDirectTableModel tableModel, Component parent, ProgressMonitor progressMonitor) {
        exportToClipboard(tableModel, parent, progressMonitor, true);
    }

    /**
     * Copie un tableau dans le presse-papiers : une ligne de titres puis une ligne par ligne du tableau,
     * cellules séparées par des tabulations, nombres écrits selon le format de leur colonne.
     * @param tableModel le tableau
     * @param parent la fenêtre parente des messages
     * @param progressMonitor le suivi de l'avancement (peut être null)
     * @param showMessage vrai pour signaler la copie à l'utilisateur
     */
    public static void exportToClipboard(PassiveDirectTableModel tableModel, Component parent, ProgressMonitor progressMonitor, boolean showMessage) {
        final StringBuilder text = new StringBuilder();
        // Title row: cells separated by tabs, with no tab before the first.
        for (int column = 0; column < tableModel.getColumnCount(); column++) {
            text.append(column == 0 ? "" : "\t").append(tableModel.getColumnName(column));
        }
        for (int row = 0; row < tableModel.getRowCount(); row++) {
            // A stop returns before the clipboard is touched, so nothing is copied and no message
            // is shown.
            if (progressMonitor != null) {
                if (progressMonitor.isStopped()) {
                    return;
                }
                // Percentage of rows already done, e.g. row 5 of 20 gives 25.0; it never reaches
                // 100 inside the loop.
                progressMonitor.setPercentage(100.0 * row / tableModel.getRowCount());
            }
            // The line break comes before each data row, so the text never ends with one.
            text.append('\n');
            for (int column = 0; column < tableModel.getColumnCount(); column++) {
                text.append(column == 0 ? "" : "\t").append(toText(tableModel, row, column));
            }
        }
        // No clipboard owner is given, so nothing is told when another program replaces the
        // contents.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text.toString()), null);
        if (showMessage) {
            JOptionPane.showMessageDialog(parent, Resource.getLabel("donnees_copiees_avec_succes") + " !");
        }
    }

    /**
     * Exporte un tableau vers un classeur Excel choisi par l'utilisateur et le signale.
     * @param tableModel le tableau
     * @param parent la fenêtre parente du choix du fichier et des messages
     * @param progressMonitor le suivi de l'avancement (peut être null)
     * @throws IOException si le fichier ne peut pas être écrit
     */
    public static void exportToExcel(PassiveDirectTableModel tableModel, Component parent, ProgressMonitor progressMonitor) throws IOException {
        exportToExcel(tableModel, parent, progressMonitor, true);
    }

    /**
     * Exporte un tableau vers un classeur Excel (.xls) choisi par l'utilisateur.
     * @param tableModel le tableau
     * @param parent la fenêtre parente du choix du fichier et des messages
     * @param progressMonitor le suivi de l'avancement (peut être null)
     * @param showMessage vrai pour signaler la fin de l'exportation à l'utilisateur
     * @throws IOException si le fichier ne peut pas être écrit
     */
    public static void exportToExcel(PassiveDirectTableModel tableModel, Component parent, ProgressMonitor progressMonitor, boolean showMessage) throws IOException {
        final File file = chooseExcelFile(parent);
        // The user gave up the choice: nothing is written and no message is shown.
        if (file == null) {
            return;
        }
        // The workbook is written even if the monitor stops it midway, holding the rows added so
        // far, and the message is still shown.
        writeExcel(tableModel, file, progressMonitor);
        if (showMessage) {
            JOptionPane.showMessageDialog(parent, Resource.getLabel("donnees_exportees_avec_succes", "%f", file.getName()));
        }
    }

    /**
     * Écrit un tableau dans un classeur Excel (.xls) d'une feuille : la ligne de titres puis les lignes
     * du tableau ; les nombres sont des cellules numériques (NaN : cellule vide), le reste du texte.
     * @param tableModel le tableau
     * @param file le fichier écrit
     * @param progressMonitor le suivi de l'avancement (peut être null)
     * @throws IOException si le fichier ne peut pas être écrit
     */
    static void writeExcel(PassiveDirectTableModel tableModel, File file, ProgressMonitor progressMonitor) throws IOException {
        // Creates or replaces the file at once; the user has already agreed to replace an existing
        // one.
        final WritableWorkbook workbook = Workbook.createWorkbook(file);
        try {
            final WritableSheet sheet = workbook.createSheet("Talren", 0);
            for (int column = 0; column < tableModel.getColumnCount(); column++) {
                // Titles go on sheet row 0, so table row r is written on sheet row r + 1.
                sheet.addCell(new Label(column, 0, tableModel.getColumnName(column)));
            }
            for (int row = 0; row < tableModel.getRowCount(); row++) {
                if (progressMonitor != null) {
                    if (progressMonitor.isStopped()) {
                        // Stopping keeps the rows already added; the workbook below is still
                        // written and closed.
                        break;
                    }
                    progressMonitor.setPercentage(100.0 * row / tableModel.getRowCount());
                }
                for (int column = 0; column < tableModel.getColumnCount(); column++) {
                    final Object value = tableModel.getValueAt(row, column);
                    if (value instanceof Number number) {
                        // A NaN gets no cell at all, so it shows empty in the sheet.
                        if (!Double.isNaN(number.doubleValue())) {
                            // Numbers keep their full value here, unlike the clipboard text, which
                            // uses the column's formatter.
                            sheet.addCell(new jxl.write.Number(column, row + 1, number.doubleValue()));
                        }
                    } else {
                        sheet.addCell(new Label(column, row + 1, toText(tableModel, row, column)));
                    }
                }
            }
            workbook.write();
        } catch (WriteException e) {
            // Library write errors come out as IOException, the only checked error callers handle.
            throw new IOException(e);
        } finally {
            try {
                // The workbook is always closed, even after a failure. An exception thrown here
                // replaces any exception already on its way out of the try.
                workbook.close();
            } catch (WriteException e) {
                throw new IOException(e);
            }
        }
    }

    /** Texte d'une cellule : nombre écrit selon le format de sa colonne, NaN et null vides. */
    private static String toText(PassiveDirectTableModel tableModel, int row, int column) {
        final Object value = tableModel.getValueAt(row, column);
        if (value instanceof Number number) {
            final Formatter formatter = tableModel.getFormatterFor(tableModel.getColumnName(column));
            // NaN gives an empty cell. Integer values, such as the surface number, and columns
            // with no formatter use toString; other numbers use the column's formatter.
            return Double.isNaN(number.doubleValue()) ? "" : formatter == null || value instanceof Integer ? value.toString() : formatter.format(number.doubleValue());
        }
        return value == null ? "" : value.toString();
    }

    /** Fait choisir le classeur à écrire (sur le fil de Swing) ; null si l'utilisateur renonce. */
    private static File chooseExcelFile(Component parent) throws IOException {
        // Carries the chosen file out of the Runnable, which may run on the Swing thread while the
        // caller waits.
        final AtomicReference<File> selectedFile = new AtomicReference<>();
        final Runnable chooser = () -> {
            final String lastDirectory = Config.getConfig().getLastDirectoryUsed();
            final JFileChooser fileChooser = new JFileChooser(lastDirectory == null ? null : new File(lastDirectory));
            fileChooser.setFileFilter(new FileNameExtensionFilter(Resource.getLabel("fichier_excel"), "xls"));
            // Declining to overwrite reopens the chooser. Cancelling leaves the loop with no file
            // set, so null is returned.
            while (fileChooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser.getSelectedFile();
                // The extension check ignores case, so "A.XLS" is kept and "resultats" becomes
                // "resultats.xls".
                if (!file.getName().toLowerCase().endsWith(".xls")) {
                    file = new File(file.getPath() + ".xls");
                }
                if (!file.exists() || JOptionPane.showConfirmDialog(parent, Resource.getLabel("fichier_existe_deja_voulez_vous_ecraser"),
                        Resource.getLabel("confirmation"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    // The folder is remembered only once a file is accepted.
                    Config.getConfig().setLastDirectoryUsed(file.getParent());
                    selectedFile.set(file);
                    return;
                }
            }
        };
        // The chooser must run on the Swing thread. invokeAndWait cannot be called from that
        // thread, so there it runs directly.
        if (SwingUtilities.isEventDispatchThread()) {
            chooser.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(chooser);
            } catch (InterruptedException | InvocationTargetException e) {
                // An interrupted wait or a failure inside the chooser reaches the caller as
                // IOException.
                throw new IOException(e);
            }
        }
        return selectedFile.get();
    }

    /** Une ligne par situation calculée : phase, situation, méthode et surface critique. */
    private static class SummaryTableModel extends ReadOnlyDirectTableModel {
        private final String[] columnNames = { Resource.getLabel("phase"), Resource.getLabel("situation"), Resource.getLabel("methode_calcul_situation"),
            Resource.getLabel("numero_surface"), Resource.getLabel("f_sol"), Resource.getLabel("f_surch"), Resource.getLabel("f_total") };
        private final String[] tooltips = { Resource.getLabel("phase"), Resource.getLabel("situation"), Resource.getLabel("methode_calcul_situation"),
            Resource.getLabel("numero_surface_tip"), Resource.getLabel("f_sol_tip"), Resource.getLabel("f_surch_tip"), Resource.getLabel("f_total_tip") };
        private final List2<Situation> situations = new SmartList<>();

        /**
         * Rows are fixed when the model is built: situations with loaded results and a critical
         * surface. Later loads do not add rows.
         */
        private SummaryTableModel() {
            for (Stage stage : ProjectUtils.getProject().getStages()) {
                for (Situation situation : stage.getSituations()) {
                    if (situation.getStabilityResultManager().areResultsLoaded() && situation.getStabilityResultManager().getCriticalFailureSurface() != null) {
                        situations.add(situation);
                    }
                }
            }
        }

        @Override
        public int getRowCount() {
            return situations.size();
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // Must match getValueAt: columns 0 to 2 are text, 3 is the Integer surface number, and
            // 4 to 6 are the Double coefficients.
            return column < 3 ? String.class : column == 3 ? Integer.class : Double.class;
        }

        @Override
        public Object getValueAt(int row, int column) {
            final Situation situation = situations.get(row);
            final FailureSurface surface = situation.getStabilityResultManager().getCriticalFailureSurface();
            switch (column) {
            case 0:
                return situation.getStage().getName();
            case 1:
                return situation.getName();
            case 2:
                return situation.getCalculationMethod().toString();
            case 3:
                return surface.getSurfaceNumber();
            case 4:
                return surface.getSoilF();
            case 5:
                return surface.getLoadF();
            default:
                // Column 6 and any higher index give the total coefficient.
                return surface.getTotalF();
            }
        }

        @Override
        public String[] getTooltips() {
            return tooltips;
        }

        @Override
        public Formatter getFormatterFor(String columnName) {
            // Looked up by column title: only the three coefficient columns get a formatter.
            return columnName.equals(columnNames[4]) || columnName.equals(columnNames[5]) || columnName.equals(columnNames[6]) ? GUIFactory.DECIMAL_FORMATTER_000 : null;
        }

        @Override
        public String getStringForRow(int row) {
            return "";
        }
    }
}
