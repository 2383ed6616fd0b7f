/*
 * Computes positions of Saturn's eight major moons from time-based series in a dynamical-time
 * Julian date, and searches for their transit, occultation, shadow and eclipse events. Each
 * per-moon method returns a four-element array: the four outer moons build theirs through
 * SubroutineVtoVIII. SaturnSatellitePositionJ1950 turns that array into rectangular coordinates,
 * and SaturnSatellitePosition precesses them. The Geocentric and Heliocentric methods then rotate
 * them into a sky-plane frame whose y axis points along Saturn's projected pole, found from the
 * fictitious id -1 point on the polar axis. The event searches scan those coordinates hour by hour
 * for crossings of the unit disk and refine each crossing to the minute. Several steps set shared
 * time state through util.InitTD, so call order affects results.
 */
package astronomy;

import de.zalnenex.livestarchart.SatelliteEvent;

/**
 * Position of the Saturns' Moons
 */
public class SaturnSatellites {

    /**
     * Ids run consecutively from MIMAS (150) to IAPETUS (157). The range checks depend on this
     * order, and id minus MIMAS indexes satNames.
     */
    public static final int MIMAS = 150;

    public static final int ENCELADUS = 151;

    public static final int TETHYS = 152;

    public static final int DIONE = 153;

    public static final int RHEA = 154;

    public static final int TITAN = 155;

    public static final int HYPERION = 156;

    public static final int IAPETUS = 157;

    /**
     * Indexed by id minus MIMAS, so the entries must keep the same order as the id constants.
     */
    public static String[] satNames = {
        "Mimas (SI)", "Enceladus (SII)", "Tethys (SIII)",
        "Dione (SIV)", "Rhea (SV)", "Titan (SVI)",
        "Hyperion (SVII)", "Iapetus (SVIII)"
    };

    /* sine and cosine of 28.0817 deg and 168.8112 deg (orientation of Saturn's equator for 1950) */
    private static final double s1 = Math.sin(0.49011812455729165);
    /**
     * These four values are read by SubroutineVtoVIII and SaturnSatellitePositionJ1950. Inside
     * getIapetusPosition, locals named s1, c1, s2 and c2 shadow all four, and inside
     * SubroutineVtoVIII a local s2 shadows one of them.
     */
    private static final double c1 = Math.cos(0.49011812455729165);
    private static final double s2 = Math.sin(2.946311254242652);
    private static final double c2 = Math.cos(2.946311254242652);

    /**
     * Maps the id onto the names array. For example, TITAN (155) gives index 5, "Titan (SVI)",
     * while -1 or any other id outside 150..157 gives the empty string.
     */
    public static String getSatelliteName(final int id) {
        if ((id >= MIMAS) && (id <= IAPETUS))
            return satNames[id - MIMAS];
        else
            return "";
    }

    /**
     * Returns the layout read by SaturnSatellitePositionJ1950. Index 0 is an angle, and p[0] -
     * p[2] is its distance from the node. Index 1 is the tilt in degrees, fixed at 1.563 here.
     * Index 2 is the node angle and index 3 the distance. Angles stay in degrees, and each trig
     * call multiplies by the degrees-to-radians factor.
     */
    private static double[] getMimasPosition(final double JDE) {
        double L, p, RM, C;
        // t1 counts days and t2 years from the epoch 2411093.0. W0 is built from its own separate
        // epoch shift.
        final double t1 = JDE - 2411093.0;
        final double t2 = t1 / 365.25;
        double W0 = (5.095*((JDE-2433282.423)/365.25+1950.0-1866.39))*0.017453292519943295;
        L = 127.64 + 381.994497*t1 - 43.57*Math.sin(W0) - 0.72*Math.sin(3*W0) - 0.02144*Math.sin(5*W0);
        p = 106.1 + 365.549*t2;
        double M = L - p;
        RM = M*0.017453292519943295;
        // C is the equation of centre, a sine series in the anomaly M, and u = L + C.
        C = 2.18287*Math.sin(RM) + 0.025988*Math.sin(2*RM) + 0.00043*Math.sin(3*RM);
        double u = L + C;
        double g = 54.5 - 365.072*t2;
        // The distance has the form constant / (1 + e·cos(M + C)). With the cosine at 1 it is
        // 3.06879 / 1.01905 ≈ 3.0114, its smallest value. With the cosine at -1 it is ≈ 3.1284.
        double psi = 3.06879 / (1.0+0.01905*Math.cos((M+C)*0.017453292519943295));
        return new double[] {u,1.563,g,psi};
    }

    /**
     * Follows the Mimas pattern, but the mean longitude is perturbed by the two slow angles W1 and
     * W2 instead of W0.
     */
    private static double[] getEnceladusPosition(final double JDE) {
        double L,p,RM,C;
        double t1 = JDE - 2411093.0;
        double t2 = t1 / 365.25;
        double W1 = (74.4 + 32.39*t2)*0.017453292519943295;
        double W2 = (134.3 + 92.62*t2)*0.017453292519943295;
        L = 200.317 + 262.7319002*t1 + 0.25667*Math.sin(W1) + 0.20883*Math.sin(W2);
        p = 309.107 + 123.44121*t2;
        double M = L - p;
        RM = M*0.017453292519943295;
        C = 0.55577*Math.sin(RM) + 0.00168*Math.sin(2*RM);
        double u = L + C;
        double g = 348.0 - 151.95*t2;
        double psi = 3.94118 / (1.0+0.00485*Math.cos((M+C)*0.017453292519943295));
        return new double[] {u,0.0262,g,psi};
    }

