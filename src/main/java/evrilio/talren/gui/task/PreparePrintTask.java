/*
 * Builds the two arrays of print items a print run needs: data items and results items. Data items
 * cover the project, its graphics pages, each stage and each situation with their graphics, and a
 * page of staging map thumbnails. Results items are built only for situations whose stability
 * results are loaded. To render previews, run temporarily changes the project's current stage and
 * each stage's current situation, and restores them before every return inside those sections.
 * Missing results, slices and reinforcement stresses are decoded inline by calling other tasks'
 * run on this thread with the same whiteboard. Both getters return null until run reaches its end
 * without a stop or an exception.
 */
package evrilio.talren.gui.task;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.ProgressMonitor;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SituationUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.block.ThumbnailBlock;
import evrilio.talren.gui.print.page.GraphicsPage;
import evrilio.talren.gui.print.page.PageUtils;
import evrilio.talren.gui.print.printitem.GraphicsPrintItem;
import evrilio.talren.gui.print.printitem.PrintItem;
import evrilio.talren.gui.print.printitem.StagingMapPrintItem;
import evrilio.talren.gui.print.printshot.GraphicsPrintShot;
import evrilio.talren.gui.print.printshot.PrintShot;

/**
 * Callers must let run finish before reading the getters, because both arrays are assigned
 * together only on the last step of a successful run.
 */
public class PreparePrintTask extends SimpleTask {
    /**
     * Stays null when run is stopped or fails, since assignment happens only after every stop
     * check has passed.
     */
    private PrintItem<?>[] dataPrintItems = null;
    private PrintItem<?>[] resultsPrintItems = null;

    public PreparePrintTask() {
        super(true);
    }

    /**
     * Returns null if run has not completed, was stopped, or threw before the final assignment.
     */
    public PrintItem<?>[] getDataPrintItems() {
        return dataPrintItems;
    }

    public PrintItem<?>[] getResultsPrintItems() {
        return resultsPrintItems;
    }

