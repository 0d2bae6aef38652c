/*
 * Provides the base Swing tab that lists reinforcements of one kind, taken either from the open
 * project or from a reinforcement database, and shows an editing card for the selected entry.
 * Subclasses supply the kind-specific parts: list class, field panels, labels, database access,
 * cloning and tools. This class wires the list, the two section headers and every button either to
 * undo-manager edits on the project or to database additions and removals. The field currentState
 * decides which source the list model shows, and setCurrentState rebuilds the model and reruns one
 * of the two configureLayout methods, which swap the card and toggle the visibility and enablement
 * of all buttons. The static FieldWorker constants map imported text columns onto
 * RealReinforcement setters for the clipboard and text import wizards.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Collections;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartCardLayout;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.AnchorFamily;
import evrilio.talren.business.AnchorUtils;
import evrilio.talren.business.CompoundReinforcement;
import evrilio.talren.business.ConcreteAnchor;
import evrilio.talren.business.ConcreteNail;
import evrilio.talren.business.ConcreteReinforcement;
import evrilio.talren.business.ConcreteStrip;
import evrilio.talren.business.ConcreteStrut;
import evrilio.talren.business.EdgeDistanceComparator;
import evrilio.talren.business.NailFamily;
import evrilio.talren.business.NailUtils;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.business.Segment;
import evrilio.talren.business.StripFamily;
import evrilio.talren.business.StripUtils;
import evrilio.talren.business.StrutFamily;
import evrilio.talren.business.StrutUtils;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.FileChooserType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.AnchorModificationTool;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.NailModificationTool;
import evrilio.talren.gui.tool.StripModificationTool;
import evrilio.talren.gui.tool.StrutModificationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.undo.ConcreteAnchorAdditionEdit;
import evrilio.talren.gui.undo.ConcreteAnchorDeletionEdit;
import evrilio.talren.gui.undo.ConcreteNailAdditionEdit;
import evrilio.talren.gui.undo.ConcreteNailDeletionEdit;
import evrilio.talren.gui.undo.ConcreteStripAdditionEdit;
import evrilio.talren.gui.undo.ConcreteStripDeletionEdit;
import evrilio.talren.gui.undo.ConcreteStrutAdditionEdit;
import evrilio.talren.gui.undo.ConcreteStrutDeletionEdit;
import evrilio.talren.gui.undo.RealReinforcementToFamilyConversionEdit;
import evrilio.talren.gui.wizard.ClipboardImportWizard;
import evrilio.talren.gui.wizard.FieldWorker;
import evrilio.talren.gui.wizard.ImportReport;
import evrilio.talren.gui.wizard.ImportWorker;
import evrilio.talren.gui.wizard.NumberFieldWorker;
import evrilio.talren.gui.wizard.TXTImportWizard;

/**
 * CR is the list element type and covers both plain reinforcements and families
 * (CompoundReinforcement). RR is the plain kind that is stored in the database and produced by the
 * new-instance and clone hooks. In database state the code casts list values from CR to RR without
 * a check, so database entries must belong to both types.
 */
public abstract class ReinforcementTabPanel<CR extends ConcreteReinforcement, RR extends RealReinforcement> extends JPanel {
  /**
   * Owning property panel. Its getProject() is compared with the current project by the key
   * dispatcher, and its background colours whichever section header is inactive.
   */
  protected final ReinforcementPropertyPanel reinforcementPropertyPanel;
  /**
   * Either REINFORCEMENT_PROJECT_SELECTED or REINFORCEMENT_DATABASE_SELECTED. The selection
   * listener and every button handler branch on it. After construction it changes only through
   * setCurrentState, which also replaces the list model.
   */
  private ReinforcementPropertyPanelState currentState;
  /**
   * Resource keys read by fixed position (1, 3, 5, 7 to 11, 13 to 22), so
   * createReinforcementLabels must return at least 23 entries. Entry 14 is a name template that
   * receives the %n replacement in the add handler.
   */
  private final String[] labels;
  private final JList<CR> reinforcementList;
  /**
   * Set once in the constructor to the number of project reinforcements; it is protected so
   * subclasses can read it.
   */
  protected int listSize;
  // buttons
  private final JScrollPane reinforcementListScrollPane;
  private final JButton addReinforcementButton;
  private final JButton duplicateReinforcementButton;
  private final JButton transformToFamilyButton;
  private final JButton deleteReinforcementButton;
  private final JButton deleteAllReinforcementButton;
  private final JButton importButton;
  private final JButton deleteReinforcementDatabaseButton;
  private final JButton import2ProjectButton;
  private final JButton export2DatabaseButton;
  // panels
  private final JPanel import2ProjectButtonPanel;
  private final JPanel export2DatabaseButtonPanel;
  /**
   * Header switch pairs: the button is shown on the inactive section and the label on the active
   * one. Each pair shares the same kind of mouse listener, so clicking either one changes the
   * source.
   */
  private final JButton projectReinforcementButton; // components to hide
  private final JLabel projectReinforcementLabel; // components to switch from one to the other
  private final JButton databaseReinforcementButton; // components to hide
  private final JLabel databaseReinforcementLabel; // components to switch from one to the other
  /**
   * Keeps a reference to the card panel's layout so containsCard can tell whether a reinforcement
   * already has a field panel. Card names are decimal hashCode strings.
   */
  private final SmartCardLayout smartCardLayout;
  /**
   * Holds the two empty panels plus one field panel per reinforcement that has been shown.
   * configureLayout adds panels lazily, and nothing in this class removes them.
   */
  private final JPanel reinforcementFieldPanelCardLayout;

  /**
   * A 5-pixel coloured stripe on the left of the import or export strip; only the stripe of the
   * active source is visible.
   */
  private final JPanel connectProjectPanel;
  private final JPanel connectDatabasePanel;

  /**
   * Fallback cards shown when no entry is selected or the active source is empty; they are
   * registered under their own hashCode strings in the constructor.
   */
  private final ReinforcementFieldPanel<CR> emptyProjectReinforcementFieldPanel;
  private final ReinforcementFieldPanel<CR> emptyDatabaseReinforcementFieldPanel;

  private final JPanel reinforcementsFromDatabasePanel;
  private final JPanel reinforcementsFromProjectPanel;

  /**
   * Gaps of the flow layouts that hold the project and database action buttons.
   */
  public static final int BUTTONS_FLOW_LAYOUT_HGAP = 1;
  public static final int BUTTONS_FLOW_LAYOUT_VGAP = 5;

  /**
   * Fill colours of the active header; the inactive header takes the property panel's background
   * instead.
   */
  public static final Color REINFORCEMENT_PROJECT_COLOR = PropertyPanel.OBJECT_PROJECT_COLOR;
  public static final Color REINFORCEMENT_DATABASE_COLOR = PropertyPanel.OBJECT_DATABASE_COLOR;
  /**
   * Preferred height of the import and export strips above and below the card panel.
   */
  public static final int IMPORT_EXPORT_BUTTON_PANEL_HEIGHT = 35;
  public static final int REINFORCEMENT_COMBO_BOX_HEIGHT = 25;

  public static final int LABEL_WIDTH = 3;
  public static final int SPINNER_WIDTH2 = 2;

  /**
   * Maps an imported text column to the reinforcement name. There is no unit, the text is kept
   * unchanged, and the target is cast to RealReinforcement, so applying it to a family throws
   * ClassCastException.
   */
  public static final FieldWorker<ConcreteReinforcement> REINFORCEMENT_NAME_FIELD_WORKER = new FieldWorker<ConcreteReinforcement>() {
    @Override
    public String getName() {
      return Resource.getLabel("nom");
    }

    @Override
    public String formatValue(String value, Unit unit) {
      return value;
    }

    @Override
    public ConcreteReinforcement setValueOnObject(String value, Unit sourceUnit, ConcreteReinforcement object, ImportReport importReport) {
      ((RealReinforcement) object).setName(value);
      return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
      // A single-entry list means the wizard offers no choice of source unit for this column.
      return new SmartList().add2(Units.NO_UNIT);
    }

    @Override
    public Unit getDefaultSourceUnit() {
      return Units.NO_UNIT;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
      return Unit::getRawUnit;
    }
  };

