/*
 * Downstream variant of the water panel: it supplies no chart, so the chart component is built
 * around null, and its table rows use the passive earth pressure water definition of each soil
 * layer.
 */
package evrilio.talren.gui.propertypanel;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallWaterSoilLayerDefinition;
import evrilio.talren.gui.graph.Chart;

public class DownstreamWaterPanel extends AbstractWaterPanel {

	public DownstreamWaterPanel(Supplier<Situation> situationProvider) {
		super(situationProvider);
	}

	@Override
	protected Chart getChart() {
		return null;
	}

	@Override
	protected BiFunction<Situation, ReadOnlySoilLayer, WallWaterSoilLayerDefinition> getSoilLayerDefinitionProvider() {
		return Situation::getWallWaterPassiveEarthPressureSoilLayerDefinitionForSoilLayer;
	}

}
