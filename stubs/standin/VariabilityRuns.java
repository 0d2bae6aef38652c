/*
 * Stand-in for the calculation engine kernel_ldk.exe (Talren's slope-stability kernel): the variability study of
 * its older file-driven mode (Ta2Mode). The study follows the situation's data in the .ta2 (see
 * evrilio.talren.file.TA2Encoder): study type, sensitivity type, then per variable parameter its descriptor's name,
 * the rank of the object that carries it, its minimum and maximum and its displayed name. Each run of the study sets
 * the parameters to its values, recomputes every surface of the situation's search and keeps the critical safety
 * factor (a yield design is input that it can't take). The runs:
 *   SENSIBILITY_STUDY: first the nominal values (those of the project), then one parameter at a time, the others at
 *     their nominal value, at its levels: SCREENING its two bounds, LOCAL_SENSIBILITY the nominal value plus and
 *     minus a tenth of the range, GLOBAL_SENSIBILITY five levels evenly spread from the minimum to the maximum;
 *   RESPONSE_SURFACE_METHODOLOGY_STUDY: a face-centred central composite design over the ranges (the corners of the
 *     2-level factorial, with more than one parameter the axial points at the middle of the faces, and the centre),
 *     up to MAXIMAL_RSM_PARAMETERS parameters.
 * The parameters that it computes: the water unit weight of the project and the unit weight, cohesion and friction
 * angle of a soil layer; any other is input that it can't take. A run whose search finds no circle with a safety
 * factor is left out. The runs are written to <path>.sty, in the XML that evrilio.talren.file.STYDecoder reads.
 */
package standin;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.SocketMode.Job;
import standin.SocketMode.Refused;
import standin.StabilityCore.Result;
import standin.StabilityCore.Surface;

/** Variability study of the engine stand-in. */
final class VariabilityRuns {

    /** Largest number of parameters of a response surface design (2^k corners). */
    private static final int MAXIMAL_RSM_PARAMETERS = 8;

    /** Levels of a global sensitivity study. */
    private static final int GLOBAL_LEVELS = 5;

    /** A variable parameter. */
    private static final class Parameter {
        String descriptor;
        int rank;
        double minimum;
        double maximum;
        String name;
        double nominal;
    }

    private final Job job;
    private final String studyType;
    private final String sensitivityType;
    private final Parameter[] parameters;

    private VariabilityRuns(Job job, DataInputStream in) throws IOException, Refused {
        this.job = job;
        studyType = in.readUTF();
        sensitivityType = in.readUTF();
        int count = in.readInt();
        if (count < 0 || count > 1000) {
            throw new Refused("variable parameter count " + count);
        }
        parameters = new Parameter[count];
        for (int i = 0; i < count; i++) {
            Parameter parameter = new Parameter();
            parameter.descriptor = in.readUTF();
            parameter.rank = in.readInt();
            parameter.minimum = in.readDouble();
            parameter.maximum = in.readDouble();
            parameter.name = in.readUTF();
            parameter.nominal = get(parameter);
            parameters[i] = parameter;
        }
    }

    /**
     * Reads the study that follows the situation's data, computes its runs and writes them to the .sty file.
     * @param job the situation's data, checked
     * @param in the input, after the situation's data
     * @param path the path of the situation's files, without extension
     * @throws IOException if the input can't be read or the .sty written
     * @throws Refused if the study is one that the stand-in can't take
     */
    static void run(Job job, DataInputStream in, String path) throws IOException, Refused {
        VariabilityRuns study = new VariabilityRuns(job, in);
        List<double[]> runs = new ArrayList<>();
        for (double[] values : study.design()) {
            double f = study.criticalFactor(values);
            if (!Double.isNaN(f)) {
                double[] run = new double[values.length + 1];
                System.arraycopy(values, 0, run, 0, values.length);
                run[values.length] = f;
                runs.add(run);
            }
        }
        study.write(new File(path + ".sty"), runs);
    }

