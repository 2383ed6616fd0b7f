/*
 * Lists astronomical events for an observer over a chosen Julian Day range as an expandable list
 * of headers with detail rows. The range comes from saved state or intent extras in onCreate, or
 * from the time-range dialog through setTimeRange, and calculate() then runs the inherited
 * calculation hooks. initCalculation widens the range to whole local days, and doCalculation calls
 * readEvents to fill the shared events list from database tables, eclipse circumstances and meteor
 * shower periods. Each Event is then turned into a header by getHeader and into rows by
 * getRowDataItems. Both use the same type codes and Bundle keys that readEvents writes, so these
 * three methods must stay in step.
 */
package de.zalnenex.livestarchart;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import astronomy.Angle;
import astronomy.DeltaT;
import astronomy.Ecl;
import astronomy.Equ;
import astronomy.JulianDay;
import astronomy.RCS;
import astronomy.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Subclass of the app's ListActivity whose inherited listDataHeader/listDataChild maps, observer,
 * context and text views are filled in by the calculation hooks below.
 */
public class EventsActivity extends ListActivity {

	/**
	 * Largest span in days that setTimeRange allows between jdStart and jdEnd; a longer request is
	 * cut to start + 366.
	 */
	public static final int MAX_TIMERANGE = 366;

	/**
	 * Bounds of the searched range as Julian Days, kept in ascending order by setTimeRange and
	 * widened to full days by initCalculation.
	 */
	private double jdStart, jdEnd;

	/**
	 * Rebuilt from scratch by every readEvents call and kept sorted by time; doCalculation and
	 * exitCalculation read it afterwards.
	 */
	private List<Event> events = new ArrayList<Event>();
	
