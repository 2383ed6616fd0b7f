/*
 * Shows a detail page for one sky object (fixed star, deep-sky object, meteor shower, planet, Sun,
 * Moon or Milky Way) as an expandable list of titled groups of label/value rows. onCreate rebuilds
 * the observer and the observation time from the launching Intent's extras, then calls fillList,
 * which reads the "Type" extra and hands off to one set...Data method. That method fills
 * listDataHeader and listDataChild, sets linkKey and favoriteID, and binds both structures to the
 * adapter. Rows carry numeric action codes: tapping a row runs its action, except notice rows,
 * whose edit dialog is opened here. The options and context menus add, edit and delete user links,
 * notices and favorites stored under linkKey, and each database change calls fillList again so the
 * whole list is rebuilt.
 */
package de.zalnenex.livestarchart;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.TextView;
import android.widget.Toast;

import astronomy.Angle;
import astronomy.DeltaT;
import astronomy.Ecl;
import astronomy.Equ;
import astronomy.Hor;
import astronomy.JulianDay;
import astronomy.Observer;
import astronomy.PltElements;
import astronomy.Polar;
import astronomy.PrecessionEqu;
import astronomy.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Activity whose state is rebuilt by fillList; the link, notice and favorite handlers all rely on
 * linkKey and the two list structures describing what is currently on screen.
 */
public class ObjectInfoActivity extends Activity {

	/**
	 * Holds the activity itself, assigned in onCreate, so anonymous listeners and the description
	 * helpers can reach resources and start activities without a qualified this.
	 */
	private Context context;

	// Set the azimuth mode
	private int azimuthMode = 0;

	// The date and time of observations
	private JulianDay jd;

	// The observer
	private Observer observer;

	// The database handler
	private DatabaseHandler databasehandler;

	// The user database handler
	private UserDatabaseHandler userDatabasehandler;

	// The key used for links
	private String linkKey;

	// Handles favorites for this object
	private long favoriteID = -1;

	// Handles the context menu (delete link, edit link)
	private int groupPosition = -1;
	/**
	 * Together with groupPosition this remembers the row last clicked or long-pressed; -1 means no
	 * row, and onContextItemSelected does nothing with the selection unless both values are
	 * non-negative.
	 */
	private int childPosition = -1;

	/**
	 * Kept by onPrepareOptionsMenu so the favorite handlers can call it again and swap the
	 * add/remove items; it stays null until the framework first prepares the menu.
	 */
	private Menu menu = null;

	// The name of the object
	private String objectName;

	// Headers of the expanded groups
	private ArrayList<String> expandedGroupHeaders;

	/**
	 * The adapter is created once in onCreate; each set...Data method hands it fresh header and
	 * child collections and reattaches it to expListView.
	 */
	private ExpandableListAdapter listAdapter;
	private ExpandableListView expListView;
	/**
	 * Group order on screen follows this list, and each header string is also the key into
	 * listDataChild, so headers must be distinct for position-based lookups to find the right
	 * rows.
	 */
	private List<String> listDataHeader;
	/**
	 * Maps a group header to its rows; onChildClick, onCreateContextMenu and onContextItemSelected
	 * resolve a row as listDataChild.get(listDataHeader.get(group)).get(child).
	 */
	private HashMap<String, List<RowDataItem>> listDataChild;

