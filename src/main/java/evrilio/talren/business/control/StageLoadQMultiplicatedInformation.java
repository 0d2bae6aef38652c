package evrilio.talren.business.control;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.LoadSignature;
import evrilio.talren.business.Stage;

/**
 * information si, dans la phase, l'intensité d'une charge active est multipliée par un coefficient différent de 1
 */
public class StageLoadQMultiplicatedInformation extends AbstractCachedControl<Stage> {

    /** la charge (ou le groupe de charges) contrôlée */
    private final LoadSignature loadSignature;

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     * @param pLoadSignature la charge ou le groupe de charges dont le coefficient est contrôlé
     */
    public StageLoadQMultiplicatedInformation(Stage pStage, LoadSignature pLoadSignature) {
        super(pStage);
        loadSignature = pLoadSignature;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Only an active load with the multiplier enabled in this stage is reported. Every other
        // case passes.
        if (!controllable.isQMultiplicatorEnabled() || !controllable.isLoadEnabled(loadSignature)) {
            return true;
        }
        // This is an exact comparison with 1.0, so any value not exactly 1, however close, shows
        // the information.
        return controllable.getQMultiplicatorForLoad(loadSignature) == 1.0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlGravity getGravity() {
        return ControlGravity.INFORMATION;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        // The coefficient is read again here, so the message shows its value when the message is
        // built.
        return Resource.getLabel("charge_q_multipliee_info", "%c", loadSignature.getName(), //$NON-NLS-1$ //$NON-NLS-2$
                "%q", GUIFactory.DECIMAL_FORMATTER_000.format(controllable.getQMultiplicatorForLoad(loadSignature))); //$NON-NLS-1$
    }
}
