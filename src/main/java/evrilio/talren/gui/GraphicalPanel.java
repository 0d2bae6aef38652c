package evrilio.talren.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import evrilio.common.GUIFactory;
import evrilio.common.Tools;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolContext;
import evrilio.talren.gui.tool.ToolContext.ToolPoint;
import evrilio.talren.gui.tool.ToolContextBuilder;

/**
 * Panneau dessin : il dessine le projet courant (avec sa phase et sa situation courantes), se zoome et se déplace,
 * montre les coordonnées réelles sous la souris, garde l'objet sélectionné et passe les actions de la souris et du
 * clavier à l'outil courant.
 * <br><br> La vue est un facteur de zoom (pixels par mètre) et le point réel montré au centre du dessin ;
 * {@link #getAffineTransform()} en tire la transformation des coordonnées du dessin (abscisse réelle, ordonnée réelle
 * changée de signe) vers les pixels, et {@link #getRealPoint(Point2D)} son inverse.
 */
public class GraphicalPanel extends JPanel
{
    /** Marge laissée autour du projet dans un zoom global, en fraction de la taille du dessin. */
    private static final double MARGIN = 0.08;

    /**
     * Bounds of the zoom in pixels per metre. They apply to both the stored zoom and every
     * computed transform.
     */
    private static final double MIN_ZOOM_FACTOR = 1e-3;
    private static final double MAX_ZOOM_FACTOR = 1e5;

    private final JComponent paintPanel;
    private final JLabel coordinatesLabel = new JLabel(" ");
    private double zoomFactor = 1;
    private double centerX;
    private double centerY;
    /**
     * Stays set until the first paint with a non-zero size, so the first view shows the whole
     * project.
     */
    private boolean zoomToFitPending = true;
    private Project project;
    private Paintable selectedPaintable;
    /**
     * Kept so that tools can compare the new selection with the one before it.
     */
    private Paintable previouslySelectedPaintable;
    private Tool<?> tool = new CompleteSelectionTool();
    private ToolPoint initialPoint;
    private ToolPoint currentPoint;
    private boolean dragging;
    private BufferedImage cursorImage;

    public GraphicalPanel()
    {
        super(new BorderLayout());
        paintPanel = new JComponent()
        {
            @Override
            protected void paintComponent(final Graphics g)
            {
                paintDrawing((Graphics2D)g);
            }
        };
        paintPanel.setFocusable(true);
        final MouseAdapter mouseAdapter = new MouseAdapter()
        {
            @Override
            public void mousePressed(final MouseEvent e)
            {
                paintPanel.requestFocusInWindow();
                // The press point serves as the drag origin. It is also the point where selection
                // is updated when a drag starts.
                initialPoint = getToolPoint(e.getPoint());
            }

            @Override
            public void mouseDragged(final MouseEvent e)
            {
                currentPoint = getToolPoint(e.getPoint());
                // The first drag event starts the drag. If the tool wants it, the selection is
                // updated at the press point before the tool sees the drag.
                final boolean starting = !dragging;
                if(starting)
                {
                    dragging = true;
                    if(tool.shouldUpdateSelectionWhenStartingDrag())
                        updateSelection(initialPoint);
                }
                rawTool().processMouseDragged(getToolContext(currentPoint, 0, null));
                // The cursor is refreshed after the tool has handled the first drag, since the
                // tool's cursor may depend on the drag having started.
                if(starting)
                    updateCursor();
                updateCoordinates();
                paintPanel.repaint();
            }

            @Override
            public void mouseReleased(final MouseEvent e)
            {
                // A release with no drag before it is left to mouseClicked.
                if(dragging)
                {
                    dragging = false;
                    rawTool().processMouseDropped(getToolContext(currentPoint, 0, null));
                    updateCursor();
                    paintPanel.repaint();
                }
            }

            @Override
            public void mouseClicked(final MouseEvent e)
            {
                final ToolPoint point = getToolPoint(e.getPoint());
                // Right clicks and double clicks leave the selection alone; the first click of a
                // double click has already updated it.
                if(SwingUtilities.isRightMouseButton(e))
                    rawTool().processMouseRightClicked(getToolContext(point, 0, null));
                else if(e.getClickCount() == 2)
                    rawTool().processMouseDoubleClicked(getToolContext(point, 0, null));
                else
                {
                    // The selection is updated before the tool handles the click, so the tool sees
                    // the new selection.
                    updateSelection(point);
                    rawTool().processMouseClicked(getToolContext(point, 0, null));
                }
                paintPanel.repaint();
            }

            @Override
            public void mouseMoved(final MouseEvent e)
            {
                currentPoint = getToolPoint(e.getPoint());
                updateCoordinates();
                updateCursor();
            }

            @Override
            public void mouseExited(final MouseEvent e)
            {
                // A null point makes updateCursor do nothing until the mouse comes back. The label
                // keeps a space so that it keeps its height.
                currentPoint = null;
                coordinatesLabel.setText(" ");
            }

            @Override
            public void mouseWheelMoved(final MouseWheelEvent e)
            {
                rawTool().processMouseWheelMoved(getToolContext(getToolPoint(e.getPoint()), e.getWheelRotation(), null));
            }
        };
        paintPanel.addMouseListener(mouseAdapter);
        paintPanel.addMouseMotionListener(mouseAdapter);
        paintPanel.addMouseWheelListener(mouseAdapter);
        add(paintPanel, BorderLayout.CENTER);
        coordinatesLabel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        add(coordinatesLabel, BorderLayout.SOUTH);
    }

