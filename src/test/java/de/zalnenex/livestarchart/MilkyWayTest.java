package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import astronomy.Hor;
import astronomy.Observer;
import astronomy.PrecessionEqu;
import astronomy.util;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MilkyWayTest {

    @Test
    public void finderFindsTheMilkyWayByItsNames() {
        Locale locale = Locale.getDefault();
        try {
            // A German chart names it "Milchstraße"; the default name and "galactic center" still find it.
            Locale.setDefault(Locale.GERMAN);
            MilkyWay mw = new MilkyWay();
            List<CelestialObject> objects = Arrays.asList(new LMC(), new Coalsack(), mw);
            assertSame(mw, Finder.findObject(objects, "Milky Way"));
            assertSame(mw, Finder.findObject(objects, "galactic center"));
            assertSame(mw, Finder.findObject(objects, "milchstra\u00dfe"));
            // the key under which ObjectInfoActivity files it as a favorite
            assertSame(mw, Finder.findObject(objects, mw.getKey()));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void outlineGivesClosedPolylinesAroundTheSky() {
        // As StarFinder.setUT: time, precession, then each object's horizontal position and the
        // horizontal outline that getChart draws line by line.
        double ut = 2460482.5; // 2024-06-21 0h UT
        util.InitUT(ut, true);
        PrecessionEqu.InitElementsJ2000(util.TD0);
        Observer observer = new Observer(Math.toRadians(-30), 0, 0, 10, 1010, "", "UTC");
        MilkyWay mw = new MilkyWay();
        Hor centre = mw.getGEqu().toHor(observer).CorrectedForRefraction(observer);
        mw.toHor(observer);

        assertTrue(centre.B > Math.toRadians(80)); // the galactic centre culminates near the zenith
        assertEquals(mw.getCns(), Constellations.WhatCns(mw.getGEqu(), util.TD0));
        assertEquals(mw.P2000.size(), mw.hPositions.size());
        for (int line = 0; line < mw.getNumLines(); line++) {
            Hor first = mw.hPositions.get(mw.getStartIdx(line));
            Hor last = mw.hPositions.get(mw.getStopIdx(line));
            assertEquals(first.L, last.L, 1e-12);
            assertEquals(first.B, last.B, 1e-12);
            // The band's two edges go once around the celestial pole, the dark patches inside it do not.
            double turn = 0;
            for (int i = mw.getStartIdx(line); i < mw.getStopIdx(line); i++)
                turn += Math.IEEEremainder(mw.P2000.get(i + 1).L - mw.P2000.get(i).L, 2 * Math.PI);
            assertEquals(line < 2 ? 2 * Math.PI : 0, Math.abs(turn), 1e-9);
        }
    }

    /** StarFinder draws the outline in the Milky Way's colour when showMilkyway is on, and not otherwise. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chartDrawsTheOutlineWhenShown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LscUtils.installDatabases(app);
        StarFinder sf = new StarFinder(app);
        sf.setObserverAndUT(new Observer(Math.toRadians(-30), 0, 0, 10, 1010, "", "UTC"), 2460482.5);
        sf.setCenterDeg(0, 60);
        int shown = outlinePixels(sf.getChart(400, 400));
        sf.setShowMilkyway(false);
        int hidden = outlinePixels(sf.getChart(400, 400));
        assertTrue(shown > 1000); // the outline, not only its label
        assertEquals(0, hidden);
    }

    /** Pixels of the Milky Way's hue and saturation (its antialiased hairlines are lighter or darker). */
    private static int outlinePixels(Bitmap chart) {
        float[] mw = new float[3], hsv = new float[3];
        Color.colorToHSV(CelestialObject.MilkywayColor, mw);
        int n = 0;
        for (int x = 0; x < chart.getWidth(); x++)
            for (int y = 0; y < chart.getHeight(); y++) {
                Color.colorToHSV(chart.getPixel(x, y), hsv);
                if ((Math.abs(hsv[0] - mw[0]) < 8) && (Math.abs(hsv[1] - mw[1]) < 0.1)) n++;
            }
        return n;
    }
}
