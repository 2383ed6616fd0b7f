package astronomy;

/**
 * <p>
 * Title: RCS class
 * </p>
 * <p>
 * Description: Calculates rise, culmination and set times (RCS) for the
 * planets, Sun and Moon.
 * </p>
 * 
 * @version 1.0
 * 
 */

public class RCS {

	/**
	 * Other values make getHor return null, which getAlt turns into a constant altitude of 0.0.
	 */
	private int ID = 9; // 0-7 planets, 9 = Sun, 10 = Moon, 99 = arbitrary
						// object
	Equ equJ2000 = new Equ();
	Equ equ = new Equ();
	private Observer observer;
	private JulianDay JDR;
	private JulianDay JDC;
	private JulianDay JDS;
	private double dJDR;
	private double dJDC;
	private double dJDS;
	private int rCount;
	private int sCount;
	private int cCount;

	public RCS(Observer observer) {
		this.observer = observer;
		ID = 9; // Sun
		JDR = new JulianDay(observer.getTimeZone());
		JDC = new JulianDay(observer.getTimeZone());
		JDS = new JulianDay(observer.getTimeZone());
		dJDR = 0.0;
		dJDC = 0.0;
		dJDS = 0.0;
		rCount = 0;
		sCount = 0;
		cCount = 0;
	}

	public int getrCount() {
		return rCount;
	}

	public int getcCount() {
		return cCount;
	}

	public int getsCount() {
		return sCount;
	}

	public JulianDay getJDR() {
		return JDR;
	}

	public JulianDay getJDC() {
		return JDC;
	}

	public JulianDay getJDS() {
		return JDS;
	}

	public double getdJDR() {
		return dJDR;
	}

	public double getdJDC() {
		return dJDC;
	}

	public double getdJDS() {
		return dJDS;
	}

	public Equ getEquJ2000() {
		return equJ2000;
	}

