/*
 * Represents a catalogue star. The constructors fill in its J2000 position, proper motion,
 * catalogue numbers and flags, and derive a spectral colour and, when none is given, a
 * constellation. PJ2000 shifts the J2000 position by proper motion to an epoch, and getGEqu
 * precesses that position at util.TD0. The name, alt-name, type and info getters build display
 * text from the identifiers and flags.
 */
package de.zalnenex.livestarchart;

import astronomy.Equ;
import astronomy.util;

public class FixedStar extends CelestialObject
{
	public FixedStar()
	{
		super();
	}

	public FixedStar(double RA2000, double DEC2000, double pmRA, double pmDEC,
			double Vmag, double Parallax,
			int HR, int HD, int SAO,
			String VarName,
			int Flamsteed, String Bayer, String Cns,
			String CommonName,
			String SpectralType,
			boolean isMultiple, boolean isDouble,
			boolean markAsDouble,
			boolean isVariable, boolean markAsVariable)
	{
		super();

		this.RA2000 = RA2000;
		this.DEC2000 = DEC2000;
		this.pmRA = pmRA;
		this.pmDEC = pmDEC;
		this.VarName = VarName;
		this.CommonName = CommonName;
		this.Bayer = Bayer;
		this.Flamsteed = Flamsteed;
		this.HR = HR;
		this.HD = HD;
		this.SAO = SAO;
		this.Vmag = Vmag;
		this.Parallax = Parallax;
		this.SpectralType = SpectralType;
		// A negative index means the type is not recognized, and SpectralColor then stays -1,
		// which getColorEx(true) returns unchanged.
		int idx = SpectralClass.SpectralClassIdx(this.SpectralType);

		if(idx >= 0)
			this.SpectralColor = SpectralClass.ColorFromIdx(idx);
		else
			this.SpectralColor = -1;

		// The lookup calls getGEqu, which reads RA2000, DEC2000, pmRA and pmDEC, so it must come
		// after those assignments.
		if((Cns!=null) && (!Cns.isEmpty())) {
			this.Cns = Cns;
		} else {
			this.Cns = Constellations.WhatCns(this.getGEqu(), util.TD0);
		}

		this.isMultiple = isMultiple;
		this.isDouble = isDouble;
		this.isVariable = isVariable;

		this.markAsDouble = markAsDouble;
		this.markAsVariable = markAsVariable;
	}

	/**
	 * For named stars without catalogue data, every identifier is blank or zero and Cns stays
	 * empty instead of being looked up.
	 */
	public FixedStar(double RA2000, double DEC2000, double pmRA, double pmDEC, String CommonName)
	{
		super();

		this.RA2000 = RA2000;
		this.DEC2000 = DEC2000;
		this.pmRA = pmRA;
		this.pmDEC = pmDEC;
		this.CommonName = CommonName;

		this.Bayer = "";
		this.Flamsteed = 0;
		this.VarName = "";
		this.HR = 0;
		this.HD = 0;
		this.SAO = 0;
		this.Vmag = 99.99;
		this.Parallax = 0;
		this.SpectralType = "";
		this.SpectralColor = -1;
		this.Cns = "";
		this.isMultiple = false;
		this.isDouble = false;
		this.isVariable = false;
		this.markAsDouble = false;
		this.markAsVariable = false;
	}

	public Equ PJ2000()
	{
		return new Equ(this.RA2000, this.DEC2000, 1.0);
	}

	/**
	 * Epoch is a Julian date, e.g. Epoch = 2451545 + 3652.5 is 10 years, so pmRA 0.019 adds 0.19
	 * arcsec, about 9.2e-7 rad, to RA2000.
	 */
	public Equ PJ2000(double Epoch)
	{
		// Years since J2000 times the arcsecond-to-radian factor, applied to the proper motion
		double pmScale = 4.84813681109536e-06 * (Epoch - 2451545.0) / 365.25;
		return new Equ(this.RA2000 + pmScale * this.pmRA, this.DEC2000 + pmScale * this.pmDEC, 1.0);
	}

