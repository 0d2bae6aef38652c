/*
 * Shows the wall load combinations of the current Situation as a grid of coefficients, and lets
 * the user switch to tables that edit those coefficients. A SmartCardLayout holds two cards: a
 * GridBag main table, and a tabbed pane of three XTables. The edit button flips between the cards
 * and keeps the current mode in its own text. updateMainTable clears and rebuilds the whole grid
 * from the situation's enabled wall actions and wall combinations; update calls it, then hides the
 * calculate button while the edit card is up and revalidates every scroll pane. The calculate
 * button runs an input-file writing task and a kernel task through a TaskDialog, then marks the
 * situation modified and refreshes.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartCardLayout;
import evrilio.common.SmartConstraints;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.talren.business.ActionNature;
import evrilio.talren.business.CombinationCharacter;
import evrilio.talren.business.CombinationType;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.LimitState;
import evrilio.talren.business.PsiType;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallAction;
import evrilio.talren.business.WallActionUtils;
import evrilio.talren.business.WallCombination;
import evrilio.talren.business.WallCombinationActionTerm;
import evrilio.talren.gui.VerticalLabel;
import evrilio.talren.gui.tablemodel.ExternalActionCoefficientTableModel;
import evrilio.talren.gui.tablemodel.FoxtaRenderer;
import evrilio.talren.gui.tablemodel.LocalActionCoefficientTableModel;
import evrilio.talren.gui.task.InputFileWritingTask;
import evrilio.talren.gui.task.KernelTask;
import evrilio.talren.gui.task.TaskDialog;

/**
 * Holds a BorderLayout: the button bar in the north, and the card panel in the centre that
 * switches between the combination grid and the coefficient editors.
 */
public class StandardCombinationPanel extends JPanel
{


	/**
	 * Asked again on each refresh and button press instead of being cached, so the panel follows
	 * whatever situation the supplier currently returns; every use checks for null before reading
	 * from it.
	 */
	private final Supplier<Situation> situationProvider;


	/**
	 * Card container with exactly two cards, registered under MAIN_TABLE and EDIT_COEFFICIENTS;
	 * the layout is kept in its own field because update asks it which card was shown last.
	 */
	private final JPanel cardPanel;
	private final SmartCardLayout  cardPanelLayout;


	/**
	 * GridBag grid. Row 0 carries group titles, row 1 column headings, and row 2 + i the
	 * combination at index i; it is emptied and refilled on every updateMainTable call.
	 */
	private final JPanel mainTablePanel;
	private final JScrollPane mainTablePanelScrollPane;

	/**
	 * Edits the coefficients of the local actions; its reset button writes fixed rows 0 to 9.
	 */
	private final XTable localActionCoefficientTable;
	private final JScrollPane localActionCoefficientTableScrollPane;

	/**
	 * Edits external actions whose nature is PERMANENT; its model is given a predicate on
	 * ActionNature.
	 */
	private final XTable externalPermanentActionCoefficientTable;
	private final JScrollPane externalPermanentActionCoefficientTableScrollPane;

	/**
	 * Edits external actions whose nature is VARIABLE; same model class as the permanent table,
	 * with the other predicate.
	 */
	private final XTable externalVariableActionCoefficientTable;
	private final JScrollPane externalVariableActionCoefficientTableScrollPane;

	/**
	 * Shown only while the main-table card is the last one shown; update recomputes its visibility
	 * each time.
	 */
	private final JButton calculateButton;
	/**
	 * Its text is also the panel's mode flag: editButtonAction compares it with
	 * MODIFY_COEFFICIENTS_BUTTON_TEXT to decide which card to show next.
	 */
	private final JButton editButton;


	/**
	 * Card names used both when adding the cards and when calling show or getLastShownCard, so
	 * each pair of uses must stay identical.
	 */
	private final static String MAIN_TABLE = "mainTable";
	private final static String EDIT_COEFFICIENTS = "editCoefficients";
	/**
	 * The mode check compares button text against this label, so the two resource labels here must
	 * differ, or the edit button can only ever switch to the edit card.
	 */
	private final static String MODIFY_COEFFICIENTS_BUTTON_TEXT = Resource.getLabel("modifier_coefficients");
	private final static String VALIDATE_COEFFICIENTS_BUTTON_TEXT = Resource.getLabel("valider");


    /**
     * Fill colours handed to CombinationTermLabel with each coefficient. BLUE, SKY_BLUE and
     * MEDIUM_BLUE each serve more than one column, and YELLOW serves both the first fixed term and
     * every variable-action gamma.
     */
    private final static Color YELLOW = new Color(255,242,204); 
	private final static Color GREEN = new Color(198,224,180);
	private final static Color GRAY = new Color(237,237,237);
	private final static Color ORANGE = new Color(244,176,132);
	private final static Color SKIN = new Color(252,228,214);
	private final static Color BLUE = new Color(155,194,230);
	private final static Color SKY_BLUE = new Color(221,235,247);
	private final static Color MEDIUM_BLUE = new Color(192,205,234);
	private final static Color PURPLE = new Color(214,187,235);
 


