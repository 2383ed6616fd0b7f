/*
 * An open cluster variant that keeps OpenCluster's star count and short info but reports the type
 * caption at index 7 and the nebula color.
 */
package de.zalnenex.livestarchart;

public class OpenClusterNb extends OpenCluster {
    public OpenClusterNb(double a0, double d0, double mag, double pdistance, int pNGC, int pMessier, String pCns, String pName, String pOtherNames, double pDimension, int _NStars)
    {
        super(a0, d0, mag, pdistance, pNGC, pMessier, pCns, pName, pOtherNames, pDimension, _NStars);
    }

    @Override
    public String getObjectType()
    {
        return Captions[7];
    }

    @Override
    public int getColor()
    {
        return NebulaColor;
    }
  
}
