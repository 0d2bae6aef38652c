package evrilio.talren.business;

import static evrilio.common.xml.XMLExportablePrototype.BOOLEAN;
import static evrilio.common.xml.XMLExportablePrototype.DOUBLE;
import static evrilio.common.xml.XMLExportablePrototype.INTEGER;

import java.util.Objects;
import java.util.stream.Stream;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;

/**
 * Action extérieure sur le mur d'une situation : une charge ou un groupe de charges, numéroté, de nature
 * permanente ou variable, pris en compte ou non, avec ses coefficients partiels défavorable et favorable dans les
 * combinaisons issues de la norme (par défaut 1,35 et 1 pour une action permanente, 1,5 et 0 pour une variable).
 */
public class WallAction implements ReadOnlyWallAction, XMLExportable<WallAction, WallAction.WallActionImporter> {

    /** Attributs par lesquels une signature de charge s'identifie. */
    private static final String[] LOAD_ATTRIBUTES = { "load", "family", "member", "group" };

    /**
     * Fixed for the life of the action; cloneWallAction is the way to move an action to another
     * situation.
     */
    private final Situation situation;
    private final int identifier;
    private final LoadSignature load;
    private ActionNature actionNature;
    /**
     * Starts unfavorable; nothing here changes it afterwards except cloning and import.
     */
    private ActionCharacter actionCharacter = ActionCharacter.UNFAVORABLE;
    private boolean enabled;
    private double unfavorableCoefficient;
    private double favorableCoefficient;

    /**
     * @param situation la situation
     * @param identifier le numéro de l'action
     * @param load la charge ou le groupe de charges
     * @param actionNature la nature de l'action
     */
    public WallAction(Situation situation, int identifier, LoadSignature load, ActionNature actionNature) {
        this.situation = situation;
        this.identifier = identifier;
        this.load = load;
        this.actionNature = actionNature;
        this.enabled = true;
        // Any nature other than PERMANENT takes the variable defaults: 1.5 unfavorable and 0
        // favorable, against 1.35 and 1 when permanent.
        this.unfavorableCoefficient = actionNature == ActionNature.PERMANENT ? 1.35 : 1.5;
        this.favorableCoefficient = actionNature == ActionNature.PERMANENT ? 1.0 : 0.0;
    }

    @Override
    public int getIdentifier() {
        return identifier;
    }

    @Override
    public LoadSignature getLoad() {
        return load;
    }

    @Override
    public ActionNature getActionNature() {
        return actionNature;
    }

