/*
 * Plots bending moment along a nail by handing getM to the shared shear chart, with curves named
 * M, M with subscript int, and M with subscript ext. The unit and number format follow the
 * project's unit system: KN gives kilonewton-metres with DECIMAL_FORMATTER_0, MN gives
 * meganewton-metres, and any other system gives tonne-metres, both of the latter with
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

public class MChart extends AbstractShearValueChart {
	public MChart(ShearValue shearValue) {
		super(shearValue, ReadOnlyDiagramValue::getM);
	}

	@Override
	public ScriptPair getTitle() {
		return new ScriptPair(new Script(Resource.getLabel("moment_flechissant")));
	}

	@Override
	protected Naming getWholeNaming() {
		return new GeneralNaming(new Script("M"));
	}

	@Override
	protected Naming getInternalNaming() {
		return new GeneralNaming(new Script("M").setSubscript("int"));
	}

	@Override
	protected Naming getExternalNaming() {
		// The flag is true only when the nail's mode is exactly EXTERNAL; how it changes the label
		// is left to GeneralNaming.
		return new GeneralNaming(
				new Script("M").setSubscript("ext"),
				this.getShearValue().getNailShearProfile().getNail().getShearCalculationMode() == CalculationMode.EXTERNAL);
	}

	@Override
	protected Unit getUnit() {
		// Each branch re-reads the unit system through profile, stage and project; any system
		// other than KN or MN falls through to tonne-metres.
		if (this.shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.KN) {
			return Units.KILONEWTON_METER;
		} else if (this.shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.MN) {
			return Units.MEGANEWTON_METER;
		} else {
			return Units.TONNE_METER;
		}
	}

	@Override
	protected Formatter getFormatter() {
		if (this.shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.KN) {
			return NumberFormatters.DECIMAL_FORMATTER_0;
		} else if (this.shearValue.getNailShearProfile().getStage().getProject().getUnitSystem() == UnitSystem.MN) {
			return NumberFormatters.DECIMAL_FORMATTER_000;
		} else {
			return NumberFormatters.DECIMAL_FORMATTER_000;
		}
	}
}
