package evrilio.talren.file;

import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.Leg;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.StandardResultFileExtension;

/**
 * Lit le fichier {@code <numéro de série>.pou} de l'ancien noyau de calcul : le diagramme de poussée ou de butée
 * sur le mur qu'il vient de calculer pour la situation (seconde ligne de {@code talren.fic}), rangé en tronçons
 * dans son gestionnaire de résultats.
 * <p>
 * Première ligne : le nombre de tronçons. Puis une ligne par tronçon, du haut vers le bas, de 14 champs séparés par
 * des blancs :
 * <pre>
 * xHaut yHaut xBas yBas   sHaut sBas tHaut tBas inclinaison   sHaut sBas tHaut tBas inclinaison
 * </pre>
 * les cinq premières valeurs brutes puis les cinq lissées : pression du sol (s) et pression totale (t) aux deux
 * bouts, inclinaison (degrés) de la force exercée par le mur sur le sol.
 */
public class POUDecoder extends ResultFileDecoder {

    private final StabilityResultManager stabilityResultManager;

    /**
     * @param situation la situation calculée
     */
    public POUDecoder(Situation situation) {
        this.stabilityResultManager = situation.getStabilityResultManager();
    }

    /**
     * Lit les tronçons et les range dans le gestionnaire de résultats.
     * @throws DecoderException si le fichier manque ou est mal formé
     */
    public void decode() throws DecoderException {
        List2<Line> lines = readLines(stabilityResultManager, StandardResultFileExtension.POU, true);
        // An empty file is refused here, so getFirst below always has a line.
        if (lines.isEmpty()) {
            throw new DecoderException("Empty result file " + stabilityResultManager.getTemporaryFile(StandardResultFileExtension.POU).getName());
        }
        int count = lines.getFirst().getInt(0);
        // The announced count must equal the number of lines that follow. This also keeps the
        // division below from using a zero count whenever the loop runs.
        if (count != lines.size() - 1) {
            throw lines.getFirst().error(count + " legs announced, " + (lines.size() - 1) + " found");
        }
        List2<Leg> legs = new SmartList<>();
        for (int i = 1; i < lines.size(); i++) {
            Line line = lines.get(i);
            // Each leg line must give the 14 values, in the order shown in the class comment.
            double[] values = new double[14];
            for (int j = 0; j < values.length; j++) {
                values[j] = line.getDouble(j);
            }
            // Values 4 to 8 are the raw ones and 9 to 13 the smoothed ones. A leg read here starts
            // with no failure spiral.
            legs.add(new Leg(new ImmutablePoint(values[0], values[1]), new ImmutablePoint(values[2], values[3]),
                    new Leg.Values(values[4], values[5], values[6], values[7], values[8]),
                    new Leg.Values(values[9], values[10], values[11], values[12], values[13]), new SmartList<FailureSpiral>(), -1));
            // For example, leg 3 of 4 gives 75.
            percentage = 100.0 * i / count;
        }
        // The legs are stored only once every line is read, so a malformed line throws before
        // anything is set.
        stabilityResultManager.setLegs(legs);
        percentage = 100;
    }
}
