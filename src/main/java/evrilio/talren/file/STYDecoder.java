package evrilio.talren.file;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.Situation;
import evrilio.talren.business.variability.VariabilityResult;
import evrilio.talren.business.variability.VariabilityResultManager;

/**
 * Lit le fichier {@code <numéro de série>.sty} de l'ancien noyau de calcul : les calculs d'une étude de
 * variabilité de la situation.
 * <p>
 * Première ligne : le nombre p de paramètres variables. Puis p lignes : le nom de chaque paramètre. Puis une ligne
 * par calcul de l'étude : les p valeurs données aux paramètres, dans leur ordre, puis le coefficient de sécurité
 * obtenu, séparés par des blancs.
 */
public class STYDecoder extends ResultFileDecoder {

    private final Situation situation;
    private VariabilityResult content;

    /** @param situation la situation */
    public STYDecoder(Situation situation) {
        this.situation = situation;
    }

    /**
     * Lit le fichier.
     * @param whiteboard le tableau de bord de la lecture
     * @throws DecoderException si le fichier manque ou est mal formé
     */
    public void decode(Whiteboard whiteboard) throws DecoderException {
        List2<Line> lines = readLines(situation.getVariabilityResultManager(), VariabilityResultManager.VariabilityResultFileExtension.STY, false);
        if (lines.isEmpty()) {
            throw new DecoderException("Empty result file " + situation.getSerial() + ".sty");
        }
        int parameterCount = lines.getFirst().getInt(0);
        if (parameterCount < 0 || lines.size() <= parameterCount) {
            throw lines.getFirst().error(parameterCount + " parameter names announced, " + (lines.size() - 1) + " lines found");
        }
        List2<String> names = new SmartList<>();
        for (int i = 1; i <= parameterCount; i++) {
            names.add(lines.get(i).getRest(0));
        }
        List2<double[]> runs = new SmartList<>();
        for (int i = parameterCount + 1; i < lines.size(); i++) {
            if (stopped.get()) {
                return;
            }
            Line line = lines.get(i);
            if (line.size() != parameterCount + 1) {
                throw line.error((parameterCount + 1) + " values expected");
            }
            double[] run = new double[parameterCount + 1];
            for (int j = 0; j <= parameterCount; j++) {
                run[j] = line.getDouble(j);
            }
            runs.add(run);
            percentage = 100.0 * i / lines.size();
        }
        content = new VariabilityResult(names, runs);
        percentage = 100;
    }

    /** @return les résultats lus, ou null avant la lecture */
    public VariabilityResult getContent() {
        return content;
    }
}
