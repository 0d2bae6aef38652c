/*
 * Shows the legs of the active or passive earth pressure diagram on the wall for the chosen
 * action, two rows per leg: its top point, then its bottom point. Every call fetches the diagram
 * again through the situation and action suppliers, so the table follows whatever they currently
 * return and keeps no copy. Which cells can be edited depends on the situation's determination
 * type for this pressure side. Each edit is wrapped in a DoubleEdit, registered with the main
 * frame's undo manager, and followed by a refresh of the table and of the main frame.
 */
package evrilio.talren.gui.tablemodel;

import java.util.function.Supplier;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.DynamicDirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.EarthPressureDeterminationType;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.Situation;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.WallActionUtils;
import evrilio.talren.business.WallEarthPressureDiagram;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.DoubleEdit;

/**
 * Tronçons du diagramme de poussée ou de butée sur le mur pour l'action choisie : deux lignes par tronçon,
 * son point haut puis son point bas, avec leur emplacement, la pression et l'inclinaison du tronçon. En saisie
 * manuelle libre tout se modifie ; en saisie guidée, les emplacements suivent le mur et seules la pression et
 * l'inclinaison se modifient ; un diagramme calculé se lit seulement.
 */
public class EarthPressureManualDiagramTableModel extends PassiveDirectTableModel implements DynamicDirectTableModel {

    private static final long serialVersionUID = 1L;

    /**
     * Either supplier may return null, in which case getDiagram returns null and the table shows
     * no rows.
     */
    private final Supplier<Situation> situationProvider;
    private final Supplier<ReadOnlyWallAction> actionProvider;
    private final EarthPressureType earthPressureType;

    /** @return les en-têtes, dans les unités du projet courant */
    private static String[] headers() {
        // Sans projet ouvert (volet construit au démarrage), les unités par défaut
        final UnitSystem unitSystem = ProjectUtils.getProject().isNull() ? UnitSystem.KN : ProjectUtils.getProject().getUnitSystem();
        // The column order is number, x, y, pressure, angle. getColumnClass, getValueAt,
        // isCellEditable, setValueAt and getFormatterFor all depend on these indices, so
        // reordering here means changing each of them.
        return new String[] { Resource.getLabel("numero"),
            Resource.getLabel("x_m", new String[] { "%m", unitSystem.getLengthUnitString() }),
            Resource.getLabel("y_m", new String[] { "%m", unitSystem.getLengthUnitString() }),
            Resource.getLabel("pression_p", new String[] { "%u", unitSystem.getPressureUnitString() }),
            Resource.getLabel("angle") };
    }

    /**
     * @param situationProvider donne la situation courante, ou null
     * @param actionProvider donne l'action choisie, ou null
     * @param earthPressureType poussée ou butée
     */
    public EarthPressureManualDiagramTableModel(Supplier<Situation> situationProvider,
            Supplier<ReadOnlyWallAction> actionProvider, EarthPressureType earthPressureType) {
        this.situationProvider = situationProvider;
        this.actionProvider = actionProvider;
        this.earthPressureType = earthPressureType;
    }

    /** @return le diagramme de l'action choisie, ou null */
    private WallEarthPressureDiagram getDiagram() {
        Situation situation = situationProvider.get();
        ReadOnlyWallAction action = actionProvider.get();
        if (situation == null || action == null) {
            return null;
        }
        if (earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
            // For active pressure, the upstream earth pressure action is passed to the situation
            // as null rather than as itself; any other action is passed unchanged.
            return situation.getWallActiveEarthPressureDiagramForAction(
                    action == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION ? null : action);
        }
        return situation.getWallPassiveEarthPressureDiagramForAction(
                action == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION ? null : action);
    }

    private EarthPressureDeterminationType getDeterminationType() {
        // The situation is not checked for null here, so call this only after getDiagram has
        // returned a diagram, as isCellEditable does.
        Situation situation = situationProvider.get();
        return earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE
                ? situation.getWallActiveEarthPressureDeterminationType()
                : situation.getWallPassiveEarthPressureDeterminationType();
    }

    @Override
    public int getRowCount() {
        WallEarthPressureDiagram diagram = getDiagram();
        // With three legs, the table has six rows.
        return diagram == null ? 0 : 2 * diagram.getLegCount();
    }

