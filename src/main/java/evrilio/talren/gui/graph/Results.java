package evrilio.talren.gui.graph;

import evrilio.common.Sequence;
import evrilio.common.SmartList;

public interface Results
{
    public static final Results EMPTY_RESULTS = new Results()
    {
        @Override
        public Sequence<Chart> getCharts()
        {
            return new SmartList<Chart>(0);
        }
    };

    /**
     * Return the sequence of charts that will be displayed by the application
     * 
     * @return The sequence of charts to display
     */
    public Sequence<Chart> getCharts();
}
