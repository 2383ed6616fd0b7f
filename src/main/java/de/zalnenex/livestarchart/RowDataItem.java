/*
 * Holds the text cells of one table row together with an ordered list of actions, each of which
 * turns a parameter Bundle into an activity start, a dialog, a preference update or a file
 * download. Callers build an item from strings, attach actions with their Bundles, and later call
 * executeAction. With no index, a single action runs at once and several are offered in a
 * selection dialog built from their captions. Each Action keeps its Bundle by reference, and some
 * cases write into it, so values set during one run are still there on the next run of the same
 * action.
 */
package de.zalnenex.livestarchart;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import astronomy.JulianDay;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class RowDataItem
{
	/**
	 * Codes read by Action.execute; ACTION_NONE, and any code without its own case there, reaches
	 * the default branch and does nothing.
	 */
	public final static int ACTION_NONE = 0;
	public final static int ACTION_SEARCH = 1;
	public final static int ACTION_URL = 2;
	public final static int ACTION_TEXT = 3;
	public final static int ACTION_HRD = 4;
	public final static int ACTION_ORBIT_DIAGRAM = 5;
	public final static int ACTION_RCS = 6;
	public final static int ACTION_RSGRAPH = 7;
	public final static int ACTION_PLTCONFIG = 8;
	public final static int ACTION_SATELLITES = 9;
	public final static int ACTION_MVCHART = 10;
	public final static int ACTION_ANALEMMA = 11;
	public final static int ACTION_ECLIPSES = 12;
	public final static int ACTION_EQUSOL = 13;
	public final static int ACTION_LUNARPHENOMENA = 14;
	public final static int ACTION_EPHEMERIS = 15;
	public final static int ACTION_STARCHART = 16;
	public final static int ACTION_OBJECTINFO = 17;
	public final static int ACTION_NOTICE = 18;
	public final static int ACTION_LUNARPROJECTION_GEOCENTRIC = 19;
	public final static int ACTION_LUNARPROJECTION_TOPOCENTRIC = 20;
	public final static int ACTION_LUNARPROJECTION_LUNARECLIPSE = 21;
	public final static int ACTION_DOWNLOADFILE = 22;

	/**
	 * Julian day kept for the row, 0 until setJD is called.
	 */
	private double jd = 0;
	/**
	 * Cell texts in insertion order; getText reads them by that position and throws for an index
	 * outside 0..getTextCount()-1.
	 */
	private List<String> texts = new ArrayList<String>();

	/**
	 * Binds one action code to its parameter Bundle and the caption shown in the selection dialog,
	 * where an empty caption leaves only the marker.
	 */
	class Action
	{
		public int action = ACTION_NONE;
		public String caption = "";
		public Bundle parameters;

		public Action(int action, Bundle parameters)
		{
			this.action = action;
			this.parameters = parameters;
			caption = "";
		}

		public Action(int action, Bundle parameters, String caption)
		{
			this.action = action;
			this.parameters = parameters;
			this.caption = caption;
		}

		/**
		 * Every branch except the default reads parameters, so the Bundle must be non-null for any
		 * other code; most branches copy the whole Bundle into the target activity's extras.
		 */
		public void execute(final Context context)
		{
			switch (action)
			{
			case ACTION_SEARCH:
				Intent intentSearch = new Intent(Intent.ACTION_WEB_SEARCH);
				intentSearch.putExtra(SearchManager.QUERY, parameters.getString("Query"));
				context.startActivity(intentSearch);
				break;

			case ACTION_URL:
				String url = parameters.getString("URL");
				if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://"))
					url = "http://" + url;
				Intent intentURL = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(intentURL);
				break;

			case ACTION_TEXT:
				Intent intentText = new Intent(context, TextViewActivity.class);
				intentText.putExtras(parameters);
				context.startActivity(intentText);
				break;

			case ACTION_HRD:
				Intent intentHRD = new Intent(context, HRDActivity.class);
				intentHRD.putExtras(parameters);
				context.startActivity(intentHRD);
				break;

			case ACTION_ORBIT_DIAGRAM:
				Intent intentOD = new Intent(context, OrbitDiagramActivity.class);
				intentOD.putExtras(parameters);
				context.startActivity(intentOD);
				break;

			case ACTION_RCS:
				Intent intentRCS = new Intent(context, RCSTableActivity.class);
				intentRCS.putExtras(parameters);
				context.startActivity(intentRCS);
				break;

			case ACTION_RSGRAPH:
				Intent intentRSG = new Intent(context, RCSGraphActivity.class);
				intentRSG.putExtras(parameters);
				context.startActivity(intentRSG);
				break;

			case ACTION_SATELLITES:
				Intent intentSatellites = new Intent(context, SatellitesActivity.class);
				intentSatellites.putExtras(parameters);
				context.startActivity(intentSatellites);
				break;

			case ACTION_PLTCONFIG:
				Intent intentPLT = new Intent(context, PlanetaryPhenomenaActivity.class);
				intentPLT.putExtras(parameters);
				context.startActivity(intentPLT);
				break;

			case ACTION_MVCHART:
				Intent intentMV = new Intent(context, MVChartActivity.class);
				intentMV.putExtras(parameters);
				context.startActivity(intentMV);
				break;

			case ACTION_ANALEMMA:
				Intent intentAnalemma = new Intent(context, AnalemmaActivity.class);
				intentAnalemma.putExtras(parameters);
				context.startActivity(intentAnalemma);
				break;

			case ACTION_ECLIPSES:
				Intent intentEclipses = new Intent(context, EclipseActivity.class);
				intentEclipses.putExtras(parameters);
				context.startActivity(intentEclipses);
				break;

			case ACTION_EQUSOL:
				Intent intentEquSol = new Intent(context, EquSolActivity.class);
				intentEquSol.putExtras(parameters);
				context.startActivity(intentEquSol);
				break;

			case ACTION_LUNARPHENOMENA:
				Intent intentLunarPhenomena = new Intent(context, LunarPhenomenaActivity.class);
				intentLunarPhenomena.putExtras(parameters);
				context.startActivity(intentLunarPhenomena);
				break;

			case ACTION_EPHEMERIS:
				// Unlike the other branches, this one starts EphemerisActivity only after OK is
				// pressed in the settings dialog, whose time zone comes from the
				// "observer.TimeZoneID" entry.
				final EphemerisSettingsDialog ephemerisSettingsDialog = new EphemerisSettingsDialog(context, TimeZone.getTimeZone(parameters.getString("observer.TimeZoneID", "")));
				EphemerisSettingsDialog.EphemerisSettingsDialogOnClickListener onClickListener = new EphemerisSettingsDialog.EphemerisSettingsDialogOnClickListener()
				{
					@Override
					public void onOKButtonClick()
					{
						// The chosen settings are written back into this action's own Bundle, so
						// the next run of the same action fills the dialog with them.
						parameters.putInt("mode", ephemerisSettingsDialog.getMode());
						parameters.putInt("stepsA", ephemerisSettingsDialog.getStepsA());
						parameters.putInt("stepsB", ephemerisSettingsDialog.getStepsB());
						parameters.putDouble("timeStep", ephemerisSettingsDialog.getTimeStep());
						parameters.putDouble("JD", ephemerisSettingsDialog.getJD0());
						parameters.putInt("grouping", ephemerisSettingsDialog.getGrouping());
						// With grouping 2, the start date's text is added to any list already
						// stored under "expandedGroupHeaders", so the headers from earlier OK
						// presses stay in it.
						if (ephemerisSettingsDialog.getGrouping() == 2)
						{
							List<String> expandedGroupHeaders = parameters.getStringArrayList("expandedGroupHeaders");
							if (expandedGroupHeaders == null)
								expandedGroupHeaders = new ArrayList<String>();
							expandedGroupHeaders.add(ephemerisSettingsDialog.getJD0AsString());
							// The raw cast holds because the list is either the ArrayList returned
							// by getStringArrayList or the one created just above.
							parameters.putStringArrayList("expandedGroupHeaders", (ArrayList) expandedGroupHeaders);
						}
						ephemerisSettingsDialog.dismiss();
						Intent intentEphemeris = new Intent(context, EphemerisActivity.class);
						intentEphemeris.putExtras(parameters);
						context.startActivity(intentEphemeris);
					}

					@Override
					public void onCancelButtonClick()
					{
						ephemerisSettingsDialog.dismiss();
					}

				};
				ephemerisSettingsDialog.setOnClickListener(onClickListener);
				// The dialog is filled before show(); when a key is missing, mode and grouping
				// default to 2, both step counts to 0 and timeStep to 1.
				ephemerisSettingsDialog.setJD0(LscUtils.readJDFromStandardParameters(parameters).getJD());
				ephemerisSettingsDialog.setMode(parameters.getInt("mode", 2));
				ephemerisSettingsDialog.setStepsA(parameters.getInt("stepsA", 0));
				ephemerisSettingsDialog.setStepsB(parameters.getInt("stepsB", 0));
				ephemerisSettingsDialog.setTimeStep(parameters.getDouble("timeStep", 1));
				ephemerisSettingsDialog.setGrouping(parameters.getInt("grouping", 2));
				ephemerisSettingsDialog.show();
				break;

			case ACTION_STARCHART:
				// The star chart gets its inputs through the default SharedPreferences rather than
				// through extras, and the flags start MainActivity in a fresh task.
				Intent intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				JulianDay jd = LscUtils.readJDFromStandardParameters(parameters);
				editor.putString("UT", jd.getAsStr(true, true));
				editor.putString("centerToObject", parameters.getString("centerToObject", ""));
				editor.putBoolean("realTimeMode", parameters.getBoolean("realTimeMode", false));
				// commit() writes synchronously, so the values are stored before startActivity
				// hands control to MainActivity.
				editor.commit();
				context.startActivity(intent);
				break;

			case ACTION_NOTICE:
				// Loads the "Remark" text for the ID from the user database into an edit dialog;
				// if getNotice returns null, no dialog is shown.
				final UserDatabaseHandler udb = new UserDatabaseHandler(context);
				final Dialog dialog = new Dialog(context);
				// getLong returns 0 when "ID" is missing from the Bundle.
				final long ID = parameters.getLong("ID");
				dialog.setContentView(R.layout.dialog_notice);
				dialog.setTitle(context.getString(R.string.notice_edit));
				Cursor cursor = udb.getNotice(ID);
				if (cursor != null)
				{
					String notice = cursor.getString(cursor.getColumnIndex("Remark"));
					cursor.close();
					final EditText etNotice = (EditText) dialog.findViewById(R.id.etNotice);
					etNotice.setGravity(Gravity.TOP|Gravity.LEFT);
					etNotice.setText(notice);
					Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
					buttonOK.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							// OK saves the edited text under the same ID; Cancel just closes the
							// dialog.
							udb.editNotice(ID, etNotice.getText().toString());
							dialog.dismiss();
						}
					});
					Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
					buttonCancel.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							dialog.dismiss();
						}
					});
					dialog.show();
				}
				break;

			case ACTION_LUNARPROJECTION_GEOCENTRIC:
				// The three lunar projection branches open the same activity and differ only in
				// what they write into the Bundle: mode 0 here, and mode 1 in the two branches
				// below.
				parameters.putInt("mode", 0);
				Intent intentLpGeo = new Intent(context, LunarViewActivity.class);
				intentLpGeo.putExtras(parameters);
				context.startActivity(intentLpGeo);
				break;

			case ACTION_LUNARPROJECTION_TOPOCENTRIC:
				parameters.putInt("mode", 1);
				Intent intentLpTopo = new Intent(context, LunarViewActivity.class);
				intentLpTopo.putExtras(parameters);
				context.startActivity(intentLpTopo);
				break;

			case ACTION_LUNARPROJECTION_LUNARECLIPSE:
				// The eclipse variant also asks LunarViewActivity to set up a radius of 200 and a
				// midpoint of (0, 0), written into the Bundle before it is copied into the intent.
				parameters.putInt("mode", 1);
				//Radius:
				parameters.putBoolean("initRadiusAndMidpoint", true);
				parameters.putInt("radius", 200);
				parameters.putInt("m.x", 0);
				parameters.putInt("m.y", 0);
				Intent intentLp = new Intent(context, LunarViewActivity.class);
				intentLp.putExtras(parameters);
				context.startActivity(intentLp);
				break;


			case ACTION_DOWNLOADFILE:
				downloadFile(context, parameters);
				break;


			default:
				break;
			}
		}
	}

	/**
	 * List order is the index used by executeAction(context, idx) and the row order in the
	 * selection dialog.
	 */
	private List<Action> actions = new ArrayList<Action>();

	public RowDataItem()
	{

	}

	public double getJD()
	{
		return jd;
	}

	public void setJD(double jd)
	{
		this.jd = jd;
	}

	/**
	 * Calls the empty constructor first, then adds each argument as a cell in order; with no
	 * arguments the row starts with no cells.
	 */
	public RowDataItem(String... text)
	{
		this();
		for (String s : text)
			texts.add(s);
	}

	public void addText(String text)
	{
		texts.add(text);
	}

	public void addAction(int action, Bundle parameters, String caption)
	{
		actions.add(new Action(action, parameters, caption));
	}

	public void addAction(int action, Bundle parameters)
	{
		actions.add(new Action(action, parameters));
	}

	/**
	 * An index at or past the end is ignored, but a negative index reaches actions.get and throws.
	 */
	public void executeAction(Context context, int idx)
	{
		if (actions.size() > idx)
		{
			actions.get(idx).execute(context);
		}
	}

	/**
	 * With no actions nothing happens; exactly one runs directly; two or more are offered in the
	 * selection dialog.
	 */
	public void executeAction(final Context context)
	{
		if (actions.size() == 1)
		{
			actions.get(0).execute(context);
		}
		if (actions.size() > 1)
		{
			Dialog dlg = createActionSelectDlg(context);
			dlg.show();
		}
	}

	/**
	 * Returns the live list itself, so changes made by callers also change what executeAction
	 * runs.
	 */
	public List<Action> getActions()
	{
		return actions;
	}

	public String getText(int pos)
	{
		return texts.get(pos);
	}

	public int getTextCount()
	{
		return texts.size();
	}

	/**
	 * Builds one row per action in list order, each caption prefixed with a triangle marker, so
	 * adapter position n is action n.
	 */
	private ArrayAdapter getArrayAdapter(Context context)
	{
		List<String> actionCaptions = new ArrayList<String>();
		for (Action action : actions)
			actionCaptions.add("\u25BA " + action.caption);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.simple_listview_row, R.id.tvSimpleListViewRow, actionCaptions);
		return arrayAdapter;
	}

	/**
	 * The click handler relies on the adapter order matching the actions list; the chosen action
	 * runs first and the dialog is dismissed after it.
	 */
	private Dialog createActionSelectDlg(final Context context)
	{
		final Dialog dialog = new Dialog(context);

		dialog.setContentView(R.layout.dialog_action_select);
		dialog.setTitle(context.getString(R.string.dlg_action_select_title));

		ListView lvAction = (ListView) dialog.findViewById(R.id.lvAction);
		lvAction.setAdapter(getArrayAdapter(context));
		lvAction.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l)
			{
				actions.get(pos).execute(context);
				dialog.dismiss();
			}
		});
		Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * Returns true only on API 9 or later and only when the system downloads list activity
	 * resolves; any exception thrown during the check counts as unavailable.
	 */
	private boolean isDownloadManagerAvailable(Context context)
	{
		try
		{
			if (Build.VERSION.SDK_INT < 9)
			{
				return false;
			}
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			return list.size() > 0;
		} catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Reads the lowercase "url" key, unlike the "URL" key of ACTION_URL, and does nothing at all
	 * when the download manager is unavailable.
	 */
	private void downloadFile(Context context, Bundle parameters)
	{
		if (isDownloadManagerAvailable(context))
		{
			Uri uri = Uri.parse(parameters.getString("url"));
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setDescription(parameters.getString("description"));
			request.setTitle(parameters.getString("objectName"));
			// The file is hidden from the system downloads list, and on API 11 or later a
			// notification is shown while it downloads.
			request.setVisibleInDownloadsUi(false);
			if (Build.VERSION.SDK_INT >= 11)
			{
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			}
			String dest = parameters.getString("destination");
			// With a null type the file goes straight under the app's external files directory,
			// using "destination" as its relative name.
			request.setDestinationInExternalFilesDir(context, null, dest);

			DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			manager.enqueue(request);

			// The toast reports the start of the download with the object name filled into the
			// string resource, not its completion.
			Toast.makeText(context, String.format(context.getString(R.string.sb_download_started), parameters.getString("objectName")), Toast.LENGTH_SHORT).show();
		}
	}


}
