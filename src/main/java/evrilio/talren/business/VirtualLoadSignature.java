/*
 * Identifies one member of a compound load by the parent compound load and the member's index in
 * it, rather than by holding the member. Name and class name are read through the parent on each
 * call, so they follow whatever load currently sits at that index. isSignatureValid checks the
 * index against the parent's count and that the parent is still in the given project; identify
 * writes the parent's position in its project's load list and the member index as XML attributes.
 */
package evrilio.talren.business;

import java.util.Objects;

import evrilio.common.xml.SmartElement;

/**
 * Classe décrivant la signature d'une surcharge virtuelle (cad de la i-ième
 * surcharge d'une famille de surcharges composées)
 * 
 *
 */

public class VirtualLoadSignature implements LoadSignature {

  private final CompoundLoad<?> parentCompoundLoad ;

  private final int indexInParent ;

  public VirtualLoadSignature( CompoundLoad<?> parentCompoundLoad, int indexInParent ) {

    this.parentCompoundLoad = parentCompoundLoad ;
    this.indexInParent = indexInParent ;

  }

  public CompoundLoad<?> getParentCompoundLoad() {

    return parentCompoundLoad ;

  }

  public int getIndexInParent() {

    return indexInParent ;

  }

  @Override
  public boolean isSignatureValid( Project project ) {

    return ( indexInParent < parentCompoundLoad.getLoadCount() )
        && project.getLoads().contains( parentCompoundLoad ) ;

  }

  @Override
  public void identify( SmartElement smartElement ) {

    // The family position is looked up in the parent's own project, not in a project passed by the
    // caller.
    smartElement.setAttribute2( "family", parentCompoundLoad.getProject().getLoads()
        .indexOf2( ( Load ) parentCompoundLoad ) ) ;
    smartElement.setAttribute2( "member", indexInParent ) ;

  }

  @Override
  public String getName() {

    return parentCompoundLoad.getLoadAt( indexInParent ).getName() ;

  }

  @Override
  public String getClassName() {

    return parentCompoundLoad.getLoadAt( indexInParent ).getClassName() ;

  }

  @Override
  public boolean equals( Object obj ) {

    if ( ! ( obj instanceof VirtualLoadSignature ) ) {
      return false ;
    } else if ( obj == this ) {
      return true ;
    } else {
      final VirtualLoadSignature vls = ( VirtualLoadSignature ) obj ;
      // Parents are compared by reference, so two distinct compound loads that are equal still
      // give different signatures.
      return ( vls.parentCompoundLoad == parentCompoundLoad ) && ( vls.indexInParent == indexInParent ) ;
    }

  }

  @Override
  public int hashCode() {

    // With parent hash h and index i the result is 9245 + 43h + i, wrapping on int overflow.
    int hash = 5 ;
    hash = 43 * hash + Objects.hashCode( this.parentCompoundLoad ) ;
    hash = 43 * hash + this.indexInParent ;
    return hash ;

  }

}
// *****************************************************************************************************
