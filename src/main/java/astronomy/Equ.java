package astronomy;

import java.util.Locale;

/**
 * Sky position in equatorial coordinates
 */
public class Equ extends Polar {
    public Equ() {
    }

    /**
     * @param L – Right ascension in radians
     * @param B – Declination in radians
     * @param R – Distance
     */
    public Equ(double L, double B, double R) {
        super(L, B, R);
    }

    /**
     * @param rect – corresponding rectangular coordinates
     */
    public Equ(Rect rect) {
        // Only the polar form of rect is used. The fields are overwritten after the default Polar
        // constructor has run.
        Polar p = rect.toPolar();
        this.L = p.L;
        this.B = p.B;
        this.R = p.R;
    }

    /**
     * Conversion to ecliptic coordinates
     */
    public Ecl toEcl() {
        double[] E = util.EquToEcl(this.L, this.B);
        return new Ecl(E[0], E[1], this.R);
    }

    /**
     * @param observer – observer
     * @return Corresponding position on the horizon
     */
    public Hor toHor(Observer observer) {
        double[] E = util.EquToHor(this.L, this.B, observer);
        return new Hor(E[0], E[1], this.R);
    }

    /**
     * @return Coordinates corrected for precession
     */
    public Equ Precess() {
        double[] eq = PrecessionEqu.Precess(this.L, this.B);
        return new Equ(eq[0], eq[1], this.R);
    }

    /**
     * Transforms coordinates to the equinox of date
     *
     * @return Corresponding apparent position (affected by nutation, aberration ...)
     */
    public Equ ToApparent() {
        double dRA, dDEC;
        double sL = Math.sin(this.L);
        double cL = Math.cos(this.L);
        double sB = Math.sin(this.B);
        double cB = Math.cos(this.B);
        // tB is the tangent of the declination. At ±90° cB is 0, so tB and the divisions by cB
        // below do not give finite values.
        double tB = sB / cB;

        // Nutation
        dRA = (util.coseps + util.sineps * sL * tB) * util.nutlo - cL * tB * util.nutob;
        dDEC = util.sineps * cL * util.nutlo + util.nutob * sL;

        // Aberration
        double T = (util.TD0 - 2451545.0) / 36525;
        double e = util.EccEarth(T);
        double Le = util.PeriEarth(T);
        double Ls = util.L0Sun(T) + util.EoCSun(T);
        double sLe = Math.sin(Le);
        double cLe = Math.cos(Le);
        double sLs = Math.sin(Ls);
        double cLs = Math.cos(Ls);

        // Constant of aberration in radians
        double Kg = 9.936508497454117e-05;
        // The eccentricity-scaled constant weights the terms that use Earth's perihelion longitude
        // Le.
        double Ke = e * Kg;

        double teps = util.sineps / util.coseps;
        double t = teps * cB - sL * sB;
        dRA += -Kg * (cL * cLs * util.coseps + sL * sLs) / cB + Ke * (cL * cLe * util.coseps + sL * sLe) / cB;
        dDEC += -Kg * (util.coseps * cLs * t + cL * sB * sLs) + Ke * (util.coseps * cLe * t + cL * sB * sLe);

        // Both corrections are added to the input angles without wrapping, and the distance is
        // kept unchanged.
        return new Equ(this.L + dRA, this.B + dDEC, this.R);
    }

    /**
     * Corrects equatorial coordinates for the parallax by moving the origin to the observer's position
     *
     * @param observer – observer
     * @return parallax-corrected position
     */
    public Equ CorrectedForParallax(Observer observer) {
        // The subtraction is done in rectangular form. The Rect constructor converts the result
        // back, so R becomes the distance from the observer.
        return new Equ(this.toRect().Sub(observer.getEquPos()));
    }

    @Override
    public final String toString(Locale locale) {
        Angle RA = Angle.fromRadians(this.L);
        Angle DEC = Angle.fromRadians(this.B);
        return RA.toHMSString(locale, 3) + ", " + DEC.toDMSString(locale, 3) + ", " + Double.toString(this.R);
    }
}
