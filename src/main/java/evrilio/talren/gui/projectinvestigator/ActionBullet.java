package evrilio.talren.gui.projectinvestigator;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

import evrilio.common.VetoException;
import evrilio.common.projectinvestigator.ImageType;
import evrilio.common.projectinvestigator.MessageType;

/**
 * A bullet of a main action (new project, open project, delete history): an icon and a label.
 */
public abstract class ActionBullet extends Bullet {
    /** The size of the action bullets. */
    private static final Dimension DIMENSIONS = new Dimension(100, 66);

    private final ImageType imageType;
    private final MessageType messageType;

    /**
     * Creates an action bullet.
     *
     * @param projectInvestigator the project investigator
     * @param imageType the icon of the action
     * @param messageType the label of the action
     */
    protected ActionBullet(ProjectInvestigator projectInvestigator, ImageType imageType, MessageType messageType) {
        super(projectInvestigator);
        this.imageType = imageType;
        this.messageType = messageType;
    }

    @Override
    public Dimension getDimensions() {
        return DIMENSIONS;
    }

    @Override
    public boolean mouseClicked(Point point) {
        // A click outside returns false, leaving it to other bullets.
        if (!isClickable(point)) {
            return false;
        }
        try {
            // A veto means the user cancelled. The click still counts as handled, so true is
            // returned.
            action();
        } catch (VetoException e) {
            // Action cancelled by the user
        }
        return true;
    }

    /**
     * Runs the action.
     *
     * @throws VetoException if the user cancels the action
     */
    protected abstract void action() throws VetoException;

    @Override
    public void paint(Graphics2D g2d, Point mouseCoordinates) {
        final Rectangle bounds = getBounds();
        // Null mouse coordinates mean the mouse is outside the panel, so nothing is highlighted.
        final boolean selected = mouseCoordinates != null && bounds.contains(mouseCoordinates);
        g2d.setColor(selected ? projectInvestigator.getSelectedBulletColor() : projectInvestigator.getActionBulletColor());
        g2d.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, ARC, ARC);
        final Image image = projectInvestigator.getImage(imageType);
        if (image != null) {
            // The icon is drawn at 16 x 16, centred, 8 pixels below the top; e.g. a width of 100
            // gives an x offset of 42.
            g2d.drawImage(image, bounds.x + (bounds.width - 16) / 2, bounds.y + 8, 16, 16, projectInvestigator);
        }
        g2d.setColor(selected ? projectInvestigator.getSelectedActionBulletTextColor() : projectInvestigator.getActionBulletTextColor());
        // The label is written on two lines when it is too wide for one
        final FontMetrics fontMetrics = g2d.getFontMetrics();
        final int width = bounds.width - ProjectInvestigator.X_SPACING;
        String line1 = projectInvestigator.getMessage(messageType);
        String line2 = "";
        while (fontMetrics.stringWidth(line1) > width && line1.lastIndexOf(' ') > 0) {
            line2 = line1.substring(line1.lastIndexOf(' ') + 1) + (line2.isEmpty() ? "" : " " + line2);
            line1 = line1.substring(0, line1.lastIndexOf(' '));
        }
        // Either line can still be too wide, such as a single long word, so both get an ellipsis.
        // The label never takes more than two lines.
        line1 = fit(line1, fontMetrics, width);
        line2 = fit(line2, fontMetrics, width);
        final int y = bounds.y + 30 + fontMetrics.getAscent();
        g2d.drawString(line1, bounds.x + (bounds.width - fontMetrics.stringWidth(line1)) / 2, y);
        g2d.drawString(line2, bounds.x + (bounds.width - fontMetrics.stringWidth(line2)) / 2, y + fontMetrics.getHeight());
    }
}
