/*
 * Import message naming two points that coincide, built from the "raison_6" label followed by both
 * names in parentheses.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Resource;
import evrilio.talren.gui.wizard.ImportMessage;

public class SamePointsMessage implements ImportMessage
{
    private final String pointName1;
    private final String pointName2;

    /**
     * Repeats the one name in both fields, so the message shows it twice, as in "(P1/P1)".
     */
    public SamePointsMessage(String pointName)
    {
        pointName1 = pointName;
        pointName2 = pointName;
    }

    public SamePointsMessage(String pointName1, String pointName2)
    {
        this.pointName1 = pointName1;
        this.pointName2 = pointName2;
    }

    public String getMessage()
    {
        return Resource.getLabel("raison_6") + " (" + pointName1 + "/" + pointName2 + ")";
    }
}
