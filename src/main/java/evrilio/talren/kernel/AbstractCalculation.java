package evrilio.talren.kernel;

import evrilio.common.task.Whiteboard;
import evrilio.talren.business.Project;
import evrilio.talren.business.Stage;

/**
 * Base d'un calcul dialoguant avec le noyau de calcul : envoi des données par l'écrivain, réception des messages
 * par le lecteur. {@link #execute()} est lancé sur son propre thread par le {@link KernelManager}.
 */
public abstract class AbstractCalculation implements StabilityCalculation {

    /** L'écrivain vers le noyau. */
    protected final BinaryWriter writer;

    /** Le lecteur des réponses du noyau. */
    protected final BinaryReader reader;

    /** Le nettoyeur des résultats, lancé quand le calcul échoue. */
    protected final Runnable resultsDestructor;

    /** Le projet calculé. */
    protected final Project project;

    /** La phase calculée. */
    protected final Stage stage;

    /** Le tableau blanc de suivi. */
    protected final Whiteboard whiteboard;

    /** Vrai pendant l'exécution. */
    protected volatile boolean launched;

    /** Vrai quand le calcul est terminé. */
    protected volatile boolean finished;

    /** L'état de fin du calcul. */
    protected volatile CalculationState calculationState;

    /** Le code d'erreur du noyau. */
    protected volatile int errorNumber;

    /** L'avancement courant, en pourcentage. */
    protected volatile double percentage;

    /**
     * @param writer l'écrivain vers le noyau
     * @param reader le lecteur des réponses du noyau
     * @param resultsDestructor le nettoyeur des résultats
     * @param project le projet
     * @param stage la phase
     * @param whiteboard le tableau blanc de suivi
     */
    protected AbstractCalculation(BinaryWriter writer, BinaryReader reader, Runnable resultsDestructor, Project project,
        Stage stage, Whiteboard whiteboard) {
        // These fields are final and set once, before execute runs on another thread, so that
        // thread sees them without locking.
        this.writer = writer;
        this.reader = reader;
        this.resultsDestructor = resultsDestructor;
        this.project = project;
        this.stage = stage;
        this.whiteboard = whiteboard;
    }

    /** Exécute le calcul : envoie les données et lit les réponses jusqu'à la fin. */
    public abstract void execute();

    /**
     * These getters are read from other threads while execute runs. Each field is volatile, but
     * they are read one by one, so a state and a percentage read in turn may come from different
     * moments.
     */
    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public CalculationState getCalculationState() {
        return calculationState;
    }

    @Override
    public int getErrorNumber() {
        return errorNumber;
    }

    @Override
    public double getPercentage() {
        return percentage;
    }
}
