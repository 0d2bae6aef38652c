package evrilio.talren.gui.graph;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * Records the vertical partitioning lines definitions
 */
public class VerticalPartitioningLineDefinitionCollector {

    /**
     * Definitions are only ever added, through addVerticalPartitioningLineDefinition, and none is
     * ever removed.
     */
    private final List2<VerticalPartitioningLineDefinition> verticalPartitioningLineDefinitions = new SmartList<>();

    /**
     * Add a vertical partitioning line definition to the collector.
     * @param verticalPartitioningLineDefinition - The vertical partitioning line definition
     * @return The collector
     */
    public VerticalPartitioningLineDefinitionCollector addVerticalPartitioningLineDefinition(final VerticalPartitioningLineDefinition verticalPartitioningLineDefinition) {
        verticalPartitioningLineDefinitions.add(verticalPartitioningLineDefinition);
        // Returns this collector so that several additions can be chained in one expression.
        return this;
    }

    /**
     * @return a copy of all the recorded vertical partitioning line definitions.
     */
    public Sequence<VerticalPartitioningLineDefinition> getVerticalPartitioningLineDefinitions() {
        return verticalPartitioningLineDefinitions.cloneSequence();
    }

}
