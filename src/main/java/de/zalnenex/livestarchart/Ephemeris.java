/*
 * Computes tables of ephemeris values for a set of selected bodies over a list of times. A caller
 * picks a mode, selects bodies by index, fills the time list (TCL) with generateSimpleTCL or
 * addTCLItem, and then calls Calculate. Calculate runs one mode-specific method for each body that
 * is both selected and allowed in that mode, and stores the resulting BodyDataSeries in data. Each
 * of those methods walks the TCL, calls util.InitUT for the time and then queries a Planet, Sun or
 * Moon object or util.LunarLibration, appending one value to each column per time. Mode,
 * selection, observer and azimuth mode are all read during Calculate, so they must be set before
 * it runs.
 */
package de.zalnenex.livestarchart;

import android.content.Context;

import astronomy.Angle;
import astronomy.Ecl;
import astronomy.Equ;
import astronomy.Hor;
import astronomy.Observer;
import astronomy.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the selection, the time list and the last results as mutable instance state, so one
 * instance serves one table at a time.
 */
public class Ephemeris {

	/**
	 * Upper bound for each of the before and after step counts in generateSimpleTCL, so a
	 * generated list has at most 2 * 128 + 1 = 257 times.
	 */
	static public final int MAXNUMSTEPS = 128;
	/**
	 * Bounds for the spacing accepted by generateSimpleTCL, expressed in the same unit as the TCL
	 * values.
	 */
	static public final double MINTIMESTEP = util.MINUTE;
	static public final double MAXTIMESTEP = 100.0d;
	
	/**
	 * Mode codes accepted by setMode; isBodyAllowed and Calculate switch on them, and a value not
	 * listed here allows no body at all.
	 */
	static public final int MODE_HELIOCENTRIC_POSITION_ECL = 0;
	static public final int MODE_HELIOCENTRIC_POSITION_EQU = 1;
	static public final int MODE_GEOCENTRIC_POSITION_ECL = 2;
	static public final int MODE_GEOCENTRIC_POSITION_EQU = 3;
	static public final int MODE_TOPOCENTRIC_POSITION_ECL = 4;
	static public final int MODE_TOPOCENTRIC_POSITION_EQU = 5;
	static public final int MODE_TOPOCENTRIC_POSITION_HOR = 6;
	static public final int MODE_PHYSICAL = 7;
	static public final int MODE_GEOCENTRIC_LIBRATION = 8;
	static public final int MODE_TOPOCENTRIC_LIBRATION = 9;
	static public final int MODE_ADDITIONAL_INFORMATION = 99;
	
	/**
	 * Current mode; it decides both which bodies count as allowed and which calculate method
	 * Calculate runs.
	 */
	private int mode = MODE_HELIOCENTRIC_POSITION_ECL;
	
	/**
	 * Selection flags indexed by body number 0 to 10; a flag only takes effect when isBodyAllowed
	 * also accepts that body in the current mode.
	 */
	private boolean bodies[] = new boolean[11];
	/**
	 * Times to evaluate, in insertion order; every series produced by Calculate gets one value per
	 * entry, in this order.
	 */
	private List<Double> tcl = new ArrayList<Double>();
	/**
	 * Results of the last successful Calculate, one entry per computed body, in ascending body
	 * number.
	 */
	private List<BodyDataSeries> data = new ArrayList<BodyDataSeries>();
	
	private Context context = null;
	/**
	 * Location used by the topocentric horizontal and topocentric libration calculations.
	 */
	private Observer observer = new Observer();
    /**
     * Passed to util.getCorrectAzimuth when topocentric azimuths are produced.
     */
    private int azimuthMode = 1;
	
	/**
	 * Needs a live Context, because every calculate method later reads its column labels from
	 * string resources through it.
	 */
	public Ephemeris(Context context) {
		this.context = context;
		// These unit labels are static on EphemerisDataSeries, so each new Ephemeris overwrites
		// them for every instance.
		EphemerisDataSeries.unit_AU = this.context.getString(R.string.unit_AU);
		EphemerisDataSeries.unit_km = this.context.getString(R.string.unit_km);
		EphemerisDataSeries.unit_km_per_sec = this.context.getString(R.string.unit_km_per_second);
		clearData();
		clearTCL();
	}
	
