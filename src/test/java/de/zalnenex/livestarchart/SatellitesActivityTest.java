/*
 * Opens the satellites chart screen in each of four modes with a fixed Berlin observer and time.
 * For each mode it checks that the chart bitmap spans the view and has something drawn on its
 * middle row. It also checks that the events menu item starts the events screen for the expected
 * body at the chart's time. A second test runs the events screen directly over a week for ids 4
 * and 5, with async work executed inline, and checks that rows come in order of Julian day.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import astronomy.Observer;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SatellitesActivityTest {
    /** 2024-01-09 12:00 UT */
    private static final double UT = 2460319.0;

    private final Context app = RuntimeEnvironment.getApplication();

    private static Bundle standardParameters() {
        return LscUtils.getStandardParameters(
                new Observer(Math.toRadians(52.52), -Math.toRadians(13.40), 34, "Berlin", "Europe/Berlin"), 0, UT);
    }

    @Test
    public void opensWithTheStandardParametersInEachModeAndListsThatPlanetsEvents() {
        for (int mode = 0; mode < 4; mode++) {
            Bundle b = standardParameters();
            // With RealTimeMode off, the chart stays at the bundled UT, which the events intent is
            // then checked to carry to within 1e-9 days.
            b.putBoolean("RealTimeMode", false);
            b.putInt("Mode", mode);
            ActivityController<SatellitesActivity> controller = Robolectric.buildActivity(SatellitesActivity.class,
                    new Intent(app, SatellitesActivity.class).putExtras(b)).setup();
            SatellitesActivity activity = controller.get();

            ImageView view = activity.findViewById(R.id.Chart);
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            // Equal widths show that the bitmap was made after layout, at the ImageView's size.
            assertEquals(view.getWidth(), shown.getWidth());
            boolean drawn = false;
            // The scan stops at the first pixel that isn't black on the middle row; any drawing
            // there passes.
            for (int x = 0; x < shown.getWidth() && !drawn; x++) {
                drawn = shown.getPixel(x, shown.getHeight() / 2) != Color.BLACK;
            }
            assertTrue("mode " + mode, drawn);

            // The events screen opens at the chart's time for Jupiter (4) in mode 0, else Saturn (5).
            shadowOf(activity).clickMenuItem(R.id.action_satellites_events);
            // getNextStartedActivityForResult takes the recorded intent, so each mode inspects
            // only the one its own click produced.
            Intent events = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(mode == 0 ? 4 : 5, events.getIntExtra("id", 0));
            assertEquals(UT, events.getDoubleExtra("jdStart", 0), 1e-9);
            // Each mode's activity is torn down before the next one is built.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void eventsOfAWeekAreListedInTimeOrder() {
        // AsyncTask work runs on the calling thread, so the calculation is done by the time setup
        // returns; idling the looper then delivers the posted results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (int id = 4; id <= 5; id++) {
            Bundle b = standardParameters();
            b.putDouble("jdStart", UT);
            b.putDouble("jdEnd", UT + 7);
            b.putInt("id", id);
            b.putInt("grouping", -1);
            SatelliteEventsActivity activity = Robolectric.buildActivity(SatelliteEventsActivity.class,
                    new Intent(app, SatelliteEventsActivity.class).putExtras(b)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            // Only the first group is checked: it must hold at least one row, and its Julian days
            // must never decrease, ties allowed.
            List<RowDataItem> rows = activity.listDataChild.get(activity.listDataHeader.get(0));
            assertFalse("planet " + id, rows.isEmpty());
            for (int i = 1; i < rows.size(); i++) {
                assertTrue(rows.get(i - 1).getJD() <= rows.get(i).getJD());
            }
        }
    }
}
