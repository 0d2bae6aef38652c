package evrilio.talren.business;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Outils des phases.
 */
public final class StageUtils {

    /**
     * The lazy first group leaves the last run of digits to group 2, and the whole trimmed name
     * must match: "Phase 12" splits into "Phase" and 12, while "Phase12" does not match.
     */
    private static final Pattern NUMBERED_NAME = Pattern.compile("(.*?)\\s+(\\d+)");

    private StageUtils() {}

    /**
     * Renvoie un nom libre dans le projet courant pour une copie de la phase nommée : le nom suivi du premier numéro
     * libre, à partir du numéro qui suit celui qui le termine déjà ("Phase 1" donne "Phase 2"), ou de 2.
     */
    public static String getNextValidName(String name) {
        Matcher matcher = NUMBERED_NAME.matcher(name.trim());
        String base = matcher.matches() ? matcher.group(1) : name.trim();
        // If "Phase 3" is given and "Phase 4" already exists, the result is "Phase 5". A name with
        // no number starts at 2.
        long number = matcher.matches() ? Long.parseLong(matcher.group(2)) + 1 : 2;
        while (isUsed(base + " " + number)) number++;
        return base + " " + number;
    }

    private static boolean isUsed(String name) {
        // Exact, case-sensitive comparison with the stage names of the current project.
        for (Stage stage : ProjectUtils.getProject().getStages()) {
            if (name.equals(stage.getName())) return true;
        }
        return false;
    }
}
