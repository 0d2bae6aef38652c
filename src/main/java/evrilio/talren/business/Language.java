package evrilio.talren.business;

import java.util.Locale;

import evrilio.common.xml.XMLExportableEnum;

/**Available languages.*/
public enum Language implements XMLExportableEnum<Language>{
    /**
     * Each locale carries a language and no country.
     */
    FRENCH(Locale.FRENCH), ENGLISH(Locale.ENGLISH);

    /** Locale de la langue. */
    private final Locale locale;

    Language(Locale locale) {
        this.locale = locale;
    }

    /** Renvoie la locale de la langue (formats de dates et de nombres). */
    public Locale getLocale() {
        return locale;
    }
}
