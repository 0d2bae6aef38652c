package evrilio.talren.gui.projectinvestigator;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * The bullet of a recent project: its thumbnail, name and date; a click opens it.
 */
public class ProjectBullet extends Bullet {
    /** The size of a project card. */
    static final Dimension CARD_DIMENSIONS = new Dimension(140, 130);

    /** The height of the thumbnail in a card. */
    private static final int THUMBNAIL_HEIGHT = 80;

    private final File projectFile;
    private final int index;

    /**
     * Creates the bullet.
     *
     * @param projectInvestigator the project investigator
     * @param projectFile the project file
     * @param index the rank of the project among the recent projects shown, from 0
     */
    public ProjectBullet(ProjectInvestigator projectInvestigator, File projectFile, int index) {
        super(projectInvestigator);
        this.projectFile = projectFile;
        this.index = index;
    }

    /**
     * Gets the project file.
     *
     * @return the project file
     */
    public File getProjectFile() {
        return projectFile;
    }

    @Override
    public Dimension getDimensions() {
        return CARD_DIMENSIONS;
    }

    @Override
    public boolean mouseClicked(Point point) {
        if (!isClickable(point)) {
            return false;
        }
        openProject(projectInvestigator, projectFile);
        return true;
    }

    @Override
    public void paint(Graphics2D g2d, Point mouseCoordinates) {
        paintCard(g2d, projectInvestigator, projectFile, index, getBounds(), mouseCoordinates);
    }

    /**
     * Opens a project and writes it in the history.
     *
     * @param projectInvestigator the project investigator
     * @param projectFile the project file, or a link to it
     */
    static void openProject(ProjectInvestigator projectInvestigator, File projectFile) {
        // When getLinkedFile gives a file, that file is opened instead of the one given; null
        // means the given file is opened as it is.
        final File linkedFile = projectInvestigator.getLinkedFile(projectFile);
        projectInvestigator.openProject(linkedFile != null ? linkedFile : projectFile);
        // Nothing goes into the history unless a project is open afterwards.
        if (projectInvestigator.isProjectOpened()) {
            projectInvestigator.addProjectOpenedHistoryLine();
        }
    }

    /**
     * Paints the card of a project: rank, thumbnail, name and date of last modification.
     *
     * @param g2d the graphics
     * @param projectInvestigator the project investigator
     * @param projectFile the project file
     * @param index the rank of the project, from 0
     * @param bounds the bounds of the card
     * @param mouseCoordinates the mouse coordinates, or null
     */
    static void paintCard(Graphics2D g2d, ProjectInvestigator projectInvestigator, File projectFile, int index, Rectangle bounds, Point mouseCoordinates) {
        final boolean selected = mouseCoordinates != null && bounds.contains(mouseCoordinates);
        g2d.setColor(selected ? projectInvestigator.getSelectedBulletColor() : projectInvestigator.getProjectBulletColor());
        g2d.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, ARC, ARC);
        final String path = projectFile.getAbsolutePath();
        final Image thumbnail = ProjectCacheFacade.getThumbnailFor(path, projectInvestigator);
        // A width of 1 or less counts as no usable thumbnail, and the thumbnail area is left
        // empty.
        if (thumbnail != null && thumbnail.getWidth(null) > 1) {
            final int maxWidth = bounds.width - 2 * ProjectInvestigator.X_SPACING;
            // The thumbnail keeps its aspect ratio and fits both the available width and
            // THUMBNAIL_HEIGHT, so it can also be enlarged. E.g. with 120 pixels of width, a 300 x
            // 150 image gives a scale of min(0.4, 0.533) = 0.4, so it is drawn at 120 x 60 and
            // sits 10 pixels down in the 80-pixel area.
            final double scale = Math.min(maxWidth / (double) thumbnail.getWidth(null), THUMBNAIL_HEIGHT / (double) thumbnail.getHeight(null));
            final int width = (int) (thumbnail.getWidth(null) * scale);
            final int height = (int) (thumbnail.getHeight(null) * scale);
            g2d.drawImage(thumbnail, bounds.x + (bounds.width - width) / 2, bounds.y + 5 + (THUMBNAIL_HEIGHT - height) / 2, width, height, projectInvestigator);
        }
        g2d.setColor(projectInvestigator.getProjectBulletTextColor());
        final int textWidth = bounds.width - 2 * ProjectInvestigator.X_SPACING;
        // The rank is shown from 1, while index counts from 0.
        g2d.drawString(String.valueOf(index + 1), bounds.x + ProjectInvestigator.X_SPACING / 2, bounds.y + 15);
        final int lineHeight = g2d.getFontMetrics().getHeight() + ProjectInvestigator.Y_SPACING;
        g2d.drawString(fit(projectFile.getName(), g2d.getFontMetrics(), textWidth), bounds.x + ProjectInvestigator.X_SPACING, bounds.y + THUMBNAIL_HEIGHT + 5 + lineHeight);
        // The date and time use the short style of the investigator's locale. The cached
        // last-modification value is taken as milliseconds, as Date(long) expects.
        final String date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, projectInvestigator.getLocale()).format(new Date(ProjectCacheFacade.getLastModifiedFor(path, projectInvestigator)));
        g2d.drawString(fit(date, g2d.getFontMetrics(), textWidth), bounds.x + ProjectInvestigator.X_SPACING, bounds.y + THUMBNAIL_HEIGHT + 5 + 2 * lineHeight);
    }
}
