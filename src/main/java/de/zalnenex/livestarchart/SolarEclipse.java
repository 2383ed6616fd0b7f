/*
 * Computes the local circumstances of one solar eclipse for one observer from polynomial eclipse
 * elements stored per eclipse. readFromCursor must run first: it fills the coefficient arrays,
 * JD0, JDE and deltaT, and every polynomial getter evaluates at hours from JD0.
 * getLocalCircumstances then projects the observer with calculatePhi, finds the maximum with
 * iterate1, refines the outer contacts with iterate2 and, for annular or total cases, the inner
 * contacts with iterate3. All three iterations rebuild the same observer projection each pass and
 * stop after maxNumIterations steps or once a correction is at most deltaTau hours.
 */
package de.zalnenex.livestarchart;

import android.database.Cursor;

import astronomy.DeltaT;
import astronomy.Observer;
import astronomy.util;

public class SolarEclipse extends Eclipse {
    /**
     * Observer position terms set by calculatePhi and read by every iteration, so calculatePhi
     * must run before any of them.
     */
    private double rhoSinPhi;
    private double rhoCosPhi;
    /**
     * Sine and cosine of the latitude itself, used only for the altitude reported with each
     * result.
     */
    private double sinlat, coslat;				// Intermediate terms.
    private double[] Xe = new double[4];  // local besselian elements
    private double[] Ye = new double[4];
    private double[] de = new double[3];
    private double[] Me = new double[2];
    private double[] L1e = new double[3];
    private double[] L2e = new double[3];
    /**
     * Multiplied by chi and subtracted from L1 and L2 to correct the radii for the observer's
     * place along the axis.
     */
    private double TanF1,TanF2;
    /**
     * Caps each iteration; hitting it makes iterate1, iterate2 and iterate3 return null.
     */
    private final int maxNumIterations = 25;
    /**
     * Threshold in hours, since each tau is added as tau/24 days; 0.0002 h is about 0.7 s.
     */
    private final double deltaTau = 0.0002;
    /**
     * Reference epoch of all polynomials: each getter uses T = 24*(JD-JD0), hours from this
     * moment.
     */
    private double JD0;

    /**
     * Java already zeroes new arrays; these assignments only restate the empty state until
     * readFromCursor fills it.
     */
    public SolarEclipse() {
        for (int i=0; i<4; i++) {
            Xe[i]=0;
            Ye[i]=0;
        }
        for (int i=0; i<3; i++) {
            de[i]=0;
            L1e[i]=0;
            L2e[i]=0;
        }
        for (int i=0; i<2; i++) {
            Me[i]=0;
        }
        TanF1 = 0;
        TanF2 = 0;
        JDE = 0;
        JD0 = 0;
    }

    /**
     * Takes latitude in degrees, converts it to radians, and builds rhoSinPhi and rhoCosPhi from
     * the reduced latitude u plus the elevation divided by 6378140.0 along the latitude's sine and
     * cosine.
     */
    private void calculatePhi(double geoLatitude, double geoElevation) {
        geoLatitude = Math.PI/180*geoLatitude;
        double u = Math.atan(0.99664719*Math.tan(geoLatitude));
        double sinu = Math.sin(u);
        double cosu = Math.cos(u);
        sinlat = Math.sin(geoLatitude);
        coslat = Math.cos(geoLatitude);
        geoElevation = geoElevation / 6378140.0;
        rhoSinPhi = .99664719*sinu+sinlat*geoElevation;
        rhoCosPhi = cosu+coslat*geoElevation;
    }

    /**
     * Result is in degrees; callers convert it with PI/180 before taking sine and cosine.
     */
    private double get_d(double JD) {
        double T = 24*(JD-JD0);
        return util.poly2(de[0],de[1],de[2],T);
    }

    /**
     * Coefficients 1*Xe[1], 2*Xe[2], 3*Xe[3] are the term-by-term derivative of the cubic in
     * get_X, giving the hourly rate of X; get_dY does the same for Y.
     */
    private double get_dX(double JD) {
        double T = 24*(JD-JD0);
        return util.poly2(1*Xe[1],2*Xe[2],3*Xe[3],T);
    }

