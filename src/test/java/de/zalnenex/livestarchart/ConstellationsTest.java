/*
 * Tests of the Constellations lookups. WhatCns is checked with the J2000 positions of known stars,
 * including both parts of Serpens, both sides of RA 0h and both poles. The name lookups are
 * checked for Latin names and genitives. A last test feeds Init a synthetic list of stars, with
 * one missing, and checks the figure built for Orion.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import astronomy.Equ;
import astronomy.Observer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstellationsTest {

    private static String cnsAtJ2000(double raDeg, double decDeg) {
        // The position and the date are both taken at J2000, and the distance of 1.0 plays no part
        // in the lookup.
        return Constellations.WhatCns(new Equ(Math.toRadians(raDeg), Math.toRadians(decDeg), 1.0), 2451545.0);
    }

    @Test
    public void whatCnsFindsTheConstellationOfKnownStars() {
        assertEquals("Ori", cnsAtJ2000(88.7929, 7.4071));    // Betelgeuse
        assertEquals("UMi", cnsAtJ2000(37.9546, 89.2641));   // Polaris
        assertEquals("Ser", cnsAtJ2000(236.0670, 6.4256));   // Unukalhai, Serpens Caput
        assertEquals("Ser", cnsAtJ2000(275.3275, -2.8988));  // eta Serpentis, Serpens Cauda
        assertEquals("Psc", cnsAtJ2000(359.8279, 6.8633));   // omega Piscium, RA 23h59m
        assertEquals("And", cnsAtJ2000(2.0969, 29.0904));    // Alpheratz, RA 0h08m
        assertEquals("Oct", cnsAtJ2000(317.1954, -88.9565)); // sigma Octantis, around the pole
        assertEquals("", Constellations.WhatCns(null, 2451545.0));
    }

    @Test
    public void latinNamesAndGenitives() {
        assertEquals("Ursa Major", Constellations.getLongCnsName("UMa", true));
        assertEquals("Ursae Majoris", Constellations.getLongCnsName("UMa", false));
        // The lowercase abbreviation must resolve the same as "CVn".
        assertEquals("Canes Venatici", Constellations.getLongCnsName("cvn", true));
        assertEquals("Canum Venaticorum", Constellations.getLongCnsNameGen("CVn"));
        assertEquals("", Constellations.getLongCnsNameGen(null));
    }

    @Test
    public void initBuildsOrionsFigureFromTheStarsPresent() {
        // As StarFinder does: one slot per HR number, a CnsRefPos for each star in the database.
        // Here RA encodes the HR number; Mintaka (HR 1852) is missing.
        List<CnsRefPos> HRPos = new ArrayList<CnsRefPos>();
        for (int hr = 0; hr <= 9110; hr++)
            HRPos.add(hr == 0 || hr == 1852 ? null : new CnsRefPos(hr * 1e-4, 0.1));
        Constellations.Init(RuntimeEnvironment.getApplication(), HRPos);
        // Calculate fills each star's Position for the default observer; the loop below asserts it
        // is not null.
        Constellations.Calculate(new Observer());

        List<CnsRefPos> figure = Constellations.getConstellation("Ori").getFigure();
        StringBuilder runs = new StringBuilder();
        for (CnsRefPos rp : figure) {
            assertNotNull(rp.Position());
            runs.append(Math.round(rp.PJ2000().L * 1e4)).append(rp.isLineEndPos() ? "|" : " ");
        }
        // "|" ends a line of the figure. HR 1852 appears nowhere, so the figure is built without
        // the missing star, and HR 2061 appears in two separate lines.
        assertEquals("2135 2199 2124 2061 1948 2004 1713|1790 1879 2061|1790 1543 1552 1567 1601|1543 1544 1570|",
                runs.toString());
        // HR 2061 ends a line in the figure, yet its list entry still reports no line end.
        assertFalse(HRPos.get(2061).isLineEndPos()); // figure points are copies
    }
}
