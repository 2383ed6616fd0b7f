/*
 * Tests MainActivity's live mode with Robolectric's shadow sensor manager and an accelerometer and
 * magnetometer added per test. The helper hold() turns a device orientation, given as its three
 * axes in east, north and up coordinates, into the gravity and magnetic readings of that
 * orientation. Each test then checks the chart centre of the shared StarFinder, the sensor
 * listener registration, the compass calibration hint, or the observer after location fixes. The
 * last part covers the permission request, the simulated Sydney fix and switching location back to
 * Berlin. The reversal-index class cdqr is also tested directly with four readings.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;
import astronomy.Observer;
import astronomy.Polar;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveModeTest {

    /**
     * Built anew for each test instance. The two sensors are registered with the shadow manager in
     * setUp.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    /** Berlin on a January night, in the trial period, with the device's two sensors. */
    @Before
    public void berlinInJanuary() {
        // The setup covers installation day zero and Berlin at 23:30 local time.
        MainScreen.installedDaysAgo(0);
        MainScreen.berlinAt("2026-01-15 23:30:00");
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(magnetometer);
    }

    /** Berlin's magnetic declination now, east of true north (about 5°). */
    private final double declination = Math.toRadians(new GeomagneticField(52.52f, 13.40f, 0, System.currentTimeMillis()).getDeclination());

    /**
     * Sends what the sensors read when the device's x, y and z axes point along the given world
     * vectors (east, north, up): gravity's reaction (if withGravity), then a field of 20 µT towards
     * magnetic north, the declination east of true north, and 45 µT down.
     */
    private void hold(double[] x, double[] y, double[] z, boolean withGravity) {
        // A reading along a device axis is the dot product of the world vector with that axis. The
        // reaction to gravity points up at 9.81, and the field has 20 µT horizontally along (sin
        // d, cos d) in east and north, plus 45 µT downwards. Example: a z axis pointing straight
        // up gives g = 9.81 and m = -45.
        double[][] axes = {x, y, z};
        float[] g = new float[3], m = new float[3];
        for (int i = 0; i < 3; i++) {
            g[i] = (float) (9.81 * axes[i][2]);
            m[i] = (float) (20 * (Math.sin(declination) * axes[i][0] + Math.cos(declination) * axes[i][1]) - 45 * axes[i][2]);
        }
        // Without gravity, only the magnetometer reading is sent.
        if (withGravity)
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, g).build());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, m).build());
    }

    /**
     * The sine and cosine of 30°.
     */
    private static final double S30 = 0.5, C30 = Math.sqrt(0.75);

    /** Asserts the chart's centre: azimuth from south, altitude, in degrees. */
    private static void assertCenter(StarFinder sf, double az, double alt) {
        Polar c = sf.getCenter();
        // IEEEremainder brings L into -180° to 180°. In these tests 0 is south and -90 is east,
        // checked to within 0.01°.
        assertEquals(az, Math.toDegrees(Math.IEEEremainder(c.L, 2 * Math.PI)), 0.01);
        assertEquals(alt, Math.toDegrees(c.B), 0.01);
    }

    @Test
    public void liveModeCentresTheChartWhereTheBackOfTheDevicePointsAndPauseStopsTheSensors() {
        // The controller is kept so the test can pause and resume the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        StarFinder sf = ((LSCApplication) activity.getApplication()).sf;
        shadowOf(activity).clickMenuItem(R.id.action_livemode);

        // the back (-z) points south, 30° up; the top edge leans north, the right edge points west
        hold(new double[] {-1, 0, 0}, new double[] {0, S30, C30}, new double[] {0, C30, -S30}, true);
        // The back is -z = (0, -C30, S30), pointing south and 30° up. That gives azimuth 0 and
        // altitude 30.
        assertCenter(sf, 0, 30);
        // a search keeps the view and points the way (find mode 0)
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.Chart)).getMenu();
        activity.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("Sirius", true);
        assertCenter(sf, 0, 30);
        assertEquals("Sirius", sf.infoObject.getName());

        // Pausing unregisters every listener and resuming registers them again. Switching live
        // mode off also leaves none registered.
        controller.pause();
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        controller.resume();
        assertFalse(shadowOf(sensorManager).getListeners().isEmpty());
        shadowOf(activity).clickMenuItem(R.id.action_livemode);
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }

    @Test
    public void pointingAxisXCentresTheChartWhereTheDevicesXAxisPoints() {
        // Committed before the activity is built, so live mode uses the x axis instead of the
        // back.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pointingAxis", "X").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_livemode);

        // x points east, 30° up; y points north
        hold(new double[] {C30, 0, S30}, new double[] {0, 1, 0}, new double[] {-S30, 0, C30}, true);
        // x = (C30, 0, S30) points east and 30° up, so the centre is at azimuth -90 and altitude
        // 30.
        assertCenter(((LSCApplication) activity.getApplication()).sf, -90, 30);
    }

    @Test
    public void magneticNorthTheDeclinationEastOfTrueNorthGivesTheTrueAzimuth() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_livemode);

        // upright, the back points true east (the right edge south), where the compass reads about 85°
        hold(new double[] {0, -1, 0}, new double[] {0, 0, 1}, new double[] {-1, 0, 0}, true);
        assertCenter(((LSCApplication) activity.getApplication()).sf, -90, 0);
    }

    @Test
    public void unsteadyCompassAsksForCalibrationOnceAsTheMenuItemDoes() {
        // Damping "0" is stored before start, so the swings below reach the readings undamped.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sensorDamping", "0").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu item shows the hint directly. Dismissing it and resetting the shadow makes the
        // later getLatestAlertDialog return null until a new hint appears.
        shadowOf(activity).clickMenuItem(R.id.action_compass_calibration);
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.compass_calibration_desc),
                ((TextView) hint.findViewById(android.R.id.message)).getText().toString());
        hint.dismiss();
        ShadowAlertDialog.reset();

        shadowOf(activity).clickMenuItem(R.id.action_livemode);
        // the back turning 30° east and west of south by turns, upright on the one side and
        // leaning 5° back on the other; each swing gives four readings
        hold(new double[] {-C30, -S30, 0}, new double[] {0, 0, 1}, new double[] {-S30, C30, 0}, true);
        // Sixty-two swings follow the first hold, and the sixty-third produces the hint.
        for (int i = 0; i < 62; i++)
            swing();
        // four series of 50 readings tell no quality yet, the fifth does
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        swing();
        assertEquals(activity.getString(R.string.compass_calibration_desc),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * The sine and cosine of the 5° backward lean.
     */
    private static final double S5 = Math.sin(Math.toRadians(5)), C5 = Math.cos(Math.toRadians(5));

    private void swing() {
        // The back points 30° west of south with the device upright.
        hold(new double[] {-C30, S30, 0}, new double[] {0, 0, 1}, new double[] {S30, C30, 0}, true);
        // The back points 30° east of south, raised 5°, so the tilt changes between the two halves
        // of each swing.
        hold(new double[] {-C30, -S30, 0}, new double[] {-S5 * S30, S5 * C30, C5}, new double[] {-C5 * S30, C5 * C30, -S5}, true);
    }

    @Test
    public void readingsWithPitchAndRollUnchangedAddNothingToTheReversalIndex() {
        cdqr quality = new cdqr();
        quality.setEnabled(true);
        // With four values per series, the four add calls below make one series.
        quality.setValuesPerSeries(4);
        // 10° per degree of tilt twice, one reversal; the last reading turns 2° with the tilt unchanged
        quality.add(10, 0, 0);
        quality.add(20, 1, 0);
        quality.add(10, 2, 0);
        quality.add(12, 2, 0);
        // Between the first three readings the heading turns 10° for each degree of tilt, twice,
        // which adds up to 20. The final 2° turn, made at an unchanged tilt, adds nothing.
        assertEquals(20, quality.getLastRI());
    }

    @Test
    public void deviceLocationAsksForPermissionThenEachFixMovesTheObserverAndOffReturnsToBerlin() {
        // Stored before start as false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("allowGeocoding", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StarFinder sf = ((LSCApplication) activity.getApplication()).sf;
        shadowOf(activity).clickMenuItem(R.id.action_reallocation);
        // The first click only asks for fine location, so the observer stays Berlin.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("Berlin", sf.getObserver().getPlace());

        // The permissions are granted in the shadow application, then the result is delivered
        // directly with request code 13.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(13, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Sends a Sydney fix on every enabled provider, stamped with the current time.
        for (String provider : lm.getProviders(true)) {
            Location fix = new Location(provider);
            fix.setLatitude(-33.87);
            fix.setLongitude(151.21);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(fix);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Observer observer = sf.getObserver();
        assertEquals(-33.87, Math.toDegrees(observer.getGeoLatitude()), 1e-6);
        // The observer keeps longitude west-positive, so 151.21° east reads -151.21.
        assertEquals(-151.21, Math.toDegrees(observer.getGeoLongitude()), 1e-6); // west positive
        assertEquals(TimeZone.getDefault().getID(), observer.getTimeZoneID());

        // A second click switches device location off, and the observer returns to Berlin.
        shadowOf(activity).clickMenuItem(R.id.action_reallocation);
        assertEquals("Berlin", sf.getObserver().getPlace());
    }
}
