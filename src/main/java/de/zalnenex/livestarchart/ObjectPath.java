package de.zalnenex.livestarchart;

import astronomy.Equ;
import astronomy.Hor;
import astronomy.JulianDay;
import astronomy.Observer;
import astronomy.util;

import java.util.ArrayList;
import java.util.List;

/**
 * This class holds the information about an objects path. A path consists of
 * multiple positions which are calculated using the object's getGEqu() method.
 */
public class ObjectPath
{
	/** UT0 when the current position list was calculated  */
	private double UT0 = 2451545;
	
	/** Number of steps after (A) and before (B) UT0 to calculate positions: */
	private int stepsA = 60;
	/**
	 * With 60 steps on each side plus UT0 itself, a path holds 121 positions.
	 */
	private int stepsB = 60;
	
	/** days step size between two positions */
	private double stepSize = 1;
	
	/** object id to track */
	private int id = 9;
	
	/** positions must be recalculated  */
	private boolean needRecalculation = true;
	
	/**
	 * Is this path currently in use? Object paths can be visible in one
	 * GUI while not being visible in another one.
	 */
	private boolean visible = false;
	
	/** List of Equ positions (equatorial coordinates at current epoch) */
	private List<Equ> posEqu;
	
	/** List of Julian dates for positions in posEqu */
	private List<Double> posJD;
	
	/**
	 * List of Equ positions (equatorial coordinates at current epoch)
	 * for labelling.
	 */
	private List<Equ> labelPosEqu;
	
	/**
	 * List of Julian dates for positions for labelling.
	 */
	private List<Double> labelPosJD;
	
