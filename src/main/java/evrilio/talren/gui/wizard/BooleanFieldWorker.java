/*
 * Base for import fields holding a yes/no value. A cell reads as true for "1" or the oui label and
 * as false for "0" or the non label, and the subclass writes that boolean onto the object. Any
 * other text leaves the object unchanged and adds a BooleanParseMessage to the report. The unit is
 * ignored, and Units.NO_UNIT is the only one offered.
 */
package evrilio.talren.gui.wizard;

import java.util.function.Function;

import evrilio.common.Nameable;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;

public abstract class BooleanFieldWorker<N extends Nameable> implements FieldWorker<N> {

    @Override
    public String formatValue(String value, Unit unit) {
        // Display recognises only the raw codes, so any other text, including the two labels,
        // shows as ?.
        return value.equals("1") ? Resource.getLabel("oui") : value.equals("0") ? Resource.getLabel("non") : "?";
    }

    @Override
    public N setValueOnObject(String value, Unit unit, N obj, ImportReport importReport) {
        if (value.equals("1") || value.equals(Resource.getLabel("oui")))
            return setValueOnObject(true, obj, importReport);
        else if (value.equals("0") || value.equals(Resource.getLabel("non")))
            return setValueOnObject(false, obj, importReport);
        else {
            importReport.addImportMessage(new BooleanParseMessage<>(this, value, obj));
            return obj;
        }
    }

    /**
     * Receives the decoded value and returns the object to keep.
     */
    protected abstract N setValueOnObject(boolean value, N obj, ImportReport importReport);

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
