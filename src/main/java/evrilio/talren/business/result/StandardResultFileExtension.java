/*
 * Standard result file extensions, each giving its lowercase dotted suffix.
 */
package evrilio.talren.business.result;

import java.util.Locale;

public enum StandardResultFileExtension implements ResultFileExtension {

	TRA, TRD, RRP, RE1, REN, TA2, TRC, ERR, CRI, IN, OUT, SLICE, NIN, NOUT, POU, MUR;

	@Override
	public String getStringExtension() {
		// Locale.ROOT keeps TRA as ".tra" under any default locale.
		return "." + name().toLowerCase(Locale.ROOT);
	}
	
}
