/*
 * Finds the time of the previous or next astronomical event for the current observer and stores it
 * in a JulianDay that callers read through getJD. calculate rejects a time outside JDMIN..JDMAX
 * and then branches on the event code. Rise, set and culmination are searched day by day with RCS.
 * Equinoxes, solstices, planetary configurations and lunar phases are looked up in DatabaseHandler
 * tables, converting between UT and TD around the query. Eclipses are searched in the database and
 * filtered by whether the observer can see them. The int result is 0 on success and a nonzero code
 * otherwise.
 */
package de.zalnenex.livestarchart;

import android.content.Context;
import android.database.Cursor;

import astronomy.DeltaT;
import astronomy.JulianDay;
import astronomy.Observer;
import astronomy.RCS;

import java.util.List;
import java.util.Locale;

public class EventCalculator {
    /**
     * calculate refuses an input outside this Julian day range, returning 1 above JDMAX and 2
     * below JDMIN before any search or lookup.
     */
    public static final double JDMIN = 2433282.5d;
    public static final double JDMAX = 2470171.5d;

    /**
     * Only DIRECTION_LAST is ever tested, so any other value, not just DIRECTION_NEXT, makes
     * calculate search forward.
     */
    public static final int DIRECTION_LAST = 0;
    public static final int DIRECTION_NEXT = 1;

    /**
     * Event codes that choose a branch of calculate; any value outside 1 to 20 makes calculate
     * return 9.
     */
    public static final int EVENT_MIDNIGHT = 1;
    public static final int EVENT_RISE = 2;
    public static final int EVENT_SET = 3;
    public static final int EVENT_CULMINATION = 4;
    public static final int EVENT_SPRINGEQUINOX = 5;
    public static final int EVENT_SUMMERSOLSTICE = 6;
    public static final int EVENT_AUTUMNALEQUINOX = 7;
    public static final int EVENT_WINTERSOLSTICE = 8;

    public static final int EVENT_OPPOSITION = 9;
    public static final int EVENT_CONJUNCTION = 10;
    public static final int EVENT_INFCONJUNCTION = 11;
    public static final int EVENT_SUPCONJUNCTION = 12;
    public static final int EVENT_GRWESTELONGATION = 13;
    public static final int EVENT_GREASTELONGATION = 14;

    public static final int EVENT_NEWMOON = 15;
    public static final int EVENT_FIRSTQUARTER = 16;
    public static final int EVENT_FULLMOON = 17;
    public static final int EVENT_LASTQUARTER = 18;

    public static final int EVENT_SOLARECLIPSE = 19;
    public static final int EVENT_LUNARECLIPSE = 20;

    private Context context;
    private Observer observer = new Observer();
    /**
     * Holds the result of calculate; getJD hands out this same object, so each calculate call
     * overwrites what an earlier caller received.
     */
    private JulianDay jd = new JulianDay();

    /**
     * The observer is stored and its time zone is passed to jd, as setObserver does.
     */
    public EventCalculator(Context context, Observer observer) {
        this.context = context;
        this.observer = observer;
        jd.setTimeZone(observer.getTimeZone());
    }

    /**
     * Steps back one whole day at a time from jd, recomputing rise and set for each day, until a
     * day yields a set no later than jd. E.g. from 2460000.7 the first try is 2459999.7; if the
     * set found there lies after 2460000.7 it is rejected and 2459998.7 is tried.
     */
    private double lastSet(RCS rs, double jd) {
        double new_jd;

        new_jd = jd;

        do {
            new_jd -= 1;
            rs.CalculateRiseSetOnly(new_jd);
        } while ((rs.getsCount() == 0) || (rs.getJDS().getJD() > jd));

        return rs.getJDS().getJD();
    }

    /**
     * Same backward day-by-day search as lastSet, but on the rise count and rise time.
     */
    private double lastRise(RCS rs, double jd) {
        double new_jd;

        new_jd = jd;

        do {
            new_jd -= 1;
            rs.CalculateRiseSetOnly(new_jd);
        } while ((rs.getrCount() == 0) || (rs.getJDR().getJD() > jd));

        return rs.getJDR().getJD();
    }

    /**
     * Uses the full Calculate instead of CalculateRiseSetOnly, since the culmination count and
     * time come from getcCount and getJDC.
     */
    private double lastCulmination(RCS rs, double jd) {
        double new_jd;

        new_jd = jd;

        do {
            new_jd -= 1;
            rs.Calculate(new_jd);
        } while ((rs.getcCount() == 0) || (rs.getJDC().getJD() > jd));

        return rs.getJDC().getJD();
    }

    /**
     * Starts on the day of jd itself and moves forward a day at a time until RCS reports a set;
     * the set found is returned without being compared to jd.
     */
    private double nextSet(RCS rs, double jd) {
        double new_jd;

        new_jd = jd;

        do {
            rs.CalculateRiseSetOnly(new_jd);
            new_jd += 1;
        } while (rs.getsCount() == 0);

        return rs.getJDS().getJD();
    }

