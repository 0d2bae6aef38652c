package evrilio.talren.business;

import evrilio.common.xml.XMLExportableEnum;

/**
 * Manière de choisir l'échelle d'impression du dessin d'un projet.
 */
public enum ScaleChoiceType implements XMLExportableEnum<ScaleChoiceType> {

	/** Échelle calculée pour que le dessin remplisse la zone imprimée. */
	AUTOMATIC,
	/** Échelle prise parmi les échelles de Kutsch sélectionnées ({@link KutchScale}). */
	KUTCH,
	/** Échelle saisie par l'utilisateur. */
	MANUAL
}
