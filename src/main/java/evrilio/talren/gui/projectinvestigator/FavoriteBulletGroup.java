package evrilio.talren.gui.projectinvestigator;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;

import evrilio.common.List2;
import evrilio.common.SmartList;

/**
 * A group made of a recent project (the favorite) and of the other projects of its folder, most recently modified
 * first; a click on the card opens the favorite, a click on a name opens that project.
 */
public class FavoriteBulletGroup extends Bullet {
    /** The width of a group. */
    private static final int WIDTH = 160;

    /** The margin around the card of the favorite project. */
    private static final int MARGIN = 10;

    /** The height of a line of the associated projects. */
    private static final int LINE_HEIGHT = 16;

    private final File favoriteProjectFile;
    private final int favoriteIndex;
    private final List2<File> associatedProjectFiles;

    /**
     * Creates the group.
     *
     * @param projectInvestigator the project investigator
     * @param favoriteProjectFile the recent project
     * @param favoriteIndex the rank of the recent project among the recent projects shown, from 0
     * @param associatedProjectFiles the other projects of its folder
     */
    public FavoriteBulletGroup(ProjectInvestigator projectInvestigator, File favoriteProjectFile, int favoriteIndex, File[] associatedProjectFiles) {
        super(projectInvestigator);
        this.favoriteProjectFile = favoriteProjectFile;
        this.favoriteIndex = favoriteIndex;
        // Copied into a list of its own, so removals do not touch the caller's array.
        this.associatedProjectFiles = new SmartList<>(associatedProjectFiles);
    }

    /**
     * Gets the estimated height of a group.
     *
     * @param associatedProjectFileCount the number of associated projects
     * @return the height of a group with that many associated projects
     */
    public static int getEstimatedHeight(int associatedProjectFileCount) {
        // Margin, card, one line per associated project, then margin. E.g. 3 associated projects
        // give 2*10 + 130 + 3*16 = 198 pixels.
        return 2 * MARGIN + ProjectBullet.CARD_DIMENSIONS.height + associatedProjectFileCount * LINE_HEIGHT;
    }

    public File getFavoriteProjectFile() {
        return favoriteProjectFile;
    }

    public int getFavoriteIndex() {
        return favoriteIndex;
    }

    public File[] getAssociatedProjectFiles() {
        // A new array on each call; changing it does not change the group.
        return associatedProjectFiles.toArray(new File[associatedProjectFiles.size()]);
    }

    /**
     * Removes an associated project.
     *
     * @param projectFile the project file to remove
     */
    public void removeAssociatedProjectFile(File projectFile) {
        // Removing a project shrinks the height returned by getDimensions, so the group must be
        // laid out again.
        associatedProjectFiles.remove(projectFile);
    }

    @Override
    public Dimension getDimensions() {
        return new Dimension(WIDTH, getEstimatedHeight(associatedProjectFiles.size()));
    }

    private Rectangle getCardBounds() {
        // The 140-pixel card exactly fills WIDTH minus both margins: 160 - 2*10.
        return new Rectangle(getLocation().x + MARGIN, getLocation().y + MARGIN, ProjectBullet.CARD_DIMENSIONS.width, ProjectBullet.CARD_DIMENSIONS.height);
    }

    private Rectangle getLineBounds(int i) {
        return new Rectangle(getLocation().x + MARGIN, getLocation().y + MARGIN + ProjectBullet.CARD_DIMENSIONS.height + i * LINE_HEIGHT, WIDTH - 2 * MARGIN, LINE_HEIGHT);
    }

    /**
     * Gets the project under a point.
     *
     * @param point the point
     * @return the project file, or null
     */
    private File getProjectFileAt(Point point) {
        if (getCardBounds().contains(point)) {
            return favoriteProjectFile;
        }
        for (int i = 0; i < associatedProjectFiles.size(); i++) {
            if (getLineBounds(i).contains(point)) {
                return associatedProjectFiles.get(i);
            }
        }
        return null;
    }

    @Override
    protected boolean isClickable(Point point) {
        // Only the card and the name lines are clickable. The margins and the background of the
        // group are not, so the hand cursor appears only over a project.
        return getProjectFileAt(point) != null;
    }

    @Override
    public boolean mouseClicked(Point point) {
        final File projectFile = getProjectFileAt(point);
        if (projectFile == null) {
            return false;
        }
        // Same path as a project bullet, including the resolution of links and the history line.
        ProjectBullet.openProject(projectInvestigator, projectFile);
        return true;
    }

    @Override
    public void paint(Graphics2D g2d, Point mouseCoordinates) {
        final Rectangle bounds = getBounds();
        g2d.setColor(projectInvestigator.getGroupBackgroundColor());
        g2d.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, ARC, ARC);
        // The card does its own highlighting from the same mouse coordinates.
        ProjectBullet.paintCard(g2d, projectInvestigator, favoriteProjectFile, favoriteIndex, getCardBounds(), mouseCoordinates);
        for (int i = 0; i < associatedProjectFiles.size(); i++) {
            final Rectangle lineBounds = getLineBounds(i);
            if (mouseCoordinates != null && lineBounds.contains(mouseCoordinates)) {
                g2d.setColor(projectInvestigator.getSelectedBulletColor());
                g2d.fillRect(lineBounds.x, lineBounds.y, lineBounds.width, lineBounds.height);
            }
            g2d.setColor(projectInvestigator.getProjectBulletTextColor());
            // The baseline sits Y_SPACING + 1 pixels above the bottom of the line. Each name is
            // shortened with an ellipsis to the line width.
            g2d.drawString(fit(associatedProjectFiles.get(i).getName(), g2d.getFontMetrics(), lineBounds.width), lineBounds.x,
                    lineBounds.y + lineBounds.height - ProjectInvestigator.Y_SPACING - 1);
        }
    }
}