	/**
	 * Builds both cards and the button bar. updateMainTable runs before its scroll pane exists,
	 * and update is never called here because it touches all four scroll panes, which are built
	 * only later.
	 */
	public StandardCombinationPanel(Supplier<Situation> situationProvider)
	{
		// BorderLayout so that the button bar takes the north edge and the card panel fills the
		// rest.
		super(new BorderLayout());

		// Must be set before updateMainTable runs below, because the grid is built from what the
		// supplier returns.
		this.situationProvider = situationProvider;


		// The layout object is kept in a field as well as given to the panel, because update later
		// reads its last shown card.
		cardPanelLayout = new SmartCardLayout();
		cardPanel = new JPanel(cardPanelLayout);
		add(cardPanel, BorderLayout.CENTER);


		// main table (individual coefficients + calculation results)
		mainTablePanel = new JPanel(new GridBagLayout());
		// Fills the grid once before it is wrapped. This works at this point because the method
		// reads only mainTablePanel and situationProvider, both already assigned; with a null
		// situation it draws only the two heading rows.
		updateMainTable();
		// Built by GUIFactory as a wheel scroll pane; the grid can be much wider than the panel
		// once external actions add columns.
		mainTablePanelScrollPane =  GUIFactory.createWheelFastScrollPane(mainTablePanel);
		// Thins both scroll bars to 15 pixels; the same size is applied to the three table scroll
		// panes below.
		mainTablePanelScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		mainTablePanelScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		// The titled border names the card the user sees first.
		mainTablePanelScrollPane.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("combinaisons_issues_norme")));
		cardPanel.add(mainTablePanelScrollPane, MAIN_TABLE);


 		// coefficients edition tables
		LocalActionCoefficientTableModel localActionCoefficientTableModel = new LocalActionCoefficientTableModel(situationProvider);
		// The model is built from the same supplier as the panel, so the table and the grid read
		// the same situation.
		localActionCoefficientTable = new XTable(localActionCoefficientTableModel);
		// One EditableCellFocusAction is created for Enter and one for Shift+Enter; neither
		// instance is kept in a field.
		new EditableCellFocusAction(localActionCoefficientTable, KeyStroke.getKeyStroke("ENTER"));
		new EditableCellFocusAction(localActionCoefficientTable, KeyStroke.getKeyStroke("shift ENTER"));
		// Doubles are drawn by a renderer built from the model itself, Strings are left-aligned,
		// and Integers are centred; the same set is repeated for the two external tables.
		localActionCoefficientTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(localActionCoefficientTableModel));
		localActionCoefficientTable.setDefaultRenderer(String.class, new FoxtaRenderer(SwingConstants.LEFT));
		localActionCoefficientTable.setDefaultRenderer(Integer.class, new FoxtaRenderer(SwingConstants.CENTER));
		// Doubles are edited through SmartCellEditor; other column classes keep the table's
		// default editors.
		localActionCoefficientTable.setDefaultEditor(Double.class, new SmartCellEditor());
		// A small preferred viewport (50 by 70) lets the scroll pane share space.
		// fillsViewportHeight makes the table cover the viewport even when it has few rows.
		localActionCoefficientTable.setPreferredScrollableViewportSize(new Dimension(50, 70));
		localActionCoefficientTable.setFillsViewportHeight(true);
		// Column order is fixed because the reset button and the renderers address columns by
		// index.
		localActionCoefficientTable.getTableHeader().setReorderingAllowed(false);
		localActionCoefficientTable.getTableHeader().setResizingAllowed(true);
		localActionCoefficientTable.setRowHeight(20);
		// When focus arrives with nothing selected and at least one row, the focus listener
		// selects row 0, column 1 in toggle mode, so keyboard editing starts on a real cell.
		// Exceptions raised while doing so are caught and dropped inside the listener.
		localActionCoefficientTable.addFocusListener(new FocusAdapter() {	
										  @Override public void focusGained(FocusEvent e) {
														try {
															if(localActionCoefficientTable.getSelectionModel().isSelectionEmpty() && localActionCoefficientTable.getModel().getRowCount() > 0) {
																localActionCoefficientTable.changeSelection(0, 1, true, false);
															}
														} 
														catch (Exception exc) {}
									  					}
										});	 			
		// Runs after the renderers are set. Each column takes the width of its header cell; cell
		// contents are not measured.
		initColumnWidth(localActionCoefficientTable);	
		localActionCoefficientTableScrollPane = new JScrollPane(localActionCoefficientTable);
		localActionCoefficientTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		localActionCoefficientTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		
		// add button
		JButton localActionCoefficientResetButton = new JButton(Resource.getLabel("valeur_defaut"));
		// Writes fixed defaults into columns 2 and 3 of rows 0 through 9 by index, so it relies on
		// the local model exposing at least those ten rows in this order. Column 3 gets 1 on every
		// row, while column 2 gets 1.35, 1.20 or 1 depending on the row.
		localActionCoefficientResetButton.addActionListener(event -> {
																		//! hardcoded & not very handsome !
			                                                            localActionCoefficientTableModel.setValueAt(1.35, 0, 2); 
																		localActionCoefficientTableModel.setValueAt(1., 0, 3); 			                                                  

			                                                            localActionCoefficientTableModel.setValueAt(1.35, 1, 2); 
																		localActionCoefficientTableModel.setValueAt(1., 1, 3); 			                                                  

			                                                            localActionCoefficientTableModel.setValueAt(1.35, 2, 2); 
																		localActionCoefficientTableModel.setValueAt(1., 2, 3); 			                                                  

			                                                            localActionCoefficientTableModel.setValueAt(1.20, 3, 2); 
																		localActionCoefficientTableModel.setValueAt(1., 3, 3); 			                                                  

			                                                            localActionCoefficientTableModel.setValueAt(1.20, 4, 2); 
																		localActionCoefficientTableModel.setValueAt(1., 4, 3); 			                                                  

			                                                            localActionCoefficientTableModel.setValueAt(1., 5, 2); 
																		localActionCoefficientTableModel.setValueAt(1., 5, 3); 			                                                  

			                                                            localActionCoefficientTableModel.setValueAt(1., 6, 2); 
																		localActionCoefficientTableModel.setValueAt(1., 6, 3); 			                                                  

			                                                            localActionCoefficientTableModel.setValueAt(1.35, 7, 2); 
																		localActionCoefficientTableModel.setValueAt(1., 7, 3); 			                                                  

			                                                            localActionCoefficientTableModel.setValueAt(1., 8, 2); 
																		localActionCoefficientTableModel.setValueAt(1., 8, 3); 			                                                  

			                                                            localActionCoefficientTableModel.setValueAt(1.20, 9, 2); 
																		localActionCoefficientTableModel.setValueAt(1., 9, 3); 			                                                  

																	});
		// The BoxLayout is attached after construction because it needs the panel it lays out; the
		// horizontal glue pushes the reset button to the right edge, away from the bold title.
		JPanel localActionCoefficientButtonPanel = new JPanel(null);
		localActionCoefficientButtonPanel.setLayout(new BoxLayout(localActionCoefficientButtonPanel, BoxLayout.X_AXIS));
		JLabel label = new JLabel(Resource.getLabel("charges_nature_permanente"));
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		localActionCoefficientButtonPanel.add(label);
		localActionCoefficientButtonPanel.add(Box.createHorizontalGlue());
		localActionCoefficientButtonPanel.add(localActionCoefficientResetButton);

		// The title and reset button sit above the table; the table's scroll pane takes the
		// remaining height.
		JPanel localActionCoefficientPanel = new JPanel(new BorderLayout());
		localActionCoefficientPanel.add(localActionCoefficientButtonPanel, BorderLayout.NORTH);
		localActionCoefficientPanel.add(localActionCoefficientTableScrollPane, BorderLayout.CENTER);
		
			

		// The predicate keeps only actions of PERMANENT nature, so this table and the variable one
		// below show disjoint sets of actions.
		ExternalActionCoefficientTableModel externalPermanentActionCoefficientTableModel = new ExternalActionCoefficientTableModel(situationProvider, action -> action.getActionNature() == ActionNature.PERMANENT);
		externalPermanentActionCoefficientTable = new XTable(externalPermanentActionCoefficientTableModel);
		new EditableCellFocusAction(externalPermanentActionCoefficientTable, KeyStroke.getKeyStroke("ENTER"));
		new EditableCellFocusAction(externalPermanentActionCoefficientTable, KeyStroke.getKeyStroke("shift ENTER"));
		externalPermanentActionCoefficientTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(externalPermanentActionCoefficientTableModel));
		externalPermanentActionCoefficientTable.setDefaultRenderer(String.class, new FoxtaRenderer(SwingConstants.LEFT));
		externalPermanentActionCoefficientTable.setDefaultRenderer(Integer.class, new FoxtaRenderer(SwingConstants.CENTER));
		externalPermanentActionCoefficientTable.setDefaultEditor(Double.class, new SmartCellEditor());
		externalPermanentActionCoefficientTable.setPreferredScrollableViewportSize(new Dimension(50, 70));
		externalPermanentActionCoefficientTable.setFillsViewportHeight(true);
		externalPermanentActionCoefficientTable.getTableHeader().setReorderingAllowed(false);
		externalPermanentActionCoefficientTable.getTableHeader().setResizingAllowed(true);
		externalPermanentActionCoefficientTable.setRowHeight(20);
		externalPermanentActionCoefficientTable.addFocusListener(new FocusAdapter() {	
											@Override public void focusGained(FocusEvent e) {
														try {
															if(externalPermanentActionCoefficientTable.getSelectionModel().isSelectionEmpty() && externalPermanentActionCoefficientTable.getModel().getRowCount() > 0) {
																externalPermanentActionCoefficientTable.changeSelection(0, 1, true, false);
															}
														} 
														catch (Exception exc) {}
									  					}
										});	 	
						
		initColumnWidth(externalPermanentActionCoefficientTable);
		externalPermanentActionCoefficientTableScrollPane = new JScrollPane(externalPermanentActionCoefficientTable);
		externalPermanentActionCoefficientTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		externalPermanentActionCoefficientTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		
		// add button
		JButton externalPermanentActionCoefficientResetButton = new JButton(Resource.getLabel("valeur_defaut"));
		// Unlike the local reset, the external permanent reset loops over however many rows the
		// model has, setting column 2 to 1.35 and column 3 to 1 on each; with zero rows it does
		// nothing.
		externalPermanentActionCoefficientResetButton.addActionListener(event -> {
																	//! hardcoded & not very handsome !
		                                                            for(int i = 0; i < externalPermanentActionCoefficientTableModel.getRowCount(); i++)
		                                                            {
					                                                    externalPermanentActionCoefficientTableModel.setValueAt(1.35, i, 2); 
																		externalPermanentActionCoefficientTableModel.setValueAt(1., i, 3); 			                                                  
		                                                            }
																});

		JPanel externalPermanentActionCoefficientButtonPanel = new JPanel(null);
		externalPermanentActionCoefficientButtonPanel.setLayout(new BoxLayout(externalPermanentActionCoefficientButtonPanel, BoxLayout.X_AXIS));
		// The label variable is reused for each title; this tab's title uses the same resource key
		// as the local tab.
		label = new JLabel(Resource.getLabel("charges_nature_permanente"));
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		externalPermanentActionCoefficientButtonPanel.add(label);
		externalPermanentActionCoefficientButtonPanel.add(Box.createHorizontalGlue());
		externalPermanentActionCoefficientButtonPanel.add(externalPermanentActionCoefficientResetButton);

		JPanel externalPermanentActionCoefficientPanel = new JPanel(new BorderLayout());
		externalPermanentActionCoefficientPanel.add(externalPermanentActionCoefficientButtonPanel, BorderLayout.NORTH);
		externalPermanentActionCoefficientPanel.add(externalPermanentActionCoefficientTableScrollPane, BorderLayout.CENTER);



		// Same model class as above; only the predicate, ActionNature.VARIABLE, differs.
		ExternalActionCoefficientTableModel externalVariableActionCoefficientTableModel = new ExternalActionCoefficientTableModel(situationProvider, action -> action.getActionNature() == ActionNature.VARIABLE);
		externalVariableActionCoefficientTable = new XTable(externalVariableActionCoefficientTableModel);
		new EditableCellFocusAction(externalVariableActionCoefficientTable, KeyStroke.getKeyStroke("ENTER"));
		new EditableCellFocusAction(externalVariableActionCoefficientTable, KeyStroke.getKeyStroke("shift ENTER"));
		externalVariableActionCoefficientTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(externalVariableActionCoefficientTableModel));
		externalVariableActionCoefficientTable.setDefaultRenderer(String.class, new FoxtaRenderer(SwingConstants.LEFT));
		externalVariableActionCoefficientTable.setDefaultRenderer(Integer.class, new FoxtaRenderer(SwingConstants.CENTER));
		externalVariableActionCoefficientTable.setDefaultEditor(Double.class, new SmartCellEditor());
		externalVariableActionCoefficientTable.setPreferredScrollableViewportSize(new Dimension(50, 70));
		externalVariableActionCoefficientTable.setFillsViewportHeight(true);
		externalVariableActionCoefficientTable.getTableHeader().setReorderingAllowed(false);
		externalVariableActionCoefficientTable.getTableHeader().setResizingAllowed(true);
		externalVariableActionCoefficientTable.setRowHeight(20);
		externalVariableActionCoefficientTable.addFocusListener(new FocusAdapter() {	
											@Override public void focusGained(FocusEvent e) {
														try {
															if(externalVariableActionCoefficientTable.getSelectionModel().isSelectionEmpty() && externalVariableActionCoefficientTable.getModel().getRowCount() > 0) {
																externalVariableActionCoefficientTable.changeSelection(0, 1, true, false);
															}
														} 
														catch (Exception exc) {}
									  					}
										});

		initColumnWidth(externalVariableActionCoefficientTable);	
		externalVariableActionCoefficientTableScrollPane = new JScrollPane(externalVariableActionCoefficientTable);
		externalVariableActionCoefficientTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		externalVariableActionCoefficientTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		
		// add button
		JButton externalVariableActionCoefficientResetButton = new JButton(Resource.getLabel("valeur_defaut"));
		// Loops over every row of the variable model, writing 1.5 into column 2 and 0 into column
		// 3; with an empty model nothing is written.
		externalVariableActionCoefficientResetButton.addActionListener(event -> {
																    //! hardcoded & not very handsome ! 
		                                                            for(int i = 0; i < externalVariableActionCoefficientTableModel.getRowCount(); i++)
		                                                            {
					                                                    externalVariableActionCoefficientTableModel.setValueAt(1.5, i, 2); 
																	    externalVariableActionCoefficientTableModel.setValueAt(0., i, 3); 			                                                  
		                                                            }
																});

		JPanel externalVariableActionCoefficientButtonPanel = new JPanel(null);
		externalVariableActionCoefficientButtonPanel.setLayout(new BoxLayout(externalVariableActionCoefficientButtonPanel, BoxLayout.X_AXIS));
		label = new JLabel(Resource.getLabel("charges_nature_variable"));
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		externalVariableActionCoefficientButtonPanel.add(label);
		externalVariableActionCoefficientButtonPanel.add(Box.createHorizontalGlue());
		externalVariableActionCoefficientButtonPanel.add(externalVariableActionCoefficientResetButton);

		JPanel externalVariableActionCoefficientPanel = new JPanel(new BorderLayout());
		externalVariableActionCoefficientPanel.add(externalVariableActionCoefficientButtonPanel, BorderLayout.NORTH);
		externalVariableActionCoefficientPanel.add(externalVariableActionCoefficientTableScrollPane, BorderLayout.CENTER);
	
 
		// Two rows of equal height with a 20-pixel vertical gap: permanent actions on top,
		// variable actions below.
		JPanel externalActionCoefficientPanel = new JPanel(new GridLayout(2, 1, 0, 20));
		externalActionCoefficientPanel.add(externalPermanentActionCoefficientPanel);
		
		externalActionCoefficientPanel.add(externalVariableActionCoefficientPanel);


		// First tab edits the local coefficients, second tab the external ones; index 0 is
		// selected at start.
		GUIFactory.PJTabbedPane tabbedPane = new GUIFactory.PJTabbedPane();	
		tabbedPane.addTab(Resource.getLabel("sol_eau_mur"), localActionCoefficientPanel);		
		tabbedPane.addTab(Resource.getLabel("actions_exterieures"), externalActionCoefficientPanel);
		tabbedPane.setSelectedIndex(0);
		cardPanel.add(tabbedPane, EDIT_COEFFICIENTS);


		// Starts on the grid card, which matches the edit button's initial text,
		// MODIFY_COEFFICIENTS_BUTTON_TEXT.
		cardPanelLayout.show(cardPanel,  MAIN_TABLE);


 		// buttons
		JPanel buttonPanel = new JPanel(new BorderLayout());
		// Button bar: left-aligned buttons in the west slot of a BorderLayout; the east slot holds
		// a right-aligned panel that stays empty here.
		add(buttonPanel, BorderLayout.NORTH);

		JPanel leftButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(leftButtonPanel, BorderLayout.WEST);

		JPanel rightButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(rightButtonPanel, BorderLayout.EAST);


		calculateButton = new JButton(Resource.getLabel("calculer_combinaisons"));
		// With no situation the click does nothing. Otherwise the two tasks are built in this
		// order, file writing first and kernel second, and handed to one TaskDialog.
		calculateButton.addActionListener(event -> {
                                                    Situation situation = situationProvider.get();
                                                    if(situation != null) {
                                                    	new TaskDialog(true, true, new InputFileWritingTask(situation, false), new KernelTask(situation));
                                                    	// Called with two null arguments once the dialog has
                                                    	// been constructed.
                                                    	situation.setAsModified(null, null);
                                                    	// Rebuilds the grid so that it shows the combination
                                                    	// coefficients as they are after the tasks.
                                                    	update();
                                                    }

                                                  });
		leftButtonPanel.add(calculateButton);

		editButton = new JButton(MODIFY_COEFFICIENTS_BUTTON_TEXT);
		// Delegates to editButtonAction so the card toggle and its refresh live in one method.
		editButton.addActionListener(event -> {
                                                editButtonAction();

                                              });
		leftButtonPanel.add(editButton);

	} 

	/**
	 * Toggles between the grid and the coefficient editors. Example: while the button reads
	 * MODIFY_COEFFICIENTS_BUTTON_TEXT, a click shows EDIT_COEFFICIENTS and relabels the button
	 * with VALIDATE_COEFFICIENTS_BUTTON_TEXT; the next click reverses both. Without a situation
	 * the click is ignored and the button text stays as it was.
	 */
	private void editButtonAction()
	{
        Situation situation = situationProvider.get();
        if(situation != null) 
        {
        	// The button text is the only record of the mode, so the label constants must keep
        	// matching what setText writes below.
        	if(editButton.getText().equals(MODIFY_COEFFICIENTS_BUTTON_TEXT))
        	{
        		cardPanelLayout.show(cardPanel,  EDIT_COEFFICIENTS);
        		editButton.setText(VALIDATE_COEFFICIENTS_BUTTON_TEXT);
 			} 		
        	else {
        	    cardPanelLayout.show(cardPanel,  MAIN_TABLE);
        		editButton.setText(MODIFY_COEFFICIENTS_BUTTON_TEXT);
      	    } 
        	// The card swap changes which component is visible, so the container is laid out and
        	// painted again before the refresh.
        	cardPanel.revalidate();
  		    cardPanel.repaint(); 
 		    // Rebuilding here makes the grid reflect coefficients edited in the tables. It also
 		    // recomputes the calculate button's visibility from the card that was just shown.
 		    update();
      	} 	
 	}

	/**
	 * Public refresh: rebuilds the grid, then revalidates and repaints all four scroll panes. It
	 * needs every field assigned, so it is usable only once construction has finished.
	 */
	public void update()
	{
		updateMainTable();
		// Hidden while the coefficient editors are shown and visible again on the grid card,
		// because it reads the card name the layout reports as shown last.
		calculateButton.setVisible(cardPanelLayout.getLastShownCard().equals(MAIN_TABLE));
		localActionCoefficientTableScrollPane.revalidate();
	    localActionCoefficientTableScrollPane.repaint();
		externalPermanentActionCoefficientTableScrollPane.revalidate();
	    externalPermanentActionCoefficientTableScrollPane.repaint();
		externalVariableActionCoefficientTableScrollPane.revalidate();
	    externalVariableActionCoefficientTableScrollPane.repaint();
		mainTablePanelScrollPane.revalidate();
	 	mainTablePanelScrollPane.repaint();
	}


	/**
	 * Rebuilds the grid. Throughout, the first two SmartConstraints arguments give the column and
	 * row, and the last two give the spans. Columns 0 to 2 hold grouping labels and column 3 the
	 * combination identifier. Columns 4 to 32 hold nine fixed terms of three cells each
	 * (coefficient, symbol, plus), the last term without a plus. After that, each permanent action
	 * takes three columns and each shown variable action four.
	 */
	private void updateMainTable()
	{
		// Everything is dropped first, so each call produces the full grid from the current
		// situation, with no stale cells left over.
		mainTablePanel.removeAll();

		Situation situation = situationProvider.get();
	 
		JLabel label;
		SmartConstraints constraints;

		label = new JLabel(Resource.getLabel("comb_"));
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 7));
		// The combination title spans columns 0 and 1 of row 0; the empty right border keeps 7
		// pixels between heading columns.
		constraints = new SmartConstraints(0, 0, 2, 1);
		constraints.fill = GridBagConstraints.BOTH;
		mainTablePanel.add(label, constraints);


		label = new JLabel(Resource.getLabel("type"));
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 7));
		constraints = new SmartConstraints(2, 0, 1, 1);
		constraints.fill = GridBagConstraints.BOTH;
		mainTablePanel.add(label, constraints);

		label = new JLabel(Resource.getLabel("id_"));
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 7));
		constraints = new SmartConstraints(3, 0, 1, 1);
		constraints.fill = GridBagConstraints.BOTH;
		mainTablePanel.add(label, constraints);


		label = new JLabel(Resource.getLabel("charges_permanentes"));
		// The permanent-loads title starts at column 4 and spans 38 columns of row 0.
		constraints = new SmartConstraints(4, 0, 38, 1);
		constraints.fill = GridBagConstraints.BOTH;
		mainTablePanel.add(label, constraints);
		
 
		// The variable-loads title needs the action list and the combinations, so without a
		// situation it is skipped.
		if(situation != null) {
				// Keeps actions whose load matches a compiled load of the project by signature,
				// whose load or load group is enabled on the stage, and which are themselves
				// enabled. The result is sorted by identifier so that column order is stable.
				Sequence<WallAction> wallActions = new SmartList(
					situation.getWallActions()
					 		 .stream()
					 		 .filter(action ->   {
												 CompiledLoad load = situation.getStage()
												 							  .getProject()
												 							  .getCompiledLoads()
												 							  .stream()
												 							  .filter(aLoad -> aLoad.getSignature().equals(action.getLoad()))
												 							  .findAny()
												 							  .orElse(null);
												

												 // An action whose load has no compiled counterpart
												 // is dropped from the grid.
												 if(load == null){
												    return false;
												 } 

												 // A grouped load is enabled or disabled through its
												 // group's signature; an ungrouped one through its
												 // own signature.
												 if(load.getGroup() == null) {
												    return situation.getStage().isLoadEnabled(action.getLoad());
												 }	 

												return situation.getStage().isLoadEnabled(load.getGroup().getSignature());
											  })
					 		 .filter(ReadOnlyWallAction::isEnabled)
					 		 .sorted(WallActionUtils.IDENTIFIER_COMPARATOR)
							 .toArray(WallAction[]::new));

				 // variable actions may be irrelevant as well, regarding combination settings
				Sequence<WallCombination> combinations = situation.getWallCombinations();
				// Counts variable actions for which at least one combination has a non-zero gamma.
				// With no combinations, anyMatch is false, so the count is 0 and no title is
				// drawn. The updateMainTable code further down applies the same filter.
				int variableActionCount = (int) wallActions.stream().filter(action -> action.getActionNature() == ActionNature.VARIABLE)
									.filter(action -> combinations.stream()
													.map(combination -> combination.getWallCombinationActionTermForWallAction(action))
													.anyMatch(actionTerm -> actionTerm.getGamma() != 0))
									.count();

				if ( variableActionCount > 0)
				{
					int permanentActionCount = (int) wallActions.stream()
											      .filter(action -> action.getActionNature() == ActionNature.PERMANENT)
										     	  .count();
					
					label = new JLabel(Resource.getLabel("charges_variables"));
					// Starts at the plus column before the first variable gamma. Example: with 2
					// permanent and 1 variable action it sits at column 33 + 6 = 39 and spans 4
					// columns, 39 to 42, matching the cells drawn for that action.
					constraints = new SmartConstraints(33 + 3*permanentActionCount, 0, 4*variableActionCount, 1); 
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);
				}
		}  



		// Row 1 pairs each gamma heading, aligned to the bottom, with a vertical label naming the
		// term in the next column.
		label = new JLabel(Resource.getLabel("gamma_w_m"));
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		constraints = new SmartConstraints(4, 1, 1, 1);
		constraints.fill = GridBagConstraints.BOTH;
		mainTablePanel.add(label, constraints);

		// Vertical text keeps the symbol column narrow; it fills horizontally and is anchored to
		// the bottom of its cell.
		label = new VerticalLabel(Resource.getLabel("poids_mur2"));
		constraints = new SmartConstraints(5, 1, 1, 1);
		constraints.fill = GridBagConstraints.HORIZONTAL;
	    constraints.anchor = GridBagConstraints.SOUTH;
		mainTablePanel.add(label, constraints);

		label = new JLabel(Resource.getLabel("gamma_w_s"));
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		constraints = new SmartConstraints(7, 1, 1, 1);
		constraints.fill = GridBagConstraints.BOTH;
		mainTablePanel.add(label, constraints);

		label = new VerticalLabel(Resource.getLabel("poids_sol_amont"));
		constraints = new SmartConstraints(8, 1, 1, 1);
		constraints.fill = GridBagConstraints.HORIZONTAL;
	    constraints.anchor = GridBagConstraints.SOUTH;
		mainTablePanel.add(label, constraints);

		label = new JLabel(Resource.getLabel("gamma_w_sa"));
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		constraints = new SmartConstraints(10, 1, 1, 1);
		constraints.fill = GridBagConstraints.BOTH;
		mainTablePanel.add(label, constraints);

		label = new VerticalLabel(Resource.getLabel("poids_sol_aval"));
		constraints = new SmartConstraints(11, 1, 1, 1);
		constraints.fill = GridBagConstraints.HORIZONTAL;
	    constraints.anchor = GridBagConstraints.SOUTH;
		mainTablePanel.add(label, constraints);


		label = new JLabel(Resource.getLabel("gamma_p_a"));
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		constraints = new SmartConstraints(13, 1, 1, 1);
		constraints.fill = GridBagConstraints.BOTH;
		mainTablePanel.add(label, constraints);

		label = new VerticalLabel(Resource.getLabel("poussee"));
		constraints = new SmartConstraints(14, 1, 1, 1);
		constraints.fill = GridBagConstraints.HORIZONTAL;
	    constraints.anchor = GridBagConstraints.SOUTH;
		mainTablePanel.add(label, constraints);

		label = new JLabel(Resource.getLabel("gamma_p_b"));
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		constraints = new SmartConstraints(16, 1, 1, 1);
		constraints.fill = GridBagConstraints.BOTH;
		mainTablePanel.add(label, constraints);

		label = new VerticalLabel(Resource.getLabel("butee"));
		constraints = new SmartConstraints(17, 1, 1, 1);
		constraints.fill = GridBagConstraints.HORIZONTAL;
	    constraints.anchor = GridBagConstraints.SOUTH;
		mainTablePanel.add(label, constraints);


		label = new JLabel(Resource.getLabel("gamma_p_w"));
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		constraints = new SmartConstraints(19, 1, 1, 1);
		constraints.fill = GridBagConstraints.BOTH;
		mainTablePanel.add(label, constraints);

		label = new VerticalLabel(Resource.getLabel("pression_eau_amont"));
		constraints = new SmartConstraints(20, 1, 1, 1);
		constraints.fill = GridBagConstraints.HORIZONTAL;
	    constraints.anchor = GridBagConstraints.SOUTH;
		mainTablePanel.add(label, constraints);

		label = new JLabel(Resource.getLabel("gamma_w_w"));
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		constraints = new SmartConstraints(22, 1, 1, 1);
		constraints.fill = GridBagConstraints.BOTH;
		mainTablePanel.add(label, constraints);

		label = new VerticalLabel(Resource.getLabel("poids_eau_amont"));
		constraints = new SmartConstraints(23, 1, 1, 1);
		constraints.fill = GridBagConstraints.HORIZONTAL;
	    constraints.anchor = GridBagConstraints.SOUTH;
		mainTablePanel.add(label, constraints);



		label = new JLabel(Resource.getLabel("gamma_p_wa"));
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		constraints = new SmartConstraints(25, 1, 1, 1);
		constraints.fill = GridBagConstraints.BOTH;
		mainTablePanel.add(label, constraints);

		label = new VerticalLabel(Resource.getLabel("pression_eau_aval"));
		constraints = new SmartConstraints(26, 1, 1, 1);
		constraints.fill = GridBagConstraints.HORIZONTAL;
	    constraints.anchor = GridBagConstraints.SOUTH;
		mainTablePanel.add(label, constraints);


		label = new JLabel(Resource.getLabel("gamma_w_wa"));
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		constraints = new SmartConstraints(28, 1, 1, 1);
		constraints.fill = GridBagConstraints.BOTH;
		mainTablePanel.add(label, constraints);

		label = new VerticalLabel(Resource.getLabel("poids_eau_aval"));
		constraints = new SmartConstraints(29, 1, 1, 1);
		constraints.fill = GridBagConstraints.HORIZONTAL;
	    constraints.anchor = GridBagConstraints.SOUTH;
		mainTablePanel.add(label, constraints);


		// The last fixed term heading, at columns 31 and 32; actions start at column 33.
		label = new JLabel(Resource.getLabel("gamma_p_w_base"));
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		constraints = new SmartConstraints(31, 1, 1, 1);
		constraints.fill = GridBagConstraints.BOTH;
		mainTablePanel.add(label, constraints);

		label = new VerticalLabel(Resource.getLabel("pression_eau_sous_base"));
		constraints = new SmartConstraints(32, 1, 1, 1);
		constraints.fill = GridBagConstraints.HORIZONTAL;
	    constraints.anchor = GridBagConstraints.SOUTH;
		mainTablePanel.add(label, constraints);


		// individual actions for coefficients
		if(situation != null) {
				// The same selection of wall actions as for the row-0 title is rebuilt here, so
				// the title span and the columns drawn below agree.
				Sequence<WallAction> wallActions = new SmartList(
					situation.getWallActions()
					 		 .stream()
					 		 .filter(action ->   {
												 CompiledLoad load = situation.getStage()
												 							  .getProject()
												 							  .getCompiledLoads()
												 							  .stream()
												 							  .filter(aLoad -> aLoad.getSignature().equals(action.getLoad()))
												 							  .findAny()
												 							  .orElse(null);
												 

												 if(load == null){
												    return false;
												 } 

												 if(load.getGroup() == null) {
												    return situation.getStage().isLoadEnabled(action.getLoad());
												 }	 

												return situation.getStage().isLoadEnabled(load.getGroup().getSignature());
											  })
					 		.filter(ReadOnlyWallAction::isEnabled)
					 		.sorted(WallActionUtils.IDENTIFIER_COMPARATOR)
							.toArray(WallAction[]::new));

	
				// Permanent actions are always shown; unlike variable ones, they are not filtered
				// by their gamma in the combinations.
				Sequence<WallAction> permanentActions = new SmartList(
					 wallActions.stream()
						  .filter(action -> action.getActionNature() == ActionNature.PERMANENT)
						  .toArray(WallAction[]::new));

				for(int i=0; i<permanentActions.size(); i++)
				{
					WallAction action = permanentActions.get(i);

					// The "%n" placeholder in the resource text is replaced by the action
					// identifier, so each heading names its own action.
					label = new JLabel(Resource.getLabel("gamma_g_n", new String[]{"%n", ""+action.getIdentifier()}));
					label.setVerticalAlignment(SwingConstants.BOTTOM);
					// Permanent action i takes columns 33 + 3i to 35 + 3i; its headings sit over
					// the coefficient (34 + 3i) and symbol (35 + 3i) cells.
					constraints = new  SmartConstraints(34+3*i, 1, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);

					label = new VerticalLabel(Resource.getLabel("action_ext_permanente_n", new String[]{"%n", ""+action.getIdentifier()}));
					constraints = new SmartConstraints(35+3*i, 1, 1, 1);
					constraints.fill = GridBagConstraints.HORIZONTAL;
				    constraints.anchor = GridBagConstraints.SOUTH;
					mainTablePanel.add(label, constraints);
				}

				Sequence<WallCombination> combinations = situation.getWallCombinations();
				// Only variable actions with a non-zero gamma in some combination get columns, so
				// an action that contributes nothing takes no space.
				Sequence<WallAction> variableActions = new SmartList(
					   wallActions.stream()
								  .filter(action -> action.getActionNature() == ActionNature.VARIABLE)
								  .filter(action -> combinations.stream()
								  								.map(combination -> combination.getWallCombinationActionTermForWallAction(action))
								  								.anyMatch(actionTerm -> actionTerm.getGamma() != 0))
								  .toArray(WallAction[]::new));

				for(int i=0; i<variableActions.size(); i++)
				{
					WallAction action = variableActions.get(i);

					label = new JLabel(Resource.getLabel("gamma_q_n", new String[]{"%n", ""+action.getIdentifier()}));
					label.setVerticalAlignment(SwingConstants.BOTTOM);
					// Headings for variable action i sit over columns 34 to 36 after the permanent
					// block: gamma, psi, then the action's vertical label.
					constraints = new SmartConstraints(34 + 3*permanentActions.size() + 4*i, 1, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);
					
					label = new JLabel(Resource.getLabel("psi_0_n", new String[]{"%n", ""+action.getIdentifier()}));
					label.setVerticalAlignment(SwingConstants.BOTTOM);
					constraints = new SmartConstraints(35 + 3*permanentActions.size() + 4*i, 1, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);
					
					label = new VerticalLabel(Resource.getLabel("action_ext_variable_n", new String[]{"%n", ""+action.getIdentifier()}));
					constraints = new SmartConstraints(36 + 3*permanentActions.size() + 4*i, 1, 1, 1);
					constraints.fill = GridBagConstraints.HORIZONTAL;
				    constraints.anchor = GridBagConstraints.SOUTH;
					mainTablePanel.add(label, constraints);

					// The fourth slot of each variable group in row 1 gets an empty label, at the
					// column where the next group's plus sign sits in the data rows.
					label = new JLabel("");
					constraints = new SmartConstraints(37 + 3*permanentActions.size() + 4*i, 1, 0, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);
				}



				// Groups consecutive combinations with the same limit state into one label
				// spanning their rows. Example: states A, A, B give A at row 2 spanning 2 rows,
				// then, after the loop, B at row 4 spanning 1. A state that reappears after a
				// different one gets a second label.
				LimitState currentLimitState = null;
				int firstIndexSimilar = -1;
				for(int i=0; i<combinations.size(); i++)
				{
					// The first combination opens a run; a later change of state closes the
					// current run and draws it.
					if(currentLimitState == null)
					{
						currentLimitState = combinations.get(i).getLimitState();
						firstIndexSimilar = i;
					}
					else if(combinations.get(i).getLimitState() != currentLimitState)
					{
						label = new JLabel(currentLimitState.toString());
						label.setVerticalAlignment(SwingConstants.NORTH);
						label.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 7));
						constraints = new SmartConstraints(0, 2 + firstIndexSimilar, 1, i-firstIndexSimilar);
						constraints.fill = GridBagConstraints.BOTH;
						mainTablePanel.add(label, constraints);

						currentLimitState = combinations.get(i).getLimitState();
						firstIndexSimilar = i;
					}
				}
				// Closes the last run, which the loop never draws itself; with no combinations,
				// nothing is drawn.
				if(currentLimitState != null)
				{
					label = new JLabel(currentLimitState.toString());
					label.setVerticalAlignment(SwingConstants.NORTH);
					label.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 7));
					constraints = new SmartConstraints(0, 2 + firstIndexSimilar, 1, combinations.size()-firstIndexSimilar);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);
				}
		
				// Same run grouping as for limit states, applied to the combination type in column
				// 1.
				CombinationType currentCombinationType = null;
				firstIndexSimilar = -1;
				for(int i=0; i<combinations.size(); i++)
				{
					if(currentCombinationType == null)
					{
						currentCombinationType = combinations.get(i).getCombinationType();
						firstIndexSimilar = i;
					}
					else if(combinations.get(i).getCombinationType() != currentCombinationType)
					{
						label = new JLabel(currentCombinationType.toString());
						label.setVerticalAlignment(SwingConstants.NORTH);
						label.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 7));
						constraints = new SmartConstraints(1, 2 + firstIndexSimilar, 1, i-firstIndexSimilar);
						constraints.fill = GridBagConstraints.BOTH;
						mainTablePanel.add(label, constraints);

						currentCombinationType = combinations.get(i).getCombinationType();
						firstIndexSimilar = i;
					}
				}
				if(currentCombinationType != null)
				{
					label = new JLabel(currentCombinationType.toString());
					label.setVerticalAlignment(SwingConstants.NORTH);
					label.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 7));
					constraints = new SmartConstraints(1, 2 + firstIndexSimilar, 1, combinations.size()-firstIndexSimilar);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);
				}

				// Same run grouping again, applied to the combination character in column 2.
				CombinationCharacter currentCombinationCharacter = null;
				firstIndexSimilar = -1;
				for(int i=0; i<combinations.size(); i++)
				{
					if(currentCombinationCharacter == null)
					{
						currentCombinationCharacter = combinations.get(i).getCombinationCharacter();
						firstIndexSimilar = i;
					}
					else if(combinations.get(i).getCombinationCharacter() != currentCombinationCharacter)
					{
						label = new JLabel(currentCombinationCharacter.toString());
						label.setVerticalAlignment(SwingConstants.NORTH);
						label.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 7));
						constraints = new SmartConstraints(2, 2 + firstIndexSimilar, 1, i-firstIndexSimilar);
						constraints.fill = GridBagConstraints.BOTH;
						mainTablePanel.add(label, constraints);

						currentCombinationCharacter = combinations.get(i).getCombinationCharacter();
						firstIndexSimilar = i;
					}
				}
				if(currentCombinationCharacter != null)
				{
					label = new JLabel(currentCombinationCharacter.toString());
					label.setVerticalAlignment(SwingConstants.NORTH);
					label.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 7));
					constraints = new SmartConstraints(2, 2 + firstIndexSimilar, 1, combinations.size()-firstIndexSimilar);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);				
				}
				

				// table cells
				for(int i=0; i<combinations.size(); i++)
				{
					// One grid row per combination, at row 2 + i, below the two heading rows.
					WallCombination combination = combinations.get(i);

					label = new JLabel("" + combination.getIdentifier());
					label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 7));
					constraints = new SmartConstraints(3, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);



					// Each coefficient is drawn by a CombinationTermLabel with its colour,
					// followed by the term symbol and a plus sign in the next two columns.
					label = new CombinationTermLabel(combination.getGammaWm(), YELLOW );
					constraints = new SmartConstraints(4, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);
					
					label = new JLabel(Resource.getLabel("w_m"));
					constraints = new SmartConstraints(5, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);
				
					label = new JLabel("+");
					constraints = new SmartConstraints(6, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);



					label = new CombinationTermLabel(combination.getGammaWs(), GREEN );
					constraints = new SmartConstraints(7, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);
					
					label = new JLabel(Resource.getLabel("w_s"));
					constraints = new SmartConstraints(8, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);

					label = new JLabel("+");
					constraints = new SmartConstraints(9, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);


					label = new CombinationTermLabel(combination.getGammaWsa(), GRAY );
					constraints = new SmartConstraints(10, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);
					
					label = new JLabel(Resource.getLabel("w_sa"));
					constraints = new SmartConstraints(11, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);

					label = new JLabel("+");
					constraints = new SmartConstraints(12, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);


					label = new CombinationTermLabel(combination.getGammaP(), ORANGE );
					constraints = new SmartConstraints(13, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);

					label = new JLabel(Resource.getLabel("p_a"));
					constraints = new SmartConstraints(14, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);
				
					label = new JLabel("+");
					constraints = new SmartConstraints(15, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);



					label = new CombinationTermLabel(combination.getGammaB(), SKIN );
					constraints = new SmartConstraints(16, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);
					
					label = new JLabel(Resource.getLabel("p_b"));
					constraints = new SmartConstraints(17, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);

					label = new JLabel("+");
					constraints = new SmartConstraints(18, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);




					label = new CombinationTermLabel(combination.getGammaPw(), BLUE );
					constraints = new SmartConstraints(19, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);

					label = new JLabel(Resource.getLabel("p_w"));
					constraints = new SmartConstraints(20, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);
				
					label = new JLabel("+");
					constraints = new SmartConstraints(21, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);


					
					label = new CombinationTermLabel(combination.getGammaWw(), BLUE );
					constraints = new SmartConstraints(22, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);
					
					label = new JLabel(Resource.getLabel("w_w"));
					constraints = new SmartConstraints(23, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);

					label = new JLabel("+");
					constraints = new SmartConstraints(24, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);




					label = new CombinationTermLabel(combination.getGammaPwa(), SKY_BLUE);  
					constraints = new SmartConstraints(25, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);

					label = new JLabel(Resource.getLabel("p_wa"));
					constraints = new SmartConstraints(26, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);
				
					label = new JLabel("+");
					constraints = new SmartConstraints(27, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);


					
					label = new CombinationTermLabel(combination.getGammaWwa(), SKY_BLUE );
					constraints = new SmartConstraints(28, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);
					
					label = new JLabel(Resource.getLabel("w_wa"));
					constraints = new SmartConstraints(29, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);


					label = new JLabel("+");
					constraints = new SmartConstraints(30, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);


					// The ninth fixed term has no trailing plus of its own; each permanent action
					// below supplies a plus before its coefficient.
					label = new CombinationTermLabel(combination.getGammaPwbase(), MEDIUM_BLUE );
					constraints = new SmartConstraints(31, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);

					label = new JLabel(Resource.getLabel("p_w_base"));
					constraints = new SmartConstraints(32, 2 + i, 1, 1);
					constraints.fill = GridBagConstraints.BOTH;
					mainTablePanel.add(label, constraints);



					// For permanent action j: a plus at 33 + 3j, its gamma in this combination at
					// 34 + 3j, and its symbol at 35 + 3j; these are drawn even when the gamma is
					// 0.
					for(int j=0; j<permanentActions.size(); j++)
					{
						WallAction action = permanentActions.get(j);
						label = new JLabel("+");
						constraints = new SmartConstraints(33 + 3*j, 2 + i, 1, 1);
						constraints.fill = GridBagConstraints.BOTH;
						mainTablePanel.add(label, constraints);

						label = new CombinationTermLabel(combination.getWallCombinationActionTermForWallAction(action).getGamma(), MEDIUM_BLUE );
						constraints = new SmartConstraints(34 + 3*j, 2 + i, 1, 1);
						constraints.fill = GridBagConstraints.BOTH;
						mainTablePanel.add(label, constraints);

						label = new JLabel(Resource.getLabel("g_n", new String[]{"%n", ""+action.getIdentifier()}));						 
						constraints = new SmartConstraints(35 + 3*j, 2 + i, 1, 1);
						constraints.fill = GridBagConstraints.BOTH;
						mainTablePanel.add(label, constraints);
					}

					// For variable action j: four cells from 33 + 3P + 4j, where P is the
					// permanent count. Example: with P = 2 and j = 0, the plus goes at 39, the
					// gamma at 40, psi at 41 and the symbol at 42.
					for(int j=0; j<variableActions.size(); j++)
					{
						WallAction action = variableActions.get(j);
						double gamma = combination.getWallCombinationActionTermForWallAction(action).getGamma();

						// A zero gamma leaves all four cells as empty labels, so the action drops
						// out of this combination's sum while its grid slots stay filled.
						if (gamma == 0)
							label = new JLabel();
						else
							label = new JLabel("+");
						constraints = new SmartConstraints(33 + 3*permanentActions.size() + 4*j, 2 + i, 1, 1);
						constraints.fill = GridBagConstraints.BOTH;
						mainTablePanel.add(label, constraints);

						if (gamma == 0)
							label = new JLabel();
						else
							label = new CombinationTermLabel(gamma, YELLOW);
						constraints = new SmartConstraints(34 + 3*permanentActions.size() + 4*j, 2 + i, 1, 1);
						constraints.fill = GridBagConstraints.BOTH;
						mainTablePanel.add(label, constraints);

  						if (gamma == 0)
  							label = new JLabel();
  						else
  						{
  							WallCombinationActionTerm wactterm = combination.getWallCombinationActionTermForWallAction(action);
							// Psi is shown in purple; a term with no psi type gets red text and no
							// tooltip.
							label = new CombinationTermLabel(wactterm.getPsi(), PURPLE);
  							if(wactterm.getPsiType() == null)
							{
								label.setForeground(Color.RED); 
							}
							else
  							{
								// The tooltip text is chosen from the psi type: PSI_0, PSI_1, and
								// any other type falls to the third label.
								label.setToolTipText(Resource.getLabel(wactterm.getPsiType() == PsiType.PSI_0 ? "psi_grec_0" : (wactterm.getPsiType() == PsiType.PSI_1 ? "psi_grec_1" : "psi_grec_2")));
							}
  						}
						constraints = new SmartConstraints(35 + 3*permanentActions.size() + 4*j, 2 + i, 1, 1);
						constraints.fill = GridBagConstraints.BOTH;
						mainTablePanel.add(label, constraints);

  						// The action symbol is printed only for a non-zero gamma, like the plus,
  						// gamma and psi cells before it.
  						if (gamma == 0)
  						{
  							label = new JLabel();
  						}
  						else
  							label = new JLabel(Resource.getLabel("f_n", new String[]{"%n", ""+action.getIdentifier()}));
						constraints = new SmartConstraints(36 + 3*permanentActions.size() + 4*j, 2 + i, 1, 1);
						constraints.fill = GridBagConstraints.BOTH;
						mainTablePanel.add(label, constraints);
					}
				}
		}
	}

	/**
	 * Sets every column's width to fit its header cell through TableColumn.sizeWidthToFit; cell
	 * contents do not affect the result, and columns added later are not resized.
	 */
	private void initColumnWidth(XTable table)
	{
		TableColumn column = null;
		for (int i = 0; i < table.getColumnCount(); i++) {
    		column = table.getColumnModel().getColumn(i);
			column.sizeWidthToFit();
		}
	}


}
