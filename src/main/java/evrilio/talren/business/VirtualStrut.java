/*
 * Abstract strut that is one indexed member of a strut family, built on the virtual reinforcement
 * base. Its selection bounds, for the whole strut or only the head, come from StrutUtils. Its tail
 * point is a fixed short offset from its point.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Resource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Classe abstraite décrivant le comportement d'un buton virtuel (cad du i-ième
 * buton d'une famille de butons)
 * 
 *
 */

public abstract class VirtualStrut extends VirtualReinforcement< VirtualStrut, StrutFamily >
    implements
    SingleStrut {

  protected VirtualStrut( int index ) {

    super( index ) ;

  }

  @Override
  public SelectionBounds getSelectionBounds( PaintInfo paintInfo ) {

    return StrutUtils.getSelectionBounds( this, paintInfo, StrutUtils.SelectionType.ALL_THE_STRUT ) ;

  }

  public SelectionBounds getSelectionBounds( PaintInfo paintInfo, StrutUtils.SelectionType selectionType ) {

    return StrutUtils.getSelectionBounds( this, paintInfo, selectionType ) ;

  }

  @Override
  public SelectionBounds getHeadSelectionBounds( PaintInfo paintInfo ) {

    return getSelectionBounds( paintInfo, StrutUtils.SelectionType.JUST_THE_HEAD ) ;

  }

  @Override
  public String getClassName() {

    return Resource.getLabel( "buton_de_famille" ) ;

  }

  @Override
  public Point2D getTailPoint() {

    // Unlike nails and strips, the length plays no part. The tail sits 2 units ahead of the point
    // along the angle in degrees: point (0, 0) and angle 0 give (2, 0).
    return new Point2D.Double( getPointX() + 2 * Math.cos( getAngle() / 180. * Math.PI ),
        getPointY() + 2 * Math.sin( getAngle() / 180. * Math.PI ) ) ;

  }

}
// *****************************************************************************************************
