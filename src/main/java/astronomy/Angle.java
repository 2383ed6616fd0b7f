package astronomy;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Representation of a flat angle.
 * 
 *
 */
public class Angle {
	/**
	 * No seconds
	 */
	public static final int NOSECONDS = 0;
	/**
	 * Show seconds
	 */
	public static final int SHOWSECONDS = 1;
	/**
	 * Show tenth of seconds
	 */
	public static final int SHOWTENTHOFSECONDS = 2;
	/**
	 * Show hundredths of seconds
	 */
	public static final int SHOWHUNDREDTHSOFSECONDS = 3;
	/**
	 * Show thousandths of seconds
	 */
	public static final int SHOWTHOUSANDTHSOFSECONDS = 4;
	/**
	 * 2π
	 */
	final static double PI2 = 2 * Math.PI;
	/**
	 * Angle value in radians
	 */
	double value = 0;

	/**
	 * Creates a zero angle
	 */
	public Angle() {
		this.value = 0;
	}

	/**
	 * Creates an angle with a value in radians
	 * 
	 * @param Radians
	 *            Angle value in radians
	 */
	public Angle(double Radians) {
		this.value = Radians;
	}

	/**
	 * Creates an angle from a value in radians
	 * 
	 * @param Radians
	 *            Angle value in radians
	 * @return Angle
	 */
	public static Angle fromRadians(double Radians) {
		return new Angle(Radians);
	}

	/**
	 * Creates an angle from a value in degrees
	 * 
	 * @param Degrees
	 *            Angle value in degrees
	 * @return Angle
	 */
	public static Angle fromDegrees(double Degrees) {
		return new Angle(Math.toRadians(Degrees));
	}

	/**
	 * Creates the angle described from the Cartesian coordinates x and y
	 * 
	 * @param x Cartesian x coordinate
	 * @param y Cartesian y coordinate
	 * @return Angle
	 */
	public static Angle fromXY(double x, double y) {
		return new Angle(Math.atan2(y, x));
	}

	/**
	 * Creates an angle from three parts
	 * 
	 * @param sign
	 *            Sign, 1 or -1
	 * @param Degrees
	 *            Degrees part, non-negative
	 * @param Minutes
	 *            Minutes part, non-negative
	 * @param Seconds
	 *            Seconds part, non-negative
	 * @return Angle
	 */
	public static Angle fromDMS(int sign, int Degrees, int Minutes, double Seconds) {
		// The sign applies to the whole sum, so every part must be non-negative. -0°30' is written
		// fromDMS(-1, 0, 30, 0), giving -0.5°.
		return new Angle(sign * Math.toRadians(Degrees + (Minutes / 60.0) + (Seconds / 3600.0)));
	}

	/**
	 * Creates an angle from three parts, expressed in clock hours
	 * 
	 * @param sign
	 *            Sign, 1 or -1
	 * @param Hours
	 *            Hours part, non-negative
	 * @param Minutes
	 *            Minutes part, non-negative
	 * @param Seconds
	 *            Seconds part, non-negative
	 * @return Angle
	 */
	public static Angle fromHMS(int sign, int Hours, int Minutes, double Seconds) {
		// One clock hour is 15°, so 1h 30m becomes 1.5 × 15 = 22.5°.
		return new Angle(sign * Math.toRadians(15 * (Hours + (Minutes / 60.0) + (Seconds / 3600.0))));
	}

	/**
	 * Sets the angle value in radians
	 * 
	 * @param Radians
	 *            Angle value in radians
	 */
	public void setRadians(double Radians) {
		value = Radians;
	}

	/**
	 * Returns the angle value in radians
	 * 
	 * @return Radians
	 */
	public double Radians() {
		return value;
	}

	/**
	 * Sets the angle value in degrees
	 * 
	 * @param Degrees
	 *            Angle value in degrees
	 */
	public void setDegrees(double Degrees) {
		value = Math.toRadians(Degrees);
	}

	/**
	 * Returns the angle value in degrees
	 * 
	 * @return Degrees
	 */
	public double Degrees() {
		return Math.toDegrees(value);
	}

