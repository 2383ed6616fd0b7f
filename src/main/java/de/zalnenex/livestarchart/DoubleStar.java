/*
 * A multiple star fixed at two components that passes its catalogue data to MultStar and reports
 * Captions[1] as its type.
 */
package de.zalnenex.livestarchart;

public class DoubleStar extends MultStar {
    public DoubleStar(double RA2000, double DEC2000, double Vmag,
	    double Distance, int NGC, int Messier, String Cns, String Name,
	    String OtherNames) {
	super(RA2000, DEC2000, Vmag, Distance, NGC, Messier, Cns, Name,
		OtherNames, 2);
    }

    @Override
    public String getObjectType() {
	return Captions[1];
    }
}
