/*
 * Defines one catalogue object as a fixed constant set passed to the MultiLineObject constructor,
 * along with a single closed outline. The constructor turns each outline pair into an Equ with a
 * third argument of 1, appends it to the inherited P2000 list, and registers one polyline through
 * lineIdx. The caption, short info and colour come from inherited Captions entries and
 * GalaxyColor.
 */
package de.zalnenex.livestarchart;

import astronomy.Equ;

//*****************************************************************************
//                      CLASS: SMC
//*****************************************************************************
public class SMC extends MultiLineObject
{
    private static final double RAJ2000 = 0.23015075075449656;
    private static final double DECJ2000 = -1.271099053524022;
    private static final double MAG = 2.7;
    private static final double DISTANCE = 197;
    private static final int NGC = 292;
    private static final String CNS = "Tuc";
    private static final String NAME = "SMC";
    private static final String OTHERNAME = "Small Magellanic Cloud";

    /**
     * The last pair repeats the first, so drawing from index 0 to 20 closes the outline.
     */
    private static final double POSJ2000[][] =
        {
            {0.13089969, -1.27409035},
            {0.15271631, -1.26885437},
            {0.17453293, -1.26361838},
            {0.19634954, -1.2531464},
            {0.21816616, -1.24616509},
            {0.23998277, -1.24354709},
            {0.26179939, -1.24180176},
            {0.283616, -1.24180176},
            {0.30543262, -1.2531464},
            {0.30543262, -1.26361838},
            {0.32724923, -1.27758101},
            {0.30543262, -1.28194434},
            {0.283616, -1.282817},
            {0.26179939, -1.28456233},
            {0.23998277, -1.29154365},
            {0.21816616, -1.29154365},
            {0.19634954, -1.29067098},
            {0.17453293, -1.28892565},
            {0.15271631, -1.28718032},
            {0.13089969, -1.28107167},
            {0.13089969, -1.27409035}
        };

    /**
     * Start and end index into P2000 for one polyline covering all 21 points.
     */
    private static final int LINEIDX[] = {0, 20};

    public SMC()
    {
        super(RAJ2000, DECJ2000, MAG, DISTANCE, NGC, 0, CNS, NAME, OTHERNAME);
        
        for (int i = 0; i < POSJ2000.length; i++)
        {
	        P2000.add(new Equ(POSJ2000[i][0], POSJ2000[i][1], 1));
        }
        lineIdx.add(LINEIDX);
    }

    @Override
    public String getObjectType()
    {
        return Captions[12];
    }

    @Override
    public String getShortInfo()
    {
        // The size text is fixed and does not depend on the constants above.
        return Captions[20] + ": 316\' x 186\'";
    }

    @Override
    public int getColor()
    {
        return GalaxyColor;
    }
}
