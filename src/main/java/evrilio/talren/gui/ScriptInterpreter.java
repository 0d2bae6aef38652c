/*
 * Reads an XML script file and replays its top-level elements as actions on the main window:
 * opening, saving and closing projects, running calculations and exiting. The constructor parses
 * the file once into a SmartElement tree. applyScript then walks the root's children in order and
 * hands each one to analyseInstruction, which maps the element name to an Instruction constant and
 * recurses for loops over files. A file found by a loop is passed down as context so that child
 * instructions act on each file in turn.
 */
package evrilio.talren.gui;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import org.apache.http.annotation.Obsolete;
import org.jdom.input.SAXBuilder;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.VetoException;
import evrilio.common.task.Task;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.task.CompressStandardResultTask;
import evrilio.talren.gui.task.DecodeStandardResultTask;
import evrilio.talren.gui.task.KernelTask;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.gui.task.WriteInputFileTask;

@Obsolete
public class ScriptInterpreter{
    private final SmartElement scriptElement;

    /**
     * Any failure while opening, parsing or converting the file is rethrown as
     * IllegalArgumentException with the cause attached.
     */
    public ScriptInterpreter(final File scriptFile){
        SmartElement scriptElement=null;
        FileInputStream fis=null;
        try{
            fis=new FileInputStream(scriptFile);
            final SAXBuilder builder=new SAXBuilder();
            // external entities are never resolved
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            final org.jdom.Document document=builder.build(fis);
            scriptElement=XMLUtils.convertXMLTree(document.getRootElement());
            fis.close();
        }catch(final Exception e){
            throw new IllegalArgumentException("Script file is not parsable", e);
        }finally{
            try{
                if(fis!=null){
                    fis.close();
                }
            }catch(final IOException e){}
        }
        this.scriptElement=scriptElement;
    }

    /**
     * Instructions run in document order. A VetoException from any of them stops the remaining
     * ones without an error, while any other exception, including one caused by an unknown element
     * name, is rethrown as IllegalArgumentException.
     */
    public void applyScript(final MainFrame mainFrame){
        try{
            for(final SmartElement instructionElement:scriptElement.getChildren2()){
                analyseInstruction(mainFrame, instructionElement, null);
            }
        }catch(final VetoException e){}catch(final Exception e){
            throw new IllegalArgumentException("Script file has syntax errors", e);
        }
    }

    @SuppressWarnings("null")
    private void analyseInstruction(final MainFrame mainFrame, final SmartElement instructionElement, File contextFile) throws Exception{
        System.out.println("analyse de "+instructionElement+" avec "+contextFile);
        // Matching ignores case but strips underscores only from the constant names, so an element
        // named forFiles or FORFILES selects FOR_FILES.
        final Instruction instruction=Instruction.determineInstruction(instructionElement.getName());
        switch(instruction){
            case FOR_FILES:
                final FileFilter filefilter=new FileFilter(){
                    @Override
                    public boolean accept(final File pathname){
                        return TalrenFileFilter.TALREN_V5_FILE_FILTER.accept(pathname)&&!pathname.isDirectory();
                    }
                };
                // Only non-directory files accepted by TALREN_V5_FILE_FILTER are visited.
                // listFiles returns null when the path is not a readable directory, and in that
                // case the loop is skipped and nothing runs.
                final File[] file=new File(instructionElement.getAttributeValue2("directory")).listFiles(filefilter);
                if(file!=null){
                    // Each file runs the whole list of child elements before the next file starts.
                    // For example, with two files and the children openProject, calculate,
                    // saveProject and closeProject, that sequence runs twice, once per file.
                    for(final File currentFile:file){
                        for(final SmartElement currentElement:instructionElement.getChildren2()){
                            analyseInstruction(mainFrame, currentElement, currentFile);
                        }
                    }
                }
                break;
            case OPEN_PROJECT:
                // Inside a loop the current file takes precedence over any file attribute; at top
                // level the path comes from the file attribute.
                if(contextFile!=null){
                    mainFrame.openProject(contextFile);
                }else{
                    mainFrame.openProject(new File(instructionElement.getAttributeValue2("file")));
                }
                break;
            case SAVE_PROJECT:
                mainFrame.saveProject();
                break;
            case SAVE_PROJECT_AS:
                break;
            case CALCULATE:
                // Attributes choose the scope. Stage and situation together select one situation,
                // stage alone selects every situation of that stage, and no stage selects every
                // situation of the project; a situation attribute without a stage is ignored.
                if(instructionElement.attributeExists2("stage")){
                    if(instructionElement.attributeExists2("situation")){
                        final Situation situation=ProjectUtils.getProject()
                        .getStage(instructionElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "stage"))
                        .getSituation(instructionElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "situation"));
                        // Each situation that passes isValidForCalculation gets the same four
                        // tasks in this order: write the input file, run the kernel, decode the
                        // standard result, then compress it. Invalid situations are skipped
                        // without a message.
                        if(situation.isValidForCalculation()){
                            new TaskDialog(
                            false,
                            false,
                            new WriteInputFileTask(situation, true),
                            new KernelTask(situation),
                            new DecodeStandardResultTask(situation, true),
                            new CompressStandardResultTask(situation)
                            );
                        }
                    }else{
                        final Stage stage=ProjectUtils.getProject().getStage(instructionElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "stage"));
                        final List2<Task> tasks=new SmartList<Task>();
                        for(final Situation situation:stage.getSituations()){
                            if(situation.isValidForCalculation()){
                                tasks.add(new WriteInputFileTask(situation, true));
                                tasks.add(new KernelTask(situation));
                                tasks.add(new DecodeStandardResultTask(situation, true));
                                tasks.add(new CompressStandardResultTask(situation));
                            }
                        }
                        // The dialog is created even when no situation was valid, in which case it
                        // receives an empty task array.
                        new TaskDialog(false, false, tasks.toArray(new Task[tasks.size()]));
                    }
                }else{
                    final List2<Task> tasks=new SmartList<Task>();
                    for(final Stage stage:ProjectUtils.getProject().getStages()){
                        for(final Situation situation:stage.getSituations()){
                            if(situation.isValidForCalculation()){
                                tasks.add(new WriteInputFileTask(situation, true));
                                tasks.add(new KernelTask(situation));
                                tasks.add(new DecodeStandardResultTask(situation, true));
                                tasks.add(new CompressStandardResultTask(situation));
                            }
                        }
                    }
                    new TaskDialog(false, false, tasks.toArray(new Task[tasks.size()]));
                }
                break;
            case CLOSE_PROJECT:
                mainFrame.closeProject();
                break;
            case EXIT:
                Common.exit(0);
                break;
            default:
                // Reached by constants that match a name but have no case above, such as
                // DRAW_POINT, DRAW_SEGMENT and AFFECT_SOIL_LAYER.
                throw new IllegalArgumentException("Unknown instruction found ("+instructionElement.getName()+")");
        }
    }

    private static enum Instruction{
        FOR_FILES, OPEN_PROJECT, SAVE_PROJECT, SAVE_PROJECT_AS, CLOSE_PROJECT, CALCULATE,
        DRAW_POINT, DRAW_SEGMENT, AFFECT_SOIL_LAYER, EXIT;

        /**Matches an element name against the constant names, ignoring case and underscores.*/
        private static Instruction determineInstruction(final String string){
            for(final Instruction instruction:values()){
                if(instruction.name().toLowerCase(Locale.ROOT).replace("_", "").equals(string.toLowerCase(Locale.ROOT))){
                    return instruction;
                }
            }
            return null;
        }
    }
}
