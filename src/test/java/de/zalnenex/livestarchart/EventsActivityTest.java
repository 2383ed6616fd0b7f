/*
 * Tests EventsActivity for the night of 2026-08-27/28 at Berlin. It checks the full moon and
 * partial lunar eclipse groups, the lunar view link in the full moon group, and the message shown
 * for an empty time range. Group keys read as "local time;title", and rows are compared as
 * ListScreens.shown renders them.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {

    @Before
    public void install() throws Exception {
        LscUtils.installDatabases(RuntimeEnvironment.getApplication());
    }

    /** The night of 2026-08-27/28 at Berlin: jdStart 18:00 UT, jdEnd 06:00 UT. */
    private static EventsActivity nightOfTheFullMoon() {
        // 2461280.25 is 2026-08-27 18:00 UT. Adding half a day gives jdEnd 2461280.75, which is
        // 06:00 UT the next morning.
        Bundle extras = LscUtils.getStandardParameters(ListScreens.BERLIN, 1, 2461280.25);
        extras.putDouble("jdStart", 2461280.25);
        extras.putDouble("jdEnd", 2461280.75);
        return ListScreens.start(EventsActivity.class, extras);
    }

    @Test
    public void nightOfAFullMoonListsIt() {
        EventsActivity activity = nightOfTheFullMoon();
        Map<String, List<String>> events = ListScreens.shown(activity);

        // full moon 2026-08-28 04:18 UT, 06:18 CEST, in Aquarius
        List<String> fullMoon = events.get("2026-08-28 06:18;Full moon");
        // On failure, the message shows every key that was found.
        assertTrue(events.keySet().toString(), fullMoon != null);
        assertTrue(fullMoon.toString(), fullMoon.contains("Constellation | Aqr"));
        // with the partial lunar eclipse of that morning (maximum 04:13 UT), whose Moon sets at Berlin
        List<String> eclipse = events.get("2026-08-28 06:12;Partial lunar eclipse");
        // The Moon sets at 06:17 local time, shortly after the eclipse maximum at 06:12 CEST.
        assertTrue(eclipse.toString(), eclipse.contains("Moonset | 06:17"));

        // its topocentric lunar view row opens the lunar view in topocentric mode
        int row = fullMoon.indexOf(LscUtils.LINKMARKER + activity.getString(R.string.action_lunar_projection_topocentric));
        activity.listDataChild.get("2026-08-28 06:18;Full moon").get(row).executeAction(activity);
        Intent lunarView = shadowOf(activity).getNextStartedActivity();
        assertEquals(LunarViewActivity.class.getName(), lunarView.getComponent().getClassName());
        assertEquals(1, lunarView.getIntExtra("mode", 0));
    }

    @Test
    public void timeRangeWithoutEventsSaysSo() {
        EventsActivity activity = nightOfTheFullMoon();
        shadowOf(activity).clickMenuItem(R.id.action_settimerange);
        TimerangeDialog dialog = (TimerangeDialog) ShadowDialog.getLatestDialog();
        // Start and end are the same instant, 2461283.5 (2026-08-31 0h UT), which leaves no time
        // for any event.
        dialog.setJD0(2461283.5);
        dialog.setJD1(2461283.5);
        dialog.findViewById(R.id.buttonOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No groups are shown, and the message view gives the no-events text instead.
        assertEquals(0, ListScreens.shown(activity).size());
        assertEquals(activity.getString(R.string.no_events_found),
                ((TextView) activity.findViewById(R.id.tvMessage)).getText().toString());
    }
}
