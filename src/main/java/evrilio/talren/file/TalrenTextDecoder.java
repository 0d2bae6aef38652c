package evrilio.talren.file;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.SoilLayer;

/**
 * Base des décodeurs des projets texte des anciennes versions de Talren. Le fichier est une suite de lignes à mot
 * clé, champs séparés par des blancs, lignes vides et commençant par {@code #} ignorées ; la première ligne donne
 * la version : {@code TALREN <version>}. Puis, dans cet ordre pour les phases et leurs situations :
 * <pre>
 * title texte                                       titre du calcul
 * point id x y                                      point de la géométrie
 * segment id1 id2 [id3 ...]                         segment (ou ligne brisée) entre des points
 * soil id γ c φ nom                                 couche de sol (φ en degrés)
 * zone idCouche x y                                 la couche occupe la zone qui contient (x, y)
 * load x1 y1 q1 x2 y2 q2                            surcharge répartie verticale
 * nail x y angle longueur espacement Tr nom         clou : tête, pente (degrés) sous l'horizontale, vers la gauche
 * stage nom                                         phase (une phase « Phase 1 » est créée s'il n'y en a pas)
 * water x1 y1 x2 y2 ...                             nappe de la dernière phase, de gauche à droite
 * situation méthode nom                             situation de la dernière phase : FELLENIUS, BISHOP,
 *                                                   PERTURBATIONS ou YIELD_DESIGN ; recherche automatique de cercles
 * </pre>
 */
abstract class TalrenTextDecoder extends ProjectDecoder {

