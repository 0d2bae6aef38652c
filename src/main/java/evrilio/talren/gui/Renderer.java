package evrilio.talren.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;

import evrilio.talren.business.Paintable;
import evrilio.talren.business.Project;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.paintinfo.PaintInfoBuilder;
import evrilio.talren.gui.painter.StandardProjectPainter;

/**
 * Dessine un projet (avec sa phase et sa situation courantes) dans un contexte graphique d'une taille donnée, au
 * travers d'une transformation qui fait passer des coordonnées du dessin (abscisse réelle, ordonnée réelle changée de
 * signe) aux pixels : panneau dessin, miniature enregistrée dans le projet, impression, animation de l'écoulement.
 */
public class Renderer
{
    private Graphics2D graphics2D;
    private int width;
    private int height;
    private AffineTransform affineTransform = new AffineTransform();
    private Project project;
    private boolean thumbnailDrawing;
    private Paintable selectedPaintable;

    public Renderer setGraphics2D(final Graphics2D graphics2D)
    {
        this.graphics2D = graphics2D;
        return this;
    }

    public Renderer setWidth(final int width)
    {
        this.width = width;
        return this;
    }

    public Renderer setHeight(final int height)
    {
        this.height = height;
        return this;
    }

    public Renderer setWidthAndHeight(final Dimension dimension)
    {
        return setWidth(dimension.width).setHeight(dimension.height);
    }

    /**
     * @param affineTransform transformation des coordonnées du dessin vers les pixels (voir
     *            {@link GraphicalPanel#calculateAffineTransform(int, int, Rectangle2D)})
     */
    public Renderer setAffineTransform(final AffineTransform affineTransform)
    {
        this.affineTransform = affineTransform;
        return this;
    }

    public Renderer setProject(final Project project)
    {
        this.project = project;
        return this;
    }

    /** @param thumbnailDrawing vrai pour une miniature (traits fins, sans noms ni phase) */
    public Renderer setThumbnailDrawing(final boolean thumbnailDrawing)
    {
        this.thumbnailDrawing = thumbnailDrawing;
        return this;
    }

    /** @param selectedPaintable objet dessiné comme sélectionné, ou null */
    public Renderer setSelectedPaintable(final Paintable selectedPaintable)
    {
        this.selectedPaintable = selectedPaintable;
        return this;
    }

    /**
     * @return l'information de dessin : facteur de zoom de la transformation, zone dessinée en pixels et zone visible
     *         en coordonnées réelles (abscisse minimale, ordonnée maximale, largeur, hauteur)
     */
    public PaintInfo getPaintInfo()
    {
        Rectangle2D visible;
        try
        {
            visible = affineTransform.createInverse().createTransformedShape(new Rectangle(0, 0, width, height)).getBounds2D();
        }
        catch(final NoninvertibleTransformException e)
        {
            visible = new Rectangle2D.Double();
        }
        return PaintInfoBuilder.builder(affineTransform.getScaleX())
                .setSelectedPaintable(selectedPaintable)
                .setThumbnailDrawing(thumbnailDrawing)
                .setPaintZoneDimensions(new Dimension(width, height))
                .setRealBounds(new Rectangle2D.Double(visible.getX(), -visible.getY(), visible.getWidth(), visible.getHeight()))
                .build();
    }

    /**
     * Remplit la zone de blanc puis y dessine le projet.
     */
    public void render()
    {
        final Graphics2D g2d = (Graphics2D)graphics2D.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, width, height);
        if(project instanceof StandardProject)
        {
            g2d.transform(affineTransform);
            new StandardProjectPainter((StandardProject)project).paint(g2d, getPaintInfo());
        }
        g2d.dispose();
    }
}
