package evrilio.talren.business;

import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.talren.business.family.AbstractMember;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Classe abstraite décrivant le comportement d'un renforcement virtuel (cad du
 * i-ième renforcement d'une famille de renforcements)
 * 
 *
 * @param <R>
 *          Le type de renforcement virtuel
 * @param <F>
 *          Le type de famille de renforcement
 */

public abstract class VirtualReinforcement< R extends VirtualReinforcement< R, F >, F extends ReinforcementFamily< F, R > >
    extends
    AbstractMember
    implements
    CompiledReinforcement {

  protected VirtualReinforcement( int index ) {

    super( index ) ;

  }

  public String getActivableName() {

    // Member name followed, in parentheses, by the family label and the family name in double
    // quotes.
    return getName() + " (" + Resource.getLabel( "famille" ) + " \"" + getFamily().getName() + "\")" ;

  }

  public abstract F getFamily() ;

  @Override
  public GraphicalBounds getGraphicalBounds( PaintInfo paintInfo ) {

    return ReinforcementUtils.getGraphicalBounds( this, paintInfo ) ;

  }

  @Override
  public String getPaintName() {

    return getName() ;

  }

  @Override
  public double getPointX() {

    // Coordinates come from getPoint, so both follow the member's point.
    return getPoint().getX() ;

  }

  @Override
  public double getPointY() {

    return getPoint().getY() ;

  }

  @Override
  @SuppressWarnings( "unchecked" )
  public ReinforcementSignature getSignature() {

    // The family is passed as the parent compound reinforcement; each call builds a new signature,
    // equal to the others by family and index.
    return new VirtualReinforcementSignature( getFamily(), index ) ;

  }

}
// *****************************************************************************************************
