package de.zalnenex.livestarchart;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import astronomy.JulianDay;
import astronomy.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity class of the ephemeris function.
 */
public class EphemerisActivity extends
        ListActivity {

    /**
     * Only values 1 (rows grouped by body) and 2 (rows grouped by time) produce list data in
     * doCalculation; any other value leaves the list empty.
     */
    private Ephemeris ephemeris;
    private int grouping = 2; // 1: by body, 2: by date/time

    /**
     * This is copied into the ephemeris only in onCreate and initCalculation, so a changed value
     * takes effect at the next calculate().
     */
    int mode = 3;
    /**
     * stepsA counts steps after the start time and stepsB counts steps before it. With these
     * defaults and timeStep 1, the range runs from jd to jd + 8 days.
     */
    int stepsA = 8, stepsB = 0;
    double timeStep = 1; // 1 day

    /**
     * This sets display order, with 9 and 10 first. A body that was added to the ephemeris but is
     * not listed here is never shown.
     */
    private int[] bodyOrder = {9, 10, 0, 1, 2, 3, 4, 5, 6, 7};

    /**
     * add a caption for the selected body to "items".
     *
     * @param items list of RowDataItem objects
     * @param body  The body for which data is shown
     */
    private void addCaptionRowGroupedByBody(List<RowDataItem> items, int body) {

        Ephemeris.BodyDataSeries bds = ephemeris.getBodyDataSeries(body);

        // A body without a data series gets no caption row.
        if (bds != null) {

            // caption row count == data series count
            RowDataItem item;
            // The empty row name marks this as the caption row rather than a date or body row.
            item = new RowDataItem("");

            for (int i = 0; i < bds.getSize(); i++) {

                EphemerisDataSeries ds = bds.get(i);
                item.addText(ds.getCaption());

            }

            items.add(item);

        }

    }

    /**
     * add a caption to "items".
     *
     * @param items list of RowDataItem objects
     */
    private void addCaptionRowGroupedByTime(List<RowDataItem> items) {

        // Only the first body in bodyOrder that has a data series supplies the captions. This
        // assumes every body shares the same column layout.
        for (int b = 0; b < bodyOrder.length; b++) {

            int body = bodyOrder[b];

            if (ephemeris.hasBody(body)) {

                // caption row count == data series count
                RowDataItem item;
                item = new RowDataItem("");

                Ephemeris.BodyDataSeries bds = ephemeris.getBodyDataSeries(body);
                if (bds != null) {

                    for (int i = 0; i < bds.getSize(); i++) {

                        EphemerisDataSeries ds = bds.get(i);
                        item.addText(ds.getCaption());
                    }

                    items.add(item);
                    // The break limits the list to one caption row, even when several bodies are
                    // present.
                    break;
                }
            }
        }
    }

    /**
     * add a row for each ephemeris time. Rows are grouped by body. Called in a loop over all bodies.
     *
     * @param body The body for which data is shown
     */
    private void addRowsGroupedByBody(int body) {

        // If this is null, no group is added for the body, and its header is skipped too.
        Ephemeris.BodyDataSeries bds = ephemeris.getBodyDataSeries(body);
        String header = util.getObjectName(body);

        List<RowDataItem> items;
        items = new ArrayList<RowDataItem>();

        addCaptionRowGroupedByBody(items, body);

        // Row times use the same time zone as the start time, so labels match the subtitle range.
        JulianDay jd2 = new JulianDay(jd.getTimeZone());
        if (bds != null) {

            // Loop over all times
            for (int idx = 0; idx < ephemeris.getTCLSize(); idx++) {

                jd2.setJD(ephemeris.getTCLItem(idx));
                // These flags are only ever set to true here. Once one time falls in summer or
                // standard time, the flag stays set for the rest of the pass.
                boolean isDST = jd2.getTimeZone().inDaylightTime(jd2.getTime());
                hasStandardTime = hasStandardTime || !isDST;
                hasSummerTime = hasSummerTime || isDST;

                RowDataItem item;
                String rowName;
                rowName = jd2.getAsStr(false, true);
                item = new RowDataItem(rowName);

                for (int i = 0; i < bds.getSize(); i++) {

                    EphemerisDataSeries ds = bds.get(i);
                    item.addText(ds.getAsString(idx));
                }

                // add Action to show the Sky View Activity
                item.addAction(16, getStarChartParameters(jd2.getJD(), body),
                        getString(R.string.action_show_star_chart));
                // add Action to show the Orbit Diagram Activity
                if ((body != 9) && (body != 10)) {
                    item.addAction(5,
                            getOrbitDiagramParameters(jd2.getJD(), body, ""),
                            getString(R.string.action_show_orbit_diagram));
                }

                // add Action to show the Projection of the Moon
                if (body == 10) {
                    // The lunar view is geocentric in geocentric modes (3, 2, 7, 8) and topocentric
                    // in all other modes.
                    item.addAction(isGeocentricMode() ? 19 : 20,
                            getLunarViewParameters(jd2.getJD(), isGeocentricMode() ? 0 : 1),
                            getString(R.string.lunar_projection));
                }

                items.add(item);
            }

            listDataHeader.add(header);
            listDataChild.put(header, items);
        }
    }

    /**
     * add a row for each body at one ephemeris time.
     * A header is added for each ephemeris time.
     *
     * @param idx The index of the ephemeris time
     */
    private void addRowsGroupedByTime(int idx) {

        // The header is the formatted date/time of TCL entry idx. Every time group gets the same
        // caption row first.
        JulianDay jd2 = new JulianDay(jd.getTimeZone(), ephemeris.getTCLItem(idx));
        boolean isDST = jd2.getTimeZone().inDaylightTime(jd2.getTime());
        hasStandardTime = hasStandardTime || !isDST;
        hasSummerTime = hasSummerTime || isDST;
        String header = jd2.getAsStr(false, true);

        // add Caption
        List<RowDataItem> items;
        items = new ArrayList<RowDataItem>();
        addCaptionRowGroupedByTime(items);

        // add rows for all bodies
        for (int b = 0; b < bodyOrder.length; b++) {
            int body = bodyOrder[b];

            if (ephemeris.hasBody(body)) {

                RowDataItem item;
                String rowName = util.getObjectName(body);
                item = new RowDataItem(rowName);

                Ephemeris.BodyDataSeries bds = ephemeris.getBodyDataSeries(body);
                // A body with no series still creates an item, but that item is never added to the
                // list.
                if (bds != null) {

                    for (int i = 0; i < bds.getSize(); i++) {

                        EphemerisDataSeries ds = bds.get(i);
                        item.addText(ds.getAsString(idx));
                    }

                    // add Action to show the Sky View Activity
                    item.addAction(16, getStarChartParameters(jd2.getJD(), body),
                            getString(R.string.action_show_star_chart));
                    // add Action to show the Orbit Diagram Activity
                    if ((body != 9) && (body != 10)) {
                        item.addAction(5,
                                getOrbitDiagramParameters(jd2.getJD(), body, ""),
                                getString(R.string.action_show_orbit_diagram));
                    }
                    // add Action to show the Projection of the Moon
                    if (body == 10) {
                        item.addAction(isGeocentricMode() ? 19 : 20,
                                getLunarViewParameters(jd2.getJD(), isGeocentricMode() ? 0 : 1),
                                getString(R.string.lunar_projection));
                    }

                    items.add(item);
                }
            }
        }

        // The header is added even when no body row follows the caption.
        listDataHeader.add(header);
        listDataChild.put(header, items);
    }

    /**
     * prepare the list data for showing data grouped by body.
     */
    private void calculateListDataGroupByBody() {

        // Calculate() must run before series are read, because the series and TCL sizes come from
        // it.
        ephemeris.Calculate();

        for (int b = 0; b < bodyOrder.length; b++) {
            int body = bodyOrder[b];
            if (ephemeris.hasBody(body)) {
                addRowsGroupedByBody(body);
            }
        }
    }

    /**
     * prepare the list data for showing data grouped by calculation time.
     */
    private void calculateListDataGroupByTime() {

        ephemeris.Calculate();

        for (int idx = 0; idx < ephemeris.getTCLSize(); idx++) {
            addRowsGroupedByTime(idx);
        }
    }

    @Override
    protected void doCalculation() {

        switch (grouping) {
            case 1:
                calculateListDataGroupByBody();
                break;
            case 2:
                calculateListDataGroupByTime();
                break;
        }

    }

    @Override
    protected void exitCalculation() {

        super.exitCalculation();

        getActionBar().setTitle(getEphemerisModeDescription());
        // Example: stepsB 0, stepsA 8 and timeStep 1 give a span of 8 days, so only dates are
        // shown. A span under 2 days also shows times.
        double jd_start = jd.getJD() - stepsB * timeStep;
        double jd_end = jd.getJD() + stepsA * timeStep;
        if ( (jd_end - jd_start) < 2) {
            setTimeRangeDateTimeAsSubtitle(jd_start, jd_end, true);
        } else {
            setTimeRangeDateAsSubtitle(jd_start, jd_end, true);
        }

        // Only modes 6 and 9, the topocentric horizontal and libration modes, show the observer's
        // place.
        if ( (ephemeris.getMode() == 6)
                || (ephemeris.getMode() == 9) ) {
            rightTextView.setText(observer.getPlace());
        }
    }

    /**
     * get the description of the currently selected calculation mode.
     *
     * @return String returns a human-readable string of the calculation mode
     */
    private String getEphemerisModeDescription() {

        // A mode missing from the switch below, such as 4 or 5, yields an empty title.
        String description = "";

        switch (ephemeris.getMode()) {
            case 1:
                description = getString(R.string.ephemeris_mode_heliocentric_equ);
                break;
            case 0:
                description = getString(R.string.ephemeris_mode_heliocentric_ecl);
                break;
            case 2:
                description = getString(R.string.ephemeris_mode_geocentric_ecl);
                break;
            case 3:
                description = getString(R.string.ephemeris_mode_geocentric_equ);
                break;
            case 6:
                description = getString(R.string.ephemeris_mode_topocentric_hor);
                break;
            case 7:
                description = getString(R.string.ephemeris_mode_physical);
                break;
            case 8:
                description = getString(R.string.ephemeris_mode_geocentric_libration);
                break;
            case 9:
                description = getString(R.string.ephemeris_mode_topocentric_libration);
                break;
        }

        return description;
    }

    /**
     * return true, if the currently selected calculation mode is heliocentric.
     *
     * @return boolean returns true for heliocentric calculations.
     */
    private boolean isHeliocentricMode() {

        boolean result = false;

        switch (ephemeris.getMode()) {
            case 1:
            case 0:
                result = true;
                break;
        }

        return result;
    }

    /**
     * return true, if the currently selected calculation mode is geocentric.
     *
     * @return boolean returns true for geocentric calculations.
     */
    private boolean isGeocentricMode() {

        boolean result = false;

        switch (ephemeris.getMode()) {
            case 3:
            case 2:
            case 7:
            case 8:
                result = true;
                break;
        }

        return result;
    }

    /**
     * Return true, if the currently selected calculation mode is topocentric.
     *
     * @return boolean returns true for topocentric calculations.
     */
    private boolean isTopocentricMode() {

        boolean result = false;

        // Mode 7 counts here and also in isGeocentricMode.
        switch (ephemeris.getMode()) {
            case 6:
            case 7:
            case 9:
                result = true;
                break;
        }

        return result;
    }

    @Override
    protected void initCalculation() {
        super.initCalculation();

        // The time list is rebuilt from the current jd and step settings on every calculation, so
        // dialog changes apply here.
        ephemeris.generateSimpleTCL(jd.getJD(), stepsA, stepsB, timeStep);
        ephemeris.setMode(mode);

        // Modes 0, 1 and 7 use row layout 05; every other mode uses 06.
        if ((ephemeris.getMode() == 0)
            || (ephemeris.getMode() == 1)
            || (ephemeris.getMode() == 7))
            listAdapter.setResourceRow(R.layout.listview_row_05);
        else
            listAdapter.setResourceRow(R.layout.listview_row_06);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ephemeris = new Ephemeris(context);
        resourceListViewRow = R.layout.listview_row_05;

        setLandscapeIfNormalScreenSize();

        ephemeris.setObserver(observer);
        ephemeris.setAzimuthMode(azimuthMode);
        ephemeris.clearBodies();
        ephemeris.setMode(mode);
        // This default body set applies only when neither saved state nor intent extras exist.
        ephemeris.addBody(9);
        ephemeris.addBody(10);
        ephemeris.addBody(0);
        ephemeris.addBody(1);
        ephemeris.addBody(3);
        ephemeris.addBody(4);
        ephemeris.addBody(5);
        ephemeris.addBody(6);

        Bundle data = null;
        // Saved state takes precedence over intent extras, so a rotation keeps the user's latest
        // settings.
        if (savedInstanceState != null)
            data = savedInstanceState; // Take screen rotation, etc.
        else
            data = getIntent().getExtras(); // get data from previous activity

        if (data != null) {

            // These defaults (grouping 1, mode 0, 30 steps) differ from the field initializers.
            // They apply only when a bundle exists but lacks the key.
            grouping = data.getInt("grouping", 1);
            mode = data.getInt("mode", 0);
            ephemeris.clearBodies();
            boolean[] bodies = data.getBooleanArray("bodies");
            // The array is indexed by body number 0..10. If it is missing or has fewer than 11
            // entries, all eleven bodies are added.
            if ( (bodies != null) && (bodies.length >= 11) ) {
                for (int body = 0; body <= 10; body++)
                    if (bodies[body])
                        ephemeris.addBody(body);
            } else {
                for (int body = 0; body <= 10; body++)
                    ephemeris.addBody(body);
            }

            timeStep = data.getDouble("timeStep", 1.0);
            stepsA = data.getInt("stepsA", 30);
            stepsB = data.getInt("stepsB", 0);
        }

        calculate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ephemeris, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_settings:
                // Expanded groups are saved before the dialog, so they stay open after the
                // recalculation started by OK.
                saveExpandedGroupHeaders(); // to keep the expanded list elements unchanged
                final EphemerisSettingsDialog ephemerisSettingsDialog =
                        new EphemerisSettingsDialog(context, observer.getTimeZone());
                EphemerisSettingsDialog.EphemerisSettingsDialogOnClickListener
                        onClickListener = new
                        EphemerisSettingsDialog.EphemerisSettingsDialogOnClickListener()
                        {
                            @Override
                            public void onCancelButtonClick()
                            {
                                ephemerisSettingsDialog.dismiss();
                            }

                            @Override
                            public void onOKButtonClick()
                            {
                                // All settings are copied before calculate(). A changed start time
                                // moves the whole range, because initCalculation rebuilds the TCL
                                // from jd.
                                mode = ephemerisSettingsDialog.getMode();
                                stepsA = ephemerisSettingsDialog.getStepsA();
                                stepsB = ephemerisSettingsDialog.getStepsB();
                                timeStep = ephemerisSettingsDialog.getTimeStep();
                                jd.setJD(ephemerisSettingsDialog.getJD0());
                                grouping = ephemerisSettingsDialog.getGrouping();
                                ephemerisSettingsDialog.dismiss();
                                calculate();
                            }
                        };
                // The dialog is pre-filled with the current settings, so Cancel leaves everything
                // unchanged.
                ephemerisSettingsDialog.setOnClickListener(onClickListener);
                ephemerisSettingsDialog.setJD0(jd.getJD());
                ephemerisSettingsDialog.setMode(mode);
                ephemerisSettingsDialog.setStepsA(stepsA);
                ephemerisSettingsDialog.setStepsB(stepsB);
                ephemerisSettingsDialog.setTimeStep(timeStep);
                ephemerisSettingsDialog.setGrouping(grouping);
                ephemerisSettingsDialog.show();
                break;

            case R.id.action_group_by_body:
                grouping = 1;
                calculate();
                break;

            case R.id.action_group_by_time:
                grouping = 2;
                calculate();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (menu != null) {
            MenuItem groupingItem = menu.findItem(R.id.action_grouping);
            // Grouping is disabled for modes 8 and 9. This reads the field, not
            // ephemeris.getMode().
            groupingItem.setEnabled ( !(mode == 8) && !(mode == 9) );
        }

        return true;
    }

    /**
     * save the current settings into "data" to allow restoring during screen rotation, etc.
     *
     * @param data The Bundle data.
     */
    @Override
    protected void onSaveInstanceState(Bundle data) {
        super.onSaveInstanceState(data);
        // The mode is taken from the ephemeris, which matches the field after initCalculation.
        data.putInt("mode", ephemeris.getMode());
        data.putDouble("timeStep", timeStep);
        data.putInt("stepsA", stepsA);
        data.putInt("stepsB", stepsB);
        data.putInt("grouping", grouping);
        // The bodies never change on this screen, so those it was started with are kept.
        data.putBooleanArray("bodies", getIntent().getBooleanArrayExtra("bodies"));
     }

}
