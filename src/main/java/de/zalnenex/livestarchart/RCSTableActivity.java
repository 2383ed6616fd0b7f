/*
 * Builds a table of rising, culmination and setting times for nine bodies over a range of days,
 * grouped either by body or by date. onCreate reads the grouping and the Julian-day range from
 * saved state or the launching intent. initCalculation creates a fresh RCS for the observer and
 * widens the range to whole local days, doCalculation fills listDataHeader and listDataChild
 * through one of two loops, and exitCalculation shows the range and place. Both loops share the
 * one rcs field: each row sets an ID, runs Calculate, then formats times and attaches actions from
 * those same results.
 */
package de.zalnenex.livestarchart;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import astronomy.JulianDay;
import astronomy.RCS;
import astronomy.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RCSTableActivity extends ListActivity{
    /**
     * Upper bound in days on jdEnd - jdStart, enforced by setTimeRange.
     */
    public static final int MAX_TIMERANGE = 366;
    /**
     * 0 groups rows by date and 1 by body; doCalculation does nothing for any other value. Saved
     * and restored under the key "grouping".
     */
    private int grouping = 1;
    /**
     * Julian-day bounds of the table; initCalculation moves jdStart to 00:00:01 and jdEnd to
     * 23:59:59 of their local dates, so the table spans whole days.
     */
    private double jdStart, jdEnd;
    /**
     * Replaced on every initCalculation; its getters return the results of the last Calculate
     * call, which the row formatting and both action builders read.
     */
    private RCS rcs;
    
    /**
     * Adds one ephemeris action (code 15) for each event kind with at least one occurrence in the
     * last rcs.Calculate, using the first occurrence's time. It must therefore run after Calculate
     * for the same body and day. Each label joins the action_ephemerides string with the event's
     * name string.
     */
    private void addEphemerisActions(RowDataItem listViewChild){
        
        if (rcs.getrCount() >= 1){
            listViewChild.addAction(
                    15,
                    getEphemerisParameters(
                            rcs.getID(),
                            rcs.getJDR().getJD()
                            ),
                    String.format("%s (%s)",
                            getString(R.string.action_ephemerides),
                            getString(R.string.rising)
                            )
            );
        }
        
        if (rcs.getcCount() >= 1){
            listViewChild.addAction(
                    15,
                    getEphemerisParameters(
                            rcs.getID(),
                            rcs.getJDC().getJD()
                            ),
                    String.format("%s (%s)",
                            getString(R.string.action_ephemerides),
                            getString(R.string.culmination)
                        )
            );
        }
        
        if (rcs.getsCount() >= 1){
            listViewChild.addAction(
                    15,
                    getEphemerisParameters(
                            rcs.getID(),
                            rcs.getJDS().getJD()
                    ),
                    String.format("%s (%s)",
                            getString(R.string.action_ephemerides),
                            getString(R.string.setting)
                        )
            );
        }
    }
    
    /**
     * Same pattern as addEphemerisActions but with action code 16, and getStarChartParameters
     * takes the time first and the object ID second.
     */
    private void addStarChartActions(RowDataItem listViewChild){
        
        if (rcs.getrCount() >= 1){
            listViewChild.addAction(
                    16,
                    getStarChartParameters(
                            rcs.getJDR().getJD(),
                            rcs.getID()
                    ),
                    String.format("%s (%s)",
                            getString(R.string.action_show_star_chart),
                            getString(R.string.rising)
                        )
            );
        }

        if (rcs.getcCount() >= 1){
            listViewChild.addAction(
                    16,
                    getStarChartParameters(
                            rcs.getJDC().getJD(),
                            rcs.getID()
                    ),
                    String.format("%s (%s)",
                            getString(R.string.action_show_star_chart),
                            getString(R.string.culmination)
                        )
            );
        }

        if (rcs.getsCount() >= 1){
            listViewChild.addAction(
                    16,
                    getStarChartParameters(
                            rcs.getJDS().getJD(),
                            rcs.getID()
                    ),
                    String.format("%s (%s)",
                            getString(R.string.action_show_star_chart),
                            getString(R.string.setting)
                        )
            );
        }
    }
    
    /**
     * Outer loop makes one group per body; the inner do-while makes one row per day from jdStart
     * while that day's time is before jdEnd. With a normalized range of days D to D+2, rows are
     * made for D, D+1 and D+2, and the step to D+3 00:00:01 ends the loop. The do-while always
     * makes at least one row per body.
     */
    private void calculateListDataGroupByBody(){
        
        final JulianDay jdTemp = new JulianDay(observer.getTimeZone());
        jdTemp.setJD(jdStart);
        final JulianDay jdTemp1 = new JulianDay(observer.getTimeZone());
        
        for (int bodyID = 0; bodyID < 9; bodyID++){
            
            int ID;
            // Maps list position to object ID: positions 0 to 3 give 9, 10, 0, 1 and positions 4
            // to 8 give 3 to 7, so ID 2 never appears and rows do not follow ID order.
            switch (bodyID){
                case 0:
                    ID = 9; break;
                case 1:
                    ID = 10; break;
                case 2:
                    ID = 0; break;
                case 3:
                    ID = 1; break;
                default:
                    ID = bodyID -1; break;
            }

            final String groupHeader = util.getObjectName(ID);
            final List<RowDataItem> listViewChildren = new ArrayList<RowDataItem>();
            rcs.setID(ID);
            
            // Fill table with R-C-S values
            jdTemp.setJD(jdStart);
            do {
                // Sets the inherited flags once a day in standard or summer time is met; they are
                // only ORed here, never reset.
                final boolean daylightTime = jdTemp.getTimeZone().inDaylightTime(jdTemp.getTime());
                hasStandardTime = hasStandardTime || !daylightTime;
                hasSummerTime = hasSummerTime || daylightTime;
                rcs.Calculate(jdTemp.getJD());
                final RowDataItem listViewChild = new RowDataItem(jdTemp.getAsDateStr());

                // A count of 0 shows a dash, 1 the single time and 2 both times on two lines. The
                // second time is the first plus getdJDR, formatted through the spare jdTemp1
                // rather than through rcs's own JulianDay.
                if (rcs.getrCount() == 0)
                    listViewChild.addText("---");
                else
                    if (rcs.getrCount() == 1)
                        listViewChild.addText(
                                rcs.getJDR().getAsTimeStr(false, true));
                    else
                        if (rcs.getrCount() == 2){
                            jdTemp1.setJD(rcs.getJDR().getJD() + rcs.getdJDR());
                            listViewChild.addText(String.format("%s\n%s",
                                    rcs.getJDR().getAsTimeStr(false, true),
                                    jdTemp1.getAsTimeStr(false, true)
                                    ));
                        }

                if (rcs.getcCount() == 0)
                    listViewChild.addText("---");
                else
                    if (rcs.getcCount() == 1)
                        listViewChild.addText(rcs.getJDC().getAsTimeStr(false, true));
                    else
                        if (rcs.getcCount() == 2){
                            jdTemp1.setJD(rcs.getJDC().getJD() + rcs.getdJDC());
                            listViewChild.addText(String.format("%s\n%s",
                                            rcs.getJDC().getAsTimeStr(false, true),
                                            jdTemp1.getAsTimeStr(false, true)
                                            ));
                        }

                if (rcs.getsCount() == 0)
                    listViewChild.addText("---");
                else
                    if (rcs.getsCount() == 1)
                        listViewChild.addText(rcs.getJDS().getAsTimeStr(false, true));
                    else
                        if (rcs.getsCount() == 2){
                            jdTemp1.setJD(rcs.getJDS().getJD() + rcs.getdJDS());
                            listViewChild.addText(String.format("%s\n%s",
                                    rcs.getJDS().getAsTimeStr(false, true),
                                    jdTemp1.getAsTimeStr(false, true)
                                    ));
                        }
                
                // Both helpers read rcs's current results, so they must stay after Calculate for
                // this day.
                addStarChartActions(listViewChild);
                addEphemerisActions(listViewChild);
                listViewChildren.add(listViewChild);
                // Steps one calendar day in the observer's time zone, keeping the 00:00:01 local
                // time of day.
                jdTemp.add(Calendar.DATE, 1);
            } while (
                        (!task.isCancelled()) &&
                        (jdTemp.getJD() < jdEnd));
            
            // The group is stored even when cancellation cut it short; the check below then
            // returns before any further body.
            listDataHeader.add(groupHeader);
            listDataChild.put(groupHeader, listViewChildren);
            
            if (task.isCancelled()) return;
        }
    }

    /**
     * Makes one group per day, titled by the date string, with one row per body in the same order
     * as the body grouping. The day loop continues while the day is at or before jdEnd and always
     * runs at least once.
     */
    private void calculateListDataGroupByDate(){

        final JulianDay jdTemp = new JulianDay(observer.getTimeZone());
        jdTemp.setJD(jdStart);
        final JulianDay jdTemp1 = new JulianDay(observer.getTimeZone());
        
        do {
            final String groupHeader = jdTemp.getAsDateStr();
            // The daylight flags are updated once per day here, not once per body.
            final boolean daylightTime = jdTemp.getTimeZone().inDaylightTime(jdTemp.getTime());
            hasStandardTime = hasStandardTime || !daylightTime;
            hasSummerTime = hasSummerTime || daylightTime;

            final List<RowDataItem> listViewChildren = new ArrayList<RowDataItem>();
            
            for (int bodyID = 0; bodyID < 9; bodyID++){
                
                int ID;
                switch (bodyID){
                    case 0:
                        ID = 9; break;
                    case 1:
                        ID = 10; break;
                    case 2:
                        ID = 0; break;
                    case 3:
                        ID = 1; break;
                    default:
                        ID = bodyID -1; break;
                }
    
                // The single rcs is switched to each body in turn and recalculated for the same
                // day before its results are read.
                rcs.setID(ID);
                rcs.Calculate(jdTemp.getJD());
                final RowDataItem listViewChild = new RowDataItem(util.getObjectName(ID));

                if (rcs.getrCount() == 0)
                    listViewChild.addText("---");
                else
                    if (rcs.getrCount() == 1)
                        listViewChild.addText(
                                rcs.getJDR().getAsTimeStr(false, true));
                    else
                        if (rcs.getrCount() == 2){
                            jdTemp1.setJD(rcs.getJDR().getJD() + rcs.getdJDR());
                            listViewChild.addText(String.format("%s\n%s",
                                    rcs.getJDR().getAsTimeStr(false, true),
                                    jdTemp1.getAsTimeStr(false, true)
                                    ));
                        }

                if (rcs.getcCount() == 0)
                    listViewChild.addText("---");
                else
                    if (rcs.getcCount() == 1)
                        listViewChild.addText(rcs.getJDC().getAsTimeStr(false, true));
                    else
                        if (rcs.getcCount() == 2){
                            jdTemp1.setJD(rcs.getJDC().getJD() + rcs.getdJDC());
                            listViewChild.addText(String.format("%s\n%s",
                                            rcs.getJDC().getAsTimeStr(false, true),
                                            jdTemp1.getAsTimeStr(false, true)
                                            ));
                        }

                if (rcs.getsCount() == 0)
                    listViewChild.addText("---");
                else
                    if (rcs.getsCount() == 1)
                        listViewChild.addText(rcs.getJDS().getAsTimeStr(false, true));
                    else
                        if (rcs.getsCount() == 2){
                            jdTemp1.setJD(rcs.getJDS().getJD() + rcs.getdJDS());
                            listViewChild.addText(String.format("%s\n%s",
                                    rcs.getJDS().getAsTimeStr(false, true),
                                    jdTemp1.getAsTimeStr(false, true)
                                    ));
                        }
                
                addStarChartActions(listViewChild);
                addEphemerisActions(listViewChild);
                listViewChildren.add(listViewChild);
                
                // A cancel leaves this day's group partly filled; it is still stored below, and
                // the outer loop condition then stops.
                if (task.isCancelled()) break;
            }

            listDataHeader.add(groupHeader);
            listDataChild.put(groupHeader, listViewChildren);
            // Moves to the same local time on the next calendar day.
            jdTemp.add(Calendar.DATE, 1);
        } while (
                    (!task.isCancelled()) &&
                    (jdTemp.getJD() <= jdEnd));
    }

    @Override
    protected void doCalculation(){
        switch (grouping){
            // Only 0 and 1 are handled; the menu sets exactly these values.
            case 0: calculateListDataGroupByDate(); break;
            case 1: calculateListDataGroupByBody(); break;
        }
    }
    
    @Override
    protected void exitCalculation(){
        super.exitCalculation();
        
        // Shows the range that initCalculation widened to whole days.
        setTimeRangeDateAsSubtitle(jdStart, jdEnd, true);
        
        rightTextView.setText(observer.getPlace());
    }
    
    private Bundle getEphemerisParameters(int objectID, double jd){
        // Passes the chosen time with fixed settings; the step is five minutes expressed through
        // util.MINUTE.
        final Bundle bundle = super.getEphemerisParameters(
                jd, 6, 12, 12, 5.0 * util.MINUTE, 1
        );
        
        final String bodyname = util.getObjectName(objectID);
        // Stores the header list built from this body's name under "expandedGroupHeaders" in the
        // bundle for the target screen.
        final ArrayList<String> expandedGroupHeaders = getHeaderList(bodyname);
        bundle.putStringArrayList("expandedGroupHeaders",
                expandedGroupHeaders);
        
        return bundle;
    }
    
    @Override
    protected void initCalculation(){
        final JulianDay jd = new JulianDay(observer.getTimeZone());
        
        // A new RCS per calculation picks up the current observer.
        rcs = new RCS(observer);
        
        jd.setJD(jdStart);
        // Keeps the local date and replaces the time; a start at 14:30 on a date becomes 00:00:01
        // of that date, and the end below becomes 23:59:59 of its date.
        jd.set(jd.get(Calendar.YEAR),
               jd.get(Calendar.MONTH),
               jd.get(Calendar.DATE),
               0, 0, 1);
        jdStart = jd.getJD();
        
        jd.setJD(jdEnd);
        jd.set(jd.get(Calendar.YEAR),
               jd.get(Calendar.MONTH),
               jd.get(Calendar.DATE),
               23, 59, 59);
        jdEnd = jd.getJD();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        resourceListViewRow = R.layout.listview_row_rcstable;
        
        // Defaults used when neither saved state nor intent extras exist; the getDouble calls
        // below fall back to the same value when a key is absent.
        jdStart = 2451545.0;
        jdEnd = 2451545.0;
        
        Bundle bundle;
        // Saved state wins over the intent, so after a recreate the current grouping and the
        // already normalized range are kept.
        if (savedInstanceState != null)
            bundle = savedInstanceState;
        else
            bundle = getIntent().getExtras();
        
        if (bundle != null){
            grouping = bundle.getInt("grouping", 1);
            jdStart = bundle.getDouble("jdStart", 2451545.0);
            jdEnd = bundle.getDouble("jdEnd", 2451545.0);
        }

        // Starts the first table computation with the range just read.
        calculate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.rcs_table, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean handled = true;
        
        switch (item.getItemId()) {
            case R.id.action_group_by_body:
                // Changing the grouping recomputes the whole table with the same range.
                grouping = 1;
                calculate();
                break;
            case R.id.action_group_by_date:
                grouping = 0;
                calculate();
                break;
            case R.id.action_settimerange:{
                saveExpandedGroupHeaders();
                // Dialog built in the observer's time zone, matching the JulianDay objects used in
                // the calculation.
                final TimerangeDialog timeRangeDialog = new TimerangeDialog(context, observer.getTimeZone());
                final TimerangeDialog.TimerangeDialogOnClickListener onClickListener =
                        new TimerangeDialog.TimerangeDialogOnClickListener(){
                    @Override
                    public void onCancelButtonClick(){
                        timeRangeDialog.dismiss();
                    }
                    
                    @Override
                    public void onOKButtonClick(){
                        // The range must be set before calculate() so the new table uses it;
                        // setTimeRange also orders and limits the two values.
                        setTimeRange(timeRangeDialog.getJD0(), timeRangeDialog.getJD1());
                        timeRangeDialog.dismiss();
                        calculate();
                    }
                };
                timeRangeDialog.setOnClickListener(onClickListener);
                // Pre-fills the dialog with the current, already normalized range.
                timeRangeDialog.setJD0(jdStart);
                timeRangeDialog.setJD1(jdEnd);
                timeRangeDialog.show();                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        
        // Keys match those read in onCreate.
        savedInstanceState.putInt("grouping", grouping);
        
        savedInstanceState.putDouble("jdStart", jdStart);
        savedInstanceState.putDouble("jdEnd", jdEnd);
    }
    
    public void setTimeRange(double jd0, double jd1){
        // Accepts the bounds in either order; the smaller becomes jdStart.
        if (jd0 > jd1){
            this.jdStart = jd1;
            this.jdEnd = jd0;
        } else {
            this.jdStart = jd0;
            this.jdEnd = jd1;
        }
        
        // Sets the inherited jd to jd0 as passed, before any swap, so it may be the later bound.
        this.jd.setJD(jd0);
        
        // Limits the span to MAX_TIMERANGE days after rounding: a span of 400 days sets jdEnd to
        // jdStart + 366, a span of 366.4 rounds to 366 and is kept, while 366.5 rounds to 367 and
        // is cut.
        if (
                Math.round(this.jdEnd - this.jdStart) > MAX_TIMERANGE
        )
            this.jdEnd = this.jdStart + MAX_TIMERANGE;
    }
}
