/*
 * Supplies the shear T chart for one shear value, handing the superclass
 * ReadOnlyDiagramValue::getT as the quantity read from each diagram value, and filling in the
 * title, curve names, unit and number formatter.
 */
package evrilio.talren.gui.wizard;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.ReadOnlyDiagramValue;
import evrilio.talren.business.ShearValue;
import evrilio.talren.business.Unit;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.Units;
import evrilio.talren.gui.graph.Formatter;
import evrilio.talren.gui.graph.GeneralNaming;
import evrilio.talren.gui.graph.Naming;
import evrilio.talren.gui.graph.NumberFormatters;
import evrilio.talren.gui.graph.Script;
import evrilio.talren.gui.graph.ScriptPair;

public class TChart extends AbstractShearValueChart {

    public TChart(ShearValue shearValue) {
        // The method reference selects T as the diagram quantity that the superclass plots.
        super(shearValue, ReadOnlyDiagramValue::getT);
    }

    @Override
    public ScriptPair getTitle() {
        return new ScriptPair(new Script(Resource.getLabel("cisaillement")));
    }

    @Override
    protected Naming getExternalNaming() {
        // The flag is true only when the nail's shear calculation mode is EXTERNAL, as in
        // ShearChart's naming.
        return new GeneralNaming(
                new Script("T").setSubscript("ext"),
                getShearValue().getNailShearProfile().getNail().getShearCalculationMode() == CalculationMode.EXTERNAL);
    }

    @Override
    protected Naming getInternalNaming() {
        return new GeneralNaming(new Script("T").setSubscript("int"));
    }

    @Override
    protected Naming getWholeNaming() {
        return new GeneralNaming(new Script("T"));
    }

    @Override
    protected Unit getUnit() {
        // KN gives kilonewtons, MN gives meganewtons and any other unit system falls back to
        // tonnes.
        if (shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.KN) {
            return Units.KILONEWTON;
        }
        else if (shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.MN) {
            return Units.MEGANEWTON;
        }
        else {
            return Units.TONNE;
        }
    }

    @Override
    protected Formatter getFormatter() {
        // KN uses DECIMAL_FORMATTER_0; MN and every other unit system use DECIMAL_FORMATTER_000.
        if (shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.KN) {
            return NumberFormatters.DECIMAL_FORMATTER_0;
        }
        else if (shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.MN) {
            return NumberFormatters.DECIMAL_FORMATTER_000;
        }

        return NumberFormatters.DECIMAL_FORMATTER_000;
    }

}