    /**
     * Forward search like nextSet, stopping at the first day with a rise.
     */
    private double nextRise(RCS rs, double jd) {
        double new_jd;

        new_jd = jd;

        do {
            rs.CalculateRiseSetOnly(new_jd);
            new_jd += 1;
        } while (rs.getrCount() == 0);

        return rs.getJDR().getJD();
    }

    /**
     * Forward search like nextSet, using the full Calculate to obtain a culmination.
     */
    private double nextCulmination(RCS rs, double jd) {
        double new_jd;

        new_jd = jd;

        do {
            rs.Calculate(new_jd);
            new_jd += 1;
        } while (rs.getcCount() == 0);

        return rs.getJDC().getJD();
    }

    /**
     * Reads JD from the cursor's first row, or its last when last is true, and closes the cursor.
     * Returns 0 when it has no rows.
     */
    private static double readJD(Cursor crs, boolean last) {
        try {
            // moveToFirst and moveToLast return false on an empty cursor, giving 0, which
            // calculate tells apart from a real JD by testing d > 1.
            if (last ? crs.moveToLast() : crs.moveToFirst()) {
                return crs.getDouble(crs.getColumnIndex("JD"));
            } else {
                return 0;
            }
        } finally {
            // The finally block closes the cursor on both return paths and also when getDouble
            // throws.
            crs.close();
        }
    }

    /**
     * Only the first row is read, so the nearest later event is found only if the handler returns
     * rows in ascending JD order.
     */
    private double nextEquSol(DatabaseHandler dh, String Event, double jd) {
        Cursor crs;

        // Locale.US keeps the decimal separator a dot whatever the device locale, so the filter
        // stays valid SQL. %f writes six decimals, e.g. 2451545.0 becomes 2451545.000000. The
        // strict > excludes an event at exactly jd.
        crs = dh.getEquSolData(String.format(Locale.US, "(JD > %f) and (Event = '%s')", jd, Event));
        return readJD(crs, false);
    }

    /**
     * Reads the last row, so the nearest earlier event depends on rows arriving in ascending JD
     * order.
     */
    private double lastEquSol(DatabaseHandler dh, String Event, double jd) {
        Cursor crs;

        crs = dh.getEquSolData(String.format(Locale.US, "(JD < %f) and (Event = '%s')", jd, Event));
        return readJD(crs, true);
    }

    private double nextPltConfiguration(DatabaseHandler dh, String Event, int body, double jd) {
        Cursor crs;

        // The body number is written as a bare integer and compared with the Body column.
        crs = dh.getPltEventsData(String.format(Locale.US, "(JD > %f) and (Event = '%s') and (Body = %d)", jd, Event, body));
        return readJD(crs, false);
    }

    private double lastPltConfiguration(DatabaseHandler dh, String Event, int body, double jd) {
        Cursor crs;

        crs = dh.getPltEventsData(String.format(Locale.US, "(JD < %f) and (Event = '%s') and (Body = %d)", jd, Event, body));
        return readJD(crs, true);
    }

    private double nextLunarPhase(DatabaseHandler dh, String Type, double jd) {
        Cursor crs;

        crs = dh.getLunarEventsData(String.format(Locale.US, "(JD > %f) and (Type = '%s')", jd, Type));
        return readJD(crs, false);
    }

    private double lastLunarPhase(DatabaseHandler dh, String Type, double jd) {
        Cursor crs;

        crs = dh.getLunarEventsData(String.format(Locale.US, "(JD < %f) and (Type = '%s')", jd, Type));
        return readJD(crs, true);
    }

    /**
     * Walks the candidates after jd from the front of the list and returns the local circumstances
     * of the first eclipse that is observable for obs. Returns null when none is, including when
     * the list is empty.
     */
    private Eclipse.LocalCircumstances nextSolarEclipse(DatabaseHandler dh, double jd, Observer obs) {
        List<SolarEclipse> se;
        int i;
        SolarEclipse hse;
        Eclipse.LocalCircumstances lc;

        se = dh.getSolarEclipseData(String.format(Locale.US, "(JDE > %f)", jd));

        for (i = 0; i < se.size(); i++) {
            hse = se.get(i);
            lc = hse.getLocalCircumstances(obs);
            if (lc.isObservable()) return lc;
        }

        return null;
    }

    /**
     * Walks the candidates before jd from the back of the list, returning the first observable
     * one, or null.
     */
    private Eclipse.LocalCircumstances lastSolarEclipse(DatabaseHandler dh, double jd, Observer obs) {
        List<SolarEclipse> se;
        int i;
        SolarEclipse hse;
        Eclipse.LocalCircumstances lc;

        se = dh.getSolarEclipseData(String.format(Locale.US, "(JDE < %f)", jd));

        for (i = se.size() - 1; i >= 0; i--) {
            hse = se.get(i);
            lc = hse.getLocalCircumstances(obs);
            if (lc.isObservable()) return lc;
        }

        return null;
    }

