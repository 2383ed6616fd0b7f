/*
 * Models a nebula as a deep-sky object, reporting caption entry 10 as its type and the nebula
 * color.
 */
package de.zalnenex.livestarchart;

/**
 * Deep sky nebula
 */
public class Nebula extends DeepSkyObject
{
	public Nebula(
		double RA2000,
		double DEC2000,
		double Vmag,
		double Distance,
		int NGC,
		int Messier,
		String Cns,
		String Name,
		String OtherNames,
		double Dimension)
	{
		// The caller's Dimension goes straight to the base class.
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
			Dimension);
	}

	@Override
  public String getObjectType()
	{
		return Captions[10];
	}

	@Override
  public int getColor()
	{
		return NebulaColor;
	}
}