	/**
	 * Sets up the row layout and action bar, restores the range and starts the first calculation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resourceListViewRow = R.layout.listview_row_object_info;
		setLandscapeIfNormalScreenSize();
		setupActionBar();
		// Both bounds start at the same fallback Julian Day, so with no extras at all the range is
		// a single day.
		jdStart = 2451545.0;
		jdEnd = 2451545.0;
		Bundle b;
		// Saved state wins over the intent, so after a rotation the range chosen in the dialog is
		// kept instead of the one the activity was started with.
		if (savedInstanceState != null)
			b = savedInstanceState;
		else
			b = getIntent().getExtras();
    	if (b != null) {
    		// A missing key falls back to the same default value as above.
    		jdStart = b.getDouble("jdStart", 2451545.0);
    		jdEnd = b.getDouble("jdEnd", 2451545.0);
    	}
		// The inherited calculate() runs the initCalculation/doCalculation/exitCalculation hooks
		// of this class.
		calculate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.events, menu);
		return true;
	}

	/**
	 * Handles the time-range menu item by opening a dialog seeded with the current range; other
	 * items go to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settimerange:
			// The expanded state of the list is stored before the list is rebuilt by a new
			// calculation.
			saveExpandedGroupHeaders();
			// The dialog works in the observer's time zone, the same zone getHeader and
			// getRowDataItems use for display.
			final TimerangeDialog timeRangeDialog = new TimerangeDialog(context, observer.getTimeZone());
			TimerangeDialog.TimerangeDialogOnClickListener onClickListener = new TimerangeDialog.TimerangeDialogOnClickListener () {
				@Override
				public void onCancelButtonClick() {
					timeRangeDialog.dismiss();
				}
				@Override
				public void onOKButtonClick() {
					// setTimeRange sorts and caps the two dialog values before calculate() uses
					// them; Cancel leaves the range unchanged.
					setTimeRange(timeRangeDialog.getJD0(), timeRangeDialog.getJD1());
					timeRangeDialog.dismiss();
					calculate();
				}
			};
			timeRangeDialog.setOnClickListener(onClickListener);
			timeRangeDialog.setJD0(jdStart);
			timeRangeDialog.setJD1(jdEnd);
			timeRangeDialog.show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Collects every event whose stored time lies in [jd0, jd1] from seven sources (planet events,
	 * solar and lunar eclipses, equinoxes and solstices, lunar events, planet conjunctions, meteor
	 * shower maxima) and sorts them by time. Each filter string is formatted with Locale.US so the
	 * decimal separator is a dot whatever the device locale. The table filters compare the stored
	 * JD before the DeltaT.TDToUT conversion, so the test uses the stored time scale while the
	 * Event keeps the converted time.
	 */
	private void readEvents(double jd0, double jd1) {
		events.clear();
		DatabaseHandler dh = new DatabaseHandler(context);
		// A null or empty cursor just skips this source.
		Cursor cursor = dh.getPltEventsData(String.format(Locale.US, "(JD >= %f) AND (JD <= %f)", jd0, jd1));
		if (cursor != null && cursor.moveToFirst()) {
			do {
				Event event;
				String type;
				double jd;

				type = cursor.getString(cursor.getColumnIndex("Event"));
				jd = cursor.getDouble(cursor.getColumnIndex("JD"));
				// Stored times are converted with DeltaT.TDToUT before use, and all later date
				// formatting and sorting works on the converted value.
				jd = DeltaT.TDToUT(jd);
				event = new Event(type, jd, cursor.getInt(cursor.getColumnIndex("Body")));

				// Coordinates are stored as scaled integers: 0.0001 degree units, so a stored
				// 1234567 becomes 123.4567 degrees.
				double l = 0.0001 * cursor.getInt(cursor.getColumnIndex("L"));
				double b = 0.0001 * cursor.getInt(cursor.getColumnIndex("B"));
				event.getBundle().putDouble("l", l);
				event.getBundle().putDouble("b", b);

				// The ecliptic longitude and latitude are converted from degrees to radians
				// (factor pi/180) with a unit radius, turned into equatorial coordinates and
				// looked up in the constellation table for the event time.
				Equ equ = new Ecl(0.017453292519943295 * l, 0.017453292519943295 * b, 1).toEqu();
				event.getBundle().putString("cns", Constellations.WhatCns(equ, jd));

				// Station events read no R column, so their Bundle has no "r" key and
				// getRowDataItems skips the distance row for them.
				if (!event.getType().equals("1S") && !event.getType().equals("2S")) {
					// Distance is stored in units of 1e-7, so a stored 15000000 becomes 1.5, later
					// shown by fmtDistanceAU.
					double r = 0.0000001 * cursor.getInt(cursor.getColumnIndex("R"));
					event.getBundle().putDouble("r", r);
				}

				// Elongation events also carry elongation (0.0001 degree units) and magnitude
				// (0.01 units, so -250 becomes -2.5).
				if (event.getType().equals("EE") || event.getType().equals("WE")) {
					double e = 0.0001 * cursor.getInt(cursor.getColumnIndex("Elong"));
					double m = 0.01 * cursor.getInt(cursor.getColumnIndex("Mag"));
					event.getBundle().putDouble("e", e);
					event.getBundle().putDouble("m", m);
				}

				// Oppositions carry only the magnitude, in the same 0.01 units.
				if (event.getType().equals("O")) {
					double m = 0.01 * cursor.getInt(cursor.getColumnIndex("Mag"));
					event.getBundle().putDouble("m", m);
				}

				events.add(event);

			} while (cursor.moveToNext());
		}

		// Solar eclipses are kept only when observable from the observer's location; their listed
		// time is the contact time at index 3 of lc.jd.
		for (SolarEclipse se : dh.getSolarEclipseData(String.format(Locale.US, "(JDE >= %f) AND (JDE <= %f)", jd0, jd1))) {

			Eclipse.LocalCircumstances lc = se.getLocalCircumstances(observer);

			if (lc.isObservable()) {
				// The checks run in order partial, annular, total and the last true one wins; if
				// none is true the type stays empty and getHeader yields an empty header.
				String type = "";
				if (lc.isPartialEclipse())
					type = "SEP";
				if (lc.isAnnularEclipse())
					type = "SEA";
				if (lc.isTotalEclipse())
					type = "SET";

				// The body id 9 lets getRowDataItems and the star chart link treat the eclipse
				// like other events of that body.
				Event event = new Event(type, lc.jd[3], 9);

				event.getBundle().putDouble("magnitude", lc.magnitude);
				// The whole contact-time and altitude arrays are kept so getRowDataItems can list
				// each contact without recomputing.
				event.getBundle().putDoubleArray("jd", lc.jd);
				event.getBundle().putDoubleArray("alt", lc.alt);

				events.add(event);
			}
		}

		// Lunar eclipses follow the same pattern, with penumbral, partial and total checked in
		// that order so the last true one sets the type.
		for (LunarEclipse le : dh.getLunarEclipseData(String.format(Locale.US, "(JDE >= %f) AND (JDE <= %f)", jd0, jd1))) {

			Eclipse.LocalCircumstances lc = le.getLocalCircumstances(observer);

			if (lc.isObservable()) {
				String type = "";
				if (lc.isPenumbralEclipse())
					type = "LEN";
				if (lc.isPartialEclipse())
					type = "LEP";
				if (lc.isTotalEclipse())
					type = "LET";

				Event event = new Event(type, lc.jd[3], 10);

				event.getBundle().putDouble("magnitude", lc.magnitude);
				// The penumbral magnitude comes from the eclipse record itself, not from the local
				// circumstances.
				event.getBundle().putDouble("magPenumbra", le.getMagPenumbra());
				event.getBundle().putDoubleArray("jd", lc.jd);
				event.getBundle().putDoubleArray("alt", lc.alt);

				events.add(event);
			}
		}

		// Equinox and solstice rows need only type and time; they are tagged with body 9.
		cursor = dh.getEquSolData(String.format(Locale.US, "(JD >= %f) AND (JD <= %f)", jd0, jd1));
		if (cursor != null && cursor.moveToFirst()) {
			do {
				Event event;
				String type;
				double jd;

				type = cursor.getString(cursor.getColumnIndex("Event"));
				jd = cursor.getDouble(cursor.getColumnIndex("JD"));
				jd = DeltaT.TDToUT(jd);
				event = new Event(type, jd, 9);

				events.add(event);

			} while (cursor.moveToNext());
		}

		// Lunar events use lower-case column names and take their code from the Type column.
		cursor = dh.getLunarEventsData(String.format(Locale.US, "(JD >= %f) AND (JD <= %f)", jd0, jd1));
		if (cursor != null && cursor.moveToFirst()) {
			do {
				Event event;
				String type;
				double jd;

				type = cursor.getString(cursor.getColumnIndex("Type"));
				jd = cursor.getDouble(cursor.getColumnIndex("JD"));
				jd = DeltaT.TDToUT(jd);
				event = new Event(type, jd, 10);

				double l = 0.0001 * cursor.getInt(cursor.getColumnIndex("l"));
				double b = 0.0001 * cursor.getInt(cursor.getColumnIndex("b"));
				event.getBundle().putDouble("l", l);
				event.getBundle().putDouble("b", b);

				Equ equ = new Ecl(0.017453292519943295 * l, 0.017453292519943295 * b, 1).toEqu();
				event.getBundle().putString("cns", Constellations.WhatCns(equ, jd));

				// The distance is read as a plain integer; values up to 300000 are scaled by
				// 14.959787 and rounded, so 25000 becomes 373995, while larger values are kept as
				// stored. The result is later shown by fmtDistanceKM.
				double r = cursor.getInt(cursor.getColumnIndex("r"));
				if (r <= 300000)
					r = Math.round(14.959787 * r);
				event.getBundle().putDouble("r", r);

				// Only new moons carry a lunation number, and getRowDataItems shows that row only
				// for type NM.
				if (type.equals("NM"))
					event.getBundle().putInt("lunation", cursor.getInt(cursor.getColumnIndex("Lunation")));

				events.add(event);

			} while (cursor.moveToNext());
		}

		// Planet conjunctions have no single body, so the two-argument constructor is used and
		// both bodies go into body1/body2.
		cursor = dh.getPltConjunctionsData(String.format(Locale.US, "(JD >= %f) AND (JD <= %f)", jd0, jd1));
		if (cursor != null && cursor.moveToFirst()) {
			do {
				Event event;
				String type = "PC";
				double jd = cursor.getDouble(cursor.getColumnIndex("JD"));
				jd = DeltaT.TDToUT(jd);
				event = new Event(type, jd);

				event.getBundle().putInt("body1", cursor.getInt(cursor.getColumnIndex("Body1")));
				event.getBundle().putInt("body2", cursor.getInt(cursor.getColumnIndex("Body2")));

				double l = 0.0001 * cursor.getInt(cursor.getColumnIndex("l"));
				event.getBundle().putDouble("l", l);
				double b = 0.0001 * cursor.getInt(cursor.getColumnIndex("b1"));
				event.getBundle().putDouble("b1", b);
				// b is reused here, so the constellation below is computed from the longitude and
				// the second body's latitude b2.
				b = 0.0001 * cursor.getInt(cursor.getColumnIndex("b2"));
				event.getBundle().putDouble("b2", b);

				Equ equ = new Ecl(0.017453292519943295 * l, 0.017453292519943295 * b, 1).toEqu();
				event.getBundle().putString("cns", Constellations.WhatCns(equ, jd));

				double r = 0.0000001 * cursor.getInt(cursor.getColumnIndex("r1"));
				event.getBundle().putDouble("r1", r);
				r = 0.0000001 * cursor.getInt(cursor.getColumnIndex("r2"));
				event.getBundle().putDouble("r2", r);

				double m = 0.01 * cursor.getInt(cursor.getColumnIndex("mag1"));
				event.getBundle().putDouble("m1", m);
				m = 0.01 * cursor.getInt(cursor.getColumnIndex("mag2"));
				event.getBundle().putDouble("m2", m);

				// The stored elongation is negated on reading; getRowDataItems converts this value
				// to radians for fmtElongation.
				double e = -0.0001 * cursor.getInt(cursor.getColumnIndex("Elongation"));
				event.getBundle().putDouble("e", e);
				double s = 0.0001 * cursor.getInt(cursor.getColumnIndex("Separation"));
				event.getBundle().putDouble("s", s);

				events.add(event);

			} while (cursor.moveToNext());
		}

		// Meteor showers come as a list of CelestialObjects, and each element is cast to
		// MeteorShower, which throws if another type is returned. Each activity period whose
		// maximum T2 lies in the range gives one event; T2 is used as is, without the DeltaT
		// conversion applied to the tables.
		for (CelestialObject co : dh.getMeteorShowerList()) {
			MeteorShower ms = (MeteorShower) co;
			for (int i = 0; i < ms.getPeriods().size(); i++) {
				double T2 = ms.getPeriods().get(i).getT2();
				if (T2 >= jd0 && T2 <= jd1) {
					// InitUT is called with T2 right before getGEqu, which takes no time argument,
					// so the position read belongs to the shared time just set.
					util.InitUT(T2, false);
					Equ equ = ms.getGEqu();
					Event event = new Event("MS", T2);
					event.getBundle().putDouble("ra", equ.L);
					event.getBundle().putDouble("dec", equ.B);
					event.getBundle().putString("msName", ms.getName());
					event.getBundle().putString("meteorShowerID", ms.getMeteorShowerID());
					event.getBundle().putString("cns", ms.getCns());
					event.getBundle().putString("activityPeriod", ms.getActivityPeriod());
					event.getBundle().putString("activityMaximum", ms.getActivityMaximumAsString());
					event.getBundle().putInt("zhr", ms.getZHR());
					event.getBundle().putInt("vInf", ms.getVInf());
					events.add(event);
				}
			}
		}
		
		// Ascending by time; Collections.sort is stable, so events with equal times keep the order
		// of the sources above.
		Collections.sort(events, new Comparator<Event> () {
			@Override
			public int compare(Event o1, Event o2) {
				return o1.getJD() > o2.getJD() ? 1 : (o1.getJD() < o2.getJD() ? -1 : 0);
			}
		});

	}