    /**
     * Forward search over lunar eclipses, built the same way as nextSolarEclipse.
     */
    private Eclipse.LocalCircumstances nextLunarEclipse(DatabaseHandler dh, double jd, Observer obs) {
        List<LunarEclipse> se;
        int i;
        LunarEclipse hse;
        Eclipse.LocalCircumstances lc;

        se = dh.getLunarEclipseData(String.format(Locale.US, "(JDE > %f)", jd));

        for (i = 0; i < se.size(); i++) {
            hse = se.get(i);
            lc = hse.getLocalCircumstances(obs);
            if (lc.isObservable()) return lc;
        }

        return null;
    }

    /**
     * Backward search over lunar eclipses, built the same way as lastSolarEclipse.
     */
    private Eclipse.LocalCircumstances lastLunarEclipse(DatabaseHandler dh, double jd, Observer obs) {
        List<LunarEclipse> se;
        int i;
        LunarEclipse hse;
        Eclipse.LocalCircumstances lc;

        se = dh.getLunarEclipseData(String.format(Locale.US, "(JDE < %f)", jd));

        for (i = se.size() - 1; i >= 0; i--) {
            hse = se.get(i);
            lc = hse.getLocalCircumstances(obs);
            if (lc.isObservable()) return lc;
        }

        return null;
    }

