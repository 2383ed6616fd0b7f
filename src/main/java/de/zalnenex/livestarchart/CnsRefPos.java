package de.zalnenex.livestarchart;

import astronomy.Equ;
import astronomy.Hor;
import astronomy.Observer;

// *
// * Constellation reference position for a Livestar constellation figure
// *
public class CnsRefPos {
	/**
	 * J2000 coordinates in radians. Constellation converts its degrees before passing them in.
	 */
	private double RA2000; // / J2000 point and end point for this line piece
	private double DEC2000;
	private Hor P; // / P = PJ2000 precessed, converted to horizontal
	// / coordinates and corrected for refraction
	private boolean IsLineEndPos = false; // / Tells if line should be drawn up
											// to this point
	// //////////////////////////////////
	// //////// Instance management ////
	// //////////////////////////////////
	public CnsRefPos(double RA2000, double DEC2000) {
		this.RA2000 = RA2000;
		this.DEC2000 = DEC2000;
		P = null;
		IsLineEndPos = false;
	}

	/**
	 * Copies only the J2000 coordinates. Position is null and the line-end flag is false until set
	 * again and Calculate runs.
	 */
	public CnsRefPos(CnsRefPos rp) {
		this.RA2000 = rp.RA2000;
		this.DEC2000 = rp.DEC2000;
		P = null;
		IsLineEndPos = false;
	}

	// //////////////////////////////////
	// //////// Properties ////
	// //////////////////////////////////
	public void setIsLineEndPos(boolean isLineEndPos) {
		IsLineEndPos = isLineEndPos;
	}

	public boolean isLineEndPos() {
		return IsLineEndPos;
	}

	/**
	 * Null until Calculate has been called.
	 */
	public Hor Position() {
		return P;
	}

	public Equ PJ2000() {
		return new Equ(RA2000, DEC2000, 1.0); // last is r-field...
	}

	// //////////////////////////////////
	// //////// Methods ////
	// //////////////////////////////////
	public void Calculate(Observer Obs) {
		// Order matters: precess J2000 to date, convert to horizontal for the observer, then apply
		// refraction.
		P = PJ2000().Precess().toHor(Obs).CorrectedForRefraction(Obs);
	}
}