  /**
   * Imports the X coordinate in metres. The value is passed as a double by the NumberFieldWorker
   * base and displayed with the metre formatter.
   */
  public static final FieldWorker<ConcreteReinforcement> REINFORCEMENT_X_FIELD_WORKER = new NumberFieldWorker<ConcreteReinforcement>() {
    @Override
    public String getName() {
      return Resource.getLabel("x");
    }

    @Override
    protected Formatter getFormatter(Unit unit) {
      return PropertyPanel.METER_FORMATTER;
    }

    @Override
    protected ConcreteReinforcement setValueOnObject(final double value, final Unit sourceUnit, final ConcreteReinforcement object, ImportReport importReport) {
      ((RealReinforcement) object).setPointX(value);
      // Marks X as explicitly provided, so an imported coordinate is recorded as entered and not
      // only stored.
      object.setPointXEntered(true);
      return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
      return new SmartList().add2(Units.METER);
    }

    @Override
    public Unit getDefaultSourceUnit() {
      return Units.METER;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
      return Unit::getRawUnit;
    }
  };

  /**
   * Imports the Y coordinate in metres; it mirrors the X worker, including the entered flag.
   */
  public static final FieldWorker<ConcreteReinforcement> REINFORCEMENT_Y_FIELD_WORKER = new NumberFieldWorker<ConcreteReinforcement>() {
    @Override
    public String getName() {
      return Resource.getLabel("y");
    }

    @Override
    protected Formatter getFormatter(Unit unit) {
      return PropertyPanel.METER_FORMATTER;
    }

    @Override
    protected ConcreteReinforcement setValueOnObject(final double value, final Unit sourceUnit, final ConcreteReinforcement object, ImportReport importReport) {
      ((RealReinforcement) object).setPointY(value);
      // Records that Y came from the import, in the same way as X above.
      object.setPointYEntered(true);
      return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
      return new SmartList().add2(Units.METER);
    }

    @Override
    public Unit getDefaultSourceUnit() {
      return Units.METER;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
      return Unit::getRawUnit;
    }
  };

  /**
   * Imports the horizontal spacing in metres; unlike the coordinates, no entered flag is set.
   */
  public static final FieldWorker<ConcreteReinforcement> REINFORCEMENT_HORIZONTAL_SPACING_FIELD_WORKER = new NumberFieldWorker<ConcreteReinforcement>() {
    @Override
    public String getName() {
      return Resource.getLabel("espacement_horizontal");
    }

    @Override
    protected Formatter getFormatter(Unit unit) {
      return PropertyPanel.METER_FORMATTER;
    }

    @Override
    protected ConcreteReinforcement setValueOnObject(final double value, final Unit sourceUnit, final ConcreteReinforcement object, ImportReport importReport) {
      ((RealReinforcement) object).setHorizontalSpacing(value);
      return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
      return new SmartList().add2(Units.METER);
    }

    @Override
    public Unit getDefaultSourceUnit() {
      return Units.METER;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
      return Unit::getRawUnit;
    }
  };

  /**
   * Imports the angle in degrees, displayed with the angle formatter; degree is the only source
   * unit offered.
   */
  public static final FieldWorker<ConcreteReinforcement> REINFORCEMENT_ANGLE_FIELD_WORKER = new NumberFieldWorker<ConcreteReinforcement>() {
    @Override
    public String getName() {
      return Resource.getLabel("angle");
    }

    @Override
    protected Formatter getFormatter(Unit unit) {
      return PropertyPanel.ANGLE_FORMATTER;
    }

    @Override
    protected ConcreteReinforcement setValueOnObject(final double value, final Unit sourceUnit, final ConcreteReinforcement object, ImportReport importReport) {
      ((RealReinforcement) object).setAngle(value);
      return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
      return new SmartList().add2(Units.DEGREE);
    }

    @Override
    public Unit getDefaultSourceUnit() {
      return Units.DEGREE;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
      return Unit::getRawUnit;
    }
  };

  /**
   * Imports the spread base width in metres.
   */
  public static final FieldWorker<ConcreteReinforcement> REINFORCEMENT_SPREAD_BASE_WIDTH_FIELD_WORKER = new NumberFieldWorker<ConcreteReinforcement>() {
    @Override
    public String getName() {
      return Resource.getLabel("larg_base_diff");
    }

    @Override
    protected Formatter getFormatter(Unit unit) {
      return PropertyPanel.METER_FORMATTER;
    }

    @Override
    protected ConcreteReinforcement setValueOnObject(final double value, final Unit sourceUnit, final ConcreteReinforcement object, ImportReport importReport) {
      ((RealReinforcement) object).setSpreadBaseWidth(value);
      return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
      return new SmartList().add2(Units.METER);
    }

    @Override
    public Unit getDefaultSourceUnit() {
      return Units.METER;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
      return Unit::getRawUnit;
    }
  };

  /**
   * Imports the spread angle in degrees.
   */
  public static final FieldWorker<ConcreteReinforcement> REINFORCEMENT_SPREAD_ANGLE_FIELD_WORKER = new NumberFieldWorker<ConcreteReinforcement>() {
    @Override
    public String getName() {
      return Resource.getLabel("angle_diff");
    }

    @Override
    protected Formatter getFormatter(Unit unit) {
      return PropertyPanel.ANGLE_FORMATTER;
    }

    @Override
    protected ConcreteReinforcement setValueOnObject(final double value, final Unit sourceUnit, final ConcreteReinforcement object, ImportReport importReport) {
      ((RealReinforcement) object).setSpreadAngle(value);
      return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
      return new SmartList().add2(Units.DEGREE);
    }

    @Override
    public Unit getDefaultSourceUnit() {
      return Units.DEGREE;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
      return Unit::getRawUnit;
    }
  };

  /**
   * Imports the Tr value, offering kilonewton (the default) or meganewton as source units, and
   * always stores the value in kilonewtons. It is displayed with two decimals.
   */
  public static final FieldWorker<ConcreteReinforcement> REINFORCEMENT_TR_FIELD_WORKER = new NumberFieldWorker<ConcreteReinforcement>() {
    @Override
    public String getName() {
      return Resource.getLabel("tr2");
    }

    @Override
    protected Formatter getFormatter(Unit unit) {
      return GUIFactory.DECIMAL_FORMATTER_00;
    }

    @Override
    protected ConcreteReinforcement setValueOnObject(double value, final Unit sourceUnit, final ConcreteReinforcement object, ImportReport importReport) {
      // Converts meganewtons to kilonewtons: an imported 0.25 with MEGANEWTON selected is stored
      // as 250, while 0.25 in KILONEWTON is stored unchanged.
      if (sourceUnit == Units.MEGANEWTON) {
        value *= 1000;
      }
      ((RealReinforcement) object).setTr(value);
      return object;
    }

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
      return new SmartList().add2(Units.KILONEWTON).add2(Units.MEGANEWTON);
    }

