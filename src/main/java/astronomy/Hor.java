package astronomy;

import java.util.Locale;

/**
 * Class representing horizontal coordinates.
 */
public class Hor extends Polar {
    /**
     * Default constructor.
     */
    public Hor() {
    }

    /**
     * @param L The azimuth (radians)
     * @param B The altitude (radians)
     * @param R Distance
     */
    public Hor(double L, double B, double R) {
        super(L, B, R);
    }

    /**
     * Conversion to equatorial coordinates
     *
     * @param observer Observer
     * @return Corresponding position in equatorial coordinates
     */
    public Equ toEqu(Observer observer) {
        double[] E = util.HorToEqu(this.L, this.B, observer);
        return new Equ(E[0], E[1], this.R);
    }

    /**
     * @param observer Observer
     * @return Coordinates corrected for refraction
     */
    public Hor CorrectedForRefraction(Observer observer) {
        // Only the altitude goes through the refraction formula, using the observer's temperature
        // and pressure. Azimuth and distance are kept.
        return new Hor(L, util.RefractionAfT(this.B, observer.getTemperature(), observer.getPressure()), this.R);
    }

    @Override
    public final String toString(Locale locale) {
        Angle Az = Angle.fromRadians(this.L);
        Angle Alt = Angle.fromRadians(this.B);
        // Azimuth is printed in degrees, whereas Equ prints right ascension in hours.
        return Az.toDMSString(locale, 3) + ", " + Alt.toDMSString(locale, 3) + ", " + Double.toString(this.R);
    }
}
