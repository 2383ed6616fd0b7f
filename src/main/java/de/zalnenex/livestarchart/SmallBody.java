package de.zalnenex.livestarchart;

import android.graphics.Color;

import astronomy.Rect;
import astronomy.util;

/**
 * Wraps a body loaded from an SBEC file and maps it to captions, a name, a colour and position and
 * speed values. active is true only when loading reports result code 0.
 */
public class SmallBody extends CelestialObject {
	private String fileName="";
	public boolean active=false;
	public SBEC sbec;
	private final static int TYPE_ASTEROID=0;
	private final static int TYPE_COMET=1;
	private final static int TYPE_SATELLITE=2;
	private final static int TYPE_SPACECRAFT=3;
	private static final int[] DWARFPLANETID={1,134340,136108,136199,136472};
	
	public SmallBody(String sbecFile) {
		fileName=sbecFile;
		sbec=new SBEC(sbecFile);
		active=(sbec.getResultCode()==0);
	}	
	
	private boolean isDwarfPlanet(int objectID) {
		boolean retVal=false;
		// Matches the object's ID against the fixed DWARFPLANETID list.
		for(int id:DWARFPLANETID) if (id==objectID) {
			retVal=true; break;
		}
		return retVal;
	}
		
	@Override
	public String getObjectType() {
		// Captions[3] stays the result for any type code outside the four known types.
		String retVal=Captions[3];
		switch ((int)sbec.getObjectType()) {
			case TYPE_ASTEROID: retVal=isDwarfPlanet(sbec.getObjectID())?Captions[24]:Captions[25]; break;
			case TYPE_COMET: retVal=Captions[26]; break;
			case TYPE_SATELLITE: retVal=Captions[27]; break;
			case TYPE_SPACECRAFT: retVal=Captions[28]; break;
		}
		return retVal;
	}
	
	@Override
	public String getName() {
		// drop the leading token (designation) of the object name
		String retVal=sbec.getObjectName();
		// Example: "A B C" gives "B C", and a name with no space is returned as it is.
		String[] parts=retVal.split(" ");
		if (parts.length>1) {
			retVal=parts[1]; 
			for(int i=2;i<parts.length;i++)	retVal=retVal+" "+parts[i];
		}
		return retVal;
	}

	@Override
	public int getColor() {
		return Color.LTGRAY;
	}				
	
	public Rect getHEcl() {
		return sbec.hEcl(util.TD0).toRect();
	}
	
	public double getOrbitalVelocity() {
		// Divides by 86400, the number of seconds in a day, so a speed in AU per day comes out as
		// km per second.
		return util.AUtoKM(sbec.getVelocity(util.TD0).Value())/86400.0;
	}
}
