/*
 * Estimates ΔT, the gap in seconds between dynamical and universal time, as a polynomial picked by
 * the Julian-day interval that holds the input, then uses it to move Julian days between the UT
 * and TD scales. deltaT tests the interval bounds from latest to earliest, so each branch runs
 * only for days at or after its own bound and before the one above it; UTToTD and TDToUT both call
 * deltaT with the value they are given.
 */
package astronomy;

/**
 * DeltaT class.
 * 
 *
 */
public class DeltaT {

	/**
	 * Delta-T, in seconds
	 * @param JD Julian day
	 * @return Value of ΔT, in seconds
	 */
	public static double deltaT(double JD) {
		// Interval bounds in Julian days; the .5 endings follow from Julian days starting at noon,
		// so each bound falls at midnight.
		double J2150 = 2506331.5; // 1/1/2150
		double J2050 = 2469807.5; // 1/1/2050
		double J2005 = 2453371.5; // 1/1/2005
		double J2000 = 2451544.5; // 1/1/2000
		double J1986 = 2446431.5; // 1/1/1986
		double J1975 = 2442413.5; // 1/1/1975
		double J1961 = 2437300.5; // 1/1/1961
		double J1950 = 2433282.5; // 1/1/1950
		double J1941 = 2429995.5; // 1/1/1941
		double J1920 = 2422324.5;
		double J1900 = 2415020.5; // 1/1/1900
		double J1860 = 2400410.5; // 1/1/1860
		double J1820 = 2385800.5; // 1/1/1820
		double J1800 = 2378496.5;
		double J1700 = 2341972.5; // 1/1/1700
		double J1600 = 2305447.5; // 1/1/1600
		double J1000 = 2086307.5; // 1/1/1000
		double J0500 = 1903682.5; // 1/1/500
		double JM500 = 1538432.5; // 1/1/-500

		// GY is a mean Gregorian year in days, JC a Julian century and GC a Gregorian century; t
		// counts years and u centuries from each branch's own reference bound.
		double GY = 365.2425;
		double JC = 36525.0;
		double GC = 36524.25;
		double u;
		double res = 0.0; // in [s]

		// Past the last bound, the parabola in centuries since J1820 is used alone, so ΔT keeps
		// growing quadratically.
		if (JD >= J2150) {
			u = (JD - J1820) / GC;
			res = -20.0 + 32.0 * u * u;
		} else if (JD >= J2050) {
			u = (JD - J1820) / GC;
			res = -20.0 + 32.0 * u * u;
			// This term falls to zero at J2150, so this branch meets the outer parabola there
			// without a jump.
			res -= 0.5628 * (J2150 - JD) / GY;
		} else if (JD >= J2005) {
			double t = (JD - J2000) / GY;
			res = 62.92 + 0.32217 * t + 0.005589 * t * t;
		} else if (JD >= J1986) {
			double t = (JD - J2000) / GY;
			res = 63.86 + 0.3345 * t - 0.060374 * (t * t) + 0.0017275 * (t * t * t) + 0.000651814 * (t * t * t * t)
					+ 0.00002373599 * (t * t * t * t * t);
		} else if (JD >= J1961) {
			double t = (JD - J1975) / GY;
			res = 45.45 + 1.067 * t - t * t / 260.0 - t * t * t / 718.0;
		} else if (JD >= J1941) {
			double t = (JD - J1950) / GY;
			res = 29.07 + 0.407 * t - t * t / 233.0 + t * t * t / 2547.0;
		} else if (JD >= J1920) {
			double t = (JD - J1920) / GY;
			res = 21.2 + 0.84493 * t - 0.0761 * (t * t) + 0.0020936 * (t * t * t);
		} else if (JD >= J1900) {
			double t = (JD - J1900) / GY;
			res = -2.79 + 1.494119 * t - 0.0598939 * (t * t) + 0.0061966 * (t * t * t) - 0.000197 * (t * t * t * t);
		} else if (JD >= J1860) {
			double t = (JD - J1860) / GY;
			res = 7.62 + 0.5737 * t - 0.251754 * (t * t) + 0.01680668 * (t * t * t) - 0.0004473624 * (t * t * t * t)
					+ (t * t * t * t * t) / 233174.0;
		} else if (JD >= J1800) {
			double t = (JD - J1800) / GY;
			res = 13.72 - 0.332447 * t + 0.0068612 * (t * t) + 0.0041116 * (t * t * t) - 0.00037436 * (t * t * t * t)
					+ 0.0000121272 * (t * t * t * t * t) - 0.0000001699 * (t * t * t * t * t * t)
					+ 0.000000000875 * (t * t * t * t * t * t * t);
		} else if (JD >= J1700) {
			double t = (JD - J1700) / GY;
			res = 8.83 + 0.1603 * t - 0.0059285 * (t * t) + 0.00013336 * (t * t * t) - (t * t * t * t) / 1174000.0;
		} else if (JD >= J1600) {
			double t = (JD - J1600) / GY;
			res = 120.0 - 0.9808 * t - 0.01532 * (t * t) + (t * t * t) / 7129.0;
		} else if (JD >= J0500) {
			u = (JD - J1000) / JC;
			res = 1574.2 - 556.01 * u + 71.23472 * (u * u) + 0.319781 * (u * u * u) - 0.8503463 * (u * u * u * u)
					- 0.005050998 * (u * u * u * u * u) + 0.0083572073 * (u * u * u * u * u * u);
		} else if (JD >= JM500) {
			// u is -5 at JM500 and reaches 0 five Julian centuries later.
			u = -5.0 + (JD - JM500) / JC;
			res = 10583.6 - 1014.41 * u + 33.78311 * (u * u) - 5.952053 * (u * u * u) - 0.1798452 * (u * u * u * u)
					+ 0.022174192 * (u * u * u * u * u) + 0.0090316521 * (u * u * u * u * u * u);

		} else { // JD is before JM500
			u = (JD - J1820) / JC;
			res = -20.0 + 32.0 * u * u;
		}
		return res;
	}

	/**
	 * Converts from UT to TD scales, using the specified UT date
	 * 
	 * @param UT JD value to convert
	 * @return Converted JD
	 */
	public static double UTToTD(double UT) {
		// Dividing by 86400 seconds per day turns ΔT into a day offset: for example, ΔT of 64.8 s
		// adds 0.00075 days.
		return UT + deltaT(UT) / 86400.0;
	}

	/**
	 * Converts from TD to UT scales, using the specified UT date
	 * 
	 * @param TD JD value to convert
	 * @return Converted JD
	 */
	public static double TDToUT(double TD) {
		// ΔT is taken at the given TD, since the UT it would need is the value being computed.
		return TD - deltaT(TD) / 86400.0;
	}
}