    /**
     * The data pass walks project, then stages, then situations, and the results pass then reads
     * the results the data pass may have decoded, so the two passes must stay in this order.
     */
    public void run() {
        try {
            whiteboard.addContent(new Text(
                    Resource.getLabel("preparation_impression") + "...", Styles.TITLE_STYLE));
            whiteboard.addContent(new Text(
                    Resource.getLabel("preparation_projet") + "...", Styles.NORMAL_STYLE));
            
            // calculate the data print items
            List2<PrintItem<?>> dataList = new SmartList<PrintItem<?>>();

            // get the project print item
            dataList.add(ProjectUtils.getProject().getPrintItem(Project.ProjectPrintType.DATA));
            
            // Nothing has been changed yet, so an early return here has no state to restore.
            if (stopped.get()) return;

            // retrieve the graphics print shots
            GraphicsPrintShot[] printShots =
                getGraphicsPrintShotsForPrintable(ProjectUtils.getProject());
            
            if (stopped.get()) return;

            // update their image if they exist, create one otherwise
            Stage tempCurrentStage = ProjectUtils.getProject().getCurrentStage();
            // The project previews are refreshed with no current stage selected; the saved stage
            // is put back on every exit from this block.
            ProjectUtils.getProject().setCurrentStage(null);
            // If the project has no graphics print shot yet, one is created and registered with
            // the print shot manager, so later lookups with getGraphicsPrintShotsForPrintable find
            // it instead of creating another.
            if (printShots.length != 0) {
                for (GraphicsPrintShot printShot : printShots) {
                    printShot.updatePreviewImage();

                    // The current stage is restored before returning, because the project was left
                    // with no stage selected above.
                    if (stopped.get()) {
                        ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
                        return;
                    }
                }
            } else {
                GraphicsPrintShot printShot = new GraphicsPrintShot(ProjectUtils.getProject());
                MainFrame.getMainFrame().getPrintShotManager().add(printShot);
                printShots = new GraphicsPrintShot[] { printShot };

                if (stopped.get()) {
                    ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
                    return;
                }
            }
            // Normal path restore of the stage saved before the previews were refreshed.
            ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
            
            if (stopped.get()) return;

            // create the pages for these print shots
            GraphicsPage[] pages = new GraphicsPage[printShots.length];

            // One page per print shot, for example three shots for the project give three pages in
            // one graphics print item.
            for (int i = 0; i < pages.length; i++)
                pages[i] = new GraphicsPage(printShots[i]);
            
            if (stopped.get()) return;

            // get the graphics print item
            dataList.add(new GraphicsPrintItem(ProjectUtils.getProject(),
                    Resource.getLabel("graphique_projet"), pages));

            if (stopped.get()) return;
            
            // retrieves the staging map images
            List2<BufferedImage> stagingMapImages =
                new SmartList<BufferedImage>();

            // Saved again so that the stage loop can restore the user's selection after it changes
            // the current stage for each stage.
            tempCurrentStage = ProjectUtils.getProject().getCurrentStage();
            for (Stage stage : ProjectUtils.getProject().getStages()) {
                // The number shown is Tools.indexOf on the stage list plus one, substituted for
                // the %p placeholder of the label.
                whiteboard.addContent(new Text("    " +
                        Resource.getLabel("preparation_phase",
                                new String[] { "%p",
                                ((Integer)(Tools.indexOf(ProjectUtils.getProject().getStages(), stage) + 1)).toString() }) + "...",
                                Styles.NORMAL_STYLE));
                // The stage's data item is added before its situations' items, which keeps stage
                // and situation items grouped in dataList order.
                dataList.add(stage.getPrintItem(Stage.StagePrintType.DATA));
                // Making the stage current lets the renderer below draw the project as it stands
                // at this stage.
                ProjectUtils.getProject().setCurrentStage(stage);
                Situation tempCurrentSituation = stage.getCurrentSituation();
                // The staging map is drawn with NULL_SITUATION as the current situation; the
                // situation saved just above is restored after the situation loop or on any stop.
                stage.setCurrentSituation(SituationUtils.NULL_SITUATION);
                // Every staging map image has the default print shot dimensions and a
                // premultiplied ARGB pixel format.
                BufferedImage image = new BufferedImage(
                        GraphicsPrintShot.DEFAULT_GRAPHICS_DIMENSIONS.width,
                        GraphicsPrintShot.DEFAULT_GRAPHICS_DIMENSIONS.height,
                        BufferedImage.TYPE_INT_ARGB_PRE);
                Graphics2D g2d = image.createGraphics();
                
                // Generate isovalue for interstitial pressure
                if (stage.getHydraulicConditionType()==HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH
                        && stage.getMeshTriangleCount()>0 & stage.isIsovalueVisible()
                        && stage.getIsovalueTriangles().isEmpty()
                        && !stage.getIsovalueZoneMap().isEmptyButCalculated()
                        && !CompileIsovalueForInterstitialPressureMeshTask.isAlreadyCompiling()){ // We do not stack several isovalue compilations
                    // Isovalues are compiled synchronously only for a mesh pressure stage with
                    // triangles and visible isovalues whose isovalues are not yet computed, and
                    // only when no other isovalue compilation is running. The ProgressMonitor
                    // wraps the stop flag so the compilation can see a stop.
                    Common.getLogger().info("Generating isovalue for interstitial pressure mesh");
                    stage.compileIsovalue(new ProgressMonitor(stopped), whiteboard);
                }
                
                // The affine transform fits the project's graphical bounds into the default width
                // and height before the project is rendered into the image.
                new Renderer().setGraphics2D(g2d).setWidthAndHeight(
                        GraphicsPrintShot.DEFAULT_GRAPHICS_DIMENSIONS)
                        .setAffineTransform(GraphicalPanel.calculateAffineTransform(
                                        GraphicsPrintShot.DEFAULT_GRAPHICS_DIMENSIONS.width,
                                        GraphicsPrintShot.DEFAULT_GRAPHICS_DIMENSIONS.height,
                                        ProjectUtils.getProject().getGraphicalBounds(null)))
                        .setProject(ProjectUtils.getProject()).render();

                // The graphics context is released once rendering is done, while the image itself
                // is kept for the thumbnails.
                g2d.dispose();

                // Images are stored in stage loop order; the thumbnail step later pairs image i
                // with getStage(i).
                stagingMapImages.add(image);

                // Both the stage's situation and the project's stage are restored before leaving,
                // since both were changed for this stage.
                if (stopped.get()) {
                    stage.setCurrentSituation(tempCurrentSituation);
                    ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
                    return;
                }

                // add the data print items for the situations
                for (Situation situation : stage.getSituations()) {
                    // As for stages, the situation number is Tools.indexOf on the situation list
                    // plus one, substituted for %s.
                    whiteboard.addContent(new Text("        " +
                            Resource.getLabel("preparation_situation",
                                    new String[] { "%s",
                                    ((Integer)(Tools.indexOf(stage.getSituations(), situation) + 1)).toString() }) + "...",
                                    Styles.NORMAL_STYLE));
                    
                    // read the results if not already read
                    if (!situation.getStabilityResultManager().areResultsLoaded() &&
                            situation.getStabilityResultManager().resultFilesExist())
                        new SimpleDecodeResultTask(situation, false).setWhiteboard(whiteboard).run();

                    // The decode above, run only when results are not loaded but result files
                    // exist, ran synchronously on this thread and wrote to this task's whiteboard,
                    // so its results are available to the data item and to the results pass.
                    if (stopped.get()) {
                        stage.setCurrentSituation(tempCurrentSituation);
                        ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
                        return;
                    }

                    // Added after the optional decode so the situation's data item is built with
                    // any results just loaded.
                    dataList.add(situation.getPrintItem(Situation.SituationPrintType.DATA));

                    if (stopped.get()) {
                        stage.setCurrentSituation(tempCurrentSituation);
                        ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
                        return;
                    }

                    // update the current situation
                    stage.setCurrentSituation(situation);
                    
                    // retrieve the graphics print shots
                    printShots = getGraphicsPrintShotsForPrintable(situation);
                    
                    // update their image if they exist, create one otherwise
                    if (printShots.length != 0) {
                        // Each existing print shot of the situation is refreshed with that
                        // situation as the stage's current situation.
                        for (GraphicsPrintShot printShot : printShots) {
                            printShot.updatePreviewImage();

                            if (stopped.get()) {
                                stage.setCurrentSituation(tempCurrentSituation);
                                ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
                                return;
                            }
                        }
                    } else {
                        // As for the project, a new print shot is registered with the manager when
                        // the situation has none.
                        GraphicsPrintShot printShot = new GraphicsPrintShot(situation);
                        MainFrame.getMainFrame().getPrintShotManager().add(printShot);
                        printShots = new GraphicsPrintShot[] { printShot };

                        if (stopped.get()) {
                            stage.setCurrentSituation(tempCurrentSituation);
                            ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
                            return;
                        }
                    }

                    // create the pages for these print shots
                    pages = new GraphicsPage[printShots.length];

                    // Pages are rebuilt for this situation's print shots, replacing the array used
                    // for the project or for the previous situation.
                    for (int i = 0; i < pages.length; i++)
                        pages[i] = new GraphicsPage(printShots[i]);
                    
                    if (stopped.get()) {
                        stage.setCurrentSituation(tempCurrentSituation);
                        ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
                        return;
                    }

                    // add the corresponding print item
                    dataList.add(new GraphicsPrintItem(situation,
                            Resource.getLabel("graphique"), pages));
                    
                    // Same restore-then-return pattern as every stop check inside the stage loop.
                    if (stopped.get()) {
                        stage.setCurrentSituation(tempCurrentSituation);
                        ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
                        return;
                    }
                    
                }
                
                // The stage's own current situation is restored once all its situations are done;
                // the project's stage is restored after the whole stage loop.
                stage.setCurrentSituation(tempCurrentSituation);
            }
            ProjectUtils.getProject().setCurrentStage(tempCurrentStage);

            // From here on, the stop checks return without restoring anything, because the results
            // pass no longer changes the current stage or situation.
            whiteboard.addContent(new Text(
                    Resource.getLabel("preparation_results") + "...", Styles.NORMAL_STYLE));
            
            // calculate the results print items
            List2<PrintItem<?>> resultsList = new SmartList<PrintItem<?>>();

            // Only situations with loaded stability results contribute results items, including
            // those decoded during the data pass.
            for (Stage stage : ProjectUtils.getProject().getStages())
                for (Situation situation : stage.getSituations())
                    if (situation.getStabilityResultManager().areResultsLoaded()) {

                        // The by-failure-surface item is always the first results item for a
                        // situation.
                        resultsList.add(situation.getPrintItem(
                                Situation.SituationPrintType.RESULTS_BY_FAILURE_SURFACE));
                        
                        if (stopped.get()) return;

                        // read the reinforcement stresses of the critical failure surface if not already read
                        FailureSurface criticalFailureSurface =
                            situation.getStabilityResultManager().getCriticalFailureSurface();
                        // The critical surface's reinforcement stresses are decoded at most once
                        // here, only when a critical surface exists and its stresses are not
                        // already read.
                        if (criticalFailureSurface != null && !criticalFailureSurface.areReinforcementStressesRead())
                            new DecodeReinforcementStressTask(situation, false,
                                    criticalFailureSurface.getSurfaceNumber(),
                                    criticalFailureSurface).setWhiteboard(whiteboard).run();
                        
                        if (stopped.get()) return;

                        // the result print item by reinforcement is not printed in LT mode
                        if (!Launcher.isLtMode())
                            resultsList.add(situation.getPrintItem(
                                    Situation.SituationPrintType.RESULTS_BY_REINFORCEMENTS));

                        if (stopped.get()) return;

                        // For any method other than yield design, the critical surface is treated
                        // as a sliced surface, its slices are decoded if not yet read, and a
                        // by-slice item is added.
                        if (situation.getCalculationMethod() != CalculationMethod.YIELD_DESIGN) {
                            SlicedFailureSurface criticalSlicedFailureSurface =
                                (SlicedFailureSurface)criticalFailureSurface;
                            
                            // read slices for various tables
                            if (criticalSlicedFailureSurface != null && !criticalSlicedFailureSurface.areSlicesRead())
                                new DecodeSliceTask(situation, false,
                                        criticalSlicedFailureSurface.getSurfaceNumber(),
                                        criticalSlicedFailureSurface).setWhiteboard(whiteboard).run();
                            
                            if (stopped.get()) return;
                            
                            resultsList.add(situation.getPrintItem(
                                    Situation.SituationPrintType.RESULTS_BY_SLICE));
                            
                            if (stopped.get()) return;
                            
                        }

                    }

            // retrieves the thumbnails
            List2<ThumbnailBlock> pictureBlocks =
                new SmartList<ThumbnailBlock>();

            // Thumbnails are built only when the project has stages; index i is used both for the
            // image list and for getStage(i) to fill %s1 with i plus one and %s2 with the stage
            // name, for example the first stage gives number 1.
            if (ProjectUtils.getProject().getStageCount() > 0) {
                for (int i=0 ; i<stagingMapImages.size() ; i++) {
                    pictureBlocks.add(new ThumbnailBlock(
                            Resource.getLabel("phase_numero_nom",
                                    new String[] { "%s1", ((Integer)(i+1)).toString(),
                                    "%s2", ProjectUtils.getProject().getStage(i).getName() }),
                                    stagingMapImages.get(i)));

                    if (stopped.get()) return;
                }

                // add the thumbnails print item
                dataList.add(new StagingMapPrintItem(ProjectUtils.getProject(),
                        Resource.getLabel("schemas_de_phasage"),
                        PageUtils.layoutThumbnailsPageBlocks(ProjectUtils.getProject(),
                                pictureBlocks, 0, "schemas_de_phasage")));

                // The staging map item goes last in dataList, after all stage and situation items.
                if (stopped.get()) return;
            }
            
            // update the data items
            dataPrintItems = dataList.toArray(new PrintItem[dataList.size()]);
            
            // update the results items
            resultsPrintItems = resultsList.toArray(new PrintItem[resultsList.size()]);
        } catch (Exception e) {
            // On any exception the error text is shown and both arrays stay as they were, null on
            // a first run.
            whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            e.printStackTrace();
            onError = true;
        }

        // Reached only by a run that was not stopped, because every early return inside the try
        // skips this line.
        finished = true;
    }

    public void updateMessages() {}

    /**
     * Returns the graphics print shots whose printable is this exact object, compared by
     * reference, in the order the print shot manager lists them; the array is empty when there are
     * none.
     */
    public static GraphicsPrintShot[] getGraphicsPrintShotsForPrintable(Printable<?> printable) {
        List2<GraphicsPrintShot> graphicsPrintShots =
            new SmartList<GraphicsPrintShot>();

        for (PrintShot printShot :
            MainFrame.getMainFrame().getPrintShotManager().getPrintShots()) {
            // only add Printable graphical print shots
            if (printShot instanceof GraphicsPrintShot && printShot.getPrintable() == printable)
                graphicsPrintShots.add((GraphicsPrintShot)printShot);
        }

        return graphicsPrintShots.toArray(new GraphicsPrintShot[graphicsPrintShots.size()]);
    }
}
