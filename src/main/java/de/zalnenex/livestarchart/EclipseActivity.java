/*
 * Lists the solar and lunar eclipses that can be observed from the observer's place within a range
 * of years, as expandable groups. Each eclipse gets one header, with rows for its contacts, its
 * magnitudes and any Sun or Moon rise and set near it. initCalculation turns the year range into a
 * JDE filter, and doCalculation reads the matching eclipses from the database, sorts them by JDE
 * and passes each observable one whose type is enabled to a solar or lunar row builder. Those
 * builders append to the inherited listDataHeader and listDataChild and set the inherited
 * hasStandardTime and hasSummerTime flags. Two dialogs opened from the options menu change the
 * year range or the enabled types and then recalculate, and both settings survive recreation
 * through the saved instance state.
 */
package de.zalnenex.livestarchart;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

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
 * Eclipse activity
 */
public class EclipseActivity extends ListActivity
{
	/**
	 * Created in onCreate and read by calculateEclipseData for both the solar and the lunar
	 * eclipse queries.
	 */
	private DatabaseHandler databasehandler;
	/**
	 * Julian Day at the start of yearStart, set in initCalculation together with jdStop and used
	 * there to build whereJD.
	 */
	private double jdStart;
	private double jdStop;
	/**
	 * Stays empty until initCalculation fills it with a JDE range condition, which is then passed
	 * unchanged to both database queries.
	 */
	private String whereJD = "";									// -- SQLWhereClause
	
	/**
	 * Used only when onCreate receives no extras, because a saved state or intent overrides them;
	 * initCalculation later puts them in order so that yearStart is not greater than yearStop.
	 */
	private int yearStart = 2012;
	private int yearStop  = 2015;

	/**
	 * Type filters checked in calculateEclipseData; the six flags map one to one onto the six
	 * checkboxes of the type dialog and onto the saved-state keys of the same names, with
	 * penumbral lunar eclipses off by default.
	 */
	private boolean		showPartialSolar	= true;
	private boolean		showAnnularSolar	= true;
	private boolean		showTotalSolar		= true;
	private boolean		showPenumbralLunar	= false;
	private boolean		showPartialLunar	= true;
	private boolean		showTotalLunar		= true;

