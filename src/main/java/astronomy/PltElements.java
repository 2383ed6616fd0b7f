/*
 * Gives mean orbital elements for the eight planets as functions of time, referred to the mean
 * ecliptic and equinox J2000.0. getPltElements turns a dynamical Julian day into Julian centuries
 * T from JD 2451545.0 and dispatches on a planet index to one private builder per planet. Each
 * builder fills a fresh six-element array in the fixed order L, a, e, i, Omega, omega, passing its
 * coefficients and T to util.poly1, poly2 or poly3. Angles come out in radians and e is
 * dimensionless. The class keeps no state between calls.
 */
package astronomy;

/**
 * <p>
 * Title: PltElements class
 * </p>
 * <p>
 * Description: Orbital elements for the planets referred to the mean
 * ecliptic and equinox J2000.0
 * </p>
 * 
 * @version 1.0
 */
public class PltElements {
	/**
	 * Holds no instance state; all work goes through the static getPltElements.
	 */
	public PltElements() {
	}

	/**
	 * Every builder follows this layout: each angle's coefficients are in degrees, and the result
	 * is multiplied by 0.017453292519943295, which is pi/180, to give radians. Nothing here
	 * reduces an angle to one turn, so L can be many multiples of 2pi away from J2000.0.
	 */
	private static final double[] getMercuryElements(double T) {
		double[] e = new double[6];

		e[0] = util.poly3(252.250906, 149474.0722491, 0.0003035, 0.000000018, T)
				* 0.017453292519943295; // L
		// The inner four planets keep a constant semi-major axis; only Jupiter through Neptune
		// give a a time term, Jupiter through poly1 and the outer three through poly2.
		e[1] = 0.38709831; // a
		e[2] = util.poly3(0.20563175, 0.000020407, -0.0000000283,
				-0.00000000018, T); // e
		e[3] = util.poly3(7.004986, 0.0018215, -0.0000181, 0.000000056, T)
				* 0.017453292519943295; // i
		e[4] = util.poly3(48.330893, 1.1861883, 0.00017542, 0.000000215, T)
				* 0.017453292519943295; // Omega
		e[5] = util.poly3(77.456119, 1.5564776, 0.00029544, 0.000000009, T)
				* 0.017453292519943295; // omega
		return e;
	}

	private static final double[] getVenusElements(double T) {
		double[] e = new double[6];

		e[0] = util.poly3(181.979801, 58519.2130302, 0.00031014, 0.000000015, T)
				* 0.017453292519943295; // L
		e[1] = 0.72332982; // a
		e[2] = util.poly3(0.00677192, -0.000047765, 0.0000000981, 0.00000000046,
				T); // e
		e[3] = util.poly3(3.394662, 0.0010037, -0.00000088, -0.000000007, T)
				* 0.017453292519943295; // i
		e[4] = util.poly3(76.67992, 0.9011206, 0.00040618, -0.000000093, T)
				* 0.017453292519943295; // Omega
		e[5] = util.poly3(131.563703, 1.4022288, -0.00107618, -0.000005678, T)
				* 0.017453292519943295; // omega
		return e;
	}

	private static final double[] getEarthElements(double T) {
		double[] e = new double[6];

		e[0] = util.poly3(100.466457, 36000.7698278, 0.00030322, 0.00000002, T)
				* 0.017453292519943295; // L
		e[1] = 1.000001018; // a
		e[2] = util.poly3(0.01670863, -0.00004203700, -0.0000001267,
				0.00000000014, T); // e
		// The elements are referred to the ecliptic, so Earth's inclination and ascending node are
		// fixed at zero rather than computed.
		e[3] = 0.0; // i
		e[4] = 0.0; // Omega
		e[5] = util.poly3(102.937348, 1.7195366, 0.00045688, -0.000000018, T)
				* 0.017453292519943295; // omega
		return e;
	}

	private static final double[] getMarsElements(double T) {
		double[] e = new double[6];

		e[0] = util.poly3(355.433, 19141.6964471, 0.00031052, 0.000000016, T)
				* 0.017453292519943295; // L
		e[1] = 1.523679342; // a
		e[2] = util.poly3(0.09340065, 0.000090484, -0.00000008060,
				-0.00000000025, T); // e
		e[3] = util.poly3(1.849726, -0.0006011, 0.00001276, -0.000000007, T)
				* 0.017453292519943295; // i
		e[4] = util.poly3(49.558093, 0.7720959, 0.00001557, 0.000002267, T)
				* 0.017453292519943295; // Omega
		e[5] = util.poly3(336.060234, 1.8410449, 0.00013477, 0.000000536, T)
				* 0.017453292519943295; // omega
		return e;
	}

