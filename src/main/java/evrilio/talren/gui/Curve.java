/*
 * Holds a titled, ordered series of 2D points with names for the x and y units. It can be built
 * from an array, from a list or with no points, and is read back by index, by count or as an
 * array.
 */
package evrilio.talren.gui;

import java.awt.geom.Point2D;
import java.util.Arrays;

import evrilio.common.List2;
import evrilio.common.SmartList;

public class Curve{
    private final String title;
    private final List2<Point2D> points;
    private final String xUnitName, yUnitName;

    public Curve(final String title, final Point2D[] points, final String xUnitName, final String yUnitName){
        this(title, new SmartList<>(Arrays.asList(points)), xUnitName, yUnitName);
    }
    public Curve(final String title, final String xUnitName, final String yUnitName){
        this(title, new SmartList<>(), xUnitName, yUnitName);
    }
    /**
     * The other two constructors delegate here. Points are added to a list created here instead of
     * keeping the passed list, so adding to that list afterwards does not change this curve.
     */
    public Curve(final String title, final List2<Point2D> points, final String xUnitName, final String yUnitName){
        this.title=title;
        this.points=new SmartList<>();
        this.points.addAll(points);
        this.xUnitName=xUnitName;
        this.yUnitName=yUnitName;
    }
    public String getTitle(){
        return title;
    }
    public Point2D getPoint(final int i){
        return points.get(i);
    }
    public int getPointCount(){
        return points.size();
    }
    public Point2D[] getPoints(){
        return points.toArray(new Point2D[points.size()]);
    }
    public String getxUnitName(){
        return xUnitName;
    }
    public String getyUnitName(){
        return yUnitName;
    }
}
