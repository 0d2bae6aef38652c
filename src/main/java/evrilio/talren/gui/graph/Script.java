/*
 * Represents rich text as a tree of Script nodes. Each node holds a plain string, plus an optional
 * subscript and superscript placed at the same x after the string at a reduced font size, and an
 * optional appended node that continues on the baseline. Widths and painting recurse through the
 * tree, with parallel versions for a GraphicalDelegate and for an AWT Graphics2D. Each step
 * shrinks the font for sub- and superscripts and resets it to the original size afterwards.
 * Heights are measured on the flattened toString text.
 */
package evrilio.talren.gui.graph;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

import javafx.scene.text.Font;

public class Script
{
    private final String string;

    private Script subscript;
    private Script superscript;

    private Script appended;
    
    /**
     * Sub- and superscripts use 68.3% of the parent font size, so a 12-point string gets
     * 8.196-point scripts.
     */
    private static final double FONT_REDUCTION_RATIO = 0.683;
    /**
     * Offsets are the ratio times the reduced font size, subtracted from y. Since y grows
     * downward, a subscript at 8.196 points moves about 3.28 down and a superscript about 5.74 up.
     */
    private static final double SUBSCRIPT_Y_OFFSET_RATIO = -0.4;
    private static final double SUPERSCRIPT_Y_OFFSET_RATIO = 0.7;

