package evrilio.talren.gui.image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import evrilio.common.Common;

/**
 * Images de Talren, lues dans les ressources du paquetage {@code evrilio.talren.gui.image} et gardées en cache.
 * <br><br> Les curseurs d'attente ({@code WAITn_CURSOR}) et les motifs de sol (un champ par constante de
 * {@link evrilio.talren.business.Pattern}, du même nom) sont désignés par des champs lus par réflexion.
 */
public final class Image
{
    /** Image vide (un pixel transparent), rendue quand une image manque. */
    public static final BufferedImage NULL_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    /* Curseurs de l'animation du sablier */
    public static final String WAIT1_CURSOR = "wait1_cursor.png";
    public static final String WAIT2_CURSOR = "wait2_cursor.png";
    public static final String WAIT3_CURSOR = "wait3_cursor.png";
    public static final String WAIT4_CURSOR = "wait4_cursor.png";
    public static final String WAIT5_CURSOR = "wait5_cursor.png";
    public static final String WAIT6_CURSOR = "wait6_cursor.png";
    public static final String WAIT7_CURSOR = "wait7_cursor.png";
    public static final String WAIT8_CURSOR = "wait8_cursor.png";
    public static final String WAIT9_CURSOR = "wait9_cursor.png";
    public static final String WAIT10_CURSOR = "wait10_cursor.png";
    public static final String WAIT11_CURSOR = "wait11_cursor.png";
    public static final String WAIT12_CURSOR = "wait12_cursor.png";
    public static final String WAIT13_CURSOR = "wait13_cursor.png";
    public static final String WAIT14_CURSOR = "wait14_cursor.png";
    public static final String WAIT15_CURSOR = "wait15_cursor.png";
    public static final String WAIT16_CURSOR = "wait16_cursor.png";
    public static final String WAIT17_CURSOR = "wait17_cursor.png";
    public static final String WAIT18_CURSOR = "wait18_cursor.png";
    public static final String WAIT19_CURSOR = "wait19_cursor.png";
    public static final String WAIT20_CURSOR = "wait20_cursor.png";
    public static final String WAIT21_CURSOR = "wait21_cursor.png";

    /* Motifs des couches de sol */
    public static final String SAND = "sand_pattern.png";
    /**
     * Each pattern field must keep the name of its Pattern constant, or the reflective lookup no
     * longer finds it.
     */
    public static final String GRAVEL = "gravel_pattern.png";
    public static final String SILT = "silt_pattern.png";
    public static final String CLAY = "clay_pattern.png";
    public static final String MARL = "marl_pattern.png";
    public static final String CHALK = "chalk_pattern.png";
    public static final String LIMESTONE = "limestone_pattern.png";
    public static final String SANDSTONE = "sandstone_pattern.png";
    public static final String ROCK = "rock_pattern.png";
    public static final String PEAT = "peat_pattern.png";
    public static final String FILL = "fill_pattern.png";
    public static final String CONCRETE = "concrete_pattern.png";

    /**
     * Missing images are cached as NULL_IMAGE too, so they are neither read again nor warned about
     * again.
     */
    private static final Map<String, BufferedImage> CACHE = new ConcurrentHashMap<>();

    private Image()
    {
    }

    /**
     * Retourne une image, ou la superposition de plusieurs images (curseur de base puis calques).
     *
     * @param names les noms des fichiers images, du fond vers le dessus.
     * @return l'image, {@link #NULL_IMAGE} si la première image n'existe pas.
     */
    public static BufferedImage getImage(final String... names)
    {
        // The key joins the names in order, for example "a.png|b.png", so the same layers in
        // another order are a separate entry. At least one name is required, because names[0] is
        // read.
        return CACHE.computeIfAbsent(String.join("|", names), key -> {
            final BufferedImage base = read(names[0]);
            // A single image or a missing base is returned as the cached instance itself, not as a
            // copy.
            if(names.length == 1 || base == NULL_IMAGE)
                return base;
            // The canvas takes the size of the base; larger layers are clipped, and smaller ones
            // sit at the top left.
            final BufferedImage layered = new BufferedImage(base.getWidth(), base.getHeight(), BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g2d = layered.createGraphics();
            // The loop starts again from the base, drawing it as the bottom layer; a missing layer
            // adds only one transparent pixel.
            for(final String name : names)
                g2d.drawImage(read(name), 0, 0, null);
            g2d.dispose();
            return layered;
        });
    }

    /**
     * Retourne une icône faite d'une image ou de la superposition de plusieurs images.
     *
     * @param names les noms des fichiers images, du fond vers le dessus.
     * @return l'icône.
     */
    public static ImageIcon getIcon(final String... names)
    {
        // A new icon is created on each call, but it wraps the shared cached image.
        return new ImageIcon(getImage(names));
    }

    private static BufferedImage read(final String name)
    {
        // A name without a leading slash is resolved against the package of this class.
        try(InputStream inputStream = Image.class.getResourceAsStream(name))
        {
            if(inputStream != null)
            {
                // ImageIO returns null when no reader recognises the format; that case ends in the
                // "not found" warning below.
                final BufferedImage image = ImageIO.read(inputStream);
                if(image != null)
                    return image;
            }
        }
        catch(final IOException e)
        {
            // Read errors are logged and never thrown, so callers always get an image.
            Common.getLogger().warn("Image " + name + " unreadable: " + e);
            return NULL_IMAGE;
        }
        Common.getLogger().warn("Image " + name + " not found");
        return NULL_IMAGE;
    }
}
