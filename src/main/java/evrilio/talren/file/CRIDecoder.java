package evrilio.talren.file;

import evrilio.talren.business.Situation;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.StandardResultFileExtension;

/**
 * Lit le fichier {@code <numéro de série>.cri} de l'ancien noyau de calcul : la surface de rupture critique de
 * la situation. Il tient en une ligne : le numéro de la surface critique (celui de sa ligne dans le fichier
 * {@code .rrp}) suivi de son coefficient de sécurité, écrit comme dans le {@code .rrp} ; ou {@code -1} seul si
 * aucune surface critique n'a été trouvée.
 */
public class CRIDecoder extends ResultFileDecoder {

    private final int criticalSurfaceNumber;
    private final double value;

    /**
     * Lit le fichier.
     * @param fromTmp vrai pour ne lire que le fichier du dossier temporaire (calcul qui vient d'avoir lieu), faux
     *      pour le prendre aussi dans le conteneur de résultats du projet
     * @param situation la situation
     * @throws DecoderException si le fichier manque ou est mal formé
     */
    public CRIDecoder(boolean fromTmp, Situation situation) throws DecoderException {
        this(fromTmp, situation.getStabilityResultManager());
    }

    CRIDecoder(boolean fromTmp, StabilityResultManager stabilityResultManager) throws DecoderException {
        Line line = readLines(stabilityResultManager, StandardResultFileExtension.CRI, fromTmp).getFirst();
        if (line == null) {
            throw new DecoderException("Empty result file " + stabilityResultManager.getTemporaryFile(StandardResultFileExtension.CRI).getName());
        }
        criticalSurfaceNumber = line.getInt(0);
        // A lone -1 means no critical surface, so the coefficient field is never read (that line
        // has only one field) and the value stays NaN.
        value = criticalSurfaceNumber == -1 ? Double.NaN : line.getDouble(1);
        // The file is a single line, so reading it finishes the work in one step.
        percentage = 100;
    }

    /** @return le numéro de la surface critique, -1 s'il n'y en a pas */
    public int getCriticalSurfaceNumber() {
        return criticalSurfaceNumber;
    }

    /** @return le numéro de la surface critique, -1 s'il n'y en a pas (voir {@link #getCriticalSurfaceNumber()}) */
    public int getCriticalSurfaceIndex() {
        // This is the number itself, not a zero-based index: CriticalFailureSurfaceRRPDecoder
        // compares it with the second field of the .rrp lines.
        return criticalSurfaceNumber;
    }

    /** @return le coefficient de sécurité de la surface critique */
    public double getValue() {
        return value;
    }
}
