/*
 * A deep-sky object stored with two size axes, with DimA passed to the parent as its dimension,
 * that reports the planetary-nebula caption and its own color constant.
 */
package de.zalnenex.livestarchart;

public class PlanetaryNebula extends DeepSkyObject {
	public double DimA=0.0, DimB=0.0;

	public PlanetaryNebula(double RA2000, double DEC2000, double Vmag, double Distance, int NGC, int Messier, String Cns, String Name, String OtherNames, double DimA, double DimB) {
		super(RA2000, DEC2000, Vmag, Distance, NGC, Messier, Cns, Name, OtherNames, DimA);
		this.DimA = DimA;
		this.DimB = DimB;
	}

	@Override
	public String getObjectType() {
		return Captions[9];
		// Planetary nebula
	}


	@Override
	public int getColor() {
		return PlanetaryNebulaColor;
	}

}
