/*
 * Import message reporting a wrong node index; it fills the "indice_noeud_incorrect" label
 * template with the index found and the node index.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Resource;
import evrilio.talren.gui.wizard.ImportMessage;

public class UnknownNodeMessage implements ImportMessage
{
    private final int foundIndex;
    private final int nodeIndex;

    public UnknownNodeMessage(int foundIndex, int nodeIndex)
    {
        this.foundIndex = foundIndex;
        this.nodeIndex = nodeIndex;
    }

    public String getMessage()
    {
        // The array alternates placeholder and replacement, so "%i" receives foundIndex and "%n"
        // receives nodeIndex, each converted to text by concatenation with an empty string.
        return Resource.getLabel("indice_noeud_incorrect", new String[] {
                "%i", "" + foundIndex,
                "%n", "" + nodeIndex
            });
    }
}
