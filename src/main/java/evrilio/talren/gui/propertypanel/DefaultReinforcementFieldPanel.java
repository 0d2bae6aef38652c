package evrilio.talren.gui.propertypanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.geom.Point2D;
import java.util.function.Consumer;
import java.util.function.ObjDoubleConsumer;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

import javax.swing.JComponent;
import javax.swing.JLabel;

import evrilio.common.Formatter;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.ConcreteReinforcement;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableComboBox;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;

/**
 * Panneau des champs d'un renforcement : un libellé et un champ annulable par propriété. Les champs d'un renforcement
 * de la base de données ne sont pas modifiables. Une famille montre le nom et le nombre de ses membres, le point du
 * premier et le décalage d'un membre au suivant, et les valeurs communes de ses membres.
 *
 * @param <CR> type des renforcements
 */
abstract class DefaultReinforcementFieldPanel<CR extends ConcreteReinforcement> extends ReinforcementFieldPanel<CR> {

    private static final long serialVersionUID = 1L;

    /**
     * These refresh actions run in order in update(), so each field re-reads its source after an
     * outside change such as an undo. A field of a type not listed in addField gets no refresh
     * action.
     */
    private final List2<Runnable> updaters = new SmartList<>();

    /**
     * @param reinforcement renforcement montré, ou null
     * @param editable vrai pour un renforcement du projet
     * @param color couleur du projet ou de la base de données
     */
    DefaultReinforcementFieldPanel(final CR reinforcement, final boolean editable, final Color color) {
        super(reinforcement, editable, color);
        // addRow places rows with GridBagConstraints, so the mesh panel needs a GridBagLayout
        // before the first row is added.
        meshPanel.setLayout(new GridBagLayout());
        // Only real reinforcements and families get rows. Any other type leaves the panel empty.
        if (reinforcement instanceof RealReinforcement) {
            final RealReinforcement real = (RealReinforcement) reinforcement;
            addField("nom", new UndoableTextField(new UndoableTextComponent.TextSource() {
                @Override
                public String getText() {
                    return real.getName();
                }

                @Override
                public void setText(final String text) {
                    real.setName(text);
                }
            }, Resource.getLabel("modification_parametre", "%p", Resource.getLabel("nom_renforcement"))));
            // Typing X also marks it as entered. The Y field below does the same for Y.
            addDoubleField("x", real, RealReinforcement::getPointX, (r, x) -> {
                r.setPointX(x);
                r.setPointXEntered(true);
            }, PropertyPanel.METER_FORMATTER);
            addDoubleField("y", real, RealReinforcement::getPointY, (r, y) -> {
                r.setPointY(y);
                r.setPointYEntered(true);
            }, PropertyPanel.METER_FORMATTER);
            addDoubleField("espacement_horizontal", real, RealReinforcement::getHorizontalSpacing,
                    RealReinforcement::setHorizontalSpacing, PropertyPanel.METER_FORMATTER);
            addDoubleField("angle_renforcement", real, RealReinforcement::getAngle, RealReinforcement::setAngle,
                    PropertyPanel.ANGLE_FORMATTER);
            addDoubleField("largeur_base_diffusion", real, RealReinforcement::getSpreadBaseWidth,
                    RealReinforcement::setSpreadBaseWidth, PropertyPanel.METER_FORMATTER);
            addDoubleField("angle_diffusion", real, RealReinforcement::getSpreadAngle, RealReinforcement::setSpreadAngle,
                    PropertyPanel.ANGLE_FORMATTER);
        } else if (reinforcement instanceof ReinforcementFamily) {
            // The member types of the family don't matter here, because every field works through
            // its operators.
            final ReinforcementFamily<?, ?> family = (ReinforcementFamily<?, ?>) reinforcement;
            addField("schema_nom_famille", new UndoableTextField(new UndoableTextComponent.TextSource() {
                @Override
                public String getText() {
                    return family.getNameOperator().getSchema();
                }

                @Override
                public void setText(final String text) {
                    family.getNameOperator().setSchema(text);
                }
            }, Resource.getLabel("modification_parametre", "%p", Resource.getLabel("schema_nom_famille"))));
            // The field only accepts a member count from 1 to 1000.
            addField("nombre_renforcements_famille", new IntegerField(new IntegerField.IntegerSource() {
                @Override
                public int getValue() {
                    return family.getSize();
                }

                @Override
                public void setValue(final int value) {
                    family.setSize(value);
                }
            }, 1, 1000, Resource.getLabel("modification_parametre", "%p", Resource.getLabel("nombre_renforcements_famille"))));
            final PointOperator pointOperator = family.getPointOperator();
            // The operator holds the initial point as a whole, so changing X rebuilds the point
            // with the current Y. The entered flag is set on the family, not on the operator.
            addDoubleField("x", pointOperator, PointOperator::getInitialPointX, (operator, x) -> {
                operator.setInitialPoint(new Point2D.Double(x, operator.getInitialPointY()));
                family.setPointXEntered(true);
            }, PropertyPanel.METER_FORMATTER);
            addDoubleField("y", pointOperator, PointOperator::getInitialPointY, (operator, y) -> {
                operator.setInitialPoint(new Point2D.Double(operator.getInitialPointX(), y));
                family.setPointYEntered(true);
            }, PropertyPanel.METER_FORMATTER);
            addDoubleField("decalage_x_famille", pointOperator, PointOperator::getXIncrement, PointOperator::setXIncrement,
                    PropertyPanel.METER_FORMATTER);
            addDoubleField("decalage_y_famille", pointOperator, PointOperator::getYIncrement, PointOperator::setYIncrement,
                    PropertyPanel.METER_FORMATTER);
            addOperatorField("espacement_horizontal", family.getHorizontalSpacingOperator(), PropertyPanel.METER_FORMATTER);
            addOperatorField("angle_renforcement", family.getAngleOperator(), PropertyPanel.ANGLE_FORMATTER);
            addOperatorField("largeur_base_diffusion", family.getSpreadBaseWidthOperator(), PropertyPanel.METER_FORMATTER);
            addOperatorField("angle_diffusion", family.getSpreadAngleOperator(), PropertyPanel.ANGLE_FORMATTER);
        }
    }

