/*
 * Stand-in for cbin_2022, the outside Plaxis tool that turns the data of a Plaxis project into XML. Talren
 * starts it as "cbin_2022 /chs=xml <file>" (gui.propertypanel.PlaxisDialog on a copy of the project's
 * <name>.p2dxdat/data.plxml, and the Plaxis importers of evrilio.talren.file on a copy of the .plx, .p2d or
 * data.plxml) and then reads <file without its extension>.xml.
 *
 * The Plaxis data files can't be had here: this stand-in reads their plainest form, a text file with one item
 * per line (fields separated by blanks, blank lines and lines starting with # ignored):
 *   title <text>
 *   point <id> <x> <y>
 *   line <point id> <point id> ...                        geometry line through these points
 *   material <id> <gamma> <c> <phi> <kx> <ky> <name>      soil material (phi in degrees, k in m/s)
 *   cluster <material id> <point id> <point id> ...       soil cluster: its boundary, in order
 *   phreatic <x> <y> <x> <y> ...                          phreatic level, from left to right
 *   load <x1> <y1> <q1> <x2> <y2> <q2>                    vertical distributed load along the surface
 *   phase <id> <id of the phase it starts from, 0 for none> <last calculated step, 0 if not calculated> <name>
 * and writes the same items as XML elements of a root <plaxisProject title="...">: <point id x y/>,
 * <line points="1 2 3"/>, <material id name gamma cohesion frictionAngle kx ky/>, <cluster material points/>,
 * <phreaticPoint x y/>, <load x1 y1 q1 x2 y2 q2/>, <Phase id name previous lastStep/> (previous: the id of the
 * phase it starts from, left out for none; the phases as PlaxisTreeModel reads them).
 * Exit code 0 on success; 1, with the reason on the error output, on an unreadable file.
 */
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Plaxis data to XML converter. */
public final class Cbin2022 {

    private Cbin2022() {
    }

    /**
     * @param args "/chs=xml" and the data file
     */
    public static void main(String[] args) {
        try {
            if (args.length != 2 || !args[0].equalsIgnoreCase("/chs=xml")) {
                throw new IllegalArgumentException("usage: cbin_2022 /chs=xml <file>");
            }
            File input = new File(args[1]);
            String name = input.getPath();
            File output = new File((name.lastIndexOf('.') > name.lastIndexOf(File.separatorChar) ? name.substring(0, name.lastIndexOf('.')) : name) + ".xml");
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(convert(Files.readAllLines(input.toPath(), StandardCharsets.UTF_8))),
                    new StreamResult(output));
        } catch (Exception e) {
            System.err.println("cbin_2022: " + e.getMessage());
            System.exit(1);
        }
    }

    /**
     * Converts the lines of a data file.
     * @param lines the lines
     * @return the XML document
     * @throws Exception on an unreadable line
     */
    static Document convert(List<String> lines) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = document.createElement("plaxisProject");
        document.appendChild(root);
        Set<String> points = new HashSet<>(), materials = new HashSet<>(), phases = new HashSet<>();
        for (int number = 1; number <= lines.size(); number++) {
            String line = lines.get(number - 1).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\s+");
            try {
                Element element;
                switch (f[0]) {
                    case "title":
                        root.setAttribute("title", line.substring(5).trim());
                        continue;
                    case "point":
                        element = element(document, "point", f, 2, "id", "x", "y");
                        points.add(f[1]);
                        break;
                    case "line":
                    case "cluster":
                        int first = f[0].equals("line") ? 1 : 2;
                        if (f.length < first + 2) {
                            throw new IllegalArgumentException("two points at least");
                        }
                        for (int i = first; i < f.length; i++) {
                            if (!points.contains(f[i])) {
                                throw new IllegalArgumentException("unknown point " + f[i]);
                            }
                        }
                        element = document.createElement(f[0]);
                        element.setAttribute("points", String.join(" ", List.of(f).subList(first, f.length)));
                        if (first == 2) {
                            if (!materials.contains(f[1])) {
                                throw new IllegalArgumentException("unknown material " + f[1]);
                            }
                            element.setAttribute("material", f[1]);
                        }
                        break;
                    case "material":
                        element = element(document, "material", f, 2, "id", "gamma", "cohesion", "frictionAngle", "kx", "ky", "name");
                        element.setAttribute("name", String.join(" ", List.of(f).subList(7, f.length)));
                        materials.add(f[1]);
                        break;
                    case "phreatic":
                        if (f.length < 5 || f.length % 2 == 0) {
                            throw new IllegalArgumentException("pairs of coordinates expected");
                        }
                        for (int i = 1; i < f.length; i += 2) {
                            root.appendChild(element(document, "phreaticPoint", new String[] {f[0], f[i], f[i + 1]}, 1, "x", "y"));
                        }
                        continue;
                    case "load":
                        element = element(document, "load", f, 1, "x1", "y1", "q1", "x2", "y2", "q2");
                        break;
                    case "phase":
                        element = element(document, "Phase", f, 2, "id", "previous", "lastStep", "name");
                        element.setAttribute("name", String.join(" ", List.of(f).subList(4, f.length)));
                        if (f[2].equals("0")) {
                            element.removeAttribute("previous");
                        } else if (!phases.contains(f[2])) {
                            throw new IllegalArgumentException("unknown start phase " + f[2]);
                        }
                        Integer.parseInt(f[3]);
                        phases.add(f[1]);
                        break;
                    default:
                        throw new IllegalArgumentException("unknown item " + f[0]);
                }
                root.appendChild(element);
            } catch (RuntimeException e) {
                throw new Exception("line " + number + ": " + e.getMessage(), e);
            }
        }
        return document;
    }

    /**
     * An element whose attributes are the fields of a line after its first one.
     * @param document the document
     * @param name the element's name
     * @param fields the fields of the line
     * @param firstNumber the rank of the first field that must be a number, up to the last attribute but the name
     * @param attributes the attributes' names, one per field
     * @return the element
     */
    private static Element element(Document document, String name, String[] fields, int firstNumber, String... attributes) {
        if (fields.length <= attributes.length) {
            throw new IllegalArgumentException(attributes.length + " fields expected");
        }
        Element element = document.createElement(name);
        for (int i = 0; i < attributes.length; i++) {
            if (i + 1 >= firstNumber && !attributes[i].equals("name")) {
                Double.parseDouble(fields[i + 1]);
            }
            element.setAttribute(attributes[i], fields[i + 1]);
        }
        return element;
    }
}
