/*
 * Lists equinox and solstice events read from the local database for a range of years, either
 * grouped by event or grouped by year. initCalculation normalises the year range and builds the
 * SQL year filter. doCalculation uses that filter to fill the inherited header list and child map,
 * and exitCalculation shows the range as the subtitle. Each row converts the stored Julian Day
 * from TD to UT, formats it in the observer's time zone and offers actions for a star chart, an
 * orbit diagram and ephemerides. The grouping and the range survive restarts through the saved
 * instance state, and menu items or the range dialog change them and recalculate.
 */
package de.zalnenex.livestarchart;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import astronomy.DeltaT;
import astronomy.JulianDay;
import astronomy.util;

import de.zalnenex.livestarchart.TimerangeYearDialog.TimerangeYearDialogOnClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EquSolActivity extends ListActivity {

	private DatabaseHandler databasehandler;
	// 3 = grouped by event, 4 = grouped by year
	private int grouping; 
	private int yearStart;
	private int yearStop;
	/**
	 * SQL condition on the Year column, rebuilt in initCalculation; it starts empty.
	 */
	private String whereJD;
	
	public EquSolActivity() {
		super();
		this.whereJD = "";
		this.yearStart = 2012;
		this.yearStop  = 2030;
		this.grouping  = 3;
	}
	
	/**
	 * Runs four queries, one per event abbreviation. Each combines the year filter with the event,
	 * for example "((Year >= A) and (Year <= B)) and (Event = 'SS')". The localized event name
	 * becomes the group header.
	 */
	private void calculateListDataGroupByEvent() {
		
		// One group per equinox/solstice event.
		final List<String> header = new ArrayList<String>();
		header.add("SE");
		header.add("SS");
		header.add("AE");
		header.add("WS");

		for (int i = 0; i < header.size(); i++) {
			final String event = header.get(i);
			final String eventName = getEventDescription(event);
			List<RowDataItem> items = new ArrayList<RowDataItem>();
			final String where = 
					String.format(Locale.US, "%s and (Event = '%s')",
							this.whereJD, event);
			final Cursor result = this.databasehandler.getEquSolData(where);
			if (result != null) {
				// The do-while reads the current row before it moves on, so a non-null cursor must
				// already be on its first row; a null result still adds the header with an empty
				// list.
				do {
					final RowDataItem item = 
							getRowItem(String.format(Locale.US, "%d",
									result.getInt(result.getColumnIndex("Year"))),
							result, event);
					items.add(item);
				} while (result.moveToNext());
				result.close();
			}
			this.listDataHeader.add(eventName);
			this.listDataChild.put(eventName, items);
		}
	}

	/**
	 * Builds one group per calendar year of the event time in the observer's time zone. A new
	 * group starts whenever the year differs from the previous row's, so the rows are expected in
	 * date order.
	 */
	private void calculateListDataGroupByYear() {
		String header = "";
		List<RowDataItem> items = null;
	    int currentYear = -1;
	    final String where = this.whereJD;
	    final JulianDay tmpjd = new JulianDay(this.observer.getTimeZone());
	    final Cursor result = this.databasehandler.getEquSolData(where);

	    if (result != null) {
	    	do {
	    		tmpjd.setJD(result.getDouble(result.getColumnIndex("JD")));
	    		if (tmpjd.get(Calendar.YEAR) != currentYear) {
	    			// The value -1 marks that no group exists yet, so the first row does not flush
	    			// an empty, unnamed group.
	    			if (currentYear != -1) {
	    	    		this.listDataHeader.add(header);
	    	    		this.listDataChild.put(header, items);
	    			}
	    			items = new ArrayList<RowDataItem>();
	    			currentYear = tmpjd.get(Calendar.YEAR);
	    			header = String.format(Locale.US, "%d", currentYear);
	    		}
	    		final String event = result.getString(result.getColumnIndex("Event"));
	    		final RowDataItem item = getRowItem(getEventDescription(event), result, event);
	    		items.add(item);
	    	} while (result.moveToNext()); 
	    	// The loop only flushes a group when the year changes, so the last group has to be
	    	// added here.
	    	this.listDataHeader.add(header);
	    	this.listDataChild.put(header, items);
	    	result.close();
		}
	}
	
	private Dialog createTimeRangeDlg() {
		final TimerangeYearDialog dialog = new TimerangeYearDialog(this.context);
		final TimerangeYearDialogOnClickListener onClickListener =
				new TimerangeYearDialogOnClickListener() {
			
			@Override
			public void onCancelButtonClick() {
				dialog.dismiss();
			}
					
			@Override
			public void onOKButtonClick() {
				// setTimeRange puts the two years in ascending order before calculate() rebuilds
				// the list.
				setTimeRange(dialog.getYearStart(), dialog.getYearStop());
				dialog.dismiss();
				calculate();
			}
		};
		dialog.setOnClickListener(onClickListener);
		dialog.setYearStart(this.yearStart);
		dialog.setYearStop(this.yearStop);
		return dialog;
	}
	
	@Override
	protected void doCalculation() {
		switch (this.grouping) {
		case 3:
			calculateListDataGroupByEvent();
			break;
		case 4:
			calculateListDataGroupByYear();
			break;
		default:
		}
	}

	@Override
	protected void exitCalculation() {
		super.exitCalculation();
    	setTimeRangeYearAsSubtitle(this.yearStart, this.yearStop, true);
	}
	
	private Bundle getEphemerisParameters(final double jd0, final int mode) {
		final Bundle extras = super.getEphemerisParameters(
				jd0, mode, 2, 2, 1.0, 2);
		extras.putStringArrayList("expandedGroupHeaders", 
				getHeaderList(util.getObjectName(9)));
		return extras;
	}
	
	private String getEventDescription(final String abbreviation) {
		String eventDescription = "";
    	// An abbreviation other than the four known ones yields an empty description.
    	if (abbreviation.equals("SE")) {
    		eventDescription = this.getString(R.string.springequinox);
    	} else if (abbreviation.equals("SS")) {
    		eventDescription = this.getString(R.string.summersolstice);
    	} else if (abbreviation.equals("AE")) {
    		eventDescription = this.getString(R.string.autumnequinox);
    	} else if (abbreviation.equals("WS")) {
    		eventDescription = this.getString(R.string.wintersolstice);
    	}
    	return eventDescription;
	}
	
	private RowDataItem getRowItem(final String firstText, 
			final Cursor result, final String event) {
		final RowDataItem item = new RowDataItem(firstText);
		final JulianDay jd = new JulianDay(this.observer.getTimeZone());
		// The stored Julian Day is converted from TD to UT before it is displayed or passed to any
		// action, so every linked view opens at the UT instant.
		jd.setJD(DeltaT.TDToUT(result.getDouble(result.getColumnIndex("JD"))));
		final boolean isDST = jd.getTimeZone().inDaylightTime(jd.getTime());
    	// These flags only accumulate, so once any row falls in standard time or in summer time,
    	// the flag stays set for the rest of the calculation.
    	this.hasStandardTime = this.hasStandardTime || !isDST; 
     	this.hasSummerTime   = this.hasSummerTime   ||  isDST;
		item.addText(jd.getAsStr(true, true));
		item.addText(util.getDHMSStr(result.getDouble(result.getColumnIndex("Length"))));
		item.addAction(
				16,
				getStarChartParameters(jd.getJD()),
				getString(R.string.action_show_star_chart));
		item.addAction(
				5, 
				getOrbitDiagramParameters(jd.getJD(), 2, this.getEventDescription(event)), 
				getString(R.string.action_show_orbit_diagram));
		item.addAction(
				15,
				getEphemerisParameters(jd.getJD(), 3),
				this.context.getString(R.string.action_ephemerides));
		return item;
	}
	
	private Bundle getStarChartParameters(final double jd0) {
		return super.getStarChartParameters(jd0, 9);
	}
	
	@Override
	protected void initCalculation() {
		super.initCalculation();
		// Each year is corrected on its own first, and then the pair is sorted; for example, 2030
		// and 2012 become 2012 and 2030.
		this.yearStart = LscUtils.correctYear(this.yearStart);
    	this.yearStop  = LscUtils.correctYear(this.yearStop);
    	final int[] inAscOrder = LscUtils.inAscOrder(this.yearStart, this.yearStop);
    	this.yearStart = inAscOrder[0];
    	this.yearStop  = inAscOrder[1];
    	// Locale.US keeps the digits ASCII in the SQL text, whatever the device locale is.
    	this.whereJD   = String.format(Locale.US,
    			"((Year >= %d) and (Year <= %d))", this.yearStart, this.yearStop);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Adjust layout depending on the screen size and orientation.
		this.leftTextView .setVisibility(TextView.GONE);
		this.rightTextView.setVisibility(TextView.GONE);
    	this.resourceListViewRow = R.layout.listview_row_03;
		setLandscapeIfNormalScreenSize();

		// Get parameters either from bundle or from intent extras.
		Bundle extras;
		// A saved state takes priority over the intent extras. If neither exists, the
		// constructor's defaults remain.
		if (savedInstanceState != null) {
			extras = savedInstanceState;
		} else {
			extras = getIntent().getExtras();
		}
		if (extras != null) {
			this.grouping  = extras.getInt("grouping", 3);
    		// The defaults cover 19 years: starting from clock year Y, the range runs from Y-1 to
    		// Y+17.
    		this.yearStart = extras.getInt("yearStart", this.jd.get(Calendar.YEAR) - 1);
    		this.yearStop  = extras.getInt("yearStop", this.yearStart + 18);
		}

		this.databasehandler = new DatabaseHandler(this);
    	calculate();
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
        switch(id) {
        case 10:
        	dialog = createTimeRangeDlg();
            break;
        default:
        	break;
        }
        return dialog;
	}
	
 	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.equ_sol, menu);
		return true;
	}
 	
 	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean processed = true;
		switch (item.getItemId()) {
		case R.id.action_settimerange:
        	showDialog(10);
			break;
		case R.id.action_group_by_event:
			this.grouping = 3;
			calculate();
			break;
		case R.id.action_group_by_year:
			this.grouping = 4;
			calculate();
			break;
		default:
			processed = super.onOptionsItemSelected(item);
			break;
		}
		return processed;
	}			
 	
 	@Override
 	protected void onSaveInstanceState(final Bundle outState) {
 		super.onSaveInstanceState(outState);
		LscUtils.saveStandardParameters(
				outState, this.observer, this.azimuthMode, this.jd.getJD());
   		// The keys match the ones onCreate reads, so the grouping and the range are restored after
   		// recreation.
   		outState.putInt("grouping", this.grouping);
		outState.putInt("yearStart", this.yearStart);
		outState.putInt("yearStop",  this.yearStop);
 	}
	
	private void setTimeRange(final int yearStart, final int yearStop) {
		// Equal years fall into the else branch, where swapping them changes nothing.
		if (yearStart < yearStop) {
			this.yearStart = yearStart;
			this.yearStop  = yearStop;
		} else {
			this.yearStart = yearStop;
			this.yearStop  = yearStart;
		}
	}
	
}
