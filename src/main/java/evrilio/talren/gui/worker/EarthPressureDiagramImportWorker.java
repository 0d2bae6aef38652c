/*
 * Imports rows of a wall earth-pressure diagram as new legs. For each row, createObject makes a
 * numbered LegRow whose seven values start as NaN. Each LegFieldWorker writes the number it reads
 * into its own slot of that row, so it must run before addObject. addObject then appends a leg to
 * the diagram and copies in every slot that was read. removeObjects clears all existing legs, and
 * finalizeImport refreshes the main window.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Nameable;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.business.WallEarthPressureDiagram;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.wizard.FieldWorker;
import evrilio.talren.gui.wizard.ImportReport;
import evrilio.talren.gui.wizard.ImportWorker;
import evrilio.talren.gui.wizard.NumberFieldWorker;

/**
 * Importation des tronçons d'un diagramme de poussée ou de butée saisi sur un mur : chaque ligne donne
 * un tronçon (point haut, pression en haut, point bas, pression en bas, inclinaison), ajouté au
 * diagramme ; les valeurs absentes gardent celles d'un tronçon neuf.
 */
public class EarthPressureDiagramImportWorker implements ImportWorker<EarthPressureDiagramImportWorker.LegRow> {

    /**
     * Slot indices shared by the field workers, which write them, and addObject, which reads them;
     * each must stay within the seven-slot values array of LegRow.
     */
    private static final int TOP_X = 0;
    private static final int TOP_Y = 1;
    private static final int TOP_Q = 2;
    private static final int BOTTOM_X = 3;
    private static final int BOTTOM_Y = 4;
    private static final int BOTTOM_Q = 5;
    private static final int INCLINATION = 6;

    private final WallEarthPressureDiagram diagram;
    private final EarthPressureType earthPressureType;
    /**
     * Only ever incremented, and removeObjects does not reset it, so row numbers keep climbing
     * across imports made with the same worker.
     */
    private int rowCount;

    /**
     * Constructeur.
     * @param diagram le diagramme qui reçoit les tronçons
     * @param earthPressureType poussée ou butée (nomme les lignes du compte rendu)
     */
    public EarthPressureDiagramImportWorker(WallEarthPressureDiagram diagram, EarthPressureType earthPressureType) {
        this.diagram = diagram;
        this.earthPressureType = earthPressureType;
    }

    @Override
    public boolean objectsExist() {
        // True as soon as the diagram holds a single leg; removeObjects then deletes every leg,
        // not only imported ones.
        return diagram.getLegCount() > 0;
    }

    @Override
    public void removeObjects(ImportReport importReport) {
        diagram.deleteLegs();
    }

    @Override
    public LegRow createObject(ImportReport importReport) {
        // Pre-increment makes the first row number 1, so the third row is named the pressure type,
        // a dash, the "numero" label and 3.
        return new LegRow(earthPressureType + " \u2013 " + Resource.getLabel("numero") + " " + (++rowCount));
    }

    /** Ajoute un tronçon au diagramme et lui donne les valeurs lues. */
    @Override
    public void addObject(LegRow row, ImportReport importReport) {
        diagram.addLeg();
        // The values go to the last leg; if addLeg raised the count from 2 to 3, index is 2.
        final int index = diagram.getLegCount() - 1;
        final double[] v = row.values;
        // NaN marks a value that was never read, so skipping it leaves the new leg's default in
        // place.
        if (!Double.isNaN(v[TOP_X])) diagram.setManualTopX(index, v[TOP_X]);
        if (!Double.isNaN(v[TOP_Y])) diagram.setManualTopY(index, v[TOP_Y]);
        if (!Double.isNaN(v[TOP_Q])) diagram.setManualTopQ(index, v[TOP_Q]);
        if (!Double.isNaN(v[BOTTOM_X])) diagram.setManualBottomX(index, v[BOTTOM_X]);
        if (!Double.isNaN(v[BOTTOM_Y])) diagram.setManualBottomY(index, v[BOTTOM_Y]);
        if (!Double.isNaN(v[BOTTOM_Q])) diagram.setManualBottomQ(index, v[BOTTOM_Q]);
        if (!Double.isNaN(v[INCLINATION])) diagram.setManualInclination(index, v[INCLINATION]);
    }

