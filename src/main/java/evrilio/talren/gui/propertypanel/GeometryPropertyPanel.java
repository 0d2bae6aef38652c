/*
 * Shows the current project's points and segments in two tables, each with entry fields and
 * buttons to add, delete and import. Every change is checked first: new point names must be
 * unused, points must stay apart, and segments must not duplicate or cross others. It is then run
 * through perform, which does a GeometryEdit or ValueEdit, records it in the main frame's undo
 * manager and refreshes the window. update re-reads the project into both tables, rebuilds the
 * endpoint lists when the point list changed and proposes a free point name. The static helpers
 * take the project from ProjectUtils rather than from the panel.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.common.model.DynamicDirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.Point;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.FileChooserType;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.GeometryEdit;
import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.undo.ValueEdit;
import evrilio.talren.gui.wizard.ClipboardImportWizard;
import evrilio.talren.gui.wizard.ImportMessage;
import evrilio.talren.gui.wizard.ImportWorker;
import evrilio.talren.gui.wizard.TXTImportWizard;

/**
 * Volet de la géométrie du projet : le tableau de ses points (nom, X, Y, modifiables), celui de ses segments (nom,
 * point 1, point 2), l'ajout et la suppression des uns et des autres, et leur import depuis le presse-papiers ou un
 * fichier texte. Chaque changement est une édition annulable, après laquelle le projet est polygonisé à nouveau.
 */
public class GeometryPropertyPanel extends AbstractPropertyPanel {

    private static final long serialVersionUID = 1L;

    /** Distance en deçà de laquelle deux points sont confondus (m). */
    private static final double SAME_POINT_TOLERANCE = 1e-6;

    /**
     * Both table models read the project on every call and hold no rows of their own, so firing a
     * data change is enough to show new geometry.
     */
    private final PointTableModel pointTableModel = new PointTableModel();
    private final XTable pointTable = new XTable(pointTableModel);
    private final SegmentTableModel segmentTableModel = new SegmentTableModel();
    private final XTable segmentTable = new XTable(segmentTableModel);
    private final JTextField pointNameField = new JTextField();
    private final JTextField pointXField = new JTextField();
    private final JTextField pointYField = new JTextField();
    /**
     * Their models are rebuilt from pointChoices in update whenever the project's point list
     * changes.
     */
    private final JComboBox<Point> point1ComboBox = new JComboBox<>();
    private final JComboBox<Point> point2ComboBox = new JComboBox<>();
    /** Points proposés dans les listes des extrémités des segments. */
    private final List2<Point> pointChoices = new SmartList<>();