    private double get_dY(double JD) {
        double T = 24*(JD-JD0);
        return util.poly2(1*Ye[1],2*Ye[2],3*Ye[3],T);
    }

    private double get_L1(double JD) {
        double T = 24*(JD-JD0);
        return util.poly2(L1e[0],L1e[1],L1e[2],T);
    }

    private double get_L2(double JD) {
        double T = 24*(JD-JD0);
        return util.poly2(L2e[0],L2e[1],L2e[2],T);
    }

    /**
     * Linear in T; its value in degrees is the base of the hour angle h in every iteration.
     */
    private double get_M(double JD) {
        double T = 24*(JD-JD0);
        return util.poly1(Me[0],Me[1],T);
    }

    private double get_X(double JD) {
        double T = 24*(JD-JD0);
        return util.poly3(Xe[0],Xe[1],Xe[2],Xe[3],T);
    }

    private double get_Y(double JD) {
        double T = 24*(JD-JD0);
        return util.poly3(Ye[0],Ye[1],Ye[2],Ye[3],T);
    }

    /**
     * If iterate1 fails the result keeps eclipseType None with only jd[3] = JDE set; otherwise
     * slots 0 and 6 hold the outer contacts, 3 the maximum and, for central eclipses, 2 and 4 the
     * inner contacts, while 1 and 5 are never written.
     */
    @Override
    public LocalCircumstances getLocalCircumstances(Observer location) {
        LocalCircumstances lc =  new LocalCircumstances(180/Math.PI*location.getGeoLatitude(),
                                                        180/Math.PI*location.getGeoLongitude(),
                                                        location.getGeoElevation());

        // Latitude arrives in radians and is turned into degrees here because calculatePhi
        // converts it back itself.
        calculatePhi(180/Math.PI*location.getGeoLatitude(),location.getGeoElevation());
        lc.jd[3]=JDE;
        lc.eclipseType = EclipseType.None;
        double[] res = iterate1(JDE, location.getGeoLongitude());

        if (res != null) {

            lc.jd[3]  = res[2];
            // First estimate of the outer contacts, maximum plus or minus tau1 hours; e.g. tau1 =
            // 1.2 h puts them 0.05 days either side.
            lc.jd[0]  = lc.jd[3] - res[0]/24.0;
            lc.jd[6]  = lc.jd[3] + res[0]/24.0;
            double tau2 = res[1];
            lc.magnitude = res[3];
            lc.alt[3] = res[4];

            // The type code travels as a double in res[5], so it is rounded before comparing with
            // the codes 1, 2 and 3 set in iterate1.
            if (Math.round(res[5]) == 1) lc.eclipseType = EclipseType.Partial;
            if (Math.round(res[5]) == 2) lc.eclipseType = EclipseType.Annular;
            if (Math.round(res[5]) == 3) lc.eclipseType = EclipseType.Total;

            // Signum -1 steps back to the start contact; on failure the estimate stays and the
            // altitude at maximum stands in.
            res = iterate2(-1, lc.jd[0],location.getGeoLongitude());
            if (res != null) {
                lc.jd[0]  = res[0];
                lc.alt[0] = res[1];
            } else lc.alt[0] = lc.alt[3];
            res = iterate2(1, lc.jd[6],location.getGeoLongitude());
            if (res != null) {
                lc.jd[6]  = res[0];
                lc.alt[6] = res[1];
            } else lc.alt[6] = lc.alt[3];

            if (lc.eclipseType==EclipseType.Annular || lc.eclipseType==EclipseType.Total){
                lc.jd[2]=lc.jd[3] - tau2/24.0;
                lc.jd[4]=lc.jd[3] + tau2/24.0;
                // Passes +1 for jd[2] and -1 for jd[4]; for a total eclipse L2 and tau2 are
                // negative, which reverses both offsets, so the two times can come out inverted.
                res=iterate3(1,lc.jd[2], location.getGeoLongitude());
                if (res != null) {
                    lc.jd[2]  = res[0];
                    lc.alt[2] = res[1];
                } else lc.alt[2] = lc.alt[3];
                res=iterate3(-1,lc.jd[4], location.getGeoLongitude());
                if (res != null) {
                    lc.jd[4]  = res[0];
                    lc.alt[4] = res[1];
                } else lc.alt[4] = lc.alt[3];
                // Restores chronological order after a negative L2 flipped the inner contacts,
                // moving the altitudes along with the times.
                if (lc.jd[2]>lc.jd[4]) {
                    double temp = lc.jd[2];
                    lc.jd[2] = lc.jd[4];
                    lc.jd[4] = temp;
                    temp = lc.alt[2];
                    lc.alt[2] = lc.alt[4];
                    lc.alt[4] = temp;
                }
	        }

	        // Converts each filled slot from dynamical time with DeltaT.TDToUT and passes each
	        // altitude through util.RefractionAfT in radians and back to degrees; slots 1 and 5
	        // are skipped because nothing fills them.
	        for (int i=0; i<7; i++) {
		        if (i!=1 && i!=5){
                	lc.jd[i] = DeltaT.TDToUT(lc.jd[i]);
                	lc.alt[i] = 180/Math.PI*util.RefractionAfT(Math.PI/180.0*lc.alt[i]);
            	}
            }
        }

        return lc;
    }

