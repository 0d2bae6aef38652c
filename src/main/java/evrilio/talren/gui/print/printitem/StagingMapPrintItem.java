package evrilio.talren.gui.print.printitem;

import evrilio.talren.business.Project;
import evrilio.talren.gui.print.page.Page;

/**
 * Élément d'impression des schémas de phasage d'un projet : une vignette par phase.
 */
public class StagingMapPrintItem extends PrintItem<Project> {

    /**
     * Constructeur.
     * @param project le projet
     * @param name le nom de la partie imprimée
     * @param pages les pages de vignettes
     */
    public StagingMapPrintItem(Project project, String name, Page[] pages) {
        // Adds nothing to PrintItem except a type of its own, with the printed object fixed to a
        // project.
        super(project, name, pages);
    }
}
