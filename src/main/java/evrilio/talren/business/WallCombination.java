package evrilio.talren.business;

import static evrilio.common.xml.XMLExportablePrototype.DOUBLE;
import static evrilio.common.xml.XMLExportablePrototype.INTEGER;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;

/**
 * Combinaison d'actions d'un calcul de mur : état limite, type, caractère, coefficients partiels des actions
 * propres au mur (poids, sol, eau, pressions des terres) et termes des actions extérieures.
 */
public class WallCombination implements XMLExportable<WallCombination, WallCombination.WallCombinationImporter> {

    /** Actions propres au mur pondérées par la combinaison. */
    public enum Gamma {
        /** Poids du mur. */
        WM,
        /** Poids du sol sur le mur. */
        WS,
        /** Poids du sol sous l'eau sur le mur. */
        WSA,
        /** Poussée. */
        P,
        /** Butée. */
        B,
        /** Pression de l'eau amont. */
        PW,
        /** Poids de l'eau amont. */
        WW,
        /** Pression de l'eau aval. */
        PWA,
        /** Poids de l'eau aval. */
        WWA,
        /** Pression de l'eau sous la base. */
        PWBASE
    }

    private final int identifier;
    private final LimitState limitState;
    private final CombinationType combinationType;
    private final CombinationCharacter combinationCharacter;
    /**
     * EnumMap iterates in Gamma declaration order, so exported gamma attributes follow that order.
     */
    private final Map<Gamma, Double> gammas = new EnumMap<>(Gamma.class);
    /**
     * TreeMap keyed by action identifier: one term per action, exported in increasing identifier
     * order.
     */
    private final Map<Integer, WallCombinationActionTerm> actionTerms = new TreeMap<>();

    /**
     * Crée une combinaison dont tous les coefficients valent 1 et sans action extérieure.
     * @param identifier le numéro de la combinaison
     * @param limitState l'état limite
     * @param combinationType le type
     * @param combinationCharacter le caractère
     */
    public WallCombination(int identifier, LimitState limitState, CombinationType combinationType, CombinationCharacter combinationCharacter) {
        this.identifier = identifier;
        this.limitState = limitState;
        this.combinationType = combinationType;
        this.combinationCharacter = combinationCharacter;
        // Every gamma starts at 1, so no getter ever finds a missing entry in a freshly built
        // combination.
        for (Gamma gamma : Gamma.values()) {
            gammas.put(gamma, 1d);
        }
    }

    /**
     * Crée une combinaison calculée.
     * @param identifier le numéro de la combinaison
     * @param limitState l'état limite
     * @param combinationType le type
     * @param combinationCharacter le caractère
     * @param gammas les coefficients des actions propres au mur
     * @param actionTerms les termes des actions extérieures, par numéro d'action
     */
    public WallCombination(int identifier, LimitState limitState, CombinationType combinationType, CombinationCharacter combinationCharacter,
            Map<Gamma, Double> gammas, Map<Integer, WallCombinationActionTerm> actionTerms) {
        // Gammas absent from the given map keep the value 1; entries are copied into this
        // combination's own maps, so later changes to the passed maps don't reach it.
        this(identifier, limitState, combinationType, combinationCharacter);
        this.gammas.putAll(gammas);
        this.actionTerms.putAll(actionTerms);
    }

    /** @return le numéro de la combinaison */
    public int getIdentifier() {
        return identifier;
    }

    /** @return l'état limite */
    public LimitState getLimitState() {
        return limitState;
    }

    /** @return le type */
    public CombinationType getCombinationType() {
        return combinationType;
    }

    /** @return le caractère */
    public CombinationCharacter getCombinationCharacter() {
        return combinationCharacter;
    }

    /** @return le coefficient du poids du mur */
    public double getGammaWm() {
        // Unboxes the stored value; a null put through the full constructor would fail here.
        return gammas.get(Gamma.WM);
    }

    /** @return le coefficient du poids du sol */
    public double getGammaWs() {
        return gammas.get(Gamma.WS);
    }

    /** @return le coefficient du poids du sol sous l'eau */
    public double getGammaWsa() {
        return gammas.get(Gamma.WSA);
    }

