package evrilio.talren.business;

import evrilio.common.Tools;
import evrilio.talren.business.result.Leg;

/**
 * Utilitary class grouping methods associated with loads.<br>
 * This class cannot be instantiated.
 */
public final class LoadUtils {
    
    private LoadUtils() {
        //cannot be instantiated
    }

    /**
     * Gives the maximum absolute value Q of loads in the current project
     * (or 1.0 if it is 0). This method is a shortcut for {@link #getMaximumAbsoluteQ(ReadOnlyProject)
     * getMaximumAbsoluteQ(ProjectUtils.getProject())}.
     * @return The maximum absolute load value.
     */
    public static double getMaximumAbsoluteQ() {

        // Delegates with the current project.
        return getMaximumAbsoluteQ(ProjectUtils.getProject());
    }
    
    /**
     * Gives the maximum absolute load value Q of a project.<br>
     * Distributed and linear loads are considered, as well as the loaded earth pressure results
     * of the current situation (legs and, if shown, the resultant) and the earth pressure diagrams drawn on its wall. If the maximum is 0, the value 1 is returned.
     * @param project
     *            Project for which the maximum Q of the loads must be calculated.
     * @return The maximum absolute load value.
     */
    public static double getMaximumAbsoluteQ(ReadOnlyProject project) {

        // Starts at 0, so only magnitudes can raise the maximum; loads of -30 and 20 give 30.
        double max = 0.;
        for (CompiledDistributedLoad compiledDistributedLoad :
                                    project.getCompiledLoads(CompiledDistributedLoad.class)) {
            double d = compiledDistributedLoad.getAbsoluteQ();
            if (d > max) max = d;
        }
        for (CompiledLinearLoad compiledLinearLoad :
                                    project.getCompiledLoads(CompiledLinearLoad.class)) {
            double d = compiledLinearLoad.getAbsoluteQ();
            if (d > max) max = d;
        }
        // Leg results are read only when the current situation runs an earth pressure analysis and
        // its results are loaded.
        if(project.getCurrentStage() != null
                && project.getCurrentStage().getCurrentSituation() != null
                && project.getCurrentStage().getCurrentSituation().getParametricalAnalysis()
                        == ParametricalAnalysis.EARTH_PRESSURE
                && project.getCurrentStage().getCurrentSituation().getStabilityResultManager()
                        .areResultsLoaded()) {
            for (Leg leg :
                        project.getCurrentStage().getCurrentSituation().getStabilityResultManager()
                        .getLegs()) {
                // Smoothed pressures count only when the diagram is smoothed; the 0 placeholder
                // never raises the maximum, because all other values are absolute.
                double d = Tools.max(new double[] {
                        Math.abs(leg.getRawTopPressure()),
                        (project.getCurrentStage().getCurrentSituation().isDiagramSmoothed() ?
                                Math.abs(leg.getSmoothedTopPressure()) : 0.),
                        Math.abs(leg.getRawBottomPressure()),
                        (project.getCurrentStage().getCurrentSituation().isDiagramSmoothed() ?
                                Math.abs(leg.getSmoothedBottomPressure()) : 0.)
                });
                if(d > max) max = d;
            }
            if (project.getCurrentStage().getCurrentSituation().getStabilityResultManager().isShowResultant()) {
                // The resultant is taken as is, not as an absolute value, so a negative resultant
                // never raises the maximum.
                double d = project.getCurrentStage().getCurrentSituation().getStabilityResultManager().getResultantValue();
                if(d > max) max = d;
            }
        }
        // Wall diagrams are included whatever the analysis type and whether or not results are
        // loaded.
        if (project.getCurrentStage() != null && project.getCurrentStage().getCurrentSituation() != null) {
            for (ReadOnlyWallEarthPressureDiagram diagram :
                        SituationUtils.getWallEarthPressureDiagrams(project.getCurrentStage().getCurrentSituation()).values()) {
                for (int i = 0; i < diagram.getLegCount(); i++) {
                    max = Math.max(max, Math.max(Math.abs(diagram.getTopQ(i)), Math.abs(diagram.getBottomQ(i))));
                }
            }
        }
        // The result is never 0, so it can be used as a divisor; with all loads at zero it is 1.0.
        if (max == 0) max = 1.;
        return max;
    }
}
