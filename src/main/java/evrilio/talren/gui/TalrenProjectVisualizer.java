/*
 * Shows a scaled thumbnail of the project file selected in a file dialog, acting as a
 * property-change listener. Each event records the new file, clears the old thumbnail and, for
 * names ending with the Talren project extension, asks TalrenInterface for the thumbnail
 * asynchronously. The answer is applied on the event thread only if that file is still the
 * selected one. paintComponent draws the current thumbnail, centred and shrunk to fit.
 */
package evrilio.talren.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Aperçu de la vignette d'un projet .t6p, à côté de la liste d'un dialogue de fichiers.
 */
public class TalrenProjectVisualizer extends JComponent implements PropertyChangeListener
{
    /**
     * One helper per visualizer, used only to fetch thumbnails.
     */
    private final TalrenInterface talrenInterface = new TalrenInterface();
    /**
     * thumbnail and file are read and written on the event thread; the callback moves there with
     * invokeLater before touching them.
     */
    private Image thumbnail = null;
    private File file = null;

    public TalrenProjectVisualizer()
    {
        setPreferredSize(new Dimension(210, 160));
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt)
    {
        // The new value is the newly selected file, or null when the selection is cleared. It is
        // cast without checking the property name, so every property this listener receives must
        // carry File values.
        final File newFile = (File)evt.getNewValue();
        file = newFile;
        // Clearing the thumbnail before the request keeps the previous file's thumbnail from
        // showing while the new one loads.
        thumbnail = null;
        repaint();
        if(newFile != null && newFile.getName().toLowerCase(Locale.ROOT).endsWith(MainFrame.TALREN_PROJECT_EXTENSION))
            talrenInterface.getAsynchronousThumbnail(newFile, image -> SwingUtilities.invokeLater(() -> {
                // Drops late answers. If the user moved from a.t6p to b.t6p before a's thumbnail
                // arrived, file now equals b, so a's image is ignored.
                if(newFile.equals(file))
                {
                    thumbnail = image;
                    repaint();
                }
            }));
    }

    @Override
    protected void paintComponent(final Graphics g)
    {
        final Image image = thumbnail;
        // Nothing is drawn when there is no image or its width is 1 or less, which includes the -1
        // that getWidth(null) returns while the width is still unknown.
        if(image == null || image.getWidth(null) <= 1)
            return;
        // Vignette réduite pour tenir dans le composant, sans déformation
        final double scale = Math.min(1d, Math.min((getWidth() - 10) / (double)image.getWidth(null), (getHeight() - 10) / (double)image.getHeight(null)));
        // Example: a 400×300 image in the default 210×160 component gives scale min(1, 200/400,
        // 150/300) = 0.5, so it is drawn at 200×150 from (5, 5). The scale is capped at 1, so
        // small images are never enlarged.
        final int width = (int)(image.getWidth(null) * scale);
        final int height = (int)(image.getHeight(null) * scale);
        g.drawImage(image, (getWidth() - width) / 2, (getHeight() - height) / 2, width, height, null);
    }
}
