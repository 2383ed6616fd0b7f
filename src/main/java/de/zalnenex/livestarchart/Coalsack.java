/*
 * Describes the Coalsack dark nebula as a multi-line outline in Crux. The constructor turns the 32
 * coordinate pairs of POSJ2000 into Equ points and registers one index range, {0, 31}, that runs
 * through all of them. The first and last pairs are identical, so drawing that range closes the
 * outline. The overrides supply the object-type caption, a short size text and the dark-nebula
 * color.
 */
package de.zalnenex.livestarchart;

import astronomy.Equ;

// *
// * Coalsack dark nebula
// *
public class Coalsack extends MultiLineObject {
	private static final String CNS = "Cru";
	private static final String NAME = "Coalsack";
	private static final double RAJ2000 = 3.3597588100890845;
	private static final double DECJ2000 = -1.090830782496456;
	private static final double DISTANCE = 0.6;
	private static final double[][] POSJ2000 = {
			{3.2793282, -1.1574442},
			{3.2620931, -1.1507538},
			{3.258457, -1.1391182},
			{3.2615113, -1.12661},
			{3.2994722, -1.1257374},
			{3.3264521, -1.1257374},
			{3.3139439, -1.1210832},
			{3.2660201, -1.1143927},
			{3.2719833, -1.1077023},
			{3.3032538, -1.1027572},
			{3.2775829, -1.0885037},
			{3.2788192, -1.0841404},
			{3.3218706, -1.0678506},
			{3.3713943, -1.0690142},
			{3.3846298, -1.0681415},
			{3.3851388, -1.06436},
			{3.4169183, -1.0649417},
			{3.430081, -1.0713413},
			{3.4513886, -1.0742502},
			{3.4648422, -1.0887946},
			{3.4443346, -1.0957759},
			{3.4478252, -1.1021754},
			{3.4580063, -1.108575},
			{3.4439709, -1.1178834},
			{3.4336444, -1.1184652},
			{3.4228816, -1.1237012},
			{3.3592498, -1.1228285},
			{3.3422328, -1.134464},
			{3.3401966, -1.1484266},
			{3.3102351, -1.1481358},
			{3.2990359, -1.1533717},
			{3.2793282, -1.1574442}};
	// start and end index of the outline in POSJ2000
	private static final int[] LINEIDX = {0, 31};

	/**
	 * Each POSJ2000 pair becomes an Equ with 1.0 as its third argument, added in order, so list
	 * indices match array rows 0 to 31.
	 */
	public Coalsack() {
		super(RAJ2000, DECJ2000, 99.9, DISTANCE, 0, 0, CNS, NAME, "");
		for (int i = 0; i < POSJ2000.length; i++) {
			P2000.add(new Equ(POSJ2000[i][0], POSJ2000[i][1], 1.0));
		}
		lineIdx.add(LINEIDX);
	}

	@Override
	public String getObjectType() {
		return Captions[11];
	}

	@Override
	public String getShortInfo() {
		// Appends the fixed extent text "7x5°" to the caption.
		return Captions[20] + ": 7x5°";
	}

	@Override
	public int getColor() {
		return DarkNebulaColor;
	}
}
