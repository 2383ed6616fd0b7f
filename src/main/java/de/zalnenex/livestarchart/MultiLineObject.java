package de.zalnenex.livestarchart;

import astronomy.Equ;
import astronomy.Hor;
import astronomy.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * P2000 is the source data. positions and hPositions are rebuilt from it, and each lineIdx pair
 * indexes into those lists.
 */
public class MultiLineObject extends DeepSkyObject
{
	/** equatorial positions at J2000.0  */
	public List<Equ>    P2000     = new ArrayList<Equ>();
	
	/** precessed equatorial positions at epoch  */
	public List<Equ>    positions = new ArrayList<Equ>();
	
	/** horizontal positions at epoch  */
	public List<Hor>    hPositions = new ArrayList<Hor>();
	
	/** [0]:start index  [1]:end index */
	public List<int[]>  lineIdx   = new ArrayList<int[]>();
	
	
	public MultiLineObject(
		double RA2000,
		double DEC2000,
		double Vmag,
		double Distance,
		int NGC,
		int Messier,
		String Cns,
		String Name,
		String OtherNames)
	{
		super(
			RA2000,
			DEC2000,
			Vmag,
			Distance,
			NGC,
			Messier,
			Cns,
			Name,
			OtherNames,
			0.0);
	}
	
	
	/**
	 * Each point is copied before precessing, so P2000 keeps its J2000 values across repeated
	 * calls.
	 */
	public void precess()
	{
		positions.clear();
		for(Equ p2000:P2000)
		{
			Equ p = new Equ(p2000.L, p2000.B, 1);
			p.Precess();
			positions.add(p);
		}
	}
	
	
	/**
	 * The MultiLineObject class overrides the getGEqu() function. It ensures
	 * that the precessed positions are always up-to-date.
	 */
	@Override
	public Equ getGEqu()
	{
		// The point list is refreshed as a side effect; the returned value is only the object's
		// reference position.
		precess();
		
    return PJ2000().Precess();
	}
	
	
	/**
	 * Convert the precessed positions to horizontal coordinates.
	 * @param observer
	 */
	public void toHor(Observer observer)
	{
		// This uses positions as they were last precessed. Call precess() or getGEqu() first, or
		// the horizontal points lag.
		hPositions.clear();
		for(Equ p:positions)
			hPositions.add(p.toHor(observer).CorrectedForRefraction(observer));
	}
	
	
	public int getNumLines()
	{
		return lineIdx.size();
	}
	
	
	/**
	 * Returns the start index of the given line.
	 * @param pos Line number
	 * @return
	 */
	public int getStartIdx(int pos)
	{
		// This throws for pos outside 0..getNumLines()-1.
		return lineIdx.get(pos)[0];
	}
	
	
	/**
	 * Returns the stop index of the given line.
	 * @param pos Line number
	 * @return
	 */
	public int getStopIdx(int pos)
	{
		return lineIdx.get(pos)[1];
	}
}
