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
        try {
            if (Launcher.isValidationMode()) {
                doValidationImpl(mainFrame);
            }
        } catch (Exception ex) {
            Common.getLogger().error(ex, mainFrame);
        }
    }

    /**
     * Implémentation de la méthode {@link #doValidation(MainFrame)}
     */
    private static void doValidationImpl(MainFrame mainFrame) throws Exception {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(VALIDATION_CONFIGURATION_FILE), Charset.forName("UTF-8")));
        final double equalityThreshold;
        try(BufferedReader autoCloseable = bufferedReader) {
            equalityThreshold = Double.parseDouble(bufferedReader.readLine());
        }

        // Rechercher les projets (.t6p) dans le dossier de validation ou ses sous-dossiers
        final List2<File> projectFiles = new SmartList<>();
        final File pathToValidate = new File(Launcher.getPathToValidate());
        findAllOpenableProjects(pathToValidate, projectFiles);
        for (File projectFile : projectFiles) {
            Common.getLogger().debug("À traiter : " + projectFile.getAbsolutePath());
        }

        // Créer un rapport de validation TXT et XML
        File reportPath = new File(pathToValidate.getAbsolutePath() + File.separator + "reports");
        //noinspection ResultOfMethodCallIgnored
        reportPath.mkdirs();
        Date now = new Date();
        File reportTXTFile = new File(reportPath + File.separator + "report_" + REPORT_FILE_DATE_FORMAT.format(now) + ".txt");
        File reportXMLFile = new File(reportPath + File.separator + "report_" + REPORT_FILE_DATE_FORMAT.format(now) + ".xml");
        FileWriter reportTXTFileWriter = new FileWriter(reportTXTFile);
        FileOutputStream reportXMLFileOutputStream = new FileOutputStream(reportXMLFile);

        Element reportElement = new Element("report");
        reportElement.setAttribute("softwareName", "Talren v6");           // >>> Analyser si ça doit être modifiable
        writeReportLine(reportTXTFileWriter, "Version de Talren : v6.2.19");
        reportElement.setAttribute("softwareVersion", "6.2.19");

        try {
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
        writeReportLine(reportTXTFileWriter, "Tolérance choisie : " + GUIFactory.DECIMAL_FORMATTER_00.format(equalityThreshold));
        reportElement.setAttribute("equalityThreshold", GUIFactory.DECIMAL_FORMATTER_00.format(equalityThreshold));
        writeReportLine(reportTXTFileWriter, "Heure de démarrage : " + DateFormat.getDateTimeInstance().format(now));
        reportElement.setAttribute("startTime", String.valueOf(now.getTime()));
        AtomicInteger situationCount = new AtomicInteger();
        AtomicInteger anomalyCount = new AtomicInteger();

        // Traiter les projets
        for (int i = 0; i < projectFiles.size(); i++) {
            Element projectElement = new Element("project");
            projectElement.setAttribute("path", projectFiles.get(i).getAbsolutePath());
            // La fonction performProjectFile(…) peut modifier ces attributs, mais ils sont utilisés plus bas !!!
            projectElement.setAttribute("status", "OK");
            reportElement.addContent(projectElement);
            performProjectFile(projectFiles.get(i), mainFrame, reportTXTFileWriter, projectElement, i, projectFiles.size(), error -> error <= equalityThreshold, situationCount, anomalyCount);
        }

        now = new Date();
        writeReportLine(reportTXTFileWriter, "Heure de fin : " + DateFormat.getDateTimeInstance().format(now));
        reportElement.setAttribute("stopTime", String.valueOf(now.getTime()));
        reportElement.setAttribute("projectCount", String.valueOf(projectFiles.size()));
        writeReportLine(reportTXTFileWriter, situationCount.get() + " situation(s) traitée(s) durant la validation");
        reportElement.setAttribute("caseCount", String.valueOf(situationCount.get()));
        writeReportLine(reportTXTFileWriter, anomalyCount.get() + " anomalie(s) constatée(s) durant la validation");
        reportElement.setAttribute("anomalyCount", String.valueOf(anomalyCount.get()));
        writeReportLine(reportTXTFileWriter, "Traitement terminé de " + projectFiles.size() + " fichier(s)");
        reportTXTFileWriter.close();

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
        File copy = new File(absolutePath.substring(0, absolutePath.length() - ".t6p".length()) + ".tmpcopy" + ".t6p"); // NOI18N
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
        if (ProjectUtils.getProject().isNull()) {
            writeReportLine(reportFileWriter, "Impossible d'ouvrir le fichier d'origine " + absolutePath + " pour lire les résultats de référence");
            projectElement.getAttribute("status").setValue("NOK");
            projectElement.setText("raison=impossible d'ouvrir le projet");
            anomalyCount.incrementAndGet();
            return;
        }

        // Attendre que le chargement des résultats soit terminé
        try {
            while (!mainFrame.getBackgroundResultLoader().hasTerminated()) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            // Ne doit pas arriver !!! On retourne
            return;
        }

        // Charger en mémoire les résultats de calcul à partir des fichiers
        Map<Integer, ResultSet> resultSets = new HashMap<>();
        for (Stage stage : ProjectUtils.getProject().getStages()) {
            for (Situation situation : stage.getSituations()) {
                // Ne pas traiter une situation non calculable ou qui n'a pas de résultats
                if (situation.isValidForCalculation(false) && situation.resultFilesExist() && situation.areResultFilesLoaded()) {
                    resultSets.put(situation.getSerial(), new ResultSet(situation));
                }
            }
        }

        // Fermer le projet
        mainFrame.closeProject(true);

        writeReportLine(reportFileWriter, "Ouverture de la copie du fichier " + absolutePath + " (" + (i+1) + "/" + projectFileCount + ")...");
        Sequence<OpeningMessage> openingMessages = mainFrame.openProject(copy, true);
        for (OpeningMessage openingMessage : openingMessages) {
            writeReportLine(reportFileWriter, "    " + Tools.convertToPretty(openingMessage.getMessage()));
        }

        if (ProjectUtils.getProject().isNull()) {
            writeReportLine(reportFileWriter, "Impossible d'ouvrir la copie du fichier " + absolutePath);
            projectElement.getAttribute("status").setValue("NOK");
            projectElement.setText("raison=impossible d'ouvrir la copie du projet");
            anomalyCount.incrementAndGet();
            return;
        }

        try {
            for (Stage stage : ProjectUtils.getProject().getStages()) {
                for (Situation situation : stage.getSituations()) {
                    situationCount.incrementAndGet();
                    Element caseElement = new Element("case");
                    caseElement.setAttribute("name", "Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1) + " Situation " + (stage.getSituations().indexOf2(situation) + 1));
                    caseElement.setAttribute("status", "OK");
                    projectElement.addContent(caseElement);
                    if (situation.isValidForCalculation(false)) {
                        performSituation(situation, resultSets, reportFileWriter, caseElement, anomalyCount, equalityPredicate);
                        if (caseElement.getAttributeValue("status").equals("NOK")) {
                            projectElement.getAttribute("status").setValue("NOK");
                        }
                    } else {
                        writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1) + " Situation " + (stage.getSituations().indexOf2(situation) + 1) + " : Non calculable !");
                        caseElement.getAttribute("status").setValue("NOK");
                        caseElement.setText("raison=non calculable");
                        projectElement.getAttribute("status").setValue("NOK");
                        anomalyCount.incrementAndGet();
                    }
                }
            }

            mainFrame.saveProject();
            mainFrame.closeProject();

            writeReportLine(reportFileWriter, "");
        } catch (IllegalStateException ignored /* Ne doit pas arriver ! */) {
        }

        // Supprimer le fichier temporaire
        try {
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
        Stage stage = situation.getStage();

        // Si la situation est un calcul mur, effacer les diagrammes de poussée existants puis ses combinaisons
        final boolean wallPossible = stage.getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        final boolean wallCalculation = wallPossible && situation.getWallStabilityCalculationType().isWallCalculation();
        if (wallCalculation) {
            situation.clearWallEarthPressureDiagrams();
            situation.clearWallCombinations();
        }

        // Préparer les fichiers d'entrée correspondant à la situation et les envoyer au noyau
        new TaskDialog(EndMode.ALWAYS_CLOSE,
            new InputFileWritingTask(situation, true),
            new KernelTask(situation, true));

        ResultSet resultSet = resultSets.get(situation.getSerial());
        if (resultSet != null) {
            // Situation calculée (non mur)
            if (!wallCalculation) {
                // Cas stabilité globale, sinon cas poussée
                if (situation.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE) {
                    performGlobalStabilitySituation(situation, resultSet, reportFileWriter, caseElement, anomalyCount, equalityPredicate);
                } else {
                    performEarthPressureSituation(situation, resultSet, reportFileWriter, caseElement, anomalyCount, equalityPredicate);
                }
            // Situation calculée (mur)
            } else {
                // Cas calcul local
                if (situation.getWallStabilityCalculationType() == WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION) {
                    performLocalExternalStabilitySituation(situation, resultSet, reportFileWriter, caseElement, anomalyCount, equalityPredicate);
                } else {
                    performInternalStabilitySituation(situation, resultSet, reportFileWriter, caseElement, anomalyCount, equalityPredicate);
                }
            }
        // Résultats de référence indisponibles
        } else {
            writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1) + " Situation " + (stage.getSituations().indexOf2(situation) + 1) + " : Résultats de référence indisponibles !");
            caseElement.getAttribute("status").setValue("NOK");
            caseElement.setText("raison=résultats de référence indisponibles");
            anomalyCount.incrementAndGet();
        }
    }

    private static final FileFilter T6P_FILE_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory() || pathname.getName().toLowerCase(Locale.ROOT).endsWith(".t6p");
        }
    };
}
