package evrilio.talren.gui.propertypanel;

import evrilio.common.List2;
import evrilio.common.Nameable;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.Point;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.wizard.FieldWorker;
import evrilio.talren.gui.wizard.ImportMessage;
import evrilio.talren.gui.wizard.ImportReport;
import evrilio.talren.gui.wizard.ImportWorker;

/**
 * Import de segments de la géométrie (presse-papiers ou fichier texte) : une ligne par segment, son nom et les noms
 * de ses deux points, qui doivent exister. Une ligne sans nom, ou d'un nom déjà pris, prend le premier numéro libre ;
 * une ligne incomplète, un point inconnu, des points confondus, un segment qui existe déjà ou qui en coupe un autre
 * sont rapportés et la ligne n'est pas importée. Les segments importés (et, s'ils remplacent les segments existants,
 * la suppression de ceux-ci) forment une seule édition annulable.
 */
class SegmentImportWorker implements ImportWorker<SegmentImportWorker.SegmentRow> {

    private final Project project = ProjectUtils.getProject();
    private final List2<Segment> importedSegments = new SmartList<>();
    private boolean replace;
    private int rowCount;

    @Override
    public boolean objectsExist() {
        return project.getSegmentCount() > 0;
    }

    @Override
    public void removeObjects(final ImportReport importReport) {
        // Nothing is deleted here. The flag makes the checks ignore existing segments, and their
        // deletion joins the single edit made at the end.
        replace = true;
    }

    @Override
    public SegmentRow createObject(final ImportReport importReport) {
        // Rows are numbered from 1 in reading order and named by that number in messages.
        return new SegmentRow(++rowCount);
    }

    @Override
    public void addObject(final SegmentRow row, final ImportReport importReport) {
        // Blank point names are reported as an incomplete row before any point lookup.
        if (row.point1.isEmpty() || row.point2.isEmpty()) {
            importReport.addImportMessage(PointImportWorker.incompleteRowMessage(row));
            return;
        }
        final Point point1 = findPoint(row.point1);
        final Point point2 = findPoint(row.point2);
        if (point1 == null || point2 == null) {
            // Only one unknown point is reported; the first one is preferred when both are
            // missing.
            importReport.addImportMessage(new UnknownPointMessage(point1 == null ? row.point1 : row.point2));
            return;
        }
        // A row is checked against the segments already imported in this run. Existing segments
        // are added unless they are being replaced.
        final List2<Segment> segments = new SmartList<>(importedSegments);
        if (!replace) {
            segments.addAll(project.getSegments());
        }
        final ImportMessage message = GeometryPropertyPanel.checkSegment(point1, point2, segments, Point::getPoint2D);
        if (message != null) {
            importReport.addImportMessage(message);
            return;
        }
        // An empty name, or one already taken, is replaced by the next free name. That name is
        // computed from the same list the row was checked against.
        final boolean nameTaken = segments.stream().anyMatch(segment -> segment.getName().equals(row.name));
        importedSegments.add(new StandardSegment(project, row.name.isEmpty() || nameTaken
                ? GeometryPropertyPanel.nextName(segments.stream().map(Segment::getName).toList()) : row.name, point1, point2));
    }

    private Point findPoint(final String name) {
        return project.getPoints().stream().filter(point -> point.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public void finalizeImport(final ImportReport importReport) {
        // No edit is made when nothing changes. Replacing with no valid row still yields an edit
        // that deletes the existing segments.
        if (replace || !importedSegments.isEmpty()) {
            MainFrame.getMainFrame().getUndoManager().addEdit(GeometryPropertyPanel.createGeometryEdit(new SmartList<>(),
                    replace ? project.getSegments() : new SmartList<>(), new SmartList<>(), importedSegments,
                    Resource.getLabel("importer_segments_tip")).doo());
        }
        MainFrame.getMainFrame().updateAll();
    }

    @SuppressWarnings("unchecked")
    @Override
    public FieldWorker<SegmentRow>[] getFieldWorkers() {
        // The field order is name, first point, second point.
        return new FieldWorker[] {PointImportWorker.textWorker("nom", (SegmentRow row, String name) -> row.name = name),
            PointImportWorker.textWorker("point_1", (SegmentRow row, String name) -> row.point1 = name),
            PointImportWorker.textWorker("point_2", (SegmentRow row, String name) -> row.point2 = name)};
    }

    /** Ligne importée d'un segment, nommée par son numéro ; ses textes restent vides tant qu'ils manquent. */
    static class SegmentRow implements Nameable {
        private final int number;
        private String name = "";
        private String point1 = "";
        private String point2 = "";

        private SegmentRow(final int number) {
            this.number = number;
        }

        @Override
        public String getName() {
            // This is the row's label for messages, built from its number, not the imported
            // segment name.
            return Resource.getLabel("numero") + " " + number;
        }
    }
}
