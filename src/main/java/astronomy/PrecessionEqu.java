/*
 * Precesses equatorial right ascension and declination between epochs using the angles zeta, z and
 * theta. Each angle's coefficients are in arcseconds, and the result is scaled by
 * 4.84813681109536e-06 into radians. An Init method stores the angles and theta's cosine and sine
 * in static fields, and every Precess call reads them. Init must therefore come first, and a later
 * Init changes the result of all later Precess calls.
 */
package astronomy;

/**
 * <p>
 * Title: PrecessionEqu class
 * </p>
 * <p>
 * Description: Precession of equatorial coordinates.
 * </p>
 * 
 * @version 1.0
 */

public class PrecessionEqu {

	public PrecessionEqu() {
	}

	static double zeta = 0.0; // Equatorial calculation
	static double z = 0.0; // Equatorial calculation
	static double theta = 0.0; // Equatorial calculation
	static double jdprecFrom = 2451545.0; // Precession computation
	static double jdprecTo = 2451545.0; // Precession computation
	static double costheta = 1.0; // Precession computation
	/**
	 * With the defaults of zero angles, Precess gives A = cos(delta)sin(alpha) and B =
	 * cos(delta)cos(alpha), so it returns alpha and delta unchanged.
	 */
	static double sintheta = 0.0; // Precession computation

	public static void InitElementsJ2000(double PrecessTo) {
		jdprecFrom = 2451545.0;
		jdprecTo = PrecessTo;

		// This is InitElements with a J2000.0 start: its T is then zero, which leaves the leading
		// coefficients 2306.2181 and 0.30188 used here for zeta.
		double t = (PrecessTo - 2451545.0) / 36525.0;
		// Precession parameters zeta, z and theta
		zeta = util.poly3(0.0, 2306.2181, 0.30188, 0.017998, t)
				* 4.84813681109536e-06;
		z = util.poly3(0.0, 2306.2181, 1.09468, 0.018203, t) * 4.84813681109536e-06;
		theta = util.poly3(0.0, 2004.3109, -0.42665, -0.041833, t)
				* 4.84813681109536e-06;
		costheta = Math.cos(theta);
		sintheta = Math.sin(theta);
	}

	public static void InitElements(double PrecessFrom, double PrecessTo) {
		jdprecFrom = PrecessFrom;
		jdprecTo = PrecessTo;

		double t = (PrecessTo - PrecessFrom) / 36525.0;
		double T = (PrecessFrom - 2451545.0) / 36525.0;

		// Precession parameters zeta, z and theta
		zeta = util.poly3(0.0, util.poly2(2306.2181, 1.39656, -0.000139, T),
				util.poly1(0.30188, -0.000344, T), 0.017998, t)
				* 4.84813681109536e-06;
		z = util.poly3(0.0, util.poly2(2306.2181, 1.39656, -0.000139, T),
				util.poly1(1.09468, 0.000066, T), 0.018203, t)
				* 4.84813681109536e-06;
		theta = util.poly3(0.0, util.poly2(2004.3109, -0.85330, -0.000217, T),
				-util.poly1(0.42665, 0.000217, T), -0.041833, t)
				* 4.84813681109536e-06;
		costheta = Math.cos(theta);
		sintheta = Math.sin(theta);
	}

	public static double[] Precess(double alpha, double delta) {
		double cosdelta, sindelta, cosalphadot, sinalphadot, A, B, C;
		cosdelta = Math.cos(delta);
		sindelta = Math.sin(delta);
		cosalphadot = Math.cos(zeta + alpha);
		sinalphadot = Math.sin(zeta + alpha);
		A = cosdelta * sinalphadot;
		B = costheta * cosdelta * cosalphadot - sintheta * sindelta;
		C = sintheta * cosdelta * cosalphadot + costheta * sindelta;

		// Right ascension is offset by zeta, tilted by theta, then shifted by z. The result is not
		// reduced to 0..2pi and can be negative.
		return new double[] { Math.atan2(A, B) + z, Math.asin(C) };
	}
}