    /** Constructeur. */
    public GeometryPropertyPanel() {
        // The unit is read once here, so the entry-field labels keep the unit in force when the
        // panel was built.
        final String lengthUnit = project.getUnitSystem().getLengthUnitString();

        // Columns 1 and 2 report Double.class, so this editor and the formatted renderer apply to
        // X and Y only.
        pointTable.setDefaultEditor(Double.class, new SmartCellEditor());
        pointTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(pointTableModel));
        // The key is not Tab, so Enter and Shift+Enter step down the columns to the next or
        // previous editable cell. The action registers itself in the table's input and action maps
        // when built, so the object need not be kept.
        new EditableCellFocusAction(pointTable, KeyStroke.getKeyStroke("ENTER"));
        new EditableCellFocusAction(pointTable, KeyStroke.getKeyStroke("shift ENTER"));
        // The selected row is -1 when nothing is selected, and it can be past the last point while
        // rows are being removed, hence the bounds check before asking the project for the point.
        pointTable.getSelectionModel().addListSelectionListener(event -> {
            if (pointTable.getSelectedRow() >= 0 && pointTable.getSelectedRow() < project.getPointCount()) {
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(project.getPoint(pointTable.getSelectedRow()));
            }
        });
        final JButton addPointButton = GUIFactory.createButton(Image.getIcon("add_icon.png"), Resource.getLabel("bouton_ajouter_tip"));
        addPointButton.addActionListener(event -> addPoint());
        final JButton deletePointButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"),
                Resource.getLabel("bouton_supprimer_tip"));
        deletePointButton.addActionListener(event -> deletePoints());
        // A constructor reference is passed so that each import builds a fresh worker.
        final JButton importPointsButton = createImportButton(Resource.getLabel("importer_points_tip"), PointImportWorker::new);
        final JPanel pointEntryPanel = new JPanel(new BorderLayout());
        final JPanel pointFieldsPanel = new JPanel(new GridLayout(0, 2, 5, 3));
        StagePropertyPanel.addRow(pointFieldsPanel, Resource.getLabel("nom"), pointNameField);
        StagePropertyPanel.addRow(pointFieldsPanel, Resource.getLabel("x_m", "%m", lengthUnit), pointXField);
        StagePropertyPanel.addRow(pointFieldsPanel, Resource.getLabel("y_m", "%m", lengthUnit), pointYField);
        pointEntryPanel.add(pointFieldsPanel, BorderLayout.CENTER);
        pointEntryPanel.add(createButtonsPanel(addPointButton, deletePointButton, importPointsButton), BorderLayout.SOUTH);
        // Enter in the Y field adds the point, so name, X, Y then Enter enters one point without
        // the mouse.
        pointYField.addActionListener(event -> addPoint());

        segmentTable.getSelectionModel().addListSelectionListener(event -> {
            if (segmentTable.getSelectedRow() >= 0 && segmentTable.getSelectedRow() < project.getSegmentCount()) {
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(project.getSegment(segmentTable.getSelectedRow()));
            }
        });
        // The lists hold Point objects, so a renderer is needed to show their names.
        point1ComboBox.setRenderer(PropertyPanelUtils.createNameRenderer());
        point2ComboBox.setRenderer(PropertyPanelUtils.createNameRenderer());
        final JButton addSegmentButton = GUIFactory.createButton(Image.getIcon("add_icon.png"), Resource.getLabel("ajouter_segment_tip"));
        addSegmentButton.addActionListener(event -> addSegment());
        final JButton deleteSegmentButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"),
                Resource.getLabel("supprimer_segment_tip"));
        deleteSegmentButton.addActionListener(event -> deleteSegments());
        final JButton importSegmentsButton = createImportButton(Resource.getLabel("importer_segments_tip"), SegmentImportWorker::new);
        final JPanel segmentEntryPanel = new JPanel(new BorderLayout());
        final JPanel segmentFieldsPanel = new JPanel(new GridLayout(0, 2, 5, 3));
        StagePropertyPanel.addRow(segmentFieldsPanel, Resource.getLabel("point_1"), point1ComboBox);
        StagePropertyPanel.addRow(segmentFieldsPanel, Resource.getLabel("point_2"), point2ComboBox);
        segmentEntryPanel.add(segmentFieldsPanel, BorderLayout.CENTER);
        segmentEntryPanel.add(createButtonsPanel(addSegmentButton, deleteSegmentButton, importSegmentsButton), BorderLayout.SOUTH);

        // Two equal rows: points above, segments below.
        final JPanel tablesPanel = new JPanel(new GridLayout(2, 1, 3, 3));
        tablesPanel.add(createTablePanel(pointTable, pointEntryPanel, Resource.getLabel("points")));
        tablesPanel.add(createTablePanel(segmentTable, segmentEntryPanel, Resource.getLabel("segments")));
        add(PropertyPanelUtils.createVerticalScrollPane(tablesPanel), BorderLayout.CENTER);
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("geometrie")));
        // Fills the tables, the endpoint lists and a proposed point name before the panel is first
        // shown.
        update();
    }

    private static JPanel createButtonsPanel(final JButton... buttons) {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 2));
        for (final JButton button : buttons) {
            panel.add(button);
        }
        return panel;
    }

    private static JPanel createTablePanel(final XTable table, final JPanel entryPanel, final String title) {
        // Columns stay in model order, so the view column index given to the models and to
        // EditableCellFocusAction is the model column.
        table.getTableHeader().setReorderingAllowed(false);
        // The table fills the whole viewport even when it has few or no rows.
        table.setFillsViewportHeight(true);
        final JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(200, 120));
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.add(entryPanel, BorderLayout.SOUTH);
        panel.setBorder(BorderFactory.createTitledBorder(title));
        return panel;
    }

    /** Bouton qui propose l'import depuis le presse-papiers ou depuis un fichier texte. */
    private JButton createImportButton(final String tooltip, final Supplier<ImportWorker<?>> workerCreator) {
        // The popup is rebuilt on each click and shown just below the button, at y equal to its
        // height.
        final JButton button = GUIFactory.createButton(Image.getIcon("general_import_icon.png"), tooltip);
        button.addActionListener(event -> {
            final JPopupMenu popupMenu = new JPopupMenu();
            final JMenuItem clipboardItem = new JMenuItem(Resource.getLabel("importer_diagramme_depuis_presse_papiers"),
                    Image.getIcon("import_from_clipboard_icon.png"));
            clipboardItem.addActionListener(e -> new ClipboardImportWizard<>(workerCreator.get()));
            popupMenu.add(clipboardItem);
            final JMenuItem textItem = new JMenuItem(Resource.getLabel("importer_diagramme_depuis_txt"),
                    Image.getIcon("import_from_text_icon.png"));
            textItem.addActionListener(e -> {
                // With no directory recorded, the chooser gets a null start directory.
                final String directory = Config.getConfig().getLastDirectoryUsed();
                final File file = new FileChooser(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_fichier"),
                        FileChooserType.OPEN_DIALOG, directory == null ? null : new File(directory),
                        new TalrenFileFilter[] {TalrenFileFilter.TXT_FILE_FILTER}, TalrenFileFilter.TXT_FILE_FILTER).getSelectedFile();
                // A null file means the dialog was closed without a choice, so no wizard is
                // started.
                if (file != null) {
                    new TXTImportWizard<>(workerCreator.get(), file);
                }
            });
            popupMenu.add(textItem);
            popupMenu.show(button, 0, button.getHeight());
        });
        return button;
    }

    /** Ajoute le point saisi (nom, X, Y), refusé si son nom est pris ou s'il est confondu avec un autre point. */
    private void addPoint() {
        final String name = pointNameField.getText().trim();
        final double x = GraphicalPanel.smartParseDouble(pointXField.getText());
        final double y = GraphicalPanel.smartParseDouble(pointYField.getText());
        // An empty name or a NaN coordinate makes the method return without any message.
        if (name.isEmpty() || Double.isNaN(x) || Double.isNaN(y)) {
            return;
        }
        // The name is checked first. A new point passes null to checkPointLocation, which then
        // checks only its distance to existing points.
        ImportMessage message = project.getPoints().stream().anyMatch(point -> point.getName().equals(name)) ? new SamePointsMessage(name) : null;
        if (message == null) {
            message = checkPointLocation(null, name, x, y, project.getPoints());
        }
        if (message != null) {
            showMessage(message);
            return;
        }
        final Point point = new StandardPoint(project, name, x, y);
        // Only the added-points sequence is filled; the other three are empty, so nothing is
        // removed.
        perform(createGeometryEdit(new SmartList<>(), new SmartList<>(), new SmartList<>(point), new SmartList<>(),
                Resource.getLabel("ajouter_point", "%p", name)));
        pointXField.setText("");
        pointYField.setText("");
        // The next name is computed after the point was added: with points "1", "2" and the new
        // "3", size 3 gives 4 and "4" is proposed.
        pointNameField.setText(nextName(project.getPoints().stream().map(Point::getName).toList()));
        // The point was appended at the end. Its X cell (column 1) is selected so the new row is
        // visible and highlighted.
        final int row = project.getPoints().indexOf2(point);
        pointTable.changeSelection(row, 1, false, false);
        // The name is already proposed, so focus goes straight to X for the next point.
        pointXField.requestFocusInWindow();
    }

    /** Supprime les points choisis dans le tableau, avec les segments qui les joignent. */
    private void deletePoints() {
        final List2<Point> points = new SmartList<>();
        // No sorters and no reordering, so each selected row index is the project's point index.
        for (final int row : pointTable.getSelectedRows()) {
            points.add(project.getPoint(row));
        }
        if (!points.isEmpty()) {
            // getSelectedRow gives the first selected row. It is read before perform because the
            // edit changes the table.
            final int row = pointTable.getSelectedRow();
            perform(createGeometryEdit(points, new SmartList<>(), new SmartList<>(), new SmartList<>(),
                    Resource.getLabel("supprimer_point", "%p", points.getFirst().getName())));
            PropertyPanelUtils.moveToNextRowAfterDelete(pointTable, row);
        }
    }

    /** Ajoute le segment entre les deux points choisis, refusé s'il existe ou s'il coupe un autre segment. */
    private void addSegment() {
        final Point point1 = (Point) point1ComboBox.getSelectedItem();
        final Point point2 = (Point) point2ComboBox.getSelectedItem();
        // The lists can have no selection, for example after update cleared a point that no longer
        // exists.
        if (point1 == null || point2 == null) {
            return;
        }
        // Points are placed at their current locations for the crossing test.
        final ImportMessage message = checkSegment(point1, point2, project.getSegments(), Point::getPoint2D);
        if (message != null) {
            showMessage(message);
            return;
        }
        // Segments get numbers like points: with segments "1" and "2", the new one is "3".
        final String name = nextName(project.getSegments().stream().map(Segment::getName).toList());
        final Segment segment = new StandardSegment(project, name, point1, point2);
        perform(createGeometryEdit(new SmartList<>(), new SmartList<>(), new SmartList<>(), new SmartList<>(segment),
                Resource.getLabel("ajouter_segment", "%s", name)));
        // Chains the next segment. The old second point becomes the first, and the point after it
        // in the list becomes the second. With choices A, B, C, adding A–B proposes B–C, and
        // adding B–C leaves the second list empty because C is last.
        final int index = pointChoices.indexOf2(point2);
        point1ComboBox.setSelectedItem(point2);
        point2ComboBox.setSelectedItem(index + 1 < pointChoices.size() ? pointChoices.get(index + 1) : null);
    }

    /** Supprime les segments choisis dans le tableau. */
    private void deleteSegments() {
        final List2<Segment> segments = new SmartList<>();
        for (final int row : segmentTable.getSelectedRows()) {
            segments.add(project.getSegment(row));
        }
        if (!segments.isEmpty()) {
            // Read before perform, for the same reason as in deletePoints.
            final int row = segmentTable.getSelectedRow();
            perform(createGeometryEdit(new SmartList<>(), segments, new SmartList<>(), new SmartList<>(),
                    Resource.getLabel("supprimer_segment", "%s", segments.getFirst().getName())));
            PropertyPanelUtils.moveToNextRowAfterDelete(segmentTable, row);
        }
    }

    /**
     * Fait une édition dans le gestionnaire d'annulation et met la fenêtre à jour.
     *
     * @param edit édition, pas encore faite
     */
    static void perform(final TalrenEdit edit) {
        // doo runs the edit and its result goes to the undo manager, so the model has already
        // changed when updateAll refreshes the window.
        MainFrame.getMainFrame().getUndoManager().addEdit(edit.doo());
        MainFrame.getMainFrame().updateAll();
    }

    private static void showMessage(final ImportMessage message) {
        JOptionPane.showMessageDialog(MainFrame.getMainFrame(), message.getMessage(), Resource.getLabel("attention"),
                JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Crée l'édition qui retire des points (avec les segments qui les joignent) et des segments du projet courant, puis
     * y ajoute des points et des segments. Les phases qui ont un point retiré pour point A ou B le perdent, celles dont
     * l'enveloppe saisie passe par un segment retiré perdent ce segment ; défaite, l'édition remet tout à sa place.
     *
     * @param removedPoints points retirés
     * @param removedSegments segments retirés
     * @param addedPoints points ajoutés à la fin
     * @param addedSegments segments ajoutés à la fin
     * @param presentationName nom de l'édition
     * @return l'édition, pas encore faite
     */
    static GeometryEdit createGeometryEdit(final Sequence<Point> removedPoints, final Sequence<Segment> removedSegments,
            final Sequence<Point> addedPoints, final Sequence<Segment> addedSegments, final String presentationName) {
        // Indexes and stage references are recorded now, against the project as it is when the
        // edit is built. The edit must therefore be done before the geometry changes in any other
        // way.
        final Project project = ProjectUtils.getProject();
        final Sequence<Point> points = project.getPoints();
        final Sequence<Segment> segments = project.getSegments();
        // Indexes come out in ascending list order. The redo and undo loops below rely on that
        // order.
        final int[] pointIndexes = points.stream().filter(removedPoints::contains2).mapToInt(points::indexOf2).toArray();
        // A segment is removed when it is listed itself or when either of its endpoints is a
        // removed point.
        final int[] segmentIndexes = segments.stream().filter(segment -> removedSegments.contains2(segment)
                || removedPoints.contains2(segment.getPoint1()) || removedPoints.contains2(segment.getPoint2()))
                .mapToInt(segments::indexOf2).toArray();
        // The previous values of point A, point B and the envelope are kept only for the stages
        // that the removal touches, so undo restores exactly those.
        final Map<Stage, Point> pointsA = new HashMap<>();
        final Map<Stage, Point> pointsB = new HashMap<>();
        final Map<Stage, Segment[]> envelopes = new HashMap<>();
        for (final Stage stage : project.getStages()) {
            // A stage is touched when any segment of its envelope has an index among the removed
            // segment indexes.
            if (Arrays.stream(stage.getEnvelopeSegments()).map(segments::indexOf2).anyMatch(index -> Arrays.stream(segmentIndexes)
                    .anyMatch(removed -> removed == index))) {
                envelopes.put(stage, stage.getEnvelopeSegments());
            }
            if (removedPoints.contains2(stage.getPointA())) {
                pointsA.put(stage, stage.getPointA());
            }
            if (removedPoints.contains2(stage.getPointB())) {
                pointsB.put(stage, stage.getPointB());
            }
        }
        return new GeometryEdit(() -> {
            // Removal runs from the highest index down so the lower indexes still point to the
            // same elements. For example, removing indexes 1 and 3 from a, b, c, d takes d and
            // then b. Segments go before points, so no remaining segment refers to a removed
            // point.
            for (int i = segmentIndexes.length - 1; i >= 0; i--) {
                project.removeSegment(segmentIndexes[i]);
            }
            for (int i = pointIndexes.length - 1; i >= 0; i--) {
                project.removePoint(pointIndexes[i]);
            }
            pointsA.keySet().forEach(stage -> stage.setPointA(null));
            pointsB.keySet().forEach(stage -> stage.setPointB(null));
            // Each touched envelope keeps its remaining segments in their original order.
            envelopes.forEach((stage, envelope) -> stage.setEnvelopeSegments(Arrays.stream(envelope)
                    .filter(segment -> project.getSegments().contains2(segment)).toArray(Segment[]::new)));
            addedPoints.forEach(project::addPoint);
            addedSegments.forEach(project::addSegment);
        }, () -> {
            // Undo runs in reverse. Added segments are removed before added points. Then points
            // are put back before segments, so each restored segment finds its endpoints.
            addedSegments.forEach(segment -> project.removeSegment(project.getSegments().indexOf2(segment)));
            addedPoints.forEach(point -> project.removePoint(project.getPoints().indexOf2(point)));
            // Reinsertion in ascending order puts each element back at its old index. Removing 1
            // and 3 from a, b, c, d leaves a, c; inserting b at 1 gives a, b, c; inserting d at 3
            // gives a, b, c, d.
            for (final int index : pointIndexes) {
                project.addPoint(points.get(index), index);
            }
            for (final int index : segmentIndexes) {
                project.addSegment(segments.get(index), index);
            }
            pointsA.forEach(Stage::setPointA);
            pointsB.forEach(Stage::setPointB);
            envelopes.forEach(Stage::setEnvelopeSegments);
        }, presentationName);
    }

    /**
     * Vérifie l'emplacement d'un point : il ne doit être confondu avec aucun autre point, et les segments qui le
     * joignent ne doivent pas couper d'autres segments.
     *
     * @param point point déplacé, ou null pour un nouveau point
     * @param name nom du point
     * @param x abscisse
     * @param y ordonnée
     * @param points points du projet
     * @return le message du refus, ou null si l'emplacement convient
     */
    static ImportMessage checkPointLocation(final Point point, final String name, final double x, final double y,
            final Sequence<Point> points) {
        for (final Point other : points) {
            // Points are compared by identity, so a moved point is not compared with itself. Two
            // points closer than 1e-6 count as the same point.
            if (other != point && other.distance(new Point2D.Double(x, y)) < SAME_POINT_TOLERANCE) {
                return new SamePointsMessage(other.getName(), name);
            }
        }
        // A new point has no segments yet, so the distance test is all there is to check.
        if (point == null) {
            return null;
        }
        // Places the moved point at its proposed coordinates and every other point where it is
        // now.
        final Function<Point, Point2D> location = aPoint -> aPoint == point ? new Point2D.Double(x, y) : aPoint.getPoint2D();
        for (final Segment segment : point.getLinkedSegments()) {
            // The list is rebuilt for each linked segment and leaves out only the segment being
            // checked. The point's other segments stay in and are tested under the shared-endpoint
            // rule.
            final List2<Segment> others = new SmartList<>(ProjectUtils.getProject().getSegments());
            others.remove(segment);
            final ImportMessage message = checkSegment(segment.getPoint1(), segment.getPoint2(), others, location);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    /**
     * Vérifie un segment avant de l'ajouter : ses extrémités doivent être distinctes, et il ne doit ni exister déjà ni
     * couper un autre segment ailleurs qu'en une extrémité commune.
     *
     * @param point1 première extrémité
     * @param point2 seconde extrémité
     * @param segments segments existants
     * @param location emplacement de chaque point
     * @return le message du refus, ou null si le segment convient
     */
    static ImportMessage checkSegment(final Point point1, final Point point2, final Sequence<Segment> segments,
            final Function<Point, Point2D> location) {
        // Identity comparison: the two ends must be different Point objects.
        if (point1 == point2) {
            return new SamePointsMessage(point1.getName());
        }
        final Line2D line = new Line2D.Double(location.apply(point1), location.apply(point2));
        for (final Segment segment : segments) {
            final Point other1 = segment.getPoint1();
            final Point other2 = segment.getPoint2();
            // A segment is a duplicate in either direction, so A–B and B–A are the same.
            if (other1 == point1 && other2 == point2 || other1 == point2 && other2 == point1) {
                return new SegmentAlreadyExistsMessage(point1.getName(), point2.getName());
            }
            final Line2D otherLine = new Line2D.Double(location.apply(other1), location.apply(other2));
            final boolean crossing;
            // Segments that share an endpoint always touch there, so intersectsLine would refuse
            // them. Instead each far end is tested against the other segment: A(0,0)–B(2,0)
            // against A–C(1,0) is refused because C lies on A–B. When both ends are shared, the
            // duplicate test above has already returned.
            if (other1 == point1 || other1 == point2 || other2 == point1 || other2 == point2) {
                // extrémité commune : ils ne se coupent que s'ils se recouvrent
                final Point otherEnd = other1 == point1 || other1 == point2 ? other2 : other1;
                final Point end = point1 == other1 || point1 == other2 ? point2 : point1;
                crossing = line.ptSegDist(location.apply(otherEnd)) < SAME_POINT_TOLERANCE
                        || otherLine.ptSegDist(location.apply(end)) < SAME_POINT_TOLERANCE;
            } else {
                // intersectsLine also counts touching, so a segment that ends on the inside of
                // another is refused.
                crossing = line.intersectsLine(otherLine);
            }
            if (crossing) {
                return new SegmentIntersectsAnotherMessage(point1.getName(), point2.getName());
            }
        }
        return null;
    }

    /**
     * @param names noms pris
     * @return le premier numéro libre à partir du nombre de noms plus un
     */
    static String nextName(final Collection<String> names) {
        // For example, names "1" and "3" start at 3, which is taken, so "4" is returned. Names "a"
        // and "b" give "3".
        int number = names.size() + 1;
        while (names.contains(String.valueOf(number))) {
            number++;
        }
        return String.valueOf(number);
    }

    @Override
    public void update() {
        // The models read the project directly, so this is all the tables need.
        pointTableModel.fireTableDataChanged();
        segmentTableModel.fireTableDataChanged();
        // The endpoint lists are rebuilt only when the point list really differs. A previous
        // choice is kept if its point still exists and cleared otherwise.
        if (!pointChoices.equals(project.getPoints())) {
            final Object point1 = point1ComboBox.getSelectedItem();
            final Object point2 = point2ComboBox.getSelectedItem();
            pointChoices.clear();
            pointChoices.addAll(project.getPoints());
            point1ComboBox.setModel(new DefaultComboBoxModel<>(pointChoices.toArray(new Point[0])));
            point2ComboBox.setModel(new DefaultComboBoxModel<>(pointChoices.toArray(new Point[0])));
            point1ComboBox.setSelectedItem(pointChoices.contains2(point1) ? point1 : null);
            point2ComboBox.setSelectedItem(pointChoices.contains2(point2) ? point2 : null);
        }
        final String name = pointNameField.getText().trim();
        // The proposed name is replaced when it is empty or already taken, for example after an
        // undo brought back a point with that name.
        if (name.isEmpty() || project.getPoints().stream().anyMatch(point -> point.getName().equals(name))) {
            pointNameField.setText(nextName(project.getPoints().stream().map(Point::getName).toList()));
        }
        revalidate();
        repaint();
    }

    @Override
    public boolean isCorrect() {
        // The panel is right only for the project it was built for.
        return project == ProjectUtils.getProject();
    }

    @Override
    public boolean shouldChangePropertyPanel(final PropertyPanel currentPropertyPanel) {
        // A geometry panel for the current project is kept; any other panel is replaced.
        return !(currentPropertyPanel instanceof GeometryPropertyPanel) || !currentPropertyPanel.isCorrect();
    }

    /** Points du projet : nom, abscisse et ordonnée, modifiables ; un point déplacé ou renommé s'annule. */
    private final class PointTableModel extends PassiveDirectTableModel implements DynamicDirectTableModel {

        private static final long serialVersionUID = 1L;

        /**
         * The unit is read once, when the model is built.
         */
        private final String[] headers = {Resource.getLabel("nom"),
                Resource.getLabel("x_m", "%m", project.getUnitSystem().getLengthUnitString()),
                Resource.getLabel("y_m", "%m", project.getUnitSystem().getLengthUnitString())};

        @Override
        public int getRowCount() {
            return project.getPointCount();
        }

        @Override
        public int getColumnCount() {
            return headers.length;
        }

        @Override
        public String getColumnName(final int column) {
            return headers[column];
        }

        @Override
        public Class<?> getColumnClass(final int column) {
            // The name is text and the coordinates are Double, which selects the editor and
            // renderer set in the constructor.
            return column == 0 ? String.class : Double.class;
        }

        @Override
        public Object getValueAt(final int row, final int column) {
            final Point point = project.getPoint(row);
            return column == 0 ? point.getName() : column == 1 ? point.getX() : point.getY();
        }

        @Override
        public boolean isCellEditable(final int row, final int column) {
            // Only StandardPoint rows are editable, and setValueAt relies on that for its cast.
            return project.getPoint(row) instanceof StandardPoint;
        }

        @Override
        public void setValueAt(final Object value, final int row, final int column) {
            final StandardPoint point = (StandardPoint) project.getPoint(row);
            if (column == 0) {
                // The name is trimmed. An empty or unchanged name is ignored, a name already taken
                // is refused, and a new name is set through an undoable ValueEdit.
                final String name = ((String) value).trim();
                if (name.isEmpty() || name.equals(point.getName())) {
                    return;
                }
                if (project.getPoints().stream().anyMatch(other -> other.getName().equals(name))) {
                    showMessage(new SamePointsMessage(name));
                    return;
                }
                perform(new ValueEdit<>(point.getName(), name, point::setName,
                        Resource.getLabel("modification_parametre", "%p", Resource.getLabel("point") + " " + point.getName())));
                return;
            }
            // One coordinate comes from the edited cell and the other stays as it is, so both can
            // be checked together.
            final double x = column == 1 ? (Double) value : point.getX();
            final double y = column == 2 ? (Double) value : point.getY();
            // An unchanged value makes no undo entry.
            if (x == point.getX() && y == point.getY()) {
                return;
            }
            final ImportMessage message = checkPointLocation(point, point.getName(), x, y, project.getPoints());
            if (message != null) {
                showMessage(message);
                return;
            }
            // The old coordinates are captured now for the undo closure.
            final double oldX = point.getX();
            final double oldY = point.getY();
            perform(new GeometryEdit(() -> point.setLocation(x, y), () -> point.setLocation(oldX, oldY),
                    Resource.getLabel("modification_parametre", "%p", Resource.getLabel("point") + " " + point.getName())));
        }

        @Override
        public String[] getTooltips() {
            return new String[] {Resource.getLabel("nom"), Resource.getLabel("x_point_tip"), Resource.getLabel("y_point_tip")};
        }

        @Override
        public Formatter getFormatterFor(final String columnName) {
            // The name column is shown unformatted; the coordinates use the length format.
            return columnName.equals(headers[0]) ? null : PropertyPanel.METER_FORMATTER;
        }

        @Override
        public String getStringForRow(final int row) {
            return "";
        }

        /**
         * No sorters, so a row index is always the project's point index, which the selection
         * listener and deletePoints rely on.
         */
        @Override
        public Sorter<?>[] getAvailableSorters() {
            return new Sorter<?>[0];
        }
    }

    /** Segments du projet : nom et noms de leurs extrémités. */
    private final class SegmentTableModel extends PassiveDirectTableModel implements DynamicDirectTableModel {

        private static final long serialVersionUID = 1L;

        private final String[] headers = {Resource.getLabel("nom"), Resource.getLabel("point_1"),
                Resource.getLabel("point_2")};

        @Override
        public int getRowCount() {
            return project.getSegmentCount();
        }

        @Override
        public int getColumnCount() {
            return headers.length;
        }

        @Override
        public String getColumnName(final int column) {
            return headers[column];
        }

        @Override
        public Object getValueAt(final int row, final int column) {
            final Segment segment = project.getSegment(row);
            // The endpoints are shown by name; segments are not edited in this table.
            return column == 0 ? segment.getName() : column == 1 ? segment.getPoint1().getName() : segment.getPoint2().getName();
        }

        @Override
        public boolean isCellEditable(final int row, final int column) {
            return false;
        }

        @Override
        public String[] getTooltips() {
            // The tooltips are the column titles themselves.
            return headers;
        }

        @Override
        public Formatter getFormatterFor(final String columnName) {
            return null;
        }

        @Override
        public String getStringForRow(final int row) {
            return "";
        }

        @Override
        public Sorter<?>[] getAvailableSorters() {
            return new Sorter<?>[0];
        }
    }
}
