package de.zalnenex.livestarchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import astronomy.DeltaT;
import astronomy.JulianDay;
import astronomy.JupiterSatellites;
import astronomy.PltElements;
import astronomy.Rect;
import astronomy.SaturnSatellites;
import astronomy.util;

/**
 * Draws the east-west offsets of the moons of Jupiter or Saturn from the planet against time. Time
 * runs down the screen over TimeRange days centred on the UT, which sits on the middle row. On that
 * row the moons are also drawn at their positions around the planet, north up unless MirrorNS.
 * Offsets are in the planet's equatorial radii (scale mode 0) or in arc seconds (scale mode 1); +x
 * is west, drawn to the right unless MirrorEW.
 */
public class SatellitesChart extends Chart {
	/**
	 * Satellite ids of each mode: Jupiter I-IV, Saturn I-V, Saturn III-VI, Saturn V-VIII.
	 */
	private static final int[][] MODE_IDS = {
		{ JupiterSatellites.IO, JupiterSatellites.EUROPA, JupiterSatellites.GANYMEDE, JupiterSatellites.CALLISTO },
		{ SaturnSatellites.MIMAS, SaturnSatellites.ENCELADUS, SaturnSatellites.TETHYS, SaturnSatellites.DIONE, SaturnSatellites.RHEA },
		{ SaturnSatellites.TETHYS, SaturnSatellites.DIONE, SaturnSatellites.RHEA, SaturnSatellites.TITAN },
		{ SaturnSatellites.RHEA, SaturnSatellites.TITAN, SaturnSatellites.HYPERION, SaturnSatellites.IAPETUS }
	};
	/**
	 * Largest elongation of the outermost moon of each mode, in planet radii, with a small margin.
	 */
	private static final double[] MODE_MAX_ELONGATION = { 27.5, 9.2, 21.5, 62.0 };
	/**
	 * Closest distance of Jupiter and Saturn from the Earth in AU; sets the angular scale.
	 */
	private static final double[] MIN_DISTANCE = { 3.95, 8.0 };
	private static final int[] GRID_STEPS = { 1, 2, 5, 10, 20, 30, 60, 120, 300, 600, 1200 };
	private static final int[] TIME_STEPS_HOURS = { 1, 2, 3, 6, 12, 24, 48, 72, 168 };

	/**
	 * Colours by satellite id: 140..143 Io..Callisto, 150..157 Mimas..Iapetus.
	 */
	private static final int[] JUPITER_COLORS = { Color.YELLOW, Color.RED, Color.GREEN, Color.CYAN };
	private static final int[] SATURN_COLORS = { Color.MAGENTA, Color.WHITE, Color.YELLOW, Color.RED,
		Color.GREEN, Color.rgb(255, 128, 0), Color.rgb(128, 128, 255), Color.CYAN };
	private final int GRIDCOLOR = Color.rgb(0x70, 0x70, 0x70);
	private final int CAPTIONCOLOR = Color.WHITE;
	private final int MARKERCOLOR = Color.rgb(128, 128, 255);
	private final int JUPITERCOLOR = Color.rgb(0x60, 0x50, 0x30);
	private final int SATURNCOLOR = Color.rgb(0x60, 0x60, 0x30);

	private double ut = 2451545.0;
	private double timeRange = 2.0;
	private int mode = 0;
	private int scaleMode = 0;
	private boolean mirrorNS = false;
	private boolean mirrorEW = false;

	// Samples of the current state; recomputed only when UT, range, mode or height change.
	private double sampledUT = Double.NaN;
	private double sampledRange;
	private int sampledMode = -1;
	private int sampledHeight;
	private double[][] xs;
	private double[][] ys;
	private boolean[][] hidden;
	/**
	 * Equatorial radius of the planet in arc seconds at each sample.
	 */
	private double[] radius;

	public SatellitesChart(Context context) {
		super(context);
	}

	public double getTimeRange() {
		return timeRange;
	}

	/**
	 * Span of the time axis in days, kept within 0.25 to 30.
	 */
	public void setTimeRange(double timeRange) {
		if (Double.isNaN(timeRange)) return;
		this.timeRange = Math.max(0.25, Math.min(30.0, timeRange));
	}

	public int getMode() {
		return mode;
	}

	/**
	 * 0 Jupiter I-IV, 1 Saturn I-V, 2 Saturn III-VI, 3 Saturn V-VIII; other values give 0.
	 */
	public void setMode(int mode) {
		this.mode = (mode >= 0 && mode < MODE_IDS.length) ? mode : 0;
	}

	public int getScaleMode() {
		return scaleMode;
	}

	/**
	 * 0 planet radii, 1 angular; other values give 0.
	 */
	public void setScaleMode(int scaleMode) {
		this.scaleMode = (scaleMode == 1) ? 1 : 0;
	}

	public boolean isMirrorNS() {
		return mirrorNS;
	}

	public void setMirrorNS(boolean mirrorNS) {
		this.mirrorNS = mirrorNS;
	}

