/*
 * Runs a batch regression check of the calculation engine. Every project file under the validation
 * path is opened once to snapshot its stored results. A temporary copy is then opened, each
 * calculable situation is recomputed, and the fresh values are compared with the snapshot.
 * doValidation is the entry point and acts only in validation mode; doValidationImpl reads the
 * tolerance, finds the projects, writes the report header and summary and ends the application.
 * performProjectFile handles one project, and performSituation routes each situation to one of
 * four comparers: global stability, earth pressure, local external wall or internal wall. Each
 * comparer measures percentage errors with calculateError, judges them with one shared tolerance
 * predicate and writes through processValueReporting and writeReportLine, so a text report and an
 * XML tree fill in step while the two AtomicInteger counters and the JDOM elements are threaded
 * through every call as shared mutable state.
 */
package evrilio.talren.gui;

import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.DoublePredicate;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.EndMode;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Stage;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.gui.task.InputFileWritingTask;
import evrilio.talren.gui.task.KernelTask;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.common.Formatter;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.LimitState;
import evrilio.talren.business.result.BlockResult;
import evrilio.talren.business.result.CombinationResult1;
import evrilio.talren.business.result.CombinationResult2;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.WallLoadTorsor;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.DoubleFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Holds only static members and no instance state. All run state travels as parameters: the report
 * writer, the JDOM project and case elements, the two counters and the tolerance predicate.
 */
public class Validator {
    /** Fichier de configuration contenant la tolérance à respecter pour la validation */
    private static final File VALIDATION_CONFIGURATION_FILE = new File("validation.conf");

    /** Le format de date utilisé pour les rapports de validation */
    private static final DateFormat REPORT_FILE_DATE_FORMAT = new SimpleDateFormat("yyMMddHHmmss");

    // >>> Une fois la validation terminée, fermer tous les projets de la liste

    /**
     * Exécute la validation si elle a été demandée lors du lancement de Talren
     * @param mainFrame La fenêtre principale
     */
    public static void doValidation(MainFrame mainFrame) {
        // Any exception from the run is caught here and logged. In that case the exit call at the
        // end of doValidationImpl is never reached, so the application keeps running after a
        // failed validation.
        try {
            // Outside validation mode this method does nothing, so callers can invoke it
            // unconditionally.
            if (Launcher.isValidationMode()) {
                doValidationImpl(mainFrame);
            }
        } catch (Exception ex) {
            // The logger receives the main frame together with the exception, so the failure is
            // reported against the application window.
            Common.getLogger().error(ex, mainFrame);
        }
    }

    /**
     * Implémentation de la méthode {@link #doValidation(MainFrame)}
     */
    private static void doValidationImpl(MainFrame mainFrame) throws Exception {
        // The reader is opened before the try block and closed by it through the alias. A missing
        // configuration file makes FileInputStream throw FileNotFoundException, which reaches the
        // catch in doValidation before any report file exists.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(VALIDATION_CONFIGURATION_FILE), Charset.forName("UTF-8")));
        final double equalityThreshold;
        // Declaring a second resource name for the same reader lets try-with-resources close it
        // while the body keeps using the original variable. The threshold is final and assigned
        // once inside, which the compiler accepts because the block either assigns it or throws.
        try(BufferedReader autoCloseable = bufferedReader) {
            // Only the first line counts. An empty file makes readLine return null and parseDouble
            // throw NullPointerException, and text such as abc throws NumberFormatException;
            // either one aborts the whole run. parseDouble ignores surrounding whitespace, so a
            // line of " 0.5 " reads as 0.5.
            equalityThreshold = Double.parseDouble(bufferedReader.readLine());
        }

        // Rechercher les projets (.t6p) dans le dossier de validation ou ses sous-dossiers
        final List2<File> projectFiles = new SmartList<>();
        // The validation path comes from the launcher. It may name a folder, which is searched
        // recursively, or a single project file, which the search accepts on its own.
        final File pathToValidate = new File(Launcher.getPathToValidate());
        // Fills projectFiles in traversal order. That order fixes the (i/n) counters printed in
        // the report and the order of project elements in the XML.
        findAllOpenableProjects(pathToValidate, projectFiles);
        // Logging the full list before any work gives a record of what was found, even if a later
        // project aborts the run.
        for (File projectFile : projectFiles) {
            Common.getLogger().debug("À traiter : " + projectFile.getAbsolutePath());
        }

        // Créer un rapport de validation TXT et XML
        File reportPath = new File(pathToValidate.getAbsolutePath() + File.separator + "reports");
        //noinspection ResultOfMethodCallIgnored
        reportPath.mkdirs();
        // One Date serves both file names and the start time, so the text and XML reports of a run
        // carry the same stamp and match the startTime attribute.
        Date now = new Date();
        File reportTXTFile = new File(reportPath + File.separator + "report_" + REPORT_FILE_DATE_FORMAT.format(now) + ".txt");
        File reportXMLFile = new File(reportPath + File.separator + "report_" + REPORT_FILE_DATE_FORMAT.format(now) + ".xml");
        // Both report files are opened at once. The text writer is filled progressively and uses
        // the platform default encoding, while the XML stream receives its content only at the
        // end, from XMLOutputter.
        FileWriter reportTXTFileWriter = new FileWriter(reportTXTFile);
        FileOutputStream reportXMLFileOutputStream = new FileOutputStream(reportXMLFile);

        // Root of the XML report. Header attributes are set here, one project child is appended
        // per file, and summary attributes are added after all projects, just before the tree is
        // serialized.
        Element reportElement = new Element("report");
        reportElement.setAttribute("softwareName", "Talren v6");           // >>> Analyser si ça doit être modifiable
        writeReportLine(reportTXTFileWriter, "Version de Talren : v6.2.19");
        reportElement.setAttribute("softwareVersion", MainFrame.TALREN_VERSION);

        try {
            // Hashes the kernel executable found relative to the working directory, so the report
            // identifies which engine binary produced the results. Guava reads the whole file to
            // compute the SHA-256 digest and renders it as lowercase hexadecimal.
            String hash = Files.asByteSource(new File("kernel_ldk.exe")).hash(Hashing.sha256()).toString();
            writeReportLine(reportTXTFileWriter, "Hashage du moteur de calcul (SHA-256) : " + hash);
            reportElement.setAttribute("kernelHash", hash);
        } catch (Throwable t) {
            writeReportLine(reportTXTFileWriter, "Hashage du moteur de calcul incalculable ! Voir logs.");
            reportElement.setAttribute("kernelHash", "unknown");
            t.printStackTrace();
        }

        writeReportLine(reportTXTFileWriter, "Chemin à valider : " + Launcher.getPathToValidate());
        reportElement.setAttribute("pathToValidate", Launcher.getPathToValidate());
        // The tolerance is displayed with the two-decimal formatter. A finer configured value
        // therefore shows rounded, while the predicate still compares against the exact parsed
        // double.
        writeReportLine(reportTXTFileWriter, "Tolérance choisie : " + GUIFactory.DECIMAL_FORMATTER_00.format(equalityThreshold));
        reportElement.setAttribute("equalityThreshold", GUIFactory.DECIMAL_FORMATTER_00.format(equalityThreshold));
        writeReportLine(reportTXTFileWriter, "Heure de démarrage : " + DateFormat.getDateTimeInstance().format(now));
        // startTime and stopTime are epoch milliseconds, so subtracting them gives the run
        // duration in milliseconds.
        reportElement.setAttribute("startTime", String.valueOf(now.getTime()));
        // AtomicInteger serves here as a mutable counter passed by reference into the helper
        // methods, which increment it as they go. The totals are read once, after all projects are
        // done.
        AtomicInteger situationCount = new AtomicInteger();
        AtomicInteger anomalyCount = new AtomicInteger();

        // Traiter les projets
        for (int i = 0; i < projectFiles.size(); i++) {
            // Each project element is attached to the report before processing. A project that
            // fails early therefore still appears, with status NOK and a reason text set by
            // performProjectFile.
            Element projectElement = new Element("project");
            projectElement.setAttribute("path", projectFiles.get(i).getAbsolutePath());
            // La fonction performProjectFile(…) peut modifier ces attributs, mais ils sont utilisés plus bas !!!
            projectElement.setAttribute("status", "OK");
            // Appending before processing also fixes the XML order of projects to the search
            // order, whatever happens inside performProjectFile.
            reportElement.addContent(projectElement);
            // The tolerance predicate accepts an error when it is at most the threshold,
            // inclusive. With a threshold of 1, errors of 0.99 and 1.0 pass and 1.01 fails.
            // Because calculateError caps errors at 100, any threshold of 100 or more accepts
            // every value.
            performProjectFile(projectFiles.get(i), mainFrame, reportTXTFileWriter, projectElement, i, projectFiles.size(), error -> error <= equalityThreshold, situationCount, anomalyCount);
        }

        // now is reused for the end instant, so the text line and the stopTime attribute agree.
        now = new Date();
        writeReportLine(reportTXTFileWriter, "Heure de fin : " + DateFormat.getDateTimeInstance().format(now));
        reportElement.setAttribute("stopTime", String.valueOf(now.getTime()));
        // projectCount counts the files found, including those that failed to copy or open.
        // caseCount counts every situation reached, calculable or not.
        reportElement.setAttribute("projectCount", String.valueOf(projectFiles.size()));
        writeReportLine(reportTXTFileWriter, situationCount.get() + " situation(s) traitée(s) durant la validation");
        reportElement.setAttribute("caseCount", String.valueOf(situationCount.get()));
        // One anomaly is counted per failing situation, or one per project that could not be
        // copied or opened. This total can therefore differ from the number of NOK project
        // elements.
        writeReportLine(reportTXTFileWriter, anomalyCount.get() + " anomalie(s) constatée(s) durant la validation");
        reportElement.setAttribute("anomalyCount", String.valueOf(anomalyCount.get()));
        writeReportLine(reportTXTFileWriter, "Traitement terminé de " + projectFiles.size() + " fichier(s)");
        // The text report is closed before the XML is serialized; every line was already flushed
        // by writeReportLine.
        reportTXTFileWriter.close();

        // The whole XML tree is written in one pass at the end, pretty-printed with four-space
        // indentation. An exception thrown during the run leaves the XML file created but empty,
        // while the text report keeps every flushed line.
        new XMLOutputter(Format.getPrettyFormat().setIndent("    ")).output(reportElement, reportXMLFileOutputStream);
        reportXMLFileOutputStream.close();

        // On a terminé, on quitte Talren. On ne signale pas d'erreur.
        Common.exit(0);
    }

    /**
     * Traite un projet lors de la validation
     * @param projectFile Le fichier contenant le projet à traiter
     * @param mainFrame La fenêtre mère
     * @param reportFileWriter Le <code>FileWriter</code> permettant d'écrire le rapport
     * @param projectElement L'élément JDOM représentant le projet dans le rapport XML
     * @param i L'indice courant
     * @param projectFileCount Le nombre de projets à traiter
     * @param equalityPredicate Prédicat permettant de tester l'égalité de deux valeurs
     * @param situationCount Le nombre de situations totales traitées
     * @param anomalyCount Le nombre d'anomalies constatées
     */
    private static void performProjectFile(File projectFile, MainFrame mainFrame, FileWriter reportFileWriter, Element projectElement, int i, int projectFileCount, DoublePredicate equalityPredicate, AtomicInteger situationCount, AtomicInteger anomalyCount) throws Exception {
        // Créer une copie du fichier à traiter
        String absolutePath = projectFile.getAbsolutePath();
        // Builds the copy path by cutting the last four characters, the length of ".t6p", and
        // appending ".tmpcopy.t6p". For a file named Slope.T6P the copy is Slope.tmpcopy.t6p in
        // the same folder. The cut relies on each listed file ending with that four-character
        // extension in some letter case, which the filter ensures.
        File copy = new File(absolutePath.substring(0, absolutePath.length() - ".t6p".length()) + ".tmpcopy" + ".t6p"); // NOI18N
        // The original file is never recalculated or saved. Its stored results serve as the
        // reference and only the copy receives new results, so a failed copy ends this project as
        // NOK before anything is opened.
        if (!Tools.copyFile(projectFile, copy)) {
            writeReportLine(reportFileWriter, "Impossible de créer une copie de " + absolutePath);
            projectElement.getAttribute("status").setValue("NOK");
            projectElement.setText("raison=impossible de créer une copie du projet");
            anomalyCount.incrementAndGet();
            return;
        }

        // Ouvrir et charger en arrière-plan les résultats de chaque situation, puis fermer le projet. On garde ensuite
        // les résultats chargés en mémoire.
        mainFrame.openProject(projectFile, true);
        // A null project after openProject marks a failed opening. The reference results cannot be
        // read, so the project is reported NOK with its reason and one anomaly.
        if (ProjectUtils.getProject().isNull()) {
            writeReportLine(reportFileWriter, "Impossible d'ouvrir le fichier d'origine " + absolutePath + " pour lire les résultats de référence");
            projectElement.getAttribute("status").setValue("NOK");
            projectElement.setText("raison=impossible d'ouvrir le projet");
            anomalyCount.incrementAndGet();
            return;
        }

        // Attendre que le chargement des résultats soit terminé
        try {
            // Polls every 10 ms until the background loader reports it has finished, because the
            // snapshot below only keeps situations whose result files are already loaded. There is
            // no timeout, so a loader that never terminates keeps the run waiting here.
            while (!mainFrame.getBackgroundResultLoader().hasTerminated()) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            // Ne doit pas arriver !!! On retourne
            return;
        }

        // Charger en mémoire les résultats de calcul à partir des fichiers
        Map<Integer, ResultSet> resultSets = new HashMap<>();
        // Snapshots the reference values of each situation into a ResultSet keyed by its serial
        // number, before the original is closed. The comparers later find a situation's reference
        // by that same serial, so the copy's situations must carry the serials of the original's.
        for (Stage stage : ProjectUtils.getProject().getStages()) {
            for (Situation situation : stage.getSituations()) {
                // Ne pas traiter une situation non calculable ou qui n'a pas de résultats
                if (situation.isValidForCalculation(false) && situation.resultFilesExist() && situation.areResultFilesLoaded()) {
                    // A situation left out of this map, because it was not calculable, had no
                    // result files or had none loaded, is later reported as lacking reference
                    // results rather than being compared. A duplicate serial would keep only the
                    // last ResultSet.
                    resultSets.put(situation.getSerial(), new ResultSet(situation));
                }
            }
        }

        // Fermer le projet
        mainFrame.closeProject(true);

        // i is zero-based, so the first of five projects prints (1/5).
        writeReportLine(reportFileWriter, "Ouverture de la copie du fichier " + absolutePath + " (" + (i+1) + "/" + projectFileCount + ")...");
        // Messages raised while opening the copy are echoed into the text report, indented by four
        // spaces, so warnings about the file appear next to its results.
        Sequence<OpeningMessage> openingMessages = mainFrame.openProject(copy, true);
        for (OpeningMessage openingMessage : openingMessages) {
            writeReportLine(reportFileWriter, "    " + Tools.convertToPretty(openingMessage.getMessage()));
        }

        // Reopening the copy can fail independently of the first opening; the reference snapshot
        // gathered above is then dropped with the local map.
        if (ProjectUtils.getProject().isNull()) {
            writeReportLine(reportFileWriter, "Impossible d'ouvrir la copie du fichier " + absolutePath);
            projectElement.getAttribute("status").setValue("NOK");
            projectElement.setText("raison=impossible d'ouvrir la copie du projet");
            anomalyCount.incrementAndGet();
            return;
        }

        // An IllegalStateException anywhere in the situation loop, the save or the close skips the
        // remaining situations and the blank line without any report entry. The copy is still
        // deleted afterwards.
        try {
            for (Stage stage : ProjectUtils.getProject().getStages()) {
                for (Situation situation : stage.getSituations()) {
                    // Every situation is counted, including ones that turn out not to be
                    // calculable, so caseCount equals the number of case elements written.
                    situationCount.incrementAndGet();
                    Element caseElement = new Element("case");
                    // Names use one-based positions: the second situation of the first stage
                    // becomes "Phase 1 Situation 2". indexOf2 is looked up again for each message,
                    // so names follow list position rather than serial numbers.
                    caseElement.setAttribute("name", "Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1) + " Situation " + (stage.getSituations().indexOf2(situation) + 1));
                    caseElement.setAttribute("status", "OK");
                    projectElement.addContent(caseElement);
                    // The same calculability test with false was used when building the reference
                    // snapshot. A situation that passes here but had no loaded reference results
                    // reaches performSituation and is reported there as missing its reference.
                    if (situation.isValidForCalculation(false)) {
                        performSituation(situation, resultSets, reportFileWriter, caseElement, anomalyCount, equalityPredicate);
                        // A project becomes NOK as soon as any of its cases is NOK, and its status
                        // is never reset to OK afterwards.
                        if (caseElement.getAttributeValue("status").equals("NOK")) {
                            projectElement.getAttribute("status").setValue("NOK");
                        }
                    } else {
                        // A non-calculable situation is neither recomputed nor compared. It counts
                        // as one anomaly and marks both its case and its project NOK.
                        writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1) + " Situation " + (stage.getSituations().indexOf2(situation) + 1) + " : Non calculable !");
                        caseElement.getAttribute("status").setValue("NOK");
                        caseElement.setText("raison=non calculable");
                        projectElement.getAttribute("status").setValue("NOK");
                        anomalyCount.incrementAndGet();
                    }
                }
            }

            // Saving writes the recomputed results into the temporary copy only. The copy is
            // deleted just below, so the original project keeps its stored results for the next
            // run.
            mainFrame.saveProject();
            mainFrame.closeProject();

            // A blank line separates projects in the text report.
            writeReportLine(reportFileWriter, "");
        } catch (IllegalStateException ignored /* Ne doit pas arriver ! */) {
        }

        // Supprimer le fichier temporaire
        try {
            // File.delete returns false rather than throwing, so each failure waits 10 ms and
            // retries. The attempt with j equal to 999 is the last, so after 1000 attempts,
            // roughly ten seconds, the copy is left on disk and the run goes on.
            for (int j = 0; ; j++) {
                if (copy.delete()) {
                    break;
                }
                Thread.sleep(10);
                if (j == 999) {
                    // Abandonner la suppression, cela évitera le plantage
                    break;
                }
            }
        } catch (InterruptedException ignored) {
        }
    }

