package astronomy.planets;

import astronomy.OuterPlanets;
import astronomy.PltElements;
import astronomy.Rect;
import astronomy.util;

/**
 * Heliocentric positions of the planets, referred to the mean ecliptic and equinox of date. Mars
 * and Jupiter come from their periodic series, the Earth from the Sun's position in util, and the
 * other planets from their orbital elements.
 */
public class Planets
{

    /**
     * Sum of A·cos(B + C·t) over the rows {A, B, C} of a table laid out as in Mars and Jupiter. t is
     * in Julian millennia from J2000; the caller applies the power of t and the 1.0E-8 scale.
     */
    public static double calculateSumOfPeriodicTerms( double[][] terms, double t )
    {
        double sum = 0.0;
        for ( double[] term : terms )
            sum += term[0]*Math.cos( term[1]+term[2]*t );
        return sum;
    }

    /**
     * Heliocentric ecliptic rectangular coordinates in AU of planet id (util.MERCURY to
     * util.NEPTUNE, util.EARTH included) at the Julian Ephemeris Day TD. Any other id gives the
     * origin. Saturn, Uranus and Neptune use OuterPlanets inside the years its coefficients cover.
     */
    public static Rect hEcl( double TD, int id )
    {
        switch ( id )
        {
            case util.EARTH:
                return util.hEarth( TD );
            case util.MARS:
                return Mars.getHEcl( TD ).toRect();
            case util.JUPITER:
                return Jupiter.getHEcl( TD ).toRect();
            case util.SATURN:
            case util.URANUS:
            case util.NEPTUNE:
                Rect r = OuterPlanets.hPosRect( id, TD );
                if ( r != null )
                    return r;
                // falls through to the orbital elements
            case util.MERCURY:
            case util.VENUS:
                return util.PosFromElements( PltElements.getPltElements( id, TD ) );
            default:
                return new Rect( 0, 0, 0 );
        }
    }

}
