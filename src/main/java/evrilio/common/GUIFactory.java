package evrilio.common;

import java.awt.Component;
import java.awt.Dimension;
import java.text.ParseException;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Fabrique des composants Swing de l'application (boutons, libellés, listes, compteurs, onglets)
 * et formateurs de nombres communs.
 */
public final class GUIFactory {

    /** Formateur d'entiers ("0"). */
    public static final Formatter INTEGER_FORMATTER = new Formatter("0");
    /** Formateur à un chiffre après la virgule. */
    public static final Formatter DECIMAL_FORMATTER_0 = new Formatter("0.0");
    /** Formateur à deux chiffres après la virgule. */
    public static final Formatter DECIMAL_FORMATTER_00 = new Formatter("0.00");
    /** Formateur à trois chiffres après la virgule. */
    public static final Formatter DECIMAL_FORMATTER_000 = new Formatter("0.000");
    /** Formateur à quatre chiffres après la virgule. */
    public static final Formatter DECIMAL_FORMATTER_0000 = new Formatter("0.0000");
    /** Formateur à six chiffres après la virgule. */
    public static final Formatter DECIMAL_FORMATTER_000000 = new Formatter("0.000000");

    /**
     * Unit increments in pixels, used by the scroll bar arrows and the mouse wheel.
     */
    private static final int DEFAULT_VERTICAL_WHEEL_INCREMENT = 20;
    private static final int DEFAULT_HORIZONTAL_WHEEL_INCREMENT = 30;

    private GUIFactory() {
    }

    /**
     * Crée un bouton à partir de textes déjà traduits.
     *
     * @param text texte du bouton (aucun si null ou vide)
     * @param icon icône (peut être null)
     * @param tooltip infobulle (peut être null)
     * @return le bouton
     */
    public static JButton createButton(String text, Icon icon, String tooltip) {
        final JButton button = new JButton(text, icon);
        button.setToolTipText(tooltip);
        return button;
    }

    /**
     * Crée un bouton sans texte.
     *
     * @param icon icône
     * @param tooltip infobulle
     * @return le bouton
     */
    public static JButton createButton(Icon icon, String tooltip) {
        return createButton(null, icon, tooltip);
    }

    /**
     * Crée un bouton de taille préférée imposée.
     *
     * @param text texte
     * @param icon icône (peut être null)
     * @param tooltip infobulle
     * @param size taille préférée
     * @return le bouton
     */
    public static JButton createButton(String text, Icon icon, String tooltip, Dimension size) {
        final JButton button = createButton(text, icon, tooltip);
        button.setPreferredSize(size);
        return button;
    }

    /**
     * Crée un libellé à partir de clés de libellés.
     *
     * @param key clé du texte
     * @param tooltipKey clé de l'infobulle (aucune si null)
     * @return le libellé
     */
    public static PJLabel createLabel(String key, String tooltipKey) {
        return createLabel(key, tooltipKey, null, null);
    }

    /**
     * Crée un libellé à partir de clés de libellés.
     *
     * @param key clé du texte
     * @param tooltipKey clé de l'infobulle (aucune si null)
     * @param icon icône (peut être null)
     * @param size taille préférée (celle du texte si null)
     * @return le libellé
     */
    public static PJLabel createLabel(String key, String tooltipKey, Icon icon, Dimension size) {
        final PJLabel label = new PJLabel(Resource.getLabel(key), icon,
                tooltipKey == null ? null : Resource.getLabel(tooltipKey));
        if (size != null) {
            label.setPreferredSize(size);
        }
        return label;
    }

    /**
     * Crée un libellé à partir de textes déjà traduits.
     *
     * @param text texte
     * @param tooltip infobulle (aucune si null)
     * @return le libellé
     */
    public static PJLabel createLabel2(String text, String tooltip) {
        return new PJLabel(text, null, tooltip);
    }