    /**
     * Searches greatest eclipse: each pass moves jd by tau = -(u*a+v*b)/n2 hours, when the offset
     * (u, v) moving at (a, b) is shortest. Returns {tau1, tau2, jd, magnitude, altitude, type} or
     * null when it does not converge, when the closest approach exceeds L1 (|S| > 1) or when the
     * magnitude is negative.
     */
    private double[] iterate1(double jd, double geoLongitude) {
        double tau1=0;
        double tau2=0;
        int counter=0;
        double[] ds;

        LOOP: do {
            // Hour angle in degrees: M minus the longitude, which arrives in radians, minus a
            // deltaT term.
            double h = get_M(jd) - 180/Math.PI*geoLongitude - 0.00417807*deltaT;
            double sinh = Math.sin(Math.PI/180.0*h);
            double cosh = Math.cos(Math.PI/180.0*h);
            double d = Math.PI/180.0*get_d(jd);
            double sind = Math.sin(d);
            double cosd = Math.cos(d);

            // zeta, eta and chi project the observer using the hour angle and d; zeta1 and eta1
            // are taken off the shadow's rates to give the relative motion a and b.
            double zeta = rhoCosPhi*sinh;
            double eta = rhoSinPhi*cosd - rhoCosPhi*cosh*sind;
            double chi = rhoSinPhi*sind + rhoCosPhi*cosh*cosd;
            double zeta1 = 0.01745329*Me[1]*rhoCosPhi*cosh;
            double eta1  = 0.01745329*(Me[1]*zeta*sind - de[1]*chi);
            double u = get_X(jd) - zeta;
            double v = get_Y(jd) - eta;
            double a = get_dX(jd) - zeta1;
            double b = get_dY(jd) - eta1;

            double n2 = a*a+b*b;
            double tau = -(u*a+v*b)/n2;
            // Radii at the observer's position, corrected along the axis by chi.
            double L1 = get_L1(jd) - TanF1*chi;
            double L2 = get_L2(jd) - TanF2*chi;

            jd += tau/24.0;
            counter++;

            // A continue in a do-while re-tests while (true), so this repeats the pass until tau
            // is at most deltaTau or the cap is reached.
            if (counter < maxNumIterations && Math.abs(tau) > deltaTau) continue;
		/* iteration converged */
            if (counter < maxNumIterations) {
                double MM = Math.sqrt(u*u+v*v);
                double n = Math.sqrt(n2);
                // E.g. L1 = 0.55, L2 = 0.01, MM = 0.20 gives 0.35/0.56 = 0.625.
                double magnitude = (L1-MM)/(L1+L2);
                // Signed closest distance of the relative track, as a fraction of L1.
                double S  = (a*v-u*b)/(n*L1);
                if (Math.abs(S) > 1 || magnitude<0) return null;

                double altitude = 180/Math.PI*Math.asin(sinlat*sind+coslat*cosd*cosh);
                double eclipseType = 1;
                // Half-duration from the chord: L1 = 0.55, S = 0.5, n = 0.5 give 0.55*0.866/0.5,
                // about 0.95 h; when |S| is exactly 1, tau1 stays 0.
                if (Math.abs(S)<1) tau1 = L1*Math.sqrt(1-S*S)/n;
                // Central only if the observer passes within |L2|; the sign of L2 then splits
                // annular (2) from total (3), and tau2 carries that sign.
                if (MM < Math.abs(L2)){
                    S = (a*v-u*b)/(n*L2);
                    if (Math.abs(S)<1) tau2 = L2*Math.sqrt(1-S*S)/n;
                    if (L2 >= 0) eclipseType = 2; else eclipseType = 3;
                }
                ds = new double[6];
                ds[0]=tau1;
                ds[1]=tau2;
                ds[2]=jd;
                ds[3]=magnitude;
                ds[4]=altitude;
                ds[5]=eclipseType;
            } else {
                ds = null;
            }
            break LOOP;
        } while (true);
        return ds;
    }