	public void setEquJ2000(Equ equJ2000) {
		this.equJ2000 = equJ2000;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public Observer getObserver() {
		return observer;
	}

	public void setObserver(Observer observer) {
		this.observer = observer;
	}

	/**
	 * UT is a Julian Day. InitUT must run first because every branch reads util.TD0. For ID 99,
	 * equ keeps its default until objectAtAltitude precesses equJ2000.
	 */
	public Hor getHor(double UT) {
		Ecl ecl = new Ecl();
		util.InitUT(UT, false); // Initialise UT to get TD0
		if ((ID >= 0) && (ID <= 7)) {
			// Heliocentric positional elements of the planets
			Rect ppos = util.PosFromElements(PltElements.getPltElements(ID,
					util.TD0));
			// Heliocentric positional elements of the Earth
			Rect epos = util.PosFromElements(PltElements.getPltElements(
					2, util.TD0));
			// Spherical coordinates of the planet as seen from the Earth
			ecl = new Ecl(ppos.Sub(epos));
			return ecl.toHor(observer);
		} else if (ID == 9) { // Sun
			// Calculate geocentric coordinates
			ecl = util.SunPos(util.TD0);
			// Correct the coordinates to the given location
			return ecl.toHor(observer);
		} else if (ID == 10) { // Moon
			// Calculate geocentric coordinates
			ecl = util.MoonPos(util.TD0);
			// Correct the coordinates to the given location
			return ecl.toHor(observer);
		} else if (ID == 99) { // Arbitrary object
			return equ.toHor(observer);
		} else
			return null;
	}

	private double getAlt(double UT) {
		Hor hor = getHor(UT);
		if (hor != null)
			return hor.B;
		else
			return 0.0;
	}

	/**
	 * Positive while the object climbs; Culmination relies on this sign.
	 */
	private double getdAlt(double UT) {
		return getAlt(util.MINUTE + UT) - getAlt(UT);
	}

	private double sinAlt(double UT) {
		return Math.sin(getAlt(UT));
	}

	/**
	 * Scans 24 hours from UT0 in 2-hour windows of three samples each. Returns {rise, set}; an
	 * event not found stays 0.0, which callers test with > 1.0. A later crossing of the same kind
	 * overwrites an earlier one until both are found.
	 */
	public double[] objectAtAltitude(double UT0, double h0) {
		double y0, y1, y2; // sinalt values
		double[] q;
		double UT, UTrise = 0.0, UTset = 0.0;
		long nz;
		boolean rises = false;
		boolean sets = false;
		double step = 0.041666666666666664; // 1 hour
		int count;
		double sinh0;

		sinh0 = Math.sin(h0);

		// This must come before the first sinAlt call, since getHor reads equ for ID 99.
		if (ID == 99) {
			// Objects' equatorial coordinates are precessed from J2000.0 to UT0
			PrecessionEqu.InitElementsJ2000(UT0);
			equ = equJ2000.Precess();
		}
		UT = UT0;
		y0 = sinAlt(UT) - sinh0;
		if (Math.abs(y0) < 0.002)
			y0 = 0.0; // Prevents fluke crossings of exactly 0

		count = 0;
		do {
			y1 = sinAlt(UT + step) - sinh0;
			y2 = sinAlt(2.0 * step + UT) - sinh0;
			q = util.quad(y0, y1, y2);
			nz = (long) q[4];
			if (nz == 1) {
				if (y0 <= 0.0) {
					// Roots are in hours from the middle sample, hence UT + step plus root/24
					// days.
					UTrise = UT + step + q[2] / 24.0;
					rises = true;
				}
				else {
					UTset = UT + step + q[2] / 24.0;
					sets = true;
				}
			}
			if (nz == 2) {
				if (q[1] <= 0.0) {
					UTrise = UT + step + q[3] / 24.0;
					UTset = UT + step + q[2] / 24.0;
				}
				else {
					UTrise = UT + step + q[2] / 24.0;
					UTset = UT + step + q[3] / 24.0;
				}
				rises = true;
				sets = true;
			}
			// The last sample of a window is the first of the next, so each window needs only two
			// new altitudes.
			y0 = y2;
			UT += 2.0 * step;
			count += 1;
		} while (!((count >= 12) || (rises && sets)));
		return new double[] { UTrise, UTset };
	}

	private double Culmination(double UT) {
		// Sample the altitude trend to find the 8-hour interval in which to
		// search for culmination.
		double UT0 = 0.0;
		// Samples 8 hours apart span one day; the first span where dAlt turns from >= 0 to <= 0
		// holds the maximum.
		double dAlt0 = getdAlt(UT); // Starting range
		double dAlt1 = getdAlt(8.0 * util.HOUR + UT); // Midpoint range
		double dAlt2 = getdAlt(16.0 * util.HOUR + UT); // End range
		double dAlt3 = getdAlt(1 + UT); // Start of next range
		if ((dAlt0 >= 0.0) && (dAlt1 <= 0.0))
			UT0 = UT;
		else if ((dAlt1 >= 0.0) && (dAlt2 <= 0.0))
			UT0 = UT + 8.0 * util.HOUR;
		else if ((dAlt2 >= 0.0) && (dAlt3 <= 0.0))
			UT0 = UT + 16.0 * util.HOUR;
		// If no span matched, UT0 stays 0.0; the result then stays below 0.34, and Calculate's >
		// 1.0 test rejects it.
		double UT1 = UT0 + 8.0 * util.HOUR; // Now within 8 hours of culmination
		// dAlt stays >= 0 at UT0 and < 0 at UT1. Halving 8 hours (28800 s) to one second takes 15
		// steps.
		do {
			double dd = (UT0 + UT1) / 2.0;
			if (getdAlt(dd) >= 0.0)
				UT0 = dd;
			else
				UT1 = dd;
		} while (UT1 - UT0 > util.SECOND); // Now accurate to 1 second
		return (UT0 + UT1) / 2.0;
	}

	public void CalculateRiseSetOnly(double UT) {
		// Calculates rise and set times only.
		double h0 = -0.009890199094634535;
		// Half-diameters for the Sun and Moon
		if (ID == 9)
			h0 = -0.01454441043328608;
		// The Moon's target altitude depends on its distance R at that moment, so it is recomputed
		// on every call.
		if (ID == 10)
			h0 = 3.101660974745206e-05 / util.MoonPos(DeltaT.UTToTD(UT)).R
					- 0.009890199094634535;
		rCount = 0;
		sCount = 0;
		dJDR = 0.0;
		dJDS = 0.0;
		double[] rs = objectAtAltitude(UT, h0);
		if (rs[0] > 1.0) {
			rCount += 1;
			JDR.setJD(rs[0]);
			// Unlike Calculate, the repeat search starts one minute after the event and needs no
			// minimum gap.
			double[] rsnext = objectAtAltitude(rs[0] + util.MINUTE, h0);
			if ((rsnext[0] > 1.0) && (rsnext[0] - UT < 1.0)) {
				rCount += 1;
				dJDR = rsnext[0] - rs[0];
			}
		}
		if (rs[1] > 1.0) {
			sCount += 1;
			JDS.setJD(rs[1]);
			double[] rsnext = objectAtAltitude(rs[1] + util.MINUTE, h0);
			if ((rsnext[1] > 1.0) && (rsnext[1] - UT < 1.0)) {
				sCount += 1;
				dJDS = rsnext[1] - rs[1];
			}
		}
		cCount = 0;
		dJDC = 0.0;
		// cCount = 0 marks JDC as not a culmination.
		JDC.Now(); // Culmination is not calculated; JDC is set to the current
					// time
	}

	public void Calculate(double UT) {
		double UTculm;
		// -0.00989 rad is -34 arcminutes; the Sun's -0.014544 rad is -50 arcminutes.
		double h0 = -0.009890199094634535; // Star
		if (ID == 9)
			h0 = -0.01454441043328608; // Sun's half-diameter
		if (ID == 10)
			// Note difference between TD and UT taken into account
			h0 = 3.101660974745206e-05 / util.MoonPos(DeltaT.UTToTD(UT)).R
					- 0.009890199094634535; // Moon's half-diameter

		rCount = 0;
		sCount = 0;
		dJDR = 0.0;
		dJDS = 0.0;
		double[] rs = objectAtAltitude(UT, h0);
		if (rs[0] > 1.0) {
			rCount += 1;
			JDR.setJD(rs[0]);
			// Restarting 2 minutes later and requiring a gap of more than 3 minutes avoids finding
			// the same rise again. A second rise counts only within one day of UT, and dJDR holds
			// the gap.
			double[] rsnext = objectAtAltitude(rs[0] + 2.0 * util.MINUTE, h0);
			if ((rsnext[0] > rs[0] + 3.0 * util.MINUTE)
					&& (rsnext[0] - UT < 1.0)) {
				rCount += 1;
				dJDR = rsnext[0] - rs[0];
			}
		}
		if (rs[1] > 1.0) {
			sCount += 1;
			JDS.setJD(rs[1]);
			double[] rsnext = objectAtAltitude(rs[1] + 2.0 * util.MINUTE, h0);
			if ((rsnext[1] > rs[1] + 3.0 * util.MINUTE)
					&& (rsnext[1] - UT < 1.0)) {
				sCount += 1;
				dJDS = rsnext[1] - rs[1];
			}
		}
		cCount = 0;
		dJDC = 0.0;
		UTculm = Culmination(UT);
		if ((UTculm > 1.0)) {
			cCount += 1;
			JDC.setJD(UTculm);
			// Same offsets as for rise and set: a second culmination counts only if it is over 3
			// minutes later and within one day of UT.
			UTculm = Culmination(JDC.getJD() + 2.0 * util.MINUTE);
			if (UTculm > JDC.getJD() + 3.0 * util.MINUTE && UTculm - UT < 1.0) {
				cCount += 1;
				dJDC = UTculm - JDC.getJD();
			}
		}
	}
}