    /**
     * There is no equation of centre here. The distance is the fixed 4.880998 and index 0 is the
     * perturbed mean longitude itself, so the orbit is treated as a circle.
     */
    private static double[] getTethysPosition(double JDE) {
        double t1 = JDE - 2411093.0;
        double t2 = t1 / 365.25;
        double W0 = (5.095*((JDE-2433282.423)/365.25+1950.0-1866.39))*0.017453292519943295;
        double lm = 285.306 + 190.69791226*t1 + 2.063*Math.sin(W0) + 0.03409*Math.sin(3*W0) + 0.001015*Math.sin(5*W0);
        return new double[] {lm,1.0976,111.33-72.2441*t2,4.880998};
    }

    /**
     * Same structure as Enceladus, with the same W1 and W2 angles but different coefficients.
     */
    private static double[] getDionePosition(final double JDE) {
        double RM, C;
        double t1 = JDE - 2411093.0;
        double t2 = t1 / 365.25;
        double W1 = (74.4 + 32.39*t2)*0.017453292519943295;
        double W2 = (134.3 + 92.62*t2)*0.017453292519943295;
        double L = 254.712 + 131.53493193*t1 - 0.0215*Math.sin(W1) - 0.01733*Math.sin(W2);
        double p = 174.8 + 30.82*t2;
        double M = L - p;
        RM =  M*0.017453292519943295;
        C = 0.24717*Math.sin(RM) + 0.00033*Math.sin(2*RM);
        double u = L + C;
        double g = 232.0 - 30.27*t2;
        double psi = 6.24871 / (1.0+0.002157*Math.cos((M+C)*0.017453292519943295));
        return new double[] {u,0.0139,g,psi};
    }

    /**
     * Shared by Rhea, Titan, Hyperion and Iapetus. It takes eccentricity e, size a, mean longitude
     * L0, inclination incl, node omega and pericentre longitude p, all angles in degrees, and
     * returns the same four-element layout as the inner moons.
     */
    private static double[] SubroutineVtoVIII(double e, double a, double L0, double incl, double omega, double p) {
        // M is in radians here, unlike in the inner-moon methods, where M stays in degrees.
        double M = (L0-p)* 0.017453292519943295;
        double e2 = e*e;
        double e3 = e2*e;
        double e4 = e3*e;
        double e5 = e4*e;
        // s, s2 and s3 are the fourth- and fifth-order corrections to the series coefficients. The
        // local s2 hides the class field s2, which this method never reads.
        double s = 0.0520833333 * e5;
        double s2 = 0.458333333*e4;
        double s3 = 0.671875*e5;
        // Equation of centre in radians, a series in e up to e^5. With e = 0 every term vanishes
        // and C = 0.
        double C = (2*e-0.25*e3+s)*Math.sin(M) + (1.25*e2-s2)*Math.sin(2*M)
                      + (1.083333333*e3-s3)*Math.sin(3*M) + 1.072917*e4*Math.sin(4*M) + 1.142708*e5*Math.sin(5*M);
        // Distance is a(1 - e²) / (1 + e·cos(M + C)). With e = 0 it equals a.
        double r = (1-e2)*a / (1+Math.cos(M+C)*e);
        // g measures the node from the fixed 168.8112° equator node, which matches the angle
        // behind s2/c2.
        double g = omega-168.8112;
        double sing = Math.sin(g* 0.017453292519943295);
        double cosg = Math.cos(g* 0.017453292519943295);
        double sini = Math.sin(incl* 0.017453292519943295);
        double cosi = Math.cos(incl* 0.017453292519943295);
        // The values a1, a2, h and the atan2 calls re-express the orbit against the plane tilted
        // by the s1/c1 angle. gamma is the tilt to that plane, u is the node shift along it and
        // psi is the matching shift along the orbit. Example: incl = 0 and omega = 168.8112 give g
        // = 0, a1 = 0 and a2 = -s1. That yields gamma = 28.0817, u = 180 and h = -s1, so psi =
        // 180.
        double a1 = sini*sing;
        double a2 = c1*sini*cosg - s1*cosi;
        double gamma = 180.0/Math.PI*Math.asin(Math.sqrt(a1*a1 + a2*a2));
        double u = 180.0/Math.PI*Math.atan2(a1,a2);
        double h = c1*sini - s1*cosi*cosg;
        double psi = 180.0/Math.PI*Math.atan2(s1*sing,h);
        // Converts C to degrees and subtracts g and psi. This way lambda minus the returned node
        // (168.8112 + u) equals C + L0 - omega - psi. In the incl = 0 example, lambda = L0 + C and
        // the node is 348.8112.
        double lambda = 180.0/Math.PI*C + L0 + u - g - psi;
        return new double[] {lambda,gamma,168.8112+u,r};
    }

    /**
     * e and p come from adding two vectors, of lengths 0.000265 and 0.001, at angles p0 and W4. e
     * is the resultant length and p its direction in degrees. If the angles coincide, e =
     * 0.001265; if they are opposite, e = 0.000735.
     */
    private static double[] getRheaPosition(final double JDE) {
        double t1 = JDE - 2411093.0;
        double t2 = t1 / 365.25;
        double t5 = (JDE-2411368.0)/ 365.25;
        double W3 = (42.0 - 0.5118*t5)* 0.017453292519943295;
        double W4 = (276.59 + 0.5118*t5)* 0.017453292519943295;
        double sW3 = Math.sin(W3);
        double cW3 = Math.cos(W3);
        double sW4 = Math.sin(W4);
        double cW4 = Math.cos(W4);

        double p0 = (342.7 + 10.057*t2)* 0.017453292519943295;
        double s0 = Math.sin(p0);
        double c0 = Math.cos(p0);
        double a1 = 0.000265*s0 + 0.001*sW4;
        double a2 = 0.000265*c0 + 0.001*cW4;
        double e = Math.sqrt(a1*a1 + a2*a2);
        double p = 180.0/Math.PI*Math.atan2(a1,a2);
        // s0 and c0 are overwritten with the sine and cosine of N. The values for p0 are only
        // needed above, for a1 and a2.
        double N = (345.0-10.057*t2)* 0.017453292519943295;
        s0 = Math.sin(N);
        c0 = Math.cos(N);
        double L0 = 359.244 + 79.6900472*t1 + 0.086754*s0;
        double incl = 28.0362 + 0.346898*c0 + 0.0193*cW3;
        double omega = 168.8034 + 0.736936*s0 + 0.041*sW3;
        return SubroutineVtoVIII(e,8.725924,L0,incl,omega,p);
    }

