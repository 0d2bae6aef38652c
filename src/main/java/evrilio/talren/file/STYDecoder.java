package evrilio.talren.file;

import java.io.IOException;
import java.io.InputStream;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.task.Whiteboard;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.variability.VariabilityResult;
import evrilio.talren.business.variability.VariabilityResultManager;

/**
 * Lit le fichier {@code <numéro de série>.sty} de l'ancien noyau de calcul : les calculs d'une étude de
 * variabilité de la situation, en XML.
 * <p>
 * Élément racine {@code variabilityStudy} (attributs {@code studyType} et {@code sensibilityStudyType} : l'étude
 * menée) ; un élément {@code parameter} par paramètre variable, d'attribut {@code name} (nom affiché), dans l'ordre
 * des paramètres ; puis un élément {@code run} par calcul de l'étude, d'attribut {@code f} (coefficient de sécurité
 * de la surface critique), avec un élément {@code value} par paramètre, dans leur ordre, dont l'attribut {@code v}
 * est la valeur donnée au paramètre par ce calcul.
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
     * @throws DecoderException si le fichier manque ou est mal formé (cause {@link org.jdom.input.JDOMParseException}
     *      pour un fichier qui n'est pas du XML bien formé, un fichier vide par exemple)
     */
    public void decode(Whiteboard whiteboard) throws DecoderException {
        VariabilityResultManager manager = situation.getVariabilityResultManager();
        // The name comes from the temporary file but the content is read through the result input
        // stream; the name only serves messages.
        String fileName = manager.getTemporaryFile(VariabilityResultManager.VariabilityResultFileExtension.STY).getName();
        SmartElement root;
        try (InputStream input = manager.getResultFileInputStream(VariabilityResultManager.VariabilityResultFileExtension.STY)) {
            SAXBuilder builder = new SAXBuilder();
            // The parser does not load external general or parameter entities referenced by the
            // document.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            root = XMLUtils.convertXMLTree(builder.build(input).getRootElement());
        } catch (IOException | JDOMException e) {
            throw new DecoderException("Unreadable result file " + fileName + " (" + e.getMessage() + ")", e);
        }
        try {
            // Parameter order here fixes the order of the values in every run.
            List2<String> names = new SmartList<>();
            for (SmartElement parameter : root.getChildren2("parameter")) {
                names.add(parameter.getAttributeValue2("name"));
            }
            List2<SmartElement> runElements = root.getChildren2("run");
            List2<double[]> runs = new SmartList<>();
            for (SmartElement runElement : runElements) {
                // A stop leaves content as it was (null on a first read) and percentage below 100.
                if (stopped.get()) {
                    return;
                }
                List2<SmartElement> values = runElement.getChildren2("value");
                // Each run must give exactly one value per parameter, otherwise the whole read
                // fails.
                if (values.size() != names.size()) {
                    throw new DecoderException("Run " + (runs.size() + 1) + " of " + fileName + ": " + names.size() + " values expected, "
                            + values.size() + " found");
                }
                // One slot per parameter plus F last: two parameters give [v1, v2, f].
                double[] run = new double[names.size() + 1];
                for (int i = 0; i < values.size(); i++) {
                    run[i] = values.get(i).getAttributeValue2(XMLExportablePrototype.DOUBLE, "v");
                }
                run[names.size()] = runElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "f");
                runs.add(run);
                // E.g. the 3rd of 4 runs gives 75.
                percentage = 100.0 * runs.size() / runElements.size();
            }
            content = new VariabilityResult(names, runs);
        } catch (RuntimeException e) {
            throw new DecoderException("Malformed result file " + fileName + " (" + e + ")", e);
        }
        percentage = 100;
    }

    /** @return les résultats lus, ou null avant la lecture */
    public VariabilityResult getContent() {
        return content;
    }
}
