package evrilio.talren.file;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.jdom.input.SAXBuilder;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.result.AbstractResultManager;

/**
 * Base des décodeurs de projets Plaxis : les données du projet Plaxis sont converties en XML par l'outil de
 * Plaxis {@code cbin_2022 /chs=xml} (sur une copie, dans le dossier temporaire), comme le fait PlaxisDialog, puis
 * lues :
 * <pre>
 * &lt;plaxisProject title="..."&gt;
 *   &lt;point id x y/&gt;                                      points de la géométrie
 *   &lt;line points="1 2 3"/&gt;                               lignes de la géométrie
 *   &lt;material id name gamma cohesion frictionAngle kx ky/&gt;  matériaux (couches de sol)
 *   &lt;cluster material points="1 2 3 4"/&gt;                  zones de sol : contour et matériau
 *   &lt;phreaticPoint x y/&gt;                                 nappe phréatique, de gauche à droite
 *   &lt;load x1 y1 q1 x2 y2 q2/&gt;                             surcharges réparties verticales
 *   &lt;Phase id name previous lastStep/&gt;                  phases (previous : celle dont elle part)
 * &lt;/plaxisProject&gt;
 * </pre>
 * Chaque matériau donne une couche (poids volumique, cohésion, angle de frottement, perméabilités), chaque zone
 * affecte sa couche au polygone qui la contient, chaque phase donne une phase Talren (dans l'ordre du fichier),
 * avec la nappe ; sans phase, le projet en reçoit une.
 */
abstract class PlaxisDecoder extends ProjectDecoder {

