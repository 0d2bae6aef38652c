package evrilio.talren.business;

import evrilio.common.xml.XMLExportableEnum;

/**
 * Mécanisme qui limite le cisaillement mobilisable d'un clou en une section : la plastification du
 * clou (travaillant comme un pieu) ou celle du sol.
 */
public enum LimitingFailureMode implements XMLExportableEnum<LimitingFailureMode> {

    /** Cisaillement limité par la plastification du clou. */
    LIMITED_BY_THE_PILE,
    /** Cisaillement limité par la plastification du sol. */
    LIMITED_BY_THE_SOIL
}
