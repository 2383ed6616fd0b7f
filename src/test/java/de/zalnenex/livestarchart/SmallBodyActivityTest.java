/*
 * Runs the small-body screens end to end against a local stub data server. A tap in the add screen
 * enqueues a download with the DownloadManager, and completeDownload plays the host's part: it
 * fetches the request URL into its destination and broadcasts completion. The tests then check the
 * stored file, the positions its elements give, the main list, and removal through a checkbox, OK
 * and a confirmation dialog. Order matters: a tap must enqueue a request before completeDownload
 * runs, and the list screen is paused and resumed around the add screen as Android would do it.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;
import astronomy.Rect;
import astronomy.util;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SmallBodyActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startDataServerStandIn() throws Exception {
        // Started once for the class; completeDownload fetches the requested URLs from it.
        StubServer.startForTests();
    }

    /** The host's downloads screen, which RowDataItem looks for before it enqueues; list screens compute at once. */
    @Before
    public void deviceWithDownloadManager() throws Exception {
        ComponentName downloads = new ComponentName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(downloads);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(downloads, launcher);
        // AsyncTasks run inline, so list screens have their results as soon as they are created.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Picks the menu item and starts the screen it asks for, as the system would. */
    private static <T extends Activity> T open(ActivityController<SmallBodyActivity> list, int item, Class<T> screen) {
        shadowOf(list.get()).clickMenuItem(item);
        // The list is paused as it would be on leaving the foreground, then the new screen is
        // built from the intent the menu item recorded.
        list.pause();
        return Robolectric.buildActivity(screen, shadowOf(list.get()).getNextStartedActivity()).setup().get();
    }

    /** Taps the body in the add screen's list: group, then row. */
    private static void tap(SmallBodyAddActivity add, int group, int row) {
        ExpandableListView groups = add.findViewById(R.id.explistview);
        groups.expandGroup(group);
        // The click needs the child's flat position in the list, which exists only after its group
        // is expanded on the line above.
        groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, row)), 0);
    }

    /** The host's part: fetches the last request's URL to its destination and announces completion. */
    private File completeDownload() throws Exception {
        ShadowDownloadManager host = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The latest request is taken to be the one whose id equals the request count minus one.
        long id = host.getRequestCount() - 1;
        ShadowDownloadManager.ShadowRequest request = shadowOf(host.getRequest(id));
        File destination = new File(request.getDestination().getPath());
        // The stub server's response is written to the exact destination the app chose; the app
        // later turns that temporary file into the .aed file the test looks for.
        LscUtils.copyFile(new URL(request.getUri().toString()).openStream(), new FileOutputStream(destination));
        // The status is set to successful before the broadcast, so the completion receiver finds a
        // finished download under that id.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling the main looper lets the completion receiver run before the caller inspects files
        // or lists.
        shadowOf(Looper.getMainLooper()).idle();
        return destination;
    }

    @Test
    public void vestaIsOfferedDownloadedReadListedAndRemoved() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        ActivityController<SmallBodyActivity> list = Robolectric.buildActivity(SmallBodyActivity.class).setup();
        ListView bodies = list.get().findViewById(R.id.lvBodies);
        // A fresh install lists no bodies.
        assertEquals(0, bodies.getCount());

        SmallBodyAddActivity add = open(list, R.id.action_small_body_add, SmallBodyAddActivity.class);
        assertEquals(Arrays.asList("Dwarf planets", "Main-belt asteroids", "Comets"), add.listDataHeader);
        assertEquals("4 Vesta\nMain-belt Asteroid", add.listDataChild.get("Main-belt asteroids").get(3).getText(0));
        assertEquals("2P/Encke\nEncke-type Comet", add.listDataChild.get("Comets").get(1).getText(0));
        // Group 1, row 3 (both zero-based) is the Vesta entry asserted above.
        tap(add, 1, 3);
        File destination = completeDownload();

        File vesta = new File(destination.getParent(), "vesta.aed");
        // The download lands in a temporary "vesta.$$$." file that is gone after completion, and
        // vesta.aed remains beside it.
        assertTrue(destination.getName().startsWith("vesta.$$$."));
        assertFalse(destination.exists());
        SBEC sbec = new SBEC(vesta.getPath());
        assertEquals(0, sbec.getResultCode());
        // Vesta's elements from the stand-in's source (epoch JD 2457000.5), moved by the app's own two-body code
        double td = 2461000.75, a = 2.3617933, n = 0.01720209895 / Math.pow(a, 1.5);
        // The first element adds all three angles and advances them by n times the days since the
        // epoch JD 2457000.5; the sixth adds the last two angles.
        Rect expected = util.PosFromElements(new double[] {Math.toRadians(20.86389 + 151.19843 + 103.85141) + n * (td - 2457000.5),
                a, 0.0887401, Math.toRadians(7.14043), Math.toRadians(103.85141), Math.toRadians(151.19843 + 103.85141)});
        // The position from the file must match the two-body result to within 1e-6 in the units of
        // a.
        assertEquals(0, sbec.getPosition(td).Sub(expected).Value(), 1e-6);
        double r = expected.Value();
        // The speed is checked with the vis-viva relation v = k·sqrt(2/r − 1/a) at the expected
        // distance r.
        assertEquals(0.01720209895 * Math.sqrt(2 / r - 1 / a), sbec.getVelocity(td).Value(), 1e-7);

        add.finish();
        // Finishing the add screen and resuming the list is the return path; the count rising to 1
        // shows the list rereads its bodies on resume.
        list.resume();
        assertEquals(1, bodies.getCount());
        assertEquals("4 Vesta\nMain-belt Asteroid", ((SmallBodyListAdapter.Item) bodies.getItemAtPosition(0)).getCaption());

        SmallBodyRemoveActivity remove = open(list, R.id.action_small_body_remove, SmallBodyRemoveActivity.class);
        ListView removable = remove.findViewById(R.id.lvBodies);
        // Ticks the first row's checkbox; OK then asks for confirmation, and the positive button
        // deletes the file and finishes the screen.
        removable.getAdapter().getView(0, null, removable).findViewById(R.id.cbListViewRowCheckable).performClick();
        remove.findViewById(R.id.btnOK).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(remove.isFinishing());
        assertFalse(vesta.exists());
        list.resume();
        assertEquals(0, bodies.getCount());
    }

    @Test
    public void downloadFinishedWhileTheListIsInFrontIsListedAtOnce() throws Exception {
        ActivityController<SmallBodyActivity> list = Robolectric.buildActivity(SmallBodyActivity.class).setup();
        SmallBodyAddActivity add = open(list, R.id.action_small_body_add, SmallBodyAddActivity.class);
        tap(add, 2, 1);
        add.finish();
        // Here the list is resumed before the download completes, so the completion arrives while
        // the list is in front, and Encke shows without another resume.
        list.resume();
        File destination = completeDownload();

        assertTrue(new File(destination.getParent(), "encke.aed").exists());
        ListView bodies = list.get().findViewById(R.id.lvBodies);
        assertEquals("2P/Encke\nEncke-type Comet", ((SmallBodyListAdapter.Item) bodies.getItemAtPosition(0)).getCaption());
    }

    @Test
    public void ticksStayWhenADownloadFinishesWhileTheListIsInFront() throws Exception {
        ActivityController<SmallBodyActivity> list = Robolectric.buildActivity(SmallBodyActivity.class).setup();
        SmallBodyAddActivity add = open(list, R.id.action_small_body_add, SmallBodyAddActivity.class);
        tap(add, 1, 3);
        // Vesta's download completes while the add screen is still open; Encke's stays pending
        // until the list is in front.
        completeDownload();
        tap(add, 2, 1);
        add.finish();
        list.resume();
        // Vesta, listed, is ticked; then Encke's download finishes
        ListView bodies = list.get().findViewById(R.id.lvBodies);
        // The checkbox is clicked on a freshly built row view for item 0. isSelected on that same
        // item later shows the tick survived the refresh that Encke's completion causes.
        bodies.getAdapter().getView(0, null, bodies).findViewById(R.id.cbListViewRowCheckable).performClick();
        completeDownload();

        assertEquals(2, bodies.getCount());
        SmallBodyListAdapter.Item vesta = (SmallBodyListAdapter.Item) bodies.getItemAtPosition(0);
        assertEquals("4 Vesta\nMain-belt Asteroid", vesta.getCaption());
        assertTrue(vesta.isSelected());
    }
}