	/**
	 * Normalizes an angle to [-π, π]
	 * 
	 * @param angle
	 *            Angle in radians
	 * @return Normalized angle
	 */
	public static double NormRad(double angle) {
		// Java's % keeps the sign of the dividend, so res lies in (-2π, 2π) before one shift
		// brings it into [-π, π]. For example, 5 rad stays 5 after %, is above π, and becomes 5 -
		// 6.283 = -1.283.
		double res = angle % PI2;
		if (res > Math.PI)
			res -= PI2;
		else if (res < -Math.PI)
			res += PI2;
		return res;
	}

	/**
	 * Normalizes an angle to [0, 2π[
	 * 
	 * @param angle
	 *            Angle in radians
	 * @return Normalized angle
	 */
	public static double NormRadPos(double angle) {
		// A negative remainder is moved up by one turn, so -1 rad becomes 5.283 rad. A
		// non-negative remainder is already below 2π.
		double res = angle % PI2;
		if (res < 0)
			res += PI2;
		return res;
	}

	/**
	 * Normalizes an angle into [-180°, 180°]
	 * 
	 * @param angle
	 *            Angle in degrees
	 * @return Normalized angle
	 */
	public static double NormDeg(double angle) {
		// Same scheme in degrees: 190 becomes -170, and -540 % 360 = -180 stays -180 because only
		// values below -180 are shifted.
		double res = angle % 360.0;
		if (res > 180.0)
			res -= 360.0;
		else if (res < -180.0)
			res += 360.0;
		return res;
	}

	/**
	 * Normalizes an angle into [0°, 360°[
	 * 
	 * @param angle
	 *            Angle in degrees
	 * @return Normalized angle
	 */
	public static double NormDegPos(double angle) {
		// -30 becomes 330. Exact multiples of 360 give 0.
		double res = (angle % 360.0);
		if (res < 0)
			res += 360.0;
		return res;
	}

	/**
	 * Returns the normalized value of the object angle.
	 * 
	 * @return Normalized object angle
	 * @see #setRadians(double) Normalizes to [-π, π ]
	 */
	public Angle Norm() {
		return new Angle(Angle.NormRad(this.value));
	}

	/**
	 * Returns the normalized value of the object angle.
	 * 
	 * @return Normalized object angle
	 * @see #setRadians(double) Normalizes to [0, 2π [
	 */
	public Angle NormPos() {
		return new Angle(Angle.NormRadPos(this.value));
	}

	/**
	 * Add the specified angle to the object angle
	 * 
	 * @param angle
	 *            Angle to add
	 * @return Angle sum in radians
	 */
	public Angle Add(Angle angle) {
		// Arithmetic results are new, unnormalized Angle objects. The receiver is never modified.
		return new Angle(this.value + angle.Radians());
	}

	/**
	 * Add the specified angle in degrees to the object angle
	 * 
	 * @param degrees
	 *            Angle in degrees to add
	 * @return Angle sum in radians
	 */
	public Angle AddDegrees(double degrees) {
		return new Angle(this.value + Math.toRadians(degrees));
	}
	
	/**
	 * Subtracts the specified angle in degrees to the object angle
	 * 
	 * @param degrees
	 *            Angle in degrees to subtract
	 * @return Angle sum in radians
	 */
	public Angle SubDegrees(double degrees) {
		return new Angle(this.value - Math.toRadians(degrees));
	}

	/**
	 * Add the specified angle in radians to the object angle
	 * 
	 * @param radians
	 *            Angle in radians to add
	 * @return Angle sum in radians
	 */
	public Angle AddRadians(double radians) {
		return new Angle(this.value + radians);
	}

	/**
	 * Subtracts the specified angle in radians to the object angle
	 * 
	 * @param radians
	 *            Angle in radians to subtract
	 * @return Angle sum in radians
	 */
	public Angle SubRadians(double radians) {
		return new Angle(this.value - radians);
	}

	/**
	 * Subtracts the specified angle to the object angle
	 * 
	 * @param angle
	 *            Angle to subtract
	 * @return Angle sum in radians
	 */
	public Angle Sub(Angle angle) {
		return new Angle(this.value - angle.Radians());
	}

	/**
	 * Multiply the object angle by the specified factor.
	 * 
	 * @param f
	 *            Multiplication factor
	 * @return Multiplied angle
	 */
	public Angle Mult(double f) {
		return new Angle(this.value * f);
	}

