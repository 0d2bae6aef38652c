package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Project;

/**
 * avertissement si une situation calculée à la rupture utilise un jeu de coefficients de l'Eurocode 7 de 2020 : Talren n'applique
 * plus le coefficient Γs3, l'utilisateur doit vérifier que le coefficient de sécurité obtenu couvre le coefficient de
 * modèle exigé
 */
public class ProjectEurocode2020GammaS3Warning extends AbstractCachedControl<Project> {

    /**
     * constructeur
     * 
     * @param pProject le projet à contrôler
     */
    public ProjectEurocode2020GammaS3Warning(Project pProject) {
        super(pProject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Passes only while no yield-design situation uses a set whose name contains both
        // "eurocode" and "2020". Every other Eurocode set is reported by
        // ProjectEurocodeGammaS3Warning instead.
        return !ProjectEurocodeGammaS3Warning.isEurocodeSetUsed(controllable, true);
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
        return Resource.getLabel("gammas3_eurocode_2020_avertissement"); //$NON-NLS-1$
    }
}
