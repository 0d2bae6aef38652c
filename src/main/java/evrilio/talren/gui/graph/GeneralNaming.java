/*
 * Holds separate key legend and tooltip names, with the unit optionally appended to the legend
 * name only.
 */
package evrilio.talren.gui.graph;

import evrilio.talren.business.Unit;

/**
 * General implementation of Naming
 */
public class GeneralNaming
implements Naming {
    private final Script keyLegendName; // usually a drawing (such as math letters)
    private final Script tooltipName; // usually plain text
    private final boolean appendUnit;
    
    /**
     * Each shorter constructor reuses one name for both roles or defaults appendUnit to true.
     */
    public GeneralNaming(Script name){ this(name, name); }
    public GeneralNaming(Script name, boolean appendUnit){ this(name, name, appendUnit); }
    public GeneralNaming(Script keyLegendName, Script tooltipName){ this(keyLegendName, tooltipName, true); }
    public GeneralNaming(Script keyLegendName, Script tooltipName, boolean appendUnit) {
        this.keyLegendName = keyLegendName;
        this.tooltipName = tooltipName;
        this.appendUnit = appendUnit;
    }

    @Override
    public Script getKeyLegendName(Unit unit) {
        // The unit is appended only when the legend name and raw unit are both non-null and
        // non-empty. For instance, a name "Force" and unit "kN" give "Force [kN]". The name is
        // cloned first, so the stored script is left unchanged.
        return appendUnit && keyLegendName!=null && !keyLegendName.isEmpty() && unit!=null && unit.getRawUnit()!=null && !unit.getRawUnit().isEmpty()
               ? keyLegendName.cloneScript().append(new Script(" ["+unit.getRawUnit()+"]"))
               : keyLegendName;
    }

    @Override
    public Script getTooltipName() { return tooltipName; }
}
