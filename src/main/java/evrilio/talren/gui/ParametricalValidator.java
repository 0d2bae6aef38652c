/*
 * Runs a batch of stability calculations driven by a spreadsheet. A control file in the working
 * directory names an Excel workbook, a project file and a row range. Each data row of the
 * workbook's first sheet supplies parameter values, which are written into the open project before
 * a calculation is run. Header names in the sheet's second row are resolved once to column
 * indices; the row loop then applies every numeric cell to the matching soil layer, load,
 * reinforcement or situation setting, saves the project, runs the calculation tasks, and writes
 * figures from the critical failure surface back into result columns of the same row. The project
 * is handled through a temporary copy of its file, and the workbook is rewritten in place after a
 * timestamped backup has been taken. Because the project is changed in place from row to row, any
 * value a row leaves blank keeps what an earlier row or the project file had set.
 */
package evrilio.talren.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import evrilio.common.Common;
import evrilio.common.Tools;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WeightingType;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.FailureSurfaceBuilder;
import evrilio.talren.gui.task.BinaryCriticalFailureSurfaceResultDecodingTask;
import evrilio.talren.gui.task.CriticalFailureSurfaceResultDecodingTask;
import evrilio.talren.gui.task.InputFileWritingTask;
import evrilio.talren.gui.task.KernelTask;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.kernel.KernelManager;

/**
 * Keeps no state besides the control file location. All of the work happens in the static
 * doKernel, which uses findColumn to turn header names into column indices.
 */
