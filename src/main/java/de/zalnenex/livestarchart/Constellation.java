package de.zalnenex.livestarchart;

import astronomy.Angle;
import astronomy.Observer;
import astronomy.util;

import java.util.List;

/**
 * Constellation with a bounding box, one reference position and figure line points. Calculate must
 * run before the horizontal positions are read.
 */
public class Constellation {
	private String ShortName; // Three-letter abbreviation of Constellation in
								// latin, like e.g. "Ori" for Orion
	private double[] Bounds; // Boundaries RA0, RA1, DEC0, DEC1 of the box
								// around the Constellation in rad (faster
								// than degrees)
	private List<CnsRefPos> Figure; // list of line reference position records,
									// e.g. [{1.2345,-0.10},(1.23,-.01,True)] (to
									// draw the line from positition 1 to
									// position 2, or in LISP syntax: ((LIST
									// 1.2345 -0.10) (LIST 1.23 -0.01 TRUE))}
	private CnsRefPos RefPos; // one particular reference position to match

	// Visibility flag constants:
	public static final int ISCIRCUMPOLAR = 0; // circumpolar, i.e. always
												// visible
	public static final int ISPARTLYCIRCUMPOLAR = 1; // partly circumpolar, e.g.
														// starts high but sets
														// at horizon
	public static final int ISVISIBLE = 2; // does not have circumpolar pieces
											// but still is visible for some
											// hours late or early in the year
	public static final int ISPARTLYVISIBLE = 3; // is visible on some part of
													// the year
	public static final int ISINVISIBLE = 4; // if culminAlt<minAlt

	// ///////////////////////////////////////////////////
	// /////Instance management routines /////////////////
	// ///////////////////////////////////////////////////

	public List<CnsRefPos> getFigure() {
		return Figure;
	}

	/**
	 * \brief Constructs a constellation
	 * 
	 * \param ShortName Three-letter abbreviation of Constellation in latin, like
	 * e.g. "Ori" for Orion
	 * \param RA0 Boundaries of box around Constellation in degrees
	 * \param RA1 Boundaries of box around Constellation in degrees
	 * \param DE0 Boundaries of box around Constellation in degrees
	 * \param DE1 Boundaries of box around Constellation in degrees
	 * \param RA2000
	 * \param DEC2000 1 particular reference position to match (in degrees)
	 * \param Figure list of line reference position records, e.g. [{1.2345,-0.10},(1.23,-.01,True)] (to draw the line from positition 1 to position 2, or in LISP syntax: ((LIST 1.2345 -0.10) (LIST 1.23 -0.01 TRUE))}
	 */
	public Constellation(String ShortName, int RA0, int RA1, int DE0, int DE1,
			double RA2000, double DEC2000, List<CnsRefPos> Figure) {
		this.ShortName = ShortName;
		double PI = Math.PI;
		// Degrees become radians. Indices 0 and 1 hold the RA edges, 2 and 3 the DEC edges.
		Bounds = new double[] { PI / 180 * RA0, PI / 180 * RA1, PI / 180 * DE0,
				PI / 180 * DE1 };

		this.Figure = Figure;
		this.RefPos = new CnsRefPos(PI / 180 * RA2000, PI / 180 * DEC2000);
	}

	public void Calculate(Observer observer) {
		this.RefPos.Calculate(observer);
		for (int i = 0; i < Figure.size(); i++) {
			this.Figure.get(i).Calculate(observer);
		}
	}
	
	public int getSize(){
		// Size is the DEC span only, in whole degrees; DE0 = -10 and DE1 = 20 give 30.
		double s=Bounds[3]-Bounds[2];
		return (int)Math.round(180.0 / Math.PI * s);	
	}

	public CnsRefPos getRefPos() {
		return RefPos;
	}

	public String getShortName() {
		return ShortName;
	}

	public double[] getBoundaries() {
		return Bounds;
	}

	public void setBoundaries(double[] boundaries) {
		// Stored as given without conversion, so the caller must pass radians in the order RA0,
		// RA1, DEC0, DEC1.
		Bounds = boundaries;
	}

	// / <summary>
	// / Returns visibility state for any single DEC
	// / </summary>
	// / <param name="DEC">The declination in question (in rad)</param>
	// / <param name="observer">The observer location</param>
	// / <param name="MinAlt">Minimal altitude in rad for Culmination to be
	// visible</param>
	// / <returns>Visibility state: either circumpolar(0), visible(2) or
	// invisible(4)</returns>
	private static final int getVisibilityState(double DEC, Observer observer,
			double MinAlt) {
		// vs[0] is used as the lowest and vs[1] as the highest culmination altitude. This method
		// only returns the circumpolar, visible or invisible state.
		double[] vs = util.getCulminationAltitude(DEC, observer);
		if (vs[0] >= MinAlt)
			return ISCIRCUMPOLAR; // circumpolar
		// for these latitudes circumpolar includes always visible objects
		else if (vs[1] < MinAlt)
			return ISINVISIBLE; // invisible
		else
			return ISVISIBLE; // partly visible or partly circumpolar
	}

