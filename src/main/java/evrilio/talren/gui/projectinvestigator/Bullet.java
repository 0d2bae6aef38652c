package evrilio.talren.gui.projectinvestigator;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A bullet of the project investigator: a clickable shape drawn at a location of the panel.
 */
public abstract class Bullet {
    /** The rounding of the bullet corners. */
    protected static final int ARC = 16;

    /** The project investigator which draws the bullet. */
    protected final ProjectInvestigator projectInvestigator;

    /** The location of the top left corner. */
    private Point location = new Point();

    /**
     * Creates a bullet.
     *
     * @param projectInvestigator the project investigator
     */
    protected Bullet(ProjectInvestigator projectInvestigator) {
        this.projectInvestigator = projectInvestigator;
    }

    /**
     * Gets the location, which can be moved in place.
     *
     * @return the location of the top left corner
     */
    public Point getLocation() {
        // Returned without copying: moving this point moves the bullet, because the bounds are
        // rebuilt from it on each call.
        return location;
    }

    /**
     * Sets the location.
     *
     * @param location the location of the top left corner
     */
    public void setLocation(Point location) {
        this.location = location;
    }

    /**
     * Gets the dimensions.
     *
     * @return the dimensions of the bullet
     */
    public abstract Dimension getDimensions();

    /**
     * Gets the bounds.
     *
     * @return the rectangle covered by the bullet
     */
    protected Rectangle getBounds() {
        // A new rectangle on each call, so it follows moves of the location and changes of the
        // dimensions.
        return new Rectangle(location, getDimensions());
    }

    /**
     * Gets the cursor to show over the bullet.
     *
     * @param point the mouse coordinates
     * @return the hand cursor over a clickable part of the bullet, null elsewhere
     */
    public Cursor getCursor(Point point) {
        return isClickable(point) ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : null;
    }

    /**
     * Tells whether a point is on a clickable part of the bullet.
     *
     * @param point the point
     * @return true if a click there does something
     */
    protected boolean isClickable(Point point) {
        // Subclasses narrow this. getCursor and ActionBullet.mouseClicked both rely on it, so the
        // hand cursor and the click agree.
        return getBounds().contains(point);
    }

    /**
     * Runs the action of the bullet if the point is on it.
     *
     * @param point the click coordinates
     * @return true if the click was for this bullet
     */
    public abstract boolean mouseClicked(Point point);

    /**
     * Paints the bullet.
     *
     * @param g2d the graphics
     * @param mouseCoordinates the mouse coordinates, or null if the mouse is outside the panel
     */
    public abstract void paint(Graphics2D g2d, Point mouseCoordinates);

    /**
     * Shortens a text to fit a width, with an ellipsis.
     *
     * @param text the text
     * @param fontMetrics the metrics of the font
     * @param width the available width
     * @return the text or its beginning followed by "..."
     */
    protected static String fit(String text, FontMetrics fontMetrics, int width) {
        if (fontMetrics.stringWidth(text) <= width) {
            return text;
        }
        String shortened = text;
        // Characters are removed from the end one at a time until the text plus "..." fits. If
        // even "..." alone is too wide, the loop stops on an empty string and the result is "...",
        // which is wider than the width.
        while (!shortened.isEmpty() && fontMetrics.stringWidth(shortened + "...") > width) {
            shortened = shortened.substring(0, shortened.length() - 1);
        }
        return shortened + "...";
    }
}
