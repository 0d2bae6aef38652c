package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.selectionbounds.ShapeSelectionBounds;

/**
 * Fond standard : une image placée par son coin supérieur gauche et mise à l'échelle en x et en y.
 * L'image est gardée dans son format d'origine et écrite en base 64 dans le projet.
 */
public class StandardBackground implements Background, ComplexPaintable<StandardBackground.StandardBackgroundPainterHelper>,
        XMLExportable<StandardBackground, StandardBackground.StandardBackgroundImporter> {

    /**
     * Aide au dessin du fond : image à dessiner et coin d'origine.
     */
    public interface StandardBackgroundPainterHelper extends ComplexPaintable.PainterHelper, evrilio.talren.business.StandardBackgroundPainterHelper {
    }

    /**
     * Relit un fond ; le projet est la référence {@code project}.
     */
    public static class StandardBackgroundImporter implements XMLImporter<StandardBackground> {

        @Override
        public StandardBackground importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The MIME decoder accepts the line breaks that the MIME encoder inserts on export.
            StandardBackground background = new StandardBackground(referenceContainer.getReference("project"), Base64.getMimeDecoder().decode(element.getText()),
                    element.getAttributeValue2(DOUBLE, "originX"), element.getAttributeValue2(DOUBLE, "originY"),
                    element.getAttributeValue2(DOUBLE, "xScale"), element.getAttributeValue2(DOUBLE, "yScale"));
            // Set after construction because the constructor always enables the background.
            // Writing the field directly avoids marking the project modified during loading. A
            // missing attribute means enabled.
            background.enabled = element.getAttributeValue2(BOOLEAN, "enabled", true);
            return background;
        }
    }

    private final Project project;
    private final byte[] imageData;
    private final BufferedImage image;
    private boolean enabled;
    private final double originX;
    private final double originY;
    private final double xScale;
    private final double yScale;

    /**
     * Crée un fond affiché.
     * @param project projet du fond
     * @param imageData contenu du fichier image (PNG, JPEG, GIF ou BMP)
     * @param originX abscisse du coin supérieur gauche
     * @param originY ordonnée du coin supérieur gauche
     * @param xScale longueur réelle d'un pixel en x
     * @param yScale longueur réelle d'un pixel en y
     * @throws IOException si l'image ne se lit pas
     */
    public StandardBackground(Project project, byte[] imageData, double originX, double originY, double xScale, double yScale) throws IOException {
        this.project = project;
        // The copy keeps later changes to the caller's array out of what gets exported.
        this.imageData = imageData.clone();
        this.image = ImageIO.read(new ByteArrayInputStream(imageData));
        // ImageIO.read returns null when no installed reader recognises the format. Throwing here
        // guarantees that image is never null afterwards.
        if (image == null) throw new IOException("Unreadable background image");
        this.enabled = true;
        this.originX = originX;
        this.originY = originY;
        this.xScale = xScale;
        this.yScale = yScale;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only a real change marks the project modified.
        if (this.enabled != enabled) project.setAsModified(null, null);
        this.enabled = enabled;
    }

    /**
     * Donne l'abscisse du coin supérieur gauche.
     * @return abscisse
     */
    public double getOriginX() {
        return originX;
    }

    /**
     * Donne l'ordonnée du coin supérieur gauche.
     * @return ordonnée
     */
    public double getOriginY() {
        return originY;
    }

    /**
     * Donne la longueur réelle d'un pixel en x.
     * @return échelle en x
     */
    public double getXScale() {
        return xScale;
    }

    /**
     * Donne la longueur réelle d'un pixel en y.
     * @return échelle en y
     */
    public double getYScale() {
        return yScale;
    }

    /**
     * Donne la largeur de l'image, en pixels.
     * @return largeur
     */
    public int getImageWidth() {
        return image.getWidth();
    }

    /**
     * Donne la hauteur de l'image, en pixels.
     * @return hauteur
     */
    public int getImageHeight() {
        return image.getHeight();
    }

    @Override
    public StandardBackgroundPainterHelper getPainterHelper() {
        return new StandardBackgroundPainterHelper() {

            @Override
            public java.awt.Image getUsableImage() {
                // Returns the shared image object, not a copy.
                return image;
            }

            @Override
            public Point2D getOriginPoint() {
                return new Point2D.Double(originX, originY);
            }
        };
    }

    /**
     * Donne le rectangle couvert par l'image, en coordonnées réelles.
     */
    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        // The origin is the top-left corner and the image extends toward lower y. For a 400 x 200
        // px image with both scales at 0.05, x runs from originX to originX + 20 and y from
        // originY - 10 to originY.
        return new DefaultGraphicalBounds(originX, originX + image.getWidth() * xScale, originY - image.getHeight() * yScale, originY);
    }

    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        // Rectangle2D takes its minimum-y corner, so the rectangle starts at the image's bottom
        // edge. It covers the same area as the graphical bounds.
        return new ShapeSelectionBounds(new Rectangle2D.Double(originX, originY - image.getHeight() * yScale, image.getWidth() * xScale, image.getHeight() * yScale));
    }

    @Override
    public String getPaintName() {
        return Resource.getLabel("fond_plan");
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("enabled", enabled);
        element.setAttribute2("originX", originX);
        element.setAttribute2("originY", originY);
        element.setAttribute2("xScale", xScale);
        element.setAttribute2("yScale", yScale);
        // The original file bytes are written, not the decoded image, so the source format
        // survives a save and reload.
        element.setText(Base64.getMimeEncoder().encodeToString(imageData));
        return element;
    }
}