    @Override
    public void finalizeImport(ImportReport importReport) {
        MainFrame.getMainFrame().updateAll();
    }

    @SuppressWarnings("unchecked")
    @Override
    public FieldWorker<LegRow>[] getFieldWorkers() {
        // The project's pressure unit string is matched against the raw names of three candidate
        // units, with kilopascal as the fallback when none matches. Both pressure fields then
        // offer only that unit.
        final String pressureUnitString = diagram.getProject().getUnitSystem().getPressureUnitString();
        final Unit pressureUnit = new SmartList<>(Units.KILOPASCAL, Units.MEGAPASCAL, Units.TONNE_PER_SQUARED_METER).stream()
                .filter(unit -> unit.getRawUnit().equals(pressureUnitString)).findFirst().orElse(Units.KILOPASCAL);
        return new FieldWorker[] {
            new LegFieldWorker("troncon_x_haut", TOP_X, Units.METER, GUIFactory.DECIMAL_FORMATTER_000),
            new LegFieldWorker("troncon_y_haut", TOP_Y, Units.METER, GUIFactory.DECIMAL_FORMATTER_000),
            new LegFieldWorker("troncon_q_haut", TOP_Q, pressureUnit, GUIFactory.DECIMAL_FORMATTER_00),
            new LegFieldWorker("troncon_x_bas", BOTTOM_X, Units.METER, GUIFactory.DECIMAL_FORMATTER_000),
            new LegFieldWorker("troncon_y_bas", BOTTOM_Y, Units.METER, GUIFactory.DECIMAL_FORMATTER_000),
            new LegFieldWorker("troncon_q_bas", BOTTOM_Q, pressureUnit, GUIFactory.DECIMAL_FORMATTER_00),
            new LegFieldWorker("troncon_inclinaison", INCLINATION, Units.DEGREE, GUIFactory.DECIMAL_FORMATTER_00)
        };
    }

    /** Ligne importée : les valeurs d'un tronçon, NaN tant qu'elles ne sont pas lues. */
    public static class LegRow implements Nameable {
        private final String name;
        /**
         * One slot per index constant; NaN until a field worker stores a value.
         */
        private final double[] values = { Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN };

        private LegRow(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /** Champ numérique d'un tronçon, dans l'unité du projet. */
    private static class LegFieldWorker extends NumberFieldWorker<LegRow> {
        private final String labelKey;
        private final int valueIndex;
        private final Unit unit;
        private final Formatter formatter;

        private LegFieldWorker(String labelKey, int valueIndex, Unit unit, Formatter formatter) {
            this.labelKey = labelKey;
            this.valueIndex = valueIndex;
            this.unit = unit;
            this.formatter = formatter;
        }

        @Override
        public String getName() {
            return Resource.getLabel(labelKey);
        }

        @Override
        protected Formatter getFormatter(Unit sourceUnit) {
            // The same formatter is returned whatever the source unit, since only one unit is ever
            // offered.
            return formatter;
        }

        @Override
        protected LegRow setValueOnObject(double value, Unit sourceUnit, LegRow row, ImportReport importReport) {
            // The number is stored without using sourceUnit, so the value keeps the field's single
            // unit and is passed unchanged to the diagram setters.
            row.values[valueIndex] = value;
            return row;
        }

        @Override
        public Sequence<Unit> getAvailableSourceUnits() {
            // A one-element list, so the import cannot offer any unit other than the one chosen
            // for this field.
            return new SmartList<>(unit);
        }

        @Override
        public Unit getDefaultSourceUnit() {
            return unit;
        }

        @Override
        public Function<Unit, String> getSourceUnitPresenter() {
            // Units are shown by their raw name, the same string used to pick the pressure unit.
            return Unit::getRawUnit;
        }
    }
}
