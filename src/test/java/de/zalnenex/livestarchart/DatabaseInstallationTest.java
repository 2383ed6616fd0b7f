package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// LSCApplication waits for StarFinder (README, excluded files); drop this once it compiles.
@Config(application = Application.class)
public class DatabaseInstallationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void secondInstallationKeepsFavorites() throws IOException {
        LscUtils.installDatabases(context);
        long id = new UserDatabaseHandler(context).addFavorite("SAO151881");
        LscUtils.installDatabases(context);
        assertEquals(id, new UserDatabaseHandler(context).getFavoriteID("SAO151881"));
    }

    @Test
    public void replacesOnlyAnOlderCatalogue() throws IOException {
        LscUtils.installDatabases(context);
        setInstalledVersion(0);
        LscUtils.installDatabases(context);
        assertEquals(1, installedVersion());

        setInstalledVersion(2);
        LscUtils.installDatabases(context);
        assertEquals(2, installedVersion());
    }

    private SQLiteDatabase installed() {
        return SQLiteDatabase.openDatabase(context.getDatabasePath("lsc.db3").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    private void setInstalledVersion(int version) {
        SQLiteDatabase db = installed();
        db.execSQL("update lsc_version set DATABASE_VERSION = ?", new Object[] {version});
        db.close();
    }

    private long installedVersion() {
        SQLiteDatabase db = installed();
        long version = DatabaseUtils.longForQuery(db, "select DATABASE_VERSION from lsc_version", null);
        db.close();
        return version;
    }
}