    /**
     * om, g and e0 depend on each other, so the loop makes three fixed passes. It starts from g =
     * W4 - om0 - psi, and each pass recomputes om from g and then g and e0 from om. More or fewer
     * passes change the result.
     */
    private static double[] getTitanPosition(final double JDE) {
        final double t4 = JDE - 2411368.0;
        final double t5 = t4 / 365.25;
        final double t7 = (JDE-2415020.0)/ 36525.0;
        final double W3 = 42.0 - 0.5118*t5;
        final double W4 = 276.59 + 0.5118*t5;
        final double W5 = 267.2635 + 1222.1136*t7;
        final double W6 = 175.4762 + 1221.5515*t7;
        final double W7 = 2.4891 + 0.002435*t7;
        final double W8 = 113.35 - 0.2597*t7;
        final double sW3 = Math.sin(W3* 0.017453292519943295);
        final double cW3 = Math.cos(W3* 0.017453292519943295);
        final double sW7 = Math.sin(W7* 0.017453292519943295);
        final double cW7 = Math.cos(W7* 0.017453292519943295);

        double L = 261.1582 + 22.57697855*t4 + 0.074025*sW3;
        double i0 = 27.45141 + 0.295999*cW3;
        double om0 = 168.66925 + 0.628808*sW3;
        double e1 = 0.05589 - 0.000346*t7;
        double s3 = Math.sin(i0* 0.017453292519943295);
        double c3 = Math.cos(i0* 0.017453292519943295);
        double s4 = Math.sin((om0-W8)* 0.017453292519943295);
        double c4 = Math.cos((om0-W8)* 0.017453292519943295);
        double a1 = sW7*s4;
        double a2 = cW7*s3 - sW7*c3*c4;
        // sg0 and cg0 are the sine and cosine of 2·g0 (0.0349… is twice the degrees-to-radians
        // factor). The loop's periodic terms therefore vanish when g equals g0.
        double g0 = 102.8623;
        double sg0 = Math.sin(0.03490658503988659*g0);
        double cg0 = Math.cos(0.03490658503988659*g0);

        double psi = 180.0/Math.PI*Math.atan2(a1,a2);
        double s = Math.sqrt(a1*a1+a2*a2);
        double g = W4-om0- psi;

        double e0 = 0, om = 0;
        for (int i = 0; i <= 2; i++) {
           om = W4+0.37515*(Math.sin(0.03490658503988659*g)-sg0);
           g =  om-om0- psi;
           e0 = 0.029092 + 0.00019048*(Math.cos(0.03490658503988659*g)-cg0);
        }

        // q uses om from the last loop pass. s4 and c4 are reused for q here and for u below, so
        // their first meaning, om0 - W8, only feeds a1, a2, b1 and b2.
        double q = 2*(W5-om);
        double b1 = s3*s4;
        double b2 = cW7*s3*c4-sW7*c3;
        double theta = 180.0/Math.PI*Math.atan2(b1,b2)+ W8;
        s4 = Math.sin(q* 0.017453292519943295);
        c4 = Math.cos(q* 0.017453292519943295);

        // e and p get corrections in the doubled angle q. u and h then feed the mean-longitude
        // correction L0 and the incl and omega corrections, which are scaled by s, the length of
        // (a1, a2).
        double e = e0 + 0.002778797*e0*c4;
        double p = om+0.159215*s4;
        double u = 2*W5 - 2*theta + psi;
        double h = 0.9375*e0*e0*s4 + 0.1875*s*s*Math.sin(0.03490658503988659*(W5-theta));
        double L0 = L-0.254744*(Math.sin(W6* 0.017453292519943295)*e1 + 0.75*e1*e1*Math.sin(0.03490658503988659*W6) + h);
        s4 = Math.sin(u* 0.017453292519943295);
        c4 = Math.cos(u* 0.017453292519943295);
        double incl = i0 + 0.031843*s*c4;
        // The node correction is divided by s3 = sin(i0), which turns a displacement into an angle
        // along the node line.
        double omega = om0+0.031843*s*s4/s3;
        return SubroutineVtoVIII(e,20.216193,L0,incl,omega,p);
        }

