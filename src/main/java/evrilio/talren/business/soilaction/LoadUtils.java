package evrilio.talren.business.soilaction;

import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;

/**
 * Load utilitaries.
 */
public final class LoadUtils {

    /** Private consructor to avoid from thre class instanciation */
    private LoadUtils() {}

///////////////////////////////////////////////////////////////////////////////////////////////
// QMax
///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the maximum absolute Q value of the current project.<br>
     * If there is no load, 1 is returned.
     *
     * @return The maximum absolute Q value of the current project or 1 if no
     *         load exists
     */
    public static double getMaximumAbsoluteQ() {
        return getMaximumAbsoluteQ(ProjectUtils.getProject());
    }

    /**
     * Returns the maximum absolute Q value of the specified project.<br>
     * If there is no load, 1 is returned.
     *
     * @param project the project which Qmax must be calculated
     *
     * @return the maximum absolute Q value of the specified project or 1 if no
     *         load exists
     */
    public static double getMaximumAbsoluteQ(Project project) {

        // no load => return 1
        if (project.getCompiledLoadCount() == 0) return 1;

        // Seeding with a tiny positive value keeps the result above zero even when every compiled
        // load has zero Q; all Q equal to 0 gives 1e-10, not 0.
        double QMax = 1.e-10;

        for (SingleLoad singleLoad : project.getCompiledLoads()) {
            double q = singleLoad.getAbsoluteQ();
            if (q > QMax) QMax = q;
        }

        // Unlike the no-load case, this can be below 1, e.g. a single load with Q of 0.5 returns
        // 0.5.
        return QMax;
    }
}
