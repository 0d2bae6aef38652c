/*
 * Runs a mesh import as a task: it posts a title to the whiteboard, picks the file to read and
 * hands it to MeshDecoder with the stage, stage node, progress value, whiteboard and stop flag.
 * Without a stage node the given file is read directly, and with one the path comes from the
 * project file and the node's last step. An exception is written to the whiteboard in error style
 * and sets onError.
 */
package evrilio.talren.gui.task;

import java.io.File;

import evrilio.common.AtomicDouble;
import evrilio.common.Resource;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.talren.business.Stage;
import evrilio.talren.file.MeshDecoder;
import evrilio.talren.gui.propertypanel.PlaxisStageNode;

public class InterstitialPressureMeshImportingTask extends SimpleTask {
    private final Stage stage;
    private final AtomicDouble percentage;
    private final File file;
    private final PlaxisStageNode plaxisStageNode;

    public InterstitialPressureMeshImportingTask(Stage stage, File file,
            PlaxisStageNode plaxisStageNode) {
        super(true);
        this.stage = stage;
        this.percentage = new AtomicDouble(0.0);
        this.file = file;
        this.plaxisStageNode = plaxisStageNode;
    }
    
    public void run() {
        try {
            whiteboard.addContent(new evrilio.common.task.Text(
                    Resource.getLabel("importation_maillage") + "...", Styles.TITLE_STYLE));
            
            // A stop request made before decoding returns without reading any file.
            if (stopped.get()) return;
            
            File fileToRead;
            if (plaxisStageNode == null) // import directly from the given file
                fileToRead = file;
            else { // import from the data file of the stage's last step
                String name = file.getName();
                // A name with no dot gives -1 here, so substring throws and the catch below
                // reports it.
                int pos = name.lastIndexOf('.');
                String projectFileName = name.substring(0, pos);
                File defaultDirectory = new File(file.getParent()+File.separator+projectFileName.concat(".p2dxdat"));

                // The step number is left-padded with zeros to three digits, so step 7 becomes
                // data.007 inside the project's .p2dxdat directory.
                String s = ""+plaxisStageNode.getLastStep();
                while (s.length()<3)
                    s = "0"+s;
                File xxxFile = new File(defaultDirectory+File.separator+"data."+s);
                fileToRead = xxxFile;
            }
            
            new MeshDecoder(fileToRead, stage, plaxisStageNode, percentage, whiteboard, stopped);
        } catch (Exception e) {
            whiteboard.addContent(new evrilio.common.task.Text(
                    e.toString(), Styles.ERROR_STYLE));
            e.printStackTrace();
            onError = true;
        }
        finished = true;
    }

    public void updateMessages() {
    }

}
