/*
 * Builds the variability study section of a situation's panel: two combo boxes for the study type
 * and the sensibility type, a combo of parameters still free for the study with add and delete
 * buttons, and an editable table of variable parameters with their minimum and maximum. Every
 * change goes through perform, which runs a TalrenEdit, registers what it returns with the main
 * frame's undo manager and refreshes the whole frame. The table model holds no copy of the
 * parameters and reads the VariabilityManager on each call. update re-reads that manager, rebuilds
 * the free-parameter list and tells the table to reload.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.VariabilityManager;
import evrilio.talren.business.variability.VariabilityManager.SensibilityStudyType;
import evrilio.talren.business.variability.VariabilityManager.StudyType;
import evrilio.talren.business.variability.VariabilityProviderRoot;
import evrilio.talren.business.variability.VariableParameter;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.undo.ValueEdit;
import evrilio.talren.gui.undo.component.UndoableComboBox;

/**
 * Partie du volet d'une situation consacrée à son étude de variabilité : le type d'étude (et de sensibilité), et les
 * paramètres variables, chacun un paramètre d'un objet du projet avec l'intervalle que l'étude lui fait parcourir.
 * Chaque changement est une édition annulable.
 */
class VariabilityPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final Situation situation;
    /**
     * Taken once from the situation; the combo sources, the add and delete actions and the table
     * model all read and write this same instance.
     */
    private final VariabilityManager manager;
    private final UndoableComboBox<StudyType> studyTypeComboBox;
    private final UndoableComboBox<SensibilityStudyType> sensibilityTypeComboBox;
    /**
     * Kept as a field so update can show or hide it together with the sensibility combo.
     */
    private final JLabel sensibilityTypeLabel = new JLabel(Resource.getLabel("type_sensibilite"));
    /**
     * Its model is replaced on each update, so its content is only valid after update has run at
     * least once.
     */
    private final JComboBox<AvailableParameter> availableParameterComboBox = new JComboBox<>();
    private final XTable parameterTable;

    /** @param situation la situation dont l'étude est montrée */
    VariabilityPanel(final Situation situation) {
        super(new BorderLayout());
        this.situation = situation;
        this.manager = situation.getVariabilityManager();
        // The source links the combo to the manager's study type; the last argument is the label
        // of the change, built from the resource template with the study's name.
        studyTypeComboBox = new UndoableComboBox<>(new UndoableComboBox.ObjectSource<StudyType>() {
            @Override
            public StudyType getValue() {
                return manager.getStudyType();
            }

            @Override
            public void setValue(final StudyType value) {
                manager.setStudyType(value);
                // Any study other than NONE switches the situation to variability analysis. Going
                // back to NONE clears the analysis only if variability was the active one, so
                // another parametric analysis set elsewhere is left as it is.
                if (value != StudyType.NONE) {
                    situation.setParametricalAnalysis(ParametricalAnalysis.VARIABILITY);
                } else if (situation.getParametricalAnalysis() == ParametricalAnalysis.VARIABILITY) {
                    situation.setParametricalAnalysis(ParametricalAnalysis.NONE);
                }
            }
        }, StudyType.values(), Resource.getLabel("modification_parametre", "%p", Resource.getLabel("analyse_parametrique_variabilite")));
        sensibilityTypeComboBox = new UndoableComboBox<>(new UndoableComboBox.ObjectSource<SensibilityStudyType>() {
            @Override
            public SensibilityStudyType getValue() {
                return manager.getSensibilityStudyType();
            }

            @Override
            public void setValue(final SensibilityStudyType value) {
                manager.setSensibilityStudyType(value);
            }
        }, SensibilityStudyType.values(), Resource.getLabel("modification_parametre", "%p", Resource.getLabel("type_sensibilite")));
        final JPanel typePanel = new JPanel(new GridLayout(0, 2, 5, 3));
        StagePropertyPanel.addRow(typePanel, Resource.getLabel("analyse_parametrique_variabilite"), studyTypeComboBox);
        typePanel.add(sensibilityTypeLabel);
        typePanel.add(sensibilityTypeComboBox);

        // Shows each parameter as "provider name : field name"; a null value, as when the model is
        // empty, is shown as a single space.
        availableParameterComboBox.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
                    final boolean isSelected, final boolean cellHasFocus) {
                final AvailableParameter parameter = (AvailableParameter) value;
                return super.getListCellRendererComponent(list, parameter == null ? " " : parameter.getVariabilityProvider().getName()
                        + " : " + parameter.getDescriptor().getFieldHelper().getFieldName(), index, isSelected, cellHasFocus);
            }
        });
        final JButton addButton = GUIFactory.createButton(Resource.getLabel("bouton_ajouter"), null, null);
        addButton.addActionListener(event -> addParameter());
        final JButton deleteButton = GUIFactory.createButton(Resource.getLabel("bouton_supprimer"), null, null);
        deleteButton.addActionListener(event -> deleteParameter());
        final JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 5, 0));
        buttonPanel.add(addButton);
        buttonPanel.add(deleteButton);
        final JPanel choicePanel = new JPanel(new GridLayout(0, 1, 0, 3));
        choicePanel.add(availableParameterComboBox);
        choicePanel.add(buttonPanel);

        // The table model reads the manager live; the two Double columns (minimum and maximum) get
        // SmartCellEditor for editing and a renderer that takes its formats from the model's
        // getFormatterFor.
        parameterTable = new XTable(new ParameterTableModel());
        parameterTable.setDefaultEditor(Double.class, new SmartCellEditor());
        parameterTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(parameterTable.getDirectTableModel()));
        final JScrollPane tableScrollPane = new JScrollPane(parameterTable);
        tableScrollPane.setPreferredSize(new Dimension(200, 100));
        final JPanel parameterPanel = new JPanel(new BorderLayout(0, 3));
        parameterPanel.add(choicePanel, BorderLayout.NORTH);
        parameterPanel.add(tableScrollPane, BorderLayout.CENTER);
        parameterPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("parametres_variables")));

        add(typePanel, BorderLayout.NORTH);
        add(parameterPanel, BorderLayout.CENTER);
    }

    /** Met le panneau à jour d'après l'étude de la situation. */
    void update() {
        studyTypeComboBox.updateValueFromSource();
        sensibilityTypeComboBox.updateValueFromSource();
        // The sensibility type only means something for a sensibility study, so its label and
        // combo are hidden for every other study type.
        final boolean sensibility = manager.getStudyType() == StudyType.SENSIBILITY_STUDY;
        sensibilityTypeLabel.setVisible(sensibility);
        sensibilityTypeComboBox.setVisible(sensibility);
        // A new model each time: it lists every available parameter of the project that the study
        // does not already contain, so the same parameter cannot be added twice through the combo.
        // The project is used through its VariabilityProviderRoot side to get these parameters.
        final DefaultComboBoxModel<AvailableParameter> model = new DefaultComboBoxModel<>();
        for (final AvailableParameter parameter : ((VariabilityProviderRoot<?, ?>) situation.getStage().getProject()).getAllAvailableParameters()) {
            if (!manager.alreadyContains(parameter)) {
                model.addElement(parameter);
            }
        }
        availableParameterComboBox.setModel(model);
        // Makes the table re-read its row count and cells from the manager after the list may have
        // changed.
        parameterTable.getDirectTableModel().fireTableDataChanged();
    }

    /** Rend variable le paramètre choisi, sur un intervalle nul à compléter dans le tableau. */
    private void addParameter() {
        // Returns null when the combo is empty, and then nothing happens.
        final AvailableParameter parameter = (AvailableParameter) availableParameterComboBox.getSelectedItem();
        if (parameter != null) {
            // Works on a copy: the new list is the current parameters plus the new one with
            // minimum and maximum both 0, and it replaces the whole list in one edit. With two
            // parameters already present, the new one lands at row 2 and editing starts on its
            // minimum cell (column 2).
            final List2<VariableParameter> parameters = new SmartList<>(manager.getVariableParameters());
            parameters.add(new VariableParameter(parameter, 0, 0));
            setParameters(parameters.toArray(new VariableParameter[parameters.size()]));
            PropertyPanelUtils.moveToAndEditCell(parameterTable, parameters.size() - 1, 2, false);
        }
    }

    /** Retire le paramètre variable choisi dans le tableau. */
    private void deleteParameter() {
        // -1 when no row is selected; the bounds check also covers a selection left beyond the
        // manager's current count.
        final int row = parameterTable.getSelectedRow();
        if (row >= 0 && row < manager.getVariableParameterCount()) {
            final List2<VariableParameter> parameters = new SmartList<>(manager.getVariableParameters());
            parameters.remove(row);
            setParameters(parameters.toArray(new VariableParameter[parameters.size()]));
            PropertyPanelUtils.moveToNextRowAfterDelete(parameterTable, row);
        }
    }

    /** Donne ses paramètres variables à l'étude, par une édition annulable. */
    private void setParameters(final VariableParameter[] parameters) {
        // The ValueEdit gets the current array and the new one; its applier clears the manager and
        // re-adds the given values in order, so one edit covers the whole list rather than a
        // single added or removed element.
        perform(new ValueEdit<>(manager.getVariableParameters(), parameters, values -> {
            manager.removeVariableParameters();
            for (final VariableParameter value : values) {
                manager.addVariableParameter(value);
            }
        }, Resource.getLabel("modification_parametre", "%p", Resource.getLabel("parametres_variables"))));
    }

    /**
     * doo carries out the edit and returns what the undo manager records; updateAll then refreshes
     * every panel, this one included, so the table and the free-parameter combo follow the change.
     */
    private static void perform(final TalrenEdit edit) {
        MainFrame.getMainFrame().getUndoManager().addEdit(edit.doo());
        MainFrame.getMainFrame().updateAll();
    }

    /** Une ligne par paramètre variable : l'objet, le paramètre, les valeurs minimale et maximale (modifiables). */
    private final class ParameterTableModel extends PassiveDirectTableModel {

        private static final long serialVersionUID = 1L;

        private final String[] columnNames = { Resource.getLabel("objet"), Resource.getLabel("parametre"),
            Resource.getLabel("valeur_minimale"), Resource.getLabel("valeur_maximale") };

        @Override
        public int getRowCount() {
            // Row count comes straight from the manager, so it changes as soon as the manager's
            // list does; fireTableDataChanged in update tells the table to re-read it.
            return manager.getVariableParameterCount();
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(final int columnIndex) {
            return columnNames[columnIndex];
        }

        @Override
        public Class<?> getColumnClass(final int columnIndex) {
            // Columns 0 and 1 are the object and field names as text; 2 and 3 are the bounds as
            // Double, which selects the editor and renderer set up in the constructor.
            return columnIndex < 2 ? String.class : Double.class;
        }

        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            final VariableParameter parameter = manager.getVariableParameter(rowIndex);
            switch (columnIndex) {
                case 0:
                    return parameter.getVariabilityProvider().getName();
                case 1:
                    return parameter.getDescriptor().getFieldHelper().getFieldName();
                case 2:
                    return parameter.getMinimum();
                // The default branch serves column 3, the maximum.
                default:
                    return parameter.getMaximum();
            }
        }

        @Override
        public boolean isCellEditable(final int rowIndex, final int columnIndex) {
            // Only the minimum and maximum can be edited; the names come from the parameter's
            // descriptor.
            return columnIndex >= 2;
        }

        @Override
        public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
            final VariableParameter parameter = manager.getVariableParameter(rowIndex);
            // The editor hands back a Double, unboxed here.
            final double newValue = (Double) value;
            // An unchanged value makes no edit, so re-committing the same number adds no undo
            // step. Otherwise the DoubleEdit reads the old value with the getter picked by column,
            // and its setter writes the new one and marks the project modified for this situation.
            if (newValue != (columnIndex == 2 ? parameter.getMinimum() : parameter.getMaximum())) {
                perform(new DoubleEdit<>(parameter, newValue,
                        columnIndex == 2 ? VariableParameter::getMinimum : VariableParameter::getMaximum, (aParameter, aValue) -> {
                            if (columnIndex == 2) {
                                aParameter.setMinimum(aValue);
                            } else {
                                aParameter.setMaximum(aValue);
                            }
                            ProjectUtils.getProject().setAsModified(situation);
                        }, parameter.getDescriptor().getFieldHelper().getFieldEditPresentationName()));
            }
        }

        @Override
        public String[] getTooltips() {
            return columnNames;
        }

        @Override
        public Formatter getFormatterFor(final String columnName) {
            // Chosen by column name: both bound columns use the two-decimal formatter, the name
            // columns get null.
            return columnName.equals(columnNames[2]) || columnName.equals(columnNames[3]) ? GUIFactory.DECIMAL_FORMATTER_00 : null;
        }

        @Override
        public String getStringForRow(final int rowIndex) {
            return "";
        }

        @Override
        public DirectTableModel.Sorter<?>[] getAvailableSorters() {
            // No sorters are offered, so the rows stay in the manager's order, the same order used
            // by the row indexes in getValueAt, setValueAt and deleteParameter.
            return new DirectTableModel.Sorter<?>[0];
        }
    }
}