    /**
     * Refines an outer contact: each pass jumps to closest approach, then signum*L1*sqrt(1-S*S)/n
     * hours along the track, so -1 finds the start and +1 the end. Returns {jd, altitude} or null
     * when |S| > 1 or it does not converge.
     */
    private double[] iterate2(int signum, double jd,  double longitude) {
        int counter;
        double cosh, sind, cosd, tau;

        counter=0;
        double[] ds;
        do {
            double h = get_M(jd) - 180/Math.PI*longitude - 0.00417807*deltaT;
            double sinh = Math.sin(Math.PI/180.0*h);
            cosh = Math.cos(Math.PI/180.0*h);
            double d = Math.PI/180.0*get_d(jd);
            sind = Math.sin(d);
            cosd = Math.cos(d);

            double zeta = rhoCosPhi*sinh;
            double eta = rhoSinPhi*cosd - rhoCosPhi*cosh*sind;
            double chi = rhoSinPhi*sind + rhoCosPhi*cosh*cosd;
            double zeta1 = 0.01745329*Me[1]*rhoCosPhi*cosh;
            double eta1  = 0.01745329*(Me[1]*zeta*sind - de[1]*chi);
            double u = get_X(jd) - zeta;
            double v = get_Y(jd) - eta;
            double a = get_dX(jd) - zeta1;
            double b = get_dY(jd) - eta1;

            double n2 = a*a+b*b;
            double n = Math.sqrt(n2);
            double L1 = get_L1(jd) - TanF1*chi;

            double S = (a*v-u*b)/(n*L1);
            // Leaving here keeps sqrt(1-S*S) from getting a negative argument.
            if (Math.abs(S) > 1) return null;

            tau  = -(u*a+v*b)/n2 + signum*L1*Math.sqrt(1-S*S)/n;
            jd += tau/24.0;
            counter++;
        } while (counter < maxNumIterations && Math.abs(tau) > deltaTau);

        // altitude from the terms of the last iteration
        double altitude = 180/Math.PI*Math.asin(sinlat*sind+coslat*cosd*cosh);
        if (counter<maxNumIterations) {
            ds = new double[2];
            ds[0] = jd;
	        ds[1] = altitude;
        } else ds = null;
        return ds;
    }