    @Override
    public ActionCharacter getActionCharacter() {
        return actionCharacter;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /** @param enabled vrai pour prendre l'action en compte */
    public void setEnabled(boolean enabled) {
        // Only a real change marks the situation modified.
        if (enabled != this.enabled) {
            this.enabled = enabled;
            situation.setAsModified(situation, null);
        }
    }

    /**
     * @param character défavorable ou favorable
     * @return le coefficient partiel de l'action dans les combinaisons issues de la norme
     */
    public double getCoefficient(ActionCharacter character) {
        // Any character other than UNFAVORABLE, null included, reads the favorable coefficient.
        return character == ActionCharacter.UNFAVORABLE ? unfavorableCoefficient : favorableCoefficient;
    }

    /**
     * Change un coefficient partiel de l'action ; les combinaisons calculées de la situation sont supprimées.
     * @param character défavorable ou favorable
     * @param coefficient le coefficient
     */
    public void setCoefficient(ActionCharacter character, double coefficient) {
        // Exact comparison: setting the current value leaves the computed combinations in place.
        if (coefficient != getCoefficient(character)) {
            if (character == ActionCharacter.UNFAVORABLE) {
                unfavorableCoefficient = coefficient;
            } else {
                favorableCoefficient = coefficient;
            }
            // Combinations built from the old coefficient are dropped before the situation is
            // marked modified.
            situation.clearWallCombinations();
            situation.setAsModified(null, null);
        }
    }

    @Override
    public Situation getSituation() {
        return situation;
    }

    /**
     * @param newSituation la situation de la copie
     * @return une copie de l'action pour une autre situation
     */
    public WallAction cloneWallAction(Situation newSituation) {
        // The clone keeps the identifier and shares the same load signature; the constructor
        // defaults are then overwritten with this action's state.
        WallAction clone = new WallAction(newSituation, identifier, load, actionNature);
        clone.enabled = enabled;
        clone.actionCharacter = actionCharacter;
        clone.unfavorableCoefficient = unfavorableCoefficient;
        clone.favorableCoefficient = favorableCoefficient;
        return clone;
    }

    @Override
    public String toString() {
        // The label's "%n" is replaced by the identifier, then the load name follows in
        // parentheses.
        return Resource.getLabel(actionNature == ActionNature.PERMANENT ? "action_ext_permanente_n" : "action_ext_variable_n",
                new String[] { "%n", String.valueOf(identifier) }) + " (" + load.getName() + ")";
    }

    @Override
    public SmartElement exportToXML(String tag) {
        SmartElement element = new DefaultSmartElement(tag);
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("identifier", identifier);
        element.setAttribute2("actionNature", actionNature);
        element.setAttribute2("actionCharacter", actionCharacter);
        element.setAttribute2("enabled", enabled);
        element.setAttribute2("unfavorableCoefficient", unfavorableCoefficient);
        element.setAttribute2("favorableCoefficient", favorableCoefficient);
        // The load signature adds its own identifying attributes to this same element, next to the
        // action's attributes.
        load.identify(element);
        return element;
    }

    /** Relit une action de mur ; la situation est la référence "situation", la charge est retrouvée dans son projet. */
    public static class WallActionImporter implements XMLImporter<WallAction> {

        @Override
        public WallAction importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws Exception {
            // The situation must be registered as "situation" in the reference container before an
            // action is read.
            Situation situation = referenceContainer.getReference("situation");
            Project project = situation.getStage().getProject();
            // Candidates are the signatures of every compiled load and of every load group;
            // distinct keeps a group shared by several loads only once. If several candidates
            // match, any one of them is taken.
            LoadSignature load = Stream.concat(
                    project.getCompiledLoads().stream().map(CompiledLoad::getSignature),
                    project.getLoads().stream().map(Load::getGroups).flatMap(Sequence::stream).distinct().map(LoadGroup::getSignature))
                    .filter(signature -> identifies(signature, element)).findAny()
                    .orElseThrow(() -> new WallActionNotFoundException("Can't find the load of wall action " + element.getAttributeValue2("identifier")));
            // Nature defaults to PERMANENT; the coefficients read below fall back to the defaults
            // of that nature, so a VARIABLE action without coefficients gets 1.5 and 0.
            WallAction action = new WallAction(situation, element.getAttributeValue2(INTEGER, "identifier"), load,
                    element.getAttributeValue2(ActionNature.class, "actionNature", ActionNature.PERMANENT));
            action.actionCharacter = element.getAttributeValue2(ActionCharacter.class, "actionCharacter", ActionCharacter.UNFAVORABLE);
            action.enabled = element.getAttributeValue2(BOOLEAN, "enabled", true);
            action.unfavorableCoefficient = element.getAttributeValue2(DOUBLE, "unfavorableCoefficient", action.unfavorableCoefficient);
            action.favorableCoefficient = element.getAttributeValue2(DOUBLE, "favorableCoefficient", action.favorableCoefficient);
            return action;
        }

        /**
         * Compares only the attributes in LOAD_ATTRIBUTES; an attribute absent on both sides
         * counts as equal, so two elements lacking all four match.
         */
        private static boolean identifies(LoadSignature signature, SmartElement element) {
            SmartElement identification = new DefaultSmartElement("load");
            signature.identify(identification);
            for (String attribute : LOAD_ATTRIBUTES) {
                if (!Objects.equals(identification.getAttributeValue2(attribute), element.getAttributeValue2(attribute))) {
                    return false;
                }
            }
            return true;
        }
    }
}
