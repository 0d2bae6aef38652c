/*
 * Builds the Swing panel where an accelerogram (time and acceleration samples) is loaded or typed
 * in, a threshold acceleration and a calculation type are chosen, and relative speed and
 * displacement are integrated over the intervals where the threshold is exceeded. All wiring
 * happens inside the constructor through local variables captured by lambdas. Input samples live
 * in accelerogramValues, which backs the input table and the three charts. computeAccelerogram
 * rebuilds calculationAccelerogramValues from them, inserts crossing points into it, and that list
 * backs the result table and the summary label. Redrawing goes through a Runnable held in an
 * AtomicReference, so listeners created before that Runnable exists can still reach it.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.scene.paint.Color;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.table.TableCellEditor;

import evrilio.common.Common;
import evrilio.common.DynamicXTable;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.XTable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Units;
import evrilio.talren.business.XASearchStatus;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.FileChooserType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.graph.AdditionalDrawing;
import evrilio.talren.gui.graph.AxisRules;
import evrilio.talren.gui.graph.Chart;
import evrilio.talren.gui.graph.ChartComponent;
import evrilio.talren.gui.graph.Curve;
import evrilio.talren.gui.graph.CurveFragment;
import evrilio.talren.gui.graph.CurveStyle;
import evrilio.talren.gui.graph.DefaultCurve;
import evrilio.talren.gui.graph.MeasureBasedTooltipFeeder;
import evrilio.talren.gui.graph.NumberFormatters;
import evrilio.talren.gui.graph.PointStyle;
import evrilio.talren.gui.graph.Script;
import evrilio.talren.gui.graph.ScriptPair;
import evrilio.talren.gui.graph.TooltipFeeder;
import evrilio.talren.gui.graph.Zone;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.SmartCellEditor;
import evrilio.talren.gui.worker.AccelerogramValueImportWorker;

/**
 * Newmark method tab panel, holding an input panel and a results tabbed pane.
 */
public class NewmarkTabPanel extends JPanel {
    /**
     * Builds the whole tab in one pass. The wizard argument serves only as the parent of
     * confirmation dialogs and as the context passed to error logging; its static createRowPanel
     * lays out the labelled rows.
     */
    public NewmarkTabPanel(GlobalSeismicityWizard globalSeismicityWizard) {
        super(new BorderLayout());

        final JPanel inputPanel = new JPanel(new BorderLayout());

        add(inputPanel, BorderLayout.WEST);

        // accelerogramValues is the user's data: imports fill it, and manual mode edits it through
        // the table model. calculationAccelerogramValues is cleared and refilled on every
        // computation and can hold extra inserted points that accelerogramValues does not have.
        final List2<AccelerogramValue> accelerogramValues = new SmartList<>();
        final List2<AccelerogramValue> calculationAccelerogramValues = new SmartList<>();
        final AccelerogramTableModel accelerogramTableModel = new AccelerogramTableModel(accelerogramValues);
        final XTable accelerogramTable = new XTable(accelerogramTableModel);
        accelerogramTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(accelerogramTableModel));
        accelerogramTable.setDefaultEditor(Double.class, new SmartCellEditor());
        accelerogramTable.getTableHeader().setReorderingAllowed(false);
        accelerogramTable.getTableHeader().setResizingAllowed(false);
        accelerogramTable.setRowHeight(20);
        // The input table stays read-only until manualButton is selected; leaving manual mode
        // makes it read-only again.
        accelerogramTable.setEditable(false);

        final JScrollPane accelerogramTableScrollPane = new JScrollPane(accelerogramTable);
        accelerogramTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

        inputPanel.add(accelerogramTableScrollPane, BorderLayout.CENTER);

        final JPanel accelerogramTableButtonPanel = new JPanel(new BorderLayout());

        inputPanel.add(accelerogramTableButtonPanel, BorderLayout.NORTH);

        final JPanel accelerogramTableLeftButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        accelerogramTableButtonPanel.add(accelerogramTableLeftButtonPanel, BorderLayout.WEST);

        final JPanel accelerogramTableRightButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        accelerogramTableButtonPanel.add(accelerogramTableRightButtonPanel, BorderLayout.EAST);

        final JToggleButton manualButton = new JToggleButton(Resource.getLabel("saisie_manuelle"));

        accelerogramTableRightButtonPanel.add(manualButton);

        final JButton addButton = new JButton(Image.getIcon("add_icon.png"));

        accelerogramTableLeftButtonPanel.add(addButton);
        // Row add and delete buttons are hidden outside manual mode. Only the import buttons are
        // shown there.
        addButton.setVisible(false);
        addButton.setToolTipText(Resource.getLabel("ajouter_ligne"));
        final JButton deleteButton = new JButton(Image.getIcon("delete_trash_icon.png"));

        accelerogramTableLeftButtonPanel.add(deleteButton);
        deleteButton.setVisible(false);
        deleteButton.setToolTipText(Resource.getLabel("supprimer_ligne"));
        // getSelectedRow returns -1 when nothing is selected, so delete is enabled only while a
        // row is picked.
        accelerogramTable.getSelectionModel().addListSelectionListener(event -> {
            deleteButton.setEnabled(accelerogramTable.getSelectedRow() > -1);
        });

