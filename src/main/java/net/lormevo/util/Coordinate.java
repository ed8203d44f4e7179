/*
 * Holds a mutable 2D point as rectangular x and y, with polar angles taken and returned in
 * degrees. The setters and transforms change the point in place and return it, so calls can be
 * chained, as in new Coordinate().setPolar(2, 90).rotate(90).
 */
package net.lormevo.util;

/**
 * 坐标表示： 
 * | Y           |           | X 
 * | polar       |           | rectangular 
 * | Y           |        radius 
 * | r )inAngle  |           | 
 * -X---+---->x  -X---+---->x
 * | 
 * | 
 * | 
 * | 
 * y 
 */
public class Coordinate
{
    public static final int RECTANGULAR = 0, POLAR = 1;

    private double x = 0, y = 0;

    public Coordinate()
    {

    }

    /**
     * A mode other than RECTANGULAR or POLAR leaves the point at the origin. For POLAR, data0 is
     * the radius and data1 the angle in degrees, so (POLAR, 2, 90) gives x close to 0 and y = 2.
     */
    public Coordinate(int mode, double data0, double data1)
    {
        this();
        if (mode == RECTANGULAR)
        {
            x = data0;
            y = data1;
        }
        else if (mode == POLAR)
        {
            x = data0 * Math.cos(data1 * Math.PI / 180);
            y = data0 * Math.sin(data1 * Math.PI / 180);
        }
    }

    public Coordinate setPolar(double radius, double inAngle)
    {
        x = radius * Math.cos(inAngle * Math.PI / 180);
        y = radius * Math.sin(inAngle * Math.PI / 180);

        return this;
    }

    public Coordinate setRectangular(double x, double y)
    {
        this.x = x;
        this.y = y;

        return this;
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public double getRadius()
    {
        return Math.sqrt(x * x + y * y);
    }
    
    /**
     * The result lies in the range -180 to 180 degrees, and the origin gives 0 because atan2(0, 0)
     * is 0.
     */
    public double getAngle()
    {
        return Math.atan2(y, x) * 180 / Math.PI;
    }

    public Coordinate expand(double magnifier)
    {
        x *= magnifier;
        y *= magnifier;

        return this;
    }

    /**
     * Both x1 and y1 are computed before either field is written, since y1 needs the old x.
     * Rotating (1, 0) by 90 gives about (0, 1).
     */
    public Coordinate rotate(double inAngle)
    {
        double radian = inAngle * Math.PI / 180;
        double x1 = x * Math.cos(radian) - y * Math.sin(radian);
        double y1 = x * Math.sin(radian) + y * Math.cos(radian);

        x = x1;
        y = y1;

        return this;
    }

    /**
     * Negates x only, reflecting the point across the y axis.
     */
    public Coordinate mirror()
    {
        x = -x;

        return this;
    }

    /**
     * Negates y only, reflecting the point across the x axis.
     */
    public Coordinate flip()
    {
        y = -y;

        return this;
    }
}
