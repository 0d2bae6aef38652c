/*
 * Read-only table of the failure spirals held by a situation's stability result manager, one row
 * per surface. Each row shows the surface number, pole X and Y, centre angle, driving moment and
 * the soil, load and total factors. The moment and the three factors are returned as ready-made
 * strings. A ninth column with each spiral's accuracy on radius appears only when the constructor
 * finds a spiral whose finite accuracy differs from the situation's. That choice is fixed for the
 * model's lifetime and drives the column count, names and tooltips.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailureSpiral;

/**
 * getValueAt casts every failure surface to FailureSpiral, so the result manager must hold only
 * spirals while this model is in use.
 */
public class YieldDesignLogarithmicSurfaceTableModel
    extends ReadOnlyDirectTableModel {
  private final Situation situation;
  /**
   * Decided once at construction; results added later do not change the column layout.
   */
  private final boolean withAccuracyOnRadius;

  /**
   * Eight base columns. The first eight entries of COLUMN_NAMES_WITH_ACCURACY_ON_RADIUS use the
   * same label keys, which getFormatterFor relies on when it matches names against this array.
   */
  private static final String[] COLUMN_NAMES = {
    Resource.getLabel("num_surf"),
    Resource.getLabel("x_pole"),
    Resource.getLabel("y_pole"),
    Resource.getLabel("angle_au_centre"),
    Resource.getLabel("mmot_sans_unite"),
    Resource.getLabel("f_sol"),
    Resource.getLabel("f_surch"),
    Resource.getLabel("f_total") };

  /**
   * Adds the accuracy column, whose label embeds the length unit.
   */
  private static final String[] COLUMN_NAMES_WITH_ACCURACY_ON_RADIUS = {
      Resource.getLabel("num_surf"),
      Resource.getLabel("x_pole"),
      Resource.getLabel("y_pole"),
      Resource.getLabel("angle_au_centre"),
      Resource.getLabel("mmot_sans_unite"),
      Resource.getLabel("f_sol"),
      Resource.getLabel("f_surch"),
      Resource.getLabel("f_total"),
      Resource.getLabel("acc_rad",
          new String[] { "%s", ProjectUtils.getProject().getUnitSystem().
              getLengthUnitString() }) };

  /**
   * Static, so the unit strings in these tooltips are read from the project current when the class
   * is initialised, and they stay fixed after that.
   */
  private static final String[] TOOLTIPS = {
    Resource.getLabel("num_surf_tip"),
    Resource.getLabel("x_pole_tip",
      new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
    Resource.getLabel("y_pole_tip",
      new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
    Resource.getLabel("angle_au_centre_tip",
      new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}),
    Resource.getLabel("mmot_tip",
      new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
    Resource.getLabel("f_sol_tip"),
    Resource.getLabel("f_surch_tip"),
    Resource.getLabel("f_total_tip") };

  /**
   * Tooltips for the nine-column layout, index-aligned with COLUMN_NAMES_WITH_ACCURACY_ON_RADIUS.
   */
  private static final String[] TOOLTIPS_WITH_ACCURACY_ON_RADIUS = {
      Resource.getLabel("num_surf_tip"),
      Resource.getLabel("x_pole_tip",
          new String[] { "%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
      Resource.getLabel("y_pole_tip",
          new String[] { "%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
      Resource.getLabel("angle_au_centre_tip",
          new String[] { "%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString() }),
      Resource.getLabel("mmot_tip",
          new String[] { "%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString() }),
      Resource.getLabel("f_sol_tip"),
      Resource.getLabel("f_surch_tip"),
      Resource.getLabel("f_total_tip"),
      Resource.getLabel("acc_rad_tip",
          new String[] { "%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }) };

  public YieldDesignLogarithmicSurfaceTableModel(Situation situation) {
    this.situation = situation;
    // Only spirals with a finite accuracy count, so NaN or infinite values never add the column.
    // For example, a situation accuracy of 0.1 with one spiral at 0.05 gives nine columns, while
    // spirals that all report 0.1 or NaN give eight.
    withAccuracyOnRadius = situation
        .getStabilityResultManager()
        .getFailureSurfaces()
        .stream()
        .filter(FailureSpiral.class::isInstance)
        .map(FailureSpiral.class::cast)
        .anyMatch(
            (fs) -> Double.isFinite(fs.getAccuracyOnRadius())
                && fs.getAccuracyOnRadius() != this.situation.getAccuracyOnRadius());
  }

  @Override
  public int getRowCount() {
    // The row count is read live from the result manager, unlike the column layout.
    return situation.getStabilityResultManager().getFailureSurfaceCount();
  }

  @Override
  public int getColumnCount() {
    return withAccuracyOnRadius
        ? COLUMN_NAMES_WITH_ACCURACY_ON_RADIUS.length
        : COLUMN_NAMES.length;
  }

  @Override
  public String getColumnName(int col) {
    return withAccuracyOnRadius
        ? COLUMN_NAMES_WITH_ACCURACY_ON_RADIUS[col]
        : COLUMN_NAMES[col];
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    if (columnIndex == 0) {
      return ((FailureSpiral) situation.getStabilityResultManager().getFailureSurface(rowIndex))
          .getSurfaceNumber();
    } else if (columnIndex == 1) {
      return ((FailureSpiral) situation.getStabilityResultManager().getFailureSurface(rowIndex)).getPole().getX();
    } else if (columnIndex == 2) {
      return ((FailureSpiral) situation.getStabilityResultManager().getFailureSurface(rowIndex)).getPole().getY();
    } else if (columnIndex == 3) {
      return ((FailureSpiral) situation.getStabilityResultManager().getFailureSurface(rowIndex)).getCenterAngle();
    } else if (columnIndex == 4) {
      final double m = ((FailureSpiral) situation.getStabilityResultManager().getFailureSurface(rowIndex))
          .getDrivingMoment();
      // A NaN moment shows the label under key peau instead of a number; finite values go through
      // the integer formatter.
      return Double.isNaN(m) ? Resource.getLabel("peau") : GUIFactory.INTEGER_FORMATTER.format(m);
    } else if (columnIndex == 5) {
      // The three factors follow the same rule: NaN shows the peau label, and other values are
      // formatted as safety coefficients here.
      final double sf = ((FailureSpiral) situation.getStabilityResultManager().getFailureSurface(rowIndex)).getSoilF();
      return Double.isNaN(sf) ? Resource.getLabel("peau") :
          PropertyPanelUtils.formatSafetyCoefficient(sf);
    } else if (columnIndex == 6) {
      final double lf = ((FailureSpiral) situation.getStabilityResultManager().getFailureSurface(rowIndex)).getLoadF();
      return Double.isNaN(lf) ? Resource.getLabel("peau") :
          PropertyPanelUtils.formatSafetyCoefficient(lf);
    } else if (columnIndex == 7) {
      final double tf = ((FailureSpiral) situation.getStabilityResultManager().getFailureSurface(rowIndex)).getTotalF();
      return Double.isNaN(tf) ? Resource.getLabel("peau") :
          PropertyPanelUtils.formatSafetyCoefficient(tf);
    } else if (columnIndex == 8) {
      // Reachable only in the nine-column layout.
      return ((FailureSpiral) situation.getStabilityResultManager().getFailureSurface(rowIndex)).getAccuracyOnRadius();
    } else {
      // Fallback for any index beyond the layout.
      return 0d;
    }
  }

  @Override
  public Formatter getFormatterFor(String columnName) {
    // Matching is by column name rather than index, so one lookup serves both layouts.
    if(columnName.equals(COLUMN_NAMES[1]) || columnName.equals(COLUMN_NAMES[2])){
      return PropertyPanel.METER_FORMATTER;
    }else if(columnName.equals(COLUMN_NAMES[3])){
      return PropertyPanel.ANGLE_FORMATTER;
    } else if (columnName.equals(COLUMN_NAMES[4])
        || columnName.equals(COLUMN_NAMES[5])
        || columnName.equals(COLUMN_NAMES[6])
        || columnName.equals(COLUMN_NAMES[7])) {
      return PropertyPanel.SAFETY_COEFFICIENT_FORMATTER;
    } else if(columnName.equals(COLUMN_NAMES_WITH_ACCURACY_ON_RADIUS[8])){
      // The accuracy column is formatted like the pole coordinates.
      return PropertyPanel.METER_FORMATTER;
    }
    return null;
  }

  /**
   * No per-row summary text is provided.
   */
  @Override
  public String getStringForRow(int rowIndex) { return ""; }

  @Override
  public String[] getTooltips() {
    return withAccuracyOnRadius ? TOOLTIPS_WITH_ACCURACY_ON_RADIUS
        : TOOLTIPS;
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    // Columns 4 to 7 are declared String because getValueAt returns them already formatted or as
    // the peau label. Column 0 is declared Integer and the rest Double.
    if (columnIndex >= 4 && columnIndex <= 7) {
      return String.class;
    } else {
      return columnIndex == 0 ? Integer.class : Double.class;
    }
  }
}
