package de.zalnenex.livestarchart;

import android.content.Context;

import astronomy.Equ;
import astronomy.Observer;
import astronomy.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The 88 constellations, all static: short, Latin and localised names, the constellation that
 * contains a position, and the chart constellations (box, label position, figure lines).
 * Everything but the localised names and the figures works before Init.
 */
public class Constellations {
	/**
	 * IAU abbreviations in the order of the boundary polygons in ConstellationBoundaries (Serpens
	 * twice there) and of R.array.constellationNames. Ephemeris stores indices into this array,
	 * so the order must stay.
	 */
	public static final String[] CnsShortNames = {
		"And", "Ant", "Aps", "Aqr", "Aql", "Ara", "Ari", "Aur", "Boo", "Cae", "Cam",
		"Cnc", "CVn", "CMa", "CMi", "Cap", "Car", "Cas", "Cen", "Cep", "Cet", "Cha",
		"Cir", "Col", "Com", "CrA", "CrB", "Crv", "Crt", "Cru", "Cyg", "Del", "Dor",
		"Dra", "Equ", "Eri", "For", "Gem", "Gru", "Her", "Hor", "Hya", "Hyi", "Ind",
		"Lac", "Leo", "LMi", "Lep", "Lib", "Lup", "Lyn", "Lyr", "Men", "Mic", "Mon",
		"Mus", "Nor", "Oct", "Oph", "Ori", "Pav", "Peg", "Per", "Phe", "Pic", "Psc",
		"PsA", "Pup", "Pyx", "Ret", "Sge", "Sgr", "Sco", "Scl", "Sct", "Ser", "Sex",
		"Tau", "Tel", "Tri", "TrA", "Tuc", "UMa", "UMi", "Vel", "Vir", "Vol", "Vul" };

	private static final String[] CnsNames = {
		"Andromeda", "Antlia", "Apus", "Aquarius", "Aquila", "Ara",
		"Aries", "Auriga", "Bootes", "Caelum", "Camelopardalis", "Cancer",
		"Canes Venatici", "Canis Major", "Canis Minor", "Capricornus", "Carina", "Cassiopeia",
		"Centaurus", "Cepheus", "Cetus", "Chamaeleon", "Circinus", "Columba",
		"Coma Berenices", "Corona Australis", "Corona Borealis", "Corvus", "Crater", "Crux",
		"Cygnus", "Delphinus", "Dorado", "Draco", "Equuleus", "Eridanus",
		"Fornax", "Gemini", "Grus", "Hercules", "Horologium", "Hydra",
		"Hydrus", "Indus", "Lacerta", "Leo", "Leo Minor", "Lepus",
		"Libra", "Lupus", "Lynx", "Lyra", "Mensa", "Microscopium",
		"Monoceros", "Musca", "Norma", "Octans", "Ophiuchus", "Orion",
		"Pavo", "Pegasus", "Perseus", "Phoenix", "Pictor", "Pisces",
		"Piscis Austrinus", "Puppis", "Pyxis", "Reticulum", "Sagitta", "Sagittarius",
		"Scorpius", "Sculptor", "Scutum", "Serpens", "Sextans", "Taurus",
		"Telescopium", "Triangulum", "Triangulum Australe", "Tucana", "Ursa Major", "Ursa Minor",
		"Vela", "Virgo", "Volans", "Vulpecula" };

	private static final String[] CnsNamesGen = {
		"Andromedae", "Antliae", "Apodis", "Aquarii", "Aquilae",
		"Arae", "Arietis", "Aurigae", "Bootis", "Caeli",
		"Camelopardalis", "Cancri", "Canum Venaticorum", "Canis Majoris", "Canis Minoris",
		"Capricorni", "Carinae", "Cassiopeiae", "Centauri", "Cephei",
		"Ceti", "Chamaeleontis", "Circini", "Columbae", "Comae Berenices",
		"Coronae Australis", "Coronae Borealis", "Corvi", "Crateris", "Crucis",
		"Cygni", "Delphini", "Doradus", "Draconis", "Equulei",
		"Eridani", "Fornacis", "Geminorum", "Gruis", "Herculis",
		"Horologii", "Hydrae", "Hydri", "Indi", "Lacertae",
		"Leonis", "Leonis Minoris", "Leporis", "Librae", "Lupi",
		"Lyncis", "Lyrae", "Mensae", "Microscopii", "Monocerotis",
		"Muscae", "Normae", "Octantis", "Ophiuchi", "Orionis",
		"Pavonis", "Pegasi", "Persei", "Phoenicis", "Pictoris",
		"Piscium", "Piscis Austrini", "Puppis", "Pyxidis", "Reticuli",
		"Sagittae", "Sagittarii", "Scorpii", "Sculptoris", "Scuti",
		"Serpentis", "Sextantis", "Tauri", "Telescopii", "Trianguli",
		"Trianguli Australis", "Tucanae", "Ursae Majoris", "Ursae Minoris", "Velorum",
		"Virginis", "Volantis", "Vulpeculae" };

