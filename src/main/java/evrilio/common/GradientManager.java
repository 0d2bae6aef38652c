package evrilio.common;

import java.awt.Color;

/**
 * Dégradé continu : les couleurs données sont réparties régulièrement de min à max et la couleur d'une valeur est
 * interpolée linéairement (rouge, vert, bleu et opacité) entre les deux couleurs qui l'encadrent.
 */
public class GradientManager extends ColorManager {

    /**
     * Crée un dégradé.
     *
     * @throws IllegalArgumentException s'il n'y a aucune couleur ou si min n'est pas strictement inférieur à max
     */
    public GradientManager(Color[] colors, double min, double max) {
        super(colors, min, max);
    }

    /** Renvoie la couleur interpolée de la valeur, portant cette valeur. */
    @Override
    public evrilio.common.ValuedColor getColorForValue(double value, boolean bounded) {
        // NaN never gets a colour. A value outside [min ; max] gives null unless bounded is true.
        if (Double.isNaN(value) || (!bounded && (value < min || value > max))) {
            return null;
        }
        // Worked example with 3 colours, min 0, max 10 and value 7.5: t = 0.75, position 1.5,
        // index 1, ratio 0.5, so the result lies halfway between colours 1 and 2.
        double t = Tools.restrict((value - min) / (max - min), 0.0, 1.0);
        double position = t * (colors.length - 1);
        int index = (int) Math.floor(position);
        // t = 1 puts index on the last colour, which has no successor, so that colour is returned
        // as is.
        if (index >= colors.length - 1) {
            return new evrilio.common.ValuedColor(colors[colors.length - 1], value);
        }
        double ratio = position - index;
        Color c1 = colors[index];
        Color c2 = colors[index + 1];
        return new evrilio.common.ValuedColor(new Color(mix(c1.getRed(), c2.getRed(), ratio), mix(c1.getGreen(), c2.getGreen(), ratio),
                mix(c1.getBlue(), c2.getBlue(), ratio), mix(c1.getAlpha(), c2.getAlpha(), ratio)), value);
    }

    /**
     * Rounds to the nearest integer, for example mix(0, 255, 0.5) = 128. For a ratio in [0 ; 1]
     * the result stays between a and b.
     */
    private static int mix(int a, int b, double ratio) {
        return (int) Math.round(a + (b - a) * ratio);
    }
}
