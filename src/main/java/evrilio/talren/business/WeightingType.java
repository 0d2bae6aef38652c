package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Classe décrivant le mode avec lequel la pondération adaptative des nuages
 * composites doit déterminer les pondérations automatiques des coefficients
 * globaux : 1. par majoration, le nuage pondéré couvrant forcément l'ensemble
 * des nuages composites 2. par minoration, le nuage pondéré couvrant
 * au mieux l'intersection des nuages composites
 *
 */
public enum WeightingType implements XMLExportableEnum< WeightingType > {

  /**
   * Labels come from the resource keys "majorating" and "minorating", looked up again on every
   * toString call.
   */
  MAJORATING {

        @Override
        public String toString() {

          return Resource.getLabel( "majorating" ) ;

        }

      }, MINORATING {

        @Override
        public String toString() {

          return Resource.getLabel( "minorating" ) ;

        }

      }

}
// *****************************************************************************************************
