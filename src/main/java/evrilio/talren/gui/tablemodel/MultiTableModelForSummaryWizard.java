package evrilio.talren.gui.tablemodel;

/**
 *
 * Multi table model whose rows have no descriptive string.
 *
 */
public abstract class MultiTableModelForSummaryWizard extends MultiTableModel {

    @Override
    public String getStringForRow(int rowIndex) {
        // Every row index gets the same empty label, whether or not the row exists.
        return "";
    }

}
