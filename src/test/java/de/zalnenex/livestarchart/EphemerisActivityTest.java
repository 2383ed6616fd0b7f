/*
 * Tests EphemerisActivity and the Ephemeris calculator for Berlin at 2461161.5, which is
 * 2026-05-01 0h UT. The cases are: the settings dialog reached from a row action, regrouping by
 * body, bodies surviving a recreation, a mode that is not calculated, and the Moon row's lunar
 * view link. Extras come from LscUtils.getStandardParameters plus an 11-slot "bodies" array, where
 * slot 9 gives the Sun and slot 10 the Moon in these tests.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Spinner;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class EphemerisActivityTest {

    /**
     * Each test starts from freshly installed databases.
     */
    @Before
    public void install() throws Exception {
        LscUtils.installDatabases(RuntimeEnvironment.getApplication());
    }

    @Test
    public void sunAtAChosenDate() {
        // the ephemeris action as a row starts it: the settings dialog first, for the Sun alone
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle parameters = LscUtils.getStandardParameters(ListScreens.BERLIN, 1, 2461161.5); // 2026-05-01 0h UT
        boolean[] bodies = new boolean[11];
        bodies[9] = true;
        parameters.putBooleanArray("bodies", bodies);
        RowDataItem row = new RowDataItem("Sun");
        // The row gets action 15 with these parameters. Running it on the plain host activity must
        // open an EphemerisSettingsDialog, or the cast below fails.
        row.addAction(15, parameters);
        row.executeAction(host);
        EphemerisSettingsDialog dialog = (EphemerisSettingsDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerMode)).setSelection(3); // geocentric, equatorial
        // Lets the spinner's selection callback run before OK is pressed, so the chosen mode
        // reaches the extras.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.buttonOK).performClick();
        // The dialog starts the screen through the host. The extras of that recorded intent are
        // used to start the real screen, with its calculation run inline.
        EphemerisActivity activity = ListScreens.start(EphemerisActivity.class,
                shadowOf(host).getNextStartedActivity().getExtras());

        assertEquals("Geocentric, equatorial", activity.getActionBar().getTitle());
        Map<String, List<String>> byTime = ListScreens.shown(activity);
        // One group, keyed by Berlin local time. 0h UT is 02:00 in summer time (UT+2).
        assertEquals("[2026-05-01 02:00]", byTime.keySet().toString());
        // npm astronomy-engine, Equator(Sun, 2026-05-01 0h UT, of date, aberration): RA 2h 32.90m, Dec +15° 00.9'
        String sun = byTime.get("2026-05-01 02:00").get(1);
        // Row 1 of that group is compared by prefix only, so columns after the declination do not
        // affect the test.
        assertTrue(sun, sun.startsWith("► Sun | 2h 32.9m | 15° 01’ | "));

        shadowOf(activity).clickMenuItem(R.id.action_group_by_body);
        shadowOf(Looper.getMainLooper()).idle();
        // After regrouping by body, the group key is "Sun", and its row 1 holds the same text with
        // the time in place of the name.
        assertEquals(sun.replace("Sun", "2026-05-01 02:00"), ListScreens.shown(activity).get("Sun").get(1));
    }

    @Test
    public void chosenBodiesOutliveTheRecreationThatTheLandscapeRequestBrings() {
        // the Sun and the Moon, as the eclipse screen asks for them
        Bundle extras = LscUtils.getStandardParameters(ListScreens.BERLIN, 1, 2461161.5);
        boolean[] bodies = new boolean[11];
        bodies[9] = bodies[10] = true;
        extras.putBooleanArray("bodies", bodies);
        extras.putInt("mode", 6);
        extras.putInt("stepsA", 0);
        // This test builds the activity itself instead of through ListScreens.start, so it sets
        // the inline executor on its own.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // recreate() destroys and rebuilds the activity after setup. The two chosen bodies must
        // still be there after the rebuild.
        EphemerisActivity activity = Robolectric.buildActivity(EphemerisActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EphemerisActivity.class).putExtras(extras)).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[Sun, Moon]", ListScreens.shown(activity).keySet().toString());
    }

    @Test
    public void aModeThatNothingCalculatesFailsAndKeepsTheResults() {
        Ephemeris ephemeris = new Ephemeris(RuntimeEnvironment.getApplication());
        ephemeris.addBody(9);
        ephemeris.addTCLItem(2461161.5);
        ephemeris.setMode(Ephemeris.MODE_GEOCENTRIC_POSITION_EQU);
        // The Sun at one time in the geocentric equatorial mode returns 0.
        assertEquals(0, ephemeris.Calculate());
        ephemeris.setMode(Ephemeris.MODE_TOPOCENTRIC_POSITION_ECL);
        // The topocentric ecliptic mode returns -3. Data from the previous run stays: one entry.
        assertEquals(-3, ephemeris.Calculate());
        assertEquals(1, ephemeris.getData().size());
    }

    @Test
    public void moonRowOfATopocentricListByTimeOpensTheTopocentricLunarView() {
        Bundle extras = LscUtils.getStandardParameters(ListScreens.BERLIN, 1, 2461161.5);
        boolean[] bodies = new boolean[11];
        bodies[10] = true;
        extras.putBooleanArray("bodies", bodies);
        extras.putInt("mode", 6);
        extras.putInt("stepsA", 0);
        // These extras, with "grouping" set to 2, give the list by time that the test name refers
        // to.
        extras.putInt("grouping", 2);
        EphemerisActivity activity = ListScreens.start(EphemerisActivity.class, extras);

        RowDataItem moon = null;
        // Finds the Moon row in the first group by its first text. If no row matches, moon stays
        // null and the next line throws.
        for (RowDataItem row : activity.listDataChild.get(activity.listDataHeader.get(0)))
            if (row.getTextCount() > 0 && row.getText(0).equals("Moon")) moon = row;
        List<RowDataItem.Action> actions = moon.getActions();
        // The lunar projection action is expected to be the last one in the row's list.
        int i = actions.size() - 1;
        assertEquals(activity.getString(R.string.lunar_projection), actions.get(i).caption);
        moon.executeAction(activity, i);
        Intent lunarView = shadowOf(activity).getNextStartedActivity();
        assertEquals(LunarViewActivity.class.getName(), lunarView.getComponent().getClassName());
        // Mode 1 is what the test name calls the topocentric lunar view.
        assertEquals(1, lunarView.getIntExtra("mode", -1));
    }
}
