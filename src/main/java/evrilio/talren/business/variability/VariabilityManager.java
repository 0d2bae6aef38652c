/*
 * Keeps, for one situation, the ordered list of variable parameters together with the chosen study
 * type and sensibility study type. Each change to the list or to either type goes through
 * ProjectUtils.getProject().setAsModified with the owning situation. Parameters are found by the
 * identity of their provider and descriptor, and a parameter counts as studied only when it has a
 * study attached, which then supplies its current value. The nested importer and exportToXML read
 * and write the same "parameter" children and "studyType"/"sensibilityStudyType" attributes, and
 * cloneVariabilityManager builds a copy tied to another situation.
 */
package evrilio.talren.business.variability;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportableEnum;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;

/**
 * La classe décrivant l'ensemble des paramètres affectés d'une valeur
 * variable. Elle est associée à une situation.
 *
 */
public class VariabilityManager implements XMLExportable< VariabilityManager, VariabilityManager.VariabilityManagerImporter > {

  // *****************************************************************************************************

  private final Situation situation ; // La situation à associer

  private final List2< VariableParameter > variableParameters ; // Les paramètres variables

  private StudyType studyType ; // Le type d'études à mener sur les paramètres variables

  private SensibilityStudyType sensibilityStudyType ; // Le type d'études de sensibilité à mener sur les paramètres variables

  // *****************************************************************************************************

  public VariabilityManager(Situation situation) {

    this.situation = situation ;
    this.variableParameters = new SmartList< VariableParameter >() ;
    // These defaults match the ones the importer uses when an attribute is missing.
    this.studyType = StudyType.NONE ;
    this.sensibilityStudyType = SensibilityStudyType.GLOBAL_SENSIBILITY ;

  }
  
  /**
   * Leaves both study types unset, so every caller must assign them right after construction, as
   * the clone and the importer do.
   */
  private VariabilityManager(Situation situation, List2 <VariableParameter> variableParameters) {
    
    this.situation = situation ;
    this.variableParameters = variableParameters ;
    
  }

  // *****************************************************************************************************

  public VariableParameter getVariableParameter(int index) {
    
    return variableParameters.get(index) ;
    
  }
  
  public VariableParameter getVariableParameter( AvailableParameter availableParameter ) {

    // Delegates using the available parameter's provider and descriptor, so the match is by the
    // same reference identity.
    return getVariableParameter(availableParameter.getVariabilityProvider(), availableParameter.getDescriptor()) ;

  }

  public VariableParameter getVariableParameter( VariabilityProviderPrototype variabilityProvider, ParameterDescriptor< ? extends VariabilityProvider > descriptor ) {

    // Linear scan comparing provider and descriptor with ==, not equals. It returns the first
    // match, or null when none exists.
    for ( VariableParameter parameter : variableParameters ) {

      if ( parameter.getVariabilityProvider() == variabilityProvider && parameter.getDescriptor() == descriptor ) {

        return parameter ;

      }

    }

    return null ;

  }

  public VariableParameter[] getVariableParameters() {

    return variableParameters.toArray( new VariableParameter[variableParameters.size()] ) ;

  }

  public int getVariableParameterCount() {

    return variableParameters.size() ;

  }

  public boolean alreadyContains( AvailableParameter ap ) {

    return getVariableParameter( ap ) != null ;

  }

  public boolean alreadyContains( VariabilityProvider variabilityProvider, ParameterDescriptor< ? extends VariabilityProvider > descriptor ) {

    return getVariableParameter( variabilityProvider, descriptor ) != null ;

  }

  public void addVariableParameter( VariableParameter vp ) {

    // Appending is an insertion at the current size.
    addVariableParameter( vp, variableParameters.size() ) ;

  }

  public void addVariableParameter( VariableParameter vp, int index ) {

    // The situation is marked modified before the insertion, regardless of what was there.
    ProjectUtils.getProject().setAsModified( situation ) ;
    variableParameters.add( index, vp ) ;

  }

  public void removeVariableParameter( VariableParameter vp ) {

    // The project is marked modified only when the list reports that something was actually
    // removed, so removing an absent parameter changes nothing.
    if ( variableParameters.remove( vp ) ) {
      ProjectUtils.getProject().setAsModified( situation ) ;
    }

  }

  public VariableParameter removeVariableParameter( int index ) {

    VariableParameter vp = variableParameters.remove( index ) ;
    // Marks the project modified only when a non-null element came back from the list.
    if ( vp != null ) {
      ProjectUtils.getProject().setAsModified( situation ) ;
    }
    return vp ;

  }

  public void removeVariableParameters() {

    // Marks the project modified even when the list was already empty.
    ProjectUtils.getProject().setAsModified( situation ) ;
    variableParameters.clear() ;

  }

  public boolean isParameterCurrentlyStudied( VariabilityProviderPrototype variabilityProvider,
          ParameterDescriptor< ? extends VariabilityProvider > descriptor ) {

    final VariableParameter variableParameter = getVariableParameter( variabilityProvider, descriptor ) ;

    if ( variableParameter == null ) {

      return false ;

    } else {

      // A parameter registered without a study is not considered studied.
      return variableParameter.getStudy() != null ;

    }

  }

