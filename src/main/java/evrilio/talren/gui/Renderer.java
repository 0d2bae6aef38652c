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
 * <br><br> La transformation donnée (celle de {@link GraphicalPanel#calculateAffineTransform(int, int, Rectangle2D)})
 * est suivie, dans le rendu, d'une translation de (largeur / 2 + 6,75 / zoom, hauteur / 2 + 6,75 / zoom) en
 * coordonnées du dessin : {@link WaterParticleAnimator} la refait pour dessiner ses particules sur l'image rendue.
 */
public class Renderer
{
    /** Part fixe, en pixels, de la translation qui suit la transformation donnée. */
    private static final double DRAWING_OFFSET = 6.75;

    /**
     * Must be set before render is called; width and height default to 0.
     */
    private Graphics2D graphics2D;
    private int width;
    private int height;
    /**
     * The identity by default, so the zoom factor is 1 until a transform is set.
     */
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
     * @param affineTransform transformation des coordonnées du dessin vers les pixels, avant la translation qui la suit
     *            dans le rendu (voir {@link GraphicalPanel#calculateAffineTransform(int, int, Rectangle2D)})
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
            // Maps the pixel rectangle back through the full drawing transform, translation
            // included, to get the visible drawing area.
            visible = getDrawingTransform(affineTransform, width, height).createInverse().createTransformedShape(new Rectangle(0, 0, width, height))
                    .getBounds2D();
        }
        catch(final NoninvertibleTransformException e)
        {
            // A transform with no inverse, such as a zero scale, gives an empty area at the
            // origin.
            visible = new Rectangle2D.Double();
        }
        // The zoom comes from the given transform's scaleX; the added translation does not change
        // the scale.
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
        // Works on a copy, so the hints and transform never reach the caller's context; the copy
        // is disposed at the end.
        final Graphics2D g2d = (Graphics2D)graphics2D.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setColor(Color.WHITE);
        // Filled in pixel space, before the drawing transform is applied.
        g2d.fillRect(0, 0, width, height);
        // Any other kind of project gets only the white background.
        if(project instanceof StandardProject)
        {
            g2d.transform(getDrawingTransform(affineTransform, width, height));
            new StandardProjectPainter((StandardProject)project).paint(g2d, getPaintInfo());
        }
        g2d.dispose();
    }

    /**
     * @param affineTransform transformation donnée au rendu
     * @param width largeur du dessin, en pixels
     * @param height hauteur du dessin, en pixels
     * @return la transformation complète des coordonnées du dessin vers les pixels : la transformation donnée, suivie
     *         de la translation de (largeur / 2 + 6,75 / zoom, hauteur / 2 + 6,75 / zoom)
     */
    static AffineTransform getDrawingTransform(final AffineTransform affineTransform, final int width, final int height)
    {
        final AffineTransform drawingTransform = new AffineTransform(affineTransform);
        // The translation is applied before the given transform, so in pixels it moves by scale ×
        // width / 2 + 6.75. For example, scale 2 and width 400 give 2 × (200 + 3.375) = 406.75
        // pixels.
        drawingTransform.translate(width / 2d + DRAWING_OFFSET / affineTransform.getScaleX(), height / 2d + DRAWING_OFFSET / affineTransform.getScaleY());
        return drawingTransform;
    }

    /**
     * @param drawingTransform transformation complète des coordonnées du dessin vers les pixels
     * @param width largeur du dessin, en pixels
     * @param height hauteur du dessin, en pixels
     * @return la transformation à donner au rendu pour qu'il dessine au travers de la transformation complète
     *         (l'inverse de {@link #getDrawingTransform(AffineTransform, int, int)})
     */
    static AffineTransform getRendererTransform(final AffineTransform drawingTransform, final int width, final int height)
    {
        final AffineTransform affineTransform = new AffineTransform(drawingTransform);
        // The translation is undone by the opposite amount; the scale is read from
        // drawingTransform, whose scale is the same as that of the transform given to the
        // renderer.
        affineTransform.translate(-width / 2d - DRAWING_OFFSET / drawingTransform.getScaleX(), -height / 2d - DRAWING_OFFSET / drawingTransform.getScaleY());
        return affineTransform;
    }
}
