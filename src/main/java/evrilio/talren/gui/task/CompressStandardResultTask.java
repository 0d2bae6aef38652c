package evrilio.talren.gui.task;

import java.awt.Window;
import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedThread;
import evrilio.common.ProgressMonitor;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.StandardResultFileExtension;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.gui.MainFrame;

/** <p>
 * Compresses result of one situation and move the results to their container.</p>
 *
 * @see StabilityResultManager
 * @see Situation
 */

public class CompressStandardResultTask extends SimpleTask {
	private final Situation situation;

	/** <p>
	 * Creates a new task.</p>
	 *
	 * @param situation situation.
	 */
	public CompressStandardResultTask(final Situation situation) {
		super(false);
		this.situation = situation;
	}

	/** <p>{@inheritDoc}</p>
	 */
	@Override public void run() {
		try {
			if (stopped.get()) { return; }

			// Prepares moves.
			final List2<Move> moves = new SmartList<Move>();
			for (final StandardResultFileExtension extension : situation
					.getStabilityResultManager().getExtensions()) {
				moves.add(new Move(extension));
			}

			if (stopped.get()) { return; }

			// Computes the size to move.
			long totalBytes = 0;
			// Missing or unreadable files contribute 0 bytes here; see Move.
			for (final Move move : moves) {
				totalBytes += move.getLength();
			}

			if (stopped.get()) { return; }

			// Initialises the conclude to say the total bytes moves.
			final ReportManager reportManager = new ReportManager(totalBytes);

			// Does the moves.
			long currentBytes = 0;
			final long beginTime = System.currentTimeMillis();
			for (final Move move : moves) {
				// A source that is missing or unreadable aborts the whole task. Files already put
				// into the container are not taken back here.
				if (!doMove(move, currentBytes, totalBytes, reportManager,
						new ProgressMonitor(stopped))) { throw new IllegalStateException(
						Resource.getLabel("impossible_deplacer_fichier",
								new String[] { "%e",
										move.getExtension()
												.getStringExtension() })); }
			}

			// Conclude.
			reportManager.conclude(beginTime);
			Common.getLogger().debug(
					"compression time : "
							+ (System.currentTimeMillis() - beginTime) + ""
							+ " ms");

			// Updates the panel situation, inside gui thread.
			SwingUtilities.invokeAndWait(new LoggedThread((Window) null,
					"MainFrameUpdater") {
				public void run2() {
					MainFrame.getMainFrame().updateAll();
				}
			});
		} catch (final Exception e) {
			whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
			e.printStackTrace();
			onError = true;
		}
		finished = true;
	}

	/** <p>
	 * Updates message displayed in whiteboard : this is not necessary, as it
	 * never uses a variable text key.</p>
	 */
	@Override public void updateMessages() {}

	/** <p>
	 * Does move of result file of one extension.</p>
	 *
	 * @param move move to do.
	 * @param initialCurrentBytes moved total bytes before or not.
	 * @param totalBytes total bytes.
	 * @param reportManager used report manager.
	 * @param progressMonitor parent progress monitor or null.
	 * @return true is successful, false if the source does not exist or cannot be read.
	 * @throws IOException if impossible to do.
	 */
	private boolean doMove(final Move move, final long initialCurrentBytes,
			final long totalBytes, final ReportManager reportManager,
			final ProgressMonitor progressMonitor) throws IOException {
		// check if file exists and can be read
		final File source = new File(
				AbstractResultManager.TMP_DIRECTORY_PATH + File.separator
						+ situation.getSerial()
						+ move.getExtension().getStringExtension());
		// Same path as built in Move: temporary directory, then the situation serial, then the
		// extension string.
		if (!source.exists()) {
			Common.getLogger().debug(
					"la source " + source.getAbsolutePath() + " n'existe pas");
			return false; // TODO : faire quelquechose...
		}
		if (!source.canRead()) {
			Common.getLogger().debug(
					"la source " + source.getAbsolutePath()
							+ " n'a pas pu être lue");
			return false;
		}

		// Copie.
		ProjectUtils.getProject().getResultContainer().putFile(source,
				progressMonitor);

		// Update progression.
		reportManager.eventuallySayAnythingNow(initialCurrentBytes);
		return true;
	}