    @Override
    public int getColumnCount() {
        return headers().length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return headers()[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnIndex == 0 ? Integer.class : Double.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The diagram is not checked for null because getRowCount reports zero rows when there is
        // none.
        WallEarthPressureDiagram diagram = getDiagram();
        // Row 5 maps to leg 2, and being odd it is the bottom point; column 0 then shows 3 because
        // legs are numbered from one.
        int leg = rowIndex / 2;
        boolean top = rowIndex % 2 == 0;
        switch (columnIndex) {
        case 0:
            return leg + 1;
        case 1:
            return top ? diagram.getTopPoint(leg).getX() : diagram.getBottomPoint(leg).getX();
        case 2:
            return top ? diagram.getTopPoint(leg).getY() : diagram.getBottomPoint(leg).getY();
        case 3:
            return top ? diagram.getTopQ(leg) : diagram.getBottomQ(leg);
        default:
            // The inclination belongs to the leg, so both of its rows show the same value, and
            // editing either row changes it.
            return diagram.getInclination(leg);
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (getDiagram() == null) {
            return false;
        }
        EarthPressureDeterminationType type = getDeterminationType();
        // Fully manual entry allows every column except the number; guided entry allows only
        // pressure and angle (columns 3 and 4). Any other determination type, such as a computed
        // diagram, makes the whole table read-only.
        return (type == EarthPressureDeterminationType.FULLY_MANUAL_ENTRY && columnIndex > 0)
                || (type == EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY && columnIndex > 2);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        WallEarthPressureDiagram diagram = getDiagram();
        // The value is read as a Number before any check. An unchanged value returns early, so no
        // empty edit reaches the undo history.
        double newValue = ((Number) value).doubleValue();
        if (diagram == null || !isCellEditable(rowIndex, columnIndex)
                || newValue == ((Number) getValueAt(rowIndex, columnIndex)).doubleValue()) {
            return;
        }
        // Declared final so the getter and setter lambdas below can capture it.
        final int leg = rowIndex / 2;
        boolean top = rowIndex % 2 == 0;
        // Position edits take their undo label from the column header; pressure and inclination
        // edits use labels of their own.
        String name = Resource.getLabel("modification_parametre", "%p", headers()[columnIndex]);
        DoubleEdit<WallEarthPressureDiagram> edit;
        if (columnIndex == 1) {
            edit = top ? new DoubleEdit<>(diagram, newValue, d -> d.getTopPoint(leg).getX(), (d, v) -> d.setManualTopX(leg, v), name)
                    : new DoubleEdit<>(diagram, newValue, d -> d.getBottomPoint(leg).getX(), (d, v) -> d.setManualBottomX(leg, v), name);
        } else if (columnIndex == 2) {
            edit = top ? new DoubleEdit<>(diagram, newValue, d -> d.getTopPoint(leg).getY(), (d, v) -> d.setManualTopY(leg, v), name)
                    : new DoubleEdit<>(diagram, newValue, d -> d.getBottomPoint(leg).getY(), (d, v) -> d.setManualBottomY(leg, v), name);
        } else if (columnIndex == 3) {
            edit = top ? new DoubleEdit<>(diagram, newValue, d -> d.getTopQ(leg), (d, v) -> d.setManualTopQ(leg, v),
                            Resource.getLabel("modification_pression_debut_troncon"))
                    : new DoubleEdit<>(diagram, newValue, d -> d.getBottomQ(leg), (d, v) -> d.setManualBottomQ(leg, v),
                            Resource.getLabel("modification_pression_fin_troncon"));
        } else {
            edit = new DoubleEdit<>(diagram, newValue, d -> d.getInclination(leg), (d, v) -> d.setManualInclination(leg, v),
                    Resource.getLabel("modification_inclinaison_troncon"));
        }
        // The edit is applied through doo, and its result is registered with the undo manager so
        // the change can be undone.
        MainFrame.getMainFrame().getUndoManager().addEdit(edit.doo());
        // Only the edited cell is announced, even when a top or bottom pressure edit changes
        // values elsewhere in the diagram; the updateAll call that follows refreshes the rest of
        // the frame.
        fireTableModelChanged(new int[] { rowIndex, rowIndex, columnIndex });
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public String[] getTooltips() {
        return new String[] { Resource.getLabel("numero"), Resource.getLabel("x_point_tip"),
                Resource.getLabel("y_point_tip"), headers()[3], Resource.getLabel("modification_inclinaison_troncon") };
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        // The formatter is chosen by matching the column's displayed name against the current
        // headers: the number column gets integers, every other column three decimals.
        return columnName.equals(headers()[0]) ? GUIFactory.INTEGER_FORMATTER : GUIFactory.DECIMAL_FORMATTER_000;
    }

    @Override
    public String getStringForRow(int rowIndex) {
        return "";
    }

    @Override
    public Sorter<?>[] getAvailableSorters() {
        return new Sorter<?>[0];
    }
}