	/**
	 * Adds lunar eclipse data to an item in the list view data
	 * 
	 * @param lc local circumstances of the eclipse
	 * @param eclipse lunar eclipse data
	 */
	private void addLunarEclipseDataToList(Eclipse.LocalCircumstances lc,
			LunarEclipse eclipse)
	{
		// jd2 starts at first contact lc.jd[0] and jd3 at last contact lc.jd[6], both in the
		// observer's time zone so that dates and times are local; jd2 is reused later for each
		// contact row.
		JulianDay jd2 = new JulianDay(observer.getTimeZone());
		JulianDay jd3 = new JulianDay(observer.getTimeZone());
		String s;

		// Predicates are tried from penumbral to total and the first true one picks the label; "?"
		// appears only when lc reports none of the three.
		if (lc.isPenumbralEclipse()) {
			s = getString(R.string.eclipse_penumbral);
		} else if (lc.isPartialEclipse()) {
			s = getString(R.string.eclipse_partial);
		} else if (lc.isTotalEclipse()) {
			s = getString(R.string.eclipse_total);
		} else {
			s = "?";
		}

		jd2.setJD(lc.jd[0]);
		jd3.setJD(lc.jd[6]);
		// Daylight saving is judged at first contact; the inherited flags are only ever switched
		// on here, so after a run they tell whether any listed eclipse fell in standard time and
		// whether any fell in summer time.
		boolean isDST =  jd2.getTimeZone().inDaylightTime(jd2.getTime()); 
		hasStandardTime = hasStandardTime || !isDST;
		hasSummerTime   = hasSummerTime   || isDST;
		
		// Format list title for eclipse to be shown
		String s1;
		// Title date: a single date when both ends share the day of month; when only the month
		// matches, the start date plus the end day as two digits, e.g. "<start date>/04" for an
		// eclipse that runs past midnight into the 4th; otherwise both full dates joined by a
		// slash.
		if (jd2.get(Calendar.DATE) == jd3.get(Calendar.DATE)) {
			s1 = jd2.getAsDateStr();
		} else if (jd2.get(Calendar.MONTH) == jd3.get(Calendar.MONTH)) {
			s1 = String.format(Locale.US, "%s/%02d",jd2.getAsDateStr(), 
					jd3.get(Calendar.DATE));
		} else {
			s1 = String.format(Locale.US, "%s/%s",jd2.getAsDateStr(), 
					jd3.getAsDateStr());
		}
		
		// Combines the date text, type label and title word with the eclipse magnitude to four
		// decimals; the same string is later the map key for this eclipse's rows.
		String header = String.format(Locale.US, "%s - %s %s (%5.4f)", s1, s,
				getString(R.string.lunar_eclipse_in_title), lc.magnitude);

		// We need to create a list of elements to be added to an
		// additional grouping category (key value)
		List<RowDataItem> items = new ArrayList<>();
		RowDataItem item;

		// -- Rise and set of the Moon (within one hour before/after the eclipse)
		RCS rcs = new RCS(observer);
		rcs.setID(10);
		// 0.041666666666666664 is 1/24 of a day, so the rise/set search begins one hour before
		// first contact.
		rcs.Calculate(lc.jd[0] - 0.041666666666666664);

		// A rise row is added only if RCS found a rise strictly inside the window from one hour
		// before first contact to one hour after last contact; e.g. a first contact at JD n.5
		// opens the window at about n.458333. Only the single rise returned by getJDR is checked.
		if ((rcs.getrCount() > 0) 
				&& (rcs.getJDR().getJD() > (lc.jd[0] - 0.041666666666666664))
				&& (rcs.getJDR().getJD() < (lc.jd[6] + 0.041666666666666664))) {
			// Like each contact row, this row gets three actions at the same instant (star chart,
			// lunar projection and ephemerides), each with a parameter bundle built by this
			// class's helpers for that time.
			item = new RowDataItem(getString(R.string.moonrise),
					rcs.getJDR().getAsTimeStr(false, true), "");
			item.addAction(16,
						getStarChartParameters(rcs.getJDR().getJD()), 
						getString(R.string.action_show_star_chart));
			item.addAction(21,
					getEphemerisParameters(rcs.getJDR().getJD()),
					getString(R.string.action_lunar_projection));
			item.addAction(15,
					getEphemerisParameters(rcs.getJDR().getJD()),
					getString(R.string.action_ephemerides));
			// This JD is the sort key used at the end of the method to place the row among the
			// contacts.
			item.setJD(rcs.getJDR().getJD());
			items.add(item);
		}

		// Same one-hour window test, applied to the set time returned by getJDS.
		if ((rcs.getsCount() > 0) 
				&& (rcs.getJDS().getJD() > (lc.jd[0] - 0.041666666666666664))
				&& (rcs.getJDS().getJD() < (lc.jd[6] + 0.041666666666666664))) {
			item = new RowDataItem(getString(R.string.moonset),
					rcs.getJDS().getAsTimeStr(false, true), "");
			item.addAction(16,
					getStarChartParameters(rcs.getJDS().getJD()),
					getString(R.string.action_show_star_chart));
			item.addAction(21,
					getEphemerisParameters(rcs.getJDS().getJD()),
					getString(R.string.action_lunar_projection));
			item.addAction(15,
					getEphemerisParameters(rcs.getJDS().getJD()),
					getString(R.string.action_ephemerides));
			item.setJD(rcs.getJDS().getJD());
			items.add(item);
		}

		// -- Quantities magnitude and time
		item = new RowDataItem(
				getString(R.string.qty_magnitude_penumbral_eclipse),
				String.format(Locale.US, "%5.4f", eclipse.getMagPenumbra()), "");
		// JD 0 puts the magnitude rows ahead of every timed row, whose Julian Days are positive;
		// because the sort is stable, penumbral magnitude stays above eclipse magnitude.
		item.setJD(0);
		items.add(item);

		item = new RowDataItem(getString(R.string.qty_magnitude_lunar_eclipse),
				String.format(Locale.US, "%5.4f", lc.magnitude), "");
		item.setJD(0);
		items.add(item);

		// -- Eclipse contact timings
		item = new RowDataItem(getString(R.string.lunar_eclipse_t0));
		// Each contact row shows the local time of lc.jd[i] and the altitude lc.alt[i] for the
		// same index, in degrees with one decimal.
		jd2.setJD(lc.jd[0]);
		item.addText(jd2.getAsTimeStr(true, true));
		item.addText(String.format(Locale.US, "%4.1f°", lc.alt[0]));
		item.addAction(16,
				getStarChartParameters(lc.jd[0]),
				getString(R.string.action_show_star_chart));
		item.addAction(21,
				getEphemerisParameters(lc.jd[0]),
				getString(R.string.action_lunar_projection));
		item.addAction(15,
				getEphemerisParameters(lc.jd[0]),
				getString(R.string.action_ephemerides));
		item.setJD(lc.jd[0]);
		items.add(item);

		// Contacts 1 and 5 appear only for partial or total eclipses and contacts 2 and 4 only for
		// total ones, so a penumbral eclipse shows just indices 0, 3 and 6.
		if (lc.isPartialEclipse() || lc.isTotalEclipse()) {
			item = new RowDataItem(getString(R.string.lunar_eclipse_t1));
			jd2.setJD(lc.jd[1]);
			item.addText(jd2.getAsTimeStr(true, true));
			item.addText(String.format(Locale.US, "%4.1f°", lc.alt[1]));
			item.addAction(16,
					getStarChartParameters(lc.jd[1]),
					getString(R.string.action_show_star_chart));
			item.addAction(21,
					getEphemerisParameters(lc.jd[1]),
					getString(R.string.action_lunar_projection));
			item.addAction(15,
					getEphemerisParameters(lc.jd[1]),
					getString(R.string.action_ephemerides));
			item.setJD(lc.jd[1]);
			items.add(item);
		}

		if (lc.isTotalEclipse()) {
			item = new RowDataItem(getString(R.string.lunar_eclipse_t2));
			jd2.setJD(lc.jd[2]);
			item.addText(jd2.getAsTimeStr(true, true));
			item.addText(String.format(Locale.US, "%4.1f°", lc.alt[2]));
			item.addAction(16,
					getStarChartParameters(lc.jd[2]),
					getString(R.string.action_show_star_chart));
			item.addAction(21,
					getEphemerisParameters(lc.jd[2]),
					getString(R.string.action_lunar_projection));
			item.addAction(15,
					getEphemerisParameters(lc.jd[2]),
					getString(R.string.action_ephemerides));
			item.setJD(lc.jd[2]);
			items.add(item);
		}

		item = new RowDataItem(getString(R.string.lunar_eclipse_t3));
		jd2.setJD(lc.jd[3]);
		item.addText(jd2.getAsTimeStr(true, true));
		item.addText(String.format(Locale.US, "%4.1f°", lc.alt[3]));
		item.addAction(16,
				getStarChartParameters(lc.jd[3]),
				getString(R.string.action_show_star_chart));
		item.addAction(21,
				getEphemerisParameters(lc.jd[3]),
				getString(R.string.action_lunar_projection));
		item.addAction(15,
				getEphemerisParameters(lc.jd[3]),
				getString(R.string.action_ephemerides));
		item.setJD(lc.jd[3]);
		items.add(item);

		if (lc.isTotalEclipse()) {
			item = new RowDataItem(getString(R.string.lunar_eclipse_t4));
			jd2.setJD(lc.jd[4]);
			item.addText(jd2.getAsTimeStr(true, true));
			item.addText(String.format(Locale.US, "%4.1f°", lc.alt[4]));
			item.addAction(16,
					getStarChartParameters(lc.jd[4]),
					getString(R.string.action_show_star_chart));
			item.addAction(21,
					getEphemerisParameters(lc.jd[4]),
					getString(R.string.action_lunar_projection));
			item.addAction(15,
					getEphemerisParameters(lc.jd[4]),
					getString(R.string.action_ephemerides));
			item.setJD(lc.jd[4]);
			items.add(item);
		}

		if (lc.isPartialEclipse() || lc.isTotalEclipse()) {
			item = new RowDataItem(getString(R.string.lunar_eclipse_t5));
			jd2.setJD(lc.jd[5]);
			item.addText(jd2.getAsTimeStr(true, true));
			item.addText(String.format(Locale.US, "%4.1f°", lc.alt[5]));
			item.addAction(16,
					getStarChartParameters(lc.jd[5]),
					getString(R.string.action_show_star_chart));
			item.addAction(21,
					getEphemerisParameters(lc.jd[5]),
					getString(R.string.action_lunar_projection));
			item.addAction(15,
					getEphemerisParameters(lc.jd[5]),
					getString(R.string.action_ephemerides));
			item.setJD(lc.jd[5]);
			items.add(item);
		}

		item = new RowDataItem(getString(R.string.lunar_eclipse_t6));
		jd2.setJD(lc.jd[6]);
		item.addText(jd2.getAsTimeStr(true, true));
		item.addText(String.format(Locale.US, "%4.1f°", lc.alt[6]));
		item.addAction(16,
				getStarChartParameters(lc.jd[6]),
				getString(R.string.action_show_star_chart));
		item.addAction(21,
				getEphemerisParameters(lc.jd[6]),
				getString(R.string.action_lunar_projection));
		item.addAction(15,
				getEphemerisParameters(lc.jd[6]),
				getString(R.string.action_ephemerides));
		item.setJD(lc.jd[6]);
		items.add(item);

		// Sorting by JD merges the rise and set rows into the contact sequence; e.g. a moonset
		// between contacts 3 and 4 lands between those rows. Collections.sort is stable, so rows
		// with equal JD keep the order in which they were added.
		Collections.sort(items, new Comparator<RowDataItem>() {
			public int compare(RowDataItem o1, RowDataItem o2) {
				return Double.compare(o1.getJD(), o2.getJD());
			}
		});

		// Groups appear in the order calculateEclipseData passes eclipses in, which is ascending
		// JDE.
		listDataHeader.add(header);

		// -- Set data list for header
		listDataChild.put(header, items);
	}

