/*
 * Globular clusters pass their data and single Dimension unchanged to DeepSkyObject and differ
 * only in their type caption and colour.
 */
package de.zalnenex.livestarchart;

public class GlobularCluster extends DeepSkyObject
{
	public GlobularCluster(double RA2000, double DEC2000, double Vmag,
			double distance, int NGC, int Messier, String Cns, String Name,
			String OtherNames, double Dimension)
	{
		super(RA2000, DEC2000, Vmag, distance, NGC, Messier, Cns, Name, OtherNames, Dimension);
	}

	public String getObjectType()
	{
		return Captions[8];
	}

	public int getColor()
	{
		return ClusterColor;
	}
}
