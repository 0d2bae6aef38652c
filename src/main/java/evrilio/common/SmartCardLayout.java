package evrilio.common;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@link CardLayout} qui connaît ses cartes par leur nom, retient la dernière carte montrée
 * et dont la taille préférée est celle de la carte visible (et non celle de la plus grande carte).
 */
public class SmartCardLayout extends CardLayout {

    private static final long serialVersionUID = 1L;

    /**
     * Insertion order is kept, so the fallback after a removal is the earliest card still present.
     */
    private final Map<String, Component> cards = new LinkedHashMap<>();
    private String lastShownCard;

    /** Crée une disposition en cartes vide. */
    public SmartCardLayout() {
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        super.addLayoutComponent(comp, constraints);
        // The super call rejects non-null constraints that are not strings, so this cast only
        // receives a String or null.
        final String name = (String) constraints;
        // A second card under an existing name replaces the first one in this map.
        cards.put(name, comp);
        if (lastShownCard == null) {
            lastShownCard = name;
        }
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        super.removeLayoutComponent(comp);
        // This removes only the first entry that holds the component.
        cards.values().remove(comp);
        // If the remembered card is gone, fall back to the first remaining card, or null when no
        // cards are left.
        if (lastShownCard != null && !cards.containsKey(lastShownCard)) {
            lastShownCard = cards.isEmpty() ? null : cards.keySet().iterator().next();
        }
    }

    @Override
    public void show(Container parent, String name) {
        super.show(parent, name);
        // A show with an unknown name leaves the remembered card unchanged.
        if (cards.containsKey(name)) {
            lastShownCard = name;
        }
    }

    /**
     * Indique si une carte de ce nom a été ajoutée.
     *
     * @param name nom de la carte
     * @return vrai si la carte existe
     */
    public boolean containsCard(String name) {
        return cards.containsKey(name);
    }

    /**
     * Donne le nom de la dernière carte montrée (la première ajoutée si aucune ne l'a été).
     *
     * @return le nom de la carte, ou null s'il n'y a aucune carte
     */
    public String getLastShownCard() {
        return lastShownCard;
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        // The tree lock is held so that visibility, size and insets are read together.
        synchronized (parent.getTreeLock()) {
            final Component card = visibleCard(parent);
            if (card == null) {
                return super.preferredLayoutSize(parent);
            }
            final Dimension size = card.getPreferredSize();
            final Insets insets = parent.getInsets();
            // Gaps count on both sides. Example: a card 100 wide, insets of 2 and 2, and an hgap
            // of 5 give a width of 114.
            size.width += insets.left + insets.right + 2 * getHgap();
            size.height += insets.top + insets.bottom + 2 * getVgap();
            return size;
        }
    }

    private static Component visibleCard(Container parent) {
        // The first visible child is taken as the card shown.
        for (Component component : parent.getComponents()) {
            if (component.isVisible()) {
                return component;
            }
        }
        return null;
    }
}