    /**
     * Crée un bouton radio non coché, inscrit dans un groupe.
     *
     * @param parent composant repeint quand le bouton change d'état (peut être null)
     * @param group groupe du bouton
     * @param key clé du texte
     * @param tooltipKey clé de l'infobulle (aucune si null)
     * @param icon icône (peut être null)
     * @return le bouton
     */
    public static JRadioButton createRadioButton(Component parent, ButtonGroup group, String key, String tooltipKey,
            Icon icon) {
        return createRadioButton(parent, group, key, tooltipKey, icon, false);
    }

    /**
     * Crée un bouton radio inscrit dans un groupe.
     *
     * @param parent composant repeint quand le bouton change d'état (peut être null)
     * @param group groupe du bouton
     * @param key clé du texte
     * @param tooltipKey clé de l'infobulle (aucune si null)
     * @param icon icône (peut être null)
     * @param selected vrai pour cocher le bouton
     * @return le bouton
     */
    public static JRadioButton createRadioButton(Component parent, ButtonGroup group, String key, String tooltipKey,
            Icon icon, boolean selected) {
        final JRadioButton button = new JRadioButton(Resource.getLabel(key), icon, selected);
        button.setToolTipText(tooltipKey == null ? null : Resource.getLabel(tooltipKey));
        // ButtonGroup.add deselects a selected button when the group already has a selection;
        // setSelected then makes this one win and clears the earlier one.
        group.add(button);
        if (selected) {
            group.setSelected(button.getModel(), true);
        }
        if (parent != null) {
            // Fires on both selection and deselection.
            button.addItemListener(event -> parent.repaint());
        }
        return button;
    }

    /**
     * Crée une liste déroulante des constantes d'une énumération, la première choisie.
     *
     * @param <E> type énuméré
     * @param enumClass classe de l'énumération
     * @return la liste déroulante
     */
    public static <E extends Enum<E>> PJComboBox<E> createComboBox(Class<E> enumClass) {
        return new PJComboBox<>(enumClass.getEnumConstants());
    }

    /**
     * Crée une liste déroulante des éléments donnés, le premier choisi.
     *
     * @param <T> type des éléments
     * @param items éléments proposés
     * @return la liste déroulante
     */
    public static <T> PJComboBox<T> createComboBox(T[] items) {
        return new PJComboBox<>(items);
    }

    /**
     * Crée un compteur de réels borné, affiché et lu avec un formateur.
     *
     * @param value valeur initiale (ramenée entre les bornes)
     * @param min borne inférieure
     * @param max borne supérieure
     * @param step pas des flèches
     * @param width largeur préférée en pixels
     * @param formatter formateur de l'affichage et de la saisie
     * @return le compteur
     */
    public static PJSpinner createSpinnerNum(double value, double min, double max, double step, int width,
            Formatter formatter) {
        // The value is restricted first because SpinnerNumberModel rejects an initial value
        // outside [min ; max] with IllegalArgumentException. For example, 12 on [0 ; 10] starts at
        // 10.
        final PJSpinner spinner = new PJSpinner(Tools.restrict(value, min, max), min, max, step, formatter);
        // Only the width is imposed; the height stays the spinner's preferred one.
        spinner.setPreferredSize(new Dimension(width, spinner.getPreferredSize().height));
        return spinner;
    }

    /**
     * Crée un panneau défilant dont la molette fait défiler plus vite que par défaut.
     *
     * @param view composant affiché
     * @return le panneau défilant
     */
    public static JScrollPane createWheelFastScrollPane(Component view) {
        return createWheelFastScrollPane(view, DEFAULT_VERTICAL_WHEEL_INCREMENT, DEFAULT_HORIZONTAL_WHEEL_INCREMENT);
    }

    /**
     * Crée un panneau défilant dont la molette et les flèches avancent du pas donné.
     *
     * @param view composant affiché
     * @param verticalIncrement pas vertical en pixels
     * @param horizontalIncrement pas horizontal en pixels
     * @return le panneau défilant
     */
    public static JScrollPane createWheelFastScrollPane(Component view, int verticalIncrement,
            int horizontalIncrement) {
        final JScrollPane scrollPane = new JScrollPane(view);
        scrollPane.getVerticalScrollBar().setUnitIncrement(verticalIncrement);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(horizontalIncrement);
        return scrollPane;
    }