    /**
     * Lit un nombre saisi ou lu dans un fichier, à la virgule ou au point décimal, espaces de séparation des milliers
     * ôtés.
     *
     * @param string le texte
     * @return le nombre, ou {@link Double#NaN} si le texte n'en est pas un
     */
    public static double smartParseDouble(final String string)
    {
        try
        {
            // Ordinary, no-break and narrow no-break spaces are removed, then the comma becomes a
            // point. "1 234,5" gives 1234.5. "1.234,5" becomes "1.234.5" and gives NaN, as does an
            // empty string.
            return Double.parseDouble(string.replaceAll("[\\s\\u00a0\\u202f]", "").replace(',', '.'));
        }
        catch(final NumberFormatException e)
        {
            return Double.NaN;
        }
    }

    /**
     * Transformation qui montre une zone réelle entière dans un dessin, centrée, avec une marge.
     *
     * @param width largeur du dessin, en pixels
     * @param height hauteur du dessin, en pixels
     * @param bounds zone réelle à montrer (ordonnées vers le haut)
     * @return la transformation à donner au rendu (voir {@link #calculateAffineTransform(int, int, Rectangle2D, boolean)})
     */
    public static AffineTransform calculateAffineTransform(final int width, final int height, final Rectangle2D bounds)
    {
        return calculateAffineTransform(width, height, bounds, false);
    }

    /**
     * Transformation qui montre une zone réelle entière dans un dessin, centrée.
     *
     * @param width largeur du dessin, en pixels
     * @param height hauteur du dessin, en pixels
     * @param bounds zone réelle à montrer (ordonnées vers le haut)
     * @param tight vrai pour que la zone remplisse le dessin sans marge
     * @return la transformation à donner au rendu ({@link Renderer#setAffineTransform(AffineTransform)}), qui la fait
     *         suivre d'une translation de (width / 2 + 6,75 / zoom, height / 2 + 6,75 / zoom) en coordonnées du dessin
     */
    public static AffineTransform calculateAffineTransform(final int width, final int height, final Rectangle2D bounds, final boolean tight)
    {
        // Example: a 1000 x 600 panel with 100 m x 30 m bounds uses 84 % of each side. 840 / 100 =
        // 8.4 and 504 / 30 = 16.8, so the zoom is 8.4 px/m.
        final double usedFraction = tight ? 1 : 1 - 2 * MARGIN;
        // Sizes below 0.1 m count as 0.1, so a flat zone or a single point does not divide by
        // zero.
        final double zoomFactor = Math.min(width * usedFraction / Math.max(bounds.getWidth(), .1),
                height * usedFraction / Math.max(bounds.getHeight(), .1));
        return Renderer.getRendererTransform(calculateAffineTransform(width, height, zoomFactor, bounds.getCenterX(), bounds.getCenterY()), width,
                height);
    }

