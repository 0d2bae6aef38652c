/*
 * Abstract nail that is one indexed member of a nail family, built on the virtual reinforcement
 * base. Its selection bounds, for the whole nail or only the head, come from NailUtils working on
 * this object. The tail point is derived from the point, length and angle.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Resource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Classe abstraite décrivant le comportement d'un clou virtuel (cad du i-ième
 * clou d'une famille de clous)
 * 
 *
 */

public abstract class VirtualNail extends VirtualReinforcement< VirtualNail, NailFamily >
    implements
    CompiledNail {

  protected VirtualNail( int index ) {

    super( index ) ;

  }

  @Override
  public SelectionBounds getSelectionBounds( PaintInfo paintInfo ) {

    return NailUtils.getSelectionBounds( this, paintInfo, NailUtils.SelectionType.ALL_THE_NAIL ) ;

  }

  public SelectionBounds getSelectionBounds( PaintInfo paintInfo, NailUtils.SelectionType selectionType ) {

    return NailUtils.getSelectionBounds( this, paintInfo, selectionType ) ;

  }

  @Override
  public SelectionBounds getHeadSelectionBounds( PaintInfo paintInfo ) {

    return getSelectionBounds( paintInfo, NailUtils.SelectionType.JUST_THE_HEAD ) ;

  }

  @Override
  public String getClassName() {

    return Resource.getLabel( "clou_de_famille" ) ;

  }

  @Override
  public Point2D getTailPoint() {

    // The angle is in degrees. The tail lies one length back from the point, against that
    // direction: point (10, 5), length 4 and angle 90 give about (10, 1).
    return new Point2D.Double( getPointX() - getLength() * Math.cos( getAngle() / 180. * Math.PI ),
        getPointY() - getLength() * Math.sin( getAngle() / 180. * Math.PI ) ) ;

  }

}
// *****************************************************************************************************
