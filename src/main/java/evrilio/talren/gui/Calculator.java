package evrilio.talren.gui;

import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.EndMode;
import evrilio.common.task.Task;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.task.BinaryStabilityResultDecodingTask;
import evrilio.talren.gui.task.InputFileWritingTask;
import evrilio.talren.gui.task.KernelTask;
import evrilio.talren.gui.task.StabilityResultCompressingTask;
import evrilio.talren.gui.task.TaskDialog;

public class Calculator
{
	/**
	 * Directories are accepted too, so findAllOpenableProjects can descend into subfolders; files
	 * match ".t6p" in any case.
	 */
	private static final FileFilter T6P_FILE_FILTER = new FileFilter()
	{
		@Override
        public boolean accept(File pathname)
		{
			// Locale.ROOT keeps lower-casing independent of the user's locale, so the suffix test
			// behaves the same everywhere.
			return pathname.isDirectory() || pathname.getName().toLowerCase(Locale.ROOT).endsWith(".t6p");
		}
	};

	/**
	 * Twelve digits, two-digit year down to the second; two runs in the same second get the same
	 * report name, and the second overwrites the first.
	 */
	private static final DateFormat REPORT_FILE_DATE_FORMAT = new SimpleDateFormat("yyMMddHHmmss");

	/**
	 * Point d'entrée du calcul de projets.
	 *
	 * @param mainFrame
	 *            Fenêtre principale de l'application.
	 */
	public static void doCalculation(MainFrame mainFrame)
	{
		try
		{
			// Does nothing outside batch calculation mode.
			if (Launcher.isCalculationMode())
				doCalculationImpl(mainFrame);
		}
		catch (Exception ex)
		{
			// An exception skips Common.exit, so the report stays as far as it was flushed.
			Common.getLogger().error(ex, mainFrame);
		}
	}

	/** Implémentation du calcul de projets. */
	private static void doCalculationImpl(MainFrame mainFrame) throws Exception
	{
		// Trouve tous les projets.
		List2<File> projectFiles = new SmartList();
		// The path may be a single .t6p file or a directory searched recursively.
		File pathToCalculate = new File(Launcher.getPathToCalculate());
		findAllOpenableProjects(pathToCalculate, projectFiles);

		for (File projectFile : projectFiles)
			Common.getLogger().debug("\u00c0 traiter : " + projectFile.getAbsolutePath());

		// Ouvre le rapport.
		File reportPath = new File(pathToCalculate.getAbsolutePath() + File.separator + "reports");
		//noinspection ResultOfMethodCallIgnored
		reportPath.mkdirs();
		Date now = new Date();
		File reportTXTFile = new File(reportPath + File.separator + "report_" + REPORT_FILE_DATE_FORMAT.format(now) + ".txt");
		FileWriter reportTXTFileWriter = new FileWriter(reportTXTFile);

		// Ecrit une entête au rapport.
		writeReportLine(reportTXTFileWriter, "Version de Talren : v6.2.19");

		try
		{
			// Hashes the engine executable relative to the working directory; failure is noted in
			// the report but does not stop the run.
			String hash = Files.asByteSource(new File("kernel_ldk.exe"))
			                   .hash(Hashing.sha256()).toString();

			writeReportLine(reportTXTFileWriter, "Hashage du moteur de calcul (SHA-256) : " + hash);
		}
		catch (Throwable t)
		{
			writeReportLine(reportTXTFileWriter, "Hashage du moteur de calcul incalculable ! Voir logs.");
			t.printStackTrace();
		}

		writeReportLine(reportTXTFileWriter, "Chemin \u00e0 calculer : " + Launcher.getPathToCalculate());
		writeReportLine(reportTXTFileWriter, "Heure de démarrage : " + DateFormat.getDateTimeInstance().format(now));

		// Effectue les calculs.
		AtomicInteger situationCount = new AtomicInteger();
		AtomicInteger anomalyCount = new AtomicInteger();

		for (int i = 0; i < projectFiles.size(); i++)
		{
			performProjectFile(
					projectFiles.get(i),
					mainFrame,
					reportTXTFileWriter,
					i,
					projectFiles.size(),
					situationCount,
					anomalyCount
			);
		}

		// Ecrit un tableau de résumé au rapport.
		{
			// now is reused to stamp the end time.
			now = new Date();
			writeReportLine(reportTXTFileWriter, "Heure de fin : " + DateFormat.getDateTimeInstance().format(now));
		}

		writeReportLine(reportTXTFileWriter, situationCount.get() + " situation(s) recalcul\u00e9e(s)");
		writeReportLine(reportTXTFileWriter, anomalyCount.get() + " anomalie(s) constat\u00e9e(s) durant le calcul");
		writeReportLine(reportTXTFileWriter, "Traitement termin\u00e9 de " + projectFiles.size() + " fichier(s)");

		reportTXTFileWriter.close();
		// Exit code is 0 whatever the anomaly count; anomalies show only in the report.
		Common.exit(0);
	}

