/*
 * Hosts an Analemma chart in a ChartActivity: onCreate sets the year and the marker from the
 * activity's date, and Invalidate re-initialises the bitmap and redraws it whenever the view
 * starts, resizes or is scrolled. Vertical scrolling moves the marked day.
 */
package de.zalnenex.livestarchart;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

public class AnalemmaActivity extends ChartActivity
{
	private Analemma analemma;
	private int ts=0;
	/**
	 * Leftover fractional day from scrolling, so that small scroll steps add up instead of being
	 * truncated.
	 */
	private float markerFraction=0;
	
	protected void InitChartBitmap(int width,int height)
	{
		analemma.InitChartBitmap(width, height);
		this.Invalidate();
	}
	
	@Override
	protected void Invalidate()
	{
		if (analemma!=null)
			{
			    analemma.InitChartBitmap(chartWidth, chartHeight);
			    analemma.setObserver(this.observer);
				chart.setImageBitmap(analemma.getChart());
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.analemma));
		analemma=new Analemma(this);
		analemma.setObserver(this.observer);
		analemma.setYear(jd.get(1));
		// Day of year minus one gives the marker's offset from the first day of the year.
		analemma.setMarker(jd.get(6)-1);
		Invalidate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Invalidate();
	}

	@Override
	public boolean onScroll(MotionEvent e1,MotionEvent e2,float distanceX,float distanceY)
	{
		// 0.3 days per scrolled pixel, e.g. marker 10, fraction 0.5, distanceY 4 gives 11.7:
		// marker 11, fraction 0.7; past 365 it wraps to 0, below 0 to 365.
		float day=analemma.getMarker()+markerFraction+distanceY*0.3f;
		if (day>365) day=0;
		if (day<0) day=365;
		analemma.setMarker((int)day);
		markerFraction=day-(int)day;
		Invalidate();
		return false;
	}

}
