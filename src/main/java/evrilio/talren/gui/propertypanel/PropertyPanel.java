package evrilio.talren.gui.propertypanel;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.talren.business.Situation;

/**
 * Volet de propriétés de la fenêtre principale, qui montre et fait modifier l'objet choisi dans l'arbre des phases.
 * Donné lui-même comme demande de changement, il remplace le volet affiché sauf s'il dit le contraire, et le volet
 * gardé est mis à jour.
 */
public interface PropertyPanel extends PropertyPanelChangeAction {

    /** Couleur des objets du projet. */
    Color OBJECT_PROJECT_COLOR = new Color(255, 204, 102);
    /** Couleur des objets de la base de données. */
    Color OBJECT_DATABASE_COLOR = new Color(153, 204, 255);
    /** Format des longueurs et des coordonnées (m). */
    Formatter METER_FORMATTER = GUIFactory.DECIMAL_FORMATTER_00;
    /** Format des angles (°). */
    Formatter ANGLE_FORMATTER = GUIFactory.DECIMAL_FORMATTER_00;
    /** Format des coefficients de sécurité. */
    Formatter SAFETY_COEFFICIENT_FORMATTER = GUIFactory.DECIMAL_FORMATTER_000;
    /** Fait défiler le volet pour montrer le composant qui prend le focus. */
    FocusListener VISIBILITY_FOCUS_LISTENER = new FocusAdapter() {
        @Override
        public void focusGained(final FocusEvent e) {
            if (e.getComponent() instanceof JComponent) {
                final JComponent component = (JComponent) e.getComponent();
                // The component's own bounds in its own coordinates, so the enclosing viewport
                // scrolls until the whole component is visible.
                component.scrollRectToVisible(new Rectangle(component.getSize()));
            }
        }
    };

    /** Met le volet à jour depuis le modèle. */
    void update();

    /** @return vrai si l'objet montré est toujours dans le projet courant */
    boolean isCorrect();

    /** @return vrai si la fenêtre doit montrer le volet du mur */
    default boolean mustShowWallPanel() {
        return false;
    }

    /** @return la situation dont le volet du mur montre le mur, ou null */
    default Situation getSituationForWallPanel() {
        return null;
    }

    @Override
    default boolean shouldChangePropertyPanel(final PropertyPanel currentPropertyPanel) {
        // A panel given as its own request always replaces the current one.
        // doActionOnCurrentPropertyPanel therefore runs only when an implementation overrides this
        // to return false.
        return true;
    }

    @Override
    default PropertyPanel getNewPropertyPanelToSet() {
        return this;
    }

    @Override
    default void doActionOnCurrentPropertyPanel(final PropertyPanel currentPropertyPanel) {
        // The panel that is kept is refreshed from the model instead of being replaced.
        currentPropertyPanel.update();
    }
}
