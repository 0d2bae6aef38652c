package evrilio.talren.gui.print.printshot;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import evrilio.common.DivisibleImage;

/**
 * Used to manage caching of thumbnails of divisible images.
 */
public class ThumbnailManager
{
  /**
   * Every access to the map goes through this lock, because a HashMap must not be read and written
   * from several threads at once.
   */
  private static final Object LOCK_OBJECT;
  /**
   * Keys are compared with DivisibleImage equals and hashCode. Entries are never evicted, only
   * removed explicitly.
   */
  private static final Map<DivisibleImage, BufferedImage> THUMBNAILS;

  static
  {
    LOCK_OBJECT = new Object();
    THUMBNAILS = new HashMap<DivisibleImage, BufferedImage>();
  }

  /**
   * Gets whether a thumbnail is stored for the specified divisible image.
   * @param divisibleImage the divisible image.
   * @return true if a thumbnail is stored for the specified divisible image,
   * false otherwise.
   */
  public static boolean containsThumbnail(DivisibleImage divisibleImage)
  {
    synchronized(LOCK_OBJECT)
    {
      return THUMBNAILS.containsKey(divisibleImage);
    }
  }

  /**
   * Gets the thumbnail corresponding to the specified divisible image.
   * @param divisibleImage the divisible image.
   * @return the thumbnail corresponding to the specified divisible image or
   * null if no thumbnail is stored for it.
   */
  public static BufferedImage getThumbnail(DivisibleImage divisibleImage)
  {
    synchronized(LOCK_OBJECT)
    {
      return THUMBNAILS.get(divisibleImage);
    }
  }

  /**
   * Adds the specified thumbnail for the specified divisible image. If a
   * thumbnail was already specified for this image, then it is replaced.
   * @param divisibleImage the divisible image.
   * @param thumbnail the thumbnail to add for the specified divisible image.
   * @return true if this thumbnail has replaced another for the specified
   * divisible image, false otherwise.
   */
  public static boolean addThumbnail(DivisibleImage divisibleImage,
    BufferedImage thumbnail)
  {
    synchronized(LOCK_OBJECT)
    {
      // containsKey is used rather than the result of put, so a key stored with a null thumbnail
      // still counts as replaced.
      boolean replaced = THUMBNAILS.containsKey(divisibleImage);
      THUMBNAILS.put(divisibleImage, thumbnail);
      return replaced;
    }
  }

  /**
   * Removes the thumbnail stored for the specified divisible image. If no
   * thumbnail was stored for this image, then nothing is removed.
   * @param divisibleImage the divisible image.
   * @return true if a thumbnail has been removed, false otherwise.
   */
  public static boolean removeThumbnail(DivisibleImage divisibleImage)
  {
    synchronized(LOCK_OBJECT)
    {
      // As in addThumbnail, a key mapped to null still counts as removed.
      boolean removed = THUMBNAILS.containsKey(divisibleImage);
      THUMBNAILS.remove(divisibleImage);
      return removed;
    }
  }

}
