/*
 * Reads star catalogues, deep-sky objects, meteor showers and astronomical events from the SQLite
 * file lsc.db3 through SQLiteOpenHelper. The helper creates no tables, so the tables must already
 * be in the file. Most public methods open the database with getReadableDatabase, run one query
 * and then close the helper. Row-converting methods such as getFixedStar, getDeepSkyObject and
 * getMeteorShower build one object from the current cursor row, and the list methods call them in
 * a loop. Lookup methods return a cursor already on its first row, or null when nothing matched.
 * The version table is the only data written back, holding a content version and a next-update
 * timestamp.
 */
package de.zalnenex.livestarchart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import astronomy.JulianDay;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * onCreate and onUpgrade are empty, so the helper never builds or migrates anything; raising
 * DATABASE_VERSION would only make SQLiteOpenHelper call the empty onUpgrade.
 */
public class DatabaseHandler extends SQLiteOpenHelper
{
    /**
     * Database version
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Database name
     */
    public static final String DATABASE_NAME = "lsc.db3";

    /**
     * Table names
     */
    public static final String FS_TABLE_NAME = "lsc_fs";
    /**
     * Table names are public so callers can build the full SELECT strings that getFixedStarList
     * and getDSOList run unchanged.
     */
    public static final String DEEPSKY_TABLE_NAME = "lsc_deepsky";
    /**
     * Rows are looked up by integer ID and carry an Abbreviation plus a Description column for
     * each supported language.
     */
    public static final String VARTYPE_TABLE_NAME = "lsc_vartypes";
    /**
     * Keyed by the WDS string, which getWDSData binds as a parameter.
     */
    public static final String WDS_TABLE_NAME = "lsc_wds";
    /**
     * Several notes may share one WDS key and are returned in ID order.
     */
    public static final String WDS_NOTES_TABLE_NAME = "lsc_wds_notes";
    /**
     * Queried by HR and a Category value that is stored with a trailing colon.
     */
    public static final String BSC_NOTES_TABLE_NAME = "lsc_bsc_notes";
    /**
     * Each shower row is linked to its period rows in METEORSHOWER_TIMES_TABLE_NAME through
     * MeteorShowerID.
     */
    public static final String METEORSHOWER_TABLE_NAME = "lsc_meteor_showers";
    public static final String METEORSHOWER_TIMES_TABLE_NAME = "lsc_meteor_time";
    /**
     * The event tables below are read with an optional raw where clause and always sorted by JD.
     */
    public static final String PLT_EVENTS_TABLE_NAME = "lsc_plt_events";
    public static final String PLT_CONJUNCIONS_TABLE_NAME = "lsc_plt_conjunctions";
    public static final String EQUINOXES_SOLSTICES_TABLE_NAME = "lsc_equinoxes_solstices";
    public static final String LUNAR_EVENTS_TABLE_NAME = "lsc_lunar_events";
    public static final String LUNAR_FEATURES_TABLE_NAME = "lsc_lunar_features";
    /**
     * Holds the DATABASE_VERSION and DATABASE_NEXT_UPDATE columns; writes go to the row with ID 1.
     */
    public static final String VERSION_TABLE_NAME = "lsc_version";
    /**
     * The two eclipse tables are sorted by JDE and turned into object lists rather than returned
     * as cursors.
     */
    public static final String SOLAR_ECLIPSE_TABLE_NAME = "lsc_se";
    public static final String LUNAR_ECLIPSE_TABLE_NAME = "lsc_le";
    /**
     * Rows are grouped by Key and sorted by their OrderBy column.
     */
    public static final String LINKS_TABLE_NAME = "lsc_links";

