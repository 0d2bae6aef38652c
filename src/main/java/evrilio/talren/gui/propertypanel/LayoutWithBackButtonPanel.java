package evrilio.talren.gui.propertypanel;

import evrilio.common.GUIFactory;

/**
 * A reusable panel showing a title and a back button.<br><br>
 *
 * If a PropertyPanel is passed into the constructor, the back button returns
 * to that panel; with a null reference the back button selects the project node.
 */
public class LayoutWithBackButtonPanel extends BackButtonAndTitlePanel {

    /**
     * A constructor to build with a back button and a text title.
     *
     * @param title the text title instance (see GUIFactory)
     * @param propertyPanel the panel the back button returns to, or null to
     *                      have the back button select the project node
     */
    public LayoutWithBackButtonPanel(GUIFactory.PJLabel title, PropertyPanel propertyPanel) {
        setTitle(title);
        // A null panel makes the back button select the project node; otherwise it returns to the
        // given property panel. The title is set before either target.
        if (propertyPanel == null) {
            setProjectNodeSelectedForBackButton();
        } else {
            setPropertyPanelForBackButton(propertyPanel);
        }
    }
}
