/*
 * Base for import fields holding an enum constant, where the cell carries a one-based position
 * into getEnumValues(). A readable position is turned into its constant and passed to the
 * subclass. Anything else leaves the object unchanged and adds an EnumParseMessage to the report.
 * The unit is ignored, and Units.NO_UNIT is the only one offered.
 */
package evrilio.talren.gui.wizard;

import java.util.function.Function;

import evrilio.common.Nameable;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;

public abstract class EnumFieldWorker<N extends Nameable, E extends Enum<E>> implements FieldWorker<N> {

    @Override
    public String formatValue(String value, Unit unit) {
        try {
            // With values {A, B, C}, "2" gives index 1, which is B; "0", "4" or non-digit text
            // throw and show as ?.
            return getEnumValues()[Integer.parseInt(value) - 1].toString();
        } catch (Exception e) {
            return "?";
        }
    }

    @Override
	public N setValueOnObject(String value, Unit unit, N obj, ImportReport importReport) {
        try {
            return setValueOnObject(getEnumValues()[Integer.parseInt(value) - 1], obj, importReport);
        } catch (Exception e) {
            importReport.addImportMessage(new EnumParseMessage<>(this, value, obj));
            return obj;
        }
    }

    protected abstract N setValueOnObject(E value, N obj, ImportReport importReport);

    protected abstract E[] getEnumValues();

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        return new SmartList<Unit>().add2(Units.NO_UNIT);
    }

    @Override
    public Unit getDefaultSourceUnit() {
        return Units.NO_UNIT;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
        return Unit::getRawUnit;
    }

}
