package evrilio.talren.file;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.ResultFileExtension;

/**
 * Base des lecteurs des fichiers de résultats texte de l'ancien noyau de calcul : un fichier est une suite de
 * lignes de champs séparés par des blancs, les lignes vides étant ignorées. Une ligne mal formée (champ manquant
 * ou nombre illisible) fait échouer la lecture par une {@link DecoderException} qui situe l'erreur.
 */
abstract class ResultFileDecoder {

    /** Positionné par {@link #stop()} : la lecture s'interrompt à la ligne suivante. */
    protected final AtomicBoolean stopped = new AtomicBoolean(false);

    /** Avancement de la lecture, en pourcentage. */
    protected volatile double percentage;

    /** Demande l'arrêt de la lecture. */
    public void stop() {
        // Only sets the flag; readers check it between lines or runs and return early, keeping
        // what they had before.
        stopped.set(true);
    }

    /** @return l'avancement de la lecture, en pourcentage */
    public double getPercentage() {
        return percentage;
    }

    /**
     * Lit les lignes d'un fichier de résultats d'une situation.
     * @param <E> le type des extensions du gestionnaire
     * @param manager le gestionnaire de résultats de la situation
     * @param extension l'extension du fichier
     * @param temporaryOnly vrai pour ne lire que le fichier du dossier temporaire, faux pour le prendre aussi
     *      dans le conteneur de résultats du projet
     * @return les lignes non vides
     * @throws DecoderException si le fichier n'existe pas ou ne peut être lu
     */
    static <E extends Enum<E> & ResultFileExtension> List2<Line> readLines(AbstractResultManager<?, E> manager, E extension,
            boolean temporaryOnly) throws DecoderException {
        // The name is always taken from the temporary file, even when the content comes from the
        // result container; it is used only in messages.
        String fileName = manager.getTemporaryFile(extension).getName();
        List2<Line> lines = new SmartList<>();
        // temporaryOnly opens the temporary file directly. Otherwise the manager chooses the
        // source.
        try (InputStream input = temporaryOnly ? new FileInputStream(manager.getTemporaryFile(extension))
                : manager.getResultFileInputStream(extension);
                BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            String text;
            // number counts every physical line, blank ones included, so error messages give the
            // real line in the file.
            for (int number = 1; (text = reader.readLine()) != null; number++) {
                if (!text.isBlank()) {
                    // Trimming first keeps split from yielding an empty first field for lines with
                    // leading blanks.
                    lines.add(new Line(fileName, number, text.trim().split("\\s+")));
                }
            }
        } catch (IOException e) {
            throw new DecoderException("Unreadable result file " + fileName + " (" + e.getMessage() + ")", e);
        }
        return lines;
    }

    /** Ligne d'un fichier de résultats, découpée en champs. */
    static final class Line {
        private final String fileName;
        private final int number;
        private final String[] fields;

        Line(String fileName, int number, String[] fields) {
            this.fileName = fileName;
            this.number = number;
            this.fields = fields;
        }

        /** @return le nombre de champs */
        int size() {
            return fields.length;
        }

        /**
         * @param index le rang du champ
         * @return le champ
         * @throws DecoderException s'il manque
         */
        String get(int index) throws DecoderException {
            if (index >= fields.length) {
                // Field numbers in messages are 1-based: index 0 is reported as "missing field 1".
                throw error("missing field " + (index + 1));
            }
            return fields[index];
        }

        /**
         * @param index le rang du champ
         * @return le champ lu comme un réel
         * @throws DecoderException s'il manque ou n'est pas un réel
         */
        double getDouble(int index) throws DecoderException {
            try {
                return Double.parseDouble(get(index));
            } catch (NumberFormatException e) {
                // NumberFormatException only comes from parsing, after get has checked the index,
                // so fields[index] exists here.
                throw error("field " + (index + 1) + " is not a number (" + fields[index] + ")");
            }
        }

        /**
         * @param index le rang du champ
         * @return le champ lu comme un entier
         * @throws DecoderException s'il manque ou n'est pas un entier
         */
        int getInt(int index) throws DecoderException {
            try {
                return Integer.parseInt(get(index));
            } catch (NumberFormatException e) {
                throw error("field " + (index + 1) + " is not an integer (" + fields[index] + ")");
            }
        }

        /**
         * @param index le rang du premier champ
         * @return les champs à partir de ce rang, séparés par une espace, ou null s'il n'y en a pas
         */
        String getRest(int index) {
            // Original spacing is lost: the fields are rejoined with single spaces. Null means no
            // trailing text, which callers take as no error.
            return index >= fields.length ? null : String.join(" ", java.util.Arrays.copyOfRange(fields, index, fields.length));
        }

        /**
         * @param message ce qui ne va pas
         * @return l'erreur située à cette ligne
         */
        DecoderException error(String message) {
            // Message form: "file, line n: message".
            return new DecoderException(fileName + ", line " + number + ": " + message);
        }
    }
}
