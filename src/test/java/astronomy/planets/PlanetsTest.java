package astronomy.planets;

import static org.junit.Assert.assertEquals;

import astronomy.Angle;
import astronomy.Ecl;
import astronomy.util;
import de.zalnenex.livestarchart.Sun;
import org.junit.Test;

/**
 * Heliocentric positions from Planets.hEcl, mean ecliptic and equinox of date, against published
 * values.
 */
public class PlanetsTest {

    private static void assertLBR(double td, int id, double lDeg, double bDeg, double r, double tolDeg) {
        Ecl e = new Ecl(Planets.hEcl(td, id));
        assertEquals(lDeg, Math.toDegrees(Angle.NormRadPos(e.L)), tolDeg);
        assertEquals(bDeg, Math.toDegrees(e.B), tolDeg);
        assertEquals(r, e.R, 1e-4);
    }

    /**
     * Mars and Jupiter by their series; Venus by its elements against Meeus, Astronomical
     * Algorithms, example 32.a (1992 Dec 20, 0h TD).
     */
    @Test
    public void positionsMatchPublishedValues() {
        // VSOP87D check values (Bretagnon and Francou, vsop87.chk) at J2000: 6.2735389983 rad,
        // -0.0247779824 rad, 1.3912076925 AU.
        assertLBR(2451545.0, util.MARS, 359.44727, -1.41968, 1.3912077, 0.01);
        // 1900 Jan 0.5 TD, where the t and t squared tables count: astronomy-engine 2.1 (VSOP87),
        // its nutation in longitude removed.
        assertLBR(2415020.0, util.MARS, 286.1465, -1.5581, 1.421877, 0.01);
        assertLBR(2448976.5, util.JUPITER, 182.1846, 1.2911, 5.446719, 0.01);
        assertLBR(2448976.5, util.VENUS, 26.11428, -2.62070, 0.724603, 0.01);
    }

    /**
     * Earth–Sun distance at the 2024 perihelion (Jan 3, 00:39 UT) and aphelion (Jul 5, 05:06 UT):
     * 0.983307 and 1.016725 AU.
     */
    @Test
    public void earthSunDistanceAtPerihelionAndAphelion() {
        assertEquals(0.983307, Planets.hEcl(2460312.5279, util.EARTH).Value(), 1e-4);
        assertEquals(1.016725, Planets.hEcl(2460496.7133, util.EARTH).Value(), 1e-4);
    }

    /**
     * The Sun's apparent longitude, from the Earth's position, at the 2026 March equinox
     * (2026-03-20 14:46 UT, JDE 2461120.1159), within the 0.01° of the Earth's theory in util.
     */
    @Test
    public void sunIsAtTheEquinoxPointAtTheMarchEquinox() {
        util.InitTD(2461120.1159, true);
        assertEquals(0.0, Math.toDegrees(Angle.NormRad(new Sun().getGEcl().L)), 0.01);
    }
}
