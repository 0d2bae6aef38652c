package evrilio.talren.file;

import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.StandardResultFileExtension;

/**
 * Lit dans le fichier {@code .rrp} de l'ancien noyau (forme décrite par {@link RRPDecoder}) la seule surface
 * critique, désignée par son numéro, et la range comme surface critique de la situation.
 */
public class CriticalFailureSurfaceRRPDecoder extends ResultFileDecoder {

    private final StabilityResultManager stabilityResultManager;
    private int criticalSurfaceIndex;
    /**
     * Stays NaN until the surface is found, including when decoding is stopped.
     */
    private double fMin = Double.NaN;

    /** @param situation la situation */
    public CriticalFailureSurfaceRRPDecoder(Situation situation) {
        this.stabilityResultManager = situation.getStabilityResultManager();
    }

    /** @param criticalSurfaceIndex le numéro de la surface critique (donné par le fichier {@code .cri}) */
    public void setCriticalSurfaceIndex(int criticalSurfaceIndex) {
        this.criticalSurfaceIndex = criticalSurfaceIndex;
    }

    /**
     * Lit la surface critique.
     * @throws DecoderException si le fichier manque, est mal formé ou n'a pas de surface de ce numéro
     */
    public void decode() throws DecoderException {
        // false: the file may also come from the project's result container, not only from the
        // temporary folder.
        for (Line line : readLines(stabilityResultManager, StandardResultFileExtension.RRP, false)) {
            if (stopped.get()) {
                // Stopping returns without an exception and without setting a critical surface.
                return;
            }
            // The surface number is the second field and is compared as text, so "07" would not
            // match 7. setCriticalSurfaceIndex must be called first, otherwise the number 0 is
            // searched.
            if (line.size() > 1 && line.get(1).equals(String.valueOf(criticalSurfaceIndex))) {
                FailureSurface surface = RRPDecoder.parseSurface(line, stabilityResultManager);
                stabilityResultManager.addFailureSurface(surface);
                stabilityResultManager.setCriticalFailureSurface(surface);
                fMin = surface.getTotalF();
                percentage = 100;
                return;
            }
        }
        throw new DecoderException("Critical surface " + criticalSurfaceIndex + " not in the result file");
    }

    /** @return le coefficient de sécurité de la surface critique */
    public double getFMin() {
        return fMin;
    }
}