    @Override
    public Unit getDefaultSourceUnit() {
      return Units.KILONEWTON;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
      return Unit::getRawUnit;
    }
  };

  /**
   * Builds the whole tab in a fixed order: the empty cards and labels first, then the list, the
   * buttons and the headers. It then makes an initial selection, lays out the components and
   * attaches the listeners.
   */
  protected ReinforcementTabPanel(final ReinforcementPropertyPanel reinforcementPropertyPanel) {
    this.reinforcementPropertyPanel = reinforcementPropertyPanel;
    final Border buttonsPanelBorder = BorderFactory.createLineBorder(Color.GRAY);

    // These subclass hooks run inside the superclass constructor, so the subclass's own field
    // initialisers have not yet run and the hooks must not rely on them.
    emptyProjectReinforcementFieldPanel = createEmptyProjectReinforcementFieldPanel();
    emptyDatabaseReinforcementFieldPanel = createEmptyDatabaseReinforcementFieldPanel();

    setLayout(new BorderLayout());

    // Définition des labels
    labels = createReinforcementLabels();

    // Construction du panneau des réinforcements du projet
    reinforcementsFromProjectPanel = new JPanel(new BorderLayout());
    reinforcementsFromProjectPanel.setBorder(buttonsPanelBorder);

    // Construction du panneau affichant les réinforcements
    smartCardLayout = new SmartCardLayout();
    reinforcementFieldPanelCardLayout = new JPanel(smartCardLayout);

    // Panneau des réinforcements depuis la base de donnée
    reinforcementsFromDatabasePanel = new JPanel(new BorderLayout());
    reinforcementsFromDatabasePanel.setBorder(buttonsPanelBorder);

    // Remplissage de la liste
    getConcreteReinforcementsFromProject();

    // On ajoute les panneaux vides
    reinforcementFieldPanelCardLayout.add(emptyDatabaseReinforcementFieldPanel, "" + emptyDatabaseReinforcementFieldPanel.hashCode());
    reinforcementFieldPanelCardLayout.add(emptyProjectReinforcementFieldPanel, "" + emptyProjectReinforcementFieldPanel.hashCode());
    // The state is set before the list exists, because the selection listener reads it as soon as
    // the initial selection is made further down.
    currentState = ReinforcementPropertyPanelState.REINFORCEMENT_PROJECT_SELECTED;

    // Construction de la liste des réinforcements
    reinforcementList = new JList<>(new ReinforcementListModel<>(this, getConcreteReinforcementClass()));
    // Counts the project entries again here; the value is only stored in listSize.
    listSize = getConcreteReinforcementsFromProject().size();
    reinforcementList.setToolTipText(Resource.getLabel(labels[22]));
    // On change le rendu de la liste
    reinforcementList.setCellRenderer(new ReinforcementListRenderer<>(reinforcementList.getCellRenderer(), this));
    // On empêche la sélection multiple
    reinforcementList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Barre de défilement
    reinforcementListScrollPane = new JScrollPane(reinforcementList);
    // Narrows both scroll bars to 15 pixels; the pane prefers 200 x 80 before the split pane sizes
    // it.
    reinforcementListScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
    reinforcementListScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
    reinforcementListScrollPane.setPreferredSize(new Dimension(200, 80));
    reinforcementListScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createLineBorder(Color.GRAY)));

    // Keeps the editing card, graphical selection and active tool in step with the list selection.
    // A project entry gets its own card and, when it is drawable, becomes the drawing selection
    // with its modification tool.
    reinforcementList.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        final CR concreteReinforcement = reinforcementList.getSelectedValue();
        if (concreteReinforcement != null) {
          if (currentState == ReinforcementPropertyPanelState.REINFORCEMENT_PROJECT_SELECTED) {
            configureLayoutForProjectReinforcement(concreteReinforcement);
            // Families are not selected in the drawing, so for a CompoundReinforcement the drawing
            // selection is cleared and the general selection tool is used.
            if (!(concreteReinforcement instanceof CompoundReinforcement)) {
              MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(concreteReinforcement);
              MainFrame.getMainFrame().getMenuPanel().setSelectedTool(getReinforcementModificationToolClass(concreteReinforcement));
            }
            else {
              MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
              MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
            }
          }
          else {
            // Database entries are not part of the drawing, so only the database card changes and
            // the drawing selection is cleared.
            configureLayoutForDatabaseReinforcement((RR) concreteReinforcement);
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
          }
        }
        else {
          // We configure the layout and deselect the paintable
          if (currentState == ReinforcementPropertyPanelState.REINFORCEMENT_PROJECT_SELECTED) {
            configureLayoutForProjectReinforcement(null);
          }
          else {
            configureLayoutForDatabaseReinforcement(null);
          }
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
          MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
        }
      }
    });

    // Construction des boutons
    // Projet : Ajout
    addReinforcementButton = GUIFactory.createButton(Image.getIcon("add_icon.png"), Resource.getLabel(labels[1]));
    duplicateReinforcementButton = GUIFactory.createButton(Image.getIcon("duplicate_icon.png"), Resource.getLabel(labels[15]));
    transformToFamilyButton = GUIFactory.createButton(Image.getIcon("to_family_icon.png"), Resource.getLabel("transformer_famille"));
    // Projet : Suppression
    deleteReinforcementButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel(labels[3]));
    deleteAllReinforcementButton = GUIFactory.createButton(Image.getIcon("delete_trashes_icon.png"), Resource.getLabel(labels[16]));
    // Projet : Import
    importButton = GUIFactory.createButton("", Image.getIcon("general_import_icon.png"), Resource.getLabel(labels[19]));
    // BDD : Import vers projet
    import2ProjectButton = GUIFactory.createButton(Resource.getLabel("importer_bouton"), Image.getIcon("import_icon.png"), Resource.getLabel(labels[5]));
    // Projet : Export vers BDD
    export2DatabaseButton = GUIFactory.createButton(Resource.getLabel("exporter_bouton"), Image.getIcon("export_icon.png"), Resource.getLabel(labels[7]));

    // Import and export buttons sit in centred flow panels with a 5-pixel top margin;
    // setOpaque(false) lets the white centre panel show through.
    import2ProjectButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
    import2ProjectButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
    import2ProjectButtonPanel.setOpaque(false);
    import2ProjectButtonPanel.add(import2ProjectButton);
    export2DatabaseButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
    export2DatabaseButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
    export2DatabaseButtonPanel.setOpaque(false);
    export2DatabaseButtonPanel.add(export2DatabaseButton);

    // La petite bande pour matérialiser le lien avec le projet
    connectProjectPanel = new JPanel();
    connectProjectPanel.setOpaque(false);
    connectProjectPanel.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 0, REINFORCEMENT_PROJECT_COLOR));
    // La petite bande pour matérialiser le lien avec la BDD
    connectDatabasePanel = new JPanel();
    connectDatabasePanel.setOpaque(false);
    connectDatabasePanel.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 0, REINFORCEMENT_DATABASE_COLOR));

    // count1 is the number of project entries and count2 is what the subclass reports as their
    // compiled count.
    final int count1 = getConcreteReinforcementsFromProject().size();
    final int count2 = getCompiledReinforcementCountFromProject();
    // Builds the project header text. No entries gives no suffix; 3 entries compiling to 3 gives "
    // (3)"; 2 entries compiling to 5 gives " (2 ⇒ 5)", with the arrow written as an HTML entity
    // inside the html wrapper.
    final String magicText = "<html>" + Resource.getLabel(labels[8]) + (count1 > 0 ? count1 != count2 ? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")" : "") + "</html>";

    final JPanel projectReinforcementPanel = new JPanel(new BorderLayout());
    projectReinforcementPanel.setOpaque(false);
    final JPanel databaseReinforcementButtonPanel = new JPanel(new BorderLayout());
    databaseReinforcementButtonPanel.setOpaque(false);
    final JPanel projectReinforcementButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    projectReinforcementButtonPanel.setOpaque(false);
    // Button and label carry the same text and icon, so swapping their visibility looks like a
    // change of state rather than of content.
    projectReinforcementButton = GUIFactory.createButton(magicText, Image.getIcon("project_icon.png"), Resource.getLabel(labels[9]));
    projectReinforcementButtonPanel.add(projectReinforcementButton);
    projectReinforcementLabel = new JLabel(magicText);
    projectReinforcementLabel.setIcon(Image.getIcon("project_icon.png"));
    projectReinforcementLabel.setToolTipText(Resource.getLabel(labels[9]));
    projectReinforcementLabel.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 0));
    projectReinforcementButtonPanel.add(projectReinforcementLabel);

    // The database header shows a plain label without counts.
    databaseReinforcementButton = GUIFactory.createButton(Resource.getLabel(labels[10]), Image.getIcon("database_icon.png"), Resource.getLabel(labels[11]));
    final JPanel databaseReinforcementButtonFlowLayoutPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    databaseReinforcementButtonFlowLayoutPanel.setOpaque(false);
    databaseReinforcementButtonFlowLayoutPanel.add(databaseReinforcementButton);
    databaseReinforcementLabel = new JLabel(Resource.getLabel(labels[10]));
    databaseReinforcementLabel.setIcon(Image.getIcon("database_icon.png"));
    databaseReinforcementLabel.setToolTipText(Resource.getLabel(labels[11]));
    // On ajoute une petite marge à gauche
    databaseReinforcementLabel.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 0));
    databaseReinforcementButtonFlowLayoutPanel.add(databaseReinforcementLabel);

    // Project action buttons sit on the right of the project header and the switch button or label
    // on the left.
    final JPanel projectReinforcementButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, BUTTONS_FLOW_LAYOUT_HGAP, BUTTONS_FLOW_LAYOUT_VGAP));
    projectReinforcementButtonsPanel.setOpaque(false);
    projectReinforcementButtonsPanel.add(addReinforcementButton);
    projectReinforcementButtonsPanel.add(duplicateReinforcementButton);
    projectReinforcementButtonsPanel.add(transformToFamilyButton);
    projectReinforcementButtonsPanel.add(deleteReinforcementButton);
    projectReinforcementButtonsPanel.add(deleteAllReinforcementButton);
    projectReinforcementButtonsPanel.add(importButton);
    projectReinforcementPanel.add(projectReinforcementButtonsPanel, BorderLayout.EAST);

    projectReinforcementPanel.add(projectReinforcementButtonPanel, BorderLayout.WEST);
    reinforcementsFromProjectPanel.add(projectReinforcementPanel, BorderLayout.CENTER);
    final JPanel importPanel = new JPanel(new BorderLayout());
    importPanel.setOpaque(false);
    // getWidth() is still 0 while the panel is being built; only the height matters because the
    // panel sits in the NORTH slot of a BorderLayout.
    importPanel.setPreferredSize(new Dimension(getWidth(), IMPORT_EXPORT_BUTTON_PANEL_HEIGHT));
    importPanel.add(import2ProjectButtonPanel, BorderLayout.CENTER);
    importPanel.add(connectProjectPanel, BorderLayout.WEST);

    // The only database action besides import is deleting the selected database entry; it sits on
    // the right of the database header.
    deleteReinforcementDatabaseButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel(labels[13]));
    final JPanel databaseDeleteButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, BUTTONS_FLOW_LAYOUT_HGAP, BUTTONS_FLOW_LAYOUT_VGAP));
    databaseDeleteButtons.setOpaque(false);
    databaseDeleteButtons.add(deleteReinforcementDatabaseButton);

    final JPanel exportPanel = new JPanel(new BorderLayout());
    exportPanel.setOpaque(false);
    exportPanel.setPreferredSize(new Dimension(getWidth(), IMPORT_EXPORT_BUTTON_PANEL_HEIGHT));
    exportPanel.add(export2DatabaseButtonPanel, BorderLayout.CENTER);
    exportPanel.add(connectDatabasePanel, BorderLayout.WEST);

    databaseReinforcementButtonPanel.add(databaseReinforcementButtonFlowLayoutPanel, BorderLayout.WEST);
    databaseReinforcementButtonPanel.add(databaseDeleteButtons, BorderLayout.EAST);
    reinforcementsFromDatabasePanel.add(databaseReinforcementButtonPanel, BorderLayout.CENTER);

    // Si la liste est non vide, on sélectionne le premier élément
    if (!getConcreteReinforcementsFromProject().isEmpty()) {
      reinforcementList.setSelectedIndex(0);
      configureLayoutForProjectReinforcement(getConcreteReinforcementsFromProject().get(0));
    }
    else {
      // With no project entries, the empty project card is shown and the entry-specific buttons
      // are disabled.
      configureLayoutForProjectReinforcement(null);
    }

    // The centre column stacks the import strip, the card panel and the export strip; only one
    // strip is shown at a time by the configureLayout methods.
    final JPanel centerPanel = new JPanel(new BorderLayout());
    centerPanel.setBackground(Color.WHITE);
    centerPanel.add(importPanel, BorderLayout.NORTH);
    centerPanel.add(reinforcementFieldPanelCardLayout, BorderLayout.CENTER);
    centerPanel.add(exportPanel, BorderLayout.SOUTH);

    // The list goes on the left and the editing area on the right; continuous layout is on, and
    // the divider starts 150 pixels from the left.
    final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, reinforcementListScrollPane, centerPanel);
    splitPane.setOpaque(false);
    splitPane.setOneTouchExpandable(true);
    splitPane.setDividerLocation(150);

    // On ajoute les composants
    add(reinforcementsFromProjectPanel, BorderLayout.NORTH);
    add(splitPane, BorderLayout.CENTER);
    add(reinforcementsFromDatabasePanel, BorderLayout.SOUTH);

    // Listeners
    projectReinforcementButton.addMouseListener(new ReinforcementsFromProjectMouseListener(this));
    projectReinforcementLabel.addMouseListener(new ReinforcementsFromProjectMouseListener(this));
    databaseReinforcementButton.addMouseListener(new ReinforcementsFromDatabaseMouseListener(this));
    databaseReinforcementLabel.addMouseListener(new ReinforcementsFromDatabaseMouseListener(this));

    // Listeners for buttons in the project panel
    addReinforcementButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        final JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem menuItem;
        menuItem = new JMenuItem(Resource.getLabel(labels[17]));
        popupMenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Picks the first unused number starting at count plus one. For example, with 3
            // entries it tries 4, and if that name exists it tries 5, and so on. The loop ends
            // because the project holds finitely many names.
            int nameNumber = getConcreteReinforcementsFromProject().size() + 1;
            String name;
            name = Resource.getLabel(labels[14], new String[] { "%n", "" + nameNumber });
            while (projectReinforcementAlreadyExisted(name)) {
              nameNumber++;
              name = Resource.getLabel(labels[14], new String[] { "%n", "" + nameNumber });
            }
            // Unchecked cast: the subclass's RR instance must also be a CR for the list selection
            // below to match.
            final CR reinforcement = (CR) getNewReinforcementInstance(name);
            // Dispatches on the concrete type. Each branch hands the result of the addition edit's
            // doo() to the undo manager, switches to the matching modification tool, selects the
            // new object in the drawing and refreshes the main frame.
            if (reinforcement instanceof RealNail) {
              MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailAdditionEdit((RealNail) reinforcement).doo());
              MainFrame.getMainFrame().getMenuPanel().setSelectedTool(NailModificationTool.class);
              MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealNail) reinforcement);
              MainFrame.getMainFrame().updateAll();
            }
            else if (reinforcement instanceof RealAnchor) {
              MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorAdditionEdit((RealAnchor) reinforcement).doo());
              MainFrame.getMainFrame().getMenuPanel().setSelectedTool(AnchorModificationTool.class);
              MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealAnchor) reinforcement);
              MainFrame.getMainFrame().updateAll();
            }
            else if (reinforcement instanceof RealStrip) {
              MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStripAdditionEdit((RealStrip) reinforcement).doo());
              MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StripModificationTool.class);
              MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealStrip) reinforcement);
              MainFrame.getMainFrame().updateAll();
            }
            else if (reinforcement instanceof RealStrut) {
              MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStrutAdditionEdit((RealStrut) reinforcement).doo());
              MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StrutModificationTool.class);
              MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealStrut) reinforcement);
              MainFrame.getMainFrame().updateAll();
            }
            // Selection is set after updateAll; the true argument scrolls the list so the new
            // entry is visible.
            reinforcementList.setSelectedValue(reinforcement, true);
          }
        });

        menuItem = new JMenuItem(Resource.getLabel(labels[18]));
        popupMenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            int nameNumber = getConcreteReinforcementsFromProject().size() + 1;
            String name;
            // Family names use the fixed "famille_n" key with the same %n numbering loop, so they
            // are checked against the same project-wide name test.
            name = Resource.getLabel("famille_n", new String[] { "%n", "" + nameNumber });
            while (projectReinforcementAlreadyExisted(name)) {
              nameNumber++;
              name = Resource.getLabel("famille_n", new String[] { "%n", "" + nameNumber });
            }
            final CR reinforcement = (CR) getNewReinforcementFamilyInstance(name);
            // Families are added through the same per-kind addition edits as plain reinforcements,
            // but the drawing selection is cleared and the general selection tool is activated.
            if (reinforcement instanceof NailFamily) {
              MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailAdditionEdit((NailFamily) reinforcement).doo());
              MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
              MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
              MainFrame.getMainFrame().updateAll();
            }
            else if (reinforcement instanceof AnchorFamily) {
              MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorAdditionEdit((AnchorFamily) reinforcement).doo());
              MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
              MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
              MainFrame.getMainFrame().updateAll();
            }
            else if (reinforcement instanceof StripFamily) {
              MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStripAdditionEdit((StripFamily) reinforcement).doo());
              MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
              MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
              MainFrame.getMainFrame().updateAll();
            }
            else if (reinforcement instanceof StrutFamily) {
              MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStrutAdditionEdit((StrutFamily) reinforcement).doo());
              MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
              MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
              MainFrame.getMainFrame().updateAll();
            }
            reinforcementList.setSelectedValue(reinforcement, true);
          }
        });

        popupMenu.show(addReinforcementButton, 0, addReinforcementButton.getHeight());
      }
    });
    duplicateReinforcementButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The duplicate button is enabled only for RealReinforcement entries; a null selection
        // matches no branch and nothing happens.
        final CR reinforcement = reinforcementList.getSelectedValue();

        if (reinforcement instanceof RealNail) {
          // Clones into the current project with keepLinks set to true. The clone gets the next
          // generated name and is moved 1 down in Y, so a nail at y 4.0 is copied to y 3.0.
          final RealNail nail = ((RealNail) reinforcement).cloneNail(ProjectUtils.getProject(), true);
          nail.setName(NailUtils.generateNextNailName());
          nail.setPointY(((RealNail) reinforcement).getPointY() - 1);

          MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailAdditionEdit(nail).doo());
          MainFrame.getMainFrame().getMenuPanel().setSelectedTool(NailModificationTool.class);
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(nail);
          MainFrame.getMainFrame().updateAll();
          reinforcementList.setSelectedValue(nail, true);
        }
        else if (reinforcement instanceof RealAnchor) {
          final RealAnchor anchor = ((RealAnchor) reinforcement).cloneAnchor(ProjectUtils.getProject(), true);
          anchor.setName(AnchorUtils.generateNextAnchorName());
          anchor.setPointY(((RealAnchor) reinforcement).getPointY() - 1);

          MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorAdditionEdit(anchor).doo());
          MainFrame.getMainFrame().getMenuPanel().setSelectedTool(AnchorModificationTool.class);
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(anchor);
          MainFrame.getMainFrame().updateAll();
          reinforcementList.setSelectedValue(anchor, true);
        }
        else if (reinforcement instanceof RealStrip) {
          final RealStrip strip = ((RealStrip) reinforcement).cloneStrip(ProjectUtils.getProject(), true);
          strip.setName(StripUtils.generateNextStripName());
          strip.setPointY(((RealStrip) reinforcement).getPointY() - 1);

          MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStripAdditionEdit(strip).doo());
          MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StripModificationTool.class);
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(strip);
          MainFrame.getMainFrame().updateAll();
          reinforcementList.setSelectedValue(strip, true);
        }
        else if (reinforcement instanceof RealStrut) {
          final RealStrut strut = ((RealStrut) reinforcement).cloneStrut(ProjectUtils.getProject(), true);
          strut.setName(StrutUtils.generateNextStrutName());
          strut.setPointY(((RealStrut) reinforcement).getPointY() - 1);

          MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStrutAdditionEdit(strut).doo());
          MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StrutModificationTool.class);
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(strut);
          MainFrame.getMainFrame().updateAll();
          reinforcementList.setSelectedValue(strut, true);
        }
      }
    });

    // Transform to family button
    transformToFamilyButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Unchecked cast to RR; the button is enabled only when the selection is a
        // RealReinforcement.
        final RR realReinforcement = (RR) reinforcementList.getSelectedValue();
        final ReinforcementFamily<?, ?> family = realReinforcement.transformToFamily();

        // On calcule la direction de la famille à partir du segment le plus proche
        List2<Segment> segments = new SmartList<>(ProjectUtils.getProject().getSegments());
        // With no segments, the sort and the direction step are skipped and the family keeps the
        // increments set by transformToFamily.
        if (!segments.isEmpty()) {
          Collections.sort(segments, new EdgeDistanceComparator(family.getPointOperator().getInitialPoint()));
          final Segment bestSegment = segments.getFirst();
          Point bestPoint = null;
          // Chooses the end point that the direction points to. A vertical segment from (2, 5) to
          // (2, 1) gives (2, 1), the lower Y. Otherwise the larger X wins, so (0, 0) to (3, 4)
          // gives (3, 4).
          if ((bestSegment.getPoint1().getX() == bestSegment.getPoint2().getX())) {
            if (bestSegment.getPoint1().getY() < bestSegment.getPoint2().getY()) {
              bestPoint = bestSegment.getPoint1();
            }
            else {
              bestPoint = bestSegment.getPoint2();
            }
          }
          else if (bestSegment.getPoint1().getX() > bestSegment.getPoint2().getX()) {
            bestPoint = bestSegment.getPoint1();
          }
          else {
            bestPoint = bestSegment.getPoint2();
          }

          // Math.cos and Math.sin take radians, so getAbsoluteAngle's result is used as radians.
          // The increments form a unit direction, for example an angle of 0 gives (1, 0),
          // truncated to six decimals.
          final double absoluteAngle = PointUtils.getAbsoluteAngle(bestSegment.getOtherPoint(bestPoint), bestPoint);
          family.getPointOperator().setXIncrement(Tools.truncateValue(Math.cos(absoluteAngle), GUIFactory.DECIMAL_FORMATTER_000000));
          family.getPointOperator().setYIncrement(Tools.truncateValue(Math.sin(absoluteAngle), GUIFactory.DECIMAL_FORMATTER_000000));
        }

        // One conversion edit replaces the real reinforcement with the family, so a single undo
        // reverts the whole conversion; the family is then selected in the list.
        MainFrame.getMainFrame().getUndoManager().addEdit(new RealReinforcementToFamilyConversionEdit(realReinforcement, family).doo());
        MainFrame.getMainFrame().updateAll();
        reinforcementList.setSelectedValue(family, true);
      }
    });
    deleteReinforcementButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // The checks use the Concrete types, so families of each kind pass them too. A null
        // selection matches no branch but the refresh still runs.
        final CR reinforcement = reinforcementList.getSelectedValue();

        if (reinforcement instanceof ConcreteAnchor) {
          MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorDeletionEdit((ConcreteAnchor) reinforcement).doo());
        }
        else if (reinforcement instanceof ConcreteNail) {
          MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailDeletionEdit((ConcreteNail) reinforcement).doo());
        }
        else if (reinforcement instanceof ConcreteStrip) {
          MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStripDeletionEdit((ConcreteStrip) reinforcement).doo());
        }
        else if (reinforcement instanceof ConcreteStrut) {
          MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStrutDeletionEdit((ConcreteStrut) reinforcement).doo());
        }

        reinforcementListScrollPane.revalidate();
        MainFrame.getMainFrame().updateAll();
      }
    });

    deleteAllReinforcementButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        int rep;
        // Deletes every project reinforcement of the selected entry's kind after a kind-specific
        // yes/no confirmation.
        final CR reinforcement = reinforcementList.getSelectedValue();

        if (reinforcement instanceof ConcreteAnchor) {
          rep = JOptionPane.showConfirmDialog(deleteAllReinforcementButton, Resource.getLabel("voulez_vous_supprimer_tous_tirants"), Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION);
          // Any answer other than yes, including closing the dialog, returns before any deletion
          // or refresh.
          if (rep != JOptionPane.YES_OPTION) {
            return;
          }
          // toList() collects the matches before any edit runs, so deleting during the loop does
          // not disturb iteration. Each deletion is registered as a separate edit.
          for (final ConcreteAnchor anchor : ProjectUtils.getProject().getReinforcements().stream().filter(ConcreteAnchor.class::isInstance).map(ConcreteAnchor.class::cast).toList()) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorDeletionEdit(anchor).doo());
          }
        }
        else if (reinforcement instanceof ConcreteNail) {
          rep = JOptionPane.showConfirmDialog(deleteAllReinforcementButton, Resource.getLabel("voulez_vous_supprimer_tous_clous"), Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION);
          if (rep != JOptionPane.YES_OPTION) {
            return;
          }
          for (final ConcreteNail nail : ProjectUtils.getProject().getReinforcements().stream().filter(ConcreteNail.class::isInstance).map(ConcreteNail.class::cast).toList()) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailDeletionEdit(nail).doo());
          }
        }
        else if (reinforcement instanceof ConcreteStrip) {
          rep = JOptionPane.showConfirmDialog(deleteAllReinforcementButton, Resource.getLabel("voulez_vous_supprimer_tous_bandes"), Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION);
          if (rep != JOptionPane.YES_OPTION) {
            return;
          }
          for (final ConcreteStrip strip : ProjectUtils.getProject().getReinforcements().stream().filter(ConcreteStrip.class::isInstance).map(ConcreteStrip.class::cast).toList()) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStripDeletionEdit(strip).doo());
          }
        }
        else if (reinforcement instanceof ConcreteStrut) {
          rep = JOptionPane.showConfirmDialog(deleteAllReinforcementButton, Resource.getLabel("voulez_vous_supprimer_tous_butons"), Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION);
          if (rep != JOptionPane.YES_OPTION) {
            return;
          }
          for (final ConcreteStrut strut : ProjectUtils.getProject().getReinforcements().stream().filter(ConcreteStrut.class::isInstance).map(ConcreteStrut.class::cast).toList()) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStrutDeletionEdit(strut).doo());
          }

        }
        reinforcementListScrollPane.revalidate();
        MainFrame.getMainFrame().updateAll();
      }
    });

    // Opens a popup below the import button, offering a clipboard import or a text file import;
    // each choice builds a fresh import worker.
    importButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        final JPopupMenu popupMenu = new JPopupMenu();

        JMenuItem menuItem;

        // Import depuis le clipboard
        menuItem = new JMenuItem(Resource.getLabel(labels[20]), Image.getIcon("import_from_clipboard_icon.png"));
        menuItem.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // The wizard is created and left to run itself; nothing is read back from it here.
            new ClipboardImportWizard<>(getImportWorker());
          }
        });
        popupMenu.add(menuItem);

        // Import de fichier texte
        menuItem = new JMenuItem(Resource.getLabel(labels[21]), Image.getIcon("import_from_text_icon.png"));
        menuItem.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // The last used directory may be unset, in which case the chooser receives a null
            // start directory.
            final String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
            final File lastDirectoryUsed = lastDirectoryUsedName == null ? null : new File(lastDirectoryUsedName);
            final File selectedFile = new FileChooser(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_fichier"), FileChooserType.OPEN_DIALOG, lastDirectoryUsed, new TalrenFileFilter[] { TalrenFileFilter.TXT_FILE_FILTER },
                TalrenFileFilter.TXT_FILE_FILTER).getSelectedFile();
            // A cancelled chooser yields null and no wizard is started.
            if (selectedFile != null) {
              new TXTImportWizard<>(getImportWorker(), selectedFile);
            }
          }
        });
        popupMenu.add(menuItem);

        popupMenu.show(importButton, 0, importButton.getHeight());
      }
    });

    deleteReinforcementDatabaseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Unchecked cast, because in database state the list holds RR entries. Switching to
        // database state afterwards rebuilds the model and selects the first remaining entry.
        final RR reinforcementToRemove = (RR) reinforcementList.getSelectedValue();
        removeDatabaseReinforcement(reinforcementToRemove);
        reinforcementListScrollPane.revalidate();
        MainFrame.getMainFrame().updateAll();
        setCurrentState(ReinforcementPropertyPanelState.REINFORCEMENT_DATABASE_SELECTED);
      }
    });

    // Listeners des boutons "Importer vers le projet" / "Exporter vers la BDD"
    import2ProjectButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {

        // Both states take the same path. The selected entry is cloned into the current project
        // without links, added through the matching addition edit and selected in the drawing.
        switch (currentState) {
          case REINFORCEMENT_PROJECT_SELECTED:
          case REINFORCEMENT_DATABASE_SELECTED:
            final RR reinforcement = cloneReinforcement((RR) reinforcementList.getSelectedValue(), ProjectUtils.getProject(), false);

            if (reinforcement instanceof RealNail) {
              MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailAdditionEdit((RealNail) reinforcement).doo());
              MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealNail) reinforcement);
            }
            else if (reinforcement instanceof RealAnchor) {
              MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorAdditionEdit((RealAnchor) reinforcement).doo());
              MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealAnchor) reinforcement);
            }
            else if (reinforcement instanceof RealStrip) {
              MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStripAdditionEdit((RealStrip) reinforcement).doo());
              MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealStrip) reinforcement);
            }
            else if (reinforcement instanceof RealStrut) {
              MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStrutAdditionEdit((RealStrut) reinforcement).doo());
              MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealStrut) reinforcement);
            }

            // setCurrentState below rebuilds the list model and selects index 0, replacing the
            // selection made just before it.
            reinforcementListScrollPane.revalidate();
            reinforcementList.setSelectedValue(reinforcement, true);
            MainFrame.getMainFrame().updateAll();
            setCurrentState(ReinforcementPropertyPanelState.REINFORCEMENT_PROJECT_SELECTED);
            break;
        }
      }
    });

    export2DatabaseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Export acts only in project state; in database state the click does nothing.
        switch (currentState) {
          case REINFORCEMENT_PROJECT_SELECTED:
            // Families cannot be exported, and the button is also disabled for them by
            // configureLayoutForProjectReinforcement.
            if (reinforcementList.getSelectedValue() instanceof CompoundReinforcement) {
              return;
            }
            // A null project detaches the copy from the open project before it is stored in the
            // database.
            final RR reinforcement = cloneReinforcement((RR) reinforcementList.getSelectedValue(), null, false);
            addDatabaseReinforcement(reinforcement);
            reinforcementListScrollPane.revalidate();
            MainFrame.getMainFrame().updateAll();
            setCurrentState(ReinforcementPropertyPanelState.REINFORCEMENT_DATABASE_SELECTED);
            // After the switch to database state, selects the last database entry by position
            // (count minus one).
            reinforcementList.setSelectedIndex(getDatabaseReinforcementCount() - 1);
            break;
        }
      }
    });

    // Registers a global dispatcher for the lifetime of this tab's project. On the first key event
    // after the current project changes, it removes itself and lets the event pass.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
      public boolean dispatchKeyEvent(KeyEvent e) {
        if (reinforcementPropertyPanel.getProject() != ProjectUtils.getProject()) {
          KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
          return false;
        }
        // Shift held (for example Shift+Tab) is never intercepted, so backward focus traversal
        // works normally.
        if (e.isShiftDown()) {
          return false;
        }

        // When Tab is released while focus is on the database header button or the export button,
        // focus wraps back to the add button. Returning true stops further dispatch of that event.
        if (e.getID() == KeyEvent.KEY_RELEASED && e.getKeyCode() == KeyEvent.VK_TAB && (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == ReinforcementTabPanel.this.databaseReinforcementButton
            || KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == ReinforcementTabPanel.this.export2DatabaseButton)) {
          addReinforcementButton.requestFocusInWindow();
          return true;
        }
        return false;
      }
    });
  }

  public JPanel getReinforcementsFromProjectPanel() {
    return reinforcementsFromProjectPanel;
  }

  public JPanel getReinforcementsFromDatabasePanel() {
    return reinforcementsFromDatabasePanel;
  }

  public ReinforcementPropertyPanel getReinforcementPropertyPanel() {
    return reinforcementPropertyPanel;
  }

  public JButton getAddReinforcementButton() {
    return addReinforcementButton;
  }

  public ReinforcementPropertyPanelState getCurrentState() {
    return currentState;
  }

  public JButton getDatabaseReinforcementButton() {
    return databaseReinforcementButton;
  }

  public JLabel getDatabaseReinforcementLabel() {
    return databaseReinforcementLabel;
  }

  public JButton getDeleteReinforcementButton() {
    return deleteReinforcementButton;
  }

  public JButton getDeleteReinforcementDatabaseButton() {
    return deleteReinforcementDatabaseButton;
  }

  public ReinforcementFieldPanel<CR> getEmptyDatabaseReinforcementFieldPanel() {
    return emptyDatabaseReinforcementFieldPanel;
  }

  public ReinforcementFieldPanel<CR> getEmptyProjectReinforcementFieldPanel() {
    return emptyProjectReinforcementFieldPanel;
  }

  public JButton getImport2ProjectButton() {
    return import2ProjectButton;
  }

  public JPanel getImport2ProjectButtonPanel() {
    return import2ProjectButtonPanel;
  }

  public JButton getExport2DatabaseButton() {
    return export2DatabaseButton;
  }

  public JPanel getExport2DatabaseButtonPanel() {
    return export2DatabaseButtonPanel;
  }

  public String[] getLabels() {
    return labels;
  }

  public JButton getProjectReinforcementButton() {
    return projectReinforcementButton;
  }

  public JLabel getProjectReinforcementLabel() {
    return projectReinforcementLabel;
  }

  public JPanel getReinforcementFieldPanelCardLayout() {
    return reinforcementFieldPanelCardLayout;
  }

  public JList<CR> getReinforcementList() {
    return reinforcementList;
  }

  public JScrollPane getReinforcementListScrollPane() {
    return reinforcementListScrollPane;
  }

  public SmartCardLayout getSmartCardLayout() {
    return smartCardLayout;
  }

  /**
   * Switches the source, always replacing the list model, so rows added to or removed from either
   * source appear. The first entry is then selected and the card, drawing selection and tool are
   * set up for it.
   */
  public void setCurrentState(final ReinforcementPropertyPanelState state) {
    currentState = state;
    reinforcementList.setModel(new ReinforcementListModel<>(this, getConcreteReinforcementClass()));
    switch (currentState) {
      case REINFORCEMENT_PROJECT_SELECTED:
        reinforcementList.setSelectedIndex(0);
        // An empty model gives null and the empty project card. Otherwise the first project
        // reinforcement of this tab's class is configured, which is expected to match list index
        // 0.
        configureLayoutForProjectReinforcement((CR) (reinforcementList.getModel().getSize() == 0 ? null : ProjectUtils.getProject().getReinforcements().stream().filter(getConcreteReinforcementClass()::isInstance).findFirst().orElse(null)));
        // On selectionne dans le graphique si c'est possible (le réinforcement existe et c'est un paintable)
        if (reinforcementList.getSelectedValue() instanceof RealReinforcement) {
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(reinforcementList.getSelectedValue());
        }
        else {
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        // The selected value may be null here, so getReinforcementModificationToolClass must
        // accept null.
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(getReinforcementModificationToolClass(reinforcementList.getSelectedValue()));
        break;
      case REINFORCEMENT_DATABASE_SELECTED:
        // On sélectionne le premier réinforcement dans la liste
        reinforcementList.setSelectedIndex(0);
        // Uses element 0 of the database array, or null when the model is empty, which shows the
        // empty database card.
        configureLayoutForDatabaseReinforcement(reinforcementList.getModel().getSize() == 0 ? null : getReinforcementsFromDatabase()[0]);
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
        break;
    }
  }

  /**
   * Supplies the worker that both import wizards use; it is requested anew each time a wizard
   * starts.
   */
  protected abstract ImportWorker<CR> getImportWorker();

  /**
   * Called from the constructor before any field of this class is set; the result is the fallback
   * card of the project view.
   */
  protected abstract ReinforcementFieldPanel<CR> createEmptyProjectReinforcementFieldPanel();

  /**
   * Called from the constructor; the result is the fallback card of the database view.
   */
  protected abstract ReinforcementFieldPanel<CR> createEmptyDatabaseReinforcementFieldPanel();

  /**
   * Returns the drawing tool for a project entry; it may receive a family or null from
   * setCurrentState.
   */
  protected abstract Class<? extends Tool<? super RR>> getReinforcementModificationToolClass(CR reinforcement);

  /**
   * Shows the project view. A non-null entry, when the project has entries, gets its card (created
   * on first use) and the entry-specific buttons. Otherwise the empty project card is shown with
   * those buttons disabled and export hidden.
   */
  public void configureLayoutForProjectReinforcement(final CR reinforcement) {
    if (reinforcement != null && !getConcreteReinforcementsFromProject().isEmpty()) {
      // The first display of an entry builds its field panel in editable project mode with the
      // project colour. Later displays reuse the card stored under the same hashCode string.
      if (!smartCardLayout.containsCard("" + reinforcement.hashCode())) {
        reinforcementFieldPanelCardLayout.add(createFields(reinforcement, true, REINFORCEMENT_PROJECT_COLOR), "" + reinforcement.hashCode());
      }
      ((CardLayout) reinforcementFieldPanelCardLayout.getLayout()).show(reinforcementFieldPanelCardLayout, "" + reinforcement.hashCode());
      // Export is enabled only for a plain reinforcement whose name is not yet in the database. A
      // family or a name clash leaves the button visible but disabled.
      if (!databaseReinforcementAlreadyExisted(reinforcement.getName()) && reinforcement instanceof RealReinforcement) {
        export2DatabaseButton.setEnabled(true);
      }
      else {
        export2DatabaseButton.setEnabled(false);
      }
      export2DatabaseButton.setVisible(true);

      deleteReinforcementButton.setEnabled(true);
      deleteAllReinforcementButton.setEnabled(true);
      // Duplicate and transform apply only to plain reinforcements, so they are disabled here and
      // hidden below for families.
      duplicateReinforcementButton.setEnabled(reinforcement instanceof RealReinforcement);
      deleteReinforcementDatabaseButton.setEnabled(false);
      transformToFamilyButton.setEnabled(reinforcement instanceof RealReinforcement);
    }
    else {
      ((CardLayout) reinforcementFieldPanelCardLayout.getLayout()).show(reinforcementFieldPanelCardLayout, "" + emptyProjectReinforcementFieldPanel.hashCode());
      deleteReinforcementButton.setEnabled(false);
      deleteAllReinforcementButton.setEnabled(false);
      duplicateReinforcementButton.setEnabled(false);
      transformToFamilyButton.setEnabled(false);
      export2DatabaseButton.setEnabled(false);
      export2DatabaseButton.setVisible(false);
      deleteReinforcementDatabaseButton.setEnabled(false);
    }

    // The steps below do not depend on the branch: they highlight the project header, swap each
    // header's button and label, show the project stripe and hide the database-only controls.
    connectProjectPanel.setVisible(true);
    reinforcementsFromProjectPanel.setBackground(REINFORCEMENT_PROJECT_COLOR);
    addReinforcementButton.setEnabled(true);
    projectReinforcementButton.setVisible(false);
    projectReinforcementLabel.setVisible(true);
    reinforcementsFromDatabasePanel.setBackground(reinforcementPropertyPanel.getBackground());
    databaseReinforcementButton.setVisible(true);
    databaseReinforcementLabel.setVisible(false);
    import2ProjectButton.setVisible(false);
    connectDatabasePanel.setVisible(false);
    addReinforcementButton.setVisible(true);
    deleteReinforcementButton.setVisible(true);
    deleteAllReinforcementButton.setVisible(true);
    duplicateReinforcementButton.setVisible(reinforcement instanceof RealReinforcement);
    transformToFamilyButton.setVisible(reinforcement instanceof RealReinforcement);
    deleteReinforcementDatabaseButton.setVisible(false);
  }

  /**
   * Shows the database view, mirroring the project method. An entry gets its database card and
   * enables import unless the project already holds its name; otherwise the empty database card is
   * shown with import hidden.
   */
  private void configureLayoutForDatabaseReinforcement(final RR reinforcement) {
    if (reinforcement != null && getReinforcementsFromDatabase().length > 0) {
      if (!smartCardLayout.containsCard("" + reinforcement.hashCode())) {
        // Database cards are built in non-project mode with the database colour. The RR entry is
        // cast back to CR, so it must belong to both types.
        reinforcementFieldPanelCardLayout.add(createFields((CR) reinforcement, false, REINFORCEMENT_DATABASE_COLOR), "" + reinforcement.hashCode());
      }
      ((CardLayout) reinforcementFieldPanelCardLayout.getLayout()).show(reinforcementFieldPanelCardLayout, "" + reinforcement.hashCode());

      // Import is refused when a project reinforcement with the same name exists, which avoids two
      // project entries sharing a name.
      if (projectReinforcementAlreadyExisted(reinforcementList.getSelectedValue().getName())) {
        import2ProjectButton.setEnabled(false);
      }
      else {
        import2ProjectButton.setEnabled(true);
      }
      if (reinforcementList.getSelectedValue() != null) {
        deleteReinforcementDatabaseButton.setEnabled(true);
      }
      else {
        deleteReinforcementDatabaseButton.setEnabled(false);
        reinforcementList.setToolTipText(null);
      }
      import2ProjectButton.setVisible(true);
    }
    else {
      ((CardLayout) reinforcementFieldPanelCardLayout.getLayout()).show(reinforcementFieldPanelCardLayout, "" + emptyDatabaseReinforcementFieldPanel.hashCode());
      import2ProjectButton.setVisible(false);
      import2ProjectButton.setEnabled(false);
      deleteReinforcementDatabaseButton.setEnabled(false);
    }

    // Buttons to disables
    addReinforcementButton.setEnabled(false);
    deleteReinforcementButton.setEnabled(false);
    deleteAllReinforcementButton.setEnabled(false);
    duplicateReinforcementButton.setEnabled(false);
    transformToFamilyButton.setEnabled(false);

    // Composants à cacher/montrer
    connectDatabasePanel.setVisible(true);
    reinforcementsFromProjectPanel.setBackground(reinforcementPropertyPanel.getBackground());
    projectReinforcementButton.setVisible(true);
    projectReinforcementLabel.setVisible(false);
    reinforcementsFromDatabasePanel.setBackground(REINFORCEMENT_DATABASE_COLOR);
    databaseReinforcementButton.setVisible(false);
    databaseReinforcementLabel.setVisible(true);
    export2DatabaseButton.setVisible(false);
    connectProjectPanel.setVisible(false);
    addReinforcementButton.setVisible(false);
    deleteReinforcementButton.setVisible(false);
    deleteAllReinforcementButton.setVisible(false);
    duplicateReinforcementButton.setVisible(false);
    transformToFamilyButton.setVisible(false);
    deleteReinforcementDatabaseButton.setVisible(true);
  }

  /**
   * Builds the editing card for one entry. projectReinforcement is true for project cards and
   * false for database cards, and the colour matches the section.
   */
  protected abstract ReinforcementFieldPanel<CR> createFields(final CR reinforcement, boolean projectReinforcement, Color color);

  /**
   * Project entries of this tab's kind. They are used for the name-number start, the header count,
   * emptiness checks and the initial selection at index 0.
   */
  protected abstract Sequence<CR> getConcreteReinforcementsFromProject();

  /**
   * Class used to build list models and to filter the project's reinforcements in setCurrentState.
   */
  protected abstract Class<CR> getConcreteReinforcementClass();

  /**
   * Shown after the arrow in the project header when it differs from the number of project
   * entries.
   */
  protected abstract int getCompiledReinforcementCountFromProject();

  /**
   * Database entries in list order; setCurrentState reads element 0 only when the list model is
   * non-empty.
   */
  protected abstract RR[] getReinforcementsFromDatabase();

  /**
   * Name test that enables export only for names not yet in the database.
   */
  protected abstract boolean databaseReinforcementAlreadyExisted(final String name);

  /**
   * Name test used by the numbering loops when adding and to disable import for names already in
   * the project.
   */
  protected abstract boolean projectReinforcementAlreadyExisted(final String name);

  /**
   * Used to select the entry just exported, assuming new database entries are placed last.
   */
  protected abstract int getDatabaseReinforcementCount();

  /**
   * Creates a plain reinforcement with the given unique name; the result is added to the project
   * through an undoable edit.
   */
  protected abstract RR getNewReinforcementInstance(String name);
  
  /**
   * Creates a family with the given unique name; the add handler casts it to CR and dispatches on
   * its family type.
   */
  protected abstract ReinforcementFamily<?, ?> getNewReinforcementFamilyInstance(String name);

  protected abstract void removeDatabaseReinforcement(final int index);

  /**
   * Removes the given entry from the database; the caller then rebuilds the list through
   * setCurrentState.
   */
  protected abstract void removeDatabaseReinforcement(final RR reinforcement);

  /**
   * Stores a detached clone in the database; the caller then selects the last database entry.
   */
  protected abstract void addDatabaseReinforcement(final RR reinforcement);

  /**
   * Copies an entry into the given project, or detaches it when project is null. Both callers here
   * pass keepLinks as false.
   */
  protected abstract RR cloneReinforcement(final RR reinforcement, final Project project, final boolean keepLinks);

  /**
   * Called from the constructor; the result must hold at least 23 resource keys at the positions
   * read by this class.
   */
  protected abstract String[] createReinforcementLabels();

  protected abstract void update();
}