public class ParametricalValidator {
    /**
     * The path is relative, so it resolves against the process working directory. doKernel expects
     * four lines in this file, in this order: the workbook path, the project file path, the first
     * row index and the end row index. Each line is trimmed before it is used.
     */
    public static final File KERNEL_FILE = new File("kernel.txt");
    /**
     * Returns without effect when the control file is missing. Every exception raised inside is
     * caught at the end and handed to the logger together with the frame, so callers never see
     * one. Common.exit(0) is reached only after a complete pass.
     */
    public static void doKernel(MainFrame mainFrame) {
        try {
            if (KERNEL_FILE.exists()) {
                File excelFile = null;
                File projectFile = null;
                // -1 marks a bound as not read. The check further down will not proceed while
                // either bound still holds it, so a control file that literally gives -1 as a
                // bound also stops the run.
                int first = -1;
                int last = -1;
                // Try-with-resources closes the reader even when parsing fails. If the file has
                // fewer than four lines, readLine returns null and trim throws a
                // NullPointerException. If a bound is not an integer, parseInt throws
                // NumberFormatException. Both cases end in the outer catch before anything is
                // copied or opened.
                try (BufferedReader kernelFile = new BufferedReader(new FileReader(KERNEL_FILE))){
                    excelFile = new File(kernelFile.readLine().trim());
                    projectFile = new File(kernelFile.readLine().trim());
                    first = Integer.parseInt(kernelFile.readLine().trim());
                    last = Integer.parseInt(kernelFile.readLine().trim());
                }
                // After a clean read, the two File objects are never null, so in practice this
                // test depends on the two bounds alone.
                if (excelFile != null && projectFile != null && first != -1 && last != -1) {

                    // Backs up the workbook before it is opened for writing. The backup goes to
                    // the working directory, named excel_ followed by the current millisecond
                    // clock value and .xls. If the copy fails, the method returns before the
                    // workbook or the project is touched.
                    if (!Tools.copyFile(excelFile, new File("excel_" + System.currentTimeMillis() + ".xls"))) {return;}

                    // Creates a writable workbook from the existing one, with the same file as its
                    // output target. Cells added to the sheet are held in memory and reach the
                    // file only through file.write() after the loop, so the backup above is the
                    // record of the workbook as it was before the run.
                    WritableWorkbook file = Workbook.createWorkbook(excelFile, Workbook.getWorkbook(excelFile));
                    // Only sheet index 0 is read for headers and parameters and written for
                    // results.
                    WritableSheet sheet = file.getSheet(0);
                    String projectFileName = projectFile.getName();
                    // Names the temporary copy by inserting .tmpcopy before the last extension,
                    // next to the original: work/slope.prj becomes work/slope.tmpcopy.prj. If the
                    // name has no dot, lastIndexOf returns -1 and substring throws, which lands in
                    // the outer catch.
                    File tmpFile = new File(projectFile.getParentFile() + File.separator + projectFileName.substring(0, projectFileName.lastIndexOf(".")) + ".tmpcopy" + projectFileName.substring(projectFileName.lastIndexOf(".")));
                    // The project file named in the control file is not opened by this method;
                    // only its copy is. The per-row edits and saves below therefore work on the
                    // project loaded from the copy. A failed copy returns before the project is
                    // opened.
                    if (!Tools.copyFile(projectFile, tmpFile)) {return;}
                    // Messages produced while opening are converted by Tools.convertToPretty and
                    // printed to standard output, one per message. None of them stops the run;
                    // only the null-project check below does.
                    OpeningMessage[] openingMessages = mainFrame.openProject(tmpFile, true).toArray(new OpeningMessage[0]);
                    Arrays.stream(openingMessages).forEach(openingMessage -> System.out.println(Tools.convertToPretty(openingMessage.getMessage())));

                    // If opening left no project loaded, the method returns here. The workbook is
                    // not written, the copy is not deleted and exit is not called.
                    if (ProjectUtils.getProject().isNull()) return;

                    // Each array below maps an element to its column. Entry i holds the index of
                    // the header ending in i+1, or -1 when the sheet has no such header. Sizes
                    // come from the loaded project: with three soil layers, phi1 to phi3 are
                    // looked up, and a phi4 column is never read.
                    int[] phi = new int[ProjectUtils.getProject().getSoilLayerCount()];
                    for (int i = 0; i < phi.length;i++){phi[i] = findColumn("phi" + (i + 1), sheet);}
                    int[] c = new int[ProjectUtils.getProject().getSoilLayerCount()];
                    for (int i = 0; i < c.length;i++){c[i] = findColumn("c" + (i + 1), sheet);}
                    int[] gamma = new int[ProjectUtils.getProject().getSoilLayerCount()];
                    for (int i = 0; i < gamma.length;i++){gamma[i] = findColumn("gamma" + (i + 1), sheet);}

                    // The seven distributed-load header groups are all sized by
                    // getLoadCount(RealDistributedLoad.class). The row loop indexes
                    // getLoads(RealDistributedLoad.class) with the same i, so it relies on that
                    // list having the size counted here.
                    int[] qgx = new int[ProjectUtils.getProject().getLoadCount(RealDistributedLoad.class)];
                    for (int i = 0; i < qgx.length;i++){qgx[i] = findColumn("qgx" + (i + 1), sheet);}
                    int[] qgy = new int[ProjectUtils.getProject().getLoadCount(RealDistributedLoad.class)];
                    for (int i = 0; i < qgy.length;i++){qgy[i] = findColumn("qgy" + (i + 1), sheet);}
                    int[] qg = new int[ProjectUtils.getProject().getLoadCount(RealDistributedLoad.class)];
                    for (int i = 0; i < qg.length;i++){qg[i] = findColumn("qg" + (i + 1), sheet);}
                    int[] qdx = new int[ProjectUtils.getProject().getLoadCount(RealDistributedLoad.class)];
                    for (int i = 0; i < qdx.length;i++){qdx[i] = findColumn("qdx" + (i + 1), sheet);}
                    int[] qdy = new int[ProjectUtils.getProject().getLoadCount(RealDistributedLoad.class)];
                    for (int i = 0; i < qdy.length;i++){qdy[i] = findColumn("qdy" + (i + 1), sheet);}
                    int[] qd = new int[ProjectUtils.getProject().getLoadCount(RealDistributedLoad.class)];
                    for (int i = 0; i < qd.length;i++){qd[i] = findColumn("qd" + (i + 1), sheet);}
                    int[] qgdangle = new int[ProjectUtils.getProject().getLoadCount(RealDistributedLoad.class)];
                    for (int i = 0; i < qgdangle.length;i++){qgdangle[i] = findColumn("qgdangle" + (i + 1), sheet);}

                    // Linear loads follow the same scheme. Because findColumn compares whole
                    // strings, a header q1 never matches qx1, qangle1 or qm1.
                    int[] qx = new int[ProjectUtils.getProject().getLoadCount(RealLinearLoad.class)];
                    for (int i = 0; i < qx.length;i++){qx[i] = findColumn("qx" + (i + 1), sheet);}
                    int[] qy = new int[ProjectUtils.getProject().getLoadCount(RealLinearLoad.class)];
                    for (int i = 0; i < qy.length;i++){qy[i] = findColumn("qy" + (i + 1), sheet);}
                    int[] q = new int[ProjectUtils.getProject().getLoadCount(RealLinearLoad.class)];
                    for (int i = 0; i < q.length;i++){q[i] = findColumn("q" + (i + 1), sheet);}
                    int[] qangle = new int[ProjectUtils.getProject().getLoadCount(RealLinearLoad.class)];
                    for (int i = 0; i < qangle.length;i++){qangle[i] = findColumn("qangle" + (i + 1), sheet);}
                    int[] qm = new int[ProjectUtils.getProject().getLoadCount(RealLinearLoad.class)];
                    for (int i = 0; i < qm.length;i++){qm[i] = findColumn("qm" + (i + 1), sheet);}

                    // Nail headers clolo, cloan, clocis and cloac are applied in the row loop to
                    // length, angle, imposed shear and critical angle, in that order.
                    int[] l = new int[ProjectUtils.getProject().getReinforcementCount(RealNail.class)];
                    for (int i = 0; i < l.length;i++){l[i] = findColumn("clolo" + (i + 1), sheet);}
                    int[] angle = new int[ProjectUtils.getProject().getReinforcementCount(RealNail.class)];
                    for (int i = 0; i < angle.length;i++){angle[i] = findColumn("cloan" + (i + 1), sheet);}
                    int[] imposedShear = new int[ProjectUtils.getProject().getReinforcementCount(RealNail.class)];
                    for (int i = 0; i < imposedShear.length;i++){imposedShear[i] = findColumn("clocis" + (i + 1), sheet);}
                    int[] criticalAngle = new int[ProjectUtils.getProject().getReinforcementCount(RealNail.class)];
                    for (int i = 0; i < criticalAngle.length;i++){criticalAngle[i] = findColumn("cloac" + (i + 1), sheet);}

                    // Anchor headers till, tils and tian are applied to ungrouted length, grouted
                    // length and angle.
                    int[] ungroutedLength = new int[ProjectUtils.getProject().getReinforcementCount(RealAnchor.class)];
                    for (int i = 0; i < ungroutedLength.length;i++){ungroutedLength[i] = findColumn("till" + (i + 1), sheet);}
                    int[] groutedLength = new int[ProjectUtils.getProject().getReinforcementCount(RealAnchor.class)];
                    for (int i = 0; i < groutedLength.length;i++){groutedLength[i] = findColumn("tils" + (i + 1), sheet);}
                    int[] tianAngle = new int[ProjectUtils.getProject().getReinforcementCount(RealAnchor.class)];
                    for (int i = 0; i < tianAngle.length;i++){tianAngle[i] = findColumn("tian" + (i + 1), sheet);}

                    // Strip headers: bax and bay set the point, balo the length, bala the width,
                    // baes the horizontal spacing, baan the angle, batr the tr value, bapvr the
                    // backfill volumic weight, bapo the weighting type, bamct the calculation
                    // mode, and bamu0 and bamu1 the two mu values.
                    int[] bapointX = new int[ProjectUtils.getProject().getReinforcementCount(RealStrip.class)];
                    for (int i = 0; i < bapointX.length;i++){bapointX[i] = findColumn("bax" + (i + 1), sheet);}
                    int[] bapointY = new int[ProjectUtils.getProject().getReinforcementCount(RealStrip.class)];
                    for (int i = 0; i < bapointY.length;i++){bapointY[i] = findColumn("bay" + (i + 1), sheet);}
                    int[] bal = new int[ProjectUtils.getProject().getReinforcementCount(RealStrip.class)];
                    for (int i = 0; i < bal.length;i++){bal[i] = findColumn("balo" + (i + 1), sheet);}
                    int[] bawidth = new int[ProjectUtils.getProject().getReinforcementCount(RealStrip.class)];
                    for (int i = 0; i < bawidth.length;i++){bawidth[i] = findColumn("bala" + (i + 1), sheet);}
                    int[] bahorizontalSpacing = new int[ProjectUtils.getProject().getReinforcementCount(RealStrip.class)];
                    for (int i = 0; i < bahorizontalSpacing.length;i++){bahorizontalSpacing[i] = findColumn("baes" + (i + 1), sheet);}
                    int[] baangle = new int[ProjectUtils.getProject().getReinforcementCount(RealStrip.class)];
                    for (int i = 0; i < baangle.length;i++){baangle[i] = findColumn("baan" + (i + 1), sheet);}
                    int[] batr = new int[ProjectUtils.getProject().getReinforcementCount(RealStrip.class)];
                    for (int i = 0; i < batr.length;i++){batr[i] = findColumn("batr" + (i + 1), sheet);}
                    int[] bapvr = new int[ProjectUtils.getProject().getReinforcementCount(RealStrip.class)];
                    for (int i = 0; i < bapvr.length;i++){bapvr[i] = findColumn("bapvr" + (i + 1), sheet);}
                    int[] bapo = new int[ProjectUtils.getProject().getReinforcementCount(RealStrip.class)];
                    for (int i = 0; i < bapo.length;i++){bapo[i] = findColumn("bapo" + (i + 1), sheet);}
                    int[] bamctColumns = new int[ProjectUtils.getProject().getReinforcementCount(RealStrip.class)];
                    for (int i = 0; i < bamctColumns.length; i++){bamctColumns[i] = findColumn("bamct" + (i + 1), sheet);}
                    int[] bamu0 = new int[ProjectUtils.getProject().getReinforcementCount(RealStrip.class)];
                    for (int i = 0; i < bamu0.length;i++){bamu0[i] = findColumn("bamu0" + (i + 1), sheet);}
                    int[] bamu1 = new int[ProjectUtils.getProject().getReinforcementCount(RealStrip.class)];
                    for (int i = 0; i < bamu1.length;i++){bamu1[i] = findColumn("bamu1" + (i + 1), sheet);}

                    // Strut headers buan and butr are applied to the angle and the tr value.
                    int[] buanAngle = new int[ProjectUtils.getProject().getReinforcementCount(RealStrut.class)];
                    for (int i = 0; i < buanAngle.length;i++){buanAngle[i] = findColumn("buan" + (i + 1), sheet);}
                    int[] butr = new int[ProjectUtils.getProject().getReinforcementCount(RealStrut.class)];
                    for (int i = 0; i < butr.length;i++){butr[i] = findColumn("butr" + (i + 1), sheet);}

                    // Single columns for settings of the first situation. Each holds -1 when the
                    // header is missing, and the row loop then leaves that setting alone.
                    int situationAngle = findColumn("angle", sheet);
                    int precision = findColumn("precision", sheet);
                    int imposedSafetyFactor = findColumn("xf", sheet);
                    int horizontalSeismicCoefficient = findColumn("ahg", sheet);
                    int verticalSeismicCoefficient = findColumn("avg", sheet);
                    int leftInputX = findColumn("lix", sheet);
                    int leftInputY = findColumn("liy", sheet);
                    int rightInputX = findColumn("rix", sheet);
                    int rightInputY = findColumn("riy", sheet);
                    int inputBoxDivisions = findColumn("in", sheet);
                    int leftOutputX = findColumn("lox", sheet);
                    int leftOutputY = findColumn("loy", sheet);
                    int rightOutputX = findColumn("rox", sheet);
                    int rightOutputY = findColumn("roy", sheet);
                    int outputBoxDivisions = findColumn("on", sheet);

                    // Result columns, filled after each calculation. The fmin column also serves
                    // as a row's done marker in the test at the top of the loop.
                    int px = findColumn("px", sheet);
                    int py = findColumn("py", sheet);
                    int mm = findColumn("mm", sheet);
                    int fmin = findColumn("fmin", sheet);

                    // Every situation-level value below, and every calculation, applies to the
                    // first situation of the first stage. Other stages and situations keep what
                    // the project file held.
                    Situation situation = ProjectUtils.getProject().getStage(0).getSituation(0);

                    // Rows 0 and 1 are never processed, because the start is raised to at least 2
                    // (row 1 holds the headers). The end bound is exclusive and capped by the
                    // sheet's row count. With first 0, last 10 and an 8-row sheet, the loop visits
                    // rows 2 to 7. With first 5 and last 5, it visits none.
                    for (int line = Math.max(2, first); line < Math.min(sheet.getRows(), last); line++) {

                        // A row whose fmin cell already has any content is skipped. Running the
                        // same range again therefore only picks up rows that got no result
                        // earlier, including rows skipped below as invalid or left without a
                        // critical surface.
                        if (sheet.getCell(fmin, line).getContents() == null || sheet.getCell(fmin, line).getContents().isEmpty()) {


                            // The logged value is the zero-based row index, so the sheet's third
                            // row is reported as 2.
                            Common.getLogger().info("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ Traitement de la ligne " + line);


                            // Each block below applies the same filter: the column exists, the
                            // cell has non-empty contents, and the cell is a NumberCell. A number
                            // stored as text is therefore ignored. A skipped cell leaves the
                            // project value unchanged, and that value may come from an earlier
                            // row. For example, phi1 set to 30 on row 2 and left blank on row 3
                            // still gives layer 0 a friction angle of 30 on row 3.
                            for (int i = 0; i < phi.length;i++){
                                if (phi[i] != -1) {
                                    if (sheet.getCell(phi[i], line).getContents() != null && !sheet.getCell(phi[i], line).getContents().isEmpty()) {if (sheet.getCell(phi[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(phi[i], line);
                                        ProjectUtils.getProject().getSoilLayer(i).setFrictionAngle(value.getValue());
                                    }}
                                }
                            }
                            // Cohesion for the layer returned by getSoilLayer(i), where the header
                            // suffix is i+1: c2 changes getSoilLayer(1).
                            for (int i = 0; i < c.length;i++){
                                if (c[i] != -1) {
                                    if (sheet.getCell(c[i], line).getContents() != null && !sheet.getCell(c[i], line).getContents().isEmpty()) {if (sheet.getCell(c[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(c[i], line);
                                        ProjectUtils.getProject().getSoilLayer(i).setCohesion(value.getValue());
                                    }}
                                }
                            }
                            // The gamma columns set the volumic weight of each layer, with the
                            // same index pairing as phi and c.
                            for (int i = 0; i < gamma.length;i++){
                                if (gamma[i] != -1) {
                                    if (sheet.getCell(gamma[i], line).getContents() != null && !sheet.getCell(gamma[i], line).getContents().isEmpty()) {if (sheet.getCell(gamma[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(gamma[i], line);
                                        ProjectUtils.getProject().getSoilLayer(i).setVolumicWeight(value.getValue());
                                    }}
                                }
                            }
                            // qgx and qgy set the first point of distributed load i, and qdx and
                            // qdy set its second point.
                            for (int i = 0; i < qgx.length;i++){
                                if (qgx[i] != -1) {
                                    if (sheet.getCell(qgx[i], line).getContents() != null && !sheet.getCell(qgx[i], line).getContents().isEmpty()) {if (sheet.getCell(qgx[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(qgx[i], line);
                                        ProjectUtils.getProject().getLoads(RealDistributedLoad.class).get(i).setPoint1X(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < qgy.length;i++){
                                if (qgy[i] != -1) {
                                    if (sheet.getCell(qgy[i], line).getContents() != null && !sheet.getCell(qgy[i], line).getContents().isEmpty()) {if (sheet.getCell(qgy[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(qgy[i], line);
                                        ProjectUtils.getProject().getLoads(RealDistributedLoad.class).get(i).setPoint1Y(value.getValue());
                                    }}
                                }
                            }
                            // qg sets Q1 and qd sets Q2 of the same distributed load. The header
                            // pair matches the point pairs above: g with point 1, d with point 2.
                            for (int i = 0; i < qg.length;i++){
                                if (qg[i] != -1) {
                                    if (sheet.getCell(qg[i], line).getContents() != null && !sheet.getCell(qg[i], line).getContents().isEmpty()) {if (sheet.getCell(qg[i], line) instanceof NumberCell) {

                                        NumberCell value = (NumberCell) sheet.getCell(qg[i], line);
                                        ProjectUtils.getProject().getLoads(RealDistributedLoad.class).get(i).setQ1(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < qdx.length;i++){
                                if (qdx[i] != -1) {
                                    if (sheet.getCell(qdx[i], line).getContents() != null && !sheet.getCell(qdx[i], line).getContents().isEmpty()) {if (sheet.getCell(qdx[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(qdx[i], line);
                                        ProjectUtils.getProject().getLoads(RealDistributedLoad.class).get(i).setPoint2X(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < qdy.length;i++){
                                if (qdy[i] != -1) {
                                    if (sheet.getCell(qdy[i], line).getContents() != null && !sheet.getCell(qdy[i], line).getContents().isEmpty()) {if (sheet.getCell(qdy[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(qdy[i], line);
                                        ProjectUtils.getProject().getLoads(RealDistributedLoad.class).get(i).setPoint2Y(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < qd.length;i++){
                                if (qd[i] != -1) {
                                    if (sheet.getCell(qd[i], line).getContents() != null && !sheet.getCell(qd[i], line).getContents().isEmpty()) {if (sheet.getCell(qd[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(qd[i], line);
                                        ProjectUtils.getProject().getLoads(RealDistributedLoad.class).get(i).setQ2(value.getValue());
                                    }}
                                }
                            }
                            // qgdangle sets the angle of distributed load i. It is applied after
                            // both points and both values, though each setter here takes a single
                            // value.
                            for (int i = 0; i < qgdangle.length;i++){
                                if (qgdangle[i] != -1) {
                                    if (sheet.getCell(qgdangle[i], line).getContents() != null && !sheet.getCell(qgdangle[i], line).getContents().isEmpty()) {if (sheet.getCell(qgdangle[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(qgdangle[i], line);
                                        ProjectUtils.getProject().getLoads(RealDistributedLoad.class).get(i).setAngle(value.getValue());
                                    }}
                                }
                            }
                            // Linear load i: qx and qy set its point, q its value, qangle its
                            // angle and qm the M setter. The list index i pairs with header suffix
                            // i+1.
                            for (int i = 0; i < qx.length;i++){
                                if (qx[i] != -1) {
                                    if (sheet.getCell(qx[i], line).getContents() != null && !sheet.getCell(qx[i], line).getContents().isEmpty()) {if (sheet.getCell(qx[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(qx[i], line);
                                        ProjectUtils.getProject().getLoads(RealLinearLoad.class).get(i).setPointX(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < qy.length;i++){
                                if (qy[i] != -1) {
                                    if (sheet.getCell(qy[i], line).getContents() != null && !sheet.getCell(qy[i], line).getContents().isEmpty()) {if (sheet.getCell(qy[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(qy[i], line);
                                        ProjectUtils.getProject().getLoads(RealLinearLoad.class).get(i).setPointY(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < q.length;i++){
                                if (q[i] != -1) {
                                    if (sheet.getCell(q[i], line).getContents() != null && !sheet.getCell(q[i], line).getContents().isEmpty()) {if (sheet.getCell(q[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(q[i], line);
                                        ProjectUtils.getProject().getLoads(RealLinearLoad.class).get(i).setQ(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < qangle.length;i++){
                                if (qangle[i] != -1) {
                                    if (sheet.getCell(qangle[i], line).getContents() != null && !sheet.getCell(qangle[i], line).getContents().isEmpty()) {if (sheet.getCell(qangle[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(qangle[i], line);
                                        ProjectUtils.getProject().getLoads(RealLinearLoad.class).get(i).setAngle(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < qm.length;i++){
                                if (qm[i] != -1) {
                                    if (sheet.getCell(qm[i], line).getContents() != null && !sheet.getCell(qm[i], line).getContents().isEmpty()) {if (sheet.getCell(qm[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(qm[i], line);
                                        ProjectUtils.getProject().getLoads(RealLinearLoad.class).get(i).setM(value.getValue());
                                    }}
                                }
                            }
                            // The list index pairs with the header suffix, so clolo2 changes the
                            // second nail returned by getReinforcements(RealNail.class).
                            for (int i = 0; i < l.length;i++){
                                if (l[i] != -1) {
                                    if (sheet.getCell(l[i], line).getContents() != null && !sheet.getCell(l[i], line).getContents().isEmpty()) {if (sheet.getCell(l[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(l[i], line);
                                        ProjectUtils.getProject().getReinforcements(RealNail.class).get(i).setLength(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < angle.length;i++){
                                if (angle[i] != -1) {
                                    if (sheet.getCell(angle[i], line).getContents() != null && !sheet.getCell(angle[i], line).getContents().isEmpty()) {if (sheet.getCell(angle[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(angle[i], line);
                                        ProjectUtils.getProject().getReinforcements(RealNail.class).get(i).setAngle(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < imposedShear.length;i++){
                                if (imposedShear[i] != -1) {
                                    if (sheet.getCell(imposedShear[i], line).getContents() != null && !sheet.getCell(imposedShear[i], line).getContents().isEmpty()) {if (sheet.getCell(imposedShear[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(imposedShear[i], line);
                                        ProjectUtils.getProject().getReinforcements(RealNail.class).get(i).setImposedShear(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < criticalAngle.length;i++){
                                if (criticalAngle[i] != -1) {
                                    if (sheet.getCell(criticalAngle[i], line).getContents() != null && !sheet.getCell(criticalAngle[i], line).getContents().isEmpty()) {if (sheet.getCell(criticalAngle[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(criticalAngle[i], line);
                                        ProjectUtils.getProject().getReinforcements(RealNail.class).get(i).setCriticalAngle(value.getValue());
                                    }}
                                }
                            }
                            // Anchor values use the same pairing on
                            // getReinforcements(RealAnchor.class): till2, tils2 and tian2 change
                            // the second anchor.
                            for (int i = 0; i < ungroutedLength.length;i++){
                                if (ungroutedLength[i] != -1) {
                                    if (sheet.getCell(ungroutedLength[i], line).getContents() != null && !sheet.getCell(ungroutedLength[i], line).getContents().isEmpty()) {if (sheet.getCell(ungroutedLength[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(ungroutedLength[i], line);
                                        ProjectUtils.getProject().getReinforcements(RealAnchor.class).get(i).setUngroutedLength(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < groutedLength.length;i++){
                                if (groutedLength[i] != -1) {
                                    if (sheet.getCell(groutedLength[i], line).getContents() != null && !sheet.getCell(groutedLength[i], line).getContents().isEmpty()) {if (sheet.getCell(groutedLength[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(groutedLength[i], line);
                                        ProjectUtils.getProject().getReinforcements(RealAnchor.class).get(i).setGroutedLength(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < tianAngle.length;i++){
                                if (tianAngle[i] != -1) {
                                    if (sheet.getCell(tianAngle[i], line).getContents() != null && !sheet.getCell(tianAngle[i], line).getContents().isEmpty()) {if (sheet.getCell(tianAngle[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(tianAngle[i], line);
                                        ProjectUtils.getProject().getReinforcements(RealAnchor.class).get(i).setAngle(value.getValue());
                                    }}
                                }
                            }
                            // Strip values use the same pairing on
                            // getReinforcements(RealStrip.class).
                            for (int i = 0; i < bapointX.length;i++){
                                if (bapointX[i] != -1) {
                                    if (sheet.getCell(bapointX[i], line).getContents() != null && !sheet.getCell(bapointX[i], line).getContents().isEmpty()) {if (sheet.getCell(bapointX[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(bapointX[i], line);
                                        ProjectUtils.getProject().getReinforcements(RealStrip.class).get(i).setPointX(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < bapointY.length;i++){
                                if (bapointY[i] != -1) {
                                    if (sheet.getCell(bapointY[i], line).getContents() != null && !sheet.getCell(bapointY[i], line).getContents().isEmpty()) {if (sheet.getCell(bapointY[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(bapointY[i], line);
                                        ProjectUtils.getProject().getReinforcements(RealStrip.class).get(i).setPointY(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < bal.length;i++){
                                if (bal[i] != -1) {
                                    if (sheet.getCell(bal[i], line).getContents() != null && !sheet.getCell(bal[i], line).getContents().isEmpty()) {if (sheet.getCell(bal[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(bal[i], line);
                                        ProjectUtils.getProject().getReinforcements(RealStrip.class).get(i).setLength(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < bawidth.length;i++){
                                if (bawidth[i] != -1) {
                                    if (sheet.getCell(bawidth[i], line).getContents() != null && !sheet.getCell(bawidth[i], line).getContents().isEmpty()) {if (sheet.getCell(bawidth[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(bawidth[i], line);
                                        ProjectUtils.getProject().getReinforcements(RealStrip.class).get(i).setWidth(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < bahorizontalSpacing.length;i++){
                                if (bahorizontalSpacing[i] != -1) {
                                    if (sheet.getCell(bahorizontalSpacing[i], line).getContents() != null && !sheet.getCell(bahorizontalSpacing[i], line).getContents().isEmpty()) {if (sheet.getCell(bahorizontalSpacing[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(bahorizontalSpacing[i], line);
                                        ProjectUtils.getProject().getReinforcements(RealStrip.class).get(i).setHorizontalSpacing(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < baangle.length;i++){
                                if (baangle[i] != -1) {
                                    if (sheet.getCell(baangle[i], line).getContents() != null && !sheet.getCell(baangle[i], line).getContents().isEmpty()) {if (sheet.getCell(baangle[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(baangle[i], line);
                                        ProjectUtils.getProject().getReinforcements(RealStrip.class).get(i).setAngle(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < batr.length;i++){
                                if (batr[i] != -1) {
                                    if (sheet.getCell(batr[i], line).getContents() != null && !sheet.getCell(batr[i], line).getContents().isEmpty()) {if (sheet.getCell(batr[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(batr[i], line);
                                        ProjectUtils.getProject().getReinforcements(RealStrip.class).get(i).setTr(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < bapvr.length;i++){
                                if (bapvr[i] != -1) {
                                    if (sheet.getCell(bapvr[i], line).getContents() != null && !sheet.getCell(bapvr[i], line).getContents().isEmpty()) {if (sheet.getCell(bapvr[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(bapvr[i], line);
                                        ProjectUtils.getProject().getReinforcements(RealStrip.class).get(i).setBackfillVolumicWeight(value.getValue());
                                    }}
                                }
                            }
                            // The weighting type is encoded as a number: exactly 1 selects
                            // MINORATING, and any other number (0, 2 or 1.5, for instance) selects
                            // MAJORATING.
                            for (int i = 0; i < bapo.length;i++){
                                if (bapo[i] != -1) {
                                    if (sheet.getCell(bapo[i], line).getContents() != null && !sheet.getCell(bapo[i], line).getContents().isEmpty()) {if (sheet.getCell(bapo[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(bapo[i], line);
                                        ProjectUtils.getProject().getReinforcements(RealStrip.class).get(i).setWeightingType(value.getValue()==1?WeightingType.MINORATING:WeightingType.MAJORATING);
                                    }}
                                }
                            }
                            // In the same way, exactly 1 selects INTERNAL_AND_EXTERNAL and any
                            // other number selects EXTERNAL.
                            for (int i = 0; i < bamctColumns.length;i++){
                                if (bamctColumns[i] != -1) {
                                    if (sheet.getCell(bamctColumns[i], line).getContents() != null && !sheet.getCell(bamctColumns[i], line).getContents().isEmpty()) {if (sheet.getCell(bamctColumns[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(bamctColumns[i], line);
                                        ProjectUtils.getProject().getReinforcements(RealStrip.class).get(i).setCalculationMode(value.getValue()==1? CalculationMode.INTERNAL_AND_EXTERNAL :CalculationMode.EXTERNAL);
                                    }}
                                }
                            }
                            for (int i = 0; i < bamu0.length;i++){
                                if (bamu0[i] != -1) {
                                    if (sheet.getCell(bamu0[i], line).getContents() != null && !sheet.getCell(bamu0[i], line).getContents().isEmpty()) {if (sheet.getCell(bamu0[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(bamu0[i], line);
                                        ProjectUtils.getProject().getReinforcements(RealStrip.class).get(i).setMu0(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < bamu1.length;i++){
                                if (bamu1[i] != -1) {
                                    if (sheet.getCell(bamu1[i], line).getContents() != null && !sheet.getCell(bamu1[i], line).getContents().isEmpty()) {if (sheet.getCell(bamu1[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(bamu1[i], line);
                                        ProjectUtils.getProject().getReinforcements(RealStrip.class).get(i).setMu1(value.getValue());
                                    }}
                                }
                            }
                            // Strut values use the same pairing on
                            // getReinforcements(RealStrut.class).
                            for (int i = 0; i < buanAngle.length;i++){
                                if (buanAngle[i] != -1) {
                                    if (sheet.getCell(buanAngle[i], line).getContents() != null && !sheet.getCell(buanAngle[i], line).getContents().isEmpty()) {if (sheet.getCell(buanAngle[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(buanAngle[i], line);
                                        ProjectUtils.getProject().getReinforcements(RealStrut.class).get(i).setAngle(value.getValue());
                                    }}
                                }
                            }
                            for (int i = 0; i < butr.length;i++){
                                if (butr[i] != -1) {
                                    if (sheet.getCell(butr[i], line).getContents() != null && !sheet.getCell(butr[i], line).getContents().isEmpty()) {if (sheet.getCell(butr[i], line) instanceof NumberCell) {
                                        NumberCell value = (NumberCell) sheet.getCell(butr[i], line);
                                        ProjectUtils.getProject().getReinforcements(RealStrut.class).get(i).setTr(value.getValue());
                                    }}
                                }
                            }
                            // From here on, values go to the situation object fetched once before
                            // the loop, so every row changes that same object.
                            if (situationAngle != -1) {
                                if (sheet.getCell(situationAngle, line).getContents() != null && !sheet.getCell(situationAngle, line).getContents().isEmpty()) {if (sheet.getCell(situationAngle, line) instanceof NumberCell) {
                                    NumberCell value = (NumberCell) sheet.getCell(situationAngle, line);
                                    situation.setCenterAngle(value.getValue());
                                }}
                            }
                            // The precision column feeds setAccuracyOnRadius.
                            if (precision != -1) {
                                if (sheet.getCell(precision, line).getContents() != null && !sheet.getCell(precision, line).getContents().isEmpty()) {if (sheet.getCell(precision, line) instanceof NumberCell) {
                                    NumberCell value = (NumberCell) sheet.getCell(precision, line);
                                    situation.setAccuracyOnRadius(value.getValue());
                                }}
                            }
                            // The xf column feeds setXF.
                            if (imposedSafetyFactor != -1) {
                                if (sheet.getCell(imposedSafetyFactor, line).getContents() != null && !sheet.getCell(imposedSafetyFactor, line).getContents().isEmpty()) {if (sheet.getCell(imposedSafetyFactor, line) instanceof NumberCell) {
                                    NumberCell value = (NumberCell) sheet.getCell(imposedSafetyFactor, line);
                                    situation.setXF(value.getValue());
                                }}
                            }
                            // The ahg and avg columns feed the two seismic coefficient setters.
                            if (horizontalSeismicCoefficient != -1) {
                                if (sheet.getCell(horizontalSeismicCoefficient, line).getContents() != null && !sheet.getCell(horizontalSeismicCoefficient, line).getContents().isEmpty()) {if (sheet.getCell(horizontalSeismicCoefficient, line) instanceof NumberCell) {
                                    NumberCell value = (NumberCell) sheet.getCell(horizontalSeismicCoefficient, line);
                                    situation.setAhgCoefficient(value.getValue());
                                }}
                            }
                            if (verticalSeismicCoefficient != -1) {
                                if (sheet.getCell(verticalSeismicCoefficient, line).getContents() != null && !sheet.getCell(verticalSeismicCoefficient, line).getContents().isEmpty()) {if (sheet.getCell(verticalSeismicCoefficient, line) instanceof NumberCell) {
                                    NumberCell value = (NumberCell) sheet.getCell(verticalSeismicCoefficient, line);
                                    situation.setAvgCoefficient(value.getValue());
                                }}
                            }
                            // lix, liy, rix and riy set the two end points of the input interval.
                            if (leftInputX != -1) {
                                if (sheet.getCell(leftInputX, line).getContents() != null && !sheet.getCell(leftInputX, line).getContents().isEmpty()) {if (sheet.getCell(leftInputX, line) instanceof NumberCell) {
                                    NumberCell value = (NumberCell) sheet.getCell(leftInputX, line);
                                    situation.setLeftInputIntervalPointX(value.getValue());
                                }}
                            }
                            if (leftInputY != -1) {
                                if (sheet.getCell(leftInputY, line).getContents() != null && !sheet.getCell(leftInputY, line).getContents().isEmpty()) {if (sheet.getCell(leftInputY, line) instanceof NumberCell) {
                                    NumberCell value = (NumberCell) sheet.getCell(leftInputY, line);
                                    situation.setLeftInputIntervalPointY(value.getValue());
                                }}
                            }
                            if (rightInputX != -1) {
                                if (sheet.getCell(rightInputX, line).getContents() != null && !sheet.getCell(rightInputX, line).getContents().isEmpty()) {if (sheet.getCell(rightInputX, line) instanceof NumberCell) {
                                    NumberCell value = (NumberCell) sheet.getCell(rightInputX, line);
                                    situation.setRightInputIntervalPointX(value.getValue());
                                }}
                            }
                            if (rightInputY != -1) {
                                if (sheet.getCell(rightInputY, line).getContents() != null && !sheet.getCell(rightInputY, line).getContents().isEmpty()) {if (sheet.getCell(rightInputY, line) instanceof NumberCell) {
                                    NumberCell value = (NumberCell) sheet.getCell(rightInputY, line);
                                    situation.setRightInputIntervalPointY(value.getValue());
                                }}
                            }
                            // The division count is cast to int, which truncates toward zero: 10.9
                            // becomes 10 and -2.5 becomes -2.
                            if (inputBoxDivisions != -1) {
                                if (sheet.getCell(inputBoxDivisions, line).getContents() != null && !sheet.getCell(inputBoxDivisions, line).getContents().isEmpty()) {if (sheet.getCell(inputBoxDivisions, line) instanceof NumberCell) {
                                    NumberCell value = (NumberCell) sheet.getCell(inputBoxDivisions, line);
                                    situation.setInputIntervalDivisionCount((int) value.getValue());
                                }}
                            }
                            // lox, loy, rox and roy set the two end points of the output interval.
                            if (leftOutputX != -1) {
                                if (sheet.getCell(leftOutputX, line).getContents() != null && !sheet.getCell(leftOutputX, line).getContents().isEmpty()) {if (sheet.getCell(leftOutputX, line) instanceof NumberCell) {
                                    NumberCell value = (NumberCell) sheet.getCell(leftOutputX, line);
                                    situation.setLeftOutputIntervalPointX(value.getValue());
                                }}
                            }
                            if (leftOutputY != -1) {
                                if (sheet.getCell(leftOutputY, line).getContents() != null && !sheet.getCell(leftOutputY, line).getContents().isEmpty()) {if (sheet.getCell(leftOutputY, line) instanceof NumberCell) {
                                    NumberCell value = (NumberCell) sheet.getCell(leftOutputY, line);
                                    situation.setLeftOutputIntervalPointY(value.getValue());
                                }}
                            }
                            if (rightOutputX != -1) {
                                if (sheet.getCell(rightOutputX, line).getContents() != null && !sheet.getCell(rightOutputX, line).getContents().isEmpty()) {if (sheet.getCell(rightOutputX, line) instanceof NumberCell) {
                                    NumberCell value = (NumberCell) sheet.getCell(rightOutputX, line);
                                    situation.setRightOutputIntervalPointX(value.getValue());
                                }}
                            }
                            if (rightOutputY != -1) {
                                if (sheet.getCell(rightOutputY, line).getContents() != null && !sheet.getCell(rightOutputY, line).getContents().isEmpty()) {if (sheet.getCell(rightOutputY, line) instanceof NumberCell) {
                                    NumberCell value = (NumberCell) sheet.getCell(rightOutputY, line);
                                    situation.setRightOutputIntervalPointY(value.getValue());
                                }}
                            }
                            // Uses the same truncating cast as the input division count.
                            if (outputBoxDivisions != -1) {
                                if (sheet.getCell(outputBoxDivisions, line).getContents() != null && !sheet.getCell(outputBoxDivisions, line).getContents().isEmpty()) {if (sheet.getCell(outputBoxDivisions, line) instanceof NumberCell) {
                                    NumberCell value = (NumberCell) sheet.getCell(outputBoxDivisions, line);
                                    situation.setOutputIntervalDivisionCount((int) value.getValue());
                                }}
                            }

                            // The project is saved once all of the row's values are applied and
                            // before the validity check, so even a row that is then skipped leaves
                            // its values saved.
                            mainFrame.saveProject();

                            // A row failing this check gets no result cells, and its fmin cell
                            // stays empty, so a later run over the same range retries it. Because
                            // continue jumps past the collection step, such a row never triggers
                            // System.gc.
                            if (!situation.isValidForCalculation(false)) {
                                continue;
                            }
                            // Runs three tasks in order: write the input file for the situation,
                            // run the calculation, and decode the critical surface result. The
                            // binary decoder is chosen when KernelManager.shouldUseNewKernel
                            // returns true for this project and situation. The result is read on
                            // the next line, so this code relies on the tasks having finished by
                            // the time the constructor returns.
                            new TaskDialog(false, false,
                                    new InputFileWritingTask(situation, true),
                                    new KernelTask(situation, true),
                                    KernelManager.shouldUseNewKernel(ProjectUtils.getProject(), situation) ?
                                            new BinaryCriticalFailureSurfaceResultDecodingTask(situation)
                                            :
                                            new CriticalFailureSurfaceResultDecodingTask(situation));
                            // Both null and the shared NULL_FAILURE_SURFACE mean no critical
                            // surface was found. In that case the row's result cells are not
                            // written, and its fmin cell stays as it was.
                            FailureSurface criticalFailureSurface = situation.getStabilityResultManager().getCriticalFailureSurface();
                            if (!(criticalFailureSurface == null || criticalFailureSurface == FailureSurfaceBuilder.NULL_FAILURE_SURFACE)) {
                                // Each result is written only when its column exists. The centre
                                // coordinates go to px and py.
                                if (px != -1) {sheet.addCell(new jxl.write.Number(px, line, criticalFailureSurface.getCenter().getX()));}
                                if (py != -1) {sheet.addCell(new jxl.write.Number(py, line, criticalFailureSurface.getCenter().getY()));}
                                // The driving moment exists only on FailureSpiral, so for any
                                // other surface type the mm cell is not written.
                                if (mm != -1 && criticalFailureSurface instanceof FailureSpiral) {sheet.addCell(new jxl.write.Number(mm, line, ((FailureSpiral)criticalFailureSurface).getDrivingMoment()));}
                                // The total factor is written into fmin, which marks the row as
                                // done for the test at the top of the loop on later runs, once the
                                // workbook has been written.
                                if (fmin != -1) {sheet.addCell(new jxl.write.Number(fmin, line, criticalFailureSurface.getTotalF()));}
                            }
                            // Fires on row indices divisible by 10 (10, 20, 30), whatever the
                            // start row. Rows skipped as done or invalid never reach this line.
                            if (line % 10 == 0) System.gc();
                        }
                    }

                    // Reached after the last row, including when the range was empty. Closing
                    // comes before the copy is deleted and before the workbook is written.
                    mainFrame.closeProject();
                    // The copy may still be locked for a short while after closing the project
                    try {
                        // The first delete is immediate. After that there are up to 50 more
                        // attempts 100 ms apart, about five seconds in all. If every attempt
                        // fails, the copy stays on disk and the method still goes on to write the
                        // workbook.
                        if (!tmpFile.delete()) {
                            for (int i = 0; i <50;i++) {
                                Thread.sleep(100);
                                if (tmpFile.delete()) break;
                            }
                        }
                    } catch (InterruptedException ignored) {}

                    // All cells added during the loop reach the workbook file in this single
                    // write. Closing afterwards releases the file.
                    file.write();
                    file.close();
                    // Only this path calls Common.exit(0); the early returns and the catch below
                    // do not.
                    Common.exit(0);
                }
            }
        } catch (Exception e) {
            // Any exception here ends the run where it was raised; no further rows are processed.
            // An exception thrown before the write means none of this run's results reach the
            // workbook file.
            Common.getLogger().error(e, mainFrame);
        }
    }
    // Column headers are read from the second row of the sheet
    private static int findColumn(String name, Sheet sheet) {
        // Scans the first 256 columns of row index 1 and returns the leftmost column whose
        // contents equal the name. A duplicated header therefore resolves to its leftmost copy.
        for (int i = 0; i < 256; i++) {
            // Matching uses whole-string, case-sensitive equality, so Phi1 is not phi1 and a
            // header with a trailing space does not match.
            if (sheet.getCell(i, 1).getContents() != null && !sheet.getCell(i, 1).getContents().isEmpty() && sheet.getCell(i, 1).getContents().equals(name)) return i;
        }
        // -1 is the absent value that every caller tests before reading a cell in that column.
        return -1;
    }
}