        final JButton deleteAllButton = new JButton(Image.getIcon("delete_trashes_icon.png"));

        accelerogramTableLeftButtonPanel.add(deleteAllButton);
        deleteAllButton.setVisible(false);
        // Starts disabled because the list starts empty. Add, delete and import re-evaluate it
        // from the list size.
        deleteAllButton.setEnabled(false);
        deleteAllButton.setToolTipText(Resource.getLabel("supprimer_toutes_lignes"));
        deleteAllButton.addActionListener(event -> {
            final int result = JOptionPane.showConfirmDialog(globalSeismicityWizard, Resource.getLabel("supprimer_tous"), Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            // Any answer other than Yes, including closing the dialog, leaves the rows untouched.
            if (result == JOptionPane.YES_OPTION) {
                accelerogramTable.getDirectTableModel().removeAllRows();
                accelerogramTable.clearSelection();
                deleteAllButton.setEnabled(false);
                accelerogramTableScrollPane.revalidate();
                accelerogramTableScrollPane.repaint();
            }
        });
        addButton.addActionListener(event -> {
            // The new row is taken to be the last one (index size()-1). It is selected and its
            // first column opened for editing, so typing goes straight into it.
            accelerogramTable.getDirectTableModel().addDefaultRow();

            final int selectedIndex = accelerogramValues.size() - 1;

            accelerogramTable.getSelectionModel().setSelectionInterval(selectedIndex, selectedIndex);
            accelerogramTable.editCellAt(selectedIndex, 0);
            accelerogramTable.grabFocus();
            deleteAllButton.setEnabled(true);
            accelerogramTableScrollPane.revalidate();
            accelerogramTableScrollPane.repaint();
        });
        deleteButton.addActionListener(event -> {
            // A cell still being edited is cancelled first, so the editor does not commit its
            // value into a row that has been removed or shifted.
            final TableCellEditor cellEditor = accelerogramTable.getCellEditor();

            if (cellEditor != null) {
                cellEditor.cancelCellEditing();
            }

            int selectedIndex = accelerogramTable.getSelectedRow();

            accelerogramTable.getDirectTableModel().removeRow(selectedIndex);
            accelerogramTableScrollPane.revalidate();
            accelerogramTableScrollPane.repaint();
            // Keeps the selection at the same position, or on the new last row when the last row
            // was removed. For example, removing row 4 of 5 leaves 4 rows, and the selection moves
            // to min(4, 3) = 3.
            selectedIndex = Math.min(selectedIndex, accelerogramValues.size() - 1);
            accelerogramTable.getSelectionModel().setSelectionInterval(selectedIndex, selectedIndex);
            deleteButton.setEnabled(accelerogramTable.getSelectedRow() > -1);
            deleteAllButton.setEnabled(!accelerogramValues.isEmpty());
        });

        // Threshold acceleration used by computeAccelerogram as adsb. The spinner is limited to 0
        // through 1E10 with a step of 0.1, so adsb is never negative.
        final GUIFactory.PJSpinner destabilizingAccelerationSpinner = GUIFactory.createSpinnerNum(0.0, 0.0, 1E10, 0.1, 250, GUIFactory.DECIMAL_FORMATTER_000);
        final GUIFactory.PJComboBox<AccelerogramCalculationType> accelerogramCalculationTypeComboBox = GUIFactory.createComboBox(AccelerogramCalculationType.class);
        accelerogramCalculationTypeComboBox.setPreferredSize(new Dimension(380, 30));

        // The redraw Runnable is built much later (at the set call near the end of the
        // constructor) because it needs the charts and tables. Listeners registered before that
        // point read it through this holder, so it must be set before any of them fires.
        final AtomicReference<Runnable> updateCurvesReference = new AtomicReference<>();

        // Table changes only trigger a redraw. Speeds and displacements are recomputed when manual
        // mode is left, or on import, spinner or combo changes.
        accelerogramTableModel.addTableModelListener(event -> {
            updateCurvesReference.get().run();
        });

        final JButton importFromClipboardButton = new JButton(Image.getIcon("import_from_clipboard_icon.png"));

        accelerogramTableLeftButtonPanel.add(importFromClipboardButton);
        importFromClipboardButton.setToolTipText(Resource.getLabel("importer_accelerogramme_depuis_presse_papiers"));

        final JButton importFromTXTButton = new JButton(Image.getIcon("import_from_text_icon.png"));

        accelerogramTableLeftButtonPanel.add(importFromTXTButton);
        importFromTXTButton.setToolTipText(Resource.getLabel("importer_accelerogramme_depuis_txt"));

        // Copies the input samples, then runs two passes. The first integrates the part of the
        // acceleration beyond ±adsb into a relative speed, sample by sample, inserting points
        // where sliding starts or stops. The second integrates that speed into displacement.
        // Acceleration is treated as linear between neighbouring samples, so each interval is
        // integrated exactly rather than by rectangle sums.
        final Runnable computeAccelerogram = () -> {
            calculationAccelerogramValues.clear();
            calculationAccelerogramValues.addAll(accelerogramValues);

            final double adsb = ((Number) destabilizingAccelerationSpinner.getValue()).doubleValue();
            final AccelerogramCalculationType accelerogramCalculationType = accelerogramCalculationTypeComboBox.getSelectedItem2();

            // Sliding state: 0 while at rest, 1 while the acceleration drives a positive slide, -1
            // for a negative slide.
            int sliding = 0;

            for (int i = 0; i < calculationAccelerogramValues.size(); i++) {
                final AccelerogramValue accelerogramValue = calculationAccelerogramValues.get(i);

                // Clears speed and displacement left from a previous run, so stale results do not
                // leak into this one.
                accelerogramValue.reset();

                final double acceleration = accelerogramValue.getAcceleration();

                // A slide starts only from rest, and only in a direction the selected type
                // calculates. For example, an acceleration of 2 with adsb 1 starts a positive
                // slide only if calculatesPositiveDisplacements() is true.
                if ((sliding == 0) && ((((acceleration > adsb) && accelerogramCalculationType.calculatesPositiveDisplacements())) || (((acceleration < -adsb) && accelerogramCalculationType.calculatesNegativeDisplacements())))) {
                    sliding = acceleration > adsb ? 1 : -1;

                    final double relativeAcceleration = (sliding > 0) ? (acceleration - adsb) : (acceleration + adsb);

                    // The first sample has no previous one to interpolate from. A slide starting
                    // there leaves its speed as reset and simply carries on at the next sample.
                    if (i > 0) {
                        AccelerogramValue previousAccelerogramValue = calculationAccelerogramValues.get(i - 1);

                        // a and b describe the straight line through the previous and current
                        // samples (acceleration = a·t + b). This needs the two times to differ,
                        // which manual mode checks before computing.
                        double a = (acceleration - previousAccelerogramValue.getAcceleration()) / (accelerogramValue.getTime() - previousAccelerogramValue.getTime());
                        double b = acceleration - a * accelerogramValue.getTime();

                        // x is the time where that line reaches the threshold. For example, with
                        // adsb 1, previous (t=0, acc=0) and current (t=1, acc=2): a=2, b=0,
                        // x=(1−0)/2=0.5.
                        double x = (((sliding > 0) ? adsb : -adsb) - b) / a;
                        // A strict interior crossing gets its own point (x, ±adsb) inserted before
                        // the current sample. The i++ inside add keeps i on the current sample, so
                        // the loop's increment then moves past both.
                        if ((x > previousAccelerogramValue.getTime()) && (x < accelerogramValue.getTime())) {
                            // Insert the point where sliding starts
                            calculationAccelerogramValues.add(i++, new AccelerogramValue(x, (sliding > 0) ? adsb : -adsb));
                        } else {
                            // When the crossing is not strictly inside the interval, for example
                            // when the previous sample sat exactly on the threshold, x is clamped
                            // to the interval so the integration below never reaches outside it.
                            x = Math.max(Math.min(x, accelerogramValue.getTime()), previousAccelerogramValue.getTime());
                        }

                        final double tfin = accelerogramValue.getTime();
                        // Integral from x to tfin of (a·t + b ∓ adsb) dt. In the example above:
                        // 2·(0.5 − 0.125) + (0 − 1)·0.5 = 0.25, the speed at t=1.
                        final double relativeSpeed = a * ((tfin * tfin / 2) - (x * x / 2)) + (b - ((sliding > 0) ? adsb : -adsb)) * (tfin - x);
                        accelerogramValue.setSpeed(relativeSpeed);
                    }
                } else if (sliding != 0) {
                    // While sliding, the speed grows by the integral of the excess acceleration
                    // over the whole interval, added to the previous sample's speed.
                    AccelerogramValue previousAccelerogramValue = calculationAccelerogramValues.get(i - 1);

                    double previousRelativeSpeed = previousAccelerogramValue.getSpeed();

                    double a = (acceleration - previousAccelerogramValue.getAcceleration()) / (accelerogramValue.getTime() - previousAccelerogramValue.getTime());
                    double b = acceleration - a * accelerogramValue.getTime();

                    double tdeb = previousAccelerogramValue.getTime();
                    double tfin = accelerogramValue.getTime();

                    // Same integral as at the start of a slide, but taken from tdeb, the previous
                    // sample's time. Example: from (t=1, acc=2) to (t=2, acc=−2) with adsb 1 gives
                    // a=−4, b=6, and an increment of −4·1.5 + 5·1 = −1.
                    final double relativeSpeedIncrement = a * ((tfin * tfin / 2) - (tdeb * tdeb / 2)) + (b - ((sliding > 0) ? adsb : -adsb)) * (tfin - tdeb);
                    final double relativeSpeed = previousRelativeSpeed + relativeSpeedIncrement;

                    // The slide ends when the speed changes sign against the slide direction.
                    // Continuing the example, 0.25 − 1 = −0.75 < 0, so the positive slide stops in
                    // this interval.
                    if (((sliding > 0) && (relativeSpeed < 0)) || ((sliding < 0) && (relativeSpeed > 0))) {
                        // Speed is now taken as linear over the interval and its zero is x = −b/a.
                        // Example: a = −1/1 = −1, b = −0.75 − (−1·2) = 1.25, x = 1.25.
                        a = relativeSpeedIncrement / (accelerogramValue.getTime() - previousAccelerogramValue.getTime());
                        b = relativeSpeed - a * accelerogramValue.getTime();

                        final double x = -b / a;

                        // After a stop, the current sample is not checked for a new slide start in
                        // this pass, because the start test is only in the first branch. Its speed
                        // is also left as reset rather than set to the negative value.
                        sliding = 0;

                        if ((x > previousAccelerogramValue.getTime()) && (x < accelerogramValue.getTime())) {
                            // The stop point's acceleration is interpolated linearly. Example:
                            // location = 0.25, so 0.75·2 + 0.25·(−2) = 1.0, and (1.25, 1.0) is
                            // inserted before the current sample.
                            final double location = (x - previousAccelerogramValue.getTime()) / (accelerogramValue.getTime() - previousAccelerogramValue.getTime());
                            final double localAcceleration = (1 - location) * previousAccelerogramValue.getAcceleration() + location * acceleration;

                            calculationAccelerogramValues.add(i++, new AccelerogramValue(x, localAcceleration));
                        }
                    } else {
                        // Still sliding in the same direction, so the accumulated speed is kept on
                        // this sample.
                        accelerogramValue.setSpeed(relativeSpeed);
                    }
                }
            }

            // Second pass over the list, inserted points included. With speed linear between
            // points, the increment equals the trapezoid (v_prev + v)/2 · Δt. For example, speeds
            // 0 and 0.25 over 0.5 s add 0.0625. The first point's displacement keeps its reset
            // value.
            for (int i = 0; i < calculationAccelerogramValues.size(); i++) {
                final AccelerogramValue accelerogramValue = calculationAccelerogramValues.get(i);

                if (i > 0) {
                    final AccelerogramValue previousAccelerogramValue = calculationAccelerogramValues.get(i - 1);

                    final double speed = accelerogramValue.getSpeed();
                    final double previousSpeed = previousAccelerogramValue.getSpeed();

                    final double a = (speed - previousSpeed) / (accelerogramValue.getTime() - previousAccelerogramValue.getTime());
                    final double b = speed - a * accelerogramValue.getTime();

                    final double tdeb = previousAccelerogramValue.getTime();
                    final double tfin = accelerogramValue.getTime();

                    final double relativeDisplacementIncrement = a * ((tfin * tfin / 2) - (tdeb * tdeb / 2)) + b * (tfin - tdeb);

                    final double previousRelativeDisplacement = previousAccelerogramValue.getDisplacement();
                    final double relativeDisplacement = previousRelativeDisplacement + relativeDisplacementIncrement;

                    accelerogramValue.setDisplacement(relativeDisplacement);
                }
            }
        };

        // Shared by both import buttons. Imported samples are appended one by one through the
        // adder, and the finalizer recomputes and redraws once the worker has finished.
        final Consumer<JButton> importListener = source -> {
            final Consumer<AccelerogramValue> accelerogramValueAdder = accelerogramValue -> accelerogramValues.add(accelerogramValue);
            final Runnable finalizer = () -> {
                computeAccelerogram.run();
                accelerogramTableScrollPane.revalidate();
                accelerogramTableScrollPane.repaint();
                updateCurvesReference.get().run();
            };

            if (source == importFromClipboardButton) {
                // The clipboard path clears existing samples before the wizard opens, whatever the
                // wizard then produces.
                accelerogramValues.clear();
                new ClipboardImportWizard<>(new AccelerogramValueImportWorker(accelerogramValueAdder, finalizer));
            } else {
                final String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
                // A missing last-used directory is passed as null, leaving the chooser's starting
                // folder to FileChooser.
                final File lastDirectoryUsed = (lastDirectoryUsedName == null) ? null : new File(lastDirectoryUsedName);
                final File selectedFile = new FileChooser(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_fichier"),
                        FileChooserType.OPEN_DIALOG, lastDirectoryUsed,
                        new TalrenFileFilter[]{TalrenFileFilter.TXT_FILE_FILTER}, TalrenFileFilter.TXT_FILE_FILTER).getSelectedFile();

                // Cancelling the file chooser returns null and keeps the current samples. They are
                // cleared only once a file has been chosen.
                if (selectedFile != null) {
                    accelerogramValues.clear();
                    new TXTImportWizard<>(new AccelerogramValueImportWorker(accelerogramValueAdder, finalizer), selectedFile);
                }
            }

            // Reflects the list content at the moment the import wizard constructor returns.
            deleteAllButton.setEnabled(!accelerogramValues.isEmpty());
        };

        importFromClipboardButton.addActionListener(event -> {
            importListener.accept(importFromClipboardButton);
        });
        importFromTXTButton.addActionListener(event -> {
            importListener.accept(importFromTXTButton);
        });

        final JPanel dataPanel = new JPanel(null);

        dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.Y_AXIS));
        inputPanel.add(dataPanel, BorderLayout.SOUTH);

        destabilizingAccelerationSpinner.setPreferredSize(new Dimension(100, 30));

        final JButton destabilizingAccelerationButton = new JButton(Image.getIcon("revert_icon.png"));

        // Evaluated once, when the panel is built. The && chain stops at the first failing test,
        // so later getters are only reached when the project, stage and situation exist. The
        // button shows only after a successful search gave a non-zero XA with result files loaded.
        destabilizingAccelerationButton.setVisible(
                (!ProjectUtils.getProject().isNull()) &&
                        (ProjectUtils.getProject().getCurrentStage() != null) &&
                        (ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null) &&
                        (ProjectUtils.getProject().getCurrentStage().getCurrentSituation().isSeismicCharacteristicsDefined()) &&
                        (ProjectUtils.getProject().getCurrentStage().getCurrentSituation().isAutomaticSearchOfDestabilizingAcceleration()) &&
                        (ProjectUtils.getProject().getCurrentStage().getCurrentSituation().resultFilesExist()) &&
                        (ProjectUtils.getProject().getCurrentStage().getCurrentSituation().areResultFilesLoaded()) &&
                        (ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getStabilityResultManager().getXASearchStatus() == XASearchStatus.SUCCESSFUL_SEARCH) &&
                        (ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getStabilityResultManager().getXA() != 0.0));
        destabilizingAccelerationButton.setToolTipText(Resource.getLabel("recupere_valeur_calculee"));
        dataPanel.add(GlobalSeismicityWizard.createRowPanel(GUIFactory.createLabel("acceleration_destabilisante", "acceleration_destabilisante_tip", null, new Dimension(250, 30)), destabilizingAccelerationSpinner, destabilizingAccelerationButton));
        // Each threshold change recomputes and redraws right away.
        destabilizingAccelerationSpinner.addChangeListener(event -> {
            computeAccelerogram.run();
            updateCurvesReference.get().run();
        });
        destabilizingAccelerationButton.addActionListener(event -> {
            // Sets the threshold to 9.81 × XA × Ahg coefficient. For example, XA 0.1 with
            // coefficient 1.0 gives 0.981. The call chain relies on the same objects the
            // visibility test found present.
            destabilizingAccelerationSpinner.setValue(9.81 * ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getStabilityResultManager().getXA() * ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getAhgCoefficient());
            computeAccelerogram.run();
            updateCurvesReference.get().run();
            destabilizingAccelerationSpinner.requestFocusInWindow();
        });

        dataPanel.add(GlobalSeismicityWizard.createRowPanel(GUIFactory.createLabel("type_calcul_accelerogramme", "type_calcul_accelerogramme", null, new Dimension(80, 30)), accelerogramCalculationTypeComboBox));
        accelerogramCalculationTypeComboBox.addItemListener(event -> {
            // A selection change fires one DESELECTED event and one SELECTED event. Ignoring the
            // first makes each change compute only once.
            if (event.getStateChange() == ItemEvent.DESELECTED) {
                return;
            }

            computeAccelerogram.run();
            updateCurvesReference.get().run();
        });

        final GUIFactory.PJTabbedPane subTabbedPane = new GUIFactory.PJTabbedPane();

        add(subTabbedPane, BorderLayout.CENTER);

        final JPanel graphicalPanel = new JPanel(new BorderLayout());

        subTabbedPane.addTab(Resource.getLabel("resultats_graphiques"), graphicalPanel);

        // Three charts side by side in one row: acceleration, speed and displacement.
        final JPanel curvePanel = new JPanel(new GridLayout(1, 3));

        graphicalPanel.add(curvePanel, BorderLayout.CENTER);
        curvePanel.setPreferredSize(new Dimension(600, 600));

        final ChartComponent accelerationChartComponent = new ChartComponent(null);

        curvePanel.add(accelerationChartComponent);

        final ChartComponent speedChartComponent = new ChartComponent(null);

        curvePanel.add(speedChartComponent);

        final ChartComponent displacementChartComponent = new ChartComponent(null);

        curvePanel.add(displacementChartComponent);

        final JLabel summaryLabel = new JLabel("");

        summaryLabel.setPreferredSize(new Dimension(100, 30));
        summaryLabel.setHorizontalAlignment(JLabel.CENTER);

        graphicalPanel.add(summaryLabel, BorderLayout.SOUTH);

        final JPanel tabularPanel = new JPanel(new BorderLayout());

        subTabbedPane.addTab(Resource.getLabel("resultats_tabulaires"), tabularPanel);

        // The result table reads the computed list, so it also shows inserted start and stop
        // points, which the charts do not.
        final AccelerogramResultTableModel accelerogramResultTableModel = new AccelerogramResultTableModel(calculationAccelerogramValues);
        final XTable accelerogramResultTable = new DynamicXTable(accelerogramResultTableModel);

        accelerogramResultTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(accelerogramResultTableModel));
        accelerogramResultTable.getTableHeader().setReorderingAllowed(false);
        accelerogramResultTable.getTableHeader().setResizingAllowed(false);
        accelerogramResultTable.setRowHeight(20);

        final JScrollPane accelerogramResultTableScrollPane = new JScrollPane(accelerogramResultTable);

        accelerogramResultTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        tabularPanel.add(accelerogramResultTableScrollPane, BorderLayout.CENTER);

        final JPanel accelerogramResultTableButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        tabularPanel.add(accelerogramResultTableButtonPanel, BorderLayout.SOUTH);

        final JButton exportToClipboardButton = new JButton(Image.getIcon("export_clipboard_icon.png"));

        accelerogramResultTableButtonPanel.add(exportToClipboardButton);
        exportToClipboardButton.setToolTipText(Resource.getLabel("exporter_accelerogramme_vers_presse_papiers"));
        exportToClipboardButton.addActionListener(event -> {
            try {
                final StringBuilder stringBuilder = new StringBuilder();

                // Rows are joined with newlines and cells with tabs, with no trailing separator,
                // so the text pastes as a grid into spreadsheet-like targets.
                for (int i = 0; i < accelerogramResultTableModel.getRowCount(); i++) {
                    final Object[] row = accelerogramResultTableModel.getRow(i);

                    for (int j = 0; j < row.length; j++) {
                        stringBuilder.append(valueOf(row[j]));

                        if (j < row.length - 1) {
                            stringBuilder.append("\t");
                        }
                    }

                    if (i < accelerogramResultTableModel.getRowCount() - 1) {
                        stringBuilder.append("\n");
                    }
                }

                final StringSelection ss = new StringSelection(stringBuilder.toString());

                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);

                JOptionPane.showMessageDialog(this, Resource.getLabel("donnees_copiees_avec_succes") + " !");
            } catch (final Exception ex) {
                // Any failure while building or copying the text is logged with the wizard as
                // context; no partial text is reported as copied.
                Common.getLogger().error(ex, globalSeismicityWizard);
            }
        });

        // Each run replaces the three Chart objects with new anonymous ones. Their curves read
        // accelerogramValues live, so a repaint reflects the list as it is at that moment.
        updateCurvesReference.set(() -> {
            accelerationChartComponent.setChart(new Chart() {
                @Override
                public ScriptPair getTitle() {
                    return new ScriptPair(new Script(Resource.getLabel("acceleration")));
                }

                @Override
                public Sequence<Curve> getCurves() {
                    final List2<Curve> curves = new SmartList<>(2);

                    final DefaultCurve curve = new DefaultCurve(null, Units.METER_PER_SQUARED_SECOND, Color.BLUE,
                            CurveStyle.SOLID, NumberFormatters.SCIENTIFIC_FORMATTER_0000E00, false);

                    // One fragment per curve. Min, max and percentiles all return the point's own
                    // value, so it draws as a single line with no spread.
                    curve.addFragment(new CurveFragment() {
                        @Override
                        public int getPointCount() {
                            return accelerogramValues.size();
                        }

                        @Override
                        public double getX(final int index) {
                            // The measured value is on the horizontal axis and time on the
                            // vertical axis, for all three charts.
                            return accelerogramValues.get(index).getAcceleration();
                        }

                        @Override
                        public double getMinX(final int index) {
                            return getX(index);
                        }

                        @Override
                        public double getMaxX(final int index) {
                            return getX(index);
                        }

                        @Override
                        public double getPercentile25(final int index) {
                            return getX(index);
                        }

                        @Override
                        public double getPercentile50(final int index) {
                            return getX(index);
                        }

                        @Override
                        public double getPercentile75(final int index) {
                            return getX(index);
                        }

                        @Override
                        public double getY(final int index) {
                            return accelerogramValues.get(index).getTime();
                        }

                        @Override
                        public PointStyle getPointStyle(final int index) {
                            return PointStyle.NONE;
                        }

                        @Override
                        public Color getPointColor(final int index) {
                            return Color.BLUE;
                        }

                        @Override
                        public CurveStyle getFragmentStyle() {
                            return CurveStyle.SOLID;
                        }

                        @Override
                        public Color getFragmentColor() {
                            return Color.BLUE;
                        }

                        @Override
                        public boolean isEnvelope() {
                            return false;
                        }
                    });

                    curves.add(curve);

                    return curves;
                }

                @Override
                public Sequence<Zone> getZones() {
                    return new SmartList<>(0);
                }

                @Override
                public Script getHorizontalAxisName() {
                    return new Script(Resource.getLabel("acceleration_ms2_axe"));
                }

                @Override
                public Script getVerticalAxisName() {
                    return new Script(Resource.getLabel("temps_s_axe"));
                }

                @Override
                public boolean isHorizontalAxisLogarithmic() {
                    return false;
                }

                @Override
                public boolean isVerticalAxisLogarithmic() {
                    return false;
                }

                @Override
                public boolean isVerticalAxisReversed() {
                    // Reversed vertical axis, so time runs downward.
                    return true;
                }

                @Override
                public AxisRules getAxisRules() {
                    return null;
                }

                @Override
                public boolean isEnvelope() {
                    return false;
                }

                @Override
                public Sequence<AdditionalDrawing> getAdditionalDrawings() {
                    return new SmartList<>(0);
                }

                @Override
                public TooltipFeeder getTooltipFeeder() {
                    return new MeasureBasedTooltipFeeder();
                }
            });
            accelerationChartComponent.repaint();

            speedChartComponent.setChart(new Chart() {
                @Override
                public ScriptPair getTitle() {
                    return new ScriptPair(new Script(Resource.getLabel("vitesse")));
                }

                @Override
                public Sequence<Curve> getCurves() {
                    final List2<Curve> curves = new SmartList<>(2);

                    final DefaultCurve curve = new DefaultCurve(null, Units.METER_PER_SECOND, Color.GREEN,
                            CurveStyle.SOLID, NumberFormatters.SCIENTIFIC_FORMATTER_0000E00, false);

                    curve.addFragment(new CurveFragment() {
                        @Override
                        public int getPointCount() {
                            return accelerogramValues.size();
                        }

                        @Override
                        public double getX(final int index) {
                            return accelerogramValues.get(index).getSpeed();
                        }

                        @Override
                        public double getMinX(final int index) {
                            return getX(index);
                        }

                        @Override
                        public double getMaxX(final int index) {
                            return getX(index);
                        }

                        @Override
                        public double getPercentile25(final int index) {
                            return getX(index);
                        }

                        @Override
                        public double getPercentile50(final int index) {
                            return getX(index);
                        }

                        @Override
                        public double getPercentile75(final int index) {
                            return getX(index);
                        }

                        @Override
                        public double getY(final int index) {
                            return accelerogramValues.get(index).getTime();
                        }

                        @Override
                        public PointStyle getPointStyle(final int index) {
                            return PointStyle.NONE;
                        }

                        @Override
                        public Color getPointColor(final int index) {
                            return Color.GREEN;
                        }

                        @Override
                        public CurveStyle getFragmentStyle() {
                            return CurveStyle.SOLID;
                        }

                        @Override
                        public Color getFragmentColor() {
                            return Color.GREEN;
                        }

                        @Override
                        public boolean isEnvelope() {
                            return false;
                        }
                    });

                    curves.add(curve);

                    return curves;
                }

                @Override
                public Sequence<Zone> getZones() {
                    return new SmartList<>(0);
                }

                @Override
                public Script getHorizontalAxisName() {
                    return new Script(Resource.getLabel("vitesse_ms_axe"));
                }

                @Override
                public Script getVerticalAxisName() {
                    return new Script(Resource.getLabel("temps_s_axe"));
                }

                @Override
                public boolean isHorizontalAxisLogarithmic() {
                    return false;
                }

                @Override
                public boolean isVerticalAxisLogarithmic() {
                    return false;
                }

                @Override
                public boolean isVerticalAxisReversed() {
                    return true;
                }

                @Override
                public AxisRules getAxisRules() {
                    return null;
                }

                @Override
                public boolean isEnvelope() {
                    return false;
                }

                @Override
                public Sequence<AdditionalDrawing> getAdditionalDrawings() {
                    return new SmartList<>(0);
                }

                @Override
                public TooltipFeeder getTooltipFeeder() {
                    return new MeasureBasedTooltipFeeder();
                }
            });
            speedChartComponent.repaint();

            displacementChartComponent.setChart(new Chart() {
                @Override
                public ScriptPair getTitle() {
                    return new ScriptPair(new Script(Resource.getLabel("deplacement")));
                }

                @Override
                public Sequence<Curve> getCurves() {
                    final List2<Curve> curves = new SmartList<>(2);

                    final DefaultCurve curve = new DefaultCurve(null, Units.CENTIMETER, Color.RED,
                            CurveStyle.SOLID, NumberFormatters.SCIENTIFIC_FORMATTER_0000E00, false);

                    curve.addFragment(new CurveFragment() {
                        @Override
                        public int getPointCount() {
                            return accelerogramValues.size();
                        }

                        @Override
                        public double getX(final int index) {
                            // Displacement is stored in the same length unit as speed and
                            // acceleration and multiplied by 100 for the centimetre axis; 0.0625
                            // shows as 6.25.
                            return accelerogramValues.get(index).getDisplacement() * 100;
                        }

                        @Override
                        public double getMinX(final int index) {
                            return getX(index);
                        }

                        @Override
                        public double getMaxX(final int index) {
                            return getX(index);
                        }

                        @Override
                        public double getPercentile25(final int index) {
                            return getX(index);
                        }

                        @Override
                        public double getPercentile50(final int index) {
                            return getX(index);
                        }

                        @Override
                        public double getPercentile75(final int index) {
                            return getX(index);
                        }

                        @Override
                        public double getY(final int index) {
                            return accelerogramValues.get(index).getTime();
                        }

                        @Override
                        public PointStyle getPointStyle(final int index) {
                            return PointStyle.NONE;
                        }

                        @Override
                        public Color getPointColor(final int index) {
                            return Color.RED;
                        }

                        @Override
                        public CurveStyle getFragmentStyle() {
                            return CurveStyle.SOLID;
                        }

                        @Override
                        public Color getFragmentColor() {
                            return Color.RED;
                        }

                        @Override
                        public boolean isEnvelope() {
                            return false;
                        }
                    });

                    curves.add(curve);

                    return curves;
                }

                @Override
                public Sequence<Zone> getZones() {
                    return new SmartList<>(0);
                }

                @Override
                public Script getHorizontalAxisName() {
                    return new Script(Resource.getLabel("deplacement_cm_axe"));
                }

                @Override
                public Script getVerticalAxisName() {
                    return new Script(Resource.getLabel("temps_s_axe"));
                }

                @Override
                public boolean isHorizontalAxisLogarithmic() {
                    return false;
                }

                @Override
                public boolean isVerticalAxisLogarithmic() {
                    return false;
                }

                @Override
                public boolean isVerticalAxisReversed() {
                    return true;
                }

                @Override
                public AxisRules getAxisRules() {
                    return null;
                }

                @Override
                public boolean isEnvelope() {
                    return false;
                }

                @Override
                public Sequence<AdditionalDrawing> getAdditionalDrawings() {
                    return new SmartList<>(0);
                }

                @Override
                public TooltipFeeder getTooltipFeeder() {
                    return new MeasureBasedTooltipFeeder();
                }
            });
            displacementChartComponent.repaint();

            // An empty computed list clears the label. Otherwise it shows the last point's
            // displacement times 100, the same centimetre scaling as the chart.
            if (calculationAccelerogramValues.isEmpty()) {
                summaryLabel.setText("");
            } else {
                summaryLabel.setText(Resource.getLabel("deplacement_calcule_", "%n", GUIFactory.DECIMAL_FORMATTER_0.format(calculationAccelerogramValues.get(calculationAccelerogramValues.size() - 1).getDisplacement() * 100)));
            }

            graphicalPanel.revalidate();
            summaryLabel.repaint();
            accelerogramResultTableScrollPane.revalidate();
            accelerogramResultTable.repaint();
        });
        // First draw, run only after the reference is set. It shows empty charts, and a blank
        // summary label while no samples exist.
        updateCurvesReference.get().run();

        // Selecting the toggle enters manual mode. Deselecting it validates and leaves, but only
        // if the times are in order or the user agrees to sort them.
        manualButton.addActionListener(event -> {
            if (!manualButton.isSelected()) {
                boolean correct = true;

                // Times must strictly increase, since computeAccelerogram divides by time
                // differences. Equal neighbouring times also fail this check.
                for (int i = 1; i < accelerogramValues.size(); i++) {
                    if (accelerogramValues.get(i).getTime() <= accelerogramValues.get(i - 1).getTime()) {
                        correct = false;

                        break;
                    }
                }

                if (!correct) {
                    final int result = JOptionPane.showConfirmDialog(globalSeismicityWizard, Resource.getLabel("valeurs_accelerogramme_non_croissantes"), Resource.getLabel("confirmation"), JOptionPane.OK_CANCEL_OPTION);

                    if (result == JOptionPane.OK_OPTION) {
                        // Sorting by time fixes the order but keeps any duplicate times side by
                        // side.
                        accelerogramValues.sort((value1, value2) -> Double.compare(value1.getTime(), value2.getTime()));
                        accelerogramTableScrollPane.revalidate();
                        accelerogramTableScrollPane.repaint();
                        correct = true;
                    } else {
                        // Cancelling re-selects the toggle, so the panel stays in manual mode with
                        // editing still on.
                        manualButton.setSelected(true);
                    }
                }

                if (correct) {
                    importFromClipboardButton.setVisible(true);
                    importFromTXTButton.setVisible(true);
                    addButton.setVisible(false);
                    deleteButton.setVisible(false);
                    deleteAllButton.setVisible(false);
                    accelerogramTable.setEditable(false);
                    destabilizingAccelerationSpinner.setEnabled(true);
                    destabilizingAccelerationButton.setEnabled(true);
                    accelerogramCalculationTypeComboBox.setEnabled(true);
                    manualButton.setText(Resource.getLabel("saisie_manuelle"));
                    // Tab index 1 is the tabular results tab, disabled during manual entry because
                    // its computed data is out of date.
                    subTabbedPane.setEnabledAt(1, true);

                    computeAccelerogram.run();
                    updateCurvesReference.get().run();
                }
            } else {
                importFromClipboardButton.setVisible(false);
                importFromTXTButton.setVisible(false);
                addButton.setVisible(true);
                deleteButton.setVisible(true);
                deleteAllButton.setVisible(true);
                accelerogramTable.setEditable(true);
                destabilizingAccelerationSpinner.setEnabled(false);
                destabilizingAccelerationButton.setEnabled(false);
                accelerogramCalculationTypeComboBox.setEnabled(false);
                manualButton.setText(Resource.getLabel("valider_et_calculer"));
                subTabbedPane.setEnabledAt(1, false);
                subTabbedPane.setSelectedIndex(0);
                // Clears computed speed and displacement from the input samples, so the charts do
                // not show results that belong to the previous data.
                accelerogramValues.forEach(AccelerogramValue::reset);
                updateCurvesReference.get().run();
            }

            accelerogramTableButtonPanel.revalidate();
            accelerogramTableButtonPanel.repaint();
        });
    }

    /**
     * Formats one result cell for the clipboard. Double and Integer use plain toString, and
     * anything else, null included, goes through String.valueOf and then Tools.convertToPretty.
     */
    private static String valueOf(final Object o) {
        if (o instanceof Double) {
            return ((Double) o).toString();
        }

        if (o instanceof Integer) {
            return ((Integer) o).toString();
        }

        if (o instanceof Color) {
            // JavaFX Color channels are doubles from 0.0 to 1.0, so Color.BLUE is written as
            // R=0.0,G=0.0,B=1.0.
            return "R=" + ((Color) o).getRed() + ",G=" + ((Color) o).getGreen() + ",B=" + ((Color) o).getBlue();
        }

        return Tools.convertToPretty(String.valueOf(o));
    }
}
