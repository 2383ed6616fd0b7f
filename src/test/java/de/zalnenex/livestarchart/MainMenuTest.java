/*
 * Exercises every item in the main screen's options menu on a chart started in Berlin at a fixed
 * time. The tests check the screen each item starts and the extras it passes, the dialogs some
 * items open instead, and that the choices made come back into the StarFinder. Items that start a
 * screen for a result are followed all the way: the chart pauses, the other screen runs and
 * returns, the shadow delivers the result, and the chart resumes. The order of calls in a test
 * matters, since intents are taken one at a time from the shadow's queue and each select builds a
 * fresh menu.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import astronomy.Observer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's menu: the screens it starts with their extras, the settings screen and the
 * dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can pause and resume the same screen it started.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The application's chart model; settings, dialog choices and returned places are checked on
     * it.
     */
    private StarFinder sf;

    /** Berlin on a January night, within the trial period (as MainActivityTest). */
    @Before
    public void startInBerlin() {
        // Installed today, so no trial dialog covers the menu.
        MainScreen.installedDaysAgo(0);
        MainScreen.berlinAt("2026-01-15 23:30:00");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        sf = ((LSCApplication) main.getApplication()).sf;
    }

    /** Chooses the item from the screen's options menu; returns the screen it started, or null. */
    private Intent select(int id) {
        // A PopupMenu supplies an empty Menu for the screen to inflate into; each call builds a
        // new one.
        Menu menu = new PopupMenu(main, main.findViewById(R.id.Chart)).getMenu();
        main.onCreateOptionsMenu(menu);
        // The screen itself must handle the item rather than pass it on.
        assertTrue(main.onOptionsItemSelected(menu.findItem(id)));
        // Takes the oldest started intent not yet read, so an unread earlier start would be
        // returned first.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Returns from a screen started for a result: the chart pauses, gets the result and resumes. */
    private ShadowActivity.IntentForResult startedForResult(int id, Class<?> screen, int requestCode) {
        select(id);
        // The request code is what tells onActivityResult which screen returned.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // Pausing here does what leaving the chart for another screen does; the caller then
        // delivers the result and resumes.
        controller.pause();
        return started;
    }

    @Test
    public void eventsItemStartsEventsActivityForTheComingNight() {
        Intent events = select(R.id.action_events);
        assertEquals(EventsActivity.class.getName(), events.getComponent().getClassName());
        // 23:30 in Berlin, 22:30 UT; the screen searches this day and the next
        assertEquals(2461056.4375, events.getDoubleExtra("jdStart", 0), 1e-9);
        // The end comes exactly one day after the start.
        assertEquals(2461057.4375, events.getDoubleExtra("jdEnd", 0), 1e-9);
        assertEquals("Europe/Berlin", events.getStringExtra("observer.TimeZoneID"));
    }

    @Test
    public void gridModeAndLimitingMagnitudeSetInTheSettingsReachTheChart() {
        // Before the change: a horizontal grid and magnitude 4.6.
        assertEquals(StarFinder.GRIDMODE_HOR, sf.getGridMode());
        assertEquals(4.6, sf.getLimitMag(), 1e-6);
        ShadowActivity.IntentForResult started = startedForResult(R.id.action_settings, SettingsActivity.class, LscUtils.RQ_SETTINGS);
        // Built from the intent the chart sent, as the system would start it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();

        ((ListPreference) settings.findPreference("gridMode")).setValue("1");
        // the limiting magnitude through its dialog, opened from the list
        Preference limitMag = settings.findPreference("limitMag");
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        // The preference's row is found by identity and clicked through the preference screen,
        // which opens its dialog as a tap would.
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) == limitMag) settings.getPreferenceScreen().onItemClick(list, null, i, i);
        // The dialog exists only after that click.
        Dialog dialog = ((LimitMagPreferenceDialog) limitMag).getDialog();
        ((SeekBar) dialog.findViewById(R.id.sbLimitMag)).setProgress(70);
        // Progress 70 gives 5.01, shown rounded as "mag 5.0".
        assertEquals("mag 5.0", ((TextView) dialog.findViewById(R.id.tvLimitMag)).getText().toString());
        // OK stores the value; finish only closes the settings screen.
        dialog.findViewById(R.id.buttonOK).performClick();
        settings.finish();

        // The result is cancelled and carries no data, yet both settings reach the chart once it
        // resumes, so they are read from preferences.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        // The value "1" selects the equatorial grid.
        assertEquals(StarFinder.GRIDMODE_EQU, sf.getGridMode());
        assertEquals(5.01, sf.getLimitMag(), 1e-6);
    }

    @Test
    public void eachOtherItemStartsItsScreenWithTheExtrasItReads() {
        // The times passed to the other screens are checked against the chart's current UT.
        double jd = sf.getUT();
        Intent favorites = select(R.id.action_favorites);
        assertEquals(FavoritesActivity.class.getName(), favorites.getComponent().getClassName());
        assertEquals(jd, favorites.getDoubleExtra("JD", 0), 1e-9);
        Intent rcsTable = select(R.id.action_rcs_table);
        assertEquals(RCSTableActivity.class.getName(), rcsTable.getComponent().getClassName());
        // The table covers the ten days after the chart's time.
        assertEquals(jd + 10, rcsTable.getDoubleExtra("jdEnd", 0), 1e-9);
        assertEquals(RCSGraphActivity.class.getName(), select(R.id.action_rcs_graph).getComponent().getClassName());
        assertEquals(PlanetaryPhenomenaActivity.class.getName(), select(R.id.action_planetary_phenomena).getComponent().getClassName());
        assertEquals(EquSolActivity.class.getName(), select(R.id.action_equinoxes_and_solstices).getComponent().getClassName());
        // The lunar projection opens in topocentric mode.
        assertEquals(LunarView.MODETOPOCENTRIC, select(R.id.action_lunar_projection).getIntExtra("mode", -1));
        assertEquals("Berlin", select(R.id.action_eclipses).getStringExtra("observer.Place"));
        Intent orbits = select(R.id.action_orbit_diagram);
        assertEquals(OrbitDiagramActivity.class.getName(), orbits.getComponent().getClassName());
        assertTrue(orbits.hasExtra("RealTimeMode"));
        select(R.id.action_ephemerides);
        // Ephemerides opens a settings dialog on the chart instead of starting a screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof EphemerisSettingsDialog);

        // Locations: asks for the location permission first; the place chosen there becomes the
        // chart's observer, also in device-location mode
        select(R.id.action_locations);
        // Without the permission, the item asks for it instead of opening the list.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        // Granting the permission lets the later selections go through.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        select(R.id.action_reallocation);
        ObserverList places = new ObserverList(app);
        places.add(new Observer(Math.toRadians(35.68), -Math.toRadians(139.69), 0, "Tokyo", "Asia/Tokyo"));
        // Tokyo is stored so that the list has a place below the current-location row, at row 1.
        places.saveList();
        ShadowActivity.IntentForResult started = startedForResult(R.id.action_locations, LocationActivity.class, LscUtils.RQ_LOCATION);
        LocationActivity locations = Robolectric.buildActivity(LocationActivity.class, started.intent).setup().get();
        ((ListView) locations.findViewById(R.id.lvLocations)).performItemClick(null, 1, 1);
        // The list's own result intent is handed back as the one the chart receives.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(locations).getResultIntent());
        controller.resume();
        // Tokyo replaces Berlin as the observer while the instant stays the same, even in
        // device-location mode.
        assertEquals("Tokyo", sf.getObserver().getPlace());
        assertEquals(jd, sf.getUT(), 1e-9);

        // dialogs: limiting magnitude, night mode, legend, about with the changelog
        select(R.id.action_lm);
        Dialog lm = ShadowDialog.getLatestDialog();
        ((SeekBar) lm.findViewById(R.id.sbLimitMag)).setProgress(0);
        lm.findViewById(R.id.buttonOK).performClick();
        // Progress 0 gives the lowest magnitude, 2.0.
        assertEquals(2.0, sf.getLimitMag(), 1e-6);
        select(R.id.action_nightmode);
        // After one selection, night mode is on.
        assertTrue(sf.isNightMode());
        select(R.id.action_legend);
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imgLegend)).getDrawable());
        select(R.id.action_about);
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.tvVersionName);
        assertEquals("Version 1.0", version.getText().toString());
        // Tapping the version opens the changelog in a text screen.
        version.performClick();
        Intent changelog = shadowOf(main).getNextStartedActivity();
        assertEquals(TextViewActivity.class.getName(), changelog.getComponent().getClassName());
        assertTrue(changelog.getStringExtra("Text").contains("Version 1.0"));

        // both kept for the next start
        assertEquals(2.0f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("limitMag", 0), 1e-6);
        // Night mode and the last magnitude are written to the default preferences, not only held
        // by the chart.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("nightMode", false));
    }
}