	public boolean isMirrorEW() {
		return mirrorEW;
	}

	public void setMirrorEW(boolean mirrorEW) {
		this.mirrorEW = mirrorEW;
	}

	public double getUT() {
		return ut;
	}

	public void setUT(double ut) {
		this.ut = ut;
	}

	/**
	 * Moves the chart's content up by px pixels, which advances the UT.
	 */
	public void moveUp(int px) {
		ut += px * timeRange / getTrackHeight();
	}

	/**
	 * Moves the chart's content down by px pixels, which takes the UT back.
	 */
	public void moveDown(int px) {
		ut -= px * timeRange / getTrackHeight();
	}

	/**
	 * Height of the time axis in pixels; a text line stays free above and below it.
	 */
	private int getTrackHeight() {
		return Math.max(1, height - 2 * (textSizeSmall + 2 * capSpace));
	}

	private int getPlanet() {
		return mode == 0 ? 4 : 5;
	}

	private int getColor(int id) {
		return id < SaturnSatellites.MIMAS ? JUPITER_COLORS[id - JupiterSatellites.IO] : SATURN_COLORS[id - SaturnSatellites.MIMAS];
	}

	/**
	 * Geocentric distance of planet 4 or 5 in AU at TD, without light time.
	 */
	private double getDistance(int planet, double TD) {
		util.InitTD(TD, false);
		Rect ppos = util.PosFromElements(PltElements.getPltElements(planet, util.TD0));
		Rect epos = util.PosFromElements(PltElements.getPltElements(2, util.TD0));
		return ppos.Sub(epos).Value();
	}

	/**
	 * Fills xs, ys, hidden and radius at steps of about two pixels over the time axis. Sample n/2
	 * is at the UT.
	 */
	private void calculate() {
		if (ut == sampledUT && timeRange == sampledRange && mode == sampledMode && height == sampledHeight)
			return;
		int[] ids = MODE_IDS[mode];
		int n = 2 * Math.max(25, Math.min(200, getTrackHeight() / 4));
		xs = new double[ids.length][n + 1];
		ys = new double[ids.length][n + 1];
		hidden = new boolean[ids.length][n + 1];
		radius = new double[n + 1];
		// Jupiter's disc is flattened: y is stretched by 1.071374 for the test against the disc.
		double flattening = mode == 0 ? 1.071374 : 1.0;
		for (int i = 0; i <= n; i++) {
			double TD = DeltaT.UTToTD(ut + timeRange * (i - n / 2) / n);
			radius[i] = 30.0 * util.getObjectApparentDiameter(getPlanet(), getDistance(getPlanet(), TD));
			for (int k = 0; k < ids.length; k++) {
				Rect r = mode == 0 ? JupiterSatellites.JupiterSatelliteGeocentricPosition(ids[k], TD)
						: SaturnSatellites.SaturnSatelliteGeocentricPosition(ids[k], TD);
				xs[k][i] = r.getX();
				ys[k][i] = r.getY();
				double yf = r.getY() * flattening;
				// behind the planet's disc
				hidden[k][i] = r.getZ() > 0 && r.getX() * r.getX() + yf * yf < 1.0;
			}
		}
		sampledUT = ut;
		sampledRange = timeRange;
		sampledMode = mode;
		sampledHeight = height;
	}

	/**
	 * Pixels per unit (radius or arc second) so that the outermost moon fits the half-width.
	 */
	private double getPixelsPerUnit(float halfWidth) {
		double unitMax = scaleMode == 0 ? 1.0 : 30.0 * util.getObjectApparentDiameter(getPlanet(), MIN_DISTANCE[getPlanet() - 4]);
		return halfWidth / (MODE_MAX_ELONGATION[mode] * unitMax);
	}

