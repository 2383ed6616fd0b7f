/*
 * Looks up place names with the platform Geocoder and adds a chosen result to the stored location
 * list. The search button or the keyboard search action calls doLocationSearch, which starts
 * GeocodeTask; its onPostExecute turns each Address into an Observer through addressToObserver,
 * fills the shared locations list and shows it. Tapping a row passes the matching Observer to
 * addLocationToList, whose TZITask fetches time zone data in the background, then stores the
 * observer at the top of the saved list and finishes. LocationActivity rereads the saved list when
 * this activity returns, so the new entry shows up there.
 */
package de.zalnenex.livestarchart;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import astronomy.Observer;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationSearchActivity extends Activity
{
    EditText etSearchLocation;
    ImageButton btnSearchLocation;
    ListView lvSearchLocation;
    ProgressBar pbSearchLocation;
    /**
     * Results of the latest search; the list adapter is built from it, so a row position is also
     * its index here.
     */
    ObserverList locations;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);

        // some interface manipulations
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // interface elements
        locations = new ObserverList(getApplicationContext());
        etSearchLocation = (EditText)findViewById(R.id.etSearchLocation);
        btnSearchLocation = (ImageButton)findViewById(R.id.btnSearchLocation);
        lvSearchLocation = (ListView)findViewById(R.id.lvSearchLocation);
        pbSearchLocation = (ProgressBar)findViewById(R.id.pbSearchLocation);
        pbSearchLocation.setVisibility(ProgressBar.INVISIBLE);

        // button press action listeners
        btnSearchLocation.setOnClickListener(new View.OnClickListener() 
        {
             @Override
             public void onClick(View v) 
             {
                 try
                 {
                     // The lookup runs asynchronously, so geocoding failures arrive in
                     // GeocodeTask.onPostExecute as a null list rather than through this catch.
                     doLocationSearch(etSearchLocation.getText().toString());
                 } catch (IOException e)
                 {
                     Toast.makeText(getApplicationContext(), getText(R.string.location_search_error_retrieving_geocode_information), Toast.LENGTH_LONG).show();
                 }
             }
        });

        etSearchLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() 
        {        
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
            {
                // perform action if the search key has been pressed
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    try
                    {
                        doLocationSearch(etSearchLocation.getText().toString());
                    } catch (IOException e) 
                    {
                        Toast.makeText(getApplicationContext(), getText(R.string.location_search_error_retrieving_geocode_information), Toast.LENGTH_LONG).show();
                    }
                    // Returning true consumes the search action; any other action returns false so
                    // the editor handles it normally.
                    return true;
                }
                return false;
            }
        });

        // click on result item: add new location
        lvSearchLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            // The position indexes locations directly, since the visible rows were built from that
            // list.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) 
            {
                // add the new location
                addLocationToList(locations.get(position));            
            }
        });
    }



    /**
     * Returning true without inflating anything gives this activity an empty options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // no options menu entries for this activity
        return true;
    }

    /**
     * Returns null for an address without coordinates, which the caller skips. place is the first
     * address line plus the country, and placelong joins every address line with ", ".
     */
    private Observer addressToObserver(Address address)
    {
        // discard if no coordinates are available
        if(!address.hasLatitude() || !address.hasLongitude())
            return null;

        // retrieve the address as a string
        String place = address.getAddressLine(0);
        String placelong = "";
        // The bound is inclusive; when getMaxAddressLineIndex is -1 the loop does not run and
        // placelong stays empty.
        for(int i=0; i<=address.getMaxAddressLineIndex(); i++)
        {
            if(i>0)
                placelong += ", ";
            placelong += address.getAddressLine(i);
        }

        final String country = address.getCountryName();
        // The country is appended only when it is non-empty and differs from the first line, so a
        // search result that is just a country does not become "Italy, Italy".
        if(country != null && !country.isEmpty())
            if(!place.equals(country))
                place += ", " + country;

        // create an observer, we do not have data on the elevation
        Observer retVal = new Observer(
                0.017453292519943295 * address.getLatitude(), 
                // degrees to radians, longitude sign inverted
                - 0.017453292519943295 * address.getLongitude(), 
                0., 
                place, "");
        // The constructor receives an empty second text, so the joined lines are set here.
        // Coordinates are in radians with longitude negated; for example, 10° E is stored as about
        // -0.1745.
        retVal.setPlaceLong(placelong);
        return retVal;
    }

    private void doLocationSearch(String searchString) throws IOException
    {
        // start up the geocode task
        GeocodeTask task = new GeocodeTask();
        // execute returns at once; results come back on the UI thread in onPostExecute.
        task.execute(searchString);
    }

    private class GeocodeTask extends AsyncTask<String, Void, List<Address>>
    {
        @Override
        protected List<Address> doInBackground(String... searchString)
        {
            List<Address> addrList;
            // retrieve Android's geocoding interface, US-locale
            Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.US);
            try
            {
                // At most 25 matches are requested. Any exception yields null, which onPostExecute
                // reports as an error, unlike an empty list, which means nothing was found.
                addrList = geocoder.getFromLocationName(searchString[0], 25);
            } catch (Exception e)
            {
                e.printStackTrace();
                addrList = null;
            }
            return addrList;
        }

        // update interface
        @Override
        protected void onPreExecute()
        {
            // The list is hidden and its adapter removed while the lookup runs, so no stale row
            // can be tapped during the search.
            lvSearchLocation.setVisibility(ListView.INVISIBLE);
            pbSearchLocation.setVisibility(ProgressBar.VISIBLE);
            lvSearchLocation.setAdapter(null);
        }

        // update interface
        @Override
        protected void onPostExecute(List<Address> addresses)
        {
            pbSearchLocation.setVisibility(ProgressBar.INVISIBLE);
            // locations is cleared even on failure; the list then stays invisible because only the
            // success branch shows it again.
            locations.clear();
            if(addresses != null)
            {
                lvSearchLocation.setVisibility(ListView.VISIBLE);
                // add all addresses
                for(Address cit:addresses)
                {
                    Observer observer = addressToObserver(cit);
                    if(observer != null)
                        locations.add(observer);
                }
                lvSearchLocation.setAdapter(locations.getArrayAdapter(R.layout.simple_listview_row, R.id.tvSimpleListViewRow, true, false));
                // nothing found?
                if(locations.size() == 0)
                    Toast.makeText(getApplicationContext(), getText(R.string.location_search_not_successful), Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(getApplicationContext(), getText(R.string.location_search_error_retrieving_geocode_information), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void addLocationToList(Observer observer)
    {
        // start up the TZI task
        TZITask task = new TZITask();
        // The time zone lookup runs in the background; the result is handled in
        // TZITask.onPostExecute.
        task.execute(observer);
    }

    private class TZITask extends AsyncTask<Observer, Void, Observer>
    {
        @Override
        protected Observer doInBackground(Observer... observers)
        {
            // retrieve the timezone information
            observers[0].RetrieveTimeZoneInformation(getApplicationContext());
            return observers[0];
        }

        @Override
        protected void onPostExecute(Observer observer)
        {
            final ObserverList observerList = new ObserverList(getApplicationContext());
            // The stored list is read fresh from storage instead of reusing a copy held in memory.
            observerList.readList();

            // remove predecessor if it already exists in the list
            final int nPredecessor = observerList.observerExists(observer);
            // An existing entry for the same observer is removed first, so re-adding a place
            // replaces the old entry and moves it to the top.
            if(nPredecessor >= 0)
                observerList.remove(nPredecessor);

            // second lookup
            final int nLookUp = observerList.observerExists(observer);
            // If a second matching entry is still present, nothing is saved, so the removal above
            // is not persisted and the place is reported as already listed.
            if(nLookUp == -1)
            {
                // Index 0 of the stored list is shown directly below the current location in
                // LocationActivity.
                observerList.add(0, observer);
                observerList.saveList();
                Toast.makeText(getApplicationContext(),
                        String.format(getString(R.string.location_successfuly_added), observer.getPlace()),
                        Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(getApplicationContext(), 
                        String.format(getString(R.string.location_already_in_list), observer.getPlace()),
                        Toast.LENGTH_LONG).show();
            }
            // return to the calling activity
            finish();
        }
    }
}