	/**
	 * One found event: a type code, a Julian Day and a Bundle of type-specific values whose keys
	 * are written by readEvents and read by getHeader and getRowDataItems. It is an inner class so
	 * getShortDescription can call the activity's getString.
	 */
	public class Event {
		private String type = "";
		private double jd = 2451545.0;
		private Bundle b;

		/**
		 * Used for events without a single body (conjunctions, meteor showers);
		 * getShortDescription then finds no "body" and passes -1 to getObjectName.
		 */
		public Event(String type, double jd) {
			this.type = type;
			this.jd = jd;
			b = new Bundle();
		}

		/**
		 * Stores the body id under "body", which both the short description and the detail rows
		 * read.
		 */
		public Event(String type, double jd, int body) {
			this.type = type;
			this.jd = jd;
			b = new Bundle();
			b.putInt("body", body);
		}

		public Bundle getBundle() {
			return b;
		}

		public double getJD() {
			return jd;
		}

		public String getType() {
			return type;
		}

		public void setJD(double val) {
			jd = val;
		}

		public void setType(String val) {
			type = val;
		}

		/**
		 * Maps the type code to a localized label. Single-body planet events are prefixed with the
		 * body name, most lunar codes with the name of object 10, conjunctions with both body
		 * names and meteor showers with the shower name. An unknown code gives an empty string.
		 */
		public String getShortDescription() {
			return type.equals("C") ? String.format("%s: %s", util.getObjectName(b.getInt("body", -1)), getString(R.string.conjunction))
					: type.equals("IC") ? String.format("%s: %s", util.getObjectName(b.getInt("body", -1)), getString(R.string.inf_conjunction))
					: type.equals("SC") ? String.format("%s: %s", util.getObjectName(b.getInt("body", -1)), getString(R.string.sup_conjunction))
					: type.equals("O") ? String.format("%s: %s", util.getObjectName(b.getInt("body", -1)), getString(R.string.opposition))
					: type.equals("EE") ? String.format("%s: %s", util.getObjectName(b.getInt("body", -1)), getString(R.string.eastern_elongation))
					: type.equals("WE") ? String.format("%s: %s", util.getObjectName(b.getInt("body", -1)), getString(R.string.western_elongation))
					: type.equals("1S") ? String.format("%s: %s", util.getObjectName(b.getInt("body", -1)), getString(R.string.first_station))
					: type.equals("2S") ? String.format("%s: %s", util.getObjectName(b.getInt("body", -1)), getString(R.string.second_station))
					: type.equals("SE") ? getString(R.string.springequinox)
					: type.equals("SS") ? getString(R.string.summersolstice)
					: type.equals("AE") ? getString(R.string.autumnequinox)
					: type.equals("WS") ? getString(R.string.wintersolstice)
					: type.equals("NM") ? getString(R.string.new_moon)
					: type.equals("FQ") ? String.format("%s: %s", util.getObjectName(10), getString(R.string.first_quarter))
					: type.equals("FM") ? getString(R.string.full_moon)
					: type.equals("LQ") ? String.format("%s: %s", util.getObjectName(10), getString(R.string.last_quarter))
					: type.equals("P") ? String.format("%s: %s", util.getObjectName(10), getString(R.string.perigee))
					: type.equals("A") ? String.format("%s: %s", util.getObjectName(10), getString(R.string.apogee))
					: type.equals("N") ? String.format("%s: %s", util.getObjectName(10), getString(R.string.ascending_node))
					: type.equals("D") ? String.format("%s: %s", util.getObjectName(10), getString(R.string.descending_node))
					: type.equals("PC") ? String.format("%s-%s: %s", util.getObjectName(b.getInt("body1", -1)), util.getObjectName(b.getInt("body2", -1)), getString(R.string.plt_conjunction))
					: type.equals("MS") ? String.format("%s: %s", b.getString("msName", ""), getString(R.string.meteor_shower_activity_maximum))
					: type.equals("SEP") ? String.format("%s %s", getString(R.string.eclipse_partial), getString(R.string.solar_eclipse_in_title))
					: type.equals("SET") ? String.format("%s %s", getString(R.string.eclipse_total), getString(R.string.solar_eclipse_in_title))
					: type.equals("SEA") ? String.format("%s %s", getString(R.string.eclipse_annular), getString(R.string.solar_eclipse_in_title))
					: type.equals("LEN") ? String.format("%s %s", getString(R.string.eclipse_penumbral), getString(R.string.lunar_eclipse_in_title))
					: type.equals("LEP") ? String.format("%s %s", getString(R.string.eclipse_partial), getString(R.string.lunar_eclipse_in_title))
					: type.equals("LET") ? String.format("%s %s", getString(R.string.eclipse_total), getString(R.string.lunar_eclipse_in_title))
					: "";
		}
	}