	public int getAzimuthMode()
	{
		return azimuthMode;
	}
	
	public void setAzimuthMode(int mode)
	{
		azimuthMode = mode;
	}

	public Observer getObserver() {
		return observer;
	}
	/**
	 * Stores the reference as given, so later changes to that Observer object affect subsequent
	 * topocentric calculations.
	 */
	public void setObserver(Observer observer) {
		this.observer = observer;
	}

	/**
	 * Returns the live list, which the next successful Calculate clears and refills.
	 */
	public List<BodyDataSeries> getData() {
		return data;
	}
	
	/**
	 * Linear scan that returns the first series for the body, or null when the last Calculate
	 * produced none for it, for example because the body was not selected or not allowed in that
	 * mode.
	 */
	public BodyDataSeries getBodyDataSeries(int body)
	{
		for (int i = 0; i < data.size(); i++)
		{
            if (data.get(i).getBody() == body)
            {
                return data.get(i);
            }
		}
	    return null;
	}
	
	// Returns 0 on success, -1/-2/-3 if stepsA, stepsB or timeStep is out of range
	public int generateSimpleTCL(double UT, int stepsA, int stepsB, double timeStep)
	{
	    if (stepsA < 0 || stepsA > MAXNUMSTEPS)
	    {
	        return -1;
	    }
	    if (stepsB < 0 || stepsB > MAXNUMSTEPS)
	    {
	        return -2;
	    }
	    if (timeStep < MINTIMESTEP || timeStep > MAXTIMESTEP)
	    {
	        return -3;
	    }
	    // The checks above return before this point, so rejected input leaves the existing TCL
	    // untouched.
	    double startTime = UT - stepsB * timeStep;
	    tcl.clear();
	    // The loop runs stepsB + stepsA + 1 times; with both counts at zero it yields the single
	    // time UT.
	    for (int i = -stepsB; i <= stepsA; i++)
	    {
	        tcl.add(startTime);
	        startTime += timeStep;
	    }
	    return 0;
	}
	
	public void clearTCL() {
		tcl.clear();
	}
	
	public void clearData() {
		data.clear();
	}
	
	/**
	 * Clears only the selection; results already stored in data stay until the next Calculate.
	 */
	public void clearBodies() {
		for (int i = 0; i < bodies.length; i++)
			bodies[i] = false;
	}
	
	/**
	 * Out-of-range indices are ignored silently, and the same applies to removeBody.
	 */
	public void addBody(int body) {
		if (body >= 0 && body < bodies.length)
			bodies[body] = true;
	}
	public void removeBody(int body) {
		if (body >= 0 && body < bodies.length)
			bodies[body] = false;
	}
	/**
	 * True only if the body is selected and also allowed in the current mode, so the answer can
	 * change through setMode alone.
	 */
	public boolean hasBody(int body) {
		if (body >= 0 && body < bodies.length)
			return  (bodies[body] && isBodyAllowed(body));
		return false;
	}
	/**
	 * Appends without sorting or removing duplicates, and returns the new list size.
	 */
	public int addTCLItem(double JD) {
		tcl.add(JD);
		return tcl.size();
	}
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to getTCLSize() - 1, as
	 * ArrayList.get does.
	 */
	public double getTCLItem(int idx) {
		return tcl.get(idx).doubleValue();
	}
	public int getTCLSize() {
		return tcl.size();
	}
	
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Bodies 0 through 7 are handled through the Planet class in the calculate methods; index 2 is
	 * treated as Earth.
	 */
	private boolean isPlanet(int body)
	{
		return (body >= 0 && body <= 7);
	}
	private boolean isPlanetExceptEarth(int body)
	{
		return (isPlanet(body) && body != 2);
	}
	/**
	 * Decides per mode which indices may be computed, for example body 8 is refused in every mode
	 * except MODE_ADDITIONAL_INFORMATION, and libration modes accept only body 10.
	 */
	private boolean isBodyAllowed(int body)
	{
		boolean result = false;
		// A mode value missing from these cases leaves result false, so no body is allowed and
		// Calculate returns -2.
		switch (mode)
		{
		case MODE_HELIOCENTRIC_POSITION_ECL:
		case MODE_HELIOCENTRIC_POSITION_EQU:
			result = isPlanet(body);
			break;
		case MODE_GEOCENTRIC_POSITION_ECL:
		case MODE_GEOCENTRIC_POSITION_EQU:
		case MODE_TOPOCENTRIC_POSITION_ECL:
		case MODE_TOPOCENTRIC_POSITION_EQU:
		case MODE_TOPOCENTRIC_POSITION_HOR:
		case MODE_PHYSICAL:
			// planets except Earth, the Sun (9) and the Moon (10)
			result = isPlanetExceptEarth(body) ||
				body == 9 || body == 10;
			break;
		// Only body 10 is accepted here, since the libration methods compute values for body 10
		// alone.
		case MODE_GEOCENTRIC_LIBRATION:
		case MODE_TOPOCENTRIC_LIBRATION:
			result = (body == 10);
			break;
		// Every index is allowed here, yet Calculate refuses this mode with -3 before it computes
		// anything.
		case MODE_ADDITIONAL_INFORMATION :
			result = true;
			break;
		}
		return result;
	}
	