/**
     * Traite une situation lors de la validation
     * @param situation La situation à traiter
     * @param resultSets La map des résultats de référence
     * @param reportFileWriter Le <code>FileWriter</code> permettant d'écrire le rapport
     * @param caseElement L'élément JDOM représentant la situation dans le rapport
     * @param anomalyCount Le nombre d'anomalies constatées
     * @param equalityPredicate Prédicat permettant de tester l'égalité de deux valeurs
     */
    private static void performSituation(
        Situation situation,
        Map<Integer, ResultSet> resultSets,
        FileWriter reportFileWriter,
        Element caseElement,
        AtomicInteger anomalyCount,
        DoublePredicate equalityPredicate) throws Exception {
        // The stage is kept only to build the one-based position strings of the report lines.
        Stage stage = situation.getStage();

        // Si la situation est un calcul mur, effacer les diagrammes de poussée existants puis ses combinaisons
        final boolean wallPossible = stage.getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        // A wall calculation needs both a project-wide wall calculation type and a situation whose
        // own wall type reports itself as a wall calculation. Only then are the earth pressure
        // diagrams and wall combinations cleared, before the recomputation tasks.
        final boolean wallCalculation = wallPossible && situation.getWallStabilityCalculationType().isWallCalculation();
        if (wallCalculation) {
            situation.clearWallEarthPressureDiagrams();
            situation.clearWallCombinations();
        }

        // Préparer les fichiers d'entrée correspondant à la situation et les envoyer au noyau
        new TaskDialog(EndMode.ALWAYS_CLOSE,
            new InputFileWritingTask(situation, true),
            new KernelTask(situation, true));

        // The reference set is looked up by serial after the input-writing task and the kernel
        // task were given to a TaskDialog, in that order, with EndMode.ALWAYS_CLOSE; the dialog
        // instance is not kept. A null lookup means the original had no loaded results for this
        // situation.
        ResultSet resultSet = resultSets.get(situation.getSerial());
        if (resultSet != null) {
            // Situation calculée (non mur)
            if (!wallCalculation) {
                // Cas stabilité globale, sinon cas poussée
                if (situation.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE) {
                    // Any analysis other than EARTH_PRESSURE is treated as global stability, so
                    // another ParametricalAnalysis value would be compared through its critical
                    // failure surface.
                    performGlobalStabilitySituation(situation, resultSet, reportFileWriter, caseElement, anomalyCount, equalityPredicate);
                } else {
                    performEarthPressureSituation(situation, resultSet, reportFileWriter, caseElement, anomalyCount, equalityPredicate);
                }
            // Situation calculée (mur)
            } else {
                // Cas calcul local
                if (situation.getWallStabilityCalculationType() == WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION) {
                    // Wall calculations split into two comparers. LOCAL_EXTERNAL_CALCULATION
                    // compares whole-wall resultants, action torsors and combination checks; every
                    // other wall type goes to the block-by-block internal comparer.
                    performLocalExternalStabilitySituation(situation, resultSet, reportFileWriter, caseElement, anomalyCount, equalityPredicate);
                } else {
                    performInternalStabilitySituation(situation, resultSet, reportFileWriter, caseElement, anomalyCount, equalityPredicate);
                }
            }
        // Résultats de référence indisponibles
        } else {
            // Reaching here means the situation was calculable in the copy but absent from the
            // snapshot map. One anomaly is counted and the case gets the reason text.
            writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1) + " Situation " + (stage.getSituations().indexOf2(situation) + 1) + " : Résultats de référence indisponibles !");
            caseElement.getAttribute("status").setValue("NOK");
            caseElement.setText("raison=résultats de référence indisponibles");
            anomalyCount.incrementAndGet();
        }
    }

    /**
     * Accepts folders, so that listFiles keeps them for recursion, and files whose name ends with
     * .t6p in any letter case. Locale.ROOT keeps the lowercase conversion independent of the
     * user's locale.
     */
    private static final FileFilter T6P_FILE_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // Names like a.T6P and a.t6p both match. A folder named x.t6p matches through
            // isDirectory and is searched into rather than opened.
            return pathname.isDirectory() || pathname.getName().toLowerCase(Locale.ROOT).endsWith(".t6p");
        }
    };


  /**
   * Simulates a global stability situation with possibility to compare new result with an older one.
   * 
   * @param situation the global stability situation
   * @param bResultSet the case to test
   * @param reportFileWriter the filewriter
   * @param caseElement the case XML element
   * @param anomalyCount the anomaly count
   * @param testPreds the predicate telling whether an error is small enough to count as equal
   * @throws Exception if an error occurs
   */
  private static void performGlobalStabilitySituation(Situation situation,
                                                      ResultSet bResultSet,
                                                      FileWriter reportFileWriter,
                                                      Element caseElement,
                                                      AtomicInteger anomalyCount,
                                                      DoublePredicate testPreds) throws Exception {
    Stage stage = situation.getStage();
    StabilityResultManager srm = situation.getStabilityResultManager();

    // The reference values are all read from the snapshot first, whatever the method. Fields that
    // do not apply get a zero error below without being compared, so their stored values never
    // affect the verdict.
    double xprRef = bResultSet.getXpr();
    double xRef = bResultSet.getX();
    double yprRef = bResultSet.getYpr();
    double yRef = bResultSet.getY();
    double mmotRef = bResultSet.getMmot();
    double fsolRef = bResultSet.getFsol();
    double fsurchRef = bResultSet.getFsurch();
    double ftotalRef = bResultSet.getFtotal();
    double angcentreRef = bResultSet.getAngcentre();
    double rRef = bResultSet.getR();
    double lambdaRef = bResultSet.getLambda();
    double muRef = bResultSet.getMu();
    // Surface number and calculation time are integers and go through the int overloads. The
    // surface number is reported without an error or status.
    int numberRef = bResultSet.getCriticalSurfaceNumber();
    int calculationTimeRef = bResultSet.getCalculationTime();

    // Current results must exist, be loaded and include a critical failure surface. Otherwise the
    // situation is NOK with the reason that current results are unavailable, and no value lines
    // are written.
    if (situation.resultFilesExist() && situation.areResultFilesLoaded() && srm.getCriticalFailureSurface() != null) {
      // current values
      double xpr = situation.getCalculationMethod().isYieldDesign() ? ((FailureSpiral) srm.getCriticalFailureSurface()).getPole().getX() : 0.;
      // Circle centre coordinates, and the radius below, apply only to slice methods with a
      // circular surface type, where the surface is cast to FailureCircle. Every other case uses
      // 0.
      double x = (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType().isCircular())
                ? ((FailureCircle) srm.getCriticalFailureSurface()).getCenter().getX()
                : 0.;
      double ypr = situation.getCalculationMethod().isYieldDesign() ? ((FailureSpiral) srm.getCriticalFailureSurface()).getPole().getY() : 0.;
      double y = (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType().isCircular())
                ? ((FailureCircle) srm.getCriticalFailureSurface()).getCenter().getY()
                : 0.;
      // The driving moment is 0 when the method is not yield design and either uses PERTURBATIONS
      // or has a non-circular surface. Otherwise it comes from the spiral for yield design, or
      // from the circle for a circular method other than PERTURBATIONS.
      double mmot = (!situation.getCalculationMethod().isYieldDesign() && (situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS || !situation.getFailureSurfaceType().isCircular())) ? 0. : situation.getCalculationMethod().isYieldDesign()
                                                                                                                                                                                                                                                          ? ((FailureSpiral) srm.getCriticalFailureSurface()).getDrivingMoment()
                                                                                                                                                                                                                                                          : ((FailureCircle) srm.getCriticalFailureSurface()).getDrivingMoment();
      // Soil and load factors are zeroed only for one case, a circular PERTURBATIONS calculation;
      // the total factor below is always read from the surface.
      double fsol = (!situation.getCalculationMethod().isYieldDesign() && situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS && situation.getFailureSurfaceType().isCircular())
                ? 0.
                : srm.getCriticalFailureSurface().getSoilF();
      double fsurch = (!situation.getCalculationMethod().isYieldDesign() && situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS && situation.getFailureSurfaceType().isCircular())
                ? 0.
                : srm.getCriticalFailureSurface().getLoadF();
      double ftotal = srm.getCriticalFailureSurface().getTotalF();
      double angcentre = situation.getCalculationMethod().isYieldDesign() ? ((FailureSpiral) srm.getCriticalFailureSurface()).getCenterAngle()
                : 0.;
      double r = (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType().isCircular())
                ? ((FailureCircle) srm.getCriticalFailureSurface()).getRadius()
                : 0.;
      // Lambda and mu exist only for PERTURBATIONS and are read through SlicedFailureSurface;
      // other methods use 0.
      double lambda = situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS
                ? ((SlicedFailureSurface) srm.getCriticalFailureSurface()).getLambda()
                : 0.;
      double mu = situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS
                ? ((SlicedFailureSurface) srm.getCriticalFailureSurface()).getMu()
                : 0.;
      // The critical surface number is only reported; it takes no part in the verdict or in the
      // maximum error.
      int number = srm.getCriticalFailureSurface().getSurfaceNumber();
      int calculationTime = srm.getLastCalculationTime();

      // calculate errors
      double xprError = situation.getCalculationMethod().isYieldDesign() ? calculateError(xprRef, xpr) : 0.;
      // Each error is computed only under the same condition that gave its value meaning, and is 0
      // otherwise. With a non-negative threshold a 0 error always passes and never raises the
      // maximum, so inapplicable values cannot make a case fail.
      double xError = (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType().isCircular()) ? calculateError(xRef, x)
                : 0.;
      double yprError = situation.getCalculationMethod().isYieldDesign() ? calculateError(yprRef, ypr) : 0.;
      double yError = (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType().isCircular()) ? calculateError(yRef, y)
                : 0.;
      // The moment error mirrors the condition on the value: it is computed for yield design and
      // for circular methods other than PERTURBATIONS only.
      double mmotError = (!situation.getCalculationMethod().isYieldDesign() && (situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS || !situation.getFailureSurfaceType().isCircular())) ? 0.
                                                                                                                                                                                    : calculateError(mmotRef, mmot);
      double fsolError = (!situation.getCalculationMethod().isYieldDesign() && situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS && situation.getFailureSurfaceType().isCircular())
                ? 0.
                : calculateError(fsolRef, fsol);
      double fsurchError = (!situation.getCalculationMethod().isYieldDesign() && situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS && situation.getFailureSurfaceType().isCircular())
                ? 0.
                : calculateError(fsurchRef, fsurch);
      // The total factor error is computed for every method, and it appears in every branch of the
      // verdict.
      double ftotalError = calculateError(ftotalRef, ftotal);
      double angcentreError = situation.getCalculationMethod().isYieldDesign() ? calculateError(angcentreRef, angcentre) : 0.;
      double rError = (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType().isCircular()) ? calculateError(rRef, r)
                : 0.;
      double lambdaError = situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS ? calculateError(lambdaRef, lambda) : 0.;
      double muError = situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS ? calculateError(muRef, mu) : 0.;
      calculateError(calculationTimeRef, calculationTime);

      // status of case
      boolean nonEqualityCriterion =
                situation.getCalculationMethod().isYieldDesign() ? !testPreds.test(xprError)
                                                                             || !testPreds.test(yprError)
                                                                             || !testPreds.test(mmotError)
                                                                             || !testPreds.test(fsolError)
                                                                             || !testPreds.test(fsurchError)
                                                                             || !testPreds.test(ftotalError)
                                                                             || !testPreds.test(angcentreError) : situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS ? situation.getFailureSurfaceType().isCircular()
                                                                                                                                                                                                        ? !testPreds.test(xError)
                                                                                                                                                                                                                  || !testPreds.test(yError)
                                                                                                                                                                                                                  || !testPreds.test(ftotalError)
                                                                                                                                                                                                                  || !testPreds.test(rError)
                                                                                                                                                                                                                  || !testPreds.test(lambdaError)
                                                                                                                                                                                                                  || !testPreds.test(muError)
                                                                                                                                                                                                        : !testPreds.test(fsolError)
                                                                                                                                                                                                                  || !testPreds.test(fsurchError)
                                                                                                                                                                                                                  || !testPreds.test(ftotalError)
                                                                                                                                                                                                                  || !testPreds.test(lambdaError)
                                                                                                                                                                                                                  || !testPreds.test(muError) : situation.getFailureSurfaceType().isCircular()
                                                                                                                                                                                                                                                                                ? !testPreds.test(xError)
                                                                                                                                                                                                                                                                                          || !testPreds.test(yError)
                                                                                                                                                                                                                                                                                          || !testPreds.test(mmotError)
                                                                                                                                                                                                                                                                                          || !testPreds.test(fsolError)
                                                                                                                                                                                                                                                                                          || !testPreds.test(fsurchError)
                                                                                                                                                                                                                                                                                          || !testPreds.test(ftotalError)
                                                                                                                                                                                                                                                                                          || !testPreds.test(rError)
                                                                                                                                                                                                                                                                                : !testPreds.test(fsolError)
                                                                                                                                                                                                                                                                                          || !testPreds.test(fsurchError)
                                                                                                                                                                                                                                                                                          || !testPreds.test(ftotalError);

      // The verdict checks only the errors that matter for the method. Yield design checks pole X
      // and Y, moment, soil, load and total factors and centre angle. Circular PERTURBATIONS
      // checks centre X and Y, total factor, radius, lambda and mu; non-circular PERTURBATIONS
      // checks soil, load and total factors, lambda and mu. Other methods check centre, moment,
      // the three factors and radius when circular, and only the three factors when not. One error
      // above tolerance marks the case NOK.
      if (nonEqualityCriterion) {
        // The verdict line is written before the value lines, so in the text report each
        // situation's details follow its outcome.
        writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1)
                                          + " Situation "
                                          + (stage.getSituations().indexOf2(situation) + 1)
                                          + " : Résultats différents !");
        // One anomaly is counted per case, whatever the number of values out of tolerance.
        caseElement.getAttribute("status").setValue("NOK"); //$NON-NLS-1$
        caseElement.setText("raison=résultats différents");//$NON-NLS-1$
        anomalyCount.incrementAndGet();
      } else {
        writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1)
                                          + " Situation "
                                          + (stage.getSituations().indexOf2(situation) + 1)
                                          + " : Ok");
      }

      // process reporting of each result value
      processValueReporting("Fmin",
                            ftotalRef,
                            ftotal,
                            PropertyPanelUtils::getSafetyCoefficientFormatter,
                            ftotalError,
                            testPreds,
                            reportFileWriter,
                            caseElement);
      // XF is reported for yield design only, as a single current value. This overload passes NaN
      // as reference, so no reference, error or status appears, and the safety coefficient
      // formatter is chosen from the value itself.
      if (situation.getCalculationMethod().isYieldDesign())
        processValueReporting("XF",
                              situation.getXF(),
                              PropertyPanelUtils::getSafetyCoefficientFormatter,
                              reportFileWriter,
                              caseElement);
      // This condition is the exact complement of the one that zeroed Fsol and Fsurch, so both
      // factors are printed only when they carry a computed value.
      if (situation.getCalculationMethod().isYieldDesign() || situation.getCalculationMethod() != CalculationMethod.PERTURBATIONS || !situation.getFailureSurfaceType().isCircular()) {
        processValueReporting("Fsol",
                              fsolRef,
                              fsol,
                              PropertyPanelUtils::getSafetyCoefficientFormatter,
                              fsolError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
        processValueReporting("Fsurch",
                              fsurchRef,
                              fsurch,
                              PropertyPanelUtils::getSafetyCoefficientFormatter,
                              fsurchError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
      }
      // Ftotal prints the same reference, current value and error already printed under the name
      // Fmin.
      processValueReporting("Ftotal",
                            ftotalRef,
                            ftotal,
                            PropertyPanelUtils::getSafetyCoefficientFormatter,
                            ftotalError,
                            testPreds,
                            reportFileWriter,
                            caseElement);
      // Printed when the moment was read from a surface: yield design, or a circular method other
      // than PERTURBATIONS. Because && binds tighter than ||, the second part reads as one
      // combined condition.
      if (situation.getCalculationMethod().isYieldDesign() || situation.getCalculationMethod() != CalculationMethod.PERTURBATIONS && situation.getFailureSurfaceType().isCircular()) {
        processValueReporting("Mmot",
                              mmotRef,
                              mmot,
                              GUIFactory.DECIMAL_FORMATTER_000,
                              mmotError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
      }
      // The centre angle and the pole coordinates below are yield-design outputs. The radius and
      // centre coordinates are printed for circular slice methods, matching the conditions used to
      // read them.
      if (situation.getCalculationMethod().isYieldDesign()) {
        processValueReporting("Angcentre",
                              angcentreRef,
                              angcentre,
                              PropertyPanel.ANGLE_FORMATTER,
                              angcentreError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
      }
      if (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType().isCircular()) {
        processValueReporting("R",
                              rRef,
                              r,
                              PropertyPanel.METER_FORMATTER,
                              rError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
      }
      if (situation.getCalculationMethod().isYieldDesign()) {
        processValueReporting("Xp",
                              xprRef,
                              xpr,
                              PropertyPanel.METER_FORMATTER,
                              xprError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
      }
      if (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType().isCircular()) {
        processValueReporting("X",
                              xRef,
                              x,
                              PropertyPanel.METER_FORMATTER,
                              xError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
      }
      if (situation.getCalculationMethod().isYieldDesign()) {
        processValueReporting("Yp",
                              yprRef,
                              ypr,
                              PropertyPanel.METER_FORMATTER,
                              yprError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
      }
      if (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType().isCircular()) {
        processValueReporting("Y",
                              yRef,
                              y,
                              PropertyPanel.METER_FORMATTER,
                              yError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
      }
      // Lambda and mu are printed with three decimals, for PERTURBATIONS only.
      if (situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS) {
        processValueReporting("Lambda",
                              lambdaRef,
                              lambda,
                              GUIFactory.DECIMAL_FORMATTER_000,
                              lambdaError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
        processValueReporting("Mu",
                              muRef,
                              mu,
                              GUIFactory.DECIMAL_FORMATTER_000,
                              muError,
                              testPreds,
                              reportFileWriter,
                              caseElement);
      }
      // Uses the int overload without an error, so the two surface numbers appear side by side
      // with no error column and no XML status.
      processValueReporting("Numéro de surface",
                            numberRef,
                            number,
                            reportFileWriter,
                            caseElement);
      // The maximum covers all twelve errors, including those forced to 0 for this method, which
      // cannot raise it. For example, errors of 0, 0.4 and 2.5 give 2.5, written with the
      // two-decimal formatter.
      double maxError = Tools.max(xprError,
                                  xError,
                                  yprError,
                                  yError,
                                  mmotError,
                                  fsolError,
                                  fsurchError,
                                  ftotalError,
                                  angcentreError,
                                  rError,
                                  lambdaError,
                                  muError);
      caseElement.setAttribute("maxError",//$NON-NLS-1$
                               GUIFactory.DECIMAL_FORMATTER_00.format(maxError));
    } else {
      // Missing current results, or a missing critical surface, count one anomaly. No maxError
      // attribute is set on the case in this branch.
      writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1)
                                        + " Situation "
                                        + (stage.getSituations().indexOf2(situation) + 1)
                                        + " : Résultats actuels indisponibles !");
      caseElement.getAttribute("status").setValue("NOK"); //$NON-NLS-1$
      caseElement.setText("raison=résultats actuels indisponibles");//$NON-NLS-1$
      anomalyCount.incrementAndGet();
    }
  }

  /**
   * Simulates an earth pressure situation with possibility to compare new result with an older one.
   * 
   * @param situation the earth pressure situation
   * @param bResultSet the case to test
   * @param reportFileWriter the filewriter
   * @param caseElement the case XML element
   * @param anomalyCount the anomaly count
   * @param testPreds the predicate telling whether an error is small enough to count as equal
   * @throws Exception if an error occurs
   */
  private static void performEarthPressureSituation(Situation situation,
                                                    ResultSet bResultSet,
                                                    FileWriter reportFileWriter,
                                                    Element caseElement,
                                                    AtomicInteger anomalyCount,
                                                    DoublePredicate testPreds) throws Exception {
    Stage stage = situation.getStage();
    StabilityResultManager srm = situation.getStabilityResultManager();

    // Earth pressure compares only the resultant: its magnitude, its angle and the X and Y of its
    // application point, read from the snapshot.
    double resultantValueRef = bResultSet.getResultantValue();
    double resultantAngleRef = bResultSet.getResultantAngle();
    double resultantXRef = bResultSet.getResultantX();
    double resultantYRef = bResultSet.getResultantY();
    int calculationTimeRef = bResultSet.getCalculationTime();

    // Unlike the global stability check, no critical surface is required here; the resultant point
    // is read directly from the result manager.
    if (situation.resultFilesExist() && situation.areResultFilesLoaded()) {
      // current values
      double resultantValue = srm.getResultantValue();
      double resultantAngle = srm.getResultantAngle();
      double resultantX = srm.getResultantPoint().getX();
      double resultantY = srm.getResultantPoint().getY();
      int calculationTime = srm.getLastCalculationTime();

      // calculate errors
      double resultantValueError = calculateError(resultantValueRef, resultantValue);
      double resultantAngleError = calculateError(resultantAngleRef, resultantAngle);
      double resultantXError = calculateError(resultantXRef, resultantX);
      double resultantYError = calculateError(resultantYRef, resultantY);
      calculateError(calculationTimeRef, calculationTime);

      // status of case
      boolean nonEqualityCriterion = !testPreds.test(resultantValueError)
                                              || !testPreds.test(resultantAngleError)
                                              || !testPreds.test(resultantXError)
                                              || !testPreds.test(resultantYError);

      // Any of the four errors above tolerance marks the case NOK and counts a single anomaly.
      if (nonEqualityCriterion) {
        writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1)
                                          + " Situation "
                                          + (stage.getSituations().indexOf2(situation) + 1)
                                          + " : Résultats différents !");
        caseElement.getAttribute("status").setValue("NOK"); //$NON-NLS-1$
        caseElement.setText("raison=résultats différents");//$NON-NLS-1$
        anomalyCount.incrementAndGet();
      } else {
        writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1)
                                          + " Situation "
                                          + (stage.getSituations().indexOf2(situation) + 1)
                                          + " : Ok");
      }

      // process reporting of each result value
      processValueReporting("Résultante valeur",
                            resultantValueRef,
                            resultantValue,
                            GUIFactory.DECIMAL_FORMATTER_000,
                            resultantValueError,
                            testPreds,
                            reportFileWriter,
                            caseElement);
      processValueReporting("Résultante angle",
                            resultantAngleRef,
                            resultantAngle,
                            PropertyPanel.ANGLE_FORMATTER,
                            resultantAngleError,
                            testPreds,
                            reportFileWriter,
                            caseElement);
      processValueReporting("Résultante X",
                            resultantXRef,
                            resultantX,
                            PropertyPanel.METER_FORMATTER,
                            resultantXError,
                            testPreds,
                            reportFileWriter,
                            caseElement);
      processValueReporting("Résultante Y",
                            resultantYRef,
                            resultantY,
                            PropertyPanel.METER_FORMATTER,
                            resultantYError,
                            testPreds,
                            reportFileWriter,
                            caseElement);

      // maxError is the largest of the four errors. With a magnitude error of 0.2 and a point X
      // error of 1.1, the case records 1.1 in two-decimal format.
      double maxError = Tools.max(resultantValueError,
                                  resultantAngleError,
                                  resultantXError,
                                  resultantYError);
      caseElement.setAttribute("maxError",//$NON-NLS-1$
                               GUIFactory.DECIMAL_FORMATTER_00.format(maxError));
    } else {
      writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1)
                                        + " Situation "
                                        + (stage.getSituations().indexOf2(situation) + 1)
                                        + " : Résultats actuels indisponibles !");
      caseElement.getAttribute("status").setValue("NOK"); //$NON-NLS-1$
      caseElement.setText("raison=résultats actuels indisponibles");//$NON-NLS-1$
      anomalyCount.incrementAndGet();
    }
  }


    /**
     * Compares a local external wall calculation on three levels. First come eight fixed
     * resultants, each with Vk, Hk and an application point. Then come per-action torsors for
     * three action groups, keyed by action identifier, and per-combination checks keyed by
     * combination identifier. A group whose identifier set differs from the reference is not
     * compared value by value; it marks the case NOK and gets a #NOK# explanatory line instead.
     */
    private static void performLocalExternalStabilitySituation(Situation situation, ResultSet resultSet,
            FileWriter reportFileWriter, Element caseElement, AtomicInteger anomalyCount,
            DoublePredicate equalityPredicate) throws Exception {
        Stage stage = situation.getStage();
        StabilityResultManager stabilityResultManager = situation.getStabilityResultManager();
        // Each fixed resultant contributes four reference values, two force components and the X
        // and Y of its application point, for 32 scalars in all.
        double wmVkRef = resultSet.getWmVk();
        double wmHkRef = resultSet.getWmHk();
        double wmXRef = resultSet.getWmX();
        double wmYRef = resultSet.getWmY();
        double wsVkRef = resultSet.getWsVk();
        double wsHkRef = resultSet.getWsHk();
        double wsXRef = resultSet.getWsX();
        double wsYRef = resultSet.getWsY();
        double wsaVkRef = resultSet.getWsaVk();
        double wsaHkRef = resultSet.getWsaHk();
        double wsaXRef = resultSet.getWsaX();
        double wsaYRef = resultSet.getWsaY();
        double pwVkRef = resultSet.getPwVk();
        double pwHkRef = resultSet.getPwHk();
        double pwXRef = resultSet.getPwX();
        double pwYRef = resultSet.getPwY();
        double pwaVkRef = resultSet.getPwaVk();
        double pwaHkRef = resultSet.getPwaHk();
        double pwaXRef = resultSet.getPwaX();
        double pwaYRef = resultSet.getPwaY();
        double paVkRef = resultSet.getPaVk();
        double paHkRef = resultSet.getPaHk();
        double paXRef = resultSet.getPaX();
        double paYRef = resultSet.getPaY();
        double pbVkRef = resultSet.getPbVk();
        double pbHkRef = resultSet.getPbHk();
        double pbXRef = resultSet.getPbX();
        double pbYRef = resultSet.getPbY();
        double pwbaseVkRef = resultSet.getPwbaseVk();
        double pwbaseHkRef = resultSet.getPwbaseHk();
        double pwbaseXRef = resultSet.getPwbaseX();
        double pwbaseYRef = resultSet.getPwbaseY();
        // Reference torsors are spread over five maps that share one key set, the action
        // identifier. The loop fills all five together, so checking the key set of one map is
        // enough later.
        Map<Integer, Double> hkawRefMap = new HashMap<>();
        Map<Integer, Double> vkawRefMap = new HashMap<>();
        Map<Integer, Double> mkawRefMap = new HashMap<>();
        Map<Integer, Double> xawRefMap = new HashMap<>();
        Map<Integer, Double> yawRefMap = new HashMap<>();
        for (int identifier : resultSet.getWallActionIdentifiers()) {
            hkawRefMap.put(identifier, resultSet.getHkaw(identifier));
            vkawRefMap.put(identifier, resultSet.getVkaw(identifier));
            mkawRefMap.put(identifier, resultSet.getMkaw(identifier));
            xawRefMap.put(identifier, resultSet.getXaw(identifier));
            yawRefMap.put(identifier, resultSet.getYaw(identifier));
        }
        // Near and far actions follow the same five-map layout as wall actions, each group with
        // its own identifier list from the snapshot.
        Map<Integer, Double> hkanRefMap = new HashMap<>();
        Map<Integer, Double> vkanRefMap = new HashMap<>();
        Map<Integer, Double> mkanRefMap = new HashMap<>();
        Map<Integer, Double> xanRefMap = new HashMap<>();
        Map<Integer, Double> yanRefMap = new HashMap<>();
        for (int identifier : resultSet.getNearActionIdentifiers()) {
            hkanRefMap.put(identifier, resultSet.getHkan(identifier));
            vkanRefMap.put(identifier, resultSet.getVkan(identifier));
            mkanRefMap.put(identifier, resultSet.getMkan(identifier));
            xanRefMap.put(identifier, resultSet.getXan(identifier));
            yanRefMap.put(identifier, resultSet.getYan(identifier));
        }
        Map<Integer, Double> hkafRefMap = new HashMap<>();
        Map<Integer, Double> vkafRefMap = new HashMap<>();
        Map<Integer, Double> mkafRefMap = new HashMap<>();
        Map<Integer, Double> xafRefMap = new HashMap<>();
        Map<Integer, Double> yafRefMap = new HashMap<>();
        for (int identifier : resultSet.getFarActionIdentifiers()) {
            hkafRefMap.put(identifier, resultSet.getHkaf(identifier));
            vkafRefMap.put(identifier, resultSet.getVkaf(identifier));
            mkafRefMap.put(identifier, resultSet.getMkaf(identifier));
            xafRefMap.put(identifier, resultSet.getXaf(identifier));
            yafRefMap.put(identifier, resultSet.getYaf(identifier));
        }
        // Eighteen per-combination maps are kept. The first fifteen are filled for every
        // combination, and the last three hold values that are compared only for ultimate limit
        // state combinations.
        Map<Integer, Double> hdecRefMap = new HashMap<>();
        Map<Integer, Double> vdecRefMap = new HashMap<>();
        Map<Integer, Double> mdecRefMap = new HashMap<>();
        Map<Integer, Double> xecRefMap = new HashMap<>();
        Map<Integer, Double> yecRefMap = new HashMap<>();
        Map<Integer, Double> hdcRefMap = new HashMap<>();
        Map<Integer, Double> vdcRefMap = new HashMap<>();
        Map<Integer, Double> mdcRefMap = new HashMap<>();
        Map<Integer, Double> xcRefMap = new HashMap<>();
        Map<Integer, Double> ycRefMap = new HashMap<>();
        Map<Integer, Double> rvdcRefMap = new HashMap<>();
        Map<Integer, Double> uflcRefMap = new HashMap<>();
        Map<Integer, Double> ebcRefMap = new HashMap<>();
        Map<Integer, Double> elimcRefMap = new HashMap<>();
        Map<Integer, Double> ufrcRefMap = new HashMap<>();
        Map<Integer, Double> rhdcRefMap = new HashMap<>();
        Map<Integer, Double> rpdcRefMap = new HashMap<>();
        Map<Integer, Double> ufscRefMap = new HashMap<>();
        // The reference side reads all eighteen values for every combination, including the three
        // used only at ultimate limit state. The current side stores those three only for ULS
        // combinations, so lookups into them stay limited to ULS ones.
        for (int identifier : resultSet.getCombinationIdentifiers()) {
            hdecRefMap.put(identifier, resultSet.getHdec(identifier));
            vdecRefMap.put(identifier, resultSet.getVdec(identifier));
            mdecRefMap.put(identifier, resultSet.getMdec(identifier));
            xecRefMap.put(identifier, resultSet.getXec(identifier));
            yecRefMap.put(identifier, resultSet.getYec(identifier));
            hdcRefMap.put(identifier, resultSet.getHdc(identifier));
            vdcRefMap.put(identifier, resultSet.getVdc(identifier));
            mdcRefMap.put(identifier, resultSet.getMdc(identifier));
            xcRefMap.put(identifier, resultSet.getXc(identifier));
            ycRefMap.put(identifier, resultSet.getYc(identifier));
            rvdcRefMap.put(identifier, resultSet.getRvdc(identifier));
            uflcRefMap.put(identifier, resultSet.getUflc(identifier));
            ebcRefMap.put(identifier, resultSet.getEbc(identifier));
            elimcRefMap.put(identifier, resultSet.getElimc(identifier));
            ufrcRefMap.put(identifier, resultSet.getUfrc(identifier));
            rhdcRefMap.put(identifier, resultSet.getRhdc(identifier));
            rpdcRefMap.put(identifier, resultSet.getRpdc(identifier));
            ufscRefMap.put(identifier, resultSet.getUfsc(identifier));
        }
        int calculationTimeRef = resultSet.getCalculationTime();
        // Current values are gathered only when result files exist and are loaded. Otherwise the
        // whole comparison is skipped and the case is NOK for unavailable current results.
        if (situation.resultFilesExist() && situation.areResultFilesLoaded()) {
            // X and Y are read from each application point unconditionally, so every resultant
            // must provide a point object.
            double wmVk = stabilityResultManager.getWmVk();
            double wmHk = stabilityResultManager.getWmHk();
            double wmX = stabilityResultManager.getWmApplicationPoint().getX();
            double wmY = stabilityResultManager.getWmApplicationPoint().getY();
            double wsVk = stabilityResultManager.getWsVk();
            double wsHk = stabilityResultManager.getWsHk();
            double wsX = stabilityResultManager.getWsApplicationPoint().getX();
            double wsY = stabilityResultManager.getWsApplicationPoint().getY();
            double wsaVk = stabilityResultManager.getWsaVk();
            double wsaHk = stabilityResultManager.getWsaHk();
            double wsaX = stabilityResultManager.getWsaApplicationPoint().getX();
            double wsaY = stabilityResultManager.getWsaApplicationPoint().getY();
            double pwVk = stabilityResultManager.getPwVk();
            double pwHk = stabilityResultManager.getPwHk();
            double pwX = stabilityResultManager.getPwApplicationPoint().getX();
            double pwY = stabilityResultManager.getPwApplicationPoint().getY();
            double pwaVk = stabilityResultManager.getPwaVk();
            double pwaHk = stabilityResultManager.getPwaHk();
            double pwaX = stabilityResultManager.getPwaApplicationPoint().getX();
            double pwaY = stabilityResultManager.getPwaApplicationPoint().getY();
            double paVk = stabilityResultManager.getPaVk();
            double paHk = stabilityResultManager.getPaHk();
            double paX = stabilityResultManager.getPaApplicationPoint().getX();
            double paY = stabilityResultManager.getPaApplicationPoint().getY();
            double pbVk = stabilityResultManager.getPbVk();
            double pbHk = stabilityResultManager.getPbHk();
            double pbX = stabilityResultManager.getPbApplicationPoint().getX();
            double pbY = stabilityResultManager.getPbApplicationPoint().getY();
            double pwbaseVk = stabilityResultManager.getPwbaseVk();
            double pwbaseHk = stabilityResultManager.getPwbaseHk();
            double pwbaseX = stabilityResultManager.getPwbaseApplicationPoint().getX();
            double pwbaseY = stabilityResultManager.getPwbaseApplicationPoint().getY();
            // Current torsors are keyed by the identifier of their action. If two torsors shared
            // an identifier, the later one would overwrite the earlier in every map.
            Map<Integer, Double> hkawMap = new HashMap<>();
            Map<Integer, Double> vkawMap = new HashMap<>();
            Map<Integer, Double> mkawMap = new HashMap<>();
            Map<Integer, Double> xawMap = new HashMap<>();
            Map<Integer, Double> yawMap = new HashMap<>();
            for (WallLoadTorsor wallTorsor : stabilityResultManager.getWallLoadTorsors()) {
                hkawMap.put(wallTorsor.getAction().getIdentifier(), wallTorsor.getHk());
                vkawMap.put(wallTorsor.getAction().getIdentifier(), wallTorsor.getVk());
                mkawMap.put(wallTorsor.getAction().getIdentifier(), wallTorsor.getMk());
                xawMap.put(wallTorsor.getAction().getIdentifier(), wallTorsor.getX());
                yawMap.put(wallTorsor.getAction().getIdentifier(), wallTorsor.getY());
            }
            Map<Integer, Double> hkanMap = new HashMap<>();
            Map<Integer, Double> vkanMap = new HashMap<>();
            Map<Integer, Double> mkanMap = new HashMap<>();
            Map<Integer, Double> xanMap = new HashMap<>();
            Map<Integer, Double> yanMap = new HashMap<>();
            for (WallLoadTorsor nearTorsor : stabilityResultManager.getNearLoadTorsors()) {
                hkanMap.put(nearTorsor.getAction().getIdentifier(), nearTorsor.getHk());
                vkanMap.put(nearTorsor.getAction().getIdentifier(), nearTorsor.getVk());
                mkanMap.put(nearTorsor.getAction().getIdentifier(), nearTorsor.getMk());
                xanMap.put(nearTorsor.getAction().getIdentifier(), nearTorsor.getX());
                yanMap.put(nearTorsor.getAction().getIdentifier(), nearTorsor.getY());
            }
            Map<Integer, Double> hkafMap = new HashMap<>();
            Map<Integer, Double> vkafMap = new HashMap<>();
            Map<Integer, Double> mkafMap = new HashMap<>();
            Map<Integer, Double> xafMap = new HashMap<>();
            Map<Integer, Double> yafMap = new HashMap<>();
            for (WallLoadTorsor farTorsor : stabilityResultManager.getFarLoadTorsors()) {
                hkafMap.put(farTorsor.getAction().getIdentifier(), farTorsor.getHk());
                vkafMap.put(farTorsor.getAction().getIdentifier(), farTorsor.getVk());
                mkafMap.put(farTorsor.getAction().getIdentifier(), farTorsor.getMk());
                xafMap.put(farTorsor.getAction().getIdentifier(), farTorsor.getX());
                yafMap.put(farTorsor.getAction().getIdentifier(), farTorsor.getY());
            }
            Map<Integer, Double> hdecMap = new HashMap<>();
            Map<Integer, Double> vdecMap = new HashMap<>();
            Map<Integer, Double> mdecMap = new HashMap<>();
            Map<Integer, Double> xecMap = new HashMap<>();
            Map<Integer, Double> yecMap = new HashMap<>();
            Map<Integer, Double> hdcMap = new HashMap<>();
            Map<Integer, Double> vdcMap = new HashMap<>();
            Map<Integer, Double> mdcMap = new HashMap<>();
            Map<Integer, Double> xcMap = new HashMap<>();
            Map<Integer, Double> ycMap = new HashMap<>();
            Map<Integer, Double> rvdcMap = new HashMap<>();
            Map<Integer, Double> uflcMap = new HashMap<>();
            Map<Integer, Double> ebcMap = new HashMap<>();
            Map<Integer, Double> elimcMap = new HashMap<>();
            Map<Integer, Double> ufrcMap = new HashMap<>();
            Map<Integer, Double> rhdcMap = new HashMap<>();
            Map<Integer, Double> rpdcMap = new HashMap<>();
            Map<Integer, Double> ufscMap = new HashMap<>();
            // Combination results are keyed by the identifier of their combination, so reference
            // and current entries pair by identifier and not by list position.
            for (CombinationResult1 result : stabilityResultManager.getCombinationResults()) {
                hdecMap.put(result.getCombination().getIdentifier(), result.getHde());
                vdecMap.put(result.getCombination().getIdentifier(), result.getVde());
                mdecMap.put(result.getCombination().getIdentifier(), result.getMde());
                xecMap.put(result.getCombination().getIdentifier(), result.getXe());
                yecMap.put(result.getCombination().getIdentifier(), result.getYe());
                hdcMap.put(result.getCombination().getIdentifier(), result.getHd());
                vdcMap.put(result.getCombination().getIdentifier(), result.getVd());
                mdcMap.put(result.getCombination().getIdentifier(), result.getMd());
                xcMap.put(result.getCombination().getIdentifier(), result.getX());
                ycMap.put(result.getCombination().getIdentifier(), result.getY());
                rvdcMap.put(result.getCombination().getIdentifier(), result.getRvd());
                uflcMap.put(result.getCombination().getIdentifier(), result.getUfLifting());
                ebcMap.put(result.getCombination().getIdentifier(), result.getEb());
                elimcMap.put(result.getCombination().getIdentifier(), result.getElim());
                ufrcMap.put(result.getCombination().getIdentifier(), result.getUfReversal());
                // Resistance values and the sliding factor are stored only for ultimate limit
                // state combinations; other combinations have no entry in these three maps.
                if (result.getCombination().getLimitState() == LimitState.ULTIMATE_LIMIT_STATE) {
                    rhdcMap.put(result.getCombination().getIdentifier(), result.getRhd());
                    rpdcMap.put(result.getCombination().getIdentifier(), result.getRpd());
                    ufscMap.put(result.getCombination().getIdentifier(), result.getUfSliding());
                }
            }
            int calculationTime = stabilityResultManager.getLastCalculationTime();
            // Every fixed resultant is compared unconditionally. calculateError returns a
            // percentage capped at 100: a reference Vk of 200 against 204 gives 2.
            double wmVkError = calculateError(wmVkRef, wmVk);
            double wmHkError = calculateError(wmHkRef, wmHk);
            double wmXError = calculateError(wmXRef, wmX);
            double wmYError = calculateError(wmYRef, wmY);
            double wsVkError = calculateError(wsVkRef, wsVk);
            double wsHkError = calculateError(wsHkRef, wsHk);
            double wsXError = calculateError(wsXRef, wsX);
            double wsYError = calculateError(wsYRef, wsY);
            double wsaVkError = calculateError(wsaVkRef, wsaVk);
            double wsaHkError = calculateError(wsaHkRef, wsaHk);
            double wsaXError = calculateError(wsaXRef, wsaX);
            double wsaYError = calculateError(wsaYRef, wsaY);
            double pwVkError = calculateError(pwVkRef, pwVk);
            double pwHkError = calculateError(pwHkRef, pwHk);
            double pwXError = calculateError(pwXRef, pwX);
            double pwYError = calculateError(pwYRef, pwY);
            double pwaVkError = calculateError(pwaVkRef, pwaVk);
            double pwaHkError = calculateError(pwaHkRef, pwaHk);
            double pwaXError = calculateError(pwaXRef, pwaX);
            double pwaYError = calculateError(pwaYRef, pwaY);
            double paVkError = calculateError(paVkRef, paVk);
            double paHkError = calculateError(paHkRef, paHk);
            double paXError = calculateError(paXRef, paX);
            double paYError = calculateError(paYRef, paY);
            double pbVkError = calculateError(pbVkRef, pbVk);
            double pbHkError = calculateError(pbHkRef, pbHk);
            double pbXError = calculateError(pbXRef, pbX);
            double pbYError = calculateError(pbYRef, pbY);
            double pwbaseVkError = calculateError(pwbaseVkRef, pwbaseVk);
            double pwbaseHkError = calculateError(pwbaseHkRef, pwbaseHk);
            double pwbaseXError = calculateError(pwbaseXRef, pwbaseX);
            double pwbaseYError = calculateError(pwbaseYRef, pwbaseY);
            // Identifier sets are compared as sorted int arrays, so order does not matter:
            // reference {3, 1} and current {1, 3} match, while {1, 3} and {1, 2, 3} do not. Only
            // the Hk map is checked because the five maps of a group share their keys.
            boolean awIdentifiersIdentical = Arrays.equals(hkawRefMap.keySet().stream().mapToInt(Integer::intValue).sorted().toArray(),
                    hkawMap.keySet().stream().mapToInt(Integer::intValue).sorted().toArray());
            Map<Integer, Double> hkawErrorMap = new HashMap<>();
            Map<Integer, Double> vkawErrorMap = new HashMap<>();
            Map<Integer, Double> mkawErrorMap = new HashMap<>();
            Map<Integer, Double> xawErrorMap = new HashMap<>();
            Map<Integer, Double> yawErrorMap = new HashMap<>();
            // Errors are computed only when the sets match. This ensures that every get below
            // finds an entry, so no null is unboxed to double. With differing sets, the group's
            // error maps stay empty.
            if (awIdentifiersIdentical) {
                for (WallLoadTorsor wallTorsor : stabilityResultManager.getWallLoadTorsors()) {
                    double hkawRef = hkawRefMap.get(wallTorsor.getAction().getIdentifier());
                    double hkaw = hkawMap.get(wallTorsor.getAction().getIdentifier());
                    hkawErrorMap.put(wallTorsor.getAction().getIdentifier(), calculateError(hkawRef, hkaw));
                    double vkawRef = vkawRefMap.get(wallTorsor.getAction().getIdentifier());
                    double vkaw = vkawMap.get(wallTorsor.getAction().getIdentifier());
                    vkawErrorMap.put(wallTorsor.getAction().getIdentifier(), calculateError(vkawRef, vkaw));
                    double mkawRef = mkawRefMap.get(wallTorsor.getAction().getIdentifier());
                    double mkaw = mkawMap.get(wallTorsor.getAction().getIdentifier());
                    mkawErrorMap.put(wallTorsor.getAction().getIdentifier(), calculateError(mkawRef, mkaw));
                    double xawRef = xawRefMap.get(wallTorsor.getAction().getIdentifier());
                    double xaw = xawMap.get(wallTorsor.getAction().getIdentifier());
                    xawErrorMap.put(wallTorsor.getAction().getIdentifier(), calculateError(xawRef, xaw));
                    double yawRef = yawRefMap.get(wallTorsor.getAction().getIdentifier());
                    double yaw = yawMap.get(wallTorsor.getAction().getIdentifier());
                    yawErrorMap.put(wallTorsor.getAction().getIdentifier(), calculateError(yawRef, yaw));
                }
            }
            // Near actions get the same set check and per-identifier errors as wall actions.
            boolean anIdentifiersIdentical = Arrays.equals(hkanRefMap.keySet().stream().mapToInt(Integer::intValue).sorted().toArray(),
                    hkanMap.keySet().stream().mapToInt(Integer::intValue).sorted().toArray());
            Map<Integer, Double> hkanErrorMap = new HashMap<>();
            Map<Integer, Double> vkanErrorMap = new HashMap<>();
            Map<Integer, Double> mkanErrorMap = new HashMap<>();
            Map<Integer, Double> xanErrorMap = new HashMap<>();
            Map<Integer, Double> yanErrorMap = new HashMap<>();
            if (anIdentifiersIdentical) {
                for (WallLoadTorsor nearTorsor : stabilityResultManager.getNearLoadTorsors()) {
                    double hkanRef = hkanRefMap.get(nearTorsor.getAction().getIdentifier());
                    double hkan = hkanMap.get(nearTorsor.getAction().getIdentifier());
                    hkanErrorMap.put(nearTorsor.getAction().getIdentifier(), calculateError(hkanRef, hkan));
                    double vkanRef = vkanRefMap.get(nearTorsor.getAction().getIdentifier());
                    double vkan = vkanMap.get(nearTorsor.getAction().getIdentifier());
                    vkanErrorMap.put(nearTorsor.getAction().getIdentifier(), calculateError(vkanRef, vkan));
                    double mkanRef = mkanRefMap.get(nearTorsor.getAction().getIdentifier());
                    double mkan = mkanMap.get(nearTorsor.getAction().getIdentifier());
                    mkanErrorMap.put(nearTorsor.getAction().getIdentifier(), calculateError(mkanRef, mkan));
                    double xanRef = xanRefMap.get(nearTorsor.getAction().getIdentifier());
                    double xan = xanMap.get(nearTorsor.getAction().getIdentifier());
                    xanErrorMap.put(nearTorsor.getAction().getIdentifier(), calculateError(xanRef, xan));
                    double yanRef = yanRefMap.get(nearTorsor.getAction().getIdentifier());
                    double yan = yanMap.get(nearTorsor.getAction().getIdentifier());
                    yanErrorMap.put(nearTorsor.getAction().getIdentifier(), calculateError(yanRef, yan));
                }
            }
            // Far actions repeat the check. Each of the three action groups and the combinations
            // is judged on its own, so one mismatching group does not stop the others from being
            // compared.
            boolean afIdentifiersIdentical = Arrays.equals(hkafRefMap.keySet().stream().mapToInt(Integer::intValue).sorted().toArray(),
                    hkafMap.keySet().stream().mapToInt(Integer::intValue).sorted().toArray());
            Map<Integer, Double> hkafErrorMap = new HashMap<>();
            Map<Integer, Double> vkafErrorMap = new HashMap<>();
            Map<Integer, Double> mkafErrorMap = new HashMap<>();
            Map<Integer, Double> xafErrorMap = new HashMap<>();
            Map<Integer, Double> yafErrorMap = new HashMap<>();
            if (afIdentifiersIdentical) {
                for (WallLoadTorsor farTorsor : stabilityResultManager.getFarLoadTorsors()) {
                    double hkafRef = hkafRefMap.get(farTorsor.getAction().getIdentifier());
                    double hkaf = hkafMap.get(farTorsor.getAction().getIdentifier());
                    hkafErrorMap.put(farTorsor.getAction().getIdentifier(), calculateError(hkafRef, hkaf));
                    double vkafRef = vkafRefMap.get(farTorsor.getAction().getIdentifier());
                    double vkaf = vkafMap.get(farTorsor.getAction().getIdentifier());
                    vkafErrorMap.put(farTorsor.getAction().getIdentifier(), calculateError(vkafRef, vkaf));
                    double mkafRef = mkafRefMap.get(farTorsor.getAction().getIdentifier());
                    double mkaf = mkafMap.get(farTorsor.getAction().getIdentifier());
                    mkafErrorMap.put(farTorsor.getAction().getIdentifier(), calculateError(mkafRef, mkaf));
                    double xafRef = xafRefMap.get(farTorsor.getAction().getIdentifier());
                    double xaf = xafMap.get(farTorsor.getAction().getIdentifier());
                    xafErrorMap.put(farTorsor.getAction().getIdentifier(), calculateError(xafRef, xaf));
                    double yafRef = yafRefMap.get(farTorsor.getAction().getIdentifier());
                    double yaf = yafMap.get(farTorsor.getAction().getIdentifier());
                    yafErrorMap.put(farTorsor.getAction().getIdentifier(), calculateError(yafRef, yaf));
                }
            }
            // Combinations are matched on the keys of the Hde maps. The ULS-only maps are not
            // checked separately, because their keys follow the limit state of each combination.
            boolean cIdentifiersIdentical = Arrays.equals(hdecRefMap.keySet().stream().mapToInt(Integer::intValue).sorted().toArray(),
                    hdecMap.keySet().stream().mapToInt(Integer::intValue).sorted().toArray());
            Map<Integer, Double> hdecErrorMap = new HashMap<>();
            Map<Integer, Double> vdecErrorMap = new HashMap<>();
            Map<Integer, Double> mdecErrorMap = new HashMap<>();
            Map<Integer, Double> xecErrorMap = new HashMap<>();
            Map<Integer, Double> yecErrorMap = new HashMap<>();
            Map<Integer, Double> hdcErrorMap = new HashMap<>();
            Map<Integer, Double> vdcErrorMap = new HashMap<>();
            Map<Integer, Double> mdcErrorMap = new HashMap<>();
            Map<Integer, Double> xcErrorMap = new HashMap<>();
            Map<Integer, Double> ycErrorMap = new HashMap<>();
            Map<Integer, Double> rvdcErrorMap = new HashMap<>();
            Map<Integer, Double> uflcErrorMap = new HashMap<>();
            Map<Integer, Double> ebcErrorMap = new HashMap<>();
            Map<Integer, Double> elimcErrorMap = new HashMap<>();
            Map<Integer, Double> ufrcErrorMap = new HashMap<>();
            Map<Integer, Double> rhdcErrorMap = new HashMap<>();
            Map<Integer, Double> rpdcErrorMap = new HashMap<>();
            Map<Integer, Double> ufscErrorMap = new HashMap<>();
            if (cIdentifiersIdentical) {
                for (CombinationResult1 result : stabilityResultManager.getCombinationResults()) {
                    double hdecRef = hdecRefMap.get(result.getCombination().getIdentifier());
                    double hdec = hdecMap.get(result.getCombination().getIdentifier());
                    hdecErrorMap.put(result.getCombination().getIdentifier(), calculateError(hdecRef, hdec));
                    double vdecRef = vdecRefMap.get(result.getCombination().getIdentifier());
                    double vdec = vdecMap.get(result.getCombination().getIdentifier());
                    vdecErrorMap.put(result.getCombination().getIdentifier(), calculateError(vdecRef, vdec));
                    double mdecRef = mdecRefMap.get(result.getCombination().getIdentifier());
                    double mdec = mdecMap.get(result.getCombination().getIdentifier());
                    mdecErrorMap.put(result.getCombination().getIdentifier(), calculateError(mdecRef, mdec));
                    double xecRef = xecRefMap.get(result.getCombination().getIdentifier());
                    double xec = xecMap.get(result.getCombination().getIdentifier());
                    xecErrorMap.put(result.getCombination().getIdentifier(), calculateError(xecRef, xec));
                    double yecRef = yecRefMap.get(result.getCombination().getIdentifier());
                    double yec = yecMap.get(result.getCombination().getIdentifier());
                    yecErrorMap.put(result.getCombination().getIdentifier(), calculateError(yecRef, yec));
                    double hdcRef = hdcRefMap.get(result.getCombination().getIdentifier());
                    double hdc = hdcMap.get(result.getCombination().getIdentifier());
                    hdcErrorMap.put(result.getCombination().getIdentifier(), calculateError(hdcRef, hdc));
                    double vdcRef = vdcRefMap.get(result.getCombination().getIdentifier());
                    double vdc = vdcMap.get(result.getCombination().getIdentifier());
                    vdcErrorMap.put(result.getCombination().getIdentifier(), calculateError(vdcRef, vdc));
                    double mdcRef = mdcRefMap.get(result.getCombination().getIdentifier());
                    double mdc = mdcMap.get(result.getCombination().getIdentifier());
                    mdcErrorMap.put(result.getCombination().getIdentifier(), calculateError(mdcRef, mdc));
                    double xcRef = xcRefMap.get(result.getCombination().getIdentifier());
                    double xc = xcMap.get(result.getCombination().getIdentifier());
                    xcErrorMap.put(result.getCombination().getIdentifier(), calculateError(xcRef, xc));
                    double ycRef = ycRefMap.get(result.getCombination().getIdentifier());
                    double yc = ycMap.get(result.getCombination().getIdentifier());
                    ycErrorMap.put(result.getCombination().getIdentifier(), calculateError(ycRef, yc));
                    double rvdcRef = rvdcRefMap.get(result.getCombination().getIdentifier());
                    double rvdc = rvdcMap.get(result.getCombination().getIdentifier());
                    rvdcErrorMap.put(result.getCombination().getIdentifier(), calculateError(rvdcRef, rvdc));
                    double uflcRef = uflcRefMap.get(result.getCombination().getIdentifier());
                    double uflc = uflcMap.get(result.getCombination().getIdentifier());
                    uflcErrorMap.put(result.getCombination().getIdentifier(), calculateError(uflcRef, uflc));
                    double ebcRef = ebcRefMap.get(result.getCombination().getIdentifier());
                    double ebc = ebcMap.get(result.getCombination().getIdentifier());
                    ebcErrorMap.put(result.getCombination().getIdentifier(), calculateError(ebcRef, ebc));
                    double elimcRef = elimcRefMap.get(result.getCombination().getIdentifier());
                    double elimc = elimcMap.get(result.getCombination().getIdentifier());
                    elimcErrorMap.put(result.getCombination().getIdentifier(), calculateError(elimcRef, elimc));
                    double ufrcRef = ufrcRefMap.get(result.getCombination().getIdentifier());
                    double ufrc = ufrcMap.get(result.getCombination().getIdentifier());
                    ufrcErrorMap.put(result.getCombination().getIdentifier(), calculateError(ufrcRef, ufrc));
                    // The limit state read here is that of the current combination. The matching
                    // reference entry exists because the reference maps hold every combination,
                    // whatever its state.
                    if (result.getCombination().getLimitState() == LimitState.ULTIMATE_LIMIT_STATE) {
                        double rhdcRef = rhdcRefMap.get(result.getCombination().getIdentifier());
                        double rhdc = rhdcMap.get(result.getCombination().getIdentifier());
                        rhdcErrorMap.put(result.getCombination().getIdentifier(), calculateError(rhdcRef, rhdc));
                        double rpdcRef = rpdcRefMap.get(result.getCombination().getIdentifier());
                        double rpdc = rpdcMap.get(result.getCombination().getIdentifier());
                        rpdcErrorMap.put(result.getCombination().getIdentifier(), calculateError(rpdcRef, rpdc));
                        double ufscRef = ufscRefMap.get(result.getCombination().getIdentifier());
                        double ufsc = ufscMap.get(result.getCombination().getIdentifier());
                        ufscErrorMap.put(result.getCombination().getIdentifier(), calculateError(ufscRef, ufsc));
                    }
                }
            }
            calculateError(calculationTimeRef, calculationTime);
            // The verdict starts from the 32 fixed resultant errors. The groups below can only
            // turn it true, through |= or direct assignment, and never back to false.
            boolean nonEqualityCriterion = !equalityPredicate.test(wmVkError)
                    || !equalityPredicate.test(wmHkError)
                    || !equalityPredicate.test(wmXError)
                    || !equalityPredicate.test(wmYError)
                    || !equalityPredicate.test(wsVkError)
                    || !equalityPredicate.test(wsHkError)
                    || !equalityPredicate.test(wsXError)
                    || !equalityPredicate.test(wsYError)
                    || !equalityPredicate.test(wsaVkError)
                    || !equalityPredicate.test(wsaHkError)
                    || !equalityPredicate.test(wsaXError)
                    || !equalityPredicate.test(wsaYError)
                    || !equalityPredicate.test(pwVkError)
                    || !equalityPredicate.test(pwHkError)
                    || !equalityPredicate.test(pwXError)
                    || !equalityPredicate.test(pwYError)
                    || !equalityPredicate.test(pwaVkError)
                    || !equalityPredicate.test(pwaHkError)
                    || !equalityPredicate.test(pwaXError)
                    || !equalityPredicate.test(pwaYError)
                    || !equalityPredicate.test(paVkError)
                    || !equalityPredicate.test(paHkError)
                    || !equalityPredicate.test(paXError)
                    || !equalityPredicate.test(paYError)
                    || !equalityPredicate.test(pbVkError)
                    || !equalityPredicate.test(pbHkError)
                    || !equalityPredicate.test(pbXError)
                    || !equalityPredicate.test(pbYError)
                    || !equalityPredicate.test(pwbaseVkError)
                    || !equalityPredicate.test(pwbaseHkError)
                    || !equalityPredicate.test(pwbaseXError)
                    || !equalityPredicate.test(pwbaseYError);
            // Each group is walked over the current torsors. Here their identifiers equal the
            // reference ones, so every error map lookup finds its entry.
            if (awIdentifiersIdentical) {
                for (WallLoadTorsor wallTorsor : stabilityResultManager.getWallLoadTorsors()) {
                    // Within one torsor the || stops at the first failing component, but |= keeps
                    // the accumulated result, so each torsor can only add a failure.
                    nonEqualityCriterion |= !equalityPredicate.test(hkawErrorMap.get(wallTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(vkawErrorMap.get(wallTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(mkawErrorMap.get(wallTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(xawErrorMap.get(wallTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(yawErrorMap.get(wallTorsor.getAction().getIdentifier()));
                }
            } else {
                // A group whose identifiers differ from the reference fails the case outright,
                // since its values cannot be paired.
                nonEqualityCriterion = true;
            }
            if (anIdentifiersIdentical) {
                for (WallLoadTorsor nearTorsor : stabilityResultManager.getNearLoadTorsors()) {
                    nonEqualityCriterion |= !equalityPredicate.test(hkanErrorMap.get(nearTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(vkanErrorMap.get(nearTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(mkanErrorMap.get(nearTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(xanErrorMap.get(nearTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(yanErrorMap.get(nearTorsor.getAction().getIdentifier()));
                }
            } else {
                nonEqualityCriterion = true;
            }
            if (afIdentifiersIdentical) {
                for (WallLoadTorsor farTorsor : stabilityResultManager.getFarLoadTorsors()) {
                    nonEqualityCriterion |= !equalityPredicate.test(hkafErrorMap.get(farTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(vkafErrorMap.get(farTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(mkafErrorMap.get(farTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(xafErrorMap.get(farTorsor.getAction().getIdentifier()))
                            || !equalityPredicate.test(yafErrorMap.get(farTorsor.getAction().getIdentifier()));
                }
            } else {
                nonEqualityCriterion = true;
            }
            if (cIdentifiersIdentical) {
                for (CombinationResult1 result : stabilityResultManager.getCombinationResults()) {
                    nonEqualityCriterion |= !equalityPredicate.test(hdecErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(vdecErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(mdecErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(xecErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(yecErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(hdcErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(vdcErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(mdcErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(xcErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(ycErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(rvdcErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(uflcErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(ebcErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(elimcErrorMap.get(result.getCombination().getIdentifier()))
                            || !equalityPredicate.test(ufrcErrorMap.get(result.getCombination().getIdentifier()));
                    if (result.getCombination().getLimitState() == LimitState.ULTIMATE_LIMIT_STATE) {
                        nonEqualityCriterion |= !equalityPredicate.test(rhdcErrorMap.get(result.getCombination().getIdentifier()))
                                || !equalityPredicate.test(rpdcErrorMap.get(result.getCombination().getIdentifier()))
                                || !equalityPredicate.test(ufscErrorMap.get(result.getCombination().getIdentifier()));
                    }
                }
            } else {
                nonEqualityCriterion = true;
            }
            // A single verdict line and at most one anomaly are written, whatever the number of
            // failing values or groups.
            if (nonEqualityCriterion) {
                writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1)
                        + " Situation " + (stage.getSituations().indexOf2(situation) + 1)
                        + " : Résultats différents !");
                caseElement.getAttribute("status").setValue("NOK");
                caseElement.setText("raison=résultats différents");
                anomalyCount.incrementAndGet();
            } else {
                writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1)
                        + " Situation " + (stage.getSituations().indexOf2(situation) + 1)
                        + " : Ok");
            }
            // Force components use the zero-decimal formatter and application coordinates the
            // meter formatter. Every value line carries its error, and an OK or NOK status in the
            // XML.
            processValueReporting("WmVk", wmVkRef, wmVk, GUIFactory.DECIMAL_FORMATTER_0, wmVkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WmHk", wmHkRef, wmHk, GUIFactory.DECIMAL_FORMATTER_0, wmHkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WmX", wmXRef, wmX, PropertyPanel.METER_FORMATTER, wmXError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WmY", wmYRef, wmY, PropertyPanel.METER_FORMATTER, wmYError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WsVk", wsVkRef, wsVk, GUIFactory.DECIMAL_FORMATTER_0, wsVkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WsHk", wsHkRef, wsHk, GUIFactory.DECIMAL_FORMATTER_0, wsHkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WsX", wsXRef, wsX, PropertyPanel.METER_FORMATTER, wsXError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WsY", wsYRef, wsY, PropertyPanel.METER_FORMATTER, wsYError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WsaVk", wsaVkRef, wsaVk, GUIFactory.DECIMAL_FORMATTER_0, wsaVkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WsaHk", wsaHkRef, wsaHk, GUIFactory.DECIMAL_FORMATTER_0, wsaHkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WsaX", wsaXRef, wsaX, PropertyPanel.METER_FORMATTER, wsaXError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("WsaY", wsaYRef, wsaY, PropertyPanel.METER_FORMATTER, wsaYError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwVk", pwVkRef, pwVk, GUIFactory.DECIMAL_FORMATTER_0, pwVkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwHk", pwHkRef, pwHk, GUIFactory.DECIMAL_FORMATTER_0, pwHkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwX", pwXRef, pwX, PropertyPanel.METER_FORMATTER, pwXError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwY", pwYRef, pwY, PropertyPanel.METER_FORMATTER, pwYError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwaVk", pwaVkRef, pwaVk, GUIFactory.DECIMAL_FORMATTER_0, pwaVkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwaHk", pwaHkRef, pwaHk, GUIFactory.DECIMAL_FORMATTER_0, pwaHkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwaX", pwaXRef, pwaX, PropertyPanel.METER_FORMATTER, pwaXError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwaY", pwaYRef, pwaY, PropertyPanel.METER_FORMATTER, pwaYError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PaVk", paVkRef, paVk, GUIFactory.DECIMAL_FORMATTER_0, paVkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PaHk", paHkRef, paHk, GUIFactory.DECIMAL_FORMATTER_0, paHkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PaX", paXRef, paX, PropertyPanel.METER_FORMATTER, paXError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PaY", paYRef, paY, PropertyPanel.METER_FORMATTER, paYError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PbVk", pbVkRef, pbVk, GUIFactory.DECIMAL_FORMATTER_0, pbVkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PbHk", pbHkRef, pbHk, GUIFactory.DECIMAL_FORMATTER_0, pbHkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PbX", pbXRef, pbX, PropertyPanel.METER_FORMATTER, pbXError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PbY", pbYRef, pbY, PropertyPanel.METER_FORMATTER, pbYError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwbaseVk", pwbaseVkRef, pwbaseVk, GUIFactory.DECIMAL_FORMATTER_0, pwbaseVkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwbaseHk", pwbaseHkRef, pwbaseHk, GUIFactory.DECIMAL_FORMATTER_0, pwbaseHkError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwbaseX", pwbaseXRef, pwbaseX, PropertyPanel.METER_FORMATTER, pwbaseXError, equalityPredicate, reportFileWriter, caseElement);
            processValueReporting("PwbaseY", pwbaseYRef, pwbaseY, PropertyPanel.METER_FORMATTER, pwbaseYError, equalityPredicate, reportFileWriter, caseElement);
            // Wall action lines are labelled Am followed by the identifier and the component, such
            // as Am4-Hk. Near actions use Ap and far actions Aé.
            if (awIdentifiersIdentical) {
                for (WallLoadTorsor wallTorsor : stabilityResultManager.getWallLoadTorsors()) {
                    double hkawRef = hkawRefMap.get(wallTorsor.getAction().getIdentifier());
                    double hkaw = hkawMap.get(wallTorsor.getAction().getIdentifier());
                    double hkawError = hkawErrorMap.get(wallTorsor.getAction().getIdentifier());
                    processValueReporting("Am" + wallTorsor.getAction().getIdentifier() + "-Hk", hkawRef, hkaw, GUIFactory.DECIMAL_FORMATTER_0, hkawError, equalityPredicate, reportFileWriter, caseElement);
                    double vkawRef = vkawRefMap.get(wallTorsor.getAction().getIdentifier());
                    double vkaw = vkawMap.get(wallTorsor.getAction().getIdentifier());
                    double vkawError = vkawErrorMap.get(wallTorsor.getAction().getIdentifier());
                    processValueReporting("Am" + wallTorsor.getAction().getIdentifier() + "-Vk", vkawRef, vkaw, GUIFactory.DECIMAL_FORMATTER_0, vkawError, equalityPredicate, reportFileWriter, caseElement);
                    double mkawRef = mkawRefMap.get(wallTorsor.getAction().getIdentifier());
                    double mkaw = mkawMap.get(wallTorsor.getAction().getIdentifier());
                    double mkawError = mkawErrorMap.get(wallTorsor.getAction().getIdentifier());
                    processValueReporting("Am" + wallTorsor.getAction().getIdentifier() + "-Mk", mkawRef, mkaw, GUIFactory.DECIMAL_FORMATTER_0, mkawError, equalityPredicate, reportFileWriter, caseElement);
                    double xawRef = xawRefMap.get(wallTorsor.getAction().getIdentifier());
                    double xaw = xawMap.get(wallTorsor.getAction().getIdentifier());
                    double xawError = xawErrorMap.get(wallTorsor.getAction().getIdentifier());
                    processValueReporting("Am" + wallTorsor.getAction().getIdentifier() + "-X", xawRef, xaw, PropertyPanel.METER_FORMATTER, xawError, equalityPredicate, reportFileWriter, caseElement);
                    double yawRef = yawRefMap.get(wallTorsor.getAction().getIdentifier());
                    double yaw = yawMap.get(wallTorsor.getAction().getIdentifier());
                    double yawError = yawErrorMap.get(wallTorsor.getAction().getIdentifier());
                    processValueReporting("Am" + wallTorsor.getAction().getIdentifier() + "-Y", yawRef, yaw, PropertyPanel.METER_FORMATTER, yawError, equalityPredicate, reportFileWriter, caseElement);
                }
            } else {
                // When the sets differ, one explanatory line replaces the group's value lines. A
                // 150-space line receives the message at column 8 and the #NOK# marker at column
                // 0.
                StringBuilder stringBuilder = new StringBuilder(Stream.generate(() -> " ").limit(SPACE_SIZE).collect(Collectors.joining()));
                replaceString(stringBuilder, 8, "Impossible de comparer les résultats car les actions sur le mur sont différentes par rapport aux résultats de référence !");
                replaceString(stringBuilder, 0, ERROR_MESSAGE);
                writeReportLine(reportFileWriter, stringBuilder.toString());
            }
            if (anIdentifiersIdentical) {
                for (WallLoadTorsor nearTorsor : stabilityResultManager.getNearLoadTorsors()) {
                    double hkanRef = hkanRefMap.get(nearTorsor.getAction().getIdentifier());
                    double hkan = hkanMap.get(nearTorsor.getAction().getIdentifier());
                    double hkanError = hkanErrorMap.get(nearTorsor.getAction().getIdentifier());
                    processValueReporting("Ap" + nearTorsor.getAction().getIdentifier() + "-Hk", hkanRef, hkan, GUIFactory.DECIMAL_FORMATTER_0, hkanError, equalityPredicate, reportFileWriter, caseElement);
                    double vkanRef = vkanRefMap.get(nearTorsor.getAction().getIdentifier());
                    double vkan = vkanMap.get(nearTorsor.getAction().getIdentifier());
                    double vkanError = vkanErrorMap.get(nearTorsor.getAction().getIdentifier());
                    processValueReporting("Ap" + nearTorsor.getAction().getIdentifier() + "-Vk", vkanRef, vkan, GUIFactory.DECIMAL_FORMATTER_0, vkanError, equalityPredicate, reportFileWriter, caseElement);
                    double mkanRef = mkanRefMap.get(nearTorsor.getAction().getIdentifier());
                    double mkan = mkanMap.get(nearTorsor.getAction().getIdentifier());
                    double mkanError = mkanErrorMap.get(nearTorsor.getAction().getIdentifier());
                    processValueReporting("Ap" + nearTorsor.getAction().getIdentifier() + "-Mk", mkanRef, mkan, GUIFactory.DECIMAL_FORMATTER_0, mkanError, equalityPredicate, reportFileWriter, caseElement);
                    double xanRef = xanRefMap.get(nearTorsor.getAction().getIdentifier());
                    double xan = xanMap.get(nearTorsor.getAction().getIdentifier());
                    double xanError = xanErrorMap.get(nearTorsor.getAction().getIdentifier());
                    processValueReporting("Ap" + nearTorsor.getAction().getIdentifier() + "-X", xanRef, xan, PropertyPanel.METER_FORMATTER, xanError, equalityPredicate, reportFileWriter, caseElement);
                    double yanRef = yanRefMap.get(nearTorsor.getAction().getIdentifier());
                    double yan = yanMap.get(nearTorsor.getAction().getIdentifier());
                    double yanError = yanErrorMap.get(nearTorsor.getAction().getIdentifier());
                    processValueReporting("Ap" + nearTorsor.getAction().getIdentifier() + "-Y", yanRef, yan, PropertyPanel.METER_FORMATTER, yanError, equalityPredicate, reportFileWriter, caseElement);
                }
            } else {
                StringBuilder stringBuilder = new StringBuilder(Stream.generate(() -> " ").limit(SPACE_SIZE).collect(Collectors.joining()));
                replaceString(stringBuilder, 8, "Impossible de comparer les résultats car les actions proches sont différentes par rapport aux résultats de référence !");
                replaceString(stringBuilder, 0, ERROR_MESSAGE);
                writeReportLine(reportFileWriter, stringBuilder.toString());
            }
            if (afIdentifiersIdentical) {
                for (WallLoadTorsor farTorsor : stabilityResultManager.getFarLoadTorsors()) {
                    double hkafRef = hkafRefMap.get(farTorsor.getAction().getIdentifier());
                    double hkaf = hkafMap.get(farTorsor.getAction().getIdentifier());
                    double hkafError = hkafErrorMap.get(farTorsor.getAction().getIdentifier());
                    processValueReporting("Aé" + farTorsor.getAction().getIdentifier() + "-Hk", hkafRef, hkaf, GUIFactory.DECIMAL_FORMATTER_0, hkafError, equalityPredicate, reportFileWriter, caseElement);
                    double vkafRef = vkafRefMap.get(farTorsor.getAction().getIdentifier());
                    double vkaf = vkafMap.get(farTorsor.getAction().getIdentifier());
                    double vkafError = vkafErrorMap.get(farTorsor.getAction().getIdentifier());
                    processValueReporting("Aé" + farTorsor.getAction().getIdentifier() + "-Vk", vkafRef, vkaf, GUIFactory.DECIMAL_FORMATTER_0, vkafError, equalityPredicate, reportFileWriter, caseElement);
                    double mkafRef = mkafRefMap.get(farTorsor.getAction().getIdentifier());
                    double mkaf = mkafMap.get(farTorsor.getAction().getIdentifier());
                    double mkafError = mkafErrorMap.get(farTorsor.getAction().getIdentifier());
                    processValueReporting("Aé" + farTorsor.getAction().getIdentifier() + "-Mk", mkafRef, mkaf, GUIFactory.DECIMAL_FORMATTER_0, mkafError, equalityPredicate, reportFileWriter, caseElement);
                    double xafRef = xafRefMap.get(farTorsor.getAction().getIdentifier());
                    double xaf = xafMap.get(farTorsor.getAction().getIdentifier());
                    double xafError = xafErrorMap.get(farTorsor.getAction().getIdentifier());
                    processValueReporting("Aé" + farTorsor.getAction().getIdentifier() + "-X", xafRef, xaf, PropertyPanel.METER_FORMATTER, xafError, equalityPredicate, reportFileWriter, caseElement);
                    double yafRef = yafRefMap.get(farTorsor.getAction().getIdentifier());
                    double yaf = yafMap.get(farTorsor.getAction().getIdentifier());
                    double yafError = yafErrorMap.get(farTorsor.getAction().getIdentifier());
                    processValueReporting("Aé" + farTorsor.getAction().getIdentifier() + "-Y", yafRef, yaf, PropertyPanel.METER_FORMATTER, yafError, equalityPredicate, reportFileWriter, caseElement);
                }
            } else {
                StringBuilder stringBuilder = new StringBuilder(Stream.generate(() -> " ").limit(SPACE_SIZE).collect(Collectors.joining()));
                replaceString(stringBuilder, 8, "Impossible de comparer les résultats car les actions éloignées sont différentes par rapport aux résultats de référence !");
                replaceString(stringBuilder, 0, ERROR_MESSAGE);
                writeReportLine(reportFileWriter, stringBuilder.toString());
            }
            if (cIdentifiersIdentical) {
                for (CombinationResult1 result : stabilityResultManager.getCombinationResults()) {
                    double hdecRef = hdecRefMap.get(result.getCombination().getIdentifier());
                    double hdec = hdecMap.get(result.getCombination().getIdentifier());
                    double hdecError = hdecErrorMap.get(result.getCombination().getIdentifier());
                    // Combination lines are labelled C followed by the identifier and the value,
                    // such as C2-Hde. The three Uf factors use two decimals, and Eb and Elim use
                    // three.
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Hde", hdecRef, hdec, GUIFactory.DECIMAL_FORMATTER_0, hdecError, equalityPredicate, reportFileWriter, caseElement);
                    double vdecRef = vdecRefMap.get(result.getCombination().getIdentifier());
                    double vdec = vdecMap.get(result.getCombination().getIdentifier());
                    double vdecError = vdecErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Vde", vdecRef, vdec, GUIFactory.DECIMAL_FORMATTER_0, vdecError, equalityPredicate, reportFileWriter, caseElement);
                    double mdecRef = mdecRefMap.get(result.getCombination().getIdentifier());
                    double mdec = mdecMap.get(result.getCombination().getIdentifier());
                    double mdecError = mdecErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Mde", mdecRef, mdec, GUIFactory.DECIMAL_FORMATTER_0, mdecError, equalityPredicate, reportFileWriter, caseElement);
                    double xecRef = xecRefMap.get(result.getCombination().getIdentifier());
                    double xec = xecMap.get(result.getCombination().getIdentifier());
                    double xecError = xecErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Xe", xecRef, xec, PropertyPanel.METER_FORMATTER, xecError, equalityPredicate, reportFileWriter, caseElement);
                    double yecRef = yecRefMap.get(result.getCombination().getIdentifier());
                    double yec = yecMap.get(result.getCombination().getIdentifier());
                    double yecError = yecErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Ye", yecRef, yec, PropertyPanel.METER_FORMATTER, yecError, equalityPredicate, reportFileWriter, caseElement);
                    double hdcRef = hdcRefMap.get(result.getCombination().getIdentifier());
                    double hdc = hdcMap.get(result.getCombination().getIdentifier());
                    double hdcError = hdcErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Hd", hdcRef, hdc, GUIFactory.DECIMAL_FORMATTER_0, hdcError, equalityPredicate, reportFileWriter, caseElement);
                    double vdcRef = vdcRefMap.get(result.getCombination().getIdentifier());
                    double vdc = vdcMap.get(result.getCombination().getIdentifier());
                    double vdcError = vdcErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Vd", vdcRef, vdc, GUIFactory.DECIMAL_FORMATTER_0, vdcError, equalityPredicate, reportFileWriter, caseElement);
                    double mdcRef = mdcRefMap.get(result.getCombination().getIdentifier());
                    double mdc = mdcMap.get(result.getCombination().getIdentifier());
                    double mdcError = mdcErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Md", mdcRef, mdc, GUIFactory.DECIMAL_FORMATTER_0, mdcError, equalityPredicate, reportFileWriter, caseElement);
                    double xcRef = xcRefMap.get(result.getCombination().getIdentifier());
                    double xc = xcMap.get(result.getCombination().getIdentifier());
                    double xcError = xcErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-X", xcRef, xc, PropertyPanel.METER_FORMATTER, xcError, equalityPredicate, reportFileWriter, caseElement);
                    double ycRef = ycRefMap.get(result.getCombination().getIdentifier());
                    double yc = ycMap.get(result.getCombination().getIdentifier());
                    double ycError = ycErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Y", ycRef, yc, PropertyPanel.METER_FORMATTER, ycError, equalityPredicate, reportFileWriter, caseElement);
                    double rvdcRef = rvdcRefMap.get(result.getCombination().getIdentifier());
                    double rvdc = rvdcMap.get(result.getCombination().getIdentifier());
                    double rvdcError = rvdcErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Rvd", rvdcRef, rvdc, GUIFactory.DECIMAL_FORMATTER_0, rvdcError, equalityPredicate, reportFileWriter, caseElement);
                    double uflcRef = uflcRefMap.get(result.getCombination().getIdentifier());
                    double uflc = uflcMap.get(result.getCombination().getIdentifier());
                    double uflcError = uflcErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Ufp", uflcRef, uflc, GUIFactory.DECIMAL_FORMATTER_00, uflcError, equalityPredicate, reportFileWriter, caseElement);
                    double ebcRef = ebcRefMap.get(result.getCombination().getIdentifier());
                    double ebc = ebcMap.get(result.getCombination().getIdentifier());
                    double ebcError = ebcErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Eb", ebcRef, ebc, GUIFactory.DECIMAL_FORMATTER_000, ebcError, equalityPredicate, reportFileWriter, caseElement);
                    double elimcRef = elimcRefMap.get(result.getCombination().getIdentifier());
                    double elimc = elimcMap.get(result.getCombination().getIdentifier());
                    double elimcError = elimcErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Elim", elimcRef, elimc, GUIFactory.DECIMAL_FORMATTER_000, elimcError, equalityPredicate, reportFileWriter, caseElement);
                    double ufrcRef = ufrcRefMap.get(result.getCombination().getIdentifier());
                    double ufrc = ufrcMap.get(result.getCombination().getIdentifier());
                    double ufrcError = ufrcErrorMap.get(result.getCombination().getIdentifier());
                    processValueReporting("C" + result.getCombination().getIdentifier() + "-Ufr", ufrcRef, ufrc, GUIFactory.DECIMAL_FORMATTER_00, ufrcError, equalityPredicate, reportFileWriter, caseElement);
                    // The three ULS-only values are printed only for ultimate limit state
                    // combinations, mirroring how they were stored and compared.
                    if (result.getCombination().getLimitState() == LimitState.ULTIMATE_LIMIT_STATE) {
                        double rhdcRef = rhdcRefMap.get(result.getCombination().getIdentifier());
                        double rhdc = rhdcMap.get(result.getCombination().getIdentifier());
                        double rhdcError = rhdcErrorMap.get(result.getCombination().getIdentifier());
                        processValueReporting("C" + result.getCombination().getIdentifier() + "-Rhd", rhdcRef, rhdc, GUIFactory.DECIMAL_FORMATTER_0, rhdcError, equalityPredicate, reportFileWriter, caseElement);
                        double rpdcRef = rpdcRefMap.get(result.getCombination().getIdentifier());
                        double rpdc = rpdcMap.get(result.getCombination().getIdentifier());
                        double rpdcError = rpdcErrorMap.get(result.getCombination().getIdentifier());
                        processValueReporting("C" + result.getCombination().getIdentifier() + "-Rpd", rpdcRef, rpdc, GUIFactory.DECIMAL_FORMATTER_0, rpdcError, equalityPredicate, reportFileWriter, caseElement);
                        double ufscRef = ufscRefMap.get(result.getCombination().getIdentifier());
                        double ufsc = ufscMap.get(result.getCombination().getIdentifier());
                        double ufscError = ufscErrorMap.get(result.getCombination().getIdentifier());
                        processValueReporting("C" + result.getCombination().getIdentifier() + "-Ufg", ufscRef, ufsc, GUIFactory.DECIMAL_FORMATTER_00, ufscError, equalityPredicate, reportFileWriter, caseElement);
                    }
                }
            } else {
                StringBuilder stringBuilder = new StringBuilder(Stream.generate(() -> " ").limit(SPACE_SIZE).collect(Collectors.joining()));
                replaceString(stringBuilder, 8, "Impossible de comparer les résultats car les combinaisons sont différentes par rapport aux résultats de référence !");
                replaceString(stringBuilder, 0, ERROR_MESSAGE);
                writeReportLine(reportFileWriter, stringBuilder.toString());
            }
            // The maximum starts from the 32 fixed errors and then scans every per-identifier
            // error map. Groups whose identifiers differed have empty maps and add nothing, so a
            // NOK case may still record a small maxError.
            double maxError = Tools.max(new double[]{wmVkError, wmHkError, wmXError, wmYError, wsVkError, wsHkError, wsXError, wsYError, wsaVkError, wsaHkError, wsaXError,
                    wsaYError, pwVkError, pwHkError, pwXError, pwYError, pwaVkError, pwaHkError, pwaXError, pwaYError, paVkError, paHkError, paXError, paYError,
                    pbVkError, pbHkError, pbXError, pbYError, pwbaseVkError, pwbaseHkError, pwbaseXError, pwbaseYError});
            for (double error : hkawErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : vkawErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : mkawErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : xawErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : yawErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : hkanErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : vkanErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : mkanErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : xanErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : yanErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : hkafErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : vkafErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : mkafErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : xafErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : yafErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : hdecErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : vdecErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : mdecErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : xecErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : yecErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : hdcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : vdcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : mdcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : xcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : ycErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : rvdcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : uflcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : ebcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : elimcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : ufrcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : rhdcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : rpdcErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            for (double error : ufscErrorMap.values()) {
                maxError = Math.max(maxError, error);
            }
            caseElement.setAttribute("maxError", GUIFactory.DECIMAL_FORMATTER_00.format(maxError));
        } else {
            // No maxError is set when current results are missing; the case carries only its
            // reason text.
            writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1)
                    + " Situation " + (stage.getSituations().indexOf2(situation) + 1)
                    + " : Résultats actuels indisponibles !");
            caseElement.getAttribute("status").setValue("NOK");
            caseElement.setText("raison=résultats actuels indisponibles");
            anomalyCount.incrementAndGet();
        }
    }


  //------------------------------------------------------------------------------------------------------------------------------

  // Compares the current internal stability results of a situation with the reference results, writes the comparison
  // to the report and marks the case element as NOK when the results differ or are unavailable.
  private static void performInternalStabilitySituation(Situation situation, ResultSet resultSet, FileWriter reportFileWriter, Element caseElement, AtomicInteger anomalyCount, DoublePredicate equalityPredicate) throws Exception
  {
    // Data is organised per block. Single-level maps keyed by block identifier hold the cumulated
    // torsor, the Wblock, Wsblock and Pablock resultants and the soil reaction. Two-level maps are
    // keyed by block, then by action or combination identifier.
    Stage stage = situation.getStage();
    StabilityResultManager stabilityResultManager = situation.getStabilityResultManager();

    // The cumulated torsor has five parts: Vk, Hk, Mk and an X, Y point. The three block
    // resultants below have four, without a moment.
    Map<Integer, Double> tcumvkRefMap = new HashMap<>();
    Map<Integer, Double> tcumhkRefMap = new HashMap<>();
    Map<Integer, Double> tcummkRefMap = new HashMap<>();
    Map<Integer, Double> tcumxRefMap = new HashMap<>();
    Map<Integer, Double> tcumyRefMap = new HashMap<>();

    Map<Integer, Double> wblockvkRefMap = new HashMap<>();
    Map<Integer, Double> wblockhkRefMap = new HashMap<>();
    Map<Integer, Double> wblockxRefMap = new HashMap<>();
    Map<Integer, Double> wblockyRefMap = new HashMap<>();

    Map<Integer, Double> wsblockvkRefMap = new HashMap<>();
    Map<Integer, Double> wsblockhkRefMap = new HashMap<>();
    Map<Integer, Double> wsblockxRefMap = new HashMap<>();
    Map<Integer, Double> wsblockyRefMap = new HashMap<>();

    Map<Integer, Double> pablockvkRefMap = new HashMap<>();
    Map<Integer, Double> pablockhkRefMap = new HashMap<>();
    Map<Integer, Double> pablockxRefMap = new HashMap<>();
    Map<Integer, Double> pablockyRefMap = new HashMap<>();

    // Action and combination values are nested: the outer key is the block identifier and the
    // inner key the action or combination identifier, so two blocks may reuse the same inner
    // identifiers without clashing.
    Map<Integer, Map<Integer, Double>> actionvkRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> actionhkRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> actionmkRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> actionxRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> actionyRefMap = new HashMap<>();

    Map<Integer, Double> rsoilvkRefMap = new HashMap<>();
    Map<Integer, Double> rsoilhkRefMap = new HashMap<>();
    Map<Integer, Double> rsoilmkRefMap = new HashMap<>();
    Map<Integer, Double> rsoilxRefMap = new HashMap<>();
    Map<Integer, Double> rsoilyRefMap = new HashMap<>();

    Map<Integer, Map<Integer, Double>> hdebcRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> vdebcRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> mdebcRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> xebcRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> yebcRefMap = new HashMap<>();

    Map<Integer, Map<Integer, Double>> hadmbcRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> ufsbcRefMap = new HashMap<>();

    Map<Integer, Map<Integer, Double>> mdsbkbcRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> mstbkbcRefMap = new HashMap<>();

    Map<Integer, Map<Integer, Double>> ufrbcRefMap = new HashMap<>();

    Map<Integer, Map<Integer, Double>> rmbcRefMap = new HashMap<>();
    Map<Integer, Map<Integer, Double>> ufcbcRefMap = new HashMap<>();

    // Sub-maps are registered in the outer maps before being filled. This works because the outer
    // map holds a reference to the same HashMap, which the inner loop then fills.
    for (int blockReferenceIdentifier : resultSet.getBlockIdentifiers())
    {
      Integer key = blockReferenceIdentifier;

      tcumvkRefMap.put(key, resultSet.getTcumvk(blockReferenceIdentifier));
      tcumhkRefMap.put(key, resultSet.getTcumhk(blockReferenceIdentifier));
      tcummkRefMap.put(key, resultSet.getTcummk(blockReferenceIdentifier));
      tcumxRefMap.put(key, resultSet.getTcumx(blockReferenceIdentifier));
      tcumyRefMap.put(key, resultSet.getTcumy(blockReferenceIdentifier));

      wblockvkRefMap.put(key, resultSet.getWblockvk(blockReferenceIdentifier));
      wblockhkRefMap.put(key, resultSet.getWblockhk(blockReferenceIdentifier));
      wblockxRefMap.put(key, resultSet.getWblockx(blockReferenceIdentifier));
      wblockyRefMap.put(key, resultSet.getWblocky(blockReferenceIdentifier));

      wsblockvkRefMap.put(key, resultSet.getWsblockvk(blockReferenceIdentifier));
      wsblockhkRefMap.put(key, resultSet.getWsblockhk(blockReferenceIdentifier));
      wsblockxRefMap.put(key, resultSet.getWsblockx(blockReferenceIdentifier));
      wsblockyRefMap.put(key, resultSet.getWsblocky(blockReferenceIdentifier));

      pablockvkRefMap.put(key, resultSet.getPablockvk(blockReferenceIdentifier));
      pablockhkRefMap.put(key, resultSet.getPablockhk(blockReferenceIdentifier));
      pablockxRefMap.put(key, resultSet.getPablockx(blockReferenceIdentifier));
      pablockyRefMap.put(key, resultSet.getPablocky(blockReferenceIdentifier));

      Map<Integer, Double> actionvkRefSubmap = new HashMap<>();
      Map<Integer, Double> actionhkRefSubmap = new HashMap<>();
      Map<Integer, Double> actionmkRefSubmap = new HashMap<>();
      Map<Integer, Double> actionxRefSubmap = new HashMap<>();
      Map<Integer, Double> actionyRefSubmap = new HashMap<>();

      actionvkRefMap.put(key, actionvkRefSubmap);
      actionhkRefMap.put(key, actionhkRefSubmap);
      actionmkRefMap.put(key, actionmkRefSubmap);
      actionxRefMap.put(key, actionxRefSubmap);
      actionyRefMap.put(key, actionyRefSubmap);

      for (int action : resultSet.getActionIdentifiers(blockReferenceIdentifier))
      {
        Integer actionKey = action;

        actionvkRefSubmap.put(actionKey, resultSet.getActionvk(blockReferenceIdentifier, action));
        actionhkRefSubmap.put(actionKey, resultSet.getActionhk(blockReferenceIdentifier, action));
        actionmkRefSubmap.put(actionKey, resultSet.getActionmk(blockReferenceIdentifier, action));
        actionxRefSubmap.put(actionKey, resultSet.getActionx(blockReferenceIdentifier, action));
        actionyRefSubmap.put(actionKey, resultSet.getActiony(blockReferenceIdentifier, action));
      }

      rsoilvkRefMap.put(key, resultSet.getRsoilvk(blockReferenceIdentifier));
      rsoilhkRefMap.put(key, resultSet.getRsoilhk(blockReferenceIdentifier));
      rsoilmkRefMap.put(key, resultSet.getRsoilmk(blockReferenceIdentifier));
      rsoilxRefMap.put(key, resultSet.getRsoilx(blockReferenceIdentifier));
      rsoilyRefMap.put(key, resultSet.getRsoily(blockReferenceIdentifier));

      Map<Integer, Double> hdebcRefSubmap = new HashMap<>();
      Map<Integer, Double> vdebcRefSubmap = new HashMap<>();
      Map<Integer, Double> mdebcRefSubmap = new HashMap<>();
      Map<Integer, Double> xebcRefSubmap = new HashMap<>();
      Map<Integer, Double> yebcRefSubmap = new HashMap<>();
      Map<Integer, Double> hadmbcRefSubmap = new HashMap<>();
      Map<Integer, Double> ufsbcRefSubmap = new HashMap<>();
      Map<Integer, Double> mdsbkbcRefSubmap = new HashMap<>();
      Map<Integer, Double> mstbkbcRefSubmap = new HashMap<>();
      Map<Integer, Double> ufrbcRefSubmap = new HashMap<>();
      Map<Integer, Double> rmbcRefSubmap = new HashMap<>();
      Map<Integer, Double> ufcbcRefSubmap = new HashMap<>();

      hdebcRefMap.put(key, hdebcRefSubmap);
      vdebcRefMap.put(key, vdebcRefSubmap);
      mdebcRefMap.put(key, mdebcRefSubmap);
      xebcRefMap.put(key, xebcRefSubmap);
      yebcRefMap.put(key, yebcRefSubmap);

      hadmbcRefMap.put(key, hadmbcRefSubmap);
      ufsbcRefMap.put(key, ufsbcRefSubmap);

      mdsbkbcRefMap.put(key, mdsbkbcRefSubmap);
      mstbkbcRefMap.put(key, mstbkbcRefSubmap);

      ufrbcRefMap.put(key, ufrbcRefSubmap);

      rmbcRefMap.put(key, rmbcRefSubmap);
      ufcbcRefMap.put(key, ufcbcRefSubmap);

      // Each block contributes twelve combination values. Unlike the local external case, none of
      // them depends on the limit state.
      for (int combination : resultSet.getCombinationIdentifiers(blockReferenceIdentifier))
      {
        Integer combinationKey = combination;

        hdebcRefSubmap.put(combinationKey, resultSet.getHdebc(blockReferenceIdentifier, combination));
        vdebcRefSubmap.put(combinationKey, resultSet.getVdebc(blockReferenceIdentifier, combination));
        mdebcRefSubmap.put(combinationKey, resultSet.getMdebc(blockReferenceIdentifier, combination));
        xebcRefSubmap.put(combinationKey, resultSet.getXebc(blockReferenceIdentifier, combination));
        yebcRefSubmap.put(combinationKey, resultSet.getYebc(blockReferenceIdentifier, combination));

        hadmbcRefSubmap.put(combinationKey, resultSet.getHadmbc(blockReferenceIdentifier, combination));
        ufsbcRefSubmap.put(combinationKey, resultSet.getUfsbc(blockReferenceIdentifier, combination));

        mdsbkbcRefSubmap.put(combinationKey, resultSet.getMdsbkbc(blockReferenceIdentifier, combination));
        mstbkbcRefSubmap.put(combinationKey, resultSet.getMstbkbc(blockReferenceIdentifier, combination));

        ufrbcRefSubmap.put(combinationKey, resultSet.getUfrbc(blockReferenceIdentifier, combination));

        rmbcRefSubmap.put(combinationKey, resultSet.getRmbc(blockReferenceIdentifier, combination));
        ufcbcRefSubmap.put(combinationKey, resultSet.getUfcbc(blockReferenceIdentifier, combination));
      }
    }

    int calculationTimeRef = resultSet.getCalculationTime();

    // Without loaded current results nothing is compared, and the case is NOK for unavailable
    // current results.
    if ((situation.resultFilesExist()) && (situation.areResultFilesLoaded()))
    {
      Map<Integer, Double> tcumvkMap = new HashMap<>();
      Map<Integer, Double> tcumhkMap = new HashMap<>();
      Map<Integer, Double> tcummkMap = new HashMap<>();
      Map<Integer, Double> tcumxMap = new HashMap<>();
      Map<Integer, Double> tcumyMap = new HashMap<>();

      Map<Integer, Double> wblockvkMap = new HashMap<>();
      Map<Integer, Double> wblockhkMap = new HashMap<>();
      Map<Integer, Double> wblockxMap = new HashMap<>();
      Map<Integer, Double> wblockyMap = new HashMap<>();

      Map<Integer, Double> wsblockvkMap = new HashMap<>();
      Map<Integer, Double> wsblockhkMap = new HashMap<>();
      Map<Integer, Double> wsblockxMap = new HashMap<>();
      Map<Integer, Double> wsblockyMap = new HashMap<>();

      Map<Integer, Double> pablockvkMap = new HashMap<>();
      Map<Integer, Double> pablockhkMap = new HashMap<>();
      Map<Integer, Double> pablockxMap = new HashMap<>();
      Map<Integer, Double> pablockyMap = new HashMap<>();

      Map<Integer, Map<Integer, Double>> actionvkMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> actionhkMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> actionmkMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> actionxMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> actionyMap = new HashMap<>();

      // rsoilPresentMap exists only on the current side. It decides whether the soil reaction of a
      // block is compared, reported and counted in the maximum, while the values themselves are
      // stored and their errors computed regardless.
      Map<Integer, Boolean> rsoilPresentMap = new HashMap<>();
      Map<Integer, Double> rsoilvkMap = new HashMap<>();
      Map<Integer, Double> rsoilhkMap = new HashMap<>();
      Map<Integer, Double> rsoilmkMap = new HashMap<>();
      Map<Integer, Double> rsoilxMap = new HashMap<>();
      Map<Integer, Double> rsoilyMap = new HashMap<>();

      Map<Integer, Map<Integer, Double>> hdebcMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> vdebcMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> mdebcMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> xebcMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> yebcMap = new HashMap<>();

      Map<Integer, Map<Integer, Double>> hadmbcMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> ufsbcMap = new HashMap<>();

      Map<Integer, Map<Integer, Double>> mdsbkbcMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> mstbkbcMap = new HashMap<>();

      Map<Integer, Map<Integer, Double>> ufrbcMap = new HashMap<>();

      Map<Integer, Map<Integer, Double>> rmbcMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> ufcbcMap = new HashMap<>();

      // Current block results are keyed by block identifier, torsors within a block by action
      // identifier and combination results by combination identifier, mirroring the reference
      // layout.
      for (BlockResult blockResult : stabilityResultManager.getBlockResults())
      {
        Integer key = blockResult.getIdentifier();

        tcumvkMap.put(key, blockResult.getTcumVk());
        tcumhkMap.put(key, blockResult.getTcumHk());
        tcummkMap.put(key, blockResult.getTcumMk());
        tcumxMap.put(key, blockResult.getTcumX());
        tcumyMap.put(key, blockResult.getTcumY());

        wblockvkMap.put(key, blockResult.getWblockVk());
        wblockhkMap.put(key, blockResult.getWblockHk());
        wblockxMap.put(key, blockResult.getWblockX());
        wblockyMap.put(key, blockResult.getWblockY());

        wsblockvkMap.put(key, blockResult.getWsblockVk());
        wsblockhkMap.put(key, blockResult.getWsblockHk());
        wsblockxMap.put(key, blockResult.getWsblockX());
        wsblockyMap.put(key, blockResult.getWsblockY());

        pablockvkMap.put(key, blockResult.getPablockVk());
        pablockhkMap.put(key, blockResult.getPablockHk());
        pablockxMap.put(key, blockResult.getPablockX());
        pablockyMap.put(key, blockResult.getPablockY());

        Map<Integer, Double> actionvkSubmap = new HashMap<>();
        Map<Integer, Double> actionhkSubmap = new HashMap<>();
        Map<Integer, Double> actionmkSubmap = new HashMap<>();
        Map<Integer, Double> actionxSubmap = new HashMap<>();
        Map<Integer, Double> actionySubmap = new HashMap<>();

        actionvkMap.put(key, actionvkSubmap);
        actionhkMap.put(key, actionhkSubmap);
        actionmkMap.put(key, actionmkSubmap);
        actionxMap.put(key, actionxSubmap);
        actionyMap.put(key, actionySubmap);

        for (WallLoadTorsor torsor : blockResult.getBlockTorsors())
        {
          Integer actionKey = torsor.getAction().getIdentifier();

          actionvkSubmap.put(actionKey, torsor.getVk());
          actionhkSubmap.put(actionKey, torsor.getHk());
          actionmkSubmap.put(actionKey, torsor.getMk());
          actionxSubmap.put(actionKey, torsor.getX());
          actionySubmap.put(actionKey, torsor.getY());
        }

        rsoilPresentMap.put(key, blockResult.isRsoilPresent());
        rsoilvkMap.put(key, blockResult.getRsoilVk());
        rsoilhkMap.put(key, blockResult.getRsoilHk());
        rsoilmkMap.put(key, blockResult.getRsoilMk());
        rsoilxMap.put(key, blockResult.getRsoilX());
        rsoilyMap.put(key, blockResult.getRsoilY());

        Map<Integer, Double> hdebcSubmap = new HashMap<>();
        Map<Integer, Double> vdebcSubmap = new HashMap<>();
        Map<Integer, Double> mdebcSubmap = new HashMap<>();
        Map<Integer, Double> xebcSubmap = new HashMap<>();
        Map<Integer, Double> yebcSubmap = new HashMap<>();
        Map<Integer, Double> hadmbcSubmap = new HashMap<>();
        Map<Integer, Double> ufsbcSubmap = new HashMap<>();
        Map<Integer, Double> mdsbkbcSubmap = new HashMap<>();
        Map<Integer, Double> mstbkbcSubmap = new HashMap<>();
        Map<Integer, Double> ufrbcSubmap = new HashMap<>();
        Map<Integer, Double> rmbcSubmap = new HashMap<>();
        Map<Integer, Double> ufcbcSubmap = new HashMap<>();

        hdebcMap.put(key, hdebcSubmap);
        vdebcMap.put(key, vdebcSubmap);
        mdebcMap.put(key, mdebcSubmap);
        xebcMap.put(key, xebcSubmap);
        yebcMap.put(key, yebcSubmap);

        hadmbcMap.put(key, hadmbcSubmap);
        ufsbcMap.put(key, ufsbcSubmap);

        mdsbkbcMap.put(key, mdsbkbcSubmap);
        mstbkbcMap.put(key, mstbkbcSubmap);

        ufrbcMap.put(key, ufrbcSubmap);

        rmbcMap.put(key, rmbcSubmap);
        ufcbcMap.put(key, ufcbcSubmap);

        for (CombinationResult2 combinationResult : blockResult.getCombinationResults())
        {
          Integer combinationKey = combinationResult.getCombination().getIdentifier();

          hdebcSubmap.put(combinationKey, combinationResult.getHde());
          vdebcSubmap.put(combinationKey, combinationResult.getVde());
          mdebcSubmap.put(combinationKey, combinationResult.getMde());
          xebcSubmap.put(combinationKey, combinationResult.getXe());
          yebcSubmap.put(combinationKey, combinationResult.getYe());

          hadmbcSubmap.put(combinationKey, combinationResult.getHadm());
          ufsbcSubmap.put(combinationKey, combinationResult.getUfSliding());

          mdsbkbcSubmap.put(combinationKey, combinationResult.getMdsbk());
          mstbkbcSubmap.put(combinationKey, combinationResult.getMstbk());

          ufrbcSubmap.put(combinationKey, combinationResult.getUfReversal());

          rmbcSubmap.put(combinationKey, combinationResult.getRm());
          ufcbcSubmap.put(combinationKey, combinationResult.getUfCompression());
        }
      }

      int calculationTime = stabilityResultManager.getLastCalculationTime();

      // Blocks are matched by the sorted keys of the TcumVk maps. Every other single-level map was
      // filled in the same loop and shares these keys.
      boolean blockIdentifiersIdentical = Arrays.equals(tcumvkRefMap.keySet().stream().mapToInt(Integer::intValue).sorted().toArray(), tcumvkMap.keySet().stream().mapToInt(Integer::intValue).sorted().toArray());

      Map<Integer, Double> tcumvkErrorMap = new HashMap<>();
      Map<Integer, Double> tcumhkErrorMap = new HashMap<>();
      Map<Integer, Double> tcummkErrorMap = new HashMap<>();
      Map<Integer, Double> tcumxErrorMap = new HashMap<>();
      Map<Integer, Double> tcumyErrorMap = new HashMap<>();

      Map<Integer, Double> wblockvkErrorMap = new HashMap<>();
      Map<Integer, Double> wblockhkErrorMap = new HashMap<>();
      Map<Integer, Double> wblockxErrorMap = new HashMap<>();
      Map<Integer, Double> wblockyErrorMap = new HashMap<>();

      Map<Integer, Double> wsblockvkErrorMap = new HashMap<>();
      Map<Integer, Double> wsblockhkErrorMap = new HashMap<>();
      Map<Integer, Double> wsblockxErrorMap = new HashMap<>();
      Map<Integer, Double> wsblockyErrorMap = new HashMap<>();

      Map<Integer, Double> pablockvkErrorMap = new HashMap<>();
      Map<Integer, Double> pablockhkErrorMap = new HashMap<>();
      Map<Integer, Double> pablockxErrorMap = new HashMap<>();
      Map<Integer, Double> pablockyErrorMap = new HashMap<>();

      // Per-block flags record whether the block's action and combination sets matched. The
      // verdict and reporting passes can then skip the same nested maps without repeating the
      // comparison.
      Map<Integer, Boolean> actionIdentifiersIdenticalMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> actionvkErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> actionhkErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> actionmkErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> actionxErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> actionyErrorMap = new HashMap<>();

      Map<Integer, Double> rsoilvkErrorMap = new HashMap<>();
      Map<Integer, Double> rsoilhkErrorMap = new HashMap<>();
      Map<Integer, Double> rsoilmkErrorMap = new HashMap<>();
      Map<Integer, Double> rsoilxErrorMap = new HashMap<>();
      Map<Integer, Double> rsoilyErrorMap = new HashMap<>();

      Map<Integer, Boolean> combinationIdentifiersIdenticalMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> hdebcErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> vdebcErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> mdebcErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> xebcErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> yebcErrorMap = new HashMap<>();

      Map<Integer, Map<Integer, Double>> hadmbcErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> ufsbcErrorMap = new HashMap<>();

      Map<Integer, Map<Integer, Double>> mdsbkbcErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> mstbkbcErrorMap = new HashMap<>();

      Map<Integer, Map<Integer, Double>> ufrbcErrorMap = new HashMap<>();

      Map<Integer, Map<Integer, Double>> rmbcErrorMap = new HashMap<>();
      Map<Integer, Map<Integer, Double>> ufcbcErrorMap = new HashMap<>();

      // Errors are computed only when the block sets match. Otherwise every error map stays empty
      // and the verdict is forced to NOK.
      if (blockIdentifiersIdentical)
      {
        for (BlockResult blockResult : stabilityResultManager.getBlockResults())
        {
          Integer key = blockResult.getIdentifier();

          // Matching key sets ensure an entry on both sides for each block, so these lookups never
          // return null before unboxing.
          double tcumvkRef = tcumvkRefMap.get(key);
          double tcumvk = tcumvkMap.get(key);
          tcumvkErrorMap.put(key, calculateError(tcumvkRef, tcumvk));

          double tcumhkRef = tcumhkRefMap.get(key);
          double tcumhk = tcumhkMap.get(key);
          tcumhkErrorMap.put(key, calculateError(tcumhkRef, tcumhk));

          double tcummkRef = tcummkRefMap.get(key);
          double tcummk = tcummkMap.get(key);
          tcummkErrorMap.put(key, calculateError(tcummkRef, tcummk));

          double tcumxRef = tcumxRefMap.get(key);
          double tcumx = tcumxMap.get(key);
          tcumxErrorMap.put(key, calculateError(tcumxRef, tcumx));

          double tcumyRef = tcumyRefMap.get(key);
          double tcumy = tcumyMap.get(key);
          tcumyErrorMap.put(key, calculateError(tcumyRef, tcumy));

          double wblockvkRef = wblockvkRefMap.get(key);
          double wblockvk = wblockvkMap.get(key);
          wblockvkErrorMap.put(key, calculateError(wblockvkRef, wblockvk));

          double wblockhkRef = wblockhkRefMap.get(key);
          double wblockhk = wblockhkMap.get(key);
          wblockhkErrorMap.put(key, calculateError(wblockhkRef, wblockhk));

          double wblockxRef = wblockxRefMap.get(key);
          double wblockx = wblockxMap.get(key);
          wblockxErrorMap.put(key, calculateError(wblockxRef, wblockx));

          double wblockyRef = wblockyRefMap.get(key);
          double wblocky = wblockyMap.get(key);
          wblockyErrorMap.put(key, calculateError(wblockyRef, wblocky));

          double wsblockvkRef = wsblockvkRefMap.get(key);
          double wsblockvk = wsblockvkMap.get(key);
          wsblockvkErrorMap.put(key, calculateError(wsblockvkRef, wsblockvk));

          double wsblockhkRef = wsblockhkRefMap.get(key);
          double wsblockhk = wsblockhkMap.get(key);
          wsblockhkErrorMap.put(key, calculateError(wsblockhkRef, wsblockhk));

          double wsblockxRef = wsblockxRefMap.get(key);
          double wsblockx = wsblockxMap.get(key);
          wsblockxErrorMap.put(key, calculateError(wsblockxRef, wsblockx));

          double wsblockyRef = wsblockyRefMap.get(key);
          double wsblocky = wsblockyMap.get(key);
          wsblockyErrorMap.put(key, calculateError(wsblockyRef, wsblocky));

          double pablockvkRef = pablockvkRefMap.get(key);
          double pablockvk = pablockvkMap.get(key);
          pablockvkErrorMap.put(key, calculateError(pablockvkRef, pablockvk));

          double pablockhkRef = pablockhkRefMap.get(key);
          double pablockhk = pablockhkMap.get(key);
          pablockhkErrorMap.put(key, calculateError(pablockhkRef, pablockhk));

          double pablockxRef = pablockxRefMap.get(key);
          double pablockx = pablockxMap.get(key);
          pablockxErrorMap.put(key, calculateError(pablockxRef, pablockx));

          double pablockyRef = pablockyRefMap.get(key);
          double pablocky = pablockyMap.get(key);
          pablockyErrorMap.put(key, calculateError(pablockyRef, pablocky));

          // Action sets are compared per block. A block with differing actions keeps empty action
          // error sub-maps but still gets its other errors.
          boolean actionIdentifiersIdentical = Arrays.equals(actionvkRefMap.get(key).keySet().stream().mapToInt(Integer::intValue).sorted().toArray(), actionvkMap.get(key).keySet().stream().mapToInt(Integer::intValue).sorted().toArray());

          actionIdentifiersIdenticalMap.put(key, actionIdentifiersIdentical);

          Map<Integer, Double> actionvkErrorSubmap = new HashMap<>();
          Map<Integer, Double> actionhkErrorSubmap = new HashMap<>();
          Map<Integer, Double> actionmkErrorSubmap = new HashMap<>();
          Map<Integer, Double> actionxErrorSubmap = new HashMap<>();
          Map<Integer, Double> actionyErrorSubmap = new HashMap<>();

          actionvkErrorMap.put(key, actionvkErrorSubmap);
          actionhkErrorMap.put(key, actionhkErrorSubmap);
          actionmkErrorMap.put(key, actionmkErrorSubmap);
          actionxErrorMap.put(key, actionxErrorSubmap);
          actionyErrorMap.put(key, actionyErrorSubmap);

          if (actionIdentifiersIdentical)
          {
            for (WallLoadTorsor torsor : blockResult.getBlockTorsors())
            {
              Integer actionKey = torsor.getAction().getIdentifier();

              // Nested lookups go block first, then action. The per-block action check above
              // ensures both levels exist on both sides.
              double actionvkRef = actionvkRefMap.get(key).get(actionKey);
              double actionvk = actionvkMap.get(key).get(actionKey);
              actionvkErrorSubmap.put(actionKey, calculateError(actionvkRef, actionvk));

              double actionhkRef = actionhkRefMap.get(key).get(actionKey);
              double actionhk = actionhkMap.get(key).get(actionKey);
              actionhkErrorSubmap.put(actionKey, calculateError(actionhkRef, actionhk));

              double actionmkRef = actionmkRefMap.get(key).get(actionKey);
              double actionmk = actionmkMap.get(key).get(actionKey);
              actionmkErrorSubmap.put(actionKey, calculateError(actionmkRef, actionmk));

              double actionxRef = actionxRefMap.get(key).get(actionKey);
              double actionx = actionxMap.get(key).get(actionKey);
              actionxErrorSubmap.put(actionKey, calculateError(actionxRef, actionx));

              double actionyRef = actionyRefMap.get(key).get(actionKey);
              double actiony = actionyMap.get(key).get(actionKey);
              actionyErrorSubmap.put(actionKey, calculateError(actionyRef, actiony));
            }
          }

          double rsoilvkRef = rsoilvkRefMap.get(key);
          double rsoilvk = rsoilvkMap.get(key);
          rsoilvkErrorMap.put(key, calculateError(rsoilvkRef, rsoilvk));

          double rsoilhkRef = rsoilhkRefMap.get(key);
          double rsoilhk = rsoilhkMap.get(key);
          rsoilhkErrorMap.put(key, calculateError(rsoilhkRef, rsoilhk));

          double rsoilmkRef = rsoilmkRefMap.get(key);
          double rsoilmk = rsoilmkMap.get(key);
          rsoilmkErrorMap.put(key, calculateError(rsoilmkRef, rsoilmk));

          double rsoilxRef = rsoilxRefMap.get(key);
          double rsoilx = rsoilxMap.get(key);
          rsoilxErrorMap.put(key, calculateError(rsoilxRef, rsoilx));

          double rsoilyRef = rsoilyRefMap.get(key);
          double rsoily = rsoilyMap.get(key);
          rsoilyErrorMap.put(key, calculateError(rsoilyRef, rsoily));

          // Combination sets are compared per block on the Hde sub-map keys, independently of the
          // action comparison.
          boolean combinationIdentifiersIdentical = Arrays.equals(hdebcRefMap.get(key).keySet().stream().mapToInt(Integer::intValue).sorted().toArray(), hdebcMap.get(key).keySet().stream().mapToInt(Integer::intValue).sorted().toArray());

          combinationIdentifiersIdenticalMap.put(key, combinationIdentifiersIdentical);

          Map<Integer, Double> hdebcErrorSubmap = new HashMap<>();
          Map<Integer, Double> vdebcErrorSubmap = new HashMap<>();
          Map<Integer, Double> mdebcErrorSubmap = new HashMap<>();
          Map<Integer, Double> xebcErrorSubmap = new HashMap<>();
          Map<Integer, Double> yebcErrorSubmap = new HashMap<>();
          Map<Integer, Double> hadmbcErrorSubmap = new HashMap<>();
          Map<Integer, Double> ufsbcErrorSubmap = new HashMap<>();
          Map<Integer, Double> mdsbkbcErrorSubmap = new HashMap<>();
          Map<Integer, Double> mstbkbcErrorSubmap = new HashMap<>();
          Map<Integer, Double> ufrbcErrorSubmap = new HashMap<>();
          Map<Integer, Double> rmbcErrorSubmap = new HashMap<>();
          Map<Integer, Double> ufcbcErrorSubmap = new HashMap<>();

          hdebcErrorMap.put(key, hdebcErrorSubmap);
          vdebcErrorMap.put(key, vdebcErrorSubmap);
          mdebcErrorMap.put(key, mdebcErrorSubmap);
          xebcErrorMap.put(key, xebcErrorSubmap);
          yebcErrorMap.put(key, yebcErrorSubmap);
          hadmbcErrorMap.put(key, hadmbcErrorSubmap);
          ufsbcErrorMap.put(key, ufsbcErrorSubmap);
          mdsbkbcErrorMap.put(key, mdsbkbcErrorSubmap);
          mstbkbcErrorMap.put(key, mstbkbcErrorSubmap);
          ufrbcErrorMap.put(key, ufrbcErrorSubmap);
          rmbcErrorMap.put(key, rmbcErrorSubmap);
          ufcbcErrorMap.put(key, ufcbcErrorSubmap);

          // A block's combination errors are computed only when its combination set matched.
          // Otherwise its sub-maps stay empty, while the block's own errors are kept.
          if (combinationIdentifiersIdentical)
          {
            for (CombinationResult2 combinationResult : blockResult.getCombinationResults())
            {
              Integer combinationKey = combinationResult.getCombination().getIdentifier();

              double hdebcRef = hdebcRefMap.get(key).get(combinationKey);
              double hdebc = hdebcMap.get(key).get(combinationKey);
              hdebcErrorSubmap.put(combinationKey, calculateError(hdebcRef, hdebc));

              double vdebcRef = vdebcRefMap.get(key).get(combinationKey);
              double vdebc = vdebcMap.get(key).get(combinationKey);
              vdebcErrorSubmap.put(combinationKey, calculateError(vdebcRef, vdebc));

              double mdebcRef = mdebcRefMap.get(key).get(combinationKey);
              double mdebc = mdebcMap.get(key).get(combinationKey);
              mdebcErrorSubmap.put(combinationKey, calculateError(mdebcRef, mdebc));

              double xebcRef = xebcRefMap.get(key).get(combinationKey);
              double xebc = xebcMap.get(key).get(combinationKey);
              xebcErrorSubmap.put(combinationKey, calculateError(xebcRef, xebc));

              double yebcRef = yebcRefMap.get(key).get(combinationKey);
              double yebc = yebcMap.get(key).get(combinationKey);
              yebcErrorSubmap.put(combinationKey, calculateError(yebcRef, yebc));

              double hadmbcRef = hadmbcRefMap.get(key).get(combinationKey);
              double hadmbc = hadmbcMap.get(key).get(combinationKey);
              hadmbcErrorSubmap.put(combinationKey, calculateError(hadmbcRef, hadmbc));

              double ufsbcRef = ufsbcRefMap.get(key).get(combinationKey);
              double ufsbc = ufsbcMap.get(key).get(combinationKey);
              ufsbcErrorSubmap.put(combinationKey, calculateError(ufsbcRef, ufsbc));

              double mdsbkbcRef = mdsbkbcRefMap.get(key).get(combinationKey);
              double mdsbkbc = mdsbkbcMap.get(key).get(combinationKey);
              mdsbkbcErrorSubmap.put(combinationKey, calculateError(mdsbkbcRef, mdsbkbc));

              double mstbkbcRef = mstbkbcRefMap.get(key).get(combinationKey);
              double mstbkbc = mstbkbcMap.get(key).get(combinationKey);
              mstbkbcErrorSubmap.put(combinationKey, calculateError(mstbkbcRef, mstbkbc));

              double ufrbcRef = ufrbcRefMap.get(key).get(combinationKey);
              double ufrbc = ufrbcMap.get(key).get(combinationKey);
              ufrbcErrorSubmap.put(combinationKey, calculateError(ufrbcRef, ufrbc));

              double rmbcRef = rmbcRefMap.get(key).get(combinationKey);
              double rmbc = rmbcMap.get(key).get(combinationKey);
              rmbcErrorSubmap.put(combinationKey, calculateError(rmbcRef, rmbc));

              double ufcbcRef = ufcbcRefMap.get(key).get(combinationKey);
              double ufcbc = ufcbcMap.get(key).get(combinationKey);
              ufcbcErrorSubmap.put(combinationKey, calculateError(ufcbcRef, ufcbc));
            }
          }
        }
      }

      calculateError(calculationTimeRef, calculationTime);

      // Starts false and only accumulates failures. |= adds each test, and each mismatched
      // identifier set sets it to true directly.
      boolean nonEqualityCriterion = false;

      if (blockIdentifiersIdentical)
      {
        // first follows the iteration order of getBlockResults, so the block exempted from the
        // cumulated torsor check is whichever the result manager lists first.
        boolean first = true;

        for (BlockResult blockResult : stabilityResultManager.getBlockResults())
        {
          Integer key = blockResult.getIdentifier();

          // The cumulated torsor of the first block is not compared
          if (!first)
          {
            nonEqualityCriterion |= !equalityPredicate.test(tcumvkErrorMap.get(key));
            nonEqualityCriterion |= !equalityPredicate.test(tcumhkErrorMap.get(key));
            nonEqualityCriterion |= !equalityPredicate.test(tcummkErrorMap.get(key));
            nonEqualityCriterion |= !equalityPredicate.test(tcumxErrorMap.get(key));
            nonEqualityCriterion |= !equalityPredicate.test(tcumyErrorMap.get(key));
          }

          // Set after the check, so only the first block in the list is exempt and every later
          // block has its cumulated torsor compared.
          first = false;

          nonEqualityCriterion |= !equalityPredicate.test(wblockvkErrorMap.get(key));
          nonEqualityCriterion |= !equalityPredicate.test(wblockhkErrorMap.get(key));
          nonEqualityCriterion |= !equalityPredicate.test(wblockxErrorMap.get(key));
          nonEqualityCriterion |= !equalityPredicate.test(wblockyErrorMap.get(key));

          nonEqualityCriterion |= !equalityPredicate.test(wsblockvkErrorMap.get(key));
          nonEqualityCriterion |= !equalityPredicate.test(wsblockhkErrorMap.get(key));
          nonEqualityCriterion |= !equalityPredicate.test(wsblockxErrorMap.get(key));
          nonEqualityCriterion |= !equalityPredicate.test(wsblockyErrorMap.get(key));

          nonEqualityCriterion |= !equalityPredicate.test(pablockvkErrorMap.get(key));
          nonEqualityCriterion |= !equalityPredicate.test(pablockhkErrorMap.get(key));
          nonEqualityCriterion |= !equalityPredicate.test(pablockxErrorMap.get(key));
          nonEqualityCriterion |= !equalityPredicate.test(pablockyErrorMap.get(key));

          // The flag was stored for every block of the same list during the error pass, so this
          // Boolean is present and unboxes without a null.
          if (actionIdentifiersIdenticalMap.get(key))
          {
            for (WallLoadTorsor torsor : blockResult.getBlockTorsors())
            {
              Integer actionKey = torsor.getAction().getIdentifier();

              nonEqualityCriterion |= !equalityPredicate.test(actionvkErrorMap.get(key).get(actionKey));
              nonEqualityCriterion |= !equalityPredicate.test(actionhkErrorMap.get(key).get(actionKey));
              nonEqualityCriterion |= !equalityPredicate.test(actionmkErrorMap.get(key).get(actionKey));
              nonEqualityCriterion |= !equalityPredicate.test(actionxErrorMap.get(key).get(actionKey));
              nonEqualityCriterion |= !equalityPredicate.test(actionyErrorMap.get(key).get(actionKey));
            }
          }
          else
          {
            nonEqualityCriterion = true;
          }

          // The soil reaction takes part in the verdict only when the current block reports it
          // present. Its errors were computed anyway and are filtered again for the maximum.
          if (rsoilPresentMap.get(key))
          {
            nonEqualityCriterion |= !equalityPredicate.test(rsoilvkErrorMap.get(key));
            nonEqualityCriterion |= !equalityPredicate.test(rsoilhkErrorMap.get(key));
            nonEqualityCriterion |= !equalityPredicate.test(rsoilmkErrorMap.get(key));
            nonEqualityCriterion |= !equalityPredicate.test(rsoilxErrorMap.get(key));
            nonEqualityCriterion |= !equalityPredicate.test(rsoilyErrorMap.get(key));
          }

          if (combinationIdentifiersIdenticalMap.get(key))
          {
            for (CombinationResult2 combinationResult : blockResult.getCombinationResults())
            {
              Integer combinationKey = combinationResult.getCombination().getIdentifier();

              nonEqualityCriterion |= !equalityPredicate.test(hdebcErrorMap.get(key).get(combinationKey));
              nonEqualityCriterion |= !equalityPredicate.test(vdebcErrorMap.get(key).get(combinationKey));
              nonEqualityCriterion |= !equalityPredicate.test(mdebcErrorMap.get(key).get(combinationKey));
              nonEqualityCriterion |= !equalityPredicate.test(xebcErrorMap.get(key).get(combinationKey));
              nonEqualityCriterion |= !equalityPredicate.test(yebcErrorMap.get(key).get(combinationKey));

              nonEqualityCriterion |= !equalityPredicate.test(hadmbcErrorMap.get(key).get(combinationKey));
              nonEqualityCriterion |= !equalityPredicate.test(ufsbcErrorMap.get(key).get(combinationKey));

              nonEqualityCriterion |= !equalityPredicate.test(mdsbkbcErrorMap.get(key).get(combinationKey));
              nonEqualityCriterion |= !equalityPredicate.test(mstbkbcErrorMap.get(key).get(combinationKey));

              nonEqualityCriterion |= !equalityPredicate.test(ufrbcErrorMap.get(key).get(combinationKey));

              nonEqualityCriterion |= !equalityPredicate.test(rmbcErrorMap.get(key).get(combinationKey));
              nonEqualityCriterion |= !equalityPredicate.test(ufcbcErrorMap.get(key).get(combinationKey));
            }
          }
          else
          {
            nonEqualityCriterion = true;
          }
        }
      }
      else
      {
        // Different block sets fail the case without any per-value comparison.
        nonEqualityCriterion = true;
      }

      // One verdict covers all blocks, and its line precedes every value line of the case.
      if (nonEqualityCriterion)
      {
        writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1) + " Situation " + (stage.getSituations().indexOf2(situation) + 1) + " : Résultats différents !");
        caseElement.getAttribute("status").setValue("NOK");
        caseElement.setText("raison=résultats différents");
        anomalyCount.incrementAndGet();
      }
      else
      {
        writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1) + " Situation " + (stage.getSituations().indexOf2(situation) + 1) + " : Ok");
      }

      // The reporting pass walks blocks in the same order and repeats the first-block exemption,
      // so the cumulated torsor of the first block is never printed.
      if (blockIdentifiersIdentical)
      {
        boolean first = true;

        for (BlockResult blockResult : stabilityResultManager.getBlockResults())
        {
          Integer key = blockResult.getIdentifier();

          if (!first)
          {
            double tcumvkRef = tcumvkRefMap.get(key);
            double tcumvk = tcumvkMap.get(key);
            double tcumvkError = tcumvkErrorMap.get(key);
            // Block lines are labelled B followed by the block identifier, such as B2-TcumVk.
            // Nested values add the action or combination, as in B2-A5-Vk or B2-C1-Hde.
            processValueReporting("B" + blockResult.getIdentifier() + "-TcumVk", tcumvkRef, tcumvk, GUIFactory.DECIMAL_FORMATTER_0, tcumvkError, equalityPredicate, reportFileWriter, caseElement);

            double tcumhkRef = tcumhkRefMap.get(key);
            double tcumhk = tcumhkMap.get(key);
            double tcumhkError = tcumhkErrorMap.get(key);
            processValueReporting("B" + blockResult.getIdentifier() + "-TcumHk", tcumhkRef, tcumhk, GUIFactory.DECIMAL_FORMATTER_0, tcumhkError, equalityPredicate, reportFileWriter, caseElement);

            double tcummkRef = tcummkRefMap.get(key);
            double tcummk = tcummkMap.get(key);
            double tcummkError = tcummkErrorMap.get(key);
            processValueReporting("B" + blockResult.getIdentifier() + "-TcumMk", tcummkRef, tcummk, GUIFactory.DECIMAL_FORMATTER_0, tcummkError, equalityPredicate, reportFileWriter, caseElement);

            double tcumxRef = tcumxRefMap.get(key);
            double tcumx = tcumxMap.get(key);
            double tcumxError = tcumxErrorMap.get(key);
            processValueReporting("B" + blockResult.getIdentifier() + "-TcumX", tcumxRef, tcumx, PropertyPanel.METER_FORMATTER, tcumxError, equalityPredicate, reportFileWriter, caseElement);

            double tcumyRef = tcumyRefMap.get(key);
            double tcumy = tcumyMap.get(key);
            double tcumyError = tcumyErrorMap.get(key);
            processValueReporting("B" + blockResult.getIdentifier() + "-TcumY", tcumyRef, tcumy, PropertyPanel.METER_FORMATTER, tcumyError, equalityPredicate, reportFileWriter, caseElement);
          }

          first = false;

          double wblockvkRef = wblockvkRefMap.get(key);
          double wblockvk = wblockvkMap.get(key);
          double wblockvkError = wblockvkErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-WblockVk", wblockvkRef, wblockvk, GUIFactory.DECIMAL_FORMATTER_0, wblockvkError, equalityPredicate, reportFileWriter, caseElement);

          double wblockhkRef = wblockhkRefMap.get(key);
          double wblockhk = wblockhkMap.get(key);
          double wblockhkError = wblockhkErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-WblockHk", wblockhkRef, wblockhk, GUIFactory.DECIMAL_FORMATTER_0, wblockhkError, equalityPredicate, reportFileWriter, caseElement);

          double wblockxRef = wblockxRefMap.get(key);
          double wblockx = wblockxMap.get(key);
          double wblockxError = wblockxErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-WblockX", wblockxRef, wblockx, PropertyPanel.METER_FORMATTER, wblockxError, equalityPredicate, reportFileWriter, caseElement);

          double wblockyRef = wblockyRefMap.get(key);
          double wblocky = wblockyMap.get(key);
          double wblockyError = wblockyErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-WblockY", wblockyRef, wblocky, PropertyPanel.METER_FORMATTER, wblockyError, equalityPredicate, reportFileWriter, caseElement);

          double wsblockvkRef = wsblockvkRefMap.get(key);
          double wsblockvk = wsblockvkMap.get(key);
          double wsblockvkError = wsblockvkErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-WsblockVk", wsblockvkRef, wsblockvk, GUIFactory.DECIMAL_FORMATTER_0, wsblockvkError, equalityPredicate, reportFileWriter, caseElement);

          double wsblockhkRef = wsblockhkRefMap.get(key);
          double wsblockhk = wsblockhkMap.get(key);
          double wsblockhkError = wsblockhkErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-WsblockHk", wsblockhkRef, wsblockhk, GUIFactory.DECIMAL_FORMATTER_0, wsblockhkError, equalityPredicate, reportFileWriter, caseElement);

          double wsblockxRef = wsblockxRefMap.get(key);
          double wsblockx = wsblockxMap.get(key);
          double wsblockxError = wsblockxErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-WsblockX", wsblockxRef, wsblockx, PropertyPanel.METER_FORMATTER, wsblockxError, equalityPredicate, reportFileWriter, caseElement);

          double wsblockyRef = wsblockyRefMap.get(key);
          double wsblocky = wsblockyMap.get(key);
          double wsblockyError = wsblockyErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-WsblockY", wsblockyRef, wsblocky, PropertyPanel.METER_FORMATTER, wsblockyError, equalityPredicate, reportFileWriter, caseElement);

          double pablockvkRef = pablockvkRefMap.get(key);
          double pablockvk = pablockvkMap.get(key);
          double pablockvkError = pablockvkErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-PablockVk", pablockvkRef, pablockvk, GUIFactory.DECIMAL_FORMATTER_0, pablockvkError, equalityPredicate, reportFileWriter, caseElement);

          double pablockhkRef = pablockhkRefMap.get(key);
          double pablockhk = pablockhkMap.get(key);
          double pablockhkError = pablockhkErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-PablockHk", pablockhkRef, pablockhk, GUIFactory.DECIMAL_FORMATTER_0, pablockhkError, equalityPredicate, reportFileWriter, caseElement);

          double pablockxRef = pablockxRefMap.get(key);
          double pablockx = pablockxMap.get(key);
          double pablockxError = pablockxErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-PablockX", pablockxRef, pablockx, PropertyPanel.METER_FORMATTER, pablockxError, equalityPredicate, reportFileWriter, caseElement);

          double pablockyRef = pablockyRefMap.get(key);
          double pablocky = pablockyMap.get(key);
          double pablockyError = pablockyErrorMap.get(key);
          processValueReporting("B" + blockResult.getIdentifier() + "-PablockY", pablockyRef, pablocky, PropertyPanel.METER_FORMATTER, pablockyError, equalityPredicate, reportFileWriter, caseElement);

          if (actionIdentifiersIdenticalMap.get(key))
          {
            for (WallLoadTorsor torsor : blockResult.getBlockTorsors())
            {
              Integer actionKey = torsor.getAction().getIdentifier();

              double actionvkRef = actionvkRefMap.get(key).get(actionKey);
              double actionvk = actionvkMap.get(key).get(actionKey);
              double actionvkError = actionvkErrorMap.get(key).get(actionKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-A" + torsor.getAction().getIdentifier() + "-Vk", actionvkRef, actionvk, GUIFactory.DECIMAL_FORMATTER_0, actionvkError, equalityPredicate, reportFileWriter, caseElement);

              double actionhkRef = actionhkRefMap.get(key).get(actionKey);
              double actionhk = actionhkMap.get(key).get(actionKey);
              double actionhkError = actionhkErrorMap.get(key).get(actionKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-A" + torsor.getAction().getIdentifier() + "-Hk", actionhkRef, actionhk, GUIFactory.DECIMAL_FORMATTER_0, actionhkError, equalityPredicate, reportFileWriter, caseElement);

              double actionmkRef = actionmkRefMap.get(key).get(actionKey);
              double actionmk = actionmkMap.get(key).get(actionKey);
              double actionmkError = actionmkErrorMap.get(key).get(actionKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-A" + torsor.getAction().getIdentifier() + "-Mk", actionmkRef, actionmk, GUIFactory.DECIMAL_FORMATTER_0, actionmkError, equalityPredicate, reportFileWriter, caseElement);

              double actionxRef = actionxRefMap.get(key).get(actionKey);
              double actionx = actionxMap.get(key).get(actionKey);
              double actionxError = actionxErrorMap.get(key).get(actionKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-A" + torsor.getAction().getIdentifier() + "-X", actionxRef, actionx, PropertyPanel.METER_FORMATTER, actionxError, equalityPredicate, reportFileWriter, caseElement);

              double actionyRef = actionyRefMap.get(key).get(actionKey);
              double actiony = actionyMap.get(key).get(actionKey);
              double actionyError = actionyErrorMap.get(key).get(actionKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-A" + torsor.getAction().getIdentifier() + "-Y", actionyRef, actiony, PropertyPanel.METER_FORMATTER, actionyError, equalityPredicate, reportFileWriter, caseElement);
            }
          }
          else
          {
            // When a block's actions differ, its action values are replaced by one #NOK#
            // explanatory line. Reporting then continues with the block's soil reaction and
            // combinations.
            StringBuilder stringBuilder = new StringBuilder(Stream.generate(() -> " ").limit(SPACE_SIZE).collect(Collectors.joining()));
            replaceString(stringBuilder, 8, "Impossible de comparer les résultats car les actions sont différentes par rapport aux résultats de référence !");
            replaceString(stringBuilder, 0, ERROR_MESSAGE);

            writeReportLine(reportFileWriter, stringBuilder.toString());
          }

          // Printed under the same presence flag used in the verdict, so a block without a soil
          // reaction has no Rsoil lines.
          if (rsoilPresentMap.get(key))
          {
            double rsoilvkRef = rsoilvkRefMap.get(key);
            double rsoilvk = rsoilvkMap.get(key);
            double rsoilvkError = rsoilvkErrorMap.get(key);
            processValueReporting("B" + blockResult.getIdentifier() + "-RsoilVk", rsoilvkRef, rsoilvk, GUIFactory.DECIMAL_FORMATTER_0, rsoilvkError, equalityPredicate, reportFileWriter, caseElement);

            double rsoilhkRef = rsoilhkRefMap.get(key);
            double rsoilhk = rsoilhkMap.get(key);
            double rsoilhkError = rsoilhkErrorMap.get(key);
            processValueReporting("B" + blockResult.getIdentifier() + "-RsoilHk", rsoilhkRef, rsoilhk, GUIFactory.DECIMAL_FORMATTER_0, rsoilhkError, equalityPredicate, reportFileWriter, caseElement);

            double rsoilmkRef = rsoilmkRefMap.get(key);
            double rsoilmk = rsoilmkMap.get(key);
            double rsoilmkError = rsoilmkErrorMap.get(key);
            processValueReporting("B" + blockResult.getIdentifier() + "-RsoilMk", rsoilmkRef, rsoilmk, GUIFactory.DECIMAL_FORMATTER_0, rsoilmkError, equalityPredicate, reportFileWriter, caseElement);

            double rsoilxRef = rsoilxRefMap.get(key);
            double rsoilx = rsoilxMap.get(key);
            double rsoilxError = rsoilxErrorMap.get(key);
            processValueReporting("B" + blockResult.getIdentifier() + "-RsoilX", rsoilxRef, rsoilx, PropertyPanel.METER_FORMATTER, rsoilxError, equalityPredicate, reportFileWriter, caseElement);

            double rsoilyRef = rsoilyRefMap.get(key);
            double rsoily = rsoilyMap.get(key);
            double rsoilyError = rsoilyErrorMap.get(key);
            processValueReporting("B" + blockResult.getIdentifier() + "-RsoilY", rsoilyRef, rsoily, PropertyPanel.METER_FORMATTER, rsoilyError, equalityPredicate, reportFileWriter, caseElement);
          }

          // Each matched combination prints its twelve values in a fixed order. The three Uf
          // factors use two decimals; the others use the force or meter formatter.
          if (combinationIdentifiersIdenticalMap.get(key))
          {
            for (CombinationResult2 combinationResult : blockResult.getCombinationResults())
            {
              Integer combinationKey = combinationResult.getCombination().getIdentifier();

              double hdebcRef = hdebcRefMap.get(key).get(combinationKey);
              double hdebc = hdebcMap.get(key).get(combinationKey);
              double hdebcError = hdebcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Hde", hdebcRef, hdebc, GUIFactory.DECIMAL_FORMATTER_0, hdebcError, equalityPredicate, reportFileWriter, caseElement);

              double vdebcRef = vdebcRefMap.get(key).get(combinationKey);
              double vdebc = vdebcMap.get(key).get(combinationKey);
              double vdebcError = vdebcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Vde", vdebcRef, vdebc, GUIFactory.DECIMAL_FORMATTER_0, vdebcError, equalityPredicate, reportFileWriter, caseElement);

              double mdebcRef = mdebcRefMap.get(key).get(combinationKey);
              double mdebc = mdebcMap.get(key).get(combinationKey);
              double mdebcError = mdebcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Mde", mdebcRef, mdebc, GUIFactory.DECIMAL_FORMATTER_0, mdebcError, equalityPredicate, reportFileWriter, caseElement);

              double xebcRef = xebcRefMap.get(key).get(combinationKey);
              double xebc = xebcMap.get(key).get(combinationKey);
              double xebcError = xebcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Xe", xebcRef, xebc, PropertyPanel.METER_FORMATTER, xebcError, equalityPredicate, reportFileWriter, caseElement);

              double yebcRef = yebcRefMap.get(key).get(combinationKey);
              double yebc = yebcMap.get(key).get(combinationKey);
              double yebcError = yebcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Ye", yebcRef, yebc, PropertyPanel.METER_FORMATTER, yebcError, equalityPredicate, reportFileWriter, caseElement);

              double hadmbcRef = hadmbcRefMap.get(key).get(combinationKey);
              double hadmbc = hadmbcMap.get(key).get(combinationKey);
              double hadmbcError = hadmbcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Hadm", hadmbcRef, hadmbc, GUIFactory.DECIMAL_FORMATTER_0, hadmbcError, equalityPredicate, reportFileWriter, caseElement);

              double ufsbcRef = ufsbcRefMap.get(key).get(combinationKey);
              double ufsbc = ufsbcMap.get(key).get(combinationKey);
              double ufsbcError = ufsbcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Ufs", ufsbcRef, ufsbc, GUIFactory.DECIMAL_FORMATTER_00, ufsbcError, equalityPredicate, reportFileWriter, caseElement);

              double mdsbkbcRef = mdsbkbcRefMap.get(key).get(combinationKey);
              double mdsbkbc = mdsbkbcMap.get(key).get(combinationKey);
              double mdsbkbcError = mdsbkbcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Mdsbk", mdsbkbcRef, mdsbkbc, GUIFactory.DECIMAL_FORMATTER_0, mdsbkbcError, equalityPredicate, reportFileWriter, caseElement);

              double mstbkbcRef = mstbkbcRefMap.get(key).get(combinationKey);
              double mstbkbc = mstbkbcMap.get(key).get(combinationKey);
              double mstbkbcError = mstbkbcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Mstbk", mstbkbcRef, mstbkbc, GUIFactory.DECIMAL_FORMATTER_0, mstbkbcError, equalityPredicate, reportFileWriter, caseElement);

              double ufrbcRef = ufrbcRefMap.get(key).get(combinationKey);
              double ufrbc = ufrbcMap.get(key).get(combinationKey);
              double ufrbcError = ufrbcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Ufr", ufrbcRef, ufrbc, GUIFactory.DECIMAL_FORMATTER_00, ufrbcError, equalityPredicate, reportFileWriter, caseElement);

              double rmbcRef = rmbcRefMap.get(key).get(combinationKey);
              double rmbc = rmbcMap.get(key).get(combinationKey);
              double rmbcError = rmbcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Rm", rmbcRef, rmbc, GUIFactory.DECIMAL_FORMATTER_0, rmbcError, equalityPredicate, reportFileWriter, caseElement);

              double ufcbcRef = ufcbcRefMap.get(key).get(combinationKey);
              double ufcbc = ufcbcMap.get(key).get(combinationKey);
              double ufcbcError = ufcbcErrorMap.get(key).get(combinationKey);
              processValueReporting("B" + blockResult.getIdentifier() + "-C" + combinationResult.getCombination().getIdentifier() + "-Ufc", ufcbcRef, ufcbc, GUIFactory.DECIMAL_FORMATTER_00, ufcbcError, equalityPredicate, reportFileWriter, caseElement);
            }
          }
          else
          {
            // A combination mismatch writes the same explanatory text as an action mismatch.
            StringBuilder stringBuilder = new StringBuilder(Stream.generate(() -> " ").limit(SPACE_SIZE).collect(Collectors.joining()));
            replaceString(stringBuilder, 8, "Impossible de comparer les résultats car les actions sont différentes par rapport aux résultats de référence !");
            replaceString(stringBuilder, 0, ERROR_MESSAGE);

            writeReportLine(reportFileWriter, stringBuilder.toString());
          }
        }
      }
      else
      {
        // Differing block sets produce one explanatory line and no value lines for any block.
        StringBuilder stringBuilder = new StringBuilder(Stream.generate(() -> " ").limit(SPACE_SIZE).collect(Collectors.joining()));
        replaceString(stringBuilder, 8, "Impossible de comparer les résultats car les blocs sont différents par rapport aux résultats de référence !");
        replaceString(stringBuilder, 0, ERROR_MESSAGE);

        writeReportLine(reportFileWriter, stringBuilder.toString());
      }

      // maxError starts at 0 and only grows. When the block sets differed, every error map is
      // empty and the case records 0.
      double maxError = 0D;

      for (Map.Entry<Integer, Double> entry : tcumvkErrorMap.entrySet())
      {
        Integer flag = entry.getKey();

        // An entry counts only when its block key is no greater than the number of entries. With
        // block keys 1, 2 and 3, all three count; with keys 2 and 7, only the entry for 2 does.
        if (flag <= tcumvkErrorMap.size())
        {
          maxError = Math.max(maxError, entry.getValue());
        }
      }

      for (Map.Entry<Integer, Double> entry : tcumhkErrorMap.entrySet())
      {
        Integer flag = entry.getKey();

        if (flag <= tcumhkErrorMap.size())
        {
          maxError = Math.max(maxError, entry.getValue());
        }
      }

      for (Map.Entry<Integer, Double> entry : tcummkErrorMap.entrySet())
      {
        Integer flag = entry.getKey();

        if (flag <= tcummkErrorMap.size())
        {
          maxError = Math.max(maxError, entry.getValue());
        }
      }

      for (Map.Entry<Integer, Double> entry : tcumxErrorMap.entrySet())
      {
        Integer flag = entry.getKey();

        if (flag <= tcumxErrorMap.size())
        {
          maxError = Math.max(maxError, entry.getValue());
        }
      }

      for (Map.Entry<Integer, Double> entry : tcumyErrorMap.entrySet())
      {
        Integer flag = entry.getKey();

        if (flag <= tcumyErrorMap.size())
        {
          maxError = Math.max(maxError, entry.getValue());
        }
      }

      for (double error : wblockvkErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : wblockhkErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : wblockxErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : wblockyErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : wsblockvkErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : wsblockhkErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : wsblockxErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : wsblockyErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : pablockvkErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : pablockhkErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : pablockxErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      for (double error : pablockyErrorMap.values())
      {
        maxError = Math.max(maxError, error);
      }

      // Nested error maps are scanned block by block; blocks whose action sets differed contribute
      // empty sub-maps.
      for (Map<Integer, Double> submap : actionvkErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : actionhkErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : actionmkErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : actionxErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : actionyErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map.Entry<Integer, Double> entry : rsoilvkErrorMap.entrySet())
      {
        Integer flag = entry.getKey();

        // Soil reaction errors count only for blocks that report a soil reaction, the same filter
        // used in the verdict and reporting passes.
        if (rsoilPresentMap.get(flag))
        {
          maxError = Math.max(maxError, entry.getValue());
        }
      }

      for (Map.Entry<Integer, Double> entry : rsoilhkErrorMap.entrySet())
      {
        Integer flag = entry.getKey();

        if (rsoilPresentMap.get(flag))
        {
          maxError = Math.max(maxError, entry.getValue());
        }
      }

      for (Map.Entry<Integer, Double> entry : rsoilmkErrorMap.entrySet())
      {
        Integer flag = entry.getKey();

        if (rsoilPresentMap.get(flag))
        {
          maxError = Math.max(maxError, entry.getValue());
        }
      }

      for (Map.Entry<Integer, Double> entry : rsoilxErrorMap.entrySet())
      {
        Integer flag = entry.getKey();

        if (rsoilPresentMap.get(flag))
        {
          maxError = Math.max(maxError, entry.getValue());
        }
      }

      for (Map.Entry<Integer, Double> entry : rsoilyErrorMap.entrySet())
      {
        Integer flag = entry.getKey();

        if (rsoilPresentMap.get(flag))
        {
          maxError = Math.max(maxError, entry.getValue());
        }
      }

      for (Map<Integer, Double> submap : hdebcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : vdebcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : mdebcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : xebcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : yebcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : hadmbcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : ufsbcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : mdsbkbcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : mstbkbcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : ufrbcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : rmbcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      for (Map<Integer, Double> submap : ufcbcErrorMap.values())
      {
        for (double error : submap.values())
        {
          maxError = Math.max(maxError, error);
        }
      }

      caseElement.setAttribute("maxError", GUIFactory.DECIMAL_FORMATTER_00.format(maxError));
    }
    else
    {
      // As in the other comparers, missing current results count one anomaly and leave no maxError
      // attribute.
      writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1) + " Situation " + (stage.getSituations().indexOf2(situation) + 1) + " : Résultats actuels indisponibles !");
      caseElement.getAttribute("status").setValue("NOK");
      caseElement.setText("raison=résultats actuels indisponibles");
      anomalyCount.incrementAndGet();
    }
  }


    /**
     * Templates for the three data columns of a value line: the reference, the current value and
     * the error.
     */
    private static final String FORMAT_REFERENCE = "R\u00E9f=%s";
    private static final String FORMAT_CURRENT = "Actuel=%s";
    /**
     * The doubled percent sign prints one literal percent after the number, giving Erreur=
     * followed by the error and a % sign.
     */
    private static final String FORMAT_ERROR = "Erreur=%s%%";

    /**
     * Width of the blank line into which columns are written. Text written past this width
     * lengthens the line, because StringBuilder.replace clamps its end to the current length.
     */
    private static final int SPACE_SIZE = 150;
    /**
     * Marker written at column 0 of any line whose value is out of tolerance, or whose group could
     * not be compared, so failing lines can be found with a text search.
     */
    private static final String ERROR_MESSAGE = "#NOK#";

    /**
     * Reports an integer pair without an error. The ints widen to double, NaN is passed as the
     * error and null as the predicate, so only the reference and current columns are written.
     */
    private static void processValueReporting(String valueName, int reference, int current,
                                              FileWriter reportFileWriter, Element caseElement) throws IOException {
        processValueReporting(valueName, reference, current, v -> GUIFactory.INTEGER_FORMATTER, Double.NaN, null,
                reportFileWriter, caseElement);
    }

    /**
     * Integer variant with an error column but still no predicate, so the error is printed and the
     * XML value gets no status.
     */
    private static void processValueReporting(String valueName, int reference, int current, double error,
                                              FileWriter reportFileWriter, Element caseElement) throws IOException {
        processValueReporting(valueName, reference, current, v -> GUIFactory.INTEGER_FORMATTER, error, null,
                reportFileWriter, caseElement);
    }

    /**
     * Single-value variant: the reference is NaN, which makes the main method print only the
     * current value, at column 28.
     */
    private static void processValueReporting(String valueName, double value, DoubleFunction<Formatter> formatterProvider,
                                              FileWriter reportFileWriter, Element caseElement) throws IOException {
        processValueReporting(valueName, Double.NaN, value, formatterProvider, Double.NaN, null,
                reportFileWriter, caseElement);
    }

    /**
     * Wraps a fixed formatter in a function that ignores its argument, so every variant reaches
     * one implementation.
     */
    private static void processValueReporting(String valueName, double reference, double current, Formatter formatter,
                                               double error, DoublePredicate equalityPredicate,
                                               FileWriter reportFileWriter, Element caseElement) throws IOException {
        processValueReporting(valueName, reference, current, v -> formatter, error, equalityPredicate, reportFileWriter,
                caseElement);
    }

    /**
     * Builds one fixed-column text line (marker at 0, name at 8, reference at 28, current at 48,
     * error at 68) and one XML value element with the same data. NaN serves as an absence flag: a
     * NaN reference means a single value, and a NaN error means no error column.
     */
    private static void processValueReporting(String valueName, double reference, double current,
                                              DoubleFunction<Formatter> formatterProvider, double error,
                                               DoublePredicate equalityPredicate, FileWriter reportFileWriter,
                                               Element caseElement) throws IOException {
        // Starting from 150 spaces lets each column be overwritten in place. A piece longer than
        // its 20-character slot runs into the next column, which the next piece then overwrites.
        StringBuilder stringBuilder = new StringBuilder(Stream.generate(() -> " ").limit(SPACE_SIZE).collect(Collectors.joining()));
        // The name and colon occupy columns 8 to 27 when short enough; a long label such as
        // "B12-C3-Mstbk :" still fits within those 20 characters.
        replaceString(stringBuilder, 8, valueName + " :");
        if (Double.isNaN(reference)) {
            replaceString(stringBuilder, 28, formatterProvider.apply(current).format(current));
        } else {
            replaceString(stringBuilder, 28, String.format(FORMAT_REFERENCE, formatterProvider.apply(reference).format(reference)));
            replaceString(stringBuilder, 48, String.format(FORMAT_CURRENT, formatterProvider.apply(current).format(current)));
            // A NaN error is left out of both the text and the XML. A real error is printed with
            // two decimals: a reference of 1.50 against 1.53 gives an error of 2.00.
            if (!Double.isNaN(error)) {
                replaceString(stringBuilder, 68, String.format(FORMAT_ERROR, GUIFactory.DECIMAL_FORMATTER_00.format(error)));
                // The marker needs both a predicate and a failing test. With a tolerance of 1, an
                // error of 2 writes #NOK# at column 0, overwriting only leading spaces.
                if (equalityPredicate != null && !equalityPredicate.test(error)) {
                    replaceString(stringBuilder, 0, ERROR_MESSAGE);
                }
            }
        }
        // The text line is written before the XML element is built. Both use the same formatters,
        // so the two reports show the same digits.
        writeReportLine(reportFileWriter, stringBuilder.toString());
        Element valueElement = new Element("value");
        valueElement.setAttribute("name", valueName);
        if (Double.isNaN(reference)) {
            valueElement.setAttribute("value", formatterProvider.apply(current).format(current));
        } else {
            valueElement.setAttribute("reference", formatterProvider.apply(reference).format(reference));
            valueElement.setAttribute("current", formatterProvider.apply(current).format(current));
            if (!Double.isNaN(error)) {
                valueElement.setAttribute("error", GUIFactory.DECIMAL_FORMATTER_00.format(error));
                // The status attribute appears only when a predicate was supplied, so integer
                // values and single values carry no status in the XML.
                if (equalityPredicate != null) {
                    valueElement.setAttribute("status", equalityPredicate.test(error) ? "OK" : "NOK");
                }
            }
        }
        // Value elements are appended to the case element in call order.
        caseElement.addContent(valueElement);
    }

    /**
     * Depth-first search. A file root is kept only if it passes the filter; a directory is listed
     * through the filter and each entry is searched in turn. The listing order comes from
     * File.listFiles, which does not sort its result.
     */
    private static void findAllOpenableProjects(File root, List2<File> list) {
        if (root.isFile() && T6P_FILE_FILTER.accept(root)) {
            list.add(root);
        } else if (root.isDirectory()) {
            // listFiles returns null when the folder cannot be read; that folder is skipped rather
            // than failing the search.
            File fileList[] = root.listFiles(T6P_FILE_FILTER);
            if (fileList != null) {
                for (File newRoot : fileList) {
                    findAllOpenableProjects(newRoot, list);
                }
            }
        }
    }

    /**
     * Every report line goes to standard output and to the text report, ending with CRLF whatever
     * the platform. Each line is flushed at once, so the file holds every line written before an
     * exception or exit.
     */
    private static void writeReportLine(FileWriter fileWriter, String message) throws IOException {
        System.out.println(message);
        fileWriter.write(message + "\r\n");
        fileWriter.flush();
    }

    /**
     * Overwrites newString.length() characters starting at index. If the line is shorter than
     * that, StringBuilder.replace treats the end as the line length and the line grows. Replacing
     * at index 28 with 10 characters covers columns 28 to 37.
     */
    private static void replaceString(StringBuilder stringBuilder, int index, String newString) {
        stringBuilder.replace(index, index + newString.length(), newString);
    }

    /**
     * Percentage difference between two integers, capped at 100. The cast to double before
     * dividing avoids integer division, so ref 3 and value 4 give 33.33 rather than 0.
     */
    private static double calculateError(int ref, int value) {
        if (ref == value) {
            return 0;
        }
        if (ref == 0) {
            // a zero reference with a different value counts as the maximal error
            return 100;
        }
        // Math.abs of the whole quotient handles negative references: ref -4 and value -3 give 25,
        // and ref 10 with value 40 gives 300, capped to 100.
        return Math.min(Math.abs((double) (Math.abs(value - ref)) / ref * 100), 100);
    }

    /**
     * Percentage error between a reference and a current double, always between 0 and 100. Special
     * values are settled first, in a fixed order, before the relative formula is applied.
     */
    private static double calculateError(double ref, double value) {
        // A NaN on either side counts as the maximal error, so a NaN value passes the tolerance
        // check only when the threshold is 100 or more.
        if (Double.isNaN(ref) || Double.isNaN(value)) {
            return 100;
        }
        // Equal infinities count as identical; the general formula would otherwise produce NaN,
        // since infinity minus infinity is NaN.
        if (ref == Double.POSITIVE_INFINITY && value == Double.POSITIVE_INFINITY
                || ref == Double.NEGATIVE_INFINITY && value == Double.NEGATIVE_INFINITY) {
            return 0;
        }
        // Opposite infinities give the maximal error.
        if (ref == Double.POSITIVE_INFINITY && value == Double.NEGATIVE_INFINITY
                || ref == Double.NEGATIVE_INFINITY && value == Double.POSITIVE_INFINITY) {
            return 100;
        }
        // A finite value against an infinite one, in either direction, also gives 100; past this
        // check both values are finite.
        if (Double.isFinite(ref) && !Double.isFinite(value)
                || !Double.isFinite(ref) && Double.isFinite(value)) {
            return 100;
        }
        // Exact equality is tested before the zero test, so ref 0 and value 0 give 0. Since 0.0 ==
        // -0.0 is true, a reference of 0 against -0 also gives 0.
        if (ref == value) {
            return 0;
        }
        if (ref == 0) {
            // a zero reference with a different value counts as the maximal error
            return 100;
        }
        // The relative formula with its cap: ref 10 and value 12 give 20, ref -5 and value -4 give
        // 20, and ref 2 and value 7 give 250, capped to 100.
        return Math.min(Math.abs(Math.abs(value - ref) / ref * 100), 100);
    }
}
