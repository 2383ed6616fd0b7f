/*
 * Lists the Moon's phases, perigee and apogee passages and node crossings, read from a database
 * for a span of years, grouped either by event type or by calendar month. onCreate takes settings
 * from saved state or the launching intent, creates the DatabaseHandler and calls calculate(),
 * which the parent class uses to drive initCalculation, doCalculation and exitCalculation.
 * initCalculation builds the JD range clause whereJD that both grouping methods put into their
 * queries. Menu items and the two dialogs change the settings fields and call calculate() again,
 * and onSaveInstanceState stores those fields under the same keys onCreate reads back.
 */
package de.zalnenex.livestarchart;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import astronomy.DeltaT;
import astronomy.Ecl;
import astronomy.Equ;
import astronomy.JulianDay;
import astronomy.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * This class implements a view to show lunar phases and perigee/apogee passages
 * and node crossing in the sky.
 * 
 */
public class LunarPhenomenaActivity extends ListActivity {
	/**
	 * setTimeRange caps the span at this many years past the start, so a range holds at most five
	 * calendar years, e.g. 2010 to 2014.
	 */
	public static final int MAXTIMERANGE = 4;

	private DatabaseHandler databasehandler;

	// time range
	private int yearStart = 2012;
	/**
	 * These defaults apply only when no bundle is present; with a bundle, missing year keys fall
	 * back to 2014 instead.
	 */
	private int yearStop = 2015;

	// something like "(JD >= 2455197.500000) and (JD <= 2455562.499306)"
	private String whereJD = "";

	// grouping of table (3: by event, 5: by month)
	private int grouping = 3;

	// ecliptical (0) or equatorial (1) coordinates
	private int coordinatesRef = 0;

	// lunar phase events
	private boolean showLunarPhases = true;

	// apogee perigee events
	private boolean showPassagesOfApsides = true;

	// node crossing events
	private boolean showPassagesOfNodes = true;

	public LunarPhenomenaActivity() {
	}

	/**
	 * Builds one group per enabled event code, in the fixed order listed below, running one query
	 * per code.
	 */
	private void calculateListDataGroupByEvent() {
		List<String> events = new ArrayList<String>();

		if (showLunarPhases) {
			events.add("NM");
			events.add("FQ");
			events.add("FM");
			events.add("LQ");
		}

		if (showPassagesOfApsides) {
			events.add("P");
			events.add("A");
		}

		if (showPassagesOfNodes) {
			events.add("N");
			events.add("D");
		}

		// add header and items
		for (int i = 0; i < events.size(); i++) {
			String event = events.get(i);
			String header = getEventDescription(event);
			List<RowDataItem> items = new ArrayList<RowDataItem>();
			// Appends a type filter to the JD range, giving e.g. "((JD >= …) and (JD <= …)) and
			// (Type = 'FM')".
			String whereClause = String.format(Locale.US,
					"%s and (Type = '%s')", whereJD, event);
			Cursor cursor = databasehandler.getLunarEventsData(whereClause);

			if (cursor != null) {
				// The do/while reads the current row before advancing, so the cursor has to arrive
				// already positioned on a row.
				do {
					RowDataItem item = getRowItem("", cursor);
					items.add(item);
				} while (cursor.moveToNext());
				cursor.close();
			}

			// The header is added even when the cursor is null, so an enabled event type with no
			// rows still appears, with an empty item list.
			listDataHeader.add(header);
			listDataChild.put(header, items);
		}
	}