    /**
     * La transformation des coordonnées du dessin (x, -y) vers les pixels : le point réel (centerX, centerY) au centre
     * du dessin, zoomFactor pixels par mètre.
     */
    private static AffineTransform calculateAffineTransform(final int width, final int height, final double zoomFactor, final double centerX,
            final double centerY)
    {
        final AffineTransform affineTransform = new AffineTransform();
        affineTransform.translate(width / 2., height / 2.);
        // The zoom is clamped here too, so every transform has a non-zero scale.
        final double zoom = Math.max(MIN_ZOOM_FACTOR, Math.min(MAX_ZOOM_FACTOR, zoomFactor));
        affineTransform.scale(zoom, zoom);
        // Drawing coordinates are (x, -y). Translating by +centerY brings the real point (centerX,
        // centerY) to the origin, and the first translation then puts it at the panel centre.
        affineTransform.translate(-centerX, centerY);
        return affineTransform;
    }

    /** @return la transformation actuelle des coordonnées du dessin vers les pixels du panneau */
    public AffineTransform getAffineTransform()
    {
        return calculateAffineTransform(paintPanel.getWidth(), paintPanel.getHeight(), zoomFactor, centerX, centerY);
    }

    /**
     * @param componentPoint point du panneau, en pixels
     * @return le point réel (ordonnée vers le haut) qui y est dessiné
     */
    public Point2D getRealPoint(final Point2D componentPoint)
    {
        try
        {
            // With the zoom clamped, inversion cannot fail. The inverse gives drawing coordinates,
            // whose y is negated back here.
            final Point2D point = getAffineTransform().inverseTransform(componentPoint, null);
            return new Point2D.Double(point.getX(), -point.getY());
        }
        catch(final NoninvertibleTransformException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Zoome en gardant immobile le point réel dessiné en un point du panneau.
     *
     * @param factor facteur d'agrandissement
     * @param componentPoint point fixe, en pixels
     */
    public void scale(final double factor, final Point2D componentPoint)
    {
        // The real point must be read under the old zoom. The centre then shifts by the drift, so
        // that point stays under the same pixel.
        final Point2D before = getRealPoint(componentPoint);
        zoomFactor = Math.max(MIN_ZOOM_FACTOR, Math.min(MAX_ZOOM_FACTOR, zoomFactor * factor));
        final Point2D after = getRealPoint(componentPoint);
        centerX += before.getX() - after.getX();
        centerY += before.getY() - after.getY();
        paintPanel.repaint();
    }

    /**
     * Déplace le dessin.
     *
     * @param dx déplacement vers la droite, en mètres
     * @param dy déplacement vers le bas, en mètres
     */
    public void translate(final double dx, final double dy)
    {
        // Real y points up, so moving the drawing down raises the centre.
        centerX -= dx;
        centerY += dy;
        paintPanel.repaint();
    }

    /**
     * Redessine le panneau (projet, sélection, curseur de l'outil) ; un autre projet que le précédent perd la sélection.
     *
     * @param zoomToFit vrai pour montrer tout le projet, sauf si le zoom est verrouillé ({@link MenuPanel#isZoomLocked()})
     */
    public void update(final boolean zoomToFit)
    {
        // Compared by identity: any other project instance drops both selections.
        if(ProjectUtils.getProject() != project)
        {
            project = ProjectUtils.getProject();
            selectedPaintable = null;
            previouslySelectedPaintable = null;
        }
        // The zoom lock is checked only once the main frame exists, so updates during start-up
        // always refit.
        if(zoomToFit && !(MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().getMenuPanel().isZoomLocked()))
            zoomToFitPending = true;
        updateCursor();
        paintPanel.repaint();
    }

    /**
     * Passe une touche du clavier à l'outil courant ; sinon, Échap ôte la sélection. Ctrl+Alt+Maj+A montre
     * l'animation de l'écoulement ({@link WaterParticleAnimator}) de la phase courante quand son maillage de pressions
     * a de l'eau.
     *
     * @param e l'évènement du clavier
     * @return vrai si l'évènement a été traité
     */
    public boolean processKeyEvent2(final KeyEvent e)
    {
        // Ctrl+Alt+Maj+A : animation de l'écoulement dans le maillage de pressions de la phase courante, là où il y a de l'eau
        if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_A && e.isControlDown() && e.isAltDown() && e.isShiftDown())
        {
            // The shortcut is consumed even when no animation starts.
            final Stage stage = ProjectUtils.getProject().getCurrentStage();
            if(stage != null && stage.getMeshTriangles().stream().anyMatch(triangle -> triangle.getNode1().getPressure() > 0
                    || triangle.getNode2().getPressure() > 0 || triangle.getNode3().getPressure() > 0))
                new WaterParticleAnimator(stage);
            return true;
        }
        // The tool gets the key first. Escape then clears a selection only if one exists, and is
        // not consumed otherwise.
        if(rawTool().processKeyEvent(getToolContext(currentPoint, 0, null)))
        {
            paintPanel.repaint();
            return true;
        }
        if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE && selectedPaintable != null)
        {
            setSelectedPaintable(null);
            return true;
        }
        return false;
    }

