/*
 * Checks the rise, culmination and set table for Berlin over two days against RCS computed
 * directly. The table is first grouped by body, then regrouped by date through the menu.
 * ListScreens supplies the observer, the start helper and shown(), a map from headers to row
 * strings.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import astronomy.JulianDay;
import astronomy.RCS;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RCSTableActivityTest {

    @Test
    public void sunriseIsRCSs() {
        Bundle extras = LscUtils.getStandardParameters(ListScreens.BERLIN, 1, 2461212.5);
        extras.putDouble("jdStart", 2461212.5); // 2026-06-21
        extras.putDouble("jdEnd", 2461213.5);
        extras.putInt("grouping", 1);
        RCSTableActivity activity = ListScreens.start(RCSTableActivity.class, extras);
        List<String> sun = ListScreens.shown(activity).get("Sun");

        RCS rcs = new RCS(ListScreens.BERLIN);
        rcs.setID(9);
        JulianDay day = new JulianDay(ListScreens.BERLIN.getTimeZone());
        // The time is one second past midnight in Berlin's own zone, so Calculate covers that
        // local day.
        day.set(2026, Calendar.JUNE, 21, 0, 0, 1);
        rcs.Calculate(day.getJD());
        // Berlin's sunrise on the solstice: 04:43 CEST
        assertEquals("04:43", rcs.getJDR().getAsTimeStr(false, true));
        // A row has the date after ►, then the rise, culmination and set times, each cell followed
        // by " | ".
        assertEquals("► 2026-06-21 | 04:43 | " + rcs.getJDC().getAsTimeStr(false, true) + " | "
                + rcs.getJDS().getAsTimeStr(false, true), sun.get(0));
        // With jdEnd one day after jdStart, both ends of the range are listed, giving two rows.
        assertEquals(2, sun.size());

        shadowOf(activity).clickMenuItem(R.id.action_group_by_date);
        // clickMenuItem only starts the regrouping; idling the main looper lets it finish before
        // shown() reads the list.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, List<String>> byDate = ListScreens.shown(activity);
        assertEquals("[2026-06-21, 2026-06-22]", byDate.keySet().toString());
        // Grouped by date, the first cell holds the body name in place of the date, and the rest
        // of the row is unchanged.
        assertEquals(sun.get(0).replace("2026-06-21", "Sun"), byDate.get("2026-06-21").get(0));
    }
}
