/*
 * Draws the results of a slope stability calculation onto a Graphics2D: isovalue zones, failure
 * surfaces, search centre markers with their minimum F labels, and a legend box. paint reads all
 * state from the result manager, puts it into a rebuilt PaintInfo and paints in layers, so later
 * items sit on top: isovalue fill, failure surfaces, remanent and current centres, F labels, the
 * critical and selected surfaces, then the framed legend. Each failure surface is drawn by a
 * per-type painter chosen in getPainter. Pixel sizes are divided by the zoom factor so they keep a
 * fixed screen size, and world Y is negated for drawing.
 */
package evrilio.talren.gui.painter.result;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Comparator;

import evrilio.common.DoublePolygon;
import evrilio.common.GUIFactory;
import evrilio.common.GradientManager;
import evrilio.common.RainbowManager;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.mesh.IsovaluePaint;
import evrilio.common.mesh.IsovalueZone;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.paintinfo.PaintInfoBuilder;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.Center;
import evrilio.talren.business.result.Centers;
import evrilio.talren.business.result.StabilityResultManagerPainterHelper;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.painter.ExcentricPainter;

/**
 * Holds no drawing state of its own; every paint call reads the manager afresh, so changes made to
 * the manager between repaints show up on the next paint.
 */
public class StandardResultManagerPainter implements ExcentricPainter 
{
	
	private final StabilityResultManager standardResultManager;
	/**
	 * Captured once at construction, so this painter keeps using whichever helper the manager
	 * returned at that moment.
	 */
	private final StabilityResultManagerPainterHelper painterHelper;
	
	/**
	 * The checks are "count <= 200", so up to 201 remanent centres get markers and up to 201
	 * visible centres get F labels (counts 0 to 200).
	 */
	private static final int MAX_CENTER_COUNT_TO_DRAW_F_VALUE = 200;
	