    /**
     * Each of a, e, p, L0, incl and omega is a constant or slow term plus periodic terms in eta,
     * zeta, phi, chi and theta. Each sine and cosine is computed once and shared across these
     * expressions.
     */
    private static double[] getHyperionPosition(final double JDE) {
        final double t5 = (JDE-2411368.0)/ 365.25;
        final double t6 = JDE - 2415020.0;
        final double t7 = t6 / 36525.0;
        final double t8 = t6 / 365.25;
        final double t9 = (JDE-2442000.5)/ 365.25;
        final double W3 = 42.0 - 0.5118*t5;
        final double W5 = 267.2635 + 1222.1136*t7;
        final double sW3 = Math.sin(W3* 0.017453292519943295);
        final double cW3 = Math.cos(W3* 0.017453292519943295);
        double eta = 92.39 + 0.5621071*t6;
        double zeta = 148.19 - 19.18*t8;
        final double theta = 184.8 - 35.41*t9;
        final double as0 = 176.0 + 12.22*t8;
        final double bs0 = 8.0 + 24.44*t8;
        final double cs0 = bs0 + 5.0;
        double om = 69.898 - 18.67088*t8;
        double phi = 2*(om-W5);
        double chi = 94.9 - 2.292*t8;
        final double sineta = Math.sin(eta* 0.017453292519943295);
        final double coseta = Math.cos(eta* 0.017453292519943295);
        // 0.0349… and 0.0523… are two and three times the degrees-to-radians factor. They give the
        // 2η, 3η, 2ζ and 3ζ harmonics.
        final double sin2eta = Math.sin(0.03490658503988659*eta);
        final double sin3eta = Math.sin(0.05235987755982989*eta);
        final double sinphi = Math.sin(phi* 0.017453292519943295);
        final double cosphi = Math.cos(phi* 0.017453292519943295);
        final double sinchi = Math.sin(chi* 0.017453292519943295);
        final double coschi = Math.cos(chi* 0.017453292519943295);
        final double sinzeta = Math.sin(zeta* 0.017453292519943295);
        final double coszeta = Math.cos(zeta* 0.017453292519943295);
        final double sin2zeta = Math.sin(0.03490658503988659*zeta);
        final double cos2zeta = Math.cos(0.03490658503988659*zeta);
        final double sin3zeta = Math.sin(0.05235987755982989*zeta);
        final double cos3zeta = Math.cos(0.05235987755982989*zeta);
        // s3/c3 and s4/c4 hold the sum and difference angles zeta ± eta. They appear in a, e, p
        // and L0.
        final double s3 = Math.sin((zeta+eta)* 0.017453292519943295);
        final double c3 = Math.cos((zeta+eta)* 0.017453292519943295);
        final double s4 = Math.sin((zeta-eta)* 0.017453292519943295);
        final double c4 = Math.cos((zeta-eta)* 0.017453292519943295);
        double a = 24.50601 - 0.08686*coseta - 0.00166*c3 + 0.00175*c4;
        double e = 0.103458 - 0.004099*coseta - 0.000167*c3 + 0.000235*c4 + 0.02303*coszeta - 0.00212*cos2zeta + 0.000151*cos3zeta + 0.00013*cosphi;
        double p = 0.15648*sinchi + om - 0.4457*sineta - 0.2657*s3 - 0.3573*s4 - 12.872*sinzeta + 1.668*sin2zeta - 0.2419*sin3zeta - 0.07*sinphi;
        double L0 = 177.047 + 16.91993829*t6 + 0.15648*sinchi + 9.142*sineta + 0.007*sin2eta - 0.014*sin3eta
                        + 0.2275*s3 + 0.2112*s4 - 0.26*sinzeta - 0.0098*sin2zeta
                        - 0.013*Math.sin(as0* 0.017453292519943295) + 0.017*Math.sin(bs0* 0.017453292519943295) - 0.0303*sinphi;
        double incl = 27.3347 + 0.643486*coschi + 0.315*cW3 + 0.018*Math.cos(theta* 0.017453292519943295) - 0.018*Math.cos(cs0* 0.017453292519943295);
        double omega = 168.6812 + 1.40136*coschi + 0.68599*sW3 - 0.0392*Math.sin(cs0* 0.017453292519943295) + 0.0366*Math.sin((theta-7.5)* 0.017453292519943295);
        return SubroutineVtoVIII(e,a,L0,incl,omega,p);
        }

    /**
     * Uses two more epochs: t4 in days and t10 in days, with t11 in centuries. Mean longitude,
     * pericentre and node are built from several slow angles, then passed through
     * SubroutineVtoVIII with a size a that varies with u1 and u2.
     */
    private static double[] getIapetusPosition(final double JDE) {
        final double t4 = JDE - 2411368.0;
        final double t5 = t4 / 365.25;
        final double t7 = (JDE-2415020.0)/ 36525.0;
        final double t10 = JDE - 2409786.0;
        final double t11 = t10 / 36525.0;
        final double W4 = 276.59 + 0.5118*t5;
        final double W5 = 267.2635 + 1222.1136*t7;
        final double L = 261.1582 + 22.57697855*t4;
        double w1 = 91.796 + 0.562*t7;
        final double psi = 4.367 - 0.195*t7;
        final double theta = 146.819 - 3.198*t7;
        final double phi = 60.47 + 1.521*t7;
        final double phi0 = 205.055 - 2.091*t7;
        double e0 = 0.028298 + 0.001156*t11;
        double w0 = 352.91 + 11.71*t11;
        double mu = 76.3852 + 4.53795125*t10;
        // i0 and om0 come from util.poly3 with four coefficients evaluated at t11.
        final double i0 = util.poly3(18.4602, -0.9518, -0.072, 0.0054, t11);
        final double om0 = util.poly3(143.198, -3.919, 0.116, 0.008, t11);
        double l1 = (mu-w0)* 0.017453292519943295;
        double g = (w0-om0- psi)* 0.017453292519943295;
        double g1 = (w0-om0-phi)* 0.017453292519943295;
        double ls = (W5-w1)* 0.017453292519943295;
        double gs = (w1-theta)* 0.017453292519943295;
        final double lt = (L-W4)* 0.017453292519943295;
        double gt = (W4-phi0)* 0.017453292519943295;
        // u1 to u5 are radian combinations of the angles above. They are the arguments of the
        // periodic terms in a, e, w, L0 and incl.
        double u1 = 2*(l1+g-ls-gs);
        double u2 = l1+g1-lt-gt;
        double u3 = l1+2*(g-ls-gs);
        double u4 = lt+gt-g1;
        double u5 = 2*(ls+gs);
        // These locals hide the class fields of the same names. Within this method s1/c1 are the
        // sine and cosine of psi + u5, and s2/c2 those of phi + u2, not the equator orientation.
        double s1 = Math.sin(psi* 0.017453292519943295+u5);
        double c1 = Math.cos(psi* 0.017453292519943295+u5);
        double s2 = Math.sin(phi* 0.017453292519943295+u2);
        double c2 = Math.cos(phi* 0.017453292519943295+u2);
        double a = 58.935028 + 0.004638*Math.cos(u1) + 0.058222*Math.cos(u2);
        double e = e0 - 0.0014097*Math.cos(g1-gt) + 0.0003733*Math.cos(u5-2*g) + 0.000118*Math.cos(u3) + 0.0002408*Math.cos(l1) + 0.0002849*Math.cos(l1+u2) + 0.000619*Math.cos(u4);
        double w = 0.08077*Math.sin(g1-gt) + 0.02139*Math.sin(u5-2*g) - 0.00676*Math.sin(u3) + 0.0138*Math.sin(l1) + 0.01632*Math.sin(l1+u2) + 0.03547*Math.sin(u4);
        // The pericentre shifts from w0 by w / e0, where w is an offset term that has not yet been
        // divided by e0.
        double p = w0+w/e0;
        double L0 = mu - 0.04299*Math.sin(u2) - 0.00789*Math.sin(u1) - 0.06312*Math.sin(ls) - 0.00295*Math.sin(2*ls) - 0.02231*Math.sin(u5) + 0.0065*s1;
        double incl = 0.04204*c1 + i0 + 0.00235*Math.cos((L0+phi)* 0.017453292519943295+ g1+lt+gt) + 0.0036*c2;
        // w1 is reused. Its first value has already fed ls and gs. From here on it holds the node
        // offset that is divided by sin(i0) to give omega.
        w1 = 0.04204*s1 + 0.00235*Math.sin((L0+phi)* 0.017453292519943295+ g1+lt+gt) + 0.00358*s2;
        double omega = om0+w1/Math.sin(i0* 0.017453292519943295);
        return SubroutineVtoVIII(e,a,L0,incl,omega,p);
    }

