/*
 * Starts the main star chart screen with Berlin and a fixed time already placed in the
 * preferences, as a jump from another screen leaves them, then checks what the chart shows and
 * records. Tests read the StarFinder kept by the application and project objects with its own
 * private methods through reflection, so that a pixel of the drawn bitmap can be matched to a
 * star. The install age set before each start decides whether the trial dialog appears. Other
 * tests cover centring on a named object, the object-info button, dragging the chart and what
 * pausing saves.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;
import astronomy.Polar;
import java.lang.reflect.Method;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Shared application context, used for database paths and default preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Berlin on a January night, as a jump from another screen leaves it (RowDataItem's keys). */
    @Before
    public void berlinInJanuary() {
        MainScreen.berlinAt("2026-01-15 23:30:00");
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** StarFinder's own projection of an object onto its last chart: {x, y}. */
    private static float[] chartXY(StarFinder sf, CelestialObject co) throws Exception {
        // Reflection is needed because both methods are private; one gives horizon coordinates,
        // the other turns them into chart pixels.
        Method hor = StarFinder.class.getDeclaredMethod("getObjectHorizonCoordinates", CelestialObject.class);
        Method toXY = StarFinder.class.getDeclaredMethod("toXY", Polar.class, double.class);
        hor.setAccessible(true);
        toXY.setAccessible(true);
        // Pixels per radian across the larger side: 480 px over a 90° field gives about 305.6
        // px/rad.
        double scale = Math.max(sf.width, sf.height) / Math.toRadians(sf.getFieldOfView());
        return (float[]) toXY.invoke(sf, hor.invoke(sf, co), scale);
    }

    @Test
    public void freshStartInstallsDatabasesAndDrawsSiriusWhereProjected() throws Exception {
        // Installed today, so no trial dialog is expected.
        MainScreen.installedDaysAgo(0);
        MainActivity activity = start();

        // The first start installs both the catalogue database and the user database.
        assertTrue(app.getDatabasePath("lsc.db3").exists());
        assertTrue(app.getDatabasePath("lsc_user.db3").exists());
        assertNull(ShadowDialog.getLatestDialog());
        StarFinder sf = ((LSCApplication) activity.getApplication()).sf;
        assertEquals("Berlin", sf.getObserver().getPlace());
        assertEquals(2461056.4375, sf.getUT(), 1e-6); // 23:30 in Berlin is 22:30 UT
        ImageView chart = activity.findViewById(R.id.Chart);
        Bitmap bm = ((BitmapDrawable) chart.getDrawable()).getBitmap();
        // The bitmap is as wide as the view, so chart coordinates map straight to bitmap pixels.
        assertEquals(chart.getWidth(), bm.getWidth());

        float[] xy = chartXY(sf, sf.find("Sirius", 2));
        // Sirius must fall inside the chart before its pixel is read.
        assertTrue(xy[0] > 0 && xy[0] < bm.getWidth() && xy[1] > 0 && xy[1] < bm.getHeight());
        int pixel = bm.getPixel(Math.round(xy[0]), Math.round(xy[1]));
        // A near-white pixel, with every channel above 200, shows a star was drawn there; the hex
        // value serves as the failure message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200);
    }

    @Test
    public void centerToObjectCentresTheChartOnSiriusAndObjectInfoTellsAboutIt() throws Exception {
        MainScreen.installedDaysAgo(3);
        // commit rather than apply, so the value is written before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("centerToObject", "Sirius").commit();
        MainActivity activity = start();

        StarFinder sf = ((LSCApplication) activity.getApplication()).sf;
        float[] xy = chartXY(sf, sf.find("Sirius", 2));
        // Centred to within 1 px on each axis.
        assertEquals(sf.width / 2, xy[0], 1);
        assertEquals(sf.height / 2, xy[1], 1);
        // The preference is emptied after use, so the next start does not centre again.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("centerToObject", null));

        // the object-info button tells about the object of the info panel, Sirius in the centre
        activity.findViewById(R.id.objectInfoButton).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(ObjectInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("FS", info.getStringExtra("Type"));
        // The extras identify the object by the keys Type and HR and carry the chart's time and
        // observer.
        assertEquals(2491, info.getIntExtra("HR", 0));
        assertEquals(sf.getUT(), info.getDoubleExtra("JD", 0), 1e-9);
        assertEquals("Berlin", info.getStringExtra("observer.Place"));
    }

    @Test
    public void dragPansTheChartAndPauseSavesTimeAndPlace() {
        MainScreen.installedDaysAgo(1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        StarFinder sf = ((LSCApplication) controller.get().getApplication()).sf;
        // Azimuth 0 on the horizon gives a known starting centre.
        sf.setCenterRad(0, 0);
        long t = SystemClock.uptimeMillis();
        // Each event comes 20 ms after the last one; x runs from 200 to 100 at y 300, a 100 px
        // drag to the left.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 200}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}})
            controller.get().dispatchTouchEvent(MotionEvent.obtain(t, t += 20, e[0], e[1], 300, 0));
        // 100 px to the left turns the view 100 px / scale to the right, on the horizon
        double scale = Math.max(sf.width, sf.height) / Math.toRadians(sf.getFieldOfView());
        // At 305.6 px/rad, for example, 100 px moves the centre about 0.327 rad.
        assertEquals(100 / scale, sf.getCenter().L, 1e-9);
        // A level drag leaves the altitude unchanged.
        assertEquals(0, sf.getCenter().B, 1e-9);

        // Pausing writes the chart's time, mode and place to the default preferences.
        controller.pause();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The time is saved as the same local string it started with, and real-time mode stays
        // off.
        assertEquals("2026-01-15 23:30:00", prefs.getString("UT", ""));
        assertFalse(prefs.getBoolean("realTimeMode", true));
        assertEquals("Europe/Berlin", prefs.getString("observer.TimeZoneID", ""));
    }

    @Test
    public void endedTrialShowsTheDialogWhoseButtonOpensTheStorePage() {
        // Fourteen days after install the trial has ended here, so the upgrade dialog shows on
        // start.
        MainScreen.installedDaysAgo(14);
        MainActivity activity = start();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.trial_period_has_ended),
                ((TextView) dialog.findViewById(R.id.tvUpgrade)).getText().toString());
        // The button opens the app's store page through a view intent.
        dialog.findViewById(R.id.buttonUpgrade).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=de.zalnenex.livestarchart", store.getDataString());
    }
}