	/**
	 * Counts bodies that are both selected and allowed; Calculate uses a zero count to reject the
	 * call with -2.
	 */
	public int getNumAllowedBodies()
	{
		int result = 0;
		for (int i = 0; i < bodies.length; i ++)
		{
			if (isBodyAllowed(i) && bodies[i])
				result ++;
		}
		return result;
	}
	
	/**
	 * Builds four columns (longitude, latitude, distance, orbital velocity) whose order fixes the
	 * indices that BodyDataSeries.get later returns.
	 */
	private BodyDataSeries calculateHeliocentricPositionEcl(int body)
	{
		EphemerisDataSeries l = new EphemerisDataSeries(
				2,
				0,
				context.getString(R.string.qty_longitude_short),
				8);
		EphemerisDataSeries b = new EphemerisDataSeries(
				2,
				0,
				context.getString(R.string.qty_latitude_short),
				7);
		EphemerisDataSeries r = new EphemerisDataSeries(
				10,
				4,
				context.getString(R.string.qty_distance_short),
				6);
		EphemerisDataSeries v = new EphemerisDataSeries(
				12,
				2,
				context.getString(R.string.qty_orbital_velocity_short),
				5);
		
		// One Planet object is reused for every time step; util.InitUT resets the time before each
		// query.
		Planet planet = new Planet(body, LscUtils.hEclListener);
		
		for (int i = 0; i < tcl.size(); i ++)
		{
			// Sets the shared time used by the planet getters that follow, so it must run before
			// them in each step.
			util.InitUT(tcl.get(i).doubleValue(), false);
			Ecl ecl = new Ecl(planet.getHEcl());
			// Longitude is normalized with NormRadPos and latitude with NormRad, two different
			// normalizations.
			l.add(Angle.NormRadPos(ecl.L));
			b.add(Angle.NormRad(ecl.B));
			r.add(ecl.R);
			v.add(planet.getOrbitalVelocity(0.25d));
		}
		BodyDataSeries bds = new BodyDataSeries(body);
		bds.add(l);
		bds.add(b);
		bds.add(r);
		bds.add(v);
		return bds;
	}
	
	/**
	 * Takes the same heliocentric ecliptic position as the method above and converts it with
	 * toEqu, so the first two columns hold right ascension and declination.
	 */
	private BodyDataSeries calculateHeliocentricPositionEqu(int body)
	{
		EphemerisDataSeries l = new EphemerisDataSeries(
				3,
				0,
				context.getString(R.string.qty_right_ascension_short),
				9);
		EphemerisDataSeries b = new EphemerisDataSeries(
				2,
				0,
				context.getString(R.string.qty_declination_short),
				7);
		EphemerisDataSeries r = new EphemerisDataSeries(
				10,
				4,
				context.getString(R.string.qty_distance_short),
				6);
		EphemerisDataSeries v = new EphemerisDataSeries(
				12,
				2,
				context.getString(R.string.qty_orbital_velocity_short),
				5);
		
		Planet planet = new Planet(body, LscUtils.hEclListener);
		
		for (int i = 0; i < tcl.size(); i ++)
		{
			util.InitUT(tcl.get(i).doubleValue(), false);
			Ecl ecl = new Ecl(planet.getHEcl());
			Equ equ = ecl.toEqu();
			l.add(Angle.NormRadPos(equ.L));
			b.add(Angle.NormRad(equ.B));
			r.add(equ.R);
			v.add(planet.getOrbitalVelocity(0.25d));
		}
		BodyDataSeries bds = new BodyDataSeries(body);
		bds.add(l);
		bds.add(b);
		bds.add(r);
		bds.add(v);
		return bds;
	}

