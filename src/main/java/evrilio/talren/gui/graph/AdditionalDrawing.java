package evrilio.talren.gui.graph;

/**
 * Additional drawing for graphs (chart / histo / envelope). Not
 * many graphs do have additional drawings.
 * <p>
 * Pattern: Marker interface
 * 
 */
public interface AdditionalDrawing {

} // End of class
