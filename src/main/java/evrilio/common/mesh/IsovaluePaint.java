package evrilio.common.mesh;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.List;

import evrilio.common.GradientManager;

/**
 * Peinture du mode dégradé : chaque pixel prend la couleur du dégradé du conteneur pour la valeur du champ
 * en ce point, interpolée linéairement dans la sous-zone qui le contient. Elle sert à remplir la surface
 * retournée de la carte ({@link IsovalueZoneMap#getReturnedTotalArea()}) ; hors des zones, rien n'est peint.
 */
public class IsovaluePaint implements Paint {

    private final IsovalueZoneMap zoneMap;
    private final GradientManager gradientManager;

    /** @param container le conteneur dont la carte et le dégradé sont peints */
    public IsovaluePaint(IsovalueContainer container) {
        zoneMap = container.getIsovalueZoneMap();
        gradientManager = container.getGradientManager();
    }

    @Override
    public int getTransparency() {
        // Pixels outside every subzone stay 0, which means alpha 0.
        return Transparency.TRANSLUCENT;
    }

    @Override
    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform,
            RenderingHints hints) {
        // A new context is built for each call with the current transform. The other arguments are
        // not used.
        return new Context(xform);
    }

    /** Calcul des pixels : les sous-zones sont placées une fois en coordonnées de l'écran. */
    private final class Context implements PaintContext {

        private final AffineTransform inverse;
        private final List<IsovalueSubzone> subzones = new ArrayList<>();
        private final List<Shape> deviceShapes = new ArrayList<>();
        private final List<Rectangle2D> deviceBounds = new ArrayList<>();

        Context(AffineTransform xform) {
            AffineTransform inverted;
            // If the transform cannot be inverted, inverse stays null.
            try {
                inverted = xform.createInverse();
            } catch (NoninvertibleTransformException e) {
                inverted = null;
            }
            inverse = inverted;
            // With no inverse or no gradient, the lists stay empty and every raster comes back
            // fully transparent.
            if (inverse == null || gradientManager == null) return;
            for (IsovalueZone zone : zoneMap.getIsovalueZones()) {
                for (IsovalueSubzone subzone : zone.getSubzones()) {
                    // Shapes are transformed to device space once here, so per-pixel tests
                    // transform nothing.
                    Shape shape = xform.createTransformedShape(subzone.getReturnedPolygon());
                    subzones.add(subzone);
                    deviceShapes.add(shape);
                    deviceBounds.add(shape.getBounds2D());
                }
            }
        }

        @Override
        public ColorModel getColorModel() {
            return ColorModel.getRGBdefault();
        }

        @Override
        public Raster getRaster(int x, int y, int w, int h) {
            WritableRaster raster = getColorModel().createCompatibleWritableRaster(w, h);
            List<Integer> candidates = new ArrayList<>();
            for (int i = 0; i < subzones.size(); i++) {
                // Bounds are widened by one pixel on each side so subzones just outside the tile
                // still serve its edge pixels.
                if (deviceBounds.get(i).intersects(x - 1, y - 1, w + 2, h + 2)) candidates.add(i);
            }
            if (candidates.isEmpty()) return raster;
            // Pixels are one ARGB int each, row by row. With w = 64, pixel (3, 2) is at 2*64+3 =
            // 131.
            int[] pixels = new int[w * h];
            Point2D.Double point = new Point2D.Double();
            for (int j = 0; j < h; j++) {
                for (int i = 0; i < w; i++) {
                    double px = x + i + 0.5, py = y + j + 0.5;
                    // la sous-zone qui contient le centre du pixel, sinon une voisine (bord lissé)
                    int found = -1;
                    for (int k : candidates) {
                        Rectangle2D b = deviceBounds.get(k);
                        // This skips subzones whose bounds, widened by 1, miss the pixel centre.
                        if (px < b.getMinX() - 1 || px > b.getMaxX() + 1 || py < b.getMinY() - 1 || py > b.getMaxY() + 1) continue;
                        // The last nearby subzone is kept as a fallback. The loop stops at the
                        // first one that contains the centre.
                        found = k;
                        if (deviceShapes.get(k).contains(px, py)) break;
                    }
                    if (found < 0) continue;
                    point.setLocation(px, py);
                    // Back to user space. The y is negated because polygons are in returned
                    // coordinates while getValueAt takes real ones.
                    inverse.transform(point, point);
                    Color color = gradientManager.getColorForValue(subzones.get(found).getValueAt(point.x, -point.y), true);
                    // A null color leaves the pixel transparent.
                    if (color != null) pixels[j * w + i] = color.getRGB();
                }
            }
            raster.setDataElements(0, 0, w, h, pixels);
            return raster;
        }

        @Override
        public void dispose() {
            // rien à libérer : les listes suivent le contexte
        }
    }
}