	private static final double[] getJupiterElements(double T) {
		double[] e = new double[6];

		e[0] = util.poly3(34.351519, 3036.3027748, 0.0002233, 0.000000037, T)
				* 0.017453292519943295; // L
		e[1] = util.poly1(5.202603209, 0.0000001913, T); // a
		e[2] = util.poly3(0.04849793, 0.000163225, -0.000000471400,
				-0.00000000201, T); // e
		e[3] = util.poly3(1.303267, -0.0054965, 0.00000466, -0.000000002, T)
				* 0.017453292519943295; // i
		e[4] = util.poly3(100.464407, 1.0209774, 0.00040315, 0.000000404, T)
				* 0.017453292519943295; // Omega
		e[5] = util.poly3(14.331207, 1.6126352, 0.00103042, -0.000004464, T)
				* 0.017453292519943295; // omega
		return e;
	}

	private static final double[] getSaturnElements(double T) {
		double[] e = new double[6];

		e[0] = util.poly3(50.077444, 1223.5110686, 0.00051908, -0.00000003, T)
				* 0.017453292519943295; // L
		e[1] = util.poly2(9.554909192, -0.000002139, 0.000000004, T); // a
		e[2] = util.poly3(0.05554814, -0.000346641, -0.0000006436, -0.00000000025, T); // e
		e[3] = util.poly3(2.488879, -0.0037362, -0.00001519, 0.000000087, T)
				* 0.017453292519943295; // i
		e[4] = util.poly3(113.665503, 0.877098, -0.00012176, -0.000002249, T)
				* 0.017453292519943295; // Omega
		e[5] = util.poly3(93.057237, 1.9637613, 0.00083753, 0.000004928, T)
				* 0.017453292519943295; // omega
		return e;
	}

	private static final double[] getUranusElements(double T) {
		double[] e = new double[6];

		e[0] = util.poly3(314.055005, 429.8640561, 0.0003039, 0.000000026, T)
				* 0.017453292519943295; // L
		e[1] = util.poly2(19.218446062, -0.0000000372, 0.00000000098, T); // a
		e[2] = util.poly3(0.04638122, -0.000027293, 0.00000007890, 0.00000000024, T); // e
		e[3] = util.poly3(0.773197, 0.0007744, 0.00003749, -0.000000092, T)
				* 0.017453292519943295; // i
		e[4] = util.poly3(74.005957, 0.5211278, 0.00133947, 0.000018484, T)
				* 0.017453292519943295; // Omega
		e[5] = util.poly3(173.005291, 1.4863790, 0.00021406, 0.000000434, T)
				* 0.017453292519943295; // omega
		return e;
	}

	private static final double[] getNeptuneElements(double T) {
		double[] e = new double[6];

		e[0] = util.poly3(304.348665, 219.8833092, 0.00030882, 0.000000018, T)
				* 0.017453292519943295; // L
		e[1] = util.poly2(30.110386869, -0.00000016630, 0.00000000069, T); // a
		// Neptune's eccentricity passes 0.0 as its third coefficient, so that term contributes
		// nothing.
		e[2] = util.poly3(0.00945575, 0.000006033, 0.0, -0.00000000005, T); // e
		e[3] = util.poly3(1.769953, -0.0093082, -0.00000708, 0.000000027, T)
				* 0.017453292519943295; // i
		e[4] = util.poly3(131.784057, 1.1022039, 0.00025952, -0.000000637, T)
				* 0.017453292519943295; // Omega
		e[5] = util.poly3(48.120276, 1.4262957, 0.00038434, 0.00000002, T)
				* 0.017453292519943295; // omega
		return e;
	}

	public final static double[] getPltElements(int Planet, double TD) {
		double T, e[];
		// Julian centuries since JD 2451545.0. For example, TD = 2455197.5 gives T = 3652.5 /
		// 36525 = 0.1, and TD = 2451545.0 gives T = 0.
		T = (TD - 2451545.0) / 36525.0;
		// Indices run 0 to 7 from Mercury outward, with Earth at 2. Any other value, including the
		// Sun's 9 or the Moon's 10, reaches default and returns null, so a caller must check the
		// result before indexing it.
		switch (Planet) {
		case 0: // Mercury
			e = getMercuryElements(T);
			break;
		case 1: // Venus
			e = getVenusElements(T);
			break;
		case 2: // Earth
			e = getEarthElements(T);
			break;
		case 3: // Mars
			e = getMarsElements(T);
			break;
		case 4: // Jupiter
			e = getJupiterElements(T);
			break;
		case 5: // Saturn
			e = getSaturnElements(T);
			break;
		case 6: // Uranus
			e = getUranusElements(T);
			break;
		case 7: // Neptune
			e = getNeptuneElements(T);
			break;
		default:
			e = null;
		}
		return e;
	}

}