    /**
     * Position of the Saturns' Moons (in the Equinox J1950)
     * @param id - bodyID
     * @param JDE - true dynamical time
     * @return - position in the Equinox J1950 (in units of Saturns' radii)
     */
    public static Rect SaturnSatellitePositionJ1950(int id, double JDE) {
        // Stays null, and is returned as null, for any id other than 150..157 or -1.
        Rect R=null;
        double[] p = null;
        if (((id >= MIMAS) && (id <= IAPETUS)) ||
        	(id==-1)) {
            // For id -1 no case matches and p stays null. The branch below never reads p in that
            // case.
            switch (id) {
                case MIMAS:
                    p = getMimasPosition(JDE);
                    break;
                case ENCELADUS:
                    p = getEnceladusPosition(JDE);
                    break;
                case TETHYS:
                    p = getTethysPosition(JDE);
                    break;
                case DIONE:
                    p = getDionePosition(JDE);
                    break;
                case RHEA:
                    p = getRheaPosition(JDE);
                    break;
                case TITAN:
                    p = getTitanPosition(JDE);
                    break;
                case HYPERION:
                    p = getHyperionPosition(JDE);
                    break;
                case IAPETUS:
                    p = getIapetusPosition(JDE);
                    break;
            }

            /* id == -1 stands for a fictitious satellite on Saturn's polar axis */
            double x, y, z;
            if (id != -1) {
            	// u is the angle from the node and w is the node measured from the fixed 168.8112°
            	// reference. The three products are the orbit-plane-to-reference rotation, scaled
            	// by the distance p[3], with p[1] as the tilt.
            	final double u = p[0] -p[2];
            	final double w = p[2] -168.8112;
            	final double sinu = Math.sin(u * 0.017453292519943295);
            	final double cosu = Math.cos(u * 0.017453292519943295);
            	final double sinw = Math.sin(w * 0.017453292519943295);
            	final double cosw = Math.cos(w * 0.017453292519943295);
            	final double sing = Math.sin(p[1] * 0.017453292519943295);
            	final double cosg = Math.cos(p[1] * 0.017453292519943295);
				
            	x = p[3]* (cosu*cosw - sinu*cosg*sinw);
            	y = p[3]* (sinu*cosw*cosg + cosu*sinw);
            	z = p[3]* (sinu*sing);
			} else {
            	// The polar point starts as the unit vector (0, 0, 1). After the two rotations
            	// below it lies along the tilted axis, and the projection code uses only its
            	// direction.
            	x = 0;
            	y = 0;
            	z = 1;
			}
			final double x1 = x;
            // Two fixed rotations: first about the x axis by the s1/c1 angle, then about the z
            // axis by the s2/c2 angle. The moons and the polar point go through the same pair.
            final double y1 = c1*y - s1*z;
            final double z1 = s1*y + c1*z;
            x = c2*x1 - s2*y1;
            y = s2*x1 + c2*y1;
            z = z1;
            R = new Rect(x,y,z);
            }
        return R;
    }

    /**
     * Position of the Saturns' Moons relative to Saturn, precessed to the ecliptic of date
     */
    public static Rect SaturnSatellitePosition(int id, double JDE) {
        Rect R=null, P;
        if (((id >= MIMAS) && (id <= IAPETUS)) ||
        	(id==-1)) {
            // The result is scaled by 1/2475.0 and then precessed from JD 2433282.5 to JDE. It
            // makes a round trip: ecliptic, to equatorial, precessed, back to ecliptic.
            Rect P2000 = SaturnSatellitePositionJ1950(id, JDE).Scale(1/2475.0);
            // The starting date is set before the conversion to equatorial, and JDE before the
            // conversion back. util is left set to JDE on return, which is the state later callers
            // see.
            PrecessionEqu.InitElements(2433282.5,JDE);
            util.InitTD(2433282.5,false);
            Equ E = new Ecl(P2000).toEqu();
            E = E.Precess();
            util.InitTD(JDE,false);
            P = E.toEcl().toRect();
            R = P;
        }
        return R;
    }

