/*
 * Drives four list screens the way a tapped row does. A RowDataItem action fires the start intent
 * from a blank caller, and Robolectric builds the requested screen from that recorded intent. The
 * test then waits on the screen's background task and drains the main looper before reading the
 * list. The list is flattened into text through the adapter's group labels and child row views,
 * and assertions match fragments of that text. Menu items and dialogs are driven by hand, and each
 * change is followed by another wait on the screen's current task before the list is read again.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;
import astronomy.Observer;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The eclipse, equinox, lunar and planetary phenomena screens, started as RowDataItem starts them
 * (action codes 12, 13, 14, 8), with the list read through its adapter and row layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class PhenomenaListsTest {

    /** Latitude north and longitude east in degrees, time zone UTC. */
    private static Bundle extras(double latitude, double longitude, int yearStart, int yearStop) {
        // Degrees become radians, and the longitude is negated, as the other tests also do for
        // places east of Greenwich; the height is zero.
        Observer observer = new Observer(Math.toRadians(latitude), Math.toRadians(-longitude), 0, "Here", "UTC");
        Bundle extras = LscUtils.getStandardParameters(observer, 1, 2461000.5);
        // yearStart and yearStop bound the listed years, and both ends count: 2026, 2027 gives
        // headers for both years in the grouping test below.
        extras.putInt("yearStart", yearStart);
        extras.putInt("yearStop", yearStop);
        return extras;
    }

    /** Starts the screen through the row action and waits for its list. */
    private static <T extends ListActivity> T start(Class<T> screen, int action, Bundle extras) throws Exception {
        // Installs the databases in the test application before the screen exists, so its first
        // calculation can read them.
        LscUtils.installDatabases(RuntimeEnvironment.getApplication());
        // A bare, fully set-up Activity serves as the caller whose startActivity call the shadow
        // records.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RowDataItem row = new RowDataItem("");
        row.addAction(action, extras);
        // executeAction only asks the caller to start the screen; nothing of the screen runs until
        // the recorded intent is built on the next line.
        row.executeAction(caller);
        // getNextStartedActivity hands back the intent RowDataItem sent, so the screen receives
        // exactly the extras the row carried.
        return calculated(Robolectric.buildActivity(screen, shadowOf(caller).getNextStartedActivity()).setup().get());
    }

    private static <T extends ListActivity> T calculated(T activity) throws Exception {
        // Blocks for up to 60 seconds on the screen's task future; a timeout or an exception in
        // the task fails the test.
        activity.task.get(60, TimeUnit.SECONDS);
        // Idling the main looper applies what the task posted back to the main thread before
        // anything reads the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Chooses the item from the screen's options menu. */
    private static void select(ListActivity activity, int item) {
        // The PopupMenu only supplies an empty Menu anchored on the list view; the screen fills it
        // as the system would, and the chosen item goes straight to onOptionsItemSelected.
        Menu menu = new PopupMenu(activity, activity.expListView).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(item));
    }

    /** The list as shown, one line per header and row. */
    private static String list(ListActivity activity) {
        StringBuilder text = new StringBuilder();
        ExpandableListAdapter adapter = activity.listAdapter;
        // Each group adds a line with its label and a colon, and each child adds a line with the
        // text of every TextView in its row, each followed by " | ". A group Jupiter with one row
        // therefore reads "\nJupiter:\n► Opposition | … | ".
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            text.append('\n').append(adapter.getGroup(g)).append(':');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Each row view is built fresh with no convertView. The cast assumes the row
                // layout is a ViewGroup whose direct children are all TextViews; any other child
                // throws ClassCastException.
                ViewGroup view = (ViewGroup) adapter.getChildView(g, c, false, null, activity.expListView);
                text.append('\n');
                for (int i = 0; i < view.getChildCount(); i++)
                    text.append(((TextView) view.getChildAt(i)).getText()).append(" | ");
            }
        }
        // The text begins with a newline, which is why the assertions look for "\n" before a
        // header.
        return text.toString();
    }

    private static String list(Class<? extends ListActivity> screen, int action, Bundle extras) throws Exception {
        return list(start(screen, action, extras));
    }

    @Test
    public void solarEclipseOf2026IsTotalOnItsCentralLine() throws Exception {
        // Oviedo: totality of about 1 min 47 s around 18:28 UT
        String list = list(EclipseActivity.class, 12, extras(43.36, -5.85, 2026, 2026));
        assertTrue(list, list.contains("\n2026-08-12 - Total solar eclipse ("));
        // (?s) lets .* run across newlines; the pattern fixes only the hour and the first minute
        // digit of the second contact.
        assertTrue(list, list.matches("(?s).*Totality or annularity begins \\(2nd contact\\) \\| 18:2\\d:\\d\\d .*"));
    }

    @Test
    public void marchEquinoxOf2026IsOnMarch20() throws Exception {
        String list = list(EquSolActivity.class, 13, extras(0, 0, 2026, 2026));
        assertTrue(list, list.contains("\nSpring equinox:\n\u25BA 2026 | 2026-03-20 14:"));
    }

    @Test
    public void firstFullMoonOf2027IsListedWithItsDate() throws Exception {
        Bundle extras = extras(0, 0, 2027, 2027);
        // Grouping 5 puts the lunar events under month headers, as the "January 2027" header
        // matched below shows.
        extras.putInt("grouping", 5);
        String list = list(LunarPhenomenaActivity.class, 14, extras);
        // (.*\n)* skips whatever rows come before the full moon within its month group.
        assertTrue(list, list.matches("(?s).*\nJanuary 2027:\n(.*\n)*\u25BA Full moon \\| 2027-01-22 12:1\\d .*"));
    }

    @Test
    public void oppositionOfJupiterIn2027IsListed() throws Exception {
        String list = list(PlanetaryPhenomenaActivity.class, 8, extras(0, 0, 2027, 2027));
        assertTrue(list, list.contains("\nJupiter:\n\u25BA Opposition | 2027-02-11 00h | "));
    }

    @Test
    public void eclipseTypesChosenInTheDialogFilterTheList() throws Exception {
        EclipseActivity activity = start(EclipseActivity.class, 12, extras(43.36, -5.85, 2026, 2026));
        // The types dialog is the latest dialog shown after the menu item. Unticking checkBox3 and
        // pressing OK drops the solar eclipses and keeps the lunar ones, as the two assertions
        // check.
        select(activity, R.id.action_settypes);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkBox3)).setChecked(false);
        dialog.findViewById(R.id.buttonOK).performClick();

        // calculated reads activity.task again, so it waits on whichever task is current after OK.
        String list = list(calculated(activity));
        assertFalse(list, list.contains("solar eclipse"));
        assertTrue(list, list.contains("\n2026-08-28 - Partial lunar eclipse ("));
    }

    @Test
    public void equinoxesAndSolsticesGroupedByYear() throws Exception {
        EquSolActivity activity = start(EquSolActivity.class, 13, extras(0, 0, 2026, 2027));
        // Grouped by year, each year has its four events under one header; the {3} in the second
        // pattern skips the three rows before the winter solstice.
        select(activity, R.id.action_group_by_year);

        String list = list(calculated(activity));
        assertTrue(list, list.startsWith("\n2026:\n\u25BA Spring equinox | 2026-03-20 "));
        assertTrue(list, list.matches("(?s).*\n2027:\n(.*\n){3}\u25BA Winter solstice \\| 2027-12-22 [^\n]*"));
    }

    @Test
    public void timeRangeDialogCapsTheYears() throws Exception {
        PlanetaryPhenomenaActivity activity = start(PlanetaryPhenomenaActivity.class, 8, extras(0, 0, 2027, 2027));
        select(activity, R.id.action_settimerange);
        TimerangeYearDialog dialog = (TimerangeYearDialog) ShadowDialog.getLatestDialog();
        // The stop year is set before the start year. Asked for 2028 to 2040, the planetary screen
        // keeps ten years (2028 .. 2037) and the lunar screen five (2028 .. 2032), so each screen
        // caps the span at its own length.
        dialog.setYearStop(2040);
        dialog.setYearStart(2028);
        dialog.findViewById(R.id.buttonOK).performClick();

        calculated(activity);
        // The subtitle is read only after the recalculation has finished.
        assertEquals("2028 .. 2037, UTC", activity.getActionBar().getSubtitle().toString());
        String list = list(activity);
        assertTrue(list, list.contains("\u25BA Opposition | 2028-03-12 15h | "));

        // The lunar screen is a separate activity, and the same dialog steps show its smaller cap.
        LunarPhenomenaActivity lunar = start(LunarPhenomenaActivity.class, 14, extras(0, 0, 2027, 2027));
        select(lunar, R.id.action_settimerange);
        dialog = (TimerangeYearDialog) ShadowDialog.getLatestDialog();
        dialog.setYearStop(2040);
        dialog.setYearStart(2028);
        dialog.findViewById(R.id.buttonOK).performClick();

        calculated(lunar);
        assertEquals("2028 .. 2032, UTC", lunar.getActionBar().getSubtitle().toString());
    }
}