	// Box RA0 (west edge), RA1 (east edge), DE0, DE1 in whole degrees J2000, from the B1875
	// boundaries precessed to J2000
	private static final int[][] BOX = {
		{344,40,21,54}, {141,167,-41,-24}, {207,277,-84,-67}, {309,360,-25,4}, {280,310,-12,19}, {248,273,-68,-45}, {26,53,10,32}, {69,113,27,57},
		{203,238,7,56}, {64,77,-49,-27}, {48,217,52,87}, {118,141,6,34}, {181,212,27,53}, {92,112,-34,-11}, {106,123,-1,14}, {301,330,-28,-8},
		{90,171,-76,-50}, {344,56,46,78}, {166,226,-65,-29}, {300,136,53,89}, {359,51,-25,11}, {111,210,-84,-75}, {204,233,-71,-55}, {75,100,-44,-27},
		{179,205,13,34}, {269,290,-46,-36}, {229,247,25,40}, {179,195,-26,-11}, {162,180,-26,-6}, {179,195,-65,-55}, {286,331,27,62}, {303,318,2,21},
		{58,99,-71,-48}, {140,314,47,87}, {314,322,2,14}, {21,78,-58,1}, {26,58,-40,-23}, {90,122,9,36}, {321,352,-57,-36}, {237,285,3,52},
		{33,66,-68,-39}, {122,226,-36,7}, {1,69,-83,-57}, {307,352,-75,-44}, {329,345,35,57}, {140,180,-7,33}, {140,167,22,42}, {73,94,-28,-10},
		{215,241,-30,0}, {214,243,-56,-29}, {94,146,32,62}, {273,293,25,48}, {48,115,-86,-69}, {306,323,-46,-27}, {88,123,-12,12}, {169,208,-76,-64},
		{228,250,-61,-42}, {0,360,-90,-74}, {240,282,-31,15}, {70,97,-11,23}, {265,324,-75,-56}, {317,4,2,37}, {22,73,30,60}, {351,37,-58,-39},
		{68,104,-65,-42}, {342,32,-7,34}, {321,347,-37,-24}, {90,127,-52,-11}, {126,142,-38,-17}, {48,70,-68,-52}, {284,306,16,22}, {265,308,-46,-11},
		{236,270,-46,-8}, {346,27,-40,-24}, {275,285,-16,-3}, {227,285,-17,26}, {145,163,-12,7}, {50,91,-2,32}, {272,308,-57,-45}, {22,43,25,38},
		{224,259,-71,-60}, {332,22,-76,-56}, {122,218,28,74}, {0,360,65,90}, {120,167,-58,-37}, {174,228,-23,15}, {97,137,-76,-64}, {284,323,19,30} };

