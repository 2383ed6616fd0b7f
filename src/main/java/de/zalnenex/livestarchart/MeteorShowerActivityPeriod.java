package de.zalnenex.livestarchart;

import astronomy.Equ;
import astronomy.JulianDay;
import astronomy.util;

/**
 * This class implements the activity period of a meteor shower (dates when
 * the shower is active, time of maximum etc.)
 */
public class MeteorShowerActivityPeriod
{
	/** UT0 the shower becomes active */
	private double T0 = 0;
	/** UT0 the shower activity ends */
	private double T4 = 0;
	/** UT0 of maximum activity */
	private double T2 = 0;
	
	/** UT0 the maximum activity starts */
	private double T1 = 0;
	
	/** UT0 the maximum activity ends */
	private double T3 = 0;
		
	/** right ascension/declination of the radiant as polynomial (RA2000/DEC2000) */
	private double[] pRA, pDE;
	
	/** Does the activity period have a maximum? */
	private boolean hasMaximum = false;
	
	/** Should the time of the maximum be shown as well? */
	private boolean showMaxTime = false;
	
		
	/**
	 * Construct a new ActivityPeriod object
	 */
	public MeteorShowerActivityPeriod(
		double T0,
		double T1,
		double T2,
		double T3,
		double T4,
		double[] pRA,
		double[] pDE,
		boolean HasMaximum,
		boolean ShowMaxTime)
	{
		this.T0 = T0;
		this.T1 = T1;
		this.T2 = T2;
		this.T3 = T3;
		this.T4 = T4;
		// Only the first three coefficients are copied. Shorter arrays throw, and later changes to
		// the caller's arrays do not affect this object.
		this.pRA = new double[3];
		this.pDE = new double[3];
		for(int i = 0; i <= 2; i++)
		{
			this.pRA[i] = pRA[i];
			this.pDE[i] = pDE[i];
		}
		this.hasMaximum = HasMaximum;
		this.showMaxTime = ShowMaxTime;
	}


	/**
	 * Compute the corresponding Equ-coordinates of the radiant.
	 */
	public Equ getEqu()
	{
		// The polynomial argument is days since the shower became active. The coefficients give
		// degrees, converted here to radians.
		double T = util.UT0 - this.T0;
		double RA = (Math.PI / 180.0) * util.poly2(this.pRA[0], this.pRA[1], this.pRA[2], T);
		double DE = (Math.PI / 180.0) * util.poly2(this.pDE[0], this.pDE[1], this.pDE[2], T);
		return new Equ(RA, DE, 1.0);
	}
	
	
	/**
	 * Return the Julian date of the maximum activity.
	 */
	public double getMaximumAsJD()
	{
		// A return of 0 means the shower has no maximum, whatever T2 holds.
		return (this.hasMaximum ? this.T2 : 0);
	}
	
	
	/**
	 * Return the maximum date as String. The time is included
	 * only if showMaxTime is set to TRUE.
	 */
	public String getMaximumAsString()
	{
		String s;
		if(this.hasMaximum)
		{
			JulianDay jd = new JulianDay();
			jd.setJD(this.T2);
			// With showMaxTime set, the time is included; otherwise only the date is given.
			s = (this.showMaxTime ? jd.getAsStr(false, false) : jd.getAsDateStr());
		}
		else
			s = "";
		
		return s;
	}
	
	
	/**
	 * Returns the UT0 when the shower becomes active.
	 * @return
	 */
	public double getT0()
	{
		return this.T0;
	}
	
	
	/**
	 * Returns the UT0 when the maximum activity starts.
	 * @return
	 */
	public double getT1()
	{
		return this.T1;
	}
	
	
	/**
	 * Returns the UT0 of the maximum activity.
	 * @return
	 */
	public double getT2()
	{
		return this.T2;
	}
	
	
	/**
	 * Returns the UT0 when the maximum activity ends.
	 * @return
	 */
	public double getT3()
	{
		return this.T3;
	}
	
	
	/**
	 * Returns the UT0 when the shower activity ends.
	 * @return
	 */
	public double getT4()
	{
		return this.T4;
	}
	
	
	/**
	 * Returns true if the shower is active at the current time.
	 * @return
	 */
	public boolean isActive()
	{
		// Both bounds are inclusive; if T0 lies after T4, this is never true.
		return (util.UT0 >= this.T0 && util.UT0 <= this.T4);
	}
	
	
	public boolean isInMaximum()
	{
		// This is false whenever hasMaximum is false, even inside the T1..T3 window.
		return (util.UT0 >= this.T1 && util.UT0 <= this.T3 && this.hasMaximum);
	}

}
