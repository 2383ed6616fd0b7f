package de.zalnenex.livestarchart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

/** What the main screen's tests start from. */
final class MainScreen {

    /** Installed the given number of days ago, as Android's package manager tells. */
    static void installedDaysAgo(double days) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - (long) (days * 86400000);
    }

    /** Berlin at the given local time, as a jump from another screen leaves it (RowDataItem's keys). */
    static void berlinAt(String localTime) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putFloat("observer.GeoLatitude", (float) Math.toRadians(52.52))
                .putFloat("observer.GeoLongitude", (float) -Math.toRadians(13.40))
                .putString("observer.Place", "Berlin")
                .putString("observer.TimeZoneID", "Europe/Berlin")
                .putString("UT", localTime)
                .putBoolean("realTimeMode", false)
                .commit();
    }
}
