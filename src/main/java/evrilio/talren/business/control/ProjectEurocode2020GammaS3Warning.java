package evrilio.talren.business.control;

import java.util.Locale;

import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * avertissement si une situation calculée à la rupture utilise un jeu de coefficients de l'Eurocode 7 de 2020 : Talren n'applique
 * plus le coefficient Γs3, l'utilisateur doit vérifier que le coefficient de sécurité obtenu couvre le coefficient de
 * modèle exigé
 */
public class ProjectEurocode2020GammaS3Warning extends AbstractCachedControl<Project> {

    /** ce que contient le nom d'un jeu de l'Eurocode 7 (en minuscules) */
    private static final String EUROCODE = "eurocode"; //$NON-NLS-1$

    /** ce que contient le nom d'un jeu de la version 2020 de l'Eurocode 7 */
    private static final String VERSION_2020 = "2020"; //$NON-NLS-1$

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
        for (Stage stage : controllable.getStages()) {
            for (Situation situation : stage.getSituations()) {
                if (situation.getCalculationMethod().isYieldDesign() && situation.getSafetyFactorSet() != null) {
                    String name = situation.getSafetyFactorSet().getName().toLowerCase(Locale.ROOT);
                    if (name.contains(EUROCODE) && name.contains(VERSION_2020)) {
                        return false;
                    }
                }
            }
        }
        return true;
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