	/**
	 * Sets up the action bar and list listeners, rebuilds observer and time from the Intent
	 * extras, creates the database handlers and adapter, and only then calls fillList, which needs
	 * all of them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_object_info);

		context = this;

		// The title is shown, the app icon hidden and the Up affordance enabled;
		// onOptionsItemSelected has no case for it, so it falls through to the default handling.
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// get the list view
		expListView = (ExpandableListView) findViewById(R.id.lvObjectInfo);

		// Without this registration a long press on the list would never reach
		// onCreateContextMenu, and the link and notice edit/delete menus would not appear.
		registerForContextMenu(expListView);

		// Child clicks are handled here; group header clicks keep the default expand/collapse
		// behaviour because no group click listener is set.
		expListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// The positions are stored in the fields, not only used locally, so later
				// context-menu handling sees the same row.
				ObjectInfoActivity.this.groupPosition = groupPosition;
				ObjectInfoActivity.this.childPosition = childPosition;

				// Resolves the row through the header text at that group index, the same lookup
				// the context menu code uses.
				RowDataItem item = (RowDataItem) listDataChild.get(
						listDataHeader.get(ObjectInfoActivity.this.groupPosition))
						.get(ObjectInfoActivity.this.childPosition);

				if (item != null) {
					// A row whose only action has code 18 is a notice row built by getNoticeItems;
					// instead of running its action, the edit dialog for its stored ID is opened
					// in this activity.
					if ((item.getActions().size() == 1)
							&& (item.getActions().get(0).action == 18)) {
						// for notices, the dialogs for editing are
						// called in this activity
						long idx = ((RowDataItem.Action) item.getActions()
								.get(0)).parameters.getLong("ID", -1);
						// getNoticeItems always puts an "ID"; the -1 default and this check keep a
						// row without one from opening a dialog.
						if (idx >= 0) {
							Dialog dialog = createNoticeEditDlg(idx);
							// createNoticeEditDlg returns null when the notice can no longer be
							// read, so nothing is shown in that case.
							if (dialog != null) {
								dialog.show();
							}
						}
					} else {
						// otherwise the item performs its own action
						item.executeAction(context);
					}

				}
				// Returning true marks the click as handled even when the item was null.
				return true;
			}
		});

		// The observer
		Bundle bundle = getIntent().getExtras();

		// Missing extras fall back to latitude, longitude and elevation 0.0 and empty place and
		// time-zone strings.
		observer = new Observer(bundle.getDouble("observer.GeoLatitude", 0.0),
				bundle.getDouble("observer.GeoLongitude", 0.0),
				bundle.getDouble("observer.GeoElevation", 0.0),
				bundle.getString("observer.Place", ""),
				bundle.getString("observer.TimeZoneID", ""));

		observer.setPlaceLong(bundle.getString("observer.PlaceLong", ""));

		// The date and time of observations
		jd = new JulianDay();
		// jd takes the observer's time zone; later JulianDay copies such as jd1 reuse
		// jd.getTimeZone(), so every time in the page refers to the same zone.
		jd.setTimeZone(observer.getTimeZone());

		// The "JD" extra defaults to the value a fresh JulianDay reports, and the chosen value
		// goes through LscUtils.correctJD before jd is set.
		double UT = bundle.getDouble("JD", jd.getJD());
		jd.setJD(LscUtils.correctJD(UT));

		// This replaces the field's initial 0; when the extra is missing the mode becomes 1, and
		// the value is later passed to util.getCorrectAzimuth and forwarded by
		// getStandardParameters.
		azimuthMode = bundle.getInt("azimuthMode", 1);

		// Both handlers live as long as the activity and are shared by the list builders, the
		// dialogs and the context-menu delete actions.
		databasehandler = new DatabaseHandler(this);
		userDatabasehandler = new UserDatabaseHandler(this);

		// Header and row layouts are set once; the data collections are supplied later by
		// whichever set...Data method runs.
		listAdapter = new ExpandableListAdapter(this);
		listAdapter.setResourceHeader(R.layout.listview_simple_header);
		listAdapter.setResourceRow(R.layout.listview_row_object_info);

		// Builds the list for the object type in the extras; it is called again after each link or
		// notice change.
		fillList();

	}

	/**
	 * Inflates the page's action items; their visibility is decided in onPrepareOptionsMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.object_info, menu);
		return true;
	}

	/**
	 * Shows "add favorite" only when favoriteID is -1 and "remove favorite" only when it is not,
	 * so exactly one appears, except for a linkKey starting with "ID", where both are hidden.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The null check covers the manual calls from the favorite handlers, which pass the stored
		// menu field.
		if (menu != null) {

			this.menu = menu;
			MenuItem addFavoriteItem = menu.findItem(R.id.action_favorites_add);
			// linkKey has to be set by fillList before the menu is prepared, since startsWith is
			// called on it here.
			addFavoriteItem.setVisible((favoriteID == -1) && (!linkKey.startsWith("ID")));

			MenuItem removeFavoriteItem = menu.findItem(R.id.action_favorites_remove);
			removeFavoriteItem.setVisible((favoriteID != -1) && (!linkKey.startsWith("ID")) ? true : false);

			// Icons are set on every preparation, so the two items keep their distinct icons
			// whatever visibility they get.
			addFavoriteItem.setIcon(R.drawable.ic_favorite_not_in);
			removeFavoriteItem.setIcon(R.drawable.ic_favorite_in);

		}

		return true;
	}

	/**
	 * Handles the page's action items; each handled case returns true, and anything else goes to
	 * the Activity default.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_expand_all: {
			// Loops over adapter.getGroupCount() so every group currently built is expanded or
			// collapsed, whatever its type.
			for (int i = 0; i < listAdapter.getGroupCount(); i++) {
				expListView.expandGroup(i);
			}
		}
			return true;
		case R.id.action_collapse_all: {
			for (int i = 0; i < listAdapter.getGroupCount(); i++) {
				expListView.collapseGroup(i);
			}
		}
			return true;
		// Opens an empty link dialog; its OK button stores the link under linkKey and rebuilds the
		// list.
		case R.id.action_link_add: {

			Dialog dialog = createLinkAddDlg();
			dialog.show();

		}
			return true;
		// Opens an empty notice dialog; its OK button stores the notice under linkKey and rebuilds
		// the list.
		case R.id.action_notice_add: {

			Dialog dialog = createNoticeAddDlg();
			dialog.show();

		}
			return true;
		case R.id.action_favorites_add: {

			// The -1 guard stops a second favorite being added for the same key if the item fires
			// while already a favorite.
			if (favoriteID == -1) {
				UserDatabaseHandler udb = new UserDatabaseHandler(context);
				// addFavorite's return value becomes favoriteID, so the menu swaps to "remove" on
				// the refresh that follows.
				favoriteID = udb.addFavorite(linkKey);

				// Re-preparing with the stored menu flips item visibility at once instead of
				// waiting for the next framework call.
				onPrepareOptionsMenu(menu);
				Toast.makeText(context, getString(R.string.favorites_added, objectName), Toast.LENGTH_LONG)
						.show();
			}
		}

			return true;
		case R.id.action_favorites_remove: {

			// Deletes by the stored favoriteID, then resets it to -1 so the menu offers "add"
			// again.
			if (favoriteID != -1) {
				UserDatabaseHandler udb = new UserDatabaseHandler(context);
				udb.deleteFavorite(favoriteID);
				favoriteID = -1;

				onPrepareOptionsMenu(menu);
				Toast.makeText(context, getString(R.string.favorites_removed, objectName), Toast.LENGTH_LONG)
						.show();
			}
		}

			return true;

		default:
			// If we did not handle it, return super.onOptionsItemSelected(item)
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Builds a context menu only for child rows with exactly one action: link rows (code 2) and
	 * notice rows (code 18); other rows and group headers get none.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;

		// The packed position encodes both the row type and its indices, so it is decoded before
		// any lookup.
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);

		groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);

		// For a group header the child index decodes to -1, which later keeps
		// onContextItemSelected from resolving a row.
		childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);

		// Only child rows have RowDataItems behind them; group headers get no menu.
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			RowDataItem item = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);

			// inflate custom menu
			if (item.getActions().size() == 1) {
				// for links
				if (item.getActions().get(0).action == 2) {

					// The menu title is the row's first text, which for link rows is the caption.
					menu.setHeaderTitle(item.getText(0));
					MenuInflater inflater = getMenuInflater();

					inflater.inflate(R.menu.link_context, menu);
					// The first two items of the link menu are enabled only for rows flagged
					// isUserLink; getLinkItems flags application-database links false, and rows
					// without the flag read as false.
					menu.getItem(0)
							.setEnabled(item.getActions().get(0).parameters.getBoolean("isUserLink"));
					menu.getItem(1)
							.setEnabled(item.getActions().get(0).parameters.getBoolean("isUserLink"));
				}
				// for notices
				if (item.getActions().get(0).action == 18) {
					// Notice rows have no caption of their own, so a fixed title is used.
					menu.setHeaderTitle(getString(R.string.notice));
					MenuInflater inflater = getMenuInflater();

					inflater.inflate(R.menu.notice_context, menu);
				}

			}
		}
	}

	/**
	 * Resolves the record ID of the row saved by onCreateContextMenu, then runs the chosen edit or
	 * delete on it; -1 turns every case into a no-op that still reports the item as handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		long id = -1;
		// Both stored positions must be valid; a long press on a group header leaves childPosition
		// at -1 and skips the lookup.
		if ((groupPosition >= 0) && (childPosition >= 0)) {
			RowDataItem row = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
			if (row.getActions().size() == 1) {
				// Link and notice rows both keep their record ID under "ID", so one lookup serves
				// both row kinds.
				if (row.getActions().get(0).action == 2) {
					id = row.getActions().get(0).parameters.getLong("ID", -1);
				}
				if (row.getActions().get(0).action == 18) {
					id = row.getActions().get(0).parameters.getLong("ID", -1);
				}
			}
		}

		switch (item.getItemId()) {
		case R.id.action_link_edit:
			if (id >= 0) {
				Dialog dialog = createLinkEditDlg(id);
				if (dialog != null) {
					dialog.show();
				}
			}
			return true;
		case R.id.action_link_delete:
			if (id >= 0) {
				// Deletion goes to the user database only; fillList then rebuilds every group so
				// the link count in the header is updated too.
				userDatabasehandler.deleteLink(id);
				fillList();
			}
			return true;
		case R.id.action_notice_edit:
			if (id >= 0) {
				Dialog dialog = createNoticeEditDlg(id);
				if (dialog != null) {
					dialog.show();
				}
			}
			return true;
		case R.id.action_notice_delete:
			if (id >= 0) {
				// Same pattern for notices: delete by ID in the user database, then rebuild the
				// whole list.
				userDatabasehandler.deleteNotice(id);
				fillList();
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	// Returns a description of a Hubble galaxy classification
	private static String Hubble_Type_Description(Context context, String objClass) {
		// The trimmed class is matched by prefix, and later blocks overwrite earlier results:
		// "SBb" first passes the "S" test with no subtype, since the match is case-sensitive, then
		// the "SB" block replaces it with the barred text plus the SBb text.
		String galaxyType = "";
		objClass = objClass.trim();

		// An elliptical class gets the base text, plus ", " and the subtype text for E0 to E7;
		// "E3" gives "<elliptical>, <E3>".
		if (objClass.startsWith("E")) {
			galaxyType = context.getString(R.string.hubble_galaxy_type_elliptical);
			if (objClass.startsWith("E0")) {
				galaxyType = galaxyType + ", " + context.getString(R.string.hubble_galaxy_type_E0);
			} else if (objClass.startsWith("E1")) {
				galaxyType = galaxyType + ", " + context.getString(R.string.hubble_galaxy_type_E1);
			} else if (objClass.startsWith("E2")) {
				galaxyType = galaxyType + ", " + context.getString(R.string.hubble_galaxy_type_E2);
			} else if (objClass.startsWith("E3")) {
				galaxyType = galaxyType + ", " + context.getString(R.string.hubble_galaxy_type_E3);
			} else if (objClass.startsWith("E4")) {
				galaxyType = galaxyType + ", " + context.getString(R.string.hubble_galaxy_type_E4);
			} else if (objClass.startsWith("E5")) {
				galaxyType = galaxyType + ", " + context.getString(R.string.hubble_galaxy_type_E5);
			} else if (objClass.startsWith("E6")) {
				galaxyType = galaxyType + ", " + context.getString(R.string.hubble_galaxy_type_E6);
			} else if (objClass.startsWith("E7")) {
				galaxyType = galaxyType + ", " + context.getString(R.string.hubble_galaxy_type_E7);
			}
		}

		// A plain spiral gets the base text and an Sa, Sb or Sc subtype; a class such as "S0"
		// keeps only the base text.
		if (objClass.startsWith("S")) {
			galaxyType = context.getString(R.string.hubble_galaxy_type_spiral);
			if (objClass.startsWith("Sa")) {
				galaxyType = galaxyType + ", " + context.getString(R.string.hubble_galaxy_type_Sa);
			} else if (objClass.startsWith("Sb")) {
				galaxyType = galaxyType + ", " + context.getString(R.string.hubble_galaxy_type_Sb);
			} else if (objClass.startsWith("Sc")) {
				galaxyType = galaxyType + ", " + context.getString(R.string.hubble_galaxy_type_Sc);
			}
		}

		// barred spirals replace the plain spiral description
		if (objClass.startsWith("SB")) {
			galaxyType = context.getString(R.string.hubble_galaxy_type_barred_spiral);
			if (objClass.startsWith("SBa")) {
				galaxyType = galaxyType + ", " + context.getString(R.string.hubble_galaxy_type_SBa);
			} else if (objClass.startsWith("SBb")) {
				galaxyType = galaxyType + ", " + context.getString(R.string.hubble_galaxy_type_SBb);
			} else if (objClass.startsWith("SBc")) {
				galaxyType = galaxyType + ", " + context.getString(R.string.hubble_galaxy_type_SBc);
			}
		}

		// "Irr" replaces whatever came before with the irregular text.
		if (objClass.startsWith("Irr")) {
			galaxyType = context.getString(R.string.hubble_galaxy_type_irregular);
		}

		// A period is always appended, so an unmatched class returns just ".".
		return galaxyType + '.';

	}

	// Returns a description of a Shapley-Sawyer concentration rating
	private static String Shapley_Sawyer_Description(Context context, String objClass) {
		// The two-digit ratings are tested before "1", otherwise "12", "11" and "10" would all
		// match the "1" branch; "11" yields "11: " plus its text, and an unmatched class yields
		// "".
		String ratingDesc = "";

		objClass = objClass.trim();
		if (objClass.startsWith("12")) {
			ratingDesc = "12: " + context.getString(R.string.shapley_sawyer_concentration_rating_12);
		} else if (objClass.startsWith("11")) {
			ratingDesc = "11: " + context.getString(R.string.shapley_sawyer_concentration_rating_11);
		} else if (objClass.startsWith("10")) {
			ratingDesc = "10: " + context.getString(R.string.shapley_sawyer_concentration_rating_10);
		} else if (objClass.startsWith("9")) {
			ratingDesc = "9: " + context.getString(R.string.shapley_sawyer_concentration_rating_09);
		} else if (objClass.startsWith("8")) {
			ratingDesc = "8: " + context.getString(R.string.shapley_sawyer_concentration_rating_08);
		} else if (objClass.startsWith("7")) {
			ratingDesc = "7: " + context.getString(R.string.shapley_sawyer_concentration_rating_07);
		} else if (objClass.startsWith("6")) {
			ratingDesc = "6: " + context.getString(R.string.shapley_sawyer_concentration_rating_06);
		} else if (objClass.startsWith("5")) {
			ratingDesc = "5: " + context.getString(R.string.shapley_sawyer_concentration_rating_05);
		} else if (objClass.startsWith("4")) {
			ratingDesc = "4: "+context.getString(R.string.shapley_sawyer_concentration_rating_04);
		} else if (objClass.startsWith("3")) {
			ratingDesc = "3: " +context.getString(R.string.shapley_sawyer_concentration_rating_03);
		} else if (objClass.startsWith("2")) {
			ratingDesc = "2: " +context.getString(R.string.shapley_sawyer_concentration_rating_02);
		} else if (objClass.startsWith("1")) {
			ratingDesc = "1: " +context.getString(R.string.shapley_sawyer_concentration_rating_01);
		}

		return ratingDesc;

	}

	// Returns a description of the Trumpler classification of an open cluster
	private static String Trumpler_Description(Context context, String objClass) {
		// Consumes the class from left to right: a Roman numeral followed by a space, a digit 1 to
		// 3 followed by a space, one of p, m or r, then an optional n after trimming; each
		// recognised token appends its text.
		String Class = "";
		int len;

		objClass = objClass.trim();

		// Trumpler-class
		if (objClass.startsWith("I ")) {
			len = "I ".length();
			objClass = objClass.substring(len);
			Class = context.getString(R.string.trumpler_type_I);
		} else if (objClass.startsWith("II ")) {
			len = "II ".length();
			objClass = objClass.substring(len);
			Class = context.getString(R.string.trumpler_type_II);
		} else if (objClass.startsWith("III ")) {
			len = "III ".length();
			objClass = objClass.substring(len);
			Class = context.getString(R.string.trumpler_type_III);
		} else if (objClass.startsWith("IV ")) {
			len = "IV ".length();
			objClass = objClass.substring(len);
			Class = context.getString(R.string.trumpler_type_IV);
		}

		// The space is added even when no numeral matched, so a class without one yields a result
		// starting with a space.
		Class = Class + " ";

		// Example "II 3 m n": after "II " the rest is "3 m n"; removing "3 " leaves "m n";
		// removing "m" leaves " n", which the later trim turns into "n".
		if (objClass.startsWith("1 ")) {
			len = "1 ".length();
			objClass = objClass.substring(len);
			Class = Class + context.getString(R.string.trumpler_type_1);
		} else if (objClass.startsWith("2 ")) {
			len = "2 ".length();
			objClass = objClass.substring(len);
			Class = Class + context.getString(R.string.trumpler_type_2);
		} else if (objClass.startsWith("3 ")) {
			len = "3 ".length();
			objClass = objClass.substring(len);
			Class = Class + context.getString(R.string.trumpler_type_3);
		}

		if (objClass.startsWith("p")) {
			len = "p".length();
			objClass = objClass.substring(len);
			Class = Class + " " +context.getString(R.string.trumpler_type_p);
		} else if (objClass.startsWith("m")) {
			len = "m".length();
			objClass = objClass.substring(len);
			Class = Class + " " +context.getString(R.string.trumpler_type_m);
		} else if (objClass.startsWith("r")) {
			len = "r".length();
			objClass = objClass.substring(len);
			Class = Class + " " +context.getString(R.string.trumpler_type_r);
		}

		// Trimming removes the space left after p, m or r, so the final n is recognised.
		objClass = objClass.trim();
		
		if (objClass.startsWith("n")) {
			Class = Class + " " + context.getString(R.string.trumpler_type_n);
		}

		return Class;

	}

	// Returns a description of the Vorontsov-Velyaminov type of a planetary nebula
	private static String Vorontsov_Velyaminov_Description(Context context, String objClass) {
		// "2a" to "2c" are tested before "2" and "3a", "3b" before "3", so the more specific
		// subtype wins; a class matching none of them returns "".
		String PlaneNebulaeType = "";

		objClass = objClass.trim();

		if (objClass.startsWith("1")) {
			PlaneNebulaeType = context.getString(R.string.vorontsov_velyaminov_type_1);
		} else if (objClass.startsWith("2a")) {
			PlaneNebulaeType = context.getString(R.string.vorontsov_velyaminov_type_2a);
		} else if (objClass.startsWith("2b")) {
			PlaneNebulaeType = context.getString(R.string.vorontsov_velyaminov_type_2b);
		} else if (objClass.startsWith("2c")) {
			PlaneNebulaeType = context.getString(R.string.vorontsov_velyaminov_type_2c);
		} else if (objClass.startsWith("2")) {
			PlaneNebulaeType = context.getString(R.string.vorontsov_velyaminov_type_2);
		} else if (objClass.startsWith("3a")) {
			PlaneNebulaeType = context.getString(R.string.vorontsov_velyaminov_type_3a);
		} else if (objClass.startsWith("3b")) {
			PlaneNebulaeType = context.getString(R.string.vorontsov_velyaminov_type_3b);
		} else if (objClass.startsWith("3")) {
			PlaneNebulaeType = context.getString(R.string.vorontsov_velyaminov_type_3);
		} else if (objClass.startsWith("4")) {
			PlaneNebulaeType = context.getString(R.string.vorontsov_velyaminov_type_4);
		} else if (objClass.startsWith("5")) {
			PlaneNebulaeType = context.getString(R.string.vorontsov_velyaminov_type_5);
		} else if (objClass.startsWith("6")) {
			PlaneNebulaeType = context.getString(R.string.vorontsov_velyaminov_type_6);
		} else {
			PlaneNebulaeType = "";
		}

		return PlaneNebulaeType;

	}

	// Returns a list
	private ArrayList<String> getHeaderList(String ...headerItem) {

		// Copies the varargs into an ArrayList because Bundle.putStringArrayList needs that type;
		// the "expandedGroupHeaders" extras are built with it.
		ArrayList<String> res = new ArrayList<String>();
		for (String s : headerItem) {
			res.add(s);
		}
		return res;

	}

	// Creates the dialog for adding a new link entry.
	private Dialog createLinkAddDlg() {
		// The dialog exists only while shown; nothing is written to the database unless OK is
		// pressed.
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_link_edit);
		dialog.setTitle(getString(R.string.link_add));

		final EditText etLinkEditCaption = (EditText) dialog.findViewById(R.id.etLinkEditCaption);
		etLinkEditCaption.setText("");
		final EditText etLinkEditURL = (EditText) dialog.findViewById(R.id.etLinkEditURL);
		etLinkEditURL.setText("");

		Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new link is stored under the current linkKey, and fillList rebuilds the page
				// so the new row and the updated count in the links header appear.
				userDatabasehandler.addLink(linkKey, etLinkEditCaption.getText().toString(), etLinkEditURL
						.getText().toString());
				fillList();
				dialog.dismiss();
			}
		});
		Button buttonTestLink = (Button) dialog.findViewById(R.id.buttonTestLink);
		buttonTestLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = etLinkEditURL.getText().toString();
				if (!(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))) {
					url = "http://" + url;
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(browserIntent);
			}
		});

		Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;
	}

	// Creates the dialog for editing a link entry, or returns null if the link does not exist.
	private Dialog createLinkEditDlg(long id) {
		// Returns null when getLink gives no cursor; the callers check for null before calling
		// show().
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_link_edit);
		dialog.setTitle(getString(R.string.link_edit));

		Cursor cursor = userDatabasehandler.getLink(id);

		if (cursor != null) {

			// Caption and URL are copied out before the cursor is closed, so the listeners never
			// touch the cursor.
			final String caption = cursor.getString(cursor.getColumnIndex("Caption"));
			final String url = cursor.getString(cursor.getColumnIndex("URL"));
			cursor.close();

			final EditText etLinkEditCaption = (EditText) dialog.findViewById(R.id.etLinkEditCaption);
			etLinkEditCaption.setText(caption);
			final EditText etLinkEditURL = (EditText) dialog.findViewById(R.id.etLinkEditURL);
			etLinkEditURL.setText(url);

			// Final copies of the ID and dialog let the anonymous listeners use them.
			final long ID = id;
			final Dialog dialog1 = dialog;
			Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
			buttonOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Updates the existing record by ID, without changing its key, then rebuilds
					// the list.
					userDatabasehandler.editLink(ID, etLinkEditCaption.getText().toString(), etLinkEditURL
							.getText().toString());
					fillList();
					dialog1.dismiss();
				}
			});
			Button buttonTestLink = (Button) dialog.findViewById(R.id.buttonTestLink);
			buttonTestLink.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = etLinkEditURL.getText().toString();
					if (!url.toLowerCase(Locale.US).startsWith("http://")
							&& !url.toLowerCase(Locale.US).startsWith("https://")) {
						url = "http://" + url;
					}
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(browserIntent);
				}
			});

			Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
			buttonCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
				}
			});

		} else {
			dialog = null;
		}

		return dialog;
	}

	// Creates the dialog for adding a new notice entry.
	private Dialog createNoticeAddDlg() {
		// Notice text is stored under linkKey on OK, so the notice appears in the notices group of
		// this same object after fillList runs.
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_notice);
		dialog.setTitle(getString(R.string.notice_add));

		final EditText etNotice = (EditText) dialog.findViewById(R.id.etNotice);
		// Top-left gravity makes multi-line text in the box start at its top corner.
		etNotice.setGravity(Gravity.TOP | Gravity.LEFT);
		etNotice.setText("");

		Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userDatabasehandler.addNotice(linkKey, etNotice.getText().toString());
				fillList();
				dialog.dismiss();
			}
		});

		Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;
	}

	// Creates the dialog for editing an existing notice entry, or returns null if the notice does not exist.
	private Dialog createNoticeEditDlg(long id) {
		// Reads the notice's text from the "Remark" column and returns null when getNotice gives
		// no cursor; onChildClick and onContextItemSelected both check for that.
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_notice);
		dialog.setTitle(getString(R.string.notice_edit));

		Cursor cursor = userDatabasehandler.getNotice(id);

		if (cursor != null) {

			final String notice = cursor.getString(cursor.getColumnIndex("Remark"));
			cursor.close();

			final EditText etNotice = (EditText) dialog.findViewById(R.id.etNotice);
			etNotice.setGravity(Gravity.TOP | Gravity.LEFT);
			etNotice.setText(notice);

			final long ID = id;
			final Dialog dialog1 = dialog;
			Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
			buttonOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Edits in place by ID, then fillList rebuilds so the changed text shows in
					// the notices group.
					userDatabasehandler.editNotice(ID, etNotice.getText().toString());
					fillList();
					dialog1.dismiss();
				}
			});

			Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
			buttonCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
				}
			});

		} else {
			dialog = null;
		}

		return dialog;
	}

	// Performs all calculations
	private void fillList() {

		// Clears the two info texts each time, since only the planet, Sun and Moon builders fill
		// the right one again.
		TextView tvLeft = (TextView) findViewById(R.id.tvInfoLeft);
		tvLeft.setText("");

		TextView tvRight = (TextView) findViewById(R.id.tvInfoRight);
		tvRight.setText("");

		// Extras are read again on every rebuild, so the object type and its identifiers always
		// come from the launching Intent.
		Bundle bundle = this.getIntent().getExtras();

		// Prepare the time data
		util.InitUT(jd.getJD(), true);
		PrecessionEqu.InitElementsJ2000(jd.getJD());

		
		// Initialisation of the link key
		linkKey = "";
		favoriteID = -1;

		// We process first fixed stars (Type "FS")
		// and deep sky objects (Type "DSO").
		String Type = bundle.getString("Type");

		// The branches test distinct type strings, so at most one builder runs; each sets the
		// horizontal line's visibility before building its groups.
		if (Type.equals("FS")) {

			findViewById(R.id.horLine).setVisibility(View.INVISIBLE);

			int HR = bundle.getInt("HR");
			setBSCObjectData(HR);

		}

		if (Type.equals("DSO")) {

			findViewById(R.id.horLine).setVisibility(View.INVISIBLE);

			int NGC = bundle.getInt("NGC");
			int Messier = bundle.getInt("Messier");
			String ObjectName = bundle.getString("ObjectName");
			setDSOObjectData(NGC, Messier, ObjectName);

		}

		if (Type.equals("MS")) {

			findViewById(R.id.horLine).setVisibility(View.VISIBLE);

			String MeteorShowerID = bundle.getString("MeteorShowerID");
			setMeteorShowerData(MeteorShowerID);
		}

		// We process here solar objects
		if (Type.equals("PL")) {

			findViewById(R.id.horLine).setVisibility(View.VISIBLE);

			int ID = bundle.getInt("ID");
			setPlanetData(ID);
		}

		if (Type.equals("SU")) {

			findViewById(R.id.horLine).setVisibility(View.VISIBLE);

			setSunData();
		}

		if (Type.equals("MO")) {

			findViewById(R.id.horLine).setVisibility(View.VISIBLE);

			setMoonData();
		}

		if (Type.equals("MW")) {

			findViewById(R.id.horLine).setVisibility(View.INVISIBLE);
			setMilkyWayData();
		}

	}

	// Returns the time of best visibility in a human readable form.
	private String getTimeOfBestVisibilityStr(Constellation constellation) {
		// Array slots 0 and 2 are 1-based month numbers indexing monthNames, and slots 1 and 3 are
		// values below 10 (prefix "early") or above 21 (prefix "late"); {3,5,5,25} gives "early
		// <month 3>" to "late <month 5>" through the from_to string.
		String TimeOfBestVisibilityStr = "";
		int TimeOfBestVisibility[] = constellation.getTimeOfBestVisibility();

		String[] monthNames = context.getResources().getStringArray(R.array.month_names);

		// A null array yields "", which the visibility strings then receive as their period text.
		if (TimeOfBestVisibility != null) {
			if (TimeOfBestVisibility[0] != TimeOfBestVisibility[2]) {

				String from = monthNames[TimeOfBestVisibility[0] - 1];
				if (TimeOfBestVisibility[1] < 10) {
					from = context.getString(R.string.early) + " " + from;
				}
				if (TimeOfBestVisibility[1] > 21) {
					from = context.getString(R.string.late) + " " + from;
				}
				String to = monthNames[TimeOfBestVisibility[2] - 1];
				if (TimeOfBestVisibility[3] < 10) {
					to = context.getString(R.string.early) + " " + to;
				}
				if (TimeOfBestVisibility[3] > 21) {
					to = context.getString(R.string.late) + " " + to;
				}

				TimeOfBestVisibilityStr = context.getString(R.string.from_to, from, to);
			} else {
				// When both months are the same only that month name is returned, without any
				// early or late prefix.
				TimeOfBestVisibilityStr = monthNames[TimeOfBestVisibility[0] - 1];
			}
		}
		return TimeOfBestVisibilityStr;
	}

	// Returns the (recent) constellation visibility description
	private String getCnsVisibilityDesc(String Cns) {

		// The constellation's getVisibility result for this observer picks one of five strings;
		// codes 0 and 4 need no period, codes 1 to 3 include the best-visibility text.
		String CnsVisibilityDesc;

		// An unknown abbreviation, or a code outside 0 to 4, yields "", which still becomes an
		// empty row in getConstellationItems.
		if (Constellations.getConstellation(Cns) != null) {
			String TimeOfBestVisibilityStr = getTimeOfBestVisibilityStr(Constellations.getConstellation(Cns));
			switch (Constellations.getConstellation(Cns).getVisibility(observer)) {
			case 0:
				// circumpolar
				CnsVisibilityDesc = String.format(context
						.getString(R.string.constellation_visibility_circumpolar, Constellations
						.getLongCnsName(Cns, true)));
				break;
			case 1:
				// partly circumpolar
				CnsVisibilityDesc = String.format(context
						.getString(R.string.constellation_visibility_partly_circumpolar, Constellations
						.getLongCnsName(Cns, true), TimeOfBestVisibilityStr));
				break;
			case 2:
				// completely visible
				CnsVisibilityDesc = String.format(context
						.getString(R.string.constellation_visibility_visible, Constellations
						.getLongCnsName(Cns, true), TimeOfBestVisibilityStr));
				break;
			case 3:
				// partly visible
				CnsVisibilityDesc = String.format(context
						.getString(R.string.constellation_visibility_partly_visible, Constellations
						.getLongCnsName(Cns, true), TimeOfBestVisibilityStr));
				break;
			case 4:
				// not visible
				CnsVisibilityDesc = String.format(context
						.getString(R.string.constellation_visibility_invisible, Constellations
						.getLongCnsName(Cns, true)));
				break;
			default:
				CnsVisibilityDesc = "";
				break;
			}
		} else {
			CnsVisibilityDesc = "";
		}

		return CnsVisibilityDesc;
	}

	// Returns the list items for a constellation.
	public List<RowDataItem> getConstellationItems(String cns) {

		// Builds the constellation group's rows: name, visibility text and a search row; star,
		// deep-sky and meteor-shower pages all reuse it.
		List<RowDataItem> items = new ArrayList<RowDataItem>();

		String CnsName = de.zalnenex.livestarchart.Constellations.getLongCnsName(cns, true);
		String CnsNameGen = de.zalnenex.livestarchart.Constellations.getLongCnsName(cns, false);

		// The genitive is added in parentheses only when it differs from the plain name, so names
		// that equal their genitive are not repeated.
		if (CnsName.equals(CnsNameGen)) {
			items.add(new RowDataItem(CnsName, ""));
		} else {
			items.add(new RowDataItem(String.format("%s (%s)", CnsName, CnsNameGen), ""));
		}

		String desc = getCnsVisibilityDesc(cns);
		items.add(new RowDataItem(desc, ""));

	
		// Action code 1 carries only a "Query" built by getQueryString; the same pattern is used
		// for every search row except those of the Sun and Moon.
		RowDataItem item = new RowDataItem(getString(R.string.action_search_wikipedia),"");
		Bundle parameters = new Bundle();
		parameters.putString("Query",getQueryString(CnsName,""));		
		item.addAction(1, parameters);
		items.add(item);
	
		return items;
	}
	
	// Gets the links for an object.
	public List<RowDataItem> getLinkItems(String linkKey) {

		// Links from the application database come first and are flagged isUserLink false; links
		// from the user database follow, flagged true. The flag decides whether the context menu
		// lets the user edit or delete a link.
		List<RowDataItem> items = new ArrayList<RowDataItem>();

		// the application database first:
		Cursor cursor = databasehandler.getLinks(linkKey);
		// A null cursor or one with no rows adds nothing, and an empty result makes the callers
		// skip the links group entirely.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					RowDataItem item = new RowDataItem(cursor.getString(cursor.getColumnIndex("Caption")),"");
					Bundle parameters = new Bundle();
					parameters.putLong("ID", cursor.getLong(cursor.getColumnIndex("ID")));
					parameters.putString("URL", cursor.getString(cursor.getColumnIndex("URL")));
					parameters.putBoolean("isUserLink", false);

					// Action code 2 carries the record ID and URL; onContextItemSelected later
					// reads the same "ID".
					item.addAction(2, parameters);
					items.add(item);

				} while (cursor.moveToNext());

			}
			cursor.close();
		}

		// then the user database:
		Cursor cursor1 = userDatabasehandler.getLinks(linkKey);
		// The user-database loop mirrors the one above, and both cursors are closed after use.
		if (cursor1 != null) {
			if (cursor1.moveToFirst()) {
				do {
					RowDataItem item = new RowDataItem(cursor1.getString(cursor1.getColumnIndex("Caption")),"");
					Bundle parameters = new Bundle();
					parameters.putLong("ID", cursor1.getLong(cursor1.getColumnIndex("ID")));
					parameters.putString("URL", cursor1.getString(cursor1.getColumnIndex("URL")));
					parameters.putBoolean("isUserLink", true);

					item.addAction(2, parameters);
					items.add(item);

				} while (cursor1.moveToNext());

			}
			cursor1.close();
		}
		return items;
	}

	// Gets the notices for an object.
	public List<RowDataItem> getNoticeItems(String linkKey) {

		// Each notice becomes a row whose text is the remark and whose single action has code 18,
		// which onChildClick and the context menu recognise as a notice.
		List<RowDataItem> items = new ArrayList<RowDataItem>();

		// from the user database:
		Cursor cursor = userDatabasehandler.getNotices(linkKey);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					RowDataItem item = new RowDataItem(cursor.getString(cursor.getColumnIndex("Remark")),""); 
					Bundle parameters = new Bundle();
					parameters.putLong("ID", cursor.getLong(cursor.getColumnIndex("ID")));
					item.addAction(18, parameters);
					items.add(item);

				} while (cursor.moveToNext());

			}
			cursor.close();
		}
		return items;
	}

	
	/**
	 * A NULL column gives "?" instead of the 0 that getFloat would return, so missing magnitudes
	 * are not shown as zero; other values are formatted to two decimals.
	 */
	private String getMagAsString(Cursor cursor,String colName) {
		return cursor.isNull(cursor.getColumnIndex(colName)) ? "?" : Formatting.fmtMagnitude(
				cursor.getFloat(cursor.getColumnIndex(colName)), 2);
	}
	
