/*
 * Moves a situation's result files from the temporary directory into the project's result
 * container, then refreshes the main frame. run builds one Move for each extension of the
 * stability and of the variability result manager and sums their sizes as the progress total. It
 * then moves only the files that exist, in that order. The first move that fails aborts the rest
 * through an exception that marks the task in error. A ReportManager posts a progress line with
 * the speed at most once per 2.5 s, and a closing summary only if it posted anything.
 */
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
import evrilio.talren.business.VersionType;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.StandardResultFileExtension;
import evrilio.talren.business.variability.VariabilityResultManager.VariabilityResultFileExtension;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;

/**
 * A task to compress results, that is move the result files into the project's result container: the stability result
 * files of the situation and those of its variability study.
 */
public class StabilityResultCompressingTask extends SimpleTask
{
    private final Situation situation;

    /**
     * Constructor
     *
     * @param situation  situation whose results are moved
     */
    public StabilityResultCompressingTask(Situation situation)
    {
        super(false);

        this.situation = situation;
    }

    /**
     * Moves every existing result file and updates the main frame.
     */
    @Override
    public void run()
    {
        try
        {
            // The stop checks fall between the preparation steps, so a stop requested before the
            // first move leaves every file where it is.
            if (stopped.get()) return;

            // One Move is built for every declared extension, whether or not its file was
            // produced; missing files are skipped later through exists().
            List2<Move> moves = new SmartList<>();

            for (StandardResultFileExtension extension : situation.getStabilityResultManager().getExtensions())
            {
                moves.add(new Move(situation.getStabilityResultManager(), extension));
            }

            for (VariabilityResultFileExtension extension : situation.getVariabilityResultManager().getExtensions())
            {
                moves.add(new Move(situation.getVariabilityResultManager(), extension));
            }

            if (stopped.get()) return;

            // Move.getLength counts a missing file as 0, so a 3 000-byte file, a 5 000-byte file
            // and one absent file give a total of 8 000.
            long totalBytes = 0;

            for (Move move : moves)
            {
                totalBytes += move.getLength();
            }

            if (stopped.get()) return;

            ReportManager reportManager = new ReportManager(totalBytes);
            long currentBytes = 0, beginTime = System.currentTimeMillis();

            for (Move move : moves)
            {
                if (!move.exists()) continue;

                // doMove checks its own path, built from the temporary directory, the situation
                // serial and the extension, and returns false if that file is missing or
                // unreadable; the false becomes the exception below, whose message names the
                // extension.
                if (!doMove(move, currentBytes, totalBytes, reportManager, new ProgressMonitor(stopped)))
                {
                    throw new IllegalStateException(Resource.getLabel("impossible_deplacer_fichier", new String[] {"%e", move.getExtension().getStringExtension()}));
                }
                // Increased only after doMove returns, so the report inside doMove counts the
                // files already handled, not the current one.
                currentBytes += move.getLength();
            }
            reportManager.conclude(beginTime);
            Common.getLogger().debug("compression time : " + (System.currentTimeMillis() - beginTime) + " ms");

            // invokeAndWait blocks this thread until the main frame has been updated on the event
            // thread, so the task ends only after the display is refreshed; a failure there is
            // caught below.
            SwingUtilities.invokeAndWait(new LoggedThread((Window) null, "MainFrameUpdater")
            {
                public void run2()
                {
                    MainFrame.getMainFrame().updateAll();
                }
            });
        }
        catch (Exception e)
        {
            // Any failure, a failed move included, is written to the whiteboard and marks the task
            // in error; finished is still set afterwards.
            whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            e.printStackTrace();
            onError = true;
        }
        finished = true;
    }

    @Override
    public void updateMessages()
    {
    }

    private boolean doMove(Move move, long initialCurrentBytes, long totalBytes, ReportManager reportManager, ProgressMonitor progressMonitor) throws IOException
    {
        File source = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + situation.getSerial() + move.getExtension().getStringExtension());