	// Label and reference position RA, DEC in degrees J2000: the area centroid of the boundary
	// (of Serpens Caput for Serpens)
	private static final double[][] LABEL = {
		{10.04,40.49}, {152.02,-33.87}, {243.82,-76.01}, {335.92,-10.42}, {294.72,2.10}, {260.02,-54.26},
		{39.85,20.11}, {89.13,41.09}, {218.91,29.31}, {71.29,-38.01}, {85.34,70.78}, {130.21,19.31},
		{197.33,40.35}, {102.46,-21.95}, {114.42,5.93}, {315.34,-18.75}, {131.25,-62.96}, {15.33,62.54},
		{196.47,-46.10}, {334.93,72.18}, {24.33,-9.03}, {160.46,-80.13}, {222.28,-63.22}, {86.73,-35.48},
		{191.29,22.38}, {279.71,-41.20}, {238.23,32.19}, {186.38,-18.17}, {171.11,-15.67}, {186.71,-60.03},
		{309.33,43.11}, {310.16,12.18}, {75.39,-61.31}, {254.36,68.15}, {317.99,7.53}, {56.95,-20.97},
		{41.51,-31.57}, {107.27,23.43}, {337.84,-45.25}, {259.44,28.64}, {49.51,-53.29}, {156.49,-18.93},
		{35.62,-71.58}, {322.19,-58.49}, {337.39,45.20}, {160.55,15.03}, {155.39,33.53}, {83.66,-18.96},
		{228.42,-15.21}, {229.72,-42.41}, {121.29,46.79}, {282.73,36.61}, {82.21,-77.52}, {314.47,-36.00},
		{105.25,-2.69}, {188.51,-70.08}, {241.22,-51.61}, {318.59,-84.51}, {259.53,-5.19}, {83.92,5.20},
		{293.53,-65.61}, {340.45,19.51}, {53.15,44.37}, {11.69,-47.83}, {83.65,-52.53}, {9.57,10.98},
		{334.28,-30.72}, {114.92,-33.13}, {133.62,-28.33}, {58.31,-60.79}, {295.63,18.74}, {287.55,-27.51},
		{251.40,-32.16}, {6.94,-32.23}, {280.06,-9.86}, {235.37,10.04}, {154.06,-2.61}, {66.17,17.05},
		{289.86,-51.23}, {32.12,32.27}, {240.97,-65.85}, {357.55,-64.59}, {165.57,54.39}, {225.51,76.73},
		{144.18,-47.94}, {199.36,-2.67}, {117.08,-69.68}, {304.19,24.84} };

	/**
	 * Figure lines per constellation as HR numbers of the Bright Star Catalogue: each polyline
	 * joins its stars in order, and 0 ends a polyline.
	 */
	private static final int[][] FIGURES = new int[CnsShortNames.length][0];

	private static final int OCTANS_POLYGON = 57; // encloses the south pole
	private static final int SERPENS_CAUDA_POLYGON = 76; // second polygon of "Ser"

	/**
	 * Names from R.array.constellationNames, null until Init has read them.
	 */
	private static String[] localNames = null;

	/**
	 * The chart constellations. Without Init they have boxes and label positions but no figures.
	 */
	public static List<Constellation> cnsList = build(null);

	/**
	 * Reads the localised names and builds the constellations with their figures. HRPos holds the
	 * J2000 position of each BSC star at the index of its HR number, or null; figure stars that
	 * are missing are skipped and end their polyline.
	 */
	public static void Init(Context context, List<CnsRefPos> HRPos) {
		String[] names = context.getResources().getStringArray(R.array.constellationNames);
		localNames = (names.length == CnsShortNames.length) ? names : null;
		cnsList = build(HRPos);
	}

	/**
	 * Builds a new list, so that a list already handed out stays unchanged.
	 */
	private static List<Constellation> build(List<CnsRefPos> HRPos) {
		List<Constellation> list = new ArrayList<Constellation>();
		for (int i = 0; i < CnsShortNames.length; i++) {
			List<CnsRefPos> figure = new ArrayList<CnsRefPos>();
			for (int hr : FIGURES[i]) {
				CnsRefPos star = (HRPos != null && hr > 0 && hr < HRPos.size()) ? HRPos.get(hr) : null;
				if (star != null) // a copy, since a star can end one polyline and lie inside another
					figure.add(new CnsRefPos(star));
				else if (!figure.isEmpty())
					figure.get(figure.size() - 1).setIsLineEndPos(true);
			}
			if (!figure.isEmpty())
				figure.get(figure.size() - 1).setIsLineEndPos(true);
			list.add(new Constellation(CnsShortNames[i], BOX[i][0], BOX[i][1], BOX[i][2], BOX[i][3],
					LABEL[i][0], LABEL[i][1], figure));
		}
		return list;
	}

	/**
	 * Horizontal positions of every label and figure point, with the precession elements
	 * already set for the date.
	 */
	public static void Calculate(Observer observer) {
		for (Constellation cns : cnsList)
			cns.Calculate(observer);
	}

	/**
	 * Index into CnsShortNames, ignoring case, or -1.
	 */
	public static int getIdxFromCnsShortName(String shortName) {
		if (shortName != null)
			for (int i = 0; i < CnsShortNames.length; i++)
				if (CnsShortNames[i].equalsIgnoreCase(shortName.trim()))
					return i;
		return -1;
	}

	/**
	 * The chart constellation with this short name, or null.
	 */
	public static Constellation getConstellation(String shortName) {
		for (Constellation cns : cnsList)
			if (cns.getShortName().equalsIgnoreCase(shortName == null ? "" : shortName.trim()))
				return cns;
		return null;
	}

