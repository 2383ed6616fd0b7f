/*
 * Shows the bitmap drawn by RCSGraphViewer for the date in the inherited jd and the inherited
 * observer. Scrolling, the one-day menu steps and restored state all change jd and then call
 * Invalidate. Invalidate passes the observer and date to the viewer and puts its bitmap into
 * chart.
 */
package de.zalnenex.livestarchart;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

public class RCSGraphActivity extends ChartActivity implements
GestureDetector.OnGestureListener {
	private RCSGraphViewer rcsViewer;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		midnightOnDateDlgChange = false;
		setTitle(getString(R.string.rs_diagram));
	
		rcsViewer = new RCSGraphViewer(this);
		
		// restore view
		if (savedInstanceState != null) {
			// Restore previously stored values
			jd.setJD(savedInstanceState.getDouble("JD"));
			
			Invalidate();
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// The new date is the viewer's centre plus 0.00075 days per scrolled pixel, so 100 px
		// moves it by 0.075 d, or 1.8 h.
		jd.setJD(rcsViewer.getUTcenter() + distanceX * 0.00075);
		Invalidate();
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.rcs_graph, menu);
		
		// show action items
		ShowActionBarAndStartTimer();
		
		return true;
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		ShowActionBarAndStartTimer();
		
		switch (item.getItemId())
		{
			case R.id.action_add01d:
			case R.id.action_sub01d:
				double dT;
				dT = 0;
				switch (item.getItemId()) {
				case R.id.action_add01d:
					// The add and sub items step the date by exactly one day.
					dT = 1;
					break;
				case R.id.action_sub01d:
					dT = -1;
					break;
				}
				jd.setJD(jd.getJD() + dT);
				Invalidate();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
			
	    return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    // save the displayed date
	    outState.putDouble("JD",jd.getJD());
	}

	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	protected void InitChartBitmap(int ChWidth, int ChHeight){
		// After the bitmap size changes, Invalidate redraws it with the current observer and date.
		rcsViewer.InitChartBitmap(ChWidth, ChHeight);
		
		Invalidate();
	}

	protected void Invalidate() {
		rcsViewer.setObserver(observer);
		// Observer and centre are set before getChart so the displayed bitmap uses the current
		// settings.
		rcsViewer.setUTcenter(jd.getJD());

		chart.setImageBitmap(rcsViewer.getChart());
	}
}
