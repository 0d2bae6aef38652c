/*
 * Plots soil pressure along a nail by handing getPSoil to the shared shear chart. Curve names are
 * P with the label for key "sol" as subscript; the split curves append ",int" or ",ext" to it. A
 * KN project gives kilonewtons per square metre with DECIMAL_FORMATTER_0. MN gives meganewtons per
 * square metre and any other system gives tonnes per square metre, both with
 * DECIMAL_FORMATTER_000.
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

public class PSoilChart extends AbstractShearValueChart {
	public PSoilChart(ShearValue shearValue) {
		super(shearValue, ReadOnlyDiagramValue::getPSoil);
	}

	@Override
	public ScriptPair getTitle() {
		return new ScriptPair(new Script(Resource.getLabel("pression_sol")));
	}

	@Override
	protected Naming getWholeNaming() {
		return new GeneralNaming(new Script("P").setSubscript(Resource.getLabel("sol")));
	}

	@Override
	protected Naming getInternalNaming() {
		return new GeneralNaming(new Script("P").setSubscript(Resource.getLabel("sol") + ",int"));
	}

	@Override
	protected Naming getExternalNaming() {
		// The flag is true only when the nail's mode is exactly EXTERNAL; GeneralNaming decides
		// its effect on the label.
		return new GeneralNaming(
				new Script("P").setSubscript(Resource.getLabel("sol") + ",ext"),
				this.getShearValue().getNailShearProfile().getNail().getShearCalculationMode() == CalculationMode.EXTERNAL);
	}

	@Override
	protected Unit getUnit() {
		// Any unit system other than KN or MN falls through to tonnes per square metre; the chain
		// through profile, stage and project is repeated in each test.
		if (this.shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.KN) {
			return Units.KILONEWTON_PER_SQUARED_METER;
		} else if (this.shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.MN) {
			return Units.MEGANEWTON_PER_SQUARED_METER;
		} else {
			return Units.TONNE_PER_SQUARED_METER;
		}
	}

	@Override
	protected Formatter getFormatter() {
		// Only KN gets DECIMAL_FORMATTER_0; both remaining branches return the same
		// DECIMAL_FORMATTER_000.
		if (this.shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.KN) {
			return NumberFormatters.DECIMAL_FORMATTER_0;
		} else if (this.shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.MN) {
			return NumberFormatters.DECIMAL_FORMATTER_000;
		} else {
			return NumberFormatters.DECIMAL_FORMATTER_000;
		}
	}
}
