/*
 * Describes the Large Magellanic Cloud as a sky object with a centre position, magnitude,
 * distance, constellation and two names, plus an outline. The constructor passes the fixed values
 * to MultiLineObject. It then turns each row of the outline table into an Equ point and registers
 * one index pair for the line. The overrides supply the type caption, a short size text and the
 * galaxy colour.
 */
package de.zalnenex.livestarchart;

import astronomy.Equ;

public class LMC extends MultiLineObject {
	private static final String NAME = "LMC";
	private static final String OTHERNAME = "Large Magellanic Cloud";
	private static final String CNS = "Dor";
	/**
	 * Centre position, in the same units as the rows of the outline table.
	 */
	private static final double RAJ2000 = 1.411862281785163;
	private static final double DECJ2000 = -1.2174738103366343;

	private static final double MAG = 0.9;
	private static final double DISTANCE = 163;

	// Line points for LMC
	private static final double[][] POSJ2000 = {
		{  1.4398966,-1.2601277 }  ,            
		{  1.41808  ,-1.2575097 }  ,            
		{  1.3962634,-1.2557644 }  ,            
		{  1.3744468,-1.2548917 }  ,            
		{  1.3526302,-1.2557644 }  ,            
		{  1.3308136,-1.2557644 }  ,            
		{  1.3089969,-1.2496557 }  ,            
		{  1.2871803,-1.2339478 }  ,            
		{  1.2653637,-1.2182398 }  ,            
		{  1.2653637,-1.2007865 }  ,            
		{  1.282817 ,-1.1868239 }  ,            
		{  1.2740904,-1.1728613 }  ,            
		{  1.2784537,-1.1658799 }  ,            
		{  1.3089969,-1.1519173 }  ,            
		{  1.3220869,-1.1466813 }  ,            
		{  1.3439035,-1.150172  }  ,            
		{  1.3526302,-1.160644  }  ,            
		{  1.3613568,-1.1571533 }  ,            
		{  1.3875368,-1.160644  }  ,            
		{  1.3875368,-1.150172  }  ,            
		{  1.41808  ,-1.155408  }  ,            
		{  1.4398966,-1.1536626 }  ,            
 		{  1.4617132,-1.1571533 }  ,            
		{  1.4835299,-1.1658799 }  ,            
		{  1.5053465,-1.1693706 }  ,            
		{  1.5271631,-1.1728613 }  ,            
		{  1.5489797,-1.1798426 }  ,            
		{  1.553343 ,-1.1850786 }  ,            
		{  1.5402531,-1.1938052 }  ,            
		{  1.5271631,-1.2042772 }  ,            
		{  1.5184364,-1.2007865 }  ,            
		{  1.5140731,-1.2042772 }  ,            
		{  1.5271631,-1.2112585 }  ,            
		{  1.5271631,-1.2217305 }  ,            
		{  1.5446164,-1.2339478 }  ,            
		{  1.5271631,-1.2409291 }  ,            
		{  1.5271631,-1.2496557 }  ,            
		{  1.5053465,-1.2566371 }  ,            
		{  1.4835299,-1.2548917 }  ,            
		{  1.4617132,-1.2566371 }  ,            
		{  1.4398966,-1.2601277 }};             
	/**
	 * First and last index into POSJ2000, which has 41 rows; row 0 and row 40 hold the same point,
	 * so the outline closes on itself.
	 */
	private static final int[] LINEIDX = {0,40};
	
	public LMC() {
		super(
		      RAJ2000,
		      DECJ2000,
		      MAG,
		      DISTANCE,
		      0,
		      0,
		      CNS,
		      NAME, 
		      OTHERNAME);
		// Rows are appended in table order, so LINEIDX can refer to the points by row index.
		for (int i=0;i<POSJ2000.length;i++)
			P2000.add(new Equ(POSJ2000[i][0],POSJ2000[i][1],1));
		lineIdx.add(LINEIDX);
	}
	
	@Override
	public String getObjectType() {
		return Captions[12]; 
	}

	@Override
	public String getShortInfo() {
		// Appends a fixed angular size to the Captions entry at index 20.
		return String.valueOf(Captions[20])+": 10.75x9.17°";
	}

	@Override
	public int getColor() {
		return GalaxyColor;
	}

}
