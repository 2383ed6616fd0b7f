/*
 * Lists planetary phenomena (conjunctions, oppositions, elongations and stations) read from a
 * database table for a chosen span of years, grouped either by body or by event type.
 * initCalculation turns the year range into Julian-date bounds and an SQL condition. doCalculation
 * then runs one of two builders, which query the database once per group and turn each cursor row
 * into a RowDataItem through getRowItem, filling the inherited listDataHeader and listDataChild.
 * The menu and the time-range dialog change grouping, coordinate reference or years and rerun
 * calculate; these four settings survive recreation through the instance-state bundle.
 */
package de.zalnenex.livestarchart;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import astronomy.Angle;
import astronomy.DeltaT;
import astronomy.Ecl;
import astronomy.Equ;
import astronomy.JulianDay;
import astronomy.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PlanetaryPhenomenaActivity extends ListActivity {
    /**
     * The time-range dialog is addressed as DATEDLG_ID + 2 both in onCreateDialog and
     * onOptionsItemSelected, so both places must change together.
     */
    protected static final int DATEDLG_ID = 8;
    /**
     * Largest span setTimeRange allows between yearStart and yearStop, e.g. 2010..2030 becomes
     * 2010..2019; values restored from a bundle are not capped by it.
     */
    public static final int MAXTIMERANGE = 9;
    
    private double jdStart;                 // julian date for start of time range
    private double jdStop;                  // julian date for end of time range
    private int yearStart = 2012;
    private int yearStop = 2015;
    /**
     * doCalculation handles only 1 and 3; any other value leaves the list empty.
     */
    private int grouping = 1;               // 1=body, 3=event
    /**
     * 0 = ecliptical, 1 = equatorial; getRowItem adds no coordinate text for other values.
     */
    private int coordinatesRef = 0;
    
    private DatabaseHandler databasehandler;
    /**
     * Built by initCalculation; both builders append " and (...)" to it, so it must be set before
     * doCalculation runs.
     */
    private String whereJD = "";
    
    /**
     * One group per body id 0..5 with id 2 skipped, headed by util.getObjectName(id); rows are
     * labelled with the event description.
     */
    private void calculateListDataGroupByBody() {
        String header;

        for (int id = 0; id <= 5; id++) {
            if (id == 2)
                continue;

            header = util.getObjectName(id);
            List<RowDataItem> row;
            row = new ArrayList<>();
            String where = String.format("%s and (Body = %d)", whereJD, id);
            Cursor cursor = databasehandler.getPltEventsData(where);

            // The do/while reads a row before moving, so a non-null cursor must arrive positioned
            // on its first row.
            if (cursor != null) {
                do {
                    String event = cursor.getString(cursor.getColumnIndex("Event"));
                    RowDataItem rowdataitem = getRowItem(getEventDescription(event), cursor);
                    row.add(rowdataitem);

                } while (cursor.moveToNext());
                cursor.close();
            }
            // The header is added even when the query returned nothing, so every listed body gets
            // a group.
            listDataHeader.add(header);
            listDataChild.put(header, row);
        }
    }
    
    /**
     * One group per event code, in the order of this list, headed by its localized description;
     * rows are labelled with the body name.
     */
    private void calculateListDataGroupByEvent() {
        String header;
        List<String> events = new ArrayList<>();
        events.add("C");
        events.add("IC");
        events.add("SC");
        events.add("EE");
        events.add("WE");
        events.add("O");
        events.add("1S");
        events.add("2S");
        
        for (int i = 0; i < events.size(); i++) {
            String event = events.get(i);
            header = getEventDescription(event);
            List<RowDataItem> row;
            row = new ArrayList<>();
            // The code is quoted as an SQL string literal, matching the text Event column.
            String where = String.format(Locale.US, "%s and (Event = '%s')", whereJD, event);
            Cursor cursor = databasehandler.getPltEventsData(where);
            
            if (cursor != null) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("Body"));
                    RowDataItem rowdataitem = getRowItem(util.getObjectName(id), cursor);
                    row.add(rowdataitem);
                } while(cursor.moveToNext());
                cursor.close();
            }
            listDataHeader.add(header);
            listDataChild.put(header, row);
        }
    }
    
    /**
     * OK passes the years through setTimeRange, which sorts and caps them, then recomputes; the
     * dialog opens preset with the current range.
     */
    private Dialog createTimeRangeDlg() {
        TimerangeYearDialog dialog = new TimerangeYearDialog(context);
        TimerangeYearDialog.TimerangeYearDialogOnClickListener onClickListener;
        onClickListener = new TimerangeYearDialog.TimerangeYearDialogOnClickListener() {
            @Override
            public void onCancelButtonClick() { dialog.dismiss(); }
            @Override
            public void onOKButtonClick() {
                setTimeRange(dialog.getYearStart(), dialog.getYearStop());
                dialog.dismiss();
                calculate();
            }
        };
        dialog.setOnClickListener(onClickListener);
        dialog.setYearStart(yearStart);
        dialog.setYearStop(yearStop);
        return dialog;
    }

    @Override
    protected void doCalculation() {
        switch (grouping) {
        case 1:
            calculateListDataGroupByBody();
            break;
        case 3:
            calculateListDataGroupByEvent();
            break;
        }
    }
    
    @Override
    protected void exitCalculation() {
        // The subtitle shows the years after initCalculation has corrected and sorted them.
        super.exitCalculation();
        setTimeRangeYearAsSubtitle(yearStart, yearStop, true);
    }
    
    /**
     * Builds the base class's ephemeris bundle for the event's date and adds the header list for
     * the body's name under expandedGroupHeaders.
     */
    private Bundle getEphemerisParameters(double jd, int id, int mode) {
        Bundle parameters;
        parameters = super.getEphemerisParameters(jd, mode,
                2,
                2, 1.0,
                2
                );
        parameters.putStringArrayList("expandedGroupHeaders",
                getHeaderList(util.getObjectName(id)));
        return parameters;
    }
    
    /**
     * Maps an event code from the database to a localized text; an unknown code yields an empty
     * string.
     */
    private String getEventDescription(String s) {
        String description = "";
        if (s.equals("C")) description = getString(R.string.conjunction);
        else if (s.equals("IC")) description = getString(R.string.inf_conjunction);
        else if (s.equals("SC")) description = getString(R.string.sup_conjunction);
        else if (s.equals("O")) description = getString(R.string.opposition);
        else if (s.equals("EE")) description = getString(R.string.eastern_elongation);
        else if (s.equals("WE")) description = getString(R.string.western_elongation);
        else if (s.equals("1S")) description = getString(R.string.first_station);
        else if (s.equals("2S")) description = getString(R.string.second_station);
        return description;
    }
    
    private RowDataItem getRowItem(String grouptext, Cursor cursor) {
        RowDataItem rowdataitem = new RowDataItem(grouptext);
        // Times are shown in the observer's time zone.
        JulianDay jew = new JulianDay(observer.getTimeZone());     // date and time of the event
        double jde = cursor.getDouble(cursor.getColumnIndex("JD"));
        // The JD column holds dynamical time; DeltaT converts it to universal time before display.
        jew.setJD(DeltaT.TDToUT(jde));
        // These flags only ever become true here and accumulate over all rows of a calculation,
        // recording whether standard time, summer time or both occur.
        boolean isDaylightTime = jew.getTimeZone().inDaylightTime(jew.getTime());
        hasStandardTime = hasStandardTime || ! isDaylightTime;
        hasSummerTime = hasSummerTime || isDaylightTime;
        // Minutes are dropped: the date string is followed by the hour only, e.g. "07h".
        rowdataitem.addText(String.format(Locale.US, "%s %02dh", jew.getAsDateStr(), jew.get(Calendar.HOUR_OF_DAY)));
        
        String event = cursor.getString(cursor.getColumnIndex("Event"));
        // L and B are stored as integers in units of 1e-4 degree, e.g. 1234567 gives 123.4567°;
        // the factor below is π/180, converting to radians.
        double l = 1.0E-4 * cursor.getInt(cursor.getColumnIndex("L"));
        double b = 1.0E-4 * cursor.getInt(cursor.getColumnIndex("B"));
        // Distance 1.0 is enough because only the direction is converted and displayed.
        Ecl ecl = new Ecl(0.017453292519943295 * l, 0.017453292519943295 * b, 1.0);
        Equ equ = ecl.toEqu();
        String constellation = Constellations.WhatCns(equ, jew.getJD());        // constellation at date of event (not later!)
        switch(coordinatesRef) {
        case 0: // ecliptical
            rowdataitem.addText(
                    String.format(Locale.US, "%s\n%s",
                        ecl.getL().toDMSString(Locale.US, 0),
                        ecl.getB().toDMSString(Locale.US, 0)
                            )
                    );
            break;
        case 1: // equatorial
            rowdataitem.addText(
                    String.format(Locale.US, "%s\n%s",
                            equ.getL().toHMSString(Locale.US, 0),
                            equ.getB().toDMSString(Locale.US, 0)
                            )
                    );
        }
        rowdataitem.addText(constellation);
        // Stations get empty distance and elongation cells so each row keeps the same number of
        // columns.
        if (event.equals("1S") || event.equals("2S")) {
            rowdataitem.addText("");                                        // dist.
            rowdataitem.addText("");                                        // elong. & mag.
        } else {
            // R is stored in units of 1e-7 AU, e.g. 15234567 gives 1.5234567, shown as "1.5235".
            double r = 1.0E-7 * cursor.getInt(cursor.getColumnIndex("R"));
            rowdataitem.addText(String.format(Locale.US, "%6.4f %s",                // dist.
                    r,
                    getString(R.string.unit_AU)));
            if (event.equals("EE") || event.equals("WE")) {
                // Elongation uses 1e-4 degree and magnitude hundredths, e.g. Mag -250 is shown as
                // "-2.5m".
                double elong = 1.0E-4 * cursor.getInt(cursor.getColumnIndex("Elong"));
                double mag = 0.01 * cursor.getInt(cursor.getColumnIndex("Mag"));// magnitude
                Angle angle = new Angle(0.017453292519943295 * elong);
                rowdataitem.addText(String.format(Locale.US, "%s\n%3.1fm",      // elong. & mag.
                        angle.toDMSString(Locale.US, 0),
                        mag));
            } else if (event.equals("O")) {
                double mag = 0.01 * cursor.getInt(cursor.getColumnIndex("Mag"));// magnitude
                rowdataitem.addText(String.format(Locale.US, "%3.1fm", mag));
            } else {
                rowdataitem.addText("");                                // elong. & mag.
            }
        }

        // Three actions are attached to each row, each carrying a parameter bundle for the event's
        // UT Julian date.
        int id = cursor.getInt(cursor.getColumnIndex("Body"));
        rowdataitem.addAction(
                16,
                getStarChartParameters(jew.getJD(), id),
                getString(R.string.action_show_star_chart)
                );
        rowdataitem.addAction(
                5,
                getOrbitDiagramParameters(
                    jew.getJD(),
                    (id <= 1) ? 2 : id,
                    String.format(Locale.US, "%s: %s", util.getObjectName(id), getEventDescription(event))
                    ),
                    getString(R.string.action_show_orbit_diagram)
                );
        rowdataitem.addAction(
                15,
                getEphemerisParameters(jew.getJD(), id, 2),
                getString(R.string.action_ephemerides)
                );
        return rowdataitem; 
    }
    
    @Override
    protected void initCalculation() {
        super.initCalculation();
        JulianDay jd = new JulianDay(observer.getTimeZone());
        // Years are passed through LscUtils.correctYear and put in ascending order before being
        // turned into dates.
        yearStart = LscUtils.correctYear(yearStart);
        yearStop = LscUtils.correctYear(yearStop);
        int range[] = LscUtils.inAscOrder(yearStart, yearStop);
        yearStart = range[0];
        yearStop = range[1];        
        jd.set(yearStart, Calendar.JANUARY, 1);
        jdStart = jd.getJD();
        // Ending at 23:59:59 on 31 December includes the whole last year in the range.
        jd.set(yearStop, Calendar.DECEMBER, 31, 23, 59, 59);
        jdStop = jd.getJD();
        // Bounds are written with %f, six decimals, and Locale.US so the decimal point suits SQL.
        whereJD = String.format(Locale.US, "((JD >= %f)" + " and (JD <= %f))", jdStart, jdStop);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        leftTextView.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);
        resourceListViewRow = R.layout.listview_row_planetaryphenomena;
        setLandscapeIfNormalScreenSize();
        // Saved state takes precedence over intent extras; without either, the field defaults
        // 2012..2015 stay in effect, otherwise missing keys fall back to the current year and two
        // years later.
        Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
        if (bundle != null) {
            yearStart = bundle.getInt("yearStart", jd.get(Calendar.YEAR));
            yearStop = bundle.getInt("yearStop", yearStart + 2);
            grouping = bundle.getInt("grouping", 1);
            coordinatesRef = bundle.getInt("coordinatesRef", 0);
        }
        // The handler must exist before calculate, because doCalculation queries it.
        databasehandler = new DatabaseHandler(this);
        calculate();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DATEDLG_ID + 2:
            dialog = createTimeRangeDlg();
            break;
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.planetary_phenomena, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        switch (item.getItemId()) {
        case R.id.action_settimerange:
            // Opens the dialog built by createTimeRangeDlg through onCreateDialog.
            showDialog(DATEDLG_ID + 2);
            break;
        case R.id.action_group_by_body:
            grouping = 1;
            calculate();
            break;
        case R.id.action_reference_plane_ecl:
            coordinatesRef = 0;
            calculate();
            break;
        case R.id.action_reference_plane_equ:
            coordinatesRef = 1;
            calculate();
            break;
        case R.id.action_group_by_phenomenon:
            grouping = 3;
            calculate();
            break;
        default:
            // Items not handled here go to the base class, which decides the return value.
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("yearStart", yearStart);
        savedInstanceState.putInt("yearStop", yearStop);
        savedInstanceState.putInt("grouping", grouping);
        savedInstanceState.putInt("coordinatesRef", coordinatesRef);
    }
    
    /**
     * Sorts the two years, putting equal values through the else branch unchanged, then caps the
     * span, e.g. (2020, 2005) becomes 2005..2014.
     */
    private void setTimeRange(int start, int stop) {
        if (start < stop) {
            yearStart = start;
            yearStop = stop;
        } else {
            yearStart = stop;
            yearStop = start;
        }
        if (yearStop - yearStart > MAXTIMERANGE) yearStop = yearStart + MAXTIMERANGE;
    }
}
