package astronomy;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.TimeZone;

/**
 * Observer class tied to the device's location, as determined by the device's Location Services.
 */
public class CurrentObserver extends Observer {
	/**
	 * Calling Context
	 */
	Context context;
	/**
	 * Reference to Location Manager
	 */
	LocationManager locationManager;

	/**
	 * Listener registered
	 */
	LocationListener locationListener;
	/**
	 * Location tracking through GPS enabled
	 */
	boolean gpsEnabled = false;
	/**
	 * Location tracking through Network enabled
	 */
	boolean networkEnabled = false;
	/**
	 * Allow georesolution
	 */
	boolean allowGeocoding = true;
	/**
	 * True if location is the last known location
	 */
	boolean lastKnownLocation = true;
	
	/**
	 * Listener for the location changed event
	 *
	 */
	public interface OnLocationChangedListener {
		/**
		 * Called when there is new location available
		 */
		public void onLocationChanged();
	}
	/**
	 * Registered location listener
	 */
	OnLocationChangedListener locationChangedListener = null;  // Registered
	
	// getters
	/**
	 * Checks if location service back-end is GPS
	 * 
	 * @return True if the GPS back-end is enabled
	 */
	public boolean isGPSEnabled() {
		return gpsEnabled;
	}
	/**
	 * Checks if location service back-end is Network
	 * 
	 * @return True if the Network back-end is enabled
	 */
	public boolean isNetworkEnabled() {
		return networkEnabled;
	}
	
	/**
	 * Checks if no known location, and a last known one is being showed
	 * 
	 * @return True if there is no known location and the last known one is being showed
	 */
	public boolean isLastKnownLocation() {
		return lastKnownLocation;
	}
	/**
	 * Instances an observation place tied to device's location
	 * @param context Calling Context
	 */
	public CurrentObserver(Context context) {
		this.context = context;
		TimeZone tz;

		// Get current location, if possible
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Provider availability is read only at construction. registerLocationListener relies on
		// these flags.
		gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	
		// Location listener
		locationListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			@Override
			public void onProviderEnabled(String provider) {
			}
			@Override
			public void onProviderDisabled(String provider) {
			}
			@Override
			public void onLocationChanged(Location location) {
				// The first live fix clears lastKnownLocation, so getPlace switches from the "Last
				// known location" label.
				lastKnownLocation = false;
				setFromLocation(location);
				// The listener is notified once here with the new coordinates, and again from
				// onPostExecute once geocoding has finished.
				if (locationChangedListener != null)
					locationChangedListener.onLocationChanged();
				if (allowGeocoding) {
					GeocodeTask task = new CurrentObserver.GeocodeTask();
					task.execute();
				}
			}
		};

		// Get a location
		if (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
			setFromLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		} else if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
			setFromLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
		} 
		
		tz = TimeZone.getDefault();
		TimeZoneID = tz.getID();
		
	}
	
	private class GeocodeTask extends AsyncTask<Void, Void, String> {
		/** The system calls this to perform work in a worker thread and
		  * delivers it the parameters given to AsyncTask.execute() */
		@Override
		protected String doInBackground(Void... params) {
			// Geocoding runs on a worker thread. The returned string is not used; onPostExecute
			// only refreshes the time zone and notifies.
			GeoCode(context);
			return getPlace();
		}

		/** The system calls this to perform work in the UI thread and delivers
		  * the result from doInBackground() */
		@Override
		protected void onPostExecute(String result) {
			TimeZone tz = TimeZone.getDefault();
			TimeZoneID = tz.getID();
			if (locationChangedListener != null) 
				locationChangedListener.onLocationChanged();
		}
	}
	
	/**
	 * Registers the LocationListener instance
	 */
	public void registerLocationListener() {
		// Register the location listener
		if (gpsEnabled) {
			// Only one provider is registered, GPS if it was enabled and network otherwise.
			// Updates arrive at most every 600000 ms (10 minutes) and after 1000 m of movement.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, // provider
					600000, // min. time
					(float) 1000.0, // min. distance
					locationListener
					);
		} else {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, // provider
					600000, // min. time
					(float) 1000.0, // min. distance
					locationListener
					);
		}
	}
	/**
	 * Un-registers the LocationListener instance
	 */
	public void unRegisterLocationListener() {
		// Updates continue until this is called.
		locationManager.removeUpdates(locationListener);
	}
	
	/**
	 * Checks if we have data for the observation place name
	 * @return True if we have a valid place name
	 */
	@Override
	public boolean hasPlace() {
		// "n/a" counts as no place, the same as an empty name.
		return !Place.isEmpty() && !Place.equals("n/a");
	}
	
	/**
	 * Get the place name
	 * @return Place name, in one line
	 */
	@Override
	public String getPlace() {
		// Falls back to a generic label that depends on whether a live fix has arrived.
		return hasPlace() ? 
				String.format("\u25C9 %s", this.Place) :
				!lastKnownLocation ?
						String.format("\u25C9 %s", "Current location") :
						String.format("\u25C9 %s", "Last known location");
	}
	
	/**
	 * Get a place name with region data, if available
	 * @return Place name, in more than one line
	 */
	@Override
	public String getPlaceLong() {
		return getPlace();
	}

	
	public OnLocationChangedListener getLocationChangedListener() {
		return locationChangedListener;
	}

	public void setLocationChangedListener(OnLocationChangedListener locationChangedListener) {
		this.locationChangedListener = locationChangedListener;
	}
}
