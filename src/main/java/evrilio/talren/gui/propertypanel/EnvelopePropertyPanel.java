/*
 * Shows one stage's envelope segments in a one-column read-only table, with buttons to delete the
 * selected segment or all of them. The table model reads the stage's segment array on every call,
 * so the table reflects whatever envelope the stage currently holds. Each deletion is wrapped in
 * an EnvelopeEdit, applied and registered with the main frame's undo manager, and then updateAll
 * refreshes the views. A small State value, set on selection changes and after deletions, decides
 * which buttons are enabled. Key bindings move focus between the table and the buttons, and a
 * global key dispatcher sends TAB from the delete all button back into the table.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.EnvelopeDefinitionTool;
import evrilio.talren.gui.undo.EnvelopeEdit;

public class EnvelopePropertyPanel extends AbstractPropertyPanel {
  private final XTable table;
  private final EnvelopeTableModel tm;
  private State currentState;
  private final JButton deleteButton;
  private final JButton deleteAllButton;
  private final Stage stage;

  /**
   * The panel stays valid only while its stage is still among the current project's stages,
   * matched by reference identity rather than equals.
   */
  @Override
  public boolean isCorrect() {
    for (Stage s : ProjectUtils.getProject().getStages()) {
      if (s==stage) {
        return true;
      }
    }
    return false;
  }

  /**
   * LIST_EMPTY disables both buttons, LIST_NOT_SELECTED enables only delete all, and LIST_SELECTED
   * enables both.
   */
  private enum State {
    LIST_EMPTY, LIST_NOT_SELECTED, LIST_SELECTED
  }

  /**
   * The value stored here is also read by the delete button handler, which ignores clicks unless
   * it is LIST_SELECTED.
   */
  private void setCurrentState(State s) { //TODO translate into actions
    currentState = s;
    switch(currentState) {
    case LIST_EMPTY:
      deleteButton.setEnabled(false);
      deleteAllButton.setEnabled(false);
      break;
    case LIST_NOT_SELECTED:
      deleteButton.setEnabled(false);
      deleteAllButton.setEnabled(true);
      break;
    case LIST_SELECTED:
      deleteButton.setEnabled(true);
      deleteAllButton.setEnabled(true);
      break;
    default:
      break;
    }
  }

  public EnvelopePropertyPanel(Stage stage) {
    this.stage = stage;
    JPanel envelopePropPanel = new LayoutWithBackButtonPanel(GUIFactory.createLabel("enveloppe_titre","enveloppe"),new StagePropertyPanel(stage));
    JPanel buttons_panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    deleteButton = GUIFactory.createButton(null, Image.getIcon(new String[]{"delete_trash_icon.png"}), Resource.getLabel("bouton_supprimer_tip"));
    deleteAllButton = GUIFactory.createButton(null, Image.getIcon(new String[]{"delete_trashes_icon.png"}), Resource.getLabel("bouton_supprimer_tout_tip"));

    buttons_panel.add(deleteButton);
    buttons_panel.add(deleteAllButton);

    tm = new EnvelopeTableModel();
    table = new XTable(tm);
    table.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        try {
          if(table.getSelectionModel().isSelectionEmpty() && table.getModel().getRowCount() > 0) {
            table.changeSelection(0, 1, true, false);
          }
        } catch (Exception ex) {}
      }
    });
    // TAB and shift TAB leave the table toward the delete and delete all buttons; the two ENTER
    // bindings get no target component.
    new EditableCellFocusAction(table, KeyStroke.getKeyStroke("TAB"), deleteButton);
    new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift TAB"), deleteAllButton);
    new EditableCellFocusAction(table, KeyStroke.getKeyStroke("ENTER"));
    new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift ENTER"));
    table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(tm));
    table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());
    JScrollPane scrollPane = new JScrollPane(table);
    table.setPreferredScrollableViewportSize(new Dimension(50, 70));
    table.setFillsViewportHeight(true);
    table.getTableHeader().setResizingAllowed(false);
    table.setRowHeight(20);

    DefaultTableCellRenderer smallRenderer = new DefaultTableCellRenderer();
    smallRenderer.setHorizontalAlignment(JLabel.CENTER);
    table.getColumnModel().getColumn(0).setCellRenderer(smallRenderer);

    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        // A selected row index of -1 means nothing is selected, so only delete all stays enabled.
        if (table.getSelectedRow() > -1) {
          setCurrentState(State.LIST_SELECTED); //TODO Action
        } else {
          setCurrentState(State.LIST_NOT_SELECTED); //TODO Actions?
        }
      }
    });

    // The initial state depends only on the segment count, because no row can be selected yet.
    if (stage.getEnvelopeSegments().length > 0) {
      setCurrentState(State.LIST_NOT_SELECTED); //TODO Action
    } else {
      setCurrentState(State.LIST_EMPTY);//TODO Action
    }

    JPanel centerPanel = new JPanel(new BorderLayout());
    centerPanel.add(scrollPane, BorderLayout.CENTER);
    centerPanel.add(buttons_panel, BorderLayout.NORTH);
    envelopePropPanel.add(centerPanel,BorderLayout.CENTER);

    deleteButton.addActionListener(new ActionListener() { //TODO Action + ActionMap
      @Override
      public void actionPerformed(ActionEvent e) {
        if (currentState != State.LIST_SELECTED) {
          return;
        }
        int rowToDelete = table.getSelectedRow();

        if (rowToDelete > -1) {
          // The remaining segments come from copying the current stage's array and dropping the
          // selected index; with segments A, B, C and row 1 selected, the list becomes A, C.
          List2<Segment> list = new SmartList<Segment>(ProjectUtils.getProject().getCurrentStage().getEnvelopeSegments());
          list.remove(rowToDelete);
          // doo applies the edit and returns it, so the envelope change is made and recorded for
          // undo in a single step.
          MainFrame.getMainFrame().getUndoManager().addEdit(new EnvelopeEdit(EnvelopeDefinitionTool.identifyEnvelope(ProjectUtils.getProject(), list), ProjectUtils.getProject().getCurrentStage()).doo());

          // The row count is read back from the stage through the model, so it already reflects
          // the deletion.
          if (table.getRowCount() > 0) {
            setCurrentState(State.LIST_SELECTED);
          } else {
            setCurrentState(State.LIST_EMPTY);
          }
        }
        // The selection is repositioned relative to the deleted index before the frame refreshes.
        PropertyPanelUtils.moveToNextRowAfterDelete(table, rowToDelete);
        MainFrame.getMainFrame().updateAll();
      }
    });

    deleteAllButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e){
        int res = JOptionPane.showConfirmDialog(MainFrame.getMainFrame(),
            Resource.getLabel("supprimer_tous"),
            Resource.getLabel("supprimer_tous_titre"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (res == JOptionPane.YES_OPTION) {
          // Deleting everything replaces the envelope with an empty segment array, still as an
          // undoable edit.
          MainFrame.getMainFrame().getUndoManager().addEdit(new EnvelopeEdit(new Segment[0],ProjectUtils.getProject().getCurrentStage()).doo());
          setCurrentState(State.LIST_EMPTY);
        }
        // The frame refreshes whether or not the user confirmed.
        MainFrame.getMainFrame().updateAll();
      }
    });

    setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
        Resource.getLabel("propriete_phase")));
    add(envelopePropPanel);

    /*TAB on the delete all button moves the selection back into the table;
      the dispatcher removes itself once the project has changed*/
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
      @Override
      public boolean dispatchKeyEvent(KeyEvent e) {
        // The reference stored in project is compared with the current project, so the dispatcher
        // is removed on the first key event after a project switch.
        if(project != ProjectUtils.getProject()) {
          KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
          return false;
        }
        // Shifted keys are never handled here, so shift TAB keeps its normal focus traversal.
        if(e.isShiftDown()) {
          return false;
        }
        if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB) {
          if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == deleteAllButton) {
            // Returning false after selecting the first row lets the TAB event continue through
            // normal dispatch.
            table.changeSelection(0, 1, false, false);
            return false;
          }
        }
        // The dispatcher returns false on every path, so it never consumes an event.
        return false;
      }
    });
  }

  /**
   * The model holds no data of its own; every count and value is read from the stage's envelope
   * array, so edits appear once the table revalidates.
   */
  private class EnvelopeTableModel extends ReadOnlyDirectTableModel {
    private final String[] columnNames = { Resource.getLabel("segment")};
    private final String [] tooltips = { Resource.getLabel("segment_tip2")};

    @Override
    public int getRowCount() {
      return stage.getEnvelopeSegments().length;
    }

    @Override
    public int getColumnCount() {
      return columnNames.length;
    }

    @Override
    public String getColumnName(int col) {
      return columnNames[col];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      if (columnIndex == 0) {
        return stage.getEnvelopeSegments()[rowIndex].getName();
      } else
        return 0.0;
    }

    @Override
    public Formatter getFormatterFor(String n) {
      return null;
    }

    @Override
    public String getStringForRow(int rowIndex) {
      return "";
    }

    @Override
    public String[] getTooltips() {
      return tooltips;
    }

    /**
     * Every column reports String, so the names appear through the centered renderer set on column
     * 0.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
      return String.class;
    }
  }

  @Override
  public void update() {
    table.revalidate();
    repaint();
  }
}