    /**
     * Same scheme as iterate2 on the L2 circle for the inner contacts; a negative L2 reverses
     * which signum gives the earlier time.
     */
    private double[] iterate3(int signum, double jd,  double longitude) {
        int counter;
        double cosh, sind, cosd, tau;
        double[] ds;

        counter=0;
        do {
            double h = get_M(jd) - 180/Math.PI*longitude - 0.00417807*deltaT;
            double sinh = Math.sin(Math.PI/180.0*h);
            cosh = Math.cos(Math.PI/180.0*h);
            double d = Math.PI/180.0*get_d(jd);
            sind = Math.sin(d);
            cosd = Math.cos(d);

            double zeta = rhoCosPhi*sinh;
            double eta = rhoSinPhi*cosd - rhoCosPhi*cosh*sind;
            double chi = rhoSinPhi*sind + rhoCosPhi*cosh*cosd;
            double zeta1 = 0.01745329*Me[1]*rhoCosPhi*cosh;
            double eta1  = 0.01745329*(Me[1]*zeta*sind - de[1]*chi);
            double u = get_X(jd) - zeta;
            double v = get_Y(jd) - eta;
            double a = get_dX(jd) - zeta1;
            double b = get_dY(jd) - eta1;

            double n2 = a*a+b*b;
            double n = Math.sqrt(n2);
            double L2 = get_L2(jd) - TanF2*chi;

            double S = (a*v-u*b)/(n*L2);
            if (Math.abs(S) > 1) return null;

            tau  = -(u*a+v*b)/n2 + signum*L2*Math.sqrt(1-S*S)/n;
            jd += tau/24.0;
            counter++;
        } while (counter < maxNumIterations && Math.abs(tau) > deltaTau);

        // altitude from the terms of the last iteration
        double altitude = 180/Math.PI*Math.asin(sinlat*sind+coslat*cosd*cosh);
        if (counter<maxNumIterations) {
            ds = new double[2];
            ds[0] = jd;
        	ds[1] = altitude;
        } else ds = null;

        return ds;
    }


    /**
     * Loads one eclipse row and must precede getLocalCircumstances; a Type other than P, A or T
     * leaves eclipseType unchanged.
     */
    public void readFromCursor(Cursor cur) {
        JDE = cur.getDouble(cur.getColumnIndex("JDE"));
        JD0 = cur.getDouble(cur.getColumnIndex("JD0"));
        // deltaT is derived once from JDE and reused in every hour angle.
        deltaT = DeltaT.deltaT(JDE);
        saros = cur.getInt(cur.getColumnIndex("Saros"));
        lunation = cur.getInt(cur.getColumnIndex("k"));
        catNo = cur.getInt(cur.getColumnIndex("CatNo"));
        gamma = cur.getDouble(cur.getColumnIndex("Gamma"));
        magnitude = cur.getDouble(cur.getColumnIndex("Magnitude"));
        String et = cur.getString(cur.getColumnIndex("Type"));
        if (et.equals("P")) eclipseType = EclipseType.Partial;
        if (et.equals("A")) eclipseType = EclipseType.Annular;
        if (et.equals("T")) eclipseType = EclipseType.Total;
        Xe[0] = cur.getDouble(cur.getColumnIndex("X0"));
        Xe[1] = cur.getDouble(cur.getColumnIndex("X1"));
        Xe[2] = cur.getDouble(cur.getColumnIndex("X2"));
        Xe[3] = cur.getDouble(cur.getColumnIndex("X3"));
        Ye[0] = cur.getDouble(cur.getColumnIndex("Y0"));
        Ye[1] = cur.getDouble(cur.getColumnIndex("Y1"));
        Ye[2] = cur.getDouble(cur.getColumnIndex("Y2"));
        Ye[3] = cur.getDouble(cur.getColumnIndex("Y3"));
        de[0] = cur.getDouble(cur.getColumnIndex("d0"));
        de[1] = cur.getDouble(cur.getColumnIndex("d1"));
        de[2] = cur.getDouble(cur.getColumnIndex("d2"));
        Me[0] = cur.getDouble(cur.getColumnIndex("M0"));
        Me[1] = cur.getDouble(cur.getColumnIndex("M1"));
        L1e[0] = cur.getDouble(cur.getColumnIndex("L10"));
        L1e[1] = cur.getDouble(cur.getColumnIndex("L11"));
        L1e[2] = cur.getDouble(cur.getColumnIndex("L12"));
        L2e[0] = cur.getDouble(cur.getColumnIndex("L20"));
        L2e[1] = cur.getDouble(cur.getColumnIndex("L21"));
        L2e[2] = cur.getDouble(cur.getColumnIndex("L22"));
        TanF1 = cur.getDouble(cur.getColumnIndex("TanF1"));
        TanF2 = cur.getDouble(cur.getColumnIndex("TanF2"));
    }
}
