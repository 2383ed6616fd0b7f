/*
 * Lists the observer's favorite celestial objects that pass the current visibility limits, as
 * expandable groups in a ListActivity. onStart loads the stored type filters and altitude limits,
 * then calls calculate(). doCalculation asks the application's sf object for favorites at the
 * current Julian date, filtered by minimum object altitude and maximum sun altitude. It sorts them
 * by type and adds one group per object whose type is enabled. Two menu dialogs change the filters
 * or limits and recalculate, and onPause stores the settings in the default SharedPreferences.
 */
package de.zalnenex.livestarchart;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import astronomy.Angle;
import astronomy.Hor;
import astronomy.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FavoritesActivity extends ListActivity {
	/**
	 * Per-type filters, loaded in onStart and changed only by the type dialog's OK button.
	 */
	private boolean showPlanets = true;
	private boolean showFixedStars = true;
	private boolean showDeepSkyObjects = true;
	private boolean showMeteorShowers = true;
	/**
	 * Altitude limits in degrees; readSettings replaces these initial values with the stored ones,
	 * or with its own defaults of 5 and -8.
	 */
	private double minAltObject = 8.0;
	private double maxAltSun = -5.0;

	/**
	 * Stays null until doCalculation has run; an empty non-null list is what makes exitCalculation
	 * show the no-favorites message.
	 */
	private List<CelestialObject> favList;

	/**
	 * Builds one expandable group: azimuth, altitude, constellation, optional magnitude, the
	 * user's stored remarks and a star-chart action row.
	 */
	private void addObjectToList(CelestialObject co) {

		// Including the type in the key keeps two objects that share a name but differ in type in
		// separate groups.
		String gruppenName = co.getName() + ";" + co.getObjectType();

		List<RowDataItem> liste = new ArrayList<RowDataItem>();

		// The position is converted to horizontal coordinates for the observer and corrected for
		// refraction, so altitude is the apparent one.
		Hor hor = co.getGEqu().toHor(observer)
				.CorrectedForRefraction(observer);
		// Azimuth is first normalised to a positive angle in radians, then adapted to the
		// azimuthMode convention.
		Angle azi = util.getCorrectAzimuth(Angle.NormRadPos(hor.L), azimuthMode);
		Angle alt = new Angle(hor.B);
		liste.add(new RowDataItem("Azimuth", azi.toDMSString(Locale.US, 0)));
		liste.add(new RowDataItem("Altitude", alt.toDMSString(Locale.US, 0)));
		liste.add(new RowDataItem("Constellation", Constellations
				.getLongCnsName(co.getCns(), true)));
		// Magnitudes of 90 or more produce no magnitude row.
		if (co.getVMag() < 90.0)
			liste.add(new RowDataItem("Magnitude", Formatting.fmtMagnitude(
					co.getVMag(), 2)));
		UserDatabaseHandler udbh = new UserDatabaseHandler(this);
		// Each stored remark for the object's key becomes its own row with an empty value; the
		// cursor is closed once all rows are read.
		Cursor cursor = udbh.getNotices(co.getKey());
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					liste.add(new RowDataItem(cursor.getString(cursor
							.getColumnIndex("Remark")), ""));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		RowDataItem rdi;
		rdi = new RowDataItem(getString(R.string.action_show_star_chart), "");
		// Flag 1 << 4 (16) tags the action, which carries chart parameters centred on this object.
		rdi.addAction(1 << 4, getStarChartParameters(co.getName()),
				getString(R.string.action_show_star_chart));
		liste.add(rdi);

		// The header and its child list must share the same key, or the group shows no rows.
		listDataHeader.add(gruppenName);
		listDataChild.put(gruppenName, liste); // Header, Child data
	}

	private Dialog createTypeSelectDlg() {

		final Dialog dialog;
		dialog = new Dialog(this);

		dialog.setContentView(R.layout.dialog_favorites_type_select);
		dialog.setTitle(getString(R.string.favorites_dlg_typeselect_title));

		// The four boxes map in order to planets, fixed stars, deep-sky objects and meteor
		// showers.
		final CheckBox cb1 = (CheckBox) dialog.findViewById(R.id.checkBox1);
		final CheckBox cb2 = (CheckBox) dialog.findViewById(R.id.checkBox2);
		final CheckBox cb3 = (CheckBox) dialog.findViewById(R.id.checkBox3);
		final CheckBox cb4 = (CheckBox) dialog.findViewById(R.id.checkBox4);

		cb1.setChecked(showPlanets);
		cb2.setChecked(showFixedStars);
		cb3.setChecked(showDeepSkyObjects);
		cb4.setChecked(showMeteorShowers);

		Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flags change only on OK, followed by a recalculation; Cancel leaves them
				// untouched.
				showPlanets = cb1.isChecked();
				showFixedStars = cb2.isChecked();
				showDeepSkyObjects = cb3.isChecked();
				showMeteorShowers = cb4.isChecked();
				calculate();
				dialog.dismiss();
			}
		});
		Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;
	}

	private Dialog createVisibilityParametersDlg() {

		final Dialog dialog;
		dialog = new Dialog(this);

		dialog.setContentView(R.layout.dialog_favorites_visibility_parameters);
		dialog.setTitle(getString(R.string.favorites_dlg_visibility_title));

		final TextView tv1 = (TextView) dialog.findViewById(R.id.tvSunMaxAlt);
		final TextView tv2 = (TextView) dialog
				.findViewById(R.id.tvObjectMinAlt);
		final SeekBar sb1 = (SeekBar) dialog.findViewById(R.id.sbSunMaxAlt);
		final SeekBar sb2 = (SeekBar) dialog.findViewById(R.id.sbObjectMinAlt);

		// The sun bar covers -20° upward at 0.2° per step, so progress = (alt + 20) * 5; for
		// example, -8° gives 60.
		sb1.setProgress((int) Math.round((maxAltSun + 20.0) * 5.0));
		// The object bar starts at 0° with 0.2° per step; for example, 5° gives progress 25.
		sb2.setProgress((int) Math.round(minAltObject * 5.0));

		tv1.setText(String.format(Locale.US, "%s: %.1f°",
				getString(R.string.favorites_dlg_visibility_sun_max_alt),
				maxAltSun));
		tv2.setText(String.format(Locale.US, "%s: %.1f°",
				getString(R.string.favorites_dlg_visibility_object_min_alt),
				minAltObject));

		Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK only closes the dialog, because each bar applies its value as soon as the
				// user releases it.
				dialog.dismiss();
			}
		});
		sb1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Inverse of the progress mapping: 60 * 20 / 100.0 = 12, and -20 + 12 = -8°. The
				// list is rebuilt only on release, not while dragging.
				maxAltSun = -20.0 + seekBar.getProgress() * 20 / 100.0;
				calculate();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// While dragging, only the label is updated with the value the release would
				// apply.
				double ms = -20.0 + progress * 20 / 100.0;
				tv1.setText(String
						.format(Locale.US,
								"%s: %.1f°",
								getString(R.string.favorites_dlg_visibility_sun_max_alt),
								ms));
			}
		});
		sb2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// For example, progress 25 gives 5.0°.
				minAltObject = seekBar.getProgress() / 5.0;
				calculate();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				double ma = progress / 5.0;
				tv2.setText(String
						.format(Locale.US,
								"%s: %.1f°",
								getString(R.string.favorites_dlg_visibility_object_min_alt),
								ma));
			}
		});

		return dialog;
	}

	@Override
	protected void doCalculation() {
		// The altitude filtering happens inside getFavList; here only the type filters are
		// applied.
		favList = ((LSCApplication) getApplication()).sf.getFavList(
				jd.getJD(), minAltObject, maxAltSun);
		if (favList != null) {
			// Sorting comes before the type filter, so the enabled groups appear in type order.
			sort();
			for (CelestialObject co : favList) {
				if ((co instanceof Planet) && showPlanets)
					addObjectToList(co);
				if ((co instanceof FixedStar) && showFixedStars)
					addObjectToList(co);
				if ((co instanceof DeepSkyObject) && showDeepSkyObjects)
					addObjectToList(co);
				if ((co instanceof MeteorShower) && showMeteorShowers)
					addObjectToList(co);
			}
		}
	}

	@Override
	protected void exitCalculation() {

		super.exitCalculation();

		// A null favList skips the message, which then stays empty as set by initCalculation.
		setDateTimeAsSubtitle(jd.getJD(), true);
		rightTextView.setText(observer.getPlace());

		if ((favList != null) && (favList.size() == 0))
			messageTextView.setText(String.format(
					getString(R.string.no_favorites_found), observer.getPlace()));
	}

	@Override
	protected void initCalculation() {

		super.initCalculation();

		// Clears a no-favorites message left over from an earlier run.
		messageTextView.setText("");
	}

	protected Bundle getStarChartParameters(String centerToObject) {

		// The standard observer, azimuth-mode and time parameters use the list's current Julian
		// date, so the chart opens at the same moment as the list.
		Bundle parameters = LscUtils.getStandardParameters(observer, azimuthMode, jd.getJD());
		parameters.putString("centerToObject", centerToObject);
		parameters.putBoolean("realTimeMode", false);
		parameters.putInt("orientationMode", 1);

		return parameters;
	}

	/**
	 * Sort key: 0 for planets, the 10s for stars, the 20s for deep-sky objects, 30 for meteor
	 * showers and 99 otherwise. For stars, double takes precedence over multiple, which takes
	 * precedence over variable.
	 */
	private int getTypeID(CelestialObject o) {

		if (o instanceof Planet)
			return 0; // Planets
		else if (o instanceof FixedStar) {
			if (((FixedStar) o).isDouble)
				return 11; // Double star
			else if (((FixedStar) o).isMultiple)
				return 12; // Multiple stars
			else if (((FixedStar) o).isVariable)
				return 13; // Variable
			return 10; // Single star
		} else if (o instanceof DeepSkyObject) {
			// OpenClusterNb is tested before OpenCluster, so it keeps its own key even if it is
			// also an OpenCluster.
			if (o instanceof OpenClusterNb)
				return 23; // OpenClusterNb
			else if (o instanceof OpenCluster)
				return 22; // OpenCluster
			else if (o instanceof GlobularCluster)
				return 21; // GlobularCluster
			else if (o instanceof Nebula)
				return 24; // Brighter Nebulae
			else if (o instanceof DarkNebula)
				return 25; // Dark and reflection nebulae
			else if (o instanceof PlanetaryNebula)
				return 26; // PlanetaryNebula
			else if (o instanceof SupernovaRemnant)
				return 27; // SupernovaRemnant
			else if (o instanceof Galaxy)
				return 28; // Galaxies
			return 29; // Other DSO
		} else if (o instanceof MeteorShower)
			return 30; // MeteorShower

		return 99;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		resourceListViewRow = R.layout.listview_row_object_info;

		// Saved state wins over intent extras. onStart's readSettings later overwrites these flags
		// with the stored preferences.
		Bundle b = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
		
		if (b != null) {
			showPlanets = b.getBoolean("showPlanets", true);
			showFixedStars = b.getBoolean("showFixedStars", true);
			showDeepSkyObjects = b.getBoolean("showDeepSkyObjects", true);
			showMeteorShowers = b.getBoolean("showMeteorShowers", true);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Only ids 11 and 13 are built here; every other id, such as 8 for the date/time dialog,
		// is left to the superclass.
		switch (id) {
		case 11:
			dialog = createTypeSelectDlg();
			break;
		case 13:
			dialog = createVisibilityParametersDlg();
			break;

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.favorites, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		case R.id.action_settypes:
			// Records which groups are expanded before a dialog can trigger a rebuild of the list.
			saveExpandedGroupHeaders();
			showDialog(11);
			break;
		case R.id.action_setdatetime:
			saveExpandedGroupHeaders();
			showDialog(8);
			break;
		case R.id.action_setvisibilityparameters:
			saveExpandedGroupHeaders();
			showDialog(13);
			break;
		default:
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}

	@Override
	public void onPause() {
		super.onPause();
		saveSettings();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Settings must be read before calculate so the first list uses the stored filters.
		readSettings();
		calculate();
	}

	private void readSettings() {
		SharedPreferences gPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		showPlanets = gPrefs.getBoolean("favoritesShowPlanets", true);
		showFixedStars = gPrefs.getBoolean("favoritesShowFixedStars", true);
		showDeepSkyObjects = gPrefs.getBoolean("favoritesShowDeepSkyObjects",
				true);
		showMeteorShowers = gPrefs.getBoolean("favoritesShowMeteorShowers",
				true);
		maxAltSun = gPrefs.getFloat("favoritesMaxAltSun", (float) -8.0);
		minAltObject = gPrefs.getFloat("favoritesMinAltObject", (float) 5.0);
	}

	private void saveSettings() {
		SharedPreferences gPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor Editor = gPrefs.edit();
		Editor.putBoolean("favoritesShowPlanets", showPlanets);
		Editor.putBoolean("favoritesShowFixedStars", showFixedStars);
		Editor.putBoolean("favoritesShowDeepSkyObjects", showDeepSkyObjects);
		Editor.putBoolean("favoritesShowMeteorShowers", showMeteorShowers);
		// Limits are stored as floats, so a double is narrowed on save and read back as a float.
		Editor.putFloat("favoritesMaxAltSun", (float) maxAltSun);
		Editor.putFloat("favoritesMinAltObject", (float) minAltObject);
		// commit writes synchronously before onPause returns.
		Editor.commit();
	}

	private void sort() {
		Collections.sort(favList, new Comparator<CelestialObject>() {
			@Override
			public int compare(CelestialObject o1, CelestialObject o2) {
				// Equal keys mean the same category; for key 0 both objects are planets, so both
				// casts hold. Planets are ordered by ID, and all other objects by name, ignoring
				// case.
				if (getTypeID(o1) == getTypeID(o2)) {
					if (o1 instanceof Planet)
						return ((Planet) o1).getID() > ((Planet) o2).getID() ? 1
								: ((Planet) o1).getID() < ((Planet) o2).getID() ? -1
										: 0;
					return o1.getName().compareToIgnoreCase(o2.getName());
				} else
					return (getTypeID(o1) > getTypeID(o2)) ? 1
							: (getTypeID(o1) < getTypeID(o2)) ? -1 : 0;
			}
		});
	}
}
