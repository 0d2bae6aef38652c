package evrilio.talren.gui.projectinvestigator;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

import evrilio.common.projectinvestigator.ImageType;

/**
 * The clock which heads the row of recent projects; it does nothing when clicked.
 */
public class RecentBullet extends Bullet {
    /** The size of the bullet. */
    private static final Dimension DIMENSIONS = new Dimension(30, 30);

    /**
     * Creates the bullet.
     *
     * @param projectInvestigator the project investigator
     */
    public RecentBullet(ProjectInvestigator projectInvestigator) {
        super(projectInvestigator);
    }

    @Override
    public Dimension getDimensions() {
        return DIMENSIONS;
    }

    @Override
    protected boolean isClickable(Point point) {
        return false;
    }

    @Override
    public boolean mouseClicked(Point point) {
        // A click never does anything, whatever the point.
        return false;
    }

    @Override
    public void paint(Graphics2D g2d, Point mouseCoordinates) {
        final Rectangle bounds = getBounds();
        g2d.setColor(projectInvestigator.getActionBulletColor());
        g2d.fillOval(bounds.x, bounds.y, bounds.width, bounds.height);
        final Image image = projectInvestigator.getImage(ImageType.CLOCK1_ICON);
        // If the clock icon is not available, only the coloured disc is drawn.
        if (image != null) {
            // The 16×16 icon is inset by 7 pixels on each side, which centres it in the 30×30
            // disc: 7 + 16 + 7 = 30.
            g2d.drawImage(image, bounds.x + 7, bounds.y + 7, 16, 16, projectInvestigator);
        }
    }
}
