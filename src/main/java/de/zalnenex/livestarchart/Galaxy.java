/*
 * Galaxy objects pass all shape and catalogue data unchanged to OvalObject and differ only in
 * their type caption and colour.
 */
package de.zalnenex.livestarchart;

public class Galaxy extends OvalObject
{
	public Galaxy(double RA2000, double DEC2000, double Vmag, double distance,
			int NGC, int Messier, String Cns, String Name,
			String OtherNames,
			double DimA, double DimB, int PA)
	{
		super(RA2000, DEC2000, Vmag, distance,NGC, Messier, Cns, Name,OtherNames, DimA, DimB, PA);
	}

	public String getObjectType()
	{
		return Captions[12];
	}
	public int getColor()
	{
		return GalaxyColor;
	}
}
