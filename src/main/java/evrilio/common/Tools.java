package evrilio.common;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fonctions utilitaires statiques : comparaisons numériques, formatage, tableaux, couleurs, géométrie, fichiers.
 */
public final class Tools {

    /** Entités HTML nommées reconnues par {@link #convertToPretty(String)}. */
    private static final Map<String, String> HTML_ENTITIES = Map.ofEntries(
            Map.entry("amp", "&"), Map.entry("lt", "<"), Map.entry("gt", ">"), Map.entry("quot", "\""),
            Map.entry("apos", "'"), Map.entry("nbsp", " "), Map.entry("eacute", "é"), Map.entry("Eacute", "É"),
            Map.entry("egrave", "è"), Map.entry("Egrave", "È"), Map.entry("ecirc", "ê"), Map.entry("euml", "ë"),
            Map.entry("agrave", "à"), Map.entry("Agrave", "À"), Map.entry("acirc", "â"), Map.entry("ccedil", "ç"),
            Map.entry("icirc", "î"), Map.entry("iuml", "ï"), Map.entry("ocirc", "ô"), Map.entry("ugrave", "ù"),
            Map.entry("ucirc", "û"), Map.entry("deg", "°"), Map.entry("sup2", "²"), Map.entry("sup3", "³"),
            Map.entry("plusmn", "±"), Map.entry("le", "≤"), Map.entry("ge", "≥"), Map.entry("rArr", "⇒"),
            Map.entry("rarr", "→"), Map.entry("laquo", "«"), Map.entry("raquo", "»"), Map.entry("Gamma", "Γ"),
            Map.entry("gamma", "γ"), Map.entry("Delta", "Δ"), Map.entry("delta", "δ"), Map.entry("Phi", "Φ"),
            Map.entry("phi", "φ"), Map.entry("sigma", "σ"), Map.entry("tau", "τ"), Map.entry("alpha", "α"),
            Map.entry("beta", "β"), Map.entry("lambda", "λ"), Map.entry("mu", "μ"), Map.entry("theta", "θ"));

