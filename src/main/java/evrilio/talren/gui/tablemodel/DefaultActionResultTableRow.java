package evrilio.talren.gui.tablemodel;

import evrilio.talren.business.result.StabilityResultManager;

/**
 * Ligne du tableau des résultats liés aux actions : soit une force (composantes Vk et Hk), soit un moment
 * (Mk). Une composante n'est visible que si elle est de la sorte de la ligne et que le calcul l'a donnée.
 */
public class DefaultActionResultTableRow implements ActionResultTableRow {

    private final String actionName;
    private final String actionNature;
    private final String actionCharacter;
    private final double vkValue;
    private final double hkValue;
    private final double mkValue;
    /**
     * Decides which kind of row this is. Only the components of that kind can ever be visible.
     */
    private final boolean moment;
    private final double applicationPointX;
    private final double applicationPointY;
    private final String actionDescription;

    /**
     * Ligne d'une force.
     * @param stabilityResultManager le gestionnaire des résultats d'où viennent les valeurs
     * @param actionName le nom de l'action
     * @param actionNature sa nature
     * @param actionCharacter son caractère
     * @param vkValue la composante verticale caractéristique
     * @param hkValue la composante horizontale caractéristique
     * @param applicationPointX l'abscisse du point d'application
     * @param applicationPointY l'ordonnée du point d'application
     * @param actionDescription la description de l'action
     */
    public DefaultActionResultTableRow(StabilityResultManager stabilityResultManager, String actionName,
            String actionNature, String actionCharacter, double vkValue, double hkValue, double applicationPointX,
            double applicationPointY, String actionDescription) {
        // A force row has no moment: Mk is NaN and the moment flag is off.
        this(actionName, actionNature, actionCharacter, vkValue, hkValue, Double.NaN, false, applicationPointX,
                applicationPointY, actionDescription);
    }

    /**
     * Ligne d'un moment.
     * @param stabilityResultManager le gestionnaire des résultats d'où viennent les valeurs
     * @param actionName le nom de l'action
     * @param actionNature sa nature
     * @param actionCharacter son caractère
     * @param mkValue le moment caractéristique
     * @param applicationPointX l'abscisse du point d'application
     * @param applicationPointY l'ordonnée du point d'application
     * @param actionDescription la description de l'action
     */
    public DefaultActionResultTableRow(StabilityResultManager stabilityResultManager, String actionName,
            String actionNature, String actionCharacter, double mkValue, double applicationPointX,
            double applicationPointY, String actionDescription) {
        // A moment row has no force: Vk and Hk are NaN and the moment flag is on.
        this(actionName, actionNature, actionCharacter, Double.NaN, Double.NaN, mkValue, true, applicationPointX,
                applicationPointY, actionDescription);
    }

    /**
     * Holds every field. The public constructors fix the moment flag and the NaN placeholders.
     */
    private DefaultActionResultTableRow(String actionName, String actionNature, String actionCharacter,
            double vkValue, double hkValue, double mkValue, boolean moment, double applicationPointX,
            double applicationPointY, String actionDescription) {
        this.actionName = actionName;
        this.actionNature = actionNature;
        this.actionCharacter = actionCharacter;
        this.vkValue = vkValue;
        this.hkValue = hkValue;
        this.mkValue = mkValue;
        this.moment = moment;
        this.applicationPointX = applicationPointX;
        this.applicationPointY = applicationPointY;
        this.actionDescription = actionDescription;
    }

    @Override
    public String getActionName() { return actionName; }

    @Override
    public String getActionNature() { return actionNature; }

    @Override
    public String getActionCharacter() { return actionCharacter; }

    /**
     * NaN marks a component the calculation did not give. A force row with Hk = NaN shows Vk
     * alone.
     */
    @Override
    public boolean isVkValueVisible() { return !moment && !Double.isNaN(vkValue); }

    /**
     * Can return NaN. Check the matching visibility method before showing the value.
     */
    @Override
    public double getVkValue() { return vkValue; }

    @Override
    public boolean isHkValueVisible() { return !moment && !Double.isNaN(hkValue); }

    @Override
    public double getHkValue() { return hkValue; }

    /**
     * A moment row whose Mk is NaN shows no component at all.
     */
    @Override
    public boolean isMkValueVisible() { return moment && !Double.isNaN(mkValue); }

    @Override
    public double getMkValue() { return mkValue; }

    @Override
    public double getApplicationPointX() { return applicationPointX; }

    @Override
    public double getApplicationPointY() { return applicationPointY; }

    @Override
    public String getActionDescription() { return actionDescription; }
}
