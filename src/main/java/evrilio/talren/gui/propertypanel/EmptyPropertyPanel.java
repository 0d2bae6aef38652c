package evrilio.talren.gui.propertypanel;

/**
 * Volet de propriétés vide, montré quand aucun projet n'est ouvert ou que rien n'est choisi.
 */
public class EmptyPropertyPanel extends AbstractPropertyPanel {

    private static final long serialVersionUID = 1L;

    @Override
    public void update() {
        // rien à montrer
    }

    @Override
    public boolean isCorrect() {
        // This panel depends on no project, so it always matches what should be shown.
        return true;
    }
}
