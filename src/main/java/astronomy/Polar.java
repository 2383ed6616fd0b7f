/*
 * Holds a spherical position as longitude L and latitude B in radians plus a radius R. It converts
 * to and from degrees, Angle, Rect and x, y, z values through util.RectToPolar and
 * util.PolarToRect.
 */
package astronomy;

import java.util.Locale;

/**
 * <p>
 * Title: Polar class
 * </p>
 * <p>
 * Description: Provides polar coordinates and associated utility methods
 * </p>
 * 
 * @version 1.0
 */

public class Polar {

	/**
	 * These fields are public and mutable. Every factory and setter stores radians here,
	 * converting from degrees first where needed.
	 */
	public double L = 0;
	public double B = 0;
	public double R = 0;

	public Polar() {
		L = B = R = 0.0;
	}

	public Polar(double L, double B, double R) {
		this.L = L;
		this.B = B;
		this.R = R;
	}

	public static Polar fromXYZ(double x, double y, double z) {
		double[] P = util.RectToPolar(x, y, z);
		return new Polar(P[0], P[1], P[2]);
	}

	public static Polar fromLBRRad(double L, double B, double R) {
		return new Polar(L, B, R);
	}

	public static Polar fromLBRDeg(double L, double B, double R) {
		return new Polar(Math.toRadians(L), Math.toRadians(B), R);
	}

	public static Polar fromLBR(Angle L, Angle B, double R) {
		return fromLBRRad(L.Radians(), B.Radians(), R);
	}

	public static Polar fromRect(Rect rect) {
		double[] XYZ = rect.getXYZ();
		return fromXYZ(XYZ[0], XYZ[1], XYZ[2]);
	}

	public Rect toRect() {
		double[] XYZ = getXYZ();
		return new Rect(XYZ[0], XYZ[1], XYZ[2]);
	}

	public double[] getXYZ() {
		return util.PolarToRect(L, B, R);
	}

	public double[] getLBRRad() {
		return new double[] { L, B, R };
	}

	public double[] getLBRDeg() {
		return new double[] { Math.toDegrees(L), Math.toDegrees(B), R };
	}

	public void setLBRRad(double L, double B, double R) {
		this.L = L;
		this.B = B;
		this.R = R;
	}

	public void setLBRDeg(double L, double B, double R) {
		this.L = Math.toRadians(L);
		this.B = Math.toRadians(B);
		this.R = R;
	}

	public Angle getL() {
		return new Angle(L);
	}

	public Angle getB() {
		return new Angle(B);
	}

	public double Value() {
		return R;
	}

	public double AngularSeparation(Polar P) {
		return util.AngularSeparation(L, B, P.L, P.B);
	}

	public double PositionAngle(Polar P) {
		// P is passed to util.PositionAngle first and this object second, the reverse of the order
		// AngularSeparation uses.
		return util.PositionAngle(P.L, P.B, L, B);
	}

	public String toString(Locale locale) {
		// Prints the raw radian values of L and B, not degrees; the locale sets the decimal
		// separator.
		return String.format(locale, "%f, %f, %f", L, B, R);
	}
}
