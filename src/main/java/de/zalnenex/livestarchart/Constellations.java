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
	 * joins its stars in order, and 0 ends a polyline. Source: the constellation outlines by Chris
	 * Dolan shipped with xplanet (Debian package xplanet, GPL-2+, file arcs/constellations), each
	 * vertex matched to the brightest star within 0.1 deg in xplanet's stars/BSC.
	 */
	private static final int[][] FIGURES = {
		{ 603, 458, 464, 0, 458, 337, 165, 15, 0, 337, 269, 226, 0, 215, 163, 165, 63, 8965, 8976, 8961, 0, 8965, 8762 }, // And
		{ 4273, 4104, 3871, 3765, 0, 4023, 3786 }, // Ant
		{ 6163, 6102, 6020, 5470 }, // Aps
		{ 8812, 8709, 8679, 8698, 8834, 8559, 8518, 8414, 8232, 7990, 7950, 0, 8414, 8499, 8418 }, // Aqr
		{ 7176, 7235, 7525, 7557, 7602, 7570, 7447, 7236, 7193, 0, 7710, 7570, 7377 }, // Aql
		{ 6500, 6462, 6461, 6510, 6295, 6285, 6229, 0, 6285, 6462 }, // Ara
		{ 951, 887, 838, 617, 553, 546 }, // Ari
		{ 2077, 2088, 2095, 1577, 1641, 1612, 1605, 1641, 1708, 2088 }, // Aur
		{ 5329, 5351, 5435, 5602, 5681, 5733, 0, 5681, 5506, 5340, 5429, 5435, 0, 5200, 5185, 5235, 5340, 5475, 5478 }, // Boo
		{ 1502, 1503 }, // Cae
		{ 1568, 1603, 1542, 1148, 1035 }, // Cam
		{ 3572, 3461, 3449, 3475, 0, 3461, 3249 }, // Cnc
		{ 4915, 4785 }, // CVn
		{ 2574, 2657, 2596, 2491, 2294, 0, 2491, 2653, 2693, 2646, 2618, 2282, 0, 2693, 2749, 2782, 0, 2749, 2827, 0, 2881, 2773 }, // CMa
		{ 2943, 2845 }, // CMi
		{ 7747, 7776, 7936, 7980, 8080, 8204, 8260, 8322, 8278, 8167, 8075, 7776, 0, 2326, 2435 }, // Cap
		{ 3117, 3307, 3699, 4050, 4140, 4199, 4037, 3685, 3890 }, // Car
		{ 542, 403, 264, 168, 21, 0, 264, 130, 707, 0, 168, 153, 343 }, // Cas
		{ 5028, 5089, 5192, 5288, 5367, 5471, 5485, 0, 5367, 5440, 5576, 0, 5288, 5190, 5193, 5231, 5132, 4819, 4889, 5190, 0, 4819, 4743, 4621, 4638, 4390, 4522, 4467, 0, 5267, 5132, 5459 }, // Cen
		{ 7850, 7957, 8162, 8238, 8974, 8694, 8465, 8162, 0, 8465, 8494, 8571 }, // Cep
		{ 804, 911, 896, 813, 718, 754, 804, 779, 681, 539, 402, 334, 509, 539, 0, 509, 585, 811, 0, 334, 188, 74 }, // Cet
		{ 3318, 4174, 4674, 4234, 3340, 3318 }, // Cha
		{ 5704, 5463, 5670 }, // Cir
		{ 1862, 1956, 2040, 2106, 2256, 2296, 0, 2040, 2120 }, // Col
		{ 4968, 4983, 4737 }, // Com
		{ 7152, 7226, 7254, 7259, 7242, 7188, 7122, 7068 }, // CrA
		{ 5778, 5747, 5793, 5849, 5889, 5947, 5971 }, // CrB
		{ 4623, 4630, 4662, 4757, 4786, 4630 }, // Crv
		{ 4567, 4514, 4405, 4382, 4402, 4468, 0, 4405, 4343, 4287, 4382 }, // Crt
		{ 4730, 4763, 0, 4853, 4656 }, // Cru
		{ 7328, 7420, 7469, 7528, 7796, 7949, 8115, 8309, 0, 8115, 8146, 8130, 8143, 8252, 8335, 0, 7924, 7796, 7615, 7564, 7417 }, // Cyg
		{ 7852, 7882, 7928, 7948, 7906, 7882 }, // Del
		{ 1338, 1465, 1674, 1922, 2015, 0, 1922, 2102 }, // Dor
		{ 6555, 6536, 6705, 6688, 6555, 0, 6688, 7310, 7582, 6927, 6396, 6132, 5986, 5744, 5291, 4787, 4434 }, // Dra
		{ 8123, 8178, 8131, 8097 }, // Equ
		{ 1679, 1666, 1560, 1520, 1463, 1298, 1231, 1162, 1136, 1084, 874, 818, 850, 919, 1003, 1088, 1173, 1240, 1453, 1464, 1393, 1347, 1195, 0, 1008, 897, 794, 789, 721, 674, 566, 472 }, // Eri
		{ 1195, 1190, 0, 963, 841, 612 }, // For
		{ 2216, 2286, 2473, 2697, 2852, 2891, 2973, 2990, 2985, 2777, 2650, 2421, 2343, 2286, 0, 2421, 2478, 0, 2777, 2763 }, // Gem
		{ 8353, 8411, 8486, 8556, 8636, 8675, 8747, 0, 8425, 8636, 8820, 8787 }, // Gru
		{ 6023, 6168, 6220, 6212, 6148, 6095, 0, 6148, 6406, 0, 6588, 6695, 6485, 6418, 6220, 0, 6418, 6324, 6212, 0, 6324, 6410, 6526, 6623, 6703, 6779, 6707, 0, 6779, 6895, 6787, 0, 6895, 7061, 7069 }, // Her
		{ 1190, 1008, 0, 1326, 810, 778, 802, 934, 909 }, // Hor
		{ 5287, 5020, 4552, 4450, 4232, 4094, 3994, 3970, 3903, 3748, 3845, 3665, 3547, 3454, 3418, 3410, 3482, 3547 }, // Hya
		{ 1208, 98, 806, 705, 570, 591 }, // Hyi
		{ 7869, 8140, 8368, 0, 8140, 7986 }, // Ind
		{ 8498, 8579, 8572, 8541, 8538, 8585, 8572 }, // Lac
		{ 3731, 3773, 3873, 3905, 4031, 4057, 3975, 3982, 3852, 0, 3982, 4359, 4534, 4357, 4057, 0, 4359, 4399, 4386 }, // Leo
		{ 4247, 4100, 3974 }, // LMi
		{ 1696, 1705, 1756, 1702, 1865, 1998, 2021, 2085, 0, 1865, 1829, 1983, 2035, 0, 1829, 1762, 1654 }, // Lep
		{ 5941, 5908, 5848, 5787, 5685, 5531, 5603, 5794, 5812, 0, 5603, 5685 }, // Lib
		{ 5987, 5948, 5776, 5708, 5646, 5649, 5469, 5571, 5695, 5705, 5883, 0, 5776, 5695 }, // Lup
		{ 3705, 3690, 3579, 3275, 2818, 2560, 2238 }, // Lyn
		{ 7157, 7298, 7314, 7001, 7051, 0, 6872, 7001, 7056, 7106, 7178, 7131, 7056 }, // Lyr
		{ 2261, 1953, 1629, 1677 }, // Men
		{ 8151, 8135, 8039, 7965 }, // Mic
		{ 3188, 2970, 2714, 2356, 2227, 2298, 2385 }, // Mon
		{ 4923, 4798, 4773, 0, 4844, 4798, 4671, 4530 }, // Mus
		{ 6115, 6058, 6072, 5962 }, // Nor
		{ 5339, 8254, 8481, 8630, 5339 }, // Oct
		{ 6453, 6378, 6175, 6147, 0, 6175, 6075, 6056, 6149, 6299, 6281, 0, 6299, 6556, 6771, 6752, 6698, 0, 6752, 6714, 6629, 6603, 6498 }, // Oph
		{ 2135, 2199, 2124, 2061, 1948, 2004, 1713, 1852, 1790, 1879, 2061, 0, 1790, 1543, 1552, 1567, 1601, 0, 1543, 1544, 1570 }, // Ori
		{ 7790, 7913, 7881, 7590, 6982, 6582, 6745, 6855, 7074, 7665, 7913, 8181 }, // Pav
		{ 8308, 8450, 8634, 8665, 8781, 39, 15, 8775, 8781, 0, 8315, 8430, 8650, 8775, 8684, 8667, 8313 }, // Peg
		{ 1261, 1303, 1273, 1122, 1087, 1017, 915, 834, 0, 1122, 1135, 1220, 1228, 1203, 1131, 0, 1017, 937, 799, 0, 937, 941, 936, 921, 879 }, // Per
		{ 440, 429, 370, 322, 99, 25, 8949, 8959, 9069, 0, 322, 338, 191, 25 }, // Phe
		{ 2550, 2042, 2020 }, // Pic
		{ 352, 383, 360, 437, 510, 596, 489, 434, 294, 224, 9072, 8969, 8916, 8852, 8911, 8984, 8969 }, // Psc
		{ 8728, 8628, 8478, 8326, 8305, 8431, 8576, 8695, 8720, 8728 }, // PsA
		{ 2435, 2554, 3117, 0, 3192, 3102, 3045, 2948, 2922, 2881, 0, 2773, 2451, 2553, 2748, 2878, 3165, 3185, 3102 }, // Pup
		{ 3438, 3468, 3518 }, // Pyx
		{ 1175, 1336, 1355, 1266, 1247, 1175 }, // Ret
		{ 7679, 7635, 7536, 7488, 0, 7536, 7479 }, // Sge
		{ 7343, 7581, 7348, 0, 7581, 7623, 7624, 7650, 7604, 7440, 7292, 7234, 7194, 7039, 7121, 7234, 0, 7121, 7217, 7264, 7304, 7340, 0, 7217, 7150, 0, 7039, 6913, 6812, 0, 6913, 6859, 6879, 6832, 0, 6859, 6746, 6616 }, // Sgr
		{ 5984, 5993, 6027, 5978, 5984, 5953, 5944, 5928, 0, 5953, 6084, 6134, 6165, 6241, 6143, 6166, 6241, 6247, 6271, 6380, 6553, 6615, 6580, 6527, 0, 6615, 6630 }, // Sco
		{ 280, 84, 9016, 8863, 8937 }, // Scl
		{ 7063, 6973, 6930, 0, 6973, 6884 }, // Sct
		{ 5881, 5888, 5892, 5854, 5788, 5867, 5933, 5879, 5867, 0, 7141, 6869, 6581, 6561, 6446 }, // Ser
		{ 4119, 3981, 3909 }, // Sex
		{ 1791, 1497, 1409, 1389, 1373, 1346, 1412, 1457, 1910, 0, 1346, 1239, 1066, 1038, 1030, 0, 1239, 1320, 1251 }, // Tau
		{ 6783, 6897, 6905 }, // Tel
		{ 544, 599, 622, 664, 544 }, // Tri
		{ 6217, 5897, 5771, 5671, 6217 }, // TrA
		{ 8540, 8502, 8848, 9076, 77, 126, 8848 }, // Tuc
		{ 5191, 5054, 4905, 4660, 4554, 4295, 4301, 3757, 3323, 0, 4554, 4518, 4375, 0, 4518, 4335, 4033, 0, 4335, 4069, 0, 4295, 3894, 3888, 0, 3894, 3775, 3569, 3594, 3775 }, // UMa
		{ 424, 6789, 6322, 5903, 5563, 5735, 6116, 5903 }, // UMi
		{ 3786, 3634, 3477, 3426, 3207, 3485, 3734, 3940, 4216, 4167, 4023 }, // Vel
		{ 4608, 4517, 4540, 4689, 4825, 4910, 4932, 0, 4910, 5107, 5056, 4963, 4825, 0, 5107, 5264, 5511, 0, 5056, 5315, 5338, 5487 }, // Vir
		{ 3615, 3347, 3223, 2803, 2736, 3024, 3223 }, // Vol
		{ 7592, 7405, 7306 } // Vul
	};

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
