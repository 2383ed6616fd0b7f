package astronomy;

import java.util.Locale;

/**
 * Ecliptical position coordinates
 * 
 *
 */
public class Ecl extends Polar {
	/**
	 * Creates an empty Ecl object
	 */
	public Ecl() {
	}

	/**
	 * Creates an Ecl object with the specified coordinates
	 * 
	 * @param L
	 *            Longitude, in radians
	 * @param B
	 *            Latitude, in radians
	 * @param R
	 *            Radius vector, in AU
	 */
	public Ecl(double L, double B, double R) {
		super(L, B, R);
	}

	/**
	 * Creates an Ecl object from Rect object
	 * 
	 * @param rect Rect object
	 */
	public Ecl(Rect rect) {
		// L and B come out in radians. R keeps the units of the rectangular vector.
		Polar p = rect.toPolar();
		this.L = p.L;
		this.B = p.B;
		this.R = p.R;
	}

	/**
	 * Converts from Ecl to Equ
	 * 
	 * @return Converted Equ object
	 */
	public Equ toEqu() {
		double[] E = util.EclToEqu(L, B);
		// Only the direction is converted; the radius vector is carried over unchanged.
		return new Equ(E[0], E[1], R);
	}

	/**
	 * Converts from Ecl to Hor, using the supplied Observer
	 * 
	 * @param observer Observation's {@link Observer} reference
	 * @return Converted Hor object
	 */
	public Hor toHor(Observer observer) {
		return this.toEqu().toHor(observer);
	}

	/**
	 * Returns a new Ecl object with L, B coordinates precessed
	 * 
	 * @return Precessed Ecl object
	 */
	public Ecl Precess() {
		double[] E = PrecessionEcl.Precess(L, B);
		// Precession changes only L and B; R is kept.
		return new Ecl(E[0], E[1], R);
	}
	
	/**
	 * Transform the truly geometric ecliptic coordinates to the apparent ones,
	 * used to calculate true places of stars and planets
	 * 
	 * @return Ecl object with apparent ecliptical coordinates
	 */
	public Ecl ToApparent() {
		// The result depends on util.nutlo and util.TD0 already being set for the wanted instant.
		// T is Julian centuries from J2000.0.
		double dL = util.nutlo; // Nutation in Ecliptic longitude
		double T = (util.TD0 - 2451545.0) / 36525.0;
		double e = util.EccEarth(T);
		double Lp = util.PeriEarth(T);
		double Ls = util.L0Sun(T) + util.EoCSun(T);
		// Annual aberration of light
		double k = -9.936508497454117e-5;
		// The constant k is about -9.9365e-5 rad, or -20.4955″, the annual aberration. The e terms
		// account for the eccentricity of Earth's orbit.
		double dB = k * Math.sin(B) * (Math.sin(Ls - L) - Math.sin(Lp - L) * e);
		// Dividing by cos B makes the longitude correction grow toward the ecliptic poles.
		dL -= k * (-Math.cos(Ls - L) + Math.cos(Lp - L) * e) / Math.cos(B);
		return new Ecl(L + dL, B + dB, this.R);
	}
	
	/**
	 * Returns a String object representing the object coordinates in a human readable format
	 * 
	 * @param locale Reference {@link Locale}
	 * @return String
	 * @see Object#toString
	 */
	@Override
	public final String toString(Locale locale) {
		Angle Lon = Angle.fromRadians(this.L);
		Angle Lat = Angle.fromRadians(this.B);
		// Longitude and latitude are shown to hundredths of an arcsecond, and R is printed raw.
		return (Lon.toDMSString(locale, Angle.SHOWHUNDREDTHSOFSECONDS) + ", " +
				Lat.toDMSString(locale, Angle.SHOWHUNDREDTHSOFSECONDS) + ", " +
				Double.toString(R));
	}

}
