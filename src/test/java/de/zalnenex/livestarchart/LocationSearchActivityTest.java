/*
 * Runs the place search screen against a shadowed Geocoder whose answers the test fills in, so a
 * name search yields fixed addresses. Background work runs on the calling thread, and idling the
 * main looper delivers its results. The test then checks which addresses are listed. It also
 * checks that picking one saves it with its time zone at the head of the stored places, replacing
 * an earlier entry of the same name, and that the screen finishes.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import astronomy.Observer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationSearchActivityTest.NameGeocoder.class)
public class LocationSearchActivityTest {

    /** The host's geocoder: answers a name search with the addresses the test gives it. */
    @Implements(Geocoder.class)
    public static class NameGeocoder {
        /**
         * Static, so it keeps its contents across tests; a test clears it before filling it.
         */
        static final List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Ignores the name and maxResults, so every search gets this same list.
            return addresses;
        }
    }

    @BeforeClass
    public static void startTimeZoneStandIn() throws Exception {
        // Started once for the class, before any activity in it is built.
        StubServer.startForTests();
    }

    @Test
    public void foundPlaceIsStoredWithItsTimeZone() {
        Address munich = new Address(Locale.US);
        munich.setAddressLine(0, "Munich");
        munich.setAddressLine(1, "Bavaria");
        munich.setCountryName("Germany");
        munich.setLatitude(48.137);
        munich.setLongitude(11.575);
        Address noPosition = new Address(Locale.US);
        noPosition.setAddressLine(0, "Munich Street");
        NameGeocoder.addresses.clear();
        NameGeocoder.addresses.add(munich);
        // An address without coordinates is also given; it must not appear among the results.
        NameGeocoder.addresses.add(noPosition);
        // stored before: Munich with an old zone, which the new entry replaces at the top
        ObserverList stored = new ObserverList(RuntimeEnvironment.getApplication());
        // Raw radians, not degrees; the Munich entry carries UTC so that its replacement can be
        // told apart by zone.
        stored.add(new Observer(0.5, 0.1, 0, "Paris, France", "Europe/Paris"));
        stored.add(new Observer(0.8, -0.2, 0, "Munich, Germany", "UTC"));
        stored.saveList();
        // Runs AsyncTask work directly on the calling thread, so the search runs within
        // performClick.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        LocationSearchActivity activity = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etSearchLocation)).setText("Munich");
        activity.findViewById(R.id.btnSearchLocation).performClick();
        // Delivers to the list the results posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        ListView results = activity.findViewById(R.id.lvSearchLocation);
        // One row only: the address without a position is left out.
        assertEquals(1, results.getAdapter().getCount());
        // A row shows the address lines joined by a comma and, on the next line, the latitude,
        // here 48.137.
        assertTrue(results.getAdapter().getItem(0).toString().startsWith("Munich, Bavaria\n48"));

        results.performItemClick(null, 0, 0);
        // Runs whatever the click left queued on the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        ObserverList saved = new ObserverList(RuntimeEnvironment.getApplication());
        // Two entries, not three: the old Munich entry is gone and the new one comes first.
        assertEquals(2, saved.size());
        Observer place = saved.get(0);
        // The stored name is the first address line plus the country, not the listed "Munich,
        // Bavaria".
        assertEquals("Munich, Germany", place.getPlace());
        assertEquals(Math.toRadians(48.137), place.getGeoLatitude(), 1e-12);
        // As in LocationActivityTest, east longitude is stored as negative.
        assertEquals(-Math.toRadians(11.575), place.getGeoLongitude(), 1e-12);
        // Europe/Berlin appears nowhere in the geocoder's answer, so the zone comes from elsewhere
        // in the save.
        assertEquals("Europe/Berlin", place.getTimeZoneID());
        assertEquals("Paris, France", saved.get(1).getPlace());
    }
}
