package evrilio.talren.gui.propertypanel;

import java.awt.Color;
import java.awt.GridLayout;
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
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableComboBox;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;

/**
 * Panneau des champs d'un renforcement : un libellé et un champ annulable par propriété. Les champs d'un renforcement
 * de la base de données ne sont pas modifiables. Une famille est montrée par son nom.
 *
 * @param <CR> type des renforcements
 */
abstract class DefaultReinforcementFieldPanel<CR extends ConcreteReinforcement> extends ReinforcementFieldPanel<CR> {

    private static final long serialVersionUID = 1L;

    private final List2<Runnable> updaters = new SmartList<>();

    /**
     * @param reinforcement renforcement montré, ou null
     * @param editable vrai pour un renforcement du projet
     * @param color couleur du projet ou de la base de données
     */
    DefaultReinforcementFieldPanel(final CR reinforcement, final boolean editable, final Color color) {
        super(reinforcement, editable, color);
        meshPanel.setLayout(new GridLayout(0, 2, 5, 3));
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
        } else if (reinforcement != null) {
            meshPanel.add(new JLabel(Resource.getLabel("nom")));
            meshPanel.add(new JLabel(reinforcement.getName()));
        }
    }

    /**
     * Ajoute un champ.
     *
     * @param labelKey clé du libellé
     * @param field champ
     */
    protected void addField(final String labelKey, final JComponent field) {
        field.setEnabled(editable);
        field.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        meshPanel.add(new JLabel(Resource.getLabel(labelKey)));
        meshPanel.add(field);
        if (field instanceof DoubleField) {
            updaters.add(((DoubleField) field)::updateValueFromSource);
        } else if (field instanceof UndoableTextField) {
            updaters.add(((UndoableTextField) field)::updateTextFromSource);
        } else if (field instanceof UndoableComboBox) {
            updaters.add(((UndoableComboBox<?>) field)::updateValueFromSource);
        }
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
                return getter.applyAsDouble(object);
            }

            @Override
            public void setValue(final double value) {
                setter.accept(object, value);
            }
        }, -1e10, 1e10, 1, formatter, Resource.getLabel("modification_parametre", "%p", Resource.getLabel(labelKey))));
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
        for (final Runnable updater : updaters) {
            updater.run();
        }
    }
}
