/*
 * Draws a chart of one planet at each daily rising or setting event found by an RCS calculator,
 * plotting the planet's altitude against its azimuth difference from the Sun. The setters only
 * store values and raise needRecalculation. getChart calls calculate, which rebuilds the positions
 * and the axis extremes only while that flag is set. getChart then derives one pixel-per-degree
 * scale that getX and getY apply to every drawn element. Positions are kept in ascending JD order,
 * which getNearestPositionIdx and setUTMark depend on.
 */
package de.zalnenex.livestarchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;

import astronomy.Hor;
import astronomy.JulianDay;
import astronomy.RCS;
import astronomy.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MVChart extends Chart {
	/**
	 * One sampled event: its JD plus the planet's and the Sun's horizontal coordinates at that
	 * moment.
	 */
	private class Position {
		private double jd; // JD
		private Hor    planetPos; // altitude and Az of a planet
		private Hor    sunPos; // altitude and Az of the Sun
		
		public Position(double JD, Hor PlanetPos, Hor SunPos) {
			jd = JD;
			planetPos = PlanetPos;
			sunPos = SunPos;
		}
		
		public double getdAlt() {
			return planetPos.getB().Degrees();
		}
		
		/**
		 * Wraps the difference into -180..180, e.g. planet 10° minus Sun 350° gives -340, which
		 * becomes +20.
		 */
		public double getdAz() { // azimuthal difference between planet and Sun
			double res = planetPos.getL().Degrees() - sunPos.getL().Degrees();

			if(res > 180)
				res = res - 360; 
			
			if(res < -180)
				res = res + 360;
			
			return res;
		}
		
		public double getJD() {
			return jd;
		}
		
		public Hor getPlanetPos() {
			return planetPos;
		}
		
		public Hor getSunPos() {
			return sunPos;
		}
		
		public void setJD(double JD) {
			jd = JD;
		}
		
		public void setPlanetPos(Hor PlanetPos) {
			planetPos = PlanetPos;
		}
		
		public void setSunPos(Hor SunPos) {
			sunPos = SunPos;
		}
	}
	
	public static final int MODERISING = 0;
	public static final int MODESETTING = 1;
	
	private JulianDay jd;
	
	/**
	 * ut0 is the centre of the plotted window; utMark starts there and is moved by setUTMark.
	 */
	private double ut0 = 2451545.0;
	private double utMark = ut0;
	
	private final int SKYCOLOR           = Color.rgb(0xb0, 0xb0, 0xff);
	private final int BELOWHORIZONCOLOR  = Color.argb(0x80, 0x80, 0x80, 0x80);
	private final int HORIZONCOLOR       = Color.argb(0xff, 0x00, 0xaa, 0x00);
	private final int SUNCOLOR           = Color.argb(0xff, 0xff, 0xff, 0x00);
	private final int BODYCOLOR          = Color.argb(0xff, 0xff, 0xff, 0xff);
	private final int GRIDCOLOR          = Color.argb(0xff, 0x70, 0x70, 0x70);
	private final int CAPTIONCOLOR       = Color.argb(0xff, 0x00, 0x40, 0x00);

	/**
	 * Half-width of the window in days: half the absolute PltData value for planet 1, the default
	 * planetID. setPlanetID recomputes it the same way for other planets.
	 */
	private int numDaysAhead = (int)Math.abs(0.5 * PltData.getValue(14, 1, 0.0));
	private int numDaysBack = numDaysAhead;
	private int planetID = 1; // default
	private int mode = MODERISING;
	private List<Position> positions = new ArrayList<Position>();
	/**
	 * Set by every setter that changes the sampled events; cleared only at the end of calculate.
	 */
	private boolean needRecalculation = true;
	private float dotRadius = 2;
	private float crossRadius = 4;
	
	private Planet planet;
	
	/**
	 * Pixels per degree, shared by both axes so the plot is not distorted.
	 */
	private double scale;
	private double maxdAlt;
	private double maxdAz;
	private double mindAz;

	public MVChart(Context context) {
		super(context);
		Resources res = context.getResources();
		dotRadius = res.getDimension(R.dimen.chart_dot_radius);
		crossRadius = res.getDimension(R.dimen.chart_cross_radius);
		
		jd = new JulianDay(observer.getTimeZone());
	}

	private void calculate() {
		// This local double shadows the JulianDay field jd for the whole method.
		double jd = ut0 - numDaysBack;
		RCS rcs = new RCS(observer);
		rcs.setID(9);

		if(!needRecalculation) // no calculation needed
			return;

		planet = new Planet(planetID, LscUtils.hEclListener);

		Sun sun = new Sun();

		this.positions.clear();

		// Runs numDaysBack+numDaysAhead+1 searches and adds at most one position per search, so
		// positions come out in ascending JD order.
		for(int i=-numDaysBack; i<=numDaysAhead; i++) {
			rcs.CalculateRiseSetOnly(jd);

			if(mode==MODERISING) {
				if(rcs.getrCount() > 0) {
					jd = rcs.getJDR().getJD();
					util.InitUT(jd, false);
					Position p = new Position(jd,
							planet.getGEqu().toHor(observer).CorrectedForRefraction(observer),
							sun.getGEqu().toHor(observer));
					positions.add(p);
					// Moves just past the found event so the next search does not return the same
					// event.
					jd += 5.0 * util.MINUTE;
				} else {
					// No event was found, so the search skips a whole day.
					jd += 1.0;
				}
			} else {
				if(rcs.getsCount() > 0) {
					jd = rcs.getJDS().getJD();
					util.InitUT(jd, false);
					Position p = new Position(jd,
							planet.getGEqu().toHor(observer).CorrectedForRefraction(observer),
							sun.getGEqu().toHor(observer));
					positions.add(p);
					jd += 5.0 * util.MINUTE;
				} else {
					jd += 1.0;
				}
			}
		}

		// Seeded at the opposite ends of their ranges so the first position replaces each value.
		this.maxdAlt = -90.0;
		this.maxdAz = -180.0;
		this.mindAz = 180.0;

		for(int i=0; i<positions.size(); i++) {
			Position p = positions.get(i);

			maxdAlt = (p.getdAlt() > maxdAlt) ? p.getdAlt() : maxdAlt;
			maxdAz = (p.getdAz() > maxdAz) ? p.getdAz() : maxdAz;
			mindAz = (p.getdAz() < mindAz) ? p.getdAz() : mindAz;
		}

		// Forces the Sun's column (dAz 0) and the horizon (altitude 0) into the range. For
		// example, if every dAz lies between 12 and 40, mindAz becomes 0.
		if(mindAz > 0.0) mindAz = 0.0;
		if(maxdAz < 0.0) maxdAz = 0.0;
		if(maxdAlt < 0.0) maxdAlt = 0.0;

		this.needRecalculation = false;
	}

	/**
	 * Draws a filled dot with a cross at the indexed position and adds a table row with that
	 * event's date string and altitude. The index must be valid for positions.
	 */
	private void drawMarker(int markIdx, int markColor, SimpleTableDrawer tableDrawer) {
		paint.setColor(markColor);
		float x = getX(positions.get(markIdx).getdAz());
		float y = getY(positions.get(markIdx).getdAlt());
		paint.setStyle(Style.FILL);
		c.drawCircle(x, y, dotRadius, paint);
		paint.setStyle(Style.STROKE);

		paint.setStrokeWidth(2);
		c.drawLine(x-crossRadius, y, x+crossRadius, y, paint);
		c.drawLine(x, y-crossRadius, x, y+crossRadius, paint);
		// Restores hairline strokes so later drawing is not 2 px wide.
		paint.setStrokeWidth(0);
		jd.setJD(positions.get(markIdx).getJD());
		tableDrawer.addRow(markColor,
				jd.getAsStr(false, false, true),
				String.format(Locale.US, "%4.1f°", positions.get(markIdx).getdAlt()));
	}

	@Override
	public Bitmap getChart() {
		int upperLeftPoints = 0;
		int lowerLeftPoints = 0;
		int lowerRightPoints = 0;
		int upperRightPoints = 0;

		paint.setTextSize(textSizeSmall);
		SimpleTableDrawer tableDrawer = new SimpleTableDrawer();
		tableDrawer.setTextSize(textSizeSmall);
		tableDrawer.setFrame(true);
		tableDrawer.setBgColor(SKYCOLOR);
		tableDrawer.setFrameColor(GRIDCOLOR);
		tableDrawer.setMargin(capSpace);
		// Column widths are measured from sample strings as wide as the date and altitude texts.
		tableDrawer.setColWidths((int)paint.measureText("2000-01-01 00:00 GMT+00:00 "), (int)paint.measureText("000.00"));

		jd.setTimeZone(observer.getTimeZone());
		// reset clears every earlier paint setting, so the style and colours are set again
		// afterwards.
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(SKYCOLOR);
		paint.setStyle(Style.FILL_AND_STROKE);
		c.drawRect(0, 0, width, height, paint);

		calculate();

		// Example: dAz -10..30 on a 1000 px width gives xScale 25, and maxdAlt 20 on 800 px gives
		// yScale 20. scale is therefore 0.8×20 = 16 px per degree.
		double ddAz = this.maxdAz - this.mindAz;
		double xScale = width/ddAz;
		double yScale = 0.5*height/maxdAlt;
		
		scale = (xScale<yScale) ? 0.8*xScale : 0.8*yScale;

		paint.setStrokeWidth(0);
		paint.setTextSize(textSizeSmall);
		paint.setColor(GRIDCOLOR);
		
		int scaleMax;
		int scaleStep;
		
		// Altitude grid range and step per planet ID. Any ID other than 0 gets the same values as
		// 1.
		switch(planetID) {
		case 0: // Mercury
			scaleMax = 30;
			scaleStep = 5;
			break;
		case 1: // Venus
			scaleMax = 50;
			scaleStep = 10;
			break;
		default:
			scaleMax = 50;
			scaleStep = 10;
			break;
		}
		
		float d = paint.measureText("0000");

		for(int i=-scaleMax; i<=scaleMax; i+=scaleStep) {
			// Zero is skipped because the horizon line is drawn there later.
			if(i != 0) { // horizontal lines
				float y = getY(i);
				String s = String.format(Locale.US, "%d°", i);
				
				paint.setTextAlign(Align.LEFT);
				c.drawText(s, capSpace, textSizeSmall/2+y, paint);
				paint.setTextAlign(Align.RIGHT);
				c.drawText(s, width-capSpace, textSizeSmall/2+y, paint);
				
				c.drawLine(capSpace+d, y, width-capSpace-d, y, paint);
			}
		}

		paint.setTextAlign(Align.CENTER);

		// Vertical grid lines every scaleStep degrees of azimuth difference. They are drawn only
		// where they fall between the altitude labels at both sides.
		for(int i=-90; i<=90; i+=scaleStep) {
			float x = getX(i);

			if((x > capSpace+d) && (x < width-capSpace-d)) {
				String s = String.format(Locale.US, "%d°", i);

				if(i!=0) // no label at zero
					c.drawText(s, x, getY(0.0)+capSpace+textSizeSmall, paint);
				c.drawLine(x, getY(0.0), x, getY(scaleMax), paint);
				// The lower part stops below the label row, which leaves a gap for the text under
				// the horizon.
				c.drawLine(x, getY(-scaleMax), x, getY(0.0)+2*capSpace+textSizeSmall, paint);
			}
		}

		// The disc is centred 0.25° below the horizon with a radius of 0.25°, so its top just
		// touches the horizon line.
		float y = getY(-0.25);
		float x = getX(0.0);

		paint.setColor(SUNCOLOR);
		paint.setStyle(Style.FILL_AND_STROKE);
		c.drawCircle(x, y, (float)(0.25*scale), paint);

		paint.setTextSize(textSizeChart);
		paint.setTextAlign(Align.LEFT);
		c.drawText(util.getObjectName(9), (float)(0.25*scale)+x, (float)(0.25*scale)+y+textSizeChart, paint);

		paint.setColor(BODYCOLOR);

		for(int i=0; i<positions.size(); i++) {
			Position p = positions.get(i);			
			
			x = getX(p.getdAz());
			y = getY(p.getdAlt());
			
			c.drawCircle(x, y, dotRadius, paint);

			// Counts points per screen quadrant. Only the two lower counts are used, to choose the
			// table corner.
			if(x > whalf) {
				if(y < hhalf) { // upperRight quadrant
					upperRightPoints++;
				} else { // lowerRight quadrant
					lowerRightPoints++;
				}
			} else {
				if(y < hhalf) { // upperLeft quadrant
					upperLeftPoints++;
				} else { // lowerLeft quadrant
					lowerLeftPoints++;
				}
				
			}
		}

		float xold = 0;
		float yold = 0;

		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(textSizeChart);
		paint.setColor(CAPTIONCOLOR);

		for(int i=0; i<positions.size(); i++) {
			Position p = positions.get(i);
			
			x = getX(p.getdAz());
			y = getY(p.getdAlt());
			jd.setJD(p.jd);

			// The first point has no predecessor to give a direction, so it gets no label.
			if(i != 0) {
				if(jd.get(Calendar.DAY_OF_MONTH) == 1 || jd.get(Calendar.DAY_OF_MONTH) == 15) {
					// The offset (xd-x, yd-y) works out to k·(dy, -dx)/length, which is
					// perpendicular to the path. Moving right, for example, places the label
					// directly above the point.
					double alpha = (0.5*Math.PI - Math.atan2(x-xold, y-yold));
					float xd = (float)(x + (1.3 * textSizeChart * Math.sin(alpha)));
					float yd = (float)(y - (1.3 * textSizeChart * Math.cos(alpha)));
					String s = "";

					int day_of_month = jd.get(Calendar.DAY_OF_MONTH);

					if(day_of_month == 1) {
						c.drawCircle(x, y, 1.5f * dotRadius, paint); // marker
						s = new SimpleDateFormat("MMM", Locale.US).format(jd.getTime());
					}

					// The 15th is labelled only for planet 0. For other planets s stays empty on
					// the 15th and nothing is drawn.
					if(this.planetID == 0 && day_of_month == 15) { // mark middle of month for Mercury
						c.drawCircle(x, y, 1.5f * dotRadius, paint); // marker
						s = "15";
					}

					if(!s.isEmpty()) {
						c.drawText(s, xd, textSizeChart/2+yd, paint);
					}
				}
			}

			xold = x;
			yold = y;
		}

		y = getY(0.0);
		x = getX(0.0);

		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setColor(BELOWHORIZONCOLOR);
		// Drawn after the points, so the semi-transparent grey dims points below the horizon
		// rather than hiding them.
		c.drawRect(0, y, width, height, paint);

		paint.setStyle(Style.STROKE);
		paint.setColor(HORIZONCOLOR);
		paint.setStrokeWidth(3);
		c.drawLine(0, y, width, y, paint);
		paint.setStrokeWidth(0);
		
		paint.setColor(SKYCOLOR);
		paint.setStyle(Style.FILL);
		// Repaints the header band over the grid so the place and date texts stay readable.
		c.drawRect(0, 0, width, 2*(textSizeSmall+capSpace), paint);
		
		textOut(1, 0, CAPTIONCOLOR, observer.getPlace());

		if(!positions.isEmpty()) {
			jd.setJD(positions.get(0).jd);
			String ss = jd.getAsDateStr();
			jd.setJD(positions.get(positions.size()-1).jd);
			String se = jd.getAsDateStr();
			textOut(0, 0, CAPTIONCOLOR, String.format(Locale.US, "%s .. %s", ss, se));
		}

		String s = "";

		// Any other mode value leaves the caption empty.
		switch(mode) {
		case MODERISING:
			s = String.format(context.getString(R.string.mv_caption), util.getObjectName(planetID),
					context.getString(R.string.mv_mode_rising_caption));
			break;
		case MODESETTING:
			s = String.format(context.getString(R.string.mv_caption), util.getObjectName(planetID),
					context.getString(R.string.mv_mode_setting_caption));
			break;
		}
		
		y = 2*(textSizeSmall + capSpace) + textSizeNormal;
		drawCaption(y, CAPTIONCOLOR, SKYCOLOR, s);

		// Red marks the event nearest the current time, and blue marks the event nearest utMark.
		// Each is drawn only if its time lies inside the window.
		jd.Now();
		if(!positions.isEmpty() && isInRange(jd.getJD())) {
			drawMarker(getNearestPositionIdx(jd.getJD()), Color.RED, tableDrawer);
		}
		
		if(!positions.isEmpty() && isInRange(utMark)) {
			int markIdx = getNearestPositionIdx(utMark);

			drawMarker(markIdx, Color.BLUE, tableDrawer);
		}

		// The table goes to the lower corner with fewer points. A tie places it bottom-right.
		if(lowerRightPoints > lowerLeftPoints) {
			tableDrawer.draw(capSpace, height-tableDrawer.getHeight()-capSpace, c);
		} else {
			tableDrawer.draw(width-tableDrawer.getWidth()-capSpace, height-tableDrawer.getHeight()-capSpace, c);
		}

		return bm;
	}
	
	public int getMode() {
		return mode;
	}

	/**
	 * Finds the first position later than ut and returns whichever of it and its predecessor is
	 * closer, with ties going to the later one. Example: JDs 100.2 and 101.2 with ut 100.9 give
	 * index 1. A ut before all positions gives 0.
	 */
	private int getNearestPositionIdx(double ut) {
		for(int i=0; i<positions.size(); i++) {
			if(positions.get(i).jd > ut) {
				if(i>0) {
					if(Math.abs(positions.get(i-1).jd-ut) < Math.abs(positions.get(i).jd-ut))
						return i-1;
					else
						return i;
				} else {
					return 0;
				}
			}
		}

		// A ut after every position gives the last index. An empty list would give -1, which is
		// why callers check isEmpty first.
		return positions.size()-1;
	}

	public int getNumDaysAhead() {
		return this.numDaysAhead;
	}

	public int getNumDaysBack() {
		return this.numDaysBack;
	}

	public int getPlanetID() {
		return planetID;
	}

	public double getUT0() {
		return this.ut0;
	}

	public double getUTMark() {
		return this.utMark;
	}

	private float getX(double dAz) {
		// Centres the midpoint of the dAz range on the bitmap. With dAz -10..30 and scale 16, dAz
		// 30 lands 320 px right of centre.
		double dAz0 = (maxdAz + mindAz) / 2.0;
		
		return (float)whalf + (float)((dAz - dAz0) * scale);
	}

	private float getY(double dAlt) {
		// Altitude 0 is at half height, and screen y grows downward, so higher altitudes move up.
		return (float)(0.5*height - scale*dAlt);
	}

	@Override
	public void InitChartBitmap(int mwidth, int mheight) {
		super.InitChartBitmap(mwidth, mheight);
	}
	
	private boolean isInRange(double ut) {
		// Inclusive window of whole days around ut0. It does not depend on whether calculate has
		// run.
		return (ut >= (ut0 - this.numDaysBack)) && (ut <= (ut0 + this.numDaysAhead));
	}
	
	public void setMode(int mMode) {
		this.mode = mMode;
		this.needRecalculation = true;
	}

	public void setNumDaysAhead(int mynumDaysAhead) {
		this.numDaysAhead = mynumDaysAhead;
		this.needRecalculation = true;
	}

	public void setNumDaysBack(int mynumDaysBack) {
		this.numDaysBack = mynumDaysBack;
		this.needRecalculation = true;
	}

	public void setPlanetID(int myplanetID) {
		this.planetID = myplanetID;
		// Resets both window halves to the planet's PltData-derived value. Callers that want other
		// day counts must set them after this call.
		setNumDaysAhead((int)Math.abs(0.5 * PltData.getValue(14, myplanetID, 0.0)));
		setNumDaysBack(numDaysAhead);
	}

	public void setUT0(double myut0) {
		// Changes of 0.01 day (14.4 minutes) or less are ignored, so small time shifts do not
		// trigger a recalculation.
		if(Math.abs(myut0 - this.ut0) > 0.01) {
			this.ut0 = myut0;
			this.needRecalculation = true;
		}
	}

	public void setUTMark(double myutMark) {
		// Out-of-range marks are clamped to the first or last computed event. This is done only
		// when more than one position exists; otherwise utMark stays unchanged.
		if(isInRange(myutMark))
			this.utMark = myutMark;
		else if(this.positions.size()>1) {
			if(myutMark < positions.get(0).jd)
				this.utMark = positions.get(0).jd;
			else
				this.utMark = positions.get(positions.size()-1).jd;
		}
	}
}