    /** @return le coefficient de la poussée */
    public double getGammaP() {
        return gammas.get(Gamma.P);
    }

    /** @return le coefficient de la butée */
    public double getGammaB() {
        return gammas.get(Gamma.B);
    }

    /** @return le coefficient de la pression de l'eau amont */
    public double getGammaPw() {
        return gammas.get(Gamma.PW);
    }

    /** @return le coefficient du poids de l'eau amont */
    public double getGammaWw() {
        return gammas.get(Gamma.WW);
    }

    /** @return le coefficient de la pression de l'eau aval */
    public double getGammaPwa() {
        return gammas.get(Gamma.PWA);
    }

    /** @return le coefficient du poids de l'eau aval */
    public double getGammaWwa() {
        return gammas.get(Gamma.WWA);
    }

    /** @return le coefficient de la pression de l'eau sous la base */
    public double getGammaPwbase() {
        return gammas.get(Gamma.PWBASE);
    }

    /**
     * @param action l'action extérieure
     * @return son terme dans la combinaison, de coefficient nul si elle n'y figure pas
     */
    public WallCombinationActionTerm getWallCombinationActionTermForWallAction(ReadOnlyWallAction action) {
        // An action without a term gets NULL_TERM, γ 0, which leaves it out of the combination.
        return actionTerms.getOrDefault(action.getIdentifier(), WallCombinationActionTerm.NULL_TERM);
    }

    @Override
    public SmartElement exportToXML(String tag) {
        SmartElement element = new DefaultSmartElement(tag);
        element.setAttribute2("identifier", identifier);
        element.setAttribute2("limitState", limitState);
        element.setAttribute2("combinationType", combinationType);
        element.setAttribute2("combinationCharacter", combinationCharacter);
        for (Map.Entry<Gamma, Double> gamma : gammas.entrySet()) {
            // Attribute name is "gamma" plus the lowercase constant name: PWBASE gives
            // "gammapwbase". Renaming a constant changes the attribute and earlier files then fall
            // back to 1.
            element.setAttribute2("gamma" + gamma.getKey().name().toLowerCase(Locale.ROOT), gamma.getValue());
        }
        for (Map.Entry<Integer, WallCombinationActionTerm> term : actionTerms.entrySet()) {
            SmartElement termElement = new DefaultSmartElement("actionTerm");
            termElement.setAttribute2("action", term.getKey());
            termElement.setAttribute2("gamma", term.getValue().getGamma());
            termElement.setAttribute2("psi", term.getValue().getPsi());
            // psiType is written only when set, so terms without a ψ nature carry no such
            // attribute.
            if (term.getValue().getPsiType() != null) {
                termElement.setAttribute2("psiType", term.getValue().getPsiType());
            }
            element.addContent2(termElement);
        }
        return element;
    }

    /** Relit une combinaison écrite par {@link WallCombination#exportToXML(String)}. */
    public static class WallCombinationImporter implements XMLImporter<WallCombination> {

        @Override
        public WallCombination importFromXML(SmartElement element, ReferenceContainer referenceContainer) {
            WallCombination combination = new WallCombination(element.getAttributeValue2(INTEGER, "identifier"),
                    element.getAttributeValue2(LimitState.class, "limitState"), element.getAttributeValue2(CombinationType.class, "combinationType"),
                    element.getAttributeValue2(CombinationCharacter.class, "combinationCharacter"));
            for (Gamma gamma : Gamma.values()) {
                // A missing gamma attribute reads as 1, matching the constructor's starting value.
                combination.gammas.put(gamma, element.getAttributeValue2(DOUBLE, "gamma" + gamma.name().toLowerCase(Locale.ROOT), 1d));
            }
            for (SmartElement termElement : element.getChildren2("actionTerm")) {
                // Two terms for the same action number: the one read last replaces the earlier.
                combination.actionTerms.put(termElement.getAttributeValue2(INTEGER, "action"), new WallCombinationActionTerm(
                        termElement.getAttributeValue2(DOUBLE, "gamma"), termElement.getAttributeValue2(DOUBLE, "psi"),
                        termElement.getAttributeValue2(PsiType.class, "psiType")));
            }
            return combination;
        }
    }
}
