package evrilio.talren.business.control;

import java.util.Locale;

import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * avertissement si une situation calculée à la rupture utilise un jeu de coefficients de l'Eurocode 7 : Talren n'applique
 * plus le coefficient Γs3, l'utilisateur doit vérifier que le coefficient de sécurité obtenu couvre le coefficient de
 * modèle exigé
 */
public class ProjectEurocodeGammaS3Warning extends AbstractCachedControl<Project> {

    /** ce que contient le nom d'un jeu de l'Eurocode 7 (en minuscules) */
    private static final String EUROCODE = "eurocode"; //$NON-NLS-1$

    /** ce que contient le nom d'un jeu de la version 2020 de l'Eurocode 7 */
    private static final String VERSION_2020 = "2020"; //$NON-NLS-1$

    /**
     * constructeur
     * 
     * @param pProject le projet à contrôler
     */
    public ProjectEurocodeGammaS3Warning(Project pProject) {
        super(pProject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Passes only while no yield-design situation uses an Eurocode set without "2020" in its
        // name. The "2020" test splits the sets, so any one Eurocode set raises exactly one of the
        // two warnings.
        return !isEurocodeSetUsed(controllable, false);
    }

    /**
     * indique si une situation du projet calculée à la rupture utilise un jeu de coefficients de l'Eurocode 7
     * 
     * @param project le projet
     * @param version2020 vrai pour un jeu de la version 2020, faux pour un jeu d'une autre version
     * @return vrai si une telle situation existe
     */
    static boolean isEurocodeSetUsed(Project project, boolean version2020) {
        for (Stage stage : project.getStages()) {
            for (Situation situation : stage.getSituations()) {
                // A situation that is not calculated in yield design, or that has no safety factor
                // set, never raises either warning.
                if (situation.getCalculationMethod().isYieldDesign() && situation.getSafetyFactorSet() != null) {
                    // Lowercasing with Locale.ROOT makes the "eurocode" match case-insensitive,
                    // whatever the default locale. "EUROCODE 7" and "Eurocode 7" both match.
                    String name = situation.getSafetyFactorSet().getName().toLowerCase(Locale.ROOT);
                    // For example, "Eurocode 7 2020 DA2" matches only when version2020 is true,
                    // and "Eurocode 7 DA3" only when it is false. A name without "eurocode"
                    // matches in neither case.
                    if (name.contains(EUROCODE) && name.contains(VERSION_2020) == version2020) {
                        // The first matching situation ends the scan. One match is enough to raise
                        // the warning.
                        return true;
                    }
                }
            }
        }
        // A project with no stages or no situations returns false, so both warnings pass.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return Resource.getLabel("gammas3_eurocode_avertissement"); //$NON-NLS-1$
    }
}