	/** <p>
	 * Format bytes size.</p>
	 *
	 * @param byteSize size on bytes to format.
	 * @return a formatted bytes size.
	 */
	public static String formatByteSize(final long byteSize) {
		// Binary thresholds: 5242880 bytes is under 1073741824, so it is shown as 5242880 /
		// 1048576.0 = 5 with the "mo" label.
		if (byteSize < 1024L) { return byteSize + " "
				+ Resource.getLabel("octet_s"); }

		if (byteSize < 1048576L) { return Tools.formatValue(
				byteSize / 1024.0,
				GUIFactory.DECIMAL_FORMATTER_0)
				+ " " + Resource.getLabel("ko"); }

		if (byteSize < 1073741824L) { return Tools.formatValue(
				byteSize / 1048576.0,
				GUIFactory.DECIMAL_FORMATTER_0)
				+ " " + Resource.getLabel("mo"); }

		return Tools.formatValue(byteSize / 1073741824.0,
				GUIFactory.DECIMAL_FORMATTER_0)
				+ " " + Resource.getLabel("go");
	}

	// INNER CLASSES

	/** <p>
	 * Used to compute report of move to whiteboard.</p>
	 */
	private class ReportManager {

		/**
		 * Reset after each report, so speed is measured over the interval since the previous
		 * report, not since the start.
		 */
		private long startTime;
		private boolean saidAnything;
		private long lastMovedBytes;
		private final long totalBytes;
		private final Object lockObject;

		/** <p>
		 * Builds a new report manager.</p>
		 *
		 * @param totalBytes total bytes to move.
		 */
		private ReportManager(final long totalBytes) {
			super();
			startTime = System.currentTimeMillis();
			lastMovedBytes = 0;
			saidAnything = false;
			this.totalBytes = totalBytes;
			lockObject = new Object();
		}

		/** <p>
		 * Adds report in the whiteboard if at least 2.5s have been passed
		 * before last report.</p>
		 *
		 * @param alreadyMovedBytes bytes already moved.
		 */
		private void eventuallySayAnythingNow(final long alreadyMovedBytes) {
			// Serialises access to the interval state and the flag read by conclude.
			synchronized (lockObject) {
				final long currentTime = System.currentTimeMillis();
				// At least 2.5s before.
				if (currentTime - startTime >= 2500) {
					// bytes/seconde.
					final double moveSpeed = (alreadyMovedBytes - lastMovedBytes)
							/ ((currentTime - startTime) / 1000d);

					// Updates whiteboard content.
					whiteboard.addContent(new Text(Resource.getLabel(
							"deplacement_resultats", new String[] { "%i",
									formatByteSize(alreadyMovedBytes), "%t",
									formatByteSize(totalBytes) })
							+ " ("
							+ formatByteSize((long) (moveSpeed))
							+ "/s)...", Styles.NORMAL_STYLE));
					saidAnything = true;

					// Updates last moved bytes and start time.
					lastMovedBytes = alreadyMovedBytes;
					startTime = System.currentTimeMillis();
				}
			}
		}

		/** <p>
		 * At finish, update the message to write is finished.</p>
		 *
		 * @param beginTime time at which the moves began.
		 */
		private void conclude(final long beginTime) {
			synchronized (lockObject) {
				// Only writes a summary when at least one progress line was written, so quick
				// moves produce no closing line.
				if (saidAnything) {
					// bytes/seconde.
					final double moveSpeed = totalBytes
							/ ((System.currentTimeMillis() - beginTime) / 1000d);

					whiteboard.addContent(new Text(Resource.getLabel(
							"deplacement_resultats_termine", new String[] { "%t",
									formatByteSize(totalBytes) })
							+ " ("
							+ formatByteSize((long) (moveSpeed)) + "/s)",
							Styles.NORMAL_STYLE));
				}
			}
		}
	}

	/** <p>
	 * Used for each move of result file.</p>
	 */
	private class Move {

		private final StandardResultFileExtension extension;
		private final long length;

		/** <p>
		 * Builds a new move.</p>
		 *
		 * @param extension associate move extension.
		 */
		private Move(final StandardResultFileExtension extension) {
			this.extension = extension;

			// File.length() gives 0 for a missing file, and any exception also falls back to 0, so
			// a bad file never stops the size computation.
			long tempLength;
			try {
				tempLength = new File(
						AbstractResultManager.TMP_DIRECTORY_PATH
								+ File.separator + situation.getSerial()
								+ extension.getStringExtension()).length();
			} catch (final Exception e) {
				tempLength = 0;
			}
			length = tempLength;
		}

		/** <p>
		 * Returns the extension.</p>
		 *
		 * @return the extension.
		 */
		private StandardResultFileExtension getExtension() {
			return extension;
		}

		/** <p>
		 * Returns the length.</p>
		 *
		 * @return the length.
		 */
		private long getLength() {
			return length;
		}
	}
}
