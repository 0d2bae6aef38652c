/*
 * Supplies a read-only table of the characteristic actions on a wall, for the situation returned
 * by a supplier, with one row per action. The nine columns are name, nature, character, vertical,
 * horizontal and moment resultants, the application point's x and y, and a description. Every row
 * count and cell query goes through getTableRows, which asks the supplier again and rebuilds the
 * whole row list from the situation's stability result manager. The table therefore keeps no rows
 * between calls and always shows the situation current at call time. Rows are ten fixed permanent
 * actions, then near load torsors, then far load torsors.
 */
package evrilio.talren.gui.tablemodel;

import java.util.function.Supplier;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ActionCharacter;
import evrilio.talren.business.ActionNature;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledMoment;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.WallLoadTorsor;

/**
 * Table model containing result actions (each row corresponds to an action).
 */
public class ActionResultTableModel extends ReadOnlyDirectTableModel {

    ////////////////////////////////////////////////////////////////////////////
    /// Data members

    private final Supplier<Situation> situationProvider;

    ////////////////////////////////////////////////////////////////////////////
    /// Constants

    // Headers and tooltips

    private static final String[] HEADERS = {
        Resource.getLabel("nom_action"),
        Resource.getLabel("nature"),
        Resource.getLabel("caractere"),
        Resource.getLabel("resultante_vk"),
        Resource.getLabel("resultante_hk"),
        Resource.getLabel("resultante_mk"),
        Resource.getLabel("point_application_x"),
        Resource.getLabel("point_application_y"),
        Resource.getLabel("description")
    };
    
    /**
     * Tooltips match HEADERS index by index, so both arrays must keep the same nine entries in the
     * same order. The column indices used in getValueAt, getColumnClass and getFormatterFor depend
     * on this order: 0 name, 1 nature, 2 character, 3 Vk, 4 Hk, 5 Mk, 6 x, 7 y, 8 description.
     */
    private static final String[] TOOLTIPS = {
        Resource.getLabel("nom_action_tip"),
        Resource.getLabel("nature_tip"),
        Resource.getLabel("caractere_tip"),
        Resource.getLabel("resultante_vk_tip"),
        Resource.getLabel("resultante_hk_tip"),
        Resource.getLabel("resultante_mk_tip"),
        Resource.getLabel("point_application_x_tip"),
        Resource.getLabel("point_application_y_tip"),
        Resource.getLabel("description_tip")
    };

    ////////////////////////////////////////////////////////////////////////////
    /// Constructors

    public ActionResultTableModel(Supplier<Situation> situationProvider) {
        // Store situation
        this.situationProvider = situationProvider;
    }

    ////////////////////////////////////////////////////////////////////////////
    /// Methods of ReadOnlyDirectTableModel

    @Override
    public String[] getTooltips() {
        // Returns the shared static array itself rather than a new one, so every model instance
        // hands out the same tooltip array.
        return TOOLTIPS;
    }

    /**
     * Chooses the formatter by comparing the given display name with the localized headers, not by
     * column index. Vk, Hk and Mk get DECIMAL_FORMATTER_0, and every other name, including the
     * application point columns, gets DECIMAL_FORMATTER_000.
     */
    @Override
    public Formatter getFormatterFor(String columnName) {
        if (columnName.equals(HEADERS[3])) { // Case of Vk
            return GUIFactory.DECIMAL_FORMATTER_0;
        } else if (columnName.equals(HEADERS[4])) { // Case of Hk
            return GUIFactory.DECIMAL_FORMATTER_0;
        } else if (columnName.equals(HEADERS[5])) { // Case of Mk
            return GUIFactory.DECIMAL_FORMATTER_0;
        } else { // Default formatter
            return GUIFactory.DECIMAL_FORMATTER_000;
        }
    }

    /**
     * Whatever the row index, the result is the empty string, even for an index past the last row.
     */
    @Override
    public String getStringForRow(int rowIndex) {
        // we don't copy this raw value
        return "";
    }

    ////////////////////////////////////////////////////////////////////////////
    /// Methods of abstract class AbstractTableModel

    ////////////////////////////////////////////
    // Methods for getting the number of rows and columns

    @Override
    public int getRowCount() {
        // Return number of rows
        return getTableRows(situationProvider).size();
    }

