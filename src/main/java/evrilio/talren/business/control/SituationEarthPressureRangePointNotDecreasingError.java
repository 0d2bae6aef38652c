package evrilio.talren.business.control;

import evrilio.talren.business.Situation;

public class SituationEarthPressureRangePointNotDecreasingError {
    /**
     * Determines if no earth pressure range point has a larger ordinate than
     * the point before it.
     */
    public static boolean areEarthPressureRangePointOrdinatesDecreasing(
            Situation situation) {
        // Starting at 1 pairs each point with its predecessor; equal ordinates pass, and under two
        // points gives true.
        for (int i = 1; i < situation.getEarthPressureRangePointCount(); i++)
            if (situation.getEarthPressureRangePoint(i - 1).getY()
                    < situation.getEarthPressureRangePoint(i).getY())
                return false;
        return true;
    }
}
