package evrilio.talren.file;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.StandardResultFileExtension;
import evrilio.talren.kernel.ResultDecoder;

/**
 * Lit dans le fichier {@code <numéro de série>.tra} de l'ancien noyau de calcul les tranches d'une surface de
 * rupture. Une ligne par tranche, champs séparés par des blancs : le numéro de la surface, puis les
 * {@link ResultDecoder#SLICE_VALUE_COUNT} valeurs de la tranche dans l'ordre des rangs de {@link ResultDecoder}
 * (abscisses gauche et droite, ordonnées du haut et de la base, inclinaison de la base, poids, surcharge verticale,
 * pression interstitielle, cohésion, angle de frottement, efforts normal effectif et tangent mobilisé sur la base).
 * Les tranches sont rendues comme le fait le nouveau noyau : une suite de tableaux de réels indexés par ces rangs.
 */
public class TRADecoder extends ResultFileDecoder {

    /**
     * Lines for other surfaces are skipped; only this surface's slices are kept.
     */
    private final StabilityResultManager stabilityResultManager;
    private final int surfaceNumber;
    private final List2<double[]> slices = new SmartList<>();

    /**
     * @param situation la situation
     * @param surfaceNumber le numéro de la surface
     */
    public TRADecoder(Situation situation, int surfaceNumber) {
        this.stabilityResultManager = situation.getStabilityResultManager();
        this.surfaceNumber = surfaceNumber;
    }

    /**
     * Lit les tranches de la surface.
     * @throws DecoderException si le fichier manque, est mal formé ou n'a pas de tranche pour la surface
     */
    public void decode() throws DecoderException {
        // The whole result file is loaded before the loop, so the percentage can use its line
        // count.
        List2<Line> lines = readLines(stabilityResultManager, StandardResultFileExtension.TRA, false);
        for (int i = 0; i < lines.size(); i++) {
            // A stop returns what has been read so far, without the check for no slices.
            if (stopped.get()) {
                return;
            }
            Line line = lines.get(i);
            if (line.getInt(0) == surfaceNumber) {
                // A matching line needs exactly the surface number plus the slice values.
                if (line.size() != ResultDecoder.SLICE_VALUE_COUNT + 1) {
                    throw line.error(ResultDecoder.SLICE_VALUE_COUNT + " slice values expected");
                }
                double[] slice = new double[ResultDecoder.SLICE_VALUE_COUNT];
                for (int j = 0; j < slice.length; j++) {
                    // Offset by one to skip the surface number field.
                    slice[j] = line.getDouble(j + 1);
                }
                slices.add(slice);
            }
            // Progress counts every line, whether or not it belongs to this surface.
            percentage = 100.0 * (i + 1) / lines.size();
        }
        // A surface absent from the file is an error, not an empty result.
        if (slices.isEmpty()) {
            throw new DecoderException("No slice of the surface " + surfaceNumber + " in the result file");
        }
    }

    /** @return les tranches lues, de gauche à droite */
    public Sequence<double[]> getSlices() {
        return slices;
    }
}