	/**
	 * Produces seven columns in the order RA, declination, distance, constellation, magnitude,
	 * phase and size, and the branch on body chooses the Planet, Sun or Moon source.
	 */
	private BodyDataSeries calculateGeocentricPositionEqu(int body)
	{
		EphemerisDataSeries l = new EphemerisDataSeries(
				3,
				0,
				context.getString(R.string.qty_right_ascension_short),
				9);
		EphemerisDataSeries b = new EphemerisDataSeries(
				2,
				0,
				context.getString(R.string.qty_declination_short),
				6);
		EphemerisDataSeries c = new EphemerisDataSeries(
				9,
				0,
				context.getString(R.string.qty_constellation_short),
				4);
		EphemerisDataSeries m = new EphemerisDataSeries(
				13,
				1,
				context.getString(R.string.qty_magnitude_short),
				4);
		EphemerisDataSeries p = new EphemerisDataSeries(
				7,
				1,
				context.getString(R.string.qty_phase_short),
				6);
		EphemerisDataSeries a = new EphemerisDataSeries(
				5,
				1,
				context.getString(R.string.qty_apparent_size_short),
				7);

		// The Moon gets its own distance column format, separate from the one shared by planets
		// and the Sun.
		EphemerisDataSeries r;
		if (body == 10)
			r = new EphemerisDataSeries(
					11,
					0,
					context.getString(R.string.qty_distance_short),
					9);
		else
			r = new EphemerisDataSeries(
					10,
					4,
					context.getString(R.string.qty_distance_short),
					9);
		
		// Bodies outside 0 to 7, 9 and 10 match no branch, so the returned columns stay empty.
		if (body >= 0 && body <= 7)
		{
			Planet planet = new Planet(body, LscUtils.hEclListener);
			for (int i = 0; i < tcl.size(); i ++)
			{
				util.InitUT(tcl.get(i).doubleValue(), false);
				
				Equ gEqu = planet.getGEqu();
				l.add(Angle.NormRadPos(gEqu.L));
				b.add(Angle.NormRad(gEqu.B));
				r.add(gEqu.R);
				// Constellation is stored as the index that Constellations returns for the body's
				// short constellation name.
				c.add(Constellations.getIdxFromCnsShortName(planet.getCns()));
				m.add(planet.getVMag());
				p.add(planet.getPhase());
				// apparent size in arcseconds, converted to radians
				a.add(0.0002908882086657216 * planet.getDimension());
			}
		}
		else if (body == 9)
		{
			Sun sun = new Sun();
			for (int i = 0; i < tcl.size(); i ++)
			{
				util.InitUT(tcl.get(i).doubleValue(), false);
				
				Equ gEqu = sun.getGEqu();
				l.add(Angle.NormRadPos(gEqu.L));
				b.add(Angle.NormRad(gEqu.B));
				r.add(gEqu.R);
				c.add(Constellations.getIdxFromCnsShortName(sun.getCns()));
				m.add(sun.getVMag());
				// The Sun's phase is fixed at 1.0 rather than computed.
				p.add(1.0d);
				a.add(0.0002908882086657216 * sun.getDimension());
			}
		}
		else if (body == 10)
		{
			Moon moon = new Moon();
			for (int i = 0; i < tcl.size(); i ++)
			{
				util.InitUT(tcl.get(i).doubleValue(), false);
				
				Equ gEqu = moon.getGEqu();
				l.add(Angle.NormRadPos(gEqu.L));
				b.add(Angle.NormRad(gEqu.B));
				r.add(gEqu.R);
				c.add(Constellations.getIdxFromCnsShortName(moon.getCns()));
				m.add(moon.getVMag());
				p.add(moon.getPhase());
				a.add(0.0002908882086657216 * moon.getDimension());
			}
		}
		BodyDataSeries bds = new BodyDataSeries(body);
		bds.add(l);
		bds.add(b);
		bds.add(r);
		bds.add(c);
		bds.add(m);
		bds.add(p);
		bds.add(a);
		return bds;
	}
	/**
	 * Mirrors the geocentric equatorial method, except that positions are converted to ecliptic
	 * coordinates.
	 */
	private BodyDataSeries calculateGeocentricPositionEcl(int body)
	{
		EphemerisDataSeries l = new EphemerisDataSeries(
				2,
				0,
				context.getString(R.string.qty_longitude_short),
				9);
		EphemerisDataSeries b = new EphemerisDataSeries(
				2,
				0,
				context.getString(R.string.qty_latitude_short),
				6);
		EphemerisDataSeries c = new EphemerisDataSeries(
				9,
				0,
				context.getString(R.string.qty_constellation_short),
				4);
		EphemerisDataSeries m = new EphemerisDataSeries(
				13,
				1,
				context.getString(R.string.qty_magnitude_short),
				4);
		EphemerisDataSeries p = new EphemerisDataSeries(
				7,
				1,
				context.getString(R.string.qty_phase_short),
				6);
		EphemerisDataSeries a = new EphemerisDataSeries(
				5,
				1,
				context.getString(R.string.qty_apparent_size_short),
				7);

		EphemerisDataSeries r;
		if (body == 10)
			r = new EphemerisDataSeries(
					11,
					0,
					context.getString(R.string.qty_distance_short),
					9);
		else
			r = new EphemerisDataSeries(
					10,
					4,
					context.getString(R.string.qty_distance_short),
					9);
		
		if (body >= 0 && body <= 7)
		{
			Planet planet = new Planet(body, LscUtils.hEclListener);
			for (int i = 0; i < tcl.size(); i ++)
			{
				util.InitUT(tcl.get(i).doubleValue(), false);
				
				Equ gEqu = planet.getGEqu();
				// Planets and the Moon are converted from equatorial coordinates, while the Sun
				// uses getGEcl directly.
				Ecl gEcl = gEqu.toEcl();
				l.add(Angle.NormRadPos(gEcl.L));
				b.add(Angle.NormRad(gEcl.B));
				r.add(gEcl.R);
				c.add(Constellations.getIdxFromCnsShortName(planet.getCns()));
				m.add(planet.getVMag());
				p.add(planet.getPhase());
				a.add(0.0002908882086657216 * planet.getDimension());
			}
		}
		else if (body == 9)
		{
			Sun sun = new Sun();
			for (int i = 0; i < tcl.size(); i ++)
			{
				util.InitUT(tcl.get(i).doubleValue(), false);
				
				Ecl gEcl = sun.getGEcl();
				l.add(Angle.NormRadPos(gEcl.L));
				b.add(Angle.NormRad(gEcl.B));
				r.add(gEcl.R);
				c.add(Constellations.getIdxFromCnsShortName(sun.getCns()));
				m.add(sun.getVMag());
				p.add(1.0d);
				a.add(0.0002908882086657216 * sun.getDimension());
			}
		}
		else if (body == 10)
		{
			Moon moon = new Moon();
			for (int i = 0; i < tcl.size(); i ++)
			{
				util.InitUT(tcl.get(i).doubleValue(), false);
				
				Equ gEqu = moon.getGEqu();
				Ecl gEcl = gEqu.toEcl();
				l.add(Angle.NormRadPos(gEcl.L));
				b.add(Angle.NormRad(gEcl.B));
				r.add(gEcl.R);
				c.add(Constellations.getIdxFromCnsShortName(moon.getCns()));
				m.add(moon.getVMag());
				p.add(moon.getPhase());
				a.add(0.0002908882086657216 * moon.getDimension());
			}
		}
		BodyDataSeries bds = new BodyDataSeries(body);
		bds.add(l);
		bds.add(b);
		bds.add(r);
		bds.add(c);
		bds.add(m);
		bds.add(p);
		bds.add(a);
		return bds;
	}
	/**
	 * Produces horizontal coordinates for the observer, with azimuth and altitude in the first two
	 * columns and the rest laid out as in the geocentric methods.
	 */
	private BodyDataSeries calculateTopocentricPosition(int body)
	{
		EphemerisDataSeries l = new EphemerisDataSeries(
				2,
				0,
				context.getString(R.string.qty_azimuth_short),
				9);
		EphemerisDataSeries b = new EphemerisDataSeries(
				2,
				0,
				context.getString(R.string.qty_altitude_short),
				6);
		EphemerisDataSeries c = new EphemerisDataSeries(
				9,
				0,
				context.getString(R.string.qty_constellation_short),
				4);
		EphemerisDataSeries m = new EphemerisDataSeries(
				13,
				1,
				context.getString(R.string.qty_magnitude_short),
				4);
		EphemerisDataSeries p = new EphemerisDataSeries(
				7,
				1,
				context.getString(R.string.qty_phase_short),
				6);
		EphemerisDataSeries a = new EphemerisDataSeries(
				5,
				1,
				context.getString(R.string.qty_apparent_size_short),
				7);

		EphemerisDataSeries r;
		if (body == 10)
			r = new EphemerisDataSeries(
					11,
					0,
					context.getString(R.string.qty_distance_short),
					9);
		else
			r = new EphemerisDataSeries(
					10,
					4,
					context.getString(R.string.qty_distance_short),
					9);
		
		if (body >= 0 && body <= 7)
		{
			Planet planet = new Planet(body, LscUtils.hEclListener);
			for (int i = 0; i < tcl.size(); i ++)
			{
				util.InitUT(tcl.get(i).doubleValue(), false);
				Equ gEqu = planet.getGEqu();
				// Planets go straight from geocentric equatorial coordinates to horizontal ones;
				// only the Moon branch applies a parallax correction first.
				Hor gHor = gEqu.toHor(observer);
				// The refraction correction returns a new Hor object, and it must be reassigned
				// for the corrected altitude to be stored.
				gHor = gHor.CorrectedForRefraction(observer);
				// Azimuth passes through util.getCorrectAzimuth with the current azimuthMode
				// before it is normalized, so changing that mode changes this column.
				l.add(Angle.NormRadPos(util.getCorrectAzimuth(gHor.L, azimuthMode).Radians()));
				b.add(Angle.NormRad(gHor.B));
				r.add(gHor.R);
				c.add(Constellations.getIdxFromCnsShortName(planet.getCns()));
				m.add(planet.getVMag());
				p.add(planet.getPhase());
				a.add(0.0002908882086657216 * planet.getDimension());
			}
		}
		else if (body == 9)
		{
			Sun sun = new Sun();
			for (int i = 0; i < tcl.size(); i ++)
			{
				util.InitUT(tcl.get(i).doubleValue(), false);
				// The Sun path starts from ecliptic coordinates and converts them to horizontal
				// ones directly.
				Ecl gEcl = sun.getGEcl();
				Hor gHor = gEcl.toHor(observer);
				gHor = gHor.CorrectedForRefraction(observer);
				l.add(Angle.NormRadPos(util.getCorrectAzimuth(gHor.L, azimuthMode).Radians()));
				b.add(Angle.NormRad(gHor.B));
				r.add(gHor.R);
				c.add(Constellations.getIdxFromCnsShortName(sun.getCns()));
				m.add(sun.getVMag());
				p.add(1.0d);
				a.add(0.0002908882086657216 * sun.getDimension());
			}
		}
		else if (body == 10)
		{
			Moon moon = new Moon();
			for (int i = 0; i < tcl.size(); i ++)
			{
				util.InitUT(tcl.get(i).doubleValue(), false);
				Equ gEqu = moon.getGEqu();
				// Parallax is corrected for the observer before the horizontal conversion, and
				// only in the Moon branch.
				gEqu = gEqu.CorrectedForParallax(observer);
				Hor gHor = gEqu.toHor(observer);
				gHor = gHor.CorrectedForRefraction(observer);
				l.add(Angle.NormRadPos(util.getCorrectAzimuth(gHor.L, azimuthMode).Radians()));
				b.add(Angle.NormRad(gHor.B));
				r.add(gHor.R);
				c.add(Constellations.getIdxFromCnsShortName(moon.getCns()));
				m.add(moon.getVMag());
				p.add(moon.getPhase());
				a.add(0.0002908882086657216 * moon.getDimension());
			}
		}
		BodyDataSeries bds = new BodyDataSeries(body);
		bds.add(l);
		bds.add(b);
		bds.add(r);
		bds.add(c);
		bds.add(m);
		bds.add(p);
		bds.add(a);
		return bds;
	}
	/**
	 * Produces four columns in the order magnitude, size, phase and elongation; this order differs
	 * from the position methods.
	 */
	private BodyDataSeries calculatePhysical(int body)
	{
		EphemerisDataSeries m = new EphemerisDataSeries(
				13,
				1,
				context.getString(R.string.qty_magnitude_short),
				4);
		EphemerisDataSeries a = new EphemerisDataSeries(
				5,
				1,
				context.getString(R.string.qty_apparent_size_short),
				7);
		EphemerisDataSeries p = new EphemerisDataSeries(
				7,
				1,
				context.getString(R.string.qty_phase_short),
				6);
		EphemerisDataSeries e = new EphemerisDataSeries(
				16,
				2,
				context.getString(R.string.qty_elongation_short),
				6);
		// Fixed at 0 for every elongation query made below.
		int elongationMode = 0;
		if (body >= 0 && body <= 7)
		{
			Planet planet = new Planet(body, LscUtils.hEclListener);
			for (int i = 0; i < tcl.size(); i ++)
			{
				util.InitUT(tcl.get(i).doubleValue(), false);
				// Each step calls getGEqu before the other getters, as the position methods do,
				// even though its result is not kept here.
				planet.getGEqu();
				m.add(planet.getVMag());
				p.add(planet.getPhase());
				a.add(0.0002908882086657216 * planet.getDimension());
				e.add(planet.getElongation(elongationMode));
			}
		}
		else if (body == 9)
		{
			Sun sun = new Sun();
			for (int i = 0; i < tcl.size(); i ++)
			{
				util.InitUT(tcl.get(i).doubleValue(), false);
				sun.getGEqu();
				m.add(sun.getVMag());
				p.add(1.0d);
				a.add(0.0002908882086657216 * sun.getDimension());
				// The Sun's elongation is recorded as 0.0.
				e.add(0.0d);
			}
		}
		else if (body == 10)
		{
			Moon moon = new Moon();
			for (int i = 0; i < tcl.size(); i ++)
			{
				util.InitUT(tcl.get(i).doubleValue(), false);
				moon.getGEqu();
				m.add(moon.getVMag());
				p.add(moon.getPhase());
				a.add(0.0002908882086657216 * moon.getDimension());
				e.add(moon.getElongation(elongationMode));
			}
		}
		BodyDataSeries bds = new BodyDataSeries(body);
		bds.add(m);
		bds.add(a);
		bds.add(p);
		bds.add(e);
		return bds;
	}
	/**
	 * Reads elements 4, 5, 6 and 9 of the array from util.LunarLibration for the libration,
	 * position angle and colongitude columns; for any body other than 10 the columns stay empty.
	 */
	private BodyDataSeries calculateGeocentricLibration(int body)
	{
		EphemerisDataSeries l = new EphemerisDataSeries(
				14,
				1,
				context.getString(R.string.qty_libration_l_short),
				4);
		EphemerisDataSeries b = new EphemerisDataSeries(
				15,
				1,
				context.getString(R.string.qty_libration_b_short),
				7);
		EphemerisDataSeries pa = new EphemerisDataSeries(
				2,
				0,
				context.getString(R.string.qty_pa_short),
				6);
		EphemerisDataSeries c = new EphemerisDataSeries(
				2,
				0,
				context.getString(R.string.qty_colongitude_short),
				6);
		
		if (body == 10)
		{
			for (int i = 0; i < tcl.size(); i ++)
			{
				util.InitUT(tcl.get(i).doubleValue(), false);
				// Passing null for the observer is what separates this geocentric variant from the
				// topocentric one.
				double libData[] = util.LunarLibration(util.TD0, null);
				
				l.add(libData[4]);
				b.add(libData[5]);
				pa.add(libData[6]);
				c.add(libData[9]);
			}
		}
		BodyDataSeries bds = new BodyDataSeries(body);
		bds.add(l);
		bds.add(b);
		bds.add(pa);
		bds.add(c);
		return bds;
	}
	/**
	 * Identical to the geocentric libration method except that the current observer is passed to
	 * util.LunarLibration.
	 */
	private BodyDataSeries calculateTopocentricLibration(int body)
	{
		EphemerisDataSeries l = new EphemerisDataSeries(
				14,
				1,
				context.getString(R.string.qty_libration_l_short),
				4);
		EphemerisDataSeries b = new EphemerisDataSeries(
				15,
				1,
				context.getString(R.string.qty_libration_b_short),
				7);
		EphemerisDataSeries pa = new EphemerisDataSeries(
				2,
				0,
				context.getString(R.string.qty_pa_short),
				6);
		EphemerisDataSeries c = new EphemerisDataSeries(
				2,
				0,
				context.getString(R.string.qty_colongitude_short),
				6);
		
		if (body == 10)
		{
			for (int i = 0; i < tcl.size(); i ++)
			{
				util.InitUT(tcl.get(i).doubleValue(), false);
				// util.TD0 is read right after InitUT has run for the same step.
				double libData[] = util.LunarLibration(util.TD0, observer);
				
				l.add(libData[4]);
				b.add(libData[5]);
				pa.add(libData[6]);
				c.add(libData[9]);
			}
		}
		BodyDataSeries bds = new BodyDataSeries(body);
		bds.add(l);
		bds.add(b);
		bds.add(pa);
		bds.add(c);
		return bds;
	}
	
