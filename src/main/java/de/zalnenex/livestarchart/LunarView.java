/*
 * Renders a zoomable picture of the Moon. A 1024-pixel texture is picked from the asset images by
 * the current libration, overlaid with an optional selenographic grid, and its night side is
 * recoloured by a per-pixel terminator test. The result is cached in chart until the time, mode,
 * grid flag or dark-side brightness changes. getChart rebuilds that texture when flagged, sets the
 * pixel scale ppd and hands over to getGeocentricChart or getTopocentricChart. Each of these
 * draws, around the Moon, the stars, planets and Sun within 5°, then the clipped and rotated disc,
 * the centre cross, feature labels, any eclipse shadow, the info tables and the ruler. The
 * positions, libration array and posAngle written by getOrthographicProjection are the shared
 * state that the toXY helpers and the feature classes read afterwards.
 */
package de.zalnenex.livestarchart;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Point;
import android.graphics.Rect;

import astronomy.Angle;
import astronomy.DeltaT;
import astronomy.Ecl;
import astronomy.Equ;
import astronomy.Hor;
import astronomy.JulianDay;
import astronomy.PrecessionEqu;
import astronomy.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Drawing goes to the canvas c and bitmap bm inherited from Chart, with its shared paint, width,
 * height, centre whalf/hhalf, capSpace, text sizes and observer. Because the paint is shared, each
 * step below sets the colour, style and stroke it relies on.
 */
public class LunarView extends Chart {
    
    // projection modes
    public static final int MODEGEOCENTRIC = 0;
    /**
     * mode picks both how getOrthographicProjection computes positions and which chart getChart
     * draws; any value other than MODETOPOCENTRIC is drawn by getGeocentricChart.
     */
    public static final int MODETOPOCENTRIC = 1;
    
    // dimensions
    private final int MAXRADIUS = 1024;
    /**
     * setRadius clamps the on-screen disc radius to these bounds, while
     * setRadiusAndMidpointRelative falls back to half the shorter screen side instead.
     */
    private final int MINRADIUS = 128;
	private final int BITMAPSIZE = 1024;
	/**
	 * The shading loop treats HALFBITMAPSIZE as the disc radius in texture pixels, and cross size,
	 * label visibility and label scale are all measured against a 512-pixel radius.
	 */
	private final int HALFBITMAPSIZE = BITMAPSIZE / 2;
	
    // label colors of the lunar feature types
    private static final int CRATERCOLOR = Color.argb(255, 192, 192, 192);
    private static final int LACUSCOLOR = Color.argb(255, 192, 255, 192);
    private static final int SINUSCOLOR = Color.argb(255, 192, 255, 192);
    private static final int PALUSCOLOR = Color.argb(255, 192, 255, 192);
    /**
     * Mare labels are drawn half transparent (alpha 128); the other label colours are opaque.
     */
    private static final int MARECOLOR = Color.argb(128, 144, 255, 255);
    private static final int MONSCOLOR = Color.argb(255, 192, 255, 192);
    private static final int MONTESCOLOR = Color.argb(255, 192, 255, 192);
    
    // color of shadow cone
    private static final int UMBRACOLOR = Color.argb(80, 240, 96, 0);
    
    
    // parameter
    private int crossSize = 32;
	private int baseFontSize = 14;
	private int userFontSizeDelta = 0;
	private int darkSideBrightness = 128;
	private String pathToImages = "";
	/**
	 * Screen radius of the disc in pixels; the texture is scaled into a 2*radius square around
	 * moonCenter.
	 */
	private int radius = 512;
	/**
	 * Every other object is placed by its angular offset from the Moon measured from this point.
	 */
	private Point moonCenter = new Point(512, 512);
	/**
	 * posAngle is in degrees. It rotates the texture when drawn and, converted to radians, rotates
	 * label positions, so text and image stay aligned.
	 */
	private double posAngle = 0;
	private int mode = MODETOPOCENTRIC;
	
	// colors
	private int gridColor = Color.argb(221,0x70,0x70,0x70);
	private int crossColor = Color.argb(255,192,0,0);
	private int rulerColor = Color.argb(255,255,0x80,0x80);
	private int horizonColor = Color.rgb(0x00,0xAA,0x00);

	// settings for shading
	private boolean dimBelowHorizon = true;
    private boolean colorBrightSky = true;
    private int brightSkyBrightness = 128;
    private int belowHorizonOpacity = 64;
	
	// relative length of the ruler
	private final float SCALESIZE = 0.925f;
	
	private String language = "en";
	private Moon moon = new Moon();
	private Sun sun = new Sun();
	private Hor hor_moon, hor_sun;
	private Equ equ_moon, equ_sun;
	private Ecl ecl_moon;
	/**
	 * setUT keeps TD equal to DeltaT.UTToTD(UT).
	 */
	private double TD;
	private double UT;		// in days
	/**
	 * ppd is set in getChart so that ppd*dimension/120 yields radius for the Moon's own dimension.
	 */
	private double ppd = 0;	// pixels per degree
	/**
	 * The entries read by index are 4 and 5 (libration shown as longitude and latitude), 7 and 8
	 * (subsolar point), 9 (colongitude) and 6 (subtracted into posAngle).
	 */
	private double[] libration;
	
	/**
	 * chart holds the shaded texture so it is rebuilt only when needRecalculation is set;
	 * getOrthographicProjection clears the flag.
	 */
	private Bitmap chart;
	private boolean needRecalculation = true;
	
	private boolean showGrid = true;
	private boolean markCenter = true;
	private boolean showRuler = true;
	private boolean showInfo = true;
	private boolean showLabels = true;
	private boolean showRightPanel = false;
	boolean isLargeScreen = false;
	
	int screenLayout;
	
