package evrilio.common;

/**
 * Image destinée à être découpée en parties (pages d'impression, vignettes) ; sert de clé
 * aux caches qui lui associent ses rendus.
 */
public interface DivisibleImage {
}