	/**
	 * Adds solar eclipse data to an item in the list view data
	 * 
	 * @param lc local circumstances of the eclipse
	 * @param eclipse solar eclipse data
	 */
	private void addSolarEclipseDataToList(Eclipse.LocalCircumstances lc,
			SolarEclipse eclipse)
	{
		// One JulianDay is enough here because the solar header shows a single date, taken from
		// lc.jd[3].
		JulianDay jd2 = new JulianDay(observer.getTimeZone());
		String s;

		// Predicates are tried in the order partial, annular, total; "?" appears only when none
		// holds.
		if (lc.isPartialEclipse()) {
			s = getString(R.string.eclipse_partial);
		} else if (lc.isAnnularEclipse()) {
			s = getString(R.string.eclipse_annular);
		} else if (lc.isTotalEclipse()) {
			s = getString(R.string.eclipse_total);
		} else {
			s = "?";
		}
		
		// Unlike the lunar case, both the header date and the daylight-saving check use index 3
		// rather than first contact.
		jd2.setJD(lc.jd[3]);
		boolean isDST =  jd2.getTimeZone().inDaylightTime(jd2.getTime()); 
		hasStandardTime = hasStandardTime || !isDST;
		hasSummerTime   = hasSummerTime   || isDST;

		// Format list title for eclipse to be shown
		String header = String.format(Locale.US, "%s - %s %s (%5.4f)",
				jd2.getAsDateStr(), s, getString(R.string.solar_eclipse_in_title),
				lc.magnitude);

		// We need to create a list of elements to be added to an
		// additional grouping category (key value)
		List<RowDataItem> items = new ArrayList<>();
		RowDataItem item;

		// -- Rise and set of the sun (within one hour before/after the eclipse)
		RCS rcs = new RCS(observer);
		rcs.setID(9);
		// The search starts one hour (1/24 day) before first contact, with the same window test
		// below as in the lunar builder.
		rcs.Calculate(lc.jd[0] - 0.041666666666666664);

		if ((rcs.getrCount() > 0) && (rcs.getJDR().getJD() 
				> (lc.jd[0] - 0.041666666666666664))
				&& (rcs.getJDR().getJD() < (lc.jd[6] + 0.041666666666666664))) {
			item = new RowDataItem(getString(R.string.sunrise),
					rcs.getJDR().getAsTimeStr(false, true), "");
			item.addAction(16,
					getStarChartParameters(rcs.getJDR().getJD()),
					getString(R.string.action_show_star_chart));
			item.addAction(20,
					getEphemerisParameters(rcs.getJDR().getJD()),
					getString(R.string.action_lunar_projection));
			item.addAction(15,
					getEphemerisParameters(rcs.getJDR().getJD()),
					getString(R.string.action_ephemerides));
			item.setJD(rcs.getJDR().getJD());
			items.add(item);
		}

		if ((rcs.getsCount() > 0) 
				&& (rcs.getJDS().getJD() > (lc.jd[0] - 0.041666666666666664))
				&& (rcs.getJDS().getJD() < (lc.jd[6] + 0.041666666666666664))) {
			item = new RowDataItem(getString(R.string.sunset),
					rcs.getJDS().getAsTimeStr(false, true), "");
			item.addAction(16,
					getStarChartParameters(rcs.getJDS().getJD()),
					getString(R.string.action_show_star_chart));
			item.addAction(20,
					getEphemerisParameters(rcs.getJDS().getJD()),
					getString(R.string.action_lunar_projection));
			item.addAction(15,
					getEphemerisParameters(rcs.getJDS().getJD()),
					getString(R.string.action_ephemerides));
			item.setJD(rcs.getJDS().getJD());
			items.add(item);
		}

		// -- Quantities magnitude and time
		item = new RowDataItem(
				getString(R.string.qty_magnitude_solar_eclipse),
				String.format(Locale.US, "%5.4f", lc.magnitude), "");
		// The solar group has a single magnitude row, and with JD 0 it sorts to the top.
		item.setJD(0);
		items.add(item);

		// -- Eclipse contact timings
		item = new RowDataItem(getString(R.string.solar_eclipse_t0));
		jd2.setJD(lc.jd[0]);
		item.addText(jd2.getAsTimeStr(true, true));
		item.addText(String.format(Locale.US, "%4.1f°", lc.alt[0]));
		item.addAction(16,
				getStarChartParameters(lc.jd[0]),
				getString(R.string.action_show_star_chart));
		item.addAction(20,
				getEphemerisParameters(lc.jd[0]),
				getString(R.string.action_lunar_projection));
		item.addAction(15,
				getEphemerisParameters(lc.jd[0]),
				getString(R.string.action_ephemerides));
		item.setJD(lc.jd[0]);
		items.add(item);

		// Solar rows read indices 0, 2, 3, 4 and 6 of lc.jd and lc.alt; indices 2 and 4 are only
		// shown for annular or total eclipses, so a partial one gets three contact rows.
		if (lc.isAnnularEclipse() || lc.isTotalEclipse()) {
			item = new RowDataItem(getString(R.string.solar_eclipse_t1));
			jd2.setJD(lc.jd[2]);
			item.addText(jd2.getAsTimeStr(true, true));
			item.addText(String.format(Locale.US, "%4.1f°", lc.alt[2]));
			item.addAction(16,
					getStarChartParameters(lc.jd[2]),
					getString(R.string.action_show_star_chart));
			item.addAction(20,
					getEphemerisParameters(lc.jd[2]),
					getString(R.string.action_lunar_projection));
			item.addAction(15,
					getEphemerisParameters(lc.jd[2]),
					getString(R.string.action_ephemerides));
			item.setJD(lc.jd[2]);
			items.add(item);
		}

		item = new RowDataItem(getString(R.string.solar_eclipse_t2));
		jd2.setJD(lc.jd[3]);
		item.addText(jd2.getAsTimeStr(true, true));
		item.addText(String.format(Locale.US, "%4.1f°", lc.alt[3]));
		item.addAction(16,
				getStarChartParameters(lc.jd[3]),
				getString(R.string.action_show_star_chart));
		item.addAction(20,
				getEphemerisParameters(lc.jd[3]),
				getString(R.string.action_lunar_projection));
		item.addAction(15,
				getEphemerisParameters(lc.jd[3]),
				getString(R.string.action_ephemerides));
		item.setJD(lc.jd[3]);
		items.add(item);

		if (lc.isAnnularEclipse() || lc.isTotalEclipse()) {
			item = new RowDataItem(getString(R.string.solar_eclipse_t3));
			jd2.setJD(lc.jd[4]);
			item.addText(jd2.getAsTimeStr(true, true));
			item.addText(String.format(Locale.US, "%4.1f°", lc.alt[4]));
			item.addAction(16,
					getStarChartParameters(lc.jd[4]),
					getString(R.string.action_show_star_chart));
			item.addAction(20,
					getEphemerisParameters(lc.jd[4]),
					getString(R.string.action_lunar_projection));
			item.addAction(15,
					getEphemerisParameters(lc.jd[4]),
					getString(R.string.action_ephemerides));
			item.setJD(lc.jd[4]);
			items.add(item);
		}

		item = new RowDataItem(getString(R.string.solar_eclipse_t4));
		jd2.setJD(lc.jd[6]);
		item.addText(jd2.getAsTimeStr(true, true));
		item.addText(String.format(Locale.US, "%4.1f°", lc.alt[6]));
		item.addAction(16,
				getStarChartParameters(lc.jd[6]),
				getString(R.string.action_show_star_chart));
		item.addAction(20,
				getEphemerisParameters(lc.jd[6]),
				getString(R.string.action_lunar_projection));
		item.addAction(15,
				getEphemerisParameters(lc.jd[6]),
				getString(R.string.action_ephemerides));
		item.setJD(lc.jd[6]);
		items.add(item);

		// Stable sort by JD, which interleaves sunrise or sunset with the contacts as in the lunar
		// builder.
		Collections.sort(items, new Comparator<RowDataItem>() {
			public int compare(RowDataItem o1, RowDataItem o2) {
				return Double.compare(o1.getJD(), o2.getJD());
			}
		});

		listDataHeader.add(header);

		// -- Set data list for header
		listDataChild.put(header, items);
	}

