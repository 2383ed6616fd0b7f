/*
 * Draws the Jupiter satellites chart at a fixed UT and locates each Galilean moon by colour on the
 * middle row. It checks the moon's side against the x coordinate JupiterSatellites gives, both
 * with and without east-west mirroring. A second test checks that scrolling shifts the time
 * linearly and alike in both directions.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import astronomy.DeltaT;
import astronomy.JupiterSatellites;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SatellitesChartTest {
    /** 2024-01-09 12:00 UT: Io and Europa east of Jupiter, Ganymede and Callisto west, all off the disc. */
    private static final double UT = 2460319.0;

    /** Mean column of the pixels in the row that have the colour, or -1. */
    private static int findColumn(Bitmap bm, int row, int color) {
        // A pixel matches when each channel differs from the colour by less than 48. The result is
        // the integer mean of the matching columns, so matches at columns 10 and 13 give 11.
        int sum = 0, count = 0;
        for (int col = 0; col < bm.getWidth(); col++) {
            int p = bm.getPixel(col, row);
            if (Math.abs(Color.red(p) - Color.red(color)) < 48 && Math.abs(Color.green(p) - Color.green(color)) < 48
                    && Math.abs(Color.blue(p) - Color.blue(color)) < 48) {
                // The sum is an int; at a bitmap's width it stays far from overflow.
                sum += col;
                count++;
            }
        }
        return count == 0 ? -1 : sum / count;
    }

    @Test
    public void drawsEachGalileanMoonOnTheSideItsPositionGives() {
        SatellitesChart chart = new SatellitesChart(RuntimeEnvironment.getApplication());
        chart.setUT(UT);
        // Colours pair with moons by index: colors[k] belongs to JupiterSatellites.IO + k.
        int[] colors = {Color.YELLOW, Color.RED, Color.GREEN, Color.CYAN};
        for (boolean mirrorEW : new boolean[] {false, true}) {
            chart.setMirrorEW(mirrorEW);
            Bitmap bm = chart.getChart();
            for (int k = 0; k < 4; k++) {
                // Positions are computed in dynamical time, so UT goes through DeltaT.UTToTD
                // first.
                double x = JupiterSatellites.JupiterSatelliteGeocentricPosition(JupiterSatellites.IO + k, DeltaT.UTToTD(UT)).getX();
                // The UT is on the middle row; +x is west, drawn to the right unless mirrored.
                int col = findColumn(bm, bm.getHeight() / 2, colors[k]);
                assertTrue("moon " + k + " not found", col >= 0);
                // A moon is right of centre exactly when x is positive without mirroring or
                // negative with it; a column of exactly width/2 counts as left.
                assertEquals("moon " + k, (x > 0) != mirrorEW, col > bm.getWidth() / 2);
            }
        }
    }

    @Test
    public void scrollingMovesTheTimeByTheDraggedShareOfTheRange() {
        SatellitesChart chart = new SatellitesChart(RuntimeEnvironment.getApplication());
        chart.setUT(UT);
        chart.moveUp(100);
        double later = chart.getUT();
        assertTrue(later > UT);
        chart.moveDown(200);
        // moveUp(100) moves the time later by some d, and moveDown(200) must then land at UT − d,
        // so twice the drag gives twice the shift in the opposite direction.
        assertEquals(UT - (later - UT), chart.getUT(), 1e-9);
    }
}
