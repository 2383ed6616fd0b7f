/*
 * Keeps a static table of physical and orbital constants for solar-system bodies, where each entry
 * pairs a number with display text. init must run before any lookup: it loads localized labels
 * into qtyStr, appends every PltDataItem and then sorts the list by ID. getItem depends on that
 * sort, because it scans the list linearly and stops at the first ID greater than the key.
 * getValue wraps getItem and returns a caller-supplied default when no entry exists. getQtyString
 * maps a quantity code to its label.
 */
package de.zalnenex.livestarchart;

import android.content.Context;

import astronomy.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PltData {
	/**
	 * Labels indexed directly by the QTY codes, so the array has 23 entries and the empty strings
	 * at 6–9 and 15–19 fill the gaps in the numbering. These English texts hold until init
	 * overwrites them, and init never replaces index 14 (synodic period), so that label stays
	 * English.
	 */
	private static String[] qtyStr = { "Mass",
										"Equatorial radius",
										"Flattening",
										"Mean density",
										"Escape veolcity",
										"Equatorial surface gravity", 
										"",
										"",
										"",
										"",
									"Mean tropical period",
									"Mean sidereal period",
									"Mean anomalistic period",
									"Mean draconic period",
									"Mean synodic period",
										"",
										"",
										"",
										"",
										"",
									"Saros",
									"Period of revolution of periapsis",
									"Period of revolution of node"};
	/**
	 * QTYNONE is the default quantity of a PltDataItem, and getQtyString returns an empty string
	 * for it because it is below zero.
	 */
	public static final int QTYNONE = -1;
	public static final int QTYMASS = 0;
	public static final int QTYEQUATORIALRADIUS = 1;
	public static final int QTYFLATTENING = 2;
	public static final int QTYMEANDENSITY = 3;
	public static final int QTYESCAPEVELOCITY = 4;
	public static final int QTYSURFACEGRAVITY = 5;

	public static final int QTYTROPICALPERIOD = 10;
	public static final int QTYSIDEREALPERIOD = 11;
	public static final int QTYANOMALISTICPERIOD = 12;
	public static final int QTYDRACONICPERIOD = 13;
	public static final int QTYSYNODICPERIOD = 14;
	
	public static final int QTYSAROSPERIOD = 20;
	public static final int QTYREVOLUTIONOFPERIAPSISPERIOD = 21;
	public static final int QTYREVOLUTIONOFNODEPERIOD = 22;
	
	/**
	 * Filled only by init and kept in ascending getID order after sortItems, which is the order
	 * getItem needs.
	 */
	private static List<PltDataItem> items = new ArrayList<PltDataItem>();
	
	// constant values for objects of the sun system
	// body index: 0 Mercury, 1 Venus, 2 Earth, 3 Mars, 4 Jupiter, 5 Saturn,
	// 6 Uranus, 7 Neptune, 8 Pluto, 9 Sun, 10 Moon
	public static void init(Context context) {
		// Each unit gets a leading space so it can be appended straight after a number in the
		// display strings.
		String unit_km = " " + context.getString(R.string.unit_km);
		String unit_km_per_second = " " + context.getString(R.string.unit_km_per_second);
		String unit_kg = " " + context.getString(R.string.unit_kg);
		String unit_m_per_square_second = " " + context.getString(R.string.unit_m_per_square_second);
		String unit_g_per_cubic_cm = " " + context.getString(R.string.unit_g_per_cubic_cm);
		String unit_julian_year = " " + context.getString(R.string.unit_julian_year);
		
		// The draconic period label comes from the draconic_month resource, not from a
		// period-named one.
		qtyStr[QTYMASS] = context.getString(R.string.qty_mass);
		qtyStr[QTYEQUATORIALRADIUS] = context.getString(R.string.qty_equatorial_radius);
		qtyStr[QTYFLATTENING] = context.getString(R.string.qty_flattening);
		qtyStr[QTYMEANDENSITY] = context.getString(R.string.qty_mean_density);
		qtyStr[QTYESCAPEVELOCITY] = context.getString(R.string.qty_escape_velocity);
		qtyStr[QTYSURFACEGRAVITY] = context.getString(R.string.qty_surface_gravity);
		qtyStr[QTYTROPICALPERIOD] = context.getString(R.string.tropical_period);
		qtyStr[QTYSIDEREALPERIOD] = context.getString(R.string.sidereal_period);
		qtyStr[QTYANOMALISTICPERIOD] = context.getString(R.string.anomalistic_period);
		qtyStr[QTYDRACONICPERIOD] = context.getString(R.string.draconic_month);
		qtyStr[QTYSAROSPERIOD] = context.getString(R.string.saros);
		qtyStr[QTYREVOLUTIONOFPERIAPSISPERIOD] = context.getString(R.string.revolution_of_periapsis);
		qtyStr[QTYREVOLUTIONOFNODEPERIOD] = context.getString(R.string.revolution_of_node);
		
		// Arguments are quantity code, body index, value in kg and display text, and the text
		// rescales to 10^24, so 3.3022E23 shows as 0.33022 * 10^24.
		items.add(new PltDataItem(QTYMASS,0,3.3022E23, "0.33022 * 10^24" + unit_kg));

		items.add(new PltDataItem(QTYMASS,1,4.869E24, "4.8690 * 10^24" + unit_kg));
		
		items.add(new PltDataItem(QTYMASS,2, 5.9742E24,"5.9742 * 10^24" + unit_kg));

		items.add(new PltDataItem(QTYMASS,3,6.4191E23,"0.64191 * 10^24" + unit_kg));

		items.add(new PltDataItem(QTYMASS,4,1.8988E27,"1898.8 * 10^24" + unit_kg));

		items.add(new PltDataItem(QTYMASS,5,5.685E26,"568.5 * 10^24" + unit_kg));

		items.add(new PltDataItem(QTYMASS,6,8.6625E25,"86.625 * 10^24" + unit_kg));

		items.add(new PltDataItem(QTYMASS, 7,1.0278E26,"102.78 * 10^24" + unit_kg));

		items.add(new PltDataItem(QTYMASS, 8, 1.5E22,"0.015 * 10^24" + unit_kg));

		// The Moon (10) is added before the Sun (9), so items is not yet in ID order here, and the
		// sortItems call at the end of init fixes that.
		items.add(new PltDataItem(QTYMASS, 10, 7.3483E22,"0.073483 * 10^24" + unit_kg));
		
		items.add(new PltDataItem(QTYMASS, 9, 1.9891E30,"1.9891 * 10^30" +unit_kg));

		// The number comes from util.ObjectEquatorialRadii with the same body index, but the text
		// is written separately, so changing one does not update the other.
		items.add(new PltDataItem(QTYEQUATORIALRADIUS, 0, util.ObjectEquatorialRadii[0], "2439.7" + unit_km));
		items.add(new PltDataItem(QTYEQUATORIALRADIUS, 1, util.ObjectEquatorialRadii[1], "6051.9" + unit_km));
		items.add(new PltDataItem(QTYEQUATORIALRADIUS, 2, util.ObjectEquatorialRadii[2],"6378.140" + unit_km));
		items.add(new PltDataItem(QTYEQUATORIALRADIUS, 3, util.ObjectEquatorialRadii[3],"3396.2" + unit_km));
		items.add(new PltDataItem(QTYEQUATORIALRADIUS, 4, util.ObjectEquatorialRadii[4],"71492 ±4" + unit_km));
		items.add(new PltDataItem(QTYEQUATORIALRADIUS, 5, util.ObjectEquatorialRadii[5],"60268 ±4" + unit_km));
		items.add(new PltDataItem(QTYEQUATORIALRADIUS, 6, util.ObjectEquatorialRadii[6],"25559 ±4" + unit_km));
		items.add(new PltDataItem(QTYEQUATORIALRADIUS, 7, util.ObjectEquatorialRadii[7],"24764 ±15" + unit_km));
		items.add(new PltDataItem(QTYEQUATORIALRADIUS, 8, util.ObjectEquatorialRadii[8],"1153 ±10" + unit_km));
		items.add(new PltDataItem(QTYEQUATORIALRADIUS, 10, util.ObjectEquatorialRadii[10],"1738.14" + unit_km));
		items.add(new PltDataItem(QTYEQUATORIALRADIUS, 9, util.ObjectEquatorialRadii[9],"696342" + unit_km));
		
		// Flattening has no unit, so the texts carry none, and Pluto (8) has no entry, so getItem
		// returns null for it.
		items.add(new PltDataItem(QTYFLATTENING, 0, 0.0,"0"));
		items.add(new PltDataItem(QTYFLATTENING, 1, 0.0,"0"));
		// Earth's value is computed from the ratio, 1/298.257 ≈ 0.0033528, while the text keeps
		// the fraction form.
		items.add(new PltDataItem(QTYFLATTENING, 2, 1.0/298.257,"1/298.257"));
		items.add(new PltDataItem(QTYFLATTENING, 3, 0.00589,"0.00589 ±0.00015"));
		items.add(new PltDataItem(QTYFLATTENING, 4, 0.06487,"0.06487 ±0.00015"));
		items.add(new PltDataItem(QTYFLATTENING, 5, 0.09796,"0.09796 ±0.00018"));
		items.add(new PltDataItem(QTYFLATTENING, 6, 0.0229,"0.0229 ±0.0008"));
		items.add(new PltDataItem(QTYFLATTENING, 7, 0.0171,"0.0171 ±0.0013"));
		items.add(new PltDataItem(QTYFLATTENING, 10, 0.00125, "0.00125"));

		items.add(new PltDataItem(QTYFLATTENING, 9, 9e-06,"9 * 10^-6 "));
		
		items.add(new PltDataItem(QTYMEANDENSITY, 0, 5.43,"5.43" + unit_g_per_cubic_cm));
		items.add(new PltDataItem(QTYMEANDENSITY, 1, 5.24,"5.24" + unit_g_per_cubic_cm));
		items.add(new PltDataItem(QTYMEANDENSITY, 2, 5.515,"5.515" + unit_g_per_cubic_cm));
		items.add(new PltDataItem(QTYMEANDENSITY, 3, 3.94,"3.94" + unit_g_per_cubic_cm));
		items.add(new PltDataItem(QTYMEANDENSITY, 4, 1.33,"1.33" + unit_g_per_cubic_cm));
		items.add(new PltDataItem(QTYMEANDENSITY, 5, .7,"0.70" + unit_g_per_cubic_cm));
		items.add(new PltDataItem(QTYMEANDENSITY, 6, 1.3,"1.30" + unit_g_per_cubic_cm));
		items.add(new PltDataItem(QTYMEANDENSITY, 7, 1.76,"1.76" + unit_g_per_cubic_cm));
		items.add(new PltDataItem(QTYMEANDENSITY, 8, 1.1,"1.1" + unit_g_per_cubic_cm));
		items.add(new PltDataItem(QTYMEANDENSITY, 10, 3.34,"3.34" + unit_g_per_cubic_cm));
		// The stored number is rounded to 1.41, while the text shows 1.408.
		items.add(new PltDataItem(QTYMEANDENSITY, 9, 1.41,"1.408" + unit_g_per_cubic_cm));

		// values in m/s, display strings in km/s
		items.add(new PltDataItem(QTYESCAPEVELOCITY, 0, 4250.0,"4.25" + unit_km_per_second));
		items.add(new PltDataItem(QTYESCAPEVELOCITY, 1, 10360.0,"10.36" + unit_km_per_second));
		items.add(new PltDataItem(QTYESCAPEVELOCITY, 2, 11186.0,"11.186" + unit_km_per_second));
		items.add(new PltDataItem(QTYESCAPEVELOCITY, 3, 5027.0,"5.027" + unit_km_per_second));
		items.add(new PltDataItem(QTYESCAPEVELOCITY, 4, 59500.0,"59.5" + unit_km_per_second));
		items.add(new PltDataItem(QTYESCAPEVELOCITY, 5, 35500.0,"35.5" + unit_km_per_second));
		items.add(new PltDataItem(QTYESCAPEVELOCITY, 6, 21300.0,"21.3" + unit_km_per_second));
		items.add(new PltDataItem(QTYESCAPEVELOCITY, 7, 23500.0,"23.5" + unit_km_per_second));
		items.add(new PltDataItem(QTYESCAPEVELOCITY, 8, 1229.0,"1.229" + unit_km_per_second));
		items.add(new PltDataItem(QTYESCAPEVELOCITY, 10, 2380.0,"2.38" + unit_km_per_second));
		items.add(new PltDataItem(QTYESCAPEVELOCITY, 9, 617700.0,"617.7" + unit_km_per_second));
		
		// Surface gravity is stored in m/s² and shown in the same unit, so number and text match.
		items.add(new PltDataItem(QTYSURFACEGRAVITY, 0, 3.7,"3.7" + unit_m_per_square_second));
		items.add(new PltDataItem(QTYSURFACEGRAVITY, 1, 8.87,"8.87" + unit_m_per_square_second));
		items.add(new PltDataItem(QTYSURFACEGRAVITY, 2, 9.780327,"9.780327" + unit_m_per_square_second));
		items.add(new PltDataItem(QTYSURFACEGRAVITY, 3, 3.711,"3.711" + unit_m_per_square_second));
		items.add(new PltDataItem(QTYSURFACEGRAVITY, 4, 24.79,"24.79" + unit_m_per_square_second));
		items.add(new PltDataItem(QTYSURFACEGRAVITY, 5, 10.44,"10.44" + unit_m_per_square_second));
		items.add(new PltDataItem(QTYSURFACEGRAVITY, 6, 8.69,"8.69" + unit_m_per_square_second));
		items.add(new PltDataItem(QTYSURFACEGRAVITY, 7, 11.15,"11.15" + unit_m_per_square_second));
		items.add(new PltDataItem(QTYSURFACEGRAVITY, 8, 0.658,"0.658" + unit_m_per_square_second));
		items.add(new PltDataItem(QTYSURFACEGRAVITY, 10, 1.622,"1.622" + unit_m_per_square_second));
		items.add(new PltDataItem(QTYSURFACEGRAVITY, 9, 274.0,"274.0" + unit_m_per_square_second));
		
		// periods in days
		items.add(new PltDataItem(QTYSYNODICPERIOD, 0, 115.8775, util.getDHMStr(115.8775))); 
		// No synodic entry exists for Earth (2), so getItem(QTYSYNODICPERIOD, 2) yields null, and
		// each text here is built by util.getDHMStr from the same day value.
		items.add(new PltDataItem(QTYSYNODICPERIOD, 1, 583.9214, util.getDHMStr(583.9214)));
		items.add(new PltDataItem(QTYSYNODICPERIOD, 3, 779.9361, util.getDHMStr(779.9361))); 
		items.add(new PltDataItem(QTYSYNODICPERIOD, 4, 398.884, util.getDHMStr(398.884))); 
		items.add(new PltDataItem(QTYSYNODICPERIOD, 5, 378.0919, util.getDHMStr(378.0919))); 
		items.add(new PltDataItem(QTYSYNODICPERIOD, 6, 369.656, util.getDHMStr(369.656))); 
		items.add(new PltDataItem(QTYSYNODICPERIOD, 7, 367.4867, util.getDHMStr(367.4867))); 
		items.add(new PltDataItem(QTYSYNODICPERIOD, 8, 366.7207, util.getDHMStr(366.7207))); 
		
		items.add(new PltDataItem(QTYTROPICALPERIOD, 0, 87.96843536249999, util.getDHMStr(87.96843536249999)));
		items.add(new PltDataItem(QTYTROPICALPERIOD, 1, 224.6954336925, util.getDHMStr(224.6954336925)));
		items.add(new PltDataItem(QTYTROPICALPERIOD, 2, 365.242190955, util.getDHMStr(365.242190955)));  
		items.add(new PltDataItem(QTYTROPICALPERIOD, 3, 686.9297110125, util.getDHMStr(686.9297110125))); 
		// The value stays in days but the text is in Julian years, for example 4330.5958 / 365.25
		// ≈ 11.8565.
		items.add(new PltDataItem(QTYTROPICALPERIOD, 4, 4330.595763554999, "11.8565" + unit_julian_year)); 
		items.add(new PltDataItem(QTYTROPICALPERIOD, 5, 10746.9404425875, "29.4235" + unit_julian_year)); 
		items.add(new PltDataItem(QTYTROPICALPERIOD, 6, 30588.740341005, "83.7474" + unit_julian_year)); 
		items.add(new PltDataItem(QTYTROPICALPERIOD, 7, 59799.900443625, "163.7232" + unit_julian_year)); 
		items.add(new PltDataItem(QTYTROPICALPERIOD, 8, 90589.5972,"248.0208" + unit_julian_year));
		// Sun periods use hand-written text, for example 0.2421897 d × 24 = 5.8126 h, which gives
		// 05:48:45.
		items.add(new PltDataItem(QTYTROPICALPERIOD, 9, 365.2421897,"365d 05:48:45"));
		
		items.add(new PltDataItem(QTYSIDEREALPERIOD, 9, 365.25636,"365d 06:09:10"));

		items.add(new PltDataItem(QTYANOMALISTICPERIOD, 9, 365.25964,"365d 06:13:53"));
		
		// Moon periods use the same format, for example 0.53059 d = 12 h 44 min 3 s, giving 29d
		// 12:44:03.
		items.add(new PltDataItem(QTYSYNODICPERIOD, 10, 29.53059,"29d 12:44:03"));
		items.add(new PltDataItem(QTYTROPICALPERIOD, 10, 27.32158,"27d 07:43:05"));
		items.add(new PltDataItem(QTYSIDEREALPERIOD, 10, 27.32166,"27d 07:43:12"));
		items.add(new PltDataItem(QTYANOMALISTICPERIOD, 10, 27.55455,"27d 13:18:33"));
		items.add(new PltDataItem(QTYDRACONICPERIOD, 10, 27.21222, "27d 05:05:36"));
		// 0.33333 d × 24 ≈ 8 h, hence the text 6585d 8h.
		items.add(new PltDataItem(QTYSAROSPERIOD, 10, 6585.33333,"6585d 8h"));

		items.add(new PltDataItem(QTYREVOLUTIONOFPERIAPSISPERIOD,10,3232,"3232d"));
		items.add(new PltDataItem(QTYREVOLUTIONOFNODEPERIOD,10,6798,"6798d"));

		// Without this sort, getItem could stop early and miss entries, such as the Sun's mass
		// added after the Moon's.
		sortItems();
	}
	
	/**
	 * Returns an empty string for negative or too-large codes, QTYNONE included, and also for the
	 * unused codes 6–9 and 15–19.
	 */
	public static String getQtyString(int index) {
		String result = "";

		if ((index >= 0) && (index < qtyStr.length))
			result = qtyStr[index];
		
		return result;
	}
	
	public static PltDataItem getItem(int quantity,int planet) {
		PltDataItem result = null;
		
		// key is quantity + planet
		int key = planet * 1000 + quantity;

		// search for quantity and planet
		for (PltDataItem item : items) {
			if (item.getID() == key) {
				result = item;
				break;
			}
			// ordered list ...
			if (item.getID() > key)
				break;
		}
		
	    return result;
	}
	
	/**
	 * Falls back to defaultValue whenever getItem finds nothing, for example for Pluto's
	 * flattening or Earth's synodic period.
	 */
	public static double getValue(int quantity,int planet,double defaultValue) {
		double result = defaultValue;
		PltDataItem item = getItem(quantity, planet);
		
		if (item != null)
			result = item.value;
		
	    return result;
	}
	
	private static void sortItems() {
		Collections.sort(items, 
            new Comparator<PltDataItem>() {
                @Override
                public int compare(PltDataItem o1, PltDataItem o2) {
                    // Orders by ascending getID and returns 0 for equal IDs.
                    return o1.getID() > o2.getID() ? 1 : (o1.getID() < o2.getID()) ? -1 : 0;
                }
            });
	}

}