	/// <summary>
	/// Returns the flag indicating the 'more general' visibility
	/// from the observer location.
	/// </summary>
	/// <param name="observer">The observer location</param>
	/// <returns>Visibility state: either circumpolar(0), partly
	/// circumpolar(1), visible(2), partly visible(3), invisible(4)</returns>
	public int getVisibility(Observer observer) {
		// 3 degree above horizon: we do not see low-rising constellations
		double MinAlt = 3.0 * Math.PI / 180.0;
		// get just the visibility states from lower and upper DEC
		int v0 = getVisibilityState(Bounds[2], observer, MinAlt);
		int v1 = getVisibilityState(Bounds[3], observer, MinAlt);
		// now decide on the range of the condition states:
		int resultvisibility = ISINVISIBLE;
		// Combines the states of the two DEC edges. A circumpolar edge makes the result at least
		// partly circumpolar, and one visible plus one invisible edge gives partly visible. The
		// default branches cannot be reached with the three states getVisibilityState returns.
		switch (v0) {
		case ISCIRCUMPOLAR:
			switch (v1) {
			case ISCIRCUMPOLAR:
				resultvisibility = ISCIRCUMPOLAR;
				break;
			case ISVISIBLE:
				resultvisibility = ISPARTLYCIRCUMPOLAR;
				break;
			case ISINVISIBLE:
				resultvisibility = ISPARTLYCIRCUMPOLAR;
				break;
			default:
				resultvisibility = ISINVISIBLE;
				break;
			}
			break;
		case ISVISIBLE:
			switch (v1) {
			case ISCIRCUMPOLAR:
				resultvisibility = ISPARTLYCIRCUMPOLAR;
				break;
			case ISVISIBLE:
				resultvisibility = ISVISIBLE;
				break;
			case ISINVISIBLE:
				resultvisibility = ISPARTLYVISIBLE;
				break;
			default:
				resultvisibility = ISINVISIBLE;
				break;
			}
			break;
		case ISINVISIBLE:
			switch (v1) {
			case ISCIRCUMPOLAR:
				resultvisibility = ISPARTLYCIRCUMPOLAR;
				break;
			case ISVISIBLE:
				resultvisibility = ISPARTLYVISIBLE;
				break;
			case ISINVISIBLE:
				resultvisibility = ISINVISIBLE;
				break;
			default:
				resultvisibility = ISINVISIBLE;
				break;
			}
			break;
		default:
			resultvisibility = ISINVISIBLE;
			break;
		}
		return resultvisibility;
	}

	/// <summary>
	/// Gives the day of year (1..365) when the Sun culminates at RA
	/// </summary>
	/// <param name="RA">Right ascension of culminating object</param>
	/// <returns>The day of year (1..365) when the Sun culminates at RA</returns>
	private static final int DayOfYearFromSolarRA(double RA) {
		int result;
		// Counts from day 81, where the Sun is at RA 0, the days the Sun needs to move by pi + RA.
		// RA = 0 gives 81 + round(182.6) = 264. Only one wrap past 365 is done.
		result = (int) (81 + Math.round(Angle.NormRadPos(Math.PI + RA)
				/ (2 * Math.PI / 365.25)));
		if (result > 365)
			result -= 365;
		return result;
	}

	/// <summary>
	/// Converts a day of year into month and day of month
	/// </summary>
	/// <param name="DayOfYear">The day of year</param>
	/// <returns>An date-array consisting of {MM,DD}</returns>
	private static final int[] DateFromDayOfYear(int DayOfYear) {
		// Uses month lengths without 29 February; for example day 60 gives {3, 1}. Days above 365
		// end up in December with DD above 31.
		int DD;
		int MM;
		if (DayOfYear <= 31) {
			MM = 1;
			DD = DayOfYear;
		} else {
			DD = DayOfYear - 31;
			if (DD <= 28) {
				MM = 2;
			} else {
				DD -= 28;
				if (DD <= 31) {
					MM = 3;
				} else {
					DD -= 31;
					if (DD <= 30) {
						MM = 4;
					} else {
						DD -= 30;
						if (DD <= 31) {
							MM = 5;
						} else {
							DD -= 31;
							if (DD <= 30) {
								MM = 6;
							} else {
								DD -= 30;
								if (DD <= 31) {
									MM = 7;
								} else {
									DD -= 31;
									if (DD <= 31) {
										MM = 8;
									} else {
										DD -= 31;
										if (DD <= 30) {
											MM = 9;
										} else {
											DD -= 30;
											if (DD <= 31) {
												MM = 10;
											} else {
												DD -= 31;
												if (DD <= 30) {
													MM = 11;
												} else {
													DD -= 30;
													MM = 12;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return new int[]{MM,DD};
	}

	/// <summary>
	/// Gives the two dates (MM.DD) when the given constellation is best visible
	/// Returns null in case of Octans or Ursa Minor
	/// </summary>
	public int[] getTimeOfBestVisibility() {
		// Callers must handle null for UMi and Oct. Otherwise the result is {month0, day0, month1,
		// day1}, with months from 1 to 12.
		if (ShortName.equals("UMi") || ShortName.equals("Oct")) {
			return null; 
		} else {
			// The first date comes from the RA0 edge plus 8 days, the second from RA1 plus 22.
			// Each is wrapped once past 365.
			int DayOnKulmination = DayOfYearFromSolarRA(Bounds[0]) + 8;
			if (DayOnKulmination > 365)
				DayOnKulmination -= 365;
			int[] d0 = DateFromDayOfYear(DayOnKulmination);
			DayOnKulmination = DayOfYearFromSolarRA(Bounds[1]) + 22;
			if (DayOnKulmination > 365)
				DayOnKulmination -= 365;
			int[] d1 = DateFromDayOfYear(DayOnKulmination);
			return new int[]{d0[0],d0[1],d1[0],d1[1]};
		}
	}

}
