package de.zalnenex.livestarchart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import astronomy.Observer;
import astronomy.ObserverEx;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Lists the stored locations under a live current-location entry and returns the picked one to the
 * caller as result extras. Index 0 of observerList always holds currentObserver, which is never
 * saved: each save removes it first and puts it back afterwards.
 */
public class LocationActivity extends Activity {

    ContextMenu menu = null;
    ListView lvLocations;
    Observer observer;
    ObserverEx currentObserver;
    ObserverList observerList;
    Menu mainMenu = null;

    private final int RQ_ADD = 1;
    private final int LOCATIONEDITDLG_ID = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        // some interface manipulations
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // interface elements
        lvLocations = (ListView)findViewById(R.id.lvLocations);
        registerForContextMenu(lvLocations);

        // prepare current location & detection
        currentObserver = new ObserverEx(getApplicationContext());
        // Rebuilding the adapter on every detected change keeps the text of the top entry current.
        currentObserver.setLocationChangedListener(new ObserverEx.OnLocationChangedListener()
        {
            @Override
            public void onLocationChanged() {
                // update list of observers
                lvLocations.setAdapter(observerList.getArrayAdapter(R.layout.simple_listview_row, R.id.tvSimpleListViewRow, true, true));
            }
        });
        currentObserver.setLocationDetectionEnabled(true);


        // prepare the list of observers
        observerList = new ObserverList(getApplicationContext());
        // Order matters: reset the filter, load the stored list, then put the live observer in
        // front of it.
        observerList.setFilter("");
        observerList.readList();
        observerList.add(0, currentObserver);

        // display locations
        lvLocations.setAdapter(observerList.getArrayAdapter(R.layout.simple_listview_row, R.id.tvSimpleListViewRow, true, true));


