/*
 * Presents the polygonal failure-surface results of a situation's stability calculation as a
 * read-only five-column table: surface number, point count, and the soil, load and total safety
 * coefficients. Every cell is fetched on demand from the situation's stability result manager,
 * with row i standing for the manager's surface i, so nothing is cached between calls. getValueAt,
 * getColumnClass, getFormatterFor and tooltips all rely on the column order of columnNames.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailurePolyline;

/**
 * Model of the table used to display non perturbation calculation results when using polygonal surfaces.
 */
public class NonPerturbationPolygonalSurfaceTableModel extends ReadOnlyDirectTableModel {

    /**
     * Situation.
     */
    private final Situation situation;

    /**
     * Column names of the table model.
     */
    private final String columnNames[] = {Resource.getLabel("num_surf"),
                                          Resource.getLabel("nb_point"),
                                          Resource.getLabel("f_sol"),
                                          Resource.getLabel("f_surch"),
                                          Resource.getLabel("f_total")};

    /**
     * Display tooltips of the table model.
     */
    private final String tooltips[] = {Resource.getLabel("num_surf_tip"),
    		                           Resource.getLabel("nb_point_tip"),
                                       Resource.getLabel("f_sol_tip"),
                                       Resource.getLabel("f_surch_tip"),
                                       Resource.getLabel("f_total_tip")};

    /**
     * Public constructor.
     */
    public NonPerturbationPolygonalSurfaceTableModel(final Situation situation) {
        // Only the situation is kept, because the field initializers fill the label and tooltip
        // arrays before this body runs.
        this.situation = situation;
    }

    /**
     * Returns row count.
     */
    public int getRowCount() {
        // Read again from the manager on every call, so the row count follows the current results.
        return situation.getStabilityResultManager().getFailureSurfaceCount();
    }

    /**
     * Returns column count.
     */
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Returns column name at position col.
     */
    public String getColumnName(final int col) {
        // An index outside 0..4 throws ArrayIndexOutOfBoundsException.
        return columnNames[col];
    }
    
    /**
     * Returns value of the JTable at position (rowIndex, columnIndex).
     */
    public Object getValueAt(final int rowIndex, final int columnIndex) {

        if (columnIndex == 0) {
            // Each column casts the manager's surface to FailurePolyline, so a surface of another
            // type throws ClassCastException.
            return Integer.valueOf(((FailurePolyline)situation.getStabilityResultManager().getFailureSurface(rowIndex)).getSurfaceNumber());
        }
        else
        if (columnIndex == 1) {
            // The point count is read from the polyline and wrapped as an Integer, which matches
            // the Integer.class reported for this column.
            return Integer.valueOf(((FailurePolyline)situation.getStabilityResultManager().getFailureSurface(rowIndex)).getSurfacePointCount());
        }
        else
        if (columnIndex == 2) {
            final double value = ((FailurePolyline)situation.getStabilityResultManager().getFailureSurface(rowIndex)).getSoilF();
            // A NaN coefficient is shown as the "peau" label, and any other value is turned into
            // text by formatSafetyCoefficient, so columns 2 to 4 always produce Strings.
            if (Double.isNaN(value)) return Resource.getLabel("peau");
            else                     return PropertyPanelUtils.formatSafetyCoefficient(value);
        }
        else
        if (columnIndex == 3) {
            final double value = ((FailurePolyline)situation.getStabilityResultManager().getFailureSurface(rowIndex)).getLoadF();
            if (Double.isNaN(value)) return Resource.getLabel("peau");
            else                     return PropertyPanelUtils.formatSafetyCoefficient(value);
        }
        else
        if (columnIndex == 4) {
            final double value = ((FailurePolyline)situation.getStabilityResultManager().getFailureSurface(rowIndex)).getTotalF();
            if (Double.isNaN(value)) return Resource.getLabel("peau");
            else                     return PropertyPanelUtils.formatSafetyCoefficient(value);
        }
        else {
            // Column indexes outside 0..4 return a Double of 0.0 instead of throwing.
            return Double.valueOf(0.0);
        }
    }

	/**
	 * Returns the formatter for the specified column name, null if no formatter is necessary.
	 */
    public Formatter getFormatterFor(final String columnName) {

    	// Safety coefficients
        if (   columnName.equals(columnNames[2])
            || columnName.equals(columnNames[3])
            || columnName.equals(columnNames[4])) return PropertyPanel.SAFETY_COEFFICIENT_FORMATTER;
        else
        	return null;
    }

	public String[] getTooltips() {
		// Returns the array built at construction, in the same order as columnNames.
		return tooltips;
	}

	public String getStringForRow(final int rowIndex) {
		// Every row gives the empty string.
		return ""; //$NON-NLS-1$
	}

	public Class<?> getColumnClass(final int columnIndex) {
		// For example, index 3 lies in 2..4 and gives String.class. Indexes 0 and 1, the surface
		// number and the point count, give Integer.class, as does any out-of-range index.
		if (columnIndex >= 2 && columnIndex <= 4) {
			return String.class;
		}
		else {
			return Integer.class;
		}
	}
}
