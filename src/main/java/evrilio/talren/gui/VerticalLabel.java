/*
 * Draws a JLabel's text turned a quarter turn counter-clockwise, so it reads from bottom to top.
 * The preferred size swaps the width and height of the horizontal label. Painting centres the
 * rotated text inside the insets using the font metrics.
 */
package evrilio.talren.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * Étiquette dont le texte est écrit verticalement, de bas en haut (entêtes de colonnes étroites).
 */
public class VerticalLabel extends JLabel
{
    public VerticalLabel(final String text)
    {
        super(text);
    }

    @Override
    public Dimension getPreferredSize()
    {
        final Dimension size = super.getPreferredSize();
        // Swapping the dimensions makes, for example, a label preferring 80×15 ask for 15×80.
        return new Dimension(size.height, size.width);
    }

    @Override
    protected void paintComponent(final Graphics g)
    {
        // Works on a copy so that the rotation, font and colour do not leak into the caller's
        // Graphics; the finally block disposes of it.
        final Graphics2D g2d = (Graphics2D)g.create();
        try
        {
            final Insets insets = getInsets();
            g2d.setFont(getFont());
            g2d.setColor(getForeground());
            final int textWidth = g2d.getFontMetrics().stringWidth(getText());
            // x is the horizontal position of the baseline after rotation. It is moved from the
            // centre of the inner width by (ascent − descent)/2, so the glyphs, which extend
            // ascent on one side and descent on the other, straddle the centre line.
            final int x = insets.left + (getWidth() - insets.left - insets.right + g2d.getFontMetrics().getAscent() - g2d.getFontMetrics().getDescent()) / 2;
            // y is where the text starts, its bottom end after rotation. Text of width textWidth
            // is centred vertically; when it is longer than the inner height, max(0, …) pins its
            // start at the bottom inset and the excess runs off the top.
            final int y = getHeight() - insets.bottom - Math.max(0, (getHeight() - insets.top - insets.bottom - textWidth) / 2);
            // Rotating by −π/2 around (x, y) turns left-to-right into bottom-to-top while keeping
            // (x, y) as the start point.
            g2d.rotate(-Math.PI / 2, x, y);
            g2d.drawString(getText(), x, y);
        }
        finally
        {
            g2d.dispose();
        }
    }
}
