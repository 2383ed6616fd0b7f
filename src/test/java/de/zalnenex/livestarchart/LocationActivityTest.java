/*
 * Drives the location list screen under Robolectric. Each test saves places into the shared
 * ObserverList storage, builds the activity, then works its list, context menu, search view and
 * edit dialog as a user would. Results are checked in two places: a fresh ObserverList reloaded
 * from storage, and the result or started intents that the shadow activity recorded. Row 0 of the
 * list is the live current location while no search is active, so stored places begin at row 1.
 * The last test checks the location listener across pause, resume and stop.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import astronomy.Observer;
import java.util.Arrays;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    /**
     * Converts degrees to the radians Observer takes and negates the longitude, so east is
     * negative; Munich at 11.575° east becomes about -0.2020 rad.
     */
    private static Observer place(double latDeg, double lonDeg, String name, String zone) {
        return new Observer(Math.toRadians(latDeg), -Math.toRadians(lonDeg), 0, name, zone);
    }

    /**
     * Saves the given places before the activity is built, so the screen finds them when it loads;
     * with no arguments the stored list is empty.
     */
    private static LocationActivity start(Observer... places) {
        ObserverList stored = new ObserverList(RuntimeEnvironment.getApplication());
        for (Observer o : places)
            stored.add(o);
        // Without this save, the new activity would read none of the places just added.
        stored.saveList();
        return Robolectric.buildActivity(LocationActivity.class).setup().get();
    }

    @Test
    public void addedPlaceEditedInDialogIsSaved() {
        LocationActivity activity = start();
        ListView list = activity.findViewById(R.id.lvLocations);
        // the live current location on top is added to the stored places, then edited
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Row 0 is the current location; adding it puts a copy into the stored list, which shows
        // at row 1 and is edited next.
        activity.onContextItemSelected(new RoboMenuItem(R.id.action_location_add_current));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        activity.onContextItemSelected(new RoboMenuItem(R.id.action_location_edit));

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etLinkEditCaption)).setText("Garden");
        ((EditText) dialog.findViewById(R.id.etLinkEditURL)).setText("Garden, Home Street 1");
        ((Spinner) dialog.findViewById(R.id.spLocationEditTimeZone))
                .setSelection(Arrays.asList(TimeZone.getAvailableIDs()).indexOf("Asia/Tokyo"));
        // OK writes the edit back to storage, which the reloaded list below reads.
        dialog.findViewById(R.id.buttonOK).performClick();

        ObserverList saved = new ObserverList(RuntimeEnvironment.getApplication());
        assertEquals(1, saved.size());
        assertEquals("Garden", saved.get(0).getPlace());
        assertEquals("Garden, Home Street 1", saved.get(0).getPlaceLong());
        assertEquals("Asia/Tokyo", saved.get(0).getTimeZoneID());
        // Two rows: the current location plus the one stored place.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void chosenFilteredPlaceIsReturnedToCaller() {
        Observer munich = place(48.137, 11.575, "Munich, Germany", "Europe/Berlin");
        munich.setPlaceLong("Munich, Bavaria, Germany");
        // Two stored places with Tokyo first; the query must remove Tokyo for Munich to reach row
        // 0.
        LocationActivity activity = start(place(35.68, 139.69, "Tokyo, Japan", "Asia/Tokyo"), munich);
        ((SearchView) activity.mainMenu.findItem(R.id.action_location_search).getActionView())
                .setQuery("BAVARIA", false);
        // The query matches Munich only through its long name, and only if case is ignored; with a
        // query set, row 0 is Munich, not the current location.
        ListView list = activity.findViewById(R.id.lvLocations);
        list.performItemClick(null, 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // A stored place was chosen, so the flag must be false; the default of true makes a
        // missing extra fail.
        assertFalse(result.getBooleanExtra("isCurrentLocation", true));
        assertEquals("Munich, Germany", result.getStringExtra("Place"));
        assertEquals("Munich, Bavaria, Germany", result.getStringExtra("PlaceLong"));
        // Coordinates come back in the same radians and sign as stored, to within 1e-12.
        assertEquals(Math.toRadians(48.137), result.getDoubleExtra("GeoLatitude", 0), 1e-12);
        assertEquals(-Math.toRadians(11.575), result.getDoubleExtra("GeoLongitude", 0), 1e-12);
        assertEquals("Europe/Berlin", result.getStringExtra("TimeZoneID"));
        // The pressure extra must equal 1010 exactly, with no tolerance.
        assertEquals(1010, result.getDoubleExtra("Pressure", 0), 0);
    }

    @Test
    public void sortDeleteAndShowInMap() {
        LocationActivity activity = start(place(35.68, 139.69, "Tokyo, Japan", "Asia/Tokyo"),
                place(-0.22, -78.51, "Quito, Ecuador", "America/Guayaquil"),
                place(48.137, 11.575, "Munich, Germany", "Europe/Berlin"));
        // Sorting reorders the stored places by latitude, north first: Munich at 48.137, Tokyo at
        // 35.68, Quito at -0.22.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_location_sort_by_latitude));
        ListView list = activity.findViewById(R.id.lvLocations);
        // north first, below the current location: Munich, Tokyo, Quito; Tokyo is deleted
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        // Deleting row 2 removes Tokyo and saves at once, so the reloaded list holds Munich then
        // Quito, still in sorted order.
        activity.onContextItemSelected(new RoboMenuItem(R.id.action_location_delete));
        ObserverList saved = new ObserverList(RuntimeEnvironment.getApplication());
        assertEquals(2, saved.size());
        assertEquals("Munich, Germany", saved.get(0).getPlace());
        assertEquals("Quito, Ecuador", saved.get(1).getPlace());

        // After the delete, Quito has moved up to row 2.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        activity.onContextItemSelected(new RoboMenuItem(R.id.action_location_show_in_map));
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map is searched by name, not by coordinates; the name is URL-encoded, with the comma
        // as %2C and the space as %20.
        assertEquals("geo:0,0?q=Quito%2C%20Ecuador", map.getData().toString());
    }

    @Test
    public void currentLocationIsFollowedAgainAfterAPause() {
        ActivityController<LocationActivity> screen = Robolectric.buildActivity(LocationActivity.class).setup();
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // a dialog in front pauses the screen without stopping it
        screen.pause().resume();
        // Pause and resume leave exactly one listener, neither dropped nor registered twice.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        screen.pause().stop();
        // After stop, no listener remains.
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());
    }
}