    /**
     * Position of the Saturns' Moons as seen from the observer
     * @param id - bodyID
     * @param JDE - true dynamical time
     * @param hSaturn - position of Saturn relative to the observer
     * @return - satellite coords relative to Saturn (in units of Saturns' radii)
     */
    public static Rect SaturnSatelliteGeocentricPosition(int id, double JDE, Polar hSaturn) {
        // LightTime grows in proportion to hSaturn.R. Both the moon and the polar point (id -1)
        // are evaluated at JDE - LightTime, so they describe the same instant.
        final double LightTime = 0.0057755183 * hSaturn.R;
        Rect SPos = SaturnSatellitePosition(id, JDE-LightTime);
        Rect FPos = SaturnSatellitePosition(-1, JDE-LightTime);
        // Only SPos is rescaled. FPos is used only for its direction, through atan2, so its length
        // does not matter.
        SPos = SPos.Scale(1/util.KMtoAU(0.001* util.ObjectEquatorialRadii[5]));
        // First rotates by L, then by B (radians, as Math.sin takes them). After both rotations, y
        // is the component along the (L, B) direction of hSaturn, and x and z span the plane
        // across it.
        double sinl = Math.sin(hSaturn.L);
        double cosl = Math.cos(hSaturn.L);
        double sinb = Math.sin(hSaturn.B);
        double cosb = Math.cos(hSaturn.B);
        double x = SPos.x*sinl - SPos.y*cosl;
        double y = SPos.x*cosl + SPos.y*sinl;
        double z = SPos.z;
        Rect SPos1 = new Rect(x,y,z);
        x = SPos1.x;
        y = SPos1.z*sinb + SPos1.y*cosb;
        z = SPos1.z*cosb - SPos1.y*sinb;
        Rect SPos2 = new Rect(x,y,z);
        x = FPos.x*sinl - FPos.y*cosl;
        y = FPos.x*cosl + FPos.y*sinl;
        z = FPos.z;
        Rect FPos1 = new Rect(x,y,z);
        x = FPos1.x;
        y = FPos1.z*sinb + FPos1.y*cosb;
        z = FPos1.z*cosb - FPos1.y*sinb;
        Rect FPos2 = new Rect(x,y,z);
        // D1 is the angle of the projected pole. Rotating by it puts the pole on +y. For the pole
        // itself, sind = fx/n and cosd = fz/n, so x becomes 0 and y becomes n. The line-of-sight
        // component moves into the output z.
        double D1 = Math.atan2(FPos2.x,FPos2.z);
        double sind = Math.sin(D1);
        double cosd = Math.cos(D1);
        x = SPos2.x*cosd - SPos2.z*sind;
        y = SPos2.x*sind + SPos2.z*cosd;
        z = SPos2.y;

        double K;
        // K is chosen per moon, with 1 for any other id. x is shifted by |z|·sqrt(1 - v²)/K, where
        // v is x over the distance from the centre.
        switch(id) {
            case MIMAS : K = 20947; break;
            case ENCELADUS : K = 23715; break;
            case TETHYS : K = 26382; break;
            case DIONE : K = 29876; break;
            case RHEA : K = 35313; break;
            case TITAN : K = 53800; break;
            case HYPERION : K = 59222; break;
            case IAPETUS : K = 91820; break;
            default : K = 1; break;
        }
        double v = x/Math.sqrt(x*x+y*y+z*z);
        x = x + Math.abs(z)*Math.sqrt(1-v*v)/K;
        // W = R / (R + z/2475.0) rescales x and y but not z. With R > 0, a point with z > 0 gets W
        // < 1 and a point with z < 0 gets W > 1.
        double W = hSaturn.R/(hSaturn.R + z/2475.0);
        return  new Rect(x*W,y*W,z);
    }

    /**
     * Repeats the projection of the geocentric version step for step but skips the K shift and the
     * W rescaling. The event searches use it for shadow positions.
     */
    public static Rect SaturnSatelliteHeliocentricPosition(int id, double JDE, Polar hSaturn) {
        final double LightTime = 0.0057755183 * hSaturn.R;
        Rect SPos = SaturnSatellitePosition(id, JDE-LightTime);
        Rect FPos = SaturnSatellitePosition(-1,JDE-LightTime);
        SPos = SPos.Scale(1/util.KMtoAU(0.001* util.ObjectEquatorialRadii[5]));
        double sinl = Math.sin(hSaturn.L);
        double cosl = Math.cos(hSaturn.L);
        double sinb = Math.sin(hSaturn.B);
        double cosb = Math.cos(hSaturn.B);
        double x = SPos.x*sinl - SPos.y*cosl;
        double y = SPos.x*cosl + SPos.y*sinl;
        double z = SPos.z;
        Rect SPos1 = new Rect(x,y,z);
        x = SPos1.x;
        y = SPos1.z*sinb + SPos1.y*cosb;
        z = SPos1.z*cosb - SPos1.y*sinb;
        Rect SPos2 = new Rect(x,y,z);
        x = FPos.x*sinl - FPos.y*cosl;
        y = FPos.x*cosl + FPos.y*sinl;
        z = FPos.z;
        Rect FPos1 = new Rect(x,y,z);
        x = FPos1.x;
        y = FPos1.z*sinb + FPos1.y*cosb;
        z = FPos1.z*cosb - FPos1.y*sinb;
        Rect FPos2 = new Rect(x,y,z);
        double D1 = Math.atan2(FPos2.x,FPos2.z);
        double sind = Math.sin(D1);
        double cosd = Math.cos(D1);
        x = SPos2.x*cosd - SPos2.z*sind;
        y = SPos2.x*sind + SPos2.z*cosd;
        z = SPos2.y;
        return new Rect(x,y,z);
        }

