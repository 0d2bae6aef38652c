package evrilio.talren.business;

/**
 * Clé sous laquelle {@link EnvelopeGenerator} garde une enveloppe calculée : deux clés égales
 * (au sens de equals et hashCode) désignent la même enveloppe d'un même projet.
 */
public interface EnvelopeCacheKey {
}
