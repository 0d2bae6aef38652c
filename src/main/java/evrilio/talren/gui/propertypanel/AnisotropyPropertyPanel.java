package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.ChartInfo;
import evrilio.talren.gui.ChartInfoBuilder;
import evrilio.talren.gui.Curve;
import evrilio.talren.gui.CurvePanel;
import evrilio.talren.gui.undo.component.UndoableCheckBox;

/**
 * Volet de l'anisotropie de la cohésion d'une couche de sol : son activation, et la cohésion selon l'inclinaison de
 * la surface de rupture, en tableau et en courbe.
 */
public class AnisotropyPropertyPanel extends AbstractPropertyPanel {

    private static final long serialVersionUID = 1L;

    /** Taille des courbes des volets de la couche de sol. */
    public static final Dimension CURVE_PANEL_DIMENSION = new Dimension(300, 250);

    private final SoilLayer soilLayer;
    private final UndoableCheckBox anisotropyCheckBox;
    private final XTable table;

    /** @param soilLayer couche de sol */
    public AnisotropyPropertyPanel(final SoilLayer soilLayer) {
        this.soilLayer = soilLayer;
        final BackButtonAndTitlePanel mainPanel = new LayoutWithBackButtonPanel(
                GUIFactory.createLabel("anisotropie", (String) null), new SoilLayerPropertyPanel(soilLayer));
        anisotropyCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
            @Override
            public boolean getValue() {
                return soilLayer.isAnisotropy();
            }

            @Override
            public void setValue(final boolean value) {
                soilLayer.setAnisotropy(value);
            }
        }, Resource.getLabel("anisotropie"), Resource.getLabel("modification_parametre", "%p", Resource.getLabel("anisotropie")));
        table = new XTable(new ReadOnlyDirectTableModel() {
            private static final long serialVersionUID = 1L;

            @Override
            public int getRowCount() {
                return soilLayer.getAnisotropyValueCount();
            }

            @Override
            public int getColumnCount() {
                return 2;
            }

            @Override
            public String getColumnName(final int column) {
                return Resource.getLabel(column == 0 ? "angle" : "cohesion_sol");
            }

            @Override
            public Class<?> getColumnClass(final int column) {
                return Double.class;
            }

            @Override
            public Object getValueAt(final int row, final int column) {
                return column == 0 ? soilLayer.getAnisotropyValue(row).getAngle() : soilLayer.getAnisotropyValue(row).getCohesion();
            }

            @Override
            public String[] getTooltips() {
                return new String[] {Resource.getLabel("angle"), Resource.getLabel("cohesion_sol")};
            }

            @Override
            public Formatter getFormatterFor(final String columnName) {
                return columnName.equals(getColumnName(0)) ? PropertyPanel.ANGLE_FORMATTER
                        : PropertyPanelUtils.getSystemUnitDependantFormatter(project);
            }

            @Override
            public String getStringForRow(final int row) {
                return "";
            }
        });
        table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(table.getDirectTableModel()));
        final List2<Point2D> points = new SmartList<>();
        for (int i = 0; i < soilLayer.getAnisotropyValueCount(); i++) {
            points.add(new Point2D.Double(soilLayer.getAnisotropyValue(i).getAngle(), soilLayer.getAnisotropyValue(i).getCohesion()));
        }
        final ChartInfo chartInfo = ChartInfoBuilder.builder().setChartLayout(ChartInfo.ChartLayout.CHART_WITH_TOP_MARGIN)
                .setPointSelector(CurvePanel.ALL_POINTS_SELECTOR).build();
        final CurvePanel curvePanel = new CurvePanel(Resource.getLabel("anisotropie"), Resource.getLabel("angle"),
                Resource.getLabel("cohesion_sol"), new Curve("c", points, Resource.getLabel("angle"), Resource.getLabel("cohesion_sol")),
                chartInfo);
        curvePanel.setChartTitle(null);
        curvePanel.getChart().removeLegend();
        curvePanel.setPreferredSize(CURVE_PANEL_DIMENSION);

        final JScrollPane tableScrollPane = new JScrollPane(table);
        tableScrollPane.setPreferredSize(new Dimension(200, 100));
        final JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(anisotropyCheckBox, BorderLayout.NORTH);
        contentPanel.add(tableScrollPane, BorderLayout.CENTER);
        contentPanel.add(curvePanel, BorderLayout.SOUTH);
        mainPanel.add(new JScrollPane(contentPanel), BorderLayout.CENTER);
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
                Resource.getLabel("propriete_couche") + " – " + soilLayer.getName()));
        add(mainPanel);
    }

    @Override
    public void update() {
        anisotropyCheckBox.updateValueFromSource();
        table.getDirectTableModel().fireTableDataChanged();
    }

    @Override
    public boolean isCorrect() {
        return project == ProjectUtils.getProject() && project.getSoilLayers().contains(soilLayer);
    }
}