    /**
     * Returns {B, ra, ra·sin|B|, a, a·sin|B|}, with B in radians. The third and fifth entries are
     * the second sizes of the ring ellipse. B = 0 makes them zero, and |B| = 90° makes them equal
     * to ra and a.
     */
    public static double[] RingEllipse(double JDE, Polar hSaturn) {
        final double T = (JDE-2451545.0)/36525.0;
        final double incl = util.poly2(28.075216, -0.012998, 0.000004, T)* 0.017453292519943295;
        final double omega = util.poly2(169.50847, 1.394681, 0.000412, T)* 0.017453292519943295;
        // incl and omega are in radians here. B is the tilt of the ring plane seen along hSaturn's
        // (L, B) direction.
        double B = Math.asin(Math.sin(incl)*Math.cos(hSaturn.B)*Math.sin(hSaturn.L-omega) - Math.cos(incl)*Math.sin(hSaturn.B));
        double B0 = Math.sin(Math.abs(B));
        double ra = 6.25583/hSaturn.R;
        // a = ra divided by half of util.getObjectApparentDiameter(5, R), so a is ra in units of
        // that half-diameter.
        double a = 2*ra/util.getObjectApparentDiameter(5, hSaturn.R);
        return new double[] {B,ra,ra*B0,a,a*B0};
        }

    /**
     * Position of the Saturns' Moons as seen from the Earth
     * @param id - bodyID
     * @param TD - true dynamical time
     * @return - satellite coords relative to Saturn (in units of Saturns' radii)
     */
    public static Rect SaturnSatelliteGeocentricPosition(int id, double TD) {
        // Two passes. The first uses tau = 0. The second recomputes at TD - tau, with tau taken
        // from the first pass's distance, so delta reflects the delayed positions.
        Rect delta = new Rect();
        double tau = 0;
        for (int k=0; k<=1; k++) {
            util.InitTD(TD - tau, false);
            // Reads util.TD0 after InitTD. delta is the position from element set 5 minus the
            // position from set 2.
            final Rect ppos = util.PosFromElements(PltElements.getPltElements(5, util.TD0));
            final Rect epos = util.PosFromElements(PltElements.getPltElements(2,  util.TD0));
            delta = ppos.Sub(epos);
            tau = 0.0057755183 * delta.Value();
        }
        Ecl ecl = new Ecl(delta);
        // The three-argument method applies its own LightTime from ecl.R, subtracting it from TD,
        // not from TD - tau.
        return SaturnSatelliteGeocentricPosition(id,TD,ecl);
        }
    
    public static Rect SaturnSatelliteHeliocentricPosition(int id, double TD) {
        util.InitTD(TD, false);
        // Uses the set 5 position alone, measured from the origin of PosFromElements, as the
        // viewing direction for shadows.
        Ecl ecl = new Ecl(util.PosFromElements(PltElements.getPltElements(5, util.TD0)));
        return SaturnSatelliteHeliocentricPosition(id,TD,ecl);
        }
    
