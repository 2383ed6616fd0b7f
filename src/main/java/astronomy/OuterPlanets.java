/*
 * Computes heliocentric ecliptic positions for planet indices 4 to 7 from per-year coefficient
 * sets. Each set is a start Julian day followed by six coefficients each for longitude, latitude
 * and radius, evaluated in years since that start. hPosPolar returns null for times outside
 * minTD..maxTD or sets with fewer than 19 values. hPosRect turns a found position into rectangular
 * coordinates. Only getCoeffJup's two sets and getCoeffSat's second set are complete.
 */
package astronomy;

// This class provides heliocentric ecliptical positions of the outer planets
// from polynomial coefficients per year.

public class OuterPlanets {
	/**
	 * Julian-day epochs; J2012 and J2013 are the start days of the sets, and J2014 ends the second
	 * set.
	 */
	public final static double J2012 = 2455926.5;
	public final static double J2013 = 2456292.5;
	public final static double J2014 = 2456657.5;
	public final static double J2015 = 2457022.5;
	public final static double J2016 = 2457387.5;
	public final static double J2017 = 2457753.5;
	public final static double J2018 = 2458118.5;

	// The coefficient sets end with 2013, so the range ends where they do.
	public final static double maxTD = J2014;
	public final static double minTD = J2012;
	
	/**
	 * Inclusive at both ends, so TD equal to maxTD is still served by the second set.
	 */
	public static final boolean isInTimeRange(double TD) {
		return (TD >= minTD) && (TD <= maxTD);
	}

	private static final double[] getCoeffJup(double TD) {
		// TD equal to J2013 still takes this first set, evaluated at T = 366/365, about 1.0027.
		if (TD <= J2013) {
			// T0, L1, L2, L3, L4, L5, L6, B1, B2, B3, B4, B5, B6, R1, R2, R3, R4, R5, R6
			return new double[] {2455926.5, 
					41.0125248, 33.1813654, -0.4045897, -0.1565926, 0.027425, -0.0029575,
					-1.1242548, 0.3817953, 0.1837984, -0.0278906, -0.0055891, 0.0010414,  
					4.9725213, 0.0599571, 0.0345019, -0.0022206, -0.0024916, 0.0006584};
		} 
		else if (TD <= J2014) {
			return new double[] {2456292.5, 
					73.7448347, 31.9934973, -0.7339396, -0.0653781, 0.0248588, -0.0004753,  
					-0.5893218, 0.6489931, 0.0771672, -0.0397064, 0.0006613, 0.0006391,  
					5.0632434, 0.1156997, 0.0196696, -0.0073820, 0.0009734, -0.0003958};
		}
		// Past J2014 the array is empty, which hPosPolar rejects.
		return new double[0];
	}

	private static final double[] getCoeffSat(double TD) {
		if (TD <= J2013) {
			// Holds only its start day, so times up to J2013 give no position for this planet.
			return new double[] {
					2455926.5};
		} 
		else if (TD <= J2014) {
			return new double[] {
					2456292.5, 214.4608626, 11.5891127, -0.1119922, 0.0108332, -0.0055004, 0.0020909,  
					2.4434955, -0.0935032, -0.0489102, 0.0013073, 0.0003353, -0.0000939,  
					9.7919646, 0.0946956, -0.0058810, 0.0000588, -0.0009202, 0.0004417};
		}
		return new double[0];
	}

	private static final double[] getCoeffUra(double TD) {
		// Always empty, so hPosPolar returns null for this planet.
		return new double[0];
	}

	private static final double[] getCoeffNep(double TD) {
		return new double[0];
	}

	private static final double[] getCoeff(int Planet, double TD) {
		double[] coeff=null;
		// Indices other than 4 to 7 leave coeff null, which hPosPolar also treats as no position.
		switch (Planet) {
			case 4:
				coeff = getCoeffJup(TD);
				break;
			case 5:
				coeff = getCoeffSat(TD);
				break;
			case 6:
				coeff = getCoeffUra(TD);
				break;
			case 7:
				coeff = getCoeffNep(TD);
				break;
		}
		return coeff;
	}
	
	public static final Ecl hPosPolar(int Planet, double TD) {
		Ecl ecl = null;
		double[] c;
		if (isInTimeRange(TD)) {
			c = getCoeff(Planet, TD);
			// Incomplete coefficient sets give no position
			if (c != null && c.length >= 19) {
				// T counts 365-day years from the set's start day.
				double T = (TD - c[0]) / 365.0;
				
				// The first two results are in degrees and are multiplied by π/180 to give
				// radians; the radius is left unscaled.
				ecl = new Ecl(
						0.017453292519943295 * util.poly5(c[1], c[2], c[3], c[4], c[5], c[6], T),
						0.017453292519943295 * util.poly5(c[7], c[8], c[9], c[10], c[11], c[12], T),
						util.poly5(c[13], c[14], c[15], c[16], c[17], c[18], T));
			}
		}
		return ecl;
	}

	public static final Rect hPosRect(int Planet, double TD) { // Unit: AU
		Ecl ecl;
		Rect rect=null;
		ecl = hPosPolar(Planet, TD);
		// Passes null through when hPosPolar found no position.
		if (ecl != null) {
			rect = ecl.toRect();
		}

		return(rect);
	}
}
