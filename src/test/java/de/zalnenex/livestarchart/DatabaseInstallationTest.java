/*
 * Installs the bundled databases into the Robolectric application and reads them back through
 * DatabaseHandler and UserDatabaseHandler. The tests check sample catalogue content, that
 * installing again keeps a stored favourite, and that a catalogue is replaced only when its stored
 * version is older. For the last check, the version row of lsc.db3 is rewritten directly between
 * installs.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseInstallationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void installedCatalogueHoldsSiriusAndM42() throws IOException {
        LscUtils.installDatabases(context);
        DatabaseHandler db = new DatabaseHandler(context);

        FixedStar sirius = db.getFixedStar(db.getFixedStarData(2491));
        assertEquals("Sirius", sirius.getName());
        assertEquals(-1.46, sirius.getVMag(), 1e-6);
        assertEquals("CMa", sirius.getCns());

        DeepSkyObject m42 = db.getDeepSkyObject(db.getDSOData(0, 42, ""));
        assertTrue(m42 instanceof Nebula);
        assertEquals(1976, m42.NGC);
    }

    @Test
    public void secondInstallationKeepsFavorites() throws IOException {
        LscUtils.installDatabases(context);
        long id = new UserDatabaseHandler(context).addFavorite("SAO151881");
        LscUtils.installDatabases(context);
        // The favourite keeps its id across the second install, so the user database is not
        // recreated.
        assertEquals(id, new UserDatabaseHandler(context).getFavoriteID("SAO151881"));
    }

    @Test
    public void replacesOnlyAnOlderCatalogue() throws IOException {
        LscUtils.installDatabases(context);
        setInstalledVersion(0);
        LscUtils.installDatabases(context);
        // Stored version 0 is older, so the install replaces the catalogue and version 1 is read
        // back.
        assertEquals(1, new DatabaseHandler(context).getDatabaseVersion());

        setInstalledVersion(2);
        LscUtils.installDatabases(context);
        // Stored version 2 is newer, so it is left as it is and 2 is read back.
        assertEquals(2, new DatabaseHandler(context).getDatabaseVersion());
    }

    private void setInstalledVersion(int version) {
        // The file is opened directly in read-write mode to change the version behind the install
        // code's back.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("lsc.db3").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("update lsc_version set DATABASE_VERSION = ?", new Object[] {version});
        db.close();
    }
}
