package evrilio.talren.kernel;

import java.io.IOException;
import java.util.function.IntPredicate;

import evrilio.common.Common;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.Project;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Calculation effectue dans le lanceur de calcul principal.
 */
public class MainCalculation extends AbstractCalculation {
    /** La situation de calcul. */
    private final Situation situation;

    /** <code>P/u</code> faire le calcul sur la surface critique seulement ? */
    private final boolean onlyCriticalSurface;

    /** Le numero de serie de la situation de calcul courante. */
    private int currentSituationSerial;

    /** Le rang d'iteration courant. */
    private int currentIterationRank;

    /** Le taux de convergence courant. */
    private double currentConvergenceRate;

    /** La valeur courante de <i>x</i>. */
    private double currentX;

    /** La version du protocole en entree. */
    private static final int INPUT_PROTOCOL_VERSION = 13;

    /** Filtre de compatibilite des versions de protocole en sortie. */
    private static final IntPredicate COMPATIBLE_OUTPUT_PROTOCOL_VERSION_FILTER = version -> version <= 12 || version == 14;

    /**
     * Calculation propre au pilotage par le lanceur de calcul principal.
     * @param writer Objet doté de la méthode <code>writeInt</code>.
     * @param reader Lecteur de résultat (stream ou fichier).
     * @param resultsDestructor
     *            Le nettoyeur de résultats correspondant.
     * @param project
     *            Le projet sous étude pour le calcul de stabilité.
     * @param onlyCriticalSurface
     *            {@code P/u} faire le calcul sur la surface critique seulement ?
     * @param whiteboard Tableau blanc servant au suivi de la progression de
     *                  <code>encode</code>, et permettant l'arrêt de la tâche.
     */
    public MainCalculation(BinaryWriter writer, BinaryReader reader, Runnable resultsDestructor, Project project,
        boolean onlyCriticalSurface, Whiteboard whiteboard) {
        // Runs the calculation with neither a stage nor a situation given.
        this(writer, reader, resultsDestructor, project, (Stage) null, onlyCriticalSurface, whiteboard);
    }

    /**
     * Calculation propre au pilotage par le lanceur de calcul principal.
     * @param writer Objet doté de la méthode <code>writeInt</code>.
     * @param reader Lecteur de résultat (stream ou fichier).
     * @param resultsDestructor
     *            Le nettoyeur de résultats correspondant.
     * @param project
     *            Le projet sous étude pour le calcul de stabilité.
     * @param stage
     *            La phase de construction sous étude.
     * @param onlyCriticalSurface
     *            {@code P/u} faire le calcul sur la surface critique seulement ?
     * @param whiteboard Tableau blanc servant au suivi de la progression de
     *                  <code>encode</code>, et permettant l'arrêt de la tâche.
     */
    public MainCalculation(BinaryWriter writer, BinaryReader reader, Runnable resultsDestructor, Project project,
        Stage stage, boolean onlyCriticalSurface, Whiteboard whiteboard) {
        // Runs the calculation without a specific situation.
        this(writer, reader, resultsDestructor, project, stage, null, onlyCriticalSurface, whiteboard);
    }

    /**
     * Calculation propre au pilotage par le lanceur de calcul principal.
     * @param writer Objet doté de la méthode <code>writeInt</code>.
     * @param reader Lecteur de résultat (stream ou fichier).
     * @param resultsDestructor
     *            Le nettoyeur de résultats correspondant.
     * @param project
     *            Le projet sous étude pour le calcul de stabilité.
     * @param stage
     *            La phase de construction sous étude.
     * @param situation
     *            La situation de calcul concernée.
     * @param onlyCriticalSurface
     *            {@code P/u} faire le calcul sur la surface critique seulement ?
     * @param whiteboard Tableau blanc servant au suivi de la progression de
     *                  <code>encode</code>, et permettant l'arrêt de la tâche.
     */
    public MainCalculation(BinaryWriter writer, BinaryReader reader, Runnable resultsDestructor, Project project,
        Stage stage, Situation situation, boolean onlyCriticalSurface, Whiteboard whiteboard) {
        super(writer, reader, resultsDestructor, project, stage, whiteboard);
        this.situation = situation;
        this.onlyCriticalSurface = onlyCriticalSurface;
        // These progress values stay at 0 until a progress message sets them. Rank, rate and x
        // stay 0 unless the automatic-search condition in execute holds.
        currentSituationSerial = 0;
        currentIterationRank = 0;
        currentConvergenceRate = 0.;
        currentX = 0.;
    }