	/**
	 * Same type codes as getShortDescription but without body names; used for the Event row and
	 * for orbit diagram titles, where the caller adds names itself.
	 */
	private String getEventDescription(String id) {
		return id.equals("C") ? getString(R.string.conjunction)
				: id.equals("IC") ? getString(R.string.inf_conjunction)
				: id.equals("SC") ? getString(R.string.sup_conjunction)
				: id.equals("O") ? getString(R.string.opposition)
				: id.equals("EE") ? getString(R.string.eastern_elongation)
				: id.equals("WE") ? getString(R.string.western_elongation)
				: id.equals("1S") ? getString(R.string.first_station)
				: id.equals("2S") ? getString(R.string.second_station)
				: id.equals("SE") ? getString(R.string.springequinox)
				: id.equals("SS") ? getString(R.string.summersolstice)
				: id.equals("AE") ? getString(R.string.autumnequinox)
				: id.equals("WS") ? getString(R.string.wintersolstice)
				: id.equals("NM") ? getString(R.string.new_moon)
				: id.equals("FQ") ? getString(R.string.first_quarter)
				: id.equals("FM") ? getString(R.string.full_moon)
				: id.equals("LQ") ? getString(R.string.last_quarter)
				: id.equals("P") ? getString(R.string.perigee)
				: id.equals("A") ? getString(R.string.apogee)
				: id.equals("N") ? getString(R.string.ascending_node)
				: id.equals("D") ? getString(R.string.descending_node)
				: id.equals("PC") ? getString(R.string.plt_conjunction)
				: id.equals("MS") ? getString(R.string.meteor_shower_activity_maximum)
				: id.equals("SEP") ? String.format("%s %s", getString(R.string.eclipse_partial), getString(R.string.solar_eclipse_in_title))
				: id.equals("SET") ? String.format("%s %s", getString(R.string.eclipse_total), getString(R.string.solar_eclipse_in_title))
				: id.equals("SEA") ? String.format("%s %s", getString(R.string.eclipse_annular), getString(R.string.solar_eclipse_in_title))
				: id.equals("LEN") ? String.format("%s %s", getString(R.string.eclipse_penumbral), getString(R.string.lunar_eclipse_in_title))
				: id.equals("LEP") ? String.format("%s %s", getString(R.string.eclipse_partial), getString(R.string.lunar_eclipse_in_title))
				: id.equals("LET") ? String.format("%s %s", getString(R.string.eclipse_total), getString(R.string.lunar_eclipse_in_title))
				: "";
	}

	/**
	 * Builds the group header text "time;description" for one event in the observer's time zone,
	 * as an empty string for unknown types.
	 */
	private String getHeader(Event event) {
		String s = "";
		JulianDay jd = new JulianDay(observer.getTimeZone());
		jd.setJD(event.jd);

		// The inherited flags are OR-ed over all events, so after a run they record whether any
		// event fell in standard time and whether any fell in daylight saving time.
		boolean isDST = jd.getTimeZone().inDaylightTime(jd.getTime());
		hasStandardTime = hasStandardTime || !isDST;
		hasSummerTime = hasSummerTime || isDST;

		// Planet events are shown with date and hour only, matching the hourly precision used in
		// their detail rows.
		if (event.getType().equals("C") || event.getType().equals("IC") || event.getType().equals("SC") || event.getType().equals("O") || event.getType().equals("1S")
				|| event.getType().equals("2S") || event.getType().equals("EE") || event.getType().equals("WE")) {
			s = String.format(Locale.US, "%s %02dh;%s", jd.getAsDateStr(), jd.get(Calendar.HOUR_OF_DAY), event.getShortDescription());
		}

		if (event.getType().equals("SEP") || event.getType().equals("SEA") || event.getType().equals("SET")) {
			s = String.format(Locale.US, "%s;%s", jd.getAsStr(false, false), event.getShortDescription());
		}
		if (event.getType().equals("LEN") || event.getType().equals("LEP") || event.getType().equals("LET")) {
			s = String.format(Locale.US, "%s;%s", jd.getAsStr(false, false), event.getShortDescription());
		}

		if (event.getType().equals("SE") || event.getType().equals("SS") || event.getType().equals("AE") || event.getType().equals("WS")) {
			s = String.format(Locale.US, "%s;%s", jd.getAsStr(false, false), event.getShortDescription());
		}

		if ( event.getType().equals("NM") 
				|| event.getType().equals("FQ") 
				|| event.getType().equals("FM")
				|| event.getType().equals("LQ")
				|| event.getType().equals("P")
				|| event.getType().equals("A")
				|| event.getType().equals("N")
				|| event.getType().equals("D")) {
			s = String.format(Locale.US, "%s;%s", jd.getAsStr(false, false), event.getShortDescription());
		}

		if ( event.getType().equals("PC") ) {
			s = String.format(Locale.US, "%s;%s", jd.getAsStr(false, false), event.getShortDescription());
		}
		
		// Meteor shower headers use the stored activity maximum text instead of the Julian Day.
		if (event.getType().equals("MS")) {
			s = String.format(Locale.US, "%s;%s", event.getBundle().getString("activityMaximum"), event.getShortDescription());
		}

		return s;
	}

