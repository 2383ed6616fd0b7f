/*
 * Exercises the main screen's time controls: the sun-event menu items, the hour and day steps, the
 * date and time pickers, real-time mode and the long-press time scroll mode. The @Before method
 * writes a Berlin observer and a fixed local time into preferences. Each test then builds
 * MainActivity, acts through menu clicks, dialogs or touch events, and reads the chart time back
 * from the application's StarFinder as a Julian day. Pausing the activity writes the chart time
 * back to the "UT" preference as a local date-time string, and several tests assert on that string
 * instead of the Julian day.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import astronomy.JulianDay;
import astronomy.RCS;
import java.time.Duration;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTimeTest {

    /**
     * One minute as a fraction of a day, because chart times are Julian days; most time tolerances
     * are given in these units.
     */
    private static final double MINUTE = 1 / 1440.0;

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Installed today, in Berlin on a January evening at 18:00 (RowDataItem's keys). */
    @Before
    public void berlinOnAJanuaryEvening() {
        MainScreen.installedDaysAgo(0);
        MainScreen.berlinAt("2026-01-15 18:00:00");
    }

    private static void select(ActivityController<MainActivity> controller, int itemId) {
        // Clicks the options-menu item through Robolectric's activity shadow, which hands it to
        // the activity's menu handling as a tap would.
        shadowOf(controller.get()).clickMenuItem(itemId);
    }

    @Test
    public void nextSunriseIsRcsRiseTimeAndTheOtherSunEventsStepFromIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        StarFinder sf = ((LSCApplication) controller.get().getApplication()).sf;
        // The starting chart time from the preferences, in Julian days.
        double evening = sf.getUT();

        select(controller, R.id.action_nextsunrise);
        // RCS works out rise and set for the same observer from the evening time, giving the
        // expected sunrise without using the menu action.
        RCS rcs = new RCS(sf.getObserver());
        rcs.CalculateRiseSetOnly(evening);
        double sunrise = rcs.getJDR().getJD();
        assertEquals(sunrise, sf.getUT(), MINUTE);
        // From an 18:00 start, the next sunrise lies 12 to 24 hours ahead, that is 0.5 to 1 day.
        assertTrue(sunrise - evening > 0.5 && sunrise - evening < 1);

        // from a sunrise the next one is a day later, not the same
        select(controller, R.id.action_nextsunrise);
        // The tolerance is looser here because sunrise shifts by a few minutes from one day to the
        // next.
        assertEquals(sunrise + 1, sf.getUT(), 5 * MINUTE);
        select(controller, R.id.action_lastsunset);
        double sunset = sf.getUT();
        // Going back from the second sunrise, the last sunset is the one between the two: 6 to 12
        // hours after the first sunrise.
        assertTrue(sunset > sunrise + 0.25 && sunset < sunrise + 0.5);
        select(controller, R.id.action_lastsunrise);
        // Last sunrise from that sunset and next sunset from there land on the same two events, so
        // the four actions agree with one another.
        assertEquals(sunrise, sf.getUT(), MINUTE);
        select(controller, R.id.action_nextsunset);
        assertEquals(sunset, sf.getUT(), MINUTE);
    }

    @Test
    public void stepsMoveTheChartTimeByAnHourOrADay() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        StarFinder sf = ((LSCApplication) controller.get().getApplication()).sf;
        double evening = sf.getUT();

        select(controller, R.id.action_time_add01h);
        // One hour is 1/24 of a day.
        assertEquals(evening + 1 / 24.0, sf.getUT(), 1e-6);
        select(controller, R.id.action_time_sub01d);
        assertEquals(evening + 1 / 24.0 - 1, sf.getUT(), 1e-6);
        // Pausing stores the chart time in the "UT" preference: 18:00 plus one hour minus one day
        // gives 19:00 on the previous day.
        controller.pause();
        assertEquals("2026-01-14 19:00:00", prefs.getString("UT", ""));
    }

    /** Confirms the latest picker dialog, as its OK button does. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted, including the dialog's callback and,
        // in date-and-time mode, showing the time picker that the test then finds as the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickersSetTheDateAtMidnightOrTheDateAndTheTime() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        // Set date alone puts the chart at midnight of the picked day, as the stored string shows
        // after pause.
        select(controller, R.id.action_setdate);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, Calendar.JULY, 4);
        confirm();
        controller.pause();
        assertEquals("2026-07-04 00:00:00", prefs.getString("UT", ""));

        // The activity was paused to read the preference, so it is resumed before the next menu
        // click.
        controller.resume();
        // Set date and time shows the date picker first and, once that is confirmed, a time
        // picker; both are confirmed before pausing.
        select(controller, R.id.action_setdatetime);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, Calendar.MARCH, 20);
        confirm();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(21, 15);
        confirm();
        controller.pause();
        assertEquals("2026-03-20 21:15:00", prefs.getString("UT", ""));
    }

    @Test
    public void datePickerGivesACaptionWithThePickedDateAtMidnight() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        StarFinder sf = ((LSCApplication) controller.get().getApplication()).sf;

        // The result is read through JulianDay formatting in the observer's time zone; a June date
        // prints CEST, so midnight here means local summer time.
        select(controller, R.id.action_setdate);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, Calendar.JUNE, 21);
        confirm();
        // the chart's caption, as StarFinder's setUT and getChart make it
        assertEquals("2026-06-21 00:00 CEST", new JulianDay(sf.getObserver().getTimeZone(), sf.getUT()).getAsStr(false, false, true));
    }

    @Test
    public void realTimeModeFollowsTheClockAtTheIntervalUntilATimeStep() throws InterruptedException {
        // The interval is written before the activity reads its settings; the later 2.0-second
        // assertion shows that the unit is seconds.
        prefs.edit().putString("realTimeModeUpdateInterval", "2").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        StarFinder sf = ((LSCApplication) controller.get().getApplication()).sf;

        // Real sleeps let the mode's clock-driven updates fall due; after each one, idle() runs
        // whatever was posted to the main looper.
        select(controller, R.id.action_realtime);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        double first = sf.getUT();
        // After the first update the chart shows the current time, within two minutes.
        assertEquals(new JulianDay().getJD(), first, 2 * MINUTE);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // Multiplying the day difference by 86400 gives seconds, so exactly one 2-second update
        // must have happened between the two readings, within 0.3 s.
        assertEquals(2.0, (sf.getUT() - first) * 86400, 0.3);

        // A time step ends real-time mode: after more than one interval the time has not moved,
        // and pause stores realTimeMode as false.
        select(controller, R.id.action_time_add01h);
        double later = sf.getUT();
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(later, sf.getUT(), 1e-9);
        controller.pause();
        assertFalse(prefs.getBoolean("realTimeMode", true));
    }

    @Test
    public void longPressSwitchesTimeScrollModeInWhichADragToTheRightIsLater() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        StarFinder sf = ((LSCApplication) activity.getApplication()).sf;
        sf.setCenterRad(0, 0);
        double evening = sf.getUT();

        // A touch held for one second while the looper is advanced that far counts as a long
        // press, which switches time scroll mode on.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 300, 0));
        assertEquals(activity.getString(R.string.timescrollmode_activated), ShadowToast.getTextOfLatestToast());

        // A fresh gesture drags from x=100 to x=200, with the event time t advanced 20 ms inside
        // each obtain call.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}})
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, e[0], e[1], 300, 0));
        // 100 px to the right: the sky turns by 100 px / scale, a day turns it once
        double scale = Math.max(sf.width, sf.height) / Math.toRadians(sf.getFieldOfView());
        assertEquals(evening + 100 / scale / (2 * Math.PI), sf.getUT(), 1e-6);
        // The centre's L stays at 0, so in this mode the drag changed the time and not the view.
        assertEquals(0, sf.getCenter().L, 1e-9);

        // the menu item switches it off; with the setting off a long press leaves it off
        select(controller, R.id.action_timescrollmode);
        assertEquals(activity.getString(R.string.timescrollmode_deactivated), ShadowToast.getTextOfLatestToast());
        prefs.edit().putBoolean("longPressEnablesTimeScrollMode", false).commit();
        // Clearing the toast from the menu click means the null check below sees only what the
        // long press shows.
        ShadowToast.reset();
        // Calling onLongPress directly, with no event, checks that the setting alone keeps the
        // mode from being switched on.
        activity.onLongPress(null);
        assertNull(ShadowToast.getLatestToast());
    }
}