	/**
	 * Returns a String object representing the specified angle value in degrees
	 * 
	 * @param locale Reference {@link Locale}
	 * @return String representation of the angle in degrees
	 */
	public final String toString(Locale locale) {
		return String.format(locale, "%f°", Degrees());
	}

	/**
	 * Returns a String object representing the specified angle value in degrees
	 * 
	 * @param locale Reference {@link Locale}
	 * @param digits Decimal positions
	 * @return String representation of the angle in degrees
	 */
	public final String toDecimalDegreesString(Locale locale, int digits) {
		if (digits < 0 || digits > 15) {
			throw new IllegalArgumentException("Argument out of range");
		}
		return String.format(locale, "%." + digits + "f°", Degrees());
	}

	/**
	 * Returns a String object representing the specified angle value in degrees, minutes, and seconds
	 * 
	 * @param locale Reference {@link Locale}
	 * @param Accuracy Precision requested for seconds part, if any - Possible values: {@link #SHOWSECONDS}, {@link #NOSECONDS}, {@link #SHOWTENTHOFSECONDS}, {@link #SHOWHUNDREDTHSOFSECONDS}, {@link #SHOWTHOUSANDTHSOFSECONDS}
	 * @return String
	 */
	public final String toDMSString(Locale locale, int Accuracy) {
		double temp;
		int d, m;
		double ds;
		int sign;
		String res, ss;
		
		temp = Degrees();
		// temp is made non-negative so floor and the carries work on magnitudes. For zero, signum
		// is 0, so temp stays 0 and no minus sign is printed.
		sign = (int)Math.signum(temp);
		temp *= sign; // Now temp is non-negative
		if (sign == -1) ss = "-"; else ss = "";

		if (Accuracy == NOSECONDS) {
			d = (int) Math.floor(temp);
			// Rounding whole minutes can give 60, which is carried into degrees. For example,
			// 10.9999° gives m = round(59.994) = 60 and is shown as 11° 00’.
			m = (int) Math.round((temp - d) * 60.0);
			if (m == 60) {
				d++;
				m = 0;
			}
			res = String.format(locale, "%s%d° %02d’", ss, d, m);
		}
		else if (Accuracy == SHOWSECONDS) {
			d = (int) Math.floor(temp);
			temp = (temp - d) * 60.0;
			m = (int) Math.floor(temp);
			// Seconds must be carried before minutes, so that a seconds carry which pushes minutes
			// to 60 is itself carried into degrees.
			ds = (int) Math.round((temp - m) * 60.0);
			if (ds == 60) {
				m++;
				ds = 0;
			}
			if (m == 60) {
				d++;
				m = 0;
			}
			res = String.format(locale, "%s%d° %02d’ %02d”", ss, d, m, (int)ds);
		}
		else if (Accuracy == SHOWTENTHOFSECONDS) {
			d = (int) Math.floor(temp);
			temp = (temp - d) * 60.0;
			m = (int) Math.floor(temp);
			temp = (temp - m) * 60.0;
			// Rounding to tenths turns 59.95 and above into 60.0, which is why the test is >=
			// rather than ==.
			ds = (double) (Math.rint(temp * 10.0) / 10.0);
			if (ds >= 60) {
				m++;
				ds = 0;
			}
			if (m == 60) {
				d++;
				m = 0;
			}
			res = String.format(locale, "%s%d° %02d’ %04.1f”", ss, d, m, ds);
		}
		else if (Accuracy == SHOWHUNDREDTHSOFSECONDS) {
			d = (int) Math.floor(temp);
			temp = (temp - d) * 60.0;
			m = (int) Math.floor(temp);
			temp = (temp - m) * 60.0;
			ds = (double) (Math.rint(temp * 100.0) / 100.0);
			if (ds >= 60) {
				m++;
				ds = 0;
			}
			if (m == 60) {
				d++;
				m = 0;
			}
			res = String.format(locale, "%s%d° %02d’ %05.2f”", ss, d, m, ds);
		} else { // Accuracy == SHOWTHOUSANDTHSOFSECONDS
			d = (int) Math.floor(temp);
			temp = (temp - d) * 60.0;
			m = (int) Math.floor(temp);
			temp = (temp - m) * 60.0;
			ds = (double) (Math.rint(temp * 1000.0) / 1000.0);
			if (ds >= 60) {
				m++;
				ds = 0;
			}
			if (m == 60) {
				d++;
				m = 0;
			}
			res = String.format(locale, "%s%d° %02d’ %06.3f”", ss, d, m, ds);
		}
		return res;
	}