	/**
	 * Builds the detail rows for one event, choosing a block by type code: planet events, solar
	 * eclipses, lunar eclipses, seasons, lunar events, conjunctions and meteor showers. Each block
	 * reads the Bundle keys that readEvents stored for that type and ends with action rows that
	 * link to other views; the numeric action codes are passed through to RowDataItem.addAction.
	 * An unknown type gives an empty list.
	 */
	private List<RowDataItem> getRowDataItems(Event event) {
		List<RowDataItem> list = new ArrayList<RowDataItem>();
		JulianDay jd = new JulianDay(observer.getTimeZone());
		jd.setJD(event.jd);
		if (event.getType().equals("C") || event.getType().equals("IC") || event.getType().equals("SC") || event.getType().equals("O") || event.getType().equals("1S")
				|| event.getType().equals("2S") || event.getType().equals("EE") || event.getType().equals("WE")) {
			// Body id read once for the orbit diagram and appearance diagram links below.
			int body = event.getBundle().getInt("body");
			
			list.add(new RowDataItem(getString(R.string.event), getEventDescription(event.type)));
			list.add(new RowDataItem(getString(R.string.body), util.getObjectName(event.getBundle().getInt("body"))));
			list.add(new RowDataItem(getString(R.string.date_time), String.format(Locale.US, "%s %02dh", jd.getAsDateStr(), jd.get(Calendar.HOUR_OF_DAY))));
			Angle l = Angle.fromDegrees(event.getBundle().getDouble("l"));
			Angle b = Angle.fromDegrees(event.getBundle().getDouble("b"));
			list.add(new RowDataItem(getString(R.string.lon_caption), l.toDMSString(Locale.US, 0)));
			list.add(new RowDataItem(getString(R.string.lat_caption), b.toDMSString(Locale.US, 0)));
			list.add(new RowDataItem(getString(R.string.qty_constellation), event.getBundle().getString("cns")));
			
			// Station events have no stored distance, so their distance row is left out.
			if (!event.getType().equals("1S") && !event.getType().equals("2S")) list.add(new RowDataItem(getString(R.string.qty_distance), Formatting.fmtDistanceAU(event.getBundle()
					.getDouble("r"), 3)));
			
			if (event.getType().equals("EE") || event.getType().equals("WE")) {
				// Elongation is stored in degrees and converted to radians for fmtElongation.
				list.add(new RowDataItem(getString(R.string.qty_elongation), Formatting.fmtElongation(0.017453292519943295 * event.getBundle().getDouble("e"))));
				list.add(new RowDataItem(getString(R.string.qty_magnitude), Formatting.fmtMagnitude(event.getBundle().getDouble("m"), 1)));
			}
			
			if (event.getType().equals("O")) {
				list.add(new RowDataItem(getString(R.string.qty_magnitude), Formatting.fmtMagnitude(event.getBundle().getDouble("m"), 1)));
			}

			// add links
			RowDataItem r = new RowDataItem(getString(R.string.action_show_star_chart), "");
			r.addAction(16, getStarChartParameters(event.jd, event.getBundle().getInt("body")), getString(R.string.action_show_star_chart));
			list.add(r);
			r = new RowDataItem(getString(R.string.action_show_orbit_diagram), "");
			// bodies with an ID up to 1 are shown in the orbit diagram of body 2
			int object = body <= 1 ? 2 : body;
			r.addAction(5, getOrbitDiagramParameters(event.jd, object, String.format(Locale.US, "%s: %s", util.getObjectName(body),
					getEventDescription(event.type))), getString(R.string.action_show_orbit_diagram));
			list.add(r);

			// add link to appearance diagram
			if (event.getType().equals("EE") || event.getType().equals("WE")) {
				// Half of the PltData value for this body, rounded, sets the days before and after
				// the event; a value of 115.9 gives round(57.95) = 58 days each way.
				int NumDays = (int) Math.round(0.5 * PltData.getValue(14, body, 0.0));
				Bundle parameters = LscUtils.getStandardParameters(observer, azimuthMode, event.jd);
				parameters.putInt("ID", body);
				parameters.putInt("NumDaysAhead", NumDays);
				parameters.putInt("NumDaysBack", NumDays);
				parameters.putDouble("UTMark", event.jd);
				RowDataItem diagramRow;
				// Eastern elongation opens the diagram in mode 1 and western in mode 0, each with
				// its own row label.
				if (event.getType().equals("EE")) {
					parameters.putInt("Mode", 1);
					diagramRow = new RowDataItem(getString(R.string.action_evening_appearance), "");
				} else {
					parameters.putInt("Mode", 0);
					diagramRow = new RowDataItem(getString(R.string.action_morning_appearance), "");
				}
				diagramRow.addAction(10, parameters);
				list.add(diagramRow);
			}
		}

		// Solar eclipse block. Rise and set rows are added only if they fall within one hour
		// before the first contact t[0] and one hour after the last contact t[6]. All rows before
		// the sort get a JD so they can be sorted by time.
		if (event.getType().equals("SEP") || event.getType().equals("SET") || event.getType().equals("SEA")) {
			RCS rcs = new RCS(observer);
			rcs.setID(9);
			double[] t = event.getBundle().getDoubleArray("jd");
			// The rise/set search starts one hour before first contact so a rise shortly before
			// the eclipse is still found.
			rcs.Calculate(t[0] - 1.0 / 24);
			if (rcs.getrCount() > 0 && rcs.getJDR().getJD() > t[0] - 1.0 / 24 && rcs.getJDR().getJD() < t[6] + 1.0 / 24) {
				RowDataItem r = new RowDataItem(getString(R.string.sunrise), rcs.getJDR().getAsTimeStr(false, true));
				r.setJD(rcs.getJDR().getJD());
				list.add(r);
			}
			if (rcs.getsCount() > 0 && rcs.getJDS().getJD() > t[0] - 1.0 / 24 && rcs.getJDS().getJD() < t[6] + 1.0 / 24) {
				RowDataItem r = new RowDataItem(getString(R.string.sunset), rcs.getJDS().getAsTimeStr(false, true));
				r.setJD(rcs.getJDS().getJD());
				list.add(r);
			}
			RowDataItem r = new RowDataItem(getString(R.string.qty_magnitude_solar_eclipse), String.format(Locale.US, "%5.4f", event.getBundle().getDouble("magnitude"), ""));
			// A JD of 0.0 makes the magnitude row sort ahead of every contact and rise/set time.
			r.setJD(0.0);
			list.add(r);

			r = new RowDataItem(getString(R.string.solar_eclipse_t0));
			jd.setJD(t[0]);
			r.addText(jd.getAsTimeStr(true, true));
			r.setJD(t[0]);
			list.add(r);

			// The contacts at t[2] and t[4] are listed only for annular and total eclipses;
			// partial ones show t[0], t[3] and t[6].
			if (event.type.equals("SEA") || event.type.equals("SET")) {
				r = new RowDataItem(getString(R.string.solar_eclipse_t1));
				jd.setJD(t[2]);
				r.addText(jd.getAsTimeStr(true, true));
				r.setJD(t[2]);
				list.add(r);
			}

			r = new RowDataItem(getString(R.string.solar_eclipse_t2));
			jd.setJD(t[3]);
			r.addText(jd.getAsTimeStr(true, true));
			r.setJD(t[3]);
			list.add(r);

			if (event.type.equals("SEA") || event.type.equals("SET")) {
				r = new RowDataItem(getString(R.string.solar_eclipse_t3));
				jd.setJD(t[4]);
				r.addText(jd.getAsTimeStr(true, true));
				r.setJD(t[4]);
				list.add(r);
			}

			r = new RowDataItem(getString(R.string.solar_eclipse_t4));
			jd.setJD(t[6]);
			r.addText(jd.getAsTimeStr(true, true));
			r.setJD(t[6]);
			list.add(r);

			// Sorting by JD puts rise or set between the contact rows; it runs before the link
			// rows are added so those stay at the end.
			Collections.sort(list, new Comparator<RowDataItem>() {
				public int compare(RowDataItem o1, RowDataItem o2) {
					return Double.compare(o1.getJD(), o2.getJD());
				}
			});

			Bundle parameters = LscUtils.getStandardParameters(observer, azimuthMode, event.jd);
			parameters.putInt("ID", 9);
			// jd was last set to t[6], so the linked list spans the year before that contact's
			// year to 18 years after it: year Y gives Y-1 to Y+18.
			parameters.putInt("yearStart", jd.get(Calendar.YEAR) - 1);
			parameters.putInt("yearStop", jd.get(Calendar.YEAR) + 18);
			parameters.putBoolean("showPartialSolar", true);
			parameters.putBoolean("showAnnularSolar", true);
			parameters.putBoolean("showTotalSolar", true);
			parameters.putBoolean("showPenumbralLunar", false);
			parameters.putBoolean("showPartialLunar", false);
			parameters.putBoolean("showTotalLunar", false);
			RowDataItem r1 = new RowDataItem(getString(R.string.action_show_star_chart), "");
			r1.addAction(16, getStarChartParameters(event.jd, 9), getString(R.string.action_show_star_chart));
			list.add(r1);
			r1 = new RowDataItem(getString(R.string.solar_eclipses), "");
			r1.addAction(12, parameters);
			list.add(r1);
		}

		// Lunar eclipse block, built like the solar one but using the rise and set of body 10 and
		// both penumbral and umbral magnitudes.
		if (event.getType().equals("LEP") || event.getType().equals("LET") || event.getType().equals("LEN")) {
			double[] t = event.getBundle().getDoubleArray("jd");
			RCS rcs = new RCS(observer);
			rcs.setID(10);
			rcs.Calculate(t[0] - 1.0 / 24);
			if (rcs.getrCount() > 0 && rcs.getJDR().getJD() > t[0] - 1.0 / 24 && rcs.getJDR().getJD() < t[6] + 1.0 / 24) {
				RowDataItem r = new RowDataItem(getString(R.string.moonrise), rcs.getJDR().getAsTimeStr(false, true));
				r.setJD(rcs.getJDR().getJD());
				list.add(r);
			}
			if (rcs.getsCount() > 0 && rcs.getJDS().getJD() > t[0] - 1.0 / 24 && rcs.getJDS().getJD() < t[6] + 1.0 / 24) {
				RowDataItem r = new RowDataItem(getString(R.string.moonset), rcs.getJDS().getAsTimeStr(false, true));
				r.setJD(rcs.getJDS().getJD());
				list.add(r);
			}
			RowDataItem r = new RowDataItem(getString(R.string.qty_magnitude_penumbral_eclipse), String.format(Locale.US, "%5.4f", event.getBundle().getDouble("magPenumbra")));
			// Both magnitude rows get JD 0.0 so they come first after sorting.
			r.setJD(0.0);
			list.add(r);

			r = new RowDataItem(getString(R.string.qty_magnitude_lunar_eclipse), String.format(Locale.US, "%5.4f", event.getBundle().getDouble("magnitude")));
			r.setJD(0.0);
			list.add(r);

			r = new RowDataItem(getString(R.string.lunar_eclipse_t0));
			jd.setJD(t[0]);
			r.addText(jd.getAsTimeStr(true, true));
			r.setJD(t[0]);
			list.add(r);

			// The t[1] and t[5] contacts are added for partial and total eclipses, and t[2] and
			// t[4] only for total ones; penumbral eclipses show t[0], t[3] and t[6].
			if (event.type.equals("LEP") || event.type.equals("LET")) {
				r = new RowDataItem(getString(R.string.lunar_eclipse_t1));
				jd.setJD(t[1]);
				r.addText(jd.getAsTimeStr(true, true));
				r.setJD(t[1]);
				list.add(r);
			}

			if (event.type.equals("LET")) {
				r = new RowDataItem(getString(R.string.lunar_eclipse_t2));
				jd.setJD(t[2]);
				r.addText(jd.getAsTimeStr(true, true));
				r.setJD(t[2]);
				list.add(r);
			}

			r = new RowDataItem(getString(R.string.lunar_eclipse_t3));
			jd.setJD(t[3]);
			r.addText(jd.getAsTimeStr(true, true));
			r.setJD(t[3]);
			list.add(r);

			if (event.type.equals("LET")) {
				r = new RowDataItem(getString(R.string.lunar_eclipse_t4));
				jd.setJD(t[4]);
				r.addText(jd.getAsTimeStr(true, true));
				r.setJD(t[4]);
				list.add(r);
			}

			if (event.type.equals("LEP") || event.type.equals("LET")) {
				r = new RowDataItem(getString(R.string.lunar_eclipse_t5));
				jd.setJD(t[5]);
				r.addText(jd.getAsTimeStr(true, true));
				r.setJD(t[5]);
				list.add(r);
			}

			r = new RowDataItem(getString(R.string.lunar_eclipse_t6));
			jd.setJD(t[6]);
			r.addText(jd.getAsTimeStr(true, true));
			r.setJD(t[6]);
			list.add(r);

			Collections.sort(list, new Comparator<RowDataItem>() {
				public int compare(RowDataItem o1, RowDataItem o2) {
					return Double.compare(o1.getJD(), o2.getJD());
				}
			});
			
			Bundle parameters = LscUtils.getStandardParameters(observer, azimuthMode, event.jd);
			parameters.putInt("ID", 10);
			// Same year window as the solar block, based on the year of t[6].
			parameters.putInt("yearStart", jd.get(Calendar.YEAR) - 1);
			parameters.putInt("yearStop", jd.get(Calendar.YEAR) + 18);
			parameters.putBoolean("showPartialSolar", false);
			parameters.putBoolean("showAnnularSolar", false);
			parameters.putBoolean("showTotalSolar", false);
			parameters.putBoolean("showPenumbralLunar", true);
			parameters.putBoolean("showPartialLunar", true);
			parameters.putBoolean("showTotalLunar", true);
			RowDataItem r1 = new RowDataItem(getString(R.string.action_show_star_chart), "");
			r1.addAction(16, getStarChartParameters(event.jd, 10), getString(R.string.action_show_star_chart));
			list.add(r1);
			r1 = new RowDataItem(getString(R.string.lunar_eclipses), "");
			r1.addAction(12, parameters);
			list.add(r1);
		}

		// Equinox and solstice block: no data rows, only links, all for body 9.
		if (event.getType().equals("SE") || event.getType().equals("SS") || event.getType().equals("AE") || event.getType().equals("WS")) {
			// add link to seasons diagram
			Bundle parameters = LscUtils.getStandardParameters(observer, azimuthMode, event.jd);
			parameters.putInt("ID", 9);
			parameters.putInt("grouping", 4);
			parameters.putInt("yearStart", jd.get(Calendar.YEAR) -1);
			parameters.putInt("yearStop", jd.get(Calendar.YEAR) + 18);
			// The group of the event's year is passed as expanded so the linked list opens at that
			// year.
			parameters.putStringArrayList("expandedGroupHeaders", getHeaderList(Integer.toString(jd.get(Calendar.YEAR))));
			RowDataItem row = new RowDataItem(getString(R.string.action_equinoxes_and_solstices), "");
			row.addAction(13, parameters);
			list.add(row);

			// add link to analemma diagram
			parameters = LscUtils.getStandardParameters(observer, azimuthMode, event.jd);
			parameters.putInt("ID", 9);
			row = new RowDataItem(getString(R.string.action_analemma), "");
			row.addAction(11, parameters);
			list.add(row);
			
			// add link to star chart
			RowDataItem r = new RowDataItem(getString(R.string.action_show_star_chart), "");
			r.addAction(16, getStarChartParameters(event.jd, 9), getString(R.string.action_show_star_chart));
			list.add(r);
			
			// add link to orbit diagram
			r = new RowDataItem(getString(R.string.action_show_orbit_diagram), "");
			r.addAction(5, getOrbitDiagramParameters(event.jd, 9, String.format(Locale.US, "%s %s",
					getEventDescription(event.type), jd.getAsStr(false, false))), getString(R.string.action_show_orbit_diagram));
			list.add(r);
		}

		// Lunar event block; distance is shown in km since readEvents already converted it.
		if ( event.getType().equals("NM") 
				|| event.getType().equals("FQ") 
				|| event.getType().equals("FM")
				|| event.getType().equals("LQ")
				|| event.getType().equals("P")
				|| event.getType().equals("A")
				|| event.getType().equals("N")
				|| event.getType().equals("D")) {
			
			list.add(new RowDataItem(getString(R.string.event), getEventDescription(event.type)));
			list.add(new RowDataItem(getString(R.string.body), util.getObjectName(event.getBundle().getInt("body"))));
			list.add(new RowDataItem(getString(R.string.date_time), jd.getAsStr(false, true)));
			Angle l = Angle.fromDegrees(event.getBundle().getDouble("l"));
			Angle b = Angle.fromDegrees(event.getBundle().getDouble("b"));
			list.add(new RowDataItem(getString(R.string.lon_caption), l.toDMSString(Locale.US, 0)));
			// Node events show no latitude row; the latitude is still stored for them.
			if (!event.getType().equals("N") && !event.getType().equals("D")) list.add(new RowDataItem(getString(R.string.lat_caption), b.toDMSString(Locale.US, 0)));
			list.add(new RowDataItem(getString(R.string.qty_constellation), event.getBundle().getString("cns")));
			list.add(new RowDataItem(getString(R.string.qty_distance), Formatting.fmtDistanceKM(event.getBundle().getDouble("r"))));
			if (event.getType().equals("NM")) list.add(new RowDataItem(getString(R.string.lunation), Integer.toString(event.getBundle().getInt("lunation"))));
			
			// add links
			RowDataItem r = new RowDataItem(getString(R.string.action_show_star_chart), "");
			r.addAction(16, getStarChartParameters(event.jd, event.getBundle().getInt("body")), getString(R.string.action_show_star_chart));
			list.add(r);
			
			r = new RowDataItem(getString(R.string.action_lunar_projection_geocentric), "");
			// The two lunar views differ only in the second argument, 0 for the geocentric and 1
			// for the topocentric row.
			r.addAction(19, getLunarViewParameters(event.jd, 0));
			list.add(r);

			r = new RowDataItem(getString(R.string.action_lunar_projection_topocentric), "");
			r.addAction(20, getLunarViewParameters(event.jd, 1));
			list.add(r);
		}

		// Conjunction block: latitudes are shown per body, and the star chart is centred on body1
		// while the orbit diagram uses body2.
		if ( event.getType().equals("PC") ) {
			list.add(new RowDataItem(getString(R.string.event), getEventDescription(event.type)));
			list.add(new RowDataItem(getString(R.string.bodies), String.format("%s - %s", util.getObjectName(event.getBundle().getInt("body1")), util.getObjectName(event.getBundle().getInt("body2")))));
			list.add(new RowDataItem(getString(R.string.date_time), String.format(Locale.US, "%s %02dh", jd.getAsDateStr(), jd.get(Calendar.HOUR_OF_DAY))));
			Angle l = Angle.fromDegrees(event.getBundle().getDouble("l"));
			Angle b = Angle.fromDegrees(event.getBundle().getDouble("b1"));
			list.add(new RowDataItem(getString(R.string.lon_caption), l.toDMSString(Locale.US, 0)));
			list.add(new RowDataItem(String.format("%s (%s)", getString(R.string.lat_caption), util.getObjectName(event.getBundle().getInt("body1"))), b.toDMSString(Locale.US, 0)));
			b = Angle.fromDegrees(event.getBundle().getDouble("b2"));
			list.add(new RowDataItem(String.format("%s (%s)", getString(R.string.lat_caption), util.getObjectName(event.getBundle().getInt("body2"))), b.toDMSString(Locale.US, 0)));
			list.add(new RowDataItem(getString(R.string.qty_constellation), event.getBundle().getString("cns")));
			Angle s = Angle.fromDegrees(event.getBundle().getDouble("s"));
			list.add(new RowDataItem(getString(R.string.qty_separation), s.toDMSString(Locale.US, 0)));
			double e = 0.017453292519943295 * event.getBundle().getDouble("e");
			list.add(new RowDataItem(getString(R.string.qty_elongation), Formatting.fmtElongation(e)));
			list.add(new RowDataItem(getString(R.string.qty_magnitudes), String.format("%s/%s", Formatting.fmtMagnitude(event.getBundle().getDouble("m1"), 1), Formatting.fmtMagnitude(event.getBundle().getDouble("m2"), 1))));
			RowDataItem r1 = new RowDataItem(getString(R.string.action_show_star_chart), "");
			r1.addAction(16, getStarChartParameters(event.jd, event.getBundle().getInt("body1")), getString(R.string.action_show_star_chart));
			list.add(r1);
			r1 = new RowDataItem(getString(R.string.action_show_orbit_diagram), "");
			r1.addAction(5, getOrbitDiagramParameters(event.jd, event.getBundle().getInt("body2"), String.format(Locale.US, "%s: %s - %s",
					getEventDescription(event.type), util.getObjectName(event.getBundle().getInt("body1")), util.getObjectName(event.getBundle().getInt("body2")))), getString(R.string.action_show_orbit_diagram));
			list.add(r1);
		}

		// Meteor shower block; the star chart link uses the shower's string ID instead of a body
		// number.
		if (event.getType().equals("MS")) {
			list.add(new RowDataItem(getString(R.string.event), getEventDescription(event.type)));
			list.add(new RowDataItem(getString(R.string.type_ms), event.getBundle().getString("msName")));
			list.add(new RowDataItem(getString(R.string.qty_constellation), event.getBundle().getString("cns")));
			list.add(new RowDataItem(getString(R.string.activity_period), event.getBundle().getString("activityPeriod")));

			String s = event.getBundle().getString("activityMaximum");
			// An empty activity maximum text leaves out its row.
			if (!s.isEmpty()) list.add(new RowDataItem(getString(R.string.activity_maximum), s));

			int zhr = event.getBundle().getInt("zhr");
			// A ZHR of zero or less is shown as the variable label instead of a number.
			if (zhr > 0) 
				list.add(new RowDataItem(getString(R.string.qty_zhr), Integer.toString(zhr)));
			else
				list.add(new RowDataItem(getString(R.string.qty_zhr), getString(R.string.variable_short)));

			s = String.format("%d %s", event.getBundle().getInt("vInf"), context.getString(R.string.unit_km_per_second));
			list.add(new RowDataItem(getString(R.string.preatmospheric_velocity_of_shower_meteoroids), s));
			
			// add links
			String id = event.getBundle().getString("meteorShowerID");
			RowDataItem r1 = new RowDataItem(getString(R.string.action_show_star_chart), "");
			r1.addAction(16, getStarChartParameters(event.jd, id), getString(R.string.action_show_star_chart));
			list.add(r1);
		}

		return list;
	}

