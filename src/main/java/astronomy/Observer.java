/*
 * Holds an observer's site on Earth for astronomical calculations. It stores latitude and
 * longitude in radians, with longitude positive to the west, along with elevation, temperature,
 * pressure, place names and a time zone ID. Each constructor and each setter of latitude,
 * longitude or elevation calls Precalculations, which keeps the cached terms returned by
 * getSinLat, getCosLat, getRhoCosPhi and getRhoSinPhi in step with the position. GeoCode and
 * RetrieveTimeZoneInformation convert the position back to degrees, east positive. GeoCode fills
 * the place name from the platform geocoder, and RetrieveTimeZoneInformation fills the time zone
 * ID from a web service through the inner ServiceHandler.
 */
package astronomy;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Observer {
	/**
	 * hasPlace treats this sentinel as meaning no place name is known.
	 */
	public final String PLACENAMENOTAVAILABLE = "n/a";
	protected double GeoLatitude, GeoLongitude, GeoElevation;
	protected String Place, PlaceLong;
	protected double Temperature, Pressure;
	/**
	 * Private and written only by Precalculations, from GeoLatitude and GeoElevation.
	 */
	private double sinLat, cosLat, RhoCosPhi, RhoSinPhi;
	protected String TimeZoneID;
	
	/**
	 * An empty TimeZoneID makes getTimeZone fall back to GMT, since TimeZone.getTimeZone returns
	 * GMT for an ID it does not recognize.
	 */
	public Observer() {
		GeoLatitude = 0;
		GeoLongitude = 0;
		GeoElevation = 0;
		Place = PLACENAMENOTAVAILABLE;
		PlaceLong = Place;
		Temperature = 20;
		Pressure = 1010;
		TimeZoneID = "";
		Precalculations();
	}
	
	/**
	 * Latitude and longitude are stored as given, so callers must pass radians with longitude
	 * positive to the west to match setFromLocation and the string getters. PlaceLong starts empty
	 * rather than equal to Place.
	 */
	public Observer(double Latitude, double Longitude, double Elevation, double Temperature, double Pressure, String Place, String TimeZoneID) {
		this.GeoLatitude = Latitude;
		this.GeoLongitude = Longitude;
		this.GeoElevation = Elevation;
		this.Place = Place;
		this.PlaceLong = "";
		this.Temperature = Temperature;
		this.Pressure = Pressure;
		this.TimeZoneID = TimeZoneID;
		Precalculations();
	}

	public Observer(double Latitude, double Longitude, double Elevation,
			String Place, String TimeZoneID) {
		this.GeoLatitude = Latitude;
		this.GeoLongitude = Longitude;
		this.GeoElevation = Elevation;
		this.Place = Place;
		this.PlaceLong = "";
		this.TimeZoneID = TimeZoneID;
		this.Temperature = 20;
		this.Pressure = 1010;
		Precalculations();
	}
	
	/**
	 * A null location keeps the defaults from the no-argument constructor, because setFromLocation
	 * ignores null.
	 */
	public Observer(Location location) {
		this();
		setFromLocation(location);
		this.Temperature = 20;
		this.Pressure = 1010;
	}
	
	/**
	 * The cached terms are recomputed rather than copied; they come out equal because they depend
	 * only on the copied position.
	 */
	public Observer(Observer observer) {
		GeoLatitude = observer.GeoLatitude;
		GeoLongitude = observer.GeoLongitude;
		GeoElevation = observer.GeoElevation;
		Place = observer.Place;
		PlaceLong = observer.PlaceLong;
		Temperature = observer.Temperature;
		Pressure = observer.Pressure;
		TimeZoneID = observer.TimeZoneID;
		Precalculations();
	}

	public void setPressure(double pressure) {
		this.Pressure = pressure;
	}

	public double getPressure() {
		return Pressure;
	}

	public void setTemperature(double temperature) {
		this.Temperature = temperature;
	}

	public double getTemperature() {
		return Temperature;
	}

	/**
	 * PlaceLong is not changed, so the two names can differ until GeoCode sets both.
	 */
	public void setPlace(String place) {
		Place = place;
	}

	/**
	 * Falls back to the coordinates in US number format without seconds, for example when
	 * geocoding left the sentinel in Place.
	 */
	public String getPlace() {
		return hasPlace() ? Place : getLatLonStr(Locale.US, false);
	}

	public String getPlaceLong() {
		return PlaceLong;
	}

	public void setPlaceLong(String PlaceLong) {
		this.PlaceLong = PlaceLong;
	}
	
	public boolean hasPlace() {
		return !(Place.isEmpty() || Place.equals(PLACENAMENOTAVAILABLE));
	}

	public double getGeoElevation() {
		return GeoElevation;
	}

	public void setGeoElevation(double elevation) {
		this.GeoElevation = elevation;
		Precalculations();
	}

	public double getGeoLongitude() {
		return GeoLongitude;
	}

	public void setGeoLongitude(double longitude) {
		this.GeoLongitude = longitude;
		Precalculations();
	}

	public double getGeoLatitude() {
		return GeoLatitude;
	}

	public void setGeoLatitude(double latitude) {
		this.GeoLatitude = latitude;
		Precalculations();
	}

	public TimeZone getTimeZone() {
		return TimeZone.getTimeZone(TimeZoneID);
	}

	public String getTimeZoneID() {
		return TimeZoneID;
	}

	public void setTimeZoneID(String TimeZoneID) {
		this.TimeZoneID = TimeZoneID;
	}

	/**
	 * Converts the platform's degrees, east positive, into radians, west positive: a fix at 10
	 * degrees east is stored as about -0.1745. The names and time zone are reset because they
	 * described the previous position.
	 */
	public void setFromLocation(Location location) {
		if (location != null) {
			GeoLatitude = Math.toRadians(location.getLatitude());
			GeoLongitude = -Math.toRadians(location.getLongitude());
			GeoElevation = location.getAltitude();
			Place = "n/a"; // These will be determined by geocoding
			PlaceLong = "n/a";
			TimeZoneID = "";
			Precalculations();
		}
	}

	// Pre-calculates values derived from the geographical position
	protected void Precalculations() {
		sinLat = Math.sin(GeoLatitude);
		cosLat = Math.cos(GeoLatitude);
		double F1 = 0.9966471868221031; // 1 - flattening of the Earth
		double F2 = GeoElevation / util.EarthEquatorialRadius; // Elevation in units of the Earth's equatorial radius
		// Reduced latitude
		double u = Math.atan(F1 * sinLat / cosLat);
		
		// These are the distance from the equatorial plane and from the Earth's axis, in
		// equatorial radii. Example: at latitude 0 and elevation 0, u is 0, so RhoSinPhi is 0 and
		// RhoCosPhi is 1.
		RhoSinPhi = (Math.sin(u) * F1 + sinLat * F2);
		RhoCosPhi = (Math.cos(u) + cosLat * F2);
	}

	public double getSinLat() {
		return sinLat;
	}

	public double getCosLat() {
		return cosLat;
	}

	public double getRhoCosPhi() {
		return RhoCosPhi;
	}

	public double getRhoSinPhi() {
		return RhoSinPhi;
	}

	/**
	 * Returns the observer's geocentric position in AU. The first two axes lie in the equatorial
	 * plane and are turned by the angle H, and z lies along the axis. It recomputes the
	 * reduced-latitude terms here rather than reading the cached ones, and it reads util.gst, so
	 * the result follows whatever value util holds at the time of the call.
	 */
	public Rect getEquPos() {
		// Local sidereal angle
		final double base = 0.9966471868221031;
		final double EarthEquatorialRadius = 6378140;
		// Because longitude is positive to the west, subtracting it gives the local angle: an
		// observer 0.1 rad west gets H = util.gst - 0.1.
		double H = util.gst - GeoLongitude;
		double sinH = Math.sin(H);
		double cosH = Math.cos(H);
		double u = Math.atan(base*Math.tan(GeoLatitude));
		double r = Math.cos(u) + GeoElevation / EarthEquatorialRadius * Math.cos(GeoLatitude);
		double z = base*Math.sin(u) + GeoElevation / EarthEquatorialRadius * Math.sin(GeoLatitude);
		// Convert from Earth radii to Astronomical Units
		return (new Rect(r * cosH, r * sinH, z)).Scale(util.EarthEquatorialRadius / util.AU);
	}

	/**
	 * Asks the platform geocoder for one address, with longitude negated back to east positive.
	 * Place becomes "locality, country", or just the locality, or the sentinel when there is no
	 * locality, no result or any exception. PlaceLong then copies Place. ObserverEx calls this
	 * from a background task.
	 */
	public void GeoCode(Context context) {
		Geocoder geocoder = new Geocoder(context.getApplicationContext(),
				Locale.getDefault());
		try {
			List<Address> listAddresses = geocoder.getFromLocation(
					Math.toDegrees(GeoLatitude), Math.toDegrees(-GeoLongitude),
					1);
			String locality;
			String countryName;
			if (null != listAddresses && listAddresses.size() > 0) {
				Address adr = listAddresses.get(0);
				locality = adr.getLocality();
				countryName = adr.getCountryName();
				if (locality == null) {
					Place = PLACENAMENOTAVAILABLE;
				} else {
					if (countryName == null) {
						Place = locality;
					} else {
						Place = String.format("%s, %s", locality, countryName);
					}
				}
			} else {
				Place = PLACENAMENOTAVAILABLE;
			}
		} catch (Exception e) {
			// Geocoding failed, just specify unavailable
			Place = PLACENAMENOTAVAILABLE;
		}
		PlaceLong = Place;
	}

	// Retrieve time zone
	public boolean RetrieveTimeZoneInformation(Context context) {
		// Returns true only when a response arrived and parsed as JSON containing timeZoneId. In
		// every other case TimeZoneID stays empty, because it is cleared before the request.
		boolean status = false;
		// Making a request to google service-------------
		long timestamp;
		// The system property points the call elsewhere, e.g. at the stand-in in stubs/ (README).
		String url = System.getProperty("lsc.timezone.url", "https://maps.googleapis.com/maps/api/timezone/json");
		
		TimeZoneID = "";
		try {
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			// Locale.US forces a dot as the decimal separator, so a device locale that uses commas
			// cannot blur the comma between latitude and longitude. Longitude is negated back to
			// east positive.
			params.add(new BasicNameValuePair("location", String.format(Locale.US, "%f,%f", Math.toDegrees(GeoLatitude), Math.toDegrees(-GeoLongitude))));
			timestamp = System.currentTimeMillis();
			// Convert to seconds
			timestamp /= 1000;
			params.add(new BasicNameValuePair("timestamp", Long.toString(timestamp)));
			params.add(new BasicNameValuePair("sensor", "false"));

			ServiceHandler sh = new ServiceHandler();
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(url,
					ServiceHandler.GET, params);
			if (jsonStr != null) {
				try {
					JSONObject jObj = new JSONObject(jsonStr);
					// getString throws JSONException when the key is missing, for example in an
					// error reply, and that path leaves the ID empty.
					TimeZoneID = jObj.getString("timeZoneId");
					status = true;
				} catch (JSONException e) {
				    TimeZoneID = "";
				}
			}
		} catch (Exception e) {
			 // Catches anything the request throws, so the caller sees only a false status.
			 TimeZoneID = "";
		}
		return status;
	}

	/**
	 * Formats the magnitude and takes the hemisphere from the sign: positive means west, and
	 * exactly 0 is labelled E. ShowSeconds reaches toDMSString as 1 or 0.
	 */
	public String getLongitudeStr(Locale locale, boolean ShowSeconds) {
		Angle L;
		L = Angle.fromRadians(Math.abs(GeoLongitude));	
		String h = (GeoLongitude > 0) ? " W" : " E";
		return L.toDMSString(locale, ShowSeconds ? 1 : 0) + h;
	}

	public String getLatitudeStr(Locale locale, boolean ShowSeconds) {
		Angle L = Angle.fromRadians(Math.abs(GeoLatitude));
		// Only positive values count as north, so latitude 0 is labelled S.
		String h = (GeoLatitude > 0) ? " N" : " S";
		return L.toDMSString(locale, ShowSeconds ? 1 : 0) + h;
	}

	public String getLatLonStr(Locale locale, boolean ShowSeconds) {
		return getLatitudeStr(locale, ShowSeconds) + ", " + getLongitudeStr(locale, ShowSeconds);
	}
	
	public final String toString(Locale locale) {
		// Uses the raw Place rather than getPlace, so an unknown place prints as the sentinel.
		// Elevation is rounded in a width of four, so 123.6 gives " 124".
		return String.format(locale, "%s, %s, %4.0f", Place, getLatLonStr(locale, true), GeoElevation);
	} 
	
	// Handle http service requests.
	private class ServiceHandler {
		private static final int GET = 1;
		private static final int POST = 2;
		/**
		 * A failed call returns null only because each caller builds a fresh handler, in which
		 * this field is still null.
		 */
		private String response = null;

		public ServiceHandler() {

		}

		public String makeServiceCall(String url, int method) {
			return this.makeServiceCall(url, method, null);
		}

		/**
		 * GET appends the UTF-8 URL-encoded parameters after a question mark, and POST sends them
		 * as a form body. I/O and protocol errors are printed and give a null return. The finally
		 * block shuts the connection manager down on every path.
		 */
		public String makeServiceCall(String url, int method,
				List<NameValuePair> params) {
			// http client
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = null;

				// Checking http request method type
				if (method == POST) {
					HttpPost httpPost = new HttpPost(url);
					// adding post params
					if (params != null) {
						httpPost.setEntity(new UrlEncodedFormEntity(params));
					}
					httpResponse = httpClient.execute(httpPost);

				} else if (method == GET) {
					// appending params to url
					if (params != null) {
						String paramString = URLEncodedUtils
								.format(params, "utf-8");
						url += "?" + paramString;
					}
					HttpGet httpGet = new HttpGet(url);

					httpResponse = httpClient.execute(httpGet);

				}
				HttpEntity httpEntity = httpResponse.getEntity();
				response = EntityUtils.toString(httpEntity);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

			return response;

		}
	}	
}