    /** The values of the parameters for each run of the study. */
    private List<double[]> design() throws Refused {
        int k = parameters.length;
        double[] nominal = new double[k];
        double[] centre = new double[k];
        for (int i = 0; i < k; i++) {
            nominal[i] = parameters[i].nominal;
            centre[i] = (parameters[i].minimum + parameters[i].maximum) / 2;
        }
        List<double[]> design = new ArrayList<>();
        if (studyType.equals("SENSIBILITY_STUDY")) {
            design.add(nominal);
            for (int i = 0; i < k; i++) {
                Parameter parameter = parameters[i];
                double range = parameter.maximum - parameter.minimum;
                double[] levels;
                if (sensitivityType.equals("SCREENING")) {
                    levels = new double[] { parameter.minimum, parameter.maximum };
                } else if (sensitivityType.equals("LOCAL_SENSIBILITY")) {
                    levels = new double[] { parameter.nominal - range / 10, parameter.nominal + range / 10 };
                } else if (sensitivityType.equals("GLOBAL_SENSIBILITY")) {
                    levels = new double[GLOBAL_LEVELS];
                    for (int j = 0; j < GLOBAL_LEVELS; j++) {
                        levels[j] = parameter.minimum + range * j / (GLOBAL_LEVELS - 1);
                    }
                } else {
                    throw new Refused("sensitivity study type " + sensitivityType);
                }
                for (double level : levels) {
                    double[] values = nominal.clone();
                    values[i] = level;
                    design.add(values);
                }
            }
        } else if (studyType.equals("RESPONSE_SURFACE_METHODOLOGY_STUDY")) {
            if (k > MAXIMAL_RSM_PARAMETERS) {
                throw new Refused(k + " parameters in a response surface study");
            }
            for (int corner = 0; k > 0 && corner < 1 << k; corner++) {
                double[] values = new double[k];
                for (int i = 0; i < k; i++) {
                    values[i] = (corner >> i & 1) == 0 ? parameters[i].minimum : parameters[i].maximum;
                }
                design.add(values);
            }
            for (int i = 0; k > 1 && i < k; i++) {
                for (double bound : new double[] { parameters[i].minimum, parameters[i].maximum }) {
                    double[] values = centre.clone();
                    values[i] = bound;
                    design.add(values);
                }
            }
            design.add(centre);
        } else {
            throw new Refused("study type " + studyType);
        }
        return design;
    }

    /** Sets the parameters to the values of a run and returns the critical safety factor, NaN if none. */
    private double criticalFactor(double[] values) throws Refused {
        for (int i = 0; i < parameters.length; i++) {
            set(parameters[i], values[i]);
        }
        double critical = Double.NaN;
        if (job.method == SlopeModel.YIELD_DESIGN) {
            throw new Refused("variability study of a yield design");
        }
        for (Surface surface : SocketMode.surfaces(job)) {
            Result result = StabilityCore.compute(job.model, surface);
            if (result != null && result.totalF <= SocketMode.MAXIMAL_FACTOR && !(result.totalF >= critical)) {
                critical = result.totalF;
            }
        }
        return critical;
    }

    /** The value of a parameter in the model. */
    private double get(Parameter parameter) throws Refused {
        SlopeModel model = job.model;
        switch (parameter.descriptor) {
            case "PROJECT_WATER_VOLUMIC_WEIGHT":
                return model.waterUnitWeight;
            case "SOIL_LAYER_VOLUMIC_WEIGHT":
                return layer(parameter).gamma;
            case "SOIL_LAYER_COHESION":
                return layer(parameter).cohesion;
            case "SOIL_LAYER_FRICTION_ANGLE":
                return layer(parameter).phi;
            default:
                throw new Refused("variable parameter " + parameter.descriptor);
        }
    }

    /** Sets the value of a parameter in the model. */
    private void set(Parameter parameter, double value) throws Refused {
        SlopeModel model = job.model;
        if (parameter.descriptor.equals("PROJECT_WATER_VOLUMIC_WEIGHT")) {
            model.waterUnitWeight = value;
            return;
        }
        SlopeModel.Layer layer = layer(parameter);
        switch (parameter.descriptor) {
            case "SOIL_LAYER_VOLUMIC_WEIGHT":
                layer = new SlopeModel.Layer(value, layer.cohesion, layer.phi, layer.ru);
                break;
            case "SOIL_LAYER_COHESION":
                layer = new SlopeModel.Layer(layer.gamma, value, layer.phi, layer.ru);
                break;
            case "SOIL_LAYER_FRICTION_ANGLE":
                layer = new SlopeModel.Layer(layer.gamma, layer.cohesion, value, layer.ru);
                break;
            default:
                throw new Refused("variable parameter " + parameter.descriptor);
        }
        model.layers.set(parameter.rank, layer);
    }

    /** The layer of a soil layer parameter. */
    private SlopeModel.Layer layer(Parameter parameter) throws Refused {
        if (parameter.rank < 0 || parameter.rank >= job.model.layers.size()) {
            throw new Refused("soil layer " + parameter.rank);
        }
        return job.model.layers.get(parameter.rank);
    }

    /** Writes the runs. */
    private void write(File file, List<double[]> runs) throws IOException {
        try (PrintWriter sty = new PrintWriter(Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8))) {
            sty.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            sty.println("<variabilityStudy studyType=\"" + escape(studyType) + "\" sensibilityStudyType=\"" + escape(sensitivityType) + "\">");
            for (Parameter parameter : parameters) {
                sty.println("  <parameter name=\"" + escape(parameter.name) + "\"/>");
            }
            for (double[] run : runs) {
                sty.println("  <run f=\"" + run[parameters.length] + "\">");
                for (int i = 0; i < parameters.length; i++) {
                    sty.println("    <value v=\"" + run[i] + "\"/>");
                }
                sty.println("  </run>");
            }
            sty.println("</variabilityStudy>");
        }
    }

    /** Escapes a text for an XML attribute. */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
