/*
 * Read-only table of reinforcement stresses for a situation, with one row per pair of failure
 * surface and enabled reinforcement. The reinforcement count is fixed at construction from the
 * decoder. The surface count is read from the situation's stability result manager on each call,
 * so the row count follows the surfaces held there. getValueAt splits the row index into a surface
 * index and a reinforcement index, then picks a value by column. Columns that apply only to some
 * stress subtypes show a dash for the others.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.LuedStress;
import evrilio.talren.business.result.NailStress;
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.file.RENDecoder;

public class StressTableModel extends ReadOnlyDirectTableModel
{
	private final Situation situation;
	private final int reinforcementCount;
	/**
	 * Column titles; getFormatterFor matches on these label strings, so columns 2, 3 and 6 must
	 * stay in step with its branches.
	 */
	private static final String[] HEADERS = { Resource.getLabel("numero_surface"),
											  Resource.getLabel("renforcement_court"),
											  Resource.getLabel("longueur_utile"),
											  Resource.getLabel("tr_pas_unite"),
											  Resource.getLabel("itr"),
											  Resource.getLabel("iptr"),
											  Resource.getLabel("tc"),
											  Resource.getLabel("icis"),
											  Resource.getLabel("ipci") };

	/**
	 * Same order as HEADERS; several pass the literal "%s" as first argument with a unit string
	 * second, and being static they are built once at class initialisation, so
	 * ProjectUtils.getProject() must return a project then and later unit changes are not
	 * reflected.
	 */
	private static final String[] TOOLTIPS = { Resource.getLabel("numero_surface_tip"),
											   Resource.getLabel("nom_renforcement"),
											   Resource.getLabel("longueur_utile_tip",
												                 new String[] { "%s",
												                 ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
											   Resource.getLabel("tr_pas_unite_tip",
												                 new String[] { "%s",
												                 ProjectUtils.getProject().getUnitSystem().getForceUnitString() }),
											   Resource.getLabel("itr_tip"),
											   Resource.getLabel("iptr_tip"),
											   Resource.getLabel("tc_tip",
												                 new String[] { "%s",
												                 ProjectUtils.getProject().getUnitSystem().getForceUnitString() }),
											   Resource.getLabel("icis_tip"),
											   Resource.getLabel("ipci_tip") };

	public StressTableModel(Situation situation)
	{
		this.situation = situation;
		// Counted once; later changes to the situation's enabled reinforcements are not seen by
		// this model.
		reinforcementCount = RENDecoder.getEnabledReinforcementsOfSituation(situation).size();
	}

	public String[] getTooltips()
	{
		return TOOLTIPS;
	}

	/**
	 * Matching is by string equality with header labels; getValueAt uses the formatter for columns
	 * 2 and 6, while column 3 is returned raw as a Double.
	 */
	public Formatter getFormatterFor(String columnName)
	{
		if (columnName.equals(HEADERS[2]))
			return GUIFactory.DECIMAL_FORMATTER_000;

		else if (columnName.equals(HEADERS[3]))
			return GUIFactory.DECIMAL_FORMATTER_000;

		else if (columnName.equals(HEADERS[6]))
			return GUIFactory.DECIMAL_FORMATTER_000;

		return null;
	}

	@Override
	public String getStringForRow(int rowIndex)
	{
		return "";
	}

	public int getRowCount()
	{
		// With 3 enabled reinforcements and 4 failure surfaces this gives 12 rows.
		return reinforcementCount * situation.getStabilityResultManager().getFailureSurfaceCount();
	}

	public int getColumnCount()
	{
		return HEADERS.length;
	}

	public String getColumnName(int columnIndex)
	{
		return HEADERS[columnIndex];
	}

	/**
	 * Columns 2 and 6 stay String because they may hold formatted text or a dash.
	 */
	public Class<?> getColumnClass(int columnIndex)
	{
		if (columnIndex == 0 ||
			columnIndex == 4 ||
			columnIndex == 5)
			return Integer.class;

		else if (columnIndex == 3)
			return Double.class;

		return String.class;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Chaque surface de rupture occupe une ligne par renforcement activé
		int surfaceIndex = rowIndex / reinforcementCount;
		// With 3 reinforcements, row 7 maps to surface 7 / 3 = 2 and reinforcement 7 % 3 = 1;
		// column 0 then shows 3.
		FailureSurface failureSurface = situation.getStabilityResultManager().getFailureSurface(surfaceIndex);

		int reinforcementIndex = rowIndex % reinforcementCount;
		// Indexes each surface's stresses from 0 to reinforcementCount - 1.
		ReinforcementStress stress = failureSurface.getReinforcementStress(reinforcementIndex);

		if (columnIndex == 0)
			return surfaceIndex + 1;

		else if (columnIndex == 1)
			return stress.getReinforcement().getName();

		else if (columnIndex == 2)
		{
			// Only LuedStress has a usable length; others show a dash.
			if (stress instanceof LuedStress)
				return Tools.formatValue(((LuedStress) stress).getLu(), getFormatterFor(HEADERS[columnIndex]));

			else
				return "-";
		}

		else if (columnIndex == 3)
			return stress.getTr();

		else if (columnIndex == 4)
			return stress.getITensileProperty().getCode();

		else if (columnIndex == 5)
			return stress.getIPTensileProperty().getCode();

		else if (columnIndex == 6)
		{
			// Tc, and the shear codes in the next two columns, exist only on NailStress; other
			// stresses show a dash.
			if (stress instanceof NailStress)
				return Tools.formatValue(((NailStress) stress).getTc(), getFormatterFor(HEADERS[columnIndex]));

			else
				return "-";
		}

		else if (columnIndex == 7)
		{
			if (stress instanceof NailStress)
				return ((NailStress) stress).getIShearProperty().getCode();

			else
				return "-";
		}

		else if (columnIndex == 8)
		{
			if (stress instanceof NailStress)
				return ((NailStress) stress).getIPShearProperty().getCode();

			else
				return "-";
		}

		else
			return null;
	}
}