	/**
	 * The first non-blank of CommonName, Bayer, Flamsteed wins, with SAO last; CommonName and
	 * Bayer must be non-null because trim is called on them.
	 */
	public String getName()
	{
		if(CommonName.trim().length() != 0)
			return CommonName;

		if(Bayer.trim().length() != 0)
			return Bayer + " " + Constellations.getLongCnsNameGen(Cns);

		if(Flamsteed != 0)
			return Integer.toString(Flamsteed) + " " + Constellations.getLongCnsNameGen(Cns);

		return "SAO " + Integer.toString(SAO);
	}

	/**
	 * There is no space here, unlike getName, and every star with SAO 0 gets the same key.
	 */
	public String getKey()
	{
		return "SAO" + Integer.toString(SAO);
	}

	public String getShortName()
	{
		if(CommonName.trim().length() != 0)
			return CommonName;

		if(Bayer.trim().length() != 0)
			return Bayer;

		if(Flamsteed != 0)
			return Integer.toString(Flamsteed);

		return "";
	}

	public String getAltNames()
	{
		String name = getName();

		String AN = "";

		String an;

		// Collect alternative names, skipping those equal to the primary name
		int c = 0;

		// c counts only Bayer and Flamsteed entries, so when both are listed, VarName and SAO are
		// left out.
		if (Bayer.trim().length() != 0) {
			an = Bayer + " " + this.getCns();

			if ((!an.equals(name)))
			{
				AN += an;
				c++;
			}
		}

		if (Flamsteed != 0) {
			an = Integer.toString(Flamsteed) + " " + this.getCns();

			if ((!an.equals(name)))
			{
				if (AN.length() > 0)
					AN += ", ";
				AN += an;
				c++;
			}
		}

		if (!this.VarName.isEmpty() && c < 2) {
			an = this.VarName;

			if ((!an.equals(name)))
			{
				if (AN.length() > 0)
					AN += ", ";
				AN += an;
			}
		}

		if (SAO != 0 && c < 2) {
			an = "SAO " + Integer.toString(SAO);

			if ((!an.equals(name)))
			{
				if (AN.length() > 0)
					AN += ", ";
				AN += an;
			}
		}

		return AN;
	}

	public Equ getGEqu()
	{
		return PJ2000(util.TD0).Precess();
	}

	public double getVMag()
	{
		return Vmag;
	}

	public String getCns()
	{
		return Cns;
	}

	public int getColor()
	{
		return FixedStarColor;
	}

	public int getColorEx(boolean useSpectral)
	{
		return useSpectral? SpectralColor : getColor();
	}

	public String getObjectType()
	{
		// isMultiple is checked after isDouble, so it wins when both are set.
		String s = Captions[0];

		if (isDouble)
			s = Captions[1];

		if (isMultiple)
			s = Captions[2];

		if (isVariable)
			s += ", " + Captions[22];

		return s;
	}

	public String getShortInfo()
	{
		String s = super.getShortInfo();

		// Add the distance if a parallax is available
		Double distance = new Double(getDistance());
		// Parallax 0 makes getDistance infinite and no distance is added.
		if(!distance.isInfinite()) {
			// Use the absolute value of the distance
			distance = Math.abs(util.pctoly(distance));

			s = String.format("%s R: %s %s", s,Formatting.fmtDistance(distance),Captions[15]);
		}

		return s;
	}

	public double RA2000 = 0.992591, DEC2000 = 0.420712, pmRA = 0.019, pmDEC = -0.046;
	private double Vmag = 2.87;
	public double Parallax = 0.0;
	public int HR = 1165, HD = 23630, SAO = 76199, Flamsteed = 25;
	public String Bayer = "\u03b7";
	private String Cns = "Tau";
	public String VarName = "", CommonName = "Zalnenex", SpectralType = "B7IIIe";
	public int SpectralColor = -1;
	public boolean isMultiple, isDouble;
	public boolean markAsDouble;
	public boolean isVariable;
	public boolean markAsVariable;

	public double getDistance() {
		// Parallax 0.1 gives 10, and a negative parallax gives a negative result.
		return 1.0 / this.Parallax;
	}
}
