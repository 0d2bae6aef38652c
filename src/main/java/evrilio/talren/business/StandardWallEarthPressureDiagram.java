package evrilio.talren.business;

import static evrilio.common.xml.XMLExportablePrototype.DOUBLE;
import static evrilio.common.xml.XMLExportablePrototype.INTEGER;
import static evrilio.talren.business.EarthPressureType.ACTIVE_EARTH_PRESSURE;
import static evrilio.talren.business.EarthPressureType.PASSIVE_EARTH_PRESSURE;

import java.awt.geom.Point2D;

import org.locationtech.jts.geom.Coordinate;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.FailureSurfaceBuilder;
import evrilio.talren.business.result.Leg;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Wall earth pressure diagram holding both a calculated diagram and a manual
 * diagram, the one in use being chosen by the earth pressure determination
 * type of the situation.
 */
public class StandardWallEarthPressureDiagram
        implements WallEarthPressureDiagram, XMLExportable<StandardWallEarthPressureDiagram,
                StandardWallEarthPressureDiagram.StandardWallEarthPressureDiagramImporter> {
    
    /**
     * The seven calculated lists hold one entry per leg at the same index, and so do the five
     * manual lists. Every mutator below adds, removes or clears each group together, and the
     * index-based getters and the export rely on those sizes staying equal.
     */
    private final Situation situation; // Situation to which this wall earth
    // pressure diagram is attached
    private final WallAction action; // Action to which this wall earth pressure
    // diagram is attached
    private final EarthPressureType earthPressureType; // Earth pressure type
    // the wall earth pressure diagram deals with
    private final List2<Point2D> calculatedTopPoints; // Calculated diagram
    // top points
    private final List2<Double> calculatedTopQValues; // Calculated diagram
    // top values
    private final List2<Point2D> calculatedBottomPoints; // Calculated diagram
    // bottom points
    private final List2<Double> calculatedBottomQValues; // Calculated diagram
    // bottom values
    private final List2<Double> calculatedInclinations; // Calculated diagram
    // inclinations
    private final List2<Sequence<FailureSpiral>> calculatedFailureSpirals; // Sequences
    // of failure spirals at calculated top points of the diagram
    private final List2<Integer> calculatedCriticalFailureSpiralIndices; // Indices
    // of critical failure spirals at calculated top points of the diagram
    private final List2<Point2D> manualTopPoints; // Manual diagram top points
    private final List2<Double> manualTopQValues; // Manual diagram top values
    private final List2<Point2D> manualBottomPoints; // Manual diagram bottom
    // points
    private final List2<Double> manualBottomQValues; // Manual diagram bottom
    // values
    private final List2<Double> manualInclinations; // Manual diagram
    // inclinations
    private long modificationCounter; // Project modification counter
    
    /**
     * Constructor.
     */
    public StandardWallEarthPressureDiagram(Situation situation, WallAction action,
            EarthPressureType earthPressureType) {
        this.situation = situation;
        this.action = action;
        this.earthPressureType = earthPressureType;
        this.calculatedTopPoints = new SmartList();
        this.calculatedTopQValues = new SmartList();
        this.calculatedBottomPoints = new SmartList();
        this.calculatedBottomQValues = new SmartList();
        this.calculatedInclinations = new SmartList();
        this.calculatedFailureSpirals = new SmartList();
        this.calculatedCriticalFailureSpiralIndices = new SmartList();
        this.manualTopPoints = new SmartList();
        this.manualTopQValues = new SmartList();
        this.manualBottomPoints = new SmartList();
        this.manualBottomQValues = new SmartList();
        this.manualInclinations = new SmartList();
        this.modificationCounter = -1; // Force a first validity update
    }
    
    /**
     * Gets the situation.
     * @return Situation
     */
    @Override
    public Situation getSituation() {
        return this.situation;
    }
    
    /**
     * Gets the action (null is the case if at a given time, no action is
     * associated to the wall earth pressure diagram).
     * @return Action to which this wall earth pressure diagram is attached
     */
    @Override
    public WallAction getAction() {
        return this.action;
    }
    
    /**
     * Any earth pressure type other than active, including passive, reads the passive
     * determination type of the situation.
     */
    private EarthPressureDeterminationType getCurrentEarthPressureDeterminationType() {
        return (this.earthPressureType == ACTIVE_EARTH_PRESSURE) ? this.situation.getWallActiveEarthPressureDeterminationType() : this.situation.getWallPassiveEarthPressureDeterminationType();
    }
    
    /**
     * Rebuilds the manual storage from the wall geometry, and does so only in guided manual entry
     * and only when the project modification counter differs from the value seen last time. The
     * counter is recorded before the rebuild runs, and the starting value of -1 forces the first
     * pass.
     */
    private synchronized void ensureGuidedManualStorage() {
        if (this.getCurrentEarthPressureDeterminationType() != EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY) {
            return;
        }
        long currentModificationCounter = this.situation.getStage().getProject().getModificationCounter();
        if (currentModificationCounter == this.modificationCounter) {
            return;
        }
        this.modificationCounter = currentModificationCounter;
        if (this.earthPressureType == ACTIVE_EARTH_PRESSURE) {
            // Active pressure is built from the upstream soil info and the active fictitious
            // plane. Passive pressure is built from the downstream soil info and the passive
            // plane, each with its own maximal step.
            this.ensureGuidedManualStorageImpl(SegmentUtils.getJTSCoordinatesFrom(this.situation.getSelectedWall()
                    .getWallType().getActiveEarthPressureFictitiousPlane(this.situation.getSelectedWall(), this.situation,
                    new WallSoilInfoBuilder(this.situation.getSelectedWall(), this.situation.getStage().getProject(), this.situation.getStage(), this.situation, WallSide.UPSTREAM).build())), this.situation.getWallActiveEarthPressureMaximalStep());
        } else {
            this.ensureGuidedManualStorageImpl(SegmentUtils.getJTSCoordinatesFrom(this.situation.getSelectedWall()
                    .getWallType().getPassiveEarthPressureFictitiousPlane(this.situation.getSelectedWall(), this.situation,
                    new WallSoilInfoBuilder(this.situation.getSelectedWall(), this.situation.getStage().getProject(), this.situation.getStage(), this.situation, WallSide.DOWNSTREAM).build())), this.situation.getWallPassiveEarthPressureMaximalStep());
        }
    }
    
    /**
     * Splits the fictitious plane polyline into legs no longer than the maximal step and resizes
     * the five manual lists to that leg count. Legs that survive keep their Q values and
     * inclinations by index, and only their top and bottom locations are overwritten. The
     * situation is flagged as modified only if the count changed or a location moved. With fewer
     * than two coordinates the count is 0, so every manual leg is removed.
     */
    private void ensureGuidedManualStorageImpl(Sequence<Coordinate> _coordinates, double maximalStep) {
        boolean modified = false;
        // Determine the needed number of storage elements
        int count = 0;
        for (int i = 1; i < _coordinates.size(); i++) {
            Coordinate ci0 = _coordinates.get(i - 1);
            Coordinate ci1 = _coordinates.get(i);
            double segmenti = Point2D.distance(ci0.x, ci0.y, ci1.x, ci1.y);
            // The small tolerance stops a segment whose length is an exact multiple of the step,
            // up to rounding error, from getting an extra leg. For example, length 10 with step
            // 2.5 gives ceil(4 - 1e-6) = 4 legs, while length 10.1 gives ceil(4.04 - 1e-6) = 5. A
            // zero-length segment gives ceil(-1e-6), which casts to 0, so it adds no leg.
            int counti = (int) Math.ceil((segmenti / maximalStep) - 1e-6);
            count = count + counti;
        }
        // Remove the excessive number of storage elements
        while (this.manualTopPoints.size() > count) {
            this.manualTopPoints.remove(this.manualTopPoints.size() - 1);
            this.manualTopQValues.remove(this.manualTopQValues.size() - 1);
            this.manualBottomPoints.remove(this.manualBottomPoints.size() - 1);
            this.manualBottomQValues.remove(this.manualBottomQValues.size() - 1);
            this.manualInclinations.remove(this.manualInclinations.size() - 1);
            modified = true;
        }
        // Add the missing needed number of storage elements
        while (this.manualTopPoints.size() < count) {
            this.manualTopPoints.add(new Point2D.Double());
            this.manualTopQValues.add(0.0);
            this.manualBottomPoints.add(new Point2D.Double());
            this.manualBottomQValues.add(0.0);
            // New legs start at the origin with zero Q values and the default inclination of the
            // type, 0 for active and 180 for passive, the same as addLeg.
            this.manualInclinations.add(this.earthPressureType == ACTIVE_EARTH_PRESSURE ? 0d : 180d);
            modified = true;
        }
        // Reverse the input coordinates
        List2<Coordinate> coordinates = new SmartList(_coordinates.size());
        for (int i = 0; i < _coordinates.size(); i++) {
            coordinates.add(_coordinates.get(_coordinates.size() - i - 1));
        }
        // Set the point locations
        int k = 0;
        for (int i = 1; i < coordinates.size(); i++) {
            Coordinate ci0 = coordinates.get(i - 1);
            Coordinate ci1 = coordinates.get(i);
            double segmenti = Point2D.distance(ci0.x, ci0.y, ci1.x, ci1.y);
            int counti = (int) Math.ceil((segmenti / maximalStep) - 1e-6);
            for (int j = 0; j < counti; j++) {
                // Leg j spans the ratios j/counti to (j+1)/counti of the segment, so each leg's
                // bottom equals the next leg's top. The last bottom lands on ci1, which is also
                // the first top of the next segment. For example, (0,0) to (0,-6) with step 2.5
                // gives counti = 3 and legs split at y = 0, -2, -4 and -6.
                double ratio = (double) j / counti;
                double xi = (ci0.x * (1d - ratio)) + (ci1.x * ratio);
                double yi = (ci0.y * (1d - ratio)) + (ci1.y * ratio);
                // Exact double comparison is used, so any change in location, however small,
                // counts as a modification.
                if (this.manualTopPoints.get(k).getX() != xi || this.manualTopPoints.get(k).getY() != yi) {
                    modified = true;
                }
                this.manualTopPoints.get(k).setLocation(xi, yi);
                ratio = (j + 1d) / counti;
                xi = (ci0.x * (1d - ratio)) + (ci1.x * ratio);
                yi = (ci0.y * (1d - ratio)) + (ci1.y * ratio);
                if (this.manualBottomPoints.get(k).getX() != xi || this.manualBottomPoints.get(k).getY() != yi) {
                    modified = true;
                }
                this.manualBottomPoints.get(k++).setLocation(xi, yi);
            }
        }
        // Flagging only on change avoids marking the situation as modified on a refresh that
        // altered nothing.
        if (modified) {
            this.situation.setAsModified(null, null);
        }
    }
    
    /**
     * Gets the leg count.
     * @return Leg count
     */
    @Override
    public synchronized int getLegCount() {
        // Only the guided manual branch refreshes the manual storage. The per-leg getters below do
        // not refresh, so in guided entry their indices are valid only against a count obtained
        // here. Any determination type other than the three handled ones yields no legs.
        if (this.getCurrentEarthPressureDeterminationType() == EarthPressureDeterminationType.DIRECT_CALCULATION) {
            return this.calculatedTopPoints.size();
        } else if (this.getCurrentEarthPressureDeterminationType() == EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY) {
            this.ensureGuidedManualStorage();
            return this.manualTopPoints.size();
        } else if (this.getCurrentEarthPressureDeterminationType() == EarthPressureDeterminationType.FULLY_MANUAL_ENTRY) {
            return this.manualTopPoints.size();
        } else {
            return 0;
        }
    }

    /**
     * Gets the top point of a leg.
     * @param index Index of the leg
     * @return Top point of the leg
     * or <b>null</b> if the earth pressure determination type is different
     * from direct calculation, guided manual entry and fully manual entry
     */
    @Override
    public Vertex getTopPoint(int index) {
        if (this.getCurrentEarthPressureDeterminationType() == EarthPressureDeterminationType.DIRECT_CALCULATION) {
            return new VertexPoint(this.calculatedTopPoints.get(index));
        } else if (this.getCurrentEarthPressureDeterminationType() == EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY
                || this.getCurrentEarthPressureDeterminationType() == EarthPressureDeterminationType.FULLY_MANUAL_ENTRY) {
            // Guided and fully manual entry read the same manual lists.
            return new VertexPoint(this.manualTopPoints.get(index));
        } else {
            return null;
        }
    }

    /**
     * Gets the top point Q of a leg.
     * @param index index of the leg
     * @return top point Q of the leg
     * <br>or <b>Double.NaN</b> if the earth pressure determination type is
     * different from direct calculation, guided manual entry and fully manual
     * entry
     */
    @Override
    public double getTopQ(int index) {
        if (this.getCurrentEarthPressureDeterminationType() == EarthPressureDeterminationType.DIRECT_CALCULATION) {
            return this.calculatedTopQValues.get(index);
        } else if (this.getCurrentEarthPressureDeterminationType() == EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY
                || this.getCurrentEarthPressureDeterminationType() == EarthPressureDeterminationType.FULLY_MANUAL_ENTRY) {
            return this.manualTopQValues.get(index);
        } else {
            return Double.NaN;
        }
    }
    
    /**
     * Gets the bottom point of a leg.
     * @param index Index of the leg
     * @return Bottom point of the leg
     * or <b>null</b> if the earth pressure determination type is different
     * from direct calculation, guided manual entry and fully manual entry
     */
    @Override
    public Vertex getBottomPoint(int index) {
        if (this.getCurrentEarthPressureDeterminationType() == EarthPressureDeterminationType.DIRECT_CALCULATION) {
            return new VertexPoint(this.calculatedBottomPoints.get(index));
        } else if (this.getCurrentEarthPressureDeterminationType() == EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY
                || this.getCurrentEarthPressureDeterminationType() == EarthPressureDeterminationType.FULLY_MANUAL_ENTRY) {
            return new VertexPoint(this.manualBottomPoints.get(index));
        } else {
            return null;
        }
    }

    /**
     * Gets the bottom point Q of a leg.
     * @param index index of the leg
     * @return bottom point Q of the leg
     * <br>or <b>Double.NaN</b> if the earth pressure determination type is
     * different from direct calculation, guided manual entry and fully manual
     * entry
     */
    @Override
    public double getBottomQ(int index) {
        if (this.getCurrentEarthPressureDeterminationType() == EarthPressureDeterminationType.DIRECT_CALCULATION) {
            return this.calculatedBottomQValues.get(index);
        } else if (this.getCurrentEarthPressureDeterminationType() == EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY
                || this.getCurrentEarthPressureDeterminationType() == EarthPressureDeterminationType.FULLY_MANUAL_ENTRY) {
            return this.manualBottomQValues.get(index);
        } else {
            return Double.NaN;
        }
    }

    /**
     * Gets the inclination of a leg.
     * @param index Index of the leg
     * @return Inclination
     * <br>or <b>Double.NaN</b> if the earth pressure determination type is
     * different from direct calculation, guided manual entry and fully manual
     * entry
     */
    @Override
    public double getInclination(int index) {
        if (this.getCurrentEarthPressureDeterminationType() == EarthPressureDeterminationType.DIRECT_CALCULATION) {
            return this.calculatedInclinations.get(index);
        } else if (this.getCurrentEarthPressureDeterminationType() == EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY
                || this.getCurrentEarthPressureDeterminationType() == EarthPressureDeterminationType.FULLY_MANUAL_ENTRY) {
            return this.manualInclinations.get(index);
        } else {
            return Double.NaN;
        }
    }

    /**
     * Gets the sequence of failure spirals at the top point of a leg.
     * @param index index of the leg
     * @return sequence of failure spirals at the top point of the leg
     * <br>or <b>null</b> if the earth pressure determination type is different
     * from direct calculation
     */
    @Override
    public Sequence<FailureSpiral> getFailureSpirals(int index) {
        // Failure spirals exist only for the calculated diagram. Both manual entry modes share the
        // manual lists and have no spirals.
        if (this.getCurrentEarthPressureDeterminationType() == EarthPressureDeterminationType.DIRECT_CALCULATION) {
            return this.calculatedFailureSpirals.get(index);
        } else {
            return null;
        }
    }

    /**
     * Gets the index of critical failure spiral at the top point of a leg.
     * @param index index of the leg
     * @return index of critical failure spiral at the top point of the leg
     * <br>or <b>-1</b> if the earth pressure determination type is different
     * from direct calculation
     */
    @Override
    public int getCriticalFailureSpiralIndex(int index) {
        if (this.getCurrentEarthPressureDeterminationType() == EarthPressureDeterminationType.DIRECT_CALCULATION) {
            return this.calculatedCriticalFailureSpiralIndices.get(index);
        } else {
            return -1;
        }
    }

    /**
     * Clears the calculated wall earth pressure diagram.
     * @return true if the diagram had calculated values to clear, false if it
     * had nothing to clear. Returns false if the earth pressure determination
     * type is different from direct calculation.
     */
    @Override
    public boolean clearCalculatedDiagram() {
        // Outside direct calculation the calculated lists are left untouched, and false is
        // returned even if they hold legs.
        if (this.getCurrentEarthPressureDeterminationType() != EarthPressureDeterminationType.DIRECT_CALCULATION) {
            return false;
        }
        // The flag is taken before clearing so that it reports whether anything was present.
        boolean cleared = !this.calculatedTopPoints.isEmpty() || !this.calculatedTopQValues.isEmpty()
                || !this.calculatedBottomPoints.isEmpty() || !this.calculatedBottomQValues.isEmpty()
                || !this.calculatedInclinations.isEmpty() || !this.calculatedFailureSpirals.isEmpty()
                || !this.calculatedCriticalFailureSpiralIndices.isEmpty();
        this.calculatedTopPoints.clear();
        this.calculatedTopQValues.clear();
        this.calculatedBottomPoints.clear();
        this.calculatedBottomQValues.clear();
        this.calculatedInclinations.clear();
        this.calculatedFailureSpirals.clear();
        this.calculatedCriticalFailureSpiralIndices.clear();
        return cleared;
    }
    
    /**
     * Sets the calculated wall earth pressure diagram.
     * @param legs Legs of the wall earth pressure diagram
     * @param theEarthPressureType Earth pressure type
     * @param takesSmoothed true for new top/bottom Q values to be set to
     * smoothed, false for new top/bottom Q values to be set raw
     */
    @Override
    public void setCalculatedDiagram(Sequence<Leg> legs, EarthPressureType theEarthPressureType, boolean takesSmoothed) {
        // Add the calculated legs into the diagram
        for (Leg leg : legs) {
            this.calculatedTopPoints.add(new Point2D.Double(leg.getTopPoint()
                    .getX(), leg.getTopPoint().getY()));
            double topQ = takesSmoothed ? leg.getTopSmoothedSoilPressure() : leg.getTopRawSoilPressure();
            // Passive Q values are stored with their sign flipped, for example 12.5 becomes -12.5.
            // Negating 0.0 gives -0.0, which the check below turns back into 0.0 because -0.0 ==
            // 0d holds.
            if (theEarthPressureType == PASSIVE_EARTH_PRESSURE) {
                topQ = -topQ;
            }
            // Avoid negative zero values to be imported/exported
            if (topQ == 0d) {
                topQ = 0d;
            }
            this.calculatedTopQValues.add(topQ);
            this.calculatedBottomPoints.add(new Point2D.Double(leg.getBottomPoint()
                    .getX(), leg.getBottomPoint().getY()));
            double bottomQ = takesSmoothed ? leg.getBottomSmoothedSoilPressure() : leg.getBottomRawSoilPressure();
            if (theEarthPressureType == PASSIVE_EARTH_PRESSURE) {
                bottomQ = -bottomQ;
            }
            // Avoid negative zero values to be imported/exported
            if (bottomQ == 0d) {
                bottomQ = 0d;
            }
            this.calculatedBottomQValues.add(bottomQ);
            double inclination = takesSmoothed ? leg.getSmoothedSoilInclination() : leg.getRawSoilInclination();
            if (theEarthPressureType == ACTIVE_EARTH_PRESSURE) {
                // Active inclinations are shifted by half a turn before being restrained, for
                // example 200 becomes 20. Passive inclinations are kept as given.
                inclination = inclination - 180d;
            }
            // Avoid negative zero values to be imported/exported
            if (inclination == 0d) {
                inclination = 0d;
            }
            this.calculatedInclinations.add(ProjectUtils.restrainAngle(inclination));
            this.calculatedFailureSpirals.add(leg.getFailureSpirals());
            this.calculatedCriticalFailureSpiralIndices.add(leg.getCriticalFailureSpiralIndex());
        }
        // The situation is flagged once after the loop, even when the legs sequence is empty.
        this.situation.setAsModified(null, null);
    }
    
    /**
     * Adds a leg into the wall earth pressure diagram.
     */
    @Override
    public void addLeg() {
        // The leg is appended in any determination type, with the same defaults as a leg created
        // by the guided storage refresh.
        this.manualTopPoints.add(new Point2D.Double());
        this.manualTopQValues.add(0.0);
        this.manualBottomPoints.add(new Point2D.Double());
        this.manualBottomQValues.add(0.0);
        this.manualInclinations.add(this.earthPressureType == ACTIVE_EARTH_PRESSURE ? 0d : 180d);
        this.situation.setAsModified(null, null);
    }

    /**
     * Deletes a leg from the wall earth pressure diagram.
     * @param index Index of the leg
     */
    @Override
    public void deleteLeg(int index) {
        // The same index is removed from all five manual lists so that the legs after it stay
        // aligned.
        this.manualTopPoints.remove(index);
        this.manualTopQValues.remove(index);
        this.manualBottomPoints.remove(index);
        this.manualBottomQValues.remove(index);
        this.manualInclinations.remove(index);
        this.situation.setAsModified(null, null);
    }
    
    /**
     * Deletes all the legs from the wall earth pressure diagram.
     */
    @Override
    public void deleteLegs() {
        // Only the manual diagram is cleared. The calculated legs are kept.
        this.manualTopPoints.clear();
        this.manualTopQValues.clear();
        this.manualBottomPoints.clear();
        this.manualBottomQValues.clear();
        this.manualInclinations.clear();
        this.situation.setAsModified(null, null);
    }
    
    /**
     * Sets the x location of the top point of a wall earth pressure diagram
     * leg.
     * @param index Index of the leg in the wall earth pressure diagram
     * @param topX X location of the top point of the wall earth pressure
     * diagram leg, in model units
     */
    @Override
    public void setManualTopX(int index, double topX) {
        this.manualTopPoints.get(index).setLocation(topX,
                this.manualTopPoints.get(index).getY());
        this.situation.setAsModified(null, null);
    }
    
    /**
     * Sets the y location of the top point of a wall earth pressure diagram
     * leg.
     * @param index Index of the leg in the wall earth pressure diagram
     * @param topY Y location of the top point of the wall earth pressure
     * diagram leg, in model units
     */
    @Override
    public void setManualTopY(int index, double topY) {
        this.manualTopPoints.get(index).setLocation(this.manualTopPoints
                .get(index).getX(), topY);
        this.situation.setAsModified(null, null);
    }
    
    /**
     * Sets the top Q value of a leg in the wall earth pressure diagram.
     * @param index Index of the leg in the wall earth pressure diagram
     * @param topQ Top Q value of the leg in the wall earth pressure diagram
     */
    @Override
    public void setManualTopQ(int index, double topQ) {
        this.manualTopQValues.set(index, topQ);
        this.situation.setAsModified(null, null);
    }
    
    /**
     * Sets the x location of the bottom point of a wall earth pressure diagram
     * leg.
     * @param index Index of the leg in the wall earth pressure diagram
     * @param bottomX X location of the bottom point of the wall earth pressure
     * diagram leg, in model units
     */
    @Override
    public void setManualBottomX(int index, double bottomX) {
        this.manualBottomPoints.get(index).setLocation(bottomX,
                this.manualBottomPoints.get(index).getY());
        this.situation.setAsModified(null, null);
    }
    
    /**
     * Sets the y location of the bottom point of a wall earth pressure diagram
     * leg.
     * @param index Index of the leg in the wall earth pressure diagram
     * @param bottomY Y location of the bottom point of the wall earth pressure
     * diagram leg, in model units
     */
    @Override
    public void setManualBottomY(int index, double bottomY) {
        this.manualBottomPoints.get(index).setLocation(this.manualBottomPoints
                .get(index).getX(), bottomY);
        this.situation.setAsModified(null, null);
    }
    
    /**
     * Sets the bottom Q value of a leg in the wall earth pressure diagram.
     * @param index Index of the leg in the wall earth pressure diagram
     * @param bottomQ Bottom Q value of the leg in the wall earth pressure
     * diagram
     */
    @Override
    public void setManualBottomQ(int index, double bottomQ) {
        this.manualBottomQValues.set(index, bottomQ);
        this.situation.setAsModified(null, null);
    }

    /**
     * Sets the manual inclination of a leg.
     * @param index Index of the leg
     * @param inclination Inclination of the leg
     */
    @Override
    public void setManualInclination(int index, double inclination) {
        this.manualInclinations.set(index, inclination);
        this.situation.setAsModified(null, null);
    }

    /**
     * Clones a wall earth pressure diagram for the given situation.
     * @param theSituation Situation where the wall earth pressure diagram is
     * to be added
     * @param theAction Action to which the cloned wall earth pressure diagram
     * is attached
     * @return Cloned wall earth pressure diagram
     */
    @Override
    public WallEarthPressureDiagram cloneWallEarthPressureDiagram(
            Situation theSituation, WallAction theAction) {
        // The new diagram starts with a modification counter of -1, so its guided manual storage
        // is refreshed on first use. Both the calculated and the manual diagrams are copied
        // whatever the current determination type is.
        StandardWallEarthPressureDiagram diagram = new StandardWallEarthPressureDiagram(theSituation, theAction, this.earthPressureType);
        // Copy the calculated diagram
        for (Point2D topPoint : this.calculatedTopPoints) {
            // Points are copied into new Point2D instances, because the manual setters and the
            // guided refresh change stored points in place.
            diagram.calculatedTopPoints.add(new Point2D.Double(topPoint
                    .getX(), topPoint.getY()));
        }
        for (Double topQValue : this.calculatedTopQValues) {
            diagram.calculatedTopQValues.add(topQValue);
        }
        for (Point2D bottomPoint : this.calculatedBottomPoints) {
            diagram.calculatedBottomPoints.add(new Point2D.Double(
                    bottomPoint.getX(), bottomPoint.getY()));
        }
        for (Double bottomQValue : this.calculatedBottomQValues) {
            diagram.calculatedBottomQValues.add(bottomQValue);
        }
        for (Double inclination : this.calculatedInclinations) {
            diagram.calculatedInclinations.add(inclination);
        }
        for (Sequence<FailureSpiral> spirals : this.calculatedFailureSpirals) {
            List2<FailureSpiral> list = new SmartList(spirals.size());
            for (FailureSpiral failureSpiral : spirals) {
                // Each spiral is rebuilt against the stability result manager of the target
                // situation rather than that of this diagram's situation.
                FailureSurfaceBuilder builder = FailureSurfaceBuilder.builder();
                builder.setStabilityResultManager(theSituation.getStabilityResultManager());
                builder.setSurfaceNumber(failureSpiral.getSurfaceNumber());
                builder.setPole(new ImmutablePoint(failureSpiral.getPole()));
                builder.setCenterAngle(failureSpiral.getCenterAngle());
                builder.setDrivingMoment(failureSpiral.getDrivingMoment());
                builder.setSoilF(failureSpiral.getSoilF());
                builder.setLoadF(failureSpiral.getLoadF());
                builder.setTotalF(failureSpiral.getTotalF());
                builder.setAccuracyOnRadius(failureSpiral.getAccuracyOnRadius());
                builder.setFError(failureSpiral.getFError());
                builder.setInputConstructionPoint(new ImmutablePoint(failureSpiral.getInputConstructionPoint()));
                builder.setConstructionPoints(new SmartList(failureSpiral.getConstructionPoints(), p -> new ImmutablePoint((Point2D) p)));
                builder.setOutputConstructionPoint(new ImmutablePoint(failureSpiral.getOutputConstructionPoint()));
                list.add(builder.buildSpiral());
            }
            diagram.calculatedFailureSpirals.add(list);
        }
        for (Integer criticalFailureSpiralIndex : this.calculatedCriticalFailureSpiralIndices) {
            diagram.calculatedCriticalFailureSpiralIndices.add(criticalFailureSpiralIndex);
        }
        // Copy the manual diagram
        for (Point2D topPoint : this.manualTopPoints) {
            diagram.manualTopPoints.add(new Point2D.Double(topPoint.getX(), topPoint.getY()));
        }
        for (Double topQValue : this.manualTopQValues) {
            diagram.manualTopQValues.add(topQValue);
        }
        for (Point2D bottomPoint : this.manualBottomPoints) {
            diagram.manualBottomPoints.add(new Point2D.Double(bottomPoint.getX(), bottomPoint.getY()));
        }
        for (Double bottomQValue : this.manualBottomQValues) {
            diagram.manualBottomQValues.add(bottomQValue);
        }
        for (Double inclination : this.manualInclinations) {
            diagram.manualInclinations.add(inclination);
        }
        return diagram;
    }
    
    /**
     * Gets the graphical bounds of the standard wall earth pressure diagram.
     * @param paintInfo Paint information to be used
     * @return Graphical bounds of the standard wall earth pressure diagram
     */
    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        return new DefaultGraphicalBounds(true);
    }
    
    /**
     * Gets the selection bounds of the standard wall earth pressure diagram.
     * @param paintInfo Paint information to be used
     * @return Selection bounds of the standard wall earth pressure diagram
     */
    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        return new NullSelectionBounds();
    }

    /**
     * Gets the paint name of the standard wall earth pressure diagram.
     * @return Paint name of the standard wall earth pressure diagram
     */
    @Override
    public String getPaintName() {
        return this.getName();
    }

    /**
     * Gets the controls associated to the standard wall earth pressure diagram.
     * <br>No control is added; the given control set is returned unchanged.
     * @param controls Control set
     * @return The given control set
     */
    @Override
    public ControlSet getControls(ControlSet controls) {
        return controls;
    }

    /**
     * Gets the associated project.
     * @return Project to which the standard wall earth pressure diagram is
     * attached
     */
    @Override
    public ReadOnlyProject getProject() {
        return this.situation.getStage().getProject();
    }

    /**
     * Gets the name of the standard wall earth pressure diagram.
     * @return name of the standard wall earth pressure diagram
     */
    @Override
    public String getName() {
        return Resource.getLabel("");
    }

    /**
     * Gets the name of the class.
     * @return name of the class
     */
    @Override
    public String getClassName() {
        return Resource.getLabel("");
    }

    /**
     * Indicates if result files should be removed (regardless of the impact of
     * a modification on the standard wall earth pressure diagram).
     * @param conditioningSituation Situation
     * @param modification Modification
     * @return true if result files should be removed, false if not
     */
    @Override
    public boolean shouldResultFilesBeRemovedFor(Situation conditioningSituation,
            Modification modification) {
        // Result files are removed only when the conditioning situation is this diagram's own
        // situation instance.
        return conditioningSituation == this.situation;
    }

    /**
     * Indicates if shear values should be cleared (regardless of the impact of
     * a modification on the standard wall earth pressure diagram).
     * @param nailShearProfile Nail shear profile
     * @param modification Modification
     * @return true if shear values should be cleared, false if not
     */
    @Override
    public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile,
            Modification modification) {
        return false;
    }

    /**
     * Indicates if calculated interstitial pressure mesh should be cleared
     * (regardless of the impact of a modification on the standard wall earth
     * pressure diagram).
     * @param stage Stage
     * @param modification Modification
     * @return true if calculated interstitial pressure mesh should be cleared,
     * false if not
     */
    @Override
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage,
            Modification modification) {
        return false;
    }

    /**
     * Indicates if combinations should be cleared (regardless of the impact of
     * a modification on the standard wall earth pressure diagram).
     * @param conditioningSituation Situation
     * @param modification Modification
     * @return true if combinations should be cleared, false if not
     */
    @Override
    public boolean shouldCombinationsBeClearedIn(Situation conditioningSituation,
            Modification modification) {
        return false;
    }

    /**
     * Indicates if wall earth pressure diagrams should be cleared (regardless
     * of the impact of a modification on the standard wall earth pressure
     * diagram).
     * @param conditioningSituation Situation
     * @param modification Modification
     * @return true if wall earth pressure diagrams should be cleared, false if
     * not
     */
    @Override
    public boolean shouldWallEarthPressureDiagramsBeClearedIn(
            Situation conditioningSituation, Modification modification) {
        // A change to this diagram never requires wall earth pressure diagrams to be cleared, this
        // one included.
        return false;
    }
    
    /**
     * Exports the object to an XML element.
     * @param tag Tag
     * @return Exported XML element
     */
    @Override
    public SmartElement exportToXML(String tag) {
        SmartElement element = new DefaultSmartElement(tag);
        element.setAttribute2("type", getClass().getSimpleName());
        // With no action the attribute is omitted, and the importer then attaches no action.
        if (this.action != null) {
            element.setAttribute2("action", this.action.getIdentifier());
        }
        // Exporting walks the top points list and indexes the other calculated lists with the same
        // i, which relies on them all having the same size.
        for (int i = 0; i < this.calculatedTopPoints.size(); i++) {
            SmartElement legElement = new DefaultSmartElement("calculatedLeg");
            legElement.setAttribute2("topX", this.calculatedTopPoints.get(i).getX());
            legElement.setAttribute2("topY", this.calculatedTopPoints.get(i).getY());
            legElement.setAttribute2("topQ", this.calculatedTopQValues.get(i));
            legElement.setAttribute2("bottomX", this.calculatedBottomPoints.get(i).getX());
            legElement.setAttribute2("bottomY", this.calculatedBottomPoints.get(i).getY());
            legElement.setAttribute2("bottomQ", this.calculatedBottomQValues.get(i));
            legElement.setAttribute2("inclination", this.calculatedInclinations.get(i));
            // Each failure surface becomes a child element of its leg, holding the pole, then the
            // input point, then every construction point in order, then the output point.
            for (FailureSpiral failureSpiral : this.calculatedFailureSpirals.get(i)) {
                SmartElement failureSurfaceElement = new DefaultSmartElement("failureSurface");
                failureSurfaceElement.setAttribute2("surfaceNumber", failureSpiral.getSurfaceNumber());
                failureSurfaceElement.addContent2(XMLUtils.exportToXML(failureSpiral.getPole(), "pole"));
                failureSurfaceElement.setAttribute2("centerAngle", failureSpiral.getCenterAngle());
                failureSurfaceElement.setAttribute2("drivingMoment", failureSpiral.getDrivingMoment());
                failureSurfaceElement.setAttribute2("soilF", failureSpiral.getSoilF());
                failureSurfaceElement.setAttribute2("loadF", failureSpiral.getLoadF());
                failureSurfaceElement.setAttribute2("totalF", failureSpiral.getTotalF());
                failureSurfaceElement.setAttribute2("accuracyOnRadius", failureSpiral.getAccuracyOnRadius());
                failureSurfaceElement.setAttribute2("fError", failureSpiral.getFError());
                failureSurfaceElement.addContent2(XMLUtils.exportToXML(failureSpiral.getInputConstructionPoint(), "inputConstructionPoint"));
                for (ImmutablePoint constructionPoint : failureSpiral.getConstructionPoints()) {
                    failureSurfaceElement.addContent2(XMLUtils.exportToXML(constructionPoint, "constructionPoint"));
                }
                failureSurfaceElement.addContent2(XMLUtils.exportToXML(failureSpiral.getOutputConstructionPoint(), "outputConstructionPoint"));
                legElement.addContent2(failureSurfaceElement);
            }
            // The critical index is written even when the leg has no failure surface children.
            legElement.setAttribute2("criticalFailureSpiralIndex", this.calculatedCriticalFailureSpiralIndices.get(i));
            element.addContent2(legElement);
        }
        for (int i = 0; i < this.manualTopPoints.size(); i++) {
            SmartElement legElement = new DefaultSmartElement("manualLeg");
            legElement.setAttribute2("topX", this.manualTopPoints.get(i).getX());
            legElement.setAttribute2("topY", this.manualTopPoints.get(i).getY());
            legElement.setAttribute2("topQ", this.manualTopQValues.get(i));
            legElement.setAttribute2("bottomX", this.manualBottomPoints.get(i).getX());
            legElement.setAttribute2("bottomY", this.manualBottomPoints.get(i).getY());
            legElement.setAttribute2("bottomQ", this.manualBottomQValues.get(i));
            legElement.setAttribute2("inclination", this.manualInclinations.get(i));
            element.addContent2(legElement);
        }
        return element;
    }
    
    public static class StandardWallEarthPressureDiagramImporter implements XMLImporter<StandardWallEarthPressureDiagram> {
        
        /**
         * Imports the object from an XML element.
         * @param element Element
         * @param referenceContainer Back references
         * @return Object import from the XML element, or <b>null</b> if the
         * associated action cannot be found
         */
        @Override
        public StandardWallEarthPressureDiagram importFromXML(SmartElement element,
                ReferenceContainer referenceContainer) throws
                ReferenceNotFoundException, Exception {
            // The reference container must provide the "situation" and "currentEarthPressureType"
            // references before this importer runs.
            Situation situation = (Situation) referenceContainer.getReference("situation");
            try {
                // An action attribute that matches no wall action of the situation throws
                // WallActionNotFoundException. That exception is caught below and turns into a
                // logged warning and a null result. Any other failure propagates to the caller.
                StandardWallEarthPressureDiagram wallEarthPressureDiagram = new StandardWallEarthPressureDiagram(situation, element.attributeExists2("action") ? situation.getWallActions().stream().filter(action -> action.getIdentifier() == element.getAttributeValue2(INTEGER, "action")).findAny().orElseThrow(() -> new WallActionNotFoundException("Can't find associated action (" + element.getAttributeValue2(INTEGER, "action") + ")")) : null, (EarthPressureType) referenceContainer.getReference("currentEarthPressureType"));
                for (SmartElement legElement : element.getChildren2("calculatedLeg")) {
                    // A leg without a topQ attribute is skipped entirely, so the calculated lists
                    // either all gain an entry or none do.
                    if (legElement.attributeExists2("topQ")) {
                        wallEarthPressureDiagram.calculatedTopPoints.add(new Point2D.Double(legElement.getAttributeValue2(DOUBLE, "topX"), legElement.getAttributeValue2(DOUBLE, "topY")));
                        wallEarthPressureDiagram.calculatedTopQValues.add(legElement.getAttributeValue2(DOUBLE, "topQ"));
                        wallEarthPressureDiagram.calculatedBottomPoints.add(new Point2D.Double(legElement.getAttributeValue2(DOUBLE, "bottomX"), legElement.getAttributeValue2(DOUBLE, "bottomY")));
                        wallEarthPressureDiagram.calculatedBottomQValues.add(legElement.getAttributeValue2(DOUBLE, "bottomQ"));
                        wallEarthPressureDiagram.calculatedInclinations.add(legElement.getAttributeValue2(DOUBLE, "inclination"));
                        List2<FailureSpiral> list = new SmartList();
                        for (SmartElement failureSurfaceElement : legElement.getChildren2("failureSurface")) {
                            FailureSurfaceBuilder builder = FailureSurfaceBuilder.builder();
                            builder.setStabilityResultManager(situation.getStabilityResultManager());
                            builder.setSurfaceNumber(failureSurfaceElement.getAttributeValue2(INTEGER, "surfaceNumber"));
                            builder.setPole(new ImmutablePoint(XMLUtils.importPointFromXML(failureSurfaceElement.getChild2("pole"))));
                            builder.setCenterAngle(failureSurfaceElement.getAttributeValue2(DOUBLE, "centerAngle"));
                            builder.setDrivingMoment(failureSurfaceElement.getAttributeValue2(DOUBLE, "drivingMoment"));
                            builder.setSoilF(failureSurfaceElement.getAttributeValue2(DOUBLE, "soilF"));
                            builder.setLoadF(failureSurfaceElement.getAttributeValue2(DOUBLE, "loadF"));
                            builder.setTotalF(failureSurfaceElement.getAttributeValue2(DOUBLE, "totalF"));
                            builder.setAccuracyOnRadius(failureSurfaceElement.getAttributeValue2(DOUBLE, "accuracyOnRadius"));
                            builder.setFError(failureSurfaceElement.getAttributeValue2("fError"));
                            builder.setInputConstructionPoint(new ImmutablePoint(XMLUtils.importPointFromXML(failureSurfaceElement.getChild2("inputConstructionPoint"))));
                            // Construction points are restored in document order, matching the
                            // order in which they were exported.
                            builder.setConstructionPoints(new SmartList(failureSurfaceElement.getChildren2("constructionPoint").stream().map(anElement -> XMLUtils.importPointFromXML(anElement)).map(ImmutablePoint::new).toArray(ImmutablePoint[]::new)));
                            builder.setOutputConstructionPoint(new ImmutablePoint(XMLUtils.importPointFromXML(failureSurfaceElement.getChild2("outputConstructionPoint"))));
                            list.add(builder.buildSpiral());
                        }
                        wallEarthPressureDiagram.calculatedFailureSpirals.add(list);
                        wallEarthPressureDiagram.calculatedCriticalFailureSpiralIndices.add(legElement.getAttributeValue2(INTEGER, "criticalFailureSpiralIndex"));
                    }
                }
                for (SmartElement legElement : element.getChildren2("manualLeg")) {
                    // As with calculated legs, a manual leg without topQ adds nothing, which keeps
                    // the five manual lists the same length.
                    if (legElement.attributeExists2("topQ")) {
                        wallEarthPressureDiagram.manualTopPoints.add(new Point2D.Double(legElement.getAttributeValue2(DOUBLE, "topX"), legElement.getAttributeValue2(DOUBLE, "topY")));
                        wallEarthPressureDiagram.manualTopQValues.add(legElement.getAttributeValue2(DOUBLE, "topQ"));
                        wallEarthPressureDiagram.manualBottomPoints.add(new Point2D.Double(legElement.getAttributeValue2(DOUBLE, "bottomX"), legElement.getAttributeValue2(DOUBLE, "bottomY")));
                        wallEarthPressureDiagram.manualBottomQValues.add(legElement.getAttributeValue2(DOUBLE, "bottomQ"));
                        wallEarthPressureDiagram.manualInclinations.add(legElement.getAttributeValue2(DOUBLE, "inclination"));
                    }
                }
                return wallEarthPressureDiagram;
            } catch (WallActionNotFoundException e) {
                Common.getLogger().warn(e.getMessage());
                return null;
            }
        }
    }
}
