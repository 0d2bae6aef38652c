package evrilio.common;

import java.awt.Color;

/**
 * Échelle de couleurs associant une couleur à toute valeur d'un intervalle [min ; max] ; base des dégradés
 * ({@link GradientManager}) et des arcs-en-ciel par paliers ({@link RainbowManager}).
 */
public abstract class ColorManager {

    /**
     * Couleur portant une valeur (palier ou valeur exacte). Classe abstraite dont la seule réalisation est
     * {@link evrilio.common.ValuedColor} : toute instance de ce type peut donc être convertie en celle-ci.
     */
    public abstract static class ValuedColor extends Color {

        private final double value;

        /** Crée une couleur de même teinte et opacité que celle donnée, portant la valeur donnée. */
        protected ValuedColor(Color color, double value) {
            // Copies the RGBA components only. Color.equals and hashCode compare that RGBA value,
            // so two instances with different values can still be equal.
            super(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
            this.value = value;
        }

        /** La valeur portée par la couleur. */
        public double getValue() {
            return value;
        }
    }

    /** Les couleurs de l'échelle, de la plus basse valeur à la plus haute. */
    protected final Color[] colors;
    /** La valeur basse de l'échelle. */
    protected final double min;
    /** La valeur haute de l'échelle. */
    protected final double max;

    /**
     * Crée une échelle.
     *
     * @throws IllegalArgumentException s'il n'y a aucune couleur ou si min n'est pas strictement inférieur à max
     */
    protected ColorManager(Color[] colors, double min, double max) {
        if (colors == null || colors.length == 0) {
            throw new IllegalArgumentException("No color");
        }
        // Written as !(min < max) so that a NaN bound also fails, since every comparison with NaN
        // is false. Equal bounds such as [1 ; 1] are rejected too.
        if (!(min < max) || Double.isInfinite(min) || Double.isInfinite(max)) {
            throw new IllegalArgumentException("Invalid range [" + min + " ; " + max + "]");
        }
        // Defensive copy: later changes to the caller's array do not alter the scale.
        this.colors = colors.clone();
        this.min = min;
        this.max = max;
    }

    /**
     * Renvoie la couleur de la valeur donnée.
     *
     * @param bounded si vrai, une valeur hors de l'échelle prend la couleur de l'extrémité la plus proche ; sinon
     *                elle n'a pas de couleur (null)
     */
    public abstract evrilio.common.ValuedColor getColorForValue(double value, boolean bounded);
}
