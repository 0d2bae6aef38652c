/*
 * Exports the rows of a stress table model either to the clipboard or to an Excel file through
 * SummaryWizard, while showing a percentage line on the whiteboard. The progress monitor is built
 * on the task's stop flag and handed to the export, and updateMessages reads that monitor's
 * percentage to refresh the line that run adds first.
 */
package evrilio.talren.gui.task;

import evrilio.common.GUIFactory;
import evrilio.common.ProgressMonitor;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.tablemodel.StressTableModel;
import evrilio.talren.gui.wizard.SummaryWizard;

public class ExportStressesTask extends SimpleTask {

	// Attributs
	private final StressTableModel tableModel;
	/**
	 * True selects the Excel export, false the clipboard.
	 */
	private final boolean excel;
	private final ProgressMonitor progressMonitor;

	// Constantes
	private final static VariableText.Key EXPORTING_KEY = new VariableText.DefaultKey("exporting");

	// Méthodes
	// Constructeurs & Pseudo-Destructeurs
	public ExportStressesTask(StressTableModel tableModel, boolean excel) {
		super(true);
		this.tableModel = tableModel;
		this.excel = excel;
		progressMonitor = new ProgressMonitor(stopped);
	}

	@Override
	public void run() {
		try {
			whiteboard.addContent(new VariableText(Resource.getLabel("exportation_stress") + "...", Styles.NORMAL_STYLE,	EXPORTING_KEY));
			// Within run itself, this is the only stop check before the export begins.
			if (stopped.get()) {
				return;
			}
			if (!excel) {
				SummaryWizard.exportToClipboard(tableModel, MainFrame.getMainFrame(), progressMonitor, false);
			}
			else {
				SummaryWizard.exportToExcel(tableModel, MainFrame.getMainFrame(), progressMonitor, false);
			}
		}
		catch(Exception e) {
			whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
			e.printStackTrace();
			onError = true;
		}
		// Also reached after a failed export, so the line ends at 100.0% unless run returned early
		// on stop.
		whiteboard.setVariableText(EXPORTING_KEY, "100.0%");
		finished = true;
	}


	@Override
	public void updateMessages() {
		whiteboard.setVariableText(EXPORTING_KEY, Tools.formatValue(progressMonitor.getPercentage(), GUIFactory.DECIMAL_FORMATTER_0)+"%");
	}

}
