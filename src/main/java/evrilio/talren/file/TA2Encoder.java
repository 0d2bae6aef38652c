package evrilio.talren.file;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.List;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SituationUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.Message;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityManager;
import evrilio.talren.business.variability.VariabilityManager.StudyType;
import evrilio.talren.business.variability.VariableParameter;
import evrilio.talren.kernel.BinaryWriter;
import evrilio.talren.kernel.ProjectEncoder;

/**
 * Écrit le fichier d'entrée {@code <numéro de série>.ta2} de l'ancien noyau de calcul, piloté par fichiers : les
 * données du calcul d'une situation, les mêmes que celles envoyées au noyau par le protocole de connexion
 * ({@link ProjectEncoder}).
 * <p>
 * Fichier texte, une valeur par ligne : {@code i <entier>} ou {@code d <réel>} (réel écrit par
 * {@link Double#toString(double)}, relu à l'identique), dans l'ordre du protocole d'entrée du noyau : l'entier de
 * version 13, puis les données décrites par {@link ProjectEncoder}, jusqu'à sa marque de fin.
 * <p>
 * Une situation qui porte une étude de variabilité (type d'étude autre que {@link StudyType#NONE}) la fait suivre,
 * les textes étant écrits {@code s <texte>} : s type d'étude, s type d'étude de sensibilité (noms des constantes de
 * {@link VariabilityManager}), i nombre de paramètres variables, puis par paramètre s nom de sa description
 * ({@link ParameterDescriptor#getName()}), i rang de l'objet qui le porte (celui que l'objet enregistre,
 * {@code providerIndex} : rang de la couche, de la surcharge ou du renforcement dans le projet ; 0 pour le projet),
 * d valeur minimale, d valeur maximale, s nom affiché. Le noyau calcule alors l'étude et écrit
 * {@code <numéro de série>.sty}.
 * <p>
 * Une situation de calcul de mur fait suivre les données de son mur ({@link TA2WallEncoder}).
 * <p>
 * Les messages signalent ce que les données du calcul laissent de côté : la courbe intrinsèque non linéaire des
 * couches des polygones actifs de la phase (le calcul prend leurs c et φ).
 */
public class TA2Encoder {

    /** Version du protocole d'entrée du noyau. */
    private static final int INPUT_PROTOCOL_VERSION = 13;

    /**
     * Filled by the constructor only after the file has been closed.
     */
    private final List2<Message> messages = new SmartList<>();

    /**
     * Écrit le fichier.
     * @param situation la situation calculée
     * @param ta2File le fichier à écrire
     * @throws IOException si le fichier ne peut être écrit
     */
    public TA2Encoder(Situation situation, File ta2File) throws IOException {
        Stage stage = situation.getStage();
        // The try block closes the file before the layer checks run, so an I/O error reports no
        // messages.
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ta2File), StandardCharsets.UTF_8))) {
            // Writes each value as its own text line, so ProjectEncoder produces the same value
            // sequence here as over the connection.
            BinaryWriter textWriter = new BinaryWriter() {
                @Override
                public void writeInt(int value) throws IOException {
                    writer.write("i " + value + "\n");
                }

                @Override
                public void writeDouble(double value) throws IOException {
                    // String concatenation uses Double.toString, which reads back to the same
                    // double: 0.1 is written "d 0.1".
                    writer.write("d " + value + "\n");
                }

                @Override
                public void flush() throws IOException {
                    // Only empties the buffer; the try block closes the stream.
                    writer.flush();
                }
            };
            // The version must come first, ahead of the project data.
            textWriter.writeInt(INPUT_PROTOCOL_VERSION);
            new ProjectEncoder(stage.getProject(), stage, situation).encode(textWriter, new DefaultWhiteboard(new List()));
            VariabilityManager variabilityManager = situation.getVariabilityManager();
            if (variabilityManager.getStudyType() != StudyType.NONE) {
                // Texts go straight to the same buffered writer, so their lines stay in order with
                // the i and d lines.
                writer.write("s " + variabilityManager.getStudyType().name() + "\n");
                writer.write("s " + variabilityManager.getSensibilityStudyType().name() + "\n");
                // This count must equal the number of parameters the loop writes.
                textWriter.writeInt(variabilityManager.getVariableParameterCount());
                for (VariableParameter parameter : variabilityManager.getVariableParameters()) {
                    SmartElement provider = new DefaultSmartElement("provider");
                    // The provider's rank is read back from its XML form; when the attribute is
                    // absent, 0 (the project) is written.
                    parameter.getVariabilityProvider().storeToXML(provider);
                    writer.write("s " + parameter.getDescriptor().getName() + "\n");
                    textWriter.writeInt(provider.getAttributeValue2(Integer.class, "providerIndex", 0));
                    textWriter.writeDouble(parameter.getMinimum());
                    textWriter.writeDouble(parameter.getMaximum());
                    // Every whitespace character, line breaks included, becomes a space, so the
                    // name stays on one line: "a\tb" is written "a b".
                    writer.write("s " + parameter.getName().replaceAll("\\s", " ") + "\n");
                }
            }
            // Wall data always follows the variability block, if there is one.
            if (SituationUtils.isWallCalculation(situation)) {
                new TA2WallEncoder(situation).encode(textWriter);
            }
        }
        // Keeps one warning per layer even when several polygons share it.
        List2<SoilLayer> reported = new SmartList<>();
        for (Polygon polygon : stage.getProject().getPolygons()) {
            SoilLayer soilLayer = stage.getAffectedSoilLayerForPolygon(polygon);
            // Only enabled polygons that have a layer matter, as in the calculation.
            if (stage.isPolygonEnabled(polygon) && soilLayer != null && soilLayer.isIntrinsicCurve() && !reported.contains(soilLayer)) {
                reported.add(soilLayer);
                String text = Resource.getLabel("courbe_intrinseque_non_prise_en_compte", "%n", soilLayer.getName());
                messages.add(new Message() {
                    @Override
                    public ControlGravity getGravity() {
                        return ControlGravity.WARNING;
                    }

                    @Override
                    public String getMessage() {
                        return text;
                    }
                });
            }
        }
    }

    /** @return les messages à l'utilisateur sur les données écrites */
    public Sequence<Message> getMessages() {
        return messages;
    }
}
