package evrilio.common;

import java.awt.Color;

/** Couleur portant une valeur, utilisée pour les zones d'isovaleurs. */
public class ValuedColor extends ColorManager.ValuedColor {

    /** Crée une couleur de même teinte et opacité que celle donnée, portant la valeur donnée. */
    public ValuedColor(Color color, double value) {
        // Adds no state or behaviour; everything is held by the parent class.
        super(color, value);
    }
}
