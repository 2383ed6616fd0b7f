/*
 * Presents the Sun as a celestial object, using index 9 for its name, key and diameter lookups.
 * Its position is the negated heliocentric vector of body 2 at a time just before util.TD0, with
 * util.nutlo added to the longitude; the equatorial position derives from that.
 */
package de.zalnenex.livestarchart;

import astronomy.Ecl;
import astronomy.Equ;
import astronomy.Rect;
import astronomy.planets.Planets;
import astronomy.util;

public class Sun extends CelestialObject {

    public Sun() {}


    @Override
    public String getName() {
        return util.getObjectName(9);
    }


    @Override
    public String getKey() {
        String s="ID"+ Integer.toString(9);
        return s;
    }


    @Override
    public String getObjectType() {
        return Captions[5];
    }


    @Override
    public int getColor() { return SunColor; }


    @Override
    public double getVMag() {
        return -26.74;
    }


    @Override
    public String getShortInfo() {
        String s=super.getShortInfo() + String.format(" %s: %s",Captions[20], Formatting.fmtDimension(getDimension()));
        return s;
    }


    @Override
    public Equ getGEqu() {
        Equ e=getGEcl().toEqu();
        return e;
    }


    /**
     * Each call also passes the diameter for distance e.R to setDimension, so reading the position
     * refreshes the size.
     */
    public Ecl getGEcl() {
        Rect r=Planets.hEcl(util.TD0-0.005621090509585999,2);
        // Negation turns the body's heliocentric vector into the Sun's direction seen from that
        // body.
        r=r.Neg();
        Ecl e=new Ecl(r);
        e.L += util.nutlo;
        setDimension(util.getObjectApparentDiameter(9,e.R));
        return e;
    }

}