    /**
     * Constructor
     *
     * @param context Application context
     */
    public DatabaseHandler(Context context)
    {
        // SQLiteOpenHelper only records name and version here; the file is opened lazily on the
        // first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Dummy Method, just needed to overwrite the SQLiteOpenHelper
     *
     * @param db Database, unchanged
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {

    }
    /**
     * Dummy Method, just needed to overwrite the SQLiteOpenHelper
     *
     * @param db Database, unchanged
     * @param oldVersion Version of the old database
     * @param newVersion New version to which the database is upgraded
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    /**
     * Obtain a FixedStar object from a database cursor
     *
     * @param cursor Database cursor to read from
     * @return FixedStar object, or null
     */
    public FixedStar getFixedStar(Cursor cursor)
    {
        // A null cursor gives null; otherwise a star is always built from the current row, so the
        // caller must have positioned the cursor first.
        FixedStar fs = null;
        if (cursor != null)
        {
            // In the call below the factor is pi/180, so a stored RAdeg of 180 becomes about
            // 3.1416 radians. A WDSCount above 1 sets the first WDS flag and exactly 1 sets the
            // second, so 0 leaves both false; the marker columns count only when equal to 1.
            String con = cursor.getString(cursor.getColumnIndex("Cns"));
            // RA and DE are stored in degrees, converted to radians
            fs = new FixedStar(
                    cursor.getFloat(cursor.getColumnIndex("RAdeg")) * 0.017453292519943295, cursor.getFloat(cursor.getColumnIndex("DEdeg")) * 0.017453292519943295,
                    cursor.getFloat(cursor.getColumnIndex("pmRA")), cursor.getFloat(cursor.getColumnIndex("pmDE")), cursor.getFloat(cursor.getColumnIndex("Vmag")),
                    cursor.getFloat(cursor.getColumnIndex("Plx")), cursor.getInt(cursor.getColumnIndex("HR")),  cursor.getInt(cursor.getColumnIndex("HD")), cursor.getInt(cursor.getColumnIndex("SAO")),
                    cursor.getString(cursor.getColumnIndex("Vname")).trim(), cursor.getInt(cursor.getColumnIndex("Flamsteed")),  Finder.toBayer(cursor.getString(cursor.getColumnIndex("Bayer"))),
                    con, cursor.getString(cursor.getColumnIndex("Name")), cursor.getString(cursor.getColumnIndex("SpMK")),
                    cursor.getInt(cursor.getColumnIndex("WDSCount"))>1, cursor.getInt(cursor.getColumnIndex("WDSCount"))==1,
                    cursor.getInt(cursor.getColumnIndex("MarkAsDouble"))==1, cursor.getInt(cursor.getColumnIndex("MarkAsVariable"))==1, cursor.getInt(cursor.getColumnIndex("MarkAsVariable"))==1
            );
        }
        return fs;
    }
    /**
     * Obtain a list of FixedStars from the database
     *
     * @param selectQuery SQL to obtain items
     */
    public List<CelestialObject> getFixedStarList(String selectQuery)
    {
        // The SQL comes from the caller as is and must return every column getFixedStar reads, for
        // example select * from FS_TABLE_NAME with a filter.
        List<CelestialObject> fsList = new ArrayList<>();
        Cursor cursor =  this.getReadableDatabase().rawQuery(selectQuery, null);
        // moveToFirst is false on an empty result, which leaves the list empty instead of reading
        // a cursor with no row.
        if (cursor.moveToFirst())
        {
            do
            {
                // getFixedStar returns null only for a null cursor, so each row adds exactly one
                // star.
                FixedStar fs = getFixedStar(cursor);
                fsList.add(fs);
            }
            while (cursor.moveToNext());
        }
        // The cursor is closed before the helper, and the returned list holds only the built
        // objects.
        cursor.close();
        close();
        return fsList;
    }

    /**
     * Obtain data of a fixed star
     *
     * @param HR HR
     * @return Cursor containing all star data
     */
    public Cursor getFixedStarData(int HR)
    {
        try {
            // HR goes in through %d under Locale.US, so it is written as plain digits. The cursor
            // comes back on the first matching row, or null when no star has that HR.
            Cursor cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s where HR=%d", FS_TABLE_NAME, HR), null);
            if (cursor.moveToFirst())
                return cursor;
            else
                return null;
        }
        finally{
            // The finally block closes the helper on both the return and the exception path; the
            // cursor is not closed here, so that falls to the caller.
            close();
        }
    }

    /**
     * Obtain bsc notes
     *
     * @param HR HR
     * @param Category Category field
     * @return All notes, joined by spaces
     */
    public String getBSCNotes(int HR, String Category)
    {
        // Each note is appended with a trailing space, so notes x and y give "x y ", and with no
        // rows the result stays empty.
        String ret = "";
        Cursor cursor;

        try {
            // Category is bound with a colon appended, so passing A matches rows stored as A:.
            // Rows arrive in Count order, which fixes the order of the joined text.
            cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s where (HR=%d and Category=?) order by Count", BSC_NOTES_TABLE_NAME, HR), new String[] { Category + ":" });
            if (cursor.moveToFirst())
            {
                do
                {
                    ret += cursor.getString(cursor.getColumnIndex("Notes")) + " ";
                }
                while (cursor.moveToNext());

            }
            // Only a String leaves this method, so the cursor can be closed here before the helper
            // is closed in finally.
            cursor.close();
        } finally {
            close();
        }

        return ret;
    }
    /**
     * Obtain data of a WDS entry
     *
     * @param WDS WDS
     * @return Cursor containing all WDS data
     */
    public Cursor getWDSData(String WDS)
    {
        try {
            // The WDS identifier is bound as a parameter rather than formatted into the SQL; the
            // result is the first matching row or null.
            Cursor cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s where WDS=?", WDS_TABLE_NAME), new String[] { String.valueOf(WDS) });
            if (cursor.moveToFirst())
                return cursor;
            else
                return null;
        }
        finally
        {
            close();
        }
    }
    /**
     * Obtain WDS notes
     *
     * @param WDS WDS
     * @return Cursor containing all notes
     */
    public Cursor getWDSNotes(String WDS)
    {
        Cursor cursor;
        try
        {
            // All notes for one WDS entry come back in ID order, positioned on the first, or null
            // when there are none.
            cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s where WDS=? order by ID", WDS_NOTES_TABLE_NAME), new String[] { String.valueOf(WDS) });
            if (cursor.moveToFirst())
                return cursor;
            else
                return null;
        }
        finally {
            close();
        }
    }
    /**
     * Obtain Description of a variable star type
     *
     * @param VarType VarType
     * @param language Language code selecting the description column
     * @return Description
     */
    public String getVarTypeDescription(int VarType, String language)
    {
        String ret = "";
        // value names the column to read: Description plus a suffix for de, it, es or fr. So fr
        // reads Description_fr, and any other code, such as en, falls back to plain Description.
        String value = "Description";
        Cursor cursor;
        try {
            if (language.equals("de")) value += "_de";
            if (language.equals("it")) value += "_it";
            if (language.equals("es")) value += "_es";
            if (language.equals("fr")) value += "_fr";

            // The ID is formatted in as an integer, and only the first matching row is read.
            cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s where ID=%d", VARTYPE_TABLE_NAME, VarType), null);
            if (cursor.moveToFirst())
            {
                // The abbreviation is trimmed before the empty test, so one made only of blanks
                // counts as missing. With abbreviation EA the result is EA: followed by the
                // description; with no matching ID the initial empty string is returned.
                String abbr = cursor.getString(cursor.getColumnIndex("Abbreviation")).trim();
                if (abbr.isEmpty())
                    ret = cursor.getString(cursor.getColumnIndex(value));
                else
                    ret = abbr + ": " + cursor.getString(cursor.getColumnIndex(value));
            }
        }
        finally {
            close();
        }
        return ret;
    }
    /**
     * Obtain abbreviation of a variable star type
     *
     * @param VarType VarType
     * @return Abbreviation
     */
    public String getVarTypeAbbr(int VarType)
    {
        String ret = "";
        Cursor cursor;
        try {
            // Unlike getVarTypeDescription, the abbreviation is returned untrimmed; with no
            // matching ID the result is the empty string.
            cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s where ID=%d", VARTYPE_TABLE_NAME, VarType), null);
            if (cursor.moveToFirst())
            {
                ret = cursor.getString(cursor.getColumnIndex("Abbreviation"));
            }
        }
        finally {
            close();
        }
        return ret;
    }

    /**
     * Obtain a deep sky object from the database
     *
     * @param NGC NGC
     * @param Messier Messier
     * @param ObjectName Name
     * @return Database cursor
     */
    public Cursor getDSOData(int NGC, int Messier, String ObjectName)
    {
        // Each criterion that is set runs its own query and replaces the earlier cursor, so a name
        // beats Messier and Messier beats NGC. NGC 224 with Messier 31 and an empty name ends with
        // the Messier query's cursor.
        Cursor cursor = null;
        if (NGC > 0)
            cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s where NGC=%d", DEEPSKY_TABLE_NAME, NGC), null);
        if (Messier > 0)
            cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s where Messier=%d", DEEPSKY_TABLE_NAME, Messier), null);
        // ObjectName must be non-null, since isEmpty is called on it; an empty string skips the
        // name lookup.
        if (!ObjectName.isEmpty())
            cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s where Name=?", DEEPSKY_TABLE_NAME), new String[] { ObjectName });

        // With all three criteria unset the cursor stays null, and a query without rows is also
        // turned into null. Callers get either a cursor on the first row or null; unlike most
        // lookups here, this method does not close the helper.
        if (cursor != null && !cursor.moveToFirst()) cursor = null;

        return cursor;
    }

    /**
     * Obtain a deep sky object from a database cursor
     *
     * @param cursor Database cursor to read from
     * @return DeepSkyObject or null
     */
    public DeepSkyObject getDeepSkyObject(Cursor cursor)
    {
        DeepSkyObject dso = null;
        if (cursor != null)
        {
            // The Type column picks the subclass. The compared strings are all distinct, so at
            // most one branch matches; any other type leaves dso null, which getDSOList drops. FRA
            // and FDEC are passed as stored, without the degree-to-radian step used in
            // getFixedStar.
            String dsotype = cursor.getString(cursor.getColumnIndex("Type"));
            // Open clusters also take SizeA and NumStars.
            if (dsotype.equals("OPNCL"))
                dso = new OpenCluster(
                        cursor.getFloat(cursor.getColumnIndex("FRA")),
                        cursor.getFloat(cursor.getColumnIndex("FDEC")),
                        cursor.getFloat(cursor.getColumnIndex("Mag")),
                        cursor.getFloat(cursor.getColumnIndex("Distance")),
                        cursor.getInt(cursor.getColumnIndex("NGC")),
                        cursor.getInt(cursor.getColumnIndex("Messier")),
                        cursor.getString(cursor.getColumnIndex("Con")),
                        cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getString(cursor.getColumnIndex("OtherNames")),
                        cursor.getFloat(cursor.getColumnIndex("SizeA")),
                        cursor.getInt(cursor.getColumnIndex("NumStars"))
                );
            // Bright nebulae take SizeA as their only size.
            if (dsotype.equals("BRTNB"))
                dso = new Nebula(
                        cursor.getFloat(cursor.getColumnIndex("FRA")),
                        cursor.getFloat(cursor.getColumnIndex("FDEC")),
                        cursor.getFloat(cursor.getColumnIndex("Mag")),
                        cursor.getFloat(cursor.getColumnIndex("Distance")),
                        cursor.getInt(cursor.getColumnIndex("NGC")),
                        cursor.getInt(cursor.getColumnIndex("Messier")),
                        cursor.getString(cursor.getColumnIndex("Con")),
                        cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getString(cursor.getColumnIndex("OtherNames")),
                        cursor.getFloat(cursor.getColumnIndex("SizeA"))
                );
            // Dark nebulae take both sizes and PA.
            if (dsotype.equals("DRKNB"))
                dso = new DarkNebula(
                        cursor.getFloat(cursor.getColumnIndex("FRA")),
                        cursor.getFloat(cursor.getColumnIndex("FDEC")),
                        cursor.getFloat(cursor.getColumnIndex("Mag")),
                        cursor.getFloat(cursor.getColumnIndex("Distance")),
                        cursor.getInt(cursor.getColumnIndex("NGC")),
                        cursor.getInt(cursor.getColumnIndex("Messier")),
                        cursor.getString(cursor.getColumnIndex("Con")),
                        cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getString(cursor.getColumnIndex("OtherNames")),
                        cursor.getFloat(cursor.getColumnIndex("SizeA")),
                        cursor.getFloat(cursor.getColumnIndex("SizeB")),
                        cursor.getInt(cursor.getColumnIndex("PA"))
                );
            // Two type codes map to the same class, with the same fields as an open cluster.
            if ((dsotype.equals("CL+NB"))||(dsotype.equals("LMCCN")))
                dso = new OpenClusterNb(
                        cursor.getFloat(cursor.getColumnIndex("FRA")),
                        cursor.getFloat(cursor.getColumnIndex("FDEC")),
                        cursor.getFloat(cursor.getColumnIndex("Mag")),
                        cursor.getFloat(cursor.getColumnIndex("Distance")),
                        cursor.getInt(cursor.getColumnIndex("NGC")),
                        cursor.getInt(cursor.getColumnIndex("Messier")),
                        cursor.getString(cursor.getColumnIndex("Con")),
                        cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getString(cursor.getColumnIndex("OtherNames")),
                        cursor.getFloat(cursor.getColumnIndex("SizeA")),
                        cursor.getInt(cursor.getColumnIndex("NumStars"))
                );
            // Globular clusters use the same field set as bright nebulae.
            if (dsotype.equals("GLOCL"))
                dso = new GlobularCluster(
                        cursor.getFloat(cursor.getColumnIndex("FRA")),
                        cursor.getFloat(cursor.getColumnIndex("FDEC")),
                        cursor.getFloat(cursor.getColumnIndex("Mag")),
                        cursor.getFloat(cursor.getColumnIndex("Distance")),
                        cursor.getInt(cursor.getColumnIndex("NGC")),
                        cursor.getInt(cursor.getColumnIndex("Messier")),
                        cursor.getString(cursor.getColumnIndex("Con")),
                        cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getString(cursor.getColumnIndex("OtherNames")),
                        cursor.getFloat(cursor.getColumnIndex("SizeA"))
                );
            // Planetary nebulae take SizeA and SizeB but no PA.
            if (dsotype.equals("PLNNB"))
                dso = new PlanetaryNebula(
                        cursor.getFloat(cursor.getColumnIndex("FRA")),
                        cursor.getFloat(cursor.getColumnIndex("FDEC")),
                        cursor.getFloat(cursor.getColumnIndex("Mag")),
                        cursor.getFloat(cursor.getColumnIndex("Distance")),
                        cursor.getInt(cursor.getColumnIndex("NGC")),
                        cursor.getInt(cursor.getColumnIndex("Messier")),
                        cursor.getString(cursor.getColumnIndex("Con")),
                        cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getString(cursor.getColumnIndex("OtherNames")),
                        cursor.getFloat(cursor.getColumnIndex("SizeA")),
                        cursor.getFloat(cursor.getColumnIndex("SizeB"))
                );
            // Galaxies use the same field set as dark nebulae.
            if (dsotype.equals("GALXY"))
                dso = new Galaxy(
                        cursor.getFloat(cursor.getColumnIndex("FRA")),
                        cursor.getFloat(cursor.getColumnIndex("FDEC")),
                        cursor.getFloat(cursor.getColumnIndex("Mag")),
                        cursor.getFloat(cursor.getColumnIndex("Distance")),
                        cursor.getInt(cursor.getColumnIndex("NGC")),
                        cursor.getInt(cursor.getColumnIndex("Messier")),
                        cursor.getString(cursor.getColumnIndex("Con")),
                        cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getString(cursor.getColumnIndex("OtherNames")),
                        cursor.getFloat(cursor.getColumnIndex("SizeA")),
                        cursor.getFloat(cursor.getColumnIndex("SizeB")),
                        cursor.getInt(cursor.getColumnIndex("PA"))
                );
            // Supernova remnants also take both sizes and PA.
            if (dsotype.equals("SNREM"))
                dso = new SupernovaRemnant(
                        cursor.getFloat(cursor.getColumnIndex("FRA")),
                        cursor.getFloat(cursor.getColumnIndex("FDEC")),
                        cursor.getFloat(cursor.getColumnIndex("Mag")),
                        cursor.getFloat(cursor.getColumnIndex("Distance")),
                        cursor.getInt(cursor.getColumnIndex("NGC")),
                        cursor.getInt(cursor.getColumnIndex("Messier")),
                        cursor.getString(cursor.getColumnIndex("Con")),
                        cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getString(cursor.getColumnIndex("OtherNames")),
                        cursor.getFloat(cursor.getColumnIndex("SizeA")),
                        cursor.getFloat(cursor.getColumnIndex("SizeB")),
                        cursor.getInt(cursor.getColumnIndex("PA"))
                );
            // Double stars take only the fields shared by every type, with no size.
            if (dsotype.equals("2STAR"))
                dso = new DoubleStar(
                        cursor.getFloat(cursor.getColumnIndex("FRA")),
                        cursor.getFloat(cursor.getColumnIndex("FDEC")),
                        cursor.getFloat(cursor.getColumnIndex("Mag")),
                        cursor.getFloat(cursor.getColumnIndex("Distance")),
                        cursor.getInt(cursor.getColumnIndex("NGC")),
                        cursor.getInt(cursor.getColumnIndex("Messier")),
                        cursor.getString(cursor.getColumnIndex("Con")),
                        cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getString(cursor.getColumnIndex("OtherNames"))
                );
        }
        return dso;
    }

    /**
     * Obtain a list of deep sky objects
     *
     * @param selectQuery SQL to obtain items
     */
    public List<CelestialObject> getDSOList(String selectQuery) {
        List<CelestialObject> dsoList = new ArrayList<>();
        // As in getFixedStarList, the caller's SQL must return the columns getDeepSkyObject reads,
        // Type included.
        Cursor cursor =  this.getReadableDatabase().rawQuery(selectQuery, null);

        if (cursor.moveToFirst())
        {
            do
            {
                DeepSkyObject dso = getDeepSkyObject(cursor);
                // Rows with an unrecognised Type yield null and are skipped, so the list can be
                // shorter than the result set.
                if (dso != null) dsoList.add(dso);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return dsoList;
    }

    /**
     * Generate MeteorShower from a database cursor
     *
     * @param cursor Database cursor to read from
     * @return MeteorShower or null
     */
    public MeteorShower getMeteorShower(Cursor cursor)
    {
        JulianDay JD = new JulianDay();
        JD.Now();

        MeteorShower ms = null;
        if (cursor != null)
        {
            // The shower's ID links this row to its activity periods and is bound as a parameter
            // in the nested query.
            String MeteorShowerID = cursor.getString(cursor.getColumnIndex("MeteorShowerID"));
            // This nested query uses the database the caller already opened and leaves the helper
            // open; getMeteorShowerList closes it after its loop.
            Cursor mstCursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s where (MeteorShowerID = ?) order by T2", METEORSHOWER_TIMES_TABLE_NAME, JD.getJD()), new String[] { String.valueOf(MeteorShowerID) });
            // A shower is created only when at least one period row exists, so a shower without
            // periods comes back null and is left out of the list.
            if (mstCursor.moveToFirst())
            {
                ms = new MeteorShower(cursor.getString(cursor.getColumnIndex("Name")), MeteorShowerID, cursor.getString(cursor.getColumnIndex("Activity")), cursor.getInt(cursor.getColumnIndex("ZHR")), cursor.getInt(cursor.getColumnIndex("V")), cursor.getFloat(cursor.getColumnIndex("Size")));
                do
                {
                    // Three RA and three DE values per period are read as floats and widened to
                    // double.
                    double[] pRA = new double[3];
                    pRA[0] = mstCursor.getFloat(mstCursor.getColumnIndex("RA0"));
                    pRA[1] = mstCursor.getFloat(mstCursor.getColumnIndex("RA1"));
                    pRA[2] = mstCursor.getFloat(mstCursor.getColumnIndex("RA2"));
                    double[] pDE = new double[3];
                    pDE[0] = mstCursor.getFloat(mstCursor.getColumnIndex("DE0"));
                    pDE[1] = mstCursor.getFloat(mstCursor.getColumnIndex("DE1"));
                    pDE[2] = mstCursor.getFloat(mstCursor.getColumnIndex("DE2"));
                    // Periods are added in the T2 order of the query; HasMaximum and ShowMaxTime
                    // count as true only when stored as 1.
                    ms.addActivityPeriod(new MeteorShowerActivityPeriod(mstCursor.getFloat(mstCursor.getColumnIndex("T0")), mstCursor.getFloat(mstCursor.getColumnIndex("T1")), mstCursor.getFloat(mstCursor.getColumnIndex("T2")), mstCursor.getFloat(mstCursor.getColumnIndex("T3")), mstCursor.getFloat(mstCursor.getColumnIndex("T4")), pRA, pDE, (mstCursor.getInt(mstCursor.getColumnIndex("HasMaximum")) == 1), (mstCursor.getInt(mstCursor.getColumnIndex("ShowMaxTime")) == 1)));
                }
                while (mstCursor.moveToNext());
            }
            // Only the inner cursor is closed here; the outer cursor belongs to the caller.
            mstCursor.close();
        }
        return ms;
    }

    /**
     * Create list of meteor showers
     *
     * @return List with meteor shower objects
     */
    public List<CelestialObject> getMeteorShowerList()
    {
        List<CelestialObject> msList = new ArrayList<>();
        // Showers are visited in MeteorShowerID order, and each one triggers its own period query,
        // so n showers cost n+1 queries.
        Cursor cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s order by MeteorShowerID", METEORSHOWER_TABLE_NAME), null);
        if (cursor.moveToFirst())
        {
            do
            {
                MeteorShower ms = getMeteorShower(cursor);
                if (ms != null) msList.add(ms);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return msList;
    }

    /**
     * Obtain meteorshower data
     *
     * @param MeteorShowerID Meteorshower table MeteorShowerID
     * @return Cursor containing all data
     */
    public Cursor getMeteorShowerData(String MeteorShowerID)
    {
        try {
            // Returns the shower row for the ID, positioned on it, or null when the ID is unknown.
            Cursor cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s where MeteorShowerID = ?", METEORSHOWER_TABLE_NAME), new String[] { String.valueOf(MeteorShowerID) });
            if (cursor.moveToFirst())
                return cursor;
            else
                return null;
        }
        finally
        {
            close();
        }
    }

    /**
     * Generic getter of PLT event data from database
     *
     * @param whereClause Where clause (without where!)
     * @return Cursor containing all data
     */
    public Cursor getPltEventsData(String whereClause)
    {
        try
        {
            Cursor cursor;
            // whereClause is placed as raw SQL inside parentheses, not bound, so it must be
            // complete SQL text. JD > 2460000 gives select * from lsc_plt_events where (JD >
            // 2460000) order by JD, and an empty clause selects every row, still in JD order.
            if (whereClause.isEmpty())
                cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s order by JD", PLT_EVENTS_TABLE_NAME, whereClause), null);
            else
                cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s where (%s) order by JD", PLT_EVENTS_TABLE_NAME, whereClause), null);
            // The cursor is on the earliest matching JD, or null when nothing matches.
            if (cursor.moveToFirst())
                return cursor;
            else
                return null;
        }
        finally
        {
            close();
        }
    }

    /**
     * Generic getter of Equinoxes/Solstices event data from database
     *
     * @param whereClause Where clause (without where!)
     * @return Cursor containing all data
     */
    public Cursor getEquSolData(String whereClause)
    {
        try
        {
            Cursor cursor;
            // The where clause is placed in the SQL in the same raw way; an empty clause returns
            // the whole equinox and solstice table.
            if (whereClause.isEmpty())
                cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s order by JD", EQUINOXES_SOLSTICES_TABLE_NAME), null);
            else
                cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s where (%s) order by JD", EQUINOXES_SOLSTICES_TABLE_NAME, whereClause), null);
            if (cursor.moveToFirst())
                return cursor;
            else
                return null;
        }
        finally
        {
            close();
        }
    }

    /**
     * Generic getter of Conjunction data from database
     *
     * @param whereClause Where clause (without where!)
     * @return Cursor containing all data
     */
    public Cursor getPltConjunctionsData(String whereClause)
    {
        try
        {
            Cursor cursor;
            // Conjunction rows follow the same rules: the clause is raw SQL text, an empty one
            // selects all rows, and results come in JD order.
            if (whereClause.isEmpty())
                cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s order by JD", PLT_CONJUNCIONS_TABLE_NAME), null);
            else
                cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s where (%s) order by JD", PLT_CONJUNCIONS_TABLE_NAME, whereClause), null);
            if (cursor.moveToFirst())
                return cursor;
            else
                return null;
        }
        finally
        {
            close();
        }
    }

    /**
     * Generic getter of Lunar Events data from database
     *
     * @param whereClause Where clause (without where!)
     * @return Cursor containing all data
     */
    public Cursor getLunarEventsData(String whereClause)
    {
        try
        {
            Cursor cursor;
            // Lunar events are likewise filtered by raw SQL text and sorted by JD.
            if (whereClause.isEmpty())
                cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s order by JD", LUNAR_EVENTS_TABLE_NAME), null);
            else
                cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s where (%s) order by JD", LUNAR_EVENTS_TABLE_NAME, whereClause), null);
            if (cursor.moveToFirst())
                return cursor;
            else
                return null;
        }
        finally
        {
            close();
        }
    }

    /**
     * Generic getter of Solar Eclipse data from database
     *
     * @param whereClause Where clause (without where!)
     * @return List of solar eclipses
     */
    public List<SolarEclipse> getSolarEclipseData(String whereClause)
    {
        // This returns a list instead of a cursor, empty when nothing matches and sorted by JDE;
        // an empty clause reads every solar eclipse.
        List<SolarEclipse> data = new ArrayList<>();
        try
        {
            Cursor cursor;
            if (whereClause.isEmpty())
                cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s order by JDE", SOLAR_ECLIPSE_TABLE_NAME), null);
            else
                cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s where (%s) order by JDE", SOLAR_ECLIPSE_TABLE_NAME, whereClause), null);
            if (cursor.moveToFirst())
            {
                do
                {
                    // A new object is made for each row, so list entries are never shared;
                    // readFromCursor reads the row the cursor is currently on.
                    SolarEclipse se = new SolarEclipse();
                    se.readFromCursor(cursor);
                    data.add(se);
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            close();
        }
        return data;
    }

    /**
     * Generic getter of Lunar Eclipse data from database
     *
     * @param whereClause Where clause (without where!)
     * @return List of lunar eclipses
     */
    public List<LunarEclipse> getLunarEclipseData(String whereClause)
    {
        // The list is built the same way as for solar eclipses, in JDE order, and is empty when no
        // row matches.
        List<LunarEclipse> data = new ArrayList<>();
        try
        {
            Cursor cursor;
            if (whereClause.isEmpty())
                cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s order by JDE", LUNAR_ECLIPSE_TABLE_NAME), null);
            else
                cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s where (%s) order by JDE", LUNAR_ECLIPSE_TABLE_NAME, whereClause), null);
            if (cursor.moveToFirst())
            {
                do
                {
                    LunarEclipse le = new LunarEclipse();
                    le.readFromCursor(cursor);
                    data.add(le);
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            close();
        }
        return data;
    }


    /**
     * getter for all lunar features for which    Visibility IS NOT NULL and Latitude > -70 and Latitude < 70 and Longitude > -80 and Longitude < 80
     *
     * @return All lunar features
     */
    public Cursor getLunarFeatures()
    {
        try {
            // The range bounds are strict, so a feature at exactly latitude 70 or longitude -80 is
            // excluded; the result is null when no feature qualifies.
            Cursor cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s where ((Visibility IS NOT NULL) AND (Latitude > -70) AND (Latitude < 70) AND (Longitude > -80) AND (Longitude < 80))", LUNAR_FEATURES_TABLE_NAME), null);
            if (cursor.moveToFirst())
                return cursor;
            else
                return null;
        }
        finally
        {
            close();
        }
    }

    /**
     * Obtain link data
     *
     * @param Key Key table Key
     * @return Cursor containing all data
     */
    public Cursor getLinks(String Key)
    {
        try {
            // The links for one Key come back in OrderBy order, positioned on the first, or null
            // when the key has none.
            Cursor cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s where Key = ? order by OrderBy", LINKS_TABLE_NAME), new String[] { String.valueOf(Key) });
            if (cursor.moveToFirst())
                return cursor;
            else
                return null;
        }
        finally
        {
            close();
        }
    }

    /**
     * Obtain database version
     */
    public int getDatabaseVersion()
    {
        try {
            // Only the first row of the version table is read; this DATABASE_VERSION column is
            // separate from the constant passed to SQLiteOpenHelper. An empty table gives -1.
            Cursor cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s", VERSION_TABLE_NAME), null);
            if (cursor.moveToFirst())
                return cursor.getInt(cursor.getColumnIndex("DATABASE_VERSION"));
            else
                return -1;
        }
        finally
        {
            close();
        }
    }

    /**
     * Obtain database next update
     */
    public long getDatabaseNextUpdate()
    {
        try {
            // Values written by setDatabaseNextUpdate are milliseconds since the epoch, and -1
            // means the version table has no row.
            Cursor cursor = this.getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s", VERSION_TABLE_NAME), null);
            if (cursor.moveToFirst())
                return cursor.getLong(cursor.getColumnIndex("DATABASE_NEXT_UPDATE"));
            else
                return -1;
        }
        finally
        {
            close();
        }
    }
    /**
     * Save database next update
     */
    public void setDatabaseNextUpdate(long delta)
    {
        try {
            ContentValues values = new ContentValues();
            // delta is in milliseconds, so 86400000 stores a time one day after now.
            values.put("DATABASE_NEXT_UPDATE", System.currentTimeMillis()+delta);
            // Only the row with ID 1 is updated; if that row is missing, no row changes and none
            // is inserted.
            this.getWritableDatabase().update(VERSION_TABLE_NAME, values, "ID = ?", new String[] { "1" });
        }
        finally
        {
            // Closing here also releases the writable database opened for the update.
            close();
        }
    }
}
