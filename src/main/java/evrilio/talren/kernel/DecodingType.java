package evrilio.talren.kernel;

/**
 * Ce que le {@link ResultDecoder} fait des résultats lus.
 */
public enum DecodingType {
    /** Toutes les surfaces, les tranches de la surface critique seulement. */
    ALL_SURFACES_BUT_ONLY_CRITICAL_SURFACE_SLICES,
    /** Comme {@link #ALL_SURFACES_BUT_ONLY_CRITICAL_SURFACE_SLICES}, et les tranches sont écrites dans le fichier
     * de tranches (<code>.slice</code>) de la situation. */
    ALL_SURFACES_BUT_ONLY_CRITICAL_SURFACE_SLICES_AND_WRITE_SLICE_FILE
}