    /* ================ functions to compute transits, occultations and eclipses ================ */
    /* squared distance from Saturn's centre in the projection plane, and the z coordinate */
    private static double[] getDistanceFromCenterAndZ(Rect rect) {
        return new double[]{rect.x * rect.x + (1 * rect.y) * (1 * rect.y), rect.z};
        }
    /**
     * Next transit or occultation of the satellite starting between JD0 and JD1, or null
     */
    public static SatelliteEvent getNextTransitOrOccultation(int id, double JD0, double JD1) {
        double x;
        double TD = JD0;
        long nz;
        double TDI=0, TDE=0;
        boolean flagI = false, flagE = false;
        SatelliteEvent Event = null;
        final double step = 1*util.HOUR;
        if (TD >= JD1)
            return null;
        // r0 is reused as the first sample of the next window (r0 = r2 below). Each two-hour
        // window therefore costs only two new positions.
        double[] r0 = getDistanceFromCenterAndZ(SaturnSatelliteGeocentricPosition(id, TD));
        do  {
            double[] r1 = getDistanceFromCenterAndZ(SaturnSatelliteGeocentricPosition(id, TD + step));
            double[] r2 = getDistanceFromCenterAndZ(SaturnSatelliteGeocentricPosition(id, TD + 2 * step));
            // Subtracting 1 moves the threshold to the unit disk edge. The code reads q[4] as the
            // number of crossings and q[2], q[3] as offsets in steps from the middle sample. For
            // example, q[2] = -0.4 gives TD + 0.6 h.
            double[] q = util.quad(r0[0] - 1, r1[0] - 1, r2[0] - 1);
            nz = (long) q[4];
            if (nz == 1) {
                // A single crossing that starts inside the disk is an exit. flagE copies flagI, so
                // an exit seen before any ingress is dropped, for example when an event is already
                // running at JD0.
                if (r0[0] <= 1) {
                    TDE = TD + step + q[2] * step;
                    flagE = flagI;
                    }
                else {
                    TDI = TD + step + q[2] * step;
                    flagI = true;
                    }
                }
            // Two crossings in one window set both times at once and end the scan.
            if (nz==2) {
                TDI = TD + step + q[2] * step;
                TDE = TD + step + q[3] * step;
                flagI = true;
                flagE = true;
                }
            r0 = r2;
            TD = TD + 2 * step;
            // Returns null only when past JD1 with no ingress found. Once an ingress is found, the
            // scan runs past JD1 to reach its exit.
            if ((TD > JD1) && !flagI)
                { return null; }
        } while (!(flagE&&flagI));
        /* scan for TDI, TDE and their types to a precision of +- half a minute */
        if (!flagE || !flagI)
            { return null; }
        boolean flag;
        // If TDI is still outside, x = 1 and the loop steps forward until the point is inside.
        // Otherwise x = -1 and it steps back; flag is inverted, so it stops at the first sample
        // that is no longer inside.
        if (getDistanceFromCenterAndZ(SaturnSatelliteGeocentricPosition(id, TDI))[0] > 1)
            { x = 1; }
        else
            { x = -1; }
        do {
            TDI = TDI + x * util.MINUTE;
            if (getDistanceFromCenterAndZ(SaturnSatelliteGeocentricPosition(id, TDI))[0] < 1)
                { flag = true; }
            else
                { flag = false; }
            if (x == -1) {
                if (flag)
                    { flag = false; }
                else
                    { flag = true; }
                }
        } while (!(flag));
        // Backs off half a minute. Example: first inside after 3 forward minutes gives TDI + 2.5
        // min, midway between the last outside sample and the first inside sample.
        TDI = TDI - x * 0.5 * util.MINUTE;
        // TDE is refined the same way. Here it steps forward from inside until outside, or
        // backward until no longer outside.
        if (getDistanceFromCenterAndZ(SaturnSatelliteGeocentricPosition(id, TDE))[0] < 1)
            { x = 1; }
        else
            { x = -1; }
        do {
            TDE = TDE + x * util.MINUTE;
            r0 = getDistanceFromCenterAndZ(SaturnSatelliteGeocentricPosition(id, TDE));
            if (r0[0] > 1)
                { flag = true; }
            else
                { flag = false; }
            if (x == -1) {
                if (flag)
                    { flag = false; }
                else
                    { flag = true; }
                }
        } while (!(flag));
        TDE = TDE - x * 0.5 * util.MINUTE;
        // r0 still holds the last TDE sample. The sign of its z picks type 1 when z > 0 and type 0
        // otherwise.
        if (r0[1] > 0)
            { Event = new SatelliteEvent(1,id,TDI,TDE); }
        else
            { Event = new SatelliteEvent(0,id,TDI,TDE); }
        return Event;
        }
    /**
     * Next shadow transit or eclipse of the satellite starting between JD0 and JD1, or null
     */
    public static SatelliteEvent getNextShadowTransitOrEclipse(int id, double JD0, double JD1) {
        double x;
        double TD = JD0;
        long nz;
        double TDI=0, TDE=0;
        boolean flagI = false, flagE = false;
        SatelliteEvent Event = null;
        final double step = 1* util.HOUR;
        if (TD >= JD1)
            return null;
        // Same scan and refinement as getNextTransitOrOccultation, but on the heliocentric
        // projection, with types 2 and 3.
        double[] r0 = getDistanceFromCenterAndZ(SaturnSatelliteHeliocentricPosition(id, TD));
        do  {
            double[] r1 = getDistanceFromCenterAndZ(SaturnSatelliteHeliocentricPosition(id, TD + step));
            double[] r2 = getDistanceFromCenterAndZ(SaturnSatelliteHeliocentricPosition(id, TD + 2 * step));
            double[] q = util.quad(r0[0] - 1, r1[0] - 1, r2[0] - 1);
            nz = (long) q[4];
            if (nz == 1) {
                if (r0[0] <= 1) {
                    TDE = TD + step + q[2] * step;
                    flagE = flagI;
                    }
                else {
                    TDI = TD + step + q[2] * step;
                    flagI = true;
                    }
                }
            if (nz==2) {
                TDI = TD + step + q[2] * step;
                TDE = TD+step + q[3] * step;
                flagI = true;
                flagE = true;
                }
            r0 = r2;
            TD = TD + 2 * step;
            if ((TD > JD1) && !flagI)
                { return null; }
        } while (!(flagE&&flagI));
        /* scan for TDI, TDE and their types to a precision of +- half a minute */
        util.InitTD(TDI, false);
        final Rect ppos = util.PosFromElements(PltElements.getPltElements(5, util.TD0));
        final Rect epos = util.PosFromElements(PltElements.getPltElements(2,  util.TD0));
        final Ecl ecl = new Ecl(ppos.Sub(epos));
        final double LightTime = 0.0057755183 * ecl.R;
        if ((!flagE) || (!flagI))
            { return null; }
        boolean flag;
        if (getDistanceFromCenterAndZ(SaturnSatelliteHeliocentricPosition(id, TDI))[0] > 1)
            { x = 1; }
        else
            { x = -1; }
        do {
            TDI = TDI + x * util.MINUTE;
            if (getDistanceFromCenterAndZ(SaturnSatelliteHeliocentricPosition(id, TDI))[0] < 1)
                { flag = true; }
            else
                { flag = false; }
            if (x == -1) {
                if (flag)
                    { flag = false; }
                else
                    { flag = true; }
                }
        } while (!(flag));
        TDI = TDI - x * 0.5 * util.MINUTE;
        if (getDistanceFromCenterAndZ(SaturnSatelliteHeliocentricPosition(id, TDE))[0] < 1)
            { x = 1; }
        else
            { x = -1; }
        do {
            TDE = TDE + x * util.MINUTE;
            r0 = getDistanceFromCenterAndZ(SaturnSatelliteHeliocentricPosition(id, TDE));
            if (r0[0] > 1)
                { flag = true; }
            else
                { flag = false; }
            if (x == -1) {
                if (flag)
                    { flag = false; }
                else
                    { flag = true; }
                }
        } while (!(flag));
        TDE = TDE - x * 0.5 * util.MINUTE;
        // Both refined times are shifted by the same LightTime. The z sign of the last TDE sample
        // picks type 3 when z > 0 and type 2 otherwise.
        if (r0[1] > 0)
            { Event = new SatelliteEvent(3,id,TDI+LightTime,TDE+LightTime); }
        else
            { Event = new SatelliteEvent(2,id,TDI+LightTime,TDE+LightTime); }
        return  Event;
        }
    }
