/*
 * Parses an XML script when constructed and runs its top-level elements in document order against
 * the main frame. Each element name maps to a ScriptInstruction. FOR_FILES repeats its children
 * for every Talren v6 file in a directory, passing that file as context to them. CALCULATE queues
 * input writing, kernel, decoding and compressing tasks for a situation, a stage or the whole
 * project. Parse failures surface as IllegalArgumentException from the constructor, and run
 * failures from applyScript, except VetoException, which silently ends the script.
 */
package evrilio.talren.gui.script;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.annotation.Obsolete;
import org.jdom.input.SAXBuilder;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.VetoException;
import evrilio.common.task.EndMode;
import evrilio.common.task.Task;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.task.InputFileWritingTask;
import evrilio.talren.gui.task.KernelTask;
import evrilio.talren.gui.task.StabilityResultCompressingTask;
import evrilio.talren.gui.task.StabilityResultDecodingTask;
import evrilio.talren.gui.task.TaskDialog;

@Obsolete
public class ScriptInterpreter {
	/**
	 * Root of the parsed script; its children are the top-level instructions.
	 */
	private final SmartElement scriptElement;
	
	public ScriptInterpreter(File scriptFile) {
		FileInputStream fileInputStream = null;
		SmartElement element = null;
		try {
			fileInputStream = new FileInputStream(scriptFile);
			// Pas de résolution des entités externes
			SAXBuilder saxBuilder = new SAXBuilder();
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			element = XMLUtils.convertXMLTree(saxBuilder.build(fileInputStream).getRootElement());
			fileInputStream.close();
		} catch (Exception e) {
			// Any failure, including a missing file, is reported as an unparsable script.
			throw new IllegalArgumentException("Script file is not parsable", e);
		} finally {
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException e) {
			}
		}
		
		this.scriptElement = element;
	}
	
	public void applyScript(MainFrame mainFrame) {
		try {
			for (SmartElement instructionElement : this.scriptElement.getChildren2()) {
				analyseInstruction(mainFrame, instructionElement, null);
			}
		} catch (VetoException e) {
			return;
		} catch (Exception e) {
			throw new IllegalArgumentException("Script file has syntax errors", e);
		}
	}

	private void analyseInstruction(MainFrame mainFrame, SmartElement instructionElement, File contextFile) throws Exception {
		// Echoes each instruction and its context file to standard output.
		System.out.println("analyse de "+instructionElement+" avec "+contextFile);
		
		// A name with no matching constant yields null, and switching on null throws
		// NullPointerException, which applyScript wraps as a syntax error. The default branch is
		// reached by DRAW_POINT, DRAW_SEGMENT and AFFECT_SOIL_LAYER.
		switch (ScriptInstruction.determineInstruction(instructionElement.getName())) {
			case FOR_FILES: {
				// Lists only the given directory, without recursion, keeping Talren v6 files that
				// aren't directories; a missing directory makes listFiles return null, so nothing
				// runs.
				File[] projectFiles = new File(instructionElement.getAttributeValue2("directory")).listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						return TalrenFileFilter.TALREN_V6_FILE_FILTER.accept(pathname) && !pathname.isDirectory();
					}
				});
				
				if (projectFiles != null) {
					for (File projectFile : projectFiles) {
						// For each file, all child instructions run in document order before the
						// next file, so open, calculate, save and close complete on file one
						// before file two.
						for (SmartElement subInstructionElement : instructionElement.getChildren2()) {
							analyseInstruction(mainFrame, subInstructionElement, projectFile);
						}
					}
				}
				break;
			}

			case OPEN_PROJECT:
				// Inside FOR_FILES the current file takes precedence over any "file" attribute.
				if (contextFile != null) {
					mainFrame.openProject(contextFile);
				} else {
					mainFrame.openProject(new File(instructionElement.getAttributeValue2("file")));
				}
				break;
			case SAVE_PROJECT:
				mainFrame.saveProject();
				break;
			case SAVE_PROJECT_AS: {
				break;
			}

			case CALCULATE: {
				// With stage and situation, one situation is calculated; with stage only, every
				// valid situation of that stage; without stage, every valid situation of the
				// project.
				if (instructionElement.attributeExists2("stage")) {
					if (instructionElement.attributeExists2("situation")) {
						Situation situation = ProjectUtils.getProject().getStage(instructionElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "stage")).getSituation(instructionElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "situation"));
						// This branch checks validity with false, while the stage and project
						// branches check with true.
						if (situation.isValidForCalculation(false)) {
							// Tasks run in this order: write the input file, run the kernel,
							// decode the results, then compress them.
							new TaskDialog(EndMode.ALWAYS_CLOSE,
									new InputFileWritingTask(situation, true),
									new KernelTask(situation, true),
									new StabilityResultDecodingTask(situation, true),
									new StabilityResultCompressingTask(situation)
									);
						}
					} else {
						Stage stage = ProjectUtils.getProject().getStage(instructionElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "stage"));
						List2<Task> tasks = new SmartList<Task>();
						for (Situation situation : stage.getSituations()) {
							if (situation.isValidForCalculation(true)) {
								tasks.add(new InputFileWritingTask(situation, true));
								tasks.add(new KernelTask(situation, true));
								tasks.add(new StabilityResultDecodingTask(situation, true));
								tasks.add(new StabilityResultCompressingTask(situation));
							}
						}
						// All valid situations share one dialog; a stage with none gives an empty
						// task array.
						new TaskDialog(EndMode.ALWAYS_CLOSE, tasks.toArray(new Task[tasks.size()]));
					}
				} else {
					List2<Task> tasks = new SmartList<Task>();
					for (Stage stage : ProjectUtils.getProject().getStages()) {
						for (Situation situation : stage.getSituations()) {
							if (situation.isValidForCalculation(true)) {
								tasks.add(new InputFileWritingTask(situation, true));
								tasks.add(new KernelTask(situation, true));
								tasks.add(new StabilityResultDecodingTask(situation, true));
								tasks.add(new StabilityResultCompressingTask(situation));
							}
						}
					}
					new TaskDialog(EndMode.ALWAYS_CLOSE, tasks.toArray(new Task[tasks.size()]));
				}
				break;
			}

			case CLOSE_PROJECT:
				mainFrame.closeProject();
				break;

			case EXIT:
				Common.exit(0);
				break;

			default:
				throw new IllegalArgumentException("Unknown instruction found ("+instructionElement.getName()+")");
		}
	}
}
