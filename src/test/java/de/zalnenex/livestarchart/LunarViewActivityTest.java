/*
 * Opens the lunar view the way the Moon's info row does: it runs a RowDataItem action from a host
 * activity and builds the screen from the intent that action started. With native graphics, the
 * drawn disc can be sampled, so one test compares the brightness of its two halves to check which
 * side is lit in each projection mode. Other tests follow the grid switch from the settings screen
 * back into the view, and check the menu's mode, phenomena and eclipse items and the date and time
 * dialog. The view is the LunarView held by the application, read after each step.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.widget.ImageView;
import astronomy.Observer;
import java.io.IOException;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LunarViewActivityTest {

    /** First quarter 2026-02-24 12:28 UT (lsc_lunar_events) and the morning of last quarter, 2026-03-11 05:00 UT. */
    private static final double FIRST_QUARTER = 2461096.019;
    private static final double LAST_QUARTER_MORNING = 2461110.7083;

    /** Opens the lunar view as the Moon's object info does: a RowDataItem with action 19 or 20. */
    private static LunarViewActivity open(int action, double jd) throws IOException {
        // The databases are installed before anything computes positions from them.
        LscUtils.installDatabases(RuntimeEnvironment.getApplication());
        // Observer takes radians with east longitude negative; Munich at 11.58° east becomes about
        // -0.2021 rad.
        Observer munich = new Observer(Math.toRadians(48.14), -Math.toRadians(11.58), 520, "Munich", "Europe/Berlin");
        Bundle parameters = LscUtils.getStandardParameters(munich, 1, jd);
        parameters.putInt("ID", 10);
        RowDataItem item = new RowDataItem("Moon");
        item.addAction(action, parameters);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs the item's first action on the host; this starts the lunar view without showing it,
        // so the started intent is taken from the host's shadow.
        item.executeAction(host, 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The lunar view is built from that intent, so its extras are the ones the real caller
        // passes.
        return Robolectric.buildActivity(LunarViewActivity.class, intent).setup().get();
    }

    /** Mean grey of the disc's left half minus that of its right half, in the drawn chart. */
    private static double leftMinusRight(LunarViewActivity screen) {
        // Reads the bitmap the screen placed in its chart view, not a new drawing.
        Bitmap chart = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.Chart)).getDrawable()).getBitmap();
        LunarView lv = ((LSCApplication) screen.getApplication()).lv;
        Point m = lv.getM();
        // Nine tenths of the radius keep the samples inside the disc's edge; a 100 px radius
        // samples 90 px.
        int r = lv.getRadius() * 9 / 10;
        double[] sum = new double[2];
        // Each pixel strictly inside the circle goes to the left or right sum; the centre column
        // is skipped so both halves get the same count.
        for (int y = m.y - r; y <= m.y + r; y++)
            for (int x = m.x - r; x <= m.x + r; x++)
                if (x != m.x && (x - m.x) * (x - m.x) + (y - m.y) * (y - m.y) < r * r)
                    sum[x < m.x ? 0 : 1] += Color.green(chart.getPixel(x, y));
        // Dividing by the area of half the disc gives a rough mean per pixel: for r = 90 that is
        // about 12723 pixels, so a threshold of 50 means the halves differ by about 50 grey levels
        // on average.
        return (sum[0] - sum[1]) / (Math.PI * r * r / 2);
    }

    @Test
    public void litHalfFacesTheSunInBothModes() throws IOException {
        // The action chosen sets the view's mode; the test passes no mode of its own.
        LunarViewActivity geocentric = open(RowDataItem.ACTION_LUNARPROJECTION_GEOCENTRIC, FIRST_QUARTER);
        assertEquals(LunarView.MODEGEOCENTRIC, ((LSCApplication) geocentric.getApplication()).lv.getMode());
        // first quarter: the Sun is west, on the right of the equatorial view
        assertTrue(leftMinusRight(geocentric) < -50);

        LunarViewActivity topocentric = open(RowDataItem.ACTION_LUNARPROJECTION_TOPOCENTRIC, LAST_QUARTER_MORNING);
        assertEquals(LunarView.MODETOPOCENTRIC, ((LSCApplication) topocentric.getApplication()).lv.getMode());
        // last quarter before sunrise, the Moon low in the south: the Sun is east, on the left
        assertTrue(leftMinusRight(topocentric) > 50);
    }

    @Test
    public void gridSwitchedOffInTheSettingsReachesTheView() throws IOException {
        LunarViewActivity screen = open(RowDataItem.ACTION_LUNARPROJECTION_GEOCENTRIC, FIRST_QUARTER);
        LunarView lv = ((LSCApplication) screen.getApplication()).lv;
        assertTrue(lv.isShowGrid());

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_lunarview_settings));
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The settings screen is started for a result with request code 7.
        assertEquals(7, started.requestCode);
        LunarViewSettingsActivity settings = Robolectric.buildActivity(LunarViewSettingsActivity.class, started.intent).setup().get();
        CheckBoxPreference grid = (CheckBoxPreference) settings.findPreference("lunarViewShowGrid");
        assertTrue(grid.isChecked());
        grid.setChecked(false);
        // The checkbox has already written its preference, so finishing only closes the screen.
        settings.finish();

        // Even a cancelled result makes the screen read the grid setting again, so the switch
        // reaches the view without RESULT_OK.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(lv.isShowGrid());
    }

    @Test
    public void menuReachesPhenomenaEclipsesAndModes() throws IOException {
        LunarViewActivity screen = open(RowDataItem.ACTION_LUNARPROJECTION_GEOCENTRIC, FIRST_QUARTER);
        LunarView lv = ((LSCApplication) screen.getApplication()).lv;
        // The mode change acts on the shared LunarView at once.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_lunarview_modetopocentric));
        assertEquals(LunarView.MODETOPOCENTRIC, lv.getMode());

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_lunar_phenomena));
        Intent phenomena = shadowOf(screen).getNextStartedActivity();
        assertEquals(LunarPhenomenaActivity.class.getName(), phenomena.getComponent().getClassName());
        // The phenomena list starts at the year of the view's date.
        assertEquals(2026, phenomena.getIntExtra("yearStart", 0));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_lunar_eclipses));
        Intent eclipses = shadowOf(screen).getNextStartedActivity();
        assertEquals(EclipseActivity.class.getName(), eclipses.getComponent().getClassName());
        // The defaults given are the opposite of the expected values, so a missing extra fails the
        // test.
        assertTrue(eclipses.getBooleanExtra("showTotalLunar", false));
        assertFalse(eclipses.getBooleanExtra("showTotalSolar", true));
    }

    @Test
    public void dateAndTimeDialogSetsBothThePickedDateAndTime() throws IOException {
        // Action 20, passed as a plain number, also opens the view.
        LunarViewActivity screen = open(20, FIRST_QUARTER);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_setdatetime));
        // The picked time is local: 06:00 in Berlin is 05:00 UT on that day, the moment of
        // LAST_QUARTER_MORNING.
        ListScreens.pickDateAndTime(2026, Calendar.MARCH, 11, 6, 0);

        // Both date and time must take effect: 1e-4 day is about 8.6 s, far less than an hour.
        assertEquals(LAST_QUARTER_MORNING, screen.jd.getJD(), 1e-4);
    }
}