    /**
     * The column count comes from HEADERS. Adding a column therefore needs a header, a matching
     * tooltip, a getValueAt branch and, for a numeric column, a change to the index range in
     * getColumnClass.
     */
    @Override
    public int getColumnCount() {
        // Return number of columns
        return HEADERS.length;
    }

    ////////////////////////////////////////////
    // Method for getting the name of the specified columns

    @Override
    public String getColumnName(int columnIndex) {
        // Return name of the specified column
        return HEADERS[columnIndex];
    }

    ////////////////////////////////////////////
    // Method for getting the class of the values in the specified column

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // values of the torsor and application point
        if (columnIndex >= 3 && columnIndex <= 7)
            return Double.class;
        
        // Other columns
        return String.class;
    }

    ////////////////////////////////////////////
    // Method for getting the value of a specific cell

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Each branch calls getTableRows anew, so reading one cell re-queries the supplier and
        // rebuilds every row before picking the one at rowIndex.
        if (columnIndex == 0) {
            return getTableRows(situationProvider).get(rowIndex).getActionName();
        } else if (columnIndex == 1) {
            return getTableRows(situationProvider).get(rowIndex).getActionNature();
        } else if (columnIndex == 2) {
            return getTableRows(situationProvider).get(rowIndex).getActionCharacter();
        } else if (columnIndex == 3) {
            ActionResultTableRow row = getTableRows(situationProvider).get(rowIndex);
            // When the row marks a resultant as not visible, the cell holds the String "-" instead
            // of a number. So although getColumnClass declares Double for columns 3 to 5, a cell
            // there may hold a String. The same rule applies to Hk and Mk below.
            return row.isVkValueVisible() ? row.getVkValue() : "-";
        } else if (columnIndex == 4) {
            ActionResultTableRow row = getTableRows(situationProvider).get(rowIndex);
            return row.isHkValueVisible() ? row.getHkValue() : "-";
        } else if (columnIndex == 5) {
            ActionResultTableRow row = getTableRows(situationProvider).get(rowIndex);
            return row.isMkValueVisible() ? row.getMkValue() : "-";
        } else if (columnIndex == 6) {
            // The application point columns have no visibility check and always return the row's
            // coordinate.
            return getTableRows(situationProvider).get(rowIndex).getApplicationPointX();
        } else if (columnIndex == 7) {
            return getTableRows(situationProvider).get(rowIndex).getApplicationPointY();
        } else if (columnIndex == 8) {
            // Any column index outside 0 to 8 falls through to the empty string below.
            return getTableRows(situationProvider).get(rowIndex).getActionDescription();
        }
        
        // Bad case
        return "";
    }

    ////////////////////////////////////////////////////////////////////////////
    /// Internal methods

    private static Sequence<ActionResultTableRow> getTableRows(Supplier<Situation> situationProvider) {
        // Builds the rows in a fixed order, so row indices stay the same between calls while the
        // situation does not change. First come ten fixed actions, Wm to Pwarchim, all with nature
        // "perm". Wm to Wwa use character "fav_def", Pa and Pwarchim use "def", and Pb uses "fav".
        // Near torsor rows follow, then far torsor rows, each in its torsor sequence's order. The
        // method is static and starts from a fresh list on every call.
        List2<ActionResultTableRow> list = new SmartList<>();
        // A null situation returns the empty list, which makes getRowCount report zero rows.
        Situation situation = situationProvider.get();
        
        // Do nothing if there is no situation
        if (situation == null)
            return list;
        
        // Get stability result manager
        StabilityResultManager stabilityResultManager = situation.getStabilityResultManager();

        // Wm
        list.add(new DefaultActionResultTableRow(
            stabilityResultManager,
            Resource.getLabel("w_m"),
            Resource.getLabel("perm"),
            Resource.getLabel("fav_def"),
            stabilityResultManager.getWmVk(),
            stabilityResultManager.getWmHk(),
            stabilityResultManager.getWmApplicationPoint().getX(),
            stabilityResultManager.getWmApplicationPoint().getY(),
            Resource.getLabel("poids_mur")
        ));

        // Ws
        list.add(new DefaultActionResultTableRow(
            stabilityResultManager,
            Resource.getLabel("w_s"),
            Resource.getLabel("perm"),
            Resource.getLabel("fav_def"),
            stabilityResultManager.getWsVk(),
            stabilityResultManager.getWsHk(),
            stabilityResultManager.getWsApplicationPoint().getX(),
            stabilityResultManager.getWsApplicationPoint().getY(),
            Resource.getLabel("poids_terres_entre_mur_et_parement_amont")
        ));

        // Wsa
        list.add(new DefaultActionResultTableRow(
            stabilityResultManager,
            Resource.getLabel("w_sa"),
            Resource.getLabel("perm"),
            Resource.getLabel("fav_def"),
            stabilityResultManager.getWsaVk(),
            stabilityResultManager.getWsaHk(),
            stabilityResultManager.getWsaApplicationPoint().getX(),
            stabilityResultManager.getWsaApplicationPoint().getY(),
            Resource.getLabel("poids_terres_entre_mur_et_parement_aval")
        ));

        // Pw
        list.add(new DefaultActionResultTableRow(
            stabilityResultManager,
            Resource.getLabel("p_w"),
            Resource.getLabel("perm"),
            Resource.getLabel("fav_def"),
            stabilityResultManager.getPwVk(),
            stabilityResultManager.getPwHk(),
            stabilityResultManager.getPwApplicationPoint().getX(),
            stabilityResultManager.getPwApplicationPoint().getY(),
            Resource.getLabel("pression_eau_parement_amont")
        ));

        // Ww
        list.add(new DefaultActionResultTableRow(
            stabilityResultManager,
            Resource.getLabel("w_w"),
            Resource.getLabel("perm"),
            Resource.getLabel("fav_def"),
            stabilityResultManager.getWwVk(),
            stabilityResultManager.getWwHk(),
            stabilityResultManager.getWwApplicationPoint().getX(),
            stabilityResultManager.getWwApplicationPoint().getY(),
            Resource.getLabel("poids_eau_entre_mur_et_parement_amont")
        ));

        // Pwa
        list.add(new DefaultActionResultTableRow(
            stabilityResultManager,
            Resource.getLabel("p_wa"),
            Resource.getLabel("perm"),
            Resource.getLabel("fav_def"),
            stabilityResultManager.getPwaVk(),
            stabilityResultManager.getPwaHk(),
            stabilityResultManager.getPwaApplicationPoint().getX(),
            stabilityResultManager.getPwaApplicationPoint().getY(),
            Resource.getLabel("pression_eau_parement_aval")
        ));

        // Wwa
        list.add(new DefaultActionResultTableRow(
            stabilityResultManager,
            Resource.getLabel("w_wa"),
            Resource.getLabel("perm"),
            Resource.getLabel("fav_def"),
            stabilityResultManager.getWwaVk(),
            stabilityResultManager.getWwaHk(),
            stabilityResultManager.getWwaApplicationPoint().getX(),
            stabilityResultManager.getWwaApplicationPoint().getY(),
            Resource.getLabel("poids_eau_entre_mur_et_parement_aval")
        ));

        // Pa
        list.add(new DefaultActionResultTableRow(
            stabilityResultManager,
            Resource.getLabel("p_a"),
            Resource.getLabel("perm"),
            Resource.getLabel("def"),
            stabilityResultManager.getPaVk(),
            stabilityResultManager.getPaHk(),
            stabilityResultManager.getPaApplicationPoint().getX(),
            stabilityResultManager.getPaApplicationPoint().getY(),
            Resource.getLabel("poussee_terres_parement_amont")
        ));

        // Pb
        list.add(new DefaultActionResultTableRow(
            stabilityResultManager,
            Resource.getLabel("p_b"),
            Resource.getLabel("perm"),
            Resource.getLabel("fav"),
            stabilityResultManager.getPbVk(),
            stabilityResultManager.getPbHk(),
            stabilityResultManager.getPbApplicationPoint().getX(),
            stabilityResultManager.getPbApplicationPoint().getY(),
            Resource.getLabel("butee_terres_parement_avail")
        ));

        // Pwarchim
        list.add(new DefaultActionResultTableRow(
            stabilityResultManager,
            Resource.getLabel("p_warchim"),
            Resource.getLabel("perm"),
            Resource.getLabel("def"),
            stabilityResultManager.getPwarchimVk(),
            stabilityResultManager.getPwarchimHk(),
            stabilityResultManager.getPwarchimApplicationPoint().getX(),
            stabilityResultManager.getPwarchimApplicationPoint().getY(),
            Resource.getLabel("pression_eau_sous_fondation")
        ));

        // Compiled loads
        Sequence<CompiledLoad> compiledLoads = situation.getStage().getProject().getCompiledLoads();
        // Both torsor sequences are needed in both loops. Besides driving its own loop, each one
        // is scanned to tell whether a distributed load also appears on the other side.
        Sequence<WallLoadTorsor> nearLoadTorsors = stabilityResultManager.getNearLoadTorsors();
        Sequence<WallLoadTorsor> farLoadTorsors = stabilityResultManager.getFarLoadTorsors();

        // Near load torsors
        for (WallLoadTorsor nearLoadTorsor : nearLoadTorsors) {
            // Matches the torsor to a compiled load by signature equality. If several loads share
            // the signature, findAny may pick any of them. With no match, load is null, which
            // fails every instanceof test below, so the torsor adds no row.
            CompiledLoad load = compiledLoads.stream().filter( aLoad -> aLoad.getSignature().equals( nearLoadTorsor.getLoad() )).findAny().orElse(null);
            // Only distributed loads, linear loads and moments produce rows. A matched load of any
            // other class is skipped without a row.
            if (load instanceof CompiledDistributedLoad) {
                // The label number is the load's position among the compiled loads plus one,
                // passed as a string paired with "%i". For example, the load at index 2 gives "3".
                // A nature of PERMANENT maps to "perm" and any other to "var". A character of
                // FAVORABLE maps to "fav" and any other to "def". If any far torsor resolves to
                // this same load object (compared by identity), the description uses the
                // between-wall-and-facing label instead of the plain distributed load label.
                list.add(new DefaultActionResultTableRow(
                    stabilityResultManager,
                    Resource.getLabel("q_i_int", new String[]{"%i", ""+(1+compiledLoads.indexOf2(load))}),
                    Resource.getLabel(nearLoadTorsor.getAction().getActionNature()==ActionNature.PERMANENT ? "perm" : "var"),
                    Resource.getLabel(nearLoadTorsor.getAction().getActionCharacter()==ActionCharacter.FAVORABLE ? "fav" : "def"),
                    nearLoadTorsor.getVk(),
                    nearLoadTorsor.getHk(),
                    nearLoadTorsor.getApplicationPoint().getX(),
                    nearLoadTorsor.getApplicationPoint().getY(),
                    farLoadTorsors.stream().map( torsor -> compiledLoads.stream().filter( aLoad -> aLoad.getSignature().equals( torsor.getLoad() )).findAny().orElse(null) )
                        .anyMatch( aLoad -> aLoad == load) ? Resource.getLabel("surcharge_repartie_n_zone_comprise_entre_mur_et_parement") :
                            Resource.getLabel("surcharge_repartie_n")
                ));
            } else if (load instanceof CompiledLinearLoad) {
                // Linear loads use the f_i_int label and always the same description, with no
                // check against the far torsors.
                list.add(new DefaultActionResultTableRow(
                    stabilityResultManager,
                    Resource.getLabel("f_i_int", new String[]{"%i", ""+(1+compiledLoads.indexOf2(load))}),
                    Resource.getLabel(nearLoadTorsor.getAction().getActionNature()==ActionNature.PERMANENT ? "perm" : "var"),
                    Resource.getLabel(nearLoadTorsor.getAction().getActionCharacter()==ActionCharacter.FAVORABLE ? "fav" : "def"),
                    nearLoadTorsor.getVk(),
                    nearLoadTorsor.getHk(),
                    nearLoadTorsor.getApplicationPoint().getX(),
                    nearLoadTorsor.getApplicationPoint().getY(),
                    Resource.getLabel("force_lineique_n")
                ));
            } else if (load instanceof CompiledMoment ) {
                // Moments use the shorter row constructor, which takes Mk and the application
                // point but no Vk or Hk.
                list.add(new DefaultActionResultTableRow(
                    stabilityResultManager,
                    Resource.getLabel("m_i_int", new String[]{"%i", ""+(1+compiledLoads.indexOf2(load))}),
                    Resource.getLabel(nearLoadTorsor.getAction().getActionNature()==ActionNature.PERMANENT ? "perm" : "var"),
                    Resource.getLabel(nearLoadTorsor.getAction().getActionCharacter()==ActionCharacter.FAVORABLE ? "fav" : "def"),
                    nearLoadTorsor.getMk(),
                    nearLoadTorsor.getApplicationPoint().getX(),
                    nearLoadTorsor.getApplicationPoint().getY(),
                    Resource.getLabel("moment_lineique_n")
                ));
            }
        }

        // Far load torsors
        for (WallLoadTorsor farLoadTorsor : farLoadTorsors) {
            // The far torsor lookup works like the near one: a torsor whose load signature matches
            // no compiled load gives null and adds no row.
            CompiledLoad load = compiledLoads.stream().filter( aLoad -> aLoad.getSignature().equals( farLoadTorsor.getLoad() )).findAny().orElse(null);
            if (load instanceof CompiledDistributedLoad) {
                // Mirrors the near distributed case with the q_i_ext label. Here the description
                // switches to the beyond-facing label when any near torsor resolves to the same
                // load object. A load found on both sides is therefore described differently in
                // its near row and its far row.
                list.add(new DefaultActionResultTableRow(
                    stabilityResultManager,
                    Resource.getLabel("q_i_ext", new String[]{"%i", ""+(1+compiledLoads.indexOf2(load))}),
                    Resource.getLabel(farLoadTorsor.getAction().getActionNature()==ActionNature.PERMANENT ? "perm" : "var"),
                    Resource.getLabel(farLoadTorsor.getAction().getActionCharacter()==ActionCharacter.FAVORABLE ? "fav" : "def"),
                    farLoadTorsor.getVk(),
                    farLoadTorsor.getHk(),
                    farLoadTorsor.getApplicationPoint().getX(),
                    farLoadTorsor.getApplicationPoint().getY(),
                    nearLoadTorsors.stream().map( torsor -> compiledLoads.stream().filter( aLoad -> aLoad.getSignature().equals( torsor.getLoad() )).findAny().orElse(null) )
                        .anyMatch( aLoad -> aLoad == load) ? Resource.getLabel("surcharge_repartie_n_zone_au_dela_parement") :
                            Resource.getLabel("surcharge_repartie_n")
                ));
            } else if (load instanceof CompiledLinearLoad) {
                // Linear far loads use the f_i_ext label and a fixed description.
                list.add(new DefaultActionResultTableRow(
                    stabilityResultManager,
                    Resource.getLabel("f_i_ext", new String[]{"%i", ""+(1+compiledLoads.indexOf2(load))}),
                    Resource.getLabel(farLoadTorsor.getAction().getActionNature()==ActionNature.PERMANENT ? "perm" : "var"),
                    Resource.getLabel(farLoadTorsor.getAction().getActionCharacter()==ActionCharacter.FAVORABLE ? "fav" : "def"),
                    farLoadTorsor.getVk(),
                    farLoadTorsor.getHk(),
                    farLoadTorsor.getApplicationPoint().getX(),
                    farLoadTorsor.getApplicationPoint().getY(),
                    Resource.getLabel("force_lineique_n")
                ));
            } else if (load instanceof CompiledMoment ) {
                // Far moments use the same shorter constructor as near moments, with the m_i_ext
                // label.
                list.add(new DefaultActionResultTableRow(
                    stabilityResultManager,
                    Resource.getLabel("m_i_ext", new String[]{"%i", ""+(1+compiledLoads.indexOf2(load))}),
                    Resource.getLabel(farLoadTorsor.getAction().getActionNature()==ActionNature.PERMANENT ? "perm" : "var"),
                    Resource.getLabel(farLoadTorsor.getAction().getActionCharacter()==ActionCharacter.FAVORABLE ? "fav" : "def"),
                    farLoadTorsor.getMk(),
                    farLoadTorsor.getApplicationPoint().getX(),
                    farLoadTorsor.getApplicationPoint().getY(),
                    Resource.getLabel("moment_lineique_n")
                ));
            }
        }

        // Create result and return
        return list;
    }

    ////////////////////////////////////////////////////////////////////////////
    /// End of class

}
