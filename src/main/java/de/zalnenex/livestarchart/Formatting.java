package de.zalnenex.livestarchart;

import android.content.Context;

import astronomy.Angle;

import java.util.Locale;

// This class is used for string formatting for local Gui output.
// When using String.format() it is required to define the used Locale in
// order to use the correct decimal separator (point or comma)
// Currently the string formatting is done with the english locale
// (floating point separator is a point).
public class Formatting
{
	public static Locale locale = Locale.US;

	// Localized unit and direction labels
	public static String unit_AU = "AU";
	public static String unit_km = "km";
	public static String unit_ly = "ly", unit_kly = "kly", unit_Mly = "Mly";
	public static String unit_arcsec_per_year = "\"/yr";
	public static String east = "E";
	public static String west = "W";
	public static String north = "N";
	public static String south = "S";

	/**
	 * Replaces the English defaults with localized labels. Until this runs, output uses the
	 * defaults.
	 */
	public static void init(Context c) {
		unit_AU = c.getString(R.string.unit_AU);
		unit_km = c.getString(R.string.unit_km);
		unit_ly = c.getString(R.string.unit_ly);
		unit_kly = c.getString(R.string.unit_kly);
		unit_Mly = c.getString(R.string.unit_Mly);
		unit_arcsec_per_year = c.getString(R.string.unit_arcsec_per_year);
		east = c.getString(R.string.east_short);
		west = c.getString(R.string.west_short);
		north = c.getString(R.string.north_short);
		south = c.getString(R.string.south_short);
	}

	/**
	 * dec sets the number of decimals, so 2.87 with 1 gives "2.9".
	 */
	public static String fmtMagnitude(double mag, int dec) {
		return String.format(locale, "%2." + Integer.toString(dec) + "f", mag);
	}

	/**
	 * Rounds to the nearest 100 above 1000 and to the nearest 10 above 100. So 1234 gives "1200",
	 * 444 gives "440" and 7.26 gives "7.3".
	 */
	public static String fmtDistance(double dist) {
		if (dist > 1000.0)
			dist = 100.0 * Math.round(dist/100.0);
		else if (dist > 100.0)
			dist = 10.0 * Math.round(dist/10.0);

		return dist < 10.0? String.format(locale, "%3.1f", dist) : String.format(locale,"%1.0f",dist);
	}

	public static String fmtDistanceAU(double dist, int dec) {
		return String.format(locale,"%2." + Integer.toString(dec) + "f %s", dist, unit_AU);
	}

	public static String fmtDistanceKM(double dist) {
		return String.format(locale,"%6.0f %s", dist, unit_km);
	}

	/**
	 * The argument is handled as thousands of light years: 12000 gives "12 Mly", 25 gives "25 kly"
	 * and 0.5 gives "500 ly".
	 */
	public static String fmtDSODistance(double ly)
	{
		if (ly >= 1000.0)
			return String.format(locale,"%1.0f %s", ly/1000.0, unit_Mly);
		else if (ly >= 10.0)
			return String.format(locale,"%1.0f %s", ly, unit_kly);
		else
			return String.format(locale,"%1.0f %s", 1000.0*ly, unit_ly);
	}

	public static String fmtDimension(double value_in_deg) {
		if (value_in_deg < 2.0)
			return String.format(locale,"%3.2f\"", 60.0 * value_in_deg);
		else if (value_in_deg < 60.0)
			return String.format(locale,"%3.2f'", value_in_deg);
		else
			return String.format(locale,"%2.0f'", value_in_deg);
	}

	/**
	 * The argument is a fraction, so 0.5 gives "50.0%".
	 */
	public static String fmtPhase(double phase_in_percent_normalized_to_1) {
		phase_in_percent_normalized_to_1 *= 100.0;
		return String.format(locale,"%2.1f%%", phase_in_percent_normalized_to_1);
	}

	public static String fmtPlx(double plx)
	{
		return String.format(locale,"%5.4f\"", plx);
	}

	public static String fmtProperMotion(double pm)
	{
		return String.format(locale,"%5.4f%s", pm, unit_arcsec_per_year);
	}

	/**
	 * The sign is handled separately so values between -1 and 0 keep it; -0.5 gives "-00:30".
	 */
	public static String fmtEoT(double eot)
	{
		int eot_sign = 1;

		if (eot < 0.0) {
			eot_sign = -1;
			eot = -eot;
		}

		long eot_m =  (long) eot;
		long eot_s = Math.round(60.0*(eot - eot_m));

		// Rounding can reach 60, which carries into the leading field, so 3.999 gives "04:00".
		if (eot_s == 60) {
			eot_m++;
			eot_s = 0;
		}

		// Leading zero and no plus sign
		return (eot_sign == 1 ? String.format(Locale.US,"%02d:%02d", eot_m, eot_s) :
				String.format(Locale.US,"-%02d:%02d", eot_m, eot_s)
				);
	}

	/**
	 * The sign after normalizing picks east or west, and only the magnitude is printed.
	 */
	public static String fmtElongation(double elongation)
	{
		double e = Angle.NormDeg(elongation);
		Angle a = Angle.fromRadians(Math.abs(e));

		// Use spaces and localized letter for east/west
		return e >= 0.0 ? String.format(Locale.US,"%s %s",a.toDMSString(Locale.US,0),east) :
				          String.format(Locale.US,"%s %s",a.toDMSString(Locale.US,0),west);
	}

	/**
	 * Positive longitude is labeled west, the reverse of fmtElongation.
	 */
	public static String fmtLibrationLon(double libr_lon)
	{
		Angle a = Angle.fromRadians(Math.abs(libr_lon));

		// Use spaces and localized letter for east/west
		return libr_lon >= 0.0 ? String.format(Locale.US,"%s %s",a.toDMSString(Locale.US,0),west) :
				                 String.format(Locale.US,"%s %s",a.toDMSString(Locale.US,0),east);
	}

	public static String fmtLibrationLat(double libr_lat)
	{
		Angle a = Angle.fromRadians(Math.abs(libr_lat));

		// Use spaces and localized letter for north/south
		return libr_lat >= 0.0 ? String.format(Locale.US,"%s %s",a.toDMSString(Locale.US,0),north) :
				                 String.format(Locale.US,"%s %s",a.toDMSString(Locale.US,0),south);
	}

	// Format a colongitude given in radians as DMS string
	public static String fmtColongitude(double Co)
	{
		Angle a = Angle.fromRadians(Co);

		return a.toDMSString(Locale.US,0);
	}
}