    /**
     * Lit des données Plaxis.
     * @param dataFile le fichier de données du projet Plaxis
     * @throws DecoderException si la conversion échoue ou si le XML obtenu est mal formé
     */
    protected PlaxisDecoder(File dataFile) throws DecoderException {
        // The conversion works on a copy, so the Plaxis file is never touched. Both paths are
        // fixed names in the temporary folder.
        File copy = new File(AbstractResultManager.TMP_DIRECTORY_PATH, "import.plxml");
        File xmlFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH, "import.xml");
        SmartElement root;
        try {
            Files.copy(dataFile.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // An old import.xml is deleted so that it cannot be taken for this conversion's output
            // when the converter writes none.
            Files.deleteIfExists(xmlFile.toPath());
            // Error output is merged so a single read drains both streams and the message below
            // includes the converter's errors. Reading everything before waitFor keeps the process
            // from blocking on a full pipe.
            Process process = new ProcessBuilder("cbin_2022", "/chs=xml", copy.getAbsolutePath()).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            // A zero exit code is not enough: the XML file must also exist.
            if (process.waitFor() != 0 || !xmlFile.isFile()) {
                throw new DecoderException("Plaxis data not converted by cbin_2022: " + output);
            }
            SAXBuilder saxBuilder = new SAXBuilder();
            // External entities are not resolved while parsing.
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            root = XMLUtils.convertXMLTree(saxBuilder.build(xmlFile).getRootElement());
        } catch (IOException | org.jdom.JDOMException e) {
            throw new DecoderException("Unreadable Plaxis data " + dataFile + " (" + e.getMessage() + ")", e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers still see the interruption.
            Thread.currentThread().interrupt();
            throw new DecoderException("Plaxis data conversion interrupted", e);
        }
        try {
            read(root);
        } catch (RuntimeException e) {
            throw new DecoderException("Unreadable Plaxis data " + dataFile + " (" + e + ")", e);
        }
        build();
    }

    /** Dépose dans le constructeur de projet ce que contient le XML. */
    private void read(SmartElement root) {
        builder.title(root.getAttributeValue2("title", ""));
        Map<String, Point2D> points = new HashMap<>();
        // Points are keyed by their id string. A repeated id keeps the last point.
        for (SmartElement point : root.getChildren2("point")) {
            points.put(point.getAttributeValue2("id"), new Point2D.Double(number(point, "x"), number(point, "y")));
        }
        Map<String, SoilLayer> soilLayers = new HashMap<>();
        // Materials are read before clusters, which refer to them by id.
        for (SmartElement material : root.getChildren2("material")) {
            SoilLayer soilLayer = builder.soilLayer(material.getAttributeValue2("name"), number(material, "gamma"), number(material, "cohesion"),
                    number(material, "frictionAngle"));
            soilLayer.setXPermeability(number(material, "kx"));
            soilLayer.setYPermeability(number(material, "ky"));
            soilLayers.put(material.getAttributeValue2("id"), soilLayer);
        }
        for (SmartElement line : root.getChildren2("line")) {
            builder.line(coordinates(line, points, false));
        }
        for (SmartElement cluster : root.getChildren2("cluster")) {
            // The contour is closed by repeating its first point, as the polygon below requires.
            double[] contour = coordinates(cluster, points, true);
            // The contour is also added as a geometry line, so the zone's polygon exists even if
            // no line element draws it.
            builder.line(contour);
            Coordinate[] vertices = new Coordinate[contour.length / 2];
            for (int i = 0; i < vertices.length; i++) {
                vertices[i] = new Coordinate(contour[2 * i], contour[2 * i + 1]);
            }
            // An interior point lies inside even a concave contour, where a centroid may fall
            // outside.
            Coordinate inside = new GeometryFactory().createPolygon(vertices).getInteriorPoint().getCoordinate();
            SoilLayer soilLayer = soilLayers.get(cluster.getAttributeValue2("material"));
            if (soilLayer == null) {
                throw new IllegalArgumentException("unknown material " + cluster.getAttributeValue2("material"));
            }
            builder.zone(soilLayer, inside.x, inside.y);
        }
        List2<Point2D> groundwater = new SmartList<>();
        // The same phreatic line, in file order, is given to every phase.
        for (SmartElement point : root.getChildren2("phreaticPoint")) {
            groundwater.add(new Point2D.Double(number(point, "x"), number(point, "y")));
        }
        for (SmartElement load : root.getChildren2("load")) {
            builder.distributedLoad(number(load, "x1"), number(load, "y1"), number(load, "q1"), number(load, "x2"), number(load, "y2"), number(load, "q2"));
        }
        for (SmartElement phase : root.getChildren2("Phase")) {
            // A phase without a name is named from the phase label and its id.
            builder.stage(phase.getAttributeValue2("name", Resource.getLabel("phase") + " " + phase.getAttributeValue2("id")), groundwater);
        }
        // Without any Phase element, a single phase is still created, so the project always has at
        // least one.
        if (root.getChildren2("Phase").isEmpty()) {
            builder.stage(Resource.getLabel("phase") + " 1", groundwater);
        }
    }

    /** Les coordonnées des points d'une ligne ou d'un contour (refermé). */
    private static double[] coordinates(SmartElement element, Map<String, Point2D> points, boolean closed) {
        // A missing points attribute splits into one empty id and fails as an unknown point.
        String[] ids = element.getAttributeValue2("points", "").trim().split("\\s+");
        double[] coordinates = new double[2 * ids.length + (closed ? 2 : 0)];
        // When closed, one more vertex wraps back to the first id. For example, points="1 2 3"
        // gives 8 values, ending with point 1 again.
        for (int i = 0; i < coordinates.length / 2; i++) {
            Point2D point = points.get(ids[i % ids.length]);
            if (point == null) {
                throw new IllegalArgumentException("unknown point " + ids[i % ids.length]);
            }
            coordinates[2 * i] = point.getX();
            coordinates[2 * i + 1] = point.getY();
        }
        return coordinates;
    }

    /** Un attribut numérique obligatoire. */
    private static double number(SmartElement element, String name) {
        Double value = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, name);
        if (value == null) {
            throw new IllegalArgumentException("no " + name + " in " + element.getName());
        }
        return value;
    }
}
