/*
 * Import message for a segment that crosses another, formatted as the "raison_4" label followed by
 * its two end point names in parentheses.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Resource;
import evrilio.talren.gui.wizard.ImportMessage;

public class SegmentIntersectsAnotherMessage implements ImportMessage
{
    private final String point1Name;
    private final String point2Name;
    
    public SegmentIntersectsAnotherMessage(String point1Name, String point2Name)
    {
        this.point1Name = point1Name;
        this.point2Name = point2Name;
    }

    public String getMessage()
    {
        // Produces text such as "<label> (A/B)", keeping the point order given to the constructor.
        return Resource.getLabel("raison_4") + " (" + point1Name + "/" + point2Name + ")";
    }
}
