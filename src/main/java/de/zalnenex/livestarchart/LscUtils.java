/*
 * Static helpers shared across the app. They clamp and order Julian days and years to the
 * 1900–2099 span, and copy the shipped SQLite databases into place on first start or when a newer
 * version ships. They also pack observer, azimuth mode and JD into a Bundle and read them back,
 * measure how long the package has been installed to decide a trial window, and convert dp to
 * pixels. The Bundle keys written by saveStandardParameters are the same strings the read methods
 * look up, so both sides must change together.
 */
package de.zalnenex.livestarchart;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import astronomy.JulianDay;
import astronomy.Observer;
import astronomy.Rect;
import astronomy.planets.Planets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Date;

/**
 * Utility functions for use with the livestarchart module
 * @see Planet
 */
public class LscUtils {


    /**
     * Julian day bounds of the supported span; correctJD clamps to them, and
     * readJDFromStandardParameters applies that clamp to every JD it reads.
     */
    public static final double JDMIN = 2415020.0; //valid from 1900-01-00 = 1899-12-31
    public static final double JDMAX = 2488069.0; //valid to 2100-01-00 = 2099-12-31

    /**
     * Trial window in days: up to 6.99 counts as trial outright, and from there to 13.99
     * isInTrialPeriod decides by chance.
     */
    public static final double TRIALBASEPERIOD = 6.99;
    public static final double TRIALRNDPERIOD = 7.0;

    public static final int YEARMIN = 1900, YEARMAX = 2099;

    public static final int NOGROUPING = -1, GROUPBYDATE = 0, GROUPBYBODY = 1, GROUPBYTIME = 2, GROUPBYPHENOMENON = 3, GROUPBYYEAR = 4, GROUPBYMONTH = 5;
    public static final int COORDINATESREFECL = 0, COORDINATESREFEQU = 1;

    public static final int RQ_LOCATION = 5;
    public static final int RQ_SETTINGS = 7;

    public static final String LINKMARKER = "\u25BA ";

    /**
     * Shared adapter for Planet.OnNeedHEcl; the callback receives the planet index first, while
     * Planets.hEcl takes the time first, so the arguments are swapped here.
     */
    public static Planet.OnNeedHEcl hEclListener = new Planet.OnNeedHEcl() {
            @Override
            public Rect hEcl(int i, double TD) {
                return Planets.hEcl(TD, i); //Returns ecliptical heliocentric coordinates of a planet for a given moment
            }
        };

    /**
     * Both bounds are inclusive, so JDMIN and JDMAX themselves pass.
     */
    public static boolean checkRangeJD(double jd) {
        return ((jd >= JDMIN) && (jd <= JDMAX));
    }

    public static boolean checkRangeYear(int year) {
        return ((year >= YEARMIN) && (year <= YEARMAX));
    }

    /**
     * Clamps instead of rejecting, e.g. 2400000.0 becomes 2415020.0, while values inside the range
     * come back unchanged.
     */
    public static double correctJD(double jd) {
        if (jd < JDMIN)
            jd = JDMIN;
        else if (jd > JDMAX)
            jd = JDMAX;
        return jd;
    }

    public static int correctYear(int year) {
        if (year < YEARMIN)
            year = YEARMIN;
        else if (year > YEARMAX)
            year = YEARMAX;
        return year;
    }

    /**
     * Returns a new two-element array with the smaller value first, e.g. (5, 3) gives [3, 5];
     * equal inputs keep their given order.
     */
    public static double[] inAscOrder(double jd1, double jd2) {
        double[] rv = new double[2];
        if (jd1 > jd2) {
            rv[0] = jd2;
            rv[1] = jd1;
        } else {
            rv[0] = jd1;
            rv[1] = jd2;
        }
        return rv;
    }

    public static int[] inAscOrder(int y1, int y2) {
        int[] rv = new int[2];
        if (y1 > y2) {
            rv[0] = y2;
            rv[1] = y1;
        } else {
            rv[0] = y1;
            rv[1] = y2;
        }
        return rv;
    }