	/**
	 * Latin nominative ("Ursa Major") or genitive ("Ursae Majoris"). An unknown short name comes
	 * back unchanged, null as "".
	 */
	public static String getLongCnsName(String shortName, boolean nominative) {
		int idx = getIdxFromCnsShortName(shortName);
		if (idx < 0)
			return (shortName == null) ? "" : shortName;
		return nominative ? CnsNames[idx] : CnsNamesGen[idx];
	}

	/**
	 * Latin genitive, as in star names like "Alpha Orionis".
	 */
	public static String getLongCnsNameGen(String shortName) {
		return getLongCnsName(shortName, false);
	}

	/**
	 * Name in the device language from R.array.constellationNames; the Latin name before Init.
	 */
	public static String getLongCnsNameDefault(String shortName) {
		int idx = getIdxFromCnsShortName(shortName);
		if (idx < 0 || localNames == null)
			return getLongCnsName(shortName, true);
		return localNames[idx];
	}

	/**
	 * Short name of the constellation that contains the position, "" for null. equ holds RA and
	 * DEC in radians for the mean equator and equinox of jd.
	 */
	public static String WhatCns(Equ equ, double jd) {
		if (equ == null)
			return "";
		// Precession from jd to B1875 with the angles of PrecessionEqu.InitElements, computed here
		// because PrecessionEqu's shared elements belong to the chart.
		double T = (jd - 2451545.0) / 36525.0;
		double t = (ConstellationBoundaries.B1875 - jd) / 36525.0;
		double zeta = util.poly3(0.0, util.poly2(2306.2181, 1.39656, -0.000139, T),
				util.poly1(0.30188, -0.000344, T), 0.017998, t) * 4.84813681109536e-06;
		double z = util.poly3(0.0, util.poly2(2306.2181, 1.39656, -0.000139, T),
				util.poly1(1.09468, 0.000066, T), 0.018203, t) * 4.84813681109536e-06;
		double theta = util.poly3(0.0, util.poly2(2004.3109, -0.85330, -0.000217, T),
				-util.poly1(0.42665, 0.000217, T), -0.041833, t) * 4.84813681109536e-06;
		double cosdelta = Math.cos(equ.B), sindelta = Math.sin(equ.B);
		double A = cosdelta * Math.sin(zeta + equ.L);
		double B = Math.cos(theta) * cosdelta * Math.cos(zeta + equ.L) - Math.sin(theta) * sindelta;
		double C = Math.sin(theta) * cosdelta * Math.cos(zeta + equ.L) + Math.cos(theta) * sindelta;
		double ra = ((Math.atan2(A, B) + z) * 12.0 / Math.PI % 24.0 + 24.0) % 24.0; // hours
		double dec = Math.asin(C) * 180.0 / Math.PI;
		// The table leaves a sliver 0.004 h wide at 18.42 h, +3..+4.5 deg, in no polygon
		for (double dra : new double[] { 0.0, 0.01 })
			for (int p = 0; p < ConstellationBoundaries.CNSBNDIDX.length - 1; p++)
				if (isInPolygon(p, (ra + dra) % 24.0, dec))
					return CnsShortNames[p < SERPENS_CAUDA_POLYGON ? p : p - 1];
		return "";
	}

	/**
	 * Counts the polygon's edges along parallels that lie south of the point and span its RA:
	 * an odd count means inside. Octans, around the pole, is the other way round.
	 */
	private static boolean isInPolygon(int p, double ra, double dec) {
		double[][] v = ConstellationBoundaries.CNDBNDPOSB1875;
		int i0 = ConstellationBoundaries.CNSBNDIDX[p], i1 = ConstellationBoundaries.CNSBNDIDX[p + 1];
		boolean in = (p == OCTANS_POLYGON);
		for (int i = i0; i < i1; i++) {
			double[] a = v[i], b = v[(i + 1 < i1) ? i + 1 : i0];
			if (Math.abs(a[1] - b[1]) < 1e-5 && a[1] < dec) {
				double lo = Math.min(a[0], b[0]), hi = Math.max(a[0], b[0]);
				// an edge across 0 h runs the short way, as in ConstellationBoundaries.init
				if ((hi - lo >= 12.0) ? (ra >= hi || ra < lo) : (ra >= lo && ra < hi))
					in = !in;
			}
		}
		return in;
	}
}
