package de.zalnenex.livestarchart;

import astronomy.Observer;

public abstract class Eclipse {
    
    public enum EclipseType {
	None,
	Penumbral,
	Partial,
	Total,
	Annular
    }
    
    public class LocalCircumstances {
        public double geoLongitude  	= 0.0;	// Geographic longitude
        public double geoLatitude   	= 0.0;	// Geographic Latitude
        public double geoElevation	= 0.0;	// Elevation above sea-level
        public double[] jd 		= new double[7]; // Start/stop of penumbra, partial and total eclipse. 0: start of penumbral eclipse, 1: begin of partial eclipse, 2: begin of total eclipse, 3: culmination, 6: end of penumbral eclipse.
        public double[] alt		= new double[7]; // Altitude at start/stop of eclipse. See above.
        public double magnitude		= 0.0;	// Local magnitude at culmination
        public EclipseType eclipseType	= Eclipse.EclipseType.None;
        
	public LocalCircumstances (double latitude, double longitude, double elevation) {
	    geoLatitude	= latitude;
	    geoLongitude	= longitude;
	    geoElevation	= elevation;
	    for (int i = 0; i<7; i++) {
	   	jd[i] = 0;
	   	alt[i] = 0;
	    }
	    magnitude = 0.0;
	    eclipseType = EclipseType.None;
	}
	
	public boolean isObservable() {
	    return (eclipseType != EclipseType.None) && ((alt[0] > 0.0) || (alt[3] > 0.0) || (alt[6] > 0.0));
	}
	
	public boolean isAnnularEclipse() {
	    return (eclipseType == EclipseType.Annular);
	}
	
	public boolean isPartialEclipse() {
	    return (eclipseType == EclipseType.Partial);
	}
	
	public boolean isPenumbralEclipse() {
	    return (eclipseType == EclipseType.Penumbral);
	}
	
	public boolean isTotalEclipse() {
	    return (eclipseType == EclipseType.Total);
	}
    }
    
    /**
     * Julian Ephemeris Day (JD-deltaT). 
     * Refers to the maximum eclipse, close to geocentric conjunction in Right Ascension.
     *
     */
    protected double JDE; 

    /**
     * Saros cycle number.
     *
     */
    protected int saros; 
    
    /**
     * Catalogue number
     *
     */
    protected int catNo;
    
    /**
     * Eclipse Magnitude. Fraction of the lunar Diameter, with which the moon covers the solar disc (or vice versa)
     *
     */
	protected double magnitude;
    
    /**
     * The parameter Gamma is the distance of the center of the shadow (moon) from the center of the earth
     * at the instant of maximum eclipse. It is measured in perpendicular units (Earth Equatorial Radii) from the axis
     * of the shadow cone. It is negative if the intercept is to the south.
     *
     */
    protected double gamma;

    /**
     * Lunation number (synodic month, new moon to new moon).
     *
     */
    protected int lunation;
    
    /**
     * Delta T: difference between the TD timescale (Ephemeris Time) and the UT timescale (universal time) in seconds
     *
     */
    protected double deltaT;

    /**
     * Type of eclipse
     *
     */
    protected EclipseType eclipseType = EclipseType.None;
    
    public abstract LocalCircumstances getLocalCircumstances(Observer observer);
    
    public int getCatNo() {
	return catNo;
    }
    public double getDeltaT() {
	return deltaT;
    }
    public Eclipse.EclipseType getEclipseType() {
	return eclipseType;
    }
    public double getGamma() {
	return gamma;
    }
    public double getJDE() {
	return JDE;
    }
    public int getLunation() {
	return lunation;
    }
    public double getMagnitude() {
	return magnitude;
    }
    public int getSaros() {
	return saros;
    }
}
