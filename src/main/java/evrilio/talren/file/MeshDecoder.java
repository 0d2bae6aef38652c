package evrilio.talren.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jfree.data.Range;

import evrilio.common.AtomicDouble;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.MeshTriangle;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardMeshNode;
import evrilio.talren.business.StandardMeshTriangle;
import evrilio.talren.gui.propertypanel.PlaxisStageNode;
import evrilio.talren.gui.task.InterstitialPressureMeshCalculationTask;

/**
 * Importe dans une phase le maillage de pressions interstitielles d'un calcul Plaxis : fichier de résultats d'une
 * étape de calcul ({@code <projet>.dta/<projet>.###} de Plaxis 8/9, {@code <projet>.p2dxdat/data.###} de Plaxis
 * AE pour la dernière étape de la phase choisie). La phase reçoit le maillage et passe en conditions hydrauliques
 * « maillage de pressions interstitielles », ses isovaleurs affichées entre les pressions extrêmes du maillage.
 * <p>
 * Forme lue, une ligne par élément, champs séparés par des blancs, lignes vides et commençant par {@code #}
 * ignorées :
 * <pre>
 * node numéro x y pression
 * triangle nœud1 nœud2 nœud3
 * </pre>
 * La pression interstitielle est positive en compression, dans l'unité de pression du projet ; le potentiel
 * hydraulique de chaque nœud en découle (y + pression / poids volumique de l'eau du projet).
 */
public class MeshDecoder {

    /**
     * Lit le fichier et remplace le maillage de la phase.
     * @param file le fichier de résultats
     * @param stage la phase
     * @param plaxisStageNode la phase Plaxis choisie (Plaxis AE), ou null pour un fichier donné directement
     * @param percentage reçoit l'avancement de la lecture
     * @param whiteboard le tableau de bord de la tâche
     * @param stopped positionné quand la tâche est arrêtée : la phase est alors laissée telle quelle
     * @throws DecoderException si le fichier manque ou est mal formé
     */
    public MeshDecoder(File file, Stage stage, PlaxisStageNode plaxisStageNode, AtomicDouble percentage, Whiteboard whiteboard,
            AtomicBoolean stopped) throws DecoderException {
        Map<String, MeshNode> nodes = new HashMap<>();
        List2<MeshNode> nodeList = new SmartList<>();
        List2<MeshTriangle> triangles = new SmartList<>();
        double waterVolumicWeight = stage.getProject().getWaterVolumicWeight();
        // The length is at least 1, so the percentage never divides by zero on an empty file.
        long length = Math.max(1, file.length()), read = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String text;
            for (int number = 1; (text = reader.readLine()) != null; number++) {
                // The stop is checked before each line. Nothing is set on the stage until after
                // the loop, so returning here leaves the phase as it was.
                if (stopped.get()) {
                    return;
                }
                // The extra 1 counts the line break that readLine strips. Characters are counted,
                // not bytes, so the percentage is only an estimate.
                read += text.length() + 1;
                percentage.set(100.0 * read / length);
                // Trimming first means a blank line splits into a single empty field, which the
                // test below skips.
                String[] fields = text.trim().split("\\s+");
                // Only the first field is tested, so a line is a comment only when it starts with
                // # after its leading blanks.
                if (fields[0].isEmpty() || fields[0].startsWith("#")) {
                    continue;
                }
                try {
                    // The field count must match exactly, so a line with extra fields is reported
                    // as unreadable.
                    if (fields[0].equals("node") && fields.length == 5) {
                        double y = Double.parseDouble(fields[3]), pressure = Double.parseDouble(fields[4]);
                        // The potential is y + pressure / water volumic weight. For example, y =
                        // 2, pressure 10 and weight 10 give 3.
                        MeshNode node = new StandardMeshNode(stage, Double.parseDouble(fields[2]), y, pressure, y + pressure / waterVolumicWeight);
                        // Node numbers are compared as strings, so 01 and 1 are two different
                        // nodes.
                        if (nodes.put(fields[1], node) != null) {
                            throw new DecoderException(file.getName() + ", line " + number + ": node " + fields[1] + " defined twice");
                        }
                        nodeList.add(node);
                    } else if (fields[0].equals("triangle") && fields.length == 4) {
                        MeshNode[] corners = new MeshNode[3];
                        for (int i = 0; i < 3; i++) {
                            // A triangle may only refer to nodes defined on earlier lines.
                            corners[i] = nodes.get(fields[i + 1]);
                            if (corners[i] == null) {
                                throw new DecoderException(file.getName() + ", line " + number + ": unknown node " + fields[i + 1]);
                            }
                        }
                        triangles.add(new StandardMeshTriangle(stage, corners[0], corners[1], corners[2]));
                    } else {
                        throw new DecoderException(file.getName() + ", line " + number + ": unreadable line \"" + text.trim() + "\"");
                    }
                } catch (NumberFormatException e) {
                    throw new DecoderException(file.getName() + ", line " + number + ": not a number in \"" + text.trim() + "\"", e);
                }
            }
        } catch (IOException e) {
            throw new DecoderException("Unreadable mesh file " + file + " (" + e.getMessage() + ")", e);
        }
        // Nodes without any triangle are refused, and the phase is left untouched.
        if (triangles.isEmpty()) {
            throw new DecoderException("No triangle in the mesh file " + file.getName());
        }
        // The mesh is set before the bounds are computed, because calculateBounds reads it from
        // the stage.
        stage.setMeshNodesAndTriangles(nodeList, triangles);
        stage.setHydraulicConditionType(HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
        Range bounds = InterstitialPressureMeshCalculationTask.calculateBounds(stage);
        stage.setIsovalueMin(bounds.getLowerBound());
        stage.setIsovalueMax(bounds.getUpperBound());
        stage.clearIsovalues();
        stage.setIsovalueVisible(true);
        // This sets 100 because the estimate from line lengths can stop short of it.
        percentage.set(100);
    }
}
