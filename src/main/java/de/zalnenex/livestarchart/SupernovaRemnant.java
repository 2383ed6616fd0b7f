/*
 * An oval deep-sky object that passes all catalogue fields unchanged to OvalObject and only
 * overrides its type caption, Captions[13], and its drawing color, NebulaColor.
 */
package de.zalnenex.livestarchart;

public class SupernovaRemnant extends OvalObject {
    public SupernovaRemnant(double RA2000, double DEC2000, double Vmag, double Distance,
                    int NGC, int Messier, String Cns, String Name, String OtherNames,
                    double DimA, double DimB, int PA) {
        super(RA2000, DEC2000, Vmag, Distance, NGC, Messier, Cns, Name, OtherNames, DimA, DimB, PA);
    }

    @Override
    public String getObjectType() {
        return Captions[13];
    }

    @Override
    public int getColor() { return NebulaColor; }
}