	// Returns the query partial string for online searches
	private String getQueryString(String name, String designation) {
		// The result is lowercased with Locale.US; name "Orion" and an empty designation give
		// "orion  site:wikipedia.org", with two spaces because the empty designation still takes
		// its slot.
		return String.format("%s %s site:wikipedia.org",name,designation).toLowerCase(Locale.US);	
	}
	
	
	// Sets the data for a Bright Star Catalogue object (fixed star)
	public void setBSCObjectData(int HR) {

		// Builds the fixed-star page for one Harvard Revised number: identification,
		// constellation, astrometric and photometric groups, then the optional WDS,
		// catalogue-notes, links and notices groups.
		TextView tvInfoLeft = (TextView) findViewById(R.id.tvInfoLeft);
		tvInfoLeft.setVisibility(View.GONE);

		TextView tvInfoRight = (TextView) findViewById(R.id.tvInfoRight);
		tvInfoRight.setVisibility(View.GONE);

		// Fresh collections are made on every build, so rows from an earlier fillList never leak
		// into the new list.
		listDataChild = new HashMap<String, List<RowDataItem>>();
		listDataHeader = new ArrayList<String>();

		// Use a permanent cursor for further use
		Cursor cursor = databasehandler.getFixedStarData(HR);

		// The same cursor feeds getFixedStar and the column reads below, and all star columns have
		// to be read before it is reassigned to WDS data further down.
		FixedStar fs = databasehandler.getFixedStar(cursor);

		// If either the cursor or the star object is missing, no groups are built and the adapter
		// is left as it was.
		if ((cursor != null) && (fs != null)) {
			String commonName = cursor.getString(cursor.getColumnIndex("Name")).trim();
			String bayer = Finder.toBayer(cursor.getString(cursor.getColumnIndex("Bayer"))).trim();
			String vname = cursor.getString(cursor.getColumnIndex("Vname")).trim();
			String wds = cursor.getString(cursor.getColumnIndex("WDS"));

			int flamsteed = cursor.getInt(cursor.getColumnIndex("Flamsteed"));
			int fk5 = cursor.getInt(cursor.getColumnIndex("FK5"));
			int sao = cursor.getInt(cursor.getColumnIndex("SAO"));
			int hd = cursor.getInt(cursor.getColumnIndex("HD"));
			String cns = cursor.getString(cursor.getColumnIndex("Cns"));

			String objectName;
			// Name priority: proper name, then Bayer letter plus genitive, then Flamsteed number
			// plus genitive, then variable-star name, then "SAO" and the SAO number; a star with
			// only Flamsteed number 61 shows "61 <genitive>".
			if (commonName.length() != 0) {
				objectName = commonName;
			} else if (bayer.length() != 0) {
				objectName = bayer + " " + de.zalnenex.livestarchart.Constellations.getLongCnsNameGen(cns);
			} else if (flamsteed != 0) {
				objectName = Integer.toString(flamsteed) + " "
						+ de.zalnenex.livestarchart.Constellations.getLongCnsNameGen(cns);
			} else if (vname.length() != 0) {
				objectName = vname;
			} else {
				objectName = "SAO " + Integer.toString(sao);
			}
			
			// Stored in the field for the favorite toasts, which show the name chosen here.
			this.objectName = objectName;

			// small and normal screens in portrait mode show only the object name
			int screenLayout = context.getResources().getConfiguration().screenLayout;
			// The mask keeps only the screen-size bits, so the size can be compared with the SIZE
			// constants.
			screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
			int orientation = context.getResources().getConfiguration().orientation;
			// Small and normal screens in portrait show only the object name in the title; other
			// sizes or orientations prefix the activity title.
			if (((screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL) || (screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL))
					&& (orientation == Configuration.ORIENTATION_PORTRAIT)) {
				setTitle(objectName);
			} else {
				setTitle(String.format(Locale.US, "%s: %s", getString(R.string.title_activity_object_info), objectName));
			}

			// Links, notices and the favorite for a star are all stored under "SAO" plus its SAO
			// number, so they follow the SAO catalogue entry.
			linkKey = "SAO" + Integer.toString(sao);

			// Looks up the favorite after linkKey is set, so the menu shows the right favorite
			// action.
			favoriteID = getFavoriteID(linkKey);

			String header = String.format("%s (%s)", objectName, context.getString(R.string.type_fixed_star));
			List<RowDataItem> items = new ArrayList<RowDataItem>();
			// Each identification row appears only when its value is non-empty or non-zero, so
			// stars missing a designation just have fewer rows.
			if (commonName.length() != 0) {
				items.add(new RowDataItem(context.getString(R.string.proper_name),commonName));
			}
			if (bayer.length() != 0) {
				items.add(new RowDataItem(context.getString(R.string.bayer_designation),String.format("%s %s", bayer,
						cns)));
			}
			if (flamsteed != 0) {
				items.add(new RowDataItem(context.getString(R.string.flamsteed_designation),String.format("%d %s", flamsteed,
						cns)));
			}
			if (HR != 0) {
				items.add(new RowDataItem(context.getString(R.string.harvard_revised_number),String.format("%d", HR)));
			}
			if (hd != 0) {
				items.add(new RowDataItem(
						context.getString(R.string.henry_Draper_catalog_number),
						String.format("%d", hd)));
			}
			if (vname.length() != 0) {
				items.add(new RowDataItem(
						context.getString(R.string.variable_star_identification),
						String.format("%s", vname)));
			}
			// Unlike the other string columns, wds is not trimmed, so a value made only of spaces
			// still passes this check.
			if (wds.length() != 0) {
				items.add(new RowDataItem(
						context.getString(R.string.wds_catalog_identification),
						String.format("%s", wds)));
			}
			if (fk5 != 0) {
				items.add(new RowDataItem(
						context.getString(R.string.fk5_star_number),
						String.format("%d", fk5)));
			}
			if (sao != 0) {
				items.add(new RowDataItem(
						context.getString(R.string.sao_catalog_number),
						String.format("%d", sao)));
			}
			
			// Links to Wikipedia
			String searchQueryStr = "";
			
			// The search prefers the Bayer designation spelled out by
			// Finder.bayerToGreekLetterName, then the Flamsteed number; a star with neither gets
			// no search row.
			if (bayer.length() != 0) {
				searchQueryStr = Finder.bayerToGreekLetterName(bayer) + " " + de.zalnenex.livestarchart.Constellations.getLongCnsNameGen(cns);
			}
			else if  (flamsteed != 0) {
				searchQueryStr = Integer.toString(flamsteed) + " " + de.zalnenex.livestarchart.Constellations.getLongCnsNameGen(cns);
			}
			
			if (!searchQueryStr.isEmpty()) {
				RowDataItem item = new RowDataItem(getString(R.string.action_search_wikipedia),"");
				Bundle parameters = new Bundle();
				parameters.putString("Query",getQueryString(searchQueryStr, ""));
				item.addAction(1, parameters);
				items.add(item);
			}			
			listDataHeader.add(header);
			listDataChild.put(header, items);
			
			// Add the data for constellation
			header = String.format("%s: %s", context.getString(R.string.constellation), Constellations
					.getLongCnsName(cns,true));
			listDataHeader.add(header);
			listDataChild.put(header, getConstellationItems(cns));		
							
			header = context.getString(R.string.astrometric_data);

			Angle ra, dec;
			Equ equ;

			// J2000
			items = new ArrayList<RowDataItem>();

			// Catalogue J2000 coordinates are shown first; the next two rows show the same
			// position precessed to the epoch of jd.
			ra = new Angle(fs.RA2000);
			dec = new Angle(fs.DEC2000);

			items.add(new RowDataItem(
					context.getString(R.string.qty_right_ascension) + " (J2000)",
					ra.toHMSString(Locale.US, 2)));
			items.add(new RowDataItem(
					context.getString(R.string.qty_declination) + " (J2000)",
					dec.toDMSString(Locale.US, 1)));

			// J2000 (for the epoch of date)
			equ = fs.getGEqu().Precess();

			// Precess() on the star's geocentric equatorial position gives the coordinates whose
			// rows are labelled with jd.getEpoch() to two decimals.
			ra = new Angle(equ.L);
			dec = new Angle(equ.B);

			items.add(new RowDataItem(String.format(Locale.US,
					"%s (%6.2f)",
					context.getString(R.string.qty_right_ascension),
					jd.getEpoch()), ra.toHMSString(Locale.US, 2)));
			items.add(new RowDataItem(
					String.format(Locale.US, "%s (%6.2f)",
							context.getString(R.string.qty_declination), jd.getEpoch()), dec
							.toDMSString(Locale.US, 1)));

			items.add(new RowDataItem(
					context.getString(R.string.qty_proper_motion_ra) + " (J2000)",
					 Formatting.fmtProperMotion(fs.pmRA)));
			items.add(new RowDataItem(
					context.getString(R.string.qty_proper_motion_dec) + " (J2000)",
					Formatting.fmtProperMotion(fs.pmDEC)));

			// Parallax, Vmag and SpHRD are read here because the HRD row needs them after the
			// cursor has moved on to WDS data.
			double Parallax = cursor.getFloat(cursor.getColumnIndex("Plx"));
			double Vmag = cursor.getFloat(cursor.getColumnIndex("Vmag"));
			String SpType = cursor.getString(cursor.getColumnIndex("SpHRD"));

			// Distance is 1/Parallax in parsecs and pctoly gives light years; a parallax of 0.1
			// gives 10 pc. Parallaxes below 0.0005 in magnitude get no distance rows, which keeps
			// the division away from zero.
			if (Math.abs(Parallax) >= 0.0005) {
				items.add(new RowDataItem(
						context.getString(R.string.trigonometric_parallax),
						Formatting.fmtPlx(Parallax)));
				items.add(new RowDataItem(
						context.getString(R.string.distance_from_sun),
						String.format("%s %s (%s %s)",  Formatting.fmtDistance(util.pctoly(1 / Parallax)), context
								.getString(R.string.unit_ly), Formatting.fmtDistance(1 / Parallax), context
								.getString(R.string.unit_pc))));
			}

			listDataHeader.add(header);
			listDataChild.put(header, items);
			
			
			header = context.getString(R.string.photometric_data);
			items = new ArrayList<RowDataItem>();
			items.add(new RowDataItem(
					context.getString(R.string.apparent_visual_magnitude),
					Formatting.fmtMagnitude(Vmag, 2)));
			// Colour indices get rows only when their columns are not NULL, since getFloat would
			// otherwise report 0.
			if (!cursor.isNull(cursor.getColumnIndex("B-V"))) {
				double color = cursor.getFloat(cursor.getColumnIndex("B-V"));
				items.add(new RowDataItem(context.getString(R.string.b_v_color),
						Formatting.fmtMagnitude(color, 2)));
			}
			if (!cursor.isNull(cursor.getColumnIndex("U-B"))) {
				double color = cursor.getFloat(cursor.getColumnIndex("U-B"));
				items.add(new RowDataItem(context.getString(R.string.u_b_color),
						Formatting.fmtMagnitude(color, 2)));
			}

			// Variability is shown as "max - min" when a minimum exists, else as "max, Δ
			// amplitude" when an amplitude exists, else as the maximum alone.
			if (!cursor.isNull(cursor.getColumnIndex("magMax"))) {
				double magMax = cursor.getFloat(cursor.getColumnIndex("magMax"));
				String varInfo;
				if (!cursor.isNull(cursor.getColumnIndex("magMin"))) {
					double magMin = cursor.getFloat(cursor.getColumnIndex("magMin"));
					varInfo = String.format(Locale.US, "%s - %s", Formatting.fmtMagnitude(magMax, 2),
							Formatting.fmtMagnitude(magMin, 2));
				} else {
					if (!cursor.isNull(cursor.getColumnIndex("varAmp"))) {
						double varAmp = cursor.getFloat(cursor.getColumnIndex("varAmp"));
						varInfo = String.format(Locale.US, "%s, \u0394 %s", Formatting.fmtMagnitude(magMax, 2),
								Formatting.fmtMagnitude(varAmp, 2));
					} else {
						varInfo = String.format(Locale.US, "%s", Formatting.fmtMagnitude(magMax, 2));						
					}
				}
				items.add(new RowDataItem(context.getString(R.string.variability),varInfo ));
				// The period, in days, is added only when present, with two decimals and a
				// trailing "d".
				if (!cursor.isNull(cursor.getColumnIndex("varPer"))) {
					items.add(new RowDataItem(
							context.getString(R.string.variability_period),
							String.format(Locale.US, "%3.2fd",
									cursor.getFloat(cursor.getColumnIndex("varPer")))));
				}

				int varTyp = cursor.getInt(cursor.getColumnIndex("varTyp"));			
				// Only type codes above 0 other than 1, 10 and 999 are looked up, in English, and
				// an empty description adds no row.
				if ((varTyp > 0) && (varTyp != 1) && (varTyp != 10) && (varTyp != 999)){
					String varDesc = databasehandler.getVarTypeDescription(varTyp,"en");
					if (!varDesc.isEmpty()) {
						items.add(new RowDataItem(varDesc,""));
					}
				}
			}

			items.add(new RowDataItem(context.getString(R.string.spectral_type),
					cursor.getString(cursor.getColumnIndex("SpMK"))));
	
			// The HRD row uses action code 4 with parallax, magnitude, the SpHRD spectral type
			// (not the SpMK string shown above) and the name.
			RowDataItem item = new RowDataItem(context.getString(R.string.hrd),"");
			Bundle parameters = new Bundle();
			parameters.putDouble("Plx", Parallax);
			parameters.putDouble("Vmag", Vmag);
			parameters.putString("SpType", SpType);
			parameters.putString("Name", objectName);
			item.addAction(4, parameters);
			items.add(item);

			listDataHeader.add(header);
			listDataChild.put(header, items);

			
			// WDS
			int multCnt = cursor.getInt(cursor.getColumnIndex("WDSCount"));
			if (multCnt > 0) {
				
				header = String.format(Locale.US, "%s: %d ",context.getString(R.string.wds),multCnt);
				header = header + ((multCnt == 1) ? context.getString(R.string.entry) : context.getString(R.string.entries));

				items = new ArrayList<RowDataItem>();
				// The star cursor is closed here and the variable reused for WDS rows, which is
				// why every star column was read earlier.
				cursor.close();
				cursor = databasehandler.getWDSData(wds);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							String components = cursor.getString(cursor.getColumnIndex("Components")).trim();
							// Each WDS row starts with its component pair, or with a generic
							// double-star label when the components column is empty.
							String item1 = components.isEmpty() ? context.getString(R.string.double_star) + "\n" : String.format(Locale.US,"%s %s\n", context.getString(R.string.components), components); 

							// NULL magnitudes print as "?" through getMagAsString, giving a string
							// like "?/8.50".
							String mag1 = getMagAsString(cursor,"Mag1");
							String mag2 = getMagAsString(cursor,"Mag2");

							String spectralTypes = cursor.getString(cursor.getColumnIndex("SpType")).trim();
							if (!spectralTypes.isEmpty()) {
								item1 = item1 + String.format(Locale.US,"%s %s/%s, %s %s",context.getString(R.string.magnitudes), mag1, mag2 ,context.getString(R.string.spectral_types),spectralTypes);
							} else {
								item1 = item1 + String.format(Locale.US,"%s %s/%s",context.getString(R.string.magnitudes), mag1, mag2);
							}
							
							// Separations use one decimal and an arcsecond mark, and each gets its
							// own line with the Obs value and position angle.
							String sep1 = String.format(Locale.US,"%2.1f\"", cursor.getFloat(cursor.getColumnIndex("Sep1")));
							String sep2 = String.format(Locale.US,"%2.1f\"", cursor.getFloat(cursor.getColumnIndex("Sep2")));							
							
							item1 = item1 + String.format("\n%d: %s %s, %s %d\u00B0",cursor.getInt(cursor.getColumnIndex("Obs1")),context.getString(R.string.separation), sep1 ,context.getString(R.string.position_angle),cursor.getInt(cursor.getColumnIndex("PA1")));
							item1 = item1 + String.format("\n%d: %s %s, %s %d\u00B0",cursor.getInt(cursor.getColumnIndex("Obs2")),context.getString(R.string.separation), sep2 ,context.getString(R.string.position_angle),cursor.getInt(cursor.getColumnIndex("PA2")));
							
							items.add(new RowDataItem(item1,""));							

						} while (cursor.moveToNext());
					}
					
					// Notes are grouped by consecutive Discoverer: a new discoverer flushes the
					// text gathered so far as a row. Rows (A,x), (A,y), (B,z) give "A\nx y " and
					// "B\nz ".
					String Notes = "";
					String Discoverer = "";
					
					// The WDS data cursor is closed before the variable takes the notes cursor.
					cursor.close();
					cursor = databasehandler.getWDSNotes(wds);
					if ((cursor != null) && (cursor.moveToFirst())) {
						do {
							String d = cursor.getString(cursor.getColumnIndex("Discoverer")).trim();
							if (!d.equals(Discoverer)) {
								Discoverer = d;
								if (!Notes.isEmpty()) {
									items.add(new RowDataItem(Notes,""));
								}
								Notes = String.format("%s\n",Discoverer);
							}
							Notes = Notes + cursor.getString(cursor.getColumnIndex("Notes")) + " ";
						} while (cursor.moveToNext());
						// The last discoverer's notes are added after the loop, because the flush
						// inside the loop only runs when the discoverer changes.
						items.add(new RowDataItem(Notes,""));
					}

					// The WDS group is added only when getWDSData returned a cursor, even if that
					// cursor had no rows.
					listDataHeader.add(header);
					listDataChild.put(header, items);
				}
			}

			
			// Entries from Bright Star Catalogue
			String[] Categories = {"Star names", "Group membership", "Variability", "Double and multiple stars",
					"Spectroscopic binaries", "Colors", "Spectra", "Stellar radii or diameters",
					"Radial and/or rotational velocities", "Polarization", "Miscellaneous"};
			// Codes and category titles are parallel arrays of 11 entries each; index i pairs a
			// code with its title, so both must change together.
			String[] CategoryCodes = {"N", "G", "VAR", "D", "SB", "C", "S", "R", "RV", "P", "M"};

			items = new ArrayList<RowDataItem>();
			int notesCount = 0;
			// One getBSCNotes query per category; only non-empty results become rows, and
			// notesCount counts them for the header.
			for (int i = 0; i < CategoryCodes.length; i++) {
				String notes = databasehandler.getBSCNotes(HR, CategoryCodes[i]);
				if (!notes.isEmpty()) {
					items.add(new RowDataItem(String.format("%s\n%s",Categories[i],notes), ""));
					notesCount++;
				}
			}

			// The notes group is added only if some category had text, with a singular or plural
			// header.
			if (notesCount > 0) {
				if (notesCount == 1) {
					header = context.getString(R.string.bsc_notes_header_singular);
				} else {
					header = context.getString(R.string.bsc_notes_header_plural, notesCount);
				}
				listDataHeader.add(header);
				listDataChild.put(header, items);
			}
				
			// Add links
			items = getLinkItems(linkKey);
			if (items.size() > 0) {
				if (items.size() > 1) {
					header = String.format(Locale.US, "%s: %d %s", context.getString(R.string.links), items.size(), context
							.getString(R.string.entries));
				} else {
					header = String.format(Locale.US, "%s: 1 %s", context.getString(R.string.links), context
							.getString(R.string.entry));
				}
				listDataHeader.add(header);
				listDataChild.put(header, items);
			}

			// Add Notices
			items = getNoticeItems(linkKey);
			if (items.size() > 0) {
				if (items.size() > 1) {
					header = String.format(Locale.US, "%s: %d %s", context.getString(R.string.notices), items.size(),
							context.getString(R.string.entries));
				} else {
					header = String.format(Locale.US, "%s: 1 %s", context.getString(R.string.notices), context
							.getString(R.string.entry));
				}
				listDataHeader.add(header);
				listDataChild.put(header, items);
			}

			// The adapter gets the new collections and is reattached, so the list shows exactly
			// what was built above.
			listAdapter.setListDataHeader(listDataHeader);
			listAdapter.setListDataChild(listDataChild);
			expListView.setAdapter(listAdapter);

		}
		// Closes whichever cursor is still open at the end: the star cursor when there was no WDS
		// data, otherwise the last WDS cursor.
		if ((cursor != null) && !cursor.isClosed()) {
			cursor.close();
		}

	}

	// Sets the data for deep sky objects
	public void setDSOObjectData(int NGC, int Messier, String ObjectName) {
		// Builds a deep-sky page from the row matching the NGC number, Messier number or name; no
		// groups are built when no cursor comes back.
		TextView tvStart = (TextView) findViewById(R.id.tvInfoLeft);
		tvStart.setVisibility(View.GONE);

		TextView TVEnd = (TextView) findViewById(R.id.tvInfoRight);
		TVEnd.setVisibility(View.GONE);

		listDataChild = new HashMap<String, List<RowDataItem>>();
		listDataHeader = new ArrayList<String>();

		Cursor cursor = databasehandler.getDSOData(NGC, Messier, ObjectName);

		if (cursor != null) {

			String commonName = cursor.getString(cursor.getColumnIndex("Name"));
			String objectName = ObjectName;
			
			String otherNames = cursor.getString(cursor.getColumnIndex("OtherNames"));
			String cns = cursor.getString(cursor.getColumnIndex("Con"));
			String type = cursor.getString(cursor.getColumnIndex("Type"));

			// Catalogue type codes map to display texts; CL+NB and LMCCN share one text, and an
			// unknown code leaves the header as "name ()".
			String dsoTypeDesc = "";
			if (type.equals("GALXY")) {
				dsoTypeDesc = context.getString(R.string.type_galxy);
			}
			if (type.equals("OPNCL")) {
				dsoTypeDesc = context.getString(R.string.type_opncl);
			}
			if (type.equals("CL+NB")) {
				dsoTypeDesc = context.getString(R.string.type_opnnb);
			}
			if (type.equals("LMCCN")) {
				dsoTypeDesc = context.getString(R.string.type_opnnb);
			}
			if (type.equals("PLNNB")) {
				dsoTypeDesc = context.getString(R.string.type_plnnb);
			}
			if (type.equals("BRTNB")) {
				dsoTypeDesc = context.getString(R.string.type_brtnb);
			}
			if (type.equals("DRKNB")) {
				dsoTypeDesc = context.getString(R.string.type_drknb);
			}
			if (type.equals("GLOCL")) {
				dsoTypeDesc = context.getString(R.string.type_glocl);
			}
			if (type.equals("SNREM")) {
				dsoTypeDesc = context.getString(R.string.type_snrem);
			}
			if (type.equals("2STAR")) {
				dsoTypeDesc = context.getString(R.string.type_double_star);
			}

			// Name priority: proper name, then "Messier n", then "NGC n", else the ObjectName
			// passed in.
			if (commonName.trim().length() != 0) {
				objectName = commonName;
			} else if (Messier != 0) {
				objectName = "Messier " + Integer.toString(Messier);
			} else if (NGC != 0) {
				objectName = "NGC " + Integer.toString(NGC);
			}
			
			this.objectName = objectName;
			
			setTitle(String.format(Locale.US, "%s: %s", getString(R.string.title_activity_object_info), objectName)); 
			
			// The Messier number is preferred for the key, so an object with both Messier 42 and
			// NGC 1976 keeps its links, notices and favorite under "M42"; without either, the
			// proper name is the key.
			if (Messier != 0) {
				linkKey = "M" + Integer.toString(Messier);
			} else if ((NGC != 0)) {
				linkKey = "NGC" + Integer.toString(NGC);
			} else {
				linkKey = commonName;
			}

			favoriteID = getFavoriteID(linkKey);
			
			String header = String.format("%s (%s)", objectName, dsoTypeDesc);

			List<RowDataItem> items = new ArrayList<RowDataItem>();
			if (commonName.length() != 0) {
				items.add(new RowDataItem(context.getString(R.string.proper_name),commonName));
			}
			if (otherNames.length() != 0) {
				items.add(new RowDataItem(context.getString(R.string.other_names),otherNames));
			}

			if (Messier != 0) {
				items.add(new RowDataItem(context.getString(R.string.messier_catalog),String.format("M %d", Messier)));
			}
			if (NGC != 0) {
				items.add(new RowDataItem(context.getString(R.string.ngc),String.format("NGC %d", NGC)));
			}

			// Unlike the star page, a search row is always added, using the chosen object name.
			RowDataItem item = new RowDataItem(getString(R.string.action_search_wikipedia),"");
			Bundle parameters = new Bundle();
			parameters.putString("Query",getQueryString(objectName, ""));
			item.addAction(1, parameters);
			items.add(item);

			listDataHeader.add(header);
			listDataChild.put(header, items);

			// Add the data for constellation
			header = String.format("%s: %s", context.getString(R.string.constellation), Constellations
					.getLongCnsName(cns,true));
			listDataHeader.add(header);
			listDataChild.put(header, getConstellationItems(cns));		

			
			header = context.getString(R.string.astrometric_data);

			Angle ra, dec;
			Equ equ;

			// J2000
			items = new ArrayList<RowDataItem>();

			// FRA and FDEC are read as floats and shown as J2000; the precessed pair below uses
			// the same Angle values converted to radians.
			ra = new Angle(cursor.getFloat(cursor.getColumnIndex("FRA")));
			dec = new Angle(cursor.getFloat(cursor.getColumnIndex("FDEC")));

			items.add(new RowDataItem(
					context.getString(R.string.qty_right_ascension) + " (J2000)",
					ra.toHMSString(Locale.US, 2)));
			items.add(new RowDataItem(
					context.getString(R.string.qty_declination) + " (J2000)",
					dec.toDMSString(Locale.US, 1)));

			// J2000 (for the epoch of date)
			equ = (new Equ(ra.Radians(), dec.Radians(), 1)).Precess();

			// The precessed coordinates are labelled with jd.getEpoch(), as on the star page.
			ra = new Angle(equ.L);
			dec = new Angle(equ.B);

			items.add(new RowDataItem(String.format(Locale.US,
					"%s (%6.2f)",
					context.getString(R.string.qty_right_ascension),
					jd.getEpoch()), ra.toHMSString(Locale.US, 2)));
			items.add(new RowDataItem(
					String.format(Locale.US, "%s (%6.2f)",
							context.getString(R.string.qty_declination), jd.getEpoch()), dec
							.toDMSString(Locale.US, 1)));

			double Distance = cursor.getFloat(cursor.getColumnIndex("Distance"));
			// Distances of 0.01 or less get no row.
			if (Distance > 0.01) {
				items.add(new RowDataItem(context
						.getString(R.string.distance_from_sun),String.format(
								Locale.US,
								"%s",
								Formatting.fmtDSODistance(Distance))));
			}

			listDataHeader.add(header);
			listDataChild.put(header, items);

			header = context.getString(R.string.observation_data);
			items = new ArrayList<RowDataItem>();

			double Mag = cursor.getFloat(cursor.getColumnIndex("Mag"));
			// Magnitudes of 50 or more are not shown.
			if (Mag < 50) {
				items.add(new RowDataItem(
						context.getString(R.string.apparent_visual_magnitude),
						Formatting.fmtMagnitude(Mag, 2)));
			}

			double SizeA = cursor.getFloat(cursor.getColumnIndex("SizeA"));
			double SizeB = cursor.getFloat(cursor.getColumnIndex("SizeB"));

			// Size precision falls as the size grows: two decimals below 3', one below 10', none
			// above; 2.5 by 12 gives "2.50'x12'". The second axis is appended only when positive.
			if (SizeA > 0) {
				String size;
				if (SizeA < 3) {
					size = String.format(Locale.US, "%3.2f'", SizeA);
				} else if (SizeA < 10) {
					size = String.format(Locale.US, "%2.1f'", SizeA);
				} else {
					size = String.format(Locale.US, "%2.0f'", SizeA);
				}

				if (SizeB > 0) {
					if (SizeB < 3) {
						size = size + String.format(Locale.US, "x%3.2f'", SizeB);
					} else if (SizeB < 10) {
						size = size + String.format(Locale.US, "x%2.1f'", SizeB);
					} else {
						size = size + String.format(Locale.US, "x%2.0f'", SizeB);
					}
				}
				items.add(new RowDataItem(
						context.getString(R.string.apparent_size), size));

			}

			// objClass is read once and interpreted by the branch for the object type: Trumpler
			// for open clusters, Shapley-Sawyer for globulars, Vorontsov-Velyaminov for planetary
			// nebulae and Hubble for galaxies.
			String objClass = cursor.getString(cursor.getColumnIndex("Class"));

			// Data for open clusters and associations
			if (type.equals("OPNCL") || type.equals("CL+NB")
					|| type.equals("LMCCN")) {

				int NumStars = cursor.getInt(cursor.getColumnIndex("NumStars"));
				// Brightest-star and star-count rows need a positive star count; the brightest
				// star also has to lie between 0.01 and 50.
				if (NumStars > 0) {
					double BrStar = cursor.getFloat(cursor.getColumnIndex("BrStar"));
					if ((BrStar > 0.01) && (BrStar < 50)) {
						items.add(new RowDataItem(
								context.getString(R.string.magnitude_of_brightest_star),String.format(
										Locale.US, "%3.1f", BrStar)));
					}

					items.add(new RowDataItem(
							context.getString(R.string.number_of_stars_within_cluster),Integer.toString(NumStars)));
				}

				// Trumpler class
				if (!objClass.isEmpty()) {
					// The label holds the scheme name and decoded description on two lines, and
					// the value column keeps the raw class code.
					items.add(new RowDataItem(context.getString(R.string.trumpler_type) + "\n" + Trumpler_Description(context, objClass),objClass));
				}
			}

			// Data for globular clusters
			if (type.equals("GLOCL")) {

				if (!objClass.isEmpty()) {
					items.add(new RowDataItem(context.getString(R.string.shapley_sawyer_concentration_rating) + "\n" + Shapley_Sawyer_Description(context, objClass), objClass));				
				}
				
				
			}

			// Data for planetary nebulae
			if (type.equals("PLNNB")) {
				// Planetary nebulae reuse the BrStar column for the central star, with the same
				// 0.01 to 50 range check.
				double BrStar = cursor.getFloat(cursor.getColumnIndex("BrStar"));
				if ((BrStar > 0.01) && (BrStar < 50)) {
					items.add(new RowDataItem(
							context.getString(R.string.magnitude_of_central_star),
							String.format(Locale.US, "%3.1f", BrStar)));
				}

				if (!objClass.isEmpty()) {
					items.add(new RowDataItem(context.getString(R.string.vorontsov_velyaminov_type) + "\n" + Vorontsov_Velyaminov_Description(context, objClass),objClass));	
				}
				
			}

			if (type.equals("GALXY")) {
				if (!objClass.isEmpty()) {
					items.add(new RowDataItem(context.getString(R.string.hubble_galaxy_type) + "\n" + Hubble_Type_Description(context, objClass),objClass));				
				}
			}

			// The observation group is added even when it has no rows.
			listDataHeader.add(header);
			listDataChild.put(header, items);
						
			// Add links
			items = getLinkItems(linkKey);
			if (items.size() > 0) {
				if (items.size() > 1) {
					header = String.format(Locale.US, "%s: %d %s", context.getString(R.string.links), items.size(), context
							.getString(R.string.entries));
				} else {
					header = String.format(Locale.US, "%s: 1 %s", context.getString(R.string.links), context
							.getString(R.string.entry));
				}
				listDataHeader.add(header);
				listDataChild.put(header, items);
			}

			// Add Notices
			items = getNoticeItems(linkKey);
			if (items.size() > 0) {
				if (items.size() > 1) {
					header = String.format(Locale.US, "%s: %d %s", context.getString(R.string.notices), items.size(),
							context.getString(R.string.entries));
				} else {
					header = String.format(Locale.US, "%s: 1 %s",context.getString(R.string.notices),  context
							.getString(R.string.entry));
				}
				listDataHeader.add(header);
				listDataChild.put(header, items);
			}

			listAdapter.setListDataHeader(listDataHeader);
			listAdapter.setListDataChild(listDataChild);
			expListView.setAdapter(listAdapter);
			// The DSO cursor is closed only in this branch, after all groups are built.
			cursor.close();
		}

	}

	// Sets the data for a meteor shower
	public void setMeteorShowerData(String MeteorShowerID) {
		// Builds a meteor-shower page with identification, constellation, radiant, activity, links
		// and notices groups; nothing is built when the shower cannot be loaded.
		TextView TVLeft = (TextView) findViewById(R.id.tvInfoLeft);
		TVLeft.setVisibility(View.GONE);

		TextView TVRight = (TextView) findViewById(R.id.tvInfoRight);
		TVRight.setVisibility(View.GONE);

		listDataChild = new HashMap<String, List<RowDataItem>>();
		listDataHeader = new ArrayList<String>();

		// getMeteorShower is fed the cursor from getMeteorShowerData, and a null result skips
		// every group.
		MeteorShower ms = databasehandler.getMeteorShower(databasehandler.getMeteorShowerData(MeteorShowerID));

		if (ms != null) {

			objectName = ms.getName();
			setTitle(String.format(Locale.US, "%s: %s", getString(R.string.title_activity_object_info), objectName)); 
			// The shower's own key stores its links, notices and favorite.
			linkKey = ms.getKey();
			favoriteID = getFavoriteID(linkKey);

			String header = String.format("%s (%s)", ms.getName(),
					getString(R.string.type_ms));
			List<RowDataItem> items = new ArrayList<RowDataItem>();

			RowDataItem item = new RowDataItem(getString(R.string.action_search_wikipedia),"");
			Bundle parameters = new Bundle();
			parameters.putString("Query",getQueryString(ms.getName(), ""));
			item.addAction(1, parameters);
			items.add(item);

			listDataHeader.add(header);
			listDataChild.put(header, items);

			// Add the data for constellation
			String cns = ms.getCns();
			header = String.format("%s: %s", context.getString(R.string.constellation), Constellations
					.getLongCnsName(cns,true));
			listDataHeader.add(header);
			listDataChild.put(header, getConstellationItems(cns));		

		
			// Radiant
			items = new ArrayList<RowDataItem>();
			// The radiant header carries jd's date, and the rows show the shower's geocentric
			// coordinates from getGEqu().
			header = String.format(Locale.US, "%s (%s)", context.getString(R.string.radiant), jd.getAsDateStr());
			
			Angle ra = Angle.fromRadians(ms.getGEqu().L);
			items.add(new RowDataItem(context.getString(R.string.qty_right_ascension), ra.toHMSString(Locale.US,0)));
			// Declination is rounded to whole degrees and right ascension uses zero decimals.
			items.add(new RowDataItem(context.getString(R.string.qty_declination), String.format(Locale.US,"%1.0f\u00B0",Math.toDegrees(ms.getGEqu().B))));
			listDataHeader.add(header);
			listDataChild.put(header, items);

			// Activity
			header = context.getString(R.string.activity);
			items = new ArrayList<RowDataItem>();
			items.add(new RowDataItem(context.getString(R.string.activity_period),ms.getActivityPeriod()));
			if (!ms.getActivityMaximumAsString().isEmpty()) {
				items.add(new RowDataItem(context.getString(R.string.activity_maximum),ms.getActivityMaximumAsString()));				
			}
			// A ZHR of 0 or less is shown as the "variable" text instead of a number.
			if (ms.getZHR() > 0) {
				items.add(new RowDataItem(context.getString(R.string.qty_zhr),Integer.toString(ms.getZHR())));
			} else {
				items.add(new RowDataItem(context.getString(R.string.qty_zhr),context.getString(R.string.variable)));
			}
			items.add(new RowDataItem(context.getString(R.string.preatmospheric_velocity_of_shower_meteoroids),String.format("%d %s",ms.getVInf(), context.getString(R.string.unit_km_per_second))));		
			listDataHeader.add(header);
			listDataChild.put(header, items);
						
			// Add links
			items = getLinkItems(linkKey);
			if (items.size() > 0) {
				if (items.size() > 1) {
					header = String.format(Locale.US, "%s: %d %s", context.getString(R.string.links), items.size(), context
							.getString(R.string.entries));
				} else {
					header = String.format(Locale.US, "%s: 1 %s", context.getString(R.string.links), context
							.getString(R.string.entry));
				}
				listDataHeader.add(header);
				listDataChild.put(header, items);
			}
					
			// Add Notices
			items = getNoticeItems(linkKey);
			if (items.size() > 0) {
				if (items.size() > 1) {
					header = String.format(Locale.US, "%s: %d %s",context.getString(R.string.notices), items.size(),
							context.getString(R.string.entries));
				} else {
					header = String.format(Locale.US, "%s: 1 %s", context.getString(R.string.notices), context
							.getString(R.string.entry));
				}
				listDataHeader.add(header);
				listDataChild.put(header, items);
			}

			
			listAdapter.setListDataHeader(listDataHeader);
			listAdapter.setListDataChild(listDataChild);
			expListView.setAdapter(listAdapter);

		}
	}

	// Sets the data for the Milky Way
	public void setMilkyWayData() {
		// Builds a Milky Way page from fixed string resources plus the galactic centre's
		// coordinates; key "MW" stores its links, notices and favorite.
		TextView TVLeft = (TextView) findViewById(R.id.tvInfoLeft);
		TVLeft.setVisibility(View.GONE);

		TextView TVRight = (TextView) findViewById(R.id.tvInfoRight);
		TVRight.setVisibility(View.GONE);

		listDataChild = new HashMap<String, List<RowDataItem>>();
		listDataHeader = new ArrayList<String>();

		MilkyWay mw = new MilkyWay();

		if (mw != null) {

			objectName = context.getString(R.string.name_milkyway);
			setTitle(String.format(Locale.US, "%s: %s",getString(R.string.title_activity_object_info), objectName)); 
			linkKey = "MW";

			favoriteID = getFavoriteID(linkKey);
						
			String header = String.format("%s (%s)", objectName,
					context.getString(R.string.type_galxy));

			List<RowDataItem> items = new ArrayList<RowDataItem>();

			items.add(new RowDataItem(context.getString(R.string.milkyway_type),
					context.getString(R.string.milkyway_type_value)));

			items.add(new RowDataItem(
					context.getString(R.string.milkyway_diameter),
					context.getString(R.string.milkyway_diameter_value)));

			items.add(new RowDataItem(
					context.getString(R.string.milkyway_thickness),
					context.getString(R.string.milkyway_thickness_value)));

			items.add(new RowDataItem(
					context.getString(R.string.milkyway_number_of_stars),
					context.getString(R.string.milkyway_number_of_stars_value)));

			items.add(new RowDataItem(
					context.getString(R.string.milkyway_oldest_known_star),
					context.getString(R.string.milkyway_oldest_known_star_value)));

			items.add(new RowDataItem(
					context.getString(R.string.milkyway_mass),
					context.getString(R.string.milkyway_mass_value)));

			items.add(new RowDataItem(
					context.getString(R.string.milkyway_suns_galactic_rotation_period),
					context.getString(R.string.milkyway_suns_galactic_rotation_period_value)));

			items.add(new RowDataItem(
					context.getString(R.string.milkyway_spiral_pattern_rotation_period),
					context.getString(R.string.milkyway_spiral_pattern_rotation_period_value)));

			items.add(new RowDataItem(
					context.getString(R.string.milkyway_bar_pattern_rotation_period),
					context.getString(R.string.milkyway_bar_pattern_rotation_period_value)));

			items.add(new RowDataItem(
					context.getString(R.string.milkyway_relative_speed),
					context.getString(R.string.milkyway_relative_speed_value)));

			items.add(new RowDataItem(
					context.getString(R.string.milkyway_escape_velocity_sun),
					context.getString(R.string.milkyway_escape_velocity_sun_value)));

			RowDataItem item = new RowDataItem(getString(R.string.action_search_wikipedia),"");
			Bundle parameters = new Bundle();
			// The search combines the localised name with mw.getObjectType().
			parameters.putString("Query",getQueryString(objectName + " " + mw.getObjectType(), ""));
			item.addAction(1, parameters);
			items.add(item);
			
			listDataHeader.add(header);
			listDataChild.put(header, items);

			// Galactic center

			header = context.getString(R.string.name_galactic_center);

			Angle ra, dec;
			Equ equ;

			// J2000
			items = new ArrayList<RowDataItem>();

			// The galactic centre's J2000 position from PJ2000 is shown, then precessed to jd's
			// epoch the same way as deep-sky objects.
			ra = new Angle(mw.PJ2000().L);
			dec = new Angle(mw.PJ2000().B);

			items.add(new RowDataItem(
					context.getString(R.string.qty_right_ascension) + " (J2000)",
					ra.toHMSString(Locale.US, 2)));
			items.add(new RowDataItem(
					context.getString(R.string.qty_declination) + " (J2000)",
					dec.toDMSString(Locale.US, 1)));

			// J2000 (for the epoch of date)
			equ = (new Equ(ra.Radians(), dec.Radians(), 1)).Precess();

			ra = new Angle(equ.L);
			dec = new Angle(equ.B);

			items.add(new RowDataItem(String.format(Locale.US,
					"%s (%6.2f)",
					context.getString(R.string.qty_right_ascension),
					jd.getEpoch()), ra.toHMSString(Locale.US, 2)));
			items.add(new RowDataItem(
					String.format(Locale.US, "%s (%6.2f)",
							context.getString(R.string.qty_declination), jd.getEpoch()), dec
							.toDMSString(Locale.US, 1)));

			items.add(new RowDataItem(context.getString(R.string.constellation),
					Constellations.getLongCnsName(mw.getCns(),true)));

			items.add(new RowDataItem(context.getString(R.string.qty_distance),
					context.getString(R.string.galactic_center_distance)));

			item = new RowDataItem(getString(R.string.action_search_wikipedia),"");
			parameters = new Bundle();
			parameters.putString("Query",getQueryString(context.getString(R.string.name_galactic_center), ""));
			item.addAction(1, parameters);
			items.add(item);
			
			listDataHeader.add(header);
			listDataChild.put(header, items);		
			
			// Add links
			items = getLinkItems(linkKey);
			if (items.size() > 0) {
				if (items.size() > 1) {
					header = String.format(Locale.US, "%s: %d %s", context.getString(R.string.links), items.size(), context
							.getString(R.string.entries));
				} else {
					header = String.format(Locale.US, "%s: 1 %s", context.getString(R.string.links), context
							.getString(R.string.entry));
				}
				listDataHeader.add(header);
				listDataChild.put(header, items);
			}

			// Add Notices
			items = getNoticeItems(linkKey);
			if (items.size() > 0) {
				if (items.size() > 1) {
					header = String.format(Locale.US, "%s: %d %s", context.getString(R.string.notices), items.size(),
							context.getString(R.string.entries));
				} else {
					header = String.format(Locale.US, "%s: 1 %s", context.getString(R.string.notices), context
							.getString(R.string.entry));
				}
				listDataHeader.add(header);
				listDataChild.put(header, items);
			}
		
		
			listAdapter.setListDataHeader(listDataHeader);
			listAdapter.setListDataChild(listDataChild);
			expListView.setAdapter(listAdapter);

		}

	}

	// Returns a bundle filled with the most common standard parameters.
	private Bundle getStandardParameters() {

		// Starts the extras bundle for every launched tool: the same keys onCreate reads, plus
		// temperature, pressure and RealTimeMode false. Callers add their own keys and may replace
		// "JD" afterwards.
		Bundle parameters = new Bundle();

		// The date and time of observations
		parameters.putDouble("JD", jd.getJD());
		parameters.putInt("azimuthMode", azimuthMode);
		parameters.putBoolean("RealTimeMode", false);

		// The observer
		parameters.putDouble("observer.GeoLatitude", observer.getGeoLatitude());
		parameters.putDouble("observer.GeoLongitude", observer.getGeoLongitude());
		parameters.putDouble("observer.GeoElevation", observer.getGeoElevation());
		parameters.putDouble("observer.Temperature", observer.getTemperature());
		parameters.putDouble("observer.Pressure", observer.getPressure());
		parameters.putString("observer.Place", observer.getPlace());
		parameters.putString("observer.PlaceLong", observer.getPlaceLong());
		parameters.putString("observer.TimeZoneID", observer.getTimeZoneID());

		return parameters;

	}

	// Returns a default step size for the ephemerides of the heliocentric
	// coordinates
	private double getStepSizeH(int body) {
		// Heliocentric ephemeris step in days, picked by body ID; IDs without a case keep 1 day,
		// and body 5 gets 30.
		double stepSize = 1d;

		switch (body) {
		case 0:
			stepSize = 0.5d;
			break;
		case 3:
			stepSize = 2d;
			break;
		case 4:
			stepSize = 10d;
			break;
		case 5:
			stepSize = 30d;
			break;
		case 6:
			stepSize = 90d;
			break;
		case 7:
			stepSize = 90d;
			break;
		case 8:
			stepSize = 90d;
			break;
		}

		return stepSize;
	}

	// Returns a default step size for the ephemerides of geocentric coordinates
	private double getStepSizeG(int body) {
		// Geocentric step in days: IDs 0 and 1 keep 0.5, other IDs without a case fall to the
		// default of 1, and ID 10 gets 0.125 days, three hours.
		double stepSize = 0.5d;

		switch (body) {
		case 0:
		case 1:
			break;
		case 3:
			stepSize = 1d;
			break;
		case 4:
			stepSize = 5d;
			break;
		case 5:
			stepSize = 10d;
			break;
		case 6:
			stepSize = 30d;
			break;
		case 7:
			stepSize = 30d;
			break;
		case 8:
			stepSize = 30d;
			break;
		case 9:
			stepSize = 1d;
			break;
		case 10:
			stepSize = 0.125;
			break;
		default:
			stepSize = 1d;
			break;
		}

		return stepSize;
	}

	/**
	 * Builds the page for the planet with this ID: general data, mean orbital elements, periods,
	 * heliocentric, geocentric and topocentric positions, observation data, elongation, tools,
	 * then links and notices. Each position group ends with an ephemerides row.
	 */
	public void setPlanetData(int ID) {
		// Top right section
		TextView tvRight = (TextView) findViewById(R.id.tvInfoRight);
		// The planet, Sun and Moon pages show the place in the right info text and the date in the
		// action bar subtitle.
		tvRight.setText(observer.getPlace());

		final ActionBar bar = getActionBar();
		bar.setSubtitle(jd.getAsStr(false, false, true));

		listDataChild = new HashMap<String, List<RowDataItem>>();
		listDataHeader = new ArrayList<String>();

		boolean OrbitalElements[] = new boolean[11];
		OrbitalElements[ID] = true;

		// Planet is built with LscUtils.hEclListener; its positions then serve every position
		// group below.
		Planet planet = new Planet(ID, LscUtils.hEclListener);

						
		if (planet != null) {

			objectName = planet.getName();
			setTitle(String.format(Locale.US, "%s: %s", getString(R.string.title_activity_object_info), objectName)); 
			
			linkKey = planet.getKey();

			favoriteID = getFavoriteID(linkKey);

			String header = String.format(planet.getName() + " (%s)",
					context.getString(R.string.type_planet));

			List<RowDataItem> items = new ArrayList<RowDataItem>();
			// Quantities 0 to 5 are tried in order, and addDataItem skips any that PltData has no
			// entry for.
			for (int quantity = 0; quantity <= 5; quantity++) {
				addDataItem(items, quantity, ID);
			}

			RowDataItem item = new RowDataItem(getString(R.string.action_search_wikipedia),"");
			Bundle parameters = new Bundle();
			parameters.putString("Query",getQueryString("planet " + planet.getName(), ""));
			item.addAction(1, parameters);
			items.add(item);
			
			listDataHeader.add(header);
			listDataChild.put(header, items);

			header = getString(R.string.mean_orbital_elements);
			items = new ArrayList<RowDataItem>();

			Angle angle = new Angle();

			// Mean elements are evaluated at util.TD0 and read by index as the row labels show: 1
			// semi-major axis, 2 eccentricity, 3 inclination, 4 ascending node, 5 perihelion
			// longitude.
			double[] elements = PltElements.getPltElements(planet.getID(), util.TD0);
			items.add(new RowDataItem(getString(R.string.elements_semi_major_axis),
					String.format(Locale.US, "%6.5f %s", elements[1], getString(R.string.unit_AU))));

			items.add(new RowDataItem(getString(R.string.elements_eccentricity),
					String.format(Locale.US, "%7.6f", elements[2])));

			// For ID 2 the inclination and node rows are left out.
			if (planet.getID() != 2) {
				angle.setRadians(elements[3]);
				items.add(new RowDataItem(getString(R.string.elements_inclination),
						angle.toDMSString(Locale.US, 1)));

				angle.setRadians(elements[4]);
				items.add(new RowDataItem(getString(R.string.elements_lon_ascending_node),
						angle.toDMSString(Locale.US, 1)));
			}

			angle.setRadians(elements[5]);
			items.add(new RowDataItem(getString(R.string.elements_lon_perihelion),
					angle.toDMSString(Locale.US, 1)));

			listDataHeader.add(header);
			listDataChild.put(header, items);

			// Periods
			header = getString(R.string.periods);

			items = new ArrayList<RowDataItem>();

			PltDataItem dataitem;

			// synodic period
			dataitem = PltData.getItem(14, ID);
			// Quantities 14 and 10 fill the synodic and tropical period rows, and a missing entry
			// just omits its row.
			if (dataitem != null) {
				items.add(new RowDataItem(getString(R.string.synodic_period),dataitem.asString));
			}

			// tropical period
			dataitem = PltData.getItem(10, ID);
			if (dataitem != null) {
				items.add(new RowDataItem(getString(R.string.tropical_period),dataitem.asString));
			}

			listDataHeader.add(header);
			listDataChild.put(header, items);

			// Add the Heliocentric position
			header = context.getString(R.string.heliocentric_position);

			items = new ArrayList<RowDataItem>();

			Polar pos = planet.getHEcl().toPolar();

			// NormRadPos is applied to longitude only; latitude keeps its sign.
			Angle lon = new Angle(Angle.NormRadPos(pos.L));
			Angle lat = new Angle(pos.B);
			items.add(new RowDataItem(
					context.getString(R.string.qty_longitude),
					lon.toDMSString(Locale.US, 0)));
			items.add(new RowDataItem(
					context.getString(R.string.qty_latitude),
					lat.toDMSString(Locale.US, 0)));
			items.add(new RowDataItem(
					context.getString(R.string.qty_distance),
					String.format(Locale.US, "%4.3f %s", pos.R,
							context.getString(R.string.unit_AU))));

			// IDs up to 3 pass 0.2 to getOrbitalVelocity, the rest 0.5.
			double delta; 
			if (planet.getID() <= 3) {
				delta = 0.2;
			} else {
				delta = 0.5;
			}
			
			items.add(new RowDataItem(context.getString(R.string.qty_orbital_velocity),
					String.format(Locale.US,
							"%5.2f %s",
							planet.getOrbitalVelocity(delta),
							context.getString(R.string.unit_km_per_second))));
			
			// jd1 copies jd and moves it to the start of its day, so the daily ephemeris tables
			// start at the day's beginning rather than the current moment.
			JulianDay jd1 = new JulianDay(jd.getTimeZone(), jd.getJD());
			jd1.DayStart();

			parameters = getStandardParameters();
			// Mode 0 with the heliocentric step and 15 steps; the object's name is passed as the
			// group to expand.
			parameters.putInt("mode", 0);
			parameters.putDouble("JD", jd1.getJD());
			parameters.putDouble("timeStep", getStepSizeH(ID));
			parameters.putInt("stepsA", 15);
			parameters.putInt("stepsB", 0);
			parameters.putInt("grouping", 1);
			parameters.putStringArrayList("expandedGroupHeaders",
					getHeaderList(util.getObjectName(ID)));

			item = new RowDataItem(getString(R.string.action_ephemerides),"");			
			item.addAction(15, parameters);
			items.add(item);

			listDataHeader.add(header);
			listDataChild.put(header, items);

			// Add the Geocentric position
			header = context.getString(R.string.geocentric_position);

			items = new ArrayList<RowDataItem>();

			// The apparent equatorial position feeds both the ecliptic rows via toEcl and the
			// RA/Dec rows.
			Equ equ = planet.getGEqu().ToApparent();
			Ecl ecl = equ.toEcl();

			Angle lon1 = new Angle(Angle.NormRadPos(ecl.L));
			Angle lat1 = new Angle(ecl.B);

			Angle ra = new Angle(equ.L);
			Angle dec = new Angle(equ.B);

			items.add(new RowDataItem(
					context.getString(R.string.qty_longitude),
					lon1.toDMSString(Locale.US, 0)));

			items.add(new RowDataItem(
					context.getString(R.string.qty_latitude), lat1
							.toDMSString(Locale.US, 0)));
			items.add(new RowDataItem(
					context.getString(R.string.qty_right_ascension), ra
							.toHMSString(Locale.US, 0)));
			items.add(new RowDataItem(
					context.getString(R.string.qty_declination), dec
							.toDMSString(Locale.US, 0)));
			items.add(new RowDataItem(
					context.getString(R.string.qty_distance),
					String.format(Locale.US, "%4.3f %s",
							planet.getGEqu().R, getString(R.string.unit_AU))));
			items.add(new RowDataItem(
					context.getString(R.string.constellation),
					Constellations.getLongCnsName(planet.getCns(),true)));

			parameters = getStandardParameters();
			// Mode 2 uses the geocentric step from getStepSizeG, also starting at jd1.
			parameters.putInt("mode", 2);
			parameters.putDouble("JD", jd1.getJD());
			parameters.putDouble("timeStep", getStepSizeG(ID));
			parameters.putInt("stepsA", 15);
			parameters.putInt("stepsB", 0);
			parameters.putInt("grouping", 1);
			parameters.putStringArrayList("expandedGroupHeaders",
					getHeaderList(util.getObjectName(ID)));

			item = new RowDataItem(getString(R.string.action_ephemerides),"");			
			item.addAction(15, parameters);
			items.add(item);

			listDataHeader.add(header);
			listDataChild.put(header, items);

			// Add the Topocentric position
			header = context.getString(R.string.topocentric_position);
			items = new ArrayList<RowDataItem>();

			// Refraction is applied after converting to horizontal coordinates; unlike the Moon
			// page, no parallax correction is made.
			Hor hor = planet.getGEqu().toHor(observer).CorrectedForRefraction(observer);

			// The azimuth from the normalised horizontal longitude is passed through
			// util.getCorrectAzimuth with the azimuthMode from the Intent.
			Angle az = util.getCorrectAzimuth(Angle.NormRadPos(hor.L), azimuthMode);
			Angle alt = new Angle(hor.B);

			items.add(new RowDataItem(getString(R.string.qty_azimuth), az.toDMSString(Locale.US, 0)));
			items.add(new RowDataItem(getString(R.string.qty_altitude), alt.toDMSString(Locale.US, 0)));

			item = new RowDataItem(getString(R.string.action_ephemerides),"");

			parameters = getStandardParameters();			
			// The topocentric table starts at jd itself, not jd1, and steps hourly (1/24 day)
			// through 15 steps.
			parameters.putInt("mode", 6);
			parameters.putDouble("JD", jd.getJD());
			parameters.putDouble("timeStep", 1 / 24d);
			parameters.putInt("stepsA", 15);
			parameters.putInt("stepsB", 0);
			parameters.putInt("grouping", 1);
			parameters.putStringArrayList("expandedGroupHeaders", getHeaderList(util.getObjectName(ID)));
			item.addAction(15,
										parameters);

			items.add(item);

			listDataHeader.add(header);
			listDataChild.put(header, items);

			// Observation data
			header = context.getString(R.string.observation_data);
			items = new ArrayList<RowDataItem>();
			items.add(new RowDataItem(context.getString(R.string.apparent_visual_magnitude),
					 Formatting.fmtMagnitude(planet.getVMag(), 1)));

			items.add(new RowDataItem(context.getString(R.string.apparent_size),
					Formatting.fmtDimension(planet.getDimension())));

			// The illuminated fraction is shown only for IDs up to 3.
			if (ID <= 3) {
				items.add(new RowDataItem(context.getString(R.string.qty_illuminated_fraction),
						 Formatting.fmtPhase(planet.getPhase())));
			}

			parameters = getStandardParameters();
			// Mode 7 lists observation data with the geocentric step, starting at jd1.
			parameters.putInt("mode", 7);
			parameters.putDouble("JD", jd1.getJD());
			parameters.putDouble("timeStep", getStepSizeG(ID));
			parameters.putInt("stepsA", 15);
			parameters.putInt("stepsB", 0);
			parameters.putInt("grouping", 1);
			parameters.putStringArrayList("expandedGroupHeaders",
					getHeaderList(util.getObjectName(ID)));

			item = new RowDataItem(getString(R.string.action_ephemerides),"");			
			item.addAction(15, parameters);
			items.add(item);

			listDataHeader.add(header);
			listDataChild.put(header, items);

			// Elongation
			header = context.getString(R.string.elongation);
			items = new ArrayList<RowDataItem>();

			// getElongation(0) and getElongation(1) give the in-longitude and in-right-ascension
			// rows.
			items.add(new RowDataItem(context.getString(R.string.in_longitude), 
					 Formatting.fmtElongation(planet.getElongation(0))));
			items.add(new RowDataItem(context.getString(R.string.in_right_ascension), 
					 Formatting.fmtElongation(planet.getElongation(1))));
			
			listDataHeader.add(header);
			listDataChild.put(header, items);

		
			// Tools
			header = context.getString(R.string.tools);
			items = new ArrayList<RowDataItem>();

			// Tools reuse getStandardParameters and add "ID"; code 5 is the orbit diagram, and
			// code 6 the rise/set table from jd to jd + 10 days.
			parameters = getStandardParameters();
			parameters.putInt("ID", planet.getID());			
			item = new RowDataItem(getString(R.string.action_show_orbit_diagram),"");
			item.addAction(5, parameters);
			items.add(item);

			parameters = getStandardParameters();
			parameters.putInt("ID", planet.getID());
			parameters.putInt("grouping", 1);
			parameters.putDouble("jdStart", jd.getJD());
			parameters.putDouble("jdEnd", jd.getJD() + 10);
			parameters.putStringArrayList("expandedGroupHeaders",
					getHeaderList(planet.getName()));
			item = new RowDataItem(getString(R.string.action_rise_set_table),"");
			item.addAction(6, parameters);
			items.add(item);

			// The rise/set graph row is added only for IDs below 7.
			if (planet.getID() < 7) {
				parameters = getStandardParameters();
				parameters.putInt("ID", planet.getID());
				item = new RowDataItem(getString(R.string.action_rise_set_graph),"");
				item.addAction(7,
						parameters);
				items.add(item);
			}

			// Some additional events
			parameters = getStandardParameters();
			parameters.putInt("ID", planet.getID());
			parameters.putInt("yearStart", jd.get(Calendar.YEAR));
			parameters.putInt("grouping", 1);
			parameters.putInt("coordinatesRef", 0);
			// ID 0 spans the current year to the next, ID 1 two years ahead; both use the
			// inner-configuration label.
			if (planet.getID() == 0) {
				parameters.putInt("yearStop", jd.get(Calendar.YEAR) + 1);
				parameters.putStringArrayList("expandedGroupHeaders",
						getHeaderList(planet.getName()));
				item = new RowDataItem(getString(R.string.action_plt_config_inner),"");
				item.addAction(8, parameters);
				items.add(item);
			}
			if (planet.getID() == 1) {
				parameters.putInt("yearStop", jd.get(Calendar.YEAR) + 2);
				parameters.putStringArrayList("expandedGroupHeaders",
						getHeaderList(planet.getName()));
				item = new RowDataItem(getString(R.string.action_plt_config_inner),"");
				item.addAction(8, parameters);				
				items.add(item);
			}
			if ((planet.getID() == 3) || (planet.getID() == 4)
					|| (planet.getID() == 5)) {
				parameters.putInt("yearStart", jd.get(Calendar.YEAR));
				parameters.putInt("yearStop", jd.get(Calendar.YEAR) + 2);
				parameters.putInt("grouping", 1);
				parameters.putInt("coordinatesRef", 0);
				parameters.putStringArrayList("expandedGroupHeaders",
						getHeaderList(planet.getName()));
				item = new RowDataItem(getString(R.string.action_plt_config_outer),"");
				item.addAction(8, parameters);				
				items.add(item);
			}

			// ID 4 gets one satellite row (code 9, Mode 0, TimeRange 3.0).
			if (planet.getID() == 4) {
				// Galilean satellites
				parameters = getStandardParameters();
				parameters.putInt("ID", planet.getID());
				parameters.putBoolean("RealTimeMode", false);
				parameters.putDouble("TimeRange", 3.0);
				parameters.putInt("Mode", 0);
				parameters.putInt("ScaleMode", 0);
				item = new RowDataItem(getString(R.string.action_satellites_JI_JIV),"");
				item.addAction(9, parameters);
				items.add(item);
			}

			// ID 5 gets three satellite rows, Modes 1, 2 and 3 with TimeRanges 2.0, 3.0 and 5.0.
			if (planet.getID() == 5) {
				parameters = getStandardParameters();
				parameters.putInt("ID", planet.getID());
				parameters.putBoolean("RealTimeMode", false);
				parameters.putInt("Mode", 1);
				parameters.putInt("ScaleMode", 0);
				parameters.putDouble("TimeRange", 2.0);
				item = new RowDataItem(getString(R.string.action_satellites_SI_SV),"");
				item.addAction(9, parameters);
				items.add(item);

				parameters = getStandardParameters();
				parameters.putInt("ID", planet.getID());
				parameters.putBoolean("RealTimeMode", false);
				parameters.putInt("Mode", 2);	
				parameters.putInt("ScaleMode", 0);
				parameters.putDouble("TimeRange", 3.0);
				item = new RowDataItem(getString(R.string.action_satellites_SIII_SVI),"");
				item.addAction(9, parameters);
				items.add(item);

				parameters = getStandardParameters();
				parameters.putInt("ID", planet.getID());
				parameters.putBoolean("RealTimeMode", false);
				parameters.putInt("Mode", 3);
				parameters.putInt("ScaleMode", 0);
				parameters.putDouble("TimeRange", 5.0);
				item = new RowDataItem(getString(R.string.action_satellites_SV_SVIII),"");
				item.addAction(9, parameters);
				items.add(item);
			}

			// Morning and evening appearance only for Venus and Mercury
			if (((planet.getID() == 1) || (planet.getID() == 0))
					&& (Math.abs(observer.getGeoLatitude()) < Math.PI / 2 - util.eps)) {
				
				// half of the synodic period
				int NumDays = (int) Math.round(PltData.getValue(14, planet.getID(), 0) / 2);

				parameters = getStandardParameters();
				parameters.putInt("ID", planet.getID());
				parameters.putInt("Mode", 0);
				parameters.putInt("NumDaysAhead", NumDays);
				parameters.putInt("NumDaysBack", NumDays);
				parameters.putDouble("UTMark", jd.getJD());
				item = new RowDataItem(getString(R.string.action_morning_appearance),"");
				item.addAction(10, parameters);
				items.add(item);

				parameters = getStandardParameters();
				parameters.putInt("ID", planet.getID());
				parameters.putInt("Mode", 1);
				parameters.putInt("NumDaysAhead", NumDays);
				parameters.putInt("NumDaysBack", NumDays);
				parameters.putDouble("UTMark", jd.getJD());
				item = new RowDataItem(getString(R.string.action_evening_appearance),"");
				item.addAction(10, parameters);
				items.add(item);

			}

			listDataHeader.add(header);
			listDataChild.put(header, items);

			
			
			// Add links
			items = getLinkItems(linkKey);
			if (items.size() > 0) {
				if (items.size() > 1) {
					header = String.format(Locale.US, "%s: %d %s", context.getString(R.string.links), items.size(), context
							.getString(R.string.entries));
				} else {
					header = String.format(Locale.US, "%s: 1 %s", context.getString(R.string.links), context
							.getString(R.string.entry));
				}
				listDataHeader.add(header);
				listDataChild.put(header, items);
			}

			// Add Notices
			items = getNoticeItems(linkKey);
			if (items.size() > 0) {
				if (items.size() > 1) {
					header = String.format(Locale.US, "%s: %d %s", context.getString(R.string.notices), items.size(),
							context.getString(R.string.entries));
				} else {
					header = String.format(Locale.US, "%s: 1 %s", context.getString(R.string.notices), context
							.getString(R.string.entry));
				}
				listDataHeader.add(header);
				listDataChild.put(header, items);
			}


			// Binding happens once all groups exist, the same way as on the other pages.
			listAdapter.setListDataHeader(listDataHeader);
			listAdapter.setListDataChild(listDataChild);
			expListView.setAdapter(listAdapter);

		}

	}

	/**
	 * Adds a row labelled by PltData.getQtyString only when PltData has an item for this quantity
	 * and body.
	 */
	private void addDataItem(List<RowDataItem> items, int quantity, int id) {
		PltDataItem dataitem = PltData.getItem(quantity, id);
		if (dataitem != null) {
			items.add(new RowDataItem(PltData.getQtyString(quantity), dataitem.asString));
		}
	}

	/**
	 * Builds the Sun page with body ID 9: data, geocentric and topocentric positions, observation
	 * data, equation of time, tools, links and notices.
	 */
	public void setSunData() {

		// Top right section
		TextView tvRight = (TextView) findViewById(R.id.tvInfoRight);
		tvRight.setText(observer.getPlace());

		final ActionBar bar = getActionBar();
		bar.setSubtitle(jd.getAsStr(false, false, true));

		listDataChild = new HashMap<String, List<RowDataItem>>();
		listDataHeader = new ArrayList<String>();

		Sun sun = new Sun();

		if (sun != null) {

			objectName = context.getString(R.string.name_sun);
			setTitle(String.format(Locale.US, "%s: %s", getString(R.string.title_activity_object_info), objectName)); 
			linkKey = sun.getKey();
			favoriteID = getFavoriteID(linkKey);

			String header = sun.getName();

			List<RowDataItem> items = new ArrayList<RowDataItem>();
			for (int quantity = 0; quantity <= 5; quantity++) {
				addDataItem(items, quantity, 9);
			}

			RowDataItem item = new RowDataItem(getString(R.string.action_search_wikipedia),"");
			Bundle parameters = new Bundle();
			// This search row uses link action code 2 with a fixed URL but no "ID" or isUserLink,
			// so its context menu items stay disabled and edit or delete would find ID -1 and do
			// nothing.
			parameters.putString("URL","http://en.wikipedia.org/wiki/Sun");
			item.addAction(2, parameters);
			items.add(item);

			listDataHeader.add(header);
			listDataChild.put(header, items);

			// Add the Geocentric position
			header = context.getString(R.string.geocentric_position);

			items = new ArrayList<RowDataItem>();

			// The Sun's apparent position gives longitude, RA and Dec; no latitude row is shown.
			Equ equ = sun.getGEqu().ToApparent();
			Ecl ecl = equ.toEcl();

			Angle lon = new Angle(Angle.NormRadPos(ecl.L));
			Angle ra = new Angle(equ.L);
			Angle dec = new Angle(equ.B);

			items.add(new RowDataItem(
					context.getString(R.string.qty_longitude),
					lon.toDMSString(Locale.US, 0)));
			items.add(new RowDataItem(
					context.getString(R.string.qty_right_ascension), ra
							.toHMSString(Locale.US, 0)));
			items.add(new RowDataItem(
					context.getString(R.string.qty_declination), dec
							.toDMSString(Locale.US, 0)));
			items.add(new RowDataItem(
					context.getString(R.string.qty_distance), String.format(
							Locale.US, "%4.3f %s", sun.getGEqu().R,
							context.getString(R.string.unit_AU))));
			items.add(new RowDataItem(
					context.getString(R.string.constellation), Constellations
							.getLongCnsName(sun.getCns(),true)));

			// jd1 is moved to day start and steps 1 day for the geocentric table.
			JulianDay jd1 = new JulianDay(jd.getTimeZone(), jd.getJD());
			jd1.DayStart();

			parameters = getStandardParameters();
			parameters.putInt("mode", 2);
			parameters.putDouble("JD", jd1.getJD());
			parameters.putDouble("timeStep", 1d);
			parameters.putInt("stepsA", 15);
			parameters.putInt("stepsB", 0);
			parameters.putInt("grouping", 1);
			parameters.putStringArrayList("expandedGroupHeaders", getHeaderList(util.getObjectName(9)));
			item = new RowDataItem(getString(R.string.action_ephemerides),"");
			item.addAction(15, parameters);
			items.add(item);

			listDataHeader.add(header);
			listDataChild.put(header, items);

			// The topocentric position
			header = context.getString(R.string.topocentric_position);
			items = new ArrayList<RowDataItem>();

			// The horizontal position applies refraction only, like the planets.
			Hor hor = sun.getGEqu().toHor(observer).CorrectedForRefraction(observer);

			Angle az = util.getCorrectAzimuth(Angle.NormRadPos(hor.L), azimuthMode);
			Angle alt = new Angle(hor.B);

			items.add(new RowDataItem(
					context.getString(R.string.qty_azimuth),
					az.toDMSString(Locale.US, 0)));
			items.add(new RowDataItem(
					context.getString(R.string.qty_altitude), alt
							.toDMSString(Locale.US, 0)));

			item = new RowDataItem(getString(R.string.action_ephemerides),"");			
			parameters = getStandardParameters();
			parameters.putInt("mode", 6);
			parameters.putDouble("JD", jd.getJD());
			parameters.putDouble("timeStep", 1 / 24d);
			parameters.putInt("stepsA", 15);
			parameters.putInt("stepsB", 0);
			parameters.putInt("grouping", 1);
			parameters.putStringArrayList("expandedGroupHeaders", getHeaderList(util.getObjectName(9)));
			item.addAction(15, parameters);
			items.add(item);

			listDataHeader.add(header);
			listDataChild.put(header, items);
			
			
			// Observation data
			header = context.getString(R.string.observation_data);
			items = new ArrayList<RowDataItem>();
			items.add(new RowDataItem(
					context.getString(R.string.apparent_visual_magnitude), Formatting.fmtMagnitude(sun
							.getVMag(),1)));

			items.add(new RowDataItem(
					context.getString(R.string.apparent_size), Formatting.fmtDimension(sun
							.getDimension())));

			items.add(new RowDataItem(
					context.getString(R.string.spectral_type), "G2V"));
			
			item = new RowDataItem(context.getString(R.string.hrd),"");
			parameters = new Bundle();
			// The HRD row gets fixed values under the same keys the star page fills from catalogue
			// columns.
			parameters.putDouble("Plx", 0.100);
			parameters.putDouble("Vmag", 4.75);
			parameters.putString("SpType", "G2V");
			parameters.putString("Name", sun.getName());
			item.addAction(4, parameters);
			items.add(item);
						
			listDataHeader.add(header);
			listDataChild.put(header, items);

			// The equation of time
			header = context.getString(R.string.equation_of_time);
			items = new ArrayList<RowDataItem>();
			items.add(new RowDataItem(
					context.getString(R.string.equation_of_time), Formatting.fmtEoT(util.EoT(util.TD0)*1440)));
			
			parameters = getStandardParameters();
			item = new RowDataItem(getString(R.string.action_analemma),"");
			item.addAction(11, parameters);
			items.add(item);
			
			listDataHeader.add(header);
			listDataChild.put(header, items);

			
			// TOOLS
			header = context.getString(R.string.tools);			
			items = new ArrayList<RowDataItem>();

			// Rise, transit, set
			parameters = getStandardParameters();
			parameters.putInt("ID", 9);
			parameters.putInt("grouping", 1);
			parameters.putDouble("jdStart", jd.getJD());
			parameters.putDouble("jdEnd", jd.getJD() + 10);
			parameters.putStringArrayList("expandedGroupHeaders", getHeaderList(util.getObjectName(9)));
			item = new RowDataItem(getString(R.string.action_rise_set_table),"");
			item.addAction(6, parameters);
			items.add(item);

			parameters = getStandardParameters();
			parameters.putInt("ID", 9);
			item = new RowDataItem(getString(R.string.action_rise_set_graph),"");
			item.addAction(7,
					parameters);
			items.add(item);

			// Seasons
			parameters = getStandardParameters();
			parameters.putInt("ID", 9);
			// Seasons are grouped (grouping 4) from the previous year to 18 years ahead, with the
			// current year given as the group to expand.
			parameters.putInt("grouping", 4);
			parameters.putInt("yearStart", jd.get(Calendar.YEAR) - 1);
			parameters.putInt("yearStop", jd.get(Calendar.YEAR) + 18);
			parameters.putStringArrayList("expandedGroupHeaders", getHeaderList(Integer.toString(jd.get(Calendar.YEAR))));
			item = new RowDataItem(getString(R.string.action_equinoxes_and_solstices),"");
			item.addAction(13, parameters);
			items.add(item);

			parameters = getStandardParameters();
			parameters.putInt("ID", 9);
			item = new RowDataItem(getString(R.string.action_analemma),"");
			item.addAction(11, parameters);
			items.add(item);

			// The eclipse search covers the same year span with only the solar kinds switched on.
			parameters = getStandardParameters();
			parameters.putInt("ID", 9);
			parameters.putInt("yearStart", jd.get(Calendar.YEAR) - 1);
			parameters.putInt("yearStop", jd.get(Calendar.YEAR) + 18);
			parameters.putBoolean("showPartialSolar", true);
			parameters.putBoolean("showAnnularSolar", true);
			parameters.putBoolean("showTotalSolar", true);
			parameters.putBoolean("showPenumbralLunar", false);
			parameters.putBoolean("showPartialLunar", false);
			parameters.putBoolean("showTotalLunar", false);
			item = new RowDataItem(getString(R.string.action_solar_eclipses),"");
			item.addAction(12, parameters);
			items.add(item);

			listDataHeader.add(header);
			listDataChild.put(header, items);


			// Add links
			items = getLinkItems(linkKey);
			if (items.size() > 0) {
				if (items.size() > 1) {
					header = String.format(Locale.US, "%s: %d %s", context.getString(R.string.links), items.size(), context
							.getString(R.string.entries));
				} else {
					header = String.format(Locale.US, "%s: 1 %s", context.getString(R.string.links), context
							.getString(R.string.entry));
				}
				listDataHeader.add(header);
				listDataChild.put(header, items);
			}

			// Add Notices
			items = getNoticeItems(linkKey);
			if (items.size() > 0) {				
				if (items.size() > 1) {
					header = String.format(Locale.US, "%s: %d %s", context.getString(R.string.notices), items.size(),
							context.getString(R.string.entries));
				} else {
					header = String.format(Locale.US, "%s: 1 %s", context.getString(R.string.notices), context
							.getString(R.string.entry));
				}
				listDataHeader.add(header);
				listDataChild.put(header, items);
			}
			

			listAdapter.setListDataHeader(listDataHeader);
			listAdapter.setListDataChild(listDataChild);
			expListView.setAdapter(listAdapter);

		}

	}

	/**
	 * Builds the Moon page with body ID 10, including periods, libration, the current lunation and
	 * lunar tools.
	 */
	public void setMoonData() {

		// Top right section
		TextView tvRight = (TextView) findViewById(R.id.tvInfoRight);
		tvRight.setText(observer.getPlace());

		final ActionBar bar = getActionBar();
		bar.setSubtitle(jd.getAsStr(false, false, true));

		listDataChild = new HashMap<String, List<RowDataItem>>();
		listDataHeader = new ArrayList<String>();

		Moon moon = new Moon();
		
		if (moon != null) {

			objectName = context.getString(R.string.name_moon);
			setTitle(String.format(Locale.US, "%s: %s", getString(R.string.title_activity_object_info), objectName)); 
			linkKey = moon.getKey();
			favoriteID = getFavoriteID(linkKey);

			// The Moon's tables start at the start of the hour, not of the day, and step a quarter
			// day (0.25).
			JulianDay jd1 = new JulianDay(jd.getTimeZone(), jd.getJD());
			jd1.HourStart();

			String header = moon.getName();
			List<RowDataItem> items = new ArrayList<RowDataItem>();

			// general information
			for (int quantity = 0; quantity <= 5; quantity++) {
				addDataItem(items, quantity, 10);
			}
			
			RowDataItem item = new RowDataItem(getString(R.string.action_search_wikipedia),"");
			Bundle parameters = new Bundle();
			parameters.putString("URL","http://en.wikipedia.org/wiki/Moon");
			item.addAction(2, parameters);
			items.add(item);

			listDataHeader.add(header);
			listDataChild.put(header, items);

			// Periods
			header = context.getString(R.string.periods);
			items = new ArrayList<RowDataItem>();

			PltDataItem dataitem;

			// PltData quantities 14, 10, 11, 12, 13, 21, 22 and 20 give the month, revolution and
			// saros rows named by their labels; missing items are skipped.
			dataitem = PltData.getItem(14, 10);
			if (dataitem != null) {
				items.add(new RowDataItem(
						context.getString(R.string.synodic_month), dataitem.asString));
			}

			dataitem = PltData.getItem(10, 10);
			if (dataitem != null) {
				items.add(new RowDataItem(
						context.getString(R.string.tropical_month), dataitem.asString));
			}

			dataitem = PltData.getItem(11, 10);
			if (dataitem != null) {
				items.add(new RowDataItem(
						context.getString(R.string.sidereal_month), dataitem.asString));
			}

			dataitem = PltData.getItem(12, 10);
			if (dataitem != null) {
				items.add(new RowDataItem(
						context.getString(R.string.anomalistic_month), dataitem.asString));
			}

			dataitem = PltData.getItem(13, 10);
			if (dataitem != null) {
				items.add(new RowDataItem(
						context.getString(R.string.draconic_month), dataitem.asString));
			}

			dataitem = PltData.getItem(21, 10);
			if (dataitem != null) {
				items.add(new RowDataItem(
						context.getString(R.string.revolution_of_perigee), dataitem.asString));
			}

			dataitem = PltData.getItem(22, 10);
			if (dataitem != null) {
				items.add(new RowDataItem(
						context.getString(R.string.revolution_of_node), dataitem.asString));
			}

			dataitem = PltData.getItem(20, 10);
			if (dataitem != null) {
				items.add(new RowDataItem(
						context.getString(R.string.saros), dataitem.asString));
			}

			listDataHeader.add(header);
			listDataChild.put(header, items);

			// Geocentric position
			header = context.getString(R.string.geocentric_position);
			items = new ArrayList<RowDataItem>();

			Equ equ = moon.getGEqu().ToApparent();
			Ecl ecl = equ.toEcl();

			Angle lon = new Angle(Angle.NormRadPos(ecl.L));
			Angle lat = new Angle(ecl.B);

			Angle ra = new Angle(equ.L);
			Angle dec = new Angle(equ.B);

			items.add(new RowDataItem(
					context.getString(R.string.qty_longitude),
					lon.toDMSString(Locale.US, 0)));
			items.add(new RowDataItem(
					context.getString(R.string.qty_latitude), lat
							.toDMSString(Locale.US, 0)));
			
			items.add(new RowDataItem(
					context.getString(R.string.qty_right_ascension), ra
							.toHMSString(Locale.US, 0)));
			items.add(new RowDataItem(
					context.getString(R.string.qty_declination), dec
							.toDMSString(Locale.US, 0)));
			
			// The distance is converted from AU with util.AUtoKM and shown in whole kilometres.
			items.add(new RowDataItem(
					context.getString(R.string.qty_distance), String.format(
							Locale.US, "%6.0f %s", util.AUtoKM(moon.getGEqu().R),
							context.getString(R.string.unit_km))));
			
			items.add(new RowDataItem(
					context.getString(R.string.constellation), Constellations
							.getLongCnsName(moon.getCns(),true)));

			items.add(new RowDataItem("Orbital velocity", String.format(
					Locale.US, "%5.3f %s", moon.getOrbitalVelocity(0.125), 
					context.getString(R.string.unit_km_per_second))));

			parameters = getStandardParameters();
			parameters.putInt("mode", 2);
			parameters.putDouble("JD", jd1.getJD());
			parameters.putDouble("timeStep", 1 / 4d);
			parameters.putInt("stepsA", 15);
			parameters.putInt("stepsB", 0);
			parameters.putInt("grouping", 1);
			parameters.putStringArrayList("expandedGroupHeaders", 
					getHeaderList(util.getObjectName(10)));
			item = new RowDataItem(getString(R.string.action_ephemerides),"");
			item.addAction(15, parameters);
			items.add(item);

																																									
			listDataHeader.add(header);
			listDataChild.put(header, items);

			// Topocentric position
			header = context.getString(R.string.topocentric_position);
			items = new ArrayList<RowDataItem>();

			// For the Moon, parallax is corrected before the horizontal conversion and refraction
			// is applied after it.
			Hor hor = moon.getGEqu().CorrectedForParallax(observer).toHor(observer).CorrectedForRefraction(observer);

			Angle az = util.getCorrectAzimuth(Angle.NormRadPos(hor.L), azimuthMode);
			Angle alt = new Angle(hor.B);

			items.add(new RowDataItem(
					context.getString(R.string.qty_azimuth),
					az.toDMSString(Locale.US, 0)));
			items.add(new RowDataItem(
					context.getString(R.string.qty_altitude), alt
							.toDMSString(Locale.US, 0)));

			item = new RowDataItem(getString(R.string.action_ephemerides),"");
			parameters = getStandardParameters();
			parameters.putInt("mode", 6);
			parameters.putDouble("JD", jd.getJD());
			parameters.putDouble("timeStep", 1 / 24d);
			parameters.putInt("stepsA", 15);
			parameters.putInt("stepsB", 0);
			parameters.putInt("grouping", 1);
			parameters.putStringArrayList("expandedGroupHeaders", getHeaderList(util.getObjectName(10)));
			item.addAction(15,
					parameters);

			items.add(item);

			listDataHeader.add(header);
			listDataChild.put(header, items);

			// Observational data
			header = context.getString(R.string.observation_data);
			items = new ArrayList<RowDataItem>();
			items.add(new RowDataItem(
					context.getString(R.string.apparent_visual_magnitude), 
					 Formatting.fmtMagnitude(moon.getVMag(),1)));
			
			items.add(new RowDataItem(
					context.getString(R.string.apparent_size), 
							Formatting.fmtDimension(moon.getDimension())));
			
			items.add(new RowDataItem(
					context.getString(R.string.qty_illuminated_fraction), 
					 Formatting.fmtPhase(moon.getPhase())));
			
			parameters = getStandardParameters();
			parameters.putInt("mode", 7);
			parameters.putDouble("JD", jd1.getJD());
			parameters.putDouble("timeStep", 1 / 4d);
			parameters.putInt("stepsA", 15);
			parameters.putInt("stepsB", 0);
			parameters.putInt("grouping", 1);
			parameters.putStringArrayList("expandedGroupHeaders", getHeaderList(util.getObjectName(10)));
			item = new RowDataItem(getString(R.string.action_ephemerides),"");
			item.addAction(15, parameters);

			items.add(item);
			
			listDataHeader.add(header);
			listDataChild.put(header, items);


			// Libration data
			header = context.getString(R.string.libration_and_illumination);
			items = new ArrayList<RowDataItem>();

			// LunarLibration at util.TD0 is read by index: 4 and 5 topocentric libration, 6 axis
			// position angle, 9 colongitude, 7 (negated) and 8 the Sun's selenographic position.
			double[] libData = util.LunarLibration(util.TD0, observer);

			items.add(new RowDataItem(
					context.getString(R.string.qty_libration_topocentric),
					String.format("%s, %s", 
							Formatting.fmtLibrationLon(libData[4]), 
							Formatting.fmtLibrationLat(libData[5]))));
			
			Angle pa = new Angle(libData[6]);
			items.add(new RowDataItem(
					context.getString(R.string.position_angle_of_axis),
					pa.toDMSString(Locale.US, 0)));

			Angle colongitude = new Angle(libData[9]);
			items.add(new RowDataItem(
					context.getString(R.string.qty_colongitude),
					colongitude.toDMSString(Locale.US, 0)));
			
			items.add(new RowDataItem(
					context.getString(R.string.selenographic_position_of_sun),
					String.format(Locale.US, "%s, %s", 
							Formatting.fmtLibrationLon(-libData[7]), 
							Formatting.fmtLibrationLat(libData[8]))));


			parameters = getStandardParameters();
			// Mode 9 lists libration data in quarter-day steps from jd1.
			parameters.putInt("mode", 9);
			parameters.putDouble("JD", jd1.getJD());
			parameters.putDouble("timeStep", 1/4d);
			parameters.putInt("stepsA", 15);
			parameters.putInt("stepsB", 0);
			parameters.putInt("grouping", 1);
			parameters.putStringArrayList("expandedGroupHeaders", 
					getHeaderList(util.getObjectName(10)));
			item = new RowDataItem(getString(R.string.action_ephemerides),"");
			item.addAction(15, parameters);

			items.add(item);

			listDataHeader.add(header);
			listDataChild.put(header, items);
			
			
		
			// Lunation
			
			// Get the last and next New Moon
			double JD0 = -1;
			double JD1 = -1;
			// The latest row of new moons before util.TD0 becomes JD0, and the first row at or
			// after it becomes JD1; both default to -1.
			Cursor cursor = databasehandler.getLunarEventsData(String.format(Locale.US,"(Type='NM') AND (JD < %f)",util.TD0));
			if (cursor != null) {
				if (cursor.moveToLast()) {
					JD0 = cursor.getDouble(cursor.getColumnIndex("JD"));
				}
				cursor.close();
				cursor = databasehandler.getLunarEventsData(String.format(Locale.US,"(Type='NM') AND (JD >= %f)",util.TD0));
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						JD1 = cursor.getDouble(cursor.getColumnIndex("JD"));
					}
					int lunation = cursor.getInt(cursor.getColumnIndex("Lunation"));
					cursor.close();
					// With JD1 left at -1 this check fails and no lunation group is added.
					if ((util.TD0 >= JD0) && (util.TD0 <= JD1)) {   
						items = new ArrayList<RowDataItem>();
						header = context.getString(R.string.lunation);
						items.add(new RowDataItem(context.getString(R.string.lunation_number), Integer.toString(lunation)));

						JulianDay jdl = new JulianDay(jd.getTimeZone());
						// Event times are converted from TD to UT before jdl formats them.
						jdl.setJD(DeltaT.TDToUT(JD0));
						items.add(new RowDataItem(context.getString(R.string.lunation_starts),jdl.getAsStr(false,true)));
						
						jdl.setJD(DeltaT.TDToUT(JD1));
						items.add(new RowDataItem(context.getString(R.string.lunation_ends),jdl.getAsStr(false,true)));

						// Length and age are day counts formatted by util.getDHMStr; an age of
						// 10.5 is ten days and twelve hours.
						items.add(new RowDataItem(context.getString(R.string.lunation_period),util.getDHMStr(JD1-JD0)));
						items.add(new RowDataItem(context.getString(R.string.moon_age), util.getDHMStr(util.TD0 - JD0)));
						listDataHeader.add(header);
						listDataChild.put(header, items);
					}
				}
			}
			
			// The TOOLS
			header = context.getString(R.string.tools);
			items = new ArrayList<RowDataItem>();

			// Rise, transit, set
			parameters = getStandardParameters();
			parameters.putInt("ID", 10);
			parameters.putInt("grouping", 1);
			parameters.putDouble("jdStart", jd.getJD());
			parameters.putDouble("jdEnd", jd.getJD() + 10);
			parameters.putStringArrayList("expandedGroupHeaders", getHeaderList(util.getObjectName(10)));
			item = new RowDataItem(getString(R.string.action_rise_set_table),"");
			item.addAction(6, parameters);
			items.add(item);

			parameters = getStandardParameters();
			parameters.putInt("ID", 10);
			item = new RowDataItem(getString(R.string.action_rise_set_graph),"");
			item.addAction(7,
					parameters);
			items.add(item);

			
			// Phases of the Moon

			SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.US);
			
			// Lunar-event lists group by month (grouping 5) for this year and the next; the
			// current month in "MMMM yyyy" form is given as the group to expand.
			parameters = getStandardParameters();
			parameters.putInt("ID", 10);
			parameters.putInt("grouping", 5);
			parameters.putInt("yearStart", jd.get(Calendar.YEAR));
			parameters.putInt("yearStop", jd.get(Calendar.YEAR) + 1);
			parameters.putStringArrayList("expandedGroupHeaders", getHeaderList(sdf.format(jd.getTime())));
			parameters.putBoolean("showLunarPhases", true);
			parameters.putBoolean("showPassagesOfNodes", false);
			parameters.putBoolean("showPassagesOfApsides", false);
			item = new RowDataItem(getString(R.string.action_lunar_phases),"");
			item.addAction(14,
					parameters);
			items.add(item);
		
			parameters = getStandardParameters();
			parameters.putInt("ID", 10);
			parameters.putInt("grouping", 5);
			parameters.putInt("yearStart", jd.get(Calendar.YEAR));
			parameters.putInt("yearStop", jd.get(Calendar.YEAR) + 1);
			parameters.putStringArrayList("expandedGroupHeaders", getHeaderList(sdf.format(jd.getTime())));
			parameters.putBoolean("showLunarPhases", false);
			parameters.putBoolean("showPassagesOfNodes", false);
			parameters.putBoolean("showPassagesOfApsides", true);
			item = new RowDataItem(getString(R.string.action_perigee_apogee),"");
			item.addAction(14,
					parameters);
			items.add(item);

			parameters = getStandardParameters();
			parameters.putInt("ID", 10);
			parameters.putInt("grouping", 5);
			parameters.putInt("yearStart", jd.get(Calendar.YEAR));
			parameters.putInt("yearStop", jd.get(Calendar.YEAR) + 1);
			parameters.putStringArrayList("expandedGroupHeaders", getHeaderList(sdf.format(jd.getTime())));
			parameters.putBoolean("showLunarPhases", false);
			parameters.putBoolean("showPassagesOfNodes", true);
			parameters.putBoolean("showPassagesOfApsides", false);
			item = new RowDataItem(getString(R.string.action_nodes),"");
			item.addAction(14,
					parameters);
			items.add(item);
			
			// From the Moon page, the eclipse tools pass ID 9 and choose solar or lunar kinds only
			// through the show flags.
			parameters = getStandardParameters();
			parameters.putInt("ID", 9);
			parameters.putInt("yearStart", jd.get(Calendar.YEAR) - 1);
			parameters.putInt("yearStop", jd.get(Calendar.YEAR) + 18);
			parameters.putBoolean("showPartialSolar", true);
			parameters.putBoolean("showAnnularSolar", true);
			parameters.putBoolean("showTotalSolar", true);
			parameters.putBoolean("showPenumbralLunar", false);
			parameters.putBoolean("showPartialLunar", false);
			parameters.putBoolean("showTotalLunar", false);
			item = new RowDataItem(getString(R.string.action_solar_eclipses),"");
			item.addAction(12, parameters);
			items.add(item);

			// Lunar eclipses
			parameters = getStandardParameters();
			parameters.putInt("ID", 9);
			parameters.putInt("yearStart", jd.get(Calendar.YEAR) - 1);
			parameters.putInt("yearStop", jd.get(Calendar.YEAR) + 18);
			parameters.putBoolean("showPartialSolar", false);
			parameters.putBoolean("showAnnularSolar", false);
			parameters.putBoolean("showTotalSolar", false);
			parameters.putBoolean("showPenumbralLunar", false);
			parameters.putBoolean("showPartialLunar", true);
			parameters.putBoolean("showTotalLunar", true);
			item = new RowDataItem(getString(R.string.action_lunar_eclipses),"");
			item.addAction(12, parameters);
			items.add(item);
					
			// The geocentric and topocentric projection rows use codes 19 and 20 with modes 0 and
			// 1.
			parameters = getStandardParameters();
			parameters.putInt("ID", 10);
			parameters.putInt("mode", 0);
			item = new RowDataItem(getString(R.string.action_lunar_projection_geocentric),"");
			item.addAction(19, parameters);
			items.add(item);
			
			parameters = getStandardParameters();
			parameters.putInt("ID", 10);
			parameters.putInt("mode", 1);
			item = new RowDataItem(getString(R.string.action_lunar_projection_topocentric),"");
			item.addAction(20, parameters);
			items.add(item);
								

			listDataHeader.add(header);
			listDataChild.put(header, items);

						
			// Add links
			items = getLinkItems(linkKey);
			if (items.size() > 0) {
				if (items.size() > 1) {
					header = String.format(Locale.US, "%s: %d %s", context.getString(R.string.links), items.size(), context
							.getString(R.string.entries));
				} else {
					header = String.format(Locale.US, "%s: 1 %s", context.getString(R.string.links), context
							.getString(R.string.entry));
				}
				listDataHeader.add(header);
				listDataChild.put(header, items);
			}

			// Add Notices
			items = getNoticeItems(linkKey);
			if (items.size() > 0) {				
				if (items.size() > 1) {
					header = String.format(Locale.US, "%s: %d %s", context.getString(R.string.notices), items.size(),
							context.getString(R.string.entries));
				} else {
					header = String.format(Locale.US, "%s: 1 %s", context.getString(R.string.notices), context
							.getString(R.string.entry));
				}
				listDataHeader.add(header);
				listDataChild.put(header, items);
			}
			

			
			listAdapter.setListDataHeader(listDataHeader);
			listAdapter.setListDataChild(listDataChild);
			expListView.setAdapter(listAdapter);

		}

	}

	// Returns the id to handle favorites, or -1 if no favorite exists
	private long getFavoriteID(String linkKey) {
		// Opens a new UserDatabaseHandler per lookup; callers store the returned value in
		// favoriteID.
		UserDatabaseHandler udb = new UserDatabaseHandler(context);
		return udb.getFavoriteID(linkKey);
	}

	// Remembers the headers of the currently expanded groups
	private void saveExpandedGroupHeaders() {
		// Header text is saved rather than indices, so groups can be found again after a rebuild
		// changes their order or number.
		expandedGroupHeaders = new ArrayList<String>();
		if (listAdapter != null) {
			for (int i = 0; i < listAdapter.getGroupCount(); i++) {
				if (expListView.isGroupExpanded(i)) {
					expandedGroupHeaders.add(listDataHeader.get(i));
				}
			}
		}
	}

	// Expands the groups whose headers were remembered before
	private void restoreExpandedGroupHeaders() {
		// Only headers present in the rebuilt list are expanded; a header such as "Links: 2
		// entries" no longer matches once its count changes.
		if (expandedGroupHeaders != null) {
			for (String header : expandedGroupHeaders) {
				if (listDataHeader.indexOf(header) >= 0) {
					expListView.expandGroup(listDataHeader.indexOf(header));
				}
			}
		}
	}
	
}