	/** the celestial object for which to create the path */
	private CelestialObject co;
	
	
	/**
	 * The constructor creates a new object
	 */
	public ObjectPath(int id)
	{
		this.id = id;
		this.needRecalculation = true;
		
		this.posEqu = new ArrayList<Equ>();
		this.posJD = new ArrayList<Double>();
		
		this.labelPosEqu = new ArrayList<Equ>();
		this.labelPosJD = new ArrayList<Double>();
		
		// Ids not listed leave co null, so the path stays empty. With 60 steps, a 20-day step
		// spans 1200 days on each side of UT0.
		switch(this.id)
		{
			case 0:
				co = new Planet(this.id, LscUtils.hEclListener);
				stepSize = 0.5; //days
				break;

			case 1:
				co = new Planet(this.id, LscUtils.hEclListener);
				stepSize = 1; //day
				break;

			case 3:
				co = new Planet(this.id, LscUtils.hEclListener);
				stepSize = 1; //day
				break;

			case 4:
				co = new Planet(this.id, LscUtils.hEclListener);
				stepSize = 4; //days
				break;

			case 5:
				co = new Planet(this.id, LscUtils.hEclListener);
				stepSize = 10; //days
				break;

			case 6:
				co = new Planet(this.id, LscUtils.hEclListener);
				stepSize = 20; //days
				break;

			case 7:
				co = new Planet(this.id, LscUtils.hEclListener);
				stepSize = 20; //days
				break;

			case 9:
				co = new Sun();
				stepSize = 1; //day
				break;

			case 10:
				co = new Moon();
				stepSize = 2 * util.HOUR; //days
				break;
			
			default:
				co = null;
				break;
		}
	}
	
	
	/**
	 * Returns the UT0 of the first position.
	 * @return
	 */
	public double getUTStart()
	{
		// For example, with UT0 2451545, stepsB 60 and stepSize 1, the result is 2451485.
		return this.UT0 - this.stepsB * this.stepSize; 
	}
	
	
	/**
	 * Returns the UT0 of the last position.
	 * @return
	 */
	public double getUTEnd()
	{
		return this.UT0 + this.stepsA * this.stepSize; 
	}
	
	
	/**
	 * Check if some UT0 is in the range of the positions list.
	 * @param UT
	 * @return
	 */
	public boolean isInRange(double UT)
	{
		return (UT >= this.getUTStart() && UT <= this.getUTEnd());
	}
	
	
	/**
	 * Calculate the positions of the object.
	 * It calculates the object positions on the UTs
	 * UT(UT0 - stepsB*stepSize .. UT0 + stepsA*stepSize) with a step size of stepSize.
	 * It also creates a list with larger step sizes for labelling.
	 * @param UT0
	 */
	public void calculatePositions(double UT0)
	{
		/* Save original Julian date: */
		double td0 = util.TD0;
		JulianDay UT = new JulianDay();

		// A shift of up to one step keeps the old list, so stored positions may lag the requested
		// epoch by up to stepSize.
		if(Math.abs(UT0 - this.UT0) > this.stepSize || needRecalculation)
		{
			/* Clear position list: */
			this.posEqu.clear();
			this.posJD.clear();
			
			/* Set new UT zero epoch: */
			this.UT0 = UT0;
			
			if(this.co != null)
			{
	      /* Compute equatorial positions and store them in array list: */
				double ut = this.getUTStart();
	      // This runs stepsA + stepsB + 1 times. posJD[i] always belongs to posEqu[i].
	      for(int i = -this.stepsB; i <= this.stepsA; i++)
	      {
	      	// getGEqu() reads the global time set by InitUT, which is why the time is changed per
	      	// sample.
	      	util.InitUT(ut, false);
	        this.posEqu.add(this.co.getGEqu());
	        this.posJD.add(ut);
	        ut += this.stepSize;
	      }
			}
			
			/* Clear label position list: */
			this.labelPosEqu.clear();
			this.labelPosJD.clear();			
			
			/* Add additional position records for the label positions. */
			switch(this.id)
			{
				case 0:
				case 1:
					/* Add position every 10 days: */
					UT.setJD(UT0);
					UT.DayStart();
					// Step back on the same grid until it lies before the path start, so labels
					// stay aligned to UT0's day.
					while(UT.getJD() >= this.getUTStart())
						UT.add(5, -10);
					
					while(UT.getJD() <= this.getUTEnd())
					{
						// The first grid point lies before the start and is skipped.
						if(UT.getJD() >= this.getUTStart())
						{
							util.InitUT(UT.getJD(), false);
							this.labelPosEqu.add(this.co.getGEqu());
							this.labelPosJD.add(UT.getJD());
						}
						UT.add(5, 10);
					}
					break;
				
				case 3:
				case 9:
					/* Add position every month + one position 14 days later: */
					UT.setJD(this.getUTStart());
					UT.MonthStart();
					while(UT.getJD() <= this.getUTEnd())
					{
						if(UT.getJD() >= this.getUTStart())
						{
							util.InitUT(UT.getJD(), false);
							this.labelPosEqu.add(this.co.getGEqu());
							this.labelPosJD.add(UT.getJD());
							
							if(this.isInRange(UT.getJD() + 14))
							{
								util.InitUT(UT.getJD() + 14, false);
								this.labelPosEqu.add(this.co.getGEqu());
								this.labelPosJD.add(UT.getJD() + 14);
							}
						}
						UT.add(2, 1);
					}
					break;

				case 4:
					/* Add position every 1 months: */
					UT.setJD(UT0);
					UT.MonthStart();
					while(UT.getJD() >= this.getUTStart())
						UT.add(2, -1);
					
					while(UT.getJD() <= this.getUTEnd())
					{
						if(UT.getJD() >= this.getUTStart())
						{
							util.InitUT(UT.getJD(), false);
							this.labelPosEqu.add(this.co.getGEqu());
							this.labelPosJD.add(UT.getJD());
						}
						UT.add(2, 1);
					}
					break;
					
				case 5:
					/* Add position every 2 months: */
					UT.setJD(UT0);
					UT.MonthStart();
					while(UT.getJD() >= this.getUTStart())
						UT.add(2, -2);
					
					while(UT.getJD() <= this.getUTEnd())
					{
						if(UT.getJD() >= this.getUTStart())
						{
							util.InitUT(UT.getJD(), false);
							this.labelPosEqu.add(this.co.getGEqu());
							this.labelPosJD.add(UT.getJD());
						}
						UT.add(2, 2);
					}
					break;
					
				case 6:
				case 7:
					/* Add position every year: */
					UT.setJD(UT0);
					UT.YearStart();
					while(UT.getJD() >= this.getUTStart())
						UT.add(1, -1);
					
					while(UT.getJD() <= this.getUTEnd())
					{
						if(UT.getJD() >= this.getUTStart())
						{
							util.InitUT(UT.getJD(), false);
							this.labelPosEqu.add(this.co.getGEqu());
							this.labelPosJD.add(UT.getJD());
						}
						UT.add(1, 1);
					}
					break;
					
				case 10:
					/* Add position every day: */
					UT.setJD(this.getUTStart());
					UT.DayStart();
					while(UT.getJD() <= this.getUTEnd())
					{
						if(UT.getJD() >= this.getUTStart())
						{
							util.InitUT(UT.getJD(), false);
							this.labelPosEqu.add(this.co.getGEqu());
							this.labelPosJD.add(UT.getJD());
						}
						UT.add(5, 1);
					}
					break;		
			}
			
			// The global time changed by InitUT is restored only here, inside the recalculation
			// branch.
			this.needRecalculation = false;
			
			/* Restore original Terrestial Time: */
			util.InitTD(td0, true);
			
		}
	}

	
	/**
	 * Returns the position list as equatorial coordinates.
	 * 
	 * @return List that contains equatorial coordinates at the current epoch.
	 */
	public List<Equ> getEquPositions()
	{
		// Lazy recalculation reuses the stored UT0, not the current time.
		if(this.needRecalculation)
			this.calculatePositions(this.UT0);
		
		// This is the internal list; it is cleared and refilled on recalculation.
		return this.posEqu;
	}
	
	
	/**
	 * Returns the position list as horizontal coordinates.
	 * 
	 * @return List that contains horizontal coordinates corrected for refraction.
	 */
	public List<Hor> getHorPositions(Observer observer)
	{
		if(this.needRecalculation)
			this.calculatePositions(this.UT0);
		
		// A new list is built on every call, because the result depends on the observer.
		List<Hor> posHor = new ArrayList<Hor>();
		for(Equ equ: this.posEqu)
		{
			// Only the Moon (id 10) is corrected for parallax before conversion to horizontal
			// coordinates.
			if(this.id != 10)
				posHor.add(equ.toHor(observer).CorrectedForRefraction(observer));
			else
				posHor.add(equ.CorrectedForParallax(observer).toHor(observer).CorrectedForRefraction(observer));
		}
		
		return posHor;
	}
	
	
	/**
	 * Returns the position list index for the last position (time) that is less or equal
	 * than the given value.
	 * 
	 * @return
	 */
	public int getLastIdxLessOrEqualJD(double JD)
	{
		// This truncates, so start + 2.5 steps gives 2. The result is not clamped: a JD past the
		// end gives an index beyond the list, and a JD less than one step before the start still
		// gives 0.
		return (int)((JD - this.getUTStart()) / stepSize);
	}
	
	
	/**
	 * Returns the label positions as horizontal coordinates.
	 * 
	 * @return List that contains horizontal coordinates corrected for refraction.
	 */
	public List<Hor> getLabelHorPositions(Observer observer)
	{
		if(this.needRecalculation)
			this.calculatePositions(this.UT0);
		
		List<Hor> posHor = new ArrayList<Hor>();
		for(Equ equ: this.labelPosEqu)
		{
			if(this.id != 10)
				posHor.add(equ.toHor(observer).CorrectedForRefraction(observer));
			else
				posHor.add(equ.CorrectedForParallax(observer).toHor(observer).CorrectedForRefraction(observer));
		}
		
		return posHor;
	}
	
	
	/**
	 * Returns the number of positions after the anchor epoch.
	 * 
	 * @return
	 */
	public int getStepsA()
	{
		return this.stepsA;
	}


