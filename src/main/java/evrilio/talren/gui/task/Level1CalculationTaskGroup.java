package evrilio.talren.gui.task;

import java.util.concurrent.atomic.AtomicBoolean;

import evrilio.common.task.Task;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.variability.VariabilityManager;
import evrilio.talren.kernel.KernelManager;

/**
 * Groupe des tâches d'un calcul de stabilité d'une situation, enchaînées dans le même fil : écriture des
 * données, calcul par le noyau, dépouillement des résultats et, pour un calcul complet, rangement des
 * résultats dans le projet. Une situation qui porte une étude de variabilité est calculée par le noyau piloté par
 * fichiers, dont le fichier .sty est dépouillé par {@link DecodeVariabilityResultTask} puis rangé dans le projet.
 */
public class Level1CalculationTaskGroup implements Task {
  /** Tâches enchaînées */
  private final Task[] tasks;
  /** Tâche en cours */
  private volatile Task currentTask;
  /** Tableau de bord */
  private Whiteboard whiteboard;
  /** Positionné lorsque ce groupe de tâches est terminé */
  private volatile boolean finished;
  /** Positionné lorsqu'une tâche s'est terminée en erreur */
  private volatile boolean onError;
  /** Positionné lorsqu'un ordre d'arrêt a été donné */
  private final AtomicBoolean stopped = new AtomicBoolean(false);
  
  /**
   * Constructeur.
   * 
   * @param situation Situation à calculer
   * @param onlyCriticalSurface Vrai pour un calcul intermédiaire : seule la surface critique est calculée et lue,
   *          les résultats ne sont pas conservés
   */
  public Level1CalculationTaskGroup(Situation situation, boolean onlyCriticalSurface) {
    // Chooses which decoder follows the kernel. The binary decoders go with the new kernel, the
    // text decoders with the file-driven one.
    boolean newKernel = KernelManager.shouldUseNewKernel(ProjectUtils.getProject(), situation);
    Task writingTask = new InputFileWritingTask(situation, false);
    Task kernelTask = new KernelTask(situation, onlyCriticalSurface);
    // Intermediate calculation: only the critical surface is read, and there is no compressing
    // task, so nothing is stored in the project.
    if (onlyCriticalSurface) {
      tasks = new Task[] {writingTask, kernelTask,
          newKernel ? new BinaryCriticalFailureSurfaceResultDecodingTask(situation) : new CriticalFailureSurfaceResultDecodingTask(situation)};
    } else if (situation.getVariabilityManager().getStudyType() != VariabilityManager.StudyType.NONE) {
      // A variability study reads its .sty results and then moves them into the project with the
      // stability files.
      tasks = new Task[] {writingTask, kernelTask, new DecodeVariabilityResultTask(situation), new StabilityResultCompressingTask(situation)};
    } else {
      tasks = new Task[] {writingTask, kernelTask,
          newKernel ? new BinaryStabilityResultDecodingTask(situation, true) : new StabilityResultDecodingTask(situation, true),
          new StabilityResultCompressingTask(situation)};
    }
  }
  
  /** {@inheritDoc} */
  @Override
  public Task setWhiteboard(Whiteboard whiteboard) {
    this.whiteboard = whiteboard;
    return this;
  }
  
  /** {@inheritDoc} */
  @Override
  public boolean isFinished() {
    return finished;
  }
  
  /** {@inheritDoc} */
  @Override
  public boolean isOnError() {
    return onError;
  }
  
  /** {@inheritDoc} */
  @Override
  public void stop() {
    // The flag is set first so that run starts no further task. The group reports finished at
    // once, even while the current task is still stopping.
    stopped.set(true);
    Task task = currentTask;
    if (task != null) task.stop();
    finished = true;
  }
  
  /** Exécute les tâches l'une après l'autre, jusqu'à la première en erreur. */
  @Override
  public void run() {
    // The tasks run in order in the calling thread. Each task relies on the files left by the one
    // before it.
    for (Task task : tasks) {
      if (stopped.get()) break;
      // Set before the task runs so that stop and updateMessages reach it.
      currentTask = task;
      task.setWhiteboard(whiteboard);
      task.run();
      if (task.isOnError()) {
        onError = true;
        break;
      }
    }
    finished = true;
  }
  
  /** {@inheritDoc} */
  @Override
  public void updateMessages() {
    Task task = currentTask;
    if (task != null) task.updateMessages();
  }
}