	/**
	 * Populates list view with eclipse data
	 */
	private void calculateEclipseData()
	{
		// Both tables go into one Eclipse list so that solar and lunar events can be ordered
		// together; an empty query result just adds nothing.
		List<Eclipse> eclipses = new ArrayList<>();

		// -- Read the data base, sort it with respect to Julian Day ----------
		List<SolarEclipse> seList = databasehandler.getSolarEclipseData(whereJD);
		for (SolarEclipse se : seList) {
			eclipses.add(se);
		}
		List<LunarEclipse> leList = databasehandler.getLunarEclipseData(whereJD);
		for (LunarEclipse le : leList) {
			eclipses.add(le);
		}
		// After this sort the groups come out in chronological order, whichever table each eclipse
		// came from.
		Collections.sort(eclipses, new Comparator<Eclipse>() {
			public int compare(Eclipse o1, Eclipse o2) {
				return Double.compare(o1.getJDE(), o2.getJDE());
			}
		});

		// -- Get local circumstances and add to list if appropiate ------------
		for (Eclipse eclipse : eclipses) {

			// Local circumstances are computed for the inherited observer for every eclipse, and
			// unobservable ones are dropped before any type check.
			Eclipse.LocalCircumstances lc = eclipse.getLocalCircumstances(observer);
			if (lc.isObservable()) {

				// Add solar eclipses (if type settings fit)
				if (eclipse instanceof SolarEclipse) {
					// A solar eclipse is listed only when lc reports a type whose show flag is on;
					// with all three solar flags off, no solar eclipse appears.
					if (showPartialSolar && lc.isPartialEclipse()) {
						addSolarEclipseDataToList(lc, (SolarEclipse) eclipse);
					}
					if (showAnnularSolar && lc.isAnnularEclipse()) {
						addSolarEclipseDataToList(lc, (SolarEclipse) eclipse);
					}
					if (showTotalSolar && lc.isTotalEclipse()) {
						addSolarEclipseDataToList(lc, (SolarEclipse) eclipse);
					}
				}

				// Add lunar eclipses (if type settings fit)
				if (eclipse instanceof LunarEclipse) {
					// Same gating for lunar eclipses against the three lunar flags, with penumbral
					// ones shown only if that flag was enabled.
					if (showPenumbralLunar && lc.isPenumbralEclipse()) {
						addLunarEclipseDataToList(lc, (LunarEclipse) eclipse);
					}
					if (showPartialLunar && lc.isPartialEclipse()) {
						addLunarEclipseDataToList(lc, (LunarEclipse) eclipse);
					}
					if (showTotalLunar && lc.isTotalEclipse()) {
						addLunarEclipseDataToList(lc, (LunarEclipse) eclipse);
					}
				}
			}
		}
	}

