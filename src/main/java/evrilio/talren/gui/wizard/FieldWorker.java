/*
 * Contract for one importable field of N: its name, how a raw cell is displayed and applied, and
 * which source units it offers.
 */
package evrilio.talren.gui.wizard;

import java.util.function.Function;

import evrilio.common.Nameable;
import evrilio.common.Sequence;
import evrilio.talren.business.Unit;

public interface FieldWorker<N extends Nameable> {

    String getName();

    String formatValue(String value, Unit unit);

    N setValueOnObject(String value, Unit unit, N obj, ImportReport importReport);

    Sequence<Unit> getAvailableSourceUnits();

    Unit getDefaultSourceUnit();

    Function<Unit, String> getSourceUnitPresenter();

}
