package evrilio.talren.business.variability;

import java.util.Locale;

import evrilio.talren.business.Situation;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.ResultFileExtension;

/**
 * Résultats de l'étude de variabilité d'une situation, lus dans son fichier {@code <numéro de série>.sty}.
 */
public class VariabilityResultManager extends AbstractResultManager<VariabilityResultManager, VariabilityResultManager.VariabilityResultFileExtension> {

    /** Extensions des fichiers de résultats d'une étude de variabilité. */
    public enum VariabilityResultFileExtension implements ResultFileExtension {
        STY;

        @Override
        public String getStringExtension() {
            // Locale.ROOT keeps the lowercase form ".sty" under every default locale, including
            // those with special case rules for I.
            return "." + name().toLowerCase(Locale.ROOT);
        }
    }

    private VariabilityResult content;

    /** @param situation la situation */
    public VariabilityResultManager(Situation situation) {
        super(situation);
    }

    @Override
    public boolean areResultsLoaded() {
        // Content with zero runs counts as not loaded, the same as no content.
        return content != null && content.getRunCount() > 0;
    }

    @Override
    protected void unloadResults() {
        content = null;
    }

    @Override
    public VariabilityResultManager cloneResultManager(Situation newSituation) {
        // The new manager starts empty: results are not carried over to the new situation.
        return new VariabilityResultManager(newSituation);
    }

    @Override
    public VariabilityResultFileExtension[] getExtensions() {
        return VariabilityResultFileExtension.values();
    }

    @Override
    public VariabilityResultFileExtension getMainExtension() {
        return VariabilityResultFileExtension.STY;
    }

    /** @return les résultats lus, ou null */
    public VariabilityResult getContent() {
        return content;
    }

    /** @param content les résultats lus */
    public void setContent(VariabilityResult content) {
        this.content = content;
    }
}
