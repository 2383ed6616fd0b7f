/*
 * Finds and lists the moments when Jupiter's or Saturn's satellites begin and end transits,
 * occultations, shadow transits and eclipses over a chosen span of days, in an expandable list.
 * onCreate reads the grouping mode, the planet id and the range from saved state or intent extras,
 * then calls calculate(). The overridden hooks do three jobs: initCalculation widens the range to
 * whole local days, doCalculation fills the shared events list and turns it into list rows, and
 * exitCalculation sets the subtitle. Tapping a row returns that row's Julian day to the caller as
 * the "JD" extra and closes the activity.
 */
package de.zalnenex.livestarchart;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import astronomy.DeltaT;
import astronomy.JulianDay;
import astronomy.JupiterSatellites;
import astronomy.SaturnSatellites;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SatelliteEventsActivity extends ListActivity {

	/**
	 * Longest allowed span in days; setTimeRange clamps to it and the time range dialog is given
	 * it as its limit.
	 */
	public static final int MAX_TIMERANGE = 31;

	private enum SubType {
		IMMERSION, EMERSION
	}

	/**
	 * One contact instant, either the start or the end of a satellite event; type uses the same 0
	 * to 3 codes as SatelliteEvent, and jd is in dynamical time because it is copied from getTDI
	 * or getTDE.
	 */
	private class SingleEvent {
		private int type = -1;
		private SubType subType = SubType.IMMERSION;
		private int id = -1;
		private double jd = 2451545.0;

		public SingleEvent(final int type, final SubType subType, final int id,
				final double jd) {
			super();
			this.type = type;
			this.subType = subType;
			this.id = id;
			this.jd = jd;
		}

		public int getId() {
			return id;
		}

		public double getJD() {
			return jd;
		}

		public SubType getSubType() {
			return subType;
		}

		public int getType() {
			return type;
		}

	}

	/**
	 * Range bounds as Julian days in UT, since they go through DeltaT.UTToTD before any search.
	 */
	private double jdStart;
	private double jdEnd;

	// -1: no grouping, 1: grouped by satellite
	private int grouping = -1;
	// 4: Jupiter, 5: Saturn
	private int id = 4;
	/**
	 * Raw events with immersion (TDI) and emersion (TDE) times, rebuilt by each calculate method
	 * and scanned by isEclipsed and isOcculted.
	 */
	private List<SatelliteEvent> events = new ArrayList<SatelliteEvent>();

	// Event types: 0 transit, 1 occultation, 2 shadow transit, 3 eclipse
	private boolean isEclipsed(final int id, final double jd) {
		for (final SatelliteEvent e : events) {
			if (id == e.getId() && e.getType() == 3
					&& jd >= e.getTDI() && jd <= e.getTDE()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counterpart of isEclipsed for occultations; used to drop eclipse contacts that fall inside
	 * an occultation of the same satellite.
	 */
	private boolean isOcculted(final int id, final double jd) {
		for (final SatelliteEvent e : events) {
			if (id == e.getId() && e.getType() == 1
					&& jd >= e.getTDI() && jd <= e.getTDE()) {
				return true;
			}
		}
		return false;
	}

	private RowDataItem getRowDataItem(final SingleEvent singleEvent) {

		final JulianDay jd = new JulianDay(this.jd.getTimeZone());
		// Event times are in dynamical time, so they are converted back to UT before being shown
		// in the time zone of the base-class jd.
		jd.setJD(DeltaT.TDToUT(singleEvent.getJD()));

		final int satID = singleEvent.getId();
		String satName = "";

		// Jupiter satellites
		if (satID >= 140 && satID <= 143) {
			satName = JupiterSatellites.getSatelliteName(context, satID);
		}

		// Saturn satellites
		if (satID >= 150
				&& satID <= 157) {
			satName = SaturnSatellites.getSatelliteName(satID);
		}

		final RowDataItem row = new RowDataItem(jd.getAsStr(false, true),
				satName);

		final boolean isDST = jd.getTimeZone().inDaylightTime(jd.getTime());
		// These base-class flags are only ever set here, never cleared, so they end up true if any
		// row falls in standard or daylight time.
		hasStandardTime = hasStandardTime || !isDST;
		hasSummerTime = hasSummerTime || isDST;

		String eventTypeStr = "";

		// Both the type and the sub type choose the label; a type outside 0 to 3 leaves the event
		// text empty.
		switch (singleEvent.getType()) {
		case 0: // transit
			switch (singleEvent.getSubType()) {
			case IMMERSION:
				eventTypeStr = context.getString(R.string.transit_starts);
				break;
			case EMERSION:
				eventTypeStr = context.getString(R.string.transit_ends);
				break;
			}
			break;
		case 1: // occultation
			switch (singleEvent.getSubType()) {
			case IMMERSION:
				eventTypeStr = context.getString(R.string.occultation_starts);
				break;
			case EMERSION:
				eventTypeStr = context.getString(R.string.occultation_ends);
				break;
			}
			break;
		case 2: // shadow transit
			switch (singleEvent.getSubType()) {
			case IMMERSION:
				eventTypeStr = context
						.getString(R.string.shadow_transit_starts);
				break;
			case EMERSION:
				eventTypeStr = context.getString(R.string.shadow_transit_ends);
				break;
			}
			break;
		case 3: // eclipse
			switch (singleEvent.getSubType()) {
			case IMMERSION:
				eventTypeStr = context.getString(R.string.eclipse_starts);
				break;
			case EMERSION:
				eventTypeStr = context.getString(R.string.eclipse_ends);
				break;
			}
			break;
		}

		row.addText(eventTypeStr);
		// The row keeps the UT Julian day, and the child click handler returns this value.
		row.setJD(jd.getJD());
		return row;
	}

	@Override
	protected void doCalculation() {
		// 4 is Jupiter and 5 is Saturn; any other id computes nothing.
		switch (id) {
		case 4:
			calculateJupiter();
			break;

		case 5:
			calculateSaturn();
			break;
		}
	}

	protected void calculateJupiter() {

		// Cleared so a repeated calculation does not pile up events from the previous run.
		events.clear();

		final double tde = DeltaT.UTToTD(jdEnd);

		// For each satellite, each search starts at the previous event's emersion, so every event
		// is found once; the loop ends when the search returns null before tde.
		for (int id = 140; id <= 143; id++) {
			SatelliteEvent e;
			double tds = DeltaT.UTToTD(jdStart);
			do {
				e = JupiterSatellites
						.getNextTransitOrOccultation(id, tds, tde);
				if (e != null) {
					events.add(e);
					tds = e.getTDE();
				}
			} while (e != null);
		}

		// Shadow transits and eclipses come from a separate search, so a second pass over the same
		// satellites is needed.
		for (int id = 140; id <= 143; id++) {
			SatelliteEvent e;
			double tds = DeltaT.UTToTD(jdStart);
			do {
				e = JupiterSatellites
						.getNextShadowTransitOrEclipse(id, tds, tde);
				if (e != null) {
					events.add(e);
					tds = e.getTDE();
				}
			} while (e != null);
		}

		// Create immersion and emersion events
		final List<SingleEvent> singleEvents = new ArrayList<SingleEvent>();

		for (int i = 0; i < events.size(); i++) {
			final SatelliteEvent e = events.get(i);

			// Eclipse contacts are kept only when the satellite is not occulted at that instant.
			// For example, if an occultation runs from 0.30 to 0.40 and an eclipse from 0.35 to
			// 0.50, only the eclipse end at 0.50 is listed, and only the occultation start at
			// 0.30.
			if (e.getType() == 3) {
				if (!isOcculted(e.getId(), e.getTDI())) {
					singleEvents.add(new SingleEvent(e.getType(),
							SubType.IMMERSION, e.getId(), e.getTDI()));
				}
				if (!isOcculted(e.getId(), e.getTDE())) {
					singleEvents.add(new SingleEvent(e.getType(),
							SubType.EMERSION, e.getId(), e.getTDE()));
				}
			}

			if (e.getType() == 1) {
				if (!isEclipsed(e.getId(), e.getTDI())) {
					singleEvents.add(new SingleEvent(e.getType(),
							SubType.IMMERSION, e.getId(), e.getTDI()));
				}
				if (!isEclipsed(e.getId(), e.getTDE())) {
					singleEvents.add(new SingleEvent(e.getType(),
							SubType.EMERSION, e.getId(), e.getTDE()));
				}
			}
			// Transits and shadow transits always give both contacts.
			if (e.getType() == 0
					|| e.getType() == 2) {
				singleEvents.add(new SingleEvent(e.getType(), SubType.IMMERSION,
						e.getId(), e.getTDI()));
				singleEvents.add(new SingleEvent(e.getType(), SubType.EMERSION,
						e.getId(), e.getTDE()));
			}
		}

		// Sorts by time ascending; Collections.sort is stable, so equal times keep their insertion
		// order.
		Collections.sort(singleEvents, new Comparator<SingleEvent>() {
			@Override
			public int compare(final SingleEvent lhs, final SingleEvent rhs) {
				return lhs.getJD() > rhs.getJD() ? 1 : lhs.getJD() < rhs
						.getJD() ? -1 : 0;
			}
		});

		final List<RowDataItem> listRows = new ArrayList<RowDataItem>();

		// This local shadows the planet id field and holds the group header, which is also the key
		// into listDataChild.
		String id;
		if (grouping == -1) {
			for (final SingleEvent singleEvent : singleEvents) {
				listRows.add(getRowDataItem(singleEvent));
			}

			if (listRows.size() == 0) {
				id = getString(R.string.no_events_found);
			} else {
				id = String.format("%d %s", listRows.size(),
						getString(R.string.events));
			}

			listDataHeader.add(id);
			listDataChild.put(id, listRows);
		}

		// One group per satellite, including satellites without events, whose header then reads
		// "name (no events found)".
		if (grouping == 1) {
			for (int satID = 140; satID <= 143; satID++) {

				final List<RowDataItem> listRows2 = new ArrayList<RowDataItem>();
				JupiterSatellites.getSatelliteName(context, satID);

				for (final SingleEvent singleEvent : singleEvents) {
					if (singleEvent.getId() == satID) {
						listRows2.add(getRowDataItem(singleEvent));
					}
				}
				if (listRows2.size() == 0) {
					id = String.format("%s (%s)",
							JupiterSatellites.getSatelliteName(context, satID),
							getString(R.string.no_events_found));
				} else {
					// Header format "name (count events)", for example "name (3 events)" when
					// three contacts were found.
					id = String.format("%s (%d %s)",
							JupiterSatellites.getSatelliteName(context, satID),
							listRows2.size(), getString(R.string.events));
				}

				listDataHeader.add(id);
				listDataChild.put(id, listRows2);
			}
		}
	}

	/**
	 * Mirrors calculateJupiter for ids 150 to 157, using SaturnSatellites, whose name lookup needs
	 * no context.
	 */
	protected void calculateSaturn() {

		events.clear();

		final double tde = DeltaT.UTToTD(jdEnd);

		for (int id = 150; id <= 157; id++) {
			SatelliteEvent e;
			double tds = DeltaT.UTToTD(jdStart);
			do {
				e = SaturnSatellites
						.getNextTransitOrOccultation(id, tds, tde);
				if (e != null) {
					events.add(e);
					tds = e.getTDE();
				}
			} while (e != null);
		}

		for (int id = 150; id <= 157; id++) {
			SatelliteEvent e;
			double tds = DeltaT.UTToTD(jdStart);
			do {
				e = SaturnSatellites
						.getNextShadowTransitOrEclipse(id, tds, tde);
				if (e != null) {
					events.add(e);
					tds = e.getTDE();
				}
			} while (e != null);
		}

		// Create immersion and emersion events
		final List<SingleEvent> singleEvents = new ArrayList<SingleEvent>();

		for (int i = 0; i < events.size(); i++) {
			final SatelliteEvent e = events.get(i);

			// Same visibility filter as for Jupiter: eclipse contacts inside an occultation, and
			// occultation contacts inside an eclipse, are dropped.
			if (e.getType() == 3) {
				if (!isOcculted(e.getId(), e.getTDI())) {
					singleEvents.add(new SingleEvent(e.getType(),
							SubType.IMMERSION, e.getId(), e.getTDI()));
				}
				if (!isOcculted(e.getId(), e.getTDE())) {
					singleEvents.add(new SingleEvent(e.getType(),
							SubType.EMERSION, e.getId(), e.getTDE()));
				}
			}

			if (e.getType() == 1) {
				if (!isEclipsed(e.getId(), e.getTDI())) {
					singleEvents.add(new SingleEvent(e.getType(),
							SubType.IMMERSION, e.getId(), e.getTDI()));
				}
				if (!isEclipsed(e.getId(), e.getTDE())) {
					singleEvents.add(new SingleEvent(e.getType(),
							SubType.EMERSION, e.getId(), e.getTDE()));
				}
			}
			if (e.getType() == 0
					|| e.getType() == 2) {
				singleEvents.add(new SingleEvent(e.getType(), SubType.IMMERSION,
						e.getId(), e.getTDI()));
				singleEvents.add(new SingleEvent(e.getType(), SubType.EMERSION,
						e.getId(), e.getTDE()));
			}
		}

		Collections.sort(singleEvents, new Comparator<SingleEvent>() {
			@Override
			public int compare(final SingleEvent lhs, final SingleEvent rhs) {
				return lhs.getJD() > rhs.getJD() ? 1 : lhs.getJD() < rhs
						.getJD() ? -1 : 0;
			}
		});

		final List<RowDataItem> listRows = new ArrayList<RowDataItem>();

		String id;
		if (grouping == -1) {
			for (final SingleEvent singleEvent : singleEvents) {
				listRows.add(getRowDataItem(singleEvent));
			}

			if (listRows.size() == 0) {
				id = getString(R.string.no_events_found);
			} else {
				id = String.format("%d %s", listRows.size(),
						getString(R.string.events));
			}

			listDataHeader.add(id);
			listDataChild.put(id, listRows);
		}

		if (grouping == 1) {
			for (int i = 150; i <= 157; i++) {

				final List<RowDataItem> listRows2 = new ArrayList<RowDataItem>();
				SaturnSatellites.getSatelliteName(i);

				for (final SingleEvent singleEvent : singleEvents) {
					if (singleEvent.getId() == i) {
						listRows2.add(getRowDataItem(singleEvent));
					}
				}
				if (listRows2.size() == 0) {
					id = String.format("%s (%s)",
							SaturnSatellites.getSatelliteName(i),
							getString(R.string.no_events_found));
				} else {
					id = String.format("%s (%d %s)",
							SaturnSatellites.getSatelliteName(i),
							listRows2.size(), getString(R.string.events));
				}

				listDataHeader.add(id);
				listDataChild.put(id, listRows2);
			}
		}
	}

	@Override
	protected void exitCalculation() {
		super.exitCalculation();
		setTimeRangeDateAsSubtitle(jdStart, jdEnd, true);
		// In ungrouped mode the only group is expanded so its rows show at once.
		if (grouping == -1) {
			expListView.expandGroup(0);
		}
	}

	@Override
	protected void initCalculation() {
		// Snaps jdStart to 00:00:01 and jdEnd to 23:59:59 of their local days in the observer's
		// time zone. A range from 14:30 on one day to 09:00 three days later becomes four full
		// days.
		final JulianDay jd = new JulianDay(observer.getTimeZone());
		jd.setJD(jdStart);
		jd.set(jd.get(Calendar.YEAR), jd.get(Calendar.MONTH),
				jd.get(Calendar.DAY_OF_MONTH), 0, 0, 1);
		jdStart = jd.getJD();

		jd.setJD(jdEnd);
		jd.set(jd.get(Calendar.YEAR), jd.get(Calendar.MONTH),
				jd.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		jdEnd = jd.getJD();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The side text views are not used by this list and are hidden.
		leftTextView.setVisibility(View.GONE);
		rightTextView.setVisibility(View.GONE);

		expListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(final ExpandableListView parent,
							final View v, final int groupPosition,
							final int childPosition, final long id) {
						// The row is looked up by header string, so header strings must be unique
						// within one list.
						final RowDataItem work2 = listDataChild.get(
								listDataHeader.get(groupPosition)).get(
								childPosition);
						if (work2 != null) {
							// The launching intent is reused as the result, carrying the row's UT
							// Julian day.
							final Intent return_intent = getIntent();
							return_intent.putExtra("JD", work2.getJD());
							setResult(RESULT_OK, return_intent);
							finish();
						}
						return true;
					}
				});

		setupActionBar();

		resourceListViewRow = R.layout.listview_row_03;

		// Saved state takes priority over intent extras, so a recreated activity keeps the user's
		// later choices; the keys match onSaveInstanceState. The defaults are no grouping,
		// Jupiter, and both bounds at 2451545.0 (J2000.0).
		Bundle b;
		if (savedInstanceState != null) {
			b = savedInstanceState;
		} else {
			b = getIntent().getExtras();
		}

		if (b != null) {
			grouping = b.getInt("grouping", -1);
			id = b.getInt("id", 4);
			jdStart = b.getDouble("jdStart", 2451545.0);
			jdEnd = b.getDouble("jdEnd", 2451545.0);
		}

		calculate();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.satellite_events, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.action_settimerange:
			saveExpandedGroupHeaders();

			final TimerangeDialog timeRangeDialog = new TimerangeDialog(
					context, observer.getTimeZone());
			final TimerangeDialog.TimerangeDialogOnClickListener onClickListener = new TimerangeDialog.TimerangeDialogOnClickListener() {
				@Override
				public void onCancelButtonClick() {
					timeRangeDialog.dismiss();
				}

				@Override
				public void onOKButtonClick() {
					// setTimeRange orders and clamps the two bounds before the recalculation.
					setTimeRange(timeRangeDialog.getJD0(),
							timeRangeDialog.getJD1());
					timeRangeDialog.dismiss();
					calculate();
				}
			};

			timeRangeDialog.setMaxTimeRange(MAX_TIMERANGE);
			timeRangeDialog.setOnClickListener(onClickListener);
			timeRangeDialog.setJD0(jdStart);
			timeRangeDialog.setJD1(jdEnd);
			timeRangeDialog.show();
			break;
		case R.id.action_group_none:
			// Changing the grouping runs the full calculation again rather than only regrouping
			// existing rows.
			grouping = -1;
			calculate();
			break;
		case R.id.action_group_by_body:
			grouping = 1;
			calculate();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Same keys that onCreate reads back.
		savedInstanceState.putInt("grouping", this.grouping);
		savedInstanceState.putInt("id", this.id);
		savedInstanceState.putDouble("jdStart", this.jdStart);
		savedInstanceState.putDouble("jdEnd", this.jdEnd);
	}

	public void setTimeRange(final double jd0, final double jd1) {
		// Reversed bounds are swapped, so jdStart never exceeds jdEnd.
		if (jd0 > jd1) {
			jdStart = jd1;
			jdEnd = jd0;
		} else {
			jdStart = jd0;
			jdEnd = jd1;
		}
		// The base-class jd is set to jd0 as passed, even when jd0 was the later bound and was
		// swapped.
		jd.setJD(jd0);

		// The span is rounded before comparing, so 31.4 days is kept while 31.6 is cut. For
		// example, 2460000.5 to 2460040.5 rounds to 40 days, and jdEnd becomes 2460031.5.
		if (Math.round(jdEnd - jdStart) > MAX_TIMERANGE) {
			jdEnd = jdStart + MAX_TIMERANGE;
		}
	}
}