    /** Entité HTML, nommée ou numérique. */
    private static final Pattern ENTITY_PATTERN = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|[a-zA-Z][a-zA-Z0-9]*);");

    private Tools() {
    }

    /** Indique si deux réels diffèrent d'au plus la tolérance (absolue) donnée. */
    public static boolean areApproximatelyEqual(final double value1, final double value2, final double tolerance) {
        // The bound is inclusive. A NaN on either side is never equal.
        return Math.abs(value1 - value2) <= tolerance;
    }

    /**
     * Formate une valeur avec le formateur donné ; un zéro négatif après arrondi ("-0", "-0,00") s'affiche sans
     * signe.
     */
    public static String formatValue(final double value, final Formatter formatter) {
        final String text = formatter.format(value);
        // Matches a minus followed only by zeros and characters other than 1 to 9. "-0,00" becomes
        // "0,00", while "-0,01" is kept.
        if (text.matches("-[^1-9]*0[^1-9]*")) {
            return text.substring(1);
        }
        return text;
    }

    /** Arrondit une valeur à la précision du formateur donné (NaN et infinis inchangés). */
    public static double truncateValue(final double value, final Formatter formatter) {
        return formatter.truncate(value);
    }

    /** Renvoie l'index du premier élément du tableau égal à l'objet donné, ou -1 s'il est absent. */
    public static int indexOf(final Object[] array, final Object element) {
        for (int i = 0; i < array.length; i++) {
            if (Objects.equals(array[i], element)) {
                return i;
            }
        }
        return -1;
    }

    /** Renvoie l'index du premier élément de la suite égal à l'objet donné, ou -1 s'il est absent. */
    public static int indexOf(final Sequence<?> sequence, final Object element) {
        return sequence.indexOf2(element);
    }

    /** Indique si le tableau contient un élément égal à l'objet donné. */
    public static boolean contains(final Object[] array, final Object element) {
        return indexOf(array, element) >= 0;
    }

    /** Indique si la suite contient un élément égal à l'objet donné. */
    public static boolean contains(final Sequence<?> sequence, final Object element) {
        return indexOf(sequence, element) >= 0;
    }

    /** Renvoie le plus grand des réels donnés (-∞ s'il n'y en a aucun). */
    public static double max(final double... values) {
        double max = Double.NEGATIVE_INFINITY;
        for (final double value : values) {
            // Math.max propagates NaN, so any NaN value makes the result NaN.
            max = Math.max(max, value);
        }
        return max;
    }

    /** Ramène une valeur dans l'intervalle [min, max]. */
    public static double restrict(final double value, final double min, final double max) {
        // If min is greater than max, the result is min. A NaN value stays NaN.
        return Math.max(min, Math.min(max, value));
    }

    /** Renvoie une copie du tableau en ordre inverse, du même type de tableau ; l'original n'est pas modifié. */
    public static <T> T[] reverseArray(final T[] array) {
        // copyOf keeps the runtime component type, so the result is a true T[]. Its contents are
        // then overwritten.
        final T[] reversed = Arrays.copyOf(array, array.length);
        for (int i = 0; i < array.length; i++) {
            reversed[i] = array[array.length - 1 - i];
        }
        return reversed;
    }

    /** Renvoie, dans l'ordre, les éléments qui sont des instances du type donné, dans un tableau de ce type. */
    public static <T> T[] filterSubtype(final Iterable<?> elements, final Class<T> type) {
        final List<T> filtered = new ArrayList<>();
        for (final Object element : elements) {
            if (type.isInstance(element)) {
                filtered.add(type.cast(element));
            }
        }
        @SuppressWarnings("unchecked")
        final T[] array = (T[]) Array.newInstance(type, filtered.size());
        return filtered.toArray(array);
    }

    /**
     * Renvoie le tableau des images des éléments par le lien donné. Le type du tableau est le type de sortie
     * déclaré par la classe du lien, à défaut la classe commune des images.
     */
    @SuppressWarnings("unchecked")
    public static <I, O> O[] linkFrom(final I[] inputs, final Linker<I, O> linker) {
        // Outputs are collected untyped first, because the array type may depend on the outputs
        // themselves.
        final Object[] outputs = new Object[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            outputs[i] = linker.link(inputs[i]);
        }
        // Only interfaces declared directly by the linker class with concrete arguments are seen.
        // Otherwise the type is taken from the outputs.
        Class<?> type = getLinkerOutputType(linker.getClass());
        if (type == null) {
            for (final Object output : outputs) {
                if (output != null) {
                    // Only superclasses are considered: Integer and Double outputs give Number.
                    type = type == null ? output.getClass() : getCommonSuperclass(type, output.getClass());
                }
            }
        }
        // With no inputs or only null outputs, the array type is Object[].
        final Object[] array = (Object[]) Array.newInstance(type == null ? Object.class : type, outputs.length);
        System.arraycopy(outputs, 0, array, 0, outputs.length);
        return (O[]) array;
    }

    /** Renvoie la classe de sortie déclarée par une classe qui implémente {@link Linker}, ou null. */
    private static Class<?> getLinkerOutputType(final Class<?> linkerClass) {
        for (final Type type : linkerClass.getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == Linker.class) {
                // Index 1 is the output type O of Linker<I, O>.
                final Type output = ((ParameterizedType) type).getActualTypeArguments()[1];
                if (output instanceof Class) {
                    return (Class<?>) output;
                }
                if (output instanceof ParameterizedType) {
                    // A parameterized output such as List<String> gives its raw class List.
                    return (Class<?>) ((ParameterizedType) output).getRawType();
                }
            }
        }
        return null;
    }

    /** Renvoie la plus proche classe ancêtre commune aux deux classes. */
    private static Class<?> getCommonSuperclass(final Class<?> class1, final Class<?> class2) {
        Class<?> common = class1;
        // The loop always ends, because Object is assignable from any class.
        while (!common.isAssignableFrom(class2)) {
            common = common.getSuperclass();
        }
        return common;
    }

    /** Renvoie la couleur totalement transparente de même teinte. */
    public static Color getAlphaizedColor(final Color color) {
        return getAlphaizedColor(color, 0);
    }

    /** Renvoie la couleur de même teinte avec l'opacité donnée (0 = transparente, 255 = opaque). */
    public static Color getAlphaizedColor(final Color color, final int alpha) {
        // Alpha is clamped to 0..255: 300 gives 255 and -5 gives 0.
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), (int) restrict(alpha, 0, 255));
    }

    /**
     * Assombrit (facteur négatif) ou éclaircit (facteur positif) une couleur : chaque composante est rapprochée
     * de 0 ou de 255 de la fraction donnée ; l'opacité est conservée.
     */
    public static Color darkenOrLightenColor(final Color color, final float factor) {
        // The factor is clamped to [-1, 1]. Red 200 with -0.5 gives 100; with 0.5 it gives 200 +
        // 55 × 0.5 = 227.5, rounded to 228.
        final float f = (float) restrict(factor, -1, 1);
        final int[] components = {color.getRed(), color.getGreen(), color.getBlue()};
        for (int i = 0; i < components.length; i++) {
            components[i] = Math.round(f < 0 ? components[i] * (1 + f) : components[i] + (255 - components[i]) * f);
        }
        return new Color(components[0], components[1], components[2], color.getAlpha());
    }

    /** Renvoie l'angle (radians, dans [0, 2π[) du vecteur allant du premier point au second. */
    public static double getAbsoluteAngle(final Point2D from, final Point2D to) {
        final double angle = Math.atan2(to.getY() - from.getY(), to.getX() - from.getX());
        // atan2 returns values in (-π, π], so negative angles are shifted by 2π: -π/2 becomes
        // 3π/2. Identical points give 0.
        return angle < 0 ? angle + 2 * Math.PI : angle;
    }

    /** Renvoie le barycentre de deux points pondérés. */
    public static Point2D getBarycenter(final Point2D point1, final double weight1, final Point2D point2,
            final double weight2) {
        // Weights summing to zero make this a division by zero, giving NaN or infinite
        // coordinates.
        final double total = weight1 + weight2;
        return new Point2D.Double((weight1 * point1.getX() + weight2 * point2.getX()) / total,
                (weight1 * point1.getY() + weight2 * point2.getY()) / total);
    }

    /** Copie un fichier (en remplaçant la destination) ; renvoie false si la copie a échoué. */
    public static boolean copyFile(final File source, final File destination) {
        try {
            Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (final IOException | RuntimeException e) {
            return false;
        }
    }

    /** Renvoie les lignes "at ..." de la pile d'appels, de l'élément first (inclus) à last (exclu). */
    public static String getStringifiedThrowableTrace(final Throwable throwable, final int first, final int last) {
        final StackTraceElement[] trace = throwable.getStackTrace();
        final StringBuilder builder = new StringBuilder();
        // Both bounds are clamped to the trace, so a negative first starts at 0.
        for (int i = Math.max(0, first); i < Math.min(last, trace.length); i++) {
            builder.append(builder.length() == 0 ? "" : "\n").append("\tat ").append(trace[i]);
        }
        // Example: with 10 elements and last = 4, this appends "... 6 more".
        if (last < trace.length) {
            builder.append("\n\t... ").append(trace.length - last).append(" more");
        }
        return builder.toString();
    }

    /**
     * Convertit un texte HTML (libellé, message) en texte brut lisible : retours à la ligne pour br, p et li
     * (précédé d'un tiret), balises retirées, entités décodées, blancs superflus supprimés.
     */
    public static String convertToPretty(final String html) {
        // Line-breaking tags are turned into newlines before all tags are removed, otherwise they
        // would be lost. Entities are decoded only afterwards, so "&lt;b&gt;" ends up as the text
        // "<b>" and is not stripped.
        final String text = html.replaceAll("(?i)<br\\s*/?>|</p>|</tr>", "\n").replaceAll("(?i)<li[^>]*>", "\n- ")
                .replaceAll("<[^>]*>", "");
        final Matcher matcher = ENTITY_PATTERN.matcher(text);
        final StringBuilder decoded = new StringBuilder();
        while (matcher.find()) {
            final String entity = matcher.group(1);
            final String replacement;
            if (entity.startsWith("#x")) {
                // A code point above 0x10FFFF, or digits too long for an int, make this throw.
                replacement = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
            } else if (entity.startsWith("#")) {
                replacement = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
            } else {
                // An unknown named entity is left exactly as written.
                replacement = HTML_ENTITIES.getOrDefault(entity, matcher.group());
            }
            // Quoting keeps "$" and "\" in the replacement from being read as group references.
            matcher.appendReplacement(decoded, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(decoded);
        // Whitespace other than newlines collapses to one space, spaces around newlines go, and
        // runs of newlines become one: "a  \n\n  b" gives "a\nb".
        return decoded.toString().replaceAll("[ \\t\\x0B\\f\\r]+", " ").replaceAll(" *\n *", "\n")
                .replaceAll("\n{2,}", "\n").trim();
    }
}