	/**
	 * Runs a single query over the whole range and starts a new group whenever a row's month
	 * differs from the previous row's month. The -1 start value means the first row opens a group
	 * without flushing anything.
	 */
	private void calculateListDataGroupByMonth() {
		String header = "";
		List<RowDataItem> items = null;
		JulianDay jd = new JulianDay(observer.getTimeZone());
		String[] monthNames = context.getResources().getStringArray(
				R.array.month_names);
		int month = -1;
		Cursor cursor = databasehandler.getLunarEventsData(whereJD);

		if (cursor != null) {
			do {
				// The month is taken from the stored JD as it is, while getRowItem converts the
				// same value to UT before displaying it.
				jd.setJD(cursor.getDouble(cursor.getColumnIndex("JD")));

				if (jd.get(Calendar.MONTH) != month) {
					// start a new month
					if (month != -1) {
						listDataHeader.add(header);
						listDataChild.put(header, items);
					}

					items = new ArrayList<RowDataItem>();
					month = jd.get(Calendar.MONTH);
					// monthNames is indexed by Calendar.MONTH (0 to 11), giving headers such as
					// "March 2014".
					header = String.format(Locale.US, "%s %d", monthNames[month],
							jd.get(Calendar.YEAR));
				}

				// lunar phase event?
				String event = cursor.getString(cursor.getColumnIndex("Type"));

				// Rows of disabled types are skipped, but their month header has already been
				// started, so a month can end up with an empty group.
				if (showLunarPhases
						&& (event.equals("NM") || event.equals("FM")
								|| event.equals("FQ") || event.equals("LQ"))) {

					RowDataItem item = getRowItem(getEventDescription(event),
							cursor);

					items.add(item);
				}

				// perigee / apogee passage?
				if (showPassagesOfApsides && (event.equals("P") || event.equals("A"))) {

					RowDataItem item = getRowItem(getEventDescription(event),
							cursor);

					items.add(item);
				}

				// node crossings?
				if (showPassagesOfNodes && (event.equals("N") || event.equals("D"))) {

					RowDataItem item = getRowItem(getEventDescription(event),
							cursor);

					items.add(item);
				}

			} while (cursor.moveToNext());

			// Flushes the last open group, which the loop only flushes when a later month begins.
			listDataHeader.add(header);
			listDataChild.put(header, items);
			cursor.close();
		}
	}

	/**
	 * Return the description for the event type.
	 * 
	 * @param abbreviation
	 *            Abbreviated event name.
	 * @return Description string.
	 */
	private String getEventDescription(String abbreviation) {
		// Maps each stored type code to its localized name; any other code yields an empty string.
		return abbreviation.equals("NM") ? getString(R.string.new_moon)
				: abbreviation.equals("FQ") ? getString(R.string.first_quarter)
						: abbreviation.equals("FM") ? getString(R.string.full_moon) 
								: abbreviation.equals("LQ") ? getString(R.string.last_quarter)
										: abbreviation.equals("P") ? getString(R.string.perigee)
												: abbreviation.equals("A") ? getString(R.string.apogee)
														: abbreviation.equals("N") ? getString(R.string.ascending_node)
																: abbreviation.equals("D") ? getString(R.string.descending_node) : "";
	}

	/**
	 * Return a row item with event data intended to show in a list view.
	 * 
	 * @param firstText
	 *            Text of the first column, or empty for none.
	 * @param cursor
	 *            Database cursor.
	 * @return Row item.
	 */
	private RowDataItem getRowItem(String firstText, Cursor cursor) {
		RowDataItem item;

		// An empty text gives a row without a leading label; the by-event grouping uses this
		// because its header already names the event.
		if (firstText.isEmpty()) {
			item = new RowDataItem();
		} else {
			item = new RowDataItem(firstText);
		}

		// TD to UT
		JulianDay jd = new JulianDay(observer.getTimeZone());

		// The stored JD is converted from dynamical time to UT with DeltaT before it is shown or
		// passed to the actions.
		jd.setJD(DeltaT.TDToUT(cursor.getDouble(cursor.getColumnIndex("JD"))));

		boolean inDST = jd.getTimeZone().inDaylightTime(jd.getTime());

		// The flags accumulate over every row built, recording whether any shown time falls in
		// standard time and whether any falls in daylight time.
		hasStandardTime = hasStandardTime || !inDST;
		hasSummerTime = hasSummerTime || inDST;

		// date/time
		item.addText(jd.getAsStr(false, true));

		// get data
		double l = 0.0001 * cursor.getInt(cursor.getColumnIndex("l"));
		// l and b are stored as integers in ten-thousandths of a degree, e.g. 1234567 becomes
		// 123.4567.
		double b = 0.0001 * cursor.getInt(cursor.getColumnIndex("b"));
		long r = cursor.getInt(cursor.getColumnIndex("r"));

		// small values are converted to km
		if (r <= 300000) {
			// Values up to 300000 are scaled and rounded, e.g. 25000 × 14.959787 = 373994.675,
			// giving 373995 km; larger values are kept as stored.
			r = Math.round(14.959787 * r);
		}

		// create ecliptical coordinates (degrees to radians)
		Ecl ecl = new Ecl(l * 0.017453292519943295, b * 0.017453292519943295, 1.0);
		Equ equ = ecl.toEqu();
		// The km distance is converted to AU for the diameter lookup, and the result is multiplied
		// by 60 and later printed with a seconds mark.
		double diameter = 60.0 * util.getObjectApparentDiameter(
				10, util.KMtoAU(r));
		// The constellation is found from the equatorial position at the UT instant.
		String cns = Constellations.WhatCns(equ, jd.getJD());

		// 0 adds ecliptic longitude and latitude in DMS, 1 adds right ascension in HMS and
		// declination in DMS; any other value adds no coordinate columns, which shifts every later
		// column.
		switch (coordinatesRef) {
		case 0:
			item.addText(ecl.getL().toDMSString(Locale.US, 0));
			item.addText(ecl.getB().toDMSString(Locale.US, 0));
			break;
		case 1:
			item.addText(equ.getL().toHMSString(Locale.US, 0));
			item.addText(equ.getB().toDMSString(Locale.US, 0));
			break;
		}

		item.addText(cns);
		item.addText(String.format(Locale.US, "%d %s", r, getString(R.string.unit_km)));
		// Rounds to a whole number in a field four characters wide, e.g. 1862.4 becomes "1862\"".
		item.addText(String.format(Locale.US, "%4.0f\"", diameter));

		// actions
		item.addAction(16, 
				getStarChartParameters(jd.getJD()),
				getString(R.string.action_show_star_chart));

		// Every action receives the converted UT instant, not the stored JD.
		item.addAction(19,
				getLunarViewParameters(jd.getJD(), 0), 
				getString(R.string.lunar_projection));

		item.addAction(15,
				getEphemerisParameters(jd.getJD(), 2), 
				getString(R.string.action_ephemerides));

		return item;
	}

