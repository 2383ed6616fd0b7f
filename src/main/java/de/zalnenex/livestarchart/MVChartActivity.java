/*
 * Hosts an MVChart and redraws it through Invalidate, which first copies the activity's current JD
 * into the chart as its window centre. It restores settings from the saved state or the intent
 * extras under the same keys that onSaveInstanceState writes. Menu choices and vertical scrolling
 * change chart settings and then redraw.
 */
package de.zalnenex.livestarchart;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

public class MVChartActivity extends ChartActivity {
	private MVChart mvchart;
	
	@Override
	protected void InitChartBitmap(int width, int height) {
		super.InitChartBitmap(width, height);
		mvchart.InitChartBitmap(width, height);
		Invalidate();
	}

	@Override
	protected void Invalidate() {
		// Every redraw recentres the window on jd, so date changes made elsewhere take effect
		// here.
		mvchart.setUT0(jd.getJD());
		chart.setImageBitmap(mvchart.getChart());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle b = null;

		super.onCreate(savedInstanceState);
		mvchart = new MVChart(MVChartActivity.this);
		mvchart.setObserver(observer);
		mvchart.setUT0(jd.getJD());

		if(savedInstanceState != null)
			b = savedInstanceState;
		else
			b = getIntent().getExtras();

		if(b != null) {
			jd.setJD(b.getDouble("JD", jd.getJD()));
			mvchart.setUT0(jd.getJD());
			// The planet is set before the day counts because setPlanetID overwrites them. The
			// mark comes last so it is clamped against the final window.
			mvchart.setPlanetID(b.getInt("ID", 1));
			mvchart.setNumDaysAhead(b.getInt("NumDaysAhead", 582));
			mvchart.setNumDaysBack(b.getInt("NumDaysBack", 582));
			mvchart.setMode(b.getInt("Mode", MVChart.MODERISING));
			mvchart.setUTMark(b.getDouble("UTMark", jd.getJD()));
		}

		Invalidate();
	}

	// called to create menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mvchart, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;

		switch ( item.getItemId() ) {
		case R.id.action_setdate:
			showDialog(6);
			break;
		case R.id.action_today:
			jd.Today();
			Invalidate();
			break;
		case R.id.action_body_mercury:
			mvchart.setPlanetID(0);
			Invalidate();
			break;
		case R.id.action_body_venus:
			mvchart.setPlanetID(1);
			Invalidate();
			break;
		case R.id.action_mode_sunrise:
			mvchart.setMode(MVChart.MODERISING);
			Invalidate();
			break;
		case R.id.action_mode_sunset:
			mvchart.setMode(MVChart.MODESETTING);
			Invalidate();
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}

		return res;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putDouble("JD", mvchart.getUT0());
		outState.putDouble("UTMark", mvchart.getUTMark());  
		outState.putInt("ID", mvchart.getPlanetID());
		outState.putInt("NumDaysAhead", mvchart.getNumDaysAhead());
		outState.putInt("NumDaysBack", mvchart.getNumDaysBack());
		outState.putInt("Mode", mvchart.getMode());
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// The vertical drag distance moves the mark by 0.3 day per pixel, so 10 px shifts it 3
		// days. setUTMark clamps marks that leave the window.
		double utMark = mvchart.getUTMark() + 0.3f * distanceY;

		mvchart.setUTMark(utMark);
		Invalidate();

		return false;
	}
}
