/*
 * A dark nebula drawn as an oval: every constructor argument goes unchanged to OvalObject, and
 * only the object-type caption and color are overridden.
 */
package de.zalnenex.livestarchart;

public class DarkNebula extends OvalObject {

	public DarkNebula(double RA2000, double DEC2000, double Vmag,
			double Distance, int NGC, int Messier, String Cns, String Name,
			String OtherNames, double DimA, double DimB, int PA) {
		super(RA2000, DEC2000, Vmag, Distance, NGC, Messier, Cns, Name,
				OtherNames, DimA, DimB, PA);
	}

	@Override
	public String getObjectType() {
		return Captions[11];
	}

	@Override
	public int getColor() {
		return DarkNebulaColor;
	}
}
