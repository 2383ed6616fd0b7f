/*
 * Base screen for a chart view: onCreate takes the observer, azimuth mode, chart time (jd) and
 * real-time/real-location flags from the intent extras, or uses defaults when there are none. A
 * pre-draw listener tracks the chart view's measured size and calls InitChartBitmap whenever the
 * size changes. Touches go through an optional pinch detector and then a tap/swipe detector. A
 * single tap or any menu choice shows the hidden action bar, and a timer hides it again. Menu
 * items and the date/time dialogs change jd in place and then call Invalidate, so jd is the state
 * that drives redrawing.
 */
package de.zalnenex.livestarchart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewTreeObserver;
import android.view.WindowManager.LayoutParams;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;

import astronomy.JulianDay;
import astronomy.Observer;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ChartActivity extends Activity implements GestureDetector.OnGestureListener {
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; DATETIMEDLG_ID and
	 * TIMEDATEDLG_ID open each other through their neutral buttons.
	 */
	protected static final int DATEDLG_ID = 6;
	protected static final int TIMEDLG_ID = 7;
	protected static final int DATETIMEDLG_ID = 8;
	protected static final int TIMEDATEDLG_ID = 9;

	protected Context context;
	// /// Information about current observer standpoint and time:
	protected Observer observer;
	protected int azimuthMode;
	/**
	 * Chart time, changed in place by the menu actions and both dialog listeners; each change is
	 * followed by Invalidate.
	 */
	protected JulianDay jd;
	protected boolean realTimeMode;
	protected boolean realLocationMode;
	// / The chartWidth and chartHeight are always set from the actual chart
	// view size in the pre-draw listener:
	protected int chartWidth = 160;
	protected int chartHeight = 160;
	// ////////////////////////////////////////////
	// ////////////// pinch ///////////////////////
	// ////////////////////////////////////////////
	protected ScaleGestureDetector scaleGestureDetector = null;
	// ////////////////////////////////////////////
	// ////////////// swipes & taps ///////////////
	// ////////////////////////////////////////////
	protected ImageView chart;
	protected GestureDetector gestureDetector;
	/**
	 * When true, picking a date also sets the time to 00:00:00; when false, the three-argument
	 * jd.set is used instead.
	 */
	protected boolean midnightOnDateDlgChange = true;

	protected void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Called after every change to jd; the body here is empty, so a redraw happens only if a
	 * subclass overrides it.
	 */
	protected void Invalidate() {
		// abstract
	}

	/**
	 * Receives the chart view's new measured size from the pre-draw listener; the body here is
	 * empty.
	 */
	protected void InitChartBitmap(int chartWidth, int chartHeight) {
		// abstract
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);
		context = this;
		// Show the Up button in the action bar.
		setupActionBar();

		chart = (ImageView) findViewById(R.id.Chart);
		// this (hopefully) automatically creates a fullscreen activity:
		getActionBar().hide();
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		// try to get parameters from previous activity
		// such as start date/time and geographical location:

		Bundle extras = getIntent().getExtras();
		// we fall back to default values if no parameters are available
		if (extras != null) {
			// The LscUtils helpers read the standard parameter set; the two mode flags default to
			// false when their keys are missing.
			observer = LscUtils.readObserverFromStandardParameters(extras);
			azimuthMode = LscUtils.readAzimuthModeFromStandardParameters(extras);
			jd = LscUtils.readJDFromStandardParameters(extras);
			realTimeMode = extras.getBoolean("RealTimeMode", false);
			realLocationMode = extras
					.getBoolean("RealLocationMode", false);			
		} else {
			// default parameters
			observer = new Observer();
			azimuthMode = 0;
			jd = new JulianDay();
			realTimeMode = false;
			realLocationMode = false;
		}
		// //////////////////////////////////////////
		// ////////// gesture detectors /////////////
		// //////////////////////////////////////////
		// setup swipe and tap detector
		gestureDetector = new GestureDetector(this);
		//
		// a simple method for automatically resizing our
		// chart bitmaps and image controls after the size
		// of the chart element on our layout has changed:
		//
		ViewTreeObserver vto = chart.getViewTreeObserver();
		// Runs before every draw of the view tree; returning true lets the draw go ahead
		// unchanged.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				int w = chart.getMeasuredWidth();
				int h = chart.getMeasuredHeight();
				// Reacts only to a real, changed size. A zero size during layout is skipped. A
				// first measure of 1080x1600 differs from the 160x160 start values, so the bitmap
				// is rebuilt once; later frames of the same size do nothing.
				if ((w > 0) && (h > 0) && ((w != chartWidth) || (h != chartHeight))) {
					chartWidth = w;
					chartHeight = h;
					InitChartBitmap(chartWidth, chartHeight);
				}
				return true;
			}
		});
	}

	// Action bar handling
	private Timer dimtimer;

	/**
	 * Cancelling the previous timer makes each tap restart the full countdown, so an earlier timer
	 * cannot hide the bar too soon.
	 */
	protected void ShowActionBarAndStartTimer() {
		if (dimtimer != null) {
			dimtimer.cancel();
			dimtimer.purge();
		}
		getActionBar().show();
		dimtimer = new Timer();
		dimtimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the timer's own thread, and the action bar may only be
				// changed on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getActionBar().hide();
					}
				});
			}
		}, AUTO_HIDE_DELAY_MILLIS);

	}

	@Override
	protected void onDestroy() {
		// Cancels any pending hide so it cannot fire after the activity is gone.
		if (dimtimer != null) {
			dimtimer.cancel();
			dimtimer.purge();
			dimtimer = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult;
		// Any menu selection keeps the action bar visible for another AUTO_HIDE_DELAY_MILLIS.
		ShowActionBarAndStartTimer();
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			bResult = true;
			break;
		case R.id.action_setdate:
			showDialog(DATEDLG_ID);
			bResult = true;
			break;
		case R.id.action_setdatetime:
			showDialog(DATETIMEDLG_ID);
			bResult = true;
			break;
		case R.id.action_now:
			jd.Now();
			Invalidate();
			bResult = true;
			break;
		case R.id.action_today:
			jd.Today();
			Invalidate();
			bResult = true;
			break;
		case R.id.action_tomorrow:
			jd.Tomorrow();
			Invalidate();
			bResult = true;
			break;
		default:
			bResult = super.onOptionsItemSelected(item);
		}
		return bResult;
	}

	// Date/Time dialog-handling
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, the same convention as Calendar.MONTH, which
			// onCreateDialog passes to the picker.
			if (midnightOnDateDlgChange)
				jd.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
			else
				jd.set(year, monthOfYear, dayOfMonth);
			Invalidate();
		}
	};
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Keeps jd's current date, replaces hour and minute, and sets seconds to zero. Picking
			// 21:30 gives that same day at 21:30:00.
			jd.set(jd.get(Calendar.YEAR), jd.get(Calendar.MONTH),
					jd.get(Calendar.DATE), hourOfDay, minute, 0);
			Invalidate();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		TimePickerDialog t;
		DatePickerDialog dp;
		// Start the current ChartTime on the dialog:
		int year = jd.get(Calendar.YEAR);
		int month = jd.get(Calendar.MONTH);
		int day = jd.get(Calendar.DATE);
		int hour = jd.get(Calendar.HOUR_OF_DAY);
		int minute = jd.get(Calendar.MINUTE);

		switch (id) {
		case DATEDLG_ID:
			dp = new DatePickerDialog(this, mDateSetListener, year, month, day);
			d = dp;
			// Don't dim the chart behind the dialog:
			d.getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
			break;
		case DATETIMEDLG_ID:
			dp = new DatePickerDialog(this, mDateSetListener, year, month, day);
			d = dp;
			d.getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
			// The "time" button first commits the picked date through the normal date listener.
			// The time dialog's listener reads year, month and day back from jd, so without this
			// commit the date picked here would be lost.
			dp.setButton(DatePickerDialog.BUTTON_NEUTRAL, this.getString(R.string.time),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int btn) {
							DatePicker picker = ((DatePickerDialog) dlg).getDatePicker();
							mDateSetListener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
							showDialog(TIMEDATEDLG_ID);
						}
					});
			break;
		case TIMEDATEDLG_ID:
			// The final true argument selects 24-hour display.
			t = new TimePickerDialog(this, mTimeSetListener, hour, minute, true);
			d = t;
			d.getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
			// The "date" button returns to the date dialog and drops the time picked here.
			t.setButton(TimePickerDialog.BUTTON_NEUTRAL, this.getString(R.string.date),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int btn) {
							showDialog(DATETIMEDLG_ID);
						}
					});
			break;
		case TIMEDLG_ID:
			t = new TimePickerDialog(this, mTimeSetListener, hour, minute, true);
			d = t;
			d.getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
			break;
		}
		// Returns null for an id that matches no case.
		return d;
	}

	//
	// Swipe and tap gesture handling:
	//
	private static final int AUTO_HIDE_DELAY_MILLIS = 10000;

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Returning false leaves scroll movements unhandled.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A single tap is the only gesture that reacts; it reveals the action bar.
		ShowActionBarAndStartTimer();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Without a pinch detector, every event goes straight to the tap/swipe detector. When one
		// is set, it sees each event first.
		if (scaleGestureDetector == null) {
			gestureDetector.onTouchEvent(me);
		} else {
			scaleGestureDetector.onTouchEvent(me);
			// swipes and taps are only passed to the
			// gestureDetector while no pinch gesture
			// is in progress:
			if (!scaleGestureDetector.isInProgress()) {
				gestureDetector.onTouchEvent(me);
			}
		}
		// Every touch event is reported as consumed, whichever detector handled it.
		return true;
	}

}