	/**
	 * Returns a String object representing the specified angle value in clock hours, minutes and seconds
	 * 
	 * @param locale Reference {@link Locale}
	 * @param Accuracy Precision requested for seconds part, if any - Possible values: {@link #SHOWSECONDS}, {@link #NOSECONDS}, {@link #SHOWTENTHOFSECONDS}, {@link #SHOWHUNDREDTHSOFSECONDS}, {@link #SHOWTHOUSANDTHSOFSECONDS}
	 * @return String
	 */
	public final String toHMSString(Locale locale, int Accuracy) {
		double temp;
		int d, m;
		double ds;
		String res;

		// Hours are taken from the angle normalized to [0°, 360°), so negative angles wrap. For
		// example, -15° becomes 345° / 15 = 23h. Every hour carry below wraps 24 back to 0.
		temp = Angle.NormDegPos(Degrees()) / 15.0;
		if (Accuracy == NOSECONDS) {
			d = (int) Math.floor(temp);
			temp = (temp - d) * 60.0;
			// Minutes that would round to 60.0 are shown as 0.0 of the next hour. Otherwise minutes
			// are printed with one decimal.
			if (temp >= 59.95) {
				temp = 0;
				if (++d == 24)
					d = 0;
			}
			res = String.format(locale, "%dh %04.1fm", d, temp);
		}
		else if (Accuracy == SHOWSECONDS) {
			d = (int) Math.floor(temp);
			temp = (temp - d) * 60.0;
			m = (int) Math.floor(temp);
			ds = (int) Math.round((temp - m) * 60.0);
			if (ds == 60) {
				m++;
				ds = 0;
			}
			if (m == 60) {
				d++;
				m = 0;
				if (d == 24)
					d = 0;
			}
			res = String.format(locale, "%dh %02dm %02ds", d, m, (int)ds);

		}
		else if (Accuracy == SHOWTENTHOFSECONDS) {
			d = (int) Math.floor(temp);
			temp = (temp - d) * 60.0;
			m = (int) Math.floor(temp);
			temp = (temp - m) * 60.0;
			ds = (double) (Math.rint(temp * 10.0) / 10.0);
			if (ds >= 60) {
				m++;
				ds = 0;
			}
			if (m == 60) {
				d++;
				m = 0;
				if (d == 24)
					d = 0;
			}
			res = String.format(locale, "%dh %02dm %04.1fs", d, m, ds);
		}
		else if (Accuracy == SHOWHUNDREDTHSOFSECONDS) {
			d = (int) Math.floor(temp);
			temp = (temp - d) * 60.0;
			m = (int) Math.floor(temp);
			temp = (temp - m) * 60.0;
			ds = (double) (Math.rint(temp * 100.0) / 100.0);
			if (ds >= 60) {
				m++;
				ds = 0;
			}
			if (m == 60) {
				d++;
				m = 0;
				if (d == 24)
					d = 0;
			}
			res = String.format(locale, "%dh %02dm %05.2fs", d, m, ds);
		} else { // Accuracy == SHOWTHOUSANDTHSOFSECONDS
			d = (int) Math.floor(temp);
			temp = (temp - d) * 60.0;
			m = (int) Math.floor(temp);
			temp = (temp - m) * 60.0;
			ds = (double) (Math.rint(temp * 1000.0) / 1000.0);
			if (ds >= 60) {
				m++;
				ds = 0;
			}
			if (m == 60) {
				d++;
				m = 0;
				if (d == 24)
					d = 0;
			}
			res = String.format(locale, "%dh %02dm %06.3fs", d, m, ds);
		}
		return res;
	}

	/**
	 * Returns a double array of length three containing the object angle as a right ascension in clock hours, minutes and seconds
	 * @return double[]
	 */
	public final double[] toHMS() {
		double temp;
		int d, m;
		double s;

		temp = Angle.NormDegPos(Degrees()) / 15.0;
		d = (int) Math.floor(temp);
		temp = (temp - d) * 60.0;
		m = (int) Math.floor(temp);
		// Seconds are left unrounded here, so the == 60 test only catches a value that lands
		// exactly on 60.
		s = (temp - m) * 60.0;
		if (s == 60) {
			m++;
			s = 0;
		}
		if (m == 60) {
			d++;
			m = 0;
			if (d == 24)
				d = 0;
		}
		
		return new double[] {(double)d, (double)m, s};
	}
	
