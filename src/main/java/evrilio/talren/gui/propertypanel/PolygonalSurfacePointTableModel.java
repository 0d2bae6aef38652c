/*
 * Backs an editable table of the points of a situation's polygonal failure surface, with one row
 * per point showing a 1-based number, X and Y. A pore pressure column is added only while the
 * stage's hydraulic condition type is GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE. Column count,
 * names, values and tooltips all re-query the Situation on each call, so the layout follows the
 * current hydraulic condition type. Edits go through edit objects registered with the main frame's
 * undo manager, then the whole frame is refreshed and a change event is fired for the edited cell.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.geom.Point2D;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.DynamicDirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.PolygonalSurfacePointModificationEdit;
import evrilio.talren.gui.undo.PolygonalSurfacePointPorePressureModificationEdit;

/**
 * Cette classe propose un modèle de table pour l'éditeur des paramètres
 * d'une surface polygonale.
 */
public class PolygonalSurfacePointTableModel
  extends PassiveDirectTableModel
  implements DynamicDirectTableModel
{
  /**
   * Supplies the points and the stage whose hydraulic condition type chooses between the two
   * column layouts.
   */
  private final Situation situation;
  /**
   * Three-column layout used when pore pressures are not given along the surface. Its unit labels
   * are read from the project's unit system when this model is built, so a later unit change shows
   * only in a new model.
   */
  private final String[] columnNames1 = {
    Resource.getLabel("numero"),
    Resource.getLabel("x_m",
    new String[] {
      "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()
    }),
    Resource.getLabel("y_m",
    new String[] {
      "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()
    })
  };
  /**
   * Tooltips index-aligned with columnNames1, one per column.
   */
  protected final String[] tooltips1 = {
    Resource.getLabel("numero_elements_surface_quelconque_tip"),
    Resource.getLabel("x_point_tip"),
    Resource.getLabel("y_point_tip") };
  /**
   * Four-column layout for the given-hydraulic-data case. Its first three entries use the same
   * label keys and arguments as columnNames1, and getFormatterFor compares names against this
   * array in both modes.
   */
  private final String[] columnNames2 = {
    Resource.getLabel("numero"),
    Resource.getLabel("x_m",
    new String[] {
      "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()
    }),
    Resource.getLabel("y_m",
    new String[] {
      "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()
    }),
    Resource.getLabel("u_unite",
    new String[] {
      "%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()
    })
  };
  /**
   * Tooltips index-aligned with columnNames2; the fourth describes the pore pressure column.
   */
  protected final String[] tooltips2 = {
    Resource.getLabel("numero_elements_surface_quelconque_tip"),
    Resource.getLabel("x_point_tip"),
    Resource.getLabel("y_point_tip"),
    Resource.getLabel("u_unite_polysurface_tip") };
  
  /**
   * Constructeur de la classe.
   * 
   * @param situation la situation dont cette classe permet de visualiser les
   * paramètres de surface quelconque
   */
  public PolygonalSurfacePointTableModel(Situation situation)
  {
    this.situation = situation;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getRowCount() { return situation.getPolygonalSurfacePointCount(); }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getColumnCount()
  {
    // Gives 4 columns in the given-hydraulic-data mode and 3 otherwise, evaluated again on every
    // call.
    if(situation.getStage().getHydraulicConditionType().equals(HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE)){
      return columnNames2.length;
    }else{
      return columnNames1.length;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getColumnName(int col)
  {
    if(situation.getStage().getHydraulicConditionType().equals(HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE)){
      return columnNames2[col];
    }else{
      return columnNames1[col];
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    // Column 0 is a display number, so row 0 shows 1 and row 4 shows 5; columns 1 and 2 read the
    // point's coordinates.
    if(columnIndex == 0) return rowIndex+1;
    else if(columnIndex == 1) return situation.getPolygonalSurfacePoint(rowIndex).getX();
    else if(columnIndex == 2) return situation.getPolygonalSurfacePoint(rowIndex).getY();
    else if(situation.getStage().getHydraulicConditionType().equals(HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE)) {
      if(columnIndex == 3) return situation.getPolygonalSurfacePoint(rowIndex).getPorePressure();
    }
    // Any other column, including column 3 outside the given-hydraulic-data mode, yields 0.0.
    return 0.0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isCellEditable(int row, int col) { return col > 0; }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setValueAt(Object value, int row, int col) {
    // Values arrive as Double, matching getColumnClass for columns 1 to 3. Each edit is applied
    // only when the value really changes, so re-entering the same number adds no undo step.
    if(col == 1){
      double x = (Double)value;
      // X is clamped into the project's [XMin, XMax] range; with XMin 0 and XMax 50, typing -3
      // stores 0 and typing 60 stores 50.
      if(x < ProjectUtils.getProject().getXMin()){
        x = ProjectUtils.getProject().getXMin();
      }else if(x > ProjectUtils.getProject().getXMax()){
        x = ProjectUtils.getProject().getXMax();
      }
      // The comparison uses the clamped value, so an out-of-range entry on a point already at the
      // bound changes nothing.
      if(x != situation.getPolygonalSurfacePoint(row).getX()){
        // The new point keeps the current Y, so only X moves. The value returned by the edit's
        // doo() is what the undo manager records.
        MainFrame.getMainFrame().getUndoManager().addEdit(new PolygonalSurfacePointModificationEdit(situation.getPolygonalSurfacePoint(row),new Point2D.Double(x,situation.getPolygonalSurfacePoint(row).getY())).doo());
        MainFrame.getMainFrame().updateAll();
      }
    }else if(col == 2){
      // Unlike X, Y is stored as entered, with no range clamp.
      double y = (Double)value;
      if(y != situation.getPolygonalSurfacePoint(row).getY()){
        MainFrame.getMainFrame().getUndoManager().addEdit(new PolygonalSurfacePointModificationEdit(situation.getPolygonalSurfacePoint(row),new Point2D.Double(situation.getPolygonalSurfacePoint(row).getX(),y)).doo());
        MainFrame.getMainFrame().updateAll();
      }
    }else if(situation.getStage().getHydraulicConditionType().equals(HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE)) {
      if(col == 3){
        double a_pressionPore = (Double)value;
        if(a_pressionPore != situation.getPolygonalSurfacePoint(row).getPorePressure()){
          MainFrame.getMainFrame().getUndoManager().addEdit(new PolygonalSurfacePointPorePressureModificationEdit(situation.getPolygonalSurfacePoint(row),a_pressionPore).doo());
          MainFrame.getMainFrame().updateAll();
        }
      }
    }
    // The change event for this row and column is fired on every call, including when no edit was
    // recorded.
    this.fireTableModelChanged(new int[] {row, row, col});
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String[] getTooltips() {
    // Tooltips follow the same mode switch as the column names, so they stay aligned by index.
    return situation.getStage().getHydraulicConditionType().equals(
      HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE) ? tooltips2
      : tooltips1;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Formatter getFormatterFor(String columnName) {
    // Coordinate columns are matched by name in either mode and get the metre formatter. The pore
    // pressure column gets a formatter chosen from the project's unit system, and any other name,
    // such as the number column, gets null.
    if(columnName.equals(columnNames2[1]) || columnName.equals(columnNames2[2])){
      return PropertyPanel.METER_FORMATTER;
    }else if(situation.getStage().getHydraulicConditionType().equals(HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE)){
      if(columnName.equals(columnNames2[3])) {
        return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils.getProject());
      }
    }
    return null;
  }
  
  /**
   * Rows carry no text summary, so the same empty string is returned for each.
   */
  @Override
  public String getStringForRow(int rowIndex) {
    return "";
  }

  /**
   * No sorters are offered, so rows stay in point order.
   */
  @Override
  public DirectTableModel.Sorter<?>[] getAvailableSorters() {
    return new DirectTableModel.Sorter<?>[] {};
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    // Column 0 holds the Integer row number. Every other column is declared Double, which is the
    // type setValueAt casts incoming values to.
    return columnIndex == 0 ? Integer.class : Double.class;
  }
}
