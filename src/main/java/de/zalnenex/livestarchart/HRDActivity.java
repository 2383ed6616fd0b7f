/*
 * Shows the diagram for one star passed in the intent. onCreate loads the saved list and adds that
 * star, and onPause writes the list back. Menu actions, start and size changes redraw by putting a
 * fresh getChart bitmap into the chart view.
 */
package de.zalnenex.livestarchart;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class HRDActivity extends ChartActivity {
	
	HRD hrd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(getString(R.string.hrd));
		
		hrd= new HRD(context);
		// If the saved file is absent, readList returns false and the reference stars loaded by
		// the constructor stay.
		hrd.readList();

		Bundle b = getIntent().getExtras();
		// Runs after readList, so the passed star replaces any saved entry of the same name and
		// becomes the current star; missing extras fall back to −99.9, whose log10 parallax is
		// NaN.
		hrd.add(b.getString("SpType", ""),b.getDouble("Plx", -99.9),b.getDouble("Vmag", -99.9),b.getString("Name", ""));
	}

	@Override
	public void onPause() {
		super.onPause();
		hrd.saveList();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Invalidate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.hrd, menu);
		ShowActionBarAndStartTimer();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ShowActionBarAndStartTimer();
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_hrd_clear:{
				hrd.clear();
				Invalidate();
				return true;
				}
			case R.id.action_hrd_reference:{
				hrd.loadReferenceStars();
				Invalidate();
				return true;
				}
			default: return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void InitChartBitmap(int chartWidth,int chartHeight){
		hrd.InitChartBitmap(chartWidth,chartHeight);
		Invalidate();
	}

	@Override
	protected void Invalidate() {
		chart.setImageBitmap(hrd.getChart());
	}
	
}
