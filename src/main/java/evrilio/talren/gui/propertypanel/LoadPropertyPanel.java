/*
 * Edits the project's loads. A JList mirrors the project's loads in order. Selecting a load drives
 * `showFields`, which rebuilds a grid of editable fields for that load and records one refresh
 * action per field in `updaters`. `update` resyncs the list from the project and then runs those
 * actions, so the fields follow changes made elsewhere, such as by undo or redo. Adding and
 * deleting go through `GeometryPropertyPanel.perform` with addition and deletion edits. New loads
 * are then selected, so their fields open at once.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Collections;
import java.util.function.ObjDoubleConsumer;
import java.util.function.ToDoubleFunction;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.ConcreteDistributedLoad;
import evrilio.talren.business.ConcreteLinearLoad;
import evrilio.talren.business.Load;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealLoad;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.ConcreteDistributedLoadAdditionEdit;
import evrilio.talren.gui.undo.ConcreteDistributedLoadDeletionEdit;
import evrilio.talren.gui.undo.ConcreteLinearLoadAdditionEdit;
import evrilio.talren.gui.undo.ConcreteLinearLoadDeletionEdit;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;

/**
 * Volet des surcharges du projet : leur liste, l'ajout d'une surcharge répartie ou linéaire, la suppression de la
 * surcharge choisie, et les champs de celle-ci : son nom, ses points, ses intensités et son angle. Chaque changement
 * est une édition annulable ; une surcharge ajoutée est à activer dans les phases (volet de la phase).
 */
public class LoadPropertyPanel extends AbstractPropertyPanel {

    private static final long serialVersionUID = 1L;

    private final DefaultListModel<Load> loadListModel = new DefaultListModel<>();
    private final JList<Load> loadList = new JList<>(loadListModel);
    private final JPanel fieldsPanel = new JPanel(new GridLayout(0, 2, 5, 3));
    /**
     * One `Runnable` per field of the shown load, each rereading its value from the load. The list
     * is cleared whenever the fields are rebuilt, so it only ever refreshes the fields on screen.
     */
    private final List2<Runnable> updaters = new SmartList<>();
    /** Surcharge dont les champs sont montrés. */
    private Load shownLoad;