    /**
     * The source is opened first; if the FileOutputStream constructor throws, out stays null and
     * the finally block closes the input. Otherwise the stream overload takes ownership of both
     * streams and closes them.
     */
    public static void copyFile(File src, File dst) throws IOException
    {
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
        } finally {
            if (out == null) in.close();
        }

        copyFile(in, out);
    }

    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[1024];
        int len;
        try {
            // The loop ends on any read count that is not positive, which includes -1 at end of
            // stream.
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
        } finally {
            // Both streams are closed even when read or write throws, so callers must not reuse
            // them afterwards.
            if (in != null) in.close();
            if (out != null) out.close();
        }
    }

    /**
     * Installs the shipped databases from the assets into the databases directory; the main
     * screen calls this first. lsc.db3 is copied when it is missing or when its lsc_version is
     * older than that of the shipped copy, lsc_user.db3 only when it is missing, since it holds
     * the user's favorites, links and remarks.
     */
    public static void installDatabases(Context context) throws IOException {
        File db = context.getDatabasePath("lsc.db3");
        // The asset is first copied to a ".shipped" file beside the target so its version can be
        // read from a real database file before deciding whether to replace the installed one.
        File shipped = new File(db.getPath() + ".shipped");
        db.getParentFile().mkdirs();
        copyFile(context.getAssets().open("lsc.db3"), new FileOutputStream(shipped));
        // When the database is missing, the short-circuit skips opening it; otherwise both files
        // are opened to compare their versions.
        if (!db.exists() || databaseVersion(db) < databaseVersion(shipped)) {
            // deleteDatabase removes the old file along with its SQLite side files before the
            // shipped copy is renamed into place.
            SQLiteDatabase.deleteDatabase(db);
            shipped.renameTo(db);
        } else {
            shipped.delete();
        }
        File user = context.getDatabasePath(UserDatabaseHandler.DATABASE_NAME);
        // Once present, the user database is never overwritten by the asset.
        if (!user.exists()) {
            copyFile(context.getAssets().open(UserDatabaseHandler.DATABASE_NAME), new FileOutputStream(user));
        }
    }

    /**
     * DATABASE_VERSION of the lsc_version table in a database file, as DatabaseHandler reads it.
     */
    private static long databaseVersion(File file) {
        // Opened read-only so a version check cannot alter the file; the handle is closed in
        // finally even if the query throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.longForQuery(db, "select DATABASE_VERSION from lsc_version", null);
        } finally {
            db.close();
        }
    }

    public static void saveStandardParameters(Bundle bundle, Observer observer, int az_Mode, double jd) {
        bundle.putDouble("observer.GeoLatitude", observer.getGeoLatitude());
        bundle.putDouble("observer.GeoLongitude", observer.getGeoLongitude());
        bundle.putDouble("observer.GeoElevation", observer.getGeoElevation());
        bundle.putDouble("observer.Temperature", observer.getTemperature());
        bundle.putDouble("observer.Pressure", observer.getPressure());
        bundle.putString("observer.Place", observer.getPlace());
        bundle.putString("observer.PlaceLong", observer.getPlaceLong());
        bundle.putString("observer.TimeZoneID", observer.getTimeZoneID());
        bundle.putInt("azimuthMode", az_Mode);
        bundle.putDouble("JD", jd);
    }

    public static Bundle getStandardParameters(Observer observer, int az_Mode, double jd) {
        Bundle bundle = new Bundle();
        saveStandardParameters(bundle, observer, az_Mode, jd);
        return bundle;
    }

    /**
     * Missing keys fall back to 0.0 for coordinates and elevation and to empty strings for place,
     * long place name and time zone.
     */
    public static Observer readObserverFromStandardParameters(Bundle bundle) {
        Observer observer = new Observer(bundle.getDouble("observer.GeoLatitude", 0.0),
                                        bundle.getDouble("observer.GeoLongitude", 0.0),
                                        bundle.getDouble("observer.GeoElevation", 0.0),
                                        bundle.getString("observer.Place", ""),
                                        bundle.getString("observer.TimeZoneID", ""));
        observer.setPlaceLong(bundle.getString("observer.PlaceLong", ""));
        return observer;
    }

    public static JulianDay readJDFromStandardParameters(Bundle bundle) {
        Observer observer = readObserverFromStandardParameters(bundle);
        JulianDay jd = new JulianDay();
        // The time zone comes from the observer rebuilt from the same bundle, so the JD is tied to
        // that location's zone.
        jd.setTimeZone(observer.getTimeZone());
        // Without a "JD" key, the value a fresh JulianDay holds is used; either way it is clamped
        // to JDMIN..JDMAX.
        jd.setJD(correctJD(bundle.getDouble("JD", jd.getJD())));
        return jd;
    }

    public static int readAzimuthModeFromStandardParameters(Bundle bundle) {
        // Defaults to mode 1 when the key is absent.
        return bundle.getInt("azimuthMode", 1);
    }

    /**
     * Prefers PackageInfo.firstInstallTime and falls back to the APK file's modification time;
     * returns null if both fail.
     */
    public static Date getInstallTime(PackageManager pm, String pkgname) {
        Date date = firstNonNull(installTimeFromPackageManager(pm, pkgname),
                            apkUpdateTime(pm, pkgname));
        return date;
    }

    private static Date apkUpdateTime(PackageManager pm, String pkgname) {
        Date date = null;
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(pkgname, 0);
            // The APK path from sourceDir; the date stays null if the package is unknown or the
            // file is missing.
            File appFile = new File(ai.sourceDir);
            if(appFile.exists()) {
                date = new Date(appFile.lastModified());
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return date;
    }

    private static Date installTimeFromPackageManager(PackageManager pm, String pkgname)
    {
        Date date = null;
        try {
            PackageInfo pi = pm.getPackageInfo(pkgname, 0);
            //use reflection to read the field from package
            Class clPackage = PackageInfo.class;
            // The field is looked up by name through reflection; any lookup or access failure is
            // caught and leaves the date null.
            Field fld_firstInstallTime = clPackage.getField("firstInstallTime");
            long timestamp = fld_firstInstallTime.getLong(pi);
            date = new Date(timestamp);

        } catch (PackageManager.NameNotFoundException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (SecurityException e) {
        }
        return date;
    }

    /**
     * Scans in argument order; returns null when every argument is null or none are passed.
     */
    private static Date firstNonNull(Date... args) {
        for (Date date : args) {
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    public static double daysInstalled(PackageManager pm, String pkgname) {
        Date nowDate = new Date();
        long installTimeMsecs = getInstallTime(pm, pkgname).getTime();
        long nowTimeMsecs = nowDate.getTime();
        // The millisecond difference divided by 86,400,000 gives fractional days, e.g. 36 hours
        // gives 1.5.
        double deltaD = (nowTimeMsecs - installTimeMsecs) / (1000.0 * 60.0 * 60.0 * 24.0); //installation days
        return deltaD;
    }

    public static boolean isInTrialPeriod(PackageManager pm, String pkgname) {
        double deltaD = daysInstalled(pm, pkgname);
        // Up to 6.99 days the result is true. Below 13.99 days it is true when the days past 6.99
        // fall under a fresh random value in [0, 7), e.g. at 10.49 days the excess of 3.5 wins
        // about half the time. Beyond that it is false, and within the window repeated calls can
        // disagree.
        return (deltaD <= TRIALBASEPERIOD) || ((deltaD < TRIALBASEPERIOD + TRIALRNDPERIOD) && ((deltaD-TRIALBASEPERIOD) < TRIALRNDPERIOD * Math.random()));
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dip A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return A int value to represent px equivalent to dp depending on device density
     */
    public static int dipToPixels(Context context, float dip) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // applyDimension scales by the display density, then the result is rounded, e.g. 10 dp at
        // density 1.5 gives 15 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics));
    }

}
