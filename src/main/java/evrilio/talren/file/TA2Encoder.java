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
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.Message;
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
 * Les messages signalent ce que les données du calcul laissent de côté : la courbe intrinsèque non linéaire des
 * couches des polygones actifs de la phase (le calcul prend leurs c et φ).
 */
public class TA2Encoder {

    /** Version du protocole d'entrée du noyau. */
    private static final int INPUT_PROTOCOL_VERSION = 13;

    private final List2<Message> messages = new SmartList<>();

    /**
     * Écrit le fichier.
     * @param situation la situation calculée
     * @param ta2File le fichier à écrire
     * @throws IOException si le fichier ne peut être écrit
     */
    public TA2Encoder(Situation situation, File ta2File) throws IOException {
        Stage stage = situation.getStage();
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ta2File), StandardCharsets.UTF_8))) {
            BinaryWriter textWriter = new BinaryWriter() {
                @Override
                public void writeInt(int value) throws IOException {
                    writer.write("i " + value + "\n");
                }

                @Override
                public void writeDouble(double value) throws IOException {
                    writer.write("d " + value + "\n");
                }

                @Override
                public void flush() throws IOException {
                    writer.flush();
                }
            };
            textWriter.writeInt(INPUT_PROTOCOL_VERSION);
            new ProjectEncoder(stage.getProject(), stage, situation).encode(textWriter, new DefaultWhiteboard(new List()));
        }
        List2<SoilLayer> reported = new SmartList<>();
        for (Polygon polygon : stage.getProject().getPolygons()) {
            SoilLayer soilLayer = stage.getAffectedSoilLayerForPolygon(polygon);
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