	/**
	 * Returns the number of positions before the anchor epoch.
	 * 
	 * @return
	 */
	public int getStepsB()
	{
		return this.stepsB;
	}


	/**
	 * Returns the step size in days between two positions.
	 * @return
	 */
	public double getStepSize()
  {
  	return this.stepSize;
  }


	/**
	 * Set the number of position after the anchor epoch.
	 * 
	 * @param stepsA
	 */
	public void setStepsA(int stepsA)
	{
		// Setters only flag a change; the lists are rebuilt on the next access.
		this.needRecalculation = this.needRecalculation || (stepsA != this.stepsA);
		this.stepsA = stepsA;
	}
	
	
	/**
	 * Set the number of position before the anchor epoch.
	 * 
	 * @param stepsB
	 */
	public void setStepsB(int stepsB)
	{
		this.needRecalculation = this.needRecalculation || (stepsB != this.stepsB);
		this.stepsB = stepsB;
	}


	/**
	 * Set the step size in days between two positions.
	 * @param stepSize
	 */
	public void setStepSize(double stepSize)
	{
		// Differences below half a second are ignored, so floating-point noise does not force a
		// rebuild.
		this.needRecalculation = this.needRecalculation || (Math.abs(stepSize - this.stepSize) > 0.5 * util.SECOND);
		this.stepSize = stepSize;
	}


	public boolean isVisible()
	{
		return visible;
	}


	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}


	public double getUT0()
  {
  	return UT0;
  }


	public int getID()
  {
  	return this.id;
  }


	/**
	 * The internal list is returned, so changes by callers affect the path.
	 */
	public List<Equ> getLabelPosEqu()
  {
  	return this.labelPosEqu;
  }


	public List<Double> getLabelPosJD()
  {
  	return this.labelPosJD;
  }
	
}
