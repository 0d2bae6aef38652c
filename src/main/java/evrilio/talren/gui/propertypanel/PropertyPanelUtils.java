package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.ListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JTable;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Nameable;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyProject;
import evrilio.talren.business.control.Control;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.ControlSet;

/**
 * Outils des volets de propriétés : formats des valeurs, déplacements dans les tableaux, bordures et infobulles des
 * champs dont un contrôle du modèle échoue.
 */
public final class PropertyPanelUtils {

    /**
     * @return un rendu des éléments nommés d'une liste déroulante par leur nom (rien pour null), composant à créer
     *         sur le fil de l'interface (cette classe sert aussi aux tâches de calcul, sur leur propre fil)
     */
    static ListCellRenderer<Object> createNameRenderer() {
        return new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
                    final boolean isSelected, final boolean cellHasFocus) {
                // Null is shown as a space, not an empty text, so the cell keeps the height of a
                // normal row.
                return super.getListCellRendererComponent(list, value instanceof Nameable ? ((Nameable) value).getName()
                        : value == null ? " " : value, index, isSelected, cellHasFocus);
            }
        };
    }

    /** Format des forces et pressions exprimées en MN et MPa. */
    private static final Formatter DECIMAL_FORMATTER_00000 = new Formatter("0.00000");

    private PropertyPanelUtils() {
    }

    /**
     * @param value coefficient de sécurité
     * @return le format du coefficient : trois décimales, une seule au-delà de 100
     */
    public static Formatter getSafetyCoefficientFormatter(final double value) {
        // The magnitude decides the format, so -150 uses one decimal like 150, while 99.5 still
        // uses three.
        return Math.abs(value) >= 100 ? GUIFactory.DECIMAL_FORMATTER_0 : PropertyPanel.SAFETY_COEFFICIENT_FORMATTER;
    }

    /**
     * @param value coefficient de sécurité
     * @return le coefficient écrit, ou un tiret s'il n'est pas un nombre fini
     */
    public static String formatSafetyCoefficient(final double value) {
        // NaN and both infinities are shown as "-".
        return Double.isFinite(value) ? getSafetyCoefficientFormatter(value).format(value) : "-";
    }

    /**
     * @param project projet
     * @return le format des forces et pressions dans le système d'unités du projet : deux décimales en kN, trois en
     *         t, cinq en MN
     */
    public static Formatter getSystemUnitDependantFormatter(final ReadOnlyProject project) {
        switch (project.getUnitSystem()) {
            case MN:
                return DECIMAL_FORMATTER_00000;
            case T:
                return GUIFactory.DECIMAL_FORMATTER_000;
            // kN and any other unit system use two decimals.
            default:
                return GUIFactory.DECIMAL_FORMATTER_00;
        }
    }

    /** @return le format des forces et pressions dans le système d'unités du projet courant */
    public static Formatter getSystemUnitDependantFormatter() {
        return getSystemUnitDependantFormatter(ProjectUtils.getProject());
    }

    /**
     * Choisit une cellule d'un tableau, la montre et, si demandé, l'ouvre en édition.
     *
     * @param table tableau
     * @param row ligne
     * @param column colonne
     * @param edit vrai pour ouvrir la cellule en édition
     */
    public static void moveToAndEditCell(final JTable table, final int row, final int column, final boolean edit) {
        // Rows outside the table are ignored. The column is not checked.
        if (row < 0 || row >= table.getRowCount()) {
            return;
        }
        table.changeSelection(row, column, false, false);
        // The table takes focus before the editor is opened, and the editor then takes focus
        // itself, so typed keys reach the cell being edited.
        table.requestFocusInWindow();
        if (edit && table.editCellAt(row, column)) {
            final Component editor = table.getEditorComponent();
            if (editor != null) {
                editor.requestFocusInWindow();
            }
        }
    }

    /**
     * Choisit, après la suppression d'une ligne d'un tableau, la ligne qui a pris sa place (ou la dernière).
     *
     * @param table tableau
     * @param deletedRow ligne supprimée
     */
    public static void moveToNextRowAfterDelete(final JTable table, final int deletedRow) {
        if (table.getRowCount() == 0) {
            table.clearSelection();
        } else {
            // The row index is clamped to the new last row. For example, after deleting row 4 of 5
            // the table has 4 rows and row 3 is chosen; after deleting row 2, the row that moved
            // up into position 2 is chosen.
            final int row = Math.max(0, Math.min(deletedRow, table.getRowCount() - 1));
            // With no selected column, getSelectedColumn gives -1 and column 0 is used.
            table.changeSelection(row, Math.max(0, table.getSelectedColumn()), false, false);
        }
    }

    /**
     * Borde un composant en rouge si un des contrôles donnés est une erreur qui échoue, en orange si c'est un
     * avertissement, de la couleur donnée sinon.
     *
     * @param component composant
     * @param background couleur de la bordure sans contrôle échoué
     * @param controlSet contrôles de l'objet
     * @param controlClasses classes des contrôles qui portent sur le composant
     */
    public static void updateBorder(final JComponent component, final Color background, final ControlSet controlSet,
            final Class<?>... controlClasses) {
        final Sequence<Control<?>> failed = getFailedControls(controlSet, controlClasses);
        // An error outranks warnings: one warning plus one error gives red. Only failed non-error
        // controls give orange.
        final Color color = failed.stream().anyMatch(control -> control.getGravity() == ControlGravity.ERROR) ? Color.RED
                : failed.isEmpty() ? background : Color.ORANGE;
        component.setBorder(BorderFactory.createLineBorder(color));
    }

    /**
     * Met en infobulle d'un composant les messages des contrôles donnés qui échouent.
     *
     * @param component composant
     * @param controlSet contrôles de l'objet
     * @param controlClasses classes des contrôles qui portent sur le composant
     */
    public static void updateTooltip(final JComponent component, final ControlSet controlSet,
            final Class<?>... controlClasses) {
        final Sequence<Control<?>> failed = getFailedControls(controlSet, controlClasses);
        // Null removes the tooltip. Two failed messages A and B give "<html>A<br>B</html>".
        component.setToolTipText(failed.isEmpty() ? null
                : failed.stream().map(Control::getMessage).collect(Collectors.joining("<br>", "<html>", "</html>")));
    }

    private static Sequence<Control<?>> getFailedControls(final ControlSet controlSet, final Class<?>[] controlClasses) {
        // A control is kept if it is an instance of any given class. With no classes nothing is
        // kept, so the border uses the background colour and the tooltip is removed.
        return new SmartList<>(controlSet.getFailedControls().stream()
                .filter(control -> Arrays.stream(controlClasses).anyMatch(type -> type.isInstance(control)))
                .toArray(Control<?>[]::new));
    }

    /**
     * Met le contenu d'un volet dans un panneau qui défile verticalement quand le volet est plus haut que la place que
     * lui laisse la fenêtre ; le contenu garde la largeur du volet.
     *
     * @param content contenu du volet
     * @return le panneau défilant
     */
    public static JScrollPane createVerticalScrollPane(final JComponent content) {
        return new JScrollPane(new WidthTrackingPanel(content), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    }

    /** Panneau qui prend la largeur de la vue qui le montre, et sa hauteur s'il est moins haut qu'elle. */
    private static final class WidthTrackingPanel extends JPanel implements Scrollable {

        private static final long serialVersionUID = 1L;

        WidthTrackingPanel(final JComponent content) {
            super(new BorderLayout());
            add(content, BorderLayout.CENTER);
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        @Override
        public int getScrollableUnitIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
            // Fixed 16-pixel step per arrow click, in either orientation.
            return 16;
        }

        @Override
        public int getScrollableBlockIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
            // A block scroll moves by one visible page.
            return visibleRect.height;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            // Tracking the viewport width is what keeps the content as wide as the panel and
            // removes horizontal scrolling.
            return true;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            // The content is stretched to the viewport only while the viewport is taller than it.
            // Otherwise the content keeps its preferred height and the vertical bar appears.
            return getParent().getHeight() > getPreferredSize().height;
        }
    }
}