	@Override
	protected void initCalculation() {
		super.initCalculation();

		JulianDay jdRange = new JulianDay(observer.getTimeZone());

		// The range runs from January 1 at 00:00:00 of the start year to December 31 at 23:59:59
		// of the stop year, in the observer's time zone.
		jdRange.set(yearStart, Calendar.JANUARY, 1, 0, 0, 0);

		double jdStart = jdRange.getJD();

		jdRange.set(yearStop, Calendar.DECEMBER, 31, 23, 59, 59);

		// Locale.US keeps a decimal point in the %f values whatever the device locale is, so the
		// SQL stays valid.
		double jdEnd = jdRange.getJD();

		// create where clause
		whereJD = String.format(Locale.US,
				"((JD >= %f) and (JD <= %f))", jdStart, jdEnd);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		leftTextView.setVisibility(View.GONE);
		rightTextView.setVisibility(View.GONE);

		// adapt list actvity
		resourceListViewRow = R.layout.listview_row_lunarphenomena;

		setLandscapeIfNormalScreenSize();

		// read parameters
		Bundle b = savedInstanceState != null ? savedInstanceState : 
			getIntent().getExtras();

		// Saved state takes precedence over intent extras, so settings the user changed survive a
		// recreation of the activity.
		if (b != null) {
			// control parameters
			grouping = b.getInt("grouping", 3);
			coordinatesRef = b.getInt("coordinatesRef", 0);
			// Years read here skip setTimeRange, so they are neither reordered nor clamped.
			yearStart = b.getInt("yearStart", 2014);
			yearStop = b.getInt("yearStop", 2014);
			showLunarPhases = b.getBoolean("showLunarPhases", true);
			showPassagesOfApsides = b.getBoolean("showPassagesOfApsides", true);
			showPassagesOfNodes = b.getBoolean("showPassagesOfNodes", true);
		}

		// prepare data
		databasehandler = new DatabaseHandler(this);

		// The handler has to exist before calculate(), because both grouping methods query it.
		calculate();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		// Ids 10 and 12 match the showDialog calls in onOptionsItemSelected; any other id returns
		// null.
		case 10:
			dialog = createTimeRangeDlg();
			break;

		case 12:
			dialog = createEventsSelectDlg();
			break;
		}

