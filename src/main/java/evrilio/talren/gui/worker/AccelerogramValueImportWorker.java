package evrilio.talren.gui.worker;

import java.util.function.Consumer;
import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Nameable;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.wizard.AccelerogramValue;
import evrilio.talren.gui.wizard.FieldWorker;
import evrilio.talren.gui.wizard.ImportMessage;
import evrilio.talren.gui.wizard.ImportReport;
import evrilio.talren.gui.wizard.ImportWorker;
import evrilio.talren.gui.wizard.NumberFieldWorker;

/**
 * Importation des points d'un accélérogramme (temps, accélération) : chaque ligne complète donne un
 * {@link AccelerogramValue}, en secondes et en m/s², remis au consommateur ; le finaliseur est lancé
 * en fin d'importation (calcul de Newmark).
 */
public class AccelerogramValueImportWorker implements ImportWorker<AccelerogramValueImportWorker.AccelerogramRow> {

    /** Accélération de la pesanteur utilisée pour les accélérations données en g (m/s²). */
    private static final double GRAVITY = 9.81;

    private final Consumer<AccelerogramValue> accelerogramValueAdder;
    private final Runnable finalizer;
    private int rowCount;

    /**
     * Constructeur.
     * @param accelerogramValueAdder reçoit chaque point importé
     * @param finalizer lancé en fin d'importation
     */
    public AccelerogramValueImportWorker(Consumer<AccelerogramValue> accelerogramValueAdder, Runnable finalizer) {
        this.accelerogramValueAdder = accelerogramValueAdder;
        this.finalizer = finalizer;
    }

    /** @return faux : l'accélérogramme est vidé avant l'importation */
    @Override
    public boolean objectsExist() {
        // Always false, so removeObjects has nothing to remove.
        return false;
    }

    @Override
    public void removeObjects(ImportReport importReport) {
        // L'accélérogramme est vidé par l'appelant avant l'importation
    }

    @Override
    public AccelerogramRow createObject(ImportReport importReport) {
        // Numbering starts at 1 and rowCount is never reset, so a reused worker keeps counting.
        return new AccelerogramRow(++rowCount);
    }

    /** Ajoute le point si la ligne donne un temps et une accélération, sinon la signale. */
    @Override
    public void addObject(AccelerogramRow row, ImportReport importReport) {
        // A row missing the time or the acceleration is reported and skipped. The remaining rows
        // are still imported, and the finalizer still runs.
        if (Double.isNaN(row.time) || Double.isNaN(row.acceleration)) {
            importReport.addImportMessage(new IncompleteRowMessage(row));
        } else {
            accelerogramValueAdder.accept(new AccelerogramValue(row.time, row.acceleration));
        }
    }

    @Override
    public void finalizeImport(ImportReport importReport) {
        finalizer.run();
    }

    @SuppressWarnings("unchecked")
    @Override
    public FieldWorker<AccelerogramRow>[] getFieldWorkers() {
        // A generic array cannot be created directly, hence the raw array and the suppressed
        // warning.
        return new FieldWorker[] {
            new AccelerogramFieldWorker("temps_s_axe", new SmartList<Unit>().add2(Units.SECOND).add2(Units.MILLISECOND).add2(Units.MINUTE)) {
                @Override
                protected AccelerogramRow setValueOnObject(double value, Unit unit, AccelerogramRow row, ImportReport importReport) {
                    // Time is stored in seconds, e.g. 250 ms gives 0.25 s and 2 min gives 120 s.
                    row.time = unit == Units.MILLISECOND ? value / 1000.0 : unit == Units.MINUTE ? value * 60.0 : value;
                    return row;
                }
            },
            new AccelerogramFieldWorker("acceleration_ms2_axe", new SmartList<Unit>().add2(Units.METER_PER_SQUARED_SECOND).add2(Units.GRAVITY)) {
                @Override
                protected AccelerogramRow setValueOnObject(double value, Unit unit, AccelerogramRow row, ImportReport importReport) {
                    // Acceleration is stored in m/s², e.g. 0.3 g gives 0.3 × 9.81 = 2.943.
                    row.acceleration = unit == Units.GRAVITY ? value * GRAVITY : value;
                    return row;
                }
            }
        };
    }

    /** Ligne importée d'un accélérogramme, nommée par son numéro ; NaN tant qu'une valeur manque. */
    public static class AccelerogramRow implements Nameable {
        private final int number;
        /**
         * NaN marks a value no column has set yet; addObject checks for it.
         */
        private double time = Double.NaN;
        private double acceleration = Double.NaN;

        private AccelerogramRow(int number) {
            this.number = number;
        }

        @Override
        public String getName() {
            return Resource.getLabel("numero") + " " + number;
        }
    }

    /** Champ numérique de l'accélérogramme, de première unité celle par défaut. */
    private abstract static class AccelerogramFieldWorker extends NumberFieldWorker<AccelerogramRow> {
        private final String labelKey;
        private final Sequence<Unit> units;

        private AccelerogramFieldWorker(String labelKey, Sequence<Unit> units) {
            this.labelKey = labelKey;
            this.units = units;
        }

        @Override
        public String getName() {
            return Resource.getLabel(labelKey);
        }

        @Override
        protected Formatter getFormatter(Unit unit) {
            // Six decimals whatever the unit, so small times and accelerations keep their
            // precision.
            return GUIFactory.DECIMAL_FORMATTER_000000;
        }

        @Override
        public Sequence<Unit> getAvailableSourceUnits() {
            return units;
        }

        @Override
        public Unit getDefaultSourceUnit() {
            return units.getFirst();
        }

        @Override
        public Function<Unit, String> getSourceUnitPresenter() {
            return Unit::getRawUnit;
        }
    }

    /** Message d'une ligne sans temps ou sans accélération, qui n'est pas importée. */
    private static class IncompleteRowMessage implements ImportMessage {
        private final AccelerogramRow row;

        private IncompleteRowMessage(AccelerogramRow row) {
            this.row = row;
        }

        @Override
        public String getMessage() {
            return Resource.getLabel("ligne_incomplete_ignoree", "%e", row.getName());
        }
    }
}