    @Override
    public void execute() {
        // A run happens at most once. A second call while running, or after the run has finished,
        // does nothing.
        if (launched || finished) {
            return;
        }
        launched = true;
        try {
            // Envoi de la version du protocole au noyau de calcul
            writer.writeInt(INPUT_PROTOCOL_VERSION);

            new ProjectEncoder(project, stage, situation).encode(writer, whiteboard);

            // Reception des resultats
            try {
                for (;;) {
                    // Avec quel protocole les resultats sont produits ?
                    int outputProtocolVersion = reader.readInt(ReadType.SOCKET_INPUT_ONLY);
                    // Accepted versions are 12 and below, or exactly 14. Version 13 and anything
                    // above 14 stop the loop with UNKNOWN_PROTOCOL_VERSION.
                    if (!COMPATIBLE_OUTPUT_PROTOCOL_VERSION_FILTER.test(outputProtocolVersion)) {
                        calculationState = CalculationState.UNKNOWN_PROTOCOL_VERSION;
                        break;
                    }
                    // Message types are 0 for progress, 1 for results, -1 to -4 for kernel errors,
                    // and any other value is unknown.
                    int messageType = reader.readInt(ReadType.SOCKET_INPUT_ONLY);
                    if (messageType == 0) { // Taux de progression
                        // Recuperation de l'information de progression sur ce domaine
                        currentSituationSerial = reader.readInt(ReadType.SOCKET_INPUT_ONLY);
                        // The optional fields are read only under this condition. Read order is
                        // serial, rank, percentage, convergence rate, x, and it must match what
                        // the kernel writes. If either the order or the condition differs from the
                        // kernel's side, every following read is misaligned.
                        if ((situation.getCalculationMethod().isYieldDesign() && situation.getXFSearchType().isAutomatic())
                            || (situation.isSeismicCharacteristicsDefined() && situation.isAutomaticSearchOfDestabilizingAcceleration())) {
                            currentIterationRank = reader.readInt(ReadType.SOCKET_INPUT_ONLY);
                        }
                        percentage = reader.readDouble(ReadType.SOCKET_INPUT_ONLY);
                        Common.getLogger().debug("percentage received from kernel: " + percentage);
                        if ((situation.getCalculationMethod().isYieldDesign() && situation.getXFSearchType().isAutomatic())
                            || (situation.isSeismicCharacteristicsDefined() && situation.isAutomaticSearchOfDestabilizingAcceleration())) {
                            currentConvergenceRate = reader.readDouble(ReadType.SOCKET_INPUT_ONLY);
                            currentX = reader.readDouble(ReadType.SOCKET_INPUT_ONLY);
                        }
                        // Sleeping makes the loop interruptible. An interrupt raises
                        // InterruptedException, which leaves the loop through the outer handler.
                        Thread.sleep(1);
                    } else {
                        // Recopie de l'en-tete du message sur la sortie additionnelle
                        reader.writeIntOnAdditionalOutput(outputProtocolVersion);
                        reader.writeIntOnAdditionalOutput(messageType);
                        // A results message ends the loop with no state set, so the run ends as
                        // NORMAL_TERMINATION.
                        if (messageType == 1) {
                            // Decodage des resultats
                            new ResultDecoder(project).decode(reader, outputProtocolVersion,
                                DecodingType.ALL_SURFACES_BUT_ONLY_CRITICAL_SURFACE_SLICES_AND_WRITE_SLICE_FILE, whiteboard);
                            break;
                        }
                        // Erreur du noyau
                        if (messageType == -2) {
                            calculationState = CalculationState.KERNEL_PROTOCOL_ERROR;
                        } else if (messageType == -4) {
                            calculationState = CalculationState.OUT_OF_MEMORY_ERROR;
                        } else if (messageType == -1
                            || messageType == -3) {
                            calculationState = CalculationState.KERNEL_INTERNAL_ERROR;
                        } else {
                            calculationState = CalculationState.UNKNOWN_MESSAGE_TYPE;
                        }
                        // Le calcul a echoue : code d'erreur
                        errorNumber = messageType;
                        // Nettoyage des resultats
                        new Thread(resultsDestructor, "resultsDestructorRunner").start();
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                calculationState = CalculationState.INPUT_SOCKET_ERROR;
                // Nettoyage des resultats
                new Thread(resultsDestructor, "resultsDestructorRunner").start();
            }
        } catch (InterruptedException e) {
            // Nettoyage des resultats
            new Thread(resultsDestructor, "resultsDestructorRunner").start();
        } catch (IOException e) {
            e.printStackTrace();
            calculationState = CalculationState.OUTPUT_SOCKET_ERROR;
            // Nettoyage des resultats
            new Thread(resultsDestructor, "resultsDestructorRunner").start();
        } catch (Exception e) {
            e.printStackTrace();
            calculationState = CalculationState.KERNEL_INTERNAL_ERROR;
            // Nettoyage des resultats
            new Thread(resultsDestructor, "resultsDestructorRunner").start();
        }
        // A null state means no branch reported a problem.
        if (calculationState == null) {
            calculationState = CalculationState.NORMAL_TERMINATION;
        }
        // finished stays true, so later calls to execute return at once.
        finished = true;
        launched = false;
    }

    /**
     * L'ordre du dernier domaine de situation de calcul passe.
     * @return L'ordre du dernier domaine de situation de calcul passe.
     */
    public int getCurrentSituationSerial() {
        // This holds the serial from the last progress message received, or 0 if none has arrived.
        return currentSituationSerial;
    }

    /**
     * Le rang sur le bord du domaine courant.
     * @return Le rang sur le bord du domaine courant.
     */
    public int getCurrentIterationRank() {
        return currentIterationRank;
    }

    /**
     * Le taux de convergence sur le bord du domaine courant.
     * @return Le taux de convergence sur le bord du domaine courant.
     */
    public double getCurrentConvergenceRate() {
        return currentConvergenceRate;
    }

    /**
     * La valeur courante de la variable <i>x</i>.
     *
     * @return La valeur courante de la variable <i>x</i>.
     */
    public double getCurrentX() {
        return currentX;
    }
}
