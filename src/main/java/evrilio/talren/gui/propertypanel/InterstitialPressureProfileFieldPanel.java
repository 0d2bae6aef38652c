/*
 * Builds the editing panel for one interstitial pressure profile. The top form is laid out on a
 * mesh grid and holds the name, the enabled flag, the table of range points with its add, delete,
 * delete-all and sort buttons, and the maximal step. A tabbed area below holds a chart and a
 * diagram table, and the table can be copied to the clipboard or exported to Excel. Field edits
 * write to the profile through source callbacks, and button actions run undoable edits registered
 * with the main frame's undo manager before calling MainFrame.updateAll. The state held in
 * currentState decides which buttons are enabled and is recomputed by the selection listener, the
 * button handlers and update().
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.IOException;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.talren.business.IndexDeterminationAlgorithms;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.InterstitialPressureRangePoint;
import evrilio.talren.business.StandardInterstitialPressureRangePoint;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.InterstitialPressureProfileEmptyNameError;
import evrilio.talren.business.control.InterstitialPressureRangePointNotIncreasingError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.graph.ChartComponent;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.BridgePassiveDirectTableModel;
import evrilio.talren.gui.tablemodel.InterstitialPressureDiagramTableModel;
import evrilio.talren.gui.tablemodel.InterstitialPressureRangeTableModel;
import evrilio.talren.gui.undo.InterstitialPressureRangePointAdditionEdit;
import evrilio.talren.gui.undo.InterstitialPressureRangePointDeletionEdit;
import evrilio.talren.gui.undo.InterstitialPressureRangePointOrderModificationEdit;
import evrilio.talren.gui.undo.InterstitialPressureRangePointsDeletionEdit;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.wizard.SummaryWizard;

/**
 * Defines the field panel of an interstitial pressure profile.
 * <p>
 * The different panels are<br/>
 * <blockquote> - the name,<br/>
 * - the interstitial pressure range table.</blockquote>
 */
public class InterstitialPressureProfileFieldPanel extends JPanel
{
    /**
     * The interstitial pressure profile.
     */
    private final InterstitialPressureProfile interstitialPressureProfile;

    /**
     * The mesh panel.
     */
    private final JPanel meshPanel;

    // ////////////////////////
    // Name
    // ///////////////////////
    /**
     * The name field.
     */
    private final UndoableTextField nameTextField;

    /**
     * The panel of the name field.
     */
    private final JPanel nameTextFieldPanel;

    /**
     * The enabled checkbox.
     */
    private final UndoableCheckBox enabledCheckBox;

    /**
     * The panel of the enabled checkbox.
     */
    private final JPanel enabledCheckBoxPanel;

    /**
     * The interstitial pressure range table.
     */
    private final XTable rangeTable;

    /**
     * The scroll pane of the interstitial pressure range table.
     */
    private final JScrollPane rangeTableScrollPane;

    /**
     * The current state of the property panel.
     */
    private InterstitialPressurePropertyPanelState currentState;

    /**
     * Add a new interstitial pressure range point.
     */
    private final JButton addButton;

    /**
     * Delete the selected interstitial pressure range point.
     */
    private final JButton deleteButton;

    /**
     * Delete all the interstitial pressure range points.
     */
    private final JButton deleteAllButton;

    /**
     * Sort the interstitial pressure range points by their abscissa.
     */
    private final JButton sortXButton;

    /**
     * The maximal step field.
     */
    private final DoubleField maximalStepField;

    /**
     * The panel of the maximal step label.
     */
    private final JPanel maximalStepLabelPanel;

    /**
     * The panel of the maximal step field.
     */
    private final JPanel maximalStepFieldPanel;

    /**
     * The results chart.
     */
    private final ChartComponent chartComponent;

    /**
     * The results table model.
     */
    private final InterstitialPressureDiagramTableModel diagramTableModel;

    /**
     * The results table.
     */
    private final XTable diagramTable;

    /**
     * The scroll pane of the results table.
     */
    private final JScrollPane diagramTableScrollPane;

    /**
     * The result button to copy the table into the clipboard.
     */
    private final JButton copyButton;

    /**
     * The result button to export the table to Excel.
     */
    private final JButton exportButton;