	/**
	 * Loads the events and adds one header and its rows per event to the inherited list
	 * structures. If two events produce the same header text, the header is added twice and the
	 * later rows replace the earlier ones in listDataChild.
	 */
	@Override
	protected void doCalculation() {
		readEvents(jdStart, jdEnd);
		if (events.size() > 0) {
			for (Event event : events) {
				List<RowDataItem> rows = getRowDataItems(event);
				String header = getHeader(event);
				listDataHeader.add(header);
				listDataChild.put(header, rows);
			}
		}
	}

	/**
	 * Widens the range to whole local days: the start moves to 00:00:01 on its date and the end to
	 * 23:59:59 on its date, both in the observer's time zone. The widened values are written back,
	 * so they are what onSaveInstanceState and the dialog see afterwards.
	 */
	@Override
	protected void initCalculation() {
		JulianDay jd = new JulianDay(observer.getTimeZone());
		jd.setJD(jdStart);
		jd.set(jd.get(Calendar.YEAR), jd.get(Calendar.MONTH), jd.get(Calendar.DAY_OF_MONTH), 0, 0, 1);
		jdStart = jd.getJD();
		jd.setJD(jdEnd);
		jd.set(jd.get(Calendar.YEAR), jd.get(Calendar.MONTH), jd.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		jdEnd = jd.getJD();
		// The message is cleared here so an earlier "no events" text does not stay after a run
		// that finds events.
		messageTextView.setText("");
	}

	/**
	 * Shows the range as subtitle and the observer's place, and reports an empty result.
	 */
	@Override
	protected void exitCalculation() {
		super.exitCalculation();
		setTimeRangeDateAsSubtitle(jdStart, jdEnd, true);
		rightTextView.setText(observer.getPlace());
		if (events.size() == 0)
			messageTextView.setText(R.string.no_events_found);
	}

	/**
	 * Saves the range under the same keys onCreate reads, so it survives recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putDouble("jdStart", jdStart);
		outState.putDouble("jdEnd", jdEnd);
	}

	/**
	 * Stores the range in ascending order whichever value is larger, then caps its length.
	 * Example: 0 and 400 days apart gives a rounded span of 400, above MAX_TIMERANGE, so jdEnd
	 * becomes jdStart + 366.
	 */
	public void setTimeRange(double val0, double val1) {
		if (val0 > val1) {
			jdStart = val1;
			jdEnd = val0;
		} else {
			jdStart = val0;
			jdEnd = val1;
		}
		jd.setJD(val0);
		// The span is rounded before the comparison, so a span up to 366.5 days is kept as given.
		if (Math.round(jdEnd - jdStart) > MAX_TIMERANGE) jdEnd = jdStart + MAX_TIMERANGE;
	}
}