    public Paintable getSelectedPaintable()
    {
        return selectedPaintable;
    }

    public void setSelectedPaintable(final Paintable paintable)
    {
        previouslySelectedPaintable = selectedPaintable;
        selectedPaintable = paintable;
        paintPanel.repaint();
    }

    /**
     * Change l'outil courant ; la sélection est ôtée si le nouvel outil ne la garde pas.
     *
     * @param tool le nouvel outil
     */
    public void setTool(final Tool<?> tool)
    {
        // Choosing the current tool again does nothing; it is neither unloaded nor reloaded.
        if(this.tool.equals(tool))
            return;
        // The old tool is unloaded before the switch. The selection is checked against the new
        // tool before that tool is loaded.
        this.tool.unload();
        this.tool = tool;
        if(selectedPaintable != null && !tool.shouldRemainSelected(selectedPaintable))
            setSelectedPaintable(null);
        tool.load();
        updateCursor();
        paintPanel.repaint();
    }

    /** @return la zone de dessin (curseur, focus) */
    public JComponent getPaintPanel()
    {
        return paintPanel;
    }

    /** @return la zone de dessin, comme composant Swing */
    public JComponent getPaintPanelAsJComponent()
    {
        return paintPanel;
    }

    private Renderer createRenderer()
    {
        return new Renderer().setWidth(paintPanel.getWidth()).setHeight(paintPanel.getHeight())
                .setAffineTransform(Renderer.getRendererTransform(getAffineTransform(), paintPanel.getWidth(), paintPanel.getHeight()))
                .setProject(ProjectUtils.getProject()).setSelectedPaintable(selectedPaintable);
    }