    /**
     * Constructs an interstitial pressure profile panel.
     * @param interstitialPressureProfile the interstitial pressure profile
     */
    public InterstitialPressureProfileFieldPanel(final InterstitialPressureProfile interstitialPressureProfile)
    {
        // BorderLayout lets the mesh form sit in NORTH at its preferred height while the tabbed
        // results area added later in CENTER takes all remaining space.
        super(new BorderLayout());

        this.interstitialPressureProfile = interstitialPressureProfile;

        // The mesh zones added at the end of the constructor stay within these bounds: the enabled
        // checkbox zone alone uses a width of 9, and the maximal step row sits at index 12, the
        // last of 13.
        meshPanel = new JPanel(new MeshLayout(9, 13));

        // ///////////////////////////////////////
        // Name
        // ///////////////////////////////////////
        final JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        final JLabel nameLabel = GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name"));
        namePanel.add(nameLabel);

        // The anonymous source binds the field directly to the profile's name, so typing writes
        // through setName and update() can pull the current name back with updateTextFromSource.
        nameTextField =
            new UndoableTextField(new UndoableTextComponent.TextSource()
                {
                    @Override
                    public String getText()
                    {
                        return getInterstitialPressureProfile().getName();
                    }

                    @Override
                    public void setText(final String text)
                    {
                        getInterstitialPressureProfile().setName(text);
                    }
                }, Resource.getLabel("modification_nom_profil_eau"));
        nameTextFieldPanel = new JPanel(new BorderLayout());
        // The panel has not been laid out yet, so getWidth() and getHeight() return 0 here; the
        // field's real size comes from filling the CENTER of its panel, which is sized by its mesh
        // zone.
        nameTextField.setPreferredSize(new Dimension(nameTextFieldPanel.getWidth(), nameTextFieldPanel.getHeight()));
        nameTextFieldPanel.add(nameTextField, BorderLayout.CENTER);
        nameTextField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        nameTextField.addFocusListener(new PaintableSelectorFocusListener(getInterstitialPressureProfile()));

        enabledCheckBoxPanel = new JPanel(new BorderLayout());
        // The checkbox source reads and writes the profile's enabled flag, and update() resyncs it
        // through updateValueFromSource.
        enabledCheckBox =
            new UndoableCheckBox(new UndoableCheckBox.BooleanSource()
                {
                    @Override
                    public boolean getValue()
                    {
                        return getInterstitialPressureProfile().isEnabled();
                    }

                    @Override
                    public void setValue(final boolean value)
                    {
                        getInterstitialPressureProfile().setEnabled(value);
                    }
                }, Resource.getLabel("active"), Resource.getLabel("modification_active"));
        enabledCheckBox.setToolTipText(Resource.getLabel("active_tip"));
        enabledCheckBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        enabledCheckBoxPanel.add(enabledCheckBox, BorderLayout.WEST);

        // ///////////////////////////////////////
        // Buttons
        // ///////////////////////////////////////
        final JPanel buttonPanel1 = new JPanel(null);
        // BoxLayout needs the container it lays out, so the panel is first created with a null
        // layout and only then given a vertical BoxLayout referring to itself.
        buttonPanel1.setLayout(new BoxLayout(buttonPanel1, BoxLayout.Y_AXIS));
        buttonPanel1.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        addButton = GUIFactory.createButton(null, Image.getIcon("add_icon.png"), Resource.getLabel("bouton_ajouter_tip"));
        deleteButton = GUIFactory.createButton(null, Image.getIcon("delete_trash_icon.png"), Resource.getLabel("bouton_supprimer_tip"));
        deleteAllButton =
            GUIFactory.createButton(null, Image.getIcon("delete_trashes_icon.png"), Resource.getLabel("bouton_supprimer_tout_tip"));
        sortXButton = GUIFactory.createButton(null, Image.getIcon("sort_x_icon.png"), Resource.getLabel("trier_abscisses_tip"));
        // The sort button is enabled only when the abscissae are not already increasing; for
        // example, points at x = 0, 5, 3 enable it, while x = 0, 3, 5 disable it. setCurrentState
        // recomputes this value a little further down.
        sortXButton.setEnabled(!InterstitialPressureRangePointNotIncreasingError.areInterstitialPressureRangePointAbscissaeIncreasing(interstitialPressureProfile));

        buttonPanel1.add(addButton);
        buttonPanel1.add(deleteButton);
        buttonPanel1.add(deleteAllButton);
        buttonPanel1.add(sortXButton);

        // ///////////////////////////////////////
        // Table
        // ///////////////////////////////////////
        final InterstitialPressureRangeTableModel rangeTableModel =
            new InterstitialPressureRangeTableModel(interstitialPressureProfile);
        rangeTable = new XTable(rangeTableModel);
        // The actions are created only to bind ENTER and shift ENTER on the table; the instances
        // are not kept.
        new EditableCellFocusAction(rangeTable, KeyStroke.getKeyStroke("ENTER"));
        new EditableCellFocusAction(rangeTable, KeyStroke.getKeyStroke("shift ENTER"));

        // All Double cells use the model's per-column formatting for display and SmartCellEditor
        // for editing; column 0 gets its own centered renderer just below.
        rangeTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(rangeTableModel));
        rangeTable.setDefaultEditor(Double.class, new SmartCellEditor());
        