        if (!source.exists())
        {
            // Log source file name
            Common.getLogger().debug("la source " + source.getAbsolutePath() + " n'existe pas");
            return false;
        }

        if (!source.canRead())
        {
            // Log source file name
            Common.getLogger().debug("la source " + source.getAbsolutePath() + " n'a pas pu être lue");
            return false;
        }

        // An evaluation version stores nothing here, yet the method still reports progress and
        // returns true, so no error is raised.
        if (Launcher.getLastGoodVersionType() != VersionType.EVALUATION)
        {
            ProjectUtils.getProject().getResultContainer().putFile(source, progressMonitor);
        }

        // show report
        reportManager.eventuallySayAnythingNow(initialCurrentBytes + 0);
        return true;
    }

    /**
     * For 1 536 bytes the second branch divides by 1024 to give 1.5, which is formatted and
     * followed by the "ko" label; 1024 * 1024 * 1024 is 2^30 and still fits in an int.
     */
    public static String formatByteSize(long byteSize)
    {
        if (byteSize < 1024)
        {
            return byteSize + " " + Resource.getLabel("octet_s");
        }

        if (byteSize < 1024 * 1024)
        {
            return Tools.formatValue(byteSize / 1024., GUIFactory.DECIMAL_FORMATTER_0) + " " + Resource.getLabel("ko");
        }

        if (byteSize < 1024 * 1024 * 1024)
        {
            return Tools.formatValue(byteSize / (1024. * 1024), GUIFactory.DECIMAL_FORMATTER_0) + " " + Resource.getLabel("mo");
        }

        return Tools.formatValue(byteSize / (1024. * 1024 * 1024), GUIFactory.DECIMAL_FORMATTER_0) + " " + Resource.getLabel("go");
    }

    /**
     * startTime and lastMovedBytes mark the last progress line, so each speed is measured over the
     * interval since then; lockObject guards these counters and saidAnything.
     */
    private class ReportManager
    {
        private long startTime = System.currentTimeMillis();
        private boolean saidAnything = false;
        private long lastMovedBytes = 0;
        private final long totalBytes;
        private final Object lockObject;

        private ReportManager(long totalBytes)
        {
            this.totalBytes = totalBytes;
            this.lockObject = new Object();
        }

        private void eventuallySayAnythingNow(long alreadyMovedBytes)
        {
            synchronized (lockObject)
            {
                long currentTime = System.currentTimeMillis();

                // With 6 291 456 bytes moved since the last line and 3 000 ms elapsed, the speed
                // is 6 291 456 / 3 = 2 097 152 bytes/s, shown as 2 with the "mo" label; the
                // interval then restarts.
                if (currentTime - startTime >= 2500)
                {
                    double moveSpeed = (double) (alreadyMovedBytes - lastMovedBytes) / ((double) (currentTime - startTime) / 1000);
                    whiteboard.addContent(new Text(Resource.getLabel("deplacement_resultats", new String[] {"%i", formatByteSize(alreadyMovedBytes), "%t", formatByteSize(totalBytes)}) + " (" + formatByteSize((long) moveSpeed) + "/s)...", Styles.NORMAL_STYLE));
                    saidAnything = true;
                    lastMovedBytes = alreadyMovedBytes;
                    startTime = System.currentTimeMillis();
                }
            }
        }

        private void conclude(long beginTime)
        {
            synchronized (lockObject)
            {
                // Moves that stay under 2.5 s print no summary; otherwise the speed is the mean
                // over the whole run, counted from beginTime.
                if (saidAnything)
                {
                    double moveSpeed = (double) totalBytes / ((double) (System.currentTimeMillis() - beginTime) / 1000);

                    whiteboard.addContent(new Text(Resource.getLabel("deplacement_resultats_termine", new String[] {"%t", formatByteSize(totalBytes)}) + " (" + formatByteSize((long) moveSpeed) + "/s)", Styles.NORMAL_STYLE));
                }
            }
        }
    }
}
