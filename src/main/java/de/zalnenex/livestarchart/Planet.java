package de.zalnenex.livestarchart;

import astronomy.Angle;
import astronomy.Ecl;
import astronomy.Equ;
import astronomy.Rect;
import astronomy.util;

public class Planet extends CelestialObject {

	public static final int ELONGATIONMODE_ECL=0;
	public static final int ELONGATIONMODE_EQU=1;


	private int id=-1;
	private double VMag=99.9;
	private double Phase=0.0;
	private double PhaseAngle=0.0;
	private final OnNeedHEcl hEclListener;

	/**
	 * Supplies heliocentric ecliptic rectangular coordinates for a planet ID at a given time. ID 2
	 * is used as Earth in getGEcl.
	 */
	public interface OnNeedHEcl {
		Rect hEcl(int planetID, double jd);
	}

	public Planet(int planetID, OnNeedHEcl listener) {
		id=planetID;
		hEclListener = listener;
	}

	public double getPhaseAngle() {
		return PhaseAngle;
	}

	public double getPhase() {
		return Phase;
	}


	public Rect getHEcl() {
		// All positions use the static util.TD0, so results depend on the time last stored there.
		return hEclListener.hEcl(id, util.TD0);
	}


	public int getID() {
		return id;
	}

	@Override
	public String getName() {
		return util.getObjectName(id);
	};

	@Override
	public String getKey() {
		return "ID"+Integer.toString(id);
	};

	@Override
	public String getShortInfo() {
		return String.format("%s: %s %s: %s %s: %s",
				Captions[19], Formatting.fmtMagnitude(getVMag(),1),	// V magnitude
				Captions[21], Formatting.fmtPhase(getPhase()),		// Phase %
				Captions[20], Formatting.fmtDimension(getDimension())	// Apparent diameters
				);
	};

	@Override
	public String getObjectType() {
		return Captions[3];	// Planet
	};

	@Override
	public int getColor() {
		return PlanetColor;
	};

	@Override
	public double getVMag() {
		return VMag;
	}

	@Override
	public Equ getGEqu() {

		return new Ecl(getGEcl()).toEqu();

	}

	public Equ getGEquGeometric(Rect epos) {

		return new Ecl(getGEclGeometric(epos)).toEqu();

	}

	public Rect getGEcl() {

		// First, calculate the heliocentric ecliptic rectangular coordinates of the planet and the Earth
		Rect ppos;
		Rect epos;
		Ecl  pecl;
		double[] illu;
		double ltt;

		ppos=hEclListener.hEcl(id, util.TD0);
		epos=hEclListener.hEcl(2, util.TD0);

		// Illumination uses the positions without light-time correction. It updates the fields
		// returned by getPhaseAngle, getPhase and getVMag, which hold their initial values until
		// this or getGEclGeometric runs.
		illu=util.PlanetIllumination(id, ppos, epos, util.TD0);
		PhaseAngle=illu[0];
		Phase=illu[1];
		VMag=illu[2];

		// Calculate the light time correction (in DAYS) and recalculate the planetary ecliptical rectangular
		// coordinates. Note that we can assume JDE = JD+dT for this calculation.
        ltt=0.00577552*ppos.Sub(epos).Value();
        ppos=hEclListener.hEcl(id, util.TD0-ltt);


        // Subtract the geocentric ecliptical rectangular coordinates from the calculated
        // light time corrected planetary and convert everything the ecliptical polar system.
        pecl=new Ecl(ppos.Sub(epos));
        
        // Correct ecliptical longitude for nutation
        pecl.L=pecl.L+util.nutlo;

        // Calculate the angular diameter in seconds of arc. Note that we are using
        // ecl distance since ltt precision is not necessary here.
        setDimension(util.getObjectApparentDiameter(id, pecl.Value()));
        
        return pecl.toRect();

	}


	/**
	 * This omits the light-time and nutation corrections. The caller passes Earth's position, so
	 * it is computed once for many planets.
	 */
	public Rect getGEclGeometric(Rect epos) {

		// First, calculate the heliocentric ecliptic rectangular coordinates of the planet
		Rect ppos;
		Rect pecl;
		double[] illu;

		ppos=hEclListener.hEcl(id, util.TD0);

		illu=util.PlanetIllumination(id, ppos, epos, util.TD0);
		PhaseAngle=illu[0];
		Phase=illu[1];
		VMag=illu[2];

        // Subtract the geocentric ecliptical rectangular coordinates from the
        // planetary ones.
        pecl=ppos.Sub(epos);

        // Calculate the angular diameter in seconds of arc.
        setDimension(util.getObjectApparentDiameter(id, pecl.Value()));

		return pecl;

	}


	public double getElongation(int eleongationMode) {
		// This method calculates the planetary ELONGATION towards the SUN
		double retval = 0;
		double L;

		Equ equ;

		// Get the sun's ecliptic longitude
	    double Lsun = Angle.NormRadPos(util.SunPos(util.TD0).L);

	    switch (eleongationMode) {
	       case ELONGATIONMODE_ECL:
			   L=Angle.NormRadPos(getGEcl().toPolar().L);
	    	   retval = Angle.NormRad(L-Lsun);
	    	   break;
	       case ELONGATIONMODE_EQU:
	    	   // Transform the sun's ecliptic coordinates to equatorial coordinates
	    	   equ = new Ecl(Lsun, 0, 1).toEqu();
	    	   retval = Angle.NormRad(getGEqu().L-equ.L);
	    	   break;
	    }
	    return retval;
	}


	public double getOrbitalVelocity(double delta) {
		// Returns the orbital velocity of the planet around the sun in KM/s
		// The orbital velocity is calculated over the period delta (in days)
		//   centered around the actual jd.
		double dt=util.TD0;
		Rect p1 = hEclListener.hEcl(id, dt-0.5*delta);
		Rect p2 = hEclListener.hEcl(id, dt+0.5*delta);
		// The chord between both positions divided by delta in seconds. For example, 2.57e6 km
		// over 1 day gives about 29.8 km/s.
		return util.AUtoKM(p2.Sub(p1).Value())/(delta*86400.0);
	}


	public double getOrbitalAcceleration(double delta) {
		// Returns the orbital acceleration of the planet around the sun
		// The orbital acceleration is the difference between the orbital velocities
		//   at JD-0.5*delta and JD+0.5*delta.
		double dt=util.TD0;
		// Positions at -delta/2, 0 and +delta/2. Each velocity comes from one half-interval chord.
		Rect p1 = hEclListener.hEcl(id, dt-0.5*delta);
		Rect p2 = hEclListener.hEcl(id, dt);
		Rect p3 = hEclListener.hEcl(id, dt+0.5*delta);
		double v1 = util.AUtoKM(p2.Sub(p1).Value())/(86.4*delta);
		double v2 = util.AUtoKM(p3.Sub(p2).Value())/(86.4*delta);
		return (v2-v1)/(delta*86400.0);
	}


};
