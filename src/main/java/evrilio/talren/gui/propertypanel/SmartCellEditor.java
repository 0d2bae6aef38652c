package evrilio.talren.gui.propertypanel;

import evrilio.common.XTable;

/**
 * Éditeur des cellules réelles des tableaux des volets : la virgule ou le point décimal sont acceptés, ce qui n'est
 * pas un nombre est refusé et la cellule reste en édition.
 */
public class SmartCellEditor extends XTable.SmartCellEditor {

    /**
     * All the behaviour comes from XTable.SmartCellEditor; this class adds no member.
     */
    private static final long serialVersionUID = 1L;
}
