/*
 * Shows a satellites chart and keeps it in step with jd, the observer and the user's input. Every
 * redraw goes through Invalidate, which hands the observer and jd to the SatellitesChart and puts
 * its bitmap into chart. Pinch, scroll, menu choices, a returned event time and a ten-second timer
 * all end there. onCreate restores the chart settings from the saved state or the starting intent.
 * onStart then reads the mirror and scale settings again from shared preferences, and onPause
 * writes them back, so for those three values the preferences override the bundle.
 */
package de.zalnenex.livestarchart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.Timer;
import java.util.TimerTask;

public class SatellitesActivity extends ChartActivity {
	private SatellitesChart satellitesChart;
	/**
	 * Stays null until onCreateOptionsMenu runs, so every use of it checks for null first.
	 * onCreate calls setRealTimeMode before any menu exists.
	 */
	private Menu menu=null;
	private boolean realTimeMode=false;
	/**
	 * Timer period in milliseconds, used by startTimer.
	 */
	private final int TIMER_REFRESHRATE=10000;
	/**
	 * Request code for SatelliteEventsActivity; onActivityResult reacts only to this value.
	 */
	private final int RQ_SATELLITEEVENT=21;
	private Timer timer;
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// A factor below 1 (fingers moving together) lengthens the range and a factor above 1
			// shortens it, each about 2% more than the raw factor. For example, factor 0.5 divides
			// by 0.49, so 2.0 becomes about 4.08; factor 2 divides by 2.04, so 2.0 becomes about
			// 0.98.
			if (detector.getScaleFactor()<1) {
				satellitesChart.setTimeRange(satellitesChart.getTimeRange()/(0.98*detector.getScaleFactor()));
			}
			else {
				satellitesChart.setTimeRange(satellitesChart.getTimeRange()/(1.02*detector.getScaleFactor()));
			}
			Invalidate();
			return true;
		}
	}

	/**
	 * Turning real-time mode on also calls jd.Now() before redrawing. The menu check mark is
	 * updated only once the menu exists.
	 */
	public void setRealTimeMode(boolean value) {
		realTimeMode=value;
		if (value) jd.Now();
		if (menu!=null) menu.findItem(R.id.action_realtime).setChecked(value);
		Invalidate();
	}
	
	public boolean isRealTimeMode() {
		return realTimeMode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    scaleGestureDetector=new ScaleGestureDetector(context,new SatellitesActivity.ScaleListener());		
		satellitesChart=new SatellitesChart(this);
		setTitle(getString(R.string.satellites));
		// A saved state from recreation takes precedence over the intent extras. When both are
		// null, the chart keeps its own defaults.
		Bundle b=(savedInstanceState != null)?savedInstanceState:getIntent().getExtras();
		if (b!=null) {
			jd.setJD(b.getDouble("JD",2451545.0));
			// A bundle without this key starts in real-time mode.
			setRealTimeMode(b.getBoolean("RealTimeMode",true));
			satellitesChart.setTimeRange(b.getDouble("TimeRange",2.0));
			satellitesChart.setMode(b.getInt("Mode",0));
			satellitesChart.setScaleMode(b.getInt("ScaleMode",0));
			satellitesChart.setMirrorNS(b.getBoolean("MirrorNS",false));
			satellitesChart.setMirrorEW(b.getBoolean("MirrorEW",false));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu=menu;
		getMenuInflater().inflate(R.menu.satellites, menu);
		menu.findItem(R.id.action_realtime).setCheckable(true);
		menu.findItem(R.id.action_satellites_inverseNS).setCheckable(true);
		menu.findItem(R.id.action_satellites_inverseEW).setCheckable(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home: NavUtils.navigateUpFromSameTask(this); break;
		case R.id.action_setdate: showDialog(6); break;
		case R.id.action_now: {jd.Now(); Invalidate();} break;
		case R.id.action_realtime: setRealTimeMode(!isRealTimeMode()); break;
		// Each zoom step divides or multiplies the time range by 1.5, so 2.0 becomes about 1.33 on
		// zoom in and 3.0 on zoom out.
		case R.id.action_zoomin: {ShowActionBarAndStartTimer(); satellitesChart.setTimeRange(satellitesChart.getTimeRange()/1.5);Invalidate();} break;
		case R.id.action_zoomout: {ShowActionBarAndStartTimer(); satellitesChart.setTimeRange(satellitesChart.getTimeRange()*1.5);Invalidate();} break;
		case R.id.action_satellites_chart_type: {
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.satellites_chart_type));
			builder.setItems(R.array.satelliteMode, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The list index of the chosen item becomes the mode number unchanged; any
					// other index changes nothing but still redraws.
					switch(which) {
						case 0: satellitesChart.setMode(0); break;
						case 1: satellitesChart.setMode(1); break;
						case 2: satellitesChart.setMode(2); break;
						case 3: satellitesChart.setMode(3); break;
					}
					Invalidate();
				}
			});
			builder.show();
		}
		break;
		case R.id.action_satellites_scale_mode: {
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.satellites_scale_mode));
			builder.setItems(R.array.satelliteScaleMode, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which) {
						case 0: satellitesChart.setScaleMode(0); break;
						case 1: satellitesChart.setScaleMode(1); break;
					}
					Invalidate();
				}
			});
			builder.show();
		}
		break;
		case R.id.action_satellites_inverseNS: satellitesChart.setMirrorNS(!satellitesChart.isMirrorNS()); Invalidate(); break;
		case R.id.action_satellites_inverseEW: satellitesChart.setMirrorEW(!satellitesChart.isMirrorEW()); Invalidate(); break;
		case R.id.action_satellites_events: {
			Intent i=new Intent(this,SatelliteEventsActivity.class);
			Bundle b=LscUtils.getStandardParameters(observer,azimuthMode,jd.getJD());
			// The event search window starts at the chart's current UT and ends 14 units later, in
			// the same units as getUT.
			b.putDouble("jdStart",satellitesChart.getUT());
			b.putDouble("jdEnd",satellitesChart.getUT()+14);
			b.putInt("grouping",-1);
			// Mode 0 sends id 4 to the events screen; every other mode sends id 5.
			if (satellitesChart.getMode()==0)
				b.putInt("id",4);
			else
				b.putInt("id",5);
			i.putExtras(b);
			startActivityForResult(i,RQ_SATELLITEEVENT);
		}
		break;
		default: return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result moves the chart. If the result has no JD extra, jd keeps its current
		// value.
		if (requestCode==RQ_SATELLITEEVENT) {
			if (resultCode==RESULT_OK) {
				jd.setJD(data.getDoubleExtra("JD",jd.getJD()));
				Invalidate();
			}
		}
	}
	

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		// Sets the field directly instead of calling setRealTimeMode. This avoids jd.Now() and a
		// full Invalidate; the bitmap is refreshed at the end of this method instead.
		realTimeMode=false;
		if (menu!=null) menu.findItem(R.id.action_realtime).setChecked(false);
		// Only vertical distance moves the chart in time. The float is truncated to whole pixels,
		// so moves smaller than one pixel do nothing.
		if (distanceY>0) satellitesChart.moveUp((int)distanceY);
		if (distanceY<0) satellitesChart.moveDown((int)-distanceY);
		// Copies the scrolled time back into jd so that the next Invalidate or timer tick keeps it
		// instead of jumping back.
		jd.setJD(satellitesChart.getUT());
		chart.setImageBitmap(satellitesChart.getChart());
		return false;
	}

	@Override
	protected void InitChartBitmap(int chartWidth, int chartHeight) {
		satellitesChart.InitChartBitmap(chartWidth,chartHeight);
		Invalidate();
	}

	@Override
	protected void Invalidate() {
		// Observer and time are pushed into the chart before each render, so changes made
		// elsewhere to observer or jd appear on the next call.
		satellitesChart.setObserver(observer);
		satellitesChart.setUT(jd.getJD());
		chart.setImageBitmap(satellitesChart.getChart());		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Settings are saved and the timer is stopped here, and onResume restarts it, so no
		// refresh runs while the screen is in the background.
		saveSettings();
		stopTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startTimer();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs after onCreate, so the stored mirror and scale settings replace those restored from
		// the bundle.
		readSettings();
		Invalidate();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    // The time is taken from the chart rather than from jd, so a scrolled position survives
	    // recreation.
	    outState.putDouble("JD",satellitesChart.getUT());
	    outState.putBoolean("RealTimeMode",isRealTimeMode());
	    outState.putDouble("TimeRange",satellitesChart.getTimeRange());
	    outState.putInt("Mode",satellitesChart.getMode());
	    outState.putInt("ScaleMode",satellitesChart.getScaleMode());
	    outState.putBoolean("MirrorNS",satellitesChart.isMirrorNS());
	    outState.putBoolean("MirrorEW",satellitesChart.isMirrorEW());
	}

	private void stopTimer() {
		if (timer!=null) {
			// A cancelled Timer cannot be scheduled again, which is why startTimer always creates
			// a new one.
			timer.cancel(); 
			timer.purge();
		}		
	}

	private void startTimer() {
		// Cancels any earlier timer first so that only one refresh loop runs at a time.
		stopTimer();
		timer=new Timer();
		// The first tick runs immediately, then one every TIMER_REFRESHRATE milliseconds.
		timer.scheduleAtFixedRate(
			new TimerTask() {
			   public void run() {
			     // The TimerTask runs on the Timer's own thread, so the redraw is posted to the UI
			     // thread, where views may be changed.
			     runOnUiThread(
			        new Runnable() {
			           public void run() {
			        	   // In real-time mode each tick calls jd.Now(). Otherwise jd is set from
			        	   // the chart's UT, so the displayed time stays where it is.
			        	   if (isRealTimeMode()) jd.Now(); else jd.setJD(satellitesChart.getUT());
			        	   Invalidate();
			           }
			        }
			      );
			   }
			}, 0, TIMER_REFRESHRATE
		);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menu!=null) {
			// Re-syncs the check marks each time the menu opens, because settings can change
			// without the menu being updated.
			menu.findItem(R.id.action_realtime).setChecked(realTimeMode);
			menu.findItem(R.id.action_satellites_inverseNS).setChecked(satellitesChart.isMirrorNS());
			menu.findItem(R.id.action_satellites_inverseEW).setChecked(satellitesChart.isMirrorEW());
		}
		return true;
	}
	

	private void saveSettings() {
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("satellitesMirrorNS",satellitesChart.isMirrorNS());
		editor.putBoolean("satellitesMirrorEW",satellitesChart.isMirrorEW());
		// The scale mode is stored as a string and parsed back by readIntFromPrefs.
		editor.putString("satellitesScaleMode",Integer.toString(satellitesChart.getScaleMode()));
		// commit writes synchronously before onPause returns.
		editor.commit();
	}

	/**
	 * Parses an integer kept as a string preference. For example, "1" gives 1, while a missing key
	 * or text such as "x" gives defaultValue.
	 */
	private int readIntFromPrefs(SharedPreferences sp,String name,int defaultValue) {
		int retVal=defaultValue;
		try {
			retVal=Integer.parseInt(sp.getString(name,Integer.toString(retVal)));
		}
		catch(NumberFormatException e) {}
		return retVal;
	}

	private void readSettings() {
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(this);
		satellitesChart.setMirrorNS(sp.getBoolean("satellitesMirrorNS",false));
		satellitesChart.setMirrorEW(sp.getBoolean("satellitesMirrorEW",false));
		satellitesChart.setScaleMode(readIntFromPrefs(sp,"satellitesScaleMode",0));
	}

}
