package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.CompoundSelectionBounds;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SegmentSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Utility class for strips.
 * Non instantiable class.
 *
 */
public final class StripUtils { //NOSONAR

  /**
   * Private constructor.
   */
  private StripUtils() {
    // Useless since this is an non instantiable class
  }

  /**
   * Generates the next strip name.
   * @return the generated strip name.
   */
  public static String generateNextStripName() { //NOSONAR
    return generateNextStripName(ProjectUtils.getProject());
  }

  /**
   * Generates the next strip name.
   * @param project the project.
   * @return the generated strip name.
   */
  public static String generateNextStripName(Project project) {
    Sequence<RealStrip> strips = project.getReinforcements(RealStrip.class);
    // The search starts at the strip count plus one and counts up until no strip uses the name.
    // For example, with two strips where the name numbered 3 is already taken, the name numbered 4
    // is returned. The loop ends because the project has a finite number of strips.
    int nameNumber = strips.size() + 1; //NOSONAR
    String name = Resource.getLabel("nouvelle_bande", new String[] {"%n", nameNumber + ""});

    while (stripAlreadyExists(name, project)) {
      name = Resource.getLabel("nouvelle_bande", new String[] {"%n", ++nameNumber + ""});
    }
    return name;
  }

  /**
   * Tests if a real strip with the given name already exist in the current project.
   * @param name a name of strip.
   * @return true if a strip with the given name already exists.
   */
  public static boolean stripAlreadyExists(String name) {
    return stripAlreadyExists(name, ProjectUtils.getProject());
  }

  /**
   * Tests if a real strip with given name already exist in the given project.
   * @param name a name of strip.
   * @param project the project.
   * @return true if a strip with the given name already exists.
   */
  public static boolean stripAlreadyExists(String name, Project project) {
    for (RealStrip strip : project.getReinforcements(RealStrip.class)) {
      // Names must match exactly, including case, and every strip name must be non-null.
      if (strip.getName().equals(name)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Selection type for a strip.
   */
  public static enum SelectionType {
    /** Selects all of the strip. */
    ALL_THE_STRIP,
    /** Selects just the head of the strip. */
    JUST_THE_HEAD,
    /** Selects just the tail of the strip. */
    JUST_THE_TAIL
  }

  /**
   * Return the selection bounds of the strip accordingly to the selection type.
   *
   * @param strip the strip.
   * @param paintInfo the paint info.
   * @param selectionType the selection type.
   *
   * @return the selection bounds.
   */
  public static SelectionBounds getSelectionBounds(SingleStrip strip, PaintInfo paintInfo, SelectionType selectionType) {
    // If the current stage has a current situation and the strip is disabled in that stage,
    // nothing can be selected. Without a current situation, the enabled check is skipped.
    if (ProjectUtils.getProject().getCurrentStage() != null && ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null) {
      if (!ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(strip.getSignature())) {
        return new NullSelectionBounds();
      }
    }

    Point2D head = strip.getPoint();
    Point2D tail = strip.getTailPoint();
    // The snap step is divided by the zoom factor, so the pick tolerance stays the same size on
    // screen. For example, a step of 5 at zoom 2 gives a radius of 2.5.
    double radius = ProjectUtils.getProject().getSnapToGeometryStep() / paintInfo.getZoomFactor();

    SelectionBounds headBounds = null;
    SelectionBounds tailBounds = null;
    // Only the bounds that will be returned are built. For JUST_THE_HEAD, tailBounds stays null,
    // and for JUST_THE_TAIL, headBounds stays null.
    if (selectionType != StripUtils.SelectionType.JUST_THE_TAIL) {
      headBounds = new RoundSelectionBounds(head, radius);
    }
    if (selectionType != StripUtils.SelectionType.JUST_THE_HEAD) {
      tailBounds = new RoundSelectionBounds(tail, radius);
    }

    if (selectionType == StripUtils.SelectionType.JUST_THE_HEAD) {
      return headBounds;
    }

    if (selectionType == StripUtils.SelectionType.JUST_THE_TAIL) {
      return tailBounds;
    }

    // ALL_THE_STRIP selects the segment plus both end circles. A null selectionType fails every
    // comparison above, so it also ends up here.
    return new CompoundSelectionBounds(
            new SegmentSelectionBounds(head, tail, radius),
            headBounds,
            tailBounds);
  }
}
