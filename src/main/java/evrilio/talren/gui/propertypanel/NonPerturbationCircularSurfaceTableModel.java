/*
 * Presents the circular failure-surface results of a situation's stability calculation as a
 * read-only table of eight columns: surface number, centre x and y, radius, driving moment, and
 * the soil, load and total safety coefficients. Each cell is read on demand from the situation's
 * stability result manager, so no results are cached and the table shows whatever the manager
 * holds at the time of the call. getValueAt, getColumnClass and getFormatterFor all rely on the
 * column order of columnNames, so adding or moving a column means changing all three and tooltips
 * together.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailureCircle;

/**
 * 
 * Model of the table used to display non perturbation calculation results when using circular surfaces.
 */
public class NonPerturbationCircularSurfaceTableModel extends ReadOnlyDirectTableModel {

    /**
     * Situation.
     */
    private final Situation situation;
               

    /**
     * Column names of the table model.
     */
    private final String columnNames[] = {Resource.getLabel("num_surf"),
                                          Resource.getLabel("x0_2"),
                                          Resource.getLabel("y0_2"),
                                          Resource.getLabel("rayon_sans_unite"),
                                          Resource.getLabel("mmot_sans_unite"),
                                          Resource.getLabel("f_sol"),
                                          Resource.getLabel("f_surch"),
                                          Resource.getLabel("f_total")};

    /**
     * Display tooltips of the table model.
     */
    private final String tooltips[] = {Resource.getLabel("num_surf_tip"),
                                       Resource.getLabel("x0", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                                       Resource.getLabel("y0", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                                       Resource.getLabel("rayon_equivalent", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                                       Resource.getLabel("mmot_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
                                       Resource.getLabel("f_sol_tip"),
                                       Resource.getLabel("f_surch_tip"),
                                       Resource.getLabel("f_total_tip")};


    /**
     * Only stores the situation. The label and tooltip arrays are built by the field initializers,
     * which run before this body, so the tooltip unit strings come from the project at
     * construction time and do not follow later unit changes.
     */
    public NonPerturbationCircularSurfaceTableModel(final Situation situation) {
        this.situation = situation;
    }         

    public int getRowCount() {
        // Row i stands for failure surface i of the manager, so the row count is the manager's
        // surface count, read again on every call.
        return situation.getStabilityResultManager().getFailureSurfaceCount();
    }

    public int getColumnCount() {
        return columnNames.length;
    }
   
    public String getColumnName(final int col) {
        // There is no bounds check, so an index outside 0..7 throws
        // ArrayIndexOutOfBoundsException.
        return columnNames[col];
    }

    public Object getValueAt(final int rowIndex, final int columnIndex) {

        if (columnIndex == 0) {
            // Every column casts the manager's surface to FailureCircle, so a surface of any other
            // type throws ClassCastException.
            return Integer.valueOf(((FailureCircle)situation.getStabilityResultManager().getFailureSurface(rowIndex)).getSurfaceNumber());
        }
        else if (columnIndex == 1) {
            return Double.valueOf(((FailureCircle)situation.getStabilityResultManager().getFailureSurface(rowIndex)).getCenter().getX());
        }
        else if (columnIndex == 2) {
            return Double.valueOf(((FailureCircle)situation.getStabilityResultManager().getFailureSurface(rowIndex)).getCenter().getY());
        }
        else if (columnIndex == 3) {
            return Double.valueOf(((FailureCircle)situation.getStabilityResultManager().getFailureSurface(rowIndex)).getRadius());
        }
        else
        if (columnIndex == 4) {
            final double value = ((FailureCircle)situation.getStabilityResultManager().getFailureSurface(rowIndex)).getDrivingMoment();
            // A NaN moment is shown as the "peau" label instead of a number. This is why columns 4
            // to 7 always yield String values and getColumnClass reports String for them.
            if (Double.isNaN(value)) return Resource.getLabel("peau");
            else                     return GUIFactory.INTEGER_FORMATTER.format(value);
        }
        else
        if (columnIndex == 5) {
            final double value = ((FailureCircle)situation.getStabilityResultManager().getFailureSurface(rowIndex)).getSoilF();
            // Same NaN rule as the driving moment. For example, a NaN soil coefficient gives the
            // "peau" label, while any other value is turned into text by formatSafetyCoefficient.
            if (Double.isNaN(value)) return Resource.getLabel("peau");
            else                     return PropertyPanelUtils.formatSafetyCoefficient(value);
        }
        else
        if (columnIndex == 6) {
            final double value = ((FailureCircle)situation.getStabilityResultManager().getFailureSurface(rowIndex)).getLoadF();
            if (Double.isNaN(value)) return Resource.getLabel("peau");
            else                     return PropertyPanelUtils.formatSafetyCoefficient(value);
        }
        else
        if (columnIndex == 7) {
            final double value = ((FailureCircle)situation.getStabilityResultManager().getFailureSurface(rowIndex)).getTotalF();
            if (Double.isNaN(value)) return Resource.getLabel("peau");
            else                     return PropertyPanelUtils.formatSafetyCoefficient(value);
        }
        else {
            // Column indexes outside 0..7 fall through to a Double of 0.0 instead of throwing.
            return Double.valueOf(0.0);
        }      
    }

	/**
	 * Returns the formatter for the specified column name, null if no formatter is necessary.
	 */
    public Formatter getFormatterFor(final String columnName) {

    	// Coordinates and radius of the circle.
        if (   columnName.equals(columnNames[1])
            || columnName.equals(columnNames[2])
            || columnName.equals(columnNames[3])) return PropertyPanel.METER_FORMATTER;
        else
        // Driving moment and safety coefficients.
        if (   columnName.equals(columnNames[4])
            || columnName.equals(columnNames[5])
            || columnName.equals(columnNames[6])
            || columnName.equals(columnNames[7])) return PropertyPanel.SAFETY_COEFFICIENT_FORMATTER;
        else
        	return null;
    }

	public String getStringForRow(int rowIndex) {
		// Every row gives the empty string, whatever the index.
		return ""; //$NON-NLS-1$
	}

	public String[] getTooltips() {
		// Returns the array built at construction, with one tooltip per column in the same order
		// as columnNames.
		return tooltips;
	}

	public Class<?> getColumnClass(int columnIndex) {
		// Worked case: index 5 lies in 4..7 and gives String.class, and index 0 gives
		// Integer.class. Indexes 1 to 3, and any index outside 0..7, give Double.class, which
		// matches the Double 0.0 fallback of getValueAt.
		if (columnIndex >= 4 && columnIndex <= 7) {
			return String.class;
		}
		else if (columnIndex == 0) {
			return Integer.class;
		}
		else {
			return Double.class;
		}
	}
}
