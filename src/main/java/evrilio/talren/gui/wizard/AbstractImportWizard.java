package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.Nameable;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Unit;
import evrilio.talren.gui.MainFrame;

/**
 * Assistant d'importation de valeurs tabulaires (une ligne par objet, une colonne par champ) dans
 * un {@link ImportWorker} : l'utilisateur associe chaque colonne à un champ du travailleur et à son
 * unité, voit les valeurs interprétées, puis importe ; les valeurs rejetées sont rapportées.
 * Les sous-classes donnent le texte à importer (presse-papiers, fichier texte).
 *
 * @param <N> type des objets importés
 */
public abstract class AbstractImportWizard<N extends Nameable> extends LoggedDialog {

    /**
     * Matches numbers with an optional sign, a point or a comma as decimal mark, and an optional
     * exponent. "12", "-1,5", ".5", "12." and "3e-2" match; "1 000" and "" do not.
     */
    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+[.,]?\\d*|[.,]\\d+)([eE][+-]?\\d+)?");

    /**
     * Construit et affiche l'assistant (modal) ; rien n'est affiché si le texte ne contient aucune donnée.
     * @param importWorker le travailleur qui reçoit les objets importés
     * @param text le texte tabulaire à importer (null si illisible)
     */
    @SuppressWarnings("unchecked")
    protected AbstractImportWizard(ImportWorker<N> importWorker, String text) {
        super(MainFrame.getMainFrame(), Resource.getLabel("importation_donnees"), true);
        // Null text is read as empty and so ends in the no-data message.
        final Sequence<String[]> rows = parseRows(text == null ? "" : text);
        if (rows.isEmpty()) {
            JOptionPane.showMessageDialog(getOwner(), Resource.getLabel("aucune_donnee_a_importer"));
            // The dialog is disposed without ever being shown, and the constructor stops here.
            dispose();
            return;
        }
        // The width of the widest row. getAsInt cannot fail because rows is not empty. Shorter
        // rows show empty cells.
        final int columnCount = rows.stream().mapToInt(row -> row.length).max().getAsInt();
        final FieldWorker<N>[] fieldWorkers = importWorker.getFieldWorkers();
        final List2<JComboBox<FieldWorker<N>>> fieldComboBoxes = new SmartList<>();
        final List2<JComboBox<Unit>> unitComboBoxes = new SmartList<>();
        final JCheckBox headerCheckBox = new JCheckBox(Resource.getLabel("premiere_ligne_titres"), isHeader(rows));

        final AbstractTableModel previewModel = new AbstractTableModel() {
            @Override
            public int getRowCount() {
                // When the box is ticked, the first row is left out of the preview; getValueAt
                // shifts by the same one row.
                return rows.size() - (headerCheckBox.isSelected() ? 1 : 0);
            }

            @Override
            public int getColumnCount() {
                return columnCount;
            }

            @Override
            public String getColumnName(int column) {
                // fieldComboBoxes is filled by the loop below before the table is created, so
                // every column index has its box.
                final FieldWorker<N> fieldWorker = (FieldWorker<N>) fieldComboBoxes.get(column).getSelectedItem();
                return fieldWorker == null ? Resource.getLabel("colonne_ignoree") : fieldWorker.getName();
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                final String[] row = rows.get(rowIndex + (headerCheckBox.isSelected() ? 1 : 0));
                if (columnIndex >= row.length) {
                    return "";
                }
                final FieldWorker<N> fieldWorker = (FieldWorker<N>) fieldComboBoxes.get(columnIndex).getSelectedItem();
                // Any RuntimeException from formatValue shows the raw cell instead, so one bad
                // value does not stop the preview from painting.
                try {
                    return fieldWorker == null ? row[columnIndex] : fieldWorker.formatValue(row[columnIndex], (Unit) unitComboBoxes.get(columnIndex).getSelectedItem());
                } catch (RuntimeException e) {
                    return row[columnIndex];
                }
            }
        };
        headerCheckBox.addActionListener(event -> previewModel.fireTableDataChanged());

        final JPanel columnPanel = new JPanel(new GridLayout(columnCount, 1));
        columnPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        for (int column = 0; column < columnCount; column++) {
            final JComboBox<FieldWorker<N>> fieldComboBox = new JComboBox<>();
            // The null item means the column is ignored.
            fieldComboBox.addItem(null);
            for (FieldWorker<N> fieldWorker : fieldWorkers) {
                fieldComboBox.addItem(fieldWorker);
            }
            // By default, column i goes to the i-th field worker, and columns beyond the worker
            // count are ignored.
            fieldComboBox.setSelectedItem(column < fieldWorkers.length ? fieldWorkers[column] : null);
            fieldComboBox.setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    return super.getListCellRendererComponent(list, value == null ? Resource.getLabel("colonne_ignoree") : ((FieldWorker<N>) value).getName(), index, isSelected, cellHasFocus);
                }
            });
            final JComboBox<Unit> unitComboBox = new JComboBox<>();
            unitComboBox.setPreferredSize(new Dimension(90, 24));
            unitComboBox.setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    final FieldWorker<N> fieldWorker = (FieldWorker<N>) fieldComboBox.getSelectedItem();
                    return super.getListCellRendererComponent(list, value == null || fieldWorker == null ? "" : fieldWorker.getSourceUnitPresenter().apply((Unit) value), index, isSelected, cellHasFocus);
                }
            });
            final Runnable unitUpdater = () -> {
                unitComboBox.removeAllItems();
                final FieldWorker<N> fieldWorker = (FieldWorker<N>) fieldComboBox.getSelectedItem();
                if (fieldWorker != null) {
                    fieldWorker.getAvailableSourceUnits().forEach(unitComboBox::addItem);
                    unitComboBox.setSelectedItem(fieldWorker.getDefaultSourceUnit());
                }
                // The unit box is enabled only when there is a choice, that is, at least two
                // units.
                unitComboBox.setEnabled(unitComboBox.getItemCount() > 1);
            };
            // Run once before the listener is added, so the initial fill triggers nothing else.
            unitUpdater.run();
            fieldComboBox.addActionListener(event -> {
                unitUpdater.run();
                // A structure change is needed because the column title follows the chosen field.
                previewModel.fireTableStructureChanged();
            });
            unitComboBox.addActionListener(event -> previewModel.fireTableDataChanged());
            fieldComboBoxes.add(fieldComboBox);
            unitComboBoxes.add(unitComboBox);
            final JPanel rowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            rowPanel.add(new JLabel(Resource.getLabel("colonne_n", "%n", String.valueOf(column + 1))));
            rowPanel.add(fieldComboBox);
            rowPanel.add(unitComboBox);
            columnPanel.add(rowPanel);
        }

        final JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(new JScrollPane(columnPanel), BorderLayout.CENTER);
        northPanel.add(headerCheckBox, BorderLayout.SOUTH);
        // The height is 40 pixels per column plus 40, capped at 250: 3 columns give 160, and 6
        // give 250.
        northPanel.setPreferredSize(new Dimension(500, Math.min(250, 40 * columnCount + 40)));

        final JTable previewTable = new JTable(previewModel);
        // Keeps the preview columns in the same order as the column list above.
        previewTable.getTableHeader().setReorderingAllowed(false);

        final JButton importButton = new JButton(Resource.getLabel("importer_bouton"));
        importButton.addActionListener(event -> {
            // Choices are read when Import is pressed, not as they are made.
            final FieldWorker<N>[] columnFieldWorkers = new FieldWorker[columnCount];
            final Unit[] columnUnits = new Unit[columnCount];
            for (int column = 0; column < columnCount; column++) {
                columnFieldWorkers[column] = (FieldWorker<N>) fieldComboBoxes.get(column).getSelectedItem();
                columnUnits[column] = (Unit) unitComboBoxes.get(column).getSelectedItem();
            }
            // With nothing to replace, the import replaces without asking. Answering No, or
            // closing the question, adds the rows to the existing objects.
            final boolean replace = !importWorker.objectsExist() || JOptionPane.showConfirmDialog(this, Resource.getLabel("remplacer_donnees_existantes"),
                    Resource.getLabel("confirmation"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
            final SmartList<String[]> importedRows = new SmartList<>(rows);
            // The first row is skipped according to the tick box state at click time.
            if (headerCheckBox.isSelected()) {
                importedRows.remove(0);
            }
            final ImportReport importReport = importRows(importWorker, importedRows, columnFieldWorkers, columnUnits, replace);
            dispose();
            // The dialog is already disposed, so the report uses its owner as parent.
            if (!importReport.getImportMessages().isEmpty()) {
                final StringBuilder message = new StringBuilder();
                importReport.getImportMessages().forEach(importMessage -> message.append(importMessage.getMessage()).append('\n'));
                JOptionPane.showMessageDialog(getOwner(), message.toString(), Resource.getLabel("rapport_importation"), JOptionPane.WARNING_MESSAGE);
            }
        });
        final JButton cancelButton = new JButton(Resource.getLabel("annuler"));
        cancelButton.addActionListener(event -> dispose());
        final JPanel buttonPanel = new JPanel();
        buttonPanel.add(importButton);
        buttonPanel.add(cancelButton);

        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(northPanel, BorderLayout.NORTH);
        mainPanel.add(new JScrollPane(previewTable), BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(mainPanel);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(600, 550);
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    /**
     * Découpe un texte tabulaire en lignes non vides et en cellules : les cellules sont séparées par
     * des tabulations si la ligne en contient, sinon par des points-virgules, sinon par des blancs.
     * @param text le texte
     * @return les cellules de chaque ligne, sans blancs autour
     */
    static Sequence<String[]> parseRows(String text) {
        final List2<String[]> rows = new SmartList<>();
        // Accepts CR LF, lone CR and lone LF line ends.
        for (String line : text.split("\r\n|\r|\n")) {
            if (line.isBlank()) {
                continue;
            }
            // The separator is chosen per line, so lines of one text may use different separators.
            final String separator = line.contains("\t") ? "\t" : line.contains(";") ? ";" : "\\s+";
            // Limit -1 keeps trailing empty cells: "1;2;" gives "1", "2", "". For blank separators
            // the line is trimmed first, otherwise "  1 2" would start with an empty cell.
            final String[] cells = ("\\s+".equals(separator) ? line.trim() : line).split(separator, -1);
            for (int i = 0; i < cells.length; i++) {
                cells[i] = cells[i].trim();
            }
            rows.add(cells);
        }
        return rows;
    }

    /**
     * Importe des lignes : chaque ligne crée un objet, chaque cellule non vide d'une colonne associée
     * à un champ est donnée à ce champ dans l'unité de la colonne, puis l'objet est ajouté.
     * @param <N> type des objets importés
     * @param importWorker le travailleur qui reçoit les objets
     * @param rows les cellules de chaque ligne
     * @param fieldWorkers le champ de chaque colonne (null : colonne ignorée)
     * @param units l'unité de chaque colonne
     * @param replace vrai pour supprimer d'abord les objets existants
     * @return le compte rendu de l'importation
     */
    static <N extends Nameable> ImportReport importRows(ImportWorker<N> importWorker, Sequence<String[]> rows,
            FieldWorker<N>[] fieldWorkers, Unit[] units, boolean replace) {
        final ImportReport importReport = new ImportReport();
        // Removal runs once, before the first new object, and only if there is something to
        // remove.
        if (replace && importWorker.objectsExist()) {
            importWorker.removeObjects(importReport);
        }
        for (String[] row : rows) {
            N object = importWorker.createObject(importReport);
            // Cells past the column list, and columns past the end of a short row, are skipped.
            for (int column = 0; column < Math.min(row.length, fieldWorkers.length); column++) {
                // Empty cells and ignored columns never reach a field.
                if (fieldWorkers[column] != null && !row[column].isEmpty()) {
                    // The returned object replaces the current one and is what addObject receives.
                    object = fieldWorkers[column].setValueOnObject(row[column], units[column], object, importReport);
                }
            }
            importWorker.addObject(object, importReport);
        }
        // Called once, even when there were no rows.
        importWorker.finalizeImport(importReport);
        return importReport;
    }

    /**
     * Indique si la première ligne est une ligne de titres : une de ses cellules n'est pas un nombre
     * alors que la cellule de la ligne suivante, dans la même colonne, en est un.
     */
    private static boolean isHeader(Sequence<String[]> rows) {
        // A single row cannot be a header over data.
        if (rows.size() < 2) {
            return false;
        }
        final String[] first = rows.get(0);
        final String[] second = rows.get(1);
        for (int i = 0; i < Math.min(first.length, second.length); i++) {
            // Only columns present in both rows are compared. "Name;Height" above "A;12" is a
            // header because of its second column, while two text rows are not.
            if (!NUMBER.matcher(first[i]).matches() && NUMBER.matcher(second[i]).matches()) {
                return true;
            }
        }
        return false;
    }
}
