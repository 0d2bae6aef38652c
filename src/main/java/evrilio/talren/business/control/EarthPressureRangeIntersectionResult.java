package evrilio.talren.business.control;

import java.util.Map;

import evrilio.common.Sequence;
import evrilio.talren.business.SoilLayer;

/**
 * Une classe qui présente le résultat de l'intersection d'une portée avec les couches de sol.
 */
public class EarthPressureRangeIntersectionResult
{
	/**
	 * The layers and both maps are kept as given. Each map is keyed by a layer of soilLayers.
	 */
	private final Sequence<SoilLayer> soilLayers;
	/**
	 * Keyed by layer, these give the z_top and z_bottom of the range inside that layer.
	 */
	private final Map<SoilLayer, Double> zTopMap;
	private final Map<SoilLayer, Double> zBottomMap;

	public EarthPressureRangeIntersectionResult (Sequence<SoilLayer> soilLayers,
		Map<SoilLayer, Double> zTopMap, Map<SoilLayer, Double> zBottomMap)
	{
		this.soilLayers = soilLayers;
		this.zTopMap = zTopMap;
		this.zBottomMap = zBottomMap;
	}

	/**
	 * Les couches de sol qui intersectent la portée.
	 */
	public Sequence<SoilLayer> getSoilLayers()
	{
		return soilLayers;
	}
	
	/**
	 * Les altitudes supérieures (z_top) de la portée dans les différentes couches de sol.
	 */
	public Map<SoilLayer, Double> getZTopMap()
	{
		return zTopMap;
	}
	
	/**
	 * Les altitudes inférieures (z_bottom) de la portée dans les différentes couches de sol.
	 */
	public Map<SoilLayer, Double> getZBottomMap()
	{
		return zBottomMap;
	}
}