	@Override
	public Bitmap getChart() {
		super.getChart();
		calculate();
		int n = radius.length - 1;
		int[] ids = MODE_IDS[mode];
		float sx = mirrorEW ? -1f : 1f;
		float sy = mirrorNS ? -1f : 1f;
		paint.setTextSize(textSizeSmall);
		float margin = paint.measureText("00-00") + 2 * capSpace;
		float halfWidth = whalf - margin;
		double ppu = getPixelsPerUnit(halfWidth);
		float trackHeight = getTrackHeight();
		float top = hhalf - trackHeight / 2f;
		float bottom = top + trackHeight;
		float dotRadius = Math.max(3f, textSizeChart / 3f);

		// planet band, its width taken at the UT
		float pr = (float) ((scaleMode == 0 ? 1.0 : radius[n / 2]) * ppu);
		paint.setStyle(Style.FILL);
		paint.setColor(mode == 0 ? JUPITERCOLOR : SATURNCOLOR);
		c.drawRect(whalf - pr, top, whalf + pr, bottom, paint);

		// offset grid, in radii or arc seconds
		double extent = halfWidth / ppu;
		int step = GRID_STEPS[GRID_STEPS.length - 1];
		for (int s : GRID_STEPS) {
			if (extent / s <= 6) {
				step = s;
				break;
			}
		}
		paint.setColor(GRIDCOLOR);
		paint.setStrokeWidth(0);
		for (int k = step; k <= extent; k += step) {
			c.drawLine((float) (whalf + k * ppu), top, (float) (whalf + k * ppu), bottom, paint);
			c.drawLine((float) (whalf - k * ppu), top, (float) (whalf - k * ppu), bottom, paint);
		}
		String stepStr = scaleMode == 0 ? step + " R" : (step < 60 ? step + "\"" : step / 60 + "'");
		textOut(TOP_RIGHT, 0, CAPTIONCOLOR, String.format(context.getString(R.string.satellites_caption), stepStr));

		// time grid in local time, labelled at the left edge
		JulianDay jd = new JulianDay(observer.getTimeZone());
		double pxPerDay = trackHeight / timeRange;
		double offset = observer.getTimeZone().getOffset((long) ((ut - 2440587.5) * 86400000.0)) / 86400000.0;
		int stepHours = TIME_STEPS_HOURS[TIME_STEPS_HOURS.length - 1];
		for (int h : TIME_STEPS_HOURS) {
			if (timeRange * 24 / h <= 8) {
				stepHours = h;
				break;
			}
		}
		double t0 = ut - timeRange / 2;
		// local midnight falls on whole days of JD + offset + 0.5
		double hour = Math.ceil((t0 + offset + 0.5) * 24 / stepHours) * stepHours;
		paint.setTextAlign(Align.LEFT);
		for (double t = hour / 24 - offset - 0.5; t <= t0 + timeRange; t += stepHours / 24.0) {
			float y = (float) (top + (t - t0) * pxPerDay);
			paint.setColor(GRIDCOLOR);
			c.drawLine(margin, y, width - margin, y, paint);
			jd.setJD(t);
			String s = jd.getAsTimeStr(false, true);
			if (s.equals("00:00")) s = jd.getAsDateStr().substring(jd.getAsDateStr().length() - 5);
			paint.setColor(CAPTIONCOLOR);
			// the labels start below the legend at the top left (the planet's and the moons' names)
			if (y > capSpace + (ids.length + 2) * textSizeSmall) c.drawText(s, capSpace, y + textSizeSmall / 3f, paint);
		}

		// the UT, with the north and south letters at the right end
		paint.setColor(MARKERCOLOR);
		c.drawLine(margin, hhalf, width - margin, hhalf, paint);
		jd.setJD(ut);
		c.drawText(jd.getAsStr(false, true), margin, hhalf - capSpace, paint);
		paint.setTextAlign(Align.RIGHT);
		c.drawText(mirrorNS ? Formatting.south : Formatting.north, width - capSpace, hhalf - capSpace, paint);
		c.drawText(mirrorNS ? Formatting.north : Formatting.south, width - capSpace, hhalf + capSpace + textSizeSmall, paint);
		textOut(BOTTOM_LEFT, 0, CAPTIONCOLOR, mirrorEW ? Formatting.west : Formatting.east);
		textOut(BOTTOM_RIGHT, 0, CAPTIONCOLOR, mirrorEW ? Formatting.east : Formatting.west);

		// the planet's disc at the UT
		paint.setStyle(Style.FILL);
		paint.setColor(GRIDCOLOR);
		float pry = mode == 0 ? pr / 1.071374f : pr;
		c.drawOval(new RectF(whalf - pr, hhalf - pry, whalf + pr, hhalf + pry), paint);

		// tracks, left out while a moon is behind the disc, and the moons at the UT
		textOut(TOP_LEFT, 0, CAPTIONCOLOR, context.getString(mode == 0 ? R.string.satellites_jupiter : R.string.satellites_saturn));
		paint.setStrokeWidth(2);
		for (int k = 0; k < ids.length; k++) {
			paint.setColor(getColor(ids[k]));
			float lastX = 0, lastY = 0;
			for (int i = 0; i <= n; i++) {
				float x = (float) (whalf + sx * xs[k][i] * (scaleMode == 0 ? 1.0 : radius[i]) * ppu);
				float y = top + trackHeight * i / n;
				if (i > 0 && !hidden[k][i - 1] && !hidden[k][i])
					c.drawLine(lastX, lastY, x, y, paint);
				lastX = x;
				lastY = y;
			}
			if (!hidden[k][n / 2]) {
				double u = (scaleMode == 0 ? 1.0 : radius[n / 2]) * ppu;
				c.drawCircle((float) (whalf + sx * xs[k][n / 2] * u), (float) (hhalf - sy * ys[k][n / 2] * u), dotRadius, paint);
			}
			String name = mode == 0 ? JupiterSatellites.getSatelliteName(context, ids[k]) : SaturnSatellites.getSatelliteName(ids[k]);
			textOut(TOP_LEFT, k + 1, getColor(ids[k]), name);
		}
		paint.setStrokeWidth(0);
		return bm;
	}
}
