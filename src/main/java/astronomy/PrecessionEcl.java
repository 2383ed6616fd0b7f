/*
 * Precesses ecliptic longitude and latitude between two epochs using the angles eta, PI and rho,
 * which are held in static fields. InitElements or InitElementsJ2000 must run first to set these
 * angles for an epoch pair. Precess then reuses them for any number of points, so all callers
 * share, and can overwrite, one setup.
 */
package astronomy;

/**
 * <p>
 * Title: PrecessionEcl class
 * </p>
 * <p>
 * Description: Precession of ecliptic coordinates.
 * </p>
 * 
 * @version 1.0
 */

public class PrecessionEcl {
	public PrecessionEcl() {
	}

	static double eta = 0.0; // ecliptic computation
	static double PI = 0.0; // Ecliptic calculation
	static double rho = 0.0; // Ecliptic calculation
	static double jdprecFrom = 2451545.0; // Precession computation
	static double jdprecTo = 2451545.0; // Precession computation
	static double coseta = 1.0; // Precession computation
	/**
	 * Before any Init call eta, PI and rho are zero, and Precess returns its input unchanged for
	 * |beta| < pi/2. In that case atan2(A, B) gives -lambda, and the return value negates it back
	 * to lambda.
	 */
	static double sineta = 0.0; // Precession computation

	public static void InitElementsJ2000(double PrecessTo) {
		jdprecFrom = 2451545.0;
		jdprecTo = PrecessTo;

		// Centuries from J2000.0. Here the start epoch is J2000.0, so this is InitElements with
		// its T equal to zero.
		double t = (PrecessTo - 2451545.0) / 36525.0;
		// eta
		eta = util.poly3(0.0, 47.0029, -0.03302, 6.0E-05, t)
				* 4.84813681109536e-06;
		// Longitude of node PI
		PI = util.poly2(629554.9824, -869.8089, 0.03536, t) * 4.84813681109536e-06;
		// rho
		rho = util.poly3(0.0, 5029.0966, 1.11113, -0.000006, t) * 4.84813681109536e-06;
		coseta = Math.cos(eta);
		sineta = Math.sin(eta);
	}

	public static void InitElements(double PrecessFrom, double PrecessTo) {
		jdprecFrom = PrecessFrom;
		jdprecTo = PrecessTo;

		double t = (PrecessTo - PrecessFrom) / 36525.0;
		double T = (PrecessFrom - 2451545.0) / 36525.0;

		// eta
		eta = util.poly3(0.0, util.poly2(47.0029, -0.06603, 0.000598, T),
				util.poly1(-0.03302, 0.000598, T), 0.00006, t)
				* 4.84813681109536e-06;

		// Longitude of node PI
		PI = util.poly2(util.poly2(629554.9824, 3289.4789, 0.60622, T),
				-util.poly1(869.8089, 0.50491, T), 0.03536, t)
				* 4.84813681109536e-06;

		// rho
		rho = util.poly3(0.0, util.poly2(5029.0966, 2.22226, -0.000042, T),
				util.poly1(1.11113, -0.000042, T), -0.000006, t)
				* 4.84813681109536e-06;

		coseta = Math.cos(eta);
		sineta = Math.sin(eta);
	}

	public static double[] Precess(double lambda, double beta) {
		double cosbeta, sinbeta, coslambdadot, sinlambdadot, A, B, C;

		cosbeta = Math.cos(beta);
		sinbeta = Math.sin(beta);
		coslambdadot = Math.cos(PI - lambda);
		sinlambdadot = Math.sin(PI - lambda);

		A = coseta * cosbeta * sinlambdadot - sineta * sinbeta;
		B = cosbeta * coslambdadot;
		C = coseta * sinbeta + sineta * cosbeta * sinlambdadot;

		// The longitude is not reduced to 0..2pi. The latitude from asin lies in -pi/2..pi/2.
		return new double[] { rho + PI - Math.atan2(A, B), Math.asin(C) };
	}

}