    private void paintDrawing(final Graphics2D g)
    {
        // Fitting waits for a non-zero size. With no bounds, the current view is kept and the
        // request is dropped.
        if(zoomToFitPending && paintPanel.getWidth() > 0 && paintPanel.getHeight() > 0)
        {
            final Rectangle2D bounds = ProjectUtils.getProject().getGraphicalBounds(null);
            if(bounds != null)
            {
                // The zoom is read back from the scale of the fitted transform.
                zoomFactor = calculateAffineTransform(paintPanel.getWidth(), paintPanel.getHeight(), bounds).getScaleX();
                centerX = bounds.getCenterX();
                centerY = bounds.getCenterY();
            }
            zoomToFitPending = false;
        }
        // Painting goes on a copy, so the transform added for the tool does not leak into the
        // Graphics that Swing passes on.
        final Graphics2D g2d = (Graphics2D)g.create();
        createRenderer().setGraphics2D(g2d).render();
        // The tool paints in drawing coordinates, on top of the rendered project.
        g2d.transform(getAffineTransform());
        rawTool().paint(getToolContext(currentPoint, 0, g2d));
        g2d.dispose();
    }

    private ToolPoint getToolPoint(final Point componentPoint)
    {
        return new ToolPoint(componentPoint, getRealPoint(componentPoint));
    }

    @SuppressWarnings("rawtypes")
    private Tool rawTool()
    {
        return tool;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private ToolContext getToolContext(final ToolPoint point, final int wheelRotation, final Graphics2D g2d)
    {
        final PaintInfo paintInfo = createRenderer().getPaintInfo();
        // Selections pass through selectable(), so the tool sees null for objects it would not
        // keep selected.
        return new ToolContext(selectable(selectedPaintable), selectable(previouslySelectedPaintable), point, initialPoint, currentPoint,
                paintInfo, wheelRotation, g2d);
    }

    /** @return l'objet s'il peut être sélectionné avec l'outil courant, null sinon */
    private Paintable selectable(final Paintable paintable)
    {
        return paintable != null && tool.shouldRemainSelected(paintable) ? paintable : null;
    }

    @SuppressWarnings("unchecked")
    private void updateSelection(final ToolPoint point)
    {
        // The first selectable object under the point wins, and finding none clears the selection.
        final Paintable[] paintables = rawTool().getSelectablePaintables(
                ToolContextBuilder.builder(getToolContext(point, 0, null), false).buildForGetSelectablePaintables());
        previouslySelectedPaintable = selectedPaintable;
        selectedPaintable = paintables.length == 0 ? null : paintables[0];
        rawTool().processSelection(getToolContext(point, 0, null));
    }

    private void updateCoordinates()
    {
        coordinatesLabel.setText("x = " + Tools.formatValue(currentPoint.getRealPoint().getX(), GUIFactory.DECIMAL_FORMATTER_00)
                + "    y = " + Tools.formatValue(currentPoint.getRealPoint().getY(), GUIFactory.DECIMAL_FORMATTER_00));
    }

    /** Donne au panneau le curseur de l'outil courant sous la souris (le curseur par défaut pour une image vide). */
    @SuppressWarnings("unchecked")
    private void updateCursor()
    {
        if(currentPoint == null)
            return;
        final BufferedImage image = rawTool().getCursorImage(getToolContext(currentPoint, 0, null));
        // The same image instance means the cursor is already set. This avoids building a new
        // cursor on every move.
        if(image == cursorImage)
            return;
        cursorImage = image;
        Cursor cursor = Cursor.getDefaultCursor();
        // A custom cursor is built only if some pixel has a non-zero alpha, and the loops stop at
        // the first one. A fully transparent image keeps the default cursor.
        for(int x = 0; x < image.getWidth() && cursor == Cursor.getDefaultCursor(); x++)
            for(int y = 0; y < image.getHeight() && cursor == Cursor.getDefaultCursor(); y++)
                if(image.getRGB(x, y) >>> 24 != 0)
                    cursor = Toolkit.getDefaultToolkit().createCustomCursor(image, MainFrame.STANDARD_HOT_SPOT_POINT, null);
        // Once the main frame exists, the cursor goes through its cursor manager.
        if(MainFrame.isMainFrameInitialized())
            MainFrame.getMainFrame().getCursorManager().setPaintPanelCursor(cursor);
        else
            paintPanel.setCursor(cursor);
    }
}
