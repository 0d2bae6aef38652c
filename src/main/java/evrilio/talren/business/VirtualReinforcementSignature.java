/*
 * Identifies one member of a compound reinforcement by the parent compound reinforcement and the
 * member's index in it, rather than by holding the member. Name and class name are fetched through
 * the parent on every call, so they reflect whichever reinforcement now sits at that index.
 * isSignatureValid requires the index to be below the parent's reinforcement count and the parent
 * to be in the given project's reinforcements. identify stores the parent's position in its own
 * project's reinforcement list as "family" and the index as "member".
 */
package evrilio.talren.business;

import java.util.Objects;

import evrilio.common.xml.SmartElement;

/**
 * Classe décrivant la signature d'un renforcement virtuel (cad du i-ième
 * renforcement d'une famille de renforcement composées)
 * 
 *
 */

public class VirtualReinforcementSignature implements ReinforcementSignature {

  private final CompoundReinforcement< ? > parentCompoundReinforcement ;

  private final int indexInParent ;

  public VirtualReinforcementSignature( CompoundReinforcement< ? > parentCompoundReinforcement, int indexInParent ) {

    this.parentCompoundReinforcement = parentCompoundReinforcement ;
    this.indexInParent = indexInParent ;

  }

  public CompoundReinforcement< ? > getParentCompoundReinforcement() {

    return parentCompoundReinforcement ;

  }

  public int getIndexInParent() {

    return indexInParent ;

  }

  @Override
  public boolean isSignatureValid( Project project ) {

    return ( indexInParent < parentCompoundReinforcement.getReinforcementCount() )
        && project.getReinforcements().contains( parentCompoundReinforcement ) ;

  }

  @Override
  public void identify( SmartElement smartElement ) {

    // Uses the parent's own project, which need not be the project given to isSignatureValid.
    smartElement.setAttribute2( "family", parentCompoundReinforcement.getProject().getReinforcements()
        .indexOf2( ( Reinforcement ) parentCompoundReinforcement ) ) ;
    smartElement.setAttribute2( "member", indexInParent ) ;

  }

  @Override
  public String getName() {

    // No index check happens here; isSignatureValid is where the index is tested against the
    // count.
    return parentCompoundReinforcement.getReinforcementAt( indexInParent )
        .getName() ;

  }

  @Override
  public String getClassName() {

    return parentCompoundReinforcement.getReinforcementAt( indexInParent )
        .getClassName() ;

  }

  @Override
  public boolean equals( Object obj ) {

    if ( ! ( obj instanceof VirtualReinforcementSignature ) ) {
      return false ;
    } else if ( obj == this ) {
      return true ;
    } else {
      final VirtualReinforcementSignature vrs = ( VirtualReinforcementSignature ) obj ;
      // Parents match by reference identity, not by equals.
      return ( vrs.parentCompoundReinforcement == parentCompoundReinforcement ) && ( vrs.indexInParent == indexInParent ) ;
    }

  }

  @Override
  public int hashCode() {

    // With parent hash h and index i the result is 65863 + 97h + i, wrapping on int overflow.
    int hash = 7 ;
    hash = 97 * hash + Objects.hashCode( this.parentCompoundReinforcement ) ;
    hash = 97 * hash + this.indexInParent ;
    return hash ;

  }

}
// *****************************************************************************************************