		return dialog;
	}

	/**
	 * Creates the dialog to select phenomena to show.
	 * @return Dialog.
	 */
	private Dialog createEventsSelectDlg() {
		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.dialog_lunar_phenomena);
		dialog.setTitle(getString(R.string.lunarevents_dlg_typeselect_title));

		// get controls and set state
		final CheckBox cb1 = (CheckBox) dialog.findViewById(R.id.checkBox1);
		final CheckBox cb2 = (CheckBox) dialog.findViewById(R.id.checkBox2);
		final CheckBox cb3 = (CheckBox) dialog.findViewById(R.id.checkBox3);

		// The check boxes start from the current flags; OK copies their states back and
		// recalculates, and Cancel leaves the flags unchanged.
		cb1.setChecked(showLunarPhases);
		cb2.setChecked(showPassagesOfApsides);
		cb3.setChecked(showPassagesOfNodes);

		Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);

		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLunarPhases = cb1.isChecked();
				showPassagesOfApsides = cb2.isChecked();
				showPassagesOfNodes = cb3.isChecked();
				calculate();
				dialog.dismiss();
			}
		});

		Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lunar_phenomena, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settimerange:
			showDialog(10);
			break;

		case R.id.action_setphenomena:
			showDialog(12);
			break;

		case R.id.action_reference_plane_ecl:
			// The codes 0 and 1 select the branches of the coordinate switch in getRowItem.
			coordinatesRef = 0;
			calculate();
			break;

		case R.id.action_reference_plane_equ:
			coordinatesRef = 1;
			calculate();
			break;

		case R.id.action_group_by_phenomenon:
			// The codes 3 and 5 must match doCalculation's switch; any other value produces no
			// data.
			grouping = 3;
			calculate();
			break;

		case R.id.action_group_by_month:
			grouping = 5;
			calculate();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void doCalculation() {
		switch (grouping) {
		case 3:
			calculateListDataGroupByEvent();
			break;

		case 5:
			calculateListDataGroupByMonth();
			break;
		}
	}

	@Override
	protected void exitCalculation() {
		super.exitCalculation();
		// Refreshes the subtitle with the year range after each calculation.
		setTimeRangeYearAsSubtitle(yearStart, yearStop, true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys have to match the ones onCreate reads.
		outState.putInt("grouping", grouping);
		outState.putInt("coordinatesRef", coordinatesRef);
		outState.putInt("yearStart", yearStart);
		outState.putInt("yearStop", yearStop);
		outState.putBoolean("showLunarPhases", showLunarPhases);
		outState.putBoolean("showPassagesOfNodes", showPassagesOfNodes);
		outState.putBoolean("showPassagesOfApsides", showPassagesOfApsides);
	}

	/**
	 * Return a bundle with parameters for the ephemeris view.
	 * 
	 * @param jd
	 *            Instant.
	 * @return Bundle.
	 */
	private Bundle getEphemerisParameters(double jd, int posReference) {
		// set parameters
		Bundle b = super.getEphemerisParameters(jd, posReference, 2,
				2, 1.0, 2);

		// expanded group headers for start
		b.putStringArrayList("expandedGroupHeaders", getHeaderList(util.getObjectName(10)));

		return b;
	}

	/**
	 * Return a bundle with parameters for the star chart view.
	 * 
	 * @param jd
	 *            Instant.
	 * @return Bundle.
	 */
	private Bundle getStarChartParameters(double jd) {
		// Uses the same object number 10 that getRowItem passes for the apparent diameter.
		return super.getStarChartParameters(jd, 10);
	}

	/**
	 * Set start and stop year.
	 * 
	 * @param yearStart
	 *            Start year.
	 * @param yearStop
	 *            Stop year.
	 */
	private void setTimeRange(int yearStart, int yearStop) {
		// Orders the two years and then clamps the span, e.g. (2020, 2010) becomes 2010 to 2014;
		// equal years pass through unchanged.
		if (yearStart < yearStop) {
			this.yearStart = yearStart;
			this.yearStop = yearStop;
		} else {
			this.yearStart = yearStop;
			this.yearStop = yearStart;
		}

		if (this.yearStop - this.yearStart > MAXTIMERANGE) {
			this.yearStop = this.yearStart + MAXTIMERANGE;
		}
	}

	/**
	 * The dialog is prefilled with the current years, and OK passes the chosen years through
	 * setTimeRange before recalculating.
	 */
	private Dialog createTimeRangeDlg() {
		// create the dialog
		final TimerangeYearDialog dialog = new TimerangeYearDialog(context);

		TimerangeYearDialog.TimerangeYearDialogOnClickListener onClickListener =
			new TimerangeYearDialog.TimerangeYearDialogOnClickListener() {
			@Override
			public void onCancelButtonClick() {
				dialog.dismiss();
			}

			@Override
			public void onOKButtonClick() {
				// get year start/stop
				setTimeRange(dialog.getYearStart(), dialog.getYearStop());
				dialog.dismiss();

				// recalculate
				calculate();
			}
		};

		dialog.setOnClickListener(onClickListener);
		dialog.setYearStart(yearStart);
		dialog.setYearStop(yearStop);

		return dialog;
	}

}
