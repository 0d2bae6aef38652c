/*
 * Builds print items for a project, a stage or a situation by turning model values into rows of
 * string cells and handing each table to PageUtils.layoutTablePages, which spreads it over pages.
 * Each row is a String array whose cells line up with a header array, and numeric cells go through
 * the shared formatter F3. The project method lays out up to three tables (general settings, soil
 * layers, points) and joins their pages in that order. The stage and situation methods each lay
 * out one table; for a situation, the print type chooses the part name, the headers and the rows.
 */
package evrilio.talren.gui.print.printitem;

import javax.swing.table.TableModel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.Point;
import evrilio.talren.business.Project;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.gui.print.page.Page;
import evrilio.talren.gui.print.page.PageUtils;
import evrilio.talren.gui.tablemodel.StressTableModel;

/**
 * Éléments d'impression des données et des résultats du modèle, mis en tableaux sur des pages à la
 * française.
 */
public final class ModelPrintItems {

    /**
     * The same formatter is used for every numeric cell, so all tables show numbers alike.
     */
    private static final Formatter F3 = GUIFactory.DECIMAL_FORMATTER_000;

    /**
     * Holds only static factories; no instance is ever made.
     */
    private ModelPrintItems() {
    }

    /**
     * Données d'un projet : réglages généraux, couches de sol, points.
     * @param project le projet
     * @return l'élément d'impression
     */
    public static PrintItem<Project> project(Project project) {
        // One title is reused for the pages of all three tables, so they print as one part.
        final String title = Resource.getLabel("projet") + " : " + project.getCalculationTitle();
        // Always holds four rows, so the general table is laid out even for a project with no
        // layers and no points.
        final List2<String[]> general = new SmartList<>();
        general.add(new String[] { Resource.getLabel("projet"), project.getCalculationTitle() });
        general.add(new String[] { Resource.getLabel("systeme_unites"), project.getUnitSystem().getForceUnitString() + ", " + project.getUnitSystem().getPressureUnitString() });
        general.add(new String[] { Resource.getLabel("type_calcul_stabilite"), String.valueOf(project.getStabilityCalculationType()) });
        general.add(new String[] { Resource.getLabel("phases"), String.valueOf(project.getStages().size()) });
        final List2<String[]> soilLayers = new SmartList<>();
        for (SoilLayer soilLayer : project.getSoilLayers()) {
            // Cell order must match the four soil-layer headers passed below: name, volumic
            // weight, cohesion, friction angle.
            soilLayers.add(new String[] { soilLayer.getName(), F3.format(soilLayer.getVolumicWeight()), F3.format(soilLayer.getCohesion()), F3.format(soilLayer.getFrictionAngle()) });
        }
        final List2<String[]> points = new SmartList<>();
        for (Point point : project.getPoints()) {
            points.add(new String[] { point.getName(), F3.format(point.getX()), F3.format(point.getY()) });
        }
        // Copied into a SmartList so that the later tables' pages can be appended after the
        // general pages.
        final List2<Page> pages = new SmartList<>(PageUtils.layoutTablePages(project, title, nameValueHeaders(), general));
        // An empty table is skipped, so no page is printed with headers only.
        if (!soilLayers.isEmpty()) {
            pages.addAll(new SmartList<>(PageUtils.layoutTablePages(project, title, new String[] { Resource.getLabel("couche"), Resource.getLabel("poids_volumique_sol"),
                Resource.getLabel("cohesion_sol"), Resource.getLabel("angle_frottement_sol") }, soilLayers)));
        }
        if (!points.isEmpty()) {
            pages.addAll(new SmartList<>(PageUtils.layoutTablePages(project, title, new String[] { Resource.getLabel("point"), Resource.getLabel("x"), Resource.getLabel("y") }, points)));
        }
        return new PrintItem<>(project, Resource.getLabel("donnees"), pages.toArray(new Page[pages.size()]));
    }

    /**
     * Données d'une phase : conditions hydrauliques, situations, surcharges et renforcements actifs.
     * @param stage la phase
     * @return l'élément d'impression
     */
    public static PrintItem<Stage> stage(Stage stage) {
        // Loads and reinforcements are listed at project level; the stage only says, by signature,
        // which of them are enabled.
        final Project project = stage.getProject();
        final List2<String[]> rows = new SmartList<>();
        rows.add(new String[] { Resource.getLabel("phase"), stage.getName() });
        rows.add(new String[] { Resource.getLabel("conditions_hydrauliques"), String.valueOf(stage.getHydraulicConditionType()) });
        rows.add(new String[] { Resource.getLabel("situations"), String.valueOf(stage.getSituationCount()) });
        // One row per enabled item, in project order; a stage with none enabled prints just its
        // first three rows.
        for (CompiledLoad load : project.getCompiledLoads()) {
            if (stage.isLoadEnabled(load.getSignature())) {
                rows.add(new String[] { Resource.getLabel("surcharge_active"), load.getName() });
            }
        }
        for (CompiledReinforcement reinforcement : project.getCompiledReinforcements()) {
            if (stage.isReinforcementEnabled(reinforcement.getSignature())) {
                rows.add(new String[] { Resource.getLabel("renforcement_actif"), reinforcement.getName() });
            }
        }
        return new PrintItem<>(stage, Resource.getLabel("donnees"),
                PageUtils.layoutTablePages(stage, Resource.getLabel("phase") + " : " + stage.getName(), nameValueHeaders(), rows));
    }

