/*
 * Models a multiple star as a deep-sky object that also keeps its star count, and reports the
 * fixed-star color.
 */
package de.zalnenex.livestarchart;

/**
 * Multiple star.
 */
public class MultStar extends DeepSkyObject
{
	/**
	 * Number of stars.
	 */
	public int StarCnt = 0;
	
	
	public MultStar(
		double RA2000,
		double DEC2000,
		double Vmag,
		double Distance,
		int NGC,
		int Messier,
		String Cns,
		String Name,
		String OtherNames,
		int StarCnt)
	{
		// The dimension argument is always 0.0 here, unlike Nebula, which passes its own size
		// through.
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
		
		this.StarCnt = StarCnt;
	}

	
	@Override
	public String getObjectType()
	{
		return Captions[2];
	}


	@Override
	public int getColor()
	{
		return FixedStarColor;
	}
}
