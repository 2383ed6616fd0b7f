/*
 * Shows a moon chart drawn by a LunarView that lives on the application object, so the view and
 * its state outlive any one activity instance. onCreate sets up the view from resources. It then
 * applies values from the saved state bundle or, failing that, from the launching intent's extras,
 * but holds back the radius and midpoint until InitChartBitmap knows the chart size. Invalidate
 * pushes the current observer and time into the view and shows its bitmap; gestures and menu
 * actions change view state and then call it. Settings go to default shared preferences on pause
 * and before the settings screen opens, and are read back on start and when that screen returns
 * with request code 7.
 */
package de.zalnenex.livestarchart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class LunarViewActivity
       extends ChartActivity
       implements GestureDetector.OnGestureListener
{	
    protected static final int BRIGHTNESS_ID = 100;
    protected static final int FONTSIZE_ID = 101;

    /**
     * Set by onCreate and cleared by the first InitChartBitmap call, so the stored radius and
     * midpoint are applied once, after the chart size is known.
     */
    private boolean needRadiusAndMidpointInitialization = false;
    /**
     * Stays 0, with midpointInit at (0,0), unless the bundle sets initRadiusAndMidpoint; the
     * midpoint is kept without the half-width and half-height offsets that onSaveInstanceState
     * removes.
     */
    private float radiusInit = 0;
    private Point midpointInit = new Point(0,0);

    /**
     * Returns null until onCreate creates the view, so every other method relies on onCreate
     * having run first.
     */
    private LunarView lv()
    {
    	return ((LSCApplication)getApplication()).lv;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Code 7 matches the settings menu case; the result code is not checked, so preferences
		// are reread however that screen was closed.
		if (requestCode == 7)
			{
				readSettings();
				Invalidate();
			}
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle b = null;
		Resources res = context.getResources();
		// A later instance, such as one recreated after rotation, reuses the existing view with
		// all its state.
		if (lv() == null)
			((LSCApplication)getApplication()).lv = new LunarView(this);
		lv().setPathToImages(getApplicationContext().getApplicationInfo().dataDir);

    	lv().setBaseFontSize(Math.round(res.getDimension(R.dimen.lv_base_font_size)));
    	lv().setCrossSize(Math.round(res.getDimension(R.dimen.lv_cross_size)));

		// update observer data to current instance variables
		lv().setObserver(observer);
		lv().setUT(jd.getJD());
		needRadiusAndMidpointInitialization = true;
		radiusInit = 0;
		midpointInit = new Point(0,0);

		midnightOnDateDlgChange = false;

		// Saved state wins over intent extras; if neither exists, b stays null and the view keeps
		// its current settings.
		if (savedInstanceState != null)
			b = savedInstanceState;
		else
			{
				Intent intent = getIntent();
				b = intent.getExtras();
			}
		if (b != null)
			{
				// Defaulting to the current JD keeps the time when the key is absent.
				jd.setJD(b.getDouble("JD", jd.getJD()));
				lv().setUT(jd.getJD());

				lv().setMode(b.getInt("mode", 0));
				lv().setShowGrid(b.getBoolean("showGrid", true));
				lv().setShowLabels(b.getBoolean("showLabels", true));
				lv().setMarkCenter(b.getBoolean("showCenter", true));
				if (b.getBoolean("initRadiusAndMidpoint", false))
					{
						radiusInit = b.getInt("radius", 0);
						midpointInit = new Point(b.getInt("m.x", 0),
												 b.getInt("m.y", 0));
					}	
				lv().setDimBelowHorizon(b.getBoolean("dimBelowHorizon", true));
				lv().setColorBrightSky(b.getBoolean("colorBrightSky", true));
				lv().setBrightSkyBrightness(b.getInt("brightSkyBrightness", 128));
				lv().setBelowHorizonOpacity(b.getInt("belowHorizonOpacity", 64)); 
				// Overrides the resource-based font size set above whenever the bundle carries
				// one.
				lv().setBaseFontSize(b.getInt("baseFontSize", Math.round(res.getDimension(R.dimen.lv_base_font_size))));
				lv().setUserFontSizeDelta(b.getInt("userFontSizeDelta", 0)); 
				lv().setDarkSideBrightness(b.getInt("darkSideBrightness", 100));
			}
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
		Invalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lunar_view, menu);
		return true;
    }

	private class ScaleListener 
		extends ScaleGestureDetector.SimpleOnScaleGestureListener 
	{
		@Override
			public boolean onScale(ScaleGestureDetector detector) 
			{
				// Blends the old radius with the scaled one: with r = 200 and a scale factor of
				// 1.2, the result is 0.15*200 + 1.2*200*0.85 = 30 + 204 = 234 rather than 240, so
				// zooming follows the pinch more slowly.
				final float inertness = 0.85f;  // 0 <= inertness <= 1
				float r = lv().getRadius();  // read radius before change
				lv().setRadius((int)((((1 - inertness) * r)) + 
										   (detector.getScaleFactor() * r * inertness)));
				Invalidate();
				return true;
			}
	}
 
    /**
     * Copies the arguments into a new list; called with no arguments it returns an empty list.
     */
    private ArrayList<String> getHeaderList(String... args)
    {
		ArrayList<String> res = new ArrayList<String>();
		for (String arg: args)
			res.add(arg);
		return res;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		boolean res = true;
		// Built fresh on each selection, so keys added in one case never reach another.
		Bundle b = LscUtils.getStandardParameters(observer, azimuthMode, jd.getJD());
    	switch (item.getItemId())
			{
			case R.id.action_now:
				jd.Now();
				Invalidate();
				break;
			case R.id.action_lunarview_modegeocentric:
				lv().setMode(0);
				Invalidate();
				break;
			case R.id.action_lunarview_modetopocentric:
				lv().setMode(1);
				Invalidate();
				break;
			case R.id.action_lunar_phenomena:
				{
					SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy", Locale.US);
					Intent intent = new Intent(this, LunarPhenomenaActivity.class);
					b.putInt("ID", 10);
					b.putInt("grouping", 5);
					b.putInt("yearStart", jd.get(Calendar.YEAR));
					b.putInt("yearStop", jd.get(Calendar.YEAR) + 1);
					// The single expanded header is the month and year of the current chart time,
					// formatted with English month names.
					b.putStringArrayList("expandedGroupHeaders", getHeaderList(formatter.format(jd.getTime())));
					b.putBoolean("showLunarPhases", true);
					b.putBoolean("showPassagesOfApsides", true);
					b.putBoolean("showPassagesOfNodes", true);
					intent.putExtras(b);
					startActivity(intent);
				}
				break;
			case R.id.action_solar_eclipses:
				{
					Intent intent = new Intent(this, EclipseActivity.class);
					b.putInt("ID", 9);
					// Covers the year before the current one through 18 years ahead.
					b.putInt("yearStart", jd.get(Calendar.YEAR) - 1);
					b.putInt("yearStop", jd.get(Calendar.YEAR) + 18);
					b.putBoolean("showPartialSolar", true);
					b.putBoolean("showAnnularSolar", true);
					b.putBoolean("showTotalSolar", true);
					b.putBoolean("showPenumbralLunar", false);
					b.putBoolean("showPartialLunar", false);
					b.putBoolean("showTotalLunar", false);
					intent.putExtras(b);
					startActivity(intent);
				}
				break;
			case R.id.action_lunar_eclipses:
				{
					Intent intent = new Intent(this, EclipseActivity.class);
					b.putInt("ID", 9);
					b.putInt("yearStart", jd.get(Calendar.YEAR) - 1);
					b.putInt("yearStop", jd.get(Calendar.YEAR) + 18);
					b.putBoolean("showPartialSolar", false);
					b.putBoolean("showAnnularSolar", false);
					b.putBoolean("showTotalSolar", false);
					b.putBoolean("showPenumbralLunar", true);
					b.putBoolean("showPartialLunar", true);
					b.putBoolean("showTotalLunar", true);
					intent.putExtras(b);
					startActivity(intent);
				}
				break;
			case R.id.action_lunarview_settings:
				{
					Intent intent = new Intent(this, LunarViewSettingsActivity.class);
					// Saved first so the settings screen sees the current view values in the
					// preferences.
					saveSettings();
	    			startActivityForResult(intent, 7);
				}
				break;
			default:
				res = super.onOptionsItemSelected(item);
			}
		return res;
    }

    @Override
    public void onPause()
    {
    	super.onPause();
    	saveSettings();
    }

    @Override
    public void onStart()
    {
    	super.onStart();
    	// Runs after onCreate, so the preference values override the grid, label, center, dark
    	// side and font delta values just taken from the bundle.
    	readSettings();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
		super.onSaveInstanceState(outState);
			outState.putDouble("JD", lv().getUT());
			outState.putInt("mode", lv().getMode());
			outState.putBoolean("showGrid", lv().isShowGrid());
			outState.putBoolean("showLabels", lv().isShowLabels());
			outState.putBoolean("showCenter", lv().isMarkCenter());
			// Always true, so a restored instance reapplies the exact radius and midpoint instead
			// of the defaults.
			outState.putBoolean("initRadiusAndMidpoint", true);
			outState.putInt("radius", lv().getRadius());
			// remove border offsets before saving coordinates of m, so we can restore them
			// later without border offsets
			outState.putInt("m.x", lv().getM().x - lv().whalf);
			outState.putInt("m.y", lv().getM().y - lv().hhalf);
			outState.putBoolean("dimBelowHorizon", lv().isDimBelowHorizon());
			outState.putBoolean("colorBrightSky", lv().isColorBrightSky());
			outState.putInt("brightSkyBrightness", lv().getBrightSkyBrightness());
			outState.putInt("belowHorizonOpacity", lv().getBelowHorizonOpacity());
			outState.putInt("baseFontSize", lv().getBaseFontSize());
			outState.putInt("userFontSizeDelta", lv().getUserFontSizeDelta());
			outState.putInt("darkSideBrightness", lv().getDarkSideBrightness());
    }

    @Override
    protected void InitChartBitmap(int cw, int ch)
    {
		lv().InitChartBitmap(cw, ch);
		// Bundle values are relative to the chart size, so they can only be applied once the
		// bitmap has its dimensions.
		if (needRadiusAndMidpointInitialization)
			{
				lv().setRadiusAndMidpointRelative((int)radiusInit, midpointInit);
				needRadiusAndMidpointInitialization = false;
			}
		Invalidate();
    }

    @Override
    protected void Invalidate()
    {
		// The observer and time are pushed on every redraw, so changes made elsewhere, such as
		// jd.Now() from the menu, reach the view before it draws.
		lv().setObserver(observer);
		lv().setUT(jd.getJD());
		chart.setImageBitmap(lv().getChart());
    }

    @Override
    @SuppressWarnings("null")
	public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
		// the events are ignored
		Point m = lv().getM();
		// distanceX is the previous x minus the current x, so dragging right gives a negative
		// value and m.x grows, moving the chart with the finger; the int cast drops fractions, so
		// any motion under one pixel per event is lost.
		m.x -= (int)distanceX;
		m.y -= (int)distanceY;
		lv().setM(m);
		Invalidate();
		return true;
    }

    private int readIntFromPrefs(SharedPreferences prefs, String key, int default_value)
    {
		int res;
		// The values are stored as strings, so text that does not parse falls back to the default
		// rather than throwing.
		try { res = Integer.parseInt(prefs.getString(key, Integer.toString(default_value))); }
		catch (NumberFormatException e) { res = default_value; }
		return res;
    }

    private void readSettings()
    {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		lv().setDarkSideBrightness(readIntFromPrefs(prefs, "lunarViewDarkSideBrightnessAsString", 100));
		lv().setUserFontSizeDelta(readIntFromPrefs(prefs, "lunarViewUserFontSizeDeltaAsString", 0));
		lv().setMarkCenter(prefs.getBoolean("lunarViewMarkCenter", true));
		lv().setShowRuler(prefs.getBoolean("lunarViewShowRuler", true));
		lv().setShowGrid(prefs.getBoolean("lunarViewShowGrid", true));
		lv().setShowLabels(prefs.getBoolean("lunarViewShowLabels", true));
		lv().setShowInfo(prefs.getBoolean("lunarViewShowInfo", true));
    }

    private void saveSettings()
    {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("lunarViewDarkSideBrightnessAsString", 
					   Integer.toString(lv().getDarkSideBrightness()));
		edit.putString("lunarViewUserFontSizeDeltaAsString", 
					   Integer.toString(lv().getUserFontSizeDelta()));
		edit.putBoolean("lunarViewMarkCenter", lv().isMarkCenter());
		edit.putBoolean("lunarViewShowRuler", lv().isShowRuler());
		edit.putBoolean("lunarViewShowGrid", lv().isShowGrid());
		edit.putBoolean("lunarViewShowLabels", lv().isShowLabels());
		edit.putBoolean("lunarViewShowInfo", lv().isShowInfo());
		// commit writes synchronously, so the values are on disk before the settings screen
		// started next reads them.
		edit.commit();
    }
}