    /**
     * Lit le fichier.
     * @param file le fichier
     * @param versions les versions acceptées
     * @throws DecoderException si le fichier ne peut être lu, n'est pas d'une version acceptée ou est mal formé
     */
    protected TalrenTextDecoder(File file, String... versions) throws DecoderException {
        List<String> lines;
        try {
            // Invalid UTF-8 makes readAllLines throw, so it is reported as an unreadable file.
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new DecoderException("Unreadable file " + file + " (" + e.getMessage() + ")", e);
        }
        // Ids are case-sensitive text; a repeated id replaces the earlier entry for lines read
        // after it.
        Map<String, Point2D> points = new HashMap<>();
        Map<String, SoilLayer> soilLayers = new HashMap<>();
        // Points to the list given with the latest stage; water lines add to it.
        List2<Point2D> groundwater = null;
        boolean headerRead = false, stageRead = false;
        // Starts at 1 so error messages give the line as a text editor shows it.
        for (int number = 1; number <= lines.size(); number++) {
            String line = lines.get(number - 1).trim();
            // Blank and comment lines are skipped even before the header.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The line is trimmed first, so f[0] is never empty.
            String[] f = line.split("\\s+");
            try {
                if (!headerRead) {
                    // The header must have exactly two fields, and it must come before any other
                    // non-comment line.
                    if (f.length != 2 || !f[0].equalsIgnoreCase("TALREN") || !List.of(versions).contains(f[1])) {
                        throw new IllegalArgumentException("\"TALREN " + String.join("\" or \"TALREN ", versions) + "\" expected");
                    }
                    headerRead = true;
                    continue;
                }
                // Locale.ROOT keeps keyword matching independent of the default locale.
                switch (f[0].toLowerCase(Locale.ROOT)) {
                    case "title":
                        // Drops the five characters of the keyword, whatever their case; a bare
                        // "title" gives an empty title.
                        builder.title(line.substring(5).trim());
                        break;
                    case "point":
                        // Fields beyond those used are ignored here and for the other keywords.
                        fields(f, 4);
                        points.put(f[1], new Point2D.Double(Double.parseDouble(f[2]), Double.parseDouble(f[3])));
                        break;
                    case "segment":
                        fields(f, 3);
                        // Interleaved coordinates: "segment A B C" gives xA, yA, xB, yB, xC, yC.
                        double[] coordinates = new double[2 * (f.length - 1)];
                        for (int i = 1; i < f.length; i++) {
                            Point2D point = points.get(f[i]);
                            if (point == null) {
                                throw new IllegalArgumentException("unknown point " + f[i]);
                            }
                            coordinates[2 * i - 2] = point.getX();
                            coordinates[2 * i - 1] = point.getY();
                        }
                        builder.line(coordinates);
                        break;
                    case "soil":
                        fields(f, 6);
                        // The name is everything from field 5 on, joined by single spaces, so
                        // repeated blanks collapse.
                        soilLayers.put(f[1], builder.soilLayer(rest(f, 5), Double.parseDouble(f[2]), Double.parseDouble(f[3]), Double.parseDouble(f[4])));
                        break;
                    case "zone":
                        fields(f, 4);
                        // A soil must be declared before any zone that uses it.
                        SoilLayer soilLayer = soilLayers.get(f[1]);
                        if (soilLayer == null) {
                            throw new IllegalArgumentException("unknown soil " + f[1]);
                        }
                        builder.zone(soilLayer, Double.parseDouble(f[2]), Double.parseDouble(f[3]));
                        break;
                    case "load":
                        fields(f, 7);
                        builder.distributedLoad(Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3]), Double.parseDouble(f[4]),
                                Double.parseDouble(f[5]), Double.parseDouble(f[6]));
                        break;
                    case "nail":
                        fields(f, 8);
                        builder.nail(rest(f, 7), Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3]), Double.parseDouble(f[4]),
                                Double.parseDouble(f[5]), Double.parseDouble(f[6]));
                        break;
                    case "stage":
                        fields(f, 2);
                        // A fresh list for each stage, so water lines only affect the latest
                        // stage.
                        groundwater = new SmartList<>();
                        builder.stage(rest(f, 1), groundwater);
                        stageRead = true;
                        break;
                    case "water":
                    case "situation":
                        if (!stageRead) {
                            throw new IllegalArgumentException(f[0] + " before its stage");
                        }
                        if (f[0].equalsIgnoreCase("situation")) {
                            fields(f, 3);
                            // An unknown method name makes valueOf throw, which is reported with
                            // the line number.
                            builder.situation(rest(f, 2), CalculationMethod.valueOf(f[1].toUpperCase(Locale.ROOT)));
                        } else {
                            // At least two points and an odd field count: "water 0 1 5 2" has five
                            // fields.
                            if (f.length < 5 || f.length % 2 == 0) {
                                throw new IllegalArgumentException("pairs of coordinates expected");
                            }
                            for (int i = 1; i < f.length; i += 2) {
                                groundwater.add(new Point2D.Double(Double.parseDouble(f[i]), Double.parseDouble(f[i + 1])));
                            }
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("unknown keyword " + f[0]);
                }
            } catch (RuntimeException e) {
                throw new DecoderException(file.getName() + ", line " + number + ": " + e.getMessage(), e);
            }
        }
        // A file of only blank or comment lines never sets the header.
        if (!headerRead) {
            throw new DecoderException(file.getName() + ": empty file");
        }
        if (!stageRead) {
            // Without a stage line, every object goes into one default stage with no water.
            builder.stage(Resource.getLabel("phase") + " 1", new SmartList<>());
        }
        build();
    }

    /** Vérifie qu'une ligne a au moins ce nombre de champs. */
    private static void fields(String[] fields, int count) {
        // The message counts the fields after the keyword: 4 becomes "3 fields expected".
        if (fields.length < count) {
            throw new IllegalArgumentException(fields[0] + ": " + (count - 1) + " fields expected");
        }
    }

    /** Les champs d'une ligne à partir d'un rang, séparés par une espace (un nom). */
    private static String rest(String[] fields, int index) {
        // Joins with single spaces, so the original spacing inside a name is lost.
        return String.join(" ", List.of(fields).subList(index, fields.length));
    }
}