  public double getStudiedParameterCurrentValue( VariabilityProviderPrototype variabilityProvider,
          ParameterDescriptor< ? extends VariabilityProvider > descriptor ) {

    if ( ! isParameterCurrentlyStudied( variabilityProvider, descriptor ) ) {

      // NaN marks "not studied", both when no parameter matches and when the match has no study.
      return Double.NaN ;

    } else {

      final VariableParameter variableParameter = getVariableParameter( variabilityProvider, descriptor ) ;
      // The parameter is looked up a second time, and the study computes the value for that exact
      // parameter object.
      return variableParameter.getStudy().getCurrentValueForParameter( variableParameter ) ;

    }

  }

  public StudyType getStudyType() {

    return studyType ;

  }

  public void setStudyType( StudyType studyType ) {

    // Enum constants compare by identity, so setting the same value again does not mark the
    // project modified.
    if ( studyType != this.studyType ) {
      ProjectUtils.getProject().setAsModified( situation ) ;
    }
    this.studyType = studyType ;

  }

  public SensibilityStudyType getSensibilityStudyType() {

    return sensibilityStudyType ;

  }

  public void setSensibilityStudyType( SensibilityStudyType sensibilityStudyType ) {

    // Same rule as for the study type: only a real change marks the situation modified.
    if ( sensibilityStudyType != this.sensibilityStudyType ) {
      ProjectUtils.getProject().setAsModified( situation ) ;
    }
    this.sensibilityStudyType = sensibilityStudyType ;

  }

  // *****************************************************************************************************

  public VariabilityManager cloneVariabilityManager(Situation newSituation) {
    
    // Each entry of the new list is the result of cloneParameter on the matching entry here. The
    // copy is attached to newSituation, and cloning does not mark the project modified.
    VariabilityManager vm = new VariabilityManager(newSituation, 
            new SmartList<>(variableParameters, (VariableParameter vp) -> vp.cloneParameter())) ;
    
    // Required because the private constructor does not set the two study types.
    vm.studyType = studyType ;
    vm.sensibilityStudyType = sensibilityStudyType ;
    
    return vm ;
    
  }
  
  // *****************************************************************************************************

  public static class VariabilityManagerImporter implements XMLImporter< VariabilityManager > {

    @Override
    public VariabilityManager importFromXML( SmartElement smartElement, ReferenceContainer referenceContainer )
            throws ReferenceNotFoundException, Exception {

      final List2<VariableParameter> variableParameters = new evrilio.common.SmartList<>() ;
      // Parameters are read in document order, so the list keeps the order in which they were
      // exported.
      for ( SmartElement parameterSmartElement : smartElement.getChildren2( "parameter" ) ) {
        variableParameters.add( XMLUtils.importFromXML( VariableParameter.class, parameterSmartElement, referenceContainer ) ) ;
      }

      // The situation must already be registered in the reference container under "situation"
      // before this manager is imported.
      final Situation situation = ( Situation ) referenceContainer.getReference( "situation" ) ;

      final VariabilityManager variabilityManager = new VariabilityManager( situation, variableParameters ) ;
      // Missing attributes fall back to the same defaults as the public constructor.
      variabilityManager.studyType = smartElement.getAttributeValue2( StudyType.class, "studyType", StudyType.NONE ) ;
      variabilityManager.sensibilityStudyType = smartElement.getAttributeValue2( SensibilityStudyType.class, "sensibilityStudyType", SensibilityStudyType.GLOBAL_SENSIBILITY ) ;

      return variabilityManager ;

    }

  }

  @Override
  public SmartElement exportToXML( String name ) {

    SmartElement smartElement = new DefaultSmartElement( name ) ;
    // Writes parameters in list order under the child name "parameter" that the importer reads
    // back.
    for ( VariableParameter variableParameter : variableParameters ) {
      smartElement.addContent2( variableParameter, "parameter" ) ;
    }
    smartElement.setAttribute2( "studyType", studyType ) ;
    smartElement.setAttribute2( "sensibilityStudyType", sensibilityStudyType ) ;

    return smartElement ;

  }

  // *****************************************************************************************************

  public static enum StudyType implements XMLExportableEnum< StudyType > {

    /**
     * Each constant's toString returns a label from Resource, so displayed text comes from the
     * resource labels, not from the constant name.
     */
    NONE {

          @Override
          public String toString() {

            return Resource.getLabel( "aucune_analyse" ) ;

          }

        }, SENSIBILITY_STUDY {

          @Override
          public String toString() {

            return Resource.getLabel( "etude_sensibilite" ) ;

          }

        }, RESPONSE_SURFACE_METHODOLOGY_STUDY {

          @Override
          public String toString() {

            return Resource.getLabel( "etude_rsm" ) ;

          }

        }

  }

  // *****************************************************************************************************

  public static enum SensibilityStudyType implements XMLExportableEnum< SensibilityStudyType > {

    SCREENING {

          @Override
          public String toString() {

            return Resource.getLabel( "screening" ) ;

          }

        }, LOCAL_SENSIBILITY {

          @Override
          public String toString() {

            return Resource.getLabel( "sensibilite_locale" ) ;

          }

        }, GLOBAL_SENSIBILITY {

          @Override
          public String toString() {

            return Resource.getLabel( "sensibilite_globale" ) ;

          }

        }

  }

  // *****************************************************************************************************
}
// *********************************************************************************************************
