package de.zalnenex.livestarchart;

import astronomy.Angle;
import astronomy.Ecl;
import astronomy.Equ;
import astronomy.Rect;
import astronomy.util;

/**
 * The phase angle, phase, magnitude and dimension are only refreshed as a side effect of
 * getGEcl().
 */
public class Moon extends CelestialObject
{
	/**
	 * This placeholder stays until getGEcl() has run once.
	 */
	private double VMag = 99.9;
	private double Phase = 0.0;
	
	/** Phase angle */
	private double PhaseAngle = 0.0;
	
	
	/**
	 * Return the phase angle of the moon.
	 */
	public double getPhaseAngle()
	{
		return this.PhaseAngle;
	}
	
	
	/**
	 * Return the phase of the moon.
	 */
	public double getPhase()
	{
		return this.Phase;
	}

	
	@Override
	public String getName()
	{
		return util.getObjectName(10);
	}

	
	@Override
	public String getKey()
	{
		return "ID" + Integer.toString(10);
	}

	
	@Override
	public String getShortInfo()
	{
		return String.format(
			"%s: %s %s: %s",
			Captions[21],
			Formatting.fmtPhase(getPhase()),
			Captions[20],
			Formatting.fmtDimension(getDimension()));
	}

	
	@Override
	public String getObjectType()
	{
		return Captions[4];
	}


	@Override
	public int getColor()
	{
		return MoonColor;
	}

	@Override
	public double getVMag()
	{
		return this.VMag;
	}

	
	/**
	 * Overridden from CelestialObject.
	 * @return
	 */
	@Override
	public Equ getGEqu()
  {
	  return getGEcl().toEqu();
  }
	
	
	/**
	 * Besides the position, this updates phase angle, phase, VMag and dimension for util.TD0. The
	 * getters return the values from the last call.
	 */
	public Ecl getGEcl()
	{
		/* Compute phase information: */
		double[] illum = util.MoonIllumination(util.TD0);
		this.PhaseAngle = illum[0];
		this.Phase = illum[1];
		this.VMag = illum[2];
		
		/* Compute ecliptical coordinates: */
		Ecl ecl = util.MoonPos(util.TD0);
		
		/* Apply nutation in longitude: */
		ecl.L += util.nutlo;
		
		/* Calculate apparent dimension: */
		setDimension(util.getObjectApparentDiameter(10, ecl.R));
		return ecl;
	}
	
	
	/**
	 * This returns a difference in radians normalised by Angle.NormRad. Mode 0 uses ecliptic
	 * longitude and mode 1 right ascension; any other mode returns 0. It also refreshes the phase
	 * fields through getGEcl().
	 */
	public double getElongation(int eleongationMode)
	{
		double d = 0;
		double Lsun = Angle.NormRadPos(util.SunPos(util.TD0).L);
		switch(eleongationMode)
		{
			case 0:
				{
					// ecliptic longitude difference to the sun
					double L = Angle.NormRadPos(getGEcl().L);
					d = Angle.NormRad(L - Lsun);
				}
				break;
			
			// The sun is placed on the ecliptic (latitude 0) before being converted, so only its
			// right ascension is compared.
			case 1:
				{
					// right ascension difference to the sun
					Equ equ_sun = new Ecl(Lsun, 0.0, 1.0).toEqu();
					d = Angle.NormRad(getGEqu().L - equ_sun.L);
				}
				break;
		}
		
		return d;
	}
	
	
	/**
	 * Returns the moon's orbital velocity in km/s.
	 * @param delta The difference in JDs to build the numeric derivation (should be small)
	 * @return
	 */
	public double getOrbitalVelocity(double delta)
	{
		// This is a central difference around TD0. For delta = 0.01 days, the chord length in km
		// is divided by 864 seconds.
		Rect ppos1 = util.MoonPos(util.TD0 - 0.5 * delta).toRect();
		Rect ppos2 = util.MoonPos(util.TD0 + 0.5 * delta).toRect();
		return util.AUtoKM(ppos2.Sub(ppos1).Value()) / (86400 * delta);
	}
}
