/*
 * Shows the perturbation results for polygonal failure surfaces as a read-only seven-column table:
 * surface number, point count, the soil, load and total safety coefficients, lambda and mu. Each
 * cell is fetched when asked from the situation's stability result manager, with row i mapping to
 * the manager's surface i, so the table always reflects the manager's current content. The column
 * order of columnNames is shared by getValueAt, getColumnClass, getFormatterFor and tooltips.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailurePolyline;

/**
 * Keeps no state beyond the situation and two fixed label arrays, and computes every value when a
 * caller asks for it.
 */
public class PerturbationPolygonalSurfaceTableModel extends ReadOnlyDirectTableModel {

	/**
	 * Situation.
	 */
    private final Situation situation;              

    /**
     * Column names of the table model.
     */
    private final String columnNames[] =
        new String[]{Resource.getLabel("num_surf"),
                     Resource.getLabel("nb_point"),                              
                     Resource.getLabel("f_sol"),
                     Resource.getLabel("f_surch"),
                     Resource.getLabel("f_total"),
                     Resource.getLabel("lambda"),
                     Resource.getLabel("mu")};

    /**
     * Column tooltips of the table model.
     */
    private final String tooltips[] =
        new String[]{Resource.getLabel("num_surf_tip"),
                     Resource.getLabel("nb_point_tip"),
                     Resource.getLabel("f_sol_tip"),
                     Resource.getLabel("f_surch_tip"),
                     Resource.getLabel("f_total_tip"),
                     Resource.getLabel("lambda_tip"),
                     Resource.getLabel("mu_tip")};

    public PerturbationPolygonalSurfaceTableModel(final Situation situation) {
        // The label arrays are already filled by the field initializers, so only the situation is
        // stored.
        this.situation = situation;
    }
    
    /**
     * Returns row count.
     */
    public int getRowCount() {
        // Read again from the manager on each call, never cached.
        return situation.getStabilityResultManager().getFailureSurfaceCount();
    }

    /**
     * Returns column count.
     */
    public int getColumnCount() {
        // Derived from the label array, so it stays at seven unless columnNames changes.
        return columnNames.length;
    }
   
    /**
     * Returns column name at position col.
     */
    public String getColumnName(final int col) {
        // An index outside 0..6 throws ArrayIndexOutOfBoundsException.
        return columnNames[col];
    }

    /**
     * Returns value of the JTable at position (rowIndex, columnIndex).
     */
    public Object getValueAt(final int rowIndex, final int columnIndex) {

        if (columnIndex == 0) {
            // Every column casts the manager's surface to FailurePolyline, so a surface of another
            // type throws ClassCastException.
            return Integer.valueOf(((FailurePolyline)situation.getStabilityResultManager().getFailureSurface(rowIndex)).getSurfaceNumber());
        }
        else
        if (columnIndex == 1) {
            // The polyline's point count is wrapped as an Integer.
            return Integer.valueOf(((FailurePolyline)situation.getStabilityResultManager().getFailureSurface(rowIndex)).getSurfacePointCount());
        }
        else
        if (columnIndex == 2) {
            final double value = ((FailurePolyline)situation.getStabilityResultManager().getFailureSurface(rowIndex)).getSoilF();
            // A NaN soil, load or total coefficient is shown as the "peau" label, and any other
            // value goes through formatSafetyCoefficient.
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
        else
        if (columnIndex == 5) {
            final double value = ((FailurePolyline)situation.getStabilityResultManager().getFailureSurface(rowIndex)).getLambda();
            // Lambda and mu use the same NaN rule but are formatted with DECIMAL_FORMATTER_000.
            // For example, a NaN mu yields the "peau" label, while any other mu yields that
            // formatter's text.
            if (Double.isNaN(value)) return Resource.getLabel("peau");
            else                     return GUIFactory.DECIMAL_FORMATTER_000.format(value);
        }
        else
        if (columnIndex == 6) {
            final double value = ((FailurePolyline)situation.getStabilityResultManager().getFailureSurface(rowIndex)).getMu();
            if (Double.isNaN(value)) return Resource.getLabel("peau");
            else                     return GUIFactory.DECIMAL_FORMATTER_000.format(value);
        }
        else {
            // Column indexes outside 0..6 return a Double of 0.0 instead of throwing.
            return Double.valueOf(0.0);
        }
    }

	/**
	 * Returns the formatter for the specified column name, null if no formatter is necessary.
	 */
    public Formatter getFormatterFor(final String columnName) {

    	// Total safety coefficient, lambda and mu
        if (   columnName.equals(columnNames[4])
            || columnName.equals(columnNames[5])
            || columnName.equals(columnNames[6])) return PropertyPanel.SAFETY_COEFFICIENT_FORMATTER;
        else
        	return null;
    }

	public String getStringForRow(final int rowIndex) {
		// Every row gives the empty string.
		return ""; //$NON-NLS-1$
	}

	public String[] getTooltips() {
		// Returns the array built at construction, in the same order as columnNames.
		return tooltips;
	}

	public Class<?> getColumnClass(final int columnIndex) {
		// Index 5 lies in 4..6 and gives String.class, while every other index, including any
		// out-of-range one, gives Integer.class.
		if (columnIndex >= 4 && columnIndex <= 6) {
			return String.class;
		}
		else {
			return Integer.class;
		}
	}  
}
