package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import astronomy.DeltaT;
import astronomy.Observer;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The event tables of lsc.db3, read through DatabaseHandler with the where clauses the screens
 * build. Expected times are UT Julian days, to the minute.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTablesTest {

    private static final double MINUTE = 1 / 1440.0;

    private DatabaseHandler db;

    @Before
    public void install() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        LscUtils.installDatabases(context);
        db = new DatabaseHandler(context);
    }

    private static double ut(Cursor cursor) {
        return DeltaT.TDToUT(cursor.getDouble(cursor.getColumnIndex("JD")));
    }

    /** Latitude north and longitude east in degrees; Observer takes radians, west positive. */
    private static Observer place(double latitude, double longitude) {
        return new Observer(Math.toRadians(latitude), Math.toRadians(-longitude), 0, "", "UTC");
    }

    @Test
    public void nextFullMoonAndMarchEquinox() {
        // LunarPhenomenaActivity: full moons from 2026-08-20; the next is 2026-08-28 04:18 UT.
        Cursor moon = db.getLunarEventsData(String.format(Locale.US,
                "((JD >= %f) and (JD <= %f)) and (Type = '%s')", 2461272.5, 2461302.5, "FM"));
        assertEquals(2461280.6792, ut(moon), MINUTE);

        // EquSolActivity: the March equinox of 2026, 2026-03-20 14:46 UT.
        Cursor equinox = db.getEquSolData("((Year >= 2026) and (Year <= 2026)) and (Event = 'SE')");
        assertEquals(1, equinox.getCount());
        assertEquals(2461120.1153, ut(equinox), MINUTE);
    }

    @Test
    public void solarEclipseOf2026August12() {
        // EventsActivity: eclipses of 2026-08-12.
        List<SolarEclipse> eclipses = db.getSolarEclipseData(String.format(Locale.US,
                "(JDE >= %f) AND (JDE <= %f)", 2461264.5, 2461265.5));
        assertEquals(1, eclipses.size());
        SolarEclipse eclipse = eclipses.get(0);

        // Oviedo, near the central line: about 1 min 47 s of totality around 18:28 UT, low in the west.
        Eclipse.LocalCircumstances oviedo = eclipse.getLocalCircumstances(place(43.36, -5.85));
        assertTrue(oviedo.isTotalEclipse() && oviedo.isObservable());
        assertEquals(2461264.5 + (18 + 28 / 60.0) / 24, oviedo.jd[3], MINUTE);
        assertEquals(107 / 86400.0, oviedo.jd[4] - oviedo.jd[2], 10 / 86400.0);

        // Sydney is far from the shadow: no eclipse at all.
        Eclipse.LocalCircumstances sydney = eclipse.getLocalCircumstances(place(-33.87, 151.21));
        assertEquals(Eclipse.EclipseType.None, sydney.eclipseType);
        assertFalse(sydney.isObservable());
    }

    @Test
    public void solarEclipseOf2026August12KeepsItsDataForEachPlace() {
        // EventsActivity: Reykjavik lies in the path of totality, Madrid just outside it.
        SolarEclipse eclipse = db.getSolarEclipseData(String.format(Locale.US,
                "(JDE >= %f) AND (JDE <= %f)", 2461264.5, 2461265.5)).get(0);
        assertTrue(eclipse.getLocalCircumstances(place(64.15, -21.94)).isTotalEclipse());
        assertTrue(eclipse.getLocalCircumstances(place(40.42, -3.70)).isPartialEclipse());
        assertEquals(126, eclipse.getSaros());
    }

    @Test
    public void contactsOnTheEdgeOfTheShadowAreShownAtTheSunsAltitude() {
        // EclipseActivity: on the edge of the annular path of 2013-05-10 and of the penumbra of
        // 2000-12-25 the contacts lie within a minute of the maximum.
        Eclipse.LocalCircumstances annular = db.getSolarEclipseData(String.format(Locale.US,
                "(JDE >= %f) AND (JDE <= %f)", 2456422.0, 2456423.0)).get(0).getLocalCircumstances(place(-14.36, 142));
        assertTrue(annular.isAnnularEclipse());
        assertEquals(annular.alt[3], annular.alt[2], 0.5);
        assertEquals(annular.alt[3], annular.alt[4], 0.5);
        Eclipse.LocalCircumstances partial = db.getSolarEclipseData(String.format(Locale.US,
                "(JDE >= %f) AND (JDE <= %f)", 2451903.7, 2451904.7)).get(0).getLocalCircumstances(place(27, -118));
        assertTrue(partial.isPartialEclipse());
        assertEquals(partial.alt[3], partial.alt[0], 0.5);
        assertEquals(partial.alt[3], partial.alt[6], 0.5);
    }

    @Test
    public void lunarEclipseTypeFollowsTheDurations() {
        // 2026-03-03 total, 2026-08-28 partial (umbral magnitude 0.93).
        List<LunarEclipse> eclipses = db.getLunarEclipseData(String.format(Locale.US,
                "(JDE >= %f) AND (JDE <= %f)", 2461041.5, 2461406.5));
        assertEquals(2, eclipses.size());
        Observer losAngeles = place(34.05, -118.24);
        assertTrue(eclipses.get(0).getLocalCircumstances(losAngeles).isTotalEclipse());
        assertTrue(eclipses.get(1).getLocalCircumstances(losAngeles).isPartialEclipse());
        assertEquals(0.93, eclipses.get(1).getMagnitude(), 0.01);
    }

    @Test
    public void tablesCoverTheYears2000To2050() {
        // LunarPhenomenaActivity: the first full moon of 2000, 2000-01-21 04:40 UT, and the last of
        // 2050, 2050-12-28 05:15 UT.
        Cursor first = db.getLunarEventsData(String.format(Locale.US,
                "((JD >= %f) and (JD <= %f)) and (Type = '%s')", 2451544.5, 2451575.5, "FM"));
        assertEquals(2451564.6947, ut(first), MINUTE);
        Cursor last = db.getLunarEventsData(String.format(Locale.US,
                "((JD >= %f) and (JD <= %f)) and (Type = '%s')", 2470142.5, 2470172.5, "FM"));
        assertEquals(2470168.7189, ut(last), MINUTE);

        // EventsActivity: Mars at opposition on 2050-08-14 07:52 UT.
        Cursor opposition = db.getPltEventsData(String.format(Locale.US,
                "(JD >= %f) AND (JD <= %f)", 2470032.5, 2470033.5));
        assertEquals("O", opposition.getString(opposition.getColumnIndex("Event")));
        assertEquals(3, opposition.getInt(opposition.getColumnIndex("Body")));
        assertEquals(2470032.8279, ut(opposition), MINUTE);

        // EventsActivity: the total solar eclipses of 2001-06-21 12:04 UT and (hybrid) 2050-05-20 20:41 UT.
        for (double jd : new double[] {2452082.0026, 2469947.3620}) {
            List<SolarEclipse> solar = db.getSolarEclipseData(String.format(Locale.US,
                    "(JDE >= %f) AND (JDE <= %f)", jd - 0.5, jd + 0.5));
            assertEquals(1, solar.size());
            assertEquals(Eclipse.EclipseType.Total, solar.get(0).getEclipseType());
            assertEquals(jd, DeltaT.TDToUT(solar.get(0).getJDE()), MINUTE);
        }

        // EclipseActivity, years 2000 to 2050: the total lunar eclipses of 2000-01-21 and 2050-10-30
        // open and close the list.
        List<LunarEclipse> lunar = db.getLunarEclipseData(String.format(Locale.US,
                "((JDE >= %f) and (JDE <= %f))", 2451544.5, 2470172.5));
        assertEquals(2451564.6968, DeltaT.TDToUT(lunar.get(0).getJDE()), MINUTE);
        assertEquals(2470109.6390, DeltaT.TDToUT(lunar.get(lunar.size() - 1).getJDE()), MINUTE);
        assertTrue(lunar.get(lunar.size() - 1).getLocalCircumstances(place(40.71, -74.01)).isTotalEclipse());
    }
}
