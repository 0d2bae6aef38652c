/*
 * Abstract Swing panel that frames one concrete reinforcement of type CR inside a scrolling area,
 * leaving its fields to subclasses. The constructor builds a scroll pane with a free-layout
 * meshPanel on top and a help bar with the spread help button beneath. It then uses the given
 * colour to pick the border and to show or hide that help bar, and adds a prompt when there is no
 * reinforcement. Subclasses fill meshPanel, supply the prompt text through getReinforcementString
 * and implement update.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.ConcreteReinforcement;
import evrilio.talren.business.Language;
import evrilio.talren.file.Config;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;

public abstract class ReinforcementFieldPanel<CR extends ConcreteReinforcement>
  extends JPanel
{
  /**
   * Has no layout manager, so every child added by a subclass needs explicit bounds.
   */
  protected final JPanel meshPanel;
  /**
   * May be null; the constructor then puts a prompt where the help bar would be.
   */
  protected final CR reinforcement;
  /**
   * Opens the spread help figure, whose image is picked once here from the configured language.
   */
  private final JButton helpButton_spread;
  protected final JPanel spreadLabelPanel;
  /**
   * Left-aligned row, open to subclasses, that holds the help buttons.
   */
  protected final JPanel helpButtonsPanel;
  /**
   * Stored for subclasses; the base panel never reads it.
   */
  protected final boolean editable;

  /**
   * getReinforcementString is called from this constructor when reinforcement is null, before any
   * subclass field initializer has run. Implementations must therefore not depend on subclass
   * instance fields.
   */
  protected ReinforcementFieldPanel(CR reinforcement,boolean editable, Color a_couleur)
  {
    // A one-cell grid makes the scroll pane fill the whole panel.
    super(new GridLayout(1, 1));
    this.reinforcement = reinforcement;
    this.editable = editable;

    // Diffusion
    spreadLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
    
    helpButton_spread = GUIFactory.createButton("",
      Image.getIcon(new String[] {"help_menu_icon.png"}),
      Resource.getLabel("affiche_une_figure_d_aide_sur_la_diffusion"));
    // A French configuration loads the French figure; any other language loads the English one.
    helpButton_spread.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(),
      "aide_sur_la_diffusion", false, Image.getImage(Config.getConfig().getLanguage()
      == Language.FRENCH ? "butons_angle_diffusion.jpg"
      : "butons_angle_diffusion_en.jpg")));
    helpButton_spread.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

    final JPanel mainPanel = new JPanel(new BorderLayout());
    meshPanel = new JPanel(null);
    
    mainPanel.add(meshPanel, BorderLayout.NORTH);
    // Panneau du bas: bandeau d'aide
    final JPanel bottomPanel = new JPanel(new BorderLayout());
    helpButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

    helpButtonsPanel.add(helpButton_spread);
    bottomPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.NORTH);
    bottomPanel.add(helpButtonsPanel, BorderLayout.CENTER);
    bottomPanel.setBorder(BorderFactory.createEmptyBorder(9, 0, 0, 0));
    
    mainPanel.add(bottomPanel, BorderLayout.CENTER);
    
    final JScrollPane sc = GUIFactory.createWheelFastScrollPane(mainPanel);
    // Both scroll bars are narrowed to 15 pixels.
    sc.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
    sc.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
    sc.setBorder(null);
    
    add(sc);
    
    // The project colour shows the help bar and thickens the top edge of the border (5, 4, 4, 4).
    // Any other colour hides the help bar and thickens the bottom edge (4, 4, 5, 4).
    if(a_couleur.equals(ReinforcementTabPanel.REINFORCEMENT_PROJECT_COLOR)) {
      bottomPanel.setVisible(true);
      this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createMatteBorder(5, 4, 4, 4, a_couleur),
        BorderFactory.createRaisedBevelBorder())));

      if(reinforcement == null) {
        final JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        messagePanel.add(new JLabel(
          Resource.getLabel("veuillez_creer",
          new String[] {"%s", getReinforcementString()})));
        // BorderLayout lays out one component per region, so this prompt takes the CENTER slot in
        // place of the help bar.
        mainPanel.add(messagePanel, BorderLayout.CENTER);
      }
    } else {
      bottomPanel.setVisible(false);
      this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createMatteBorder(4, 4, 5, 4, a_couleur),
        BorderFactory.createRaisedBevelBorder())));

      // Outside the project colour the prompt uses a different label key, still naming the
      // reinforcement through getReinforcementString.
      if(reinforcement == null) {
        final JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        messagePanel.add(new JLabel(
          Resource.getLabel("veuillez_importer_depuis_projet_vers_base_donne",
          new String[] {"%s", getReinforcementString()})));
        mainPanel.add(messagePanel, BorderLayout.CENTER);
      }
    }
  }

  /**
   * @return le renfoement géré par ce panneau
   */
  public CR getReinforcement() {
    return reinforcement;
  }
  
  /**
   * Left to subclasses; the base panel never calls it.
   */
  protected abstract void update();

  /**
   * Text substituted for %s in the prompt shown when reinforcement is null.
   */
  protected abstract String getReinforcementString();
}
