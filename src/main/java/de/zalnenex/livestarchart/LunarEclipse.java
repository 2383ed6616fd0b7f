/*
 * Holds one lunar eclipse read from a database cursor and derives what a given observer sees.
 * readFromCursor fills the inherited eclipse fields, the phase durations in hours, and quadratic
 * coefficients for the Moon's right ascension, declination and distance. getLocalCircumstances
 * then lays seven contact times symmetrically around JDE and evaluates the polynomials at each to
 * get the Moon's altitude. It finally converts those times from dynamical to universal time. The
 * constructor leaves everything zero, so readFromCursor must run first.
 */
package de.zalnenex.livestarchart;

import android.database.Cursor;

import astronomy.DeltaT;
import astronomy.Equ;
import astronomy.Hor;
import astronomy.Observer;
import astronomy.util;

/**
 * Class encapsulating lunar eclipse data
 * @see Eclipse
 */
public class LunarEclipse extends Eclipse {

    /**
     * Coefficient sets indexed 0..2; RA and Dec ones give degrees, which the getters turn into
     * radians, evaluated at T in hours from JDE.
     */
    private double[] RAe = new double[3];
    private double[] DECe = new double[3];
    private double[] Re = new double[3];

    private String qse = "";
    /**
     * Durations are kept in hours as read; the public getters divide by 24 to return days.
     */
    private double magPenumbra, durationPen, durationPar, durationTot;

    public LunarEclipse() {
        for (int i = 0; i < 3; i++) {
            RAe[i] = 0.0; DECe[i] = 0.0; Re[i] = 0.0;
        }
        magPenumbra = 0.0; durationPen = 0.0; durationPar = 0.0; durationTot = 0.0;
    }

    private double get_RA(double T) {
        return util.poly2(RAe[0], RAe[1], RAe[2], T) * 0.017453292519943295;
    }

    private double get_DEC(double T) {
        return util.poly2(DECe[0], DECe[1], DECe[2], T) * 0.017453292519943295;
    }

    private double get_R(double T) {
        return util.poly2(Re[0], Re[1], Re[2], T);
    }

    /**
     * E.g. 3.0 hours gives 0.125 days.
     */
    public double getDurationPar() {
        return durationPar / 24.0;
    }

    public double getDurationPen() {
        return durationPen / 24.0;
    }

    public double getDurationTot() {
        return durationTot / 24.0;
    }

    @Override
    public LocalCircumstances getLocalCircumstances(Observer observer) {
        // Observer latitude and longitude are in radians here and are converted to degrees for
        // LocalCircumstances.
        LocalCircumstances lc = new LocalCircumstances(57.29577951308232 * observer.getGeoLatitude(),
                                                       57.29577951308232 * observer.getGeoLongitude(),
                                                       observer.getGeoElevation());

        lc.magnitude = magnitude;

        // The type starts as penumbral and is raised by whichever durations are positive,
        // independent of the type read from the cursor.
        lc.eclipseType = EclipseType.Penumbral;

        // Slots 0 and 6 are the penumbral contacts, 1 and 5 partial, 2 and 4 total, and 3 the
        // maximum; each phase spans half its duration either side of JDE, e.g. 4.8 h gives ±0.1
        // day.
        lc.jd[0] = JDE - 0.5 * durationPen / 24.0;
        lc.jd[3] = JDE;
        lc.jd[6] = JDE + 0.5 * durationPen / 24.0;
        if (durationPar > 0.0) {
            lc.jd[1] = JDE - 0.5 * durationPar / 24.0;
            lc.jd[5] = JDE + 0.5 * durationPar / 24.0;
            lc.eclipseType = EclipseType.Partial;
        }
        if (durationTot > 0.0) {
            lc.jd[2] = JDE - 0.5 * durationTot / 24.0;
            lc.jd[4] = JDE + 0.5 * durationTot / 24.0;
            lc.eclipseType = EclipseType.Total;
        }
        double T;
        Equ equ;
        Hor hor;
        for (int i = 0; i < 7; i++) {
            // Because slot 3 holds JDE, T is hours from maximum, e.g. slot 0 with 4.8 h of
            // penumbra gives T = -2.4.
            T = 24.0 * (lc.jd[i] - lc.jd[3]);
            util.InitTD(lc.jd[i], false);
            equ = new Equ(get_RA(T), get_DEC(T), get_R(T));
            // Parallax is applied in equatorial coordinates before converting to horizontal, then
            // refraction; hor.B is the altitude in radians, stored in degrees.
            hor = equ.CorrectedForParallax(observer).toHor(observer).CorrectedForRefraction(observer);
            lc.alt[i] = 57.29577951308232 * hor.B;
        }
        // The conversion to UT runs only after the altitude loop, which needs times on the
        // dynamical scale to compute T.
        for (int i = 0; i < 7; i++) {
            lc.jd[i] = DeltaT.TDToUT(lc.jd[i]);
        }
        return lc;
    }

    public double getMagPenumbra() {
        return magPenumbra;
    }

    public String getQse() {
        return qse;
    }

    public void readFromCursor(Cursor cursor) {
        JDE = cursor.getDouble(cursor.getColumnIndex("JDE"));
        // deltaT is computed from JDE rather than read from the row.
        deltaT = DeltaT.deltaT(JDE);
        saros = cursor.getInt(cursor.getColumnIndex("Saros"));
        lunation = cursor.getInt(cursor.getColumnIndex("k"));
        catNo = cursor.getInt(cursor.getColumnIndex("CatNo"));
        // These columns store scaled integers, e.g. 12345 becomes 1.2345.
        gamma = cursor.getInt(cursor.getColumnIndex("Gamma")) / 10000.0;
        magnitude = cursor.getInt(cursor.getColumnIndex("MagUmbra")) / 10000.0;
        magPenumbra = cursor.getInt(cursor.getColumnIndex("MagPen")) / 10000.0;
        durationPen = cursor.getDouble(cursor.getColumnIndex("DurationPen"));
        durationPar = cursor.getDouble(cursor.getColumnIndex("DurationPar"));
        durationTot = cursor.getDouble(cursor.getColumnIndex("DurationTot"));
        // Codes N, P and T select the type; any other code leaves eclipseType as it was.
        String et = cursor.getString(cursor.getColumnIndex("Type"));
        if (et.equals("N"))
            eclipseType = EclipseType.Penumbral;
        if (et.equals("P"))
            eclipseType = EclipseType.Partial;
        if (et.equals("T"))
            eclipseType = EclipseType.Total;
        RAe[0] = cursor.getDouble(cursor.getColumnIndex("RA0"));
        RAe[1] = cursor.getDouble(cursor.getColumnIndex("RA1"));
        RAe[2] = cursor.getDouble(cursor.getColumnIndex("RA2"));
        DECe[0] = cursor.getDouble(cursor.getColumnIndex("DEC0"));
        DECe[1] = cursor.getDouble(cursor.getColumnIndex("DEC1"));
        DECe[2] = cursor.getDouble(cursor.getColumnIndex("DEC2"));
        Re[0] = cursor.getDouble(cursor.getColumnIndex("R0"));
        Re[1] = cursor.getDouble(cursor.getColumnIndex("R1"));
        Re[2] = cursor.getDouble(cursor.getColumnIndex("R2"));
    }

}
