/*
 * Holds one catalogue entry for a deep-sky object with J2000 coordinates, magnitude, distance and
 * Messier/NGC numbers, and derives its display names, lookup key, current-epoch position and short
 * info line from those fields.
 */
package de.zalnenex.livestarchart;

import astronomy.Equ;

public class DeepSkyObject extends CelestialObject {
    public double             RA2000, DEC2000;
    public int                NGC, Messier;
    public String             Cns, Name, OtherNames;
    public double             Vmag;
    public double             Distance;

    public DeepSkyObject() {
	RA2000 = 0.0;
	DEC2000 = 0.0;
	NGC = 0;
	Messier = 0;
	Cns = "";
	Name = "";
	OtherNames = "";
	// 99.9 marks an unknown magnitude; getShortInfo shows magnitude only below 50.
	Vmag = 99.9;
	Distance = 0.0;
    }

    public DeepSkyObject(double RA2000, double DEC2000, double Vmag,
	    double Distance, int NGC, int Messier, String Cns, String Name,
	    String OtherNames, double Dimension) {
	this.RA2000 = RA2000;
	this.DEC2000 = DEC2000;
	this.Vmag = Vmag;
	this.Distance = Distance;
	this.NGC = NGC;
	this.Messier = Messier;
	if (Cns == null)
	    this.Cns = "";
	else
	    this.Cns = Cns;
	if (Name == null)
	    this.Name = "";
	else
	    this.Name = Name;
	if (OtherNames == null)
	    this.OtherNames = "";
	else
	    this.OtherNames = OtherNames;
	setDimension(Dimension);
    }

    public Equ PJ2000() {
	Equ result = new Equ(RA2000, DEC2000, 1.0);
	return result;
    }

    @Override
    public String getName() {
	// A name of only whitespace counts as empty; Messier 31 with NGC 224 and no name gives "M31",
	// NGC 7000 alone gives "NGC7000".
	if (Name.trim().length() != 0)
	    return Name;
	else {
	    if (Messier != 0)
		return "M" + Integer.toString(Messier);
	    else if (NGC != 0)
		return "NGC" + Integer.toString(NGC);
	    else
		return "";
	}
    }

    @Override
    public String getKey() {
	// Unlike getName, catalogue numbers win over Name, so a named Messier object still keys as "M"
	// plus its number.
	if (Messier != 0)
	    return "M" + Integer.toString(Messier);
	else if (NGC != 0)
	    return "NGC" + Integer.toString(NGC);
	else
	    return Name;
    }

    @Override
    public String getShortName() {
	if (Name.trim().length() != 0)
	    return Name;
	else {
	    // With no Messier number the NGC number comes back bare, e.g. 7000 gives "7000".
	    if (Messier != 0)
		return "M" + Integer.toString(Messier);
	    else if (NGC != 0)
		return Integer.toString(NGC);
	    else
		return "";
	}
    }

    @Override
    public String getAltNames() {
	String r = "";
	// Joins each present part with ", ": Messier 31, NGC 224 and OtherNames "X" give "M 31, NGC
	// 224, X".
	if (Messier != 0) {
	    if (r.length() > 0) {
		r += ", ";
	    }
	    r += "M ";
	    r += Integer.toString(Messier);
	}
	if (NGC != 0) {
	    if (r.length() > 0) {
		r += ", ";
	    }
	    r += "NGC ";
	    r += Integer.toString(NGC);
	}
	if (!OtherNames.isEmpty()) {
	    if (r.length() > 0) {
		r += ", ";
	    }
	    r += OtherNames;
	}
	return r;
    }

    @Override
    public Equ getGEqu() {
	Equ equ = PJ2000();

	// The stored J2000 position is precessed to obtain the current equatorial coordinates.
	Equ result = equ.Precess();

	return result;
    }

    @Override
    public double getVMag() {
	return Vmag;
    }

    @Override
    public String getCns() {
	return Cns;
    }

    @Override
    public String getObjectType() {
	return "";
    }

    @Override
    public String getShortInfo() {
	String result = "";
	if (getVMag() < 50) {
	    result = String.format("%s: %s", Captions[19],
		    Formatting.fmtMagnitude(getVMag(), 1));
	}
	// Dimensions of 0.01 or less are treated as unknown and omitted.
	if (getDimension() > 0.01) {
	    result += String.format(" %s: %s", Captions[20],
		    Formatting.fmtDimension(getDimension()));
	}
	return result;
    }
}
