/*
 * Tests DatabaseUpdater under Robolectric against a stub server. Each test sets the system
 * property "stubs.update.database" to the database the stub offers, runs update() and checks the
 * toast, the DownloadManager requests and the stored next-update time. setUp makes AsyncTasks run
 * inline, so one update() call followed by one main-looper idle completes a whole check. The first
 * test acts as the download manager itself: it copies the requested URL into the request's
 * destination, then calls update() a second time so the downloaded file is installed.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdaterTest {

    /**
     * One application context, shared by the updater, the DatabaseHandler checks and the shadows
     * below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The shadow DownloadManager only records enqueued requests. The tests read them back through
     * getRequestCount and getRequest instead of having anything downloaded.
     */
    private final ShadowDownloadManager downloads =
            shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));

    /** The host: the shipped databases installed, Wi-Fi connected and the download app present. */
    @Before
    public void setUp() throws IOException {
        // Started before anything else, because every update() call below fetches from it.
        StubServer.startForTests();
        LscUtils.installDatabases(context);
        // A connected Wi-Fi network is set as the active one through the shadow
        // ConnectivityManager.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // An empty ResolveInfo is registered for the launcher intent of the download list
        // activity, so that intent resolves on the test host.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList"),
                new ResolveInfo());
        // AsyncTasks run synchronously on the calling thread instead of on a pool, so update()
        // does its background work before it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs update() and the lsc.upd download it starts. */
    private void update() {
        new DatabaseUpdater(context).update();
        // Idling runs the work posted to the main thread, such as the task's result handling and
        // the toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerDatabaseIsDownloadedAndInstalled() throws IOException {
        // A copy of the installed lsc.db3 is given DATABASE_VERSION 5. The stub offers that copy,
        // so the version it announces is newer than the installed one.
        File newer = new File(context.getCacheDir(), "newer.db3");
        Files.copy(context.getDatabasePath("lsc.db3").toPath(), newer.toPath());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(newer.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("update lsc_version set DATABASE_VERSION = ?", new Object[] {5});
        db.close();
        System.setProperty("stubs.update.database", newer.getPath());

        update();
        assertEquals("A database update is available. Starting download.", ShadowToast.getTextOfLatestToast());
        // Exactly one request is enqueued. Its URI is the "lsc.update.url" base with "lsc.db3"
        // appended.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(System.getProperty("lsc.update.url") + "lsc.db3", request.getUri().toString());

        // the host's part: the download manager fetches the file into update/
        File target = new File(request.getDestination().getPath());
        // Copies the bytes the stub serves at that URI to the request's destination path.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, target.toPath());
        }
        // The second run finds the downloaded file, installs it as version 5 and deletes it, as
        // the two assertions check.
        update();
        assertEquals(5, new DatabaseHandler(context).getDatabaseVersion());
        assertFalse(target.exists());
    }

    @Test
    public void equalVersionIsNotDownloaded() {
        // The stub offers the shipped database itself, so the announced version equals the
        // installed one.
        System.setProperty("stubs.update.database", "target/assets/lsc.db3");
        update();
        // Nothing is enqueued. The check below uses 14 * 86400000 ms, which is 14 days, as a
        // margin that only the 15-day interval exceeds.
        assertEquals(0, downloads.getRequestCount());
        // lsc.upd was read: the next check is due in 15 days, not in the 1 day after a failure
        assertTrue(new DatabaseHandler(context).getDatabaseNextUpdate() > System.currentTimeMillis() + 14 * 86400000L);
    }

    @Test
    public void noCheckBeforeTheNextUpdateIsDue() {
        System.setProperty("stubs.update.database", "target/assets/lsc.db3");
        update();
        // The update info file sits in update/ under the external files directory. Deleting it
        // after the first run means that if it reappears, the second run fetched it again.
        File info = new File(context.getExternalFilesDir(null), "update/lsc.upd");
        assertTrue(info.delete());
        // a later start within the 15 days does not fetch lsc.upd again
        update();
        assertFalse(info.exists());
    }
}