	/** Calcule un T6P et consigne le déroulement dans le rapport. */
	private static void performProjectFile(File projectFile, MainFrame mainFrame, FileWriter reportFileWriter, int i,
	                                       int projectFileCount, AtomicInteger situationCount, AtomicInteger anomalyCount)
			throws Exception
	{
		String absolutePath = projectFile.getAbsolutePath();
		// Progress is 1-based, e.g. the first of 3 files prints "(1/3)".
		writeReportLine(reportFileWriter, "Ouverture du fichier " + absolutePath + " (" + (i + 1) + "/" + projectFileCount + ")...");

		Sequence<OpeningMessage> openingMessages = mainFrame.openProject(projectFile, true);

		for (OpeningMessage openingMessage : openingMessages)
			writeReportLine(reportFileWriter, "    " + Tools.convertToPretty(openingMessage.getMessage()));

		// An open failure shows as a null project rather than an exception, and counts as one
		// anomaly.
		if (ProjectUtils.getProject().isNull())
		{
			// Erreur !!!
			writeReportLine(reportFileWriter, "Impossible d'ouvrir le fichier " + absolutePath);
			anomalyCount.incrementAndGet();
		}
		else
		{
			// Attend que le chargement en tâche de fond des résultats soit
			// terminé.
			try
			{
				// Recalculation must wait for results still loading in the background; polls every
				// 10 ms with no timeout.
				while (!mainFrame.getBackgroundResultLoader().hasTerminated())
					Thread.sleep(10L);
			}
			catch (InterruptedException e)
			{
				return;
			}

			try
			{
				// Calcule toutes les situations du projet.
				for (Stage stage : ProjectUtils.getProject().getStages())
					for (Situation situation : stage.getSituations())
					{
						// Every situation is counted, calculable or not, so the summary shows
						// situations met, not calculated.
						situationCount.incrementAndGet();

						if (situation.isValidForCalculation(false))
							performSituation(situation, reportFileWriter, anomalyCount);
						else
						{
							// Stage and situation numbers are shown 1-based.
							writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1)  + " Situation " + (stage .getSituations().indexOf2(situation) + 1) + " : Non calculable !");
							anomalyCount.incrementAndGet();
						}
					}

				// Saved and closed only when every situation went through; an
				// IllegalStateException skips both.
				mainFrame.saveProject();
				mainFrame.closeProject();
				writeReportLine(reportFileWriter, "");
			}
			catch (IllegalStateException e)
			{
				writeReportLine(reportFileWriter, "    Erreur : " + e.getMessage());
				anomalyCount.incrementAndGet();
				writeReportLine(reportFileWriter, "");
			}
		}
	}

	/** Calcule une situation. */
	private static void performSituation(Situation situation, FileWriter reportFileWriter, AtomicInteger anomalyCount)
			throws Exception
	{
		Stage stage = situation.getStage();
		// A wall calculation needs both the project type and the situation's own type to allow it.
		boolean wallPossible = stage.getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
		boolean wallCalculation = wallPossible && situation.getWallStabilityCalculationType().isWallCalculation();

		if (wallCalculation)
		{
			// Wall diagrams and combinations are cleared before the tasks rebuild them.
			situation.clearWallEarthPressureDiagrams();
			situation.clearWallCombinations();
		}

		writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage) + 1)  + " Situation " + (stage.getSituations().indexOf2(situation) + 1) + " : Calcul...");

		// Order matters: input file, engine run, decoding of the binary output, then compression.
		Task[] tasks = {
				new InputFileWritingTask(situation, true),
				new KernelTask(situation, false),
				new BinaryStabilityResultDecodingTask(situation, true),
				new StabilityResultCompressingTask(situation)
		};
		new TaskDialog(EndMode.ALWAYS_CLOSE, tasks);

		// Un calcul refusé ou en échec est une anomalie (sans licence : refus du mode démonstration)
		for (Task task : tasks)
			if (task.isOnError())
			{
				// With no validated license, the demonstration refusal message is written instead
				// of the task name.
				writeReportLine(reportFileWriter, "    " + (Launcher.getLastGoodLicenseType() == null ? Resource.getLabel("impossible_lancer_calcul_demo") : "Echec du calcul (" + task.getClass().getSimpleName() + ")"));
				anomalyCount.incrementAndGet();
				break;
			}
	}

	/** Trouve tous les fichiers T6P d'un répertoire dans une liste. */
	private static void findAllOpenableProjects(File root, /*out*/ List2<File> list)
	{
		// A file passed as root must itself have the .t6p extension; other files are ignored.
		if (root.isFile() && T6P_FILE_FILTER.accept(root))
			list.add(root);
		else if (root.isDirectory())
		{
			File[] files = root.listFiles(T6P_FILE_FILTER);

			// listFiles returns null on an I/O error; such a directory is skipped silently.
			if (files != null)
				for (File newRoot : files)
					findAllOpenableProjects(newRoot, list);
		}
	}

	/**
	 * Echoes to standard output and flushes each CRLF-terminated line, so the report is complete
	 * up to the last line even if the process stops.
	 */
	private static void writeReportLine(FileWriter fileWriter, String message) throws IOException
	{
		System.out.println(message);
		fileWriter.write(message + "\r\n");
		fileWriter.flush();
	}
}
