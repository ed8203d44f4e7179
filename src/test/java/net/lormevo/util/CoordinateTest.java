/*
 * Checks that Coordinate reads back the same point in polar (degrees) and rectangular form, and
 * that its transforms return the coordinate itself so calls can chain.
 */
package net.lormevo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoordinateTest
{
    /**
     * Trigonometry leaves rounding error, so exact comparison would fail.
     */
    private static final double EPS = 1e-9;

    private static void assertPoint(double x, double y, Coordinate c)
    {
        assertEquals(x, c.getX(), EPS);
        assertEquals(y, c.getY(), EPS);
    }

    @Test
    public void readsBackEitherForm()
    {
        assertPoint(0, 2, new Coordinate(Coordinate.POLAR, 2, 90));

        Coordinate c = new Coordinate(Coordinate.RECTANGULAR, 3, 4);
        assertEquals(5, c.getRadius(), EPS);
        // The 3-4-5 triangle gives radius 5 and angle atan(4/3), about 53.13 degrees.
        assertEquals(Math.toDegrees(Math.atan(4.0 / 3)), c.getAngle(), EPS);

        c.setPolar(2, -135);
        // At radius 2 and -135 degrees, each component is 2 times cos 135, that is -√2.
        assertPoint(-Math.sqrt(2), -Math.sqrt(2), c);
        assertEquals(-135, c.getAngle(), EPS);

        // The angle of (-1, 0) reads as 180, not -180, so the upper end of the range is included.
        assertEquals(180, c.setRectangular(-1, 0).getAngle(), EPS);

        // An unknown mode leaves the origin, whose angle is 0.
        Coordinate unknown = new Coordinate(7, 3, 4);
        assertPoint(0, 0, unknown);
        assertEquals(0, unknown.getAngle(), EPS);
    }

    @Test
    public void transformsChain()
    {
        // (1, 2) -> expand (2, 4) -> rotate 90 (-4, 2) -> mirror (4, 2) -> flip (4, -2)
        Coordinate c = new Coordinate(Coordinate.RECTANGULAR, 1, 2);
        assertPoint(4, -2, c.expand(2).rotate(90).mirror().flip());
    }
}
