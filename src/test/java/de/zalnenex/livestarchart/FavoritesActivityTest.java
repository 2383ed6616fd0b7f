/*
 * Tests FavoritesActivity for Berlin on the night of 2026-01-15, with Sirius stored as a favorite.
 * The cases are: a star above the horizon, a stored minimum altitude, hiding fixed stars, the
 * daytime message, the date and time dialogs, and a pause and resume during the calculation. The
 * application's StarFinder is set before each test, as MainActivity would set it.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    /** 2026-01-15 22:30 UT, 23:30 at Berlin. */
    private static final double NIGHT = 2461056.4375;

    /** The program's StarFinder, built as MainActivity builds it, for Berlin that night. */
    @Before
    public void starFinder() throws Exception {
        // The shared StarFinder on the application is replaced before any screen starts, so every
        // test begins from the same observer and time.
        LSCApplication app = (LSCApplication) RuntimeEnvironment.getApplication();
        LscUtils.installDatabases(app);
        app.sf = new StarFinder(app.getApplicationContext());
        app.sf.setObserverAndUT(ListScreens.BERLIN, NIGHT);
    }

    private static FavoritesActivity favoritesAt(double jd) {
        // Sirius, under the key its object info screen stores
        new UserDatabaseHandler(RuntimeEnvironment.getApplication()).addFavorite("SAO151881");
        return ListScreens.start(FavoritesActivity.class, LscUtils.getStandardParameters(ListScreens.BERLIN, 1, jd));
    }

    @Test
    public void favoriteStarAboveTheHorizonIsListed() {
        Map<String, List<String>> favorites = ListScreens.shown(favoritesAt(NIGHT));

        // Sirius culminates at Berlin near midnight in mid-January, 20.8 degrees high.
        List<String> sirius = favorites.get("Sirius;Star");
        assertTrue(favorites.keySet().toString(), sirius != null);
        // 20° 39’ is Sirius's altitude as shown at 23:30 local time, near its culmination.
        assertTrue(sirius.toString(), sirius.contains("Altitude | 20° 39’") && sirius.contains("Constellation | Canis Major"));
    }

    @Test
    public void storedVisibilityParametersApplyToTheFirstList() {
        // Committed before the screen starts, so the first calculation already uses a minimum
        // altitude of 25°. That drops Sirius, at about 20.7°, and leaves the two planets.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putFloat("favoritesMinAltObject", 25).commit();

        assertEquals("[Jupiter;Planet, Uranus;Planet]", ListScreens.shown(favoritesAt(NIGHT)).keySet().toString());
    }

    @Test
    public void typeDialogHidesFixedStars() {
        FavoritesActivity activity = favoritesAt(NIGHT);
        shadowOf(activity).clickMenuItem(R.id.action_settypes);
        Dialog types = ShadowDialog.getLatestDialog();
        ((CheckBox) types.findViewById(R.id.checkBox2)).setChecked(false);
        types.findViewById(R.id.buttonOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[Jupiter;Planet, Uranus;Planet]", ListScreens.shown(activity).keySet().toString());
    }

    @Test
    public void noneAtDaytimeSaysSo() {
        // NIGHT - 0.4375 is 2461056.0, which is 2026-01-15 12:00 UT or 13:00 CET, in daylight. The
        // message contains the place name "Berlin".
        FavoritesActivity activity = favoritesAt(NIGHT - 0.4375);

        assertEquals(0, ListScreens.shown(activity).size());
        assertEquals(activity.getString(R.string.no_favorites_found, "Berlin"),
                ((TextView) activity.findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void dateAndTimeDialogSetsBothThePickedDateAndTime() {
        FavoritesActivity activity = favoritesAt(NIGHT);
        shadowOf(activity).clickMenuItem(R.id.action_setdatetime);
        // Calendar months count from zero, so FEBRUARY is 1. The time dialog takes 21:15 local
        // time.
        ListScreens.pickDateAndTime(2026, Calendar.FEBRUARY, 10, 21, 15);

        // In winter Berlin is on CET, UT+1, so the subtitle shows the picked local time unchanged,
        // with that zone.
        assertEquals("2026-02-10 21:15 CET", activity.getActionBar().getSubtitle().toString());
    }

    @Test
    public void listIsShownWhenTheScreenResumesWhileItsCalculationStops() {
        new UserDatabaseHandler(RuntimeEnvironment.getApplication()).addFavorite("SAO151881");
        List<Runnable> background = new ArrayList<>();
        // Background tasks are only collected in the list, so the calculation is still pending
        // during the pause and resume.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<FavoritesActivity> controller = Robolectric.buildActivity(FavoritesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FavoritesActivity.class)
                        .putExtras(LscUtils.getStandardParameters(ListScreens.BERLIN, 1, NIGHT))).setup();
        // paused while calculating, and back before the cancelled calculation has stopped
        controller.pause().resume();
        // Runs the queued tasks one at a time, idling after each. The emptiness check runs before
        // every step, so tasks queued while running are also run.
        while (!background.isEmpty()) {
            background.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }

        FavoritesActivity activity = controller.get();
        // After all of that, the list is visible, the progress bar is hidden and Sirius is
        // present.
        assertEquals(View.VISIBLE, activity.expListView.getVisibility());
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
        assertTrue(ListScreens.shown(activity).containsKey("Sirius;Star"));
    }
}
