package astronomy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The Moon's position, the observer's parallax and the horizontal-equatorial conversions of util.
 */
public class PositionsTest {

    /**
     * Meeus, Astronomical Algorithms, example 47.a (1992 Apr 12, 0h TD): geometric longitude
     * 133.162655° and distance 368409.7 km.
     */
    @Test
    public void moonPositionMatchesMeeusExample() {
        Ecl moon = util.MoonPos(2448724.5);
        assertEquals(133.162655, Math.toDegrees(moon.L), 1e-5);
        assertEquals(368409.7, moon.R * util.AU / 1000.0, 0.1);
    }

    /**
     * The Moon on the horizon at 384400 km is shifted by its horizontal parallax,
     * atan(6378.14 / 384400) = 0.9506°, for an observer at sea level on the equator.
     */
    @Test
    public void moonOnTheHorizonIsShiftedByItsHorizontalParallax() {
        util.InitTD(2460482.5, false);
        Equ moon = new Equ(util.gst + Math.PI / 2, 0, 384400e3 / util.AU);
        Equ seen = moon.CorrectedForParallax(new Observer());
        assertEquals(Math.toDegrees(Math.atan(6378.14 / 384400)), Math.toDegrees(Angle.NormRad(seen.L - moon.L)), 1e-6);
    }

    /**
     * HorToEqu gives back the right ascension and declination that EquToHor started from, for an
     * observer east of Greenwich.
     */
    @Test
    public void horizontalToEquatorialInvertsEquatorialToHorizontal() {
        util.InitTD(2460482.5, false);
        Observer munich = new Observer(Math.toRadians(48.14), -Math.toRadians(11.58), 520, "Munich", "Europe/Berlin");
        double[][] raDec = { { 1.0, 0.3 }, { 4.0, -0.5 }, { 5.5, 1.1 } };
        for (double[] e : raDec) {
            double[] hor = util.EquToHor(e[0], e[1], munich);
            double[] equ = util.HorToEqu(hor[0], hor[1], munich);
            assertEquals(e[0], equ[0], 1e-9);
            assertEquals(e[1], equ[1], 1e-9);
        }
    }
}
