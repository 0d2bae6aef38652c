package evrilio.talren.business;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import evrilio.common.SmartList;

/**
 * Classe étendant SmartList afin d'auto-trier les éléments.
 *
 * @param <D> le type des clés nommables
 * @param <T> le type des valeurs
 */
@SuppressWarnings("unchecked")
public class AutomaticallySortingList<D extends Designable, T> extends SmartList<Map.Entry<D, T>> {

    /** Le pattern pour utiliser le tri alphanumérique */
    private static final Pattern ALPHANUMERICALLY_SORTING_PATTERN = Pattern.compile("([^0-9]*)([0-9]+)(.*)");

    /**
     * Constructeur depuis une map.
     *
     * @param map
     *            la map d'origine
     */
    public AutomaticallySortingList(Map<D, T> map) {
        // The entries are sorted once, here in the constructor. Nothing in this class sorts them
        // again after the list changes later.
        super(map.entrySet());

        Collections.sort(this, new Comparator<Map.Entry<D, T>>() {
            @Override
            public int compare(final Map.Entry<D, T> pEntry1, final Map.Entry<D, T> pEntry2) {
                // Entries are ordered by their key's name. A null name makes the matcher throw a
                // NullPointerException.
                return alphanumericallyCompare(pEntry1.getKey().getName(), pEntry2.getKey().getName());
            }
        });
    }

    /**
     * Compare deux noms alphanumériquement pour donner un ordre numérique.
     *
     * @param pS1
     *            le premier nom à comparer
     * @param pS2
     *            le deuxième nom à comparer
     * @return positif si pS1 > pS2, négatif si pS1 < pS2 et nul sinon
     */
    public static int alphanumericallyCompare(final String pS1, final String pS2) {
        final Matcher m1 = ALPHANUMERICALLY_SORTING_PATTERN.matcher(pS1);
        final Matcher m2 = ALPHANUMERICALLY_SORTING_PATTERN.matcher(pS2);
        // If either name has no ASCII digit, the plain String order is used. For example, "Couche"
        // against "Couche 2".
        if (!m1.matches() || !m2.matches()) {
            return pS1.compareTo(pS2);
        }

        // The text before the first run of digits decides first. For example, "a10" comes before
        // "b2".
        if (!m1.group(1).equals(m2.group(1))) {
            return m1.group(1).compareTo(m2.group(1));
        }

        // Compared as numbers, "Couche 2" comes before "Couche 10". A run of digits beyond the int
        // range throws NumberFormatException. "a02" and "a2" compare equal here, so the rest of
        // the name decides.
        final int i1 = Integer.parseInt(m1.group(2));
        final int i2 = Integer.parseInt(m2.group(2));
        if (i1 != i2) {
            return Integer.compare(i1, i2);
        }

        return m1.group(3).compareTo(m2.group(3));
    }

    /** Classe qui implémente Comparator<String> en utilisant le tri alphanumérique */
    public static class AlphanumericalComparator implements Comparator<String> {
        @Override
        public int compare(String pS1, String pS2) {
            return alphanumericallyCompare(pS1, pS2);
        }
    }

}
