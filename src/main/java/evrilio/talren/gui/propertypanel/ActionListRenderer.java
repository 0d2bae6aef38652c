package evrilio.talren.gui.propertypanel;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyWallAction;

/**
 * Rendu des actions d'une liste de diagrammes de poussée ou de butée : les terres seules par leur nom, une action par
 * son numéro et le nom de sa surcharge.
 */
public class ActionListRenderer implements ListCellRenderer<ReadOnlyWallAction> {

    private final ListCellRenderer<? super ReadOnlyWallAction> renderer;

    /** @param renderer rendu d'origine de la liste */
    public ActionListRenderer(final ListCellRenderer<? super ReadOnlyWallAction> renderer) {
        this.renderer = renderer;
    }

    @Override
    public Component getListCellRendererComponent(final JList<? extends ReadOnlyWallAction> list,
            final ReadOnlyWallAction action, final int index, final boolean isSelected, final boolean cellHasFocus) {
        // The original renderer still does the drawing, including selection colours; only the
        // label text is replaced.
        final Component component = renderer.getListCellRendererComponent(list, action, index, isSelected, cellHasFocus);
        // Entries with no load, such as the earth-pressure ones, and components that are not
        // labels keep the original renderer's text.
        if (component instanceof JLabel && action != null && action.getLoad() != null) {
            ((JLabel) component).setText("<html>" + Resource.getLabel("f_n", new String[] {"%n", "" + action.getIdentifier()})
                    .replace("<html>", "").replace("</html>", "") + " – " + action.getLoad().getName() + "</html>");
        }
        return component;
    }
}
