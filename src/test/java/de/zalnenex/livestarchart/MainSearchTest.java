/*
 * Drives the main screen's search box under Robolectric and checks where the shared StarFinder
 * centres the chart afterwards. The @Before method writes the install time and the Berlin
 * preferences before the activity is built, so they are already there when setup runs. It then
 * inflates the options menu into a PopupMenu to reach the SearchView. Submitting a query runs the
 * search, while typing without submitting only fills the suggestions cursor. Expected positions
 * are computed apart from the search, through StarFinder's own horizontal-coordinate method.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.view.Menu;
import android.widget.AutoCompleteTextView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import astronomy.Hor;
import java.lang.reflect.Method;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainSearchTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    /**
     * The application-wide StarFinder the activity draws with; the tests read its centre, field of
     * view and info object after each search.
     */
    private StarFinder sf;
    private SearchView searchView;

    /** Berlin on a January night, within the trial period, as MainActivityTest starts. */
    @Before
    public void startInBerlinInJanuary() {
        MainScreen.installedDaysAgo(1);
        MainScreen.berlinAt("2026-01-15 23:30:00");
        // setup() takes the activity through create, start and resume, so it has read the
        // preferences written just above.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        sf = ((LSCApplication) activity.getApplication()).sf;
        // A PopupMenu supplies a plain Menu for onCreateOptionsMenu to inflate into; the search
        // item's action view is the SearchView the tests type into.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.Chart)).getMenu();
        activity.onCreateOptionsMenu(menu);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
    }

    /** Asserts that the chart is centred on the object of this name. */
    private void assertCentredOn(String name) throws Exception {
        // The method is private and is reached by reflection, so the expected centre is computed
        // apart from the search under test.
        Method hor = StarFinder.class.getDeclaredMethod("getObjectHorizonCoordinates", CelestialObject.class);
        hor.setAccessible(true);
        Hor h = (Hor) hor.invoke(sf, sf.find(name, 2));
        assertEquals(h.L, sf.getCenter().L, 1e-9);
        assertEquals(h.B, sf.getCenter().B, 1e-9);
    }

    @Test
    public void vegaCentresTheChartOnVega() throws Exception {
        // Moving the centre away first means the assertion cannot pass on a chart that was already
        // centred on Vega.
        sf.setCenterRad(0, 0);
        // Passing true submits the query, as the search key would.
        searchView.setQuery("Vega", true);
        assertCentredOn("Vega");
        assertEquals("Vega", sf.infoObject.getName());
    }

    @Test
    public void orionCentresTheChartOnTheConstellation() {
        searchView.setQuery("Orion", true);
        Constellation orion = Finder.isCns("Orion");
        assertEquals(orion.getRefPos().Position().L, sf.getCenter().L, 1e-9);
        assertEquals(orion.getRefPos().Position().B, sf.getCenter().B, 1e-9);
        // The expected field of view is twice the constellation's size, clamped to 25..90; e.g.
        // size 10 gives max(20, 25) = 25, and size 60 gives min(120, 90) = 90.
        assertEquals(Math.min(Math.max(orion.getSize() * 2, 25), 90), sf.getFieldOfView(), 1e-6);
    }

    @Test
    public void madeUpNameLeavesTheViewAndSaysSo() {
        // A distinctive non-zero centre shows that the failed search left the view untouched.
        sf.setCenterRad(1, 0.5);
        searchView.setQuery("Xyzzy", true);
        assertEquals(1, sf.getCenter().L, 1e-12);
        assertEquals(0.5, sf.getCenter().B, 1e-12);
        assertEquals(activity.getString(R.string.search_not_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typingSirSuggestsSiriusAndChoosingItCentresOnIt() throws Exception {
        // Passing false only types the text, so the suggestions adapter is queried but no search
        // is submitted.
        searchView.setQuery("Sir", false);
        Cursor c = searchView.getSuggestionsAdapter().getCursor();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Sirius", c.getString(c.getColumnIndex(SearchSuggestionsDatabase.FIELD_SUGGESTION)));

        // The SearchView's inner text field has a framework id, so it is looked up by name among
        // the android package's resources.
        AutoCompleteTextView text = searchView.findViewById(app.getResources().getIdentifier("search_src_text", "id", "android"));
        // Calling its item click listener for position 0, with null views and id 0, is what
        // choosing the first suggestion does.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertCentredOn("Sirius");
        // No toast at all was shown, so the not-found message did not appear.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
