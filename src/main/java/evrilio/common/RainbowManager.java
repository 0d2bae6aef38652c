package evrilio.common;

import java.awt.Color;

/**
 * Arc-en-ciel par paliers : la couleur k vaut à partir du palier min + k (max - min) / (n - 1), n étant le nombre
 * de couleurs ; la dernière couleur vaut donc pour les valeurs à partir de max et la première pour celles sous le
 * deuxième palier. Chaque palier est représenté par une unique {@link ValuedColor} partagée, ce qui permet de
 * comparer les couleurs par identité.
 */
public class RainbowManager extends ColorManager {

    private final double[] levels;
    private final evrilio.common.ValuedColor[] valuedColors;

    /**
     * Crée un arc-en-ciel.
     *
     * @throws IllegalArgumentException s'il n'y a aucune couleur ou si min n'est pas strictement inférieur à max
     */
    public RainbowManager(Color[] colors, double min, double max) {
        super(colors, min, max);
        int n = this.colors.length;
        levels = new double[n];
        valuedColors = new evrilio.common.ValuedColor[n];
        for (int k = 0; k < n; k++) {
            // With a single colour there is no (n - 1) to divide by, so its only level is min.
            // Five colours from 0 to 100 give levels 0, 25, 50, 75 and 100.
            levels[k] = (n == 1 ? min : min + k * (max - min) / (n - 1));
            // One instance per level, always returned as is, so callers may compare colours by
            // identity.
            valuedColors[k] = new evrilio.common.ValuedColor(this.colors[k], levels[k]);
        }
    }

    /** Les paliers, un par couleur, croissants ; le premier vaut min et le dernier max (s'il y a deux couleurs ou plus). */
    public double[] getLevels() {
        // Returns a copy so callers cannot change the internal levels.
        return levels.clone();
    }

    /** Les couleurs des paliers (partagées), chacune portant la valeur de son palier. */
    public evrilio.common.ValuedColor[] getValuedColors() {
        return valuedColors.clone();
    }

    /** Renvoie la couleur du palier de la valeur (les valeurs hors de l'échelle prennent la couleur extrême). */
    public Color getColorForValue(double value) {
        // Passes bounded as true, so only NaN yields null.
        return getColorForValue(value, true);
    }

    /**
     * Renvoie la couleur (partagée) du palier de la valeur, qui porte la valeur du palier ; null pour NaN ou, si
     * bounded est faux, pour une valeur hors de [min ; max].
     */
    @Override
    public evrilio.common.ValuedColor getColorForValue(double value, boolean bounded) {
        if (Double.isNaN(value) || (!bounded && (value < min || value > max))) {
            return null;
        }
        // Scans from the top and returns the first level not above the value. With levels 0, 25,
        // 50, 75, 100, value 60 gets colour 2. Anything below level 1 gets colour 0, including
        // values under min.
        for (int k = levels.length - 1; k > 0; k--) {
            if (value >= levels[k]) {
                return valuedColors[k];
            }
        }
        return valuedColors[0];
    }
}
