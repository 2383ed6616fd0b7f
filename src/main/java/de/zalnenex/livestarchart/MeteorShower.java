package de.zalnenex.livestarchart;

import android.graphics.Color;

import astronomy.Equ;

import java.util.ArrayList;
import java.util.List;

/**
 * Meteor shower whose position, colour and maximum depend on which added activity period is
 * currently active.
 */
public class MeteorShower extends CelestialObject {
	private String name = "";
	private String meteorShowerID = "";
	private String activityPeriod = "";
	private int     zhr = 0;      // Zenithal Hourly Rate
	private int     vInf = 0;     // Geocentric Velocity in km/s
    private final List<MeteorShowerActivityPeriod> periods; // activity period details
	
	/**
     * Create Meteor shower object
     * @param Name common name
     * @param MeteorShowerID meteor shower ID
     * @param ActivityPeriod activity period formatted as text
     * @param ZHR Zenithal Hourly Rate
     * @param Vinf Geocentric Velocity in km/s
     * @param Dimension object dimension
     */
	public MeteorShower(String Name, String MeteorShowerID, String ActivityPeriod, int ZHR,  int Vinf, double Dimension) {
		// Null strings are stored as "", so the name, ID and period getters never return null.
		if(Name == null)
			name = "";
		else
			name = Name;
		if(MeteorShowerID == null)
			meteorShowerID = "";
		else
			meteorShowerID = MeteorShowerID;
		if(ActivityPeriod == null)
			activityPeriod = "";
		else
			activityPeriod = ActivityPeriod;
		zhr = ZHR;
		vInf = Vinf;
		setDimension(Dimension);
        periods = new ArrayList<>();
	}

    /**
     * Add info about activity period
     * @param item activity period info
     */
    public void addActivityPeriod(MeteorShowerActivityPeriod item) {
        periods.add(item);
    }

    /**
     * Clear activity period info
     */
    public void clearActivityPeriods() {
        periods.clear();
    }

    /**
     * Search detailed activity period info list and return first active one found
     * @return matched activity period if found, otherwise null
     */
    private MeteorShowerActivityPeriod getActiveActivityPeriod() {
        // Periods are checked in the order they were added. If several are active, the earliest
        // added one wins.
        for(MeteorShowerActivityPeriod item : periods) {
            if(item.isActive()) return item;
        }
        return null;
    }

    /**
     * Returns current activity maximum as string
     * @return activity maximum
     */
    public String getActivityMaximumAsString() {
        MeteorShowerActivityPeriod item = getActiveActivityPeriod();
        if(item != null) {
            return item.getMaximumAsString();
        } else {
            return "";
        }
    }
	
	/**
     * Return activity period
     * @return activity period
     */
    public String getActivityPeriod() { return activityPeriod; }
    
    /**
     * Return color of celestial object
     * @return CelestialObject color
     */
    @Override
	public int getColor() {
		int mcolor;
		
		// During the maximum, the brightness component is raised to full while hue and saturation
		// stay as given, making the shower stand out.
		if(isInMaximum()) {
			float[] hsv = new float[3];
			Color.colorToHSV(MeteorShowerColor, hsv);
			hsv[2] = 1f; // change V component
			mcolor = Color.HSVToColor(hsv);
		} else {
			mcolor = MeteorShowerColor;
		}
		
		return mcolor;
	}
	
	@Override
	public Equ getGEqu() {
	    MeteorShowerActivityPeriod period = getActiveActivityPeriod();

	    // Falls back to Equ(0.0, 0.0, 1.0) when no period is active, so callers always get a
	    // position.
	    return period != null ? period.getEqu() :  new Equ(0.0, 0.0, 1.0);
	}
	
	@Override
	public String getKey() {
		// Key and short name are both the shower ID.
		return meteorShowerID;
	}
	
	/**
     * Return meteor shower identification code
     * @return meteor shower ID
     */
	public String getMeteorShowerID() {
		return meteorShowerID;
	}
	
    /**
     * Return object name
     * @return object name
     */
    @Override
	public String getName() {
		return name;
	}
    
    /**
     * Return object type
     * @return object type
     */
	@Override
	public String getObjectType() {
		return Captions[23];
	}

    /**
     * Returns list of activity periods
     * @return list of activity periods
     */
    public List<MeteorShowerActivityPeriod> getPeriods() { return periods; }

    /**
     * Returns activity period and ZHR formatted as String
     * @return activity period and ZHR formatted as String
     */
    @Override
	public String getShortInfo() {
		// A ZHR of zero or less is shown as "var" instead of a number.
		if(zhr>0)
			return String.format("%s, ZHR: %s", activityPeriod, zhr);
		else
			return String.format("%s, ZHR: var", activityPeriod);
	}
	
	@Override
	public String getShortName() {
		return meteorShowerID;
	}

    /**
     * Return Vinf
     * @return Vinf
     */
	public int getVInf() {
		return vInf;
	}

    /**
     * Return ZHR
     * @return ZHR
     */
    public int getZHR() {
		return zhr;
	}

    /**
     * Is any activity period active?
     * @return true if an active activity period exists
     */
    public boolean isActive() {
        return getActiveActivityPeriod() != null;
    }

    /**
     * Is the active activity period in its maximum?
     * @return true if the active activity period is in its maximum
     */
    public boolean isInMaximum() {
	    MeteorShowerActivityPeriod period = getActiveActivityPeriod();

	    // Reports false when no period is active.
	    return period != null ? period.isInMaximum() : false;
    }
}