    /**
     * Données ou résultats d'une situation.
     * @param situation la situation
     * @param printType la partie imprimée
     * @return l'élément d'impression
     */
    public static PrintItem<Situation> situation(Situation situation, Situation.SituationPrintType printType) {
        // Gives, for example, "Phase S1 – Situation A", using an en dash as separator.
        final String title = Resource.getLabel("phase") + " " + situation.getStage().getName() + " \u2013 " + Resource.getLabel("situation") + " " + situation.getName();
        final StabilityResultManager results = situation.getStabilityResultManager();
        // May be null; it is compared by identity below and checked before use in the critical
        // cases.
        final FailureSurface critical = results.getCriticalFailureSurface();
        final List2<String[]> rows = new SmartList<>();
        final String[] headers;
        final String name;
        // Each branch assigns name and headers exactly once; the default branch handles every
        // other print type as the critical-surface summary.
        switch (printType) {
        case DATA:
            name = Resource.getLabel("donnees");
            headers = nameValueHeaders();
            rows.add(new String[] { Resource.getLabel("situation"), situation.getName() });
            rows.add(new String[] { Resource.getLabel("methode_calcul_situation"), String.valueOf(situation.getCalculationMethod()) });
            rows.add(new String[] { Resource.getLabel("type_surface_rupture"), String.valueOf(situation.getFailureSurfaceType()) });
            rows.add(new String[] { Resource.getLabel("jeu_coefficients"), situation.getSafetyFactorSet() == null ? "-" : situation.getSafetyFactorSet().getName() });
            break;
        case RESULTS_BY_FAILURE_SURFACE:
            name = Resource.getLabel("resultats_par_surface");
            headers = new String[] { Resource.getLabel("numero_surface"), Resource.getLabel("f_sol"), Resource.getLabel("f_surch"), Resource.getLabel("f_total") };
            for (FailureSurface surface : results.getFailureSurfaces()) {
                // The critical surface is marked by a "* " prefix, for example "* 12".
                rows.add(new String[] { (surface == critical ? "* " : "") + surface.getSurfaceNumber(), F3.format(surface.getSoilF()), F3.format(surface.getLoadF()), F3.format(surface.getTotalF()) });
            }
            break;
        case RESULTS_BY_REINFORCEMENTS:
            name = Resource.getLabel("resultats_par_renforcement");
            // Headers are read from the stress table model, so the printed columns match that
            // model's columns.
            final TableModel stresses = new StressTableModel(situation);
            headers = new String[stresses.getColumnCount()];
            for (int column = 0; column < headers.length; column++) {
                headers[column] = stresses.getColumnName(column);
            }
            // Lignes de la surface critique : le tableau donne une ligne par renforcement actif et par surface
            if (critical != null && critical.areReinforcementStressesRead() && results.getFailureSurfaceCount() > 0) {
                // Expects rows split evenly by surface: with 30 rows and 10 surfaces, perSurface
                // is 3, and a critical surface at index 4 gives rows 12 to 14. Integer division
                // drops any leftover rows.
                final int perSurface = stresses.getRowCount() / results.getFailureSurfaceCount();
                final int first = results.getFailureSurfaces().indexOf2(critical) * perSurface;
                // When first is negative, the row >= 0 test ends the loop at once and no row is
                // added.
                for (int row = first; row >= 0 && row < first + perSurface; row++) {
                    final String[] cells = new String[headers.length];
                    for (int column = 0; column < headers.length; column++) {
                        final Object value = stresses.getValueAt(row, column);
                        // Double values are formatted; any other value goes through
                        // String.valueOf, so a null cell prints as "null".
                        cells[column] = value instanceof Double number ? F3.format(number) : String.valueOf(value);
                    }
                    rows.add(cells);
                }
            }
            break;
        default:
            name = Resource.getLabel("surface_critique");
            headers = nameValueHeaders();
            // With no critical surface, the table keeps its headers but has no rows.
            if (critical != null) {
                rows.add(new String[] { Resource.getLabel("numero_surface"), String.valueOf(critical.getSurfaceNumber()) });
                rows.add(new String[] { Resource.getLabel("f_total"), F3.format(critical.getTotalF()) });
                // Lambda and mu rows exist only for sliced failure surfaces.
                if (critical instanceof SlicedFailureSurface sliced) {
                    rows.add(new String[] { Resource.getLabel("lambda"), F3.format(sliced.getLambda()) });
                    rows.add(new String[] { Resource.getLabel("mu"), F3.format(sliced.getMu()) });
                }
            }
        }
        // The page title adds the part name, for example "Phase S1 – Situation A – " followed by
        // the results label.
        return new PrintItem<>(situation, name, PageUtils.layoutTablePages(situation, title + " \u2013 " + name, headers, rows));
    }

    /**
     * Two-column headers shared by the general, stage, situation-data and critical-surface tables;
     * a fresh array is built on each call.
     */
    private static String[] nameValueHeaders() {
        return new String[] { Resource.getLabel("nom"), Resource.getLabel("valeur") };
    }
}