    /**
     * Returns 0 on success, 1 or 2 when jd is out of range, 3 for a planet not allowed for rise,
     * set or culmination, 4 when nothing is found, and 9 for an unknown event. Only a 0 means
     * getJD holds a newly found time.
     */
    public int calculate(int event, int direction, int planet, double jd) {
        int r;

        if (jd > JDMAX) {
            return 1;
        } else if (jd < JDMIN) {
            return 2;
        }

        // The input is stored first, so the midnight branch works on it and the failing branches
        // with codes 3 and 4 leave the input in jd. Codes 1 and 2 return before this, so jd keeps
        // its earlier value.
        this.jd.setJD(jd);

        r = 0;
        switch (event) {
            case EVENT_MIDNIGHT:
                if (direction == DIRECTION_LAST) {
                    // The midnight branch needs no search, so it always returns 0.
                    this.jd.Today();
                } else {
                    this.jd.Tomorrow();
                }
                break;
            case EVENT_RISE:
            case EVENT_SET:
            case EVENT_CULMINATION:
                // Only planet ids 0 to 10, other than 2, are accepted here; a rejected id returns
                // 3 before any RCS is built.
                if ((planet < 0) || (planet > 10) || (planet == 2)) {
                    return 3;
                }
                {
                    // A new RCS is built on every call from the current observer, so a change made
                    // through setObserver takes effect on the next calculate.
                    RCS rs = new RCS(observer);
                    rs.setID(planet);
                    switch (event) {
                        case EVENT_RISE:
                            if (direction == DIRECTION_LAST) {
                                this.jd.setJD(lastRise(rs, jd));
                            } else {
                                this.jd.setJD(nextRise(rs, jd));
                            }
                            break;
                        case EVENT_SET:
                            if (direction == DIRECTION_LAST) {
                                this.jd.setJD(lastSet(rs, jd));
                            } else {
                                this.jd.setJD(nextSet(rs, jd));
                            }
                            break;
                        case EVENT_CULMINATION:
                            if (direction == DIRECTION_LAST) {
                                this.jd.setJD(lastCulmination(rs, jd));
                            } else {
                                this.jd.setJD(nextCulmination(rs, jd));
                            }
                            break;
                    }
                }
                break;
            case EVENT_SPRINGEQUINOX:
            case EVENT_SUMMERSOLSTICE:
            case EVENT_AUTUMNALEQUINOX:
            case EVENT_WINTERSOLSTICE:
                {
                    String s;
                    double d;
                    DatabaseHandler dh = new DatabaseHandler(context);
                    s = "";
                    switch (event) {
                        case EVENT_SPRINGEQUINOX:
                            s = "SE";
                            break;
                        case EVENT_SUMMERSOLSTICE:
                            s = "SS";
                            break;
                        case EVENT_AUTUMNALEQUINOX:
                            s = "AE";
                            break;
                        case EVENT_WINTERSOLSTICE:
                            s = "WS";
                            break;
                    }
                    if (direction == DIRECTION_LAST) {
                        // The tables are keyed in TD. The UT input is converted with UTToTD for
                        // the query, and a hit is converted back with TDToUT.
                        d = lastEquSol(dh, s, DeltaT.UTToTD(jd));
                    } else {
                        d = nextEquSol(dh, s, DeltaT.UTToTD(jd));
                    }
                    // A missing row yields 0 from readJD; the d > 1 test separates that from a
                    // real JD, and a miss sets code 4.
                    if (d > 1) {
                        this.jd.setJD(DeltaT.TDToUT(d));
                    } else {
                        r = 4;
                    }
                }
                break;
            case EVENT_GRWESTELONGATION:
            case EVENT_INFCONJUNCTION:
            case EVENT_GREASTELONGATION:
            case EVENT_SUPCONJUNCTION:
            case EVENT_CONJUNCTION:
            case EVENT_OPPOSITION:
                {
                    String s;
                    double d;
                    DatabaseHandler dh = new DatabaseHandler(context);
                    s = "";
                    switch (event) {
                        case EVENT_GRWESTELONGATION:
                            s = "WE";
                            break;
                        case EVENT_GREASTELONGATION:
                            s = "EE";
                            break;
                        case EVENT_INFCONJUNCTION:
                            s = "IC";
                            break;
                        case EVENT_SUPCONJUNCTION:
                            s = "SC";
                            break;
                        case EVENT_CONJUNCTION:
                            s = "C";
                            break;
                        case EVENT_OPPOSITION:
                            s = "O";
                            break;
                    }
                    if (direction == DIRECTION_LAST) {
                        // Here planet goes straight into the Body filter with no range check,
                        // unlike the rise, set and culmination branch.
                        d = lastPltConfiguration(dh, s, planet, DeltaT.UTToTD(jd));
                    } else {
                        d = nextPltConfiguration(dh, s, planet, DeltaT.UTToTD(jd));
                    }
                    if (d > 1) {
                        this.jd.setJD(DeltaT.TDToUT(d));
                    } else {
                        r = 4;
                    }
                }
                break;
            case EVENT_LASTQUARTER:
            case EVENT_FULLMOON:
            case EVENT_FIRSTQUARTER:
            case EVENT_NEWMOON:
                {
                    String s;
                    double d;
                    DatabaseHandler dh = new DatabaseHandler(context);
                    s = "";
                    switch (event) {
                        case EVENT_NEWMOON:
                            s = "NM";
                            break;
                        case EVENT_FIRSTQUARTER:
                            s = "FQ";
                            break;
                        case EVENT_FULLMOON:
                            s = "FM";
                            break;
                        case EVENT_LASTQUARTER:
                            s = "LQ";
                            break;
                    }
                    if (direction == DIRECTION_LAST) {
                        d = lastLunarPhase(dh, s, DeltaT.UTToTD(jd));
                    } else {
                        d = nextLunarPhase(dh, s, DeltaT.UTToTD(jd));
                    }
                    if (d > 1) {
                        this.jd.setJD(DeltaT.TDToUT(d));
                    } else {
                        r = 4;
                    }
                }
                break;
            case EVENT_SOLARECLIPSE:
                {
                    DatabaseHandler dh = new DatabaseHandler(context);
                    Eclipse.LocalCircumstances lc;
                    if (direction == DIRECTION_LAST) {
                        // The search bounds move a quarter day away from jd, so an eclipse whose
                        // JDE lies within 0.25 of jd in the search direction is skipped. E.g. a
                        // forward search from 2460000.5 queries JDE > 2460000.75. Unlike the other
                        // database branches, jd is not passed through UTToTD here.
                        lc = lastSolarEclipse(dh, jd - 0.25d, observer);
                    } else {
                        lc = nextSolarEclipse(dh, jd + 0.25d, observer);
                    }
                    if (lc != null) {
                        // The result time is taken from element 3 of the local circumstances' jd
                        // array.
                        this.jd.setJD(lc.jd[3]);
                    } else {
                        r = 4;
                    }
                }
                break;
            case EVENT_LUNARECLIPSE:
                {
                    DatabaseHandler dh = new DatabaseHandler(context);
                    Eclipse.LocalCircumstances lc;
                    if (direction == DIRECTION_LAST) {
                        lc = lastLunarEclipse(dh, jd - 0.25d, observer);
                    } else {
                        lc = nextLunarEclipse(dh, jd + 0.25d, observer);
                    }
                    if (lc != null) {
                        this.jd.setJD(lc.jd[3]);
                    } else {
                        r = 4;
                    }
                }
                break;
            default:
                r = 9;
                break;
        }

        return r;
    }

    /**
     * Returns the held object itself rather than a copy.
     */
    public JulianDay getJD() {
        return jd;
    }

    public Observer getObserver() {
        return observer;
    }

    /**
     * Also gives the new time zone to the held JulianDay, as the constructor does.
     */
    public void setObserver(Observer observer) {
        this.observer = observer;
        jd.setTimeZone(observer.getTimeZone());
    }
}
