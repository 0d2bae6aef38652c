/*
 * Runs a batch timing comparison of the old and new calculation kernels over a list of project
 * files, then exits the application. It reads paths from comparaison_temps.txt and gathers .t6p
 * files from them, recursing into directories. Each file is copied and the copy is opened. Each
 * calculable yield-design situation is run first with the old kernel and then with the new one.
 * Times and percentage change go to report.txt and to the console. The copy is then saved, closed
 * and deleted.
 */
package evrilio.talren.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.EndMode;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.task.InputFileWritingTask;
import evrilio.talren.gui.task.KernelTask;
import evrilio.talren.gui.task.TaskDialog;

public class CalculationTimeComparator {
	/**
	 * Directories are accepted so the recursion can descend into them; files must end in ".t6p" in
	 * any letter case.
	 */
	private static final FileFilter FILE_FILTER = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			return pathname.isDirectory() || pathname.getName().toLowerCase(Locale.ROOT).endsWith(".t6p");
		}
	};
	
	/**
	 * Relative names, so both files resolve against the working directory.
	 */
	public static final File TIME_COMPARISON_FILE = new File("comparaison_temps.txt");
	public static final File REPORT_FILE = new File("report.txt");

	public static void doCalculationTimeComparison(MainFrame mainFrame) {
		try {
			// Without the list file the routine returns at once and writes no report.
			if (!TIME_COMPARISON_FILE.exists()) {
				return;
			}
			
			List2<File> projectFiles = new SmartList<File>();
			
			BufferedReader bufferedReader = new BufferedReader(new FileReader(TIME_COMPARISON_FILE));
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				// Blank lines and lines starting with "//" after trimming are skipped; any other
				// line is taken as a file or directory path.
				if (!line.trim().isEmpty() && !line.trim().startsWith("//")) {
					findAllOpenableProjects(new File(line.trim()), projectFiles);
				}
			}
			bufferedReader.close();
			
			for (File projectFile : projectFiles) {
				Common.getLogger().debug("À traiter : "+projectFile.getAbsolutePath());
			}
			
			FileWriter fileWriter = new FileWriter(REPORT_FILE);
			
			
			for (int i = 0; i < projectFiles.size(); i++) {
				File projectFile = projectFiles.get(i);
				
				String absolutePath = projectFile.getAbsolutePath();
				// For example, ".../a.t6p" becomes ".../a.tmpcopy.t6p". The filter guarantees the
				// four-character extension being cut, and the later save goes to the copy rather
				// than the listed file.
				File copy = new File(absolutePath.substring(0, absolutePath.length() - ".t6p".length())+".tmpcopy.t6p");
				
				if (!Tools.copyFile(projectFile, copy)) {
					writeValidationReportLine(fileWriter, "Impossible de créer une copie de "+absolutePath);
				} else {
					writeValidationReportLine(fileWriter, "Ouverture du fichier "+copy.getAbsolutePath()+" ("+(i + 1)+"/"+projectFiles.size()+")...");

					// Each message produced while opening is written indented under the file line.
					Sequence<OpeningMessage> openingMessages = mainFrame.openProject(copy, true);
					for (OpeningMessage openingMessage : openingMessages) {
						writeValidationReportLine(fileWriter, "    "+Tools.convertToPretty(openingMessage.getMessage()));
					}
					
					// A null project after opening means the copy could not be opened.
					if (ProjectUtils.getProject().isNull()) {
						writeValidationReportLine(fileWriter, "Impossible d'ouvrir le fichier "+copy.getAbsolutePath());
					} else {
						try {
							for (Stage stage : ProjectUtils.getProject().getStages()) {
								for (Situation situation : stage.getSituations()) {
									// Situations that can't be calculated are reported with
									// 1-based stage and situation numbers and skipped.
									if (!situation.isValidForCalculation(false)) {
										writeValidationReportLine(fileWriter, "    Phase "+(ProjectUtils.getProject().getStages().indexOf2(stage) + 1)+" Situation "+(stage.getSituations().indexOf2(situation) + 1)+" : "+"Non calculable !");
										continue;
									}
									
									if (situation.getCalculationMethod().isYieldDesign()) {
										int v5Time, v6Time;

										// v5
										ProjectUtils.getProject().setUseNewKernel(false);
										KernelTask kernelTask = new KernelTask(situation, true);
										new TaskDialog(EndMode.ALWAYS_CLOSE, new InputFileWritingTask(situation, true), kernelTask);
										// The old-kernel time is read from the KernelTask itself,
										// while the new-kernel time below comes from the
										// situation's result manager.
										v5Time = kernelTask.getOldKernelCalculationTime(); 
										
										// v6
										ProjectUtils.getProject().setUseNewKernel(true);
										new TaskDialog(EndMode.ALWAYS_CLOSE, new InputFileWritingTask(situation, true), new KernelTask(situation, true));
										v6Time = situation.getStabilityResultManager().getLastCalculationTime(); 
										
										// Percentage change relative to the old time: v5=200 and
										// v6=150 give (150-200)/200*100 = -25%. A zero v5 time
										// gives an infinite or NaN value rather than an exception,
										// because the division is in double.
										double evolution = (double) (v6Time - v5Time) / (double) v5Time * 100;
										
										writeValidationReportLine(fileWriter,
												"    Phase "+(ProjectUtils.getProject().getStages().indexOf2(stage) + 1)+" Situation "+(stage.getSituations().indexOf2(situation) + 1)+" : "+"v5="+v5Time+" ms, v6="+v6Time+" ms, évolution="+GUIFactory.DECIMAL_FORMATTER_0.format(evolution)+"%");
									} else {
										writeValidationReportLine(fileWriter, "    Phase "+(ProjectUtils.getProject().getStages().indexOf2(stage) + 1)+" Situation "+(stage.getSituations().indexOf2(situation) + 1)+" : "+"Pas en calcul à la rupture !");
									}
								}
							}
							
							// Toutes les situations traitées, on sauvegarde et on ferme
							mainFrame.saveProject();
							// Save and close are reached only when no IllegalStateException was
							// raised for any situation of this project.
							mainFrame.closeProject();
							writeValidationReportLine(fileWriter, "");	

						} catch (IllegalStateException e) {
							writeValidationReportLine(fileWriter, "    Erreur : "+e.getMessage());
							writeValidationReportLine(fileWriter, "");
						}

						// Deletion is retried every 10 ms until it succeeds. The counter stops the
						// loop after 1000 failed attempts, about ten seconds, and then the copy is
						// left in place.
						try {
							int cnt = 0;
							while (true) {
								if (copy.delete()) {
									break;
								} else {
									Thread.sleep(10);
								}
								if (++cnt == 1000) {
									break;
								}
							}
						} catch (InterruptedException e) {}
					}
				}	
			}
			// The count covers every file found, including those that couldn't be copied or
			// opened.
			writeValidationReportLine(fileWriter, "Traitement terminé de "+projectFiles.size()+" fichier(s)");
			fileWriter.close();
			
			// Reached only when no exception escaped; any exception is instead logged with the
			// main frame and the application stays open.
			Common.exit(0);
		} catch (Exception ex) {
			Common.getLogger().error(ex, mainFrame);
		}
	}

	/**
	 * A matching file is added. A directory's filtered children, subdirectories and .t6p files,
	 * are visited recursively. A path that is neither a file nor a directory is ignored, as is a
	 * null listing.
	 */
	private static void findAllOpenableProjects(File root, List2<File> projects) {
		if (root.isFile() && FILE_FILTER.accept(root)) {
			projects.add(root);
		} else if (root.isDirectory()) {
			File[] files = root.listFiles(FILE_FILTER);
			if (files != null) {
				for (File file : files) {
					findAllOpenableProjects(file, projects);
				}
			}
		}
	}

	/**
	 * Each line goes to standard output and to the report with CRLF, and is flushed at once so the
	 * report stays complete if a later step fails.
	 */
	private static void writeValidationReportLine(FileWriter fileWriter, String string) throws IOException {
		System.out.println(string);
		fileWriter.write(string+"\r\n");
		fileWriter.flush();
	}
}
