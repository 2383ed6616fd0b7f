/*
 * Base activity that shows computed astronomical results as an expandable list of named groups of
 * rows. onCreate restores the observer, azimuth mode, Julian day and names of expanded groups from
 * saved state or launch extras, and onResume starts a CalculationTask through calculate(). The
 * task builds a fresh adapter and empty data in onPreExecute and runs the doCalculation hook on a
 * worker thread to fill listDataHeader and listDataChild. In onPostExecute it hands that data to
 * the adapter and re-expands saved groups, with initCalculation and exitCalculation as hooks
 * around the run. Date and time dialogs change jd and rerun the calculation, and helper methods
 * build parameter bundles and action bar subtitles.
 */
package de.zalnenex.livestarchart;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import astronomy.JulianDay;
import astronomy.Observer;
import astronomy.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ListActivity extends Activity 
{
	protected Observer observer = new Observer();
	/**
	 * Passed through and saved with the standard parameters; 1 is kept when no arguments arrive.
	 */
	protected int azimuthMode = 1;
	protected Context context = null;
	protected JulianDay jd = new JulianDay();
	/**
	 * onCreate passes this to setContentView, so any other layout must be assigned before onCreate
	 * runs.
	 */
	protected int resourceLayout =  R.layout.activity_list;
	
	protected List<String> listDataHeader;   // header titles
	/**
	 * Keyed by header text, so each group's rows are found through listDataHeader's entry at the
	 * group position.
	 */
	protected HashMap<String, List<RowDataItem>> listDataChild; // row data list
	/**
	 * Stores header texts rather than positions, so a recalculation that reorders groups still
	 * reopens the same ones.
	 */
	protected ArrayList<String> expandedGroupHeaders;
	protected int resourceListViewHeader;
	protected int resourceListViewRow;
	
	protected ExpandableListAdapter listAdapter;
	protected ExpandableListView expListView;
	protected CalculationTask task;
	/**
	 * Both flags are reset to false at the start of each run; getTimeZoneInfoString chooses the
	 * zone names from them.
	 */
	protected boolean hasStandardTime;
	protected boolean hasSummerTime;
	protected ProgressBar progressBar;
	protected TextView leftTextView;
	protected TextView rightTextView;
	protected TextView messageTextView;
	/**
	 * True between onResume and onPause; CalculationTask.onCancelled checks it to decide whether
	 * to restart.
	 */
	private boolean resumed;

	
    protected void calculate()
	{
	    // A new task starts only when none exists or the last one has finished; calls made while a
	    // task is pending or running are ignored.
	    if (task == null)
	    {
	        task = new CalculationTask();
	        task.execute();
	    }
	    else if (task.getStatus()==CalculationTask.Status.FINISHED)
	    {
	        task = new CalculationTask();
	        task.execute();
	    }
	}

    protected void doCalculation()
    {
    	// do nothing here, overwrite when needed
    }
    
    protected void exitCalculation()
    {
    	// do nothing here, overwrite when needed
    }
    
    protected Bundle getEphemerisParameters(double ut, int mode, int stepsA, int stepsB, double timeStep, int grouping)
    {
 	    // Starts from the standard observer, azimuth mode and time parameters and adds the keys
 	    // below.
 	    Bundle parameters = LscUtils.getStandardParameters(observer, azimuthMode, ut);
 	    parameters.putInt("mode", mode);
 	    parameters.putDouble("timeStep",timeStep);
 	    parameters.putInt("stepsA",stepsA);
 	    parameters.putInt("stepsB",stepsB);
 	    parameters.putInt("grouping", grouping);
 	    return parameters;
    }
    
    protected ArrayList<String> getHeaderList(String ... headers)
    {
    	// Keeps the order given; calling with no arguments returns an empty list.
    	ArrayList<String> res = new ArrayList<String>();
    	for (String header : headers)
    	{
    		res.add(header);
    	}
    	return res;
    }
    
    protected Bundle getLunarViewParameters(double ut, int mode)
    {
 	    Bundle parameters = LscUtils.getStandardParameters(observer, azimuthMode, ut);
 	    parameters.putInt("ID", 10); // hard coded ID
 	    parameters.putInt("mode", mode);
 	    return parameters;
    }
    
    protected Bundle getOrbitDiagramParameters(double ut, int id, String title)
    {
	    Bundle parameters = LscUtils.getStandardParameters(observer, azimuthMode, ut);
	    parameters.putInt("ID", id);
	    parameters.putString("Title",title);
	    parameters.putBoolean("RealTimeMode", false);
	    return parameters;
    }
    
    protected Bundle getStarChartParameters(double ut, int centerToObject)
    {
		Bundle parameters = LscUtils.getStandardParameters(observer, azimuthMode, ut);
		// The numeric object id is turned into a name with util.getObjectName, after which the
		// keys match those of the String overload below.
		parameters.putString("centerToObject", util.getObjectName(centerToObject));
		parameters.putBoolean("realTimeMode", false);
		parameters.putInt("orientationMode", 1);
		return parameters;
    }
	
    protected Bundle getStarChartParameters(double ut, String centerToObject)
    {
		Bundle parameters = LscUtils.getStandardParameters(observer, azimuthMode, ut);
		parameters.putString("centerToObject", centerToObject);
		parameters.putBoolean("realTimeMode", false);
		parameters.putInt("orientationMode", 1);
		return parameters;
    }
    
    protected String getTimeZoneInfoString()
    {
    	// Names come from Locale.US. With neither flag set or only standard time, the standard
    	// short name is used. With only summer time, the daylight name is used, and with both, the
    	// two are joined by a slash.
    	String tzi = observer.getTimeZone().getDisplayName(false, TimeZone.SHORT, Locale.US);
        if (!hasStandardTime && hasSummerTime)
        {
			tzi = observer.getTimeZone().getDisplayName(true, TimeZone.SHORT, Locale.US);
        }
        if (hasStandardTime && hasSummerTime)
        {
			tzi = observer.getTimeZone().getDisplayName(false, TimeZone.SHORT, Locale.US) + "/" +
			        observer.getTimeZone().getDisplayName(true, TimeZone.SHORT, Locale.US);
        }
        return tzi;
    }
    
    protected void initCalculation()
    {
    	// do nothing here, overwrite when needed
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(resourceLayout);
	    setupActionBar();

        // get from layout-specific id
        expListView = (ExpandableListView) findViewById(R.id.explistview);
     
        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
     
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {

                // get row data
            	RowDataItem item = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
            	
            	// execute action
            	if (item != null)
            	{
                	item.executeAction(context);
            	}
             
                return true;
            }
        });
        
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        
        leftTextView = (TextView)findViewById(R.id.tvLeft);
        leftTextView.setText("");
        
        rightTextView = (TextView)findViewById(R.id.tvRight);
        rightTextView.setText("");
        
        messageTextView = (TextView)findViewById(R.id.tvMessage);
        messageTextView.setText("");
        
        // These are the default row and header layouts; onPreExecute reads them at each run, so
        // changing them later takes effect at the next calculation.
        resourceListViewHeader = R.layout.listview_simple_header;
        resourceListViewRow = R.layout.listview_row_05;

        Bundle args;
        // Saved state takes precedence over launch extras, so after a rotation the date the user
        // chose is kept instead of the launch date. With neither, the field defaults stay and
        // expandedGroupHeaders stays null.
        if(savedInstanceState != null)
    	{
			args = savedInstanceState;
    	}else{
    		args=getIntent().getExtras();
    	}
    		
    	if (args != null)
    	{
    		this.observer = LscUtils.readObserverFromStandardParameters(args);
    		this.azimuthMode = LscUtils.readAzimuthModeFromStandardParameters(args);
    		this.jd = LscUtils.readJDFromStandardParameters(args);
    		this.expandedGroupHeaders = args.getStringArrayList("expandedGroupHeaders");
    		if (this.expandedGroupHeaders == null)
    		{
    			this.expandedGroupHeaders = new ArrayList<String>();
    		}
    	}
	}
	
	protected static final int DATEDLG_ID = 6;
	protected static final int TIMEDLG_ID = 7;
	protected static final int DATETIMEDLG_ID = 8;
	protected static final int TIMEDATEDLG_ID = 9;
	protected static final int TIMERANGEDLG_ID = 10;
	protected static final int TYPESELECTDLG_ID = 11;
	protected static final int EVENTSSELECTDLG_ID = 12;
	protected static final int VISIBILITYPARAMETERSDLG_ID = 13;

	private DatePickerDialog.OnDateSetListener mDateSetListener =
	new DatePickerDialog.OnDateSetListener() {
	    public void onDateSet(DatePicker view, int year, 
	                          int monthOfYear, int dayOfMonth) {
	    	// Months are 0-based here, as in Calendar, which onCreateDialog also uses for the
	    	// initial picker values.
	    	jd.set(year, monthOfYear, dayOfMonth);
	    	calculate();
	    }
	};
	
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
	new TimePickerDialog.OnTimeSetListener() {
		
	    @Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	    	// Year, month and day are read back from jd so only hour and minute change, with 0
	    	// passed as the last field.
	    	jd.set(jd.get(Calendar.YEAR), jd.get(Calendar.MONTH), jd.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, 0);
	    	calculate();
	    }
	};

	/**
	 * Shows various type of data editor dialogs.
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    DatePickerDialog ddlg;
	    TimePickerDialog tdlg;
	    Dialog dlg = null;
	    
	    // Initial picker values come from jd. Managed dialogs are created once per id and then
	    // reused, so later openings keep these first values.
	    int year = jd.get(Calendar.YEAR);
	    int monthOfYear = jd.get(Calendar.MONTH);
	    int dayOfMonth = jd.get(Calendar.DAY_OF_MONTH);
	    int hourOfDay = jd.get(Calendar.HOUR_OF_DAY);
	    int minute = jd.get(Calendar.MINUTE);
	    
	    switch (id) {
	    
	    case DATEDLG_ID:
	        // open date selection dialog
	        ddlg = new DatePickerDialog(this, mDateSetListener, year, monthOfYear, dayOfMonth);
	        ddlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	        dlg=ddlg;
	        break;
	        
	    case DATETIMEDLG_ID:
	        // open date selection dialog
	        ddlg = new DatePickerDialog(this, mDateSetListener, year, monthOfYear, dayOfMonth);
	        ddlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	        // The neutral button copies the picked date into jd without calling mDateSetListener,
	        // so no calculation runs yet. It then opens the time dialog, whose OK triggers the
	        // calculation.
	        ddlg.setButton(Dialog.BUTTON_NEUTRAL,
	        		getString(R.string.time),
	      		      new DialogInterface.OnClickListener() {
	      		          public void onClick(DialogInterface dialog, int which) {
	      		            DatePicker dp = ((DatePickerDialog) dialog).getDatePicker();
	      		            jd.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
	      		            showDialog(TIMEDATEDLG_ID);
	      		          }
	      		      });
	        dlg=ddlg;
	        break;
	        
	    case TIMEDLG_ID:
	        // open time selection dialog
	        tdlg = new TimePickerDialog(this, mTimeSetListener, hourOfDay, minute, true);
	        tdlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	        dlg=tdlg;
	        break;
	        
	    case TIMEDATEDLG_ID:
	        // open time selection dialog
	        tdlg = new TimePickerDialog(this, mTimeSetListener, hourOfDay, minute, true);
	        tdlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	        tdlg.setButton(Dialog.BUTTON_NEUTRAL,
	        		getString(R.string.date),
	      		      new DialogInterface.OnClickListener() {
	      		          // Returns to the date dialog without storing the time currently shown in
	      		          // the picker.
	      		          public void onClick(DialogInterface dialog, int which) {
	      		            showDialog(DATETIMEDLG_ID);
	      		          }
	      		      });
	        dlg=tdlg;
	        break;
	    }
	    // Ids with no case here, such as TIMERANGEDLG_ID, return null.
	    return dlg;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
	    	// The up arrow enabled in setupActionBar arrives here.
	    	NavUtils.navigateUpFromSameTask(this);
	    	break;
	    	
		case R.id.action_expand_all:	
	        // The group count comes from the adapter built by the last run.
	        for (int i=0; i < listAdapter.getGroupCount(); i++) {
	        	expListView.expandGroup(i);
	        } 
	        break;
	        
		case R.id.action_collapse_all:
	        for(int i=0; i < listAdapter.getGroupCount(); i++) {
	        	expListView.collapseGroup(i);
	        } 
	    	break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the same keys that onCreate reads back, with jd stored as its Julian day number.
		LscUtils.saveStandardParameters(outState, this.observer, this.azimuthMode, this.jd.getJD());
		this.saveExpandedGroupHeaders();
		outState.putStringArrayList("expandedGroupHeaders", this.expandedGroupHeaders);
	}

	protected void saveExpandedGroupHeaders()
	{
		// Rebuilt from scratch each time; when there is no adapter yet, the list stays empty.
		this.expandedGroupHeaders = new ArrayList<String>();
		if (this.listAdapter != null)
		{
	        for(int i=0; i < this.listAdapter.getGroupCount(); i++) {
	        	if (this.expListView.isGroupExpanded(i))
	        	{
	        		this.expandedGroupHeaders.add(this.listDataHeader.get(i));
	        	}
	        } 
		}
	}
	
	protected boolean setLandscapeIfNormalScreenSize()
	{
		boolean landscape = false;
		
	    // use screen orientation landscape in case of small or normal screen size
		int screenLayout = this.context.getResources().getConfiguration().screenLayout;
        // Keeps only the size bits of screenLayout, so the size can be compared regardless of the
        // other flags.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL ||
       	    screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL)
        {
       	    // Small and normal screens are forced to landscape; the return value tells callers
       	    // whether that happened.
       	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
       	    landscape = true;
        }
        
        return landscape;
	}
	
	protected void setDateAsSubtitle(double jd, boolean addTimeZoneInfo)
	{
		// initialize JulianDay instance
		JulianDay jd0 = new JulianDay(this.jd.getTimeZone());
		jd0.setJD(jd);        
        if (addTimeZoneInfo)
        {
        	getActionBar().setSubtitle(jd0.getAsDateStr() + " " + getTimeZoneInfoString());
        }
        else
        {
        	getActionBar().setSubtitle(jd0.getAsDateStr());
        }
	}
	
	protected void setDateTimeAsSubtitle(double jd, boolean addTimeZoneInfo)
	{
		// initialize JulianDay instance
		JulianDay jd0 = new JulianDay(this.jd.getTimeZone());
		jd0.setJD(jd);
        if (addTimeZoneInfo)
        {
        	// add time zone info to string, e.g. CET/CEST
            getActionBar().setSubtitle(jd0.getAsStr(false,true)+" " + getTimeZoneInfoString());
        }
        else
        {
            getActionBar().setSubtitle(jd0.getAsStr(false,true));
        }
	}
	
	protected void setTimeRangeDateAsSubtitle(double jd_start, double jd_end, boolean addTimeZoneInfo)
	{
		// initialize JulianDay instances
		JulianDay jd0 = new JulianDay(this.jd.getTimeZone());
		jd0.setJD(jd_start);
		String s0 = jd0.getAsDateStr();
		JulianDay jd1 = new JulianDay(this.jd.getTimeZone());
		jd1.setJD(jd_end);
		String s1 = jd1.getAsDateStr();
		// Start and end are compared by their formatted dates: the same day gives one date,
		// otherwise the subtitle reads "start .. end".
		if (s0.equals(s1))
		{
	        if (addTimeZoneInfo)
	        {
	        	// add time zone info to string, e.g. CET/CEST
	        	getActionBar().setSubtitle(String.format("%s, %s",jd0.getAsDateStr(),getTimeZoneInfoString()));
	        }
	        else
	        {
	           getActionBar().setSubtitle(String.format("%s",jd0.getAsDateStr()));
	        }
		}
		else // time range
		{
	        if (addTimeZoneInfo)
	        {
	           // add time zone info to string, e.g. CET/CEST
	           getActionBar().setSubtitle(String.format("%s .. %s, %s",jd0.getAsDateStr(),jd1.getAsDateStr(),getTimeZoneInfoString()));
	        }
	        else
	        {
	           getActionBar().setSubtitle(String.format("%s .. %s",jd0.getAsDateStr(),jd1.getAsDateStr()));
	        }
		}
	}
	
	protected void setTimeRangeDateTimeAsSubtitle(double jd_start, double jd_end, boolean addTimeZoneInfo)
	{
		// initialize JulianDay instances
		JulianDay jd0 = new JulianDay(this.jd.getTimeZone());
		jd0.setJD(jd_start);
		String s0 = jd0.getAsDateStr();
		JulianDay jd1 = new JulianDay(this.jd.getTimeZone());
		jd1.setJD(jd_end);
		String s1 = jd1.getAsDateStr();
		// On a single day only the start date and time are shown; the end time does not appear.
		if (s0.equals(s1))
		{
	        if (addTimeZoneInfo)
	        {
	        	// add time zone info to string, e.g. CET/CEST
	        	getActionBar().setSubtitle(String.format("%s, %s",jd0.getAsStr(false, true),getTimeZoneInfoString()));
	        }
	        else
	        {
	           getActionBar().setSubtitle(String.format("%s",jd0.getAsStr(false, true)));
	        }
		}
		else // time range
		{
	        if (addTimeZoneInfo)
	        {
	           // add time zone info to string, e.g. CET/CEST
	           getActionBar().setSubtitle(String.format("%s .. %s, %s",jd0.getAsStr(false,true),jd1.getAsStr(false,true),getTimeZoneInfoString()));
	        }
	        else
	        {
	           getActionBar().setSubtitle(String.format("%s .. %s",jd0.getAsStr(false,true),jd1.getAsStr(false,true)));
	        }
		}
	}
	
	protected void setTimeRangeYearAsSubtitle(int year_start,int year_end,boolean addTimeZoneInfo)
	{
		// Equal years give a single number; otherwise, for example, year_start 1 and year_end 3
		// give "1 .. 3", each form optionally followed by the time zone names.
		if (year_start == year_end)
		{
	        if (addTimeZoneInfo)
	        {
	            // add time zone info to string, e.g. CET/CEST
	        	getActionBar().setSubtitle(String.format("%d, %s",year_start,getTimeZoneInfoString()));
	        }
	        else
	        {
	           getActionBar().setSubtitle(String.format("%d",year_start));
	        }
		}
		else // time range
		{
	        if (addTimeZoneInfo)
	        {
	            // add time zone info to string, e.g. CET/CEST
	           getActionBar().setSubtitle(String.format("%d .. %d, %s",year_start,year_end,getTimeZoneInfoString()));
	        }
	        else
	        {
	           getActionBar().setSubtitle(String.format("%d .. %d",year_start,year_end));
	        }
		}
	}
	
	protected void setupActionBar() 
	{
        ActionBar ab;
        
        ab = getActionBar();
        // Shows the title, hides the icon and enables the up arrow, which onOptionsItemSelected
        // handles as android.R.id.home.
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
	    super.onPause();
	    // Cleared before cancelling so that onCancelled does not restart the task.
	    resumed = false;
	    // cancel calculation
	    if ((task!=null) && (task.getStatus()==CalculationTask.Status.RUNNING))
	    {
	        // cancel(true) also interrupts the worker thread; a cancelled task gets onCancelled on
	        // the UI thread instead of onPostExecute.
	        task.cancel(true);
	    }
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	    calculate();
	}
	
	protected class CalculationTask extends AsyncTask<Integer, Void, Integer>
	{
		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			// Runs off the UI thread, so doCalculation overrides fill the data lists rather than
			// touch views; the returned 0 is not used.
			doCalculation();
			return 0;
		}

		@Override
		protected void onCancelled() {
			// A run requested while this one was still stopping is started now.
			if (resumed && task == this)
			{
				// This task's status is still RUNNING while onCancelled runs, so calculate() would
				// ignore the request unless task is cleared first. The task == this check skips
				// tasks that have already been replaced.
				task = null;
				calculate();
			}
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Integer result) {
			progressBar.setVisibility(View.INVISIBLE);
		    expListView.setVisibility(View.VISIBLE);
		    
		    // add header and rows to listadapter
            listAdapter.setListDataHeader(listDataHeader);
		    // The lists filled during doCalculation replace the empty ones the adapter received in
		    // onPreExecute.
		    listAdapter.setListDataChild(listDataChild);

		    // set listAdapter in expandable list view
		    expListView.setAdapter(listAdapter);
		    
		    // expand all expanded groups from last rotation
            if (expandedGroupHeaders != null)
            {
    	        for(String header : expandedGroupHeaders) {
    	        	// Saved headers missing from the new data are skipped; if header texts are
    	        	// duplicated, indexOf picks the first.
    	        	if (listDataHeader.indexOf(header)>=0)
    	        	{
    	        		expListView.expandGroup(listDataHeader.indexOf(header));
    	        	}
    	        } 
            }
            
            exitCalculation();
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			hasStandardTime = false;
			hasSummerTime = false;
			
			// prepare data for expandable listview
			// init listadapter

            listAdapter = new ExpandableListAdapter(context);
            listAdapter.setResourceHeader(resourceListViewHeader);
            listAdapter.setResourceRow(resourceListViewRow);
            listDataChild = new HashMap<String, List<RowDataItem>>();
            listDataHeader = new ArrayList<String>();
            
            // The adapter receives this empty pair, and fresh collections are then created for
            // doCalculation to fill. The worker thread therefore writes into collections the
            // adapter does not hold until onPostExecute.
            listAdapter.setListDataHeader(listDataHeader);
		    listAdapter.setListDataChild(listDataChild);
			
			// init listdata
            listDataChild = new HashMap<String, List<RowDataItem>>();
            listDataHeader = new ArrayList<String>();
            
            // set progressbar visible and listview invisible during calculation
            expListView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            
            // Called last, once the new empty lists exist, so the hook can see or prefill them
            // before the worker starts.
            initCalculation();
		}

	}
}