	/**
	 * Returns a double array of length three containing the object angle as a longitude in degrees, minutes and seconds
	 * @return double[]
	 */
	public final double[] toDMS() {
		double temp;
		int d, m;
		double s;
		int sign;
		
		temp = Degrees();
		sign = (int)Math.signum(temp);
		temp *= sign; // Now temp is non-negative

		d = (int) Math.floor(temp);
		temp = (temp - d) * 60.0;
		m = (int) Math.floor(temp);
		s = (temp - m) * 60.0;
		if (s == 60) {
			m++;
			s = 0;
		}
		if (m == 60) {
			d++;
			m = 0;
		}
		
		// Only the degree element carries the sign. Minutes and seconds are always non-negative.
		return new double[] {sign * (double)d, (double)m, s};
	}
	
	/**
	 * Returns an Angle object builded from a textual representation of the angle expressed in degrees, minutes and seconds
	 * @param dmsString "± ddd°mm'ss\" N|S|E|W"
	 * @return Angle
	 * @throws RuntimeException if parse fails
	 */
	public static Angle fromDMS(String dmsString) {
		Angle res = null;
		String s = dmsString.trim();

		try {
			// A plain decimal number such as "12.5" is taken as degrees. Any parse failure falls
			// through to degrees-minutes-seconds parsing.
			double value = Double.parseDouble(s);
			res = Angle.fromDegrees(value);
		} catch (Exception ignored) {
			
			// The pattern expects 1–3 degree digits with an optional sign and a separator,
			// optional 1–2 digit minutes and seconds, and an optional hemisphere letter. Seconds
			// are integers only.
			String regex = "([-|\\+]?\\d{1,3}[d|D|°|\\s](\\s*\\d{1,2}['|’|\\s])?(\\s*\\d{1,2}[\"|”|\\s])?\\s*([N|n|S|s|E|e|W|w])?\\s?)";
			Pattern pattern = Pattern.compile(regex);
			// The appended space gives a final number with no unit mark the separator the pattern
			// requires. For example, "45 30" is matched as "45 30 ".
			Matcher matcher = pattern.matcher(s + " ");
			if (!matcher.matches())
				throw new RuntimeException("Malformed angle expression.");

			String tmp;
			// Unit marks become spaces so that the parts can later be split on single spaces.
			tmp = s.replaceAll("[D|d|°|'|’|\"|”]", " ");
			tmp = tmp.replaceAll("\\s+", " ");
			tmp = tmp.trim();
			
			int sign = 1;
			// A trailing S or W makes the angle negative, and N or E leaves it positive. The
			// letter is removed before the numbers are parsed.
			char suffix = tmp.toUpperCase().charAt(tmp.length() - 1);
			if (!Character.isDigit(suffix)) {
				sign = (suffix == 'S' || suffix == 'W') ? -1 : 1;
				tmp = tmp.substring(0, tmp.length() - 1);
				tmp = tmp.trim();
			}

			// A leading sign multiplies the hemisphere sign, and a '+' is simply stripped.
			char prefix = tmp.charAt(0); 
			if (!Character.isDigit(prefix)) {
				sign *= (prefix == '-') ? -1 : 1;
				tmp = tmp.substring(1, tmp.length());
			}

			String[] DMS = tmp.split(" ");
			int d = Integer.parseInt(DMS[0]);
			int m = DMS.length > 1 ? Integer.parseInt(DMS[1]) : 0;
			int s1 = DMS.length > 2 ? Integer.parseInt(DMS[2]) : 0;
			// For example, "45°30'15\" N" gives 45 + 30/60 + 15/3600 = 45.5041667°.
			res = Angle.fromDMS(sign, d, m, s1);
		}

		return res;
	}
	
	/**
	 * Return norm in [-π, π]
	 * 
	 * @return New Angle
	 */
	public Angle norm() {
		return Angle.fromRadians(Angle.NormRad(value));
	}

	/**
	 * Return norm in [0, 2π]
	 * 
	 * @return New Angle
	 */
	public Angle normPos() {
		return Angle.fromRadians(Angle.NormRadPos(value));
	}
}
