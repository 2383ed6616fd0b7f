/*
 * Robolectric tests that start chart screens with real intents, let them draw, and check the
 * bitmap shown in R.id.Chart. Most tests build their extras from standardParameters, which
 * installs the databases and describes an observer near Munich at a fixed time; the HRD tests pass
 * star extras instead. drawnChart is the common check on each drawing, and several tests then
 * drive menu items, scrolls or the animation timer and compare the screen state or pixels before
 * and after. The orbit diagram is read from the application object, so its UT can be compared
 * across redraws.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import astronomy.JulianDay;
import astronomy.Observer;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Native graphics mode makes Canvas drawing produce real pixels, which drawnChart, earthAngle and
 * the analemma scan read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartScreensTest {

    /** What the object info screen hands on: the observer (east longitude is negative) and the time, 2026-06-21 12:00. */
    private static Bundle standardParameters(double latitude) throws IOException {
        LscUtils.installDatabases(RuntimeEnvironment.getApplication());
        // Only the latitude varies between tests: 48.14 for Munich, 0 for the analemma at the
        // equator and 78 for the polar day.
        Observer observer = new Observer(Math.toRadians(latitude), -Math.toRadians(11.58), 520, "Munich", "Europe/Berlin");
        return LscUtils.getStandardParameters(observer, 1, new JulianDay(2026, 5, 21, 12, 0, 0).getJD());
    }

    private static <T extends ChartActivity> ActivityController<T> start(Class<T> screen, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras);
        // setup() takes the activity through create, start, resume and becoming visible, so the
        // first chart is already drawn when the controller is returned.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The bitmap in R.id.Chart, checked to be of the view's size and not blank. */
    private static Bitmap drawnChart(ChartActivity screen) {
        ImageView view = screen.findViewById(R.id.Chart);
        Bitmap chart = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(view.getWidth(), chart.getWidth());
        assertEquals(view.getHeight(), chart.getHeight());
        // Every pixel is scanned, so this check grows with the view's size.
        Set<Integer> colours = new HashSet<>();
        for (int y = 0; y < chart.getHeight(); y++)
            for (int x = 0; x < chart.getWidth(); x++)
                colours.add(chart.getPixel(x, y));
        // More than 20 distinct colours rules out a blank or single-colour bitmap, but says
        // nothing about what was drawn.
        assertTrue(colours.size() > 20);
        return chart;
    }

    /** The extras an object info screen gives the HRD for a star. */
    private static Bundle star(double plx, double vmag, String spType, String name) {
        Bundle star = new Bundle();
        star.putDouble("Plx", plx);
        star.putDouble("Vmag", vmag);
        star.putString("SpType", spType);
        star.putString("Name", name);
        return star;
    }

    @Test
    public void hrdMarksTheStarAmongTheReferenceStars() {
        Bundle star = star(0.00655, 0.42, "M1", "Betelgeuse");
        HRDActivity screen = start(HRDActivity.class, star).get();
        drawnChart(screen);
        // Clearing leaves 1 item, the opened star, and restoring the references brings the count
        // back to 19. So 19 is 18 reference stars plus Betelgeuse, which then sits last at index
        // 18.
        assertEquals(19, screen.hrd.itemList.size());

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_hrd_clear));
        assertEquals(1, screen.hrd.itemList.size());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_hrd_reference));
        assertEquals(19, screen.hrd.itemList.size());
        assertEquals("Betelgeuse", screen.hrd.itemList.get(18).Name);

        // Up (ChartActivity) goes back to the main screen
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Robolectric records the intent of the started activity, so the target class can be
        // checked without the main screen running.
        assertEquals("de.zalnenex.livestarchart.MainActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hrdShowsAReferenceStarOnceWhenItIsOpenedForItAgain() {
        // 61 Cyg B, the last reference star, opened from its object info screen
        Bundle star = star(0.2859, 6.03, "K7", "61 Cyg B");
        ActivityController<HRDActivity> first = start(HRDActivity.class, star);
        first.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_hrd_reference));
        // The first screen is paused before the second one is started for the same star.
        first.pause();

        HRDActivity again = start(HRDActivity.class, star).get();
        int shown = 0;
        for (HRD.HRDItem item : again.hrd.itemList)
            if (item.Name.equals("61 Cyg B")) shown++;
        assertEquals(1, shown);
        // 18 is the reference list alone: 61 Cyg B is itself a reference star, so it shows once
        // and is not added a second time.
        assertEquals(18, again.hrd.itemList.size());
    }

    @Test
    public void riseSetGraphIsDrawn() throws IOException {
        drawnChart(start(RCSGraphActivity.class, standardParameters(48.14)).get());
    }

    @Test
    public void eveningAppearanceOfVenusIsDrawn() throws IOException {
        Bundle parameters = standardParameters(48.14);
        parameters.putInt("ID", 1);
        parameters.putInt("Mode", MVChart.MODESETTING);
        parameters.putInt("NumDaysAhead", 292);
        parameters.putInt("NumDaysBack", 292);
        // Marking the same JD as the chart's time puts the mark at the parameters' moment.
        parameters.putDouble("UTMark", parameters.getDouble("JD"));
        drawnChart(start(MVChartActivity.class, parameters).get());
    }

    @Test
    public void appearanceChartIsDrawnInThePolarDay() throws IOException {
        // at 78° north the Sun neither rises nor sets from May to July
        Bundle parameters = standardParameters(78);
        parameters.putInt("ID", 1);
        parameters.putInt("NumDaysAhead", 30);
        parameters.putInt("NumDaysBack", 30);
        drawnChart(start(MVChartActivity.class, parameters).get());
    }

    @Test
    public void orbitDiagramAnimationMovesThePlanets() throws Exception {
        Bundle parameters = standardParameters(48.14);
        parameters.putInt("ID", 2);
        ActivityController<OrbitDiagramActivity> controller = start(OrbitDiagramActivity.class, parameters);
        OrbitDiagramActivity screen = controller.get();
        // The diagram is held by the application, so the UT read here is the one the screen
        // animates and redraws.
        OrbitDiagram diagram = ((LSCApplication) screen.getApplication()).pod;
        double startUT = diagram.getUT();
        double earthBefore = earthAngle(drawnChart(screen));

        // The checks below expect the UT to move in whole steps of 8 days, which is 192 hours.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_animation_time_step_192));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_animfwd));
        // The sleep gives the real-time timer 300 ms to fire; idle() then runs whatever it posted
        // to the main looper before the animation is paused.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_animpause));
        double days = diagram.getUT() - startUT;
        // At least one step must have been taken, otherwise the angle check below would pass
        // trivially.
        assertTrue(days >= 8);
        assertEquals(0, days % 8, 1e-6);
        // about 0.95° a day in June
        assertEquals(0.95 * days, earthBefore - earthAngle(drawnChart(screen)), 2);

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_animreset));
        // Reset must restore the starting UT exactly, with no tolerance.
        assertEquals(startUT, diagram.getUT(), 0);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_smallbodies));
        assertEquals(SmallBodyActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        controller.pause(); // stops the real-time timer
    }

    /** Where the Earth's blue disc stands around the Sun in the chart's centre, in degrees. */
    private static double earthAngle(Bitmap chart) {
        // The raw sums of the offsets are enough, since atan2 needs only the direction and not the
        // mean. With no blue pixel the result is 0.
        double x = 0;
        double y = 0;
        for (int j = 0; j < chart.getHeight(); j++)
            for (int i = 0; i < chart.getWidth(); i++)
                if (chart.getPixel(i, j) == Color.BLUE) {
                    x += i - chart.getWidth() / 2.0;
                    y += j - chart.getHeight() / 2.0;
                }
        // Adding 360 before the remainder maps atan2's range of -180..180 to 0..360.
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    @Test
    public void analemmaMarkerFollowsASlowScroll() throws IOException {
        AnalemmaActivity screen = start(AnalemmaActivity.class, standardParameters(48.14)).get();
        Bitmap chart = drawnChart(screen);
        // The pixels are copied so the comparison still holds if the screen redraws into the same
        // bitmap object.
        Bitmap before = chart.copy(chart.getConfig(), false);
        // 2 px a step is 0.6 day, so ten steps move the marker by about six days
        for (int i = 0; i < 10; i++)
            screen.onScroll(null, null, 0, 2);
        assertFalse(before.sameAs(drawnChart(screen)));
    }

    @Test
    public void analemmaReachesTheTropics() throws IOException {
        // At the equator the culmination altitude is 90° plus the declination. The grid lines
        // between the ±20 minute lines lie at 70°..110°, every 10°.
        Bitmap chart = drawnChart(start(AnalemmaActivity.class, standardParameters(0)).get());
        int width = chart.getWidth();
        List<Integer> gridRows = new ArrayList<>();
        List<Integer> whiteRows = new ArrayList<>();
        List<Integer> yellowRows = new ArrayList<>();
        for (int y = 0; y < chart.getHeight(); y++) {
            int grey = 0;
            int white = 0;
            int yellow = 0;
            // Only the middle two thirds of each row are scanned, which leaves out the side
            // margins.
            for (int x = width / 6 + 1; x < width * 5 / 6; x++) {
                int p = chart.getPixel(x, y);
                int r = Color.red(p);
                // White is tested first and yellow only near the middle column, so a pixel is
                // counted in one class at most; grey needs nearly equal red, green and blue.
                if (r > 240 && Color.green(p) > 240 && Color.blue(p) > 240)
                    white++;
                else if (r > 90 && Math.abs(r - Color.green(p)) < 30 && Color.blue(p) < 60
                        && Math.abs(x - width / 2) < width / 9)
                    yellow++;
                else if (r > 30 && Math.abs(r - Color.green(p)) < 9 && Math.abs(r - Color.blue(p)) < 9)
                    grey++;
            }
            // A row counts as a horizontal grid line when grey covers more than 40% of the whole
            // width.
            if (grey > width * 0.4)
                gridRows.add(y);
            if (white > 0)
                whiteRows.add(y);
            if (yellow > width / 20)
                yellowRows.add(y);
        }
        double top = gridRows.get(0);
        double bottom = gridRows.get(gridRows.size() - 1);
        double zenith = (top + bottom) / 2;
        // The first and last grid rows are the 70° and 110° lines, 40° apart. For example, rows
        // 100 and 500 give a zenith at row 300 and 10 px per degree.
        double perDegree = (bottom - top) / 40;
        // the highest and lowest white dots within 27° of the zenith line (outside are the labels)
        whiteRows.removeIf(y -> Math.abs(y - zenith) > 27 * perDegree);
        // The highest dot lies 23.44° above the zenith line and the lowest 23.44° below, within
        // half a degree.
        assertEquals(23.44, (zenith - whiteRows.get(0)) / perDegree, 0.5);
        assertEquals(-23.44, (zenith - whiteRows.get(whiteRows.size() - 1)) / perDegree, 0.5);
        // the solstice lines (read from lsc_equinoxes_solstices) cross the middle at the extremes,
        // the equinox lines end before it
        assertEquals(whiteRows.get(0), yellowRows.get(0), 3);
        assertEquals(whiteRows.get(whiteRows.size() - 1), yellowRows.get(yellowRows.size() - 1), 3);
    }
}
