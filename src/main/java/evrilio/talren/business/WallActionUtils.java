package evrilio.talren.business;

import java.util.Comparator;

import evrilio.common.Resource;

/**
 * Outils des actions de mur : ordre par numéro et actions de pression des terres (poussée amont, butée
 * aval) listées avec les actions extérieures.
 */
public final class WallActionUtils {

    /** Ordre des actions par numéro croissant. */
    public static final Comparator<ReadOnlyWallAction> IDENTIFIER_COMPARATOR = Comparator.comparingInt(ReadOnlyWallAction::getIdentifier);

    /** Action de la poussée des terres en amont du mur. */
    public static final ReadOnlyWallAction UPSTREAM_EARTH_PRESSURE_ACTION = new EarthPressureAction("poussee");

    /** Action de la butée des terres en aval du mur. */
    public static final ReadOnlyWallAction DOWNSTREAM_EARTH_PRESSURE_ACTION = new EarthPressureAction("butee");

    /**
     * Holds only constants; never instantiated.
     */
    private WallActionUtils() {
    }

    /** Action de pression des terres, permanente et toujours prise en compte. */
    private static final class EarthPressureAction implements ReadOnlyWallAction {
        private final String labelKey;

        private EarthPressureAction(String labelKey) {
            this.labelKey = labelKey;
        }

        @Override
        public int getIdentifier() {
            // Both earth pressure actions share identifier 0, so the identifier comparator cannot
            // tell them apart.
            return 0;
        }

        @Override
        public LoadSignature getLoad() {
            // No load signature stands behind earth pressure: callers get null here.
            return null;
        }

        @Override
        public ActionNature getActionNature() {
            return ActionNature.PERMANENT;
        }

        @Override
        public ActionCharacter getActionCharacter() {
            return ActionCharacter.UNFAVORABLE;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public ReadOnlySituation getSituation() {
            // Tied to no situation, so the two shared instances serve every situation.
            return null;
        }

        @Override
        public String toString() {
            // The label key is the only thing that differs between the two instances.
            return Resource.getLabel(labelKey);
        }
    }
}
