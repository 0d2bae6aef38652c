package evrilio.talren.gui.propertypanel;

/**
 * Changement du volet de propriétés qui remplace toujours le volet affiché.
 */
public class UnconditionalPropertyPanelChangeAction implements PropertyPanelChangeAction {

    private final PropertyPanel propertyPanel;

    /** @param propertyPanel volet à afficher */
    public UnconditionalPropertyPanelChangeAction(final PropertyPanel propertyPanel) {
        this.propertyPanel = propertyPanel;
    }

    @Override
    public boolean shouldChangePropertyPanel(final PropertyPanel currentPropertyPanel) {
        // The new panel always replaces the shown one, whatever that panel is.
        return true;
    }

    @Override
    public PropertyPanel getNewPropertyPanelToSet() {
        return propertyPanel;
    }

    @Override
    public void doActionOnCurrentPropertyPanel(final PropertyPanel currentPropertyPanel) {
        // The current panel is only refreshed here. The panel that replaces it comes from
        // getNewPropertyPanelToSet.
        currentPropertyPanel.update();
    }
}
