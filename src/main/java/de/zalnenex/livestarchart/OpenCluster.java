/*
 * An open star cluster as a DeepSkyObject that also carries a star count, shown in its short info
 * only when positive, and drawn in the cluster color.
 */
package de.zalnenex.livestarchart;

public class OpenCluster extends DeepSkyObject {
    /**
     * Star count; 0 or less is left out of getShortInfo.
     */
    public int NStars = 0;
    
    public OpenCluster(double a0, double d0, double mag, double pdistance, int pNGC, int pMessier, String pCns, String pName, String pOtherNames, double pDimension, int _NStars)
    {
        super(a0, d0, mag, pdistance, pNGC, pMessier, pCns, pName, pOtherNames, pDimension);
        NStars = _NStars;
    }

    @Override
    public String getObjectType()
    {
        return Captions[6];
    }
    
    @Override
    public String getShortInfo()
    {
        String rslt = super.getShortInfo();
        if (NStars>0)
            rslt += " N: " + Integer.toString(NStars);
        return rslt;
    }

    @Override
    public int getColor()
    {
        return ClusterColor;
    }
}
