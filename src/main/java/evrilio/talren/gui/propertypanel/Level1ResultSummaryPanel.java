/*
 * Builds a two-column grid of name and value rows from the stability results of one situation. The
 * constructor lays out the grid and fills it once. `updatePanel` can be called again after a new
 * calculation: it empties the grid and rebuilds every row from the situation's
 * `StabilityResultManager`. Rows depend on the results: geometry rows appear only for a circle or
 * spiral critical surface, and the acceleration row appears only after a successful search.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.Situation;
import evrilio.talren.business.XASearchStatus;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.StabilityResultManager;

/**
 * Récapitulatif des résultats d'une situation : méthode de calcul, coefficient de sécurité et surface critique
 * (numéro, centre et rayon du cercle ou pôle et angle au centre de la spirale), accélération déstabilisante si
 * elle a été recherchée, nombre de surfaces calculées.
 */
public class Level1ResultSummaryPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final Situation situation;
    /**
     * Zero rows and two columns let the grid grow one row per `addRow` call, with the name in the
     * left cell and the value in the right.
     */
    private final JPanel valuesPanel = new JPanel(new GridLayout(0, 2, 10, 4));

    /**
     * @param situation la situation calculée
     */
    public Level1ResultSummaryPanel(Situation situation) {
        super(new BorderLayout());
        this.situation = situation;
        valuesPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(valuesPanel, BorderLayout.NORTH);
        // Fills the rows once at build, so the panel is not empty before any explicit refresh.
        updatePanel();
    }

    /** Relit les résultats de la situation. */
    public void updatePanel() {
        // Emptying first keeps repeated calls from appending a second copy of every row.
        valuesPanel.removeAll();
        StabilityResultManager resultManager = situation.getStabilityResultManager();
        UnitSystem unitSystem = situation.getStage().getProject().getUnitSystem();
        addRow(Resource.getLabel("methode_calcul_situation"), String.valueOf(situation.getCalculationMethod()));
        FailureSurface critical = resultManager.getCriticalFailureSurface();
        // Shows "-" when there is no critical surface. When the surface carries an error text,
        // that text replaces the number; otherwise the manager's coefficient is formatted.
        addRow(Resource.getLabel("f_total_tip"), critical == null ? "-" : critical.getFError() != null
                ? critical.getFError() : PropertyPanelUtils.formatSafetyCoefficient(resultManager.getSecurityCoefficient()));
        if (critical != null) {
            addRow(Resource.getLabel("num_surf_tip"), String.valueOf(critical.getSurfaceNumber()));
            String length = unitSystem.getLengthUnitString();
            // Only circles and spirals get geometry rows; any other surface subtype shows just its
            // number.
            if (critical instanceof FailureCircle circle) {
                addRow(Resource.getLabel("x0", "%s", length), PropertyPanel.METER_FORMATTER.format(circle.getCenter().getX()));
                addRow(Resource.getLabel("y0", "%s", length), PropertyPanel.METER_FORMATTER.format(circle.getCenter().getY()));
                addRow(Resource.getLabel("rayon_equivalent", "%m", length), PropertyPanel.METER_FORMATTER.format(circle.getRadius()));
            } else if (critical instanceof FailureSpiral spiral) {
                addRow(Resource.getLabel("x_pole_tip", "%s", length), PropertyPanel.METER_FORMATTER.format(spiral.getPole().getX()));
                addRow(Resource.getLabel("y_pole_tip", "%s", length), PropertyPanel.METER_FORMATTER.format(spiral.getPole().getY()));
                addRow(Resource.getLabel("angle_au_centre_tip", "%s", unitSystem.getAngleUnitString()),
                        PropertyPanel.ANGLE_FORMATTER.format(spiral.getCenterAngle()));
            }
        }
        // The destabilising acceleration row appears only for a successful search; every other
        // status leaves it out.
        if (resultManager.getXASearchStatus() == XASearchStatus.SUCCESSFUL_SEARCH) {
            addRow(Resource.getLabel("acceleration_destabilisante"), GUIFactory.DECIMAL_FORMATTER_000.format(resultManager.getXA()));
        }
        // Computed surfaces over potential ones, for example "12 / 40".
        addRow(Resource.getLabel("surfaces_calculees"),
                resultManager.getFailureSurfaceCount() + " / " + resultManager.getPotentialFailureSurfaceCount());
        // Rows were removed and added, so the layout must be recomputed, and the repaint clears
        // labels that are no longer there.
        valuesPanel.revalidate();
        valuesPanel.repaint();
    }

    private void addRow(String name, String value) {
        valuesPanel.add(new JLabel(name));
        valuesPanel.add(new JLabel(value));
    }
}
