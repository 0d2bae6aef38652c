package evrilio.talren.gui.propertypanel;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.ObjDoubleConsumer;

import evrilio.common.Formatter;
import evrilio.common.List2;
import evrilio.common.Nameable;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Point;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.wizard.FieldWorker;
import evrilio.talren.gui.wizard.ImportMessage;
import evrilio.talren.gui.wizard.ImportReport;
import evrilio.talren.gui.wizard.ImportWorker;
import evrilio.talren.gui.wizard.NumberFieldWorker;

/**
 * Import de points de la géométrie (presse-papiers ou fichier texte) : une ligne par point, nom, X et Y. Une ligne
 * sans nom prend le premier numéro libre ; une ligne incomplète, un nom déjà pris ou un point confondu avec un autre
 * sont rapportés et la ligne n'est pas importée. Les points importés (et, s'ils remplacent les points existants, la
 * suppression de ceux-ci et de leurs segments) forment une seule édition annulable.
 */
class PointImportWorker implements ImportWorker<PointImportWorker.PointRow> {

    /**
     * The project is captured once, when the worker is created. All rows are checked against and
     * added to that project.
     */
    private final Project project = ProjectUtils.getProject();
    private final List2<Point> importedPoints = new SmartList<>();
    private boolean replace;
    private int rowCount;

    @Override
    public boolean objectsExist() {
        return project.getPointCount() > 0;
    }

    @Override
    public void removeObjects(final ImportReport importReport) {
        // Nothing is deleted here. The flag defers the deletion to finalizeImport so it joins the
        // same undoable edit as the new points.
        replace = true;
    }

    @Override
    public PointRow createObject(final ImportReport importReport) {
        // Numbers start at 1 and count every row created, including rows later rejected.
        return new PointRow(++rowCount);
    }

    @Override
    public void addObject(final PointRow row, final ImportReport importReport) {
        // NaN means the X or Y column was never set for this row.
        if (Double.isNaN(row.x) || Double.isNaN(row.y)) {
            importReport.addImportMessage(incompleteRowMessage(row));
            return;
        }
        // Each row is checked against the points already accepted from this import. Existing
        // project points are added to the check only when they are kept, because replaced points
        // are going away.
        final List2<Point> points = new SmartList<>(importedPoints);
        if (!replace) {
            points.addAll(project.getPoints());
        }
        // An empty name, including one that was only spaces before trimming, takes the next free
        // name among those same points.
        final String name = row.name.isEmpty() ? GeometryPropertyPanel.nextName(points.stream().map(Point::getName).toList()) : row.name;
        // The name is checked first. The location check runs only when the name is free, so each
        // rejected row reports a single message.
        ImportMessage message = points.stream().anyMatch(point -> point.getName().equals(name)) ? new SamePointsMessage(name) : null;
        if (message == null) {
            message = GeometryPropertyPanel.checkPointLocation(null, name, row.x, row.y, points);
        }
        if (message != null) {
            importReport.addImportMessage(message);
        } else {
            importedPoints.add(new StandardPoint(project, name, row.x, row.y));
        }
    }

    @Override
    public void finalizeImport(final ImportReport importReport) {
        // A replace with no accepted rows still records an edit that removes the old points and
        // their segments. An import that adds nothing and replaces nothing records no edit.
        if (replace || !importedPoints.isEmpty()) {
            MainFrame.getMainFrame().getUndoManager().addEdit(GeometryPropertyPanel.createGeometryEdit(
                    replace ? project.getPoints() : new SmartList<>(), new SmartList<>(), importedPoints, new SmartList<>(),
                    Resource.getLabel("importer_points_tip")).doo());
        }
        // The window is refreshed even when no edit was recorded.
        MainFrame.getMainFrame().updateAll();
    }

    @SuppressWarnings("unchecked")
    @Override
    public FieldWorker<PointRow>[] getFieldWorkers() {
        // Columns are, in order, name, X and Y.
        return new FieldWorker[] {textWorker("nom", (PointRow row, String name) -> row.name = name),
            lengthWorker("x", (PointRow row, double x) -> row.x = x), lengthWorker("y", (PointRow row, double y) -> row.y = y)};
    }

    /**
     * @param row ligne importée
     * @return le message d'une ligne incomplète, qui n'est pas importée
     */
    static ImportMessage incompleteRowMessage(final Nameable row) {
        // The message names the row by its number label, not by the name read from the file.
        return () -> Resource.getLabel("ligne_incomplete_ignoree", "%e", row.getName());
    }

    /**
     * Crée le champ importé d'un texte.
     *
     * @param <R> type des lignes importées
     * @param labelKey clé du nom du champ
     * @param setter écrit le texte dans une ligne
     * @return le champ
     */
    static <R extends Nameable> FieldWorker<R> textWorker(final String labelKey, final BiConsumer<R, String> setter) {
        return new FieldWorker<R>() {
            @Override
            public String getName() {
                return Resource.getLabel(labelKey);
            }

            @Override
            public String formatValue(final String value, final Unit unit) {
                return value;
            }

            @Override
            public R setValueOnObject(final String value, final Unit unit, final R object, final ImportReport importReport) {
                // The text is trimmed before it is stored, so a blank cell counts as an empty
                // name.
                setter.accept(object, value.trim());
                return object;
            }

            @Override
            public Sequence<Unit> getAvailableSourceUnits() {
                return new SmartList<Unit>().add2(Units.NO_UNIT);
            }

            @Override
            public Unit getDefaultSourceUnit() {
                return Units.NO_UNIT;
            }

            @Override
            public Function<Unit, String> getSourceUnitPresenter() {
                return Unit::getRawUnit;
            }
        };
    }

    /**
     * Crée le champ importé d'une longueur (m).
     *
     * @param <R> type des lignes importées
     * @param labelKey clé du nom du champ
     * @param setter écrit la longueur dans une ligne
     * @return le champ
     */
    static <R extends Nameable> FieldWorker<R> lengthWorker(final String labelKey, final ObjDoubleConsumer<R> setter) {
        return new NumberFieldWorker<R>() {
            @Override
            public String getName() {
                return Resource.getLabel(labelKey);
            }

            @Override
            protected Formatter getFormatter(final Unit unit) {
                return PropertyPanel.METER_FORMATTER;
            }

            @Override
            protected R setValueOnObject(final double value, final Unit unit, final R row, final ImportReport importReport) {
                setter.accept(row, value);
                return row;
            }

            @Override
            public Sequence<Unit> getAvailableSourceUnits() {
                // Only metres are offered, so values are stored as they are read, with no
                // conversion.
                return new SmartList<Unit>().add2(Units.METER);
            }

            @Override
            public Unit getDefaultSourceUnit() {
                return Units.METER;
            }

            @Override
            public Function<Unit, String> getSourceUnitPresenter() {
                return Unit::getRawUnit;
            }
        };
    }

    /** Ligne importée d'un point, nommée par son numéro ; NaN tant qu'une coordonnée manque. */
    static class PointRow implements Nameable {
        private final int number;
        private String name = "";
        private double x = Double.NaN;
        private double y = Double.NaN;

        private PointRow(final int number) {
            this.number = number;
        }

        @Override
        public String getName() {
            // This returns the row's number label, not the imported name field.
            return Resource.getLabel("numero") + " " + number;
        }
    }
}
