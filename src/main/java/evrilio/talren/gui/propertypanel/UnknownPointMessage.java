/*
 * Import message for an unknown point, formatted as the "raison_1" label followed by the point
 * name in parentheses.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Resource;
import evrilio.talren.gui.wizard.ImportMessage;

public class UnknownPointMessage implements ImportMessage
{
    private final String pointName;
    
    public UnknownPointMessage(String pointName)
    {
        this.pointName = pointName;
    }

    public String getMessage()
    {
        return Resource.getLabel("raison_1") + " (" + pointName + ")";
    }
}
