package evrilio.talren.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.gui.OpeningMessage;

/**
 * Importe la géométrie d'un fichier DXF texte : les entités LINE, LWPOLYLINE et POLYLINE (avec ses VERTEX,
 * jusqu'à SEQEND) de la section ENTITIES deviennent les points et segments du projet (coordonnées x, y, codes de
 * groupe 10 et 20, 11 et 21 pour la fin d'une LINE ; bit 1 du code 70 pour une polyligne fermée), découpés à leurs
 * intersections ; les autres entités sont signalées comme non importées.
 */
public class DXFDecoder extends ProjectDecoder {

    /** Entité lue : son type et ses paires (code de groupe, valeur). */
    private record Entity(String type, List2<int[]> codes, List2<String> values, int lineNumber) {

        /** La valeur numérique du premier code donné, ou la valeur par défaut. */
        double number(int code, double defaultValue) throws DecoderException {
            // Each codes entry is {group code, 1-based line number of its value}. Only the first
            // occurrence of a code counts, so repeated vertex codes are read with vertices().
            for (int i = 0; i < codes.size(); i++) {
                if (codes.get(i)[0] == code) {
                    return parse(values.get(i), codes.get(i)[1]);
                }
            }
            return defaultValue;
        }

        /** Les sommets (codes 10 et 20 successifs), x et y alternés. */
        List2<Double> vertices() throws DecoderException {
            List2<Double> vertices = new SmartList<>();
            for (int i = 0; i < codes.size(); i++) {
                // File order is kept, so x and y alternate only if each 10 is followed by its 20.
                // A missing 20 gives an odd count, which polyline rejects.
                if (codes.get(i)[0] == 10 || codes.get(i)[0] == 20) {
                    vertices.add(parse(values.get(i), codes.get(i)[1]));
                }
            }
            return vertices;
        }
    }

    /**
     * @param file le fichier DXF
     * @throws DecoderException si le fichier ne peut être lu, est mal formé ou n'a aucune ligne
     */
    public DXFDecoder(File file) throws DecoderException {
        List2<Entity> entities = readEntities(file);
        Map<String, Integer> ignored = new TreeMap<>();
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = entities.get(i);
            switch (entity.type()) {
                case "LINE":
                    // A missing coordinate counts as 0.
                    builder.line(entity.number(10, 0), entity.number(20, 0), entity.number(11, 0), entity.number(21, 0));
                    break;
                case "LWPOLYLINE":
                    polyline(entity.vertices(), entity);
                    break;
                case "POLYLINE":
                    List2<Double> vertices = new SmartList<>();
                    // This loop shares the outer index i: it consumes the VERTEX entities and
                    // stops on SEQEND, which the outer i++ then skips.
                    for (i++; i < entities.size() && entities.get(i).type().equals("VERTEX"); i++) {
                        vertices.add(entities.get(i).number(10, 0));
                        vertices.add(entities.get(i).number(20, 0));
                    }
                    if (i == entities.size() || !entities.get(i).type().equals("SEQEND")) {
                        throw new DecoderException(file.getName() + ", line " + entity.lineNumber() + ": POLYLINE without SEQEND");
                    }
                    polyline(vertices, entity);
                    break;
                default:
                    ignored.merge(entity.type(), 1, Integer::sum);
            }
        }
        if (!ignored.isEmpty()) {
            // The TreeMap sorts the type names. For example, "{ARC=2, CIRCLE=1}" becomes "ARC=2,
            // CIRCLE=1".
            openingMessages.add(new OpeningMessage(Resource.getLabel("entites_dxf_ignorees", "%l", ignored.toString().replaceAll("[{}]", "")),
                    Resource.getLabel("avertissement"), JOptionPane.WARNING_MESSAGE));
        }
        build();
    }

    /** Ajoute une polyligne, refermée si le bit 1 de son code 70 est levé. */
    private void polyline(List2<Double> vertices, Entity entity) throws DecoderException {
        if (vertices.size() % 2 != 0) {
            throw new DecoderException("Line " + entity.lineNumber() + ": " + entity.type() + " with an incomplete vertex");
        }
        // Closing needs at least two vertices and repeats the first one at the end. For example,
        // (0,0) (1,0) (1,1) becomes four points ending at (0,0).
        if (((int) entity.number(70, 0) & 1) != 0 && vertices.size() >= 4) {
            vertices.add(vertices.get(0));
            vertices.add(vertices.get(1));
        }
        builder.line(vertices.stream().mapToDouble(Double::doubleValue).toArray());
    }

    /** Lit les entités de la section ENTITIES. */
    private static List2<Entity> readEntities(File file) throws DecoderException {
        List<String> lines;
        try {
            // ISO-8859-1 maps every byte to a character, so decoding never fails on the encoding.
            lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new DecoderException("Unreadable file " + file + " (" + e.getMessage() + ")", e);
        }
        List2<Entity> entities = new SmartList<>();
        boolean inEntities = false;
        // DXF is read as pairs of lines, a group code then its value. A trailing unpaired line is
        // ignored.
        for (int i = 0; i + 1 < lines.size(); i += 2) {
            int code;
            try {
                code = Integer.parseInt(lines.get(i).trim());
            } catch (NumberFormatException e) {
                throw new DecoderException(file.getName() + ", line " + (i + 1) + ": group code expected (" + lines.get(i).trim() + ")");
            }
            String value = lines.get(i + 1).trim();
            if (code == 0) {
                // The section name is the value of the next pair, two lines further on. Any
                // section other than ENTITIES switches collection off.
                if (value.equals("SECTION") && i + 3 < lines.size()) {
                    inEntities = lines.get(i + 3).trim().equals("ENTITIES");
                } else if (value.equals("ENDSEC")) {
                    inEntities = false;
                } else if (inEntities) {
                    entities.add(new Entity(value, new SmartList<>(), new SmartList<>(), i + 1));
                }
            } else if (inEntities && !entities.isEmpty()) {
                // i + 2 is the 1-based number of the value line, used in error messages.
                entities.getLast().codes().add(new int[] { code, i + 2 });
                entities.getLast().values().add(value);
            }
        }
        return entities;
    }

    /** Une valeur numérique, ou une erreur qui situe la ligne. */
    private static double parse(String value, int lineNumber) throws DecoderException {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new DecoderException("Line " + lineNumber + ": number expected (" + value + ")");
        }
    }
}