    /**
     * Ajoute un champ.
     *
     * @param labelKey clé du libellé
     * @param field champ
     */
    protected void addField(final String labelKey, final JComponent field) {
        // Fields of a database reinforcement stay visible but disabled.
        field.setEnabled(editable);
        field.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        addRow(Resource.getLabel(labelKey), field);
        // The field type picks the method that reloads the field from its source.
        if (field instanceof DoubleField) {
            updaters.add(((DoubleField) field)::updateValueFromSource);
        } else if (field instanceof UndoableTextField) {
            updaters.add(((UndoableTextField) field)::updateTextFromSource);
        } else if (field instanceof IntegerField) {
            updaters.add(((IntegerField) field)::updateValueFromSource);
        } else if (field instanceof UndoableComboBox) {
            updaters.add(((UndoableComboBox<?>) field)::updateValueFromSource);
        }
    }

    /**
     * Ajoute une ligne : le libellé à sa taille, le composant sur le reste de la largeur (étroit si elle manque : le
     * panneau défile en hauteur seulement).
     *
     * @param label libellé
     * @param component composant
     */
    private void addRow(final String label, final JComponent component) {
        final GridBagConstraints constraints = new GridBagConstraints();
        // Each row adds two components, a label and a field, so half the component count is the
        // next free row. For example, 3 rows already present means 6 components and gridy 3.
        // Adding any other component to meshPanel would shift every later row.
        constraints.gridy = meshPanel.getComponentCount() / 2;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(1, 0, 2, 5);
        meshPanel.add(new JLabel(label), constraints);
        // The label keeps its own width, and only the field stretches across the rest of the row.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The small preferred width of 80 keeps a long value from widening the panel. The
        // preferred height is kept.
        component.setPreferredSize(new Dimension(80, component.getPreferredSize().height));
        meshPanel.add(component, constraints);
    }

    /**
     * Ajoute le champ d'une propriété réelle.
     *
     * @param <R> type de l'objet
     * @param labelKey clé du libellé
     * @param object objet
     * @param getter lit la propriété
     * @param setter écrit la propriété
     * @param formatter format de la valeur
     */
    protected <R> void addDoubleField(final String labelKey, final R object, final ToDoubleFunction<R> getter,
            final ObjDoubleConsumer<R> setter, final Formatter formatter) {
        addField(labelKey, new DoubleField(new DoubleField.DoubleSource() {
            @Override
            public double getValue() {
                // The getter and setter are called on every read and write, so the field always
                // shows the object's current value.
                return getter.applyAsDouble(object);
            }

            @Override
            public void setValue(final double value) {
                setter.accept(object, value);
            }
        }, -1e10, 1e10, 1, formatter, Resource.getLabel("modification_parametre", "%p", Resource.getLabel(labelKey))));
    }

    /**
     * Ajoute le champ de la valeur initiale (celle de tous les membres sans exception) d'un opérateur de famille.
     *
     * @param labelKey clé du libellé
     * @param operator opérateur
     * @param formatter format de la valeur
     */
    protected void addOperatorField(final String labelKey, final DoubleOperator operator, final Formatter formatter) {
        // The field shows the value of member 0 and writes through setInitialValue.
        addDoubleField(labelKey, operator, value -> value.getValue2(0), DoubleOperator::setInitialValue, formatter);
    }

    /**
     * Ajoute la liste déroulante d'une propriété énumérée.
     *
     * @param <E> type énuméré
     * @param labelKey clé du libellé
     * @param values valeurs proposées
     * @param getter lit la propriété
     * @param setter écrit la propriété
     */
    protected <E> void addComboBox(final String labelKey, final E[] values, final Supplier<E> getter,
            final Consumer<E> setter) {
        addField(labelKey, new UndoableComboBox<>(new UndoableComboBox.ObjectSource<E>() {
            @Override
            public E getValue() {
                return getter.get();
            }

            @Override
            public void setValue(final E value) {
                setter.accept(value);
            }
        }, values, Resource.getLabel("modification_parametre", "%p", Resource.getLabel(labelKey))));
    }

    @Override
    protected void update() {
        // Fields refresh in the order they were added.
        for (final Runnable updater : updaters) {
            updater.run();
        }
    }
}