    /** Panneau à onglets qui fait défiler ses onglets au lieu de les empiler sur plusieurs rangs. */
    public static class PJTabbedPane extends JTabbedPane {

        private static final long serialVersionUID = 1L;

        /** Crée un panneau à onglets en haut. */
        public PJTabbedPane() {
            super(TOP, SCROLL_TAB_LAYOUT);
        }
    }

    /** Libellé créé par la fabrique. */
    public static class PJLabel extends JLabel {

        private static final long serialVersionUID = 1L;

        private PJLabel(String text, Icon icon, String tooltip) {
            super(text, icon, LEADING);
            setToolTipText(tooltip);
        }
    }

    /**
     * Liste déroulante typée.
     *
     * @param <T> type des éléments
     */
    public static class PJComboBox<T> extends JComboBox<T> {

        private static final long serialVersionUID = 1L;

        private PJComboBox(T[] items) {
            // JComboBox selects the first item of a non-empty array; an empty array leaves nothing
            // selected.
            super(items);
        }

        /**
         * Donne l'élément choisi, typé.
         *
         * @return l'élément choisi, ou null si aucun
         */
        public T getSelectedItem2() {
            // Uses the index rather than getSelectedItem, which returns an Object and, for an
            // editable box, possibly text that is no list item. -1 means nothing is selected.
            final int index = getSelectedIndex();
            return index < 0 ? null : getItemAt(index);
        }
    }

    /**
     * Compteur de réels borné : toute valeur donnée ou saisie est ramenée entre ses bornes,
     * et le texte suit le formateur du compteur.
     */
    public static class PJSpinner extends JSpinner {

        private static final long serialVersionUID = 1L;

        private final double min;
        private final double max;

        private PJSpinner(double value, double min, double max, double step, Formatter formatter) {
            // Double bounds and step: the arrows move by step and stop at the bounds.
            super(new SpinnerNumberModel(Double.valueOf(value), Double.valueOf(min), Double.valueOf(max),
                    Double.valueOf(step)));
            this.min = min;
            this.max = max;
            // The cast holds because createEditor below always returns a DefaultEditor.
            final JFormattedTextField field = ((DefaultEditor) getEditor()).getTextField();
            // A plain DefaultEditor with this factory makes display and input follow the given
            // Formatter.
            field.setFormatterFactory(new DefaultFormatterFactory(new BoundedFormatter(formatter)));
            field.setEditable(true);
            field.setHorizontalAlignment(JFormattedTextField.RIGHT);
            // Setting the value again redraws it through the new formatter factory.
            field.setValue(getValue());
        }

        /** Fixe la valeur, ramenée entre les bornes du compteur. */
        @Override
        public void setValue(Object value) {
            // Non-numeric values pass through unchanged, and SpinnerNumberModel rejects them with
            // IllegalArgumentException. Numbers are restricted: 15 on [0 ; 10] becomes 10.0.
            super.setValue(value instanceof Number number ? bounded(number.doubleValue()) : value);
        }

        @Override
        protected JComponent createEditor(SpinnerModel model) {
            // Called from the JSpinner constructor, before min and max are assigned. Until then
            // both are 0, so nothing reached from here may use bounded().
            return new DefaultEditor(this);
        }

        private Double bounded(double value) {
            return Tools.restrict(value, min, max);
        }

        // affiche avec le formateur commun, lit en ramenant entre les bornes
        private final class BoundedFormatter extends JFormattedTextField.AbstractFormatter {

            private static final long serialVersionUID = 1L;

            private final Formatter formatter;

            private BoundedFormatter(Formatter formatter) {
                this.formatter = formatter;
            }

            @Override
            public Object stringToValue(String text) throws ParseException {
                // Out-of-range input is clamped instead of rejected: "12,5" on [0 ; 10] reads as
                // 10.0. Unparsable text raises ParseException.
                return bounded((Double) formatter.stringToValue(text));
            }

            @Override
            public String valueToString(Object value) throws ParseException {
                // A null value shows as an empty field.
                return value == null ? "" : formatter.valueToString(value);
            }
        }
    }
}