        // define listener on list item click
        lvLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the user wants to go somewhere, so let's make our current observer the one depicted in the selected ListView item
                observer = observerList.getFiltered(position);
                // reply the new location to the calling activity,
                // expand the tostring filler '¤ ' for location detection observers
                Intent intent = getIntent();
                // Entries whose place starts with the "¤ " prefix are reported to the caller as
                // the current location.
                intent.putExtra("isCurrentLocation", observer.getPlace().startsWith("¤ "));
                intent.putExtra("Place", observer.getPlace());
                intent.putExtra("PlaceLong", observer.getPlaceLong());
                intent.putExtra("GeoLatitude", observer.getGeoLatitude());
                intent.putExtra("GeoLongitude", observer.getGeoLongitude());
                intent.putExtra("GeoElevation", observer.getGeoElevation());
                intent.putExtra("TimeZoneID", observer.getTimeZoneID());
                intent.putExtra("Temperature", observer.getTemperature());
                intent.putExtra("Pressure", observer.getPressure());
                //reply
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // define listener on list item long click
        lvLocations.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
                // Remembers the pressed entry for onCreateContextMenu and onContextItemSelected.
                // Returning false leaves the event unconsumed, so the registered context menu
                // still opens.
                observer = observerList.getFiltered(position);
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
         // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.location, menu);
        // store the menu
        mainMenu = menu;
        // Etract the actionview
        MenuItem searchItem = mainMenu.findItem(R.id.action_location_search);
        final SearchView mSearchView = (SearchView) searchItem.getActionView();
        // define the listener
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText)
            {
                // show all entries containing the current string in place, placeLong, latitude or longitude
                observerList.setFilter(newText);
                // update display
                lvLocations.setAdapter(observerList.getArrayAdapter(R.layout.simple_listview_row, R.id.tvSimpleListViewRow, true, true));
                return true;
            }

            public boolean onQueryTextSubmit(String query)
            {
                // set the query text to "" and unexpand the actionview
                mSearchView.setQuery("", false);
                mSearchView.setIconified(true);
                // show all entries containing the current string in place, placeLong, latitude or longitude
                observerList.setFilter(query);
                // update display
                lvLocations.setAdapter(observerList.getArrayAdapter(R.layout.simple_listview_row, R.id.tvSimpleListViewRow, true, true));
                return true;
            }
        });
        // OK
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {  
        boolean retVal = true;
        switch (item.getItemId())
        {
            case R.id.action_location_add:
                // start the locationsearch activity
                Intent intent = new Intent(this, LocationSearchActivity.class);
                startActivityForResult(intent, RQ_ADD);
                break;
            // sort options relate to stored locations only => current location is at top
            case R.id.action_location_sort_alphabetically:
            case R.id.action_location_sort_by_longitude:
            case R.id.action_location_sort_by_latitude:
                // cut away the top observer
                observerList.remove(0);
                // perform the sort
                switch (item.getItemId())
                {
                    case R.id.action_location_sort_alphabetically:
                        observerList.sortAlphabetically();
                        break;
                    case R.id.action_location_sort_by_longitude:
                        observerList.sortByLongitude();
                        break;
                    case R.id.action_location_sort_by_latitude:
                        observerList.sortByLatitude();
                        break;
                }
                // store in that order
                observerList.saveList();
                // add current location at top
                observerList.add(0, currentObserver);
                // show
                lvLocations.setAdapter(observerList.getArrayAdapter(R.layout.simple_listview_row, R.id.tvSimpleListViewRow, true, true));
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // inflate the context menu for the selected location
        getMenuInflater().inflate(R.menu.location_context, menu);
        // set title
        menu.setHeaderTitle(observer.getPlace());
        // set visibilities
        menu.getItem(0).setVisible(!(observer instanceof ObserverEx));  // edit
        menu.getItem(1).setVisible(!(observer instanceof ObserverEx));  // delete
        menu.getItem(2).setVisible(observer instanceof ObserverEx);     // add current location to list of stored locations
        this.menu = menu;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // find the index of the selected Observer
        int idx = observerList.getIndexOf(observer);

        // interpret the item selected
        boolean retVal = true;
        switch (item.getItemId())
        {
            // edit selected observer,
            case R.id.action_location_edit:
                // do not allow the current observer to get edited
                if(idx >= 1)
                    createLocationEditDlg().show();
                break;
            // delete selected observer, not the current observer
            case R.id.action_location_delete:
                if (idx >= 1) {
                    // remove the selected observer from the list
                    observerList.remove(idx);
                    // cut away the top observer
                    observerList.remove(0);
                    // store the observerlist
                    observerList.saveList();
                    // add current location at top
                    observerList.add(0, currentObserver);
                    // display changes
                    lvLocations.setAdapter(observerList.getArrayAdapter(R.layout.simple_listview_row, R.id.tvSimpleListViewRow, true, true));
                }
                break;
            // add current location to list of stored locations
            case R.id.action_location_add_current:
                // correct observer selected?
                if(idx == 0)
                    // add it at position 1
                    addCurrentLocationToList();
                break;
            // locate selected observer in google maps
            case R.id.action_location_show_in_map:
                showLocationInGoogleMaps(observer);
                break;
            default:
                retVal = super.onContextItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // un-register location detection listener
        currentObserver.unRegisterLocationListener();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // register location detection listener
        currentObserver.registerLocationListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // This runs for any resultCode, because LocationSearchActivity saves to storage itself.
        // Reloading from storage picks up its change, and the live observer is then put back on
        // top.
        switch (requestCode)
        {
            case RQ_ADD:
                // unexpand the actionview after having new observer added
                MenuItem searchItem = mainMenu.findItem(R.id.action_location_search);
                final SearchView mSearchView = (SearchView) searchItem.getActionView();

                // set the query text to "" and unexpand the actionview
                mSearchView.setQuery("", false);
                mSearchView.setIconified(true);

                // reset the filter and refresh all observers from file
                observerList.setFilter("");
                observerList.readList();
                // add current location at top
                observerList.add(0, currentObserver);
                // update GUI
                lvLocations.setAdapter(observerList.getArrayAdapter(R.layout.simple_listview_row, R.id.tvSimpleListViewRow, true, true));
                break;
        }
    }


    // prepare the dialogs that get accessed via showDialog(...)
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog retVal = null;
        switch (id)
        {
            case LOCATIONEDITDLG_ID:
                retVal = createLocationEditDlg();
                break;
            default:
                break;
        }
        return retVal;
    }

    private Dialog createLocationEditDlg()
    {
        final Dialog retVal = new Dialog(this);
        retVal.setContentView(R.layout.dialog_location_edit);
        retVal.setTitle(getString(R.string.location_edit));

        final EditText etLocationEditPlace = (EditText) retVal.findViewById(R.id.etLinkEditCaption);
        // Only place, long name and time zone are editable. The position is shown but disabled.
        etLocationEditPlace.setText(observer.getPlace());

        final EditText etLocationEditPlaceLong = (EditText) retVal.findViewById(R.id.etLinkEditURL);
        etLocationEditPlaceLong.setText(observer.getPlaceLong());

        final EditText etLocationEditPosition = (EditText) retVal.findViewById(R.id.etLocationEditPosition);
        etLocationEditPosition.setText(observer.getLatLonStr(Locale.US, false));
        etLocationEditPosition.setEnabled(false);

        // Fill the spinner with available timezoneIDs
        final Spinner spLocationEditTimeZone = (Spinner) retVal.findViewById(R.id.spLocationEditTimeZone);
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.simple_listview_row_medium,
                R.id.tvSimpleListViewRow, TimeZone.getAvailableIDs());
        spLocationEditTimeZone.setAdapter(adapter);
        // The adapter and this lookup both use TimeZone.getAvailableIDs(), so a list index maps
        // straight to a zone ID.
        spLocationEditTimeZone.setSelection(Arrays.asList(TimeZone.getAvailableIDs()).indexOf(observer.getTimeZoneID()));

        Button buttonOK = (Button) retVal.findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Edits are written to the selected observer and then persisted by saving the list
                // without its top entry.
                observer.setPlace(etLocationEditPlace.getText().toString());
                observer.setPlaceLong(etLocationEditPlaceLong.getText().toString());
                observer.setTimeZoneID(TimeZone.getAvailableIDs()[spLocationEditTimeZone.getSelectedItemPosition()]);
                // cut away the top observer
                observerList.remove(0);
                // store the observerlist
                observerList.saveList();
                // add current location at top
                observerList.add(0, currentObserver);
                // show the updated data
                lvLocations.setAdapter(observerList.getArrayAdapter(R.layout.simple_listview_row, R.id.tvSimpleListViewRow, true, true));
                // and be done
                retVal.dismiss();
            }
        });

        Button buttonCancel = (Button) retVal.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // and be done
                retVal.dismiss();
            }
        });
        return retVal;
    }

    private void addCurrentLocationToList()
    {
        // leave current location also in position 0
        Observer o = new Observer(observerList.get(0));
        observerList.add(1, o);

        // cut away the top observer
        observerList.remove(0);
        // store the observerlist
        observerList.saveList();
        // add current location at top
        observerList.add(0, currentObserver);
        // display changes
        lvLocations.setAdapter(observerList.getArrayAdapter(R.layout.simple_listview_row, R.id.tvSimpleListViewRow, true, true));
    }

    private void showLocationInGoogleMaps(Observer observer)
    {
        // The map is searched by place name; the 0,0 coordinates in the geo URI are not the
        // location's own.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, "geo:0,0?q=%s", Uri.encode(observer.getPlace()))));
        startActivity(intent);

    }
}