	public StandardResultManagerPainter(StabilityResultManager standardResultManager)
	{
		this.standardResultManager = standardResultManager;
		this.painterHelper = standardResultManager.getPainterHelper();
	}
	
	
	public void paint (Graphics2D g2d, PaintInfo paintInfo)
 	{
		// Read before paintInfo is rebuilt and used throughout to turn pixel sizes into world
		// units, e.g. at zoom 2 a 2.5 pixel marker half-width becomes 1.25 units.
		double zoomFactor = paintInfo.getZoomFactor();
		// The per-surface painters receive this enriched PaintInfo, so they can tell whether they
		// are drawing the critical or selected surface and apply the inferior and superior F
		// bounds.
		paintInfo = PaintInfoBuilder.builder (paintInfo)
			.setCriticalFailureSurface (standardResultManager.getCriticalFailureSurface())
			.setSelectedFailureSurface (standardResultManager.getSelectedFailureSurface())
			.setShowAllFailureSurfaces (standardResultManager.isShowAllFailureSurfaces())
			.setInferiorBoundEnabled (standardResultManager.isInferiorBoundEnabled())
			.setInferiorBoundFValue (standardResultManager.getInferiorBoundFValue())
			.setSuperiorBoundEnabled (standardResultManager.isSuperiorBoundEnabled())
			.setSuperiorBoundFValue (standardResultManager.getSuperiorBoundFValue())
			.build();
		
		try
 		{
 			Centers centers = standardResultManager.getFMinForCenters();
 			
 			g2d.setStroke (new AdaptiveStroke (1.0f, paintInfo));

 			if (standardResultManager.isIsovalueVisible())
 			{
 				// Gradient mode fills the whole zone area once with a paint that colours each
 				// point from the manager; otherwise each discrete zone is filled with its own flat
 				// colour.
 				if (standardResultManager.isGradientMode())
 				{
 					g2d.setPaint (new IsovaluePaint (standardResultManager));
 					// Holds the monitor of the helper's isovalue triangle collection while reading
 					// the zone map, so code that synchronizes on that same object cannot run
 					// during the fill.
 					synchronized (painterHelper.getIsovalueTriangles())
 					{	
 						g2d.fill (painterHelper.getIsovalueZoneMap().getReturnedTotalArea());
					}
				}
 				
 				else
 					synchronized (painterHelper.getIsovalueTriangles())
					{
						for (IsovalueZone isovalueZone : painterHelper.getIsovalueZoneMap().getIsovalueZones())
						{
							g2d.setPaint (isovalueZone.getValuedColor());
	 						g2d.fill (isovalueZone.getReturnedArea());
						}
					}
 			}
 			
 			GradientManager gradientManager = standardResultManager.getGradientManager();
 			RainbowManager rainbowManager = standardResultManager.getRainbowManager();
 			
 			if (standardResultManager.isIsovalueVisible() && standardResultManager.isColorizeFailureSurfaces() && gradientManager != null && rainbowManager != null)
 			{
 				// Copied into an array so the sort leaves the manager's own collection order
 				// untouched.
 				FailureSurface[] array = standardResultManager.getFailureSurfaces().stream().toArray(FailureSurface[]::new);
 				// Sorts by descending total F so the lowest values are painted last and end on
 				// top: F values 1.8, 1.2, 1.5 are drawn in the order 1.8, 1.5, 1.2.
 				Arrays.sort (array, new Comparator<FailureSurface>() 
 				{
 					public int compare (FailureSurface o1, FailureSurface o2) 
						{
 							return -Double.compare (o1.getTotalF(), o2.getTotalF());
						}
				});

 				for (FailureSurface failureSurface : array)
 					if (standardResultManager.shouldDrawFailureSurface (failureSurface))
 					{
 						// Each drawn surface gets a colour matching the isovalue legend, taken
 						// from the gradient or the rainbow scale depending on the current mode.
 						paintInfo = PaintInfoBuilder.builder (paintInfo)
							.setFailureSurfaceColor (standardResultManager.isGradientMode() ? gradientManager.getColorForValue (failureSurface.getTotalF(), true) : rainbowManager.getColorForValue (failureSurface.getTotalF(), true))
							.build();
 							
 						getPainter (failureSurface).paint (g2d, paintInfo);
 					}
 				
 				// Clears the colour so the critical and selected surfaces painted later do not
 				// inherit the last surface's colour.
 				paintInfo = PaintInfoBuilder.builder (paintInfo).setFailureSurfaceColor (null).build();

 			}
 			else 
 			{
 				// A null colour lets each surface painter use its own default colour; surfaces are
 				// then drawn in the manager's order.
 				paintInfo = PaintInfoBuilder.builder (paintInfo).setFailureSurfaceColor (null).build();
 				
 				for (FailureSurface failureSurface : standardResultManager.getFailureSurfaces())
 					if (standardResultManager.shouldDrawFailureSurface (failureSurface))
 						getPainter (failureSurface).paint (g2d, paintInfo);
 			}
 	 		
 			Centers tempCenters;
 			
 	        // Remanent centres are drawn light grey first, then their minimum-F centre in red, so
 	        // both sit under the black current centres drawn next.
 	        if ((tempCenters = painterHelper.getRemanentCenters()) != null)
 	        {
 	        	g2d.setColor (Color.LIGHT_GRAY);

 	        	int count = 0;
 	        	Center fMinCenter = tempCenters.getFMinCenter();
 	        	
 	        	for (Center center : tempCenters.getCenters())
 	        	{
 	        		if (count <= MAX_CENTER_COUNT_TO_DRAW_F_VALUE)
	 				{
	 					// A diamond with four vertices at 2.5 pixels left, above, right and below
	 					// the centre; Y is negated because world Y grows upward while drawing Y
	 					// grows downward.
	 					DoublePolygon polygon = new DoublePolygon();
	 					polygon.addPoint   (center.getPoint().getX() - 2.5 / zoomFactor, -center.getPoint().getY());
	 					polygon.addPoint   (center.getPoint().getX(), -center.getPoint().getY() - 2.5 / zoomFactor);
	 					polygon.addPoint   (center.getPoint().getX() + 2.5 / zoomFactor, -center.getPoint().getY());
	 					polygon.addPoint   (center.getPoint().getX(), -center.getPoint().getY() + 2.5 / zoomFactor);
	 					g2d.fill (polygon);
					}
	 				count++;
	 			}

 	        	if (fMinCenter != null)
 	        	{
 	        		g2d.setColor (Color.RED);
 	        		DoublePolygon polygon = new DoublePolygon();
					polygon.addPoint   (fMinCenter.getPoint().getX() - 2.5 / zoomFactor, -fMinCenter.getPoint().getY());
					polygon.addPoint   (fMinCenter.getPoint().getX(), -fMinCenter.getPoint().getY() - 2.5 / zoomFactor);
					polygon.addPoint   (fMinCenter.getPoint().getX() + 2.5 / zoomFactor, -fMinCenter.getPoint().getY());
					polygon.addPoint   (fMinCenter.getPoint().getX(), -fMinCenter.getPoint().getY() + 2.5 / zoomFactor);
					g2d.fill (polygon);
 	        	}
			}

 	        g2d.setColor (Color.BLACK);

			// Every current centre gets a black marker, with no cap on the count.
			for (Center center : centers.getCenters())
 			{
				DoublePolygon polygon = new DoublePolygon();
 				polygon.addPoint   (center.getPoint().getX() - 2.5 / zoomFactor, -center.getPoint().getY());
 				polygon.addPoint   (center.getPoint().getX(), -center.getPoint().getY() - 2.5 / zoomFactor);
 				polygon.addPoint   (center.getPoint().getX() + 2.5 / zoomFactor, -center.getPoint().getY());
 				polygon.addPoint   (center.getPoint().getX(), -center.getPoint().getY() + 2.5 / zoomFactor);
 				g2d.fill (polygon);
 			}
             
 	        g2d.setColor (Color.GRAY);
 	        boolean printDrawing = paintInfo.isPrintDrawing();
 	        // Print output doubles the font size (12 instead of 6), as it does for every font set
 	        // below.
 	        g2d.setFont (ProjectUtils.STANDARD_FONT.deriveFont (Font.ITALIC,  printDrawing ? 12.0f : 6.0f));
 	        
 	        // The order of this array decides which visible centres fall within the first 201 and
 	        // get an F label.
 	        Center[] sortedCenters = centers.getSortedCenters();
 	        
 	        
 	        Rectangle2D graphicalRectangle = paintInfo.getRealBounds();
 	        
 	        int count = 0;
 	        g2d.setStroke (new BasicStroke (0.8f));

 	        for (Center center : sortedCenters)
 	        {
 	        	boolean drawValue = (count <= MAX_CENTER_COUNT_TO_DRAW_F_VALUE);
 	        	
				// Only centers inside the visible area are labelled and counted
				if ((center.getPoint().getX() < graphicalRectangle.getX()) ||
					(center.getPoint().getX() > (graphicalRectangle.getX() + graphicalRectangle.getWidth())) ||
					(center.getPoint().getY() < (graphicalRectangle.getY() - graphicalRectangle.getHeight())) ||
					(center.getPoint().getY() > graphicalRectangle.getY())) 
				{
					continue;
				}
 				
	        	if (drawValue)
	        	{
	 	        	// Label is the centre's minimum F with two decimals, anchored bottom-centre 5
	 	        	// pixels above the marker.
	 	        	NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape
	 	        		(Tools.formatValue (center.getFMin(), GUIFactory.DECIMAL_FORMATTER_00),
	 	        		center.getPoint().getX(), -center.getPoint().getY() - 5. / zoomFactor,
	 	        		AnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED,
	 	        		g2d.getFont());
	
	 	        	
	        	
	 	        	// prepare and restore bracket each fill, so the transform the shape applies
	 	        	// for zoom does not leak into later drawing.
	 	        	fontShape.prepareGraphics2D (g2d, zoomFactor);
	        		fontShape.fill (g2d);
	        		fontShape.restoreGraphics2D (g2d);
	 	        }
 				
	 	        count++;
 	        }
 	        
 	        g2d.setFont (ProjectUtils.STANDARD_FONT.deriveFont (printDrawing ? 20.0f : 10.0f));
 	        
 	        // The critical surface is painted again after all others so it stays visible on top,
 	        // coloured from the active scale when colourising is on, else with the painter's
 	        // default.
 	        if (standardResultManager.getCriticalFailureSurface() != null)
 	        {
 				paintInfo = PaintInfoBuilder.builder (paintInfo)
 					.setFailureSurfaceColor
 						(standardResultManager.isIsovalueVisible() && standardResultManager.isColorizeFailureSurfaces() && gradientManager != null && rainbowManager != null ?
 	 					(standardResultManager.isGradientMode() ?
 	 					gradientManager.getColorForValue (standardResultManager.getCriticalFailureSurface().getTotalF(), true) : 
 	 					rainbowManager.getColorForValue (standardResultManager.getCriticalFailureSurface().getTotalF(), true)) : null)
 					.build();

 	 			getPainter (standardResultManager.getCriticalFailureSurface()).paint (g2d, paintInfo);
 	        	paintInfo = PaintInfoBuilder.builder (paintInfo).setFailureSurfaceColor (null).build();
 	        }
 	        
 	       // Compared by reference; when the selected surface is the critical one it was already
 	       // drawn above and is not painted twice.
 	       if (standardResultManager.getSelectedFailureSurface() != null &&
 	    	   standardResultManager.getSelectedFailureSurface() != standardResultManager.getCriticalFailureSurface())
	       {
 	    	 paintInfo = PaintInfoBuilder.builder (paintInfo)
					.setFailureSurfaceColor (standardResultManager.isIsovalueVisible() && standardResultManager.isColorizeFailureSurfaces() && gradientManager != null && rainbowManager != null ?
		 					(standardResultManager.isGradientMode() ? gradientManager.getColorForValue (standardResultManager.getSelectedFailureSurface().getTotalF(), true) : 
		 					rainbowManager.getColorForValue (standardResultManager.getSelectedFailureSurface().getTotalF(), true)) : null)
					.build();
 	    	 
					getPainter(standardResultManager.getSelectedFailureSurface()).paint (g2d, paintInfo);
	    	 paintInfo = PaintInfoBuilder.builder (paintInfo).setFailureSurfaceColor (null).build();
	       }

	       g2d.setFont (ProjectUtils.STANDARD_FONT.deriveFont (printDrawing ? 18.0f : 9.0f));
	       // Legend line one; a missing calculation method leaves the value empty rather than
	       // failing.
	       String string = Resource.getLabel ("methode_calcul_situation") + " : " +
				(standardResultManager.getSituation().getCalculationMethod() != null ?
	        	standardResultManager.getSituation().getCalculationMethod().toString() : "");

	       // The three legend lines sit 50, 35 and 20 pixels above the bottom of the visible area
	       // (doubled when printing), left-aligned 25 pixels in.
	       NewAdaptiveFontShape fontShape1 = new NewAdaptiveFontShape 
	        	(string,
	        	graphicalRectangle.getX() + 25.  / zoomFactor,
	        	-graphicalRectangle.getY() + graphicalRectangle.getHeight() - (printDrawing ? 100. : 50.) / zoomFactor,
	        	AnchorLocation.BOTTOM_LEFT_CENTERED,
	        	g2d.getFont());
	       
	       string = Resource.getLabel ("systeme_ponderation") + " : " +
				(standardResultManager.getSituation().getSafetyFactorSet() != null ?
	        	standardResultManager.getSituation().getSafetyFactorSet().getName() : "");

	       NewAdaptiveFontShape fontShape2 = new NewAdaptiveFontShape 
	        	(string,
	        	graphicalRectangle.getX() + 25.  / zoomFactor,
	        	-graphicalRectangle.getY() + graphicalRectangle.getHeight() - (printDrawing ? 70. : 35.) / zoomFactor,
	        	AnchorLocation.BOTTOM_LEFT_CENTERED,
	        	g2d.getFont());

	       g2d.setFont (ProjectUtils.STANDARD_FONT.deriveFont (Font.BOLD, printDrawing ? 18.0f : 9.0f));
	       
	       // Three cases: loaded results show the critical F with four decimals, result files on
	       // disk that are not loaded show a bracketed notice, and no results at all show nothing.
	       if (standardResultManager.areResultsLoaded())
	    	   string = "Fmin = " + (standardResultManager.getCriticalFailureSurface() != null ?
	    	   		Tools.formatValue (standardResultManager.getCriticalFailureSurface().getTotalF(), GUIFactory.DECIMAL_FORMATTER_0000) : "");
	       else
	       {
	    	   if (standardResultManager.resultFilesExist())
	    		   string = "Fmin = [" + Resource.getLabel ("resultats_non_charges") +"]"; 	 
	    	   else
	    		   string = "";
	       }
	       
	       // Yield design also shows XF, but only when results are loaded or result files exist,
	       // so an empty legend line stays empty.
	       if (standardResultManager.getSituation().getCalculationMethod() == CalculationMethod.YIELD_DESIGN && 
	    	   (standardResultManager.areResultsLoaded() || standardResultManager.resultFilesExist()))
	       {
	    	   string += "    XF = " + Tools.formatValue (standardResultManager.getSituation().getXF(), GUIFactory.DECIMAL_FORMATTER_0000);
	       }
	       
	       NewAdaptiveFontShape fontShape3 = new NewAdaptiveFontShape 
	        	(string,
	        	graphicalRectangle.getX() + 25.  / zoomFactor,
	        	-graphicalRectangle.getY() + graphicalRectangle.getHeight() - (printDrawing ? 40. : 20.) / zoomFactor,
	        	AnchorLocation.BOTTOM_LEFT_CENTERED,
	        	g2d.getFont());

	       // Translucent white behind the legend keeps its text readable over the isovalue
	       // colours.
	       g2d.setColor (Tools.getAlphaizedColor (Color.WHITE, 150));
	       // The frame starts 20 pixels from the left and 65 above the bottom, 53 pixels high, so
	       // it ends 12 pixels above the bottom; its width is the widest text plus 12 pixels, e.g.
	       // 180 pixel text at zoom 2 gives (180 + 12) / 2 = 96 units.
	       Rectangle2D frame = new Rectangle2D.Double
	       (graphicalRectangle.getX() + 20.  / zoomFactor,
	        	-graphicalRectangle.getY() + graphicalRectangle.getHeight() - (printDrawing ? 130. : 65.) / zoomFactor,
	        	
	        	Tools.max (new double[]
				{
	       			fontShape1.getBounds (g2d).getWidth(),
	       			fontShape2.getBounds (g2d).getWidth(),
	       			fontShape3.getBounds (g2d).getWidth()
	       		 }) / zoomFactor
	        	
	        	+ 12. / zoomFactor,
	        	(printDrawing ? 106. : 53.) / zoomFactor);
	        	
	        g2d.fill (frame);
	        g2d.setColor (Color.BLACK);
	        g2d.setStroke (new AdaptiveStroke (paintInfo));
	        g2d.draw (frame);

	       fontShape1.prepareGraphics2D (g2d, zoomFactor);
        	fontShape1.fill (g2d);
        	fontShape1.restoreGraphics2D (g2d);

        	fontShape2.prepareGraphics2D (g2d, zoomFactor);
        	fontShape2.fill (g2d);
        	fontShape2.restoreGraphics2D (g2d);
        	
	       // Only the Fmin line is red; the two lines above it keep the black set earlier.
	       g2d.setColor (Color.RED);
	       
        	fontShape3.prepareGraphics2D (g2d, zoomFactor);
        	fontShape3.fill (g2d);
        	fontShape3.restoreGraphics2D (g2d);
        	
	       
	       // Resets the font so later painters sharing this Graphics2D do not inherit the legend
	       // font.
	       g2d.setFont (ProjectUtils.STANDARD_FONT);
	    	
	        
 		}
 		catch (Exception e)
 		{
  			// Any exception stops the remaining layers of this call and leaves the Graphics2D with
  			// whatever colour, font and stroke were last set.
  			e.printStackTrace();
 		}
   	}

	/**
	 * Builds a new painter on every call, matched on the runtime subtype of the surface; any other
	 * subtype returns null.
	 */
	private static ExcentricPainter getPainter (FailureSurface failureSurface)
	{
		if (failureSurface instanceof FailureCircle)
			return new FailureCirclePainter ((FailureCircle) failureSurface);
		
		if (failureSurface instanceof FailurePolyline)
			return new FailurePolylinePainter ((FailurePolyline)failureSurface);
		
		if (failureSurface instanceof FailureSpiral)
			return new FailureSpiralPainter	((FailureSpiral) failureSurface);
		
		
		return null;
	}
 }