	/**
	 * Returns -1 for an empty TCL, -2 when no selected body is allowed in the mode, -3 in a mode
	 * that nothing below calculates (4, 5 and 99), and 0 otherwise.
	 */
	public int Calculate() {
		if (tcl.size() == 0) return -1;
		if (getNumAllowedBodies() == 0) return -2;
		if ((mode == MODE_TOPOCENTRIC_POSITION_ECL) || (mode == MODE_TOPOCENTRIC_POSITION_EQU)
				|| (mode == MODE_ADDITIONAL_INFORMATION)) return -3;
		// Cleared only after these checks pass, so a failed call keeps the previous results.
		clearData();
		// Bodies are visited in ascending index order, which sets the order of entries in data.
		for (int i = 0; i < bodies.length; i++)
		{
			if (isBodyAllowed(i) && bodies[i])
			{
				switch (mode)
				{
				case MODE_HELIOCENTRIC_POSITION_ECL:
					data.add(calculateHeliocentricPositionEcl(i));
					break;
				case MODE_HELIOCENTRIC_POSITION_EQU:
					data.add(calculateHeliocentricPositionEqu(i));
					break;
				case MODE_GEOCENTRIC_POSITION_EQU:
					data.add(calculateGeocentricPositionEqu(i));
					break;
				case MODE_GEOCENTRIC_POSITION_ECL:
					data.add(calculateGeocentricPositionEcl(i));
					break;
				case MODE_TOPOCENTRIC_POSITION_HOR:
					data.add(calculateTopocentricPosition(i));
					break;
				case MODE_PHYSICAL:
					data.add(calculatePhysical(i));
					break;
				case MODE_GEOCENTRIC_LIBRATION:
					data.add(calculateGeocentricLibration(i));
					break;
				case MODE_TOPOCENTRIC_LIBRATION:
					data.add(calculateTopocentricLibration(i));
					break;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Groups the columns computed for one body; which index holds which quantity depends on the
	 * calculate method that filled it.
	 */
	class BodyDataSeries {
		private int body;
		public int getBody()
		{
		    return body;
		}
		private List<EphemerisDataSeries> data = new ArrayList<EphemerisDataSeries>();
		

		public BodyDataSeries(int body)
		{
			this.body = body;
			data = new ArrayList<EphemerisDataSeries>();
		}
		
		public int getSize()
		{
			return data.size();
		}

		public void clear()
		{
			data.clear();
		}
		
		public void add(EphemerisDataSeries dataSeries)
		{
			data.add(dataSeries);
		}
		
		/**
		 * Inserts at a position and shifts later columns up, so indices already held by a caller
		 * move.
		 */
		public void add(int idx, EphemerisDataSeries dataSeries)
		{
			data.add(idx, dataSeries);
		}

		/**
		 * Removing shifts later columns down by one index.
		 */
		public void remove(int idx)
		{
			data.remove(idx);
		}
		
		public EphemerisDataSeries get(int idx)
		{
			return data.get(idx);
		}
	}

}