    /** Constructeur. */
    public LoadPropertyPanel() {
        loadList.setCellRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
                    final boolean isSelected, final boolean cellHasFocus) {
                // Passes the load's name instead of the `Load` itself to the default renderer, so
                // each cell shows the name text.
                return super.getListCellRendererComponent(list, ((Load) value).getName(), index, isSelected, cellHasFocus);
            }
        });
        loadList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The fields always follow the selection, and a null selection clears them. The drawing's
        // selection is only set for a non-null value, so clearing the list leaves the drawing's
        // selection as it was.
        loadList.addListSelectionListener(event -> {
            showFields(loadList.getSelectedValue());
            if (loadList.getSelectedValue() != null) {
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(loadList.getSelectedValue());
            }
        });
        final JButton addDistributedButton = GUIFactory.createButton(Resource.getLabel("charge_repartie"),
                Image.getIcon("add_icon.png"), Resource.getLabel("ajouter_charge_repartie_tip"));
        addDistributedButton.addActionListener(event -> addDistributedLoad());
        final JButton addLinearButton = GUIFactory.createButton(Resource.getLabel("charge_lineaire"),
                Image.getIcon("add_icon.png"), Resource.getLabel("ajouter_charge_lineaire_tip"));
        addLinearButton.addActionListener(event -> addLinearLoad());
        final JButton deleteButton = GUIFactory.createButton(Resource.getLabel("bouton_supprimer"),
                Image.getIcon("delete_trash_icon.png"), Resource.getLabel("supprimer_charge_tip"));
        deleteButton.addActionListener(event -> deleteLoad());
        final JPanel buttonsPanel = new JPanel(new GridLayout(0, 1, 3, 3));
        buttonsPanel.add(addDistributedButton);
        buttonsPanel.add(addLinearButton);
        buttonsPanel.add(deleteButton);
        final JScrollPane listScrollPane = new JScrollPane(loadList);
        listScrollPane.setPreferredSize(new Dimension(200, 100));
        final JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.add(listScrollPane, BorderLayout.CENTER);
        listPanel.add(buttonsPanel, BorderLayout.SOUTH);

        final JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(listPanel, BorderLayout.NORTH);
        northPanel.add(fieldsPanel, BorderLayout.CENTER);
        add(northPanel, BorderLayout.NORTH);
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("surcharges")));
        // Fills the list model from the project at build; until then the model is empty.
        update();
    }

    private void addDistributedLoad() {
        // The default name is numbered from the current load count plus one: with two loads in the
        // project, the new one gets number 3.
        final RealDistributedLoad load = new RealDistributedLoad(Resource.getLabel("nouvelle_surcharge_repartie", "%n",
                String.valueOf(project.getLoadCount() + 1)));
        GeometryPropertyPanel.perform(new ConcreteDistributedLoadAdditionEdit(load));
        // `setSelectedValue` only selects a value found in the list model, so this selection
        // depends on the list having been refreshed with the new load by the edit.
        loadList.setSelectedValue(load, true);
    }

    private void addLinearLoad() {
        final RealLinearLoad load = new RealLinearLoad(Resource.getLabel("nouvelle_surcharge_lineaire", "%n",
                String.valueOf(project.getLoadCount() + 1)));
        GeometryPropertyPanel.perform(new ConcreteLinearLoadAdditionEdit(load));
        loadList.setSelectedValue(load, true);
    }

    private void deleteLoad() {
        final Load load = loadList.getSelectedValue();
        // Only concrete distributed or linear loads are deleted; with any other selection, or
        // none, the button does nothing.
        if (load instanceof ConcreteDistributedLoad) {
            GeometryPropertyPanel.perform(new ConcreteDistributedLoadDeletionEdit((ConcreteDistributedLoad) load));
        } else if (load instanceof ConcreteLinearLoad) {
            GeometryPropertyPanel.perform(new ConcreteLinearLoadDeletionEdit((ConcreteLinearLoad) load));
        }
    }

    /** Montre les champs d'une surcharge saisie (pas d'une famille), aucun pour null. */
    private void showFields(final Load load) {
        // Reselecting the same load keeps the existing field components instead of rebuilding
        // them; this also makes a null-to-null call do nothing.
        if (load == shownLoad) {
            return;
        }
        shownLoad = load;
        fieldsPanel.removeAll();
        // Drops the refresh actions of the old fields together with the components, so `update`
        // never touches fields that are gone.
        updaters.clear();
        // Only a `RealLoad` gets fields. Any other `Load` leaves the grid empty, because every
        // `addField` call below also requires a `RealLoad` subtype.
        if (load instanceof RealLoad) {
            final RealLoad realLoad = (RealLoad) load;
            final UndoableTextField nameField = new UndoableTextField(new UndoableTextComponent.TextSource() {
                @Override
                public String getText() {
                    return realLoad.getName();
                }

                @Override
                public void setText(final String text) {
                    realLoad.setName(text);
                }
            }, Resource.getLabel("modification_parametre", "%p", Resource.getLabel("nom_surcharge")));
            StagePropertyPanel.addRow(fieldsPanel, Resource.getLabel("nom_surcharge"), nameField);
            updaters.add(nameField::updateTextFromSource);
        }
        final UnitSystem unitSystem = project.getUnitSystem();
        final String x = Resource.getLabel("x_m", "%m", unitSystem.getLengthUnitString());
        final String y = Resource.getLabel("y_m", "%m", unitSystem.getLengthUnitString());
        final Formatter formatter = PropertyPanelUtils.getSystemUnitDependantFormatter(project);
        if (load instanceof RealDistributedLoad) {
            // Distributed intensities use the pressure unit, while the linear intensity below uses
            // force per length.
            final String q = " (" + unitSystem.getPressureUnitString() + ")";
            final RealDistributedLoad distributedLoad = (RealDistributedLoad) load;
            // Coordinate setters also mark the coordinate as entered; the intensity and angle
            // setters do not set any such flag.
            addField(distributedLoad, Resource.getLabel("point_1") + " – " + x, RealDistributedLoad::getPoint1X, (aLoad, value) -> {
                aLoad.setPoint1X(value);
                aLoad.setPoint1XEntered(true);
            }, PropertyPanel.METER_FORMATTER);
            addField(distributedLoad, Resource.getLabel("point_1") + " – " + y, RealDistributedLoad::getPoint1Y, (aLoad, value) -> {
                aLoad.setPoint1Y(value);
                aLoad.setPoint1YEntered(true);
            }, PropertyPanel.METER_FORMATTER);
            addField(distributedLoad, Resource.getLabel("valeur_surcharge_gauche") + q, RealDistributedLoad::getQ1,
                    RealDistributedLoad::setQ1, formatter);
            addField(distributedLoad, Resource.getLabel("point_2") + " – " + x, RealDistributedLoad::getPoint2X, (aLoad, value) -> {
                aLoad.setPoint2X(value);
                aLoad.setPoint2XEntered(true);
            }, PropertyPanel.METER_FORMATTER);
            addField(distributedLoad, Resource.getLabel("point_2") + " – " + y, RealDistributedLoad::getPoint2Y, (aLoad, value) -> {
                aLoad.setPoint2Y(value);
                aLoad.setPoint2YEntered(true);
            }, PropertyPanel.METER_FORMATTER);
            addField(distributedLoad, Resource.getLabel("valeur_surcharge_droite") + q, RealDistributedLoad::getQ2,
                    RealDistributedLoad::setQ2, formatter);
        } else if (load instanceof RealLinearLoad) {
            final RealLinearLoad linearLoad = (RealLinearLoad) load;
            addField(linearLoad, Resource.getLabel("point") + " – " + x, RealLinearLoad::getPointX, (aLoad, value) -> {
                aLoad.setPointX(value);
                aLoad.setPointXEntered(true);
            }, PropertyPanel.METER_FORMATTER);
            addField(linearLoad, Resource.getLabel("point") + " – " + y, RealLinearLoad::getPointY, (aLoad, value) -> {
                aLoad.setPointY(value);
                aLoad.setPointYEntered(true);
            }, PropertyPanel.METER_FORMATTER);
            addField(linearLoad, Resource.getLabel("valeur_surcharge") + " (" + unitSystem.getForceUnitString() + "/"
                    + unitSystem.getLengthUnitString() + ")", RealLinearLoad::getQ, RealLinearLoad::setQ, formatter);
        }
        // The angle is the last row for every `RealLoad`, whether distributed or linear.
        if (load instanceof RealLoad) {
            addField((RealLoad) load, Resource.getLabel("angle_surcharge") + " (" + unitSystem.getAngleUnitString() + ")",
                    RealLoad::getAngle, RealLoad::setAngle, PropertyPanel.ANGLE_FORMATTER);
        }
        // Components were replaced, so the grid's layout and painting must be redone.
        fieldsPanel.revalidate();
        fieldsPanel.repaint();
    }

    /**
     * The type parameter ties the getter and setter to the same load subtype, so method references
     * like `RealDistributedLoad::getQ1` fit.
     */
    private <L extends RealLoad> void addField(final L load, final String label, final ToDoubleFunction<L> getter,
            final ObjDoubleConsumer<L> setter, final Formatter formatter) {
        final DoubleField field = new DoubleField(new DoubleField.DoubleSource() {
            @Override
            public double getValue() {
                return getter.applyAsDouble(load);
            }

            @Override
            public void setValue(final double value) {
                setter.accept(load, value);
            }
        }, -1e10, 1e10, 1, formatter, Resource.getLabel("modification_parametre", "%p", label));
        StagePropertyPanel.addRow(fieldsPanel, label, field);
        // Registers the field so `update` rereads its value from the load.
        updaters.add(field::updateValueFromSource);
    }

    @Override
    public void update() {
        // Copies the project's loads to compare them with the model's elements. The model is
        // rebuilt only when the content or the order differs.
        final List2<Load> loads = new SmartList<>(project.getLoads());
        if (!loads.equals(Collections.list(loadListModel.elements()))) {
            // Remembers the selection before the model is cleared, so the same load can be
            // reselected after the refill.
            final Load selected = loadList.getSelectedValue();
            loadListModel.clear();
            loads.forEach(loadListModel::addElement);
            loadList.setSelectedValue(selected, true);
            // If the previously selected load is no longer in the project, for example after a
            // deletion, nothing is selected, and the fields are cleared explicitly.
            if (loadList.getSelectedValue() == null) {
                showFields(null);
            }
        }
        // Repaints even when the list is unchanged, so a renamed load shows its new name.
        loadList.repaint();
        // Refreshes every shown field from its load, picking up values changed by undo, redo or
        // other panels.
        updaters.forEach(Runnable::run);
        revalidate();
        repaint();
    }

    @Override
    public boolean isCorrect() {
        // The panel is valid only while the project it was built for is still the current project.
        return project == ProjectUtils.getProject();
    }

    @Override
    public boolean shouldChangePropertyPanel(final PropertyPanel currentPropertyPanel) {
        // Asks for a new panel unless the current one is already a `LoadPropertyPanel` that is
        // still bound to the current project.
        return !(currentPropertyPanel instanceof LoadPropertyPanel) || !currentPropertyPanel.isCorrect();
    }
}
