package evrilio.talren.file;

import evrilio.common.xml.XMLExportableEnum;

/**Available languages.*/
public enum Language implements XMLExportableEnum<Language>{
    FRENCH, ENGLISH
}