    /**
     * A fixed render context with an identity transform, LCD antialiasing and fractional metrics,
     * so AWT measurements do not depend on the target device.
     */
    private static final FontRenderContext UNIVERSAL_FONT_RENDER_CONTEXT = new FontRenderContext(new AffineTransform(), RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

    public Script() 
    {
        this("");
    }

    public Script(String string) 
    {
        if (string == null) 
        {
            throw new IllegalArgumentException("String argument is null");
        }
        
        this.string = string;
        
        subscript = null;
        superscript = null;
        appended = null;
    }

    /**
     * Makes a deep copy: child nodes are cloned recursively, so editing the copy's children leaves
     * the source tree unchanged.
     */
    public Script(Script script) 
    {
        if (script == null) 
        {
            throw new IllegalArgumentException("Script argument is null");
        }
        
        string = script.string;
        
        subscript = (script.subscript != null) ? script.subscript.cloneScript() : null;
        superscript = (script.superscript != null) ? script.superscript.cloneScript() : null;
        appended = (script.appended != null) ? script.appended.cloneScript() : null;
    }

    public Script getSubscript() 
    {    
    	return subscript;
    }

    public Script setSubscript(String subscript) 
    {
    	return setSubscript(new Script(subscript));
    }

    /**
     * Replaces any existing subscript rather than adding to it, and returns this so calls can be
     * chained.
     */
    public synchronized Script setSubscript(Script subscript) 
    {
        if (subscript == null) 
        {
            throw new IllegalArgumentException("Subscript argument is null");
        }
        
        this.subscript = subscript;
        
        return this;
    }

    public Script getSuperscript() 
    {
    	return superscript;
    }

    public Script setSuperscript(String superscript) 
    {
        return setSuperscript(new Script(superscript));
    }

    public synchronized Script setSuperscript(Script superscript) 
    {
        if (superscript == null) 
        {
            throw new IllegalArgumentException("Superscript argument is null");
        }
        
        this.superscript = superscript;
        
        return this;
    }

    public Script getAppended() 
    {
        return appended;
    }

    public Script append(String appended) 
    {
        return append(new Script(appended));
    }

    /**
     * Walks the appended chain and attaches the new node at its end, so repeated calls keep their
     * order: a.append(b).append(c) yields a, b, c.
     */
    public synchronized Script append(Script appended) 
    {
        if (appended == null) 
        {
            throw new IllegalArgumentException("Appended argument is null");
        }
        
        if (this.appended != null) 
        {
            this.appended.append(appended);
        } 
        else 
        {
            this.appended = appended;
        }
        
        return this;
    }

    public boolean isEmpty() 
    {
        // A script is empty only if its own string is empty and every child that is present is
        // empty too, checked recursively.
        return string.isEmpty() && ((subscript == null) || subscript.isEmpty()) && ((superscript == null) || superscript.isEmpty()) && ((appended == null) || appended.isEmpty());
    }
    
    /**
     * Width is the string, plus the wider of the subscript and superscript because both start at
     * the same x, plus the appended chain. A 40-wide string with 10- and 14-wide scripts and no
     * appended node gives 54.
     */
    public double getWidth(GraphicalDelegate gd) 
    {
        double currentSize = gd.getFont().getSize();
        
        double width = getStringDimensions(string, gd.getFont()).getWidth();
        
        double offset = 0;
        
        if (subscript != null) 
        {
            // Children are measured at the reduced size, and the font is then reset so later
            // siblings and the caller see the original size.
            gd.setFont(new Font(currentSize * FONT_REDUCTION_RATIO));
            offset = subscript.getWidth(gd);
            gd.setFont(new Font(currentSize));
        }
        
        if (superscript != null) 
        {
            gd.setFont(new Font(currentSize * FONT_REDUCTION_RATIO));
            offset = Math.max(offset, superscript.getWidth(gd));
            gd.setFont(new Font(currentSize));
        }
        
        width += offset;
        
        if (appended != null) 
        {
            width += appended.getWidth(gd);
        }
        
        return width;
    }

    public double getWidth(java.awt.Graphics2D g2d) 
    {
        double currentSize = g2d.getFont().getSize();
        
        double width = getStringDimensions(string, g2d.getFont(), g2d.getFontRenderContext()).getWidth();
        
        double offset = 0;
        if (subscript != null) 
        {
            g2d.setFont(g2d.getFont().deriveFont((float)(currentSize * FONT_REDUCTION_RATIO)));
            offset = subscript.getWidth(g2d);
            g2d.setFont(g2d.getFont().deriveFont((float)currentSize));
        }
        
        if (superscript != null) 
        {
            g2d.setFont(g2d.getFont().deriveFont((float)(currentSize * FONT_REDUCTION_RATIO)));
            offset = Math.max(offset, superscript.getWidth(g2d));
            g2d.setFont(g2d.getFont().deriveFont((float)currentSize));
        }
        
        width += offset;

        if (appended != null) 
        {
            width += appended.getWidth(g2d);
        }
        
        return width;
    }

    public double getHeight(GraphicalDelegate gd) 
    {
        // Measures the flattened toString text at the current font, so sub- and superscripts count
        // at full size rather than reduced.
        return Metrics.getStringDimensions(this.toString(), gd.getFont()).getHeight();
    }

    public double getHeight(java.awt.Graphics2D g2d) 
    {
        return Metrics.getStringDimensions(this.toString(), g2d.getFont()).getHeight();
    }

    public javafx.geometry.Dimension2D getDimensions(GraphicalDelegate gd) 
    {
        return new javafx.geometry.Dimension2D(getWidth(gd), getHeight(gd));
    }

    public javafx.geometry.Dimension2D getDimensions(java.awt.Graphics2D g2d) 
    {
        return new javafx.geometry.Dimension2D(getWidth(g2d), getHeight(g2d));
    }
    
    public Script cloneScript() 
    {
        return new Script(this);
    }

    public void paint(GraphicalDelegate gd, double x, double y) 
    {
        paint(gd, x, y, 0);
    }

    public void paint(java.awt.Graphics2D g2d, double x, double y) 
    {
        paint(g2d, x, y, 0);
    }
    
    public void paint(GraphicalDelegate gd, double x, double y, double maxWidth)
    {
        // A maxWidth of 0 means no limit and skips measuring. Recursive calls for children always
        // pass 0.
        javafx.geometry.Dimension2D scriptDimensions = (maxWidth == 0) ? null : getDimensions(gd);
		
		// When the text is wider than maxWidth, xFactor is the overflow ratio: a 200-wide script
		// limited to 100 gives 2, so the drawing is squeezed to half its width.
		double xFactor = (scriptDimensions != null && !(scriptDimensions.getWidth() <= maxWidth)) ? (scriptDimensions.getWidth() / maxWidth) : 1.;
		
		gd.scale(1. / xFactor, 1.);
		
		// x is multiplied because it now lives in scaled space: x 30 becomes 60, which lands back
		// at 30 after the 0.5 scale.
		x *= xFactor;

        gd.fillText(string, x, y);
        
        double currentSize = gd.getFont().getSize();
        double width = getStringDimensions(string, gd.getFont()).getWidth() / 1.;
        
        double offset = 0;
        
        if (subscript != null) 
        {
            gd.setFont(new Font(currentSize * FONT_REDUCTION_RATIO));
            
            // Subscript and superscript both start right after the string, and only their
            // baselines differ.
            subscript.paint(gd, x + width, y - (gd.getFont().getSize() * SUBSCRIPT_Y_OFFSET_RATIO));
            
            offset = subscript.getWidth(gd) / 1.;
            gd.setFont(new Font(currentSize));
        }
        
        if (superscript != null) 
        {
            gd.setFont(new Font(currentSize * FONT_REDUCTION_RATIO));
            
            superscript.paint(gd, x + width, y - (gd.getFont().getSize() * SUPERSCRIPT_Y_OFFSET_RATIO));
            
            offset = Math.max(offset, superscript.getWidth(gd) / 1.);
            gd.setFont(new Font(currentSize));
        }
        
        if (appended != null) 
        {
            // The appended chain continues after the string plus the wider of the two scripts, on
            // the original baseline.
            appended.paint(gd, x + width + offset, y);
        }
		
		// Undoes the earlier scale so the caller's horizontal transform is back as it was.
		gd.scale(xFactor, 1.);
    }

    public void paint(Graphics2D g2d, double x, double y, double maxWidth)
    {
        // Uses the same layout as the GraphicalDelegate version, but draws with drawString and AWT
        // fonts derived at the reduced size.
        javafx.geometry.Dimension2D scriptDimensions = (maxWidth == 0) ? null : getDimensions(g2d);
		
		double xFactor = (scriptDimensions != null && !(scriptDimensions.getWidth() <= maxWidth)) ? (scriptDimensions.getWidth() / maxWidth) : 1.;
		
		g2d.scale(1. / xFactor, 1.);
		
		x *= xFactor;

        g2d.drawString(string, (float)x, (float)y);

        double currentSize = g2d.getFont().getSize();
        double width = getStringDimensions(string, g2d.getFont(), g2d.getFontRenderContext()).getWidth() / 1.;
        
        double offset = 0;
        
        if (subscript != null) 
        {
            g2d.setFont(g2d.getFont().deriveFont((float)(currentSize * FONT_REDUCTION_RATIO)));
            
            subscript.paint(g2d, x + width, y - (g2d.getFont().getSize() * SUBSCRIPT_Y_OFFSET_RATIO));
            
            offset = subscript.getWidth(g2d) / 1.;
            g2d.setFont(g2d.getFont().deriveFont((float)currentSize));
        }
        
        if (superscript != null) 
        {
            g2d.setFont(g2d.getFont().deriveFont((float)(currentSize * FONT_REDUCTION_RATIO)));
            
            superscript.paint(g2d, x + width, y - (g2d.getFont().getSize() * SUPERSCRIPT_Y_OFFSET_RATIO));
            
            offset = Math.max(offset, superscript.getWidth(g2d) / 1.);
            g2d.setFont(g2d.getFont().deriveFont((float)currentSize));
        }
        
        if (appended != null) 
        {
            appended.paint(g2d, x + width + offset, y);
        }
		
		g2d.scale(xFactor, 1.);
    }
    
    @Override
    public String toString()
    {
    	// Plain concatenation in the order string, subscript, superscript, appended, with no
    	// markers for script levels.
    	return string + (subscript!=null ? subscript.toString() : "") + (superscript!=null ? superscript.toString() : "") + (appended!=null ? appended.toString() : "");
    }

    public static javafx.geometry.Dimension2D getStringDimensions(String string, javafx.scene.text.Font font) 
    {
        return Metrics.getStringDimensions(string, font);
    }
    
    public static javafx.geometry.Dimension2D getStringDimensions(String string, java.awt.Font font, FontRenderContext fontRenderContext) 
    {
        return getStringBounds(string, font, fontRenderContext);
    }

    private static javafx.geometry.Dimension2D getStringBounds(String text, java.awt.Font font, FontRenderContext fontRenderContext) 
    {
        // Bounds come from the universal render context rather than the one passed in, and the
        // height is halved before it is returned.
        Dimension2D dimension = new Dimension2D(font.getStringBounds(text, UNIVERSAL_FONT_RENDER_CONTEXT));

        return new javafx.geometry.Dimension2D(dimension.getWidth(), dimension.getHeight() / 2);
    }
}