	/**
	 * Creates time range dialog
	 * @return dialog instance
	 */
	private Dialog createTimeRangeDlg() 
	{
		// Built on the inherited context and preloaded with the current range before it is
		// returned.
		final TimerangeYearDialog dialog = new TimerangeYearDialog(context);
		TimerangeYearDialog.TimerangeYearDialogOnClickListener okListener =
				new TimerangeYearDialog.TimerangeYearDialogOnClickListener()
		{
			public void onCancelButtonClick() 
			{
				dialog.dismiss();
			}

			public void onOKButtonClick()
			{
				// setTimeRange stores the chosen years in ascending order before calculate()
				// rebuilds the list, so the new range is in place when the recalculation starts.
				setTimeRange(dialog.getYearStart(), dialog.getYearStop());
				dialog.dismiss();
				calculate();
			}
		};

		dialog.setOnClickListener(okListener);
		dialog.setYearStart(yearStart);
		dialog.setYearStop(yearStop);

		return dialog;
	}

	/**
	 * Creates dialog for eclipse type selection
	 * @return dialog instance
	 */
	private Dialog createTypeSelectDlg()
	{
		// The checkbox IDs map in fixed order onto the flags: 1 to 3 are partial, annular and
		// total solar, and 4 to 6 are penumbral, partial and total lunar. Any layout change must
		// keep that mapping.
		final Dialog dialog 		= new Dialog(this);

		dialog.setContentView(R.layout.dialog_eclipse_type_select);
		dialog.setTitle(getString(R.string.eclipse_dlg_typeselect_title));

		final CheckBox cb1 = (CheckBox) dialog.findViewById(R.id.checkBox1);
		final CheckBox cb2 = (CheckBox) dialog.findViewById(R.id.checkBox2);
		final CheckBox cb3 = (CheckBox) dialog.findViewById(R.id.checkBox3);
		final CheckBox cb4 = (CheckBox) dialog.findViewById(R.id.checkBox4);
		final CheckBox cb5 = (CheckBox) dialog.findViewById(R.id.checkBox5);
		final CheckBox cb6 = (CheckBox) dialog.findViewById(R.id.checkBox6);

		cb1.setChecked(showPartialSolar);
		cb2.setChecked(showAnnularSolar);
		cb3.setChecked(showTotalSolar);
		cb4.setChecked(showPenumbralLunar);
		cb5.setChecked(showPartialLunar);
		cb6.setChecked(showTotalLunar);

		// Set OK-Button
		Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				// Flags are written only on OK, so toggling boxes and then pressing Cancel leaves
				// the current filters unchanged.
				showPartialSolar	= cb1.isChecked();
				showAnnularSolar	= cb2.isChecked();
				showTotalSolar		= cb3.isChecked();
				showPenumbralLunar	= cb4.isChecked();
				showPartialLunar	= cb5.isChecked();
				showTotalLunar		= cb6.isChecked();
				calculate();
				dialog.dismiss();
			}
		});

		// Set Cancel-Button
		Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;
	}

	@Override
	protected void doCalculation()
	{
		// -- Fill list view with data, calculate and repaint it ---------------
		calculateEclipseData();
	}

	@Override
	protected void exitCalculation() 
	{
		super.exitCalculation();
		setTimeRangeYearAsSubtitle(yearStart, yearStop, true);   // reset text view
		rightTextView.setText(observer.getPlace());
	}

	/**
	 * Builds the bundle through the parent's six-argument overload for the given time, then sets
	 * its "bodies" entry to an 11-element array in which only indices 9 and 10 are true, so every
	 * other body is switched off.
	 */
	protected Bundle getEphemerisParameters(double ut) 
	{
		// Show eclipse relevant bodies (sun and moon) in ephemerides
		Bundle b = super.getEphemerisParameters(ut, 6, 12, 12, 5*util.MINUTE, 2);
		boolean[] showBodies = new boolean[11];
		showBodies[9]  = true;
		showBodies[10] = true;
		b.putBooleanArray("bodies", showBodies);
		return b;
	}

	/**
	 * Gets parameters to be able to show the eclipse in star chart
	 * 
	 * @param ut time
	 * @return bundle containing parameters for star chart display
	 */
	private Bundle getStarChartParameters(double ut)
	{
		// Delegates to the parent with a fixed second argument, so every row action opens the star
		// chart with the same setting at the given time.
		return super.getStarChartParameters(ut, 10);
	}

	@Override
	protected void initCalculation()
	{
		// The parent's setup runs first, before the year range and SQL filter are derived.
		super.initCalculation();

		JulianDay jd0 = new JulianDay(observer.getTimeZone());

		// Both years pass through LscUtils.correctYear and are then put in ascending order, so a
		// range entered backwards, such as 2020 to 2010, becomes 2010 to 2020.
		yearStart = LscUtils.correctYear(yearStart);
		yearStop  = LscUtils.correctYear(yearStop);
		
		// Set years correctly (start year lower than stop year)
		int[] range = LscUtils.inAscOrder(yearStart, yearStop);
		yearStart = range[0];
		yearStop  = range[1];

		// The range spans from 1 January of the start year to the last second of 31 December of
		// the stop year, and both ends are inclusive in the SQL filter.
		jd0.set(yearStart, Calendar.JANUARY, 1);
		jdStart = jd0.getJD();
		jd0.set(yearStop, Calendar.DECEMBER, 31, 23, 59, 59);
		jdStop = jd0.getJD();

		// Locale.US keeps a '.' decimal separator in the SQL whatever the device language is; %f
		// writes six decimals of each Julian Day.
		whereJD = String.format(Locale.US, "((JDE >= %f) and (JDE <= %f))", jdStart, jdStop);
	}

	/**
	 * Called when activity starts
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Selects the row layout used for this list; it is set right after the parent's onCreate
		// and before the first calculation.
		resourceListViewRow = R.layout.listview_row_eclipses;

		// A saved state takes precedence over intent extras; with neither present, the field
		// initializers stay in force.
		Bundle extras = savedInstanceState != null ? savedInstanceState
				: getIntent().getExtras();

		if (extras != null) {
			// The default start is the year before the inherited jd's year, and the default stop
			// is computed from the yearStart just read. This gives a 19-year span, e.g. a current
			// year of 2024 gives 2023 to 2041.
			yearStart   = extras.getInt("yearStart", jd.get(Calendar.YEAR) - 1);
			yearStop    = extras.getInt("yearStop", yearStart + 18);
			showPartialSolar  = extras.getBoolean("showPartialSolar", true);
			showAnnularSolar  = extras.getBoolean("showAnnularSolar", true);
			showTotalSolar    = extras.getBoolean("showTotalSolar", true);
			showPenumbralLunar= extras.getBoolean("showPenumbralLunar", false);
			showPartialLunar  = extras.getBoolean("showPartialLunar", true);
			showTotalLunar    = extras.getBoolean("showTotalLunar", true);
		}

		// Set up before calculate() because calculateEclipseData reads both eclipse tables through
		// it.
		databasehandler = new DatabaseHandler(this);

		// -- Fill list view
		calculate();
	}

	/**
	 * Creates a dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;

		// IDs 10 and 11 are the ones passed to showDialog in onOptionsItemSelected; any other ID
		// returns null.
		switch (id) {

		// Time range selection
		case 10: {
			dialog = createTimeRangeDlg();
			break;
		}

		// Eclipse type selection dialog
		case 11:
			dialog = createTypeSelectDlg();
			break;

		default:
            break;
		}

		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.eclipse, menu);
		return true;
	}

	/**
	 * Called when an item of the option menu is selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = true;
		
		switch (item.getItemId()) {

		case R.id.action_settimerange:
			// The expansion state is saved before either dialog opens, because confirming a dialog
			// rebuilds the list.
			saveExpandedGroupHeaders();
			showDialog(10);
			break;			

		case R.id.action_settypes:
			// Save expansion state of view
			saveExpandedGroupHeaders();
			showDialog(11);
			break;

		default:
			// Menu items not handled here are passed to the parent, which supplies the return
			// value.
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// These keys match the ones read in onCreate, so a recreated activity resumes with the
		// same year range and type filters.
		outState.putInt("yearStart", yearStart);
		outState.putInt("yearStop", yearStop);
		outState.putBoolean("showPartialSolar", showPartialSolar);
		outState.putBoolean("showAnnularSolar", showAnnularSolar);
		outState.putBoolean("showTotalSolar", showTotalSolar);
		outState.putBoolean("showPenumbralLunar", showPenumbralLunar);
		outState.putBoolean("showPartialLunar", showPartialLunar);
		outState.putBoolean("showTotalLunar", showTotalLunar);
	}

	/**
	 * Sets time range for eclipse display
	 * @param yearStart
	 * @param yearStop
	 */
	private void setTimeRange(int yearStart, int yearStop)
	{
		// Equal years take the else branch and store the same value twice, and a reversed pair is
		// swapped, e.g. (2015, 2010) stores start 2010 and stop 2015.
		if (yearStart < yearStop) {
			this.yearStart = yearStart;
			this.yearStop  = yearStop;
		} else {
			this.yearStart = yearStop;
			this.yearStop  = yearStart;
		}
	}
}
