/*
 * Adds automatic positioning from the platform location service to the observer. While detection
 * is enabled, a listener on the best coarse, low-power provider applies each fix and takes the
 * device time zone. It then notifies the OnLocationChangedListener and, if geocoding is allowed,
 * starts a GeocodeTask that fills the place name in the background and notifies again when done.
 * getPlace and getPlaceLong add a prefix that tells a live fix from a last known one.
 * setLocationDetectionEnabled registers and unregisters the listener.
 */
package astronomy;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.TimeZone;

public class ObserverEx extends Observer {
	/**
	 * Used while detection is on: the first prefix after a fix has arrived, the second while the
	 * position still comes from the last known location.
	 */
	public static final String CURRENTLOCATIONPREFIX = "\u00A4 ";
	public static final String LASTKNOWNLOCATIONPREFIX = "? ";
	private boolean gpsEnabled = false;
	private boolean networkEnabled = false;
	private boolean allowGeocoding = true;
	private boolean lastKnownLocation = true;
	private Context context;
	private LocationManager locationManager;
	private LocationListener locationListener;
	private String provider = "";
	private OnLocationChangedListener locationChangedListener = null;
	private boolean locationDetectionEnabled = false;
	
	public OnLocationChangedListener getLocationChangedListener() {
		return locationChangedListener;
	}

	/**
	 * getBestProvider can return null when no enabled provider qualifies; then no last known fix
	 * is applied and registerLocationListener does nothing. The GPS and network flags are read
	 * only once, here.
	 */
	public ObserverEx(Context context) {
		super();
		this.context = context;
		Place = PLACENAMENOTAVAILABLE;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setBearingRequired(false);
		criteria.setAltitudeRequired(false);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(false);
		provider = locationManager.getBestProvider(criteria, true);
		gpsEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		networkEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		locationListener = new LocationListener() {
			
			@Override
			public void onLocationChanged(Location location) {
				// Fixes that arrive while detection is off are ignored. The listener is told once
				// about the new coordinates and, if geocoding runs, again when the name is known.
				if (locationDetectionEnabled) {
					lastKnownLocation = false;
					setFromLocation(location);
					// setFromLocation cleared the ID, so it is refilled from the device setting.
					TimeZoneID = TimeZone.getDefault().getID();
					if (locationChangedListener != null) locationChangedListener.onLocationChanged();
					if (allowGeocoding) {
						GeocodeTask gct = new GeocodeTask();
						gct.execute();
					}
				}
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		if (provider != null) {
			setFromLocation(locationManager.getLastKnownLocation(provider));
		}
		// Set after the seed fix because setFromLocation clears the ID.
		TimeZoneID = TimeZone.getDefault().getID();
	}

	private class GeocodeTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Runs the geocoder off the UI thread; onPostExecute then runs on the UI thread, so
			// the listener is called there.
			GeoCode(context);
			return getPlace();
		}

		@Override
		protected void onPostExecute(String result) {
			TimeZoneID = TimeZone.getDefault().getID();
			if (locationChangedListener != null) locationChangedListener.onLocationChanged();
		}
	}

	@Override
	public String getPlace() {
		String place;
		// Example: with detection on and no fix yet, an unknown place shows as the last-known
		// prefix followed by the coordinate string.
		if (locationDetectionEnabled) {
			String prefix = CURRENTLOCATIONPREFIX;
			if (lastKnownLocation) prefix = LASTKNOWNLOCATIONPREFIX;
			place = String.format("%s", prefix + super.getPlace());
		} else {
			place = super.getPlace();
		}
		return place;
	}
	
	public String getPlaceLong() {
		// While detecting, the stored PlaceLong is bypassed in favour of the prefixed place.
		return locationDetectionEnabled ? getPlace() : PlaceLong;
	}
	
	public boolean isAllowGeocoding() {
		return allowGeocoding;
	}

	public boolean isGPSEnabled() {
		return gpsEnabled;
	}

	public boolean isLastKnownLocation() {
		return lastKnownLocation;
	}

	public boolean isLocationDetectionEnabled() {
		return locationDetectionEnabled;
	}

	public boolean isNetworkEnabled() {
		return networkEnabled;
	}
	
	public void registerLocationListener() {
		// Asks for updates at most every 300000 ms (five minutes), with a minimum distance of 1000
		// m between them.
		if (provider != null)
		locationManager.requestLocationUpdates(provider, 300000, 1000, locationListener);
	}

	public void setAllowGeocoding(boolean allowGeocoding) {
		this.allowGeocoding = allowGeocoding;
	}

	public void setLocationChangedListener(
			OnLocationChangedListener locationChangedListener) {
		this.locationChangedListener = locationChangedListener;
	}
	
	public void setLocationDetectionEnabled(boolean locationDetectionEnabled) {
		this.locationDetectionEnabled = locationDetectionEnabled;
		// Unregistering first means turning detection off stops updates and turning it on again
		// does not add a second registration. Place is reset so the previous name is not shown
		// with the live prefix.
		unRegisterLocationListener();
		if (locationDetectionEnabled) {
			Place = PLACENAMENOTAVAILABLE;
			registerLocationListener();
		}
	}

	public void unRegisterLocationListener() {
		locationManager.removeUpdates(locationListener);
	}

	public interface OnLocationChangedListener {
		public void onLocationChanged();
	}
}