	// objects
	private float minObjectSize = 1;
	private String unit_km = "km";
	private List<LunarFeature> lunarFeatures = new ArrayList<LunarFeature>();
	private List<CelestialObject> celestialObjects = new ArrayList<CelestialObject>();
	
	
	public LunarView(Context context) {
		super(context);

		// determine screen layout
		screenLayout = context.getResources().getConfiguration().screenLayout;
        // Only large or extra-large screen layouts get the ruler drawn by drawScale.
        isLargeScreen = 
           (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==  
            Configuration.SCREENLAYOUT_SIZE_LARGE  || 
           (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==  
            Configuration.SCREENLAYOUT_SIZE_XLARGE; 

        unit_km = context.getString(R.string.unit_km);
		minObjectSize = LscUtils.dipToPixels(context, 1f);
		// The right-hand position table is shown only when the screen is at least 500 dp wide.
		showRightPanel = context.getResources().getConfiguration().screenWidthDp >= 500;
		
		// UT starts at 0, so this call to setUT takes effect: it sets UT to the Julian date of
		// J2000.0, derives TD and flags the texture for building.
		setUT(2451545.0);
		needRecalculation = true;
		
		// fixed stars near the ecliptic
	    DatabaseHandler dh = new DatabaseHandler(context);
        String query = String.format("select * from %s", "lsc_fs");
        List<CelestialObject> objects = dh.getFixedStarList(query);
        for(CelestialObject o : objects) {
        	// Only stars within 10° of the ecliptic are kept, which keeps the per-frame 5°
        	// proximity test short.
        	if(Math.abs(57.29577951308232 * o.getGEqu().toEcl().B) < 10) {
        		celestialObjects.add(o);
        	}
        }
        
        // planets
        for(int i = 0; i < 7; i++){
            // Planet indices 0 to 6 are added, skipping index 2.
            if (i != 2) {
            	celestialObjects.add(new Planet(i, LscUtils.hEclListener));
            }
        }
        
        // lunar features
        Cursor cursor = dh.getLunarFeatures();
        if (cursor != null) {
	        if (cursor.moveToFirst()) {
	            do {
	            	String name = cursor.getString(cursor.getColumnIndex("FeatureName"));
	            	String type = cursor.getString(cursor.getColumnIndex("Type"));
	            	// Longitude is turned from degrees into radians. Latitude is also negated,
	            	// matching the negated libration latitude used as projection centre, so
	            	// orthographic's y grows downward on the canvas.
	            	double l = 0.017453292519943295 * cursor.getDouble(cursor.getColumnIndex("Longitude"));
	            	double b = -0.017453292519943295 * cursor.getDouble(cursor.getColumnIndex("Latitude"));
	            	double dimension = cursor.getDouble(cursor.getColumnIndex("Dimension"));
	            	int size = cursor.getInt(cursor.getColumnIndex("Size"));
	            	int visibility = cursor.getInt(cursor.getColumnIndex("Visibility"));
	            	int rotAngle = cursor.getInt(cursor.getColumnIndex("Rotation"));
	            	boolean linebreak = (cursor.getInt(cursor.getColumnIndex("LineBreak")) != 0);
	            	// Names flagged LineBreak get one line per word, which drawCenteredMultiline
	            	// stacks vertically.
	            	if (linebreak) {
	            		name = name.replace(" ", "\n");
	            	}
	            	
	            	// MAR and OCE both become Mare labels, and rows whose Type matches none of the
	            	// codes below are skipped.
	            	if (type.equals("MAR")) {
	            		lunarFeatures.add(new Mare(name, l, b, dimension, size, visibility, rotAngle));
	            	}
	            	if (type.equals("OCE")) {
	            		lunarFeatures.add(new Mare(name, l, b, dimension, size, visibility, rotAngle));
	            	}
	            	if (type.equals("CRA")) {
	            		lunarFeatures.add(new Crater(name, l, b, dimension, size, visibility));
	            	}
	            	if (type.equals("SIN")) {
	            		lunarFeatures.add(new Sinus(name, l, b, dimension, size, visibility));
	            	}
	            	if (type.equals("LAC")) {
	            		lunarFeatures.add(new Lacus(name, l, b, dimension, size, visibility));
	            	}
	            	if (type.equals("PAL")) {
	            		lunarFeatures.add(new Palus(name, l, b, dimension, size, visibility));
	            	}
	            	if (type.equals("MON")) {
	            		lunarFeatures.add(new Mons(name, l, b, dimension, size, visibility));
	            	}
	            	if (type.equals("MNT")) {
	            		lunarFeatures.add(new Montes(name, l, b, dimension, size, visibility, rotAngle));
	            	}
	            	
	            } while (cursor.moveToNext());
	          }
	        // The cursor is closed only when it is non-null; a null cursor simply yields no
	        // features.
	        cursor.close();
        }
	}

	/**
	 * Returns a new array rather than changing p, so callers may reuse the input.
	 */
	private float[] add(float[] p, float x, float y) {
		return new float[] {p[0] + x, p[1] + y};
	}
	
	private void drawCenteredMultiline(Canvas canvas, String text, float x, float y, Paint paint) {
		float dy = 1.1f*paint.getTextSize();
		paint.setTextAlign(Align.CENTER);
		String[] lines = text.split("\n");
		
		// The first baseline is shifted so the block sits about y. With one line it starts 0.55
		// text heights below y; with three lines it starts 0.55 text heights above y and advances
		// 1.1 text heights per line.
		float y0 = y - 0.5f*dy*(lines.length - 2);
		for(String line : lines) {
			canvas.drawText(line, x, y0, paint);
			y0 += dy;
		}
	}
	
	public int getBaseFontSize() {
		return baseFontSize;
	}

	public int getBelowHorizonOpacity() {
		return belowHorizonOpacity;
	}
	
	public int getBrightSkyBrightness() {
		return brightSkyBrightness;
	}
	
	@Override
	public Bitmap getChart() {
		// The paint is reset each frame so state left by the previous frame's labels and tables
		// cannot leak into this one.
		paint.reset();
		paint.setAntiAlias(true);
		
		if (needRecalculation) {
			// The texture is rebuilt first because this call also fills equ_moon, hor_moon,
			// libration and posAngle, which the chart methods read.
			chart = getOrthographicProjection();
		}
		
		// For example, radius 512 and a dimension of 31 give ppd = 120*512/31 ≈ 1982.
		ppd = 120d * radius / moon.getDimension();
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.FILL_AND_STROKE);
        c.drawRect(0, 0, width, height, paint);
		
		return (mode == MODETOPOCENTRIC)? getTopocentricChart() : getGeocentricChart();
	}
	
	public int getCrossSize() {
		return crossSize;
	}
		
	public int getDarkSideBrightness() {
		return darkSideBrightness;
	}
	
	private void drawScale() {
		// scale
		if (showRuler && isLargeScreen) {
			// w is the half-length of each ruler arm: 92.5% of half the shorter screen side.
			float w = SCALESIZE*0.5f*Math.min(width, height);
			paint.setStrokeWidth(0);
			paint.setColor(rulerColor);
			paint.setTextSize(textSizeChart);
			
			// axes
			c.drawLine(whalf, hhalf, whalf, hhalf - w, paint);
			c.drawLine(whalf, hhalf, whalf, hhalf + w, paint);
			c.drawLine(whalf, hhalf, whalf - w, hhalf, paint);
			c.drawLine(whalf, hhalf, whalf + w, hhalf, paint);
			
			int scaleStep, steps, labelStep;
			float w1;
			// scaleMax is the arm length w/ppd degrees times 60, in arcminutes. For example, w=300
			// and ppd=1000 give 18', so scaleStep is 2, steps is 9 and a label "10'" appears at
			// the fifth tick.
			double scaleMax = 2 * w * 30 / ppd;
			
			if(scaleMax > 60) scaleStep = 10; else 
			if(scaleMax > 30) scaleStep = 5; else
			if(scaleMax > 15) scaleStep = 2; else
				scaleStep = 1;
			
			steps = (int) (scaleMax / scaleStep);
			// Labels appear every fifth tick, or every sixth for steps of 5' and 10', so labelled
			// values stay round (30' or 60').
			labelStep = 5;
			if (scaleStep == 5) {
				labelStep = 6;
			}
			if (scaleStep == 10) {
				labelStep = 6;
			}
			if (scaleStep == 15) {
				labelStep = 4;
			}

			long d;
			String s;
			for(int i = 1; i <= steps; ++i) {
				// labels in arcminutes every "labelStep" ticks
				w1 = Math.round((i * scaleStep * ppd) / 60d);
				// Labelled ticks are four times as long as plain ones.
				d = (i % labelStep != 0) ? capSpace : 4*capSpace;
				if(i % labelStep == 0) {
					int angle = i * scaleStep;
					s = String.format(Locale.US, "%d\'", angle);
					paint.setTextAlign(Align.RIGHT);
					c.drawText(s, whalf - d - capSpace, hhalf - w1 + 0.5f * paint.getTextSize(), paint);
					c.drawText(s, whalf - d - capSpace, hhalf + w1 + 0.5f * paint.getTextSize(), paint);
					paint.setTextAlign(Align.CENTER);
					c.drawText(s, whalf - w1, hhalf + d + paint.getTextSize() + capSpace, paint);
					c.drawText(s, whalf + w1, hhalf + d + paint.getTextSize() + capSpace, paint);
				}
				c.drawLine(whalf, hhalf - w1, whalf - d, hhalf - w1, paint);
				c.drawLine(whalf, hhalf + w1, whalf - d, hhalf + w1, paint);
				
				c.drawLine(whalf - w1, hhalf, whalf - w1, hhalf + d, paint);
				c.drawLine(whalf + w1, hhalf, whalf + w1, hhalf + d, paint);
			}
		}
	}

	public Bitmap getGeocentricChart() {	
		// objects
		paint.setStrokeWidth(0);
		paint.setStyle(Style.FILL);
		paint.setTextSize(baseFontSize + userFontSizeDelta);
		
		for(CelestialObject o : celestialObjects) {
			float[] xy;
			Equ equ = o.getGEqu();
			double separation = util.AngularSeparation(equ_moon.L, equ_moon.B, equ.L, equ.B);
			// 0.0872664... is 5° in radians; objects farther than that from the Moon are not
			// drawn.
			if (separation < 0.08726646259971647) {
				float object_radius = (float) (ppd * o.getDimension() / 120);
				if (object_radius < minObjectSize) {
					// Radii are raised to at least 1 dp so that point-like stars stay visible.
					object_radius = minObjectSize;
				}
				xy = toXYEqu(equ);
				paint.setColor(o.getColor());
				c.drawCircle(xy[0], xy[1], object_radius, paint);
				c.drawText(o.getName(), xy[0] + object_radius + capSpace, xy[1] + paint.getTextSize() / 2f, paint);
			}
		}
		
		// sun
		float[] xy;
		double separation = util.AngularSeparation(equ_moon.L, equ_moon.B, equ_sun.L, equ_sun.B);
		if (separation < 0.08726646259971647) {
			xy = toXYEqu(equ_sun);
			// The Sun gets no minimum radius, unlike the other objects.
			float object_radius = (float) (ppd * sun.getDimension() / 120);
			paint.setStyle(Style.FILL_AND_STROKE);
			paint.setColor(sun.getColor());
			c.drawCircle(xy[0], xy[1], object_radius, paint);
		}
		
		// Saving the canvas confines the circular clip and the rotation to the Moon image; restore
		// undoes both before the cross and labels are drawn.
		c.save();
		
		// moon
		Rect src = new Rect(0, 0, BITMAPSIZE, BITMAPSIZE);
		// The full 1024-pixel texture is scaled into the 2*radius square centred on moonCenter.
		Rect dst = new Rect(0, 0, radius*2, radius*2);
		dst.offsetTo(moonCenter.x-radius, moonCenter.y-radius);
		Path path = new Path();
		path.addCircle(moonCenter.x, moonCenter.y, radius, Direction.CCW);
		c.clipPath(path);
		
		// Rotating about the disc centre turns the texture by posAngle, the same angle getXY
		// applies to labels.
		c.rotate((float)posAngle, moonCenter.x, moonCenter.y);
		c.drawBitmap(chart, src, dst, paint);
		c.restore();

		// center
		if (markCenter) {
			// The cross scales with zoom; for example crossSize 32 gives 32 pixels at radius 512,
			// but only 8 pixels at radius 128, which is not drawn.
			float cs = (float) crossSize*radius/HALFBITMAPSIZE;
			if (cs > 8) {
				paint.setStyle(Style.STROKE);
				paint.setColor(crossColor);
				paint.setStrokeWidth(2);
				c.drawLine(moonCenter.x - cs, moonCenter.y, moonCenter.x + cs, moonCenter.y, paint);
				c.drawLine(moonCenter.x, moonCenter.y - cs, moonCenter.x, moonCenter.y + cs, paint);
			}
		}	
		
		// The threshold grows with zoom, so more features appear when enlarged: 65 at radius 512
		// and 130 at radius 1024.
		float visibility = 65f*radius / HALFBITMAPSIZE;
		// lunar labels
		if (showLabels) {
			paint.setStrokeWidth(0);
			paint.setStyle(Style.FILL);
			for(LunarFeature feature : lunarFeatures){
				if (feature.getVisibility() <= visibility) {
					feature.draw(moonCenter, radius, c, paint);
				}
			}
		}
		
		// lunar eclipse shadow
		Equ equ_umbra = new Equ();
		// The shadow axis points away from the Sun, so its centre is the antisolar point placed at
		// the Moon's distance.
		equ_umbra.L = equ_sun.L + Math.PI;
		equ_umbra.B = -equ_sun.B;
		equ_umbra.R = equ_moon.R;
		separation = util.AngularSeparation(equ_moon.L, equ_moon.B, equ_umbra.L, equ_umbra.B);
		
		if (separation < 0.08726646259971647) {
			final double r_earth = util.ObjectEquatorialRadii[2]/util.AU;
			final double r_sun = util.ObjectEquatorialRadii[9]/util.AU;
			
			// r_umbra is the umbral cone's radius at the Moon's distance. b is Earth's distance to
			// the penumbral cone's apex, found by similar triangles from r_earth/b = r_sun/(D-b);
			// the penumbral radius then widens in proportion to the distance from that apex.
			double r_umbra = r_earth - equ_moon.R*(r_sun-r_earth)/equ_sun.R;
			double b = equ_sun.R / (1 + r_sun / r_earth);
			double r_penumbra = (equ_moon.R + b) * r_earth / b;
			
			r_umbra *= 1.026;
			r_penumbra *= 1.021;
			
			// These are the angular radii seen from the Moon's distance; they are drawn as degrees
			// times ppd.
			double d_umbra = Math.asin(r_umbra / equ_moon.R);
			double d_penumbra = Math.asin(r_penumbra / equ_moon.R);
			xy = toXYEqu(equ_umbra);
			paint.setStyle(Style.FILL_AND_STROKE);
			paint.setColor(UMBRACOLOR);
			float object_radius = (float) (ppd * 57.29577951308232 * d_penumbra);
			c.drawCircle(xy[0], xy[1], object_radius, paint);
			
			// The umbra is drawn only while its cone still reaches the Moon's distance. Painting
			// it over the translucent penumbra in the same colour makes it appear darker.
			if (r_umbra > 0) {
				object_radius = (float) (ppd * 57.29577951308232 * d_umbra);
				c.drawCircle(xy[0], xy[1], object_radius, paint);
			}
		}
        
		// date / time
		paint.setTextSize(textSizeSmall);
		SimpleTableDrawer tableDrawer = new SimpleTableDrawer();
        tableDrawer.setTextSize(textSizeSmall);
        tableDrawer.setFrame(false);
        tableDrawer.setBgColor(Color.argb(96, 0x00, 0x00, 0x00));
        tableDrawer.setMargin(capSpace);
        
        // The date and time are shown in the observer's time zone, in a one-column table at the
        // top left.
        JulianDay jd = new JulianDay(observer.getTimeZone());
        jd.setJD(UT);
        tableDrawer.setColWidths((int) paint.measureText(jd.getAsStr(true, true, true)));
        tableDrawer.addRow(Color.WHITE, jd.getAsStr(true, true, true));
        tableDrawer.draw(capSpace, capSpace, c);
        tableDrawer.clear();
        
		// drawer for infos
        if (showInfo) {
            tableDrawer.clear();
            // The column widths are fixed by measuring 16 and 20 zero characters, so the table
            // does not change width as its values change.
            tableDrawer.setColWidths(
                 (int) paint.measureText("0000000000000000"),
                 (int) paint.measureText("00000000000000000000"));
            
            tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_apparent_size) + ":", Formatting.fmtDimension(moon.getDimension()));
            tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_phase) + ":", Formatting.fmtPhase(moon.getPhase()));
            tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_colongitude_short) + ":", Formatting.fmtColongitude(libration[9]));
            tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_libration_geocentric) + ":", 
                 String.format("%s, %s", Formatting.fmtLibrationLat(libration[5]), Formatting.fmtLibrationLon(libration[4])));
            tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_subsolar_point) + ":", 
                 String.format("%s, %s", Formatting.fmtLibrationLat(libration[8]), Formatting.fmtLibrationLon(libration[7])));
            // The table is anchored to the bottom-left corner using its own height.
            tableDrawer.draw(capSpace, height - tableDrawer.getHeight() - capSpace, c);
            
            // right info table
            if (showRightPanel) {
            	tableDrawer.clear();
            	tableDrawer.addRow(Color.WHITE, context.getString(R.string.geocentric_position), "");
            	tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_right_ascension) + ":", equ_moon.getL().toHMSString(Locale.US, 2));
            	tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_declination) + ":", equ_moon.getB().toDMSString(Locale.US, 1));
            	tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_longitude) + ":", ecl_moon.getL().toDMSString(Locale.US, 1));
            	tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_latitude) + ":", ecl_moon.getB().toDMSString(Locale.US, 1));
            	tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_distance) + ":", String.format(Locale.US, "%6.0f %s", util.AUtoKM(ecl_moon.R), unit_km));
            	tableDrawer.draw(width - tableDrawer.getWidth() - capSpace, height - tableDrawer.getHeight() - capSpace, c);
            }
        }
		
		drawScale();
		return bm;
	}
	
	public Point getM() {
		return moonCenter;
	}
	
	public int getMode() {
		return mode;
	}
	
	private Bitmap getOrthographicProjection() {
		// The astronomy library is set up for this.UT before any position is requested, since the
		// Moon and Sun getters here take no time argument.
		util.InitUT(this.UT, true);
		PrecessionEqu.InitElementsJ2000(util.TD0);
		switch(mode) {
		case MODEGEOCENTRIC:
			ecl_moon = moon.getGEcl();
			equ_moon = moon.getGEqu();
			equ_sun = sun.getGEqu();
			libration = util.LunarLibration(TD, null);
			posAngle = 57.29577951308232 * (-libration[6]);
			break;
		case MODETOPOCENTRIC:
			// Parallax and refraction corrections make the positions those seen from the
			// observer's place. hor_moon and hor_sun are only set in this mode, and setMode forces
			// a rebuild so getTopocentricChart always reads them.
			equ_moon = moon.getGEqu().CorrectedForParallax(observer);
			ecl_moon = equ_moon.toEcl();
			hor_moon = equ_moon.toHor(observer).CorrectedForRefraction(observer);
			equ_sun = sun.getGEqu().CorrectedForParallax(observer);
			hor_sun = equ_sun.toHor(observer).CorrectedForRefraction(observer);
			libration = util.LunarLibration(TD, observer);
			// Adding the parallactic angle turns the disc from the equatorial frame into the
			// observer's horizontal frame.
			posAngle = 57.29577951308232 * (-libration[6] + util.ParallacticAngle(equ_moon, observer));
			break;
		default:
			ecl_moon = moon.getGEcl();
			equ_moon = moon.getGEqu();
			equ_sun = sun.getGEqu();
			libration = util.LunarLibration(TD, null);
			posAngle = 57.29577951308232 * (-libration[6]);
			break;
		}
		
		// select the best bitmap
		double lLib = libration[4];
		double bLib = -libration[5];
		
		double lSun = libration[7];
		double bSun = -libration[8];
		
		// filename number between 0 and 224
		long lidx = Math.round(57.29577951308232 * lLib);
		if (lidx < -7) lidx = -7;
		if (lidx > 7) lidx = 7;
		
		long bidx = Math.round(57.29577951308232 * bLib);
		if (bidx < -7) bidx = -7;
		if (bidx > 7) bidx = 7;
		
		// The texture number runs from 0 to 224. For example, lLib 3.4° and bLib -1.6° give lidx 3
		// and bidx -2, so idx = 7+3+15*5 = 85, loaded as LRO_WAC_0085.jpg.
		long idx = 7 + lidx + 15 * (7 + bidx);
		
		// get texture
		Bitmap bmp_texture;
        AssetManager am = context.getAssets();
        InputStream topoFile;
		try {
			topoFile = am.open(String.format(Locale.US, "moontopo/LRO_WAC_%04d.jpg", idx));
			bmp_texture = BitmapFactory.decodeStream(topoFile);
			topoFile.close();
		} catch (IOException e) {
			// create empty bitmap on IOException
			bmp_texture = Bitmap.createBitmap(BITMAPSIZE, BITMAPSIZE, Bitmap.Config.ARGB_8888);
		}
		// A mutable copy is needed because the grid and the shading write into it. On an
		// IOException a blank bitmap of the same size is used instead, so the rest still runs.
		Bitmap bmp = bmp_texture.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bmp);
		
		// grid
		float[] next, prev;
		// Grid lines are drawn onto the texture itself, so they are shaded by the terminator pass
		// and rotated with the disc.
		if (showGrid) {
			paint.setColor(gridColor);
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(2);
			for(int i=-2;i<=2;i++) {
				// start at latitude -85 degrees
				prev = orthographic(0.017453292519943295*i*30, -1.4835298641951802, bLib, lLib, HALFBITMAPSIZE, 0);
				prev = add(prev, HALFBITMAPSIZE, HALFBITMAPSIZE);
				for(int j=-80;j<=85;j+=5) {
					next = orthographic(0.017453292519943295*i*30, 0.017453292519943295*j, bLib, lLib, HALFBITMAPSIZE, 0);
					next = add(next, HALFBITMAPSIZE, HALFBITMAPSIZE);
					canvas.drawLine(prev[0], prev[1], next[0], next[1], paint);
					prev = next;
				}
			}
			
			for(int i=-2;i<=2;i++) {
				// start at latitude -60 degrees
				prev = orthographic(-1.0471975511965976, 0.017453292519943295*i*30, bLib, lLib, HALFBITMAPSIZE, 0);
				prev = add(prev, HALFBITMAPSIZE, HALFBITMAPSIZE);
				for(int j=-55;j<=60;j+=5) {
					next = orthographic(0.017453292519943295*j, 0.017453292519943295*i*30, bLib, lLib, HALFBITMAPSIZE, 0);
					next = add(next, HALFBITMAPSIZE, HALFBITMAPSIZE);
					canvas.drawLine(prev[0], prev[1], next[0], next[1], paint);
					prev = next;
				}
			}
		}
		
		// day/night separator
		int[] rowtop = new int[BITMAPSIZE];
		int[] rowbottom = new int[BITMAPSIZE];
		double sin_bLib = Math.sin(bLib);
		double cos_bLib = Math.cos(bLib);
		double sin_bSun = Math.sin(bSun);
		double cos_bSun = Math.cos(bSun);
		double lat_top, lat_bottom;
		double lon_top_left, lon_top_right, lon_bottom_left, lon_bottom_right;
		
		int i0,i1,j0,j1;
		
		int[] colors = new int[256];
        float[] hsv = new float[3];
        // -1 is opaque white in HSV. Each entry i becomes a grey of value
        // i*darkSideBrightness/65025 (65025 = 255*255); for example i=200 and brightness 128 give
        // 0.39.
        float v1 = darkSideBrightness / 65025f;
        Color.colorToHSV(-1, hsv);
        for(int i = 0; i <= 255; i++) {
                hsv[2] = i * v1;
                colors[i] = Color.HSVToColor(hsv);
        }
        		
		// One pass over the top-left quadrant handles four pixels at once: row i and its mirror
		// row 1023-i, column j and its mirror column 1023-j. The mirrored pixels reuse rho and
		// take the negated offsets.
		for(int i=0;i<HALFBITMAPSIZE;i++){
			i0 = i - HALFBITMAPSIZE;
			i1 = BITMAPSIZE - i - 1;
			j0 = i0*i0;
			bmp.getPixels(rowtop, 0, BITMAPSIZE, 0, i, BITMAPSIZE, 1);
			bmp.getPixels(rowbottom, 0, BITMAPSIZE, 0, i1, BITMAPSIZE, 1);
			
			for(int j = 0; j < HALFBITMAPSIZE; j++) {
				j1 = j - HALFBITMAPSIZE;
				double rho = Math.sqrt(j0 + j1*j1);
				// Pixels with rho beyond HALFBITMAPSIZE lie outside the disc and go to the black
				// branch.
				if (rho <= HALFBITMAPSIZE) {
					// These equal rho/R and the matching cosine of the angular distance from the
					// disc centre, as used by the inverse orthographic projection.
					double sin_rho = Math.sin(Math.asin(rho / HALFBITMAPSIZE));
					double cos_rho = Math.cos(Math.asin(rho / HALFBITMAPSIZE));
					double angle1 = sin_rho * j1;
					double angle2a = rho * cos_bLib * cos_rho - i0 * sin_bLib * sin_rho;
					double angle2b = rho * cos_bLib * cos_rho + i0 * sin_bLib * sin_rho;
										
					// This branch keeps the later division by rho away from zero.
					if (rho <= 1) {
						lat_top = lat_bottom = bLib;
						lon_top_left = lon_top_right = lon_bottom_left = lon_bottom_right = lLib;
					} else {
						// Inverse orthographic projection: the top row uses offset i0 and its
						// mirror row uses -i0, giving the two latitudes.
						lat_top = Math.asin(cos_rho * sin_bLib + i0 * sin_rho * cos_bLib / rho);
						lat_bottom = Math.asin(cos_rho * sin_bLib - i0 * sin_rho * cos_bLib / rho);
						double lon = Math.atan2(angle1, angle2a);
						lon_top_left = Angle.NormRad(lLib + lon);
						lon_top_right = Angle.NormRad(lLib - lon);
						lon = Math.atan2(angle1, angle2b);
						lon_bottom_left = Angle.NormRad(lLib + lon);
						lon_bottom_right = Angle.NormRad(lLib - lon);
					}
					
					// upper half
					angle1 = sin_bSun * Math.sin(lat_top);
					angle2a = cos_bSun * Math.cos(lat_top);
					
					// The arc from the subsolar point follows the spherical law of cosines. At 90°
					// or more the pixel is on the night side, and it is replaced by the grey
					// indexed by its lowest (blue) byte.
					double d_arc = Math.acos(angle1 + angle2a * Math.cos(lon_top_left - lSun));
					if (d_arc >= 0.5 * Math.PI) {
						rowtop[j] = colors[rowtop[j] & 0xff];
					}
					
					double d_arcb = Math.acos(angle1 + angle2a * Math.cos(lon_top_right - lSun));
					if (d_arcb >= 0.5 * Math.PI) {
						rowtop[BITMAPSIZE - j - 1] = colors[rowtop[BITMAPSIZE - j - 1] & 0xff];
					}
					
					// lower half
					angle1 = sin_bSun * Math.sin(lat_bottom);
					angle2a = cos_bSun * Math.cos(lat_bottom);
					
					d_arc = Math.acos(angle1 + angle2a * Math.cos(lon_bottom_left - lSun));
					if (d_arc >= 0.5 * Math.PI) {
						rowbottom[j] = colors[rowbottom[j] & 0xff];
					}
					
					d_arc = Math.acos(angle1 + angle2a * Math.cos(lon_bottom_right - lSun));
					if (d_arc >= 0.5 * Math.PI) {
						rowbottom[BITMAPSIZE - j - 1] = colors[rowbottom[BITMAPSIZE - j - 1] & 0xff];
					}
				} else {					
					// out of moon
					rowtop[j] = Color.BLACK;
					rowtop[BITMAPSIZE - j - 1] = Color.BLACK;
					rowbottom[j] = Color.BLACK;
					rowbottom[BITMAPSIZE - j - 1] = Color.BLACK;
				}
			}
			// Both rows are written back after every column is done, because the reads used
			// untouched row copies.
			bmp.setPixels(rowtop, 0, BITMAPSIZE, 0, i, BITMAPSIZE, 1);
			bmp.setPixels(rowbottom, 0, BITMAPSIZE, 0, BITMAPSIZE - 1 - i, BITMAPSIZE, 1);
		}

		// The flag is cleared only after a full rebuild.
		needRecalculation = false;
		return bmp;
	}
	
	public String getPathToImages() {
		return pathToImages;
	}
	
	public int getRadius() {
		return radius;
	}
	
	private int getShortSize() {
		return Math.min(width, height);
	}
	
	public double getTD() {
		return TD;
	}

	public Bitmap getTopocentricChart() {
		// The horizon lies hor_moon's altitude below the disc centre. For example, altitude 0.3°
		// at ppd 2000 puts it 600 pixels below moonCenter.
		float yHorizon = (float) (ppd * 57.29577951308232 * hor_moon.B + moonCenter.y);
		
		// draw background
		int bgColor = Color.BLACK;
		if (colorBrightSky) {
			double h = 57.29577951308232 * hor_sun.B;
			if (h > -18) {
				float hue = 240;
				float s = 1 - brightSkyBrightness / 255f;
				float v;
				if (h >= 0) {
					v = 1;
				} else {
					v = ((float) h + 18) / 18;
				}
				// The sky is blue once the Sun is above -18°. Its saturation falls as
				// brightSkyBrightness rises, and its value is v^1.5, with v going linearly from 0
				// at -18° to 1 at 0°; for example -9° gives v=0.5 and a value of 0.35.
				bgColor = Color.HSVToColor(new float[] {hue, s, (float) Math.sqrt(v) * v});
			}
		}
		paint.setStyle(Style.FILL);
		paint.setColor(bgColor);
		// Only the part above the horizon is filled; when yHorizon is 0 or less, nothing of the
		// sky is painted.
		if (yHorizon > 0) {
			if (yHorizon < height) {
				c.drawRect(0f, 0f, width, yHorizon, paint);
			} else {
				c.drawRect(0f, 0f, width, height, paint);
			}
		}

        // objects
        paint.setStrokeWidth(0);
        paint.setStyle(Style.FILL);
        paint.setTextSize(baseFontSize + userFontSizeDelta);
        
        for(CelestialObject o : celestialObjects) {
                float[] xy;
                // Refraction is applied here too, so objects sit in the same apparent frame as
                // hor_moon.
                Hor hor = o.getGEqu().toHor(observer).CorrectedForRefraction(observer);
                double separation = util.AngularSeparation(hor_moon.L, hor_moon.B, hor.L, hor.B);
                if (separation < 0.08726646259971647) {
                	float object_radius = (float) (ppd * o.getDimension() / 120);
                	if (object_radius < minObjectSize) {
                		object_radius = minObjectSize;
                	}
                	xy = toXYHor(hor);
                	paint.setColor(o.getColor());
                	c.drawCircle(xy[0], xy[1], object_radius, paint);
            		c.drawText(o.getName(), xy[0] + object_radius + capSpace, xy[1] + paint.getTextSize() / 2f, paint);
                }
        }
        
        // sun
        float[] xy;
        double separation = util.AngularSeparation(hor_moon.L, hor_moon.B, hor_sun.L, hor_sun.B);
        if (separation < 0.08726646259971647) {
        	float object_radius = (float) (ppd * sun.getDimension() / 120);
        	xy = toXYHor(hor_sun);
        	paint.setStyle(Style.FILL_AND_STROKE);
        	paint.setColor(sun.getColor());
        	c.drawCircle(xy[0], xy[1], object_radius, paint);
        }

		c.save();
		
		// moon
		Rect src = new Rect(0, 0, BITMAPSIZE, BITMAPSIZE);
		Rect dst = new Rect(0, 0, radius*2, radius*2);
		dst.offsetTo(moonCenter.x-radius, moonCenter.y-radius);
		Path path = new Path();
		path.addCircle(moonCenter.x, moonCenter.y, radius, Direction.CCW);
		c.clipPath(path);
		
		c.rotate((float)posAngle, moonCenter.x, moonCenter.y);
		c.drawBitmap(chart, src, dst, paint);
		c.restore();

		// center
		if (markCenter) {
			float cs = (float) crossSize*radius/HALFBITMAPSIZE;
			if (cs > 8) {
				paint.setStyle(Style.STROKE);
				paint.setColor(crossColor);
				paint.setStrokeWidth(2);
				c.drawLine(moonCenter.x - cs, moonCenter.y, moonCenter.x + cs, moonCenter.y, paint);
				c.drawLine(moonCenter.x, moonCenter.y - cs, moonCenter.x, moonCenter.y + cs, paint);
			}
		}

		float visibility = 65f*radius / HALFBITMAPSIZE;
		// lunar labels
		if (showLabels) {
			paint.setStrokeWidth(0);
			paint.setStyle(Style.FILL);
			for(LunarFeature feature : lunarFeatures){
				if (feature.getVisibility() <= visibility) {
					feature.draw(moonCenter, radius, c, paint);
				}
			}
		}
		
		// lunar eclipse shadow
		Equ equ_umbra = new Equ();
		equ_umbra.L = equ_sun.L + Math.PI;
		equ_umbra.B = -equ_sun.B;
		equ_umbra.R = equ_moon.R;
		separation = util.AngularSeparation(equ_moon.L, equ_moon.B, equ_umbra.L, equ_umbra.B);
		
		if (separation < 0.08726646259971647) {
			final double r_earth = util.ObjectEquatorialRadii[2]/util.AU;
			final double r_sun = util.ObjectEquatorialRadii[9]/util.AU;
			
			double r_umbra = r_earth - equ_moon.R*(r_sun-r_earth)/equ_sun.R;
			double b = equ_sun.R / (1 + r_sun / r_earth);
			double r_penumbra = (equ_moon.R + b) * r_earth / b;
			
			r_umbra *= 1.026;
			r_penumbra *= 1.021;
			
			double d_umbra = Math.asin(r_umbra / equ_moon.R);
			double d_penumbra = Math.asin(r_penumbra / equ_moon.R);
			// The antisolar point gets the same parallax and refraction corrections as the Moon
			// before it is placed.
			Hor hor_umbra = equ_umbra.CorrectedForParallax(observer).toHor(observer).CorrectedForRefraction(observer);
			xy = toXYHor(hor_umbra);
			paint.setStyle(Style.FILL_AND_STROKE);
			paint.setColor(UMBRACOLOR);
			float object_radius = (float) (ppd * 57.29577951308232 * d_penumbra);
			c.drawCircle(xy[0], xy[1], object_radius, paint);
			
			if (r_umbra > 0) {
				object_radius = (float) (ppd * 57.29577951308232 * d_umbra);
				c.drawCircle(xy[0], xy[1], object_radius, paint);
			}
		}
		
		// horizon
		if (yHorizon > 0) {
			if (yHorizon < height) {
				paint.setStrokeWidth(3);
				paint.setColor(horizonColor);
				paint.setStyle(Style.STROKE);
				c.drawLine(0, yHorizon, width, yHorizon, paint);
				paint.setStrokeWidth(0);
				if (dimBelowHorizon) {
					paint.setColor(Color.argb(belowHorizonOpacity, 128, 128, 128));
					paint.setStyle(Style.FILL_AND_STROKE);
					c.drawRect(0, yHorizon, width, height, paint);
				}
			}
		} else {
			if (dimBelowHorizon) {
				paint.setColor(Color.argb(belowHorizonOpacity, 128, 128, 128));
				paint.setStyle(Style.FILL_AND_STROKE);
				c.drawRect(0, 0, width, height, paint);
			}
		}
        
		// date / time
		paint.setTextSize(textSizeSmall);
		SimpleTableDrawer tableDrawer = new SimpleTableDrawer();
        tableDrawer.setTextSize(textSizeSmall);
        tableDrawer.setFrame(false);
        tableDrawer.setBgColor(Color.argb(96, 0x00, 0x00, 0x00));
        tableDrawer.setMargin(capSpace);
        
        JulianDay jd = new JulianDay(observer.getTimeZone());
        jd.setJD(UT);
        tableDrawer.setColWidths((int) paint.measureText(jd.getAsStr(true, true, true)));
        tableDrawer.addRow(Color.WHITE, jd.getAsStr(true, true, true));
        tableDrawer.draw(capSpace, capSpace, c);
        tableDrawer.clear();
		
        // observer's place
        tableDrawer.setColWidths((int) paint.measureText(observer.getPlace()));
        tableDrawer.addRow(Color.WHITE, observer.getPlace());
        tableDrawer.draw(width - tableDrawer.getWidth() - capSpace, capSpace, c);
        
		// drawer for infos
        if (showInfo) {
            tableDrawer.clear();
            tableDrawer.setColWidths(
                 (int) paint.measureText("0000000000000000"),
                 (int) paint.measureText("00000000000000000000"));
            
            tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_apparent_size) + ":", Formatting.fmtDimension(moon.getDimension()));
            tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_phase) + ":", Formatting.fmtPhase(moon.getPhase()));
            tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_colongitude_short) + ":", Formatting.fmtColongitude(libration[9]));
            tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_libration_topocentric) + ":", 
                 String.format("%s, %s", Formatting.fmtLibrationLat(libration[5]), Formatting.fmtLibrationLon(libration[4])));
            tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_subsolar_point) + ":", 
                 String.format("%s, %s", Formatting.fmtLibrationLat(libration[8]), Formatting.fmtLibrationLon(libration[7])));
            tableDrawer.draw(capSpace, height - tableDrawer.getHeight() - capSpace, c);
            
            // right info table
            if (showRightPanel) {
            	tableDrawer.clear();
            	tableDrawer.addRow(Color.WHITE, context.getString(R.string.topocentric_position), "");
            	tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_right_ascension) + ":", equ_moon.getL().toHMSString(Locale.US, 2));
            	tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_declination) + ":", equ_moon.getB().toDMSString(Locale.US, 1));
            	tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_longitude) + ":", ecl_moon.getL().toDMSString(Locale.US, 1));
            	tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_latitude) + ":", ecl_moon.getB().toDMSString(Locale.US, 1));
            	// The azimuth is converted according to the inherited azimuthMode before display.
            	Angle azimuth = util.getCorrectAzimuth(hor_moon.getL().Radians(), azimuthMode);
            	tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_azimuth) + ":", azimuth.toDMSString(Locale.US, 0));
            	tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_altitude) + ":", hor_moon.getB().toDMSString(Locale.US, 0));
            	tableDrawer.addRow(Color.WHITE, context.getString(R.string.qty_distance) + ":", String.format(Locale.US, "%6.0f %s", util.AUtoKM(hor_moon.R), unit_km));
            	tableDrawer.draw(width - tableDrawer.getWidth() - capSpace, height - tableDrawer.getHeight() - capSpace, c);
            }
        }
        
		drawScale();
		return bm;
	}
	
	public double getUT() {
		return UT;
	}
	
	public int getUserFontSizeDelta() {
		return userFontSizeDelta;
	}
	
	@Override
	public void InitChartBitmap(int width, int height) {
		super.InitChartBitmap(width, height);
	}
	
	public boolean isColorBrightSky() {
		return colorBrightSky;
	}
	
	public boolean isDimBelowHorizon() {
		return dimBelowHorizon;
	}
	
	public boolean isMarkCenter() {
		return markCenter;
	}
	
	public boolean isShowGrid() {
		return showGrid;
	}
	
	public boolean isShowInfo() {
		return showInfo;
	}
	
	public boolean isShowLabels() {
		return showLabels;
	}
	
	public boolean isShowRuler() {
		return showRuler;
	}
	
	/**
	 * Forward orthographic projection onto a disc of the given radius about (lat_center,
	 * lon_center). The point (x, y) is rotated by rot_angle through its polar form; the centre
	 * maps to (0,0), and a point 90° east on the equator with lat_center 0 maps to (radius, 0).
	 */
	private float[] orthographic(double lat, double lon, double lat_center, double lon_center, double radius, double rot_angle){
	    double sinLambda = Math.sin(lon - lon_center), cosLambda = Math.cos(lon - lon_center);
	    double sinPhi = Math.sin(lat), cosPhi = Math.cos(lat);
	    double sinPhi0 = Math.sin(lat_center), cosPhi0 = Math.cos(lat_center);
	    double x = radius * cosPhi * sinLambda,
	           y = radius * (cosPhi0 * sinPhi - sinPhi0 * cosPhi * cosLambda);
	    double r = Math.sqrt(x * x + y * y);
	    double alpha = Math.atan2(y, x) + rot_angle;
	    return new float[]{(float)(r * Math.cos(alpha)), (float)(r * Math.sin(alpha))};
	}
	
	public void setBaseFontSize(int baseFontSize) {
		this.baseFontSize = baseFontSize;
	}
	
	public void setUserFontSizeDelta(int userFontSizeDelta) {
		this.userFontSizeDelta = userFontSizeDelta;
	}
	
	public void setBelowHorizonOpacity(int belowHorizonOpacity) {
		this.belowHorizonOpacity = belowHorizonOpacity;
	}
	public void setBrightSkyBrightness(int brightSkyBrightness) {
		this.brightSkyBrightness = brightSkyBrightness;
	}
	public void setColorBrightSky(boolean colorBrightSky) {
		this.colorBrightSky = colorBrightSky;
	}
	
	public void setCrossSize(int crossSize) {
		this.crossSize = crossSize;
	}
	
	public void setDarkSideBrightness(int darkSideBrightness) {
		// Only a real change forces the costly shading pass again.
		needRecalculation |= (this.darkSideBrightness != darkSideBrightness);
		this.darkSideBrightness = darkSideBrightness;
	}
	
	public void setDimBelowHorizon(boolean dimBelowHorizon) {
		this.dimBelowHorizon = dimBelowHorizon;
	}
		
	/**
	 * Keeps the centre between min(0, width-radius) and max(width, radius). For example, width 800
	 * and radius 1024 allow x from -224 to 1024, so part of the disc always stays reachable.
	 */
	public void setM(Point moonCenter) {
		// keep the center within reach of the screen
		if (moonCenter.x < Math.min(0, width - radius)) {
			moonCenter.x = Math.min(0, width - radius);
		}
		if (moonCenter.x > Math.max(width, radius)) {
			moonCenter.x = Math.max(width, radius);
		}
		if (moonCenter.y < Math.min(0, height - radius)) {
			moonCenter.y = Math.min(0, height - radius);
		}
		if (moonCenter.y > Math.max(height, radius)) {
			moonCenter.y = Math.max(height, radius);
		}
		this.moonCenter = moonCenter;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
		needRecalculation = true;
	}
	
	public void setPathToImages(String pathToImages) {
		this.pathToImages = pathToImages;
	}
	
	public void setRadius(int radius) {
		if (radius > MAXRADIUS) {
			this.radius = MAXRADIUS;
		} else if (radius < MINRADIUS) {
			this.radius = MINRADIUS;
		} else {
			this.radius = radius;
		}
	}
	
	/**
	 * An out-of-range radius is replaced by half the shorter screen side rather than clamped. mr
	 * is an offset from the screen centre, and no setM-style clamping is applied.
	 */
	public void setRadiusAndMidpointRelative(int radius, Point mr) {
		if (radius >= MINRADIUS && radius <= MAXRADIUS) {
			this.radius = radius;
		} else {
			this.radius = getShortSize() / 2;
		}
		moonCenter = new Point(whalf + mr.x, hhalf + mr.y);		
	}
	
	public void setMarkCenter(boolean showCenter) {
		this.markCenter = showCenter;
	}
	
	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
		needRecalculation = true;
	}
	
	public void setShowInfo(boolean showInfo) {
		this.showInfo = showInfo;
	}
	
	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}
	
	public void setShowRuler(boolean showScale) {
		this.showRuler = showScale;
	}
	
	/**
	 * TD is stored first, but when setUT accepts the new UT it overwrites TD with the value
	 * derived back from that UT.
	 */
	public void setTD(double TD) {
		this.TD = TD;
		setUT(DeltaT.TDToUT(this.TD));
	}
	
	public void setUT(double UT) {
		// Changes of util.MINUTE or less are ignored, so small time steps reuse the cached
		// texture; UT and TD then keep their previous values.
		if (Math.abs(this.UT - UT) > util.MINUTE) {
			this.UT = UT;
			util.InitUT(this.UT, true);
			TD = DeltaT.UTToTD(this.UT);
			needRecalculation = true;
		}
	}
	
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	
	/**
	 * Projects around the Moon in the horizontal frame: AS is the angular distance and PA the
	 * direction from the Moon. Larger azimuth lies to the right of the Moon, and higher altitude
	 * lies up the screen.
	 */
	private float[] toXYHor(Hor object_pos) {
		double sin_b = Math.sin(object_pos.B);
		double cos_b = Math.cos(object_pos.B);
		double sin_b_moon = Math.sin(hor_moon.B);
		double cos_b_moon = Math.cos(hor_moon.B);
		double cos_dl = Math.cos(object_pos.L - hor_moon.L);
		double sin_dl = Math.sin(object_pos.L - hor_moon.L);
		
		double AS = Math.acos(sin_b_moon * sin_b + cos_b_moon * cos_b * cos_dl );
		double PA = Math.atan2(sin_dl * cos_b, cos_b_moon * sin_b - sin_b_moon * cos_b * cos_dl);
		
		double r = ppd * AS * 57.29577951308232;
		float x = (float) (moonCenter.x + Math.sin(PA) * r);
		float y = (float) (moonCenter.y - Math.cos(PA) * r);
		
		return new float[] {x, y};
	}
	
	/**
	 * Same as toXYHor, but x subtracts the sine term, so larger right ascension is placed left of
	 * the Moon.
	 */
	private float[] toXYEqu(Equ object_pos) {
		double sin_b = Math.sin(object_pos.B);
		double cos_b = Math.cos(object_pos.B);
		double sin_b_moon = Math.sin(equ_moon.B);
		double cos_b_moon = Math.cos(equ_moon.B);
		double cos_dl = Math.cos(object_pos.L - equ_moon.L);
		double sin_dl = Math.sin(object_pos.L - equ_moon.L);
		
		double AS = Math.acos(sin_b_moon * sin_b + cos_b_moon * cos_b * cos_dl );
		double PA = Math.atan2(sin_dl * cos_b, cos_b_moon * sin_b - sin_b_moon * cos_b * cos_dl);
		
		double r = ppd * AS * 57.29577951308232;
		float x = (float) (moonCenter.x - Math.sin(PA) * r);
		float y = (float) (moonCenter.y - Math.cos(PA) * r);
		
		return new float[] {x, y};
	}
	
	/**
	 * Each LunarFeature stores its selenographic position in radians, with latitude negated. Its
	 * size and visibility values come straight from the database row.
	 */
	private abstract class LunarFeature {
		protected int size = 0; // size in percent
		/**
		 * A feature is drawn only when this is at most the zoom-dependent threshold 65*radius/512.
		 */
		protected int visibility = 0; // visibility threshold
		protected int color = Color.WHITE;
		
		protected String name;
		protected double l;
		protected double b;
		protected double dimension;
		
		public LunarFeature(String name, double l, double b, double dimension, int size, int visibility) {
			this.name = name;
			this.l = l;
			this.b = b;
			this.dimension = dimension;
			this.size = size;
			this.visibility = visibility;
		}
		
		public int getVisibility() {
			return visibility;
		}
		
		public float[] getXY(Point moonCenter, int radius) {
			// Uses the same projection centre as the texture grid, plus posAngle in radians, so
			// labels follow the rotated image.
			float[] p = LunarView.this.orthographic(b, l, -libration[5], libration[4], radius, 0.017453292519943295 * (posAngle));
			return LunarView.this.add(p, moonCenter.x, moonCenter.y);
		}
		
		public float[] prepareDraw(Point moonCenter, int radius, Canvas canvas, Paint paint) {
			// color
			paint.setColor(color);
			
			// scale text size. Default radius is 512
			float scale = (float) radius/HALFBITMAPSIZE;
			// size is a percentage of the font size. For example, base 14, delta 0 and size 150
			// give 21.
			float textSize = (baseFontSize + userFontSizeDelta) * size / 100f;
			paint.setTextSize(textSize);
			
			// get position
			float[] p = getXY(moonCenter, radius);
			// The returned array holds x, y, the zoom factor radius/512 and the text size.
			return new float[] {p[0], p[1], scale, textSize};
		}
		
		public abstract void draw(Point moonCenter, int radius, Canvas canvas, Paint paint);
	}
	
	private class Mare extends RotatableLunarFeature {

		public Mare(String name, double l, double b, double dimension, int size, int visibility, int rotAngle) {
			super(name, l, b, dimension, size, visibility, rotAngle);
			color = MARECOLOR;
		}

		@Override
		public void draw(Point moonCenter, int radius, Canvas canvas, Paint paint) {
			float[] f = prepareDraw(moonCenter, radius, canvas, paint);
			// Mare text also grows with zoom, then is drawn at 80%. For example, 21 at radius 1024
			// gives 42*0.8 = 33.6.
			float fontSize = f[3]*f[2];
			
			paint.setTextSize(0.8f * fontSize);
			
			drawCenteredMultiline(canvas, name.toUpperCase(Locale.US), f[0], f[1], paint);
			// This pairs with the canvas.save in RotatableLunarFeature.prepareDraw; every subclass
			// of it must restore exactly once, or the rotation leaks into later drawing.
			canvas.restore();			
		}
	}
	
	private class Crater extends LunarFeature {

		public Crater(String name, double l, double b, double dimension, int size, int visibility) {
			super(name, l, b, dimension, size, visibility);
			
			color = CRATERCOLOR;
		}

		@Override
		public void draw(Point moonCenter, int radius, Canvas canvas, Paint paint) {
			// get position
			float[] f = prepareDraw(moonCenter, radius, canvas, paint);
			
			// text       
			paint.setTextAlign(Align.LEFT);
			// The label is pushed right of the point by half of capSpace plus a dimension term
			// scaled by radius and shrunk by cos(b).
			double dx = 0.5 * (capSpace + dimension * Math.cos(b) * radius / 1700);
			canvas.drawText(name, f[0] + (float) dx, f[1] + paint.getTextSize() / 2, paint);
		}
		
	}
	
	private class Mons extends LunarFeature {

		public Mons(String name, double l, double b, double dimension, int size, int visibility) {
			super(name, l, b, dimension, size, visibility);
			color = MONSCOLOR;
		}

		@Override
		public void draw(Point moonCenter, int radius, Canvas canvas, Paint paint) {
			// get position
			float[] f = prepareDraw(moonCenter, radius, canvas, paint);
			
			// text       
			paint.setTextAlign(Align.LEFT);
			// Unlike Crater, the full capSpace is added before half the dimension term.
			double dx = capSpace + 0.5 * dimension * radius * Math.cos(b) / 1700;
			canvas.drawText(name, f[0] + (float) dx, f[1] + paint.getTextSize() / 2, paint);			
		}
	}
	
	private class Lacus extends LunarFeature {

		public Lacus(String name, double l, double b, double dimension, int size, int visibility) {
			super(name, l, b, dimension, size, visibility);
			color = LACUSCOLOR;
		}

		@Override
		public void draw(Point moonCenter, int radius, Canvas canvas, Paint paint) {
			// get position
			float[] f = prepareDraw(moonCenter, radius, canvas, paint);
			
			// text
			paint.setTextSize(textSizeChart);
			// textSizeChart, set on the line above, replaces the size prepareDraw derived from the
			// feature's size column.
			drawCenteredMultiline(canvas, name.toUpperCase(Locale.US), f[0], f[1], paint);
		}
	}
	
	private class Montes extends RotatableLunarFeature {
		public Montes(String name, double l, double b, double dimension, int size, int visibility, int rotAngle) {
			super(name, l, b, dimension, size, visibility, rotAngle);
			color = MONTESCOLOR;
		}
		
		@Override
		public void draw(Point moonCenter, int radius, Canvas canvas, Paint paint) {
			float[] f = prepareDraw(moonCenter, radius, canvas, paint);
			drawCenteredMultiline(canvas, name.toUpperCase(Locale.US), f[0], f[1], paint);			
			// Montes labels use prepareDraw's size without the zoom factor, then undo the rotation
			// from prepareDraw.
			canvas.restore();			
		}
	}
	
	private class Palus extends LunarFeature {

		public Palus(String name, double l, double b, double dimension, int size, int visibility) {
			super(name, l, b, dimension, size, visibility);
			color = PALUSCOLOR;
		}

		@Override
		public void draw(Point moonCenter, int radius, Canvas canvas, Paint paint) {
			// get position
			float[] f = prepareDraw(moonCenter, radius, canvas, paint);
			
			// text
			paint.setTextSize(textSizeChart);
			// As with Lacus, the fixed chart text size replaces the feature's own size.
			drawCenteredMultiline(canvas, name.toUpperCase(Locale.US), f[0], f[1], paint);
		}
	}
	
	/**
	 * RotatableLunarFeature saves the canvas and rotates it about the label point, so subclasses
	 * draw along the feature and must call canvas.restore afterwards.
	 */
	private abstract class RotatableLunarFeature extends LunarFeature {
		private int rotAngle = 0;
		
		public RotatableLunarFeature(String name, double l, double b, double dimension, int size, int visibility, int rotAngle) {
			super(name, l, b, dimension, size, visibility);
			this.rotAngle = rotAngle;
		}
		
		@Override
		public float[] prepareDraw(Point moonCenter, int radius, Canvas canvas, Paint paint) {
			float[] f = super.prepareDraw(moonCenter, radius, canvas, paint);
			
			// rotation
			canvas.save();			
            double a = rotAngle;
            // A rotAngle of 0 means no rotation at all. Otherwise the sum is folded into -90°..90°
            // so text is never upside down; for example posAngle 20 and rotAngle 170 give 190,
            // drawn at 10.
            if (rotAngle != 0) {
	            a = Angle.NormDeg(posAngle + rotAngle);
	            if (a < -90) {
	            	a += 180;
	            }
	            if (a > 90) {
	            	a -= 180;
	            }
            }
			canvas.rotate((float)a, f[0], f[1]);
			
			return f;
		}
	}
	
	/**
	 * Sinus labels are centred on the point at prepareDraw's size, without the zoom factor.
	 */
	private class Sinus extends LunarFeature {

		public Sinus(String name, double l, double b, double dimension, int size, int visibility) {
			super(name, l, b, dimension, size, visibility);
			color = SINUSCOLOR;
		}

		@Override
		public void draw(Point moonCenter, int radius, Canvas canvas, Paint paint) {
			// get position
			float[] f = prepareDraw(moonCenter, radius, canvas, paint);
			
			// text
			drawCenteredMultiline(canvas, name.toUpperCase(Locale.US), f[0], f[1], paint);
		}
	}
}
