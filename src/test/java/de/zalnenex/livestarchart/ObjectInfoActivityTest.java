/*
 * Opens ObjectInfoActivity with intent extras built the way the main screen builds them, then
 * checks its expandable list of object facts, its options menu, and its taps and context-menu
 * actions. The @Before method installs the databases and puts a new StarFinder on the application
 * before any screen opens. The helpers read the list through its ExpandableListAdapter: each child
 * is a RowDataItem whose first text is a label and whose second is a value, found by packed list
 * position. Taps and context menus use those same positions. Started screens are read from
 * Robolectric's activity shadow, and favorites are checked in the user database directly.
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
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import astronomy.Observer;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ObjectInfoActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Berlin at the Moon's first quarter, 2026-01-26 04:47 UT. */
    private static final Observer BERLIN = new Observer(Math.toRadians(52.52), -Math.toRadians(13.40), 0, "Berlin", "Europe/Berlin");
    /**
     * The chart time in Julian days, passed in the standard parameters and expected back in the JD
     * extra of screens started from here.
     */
    private static final double JD = 2461066.6994;

    /** As the main screen leaves the process when it opens this screen: databases installed, StarFinder built. */
    @Before
    public void mainScreenStarted() throws Exception {
        // The databases must be installed before StarFinder is built on them.
        LscUtils.installDatabases(app);
        ((LSCApplication) app).sf = new StarFinder(app);
    }

    /** Opens the screen as the main screen does: standard parameters, "Type" and its keys and values. */
    private ObjectInfoActivity open(String type, Object... keysAndValues) {
        // getStandardParameters builds the observer and time extras that every object type shares.
        Bundle extras = LscUtils.getStandardParameters(BERLIN, 0, JD);
        extras.putString("Type", type);
        // keysAndValues alternates key and value; Integer values go in as ints and every other
        // value is cast to String, so an odd-length array throws at i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] instanceof Integer) extras.putInt((String) keysAndValues[i], (Integer) keysAndValues[i + 1]);
            else extras.putString((String) keysAndValues[i], (String) keysAndValues[i + 1]);
        }
        ObjectInfoActivity a = Robolectric.buildActivity(ObjectInfoActivity.class,
                new Intent(app, ObjectInfoActivity.class).putExtras(extras)).setup().get();
        // Idling here means that whatever the activity posted during setup has run before the test
        // reads the list.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The options menu as the action bar builds it. */
    private static Menu menu(ObjectInfoActivity a) {
        // RoboMenu is a standalone Menu; calling both create and prepare matches the action bar,
        // so visibility set in onPrepareOptionsMenu is seen.
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static ExpandableListAdapter adapter(ObjectInfoActivity a) {
        return ((ExpandableListView) a.findViewById(R.id.lvObjectInfo)).getExpandableListAdapter();
    }

    private static List<String> groups(ObjectInfoActivity a) {
        // The group headers carry text such as a constellation or a link count, so tests check
        // which sections exist by string.
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter(a).getGroupCount(); g++)
            groups.add((String) adapter(a).getGroup(g));
        return groups;
    }

    /** Packed list position of the first row whose first text is text, or -1. */
    private static long position(ObjectInfoActivity a, String text) {
        ExpandableListAdapter ad = adapter(a);
        // Groups are scanned in order and children within each, and the first match wins, so a
        // repeated label resolves to its earliest row.
        for (int g = 0; g < ad.getGroupCount(); g++)
            for (int c = 0; c < ad.getChildrenCount(g); c++)
                if (((RowDataItem) ad.getChild(g, c)).getText(0).equals(text))
                    return ExpandableListView.getPackedPositionForChild(g, c);
        // -1 means no row matched; row() turns it into null.
        return -1;
    }

    private static RowDataItem row(ObjectInfoActivity a, String text) {
        long p = position(a, text);
        return p == -1 ? null : (RowDataItem) adapter(a).getChild(
                ExpandableListView.getPackedPositionGroup(p), ExpandableListView.getPackedPositionChild(p));
    }

    private static String value(ObjectInfoActivity a, String label) {
        // A label with no row gives a null row and a NullPointerException, which fails the test.
        return row(a, label).getText(1);
    }

    /** A tap on the row; returns the screen it starts. */
    private static Intent tap(ObjectInfoActivity a, String text) {
        ExpandableListView list = a.findViewById(R.id.lvObjectInfo);
        long p = position(a, text);
        // The group must be expanded, or the child has no flat position to click.
        list.expandGroup(ExpandableListView.getPackedPositionGroup(p));
        // performItemClick at the flat position reaches the list's child-click handling as a tap
        // would; the view is null and the id 0.
        list.performItemClick(null, list.getFlatListPosition(p), 0);
        // This is null if the tap started nothing, and it takes the intent off the shadow's queue,
        // so each intent is returned once.
        return shadowOf(a).getNextStartedActivity();
    }

    /** A long press on the row and the entry itemId of its context menu, which must be enabled. */
    private static void contextMenu(ObjectInfoActivity a, String text, int itemId) {
        // ContextMenuBuilder is the framework's context-menu class; the activity fills it with the
        // row's packed position as menu info.
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        a.onCreateContextMenu(menu, a.findViewById(R.id.lvObjectInfo), new ExpandableListContextMenuInfo(null, position(a, text), 0));
        MenuItem item = menu.findItem(itemId);
        // An entry the activity disables for this row fails here, before it can be selected.
        assertTrue(item.isEnabled());
        a.onContextItemSelected(item);
    }

    @Test
    public void starShowsMagnitudeAndConstellationAndOpensItsDiagram() {
        // The star is opened by catalogue number, and its name comes back as Sirius in the diagram
        // extras.
        ObjectInfoActivity a = open("FS", "HR", 2491);
        assertEquals("-1.46", value(a, "Apparent visual magnitude"));
        assertTrue(groups(a).contains("Constellation: Canis Major"));
        // The constellation group holds a row naming it with its Latin genitive.
        assertTrue(row(a, "Canis Major (Canis Majoris)") != null);

        // The diagram row's label is taken from the hrd string resource.
        Intent hrd = tap(a, a.getString(R.string.hrd));
        assertEquals(HRDActivity.class.getName(), hrd.getComponent().getClassName());
        assertEquals(-1.46, hrd.getDoubleExtra("Vmag", 0), 1e-6);
        assertEquals("Sirius", hrd.getStringExtra("Name"));
    }

    @Test
    public void planetsShowMagnitudePhaseAndTheirTools() {
        // ID 4 opens Jupiter, as the mass and the moons row show.
        ObjectInfoActivity jupiter = open("PL", "ID", 4);
        assertEquals("-2.6", value(jupiter, "Apparent visual magnitude"));
        assertEquals("1898.8 * 10^24 kg", value(jupiter, "Mass"));
        assertNull(row(jupiter, "Illuminated fraction")); // shown for Mercury to Mars only
        // planets are always listed among the favorites, so neither entry is offered
        Menu menu = menu(jupiter);
        assertFalse(menu.findItem(R.id.action_favorites_add).isVisible());
        assertFalse(menu.findItem(R.id.action_favorites_remove).isVisible());
        // The row is found by its exact label, which names the four moons.
        Intent moons = tap(jupiter, "Moons Io, Europa, Ganymede and Callisto");
        assertEquals(SatellitesActivity.class.getName(), moons.getComponent().getClassName());
        assertEquals(4, moons.getIntExtra("ID", -1));
        assertEquals(0, moons.getIntExtra("Mode", -1));
        assertEquals(JD, moons.getDoubleExtra("JD", 0), 1e-6);

        // ID 1 opens Venus.
        ObjectInfoActivity venus = open("PL", "ID", 1);
        assertEquals("99.7%", value(venus, "Illuminated fraction")); // 20 days after superior conjunction
        Intent morning = tap(venus, "Morning visibility");
        assertEquals(MVChartActivity.class.getName(), morning.getComponent().getClassName());
        assertEquals(292, morning.getIntExtra("NumDaysAhead", 0)); // half the synodic period
    }

    @Test
    public void moonShowsItsPhaseAndLunation() {
        // MO needs no further key.
        ObjectInfoActivity a = open("MO");
        String phase = value(a, "Illuminated fraction");
        // The value ends in a percent sign, which is stripped before parsing; at first quarter it
        // is about 50, within half a percent.
        assertEquals(50, Double.parseDouble(phase.substring(0, phase.length() - 1)), 0.5);
        assertTrue(value(a, "Orbital velocity").endsWith(" km/s"));
        // The New Moon row gives a local date and minute, without seconds.
        assertEquals("2026-01-18 20:52", value(a, "New Moon"));
        // The topocentric view reaches the started screen as mode 1.
        assertEquals(1, tap(a, "Lunar view (topocentric)").getIntExtra("mode", -1));
    }

    @Test
    public void deepSkyObjectMeteorShowerSunAndMilkyWayOpen() {
        // Each type is opened with its own keys, and the first group header names the object
        // followed by its kind in parentheses.
        assertEquals("Great Orion Nebula (Bright nebula)",
                groups(open("DSO", "NGC", 1976, "Messier", 42, "ObjectName", "Great Orion Nebula")).get(0));
        assertEquals("Perseids (Meteor shower)", groups(open("MS", "MeteorShowerID", "PER")).get(0));
        assertEquals("Sun", groups(open("SU")).get(0));
        assertEquals("Milky Way (Galaxy)", groups(open("MW")).get(0));
    }

    @Test
    public void milkyWayShowsTheGalacticCentreAtItsJ2000Position() {
        ObjectInfoActivity a = open("MW");
        assertEquals("17h 45m 40.0s", value(a, "Right ascension (J2000)"));
        assertEquals("-29\u00B0 00\u2019 28\u201D", value(a, "Declination (J2000)"));
    }

    @Test
    public void favoriteAddedAndRemovedInUserDatabase() {
        ObjectInfoActivity a = open("FS", "HR", 2491);
        Menu menu = menu(a);
        // A separate handler on the same application reads the user database the activity writes
        // to.
        UserDatabaseHandler udb = new UserDatabaseHandler(app);
        // The star is filed as a favorite under its SAO key, and -1 means nothing is stored.
        assertEquals(-1, udb.getFavoriteID("SAO151881"));

        // The checks below use the same Menu without calling onPrepareOptionsMenu again, so the
        // add handler itself must change which entry is visible.
        a.onOptionsItemSelected(menu.findItem(R.id.action_favorites_add));
        assertTrue(udb.getFavoriteID("SAO151881") >= 0);
        assertFalse(menu.findItem(R.id.action_favorites_add).isVisible());
        assertTrue(menu.findItem(R.id.action_favorites_remove).isVisible());

        a.onOptionsItemSelected(menu.findItem(R.id.action_favorites_remove));
        assertEquals(-1, udb.getFavoriteID("SAO151881"));
        assertTrue(menu.findItem(R.id.action_favorites_add).isVisible());
    }

    @Test
    public void linkAddedIsListedTestedEditedAndDeleted() {
        ObjectInfoActivity a = open("FS", "HR", 2491);
        a.onOptionsItemSelected(menu(a).findItem(R.id.action_link_add));
        // The link editor is the latest dialog, and its caption and URL fields are filled
        // directly.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etLinkEditCaption)).setText("Sirius B");
        ((EditText) dialog.findViewById(R.id.etLinkEditURL)).setText("example.org/sirius-b");
        dialog.findViewById(R.id.buttonTestLink).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org/sirius-b", view.getDataString());
        // OK saves the link, after which the Links group counts one entry and the caption row
        // opens the address.
        dialog.findViewById(R.id.buttonOK).performClick();

        assertTrue(groups(a).contains("Links: 1 entry"));
        assertEquals("http://example.org/sirius-b", tap(a, "Sirius B").getDataString());

        // Edit is reached from the long-press menu; an address that already has https is kept as
        // typed.
        contextMenu(a, "Sirius B", R.id.action_link_edit);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etLinkEditURL)).setText("https://example.org/b");
        dialog.findViewById(R.id.buttonOK).performClick();
        assertEquals("https://example.org/b", tap(a, "Sirius B").getDataString());

        // Deleting the only link removes the one-entry Links header.
        contextMenu(a, "Sirius B", R.id.action_link_delete);
        assertFalse(groups(a).contains("Links: 1 entry"));
    }

    @Test
    public void noteAddedIsListedEditedAndDeleted() {
        ObjectInfoActivity a = open("PL", "ID", 5);
        // Notes have their own dialog with a single text field.
        a.onOptionsItemSelected(menu(a).findItem(R.id.action_notice_add));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etNotice)).setText("Rings wide open");
        dialog.findViewById(R.id.buttonOK).performClick();
        assertTrue(groups(a).contains("Notes: 1 entry"));

        tap(a, "Rings wide open"); // a tap edits the note
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etNotice)).setText("Rings nearly edge-on");
        dialog.findViewById(R.id.buttonOK).performClick();
        // The edit replaces the note's text, and the row is now found by the new text.
        assertTrue(row(a, "Rings nearly edge-on") != null);

        // The note is deleted from the long-press menu, which removes the one-entry Notes header.
        contextMenu(a, "Rings nearly edge-on", R.id.action_notice_delete);
        assertFalse(groups(a).contains("Notes: 1 entry"));
    }
}