        rangeTableScrollPane = new JScrollPane(rangeTable);
        rangeTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        rangeTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

        // With rows 20 pixels high, a 70-pixel viewport asks for three and a half rows before the
        // scroll bar is needed.
        rangeTable.setPreferredScrollableViewportSize(new Dimension(50, 70));
        rangeTable.setFillsViewportHeight(true);
        rangeTable.getTableHeader().setReorderingAllowed(false);
        rangeTable.getTableHeader().setResizingAllowed(false);
        rangeTable.setRowHeight(20);

        // Centers the first column:
        final DefaultTableCellRenderer rangeTableCellRenderer = new DefaultTableCellRenderer();
        rangeTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        // Setting the renderer on the column overrides the Double default renderer for the first
        // column only.
        rangeTable.getColumnModel().getColumn(0).setCellRenderer(rangeTableCellRenderer);

        rangeTable.addFocusListener(new FocusAdapter()
            {
                @Override
                public void focusGained(final FocusEvent e)
                {
                    // On focus with an empty selection, changeSelection with toggle true selects
                    // cell (0, 1), since toggling an unselected cell selects it. Any exception is
                    // ignored, so a focus event can never fail.
                    try
                    {
                        // Selects the second cell of the first row
                        if (rangeTable.getSelectionModel().isSelectionEmpty() && rangeTable.getModel().getRowCount () > 0)
                        {
                            rangeTable.changeSelection (0, 1, true, false);
                        }
                    }
                    catch (final Exception ex)
                    {
                    }
                }
            });
        
        // Any change to the range table model, including cell edits, refreshes the whole main
        // frame.
        rangeTableModel.addTableModelListener(event -> MainFrame.getMainFrame().updateAll());

        rangeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                @Override
                public void valueChanged(final ListSelectionEvent e)
                {
                    // Table row i is used directly as index i into the profile's points, so the
                    // table order must match the profile order.
                    if (rangeTable.getSelectedRow() > -1)
                    {
                        setCurrentState(InterstitialPressurePropertyPanelState.LIST_SELECTED);
                        try
                        {
                            // If the selected row has no matching point in the profile, the
                            // IndexOutOfBoundsException is swallowed and the graphical selection
                            // is left as it was; the state has already been set to LIST_SELECTED.
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(interstitialPressureProfile.getInterstitialPressureRangePoint(rangeTable.getSelectedRow()));
                        }
                        catch (final IndexOutOfBoundsException ex)
                        {
                        }
                    }
                    else
                    {
                        setCurrentState(InterstitialPressurePropertyPanelState.LIST_NOT_SELECTED);
                        // Clearing the table selection also clears the selection in the graphical
                        // panel.
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    }
                }
            });

        final JPanel rangePanel = new JPanel(new BorderLayout());
        rangePanel.add(rangeTableScrollPane, BorderLayout.CENTER);
        rangePanel.add(buttonPanel1, BorderLayout.EAST);
        rangePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("definition_intervalle_diagramme")));

        initColumnWidth(rangeTable);
        // Nothing is selected yet, so a non-empty profile starts in LIST_NOT_SELECTED and an empty
        // one in LIST_EMPTY, which disables delete, delete all and sort.
        if (interstitialPressureProfile.getInterstitialPressureRangePointCount() > 0)
        {
            setCurrentState(InterstitialPressurePropertyPanelState.LIST_NOT_SELECTED);
        }
        else
        {
            setCurrentState(InterstitialPressurePropertyPanelState.LIST_EMPTY);
        }

        maximalStepLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        final JLabel maximalStepLabel = GUIFactory.createLabel2(Resource.getLabel("pas_maximal2"), Resource.getLabel("pas_maximal_tip2"));
        maximalStepLabelPanel.add(maximalStepLabel);
        
        // The field reads and writes the profile's maximal step through the source, and update()
        // refreshes it with updateValueFromSource.
        maximalStepField = new DoubleField(new DoubleField.DoubleSource()
            {
                @Override
                public double getValue()
                {
                    return getInterstitialPressureProfile().getMaximalStep();
                }

                @Override
                public void setValue(final double value)
                {
                    getInterstitialPressureProfile().setMaximalStep(value);
                }
            }, 0, 1E100, 0.5, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_pas_maximal"));
        maximalStepField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        
        maximalStepFieldPanel = new JPanel(new BorderLayout());
        // getHeight() is still 0 at this point because the outer panel has not been laid out.
        maximalStepFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
        // A one-pixel line border in the background colour takes up space without being visible.
        maximalStepFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        maximalStepFieldPanel.add(maximalStepField, BorderLayout.CENTER);
        
        // /////////////////////////////////////////////////////////////////////
        // Defining the results panel
        // /////////////////////////////////////////////////////////////////////
        // We use a tabbed pane with two children...
        final GUIFactory.PJTabbedPane tabbedPane = new GUIFactory.PJTabbedPane();
        add(tabbedPane, BorderLayout.CENTER); 
   
        // ...on the chart
        chartComponent =
            new ChartComponent(new InterstitialPressureDiagramChart(interstitialPressureProfile));
        // The chart is built from the same profile object, so it draws from the data this panel
        // edits.
        final JPanel chartComponentPanel = new JPanel(new BorderLayout());
        chartComponentPanel.add(chartComponent, BorderLayout.CENTER);
        chartComponentPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        tabbedPane.addTab(Resource.getLabel("diagramme"), chartComponentPanel);
    
        // ...on the results table
        diagramTableModel = new InterstitialPressureDiagramTableModel(interstitialPressureProfile);
        // The model is kept in a field because update() calls diagramTableModel.update() before
        // repainting this table.
        diagramTable = new XTable(diagramTableModel);
        new EditableCellFocusAction(diagramTable, KeyStroke.getKeyStroke("ENTER"));
        new EditableCellFocusAction(diagramTable, KeyStroke.getKeyStroke("shift ENTER"));

        diagramTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(diagramTableModel));
        diagramTableScrollPane = new JScrollPane(diagramTable);
        diagramTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        diagramTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

        diagramTable.setPreferredScrollableViewportSize(new Dimension(50, 70));
        diagramTable.setFillsViewportHeight(true);
        diagramTable.getTableHeader().setReorderingAllowed(false);
        diagramTable.getTableHeader().setResizingAllowed(false);
        diagramTable.setRowHeight(20);

        diagramTable.addFocusListener(new FocusAdapter()
            {
                @Override
                public void focusGained(final FocusEvent e)
                {
                    try
                    {
                        // Selects the second cell of the first row
                        if (diagramTable.getSelectionModel().isSelectionEmpty() && diagramTable.getModel().getRowCount () > 0)
                        {
                            // Same rule as the range table: the first row's second cell is
                            // selected only when nothing is selected, and any exception is
                            // ignored.
                            diagramTable.changeSelection (0, 1, true, false);
                        }
                    }
                    catch (final Exception ex)
                    {
                    }
                }
            });

        // Changes to the diagram model also trigger a full main-frame update.
        diagramTableModel.addTableModelListener(event -> MainFrame.getMainFrame().updateAll());

        final JPanel buttonPanel = new JPanel(null);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        copyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
        copyButton.setToolTipText(Resource.getLabel("exporter_presse_papiers"));
        copyButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    // The export builds a separate InterstitialPressureDiagramTableModel from the
                    // profile, wrapped in a BridgePassiveDirectTableModel, instead of reusing the
                    // displayed diagramTableModel.
                    SummaryWizard.exportToClipboard(new BridgePassiveDirectTableModel(new InterstitialPressureDiagramTableModel(interstitialPressureProfile)), MainFrame.getMainFrame(), null);
                }
            });
    
        exportButton = new JButton(Image.getIcon("export_excel_icon.png"));
        exportButton.setToolTipText(Resource.getLabel("exporter_excel"));
        exportButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    try
                    {
                        SummaryWizard.exportToExcel(new BridgePassiveDirectTableModel(new InterstitialPressureDiagramTableModel(interstitialPressureProfile)), MainFrame.getMainFrame(), null);
                    }
                    catch (final IOException ex)
                    {
                        // An I/O failure during the Excel export is logged through the common
                        // logger with the main frame as the parent, and the panel stays unchanged.
                        Common.getLogger().error(ex, MainFrame.getMainFrame());
                    }
                }
            });
        
        buttonPanel.add(copyButton);
        buttonPanel.add(exportButton);

        final JPanel diagramPanel = new JPanel(new BorderLayout());
        diagramPanel.add(diagramTableScrollPane, BorderLayout.CENTER);
        diagramPanel.add(buttonPanel, BorderLayout.EAST);
        tabbedPane.addTab(Resource.getLabel("tableau"), diagramPanel);

        // Widths are set after the table has been added to its tab, and fit each column to its
        // header.
        initColumnWidth(diagramTable);
  
        // ///////////////////////////////////////
        // Listeners
        // ///////////////////////////////////////
        addButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    // The insertion index comes from the abscissa-order algorithm applied to the
                    // current points, so a new point is placed by its abscissa rather than
                    // appended. doo() performs the addition, and the edit it returns is what gets
                    // registered for undo.
                    final InterstitialPressureRangePoint newInterstitialPressureRangePoint =
                        new StandardInterstitialPressureRangePoint(interstitialPressureProfile);
                    MainFrame.getMainFrame().getUndoManager().addEdit(new InterstitialPressureRangePointAdditionEdit(newInterstitialPressureRangePoint, interstitialPressureProfile, IndexDeterminationAlgorithms.ABSCISSA_ORDER_ALGORITHM.determinateIndex(newInterstitialPressureRangePoint, interstitialPressureProfile.getInterstitialPressureRangePoints())).doo());
                    
                    // The new point is selected in the graphical panel and the buttons switch to
                    // LIST_SELECTED before the table row is edited.
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newInterstitialPressureRangePoint);
                    setCurrentState(InterstitialPressurePropertyPanelState.LIST_SELECTED);
                    
                    // The row is looked up again with indexOf2 after the insertion rather than
                    // reusing the computed index, and editing starts in column 1 of that row.
                    PropertyPanelUtils.moveToAndEditCell(rangeTable,
                            interstitialPressureProfile.getInterstitialPressureRangePoints().indexOf2(newInterstitialPressureRangePoint),
                            1,
                            true);
                    
                    MainFrame.getMainFrame().updateAll();
                }
            });

        deleteButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    // Delete does nothing, not even updateAll, unless a row was selected through
                    // one of the paths that set LIST_SELECTED.
                    if (currentState != InterstitialPressurePropertyPanelState.LIST_SELECTED)
                    {
                        return;
                    }

                    // getSelectedRow() returns -1 when nothing is selected; the deletion is then
                    // skipped, but the cursor move and updateAll below still run.
                    final int rowToDelete = rangeTable.getSelectedRow();

                    if (rowToDelete > -1)
                    {
                        // The row index is used directly as the point's index in the profile, as
                        // in the selection listener.
                        final InterstitialPressureRangePoint interstitialPressureRangePoint = interstitialPressureProfile.getInterstitialPressureRangePoint(rowToDelete);

                        MainFrame.getMainFrame().getUndoManager().addEdit(new InterstitialPressureRangePointDeletionEdit(interstitialPressureRangePoint, interstitialPressureProfile).doo());

                        // The row count is read after the deletion edit has run. Selecting row 0
                        // fires the selection listener, which also sets LIST_SELECTED and selects
                        // point 0 in the graphical panel.
                        if (rangeTable.getRowCount() > 0)
                        {
                            rangeTable.setRowSelectionInterval(0, 0);
                            setCurrentState(InterstitialPressurePropertyPanelState.LIST_SELECTED);
                        }
                        else
                        {
                            setCurrentState(InterstitialPressurePropertyPanelState.LIST_EMPTY);
                        }
                    }
                    
                    // The helper is given the row that was deleted, not the row 0 that was just
                    // selected; for example, after deleting row 2 of 4, row 0 is selected first
                    // and the helper then works from row 2.
                    PropertyPanelUtils.moveToNextRowAfterDelete(rangeTable, rowToDelete);
                    
                    MainFrame.getMainFrame().updateAll();
                }
            });

        deleteAllButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    // Only YES deletes the points; NO or closing the dialog leaves them in place,
                    // but updateAll still runs.
                    final int res =
                        JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), Resource.getLabel("supprimer_tous"), Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                    if (res == JOptionPane.YES_OPTION)
                    {
                        // All points are removed in one edit, so one undo restores the whole list.
                        MainFrame.getMainFrame().getUndoManager().addEdit(new InterstitialPressureRangePointsDeletionEdit(interstitialPressureProfile).doo());
                        setCurrentState(InterstitialPressurePropertyPanelState.LIST_EMPTY);
                    }

                    MainFrame.getMainFrame().updateAll();
                }
            });

        sortXButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    // The points are copied into a new SmartList so the sort does not reorder the
                    // profile's own list; the new order is applied only through the edit, which
                    // keeps it undoable.
                    final List2<InterstitialPressureRangePoint> interstitialPressureRangePoints =
                        new SmartList<InterstitialPressureRangePoint>(interstitialPressureProfile.getInterstitialPressureRangePoints());
                    // Collections.sort is stable, so points with equal abscissae keep their
                    // current relative order.
                    Collections.sort(interstitialPressureRangePoints, Vertex.VERTEX_ABSCISSA_COMPARATOR);

                    MainFrame.getMainFrame().getUndoManager().addEdit(new InterstitialPressureRangePointOrderModificationEdit(
                            interstitialPressureRangePoints.toArray(new InterstitialPressureRangePoint[interstitialPressureRangePoints.size()]),
                            interstitialPressureProfile).doo());

                    MainFrame.getMainFrame().updateAll();
                }
            });

        // ///////////////////////////////////////
        // Build mesh panel
        // ///////////////////////////////////////
        meshPanel.add(namePanel, new MeshLayout.MeshZone(0, 0, 2, 1));
        // The name label and the name field share the first mesh row, and the enabled checkbox
        // takes the whole next row.
        meshPanel.add(nameTextFieldPanel, new MeshLayout.MeshZone(2, 0, 6, 1));
        meshPanel.add(enabledCheckBoxPanel, new MeshLayout.MeshZone(0, 1, 9, 1));

        // The range panel covers ten mesh rows, and the maximal step label and field split the
        // last row between them.
        meshPanel.add(rangePanel, new MeshLayout.MeshZone(1, 2, 7, 10));
        meshPanel.add(maximalStepLabelPanel, new MeshLayout.MeshZone(0, 12, 4, 1));
        meshPanel.add(maximalStepFieldPanel, new MeshLayout.MeshZone(4, 12, 4, 1));

        // ///////////////////////////////////////
        // Build panel
        // ///////////////////////////////////////
        add(meshPanel, BorderLayout.NORTH);

        // Running the border and tooltip pass once here shows an empty-name error as soon as the
        // panel opens, without waiting for update().
        updateBordersAndTooltips();
    }

    /**
     * Gets the interstitial pressure profile.
     * @return the interstitial pressure profile.
     */
    public InterstitialPressureProfile getInterstitialPressureProfile()
    {
        return interstitialPressureProfile;
    }

    /**
     * Sets the selected interstitial pressure range point.
     * @param interstitialPressureRangePoint the selected interstitial pressure range point
     */
    public void setSelectedInterstitialPressureRangePoint(final InterstitialPressureRangePoint interstitialPressureRangePoint)
    {
        // The index is taken from the point's own profile but applied to this panel's table, so
        // the caller must pass a point belonging to this panel's profile. Any exception raised
        // while selecting is ignored.
        final int index =
            interstitialPressureRangePoint.getInterstitialPressureProfile().indexOf(interstitialPressureRangePoint);
        try
        {
            rangeTable.getSelectionModel().setSelectionInterval(index, index);
        }
        catch (final Exception e)
        {
        }
    }

    /**
     * Updates the graphical fields from the interstitial pressure profile.
     */
    public void update()
    {
        // Each bound component pulls its current value from the profile, so edits made elsewhere,
        // such as undo or redo, become visible here.
        nameTextField.updateTextFromSource();

        enabledCheckBox.updateValueFromSource();
        
        rangeTableScrollPane.revalidate();
        rangeTableScrollPane.repaint();
        
        maximalStepField.updateValueFromSource();

        // The state is recomputed from the table's actual row count and selection, which also
        // re-evaluates the sort button after abscissae are edited.
        if (rangeTable.getRowCount() > 0)
        {
            if (rangeTable.getSelectionModel().isSelectionEmpty())
            {
                setCurrentState(InterstitialPressurePropertyPanelState.LIST_NOT_SELECTED);
            }
            else
            {
                setCurrentState(InterstitialPressurePropertyPanelState.LIST_SELECTED);
            }
        }
        else
        {
            setCurrentState(InterstitialPressurePropertyPanelState.LIST_EMPTY);
        }
        
        // The diagram model is told to update before its scroll pane is revalidated and repainted.
        diagramTableModel.update();
        diagramTableScrollPane.revalidate();
        diagramTableScrollPane.repaint();
        
        updateBordersAndTooltips();
        
        revalidate();
        repaint();
    }

    /**
     * Updates the borders and tooltips.
     */
    private void updateBordersAndTooltips()
    {
        // A fresh DefaultControlSet is filled on each call, and only the empty-name error is
        // checked here, to set the name panel's border and the name field's tooltip.
        final ControlSet controlSet = getInterstitialPressureProfile().getControls(new DefaultControlSet());

        // Name
        PropertyPanelUtils.updateBorder(nameTextFieldPanel,
                getBackground(),
                controlSet,
                InterstitialPressureProfileEmptyNameError.class);
        PropertyPanelUtils.updateTooltip(nameTextField,
                controlSet,
                InterstitialPressureProfileEmptyNameError.class);
    }
    
    /**
     * Sets the current state.
     * @param state the state
     */
    private void setCurrentState(final InterstitialPressurePropertyPanelState state)
    {
        currentState = state;
    
        // Add is enabled in all three states, delete only in LIST_SELECTED, delete all in both
        // non-empty states, and sort only in a non-empty state whose abscissae are not already
        // increasing.
        switch (currentState)
        {
            case LIST_EMPTY:
                addButton.setEnabled(true);
                deleteButton.setEnabled(false);
                deleteAllButton.setEnabled(false);
                sortXButton.setEnabled(false);
                break;
            case LIST_NOT_SELECTED:
                addButton.setEnabled(true);
                deleteButton.setEnabled(false);
                deleteAllButton.setEnabled(true);
                sortXButton.setEnabled(!InterstitialPressureRangePointNotIncreasingError.areInterstitialPressureRangePointAbscissaeIncreasing(interstitialPressureProfile));
                break;
            case LIST_SELECTED:
                addButton.setEnabled(true);
                deleteButton.setEnabled(true);
                deleteAllButton.setEnabled(true);
                sortXButton.setEnabled(!InterstitialPressureRangePointNotIncreasingError.areInterstitialPressureRangePointAbscissaeIncreasing(interstitialPressureProfile));
                break;
        }
    }
    
    /**
     * Initializes the column widths of a table.
     * @param table the table
     */
    private void initColumnWidth(final XTable table)
    {
        // sizeWidthToFit sizes each column to its header cell, not to its contents, and reordering
        // and resizing are disabled on both tables, so these widths stay as set.
        TableColumn column = null;
        for (int i = 0; i < table.getColumnCount(); i++)
        {
            column = table.getColumnModel().getColumn(i);
            column.sizeWidthToFit();
        }
    }
}
