/*
 * Abstract strip that is one indexed member of a strip family, built on the virtual reinforcement
 * base. Its selection bounds, for the whole strip or only the head, are delegated to StripUtils.
 * The tail point is derived from the point, length and angle.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Resource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Classe abstraite décrivant le comportement d'une bande virtuelle (cad de la
 * i-ième bande d'une famille de bandes)
 * 
 *
 */

public abstract class VirtualStrip extends VirtualReinforcement< VirtualStrip, StripFamily >
    implements
    SingleStrip {

  protected VirtualStrip( int index ) {

    super( index ) ;

  }

  @Override
  public SelectionBounds getSelectionBounds( PaintInfo paintInfo ) {

    return StripUtils.getSelectionBounds( this, paintInfo, StripUtils.SelectionType.ALL_THE_STRIP ) ;

  }

  public SelectionBounds getSelectionBounds( PaintInfo paintInfo, StripUtils.SelectionType selectionType ) {

    return StripUtils.getSelectionBounds( this, paintInfo, selectionType ) ;

  }

  @Override
  public SelectionBounds getHeadSelectionBounds( PaintInfo paintInfo ) {

    return getSelectionBounds( paintInfo, StripUtils.SelectionType.JUST_THE_HEAD ) ;

  }

  @Override
  public String getClassName() {

    return Resource.getLabel( "bande_de_famille" ) ;

  }

  @Override
  public Point2D getTailPoint() {

    // The angle is in degrees. The tail is one length back from the point, against that direction:
    // point (0, 0), length 3 and angle 0 give (-3, 0).
    return new Point2D.Double( getPointX() - getLength() * Math.cos( getAngle() / 180. * Math.PI ),
        getPointY() - getLength() * Math.sin( getAngle() / 180. * Math.PI ) ) ;

  }

}
// *****************************************************************************************************
