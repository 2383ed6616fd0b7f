/*
 * Builds a live sky chart. It loads deep-sky objects, extended objects, fixed stars, the Sun,
 * Moon, planets and meteor showers into one list, caches each object's horizontal position for an
 * observer and time, and paints a bitmap centred on a chosen azimuth and altitude. setLimitMag
 * rebuilds the list, records where each group starts, then calls setUT, which refills fsPos in the
 * same order; getChart walks both lists by shared index, so they must stay aligned. getChart,
 * getLegend, getFavList and the synchronized setters lock the same instance, so those setters
 * cannot run while a chart is being drawn.
 */
package de.zalnenex.livestarchart;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;

import astronomy.Angle;
import astronomy.Ecl;
import astronomy.Equ;
import astronomy.Hor;
import astronomy.JulianDay;
import astronomy.JupiterSatellites;
import astronomy.Observer;
import astronomy.Polar;
import astronomy.PrecessionEqu;
import astronomy.Rect;
import astronomy.SaturnSatellites;
import astronomy.planets.Planets;
import astronomy.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Each instance owns one chart bitmap, one canvas and one paint object; getChart redraws onto them
 * on every call, and getLegend reuses the same paint.
 */
public class StarFinder {

    /**
     * Smoothed render time in milliseconds, updated at the end of getChart through lowPass with
     * damping 0.1.
     */
    private double execTime;

    /**
     * Group boundaries inside celestialObjects, set by setLimitMag: indices below
     * firstFixedStarIdx hold deep-sky and extended objects, then stars up to firstPlanetIdx, then
     * Sun, Moon and planets up to firstMeteorShowerIdx, then meteor showers. They are -1 while the
     * list is being rebuilt.
     */
    private int firstFixedStarIdx = -1;
    private int firstPlanetIdx = -1;
    private int firstMeteorShowerIdx = -1;

    /**
     * Clamp range in degrees for fieldOfView; getRelScale also interpolates across this range.
     */
    private final static int FIELD_OF_VIEW_MAX = 90;
    private final static int FIELD_OF_VIEW_MIN = 25;

    // persistent default values
    public final static double MINLIMITMAG = 2.0;
    /**
     * setLimitMag clamps limitMag to the range from MINLIMITMAG to this value, and the constructor
     * starts at this maximum.
     */
    public final static double MAXLIMITMAG = 6.3;
    /**
     * In DSO_VISIBILITY_LIMITMAG mode the Milky Way outline is added only when the requested
     * magnitude is at least this value; in the naked-eye and binocular modes it is always added.
     */
    public final static double MILKYWAYLIMITMAG = 5;

    /**
     * Default colours; the constructor copies them into the per-instance colour fields, which the
     * setters can then change.
     */
    public final static int HORIZONCOLOR = Color.rgb(0, 170, 0);
    public final static int EQUATORCOLOR = Color.rgb(127, 160, 255);
    public final static int ECLIPTICCOLOR = Color.rgb(170, 0, 0);
    public final static int GRIDCOLOR = Color.argb(160, 96, 96, 96);
    public final static int CROSSCOLOR = Color.rgb(255, 0, 0);
    public final static int TEXTCOLOR = Color.rgb(240, 240, 240);
    public final static int CNSCOLOR = Color.argb(255, 0, 160, 0);
    public final static int CNSBOUNDARIESCOLOR = Color.argb(255, 144, 80, 160);

    public final static int CNSNAMECOLOR = Color.argb(128, 224, 224, 224);
    public final static int UMBRACOLOR = Color.argb(80, 240, 96, 0);
    public final static int PANELCOLOR = Color.argb(102, 64, 64, 64);

    // Grid modes:
    public final static int GRIDMODE_NONE = 0;
    /**
     * gridMode picks drawHorGrid or drawEquGrid and also decides whether the info panel shows
     * RA/Dec (GRIDMODE_EQU) or azimuth/altitude (any other value).
     */
    public final static int GRIDMODE_EQU  = 1;
    public final static int GRIDMODE_HOR  = 2;

    // DSO visibility modes:
    public final static int DSO_VISIBILITY_NONE       = 0;
    /**
     * setLimitMag turns these into magnitude filters for the deep-sky query: LIMITMAG uses the
     * current limitMag, NAKED_EYE uses 6.5, and every other non-NONE value, including BINOCULARS,
     * uses 9.5.
     */
    public final static int DSO_VISIBILITY_LIMITMAG   = 1;
    public final static int DSO_VISIBILITY_NAKED_EYE  = 2;
    public final static int DSO_VISIBILITY_BINOCULARS = 3;

    // constellation names display modes
    public static final int CNS_NAMES_NONE     = 0;
    /**
     * getChart draws SHORT names as stroked text and both LONG modes as filled text split at
     * spaces; LONG_LOC only changes which long-name lookup is used.
     */
    public static final int CNS_NAMES_SHORT    = 1;
    public static final int CNS_NAMES_LONG     = 2;
    public static final int CNS_NAMES_LONG_LOC = 3;

    private JulianDay UT;
    private Observer observer;
    /**
     * Angular size in degrees spanned by the longer side of the bitmap, since getChart sets scale
     * to max(width, height) divided by this angle in radians.
     */
    private float fieldOfView = 70f; // field of view in degrees

    /**
     * Half the bitmap diagonal as an angle in radians. Objects farther than this from the centre
     * cannot land on the chart and are skipped.
     */
    private double limitAngSep; // limiting angular separation, determined by field of view
    private Polar center; // center of chart, contains radian values for L (Azimuth) and B (Altitude)

    /**
     * Sine and cosine of the centre altitude, cached by setCenterRad; the defaults match altitude
     * 0. Every projection reads these, so the centre must only be changed through setCenterRad or
     * its wrappers.
     */
    private double sinAltC = 0, cosAltC = 1;
    /**
     * Haversines of limitAngSep and of twice limitAngSep. They are precomputed in setFieldOfView
     * so the per-object visibility tests need no acos.
     */
    private double havLimitAngSep, hav2LimitAngSep;

    private int horizonColor;
    private int equatorColor;
    private int eclipticColor;
    private int gridColor;
    private int crossColor;
    private int textColor;
    private int cnsColor;
    private int cnsBoundariesColor;
    private int cnsNameColor;
    private int umbraColor;
    private int panelColor;

    private int gridMode;
    private boolean showEcliptic;
    private boolean showEquator;
    private boolean showConstellations;
    private boolean showConstellationBoundaries;
    private boolean showMeteorShowers;
    private boolean showCenterCross;
    private boolean showCaptions;
    private boolean nightMode;
    private boolean useSpectralColor;
    /**
     * Passed to util.getCorrectAzimuth when azimuths are shown under the cross and in the info
     * panel.
     */
    private int azimuthMode;
    /**
     * Base magnitude for drawing captions; getChart scales it with getRelScale, so more names
     * appear when zoomed in.
     */
    private float showCaptionLimitMag;

    private boolean dimBelowHorizon;
    private boolean colorBrightSky;
    /**
     * Read as 0..255; getChart turns it into the HSV saturation 1 - value/255 of the daytime sky,
     * so 255 gives no blue tint and 0 gives full saturation.
     */
    private int brightSkyBrightness;
    /**
     * Alpha, 0..255, of the grey layer that getChart paints over the part of the chart below the
     * horizon.
     */
    private int belowHorizonOpacity;

    private int dsoVisibilityMode;
    private boolean showAllMessierObjects;
    private boolean showMilkyway;
    private int cnsNamesMode;

    /**
     * Start at a 160 by 160 bitmap; getChart replaces both values, the bitmap and the canvas when
     * a different non-zero size is requested.
     */
    public int width = 160, height = width; // width and height of chart bitmap
    private int whalf, hhalf; // for width/2 and height/2 (speed up)

    /**
     * Shared drawing surface. getChart returns this same bitmap each time, so a caller holding an
     * earlier result sees it overwritten by the next render.
     */
    private Bitmap bm;
    private Canvas c;
    private Paint paint;

    /**
     * Pixel sizes read from dimension resources in the constructor.
     */
    private int textSizeSmall;
    private int textSizeBig;
    private int textSizeChart;
    private int textSizeCnsShort;
    private int textSizeCnsLong;

    private int arrowSize;
    private int capSpace;
    private int minObjectSize;
    private int maxObjectSize;
    private int minSunSize;
    private int minMoonSize;
    private int minSizeMarkDouble;
    private int minSizeMarkVariable;
    private int symbolSize = 100;
    /**
     * Pixels per density-independent pixel, used to scale star discs and mark line widths.
     */
    private float valueOf1dp;

    /**
     * HR numbers of stars whose names are never captioned. Arrays.binarySearch is used on this
     * table, so entries must stay in ascending order.
     */
    private final static int[] NONAMES =
        new int[] {  910, 1140, 1142, 1144, 1145, 1149, 1156, 1165, 1178, 1180,
                    1412, 1422, 1428, 1657, 1897, 1901, 1949, 2890, 4054, 5055,
                    6252, 6527, 7052, 7054 };

    /**
     * HR numbers of stars whose captions are drawn to the left of the disc. Also searched with
     * Arrays.binarySearch, so ascending order is required.
     */
    private final static int[] RIGHTALIGNEDNAMES =
        new int[] {  126,  256,  265,  545,  604,  947, 1247, 1336, 1380, 1388,
                    1412, 1478, 1899, 1907, 2012, 2306, 2456, 2484, 2861, 3206,
                    4058, 4530, 4603, 4731, 4831, 4942, 5054, 5350, 5395, 5460,
                    5774, 5985, 5997, 6108, 6271, 6554, 6631, 7053, 7057, 7139,
                    7418, 7735, 7754, 7844, 8556 };

    /**
     * Corner codes understood by textOut; MARGINS is the pixel inset from the bitmap edges.
     */
    private final int TOP_LEFT      = 0;
    private final int TOP_RIGHT     = 1;
    private final int BOTTOM_LEFT   = 2;
    private final int BOTTOM_RIGHT  = 3;
    private final int MARGINS       = 5;

    /**
     * pathObjectID is the index into paths (0..10) whose daily track is shown, or -1 for none. The
     * two step counts are passed to that ObjectPath; getChart draws track points before stepsB in
     * a dimmed colour.
     */
    private int pathObjectID = -1;
    private int pathStepsA = 30;
    private int pathStepsB = 30;

    private Context context;

    /**
     * Localised labels for the info panel, filled in the constructor.
     */
    String caption_ra;
    String caption_dec;
    String caption_az;
    String caption_alt;
    String caption_r;
    String unit_km;
    String unit_AU;

    /**
     * Created once in the constructor and appended again on every setLimitMag, so their identity
     * stays fixed while the list is rebuilt.
     */
    private Sun sun;
    private Moon moon;
    private Planet mercury, venus, mars, jupiter, saturn, uranus, neptune;
    /**
     * Eleven slots indexed by object id, with null at ids 2 and 8; setUT and getChart index by id
     * and skip the nulls.
     */
    private List<ObjectPath> paths;
    private Coalsack coalsack;
    private LMC lmc;
    private SMC smc;
    private MilkyWay milkyway;
    private List<CelestialObject> celestialObjects;
    /**
     * Assigned in setUT before any planet position is converted, because
     * getObjectHorizonCoordinates passes it to Planet.getGEquGeometric.
     */
    Rect epos; // geometric heliocentric ecliptical position of the Earth

    /**
     * Refraction-corrected solar altitude in degrees from the last setUT; getChart uses it to pick
     * the sky colour.
     */
    double sunAlt = 0;

    public CelestialObject targetObject = null; // SelectedObject
    /**
     * Set by getChart to the visible object with the smallest angular distance from the centre, or
     * null when nothing lies within limitAngSep.
     */
    CelestialObject nearest; // closest object

    /**
     * When true, getChart draws an arrow towards targetObject and hides the nearest-object marker
     * and the centre cross.
     */
    private boolean inFindMode = false;
    /**
     * Refraction-corrected horizontal positions, one per entry of celestialObjects and in the same
     * order, rebuilt by setUT.
     */
    private List<Hor> fsPos; // list of horizontal coordinates
    /**
     * Object described in the bottom info panel: targetObject in find mode, otherwise nearest.
     */
    CelestialObject infoObject;

    /**
     * Incremented once per getChart call.
     */
    int count = 0;
    boolean addDSO = true;

    public float getShowCaptionLimitMag() {
        return showCaptionLimitMag;
    }
    public void setShowCaptionLimitMag(float showCaptionLimitMag) {
        this.showCaptionLimitMag = showCaptionLimitMag;
    }

    public void setBrightSkyBrightness(int brightSkyBrightness) {
        this.brightSkyBrightness = brightSkyBrightness;
    }
    public int getBrightSkyBrightness() {
        return brightSkyBrightness;
    }

    public void setBelowHorizonOpacity(int belowHorizonOpacity) {
        this.belowHorizonOpacity = belowHorizonOpacity;
    }
    public int getBelowHorizonOpacity() {
        return belowHorizonOpacity;
    }

    public void setColorBrightSky(boolean colorBrightSky) {
        this.colorBrightSky = colorBrightSky;
    }
    public boolean isColorBrightSky() {
        return colorBrightSky;
    }

    public void setDimBelowHorizon(boolean dimBelowHorizon) {
        this.dimBelowHorizon = dimBelowHorizon;
    }
    public boolean isDimBelowHorizon() {
        return dimBelowHorizon;
    }

    public void setSymbolSize(int symbolSize) {
        this.symbolSize = symbolSize;
    }
    public int getSymbolSize() {
        return symbolSize;
    }

    public int getHorizonColor() {
        return horizonColor;
    }
    public void setHorizonColor(int horizonColor) {
        this.horizonColor = horizonColor;
    }
    public int getEquatorColor() {
        return equatorColor;
    }
    public void setEquatorColor(int equatorColor) {
        this.equatorColor = equatorColor;
    }
    public int getEclipticColor() {
        return eclipticColor;
    }
    public void setEclipticColor(int eclipticColor) {
        this.eclipticColor = eclipticColor;
    }
    public int getGridColor() {
        return gridColor;
    }
    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }
    public int getCrossColor() {
        return crossColor;
    }
    public void setCrossColor(int crossColor) {
        this.crossColor = crossColor;
    }
    public int getTextColor() {
        return textColor;
    }
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
    public int getCnsColor() {
        return cnsColor;
    }
    public void setCnsColor(int cnsColor) {
        this.cnsColor = cnsColor;
    }
    public int getCnsNameColor() {
        return cnsNameColor;
    }

    public void setCnsBoundariesColor(int cnsBoundariesColor) {
        this.cnsBoundariesColor = cnsBoundariesColor;
    }
    public int getCnsBoundariesColor() {
        return cnsBoundariesColor;
    }

    public void setCnsNameColor(int cnsNameColor) {
        this.cnsNameColor = cnsNameColor;
    }
    public int getUmbraColor() {
        return umbraColor;
    }
    public void setUmbraColor(int umbraColor) {
        this.umbraColor = umbraColor;
    }
    public int getPanelColor() {
        return panelColor;
    }
    public void setPanelColor(int panelColor) {
        this.panelColor = panelColor;
    }

    String debugString = "";
    synchronized void setDebugString (String s) { debugString = s; }
    public String getDebugString() {
        return debugString;
    }
    synchronized double getExecTime () { return execTime; }

    synchronized void setShowAllMessierObjects (boolean b) { showAllMessierObjects = b; }

    synchronized void setShowCaptions (boolean b) { showCaptions = b; }

    public int getAzimuthMode() { return azimuthMode;}
    synchronized void setAzimuthMode (int m) { azimuthMode = m; }

    public boolean isShowMeteorShowers() { return showMeteorShowers; }
    synchronized void setShowMeteorShowers (boolean b) { showMeteorShowers = b; }

    public boolean isShowAllMessierObjects() { return showAllMessierObjects; }

    public boolean isShowMilkyway() { return showMilkyway; }
    public void setShowMilkyway (boolean b) { showMilkyway = b; }

    public boolean isShowCaptions() { return showCaptions; }

    synchronized void setDSOVisibilityMode (int i) { dsoVisibilityMode = i; }
    public int getDSOVisibilityMode() { return dsoVisibilityMode; }

    synchronized void setCnsNamesMode (int i) { cnsNamesMode = i; }
    public int getCnsNamesMode() { return cnsNamesMode; }

    public boolean isShowConstellations() { return showConstellations; }
    synchronized void setShowConstellations (boolean b) { showConstellations = b; }

    public boolean isShowConstellationBoundaries() { return showConstellationBoundaries; }
    /**
     * Boundaries are computed here only when the flag goes from off to on, because setUT refreshes
     * them only while the flag is set; without this call they would hold positions from whenever
     * they were last enabled.
     */
    public void setShowConstellationBoundaries (boolean b) {
        if (b && !showConstellationBoundaries) ConstellationBoundaries.calculate(observer);
        showConstellationBoundaries = b; }

    public boolean isShowCenterCross() { return showCenterCross; }
    synchronized void setShowCenterCross (boolean b) { showCenterCross = b; }

    synchronized void setNightMode (boolean b) { nightMode = b; }
    public boolean isNightMode() { return nightMode; }

    public boolean isUseSpectralColor() { return useSpectralColor; }
    public void setUseSpectralColor (boolean b) { useSpectralColor = b; }

    synchronized void setGridMode (int a) { gridMode = a; }
    public int getGridMode() { return gridMode; }

    /**
     * Changing the angle or the bitmap shape requires this method to run again, since limitAngSep
     * depends on both; getChart calls it after a resize.
     */
    synchronized void setFieldOfView (float a) {
        fieldOfView = a;
        if (fieldOfView < FIELD_OF_VIEW_MIN) fieldOfView = FIELD_OF_VIEW_MIN;
        if (fieldOfView > FIELD_OF_VIEW_MAX) fieldOfView = FIELD_OF_VIEW_MAX;
        // The factor is half a degree in radians, so this is fieldOfView/2 in radians scaled by
        // diagonal over longer side. Example: 70 degrees on 160 by 160 gives 0.6109 * 1.4142 =
        // 0.864 rad, about 49.5 degrees.
        limitAngSep = 0.008726646259971648 * fieldOfView * Math.sqrt(width*width+height*height) / Math.max(width, height);
        // Haversine, (1 - cos x)/2, grows with x between 0 and 180 degrees, so comparing
        // haversines orders separations the same way as comparing the angles.
        havLimitAngSep = 0.5 * (1.0-Math.cos(limitAngSep));
        hav2LimitAngSep = 0.5 * (1.0-Math.cos(2.0*limitAngSep));
   }
    public float getFieldOfView() { return fieldOfView; }

    /**
     * Linear ramp that gives maxVal at the narrowest field (25 degrees) and minVal at the widest
     * (90). Example with minVal 0.7, maxVal 1.7 and fieldOfView 70: 0.7 + 1.0 * (1 - 45/65) =
     * 1.008.
     */
    private float getRelScale (float minVal, float maxVal) {
            return minVal + (maxVal-minVal) * (1f-(float)(fieldOfView-FIELD_OF_VIEW_MIN) / (FIELD_OF_VIEW_MAX-FIELD_OF_VIEW_MIN));
    }

    synchronized void setShowEquator (boolean b) { showEquator = b; }
    public boolean isShowEquator() { return showEquator; }

    synchronized void setShowEcliptic (boolean b) { showEcliptic = b; }

    public int getPathObjectID() { return pathObjectID; }
    /**
     * A changed id reruns setUT at the same time so the newly selected path is computed and the
     * old one hidden; setting the same id again does nothing.
     */
    public void setPathObjectID(int id) {
        if (id != pathObjectID) {
            pathObjectID = id;
            setUT (UT.getJD());
        }
    }
    public int getPathStepsA() { return pathStepsA; }
    /**
     * Step counts feed ObjectPath only inside setUT, so a change forces a recalculation at the
     * current time.
     */
    public void setPathStepsA(int steps) {
        if (steps != pathStepsA) {
            pathStepsA = steps;
            setUT (UT.getJD());
        }
    }
    public int getPathStepsB() { return pathStepsB; }
    public void setPathStepsB(int steps) {
        if (steps != pathStepsB) {
            pathStepsB = steps;
            setUT (UT.getJD());
        }
    }
    public boolean isShowEcliptic() { return showEcliptic; }


    /**
     * Azimuth goes into L and altitude into B, both in radians; the cached sine and cosine must be
     * updated together with them or projections would use a stale altitude.
     */
    synchronized void setCenterRad (double Azimuth, double Altitude) {
        center.setLBRRad(Azimuth, Altitude, 1);
        sinAltC = Math.sin(Altitude);
        cosAltC = Math.cos(Altitude);
    }

    synchronized void setCenterDeg(double Azimuth, double Altitude) { setCenterRad (Math.toRadians(Azimuth), Math.toRadians(Altitude)); }
    synchronized void setCenter (Hor hor) { setCenterRad(hor.L, hor.B); }

    public Polar getCenter () { return center; }

   /**
    * Looks the name up in the current object list. Mode 0 turns on find mode (arrow guidance),
    * mode 1 recentres the chart on the object, and any other mode only records the target. When
    * nothing matches, targetObject becomes null, find mode is off and null is returned.
    */
   synchronized CelestialObject find (String objectName, int orientationMode) {
       targetObject = Finder.findObject(celestialObjects, objectName);

       inFindMode = false;

       if (targetObject != null) {
           if (orientationMode == 0) inFindMode = true;
           if (orientationMode == 1) {
               inFindMode = false;
               centerToObject(targetObject);
           }

           return targetObject;
       }

       return null;
    }

    synchronized void resetFind() { targetObject = null; inFindMode = false; }

    /**
     * Uses the same parallax and refraction handling as the chart, so the object lands exactly at
     * the centre.
     */
    synchronized void centerToObject(CelestialObject co) {
        if (co != null) {
               setCenter(getObjectHorizonCoordinates(co));
        }
    }

    /**
     * Field of view becomes twice the constellation size, clamped to 25..90 degrees. Example: size
     * 20 gives 40 degrees, size 60 gives 120 which is clamped to 90. Returns false for null
     * without touching the view.
     */
    synchronized boolean centerToCns(Constellation cns) {
        if (cns != null) {
            setFieldOfView(Math.min(Math.max(cns.getSize() * 2, FIELD_OF_VIEW_MIN), FIELD_OF_VIEW_MAX));
            setCenter(cns.getRefPos().Position());
            return true;
        }
        return false;
    }


    /**
     * Returns a new transparent bitmap of side 2*radius showing a disc with its lit part;
     * phaseAngle is in radians and angle in degrees rotates the whole figure about its centre.
     */
    private Bitmap getPhaseCircle (int radius, double phaseAngle, double angle) {
        double r, phase, PATemp;
        int d = 2 * radius;

        // Illuminated fraction from the phase angle: 0 gives 1 (full), pi/2 gives 0.5 (half), pi
        // gives 0 (new).
        phase = 0.5 * (1.0 + Math.cos(phaseAngle));

        PATemp = Angle.NormRad(phaseAngle);
        // Drawing always lights the left half; when the normalised phase angle is not negative, an
        // extra 180 degrees turns the lit side to the opposite limb.
        if (PATemp < 0) { r = (float) angle; } else { r = (float) angle + 180; }
        Bitmap bm = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);

        c.rotate((float)r, radius, radius);
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        c.drawCircle(radius, radius, radius, paint);
        // Under 5 percent lit only the dark disc is returned, and above 95 percent the whole disc
        // is lit.
        if (phase < 0.05) return bm;
        paint.setColor(Color.LTGRAY);
        if (phase > 0.95) {
            c.drawCircle(radius, radius, radius, paint);
        } else {
            Path clipPath = new Path();
            // Clip to the left half so only that half of the disc is lit first.
            clipPath.addRect(0, 0, radius, d, Path.Direction.CCW);
            c.save();
            c.clipPath(clipPath);
            c.drawCircle(radius, radius, radius, paint);
            // Near a half phase the straight terminator is already correct, so the bitmap is
            // returned without the oval step.
            if ((phase > 0.45) && (phase < 0.55)) return bm;
            c.restore();
            // The oval sets the terminator: for crescents (phase at most 0.5) a dark oval eats
            // into the lit half, for gibbous phases a lit oval spills into the dark half. Its
            // half-width is |1 - 2*phase| * radius; example phase 0.25, radius 20 gives 10 pixels.
            if (phase <= 0.5) paint.setColor(Color.DKGRAY);
            float w = Math.abs((float) ((1 - 2 * phase) * radius));
            c.drawOval(new RectF(radius - w, 0, radius + w, d), paint);
        }
        return bm;
    }


    /**
     * Replaces the observer and recomputes every cached position for the given time in one locked
     * call.
     */
    synchronized void setObserverAndUT (Observer position, double ut) { observer = position; setUT(ut); }

    synchronized void setObserver (Observer position) { observer = position; setUT(UT.getJD()); }
    public Observer getObserver () {return observer;}

    /**
     * Horizontal position as drawn on the chart. The Moon is corrected for parallax before
     * conversion, planets use their geometric position relative to epos, and every result is
     * corrected for refraction.
     */
    private Hor getObjectHorizonCoordinates(CelestialObject co) {
        return (co instanceof Moon) ? co.getGEqu().CorrectedForParallax(observer).toHor(observer).CorrectedForRefraction(observer) :
               (co instanceof Planet) ? (((Planet)co).getGEquGeometric(epos).toHor(observer)).CorrectedForRefraction(observer) :
                                        co.getGEqu().toHor(observer).CorrectedForRefraction(observer);
    }

    /**
     * Recomputes all time-dependent state: the library time, precession elements, the ordering of
     * three planet-range slots, every cached horizontal position, the Sun's altitude,
     * constellation lines and boundaries, and the selected daily path. The list must already be
     * built, since setLimitMag calls this at its end.
     */
    synchronized void setUT (double ut) {
        UT.setTimeZone(observer.getTimeZone());
        UT.setJD(ut);
        util.InitUT(ut, true);
        PrecessionEqu.InitElementsJ2000(util.TD0);
        // Offset 4 from the first planet slot covers the entries appended as mars, sun and
        // mercury. These three are sorted by decreasing distance so getChart paints the farther
        // ones first and the nearest ends on top; swaps stay inside these slots, so they hold the
        // same three objects every time.
        int idx = firstPlanetIdx + 4;
        if (celestialObjects.size() >= idx+2) {
            // bubblesort by distance
            for (int i = idx; i < idx+2; i++)
                for (int j = i + 1; j <= idx+2; j++)
                    if (celestialObjects.get(i).getGEqu().R < celestialObjects.get(j).getGEqu().R) {
                        CelestialObject tmp = celestialObjects.get(i);
                        celestialObjects.set(i, celestialObjects.get(j));
                        celestialObjects.set(j, tmp);
                    }
        }
        // fsPos is refilled in list order so index i in fsPos always describes celestialObjects
        // entry i.
        fsPos.clear();
        // Earth's position must be ready before the loop because planet conversions read epos.
        epos = Planets.hEcl(util.TD0, 2); // heliocentric ecliptic position of Earth
        for (int i = 0; i < celestialObjects.size(); i++) {
            fsPos.add(getObjectHorizonCoordinates(celestialObjects.get(i)));
            // Extended outline objects also convert their own point lists to horizontal
            // coordinates; getChart draws those points directly.
            if (celestialObjects.get(i) instanceof MultiLineObject) { ((MultiLineObject)celestialObjects.get(i)).toHor(observer); }
        }
        // Multiplying radians by 180/pi gives degrees, the unit getChart compares against 0 and
        // -18.
        sunAlt = 57.29577951308232 * sun.getGEqu().toHor(observer).CorrectedForRefraction(observer).B;   // get sun altitude
        Constellations.Calculate(observer); // update constellation lines
        if (showConstellationBoundaries) ConstellationBoundaries.calculate(observer); // update constellation boundaries

        // path calculation for day of local observer

        JulianDay UT0 = new JulianDay (observer.getTimeZone(), ut);
        UT0.set(UT0.get(Calendar.YEAR), UT0.get(Calendar.MONTH), UT0.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        // Only the selected id is recomputed and made visible, every other path is hidden, and the
        // null slots for ids 2 and 8 are skipped.
        for (int id = 0; id <= 10; id++) {
            if (paths.get(id) != null) {
                paths.get(id).setVisible(id == pathObjectID);
                if (id == pathObjectID) {
                    paths.get(id).setStepsA (pathStepsA);
                    paths.get(id).setStepsB (pathStepsB);
                    paths.get(id).calculatePositions(UT0.getJD());
                }
            }
        }
    }
    public double getUT() { return UT.getJD(); }

    /**
     * Rebuilds the whole object list from the databases and fixes the index boundaries. Order
     * matters: deep-sky objects first, then the four extended objects, then stars, planets and
     * meteor showers, so the painting loops in getChart layer stars over nebulae and planets over
     * stars.
     */
    synchronized void setLimitMag (double mag) {
        firstFixedStarIdx = -1;
        firstPlanetIdx = -1;
        firstMeteorShowerIdx = -1;
        limitMag = mag;
        if (limitMag < MINLIMITMAG) limitMag = MINLIMITMAG;
        if (limitMag > MAXLIMITMAG) limitMag = MAXLIMITMAG;
        DatabaseHandler db = new DatabaseHandler(context);
        celestialObjects.clear();
        if (dsoVisibilityMode != DSO_VISIBILITY_NONE) {
            // Example for DSO_VISIBILITY_LIMITMAG at 6.3 with all Messier objects on: the query
            // becomes "select * from lsc_deepsky where (Mag <= 6.3) OR (Messier > 0) OR (Type =
            // 'DRKNB') OR (Type = 'BRTNB') OR (Type = 'SNREM')", so those three types are loaded
            // whatever their magnitude.
            String Selection = "select * from lsc_deepsky where ";
            switch (dsoVisibilityMode) {
                case DSO_VISIBILITY_LIMITMAG:
                    Selection = Selection + "(Mag <= " + Double.toString(limitMag) + ")"; break;
                case DSO_VISIBILITY_NAKED_EYE:
                    Selection = Selection + "(Mag <= 6.5)"; break;
                default:
                    Selection = Selection + "(Mag <= 9.5)"; break;
            }
            if (showAllMessierObjects) Selection = Selection + " OR (Messier > 0)";
            Selection = Selection + " OR (Type = 'DRKNB') OR (Type = 'BRTNB') OR (Type = 'SNREM')";
            List<CelestialObject> dso = db.getDSOList(Selection);
            for (CelestialObject co : dso) { celestialObjects.add( co ); }
        }
        // Appended before firstFixedStarIdx is recorded, so getChart handles them in its deep-sky
        // loop.
        celestialObjects.add(coalsack);
        celestialObjects.add(lmc);
        celestialObjects.add(smc);
        if ((dsoVisibilityMode == DSO_VISIBILITY_LIMITMAG     && mag >= MILKYWAYLIMITMAG) ||
             dsoVisibilityMode == DSO_VISIBILITY_NAKED_EYE ||
             dsoVisibilityMode == DSO_VISIBILITY_BINOCULARS) {
            celestialObjects.add(milkyway);
        }
        // Stars come ordered by Vmag, brightest first, so fainter stars are painted over brighter
        // ones where discs overlap.
        firstFixedStarIdx = celestialObjects.size();
        List<CelestialObject> fx = db.getFixedStarList("select * from lsc_fs where Vmag <= " + Double.toString(mag) + " order by Vmag");
        for (CelestialObject co : fx) { celestialObjects.add( co ); }
        // Fixed order: the Moon is appended last so it is painted after the other solar-system
        // bodies; setUT sorts three of the slots by distance on every time change.
        firstPlanetIdx = celestialObjects.size();
        celestialObjects.add(neptune);
        celestialObjects.add(uranus);
        celestialObjects.add(saturn);
        celestialObjects.add(jupiter);
        celestialObjects.add(mars);
        celestialObjects.add(sun);
        celestialObjects.add(mercury);
        celestialObjects.add(venus);
        celestialObjects.add(moon);
        firstMeteorShowerIdx = celestialObjects.size();
        for (CelestialObject co : db.getMeteorShowerList()) { celestialObjects.add(co); }
        // Without this call fsPos would still describe the old list and getChart would pair
        // objects with wrong positions.
        setUT(UT.getJD());
    }

    public double getLimitMag() { return limitMag; }

    /**
     * Haversine test of whether a horizontal position lies within limitAngSep of the centre:
     * hav(d) = hav(dB) + cos B * cos Bc * hav(dL). The altitude difference alone is checked first
     * for a cheap early reject. Example with centre and object both at altitude 0, 30 degrees
     * apart in azimuth: 0.067 is below 0.175, the haversine of a 49.5 degree limit, so the object
     * counts as visible.
     */
    private boolean isInLimitAngSep (Polar polar) {
        double havDeltaPhi = 0.5 * (1 - Math.cos(polar.B - center.B));
        if (havDeltaPhi > havLimitAngSep) return false;
        return ((havDeltaPhi + 0.5 * Math.cos(polar.B) * cosAltC * (1 - Math.cos(polar.L - center.L))) < havLimitAngSep);
    }

    /**
     * Same test with twice the radius; constellation figures use it so lines whose reference point
     * lies off the chart can still reach into view.
     */
    private boolean isIn2LimitAngSep (Polar polar) {
        double havDeltaPhi = 0.5 * (1 - Math.cos(polar.B - center.B));
        if (havDeltaPhi > hav2LimitAngSep) return false;
        return ((havDeltaPhi + 0.5 * Math.cos(polar.B) * cosAltC * (1 - Math.cos(polar.L - center.L))) < hav2LimitAngSep);
    }

    /**
     * Returns the angular separation from the chart centre and the position angle, both in
     * radians; angle 0 points straight up on the chart and pi/2 to the right. Example: an object
     * 10 degrees straight above the centre gives a separation of 10 degrees and an angle of 0.
     */
    private double[] getSepAndPosAngFromCenter (Polar polar) {
        double sindLj, cosdLj, sinh, sinB, cosB, h, p, d_x;
        sindLj = Math.sin(polar.L - center.L);
        // The square root always gives a non-negative cosine, so the next two lines restore its
        // sign from the azimuth difference modulo 2*pi.
        cosdLj = Math.sqrt(1 - sindLj*sindLj);
        d_x = Math.abs(polar.L - center.L) % (2*Math.PI);
        if ((d_x > Math.PI/2) && (d_x < 3*Math.PI/2)) cosdLj = -cosdLj;
        cosB = Math.cos(polar.B);
        sinB = Math.sqrt(1 - cosB*cosB);
        // Same sign repair for sin B, taken from the sign of the altitude.
        if (polar.B < 0) sinB = -sinB;
        // Despite its name this is the cosine of the separation (spherical law of cosines), so
        // acos gives the separation itself.
        sinh = sinAltC * sinB + cosAltC * cosB * cosdLj;
        h = Math.acos(sinh);
        p = Math.atan2((sindLj * cosB), (cosAltC * sinB - sinAltC * cosB * cosdLj));
        return new double[] {h, p};
    }

    private float[] toXY (Polar position, double scale) {
        double[] ap = getSepAndPosAngFromCenter(position);
        return toXY(ap, scale);
    }

    /**
     * Azimuthal equidistant projection: distance from the bitmap centre is scale times separation,
     * and the angle is measured clockwise from up. Example: scale 131 px/rad and an object 10
     * degrees straight up gives r = 22.9, so (80, 57.1) on a 160 pixel square.
     */
    private float[] toXY (double[] ap, double scale) {
        double r = scale * ap[0];
        double sin = Math.sin(ap[1]);
        double cos = util.getCosFromSin(ap[1], sin);
        float x = (float)(whalf + r * sin);
        float y = (float)(hhalf - r * cos);
        return new float[] {x, y};
    }

    private boolean ranges (float a, int max){ return ((a >= 0) && (a <= max)); }
    /**
     * A segment is kept when either end lies on the bitmap, bounds included; a segment whose ends
     * both lie outside is dropped even if it would cross the chart.
     */
    private boolean isInRange (float[] xy0, float[] xy1) {
      return (ranges(xy0[0],width) && ranges(xy0[1],height)) || (ranges(xy1[0],width) && ranges(xy1[1],height));
    }
    private boolean isInRange (float[] xy) { return (ranges(xy[0],width) && ranges(xy[1],height)); }

    /**
     * Disc radius in pixels from magnitude: brighter than limitMag gives a larger disc, and
     * zooming in enlarges all discs through getRelScale. Example: symbolSize 100, limitMag 6.3,
     * Vmag 0, fov 70, 2 px per dp gives f = 5.178 and round(5.678 * 1.008 * 2) = 11, then clamped
     * between minObjectSize and maxObjectSize scaled by symbolSize/100.
     */
    private long getObjectRadiusFromMag (double Vmag) {
        double fss = 0.01 * symbolSize;
        double f = 6 * fss * (limitMag - Vmag) / (limitMag + 1); // 6 is a scaling factor
        long r =  Math.round ((0.5 + f) * getRelScale(0.7f, 1.7f) * valueOf1dp);
        if (r < Math.round(minObjectSize)) r = Math.round(minObjectSize);
        if (r > Math.round (maxObjectSize * fss)) r = Math.round (maxObjectSize * fss);
        return r;
    }

    /**
     * Dimension is an apparent diameter in arcminutes: 120 divides by 60 for degrees and by 2 for
     * a radius, after the degree-to-radian factor. Example: 60 arcminutes at 1571 px/rad gives
     * round(13.7) = 14 pixels; results below minObjectSize are raised to it.
     */
    private long getObjectRadiusFromDim (double Dimension, double scale) {
        long r = Math.round (0.017453292519943295 * scale * Dimension / 120);
        if (r < minObjectSize) r = minObjectSize;
        return r;
    }

    /**
     * Rows count downward from the top corners, where row 0 sits one text height below the margin,
     * and upward from the bottom corners, where row 0 sits on the margin. The shared paint is left
     * white, small, filled and aligned, so later drawing must set what it needs.
     */
    private void textOut (int position, int row, String s) {
        int x = 0, y = 0;
        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(false);
        paint.setTextSize(textSizeSmall);
        paint.setStyle(Paint.Style.FILL);
        switch (position) {
            case TOP_LEFT    : paint.setTextAlign(Paint.Align.LEFT);  x = MARGINS;         y = MARGINS + (row + 1) * textSizeSmall; break;
            case TOP_RIGHT   : paint.setTextAlign(Paint.Align.RIGHT); x = width - MARGINS; y = MARGINS + (row + 1) * textSizeSmall; break;
            case BOTTOM_LEFT : paint.setTextAlign(Paint.Align.LEFT);  x = MARGINS;         y = height - MARGINS - textSizeSmall * row; break;
            case BOTTOM_RIGHT: paint.setTextAlign(Paint.Align.RIGHT); x = width - MARGINS; y = height - MARGINS - textSizeSmall * row; break;
        }

        c.drawText (s, x, y, paint);
    }

    /**
     * Variant for a fixed altitude B with the altitude terms precomputed by the caller. The
     * position-angle formula is the general one divided by cos B, which is positive for altitudes
     * strictly between -90 and 90 degrees, so atan2 returns the same angle.
     */
    private double[] getSepAndPosAngFromCenterFixedB(Polar polar, double sinAltCsinB, double cosAltCcosB, double cosAltCtanB) {
        double sindLj, cosdLj, h, p;
        sindLj = Math.sin(polar.L - center.L);
        cosdLj = util.getCosFromSin(polar.L - center.L, sindLj);
        h = Math.acos(cosAltCcosB * cosdLj + sinAltCsinB);
        p = Math.atan2(sindLj, (cosAltCtanB - sinAltC * cosdLj));
        return new double[] {h, p};
    }

    /**
     * Samples the altitude circle every stepSize degrees of azimuth and draws each chord when
     * either end lies within limitAngSep; ending at 360 closes the circle when stepSize divides
     * 360, for example 90 chords at step 4.
     */
    private void drawAltitudeCircle (double scale, int altitude, int stepSize) {
        int i;
        double sinAltCsinB = sinAltC * Math.sin(0.017453292519943295 * altitude);
        double cosAltCcosB = cosAltC * Math.cos(0.017453292519943295 * altitude);
        double cosAltCtanB = cosAltC * Math.tan(0.017453292519943295 * altitude);
        Polar polar = Polar.fromLBRDeg(0, altitude, 1);
        double[] ap  = getSepAndPosAngFromCenterFixedB(polar, sinAltCsinB, cosAltCcosB, cosAltCtanB);
        for (i = stepSize; i <= 360; i += stepSize) {
            polar.L = 0.017453292519943295 * i;
            double[] ap1 = getSepAndPosAngFromCenterFixedB(polar, sinAltCsinB, cosAltCcosB, cosAltCtanB);

            if ((ap[0] < limitAngSep) || (ap1[0] < limitAngSep)) {
                float[] xy = toXY(ap, scale);
                float[] xy1 = toXY(ap1, scale);
                c.drawLine(xy[0], xy[1], xy1[0], xy1[1], paint);
            }
            ap = ap1;
        }
    }

    /**
     * Closed path around the whole projected horizon, built whether or not it is visible; getChart
     * uses it as a clip region. At altitude 0 the precomputed terms reduce to 0, cosAltC and 0.
     */
    private Path getHorizonPath(double scale, int stepSize) {
        int i;
        Path p = new Path();
        Polar polar = Polar.fromLBRDeg(0, 0, 1);
        double[] ap  = getSepAndPosAngFromCenterFixedB(polar, 0, cosAltC, 0);
        float[] xy = toXY(ap, scale);
        p.moveTo(xy[0], xy[1]);
        for (i = stepSize; i <= 360; i += stepSize) {
            polar.L = 0.017453292519943295 * i;
            ap = getSepAndPosAngFromCenterFixedB(polar, 0, cosAltC, 0);
            xy = toXY(ap, scale);
            p.lineTo(xy[0], xy[1]);
        }
        return p;
    }

    /**
     * Draws an azimuth line from altitude -75 towards +75 degrees, leaving the zenith and nadir
     * gaps open; with step 15 that is 10 chords, with step 5 thirty.
     */
    private void drawAzimuthArc (double scale, int azimuth, int stepSize) {
        Polar polar = Polar.fromLBRDeg(azimuth, -75, 1);
        double[] ap = getSepAndPosAngFromCenter(polar);
        toXY (polar, scale);
        int i;
        for (i = stepSize-75; i <= 75; i += stepSize) {
            polar.B = 0.017453292519943295 * i;
            double[] ap1 = getSepAndPosAngFromCenter(polar);
            if ((ap[0] < limitAngSep) || (ap1[0] < limitAngSep)) {
                float[] xy0 = toXY(ap, scale);
                float[] xy1 = toXY(ap1, scale);
                c.drawLine(xy0[0], xy0[1], xy1[0], xy1[1], paint);
            }
            ap = ap1;
        }
    }

    /**
     * Samples a declination circle every stepSize degrees of right ascension, converting each
     * point to refraction-corrected horizontal coordinates; segments are kept by pixel range
     * rather than by angular distance.
     */
    private void drawDeclinationCircle (double scale, int dec, int stepSize) {
        Equ equ = new Equ();
        int i;
        equ.L = 0;
        equ.B = 0.017453292519943295 * dec;
        float[] xy = toXY(equ.toHor(observer).CorrectedForRefraction(observer), scale);
        for (i = stepSize; i <= 360; i += stepSize) {
            equ.L = 0.017453292519943295 * i;
            float[] xy1 = toXY(equ.toHor(observer).CorrectedForRefraction(observer), scale);
            if (isInRange(xy, xy1)) c.drawLine(xy[0], xy[1], xy1[0], xy1[1], paint);
            xy = xy1;
        }
    }

    /**
     * Runs an hour circle from declination -75 degrees, the starting value in radians, up to +75,
     * connecting consecutive samples that touch the bitmap.
     */
    private void drawRAArc(double scale, int ra, int stepSize) {
        Equ equ = new Equ();
        int i;
        equ.B = -1.3089969389957472;
        equ.L = 0.017453292519943295 * ra;
        float[] xy = toXY(equ.toHor(observer).CorrectedForRefraction(observer), scale);
        for (i = stepSize-75; i <= 75; i += stepSize) {
            equ.B = 0.017453292519943295 * i;
            float[] xy1 = toXY(equ.toHor(observer).CorrectedForRefraction(observer), scale);
            if (isInRange(xy, xy1)) {
                 c.drawLine(xy[0], xy[1], xy1[0], xy1[1], paint);
            }
            xy = xy1;
        }
    }

    /**
     * Altitude circles every 15 degrees, skipping 0 because the horizon is drawn separately, and
     * azimuth lines every 15 degrees; below a 60 degree field both are sampled more finely.
     */
    private void drawHorGrid (double scale) {
        int j;
        int azStepSize = 8, altStepSize = 15;
        paint.setColor(gridColor);
        paint.setStyle(Paint.Style.STROKE);

        // Finer sampling keeps the chords smooth when they are drawn larger at narrow fields.
        if (fieldOfView < 60) { azStepSize = 6; altStepSize = 5; }
        for (j = -75; j <= 75; j += 15)
          if (j != 0) {
           drawAltitudeCircle(scale, j, azStepSize);
        }
        for (j = 0; j <= 345; j += 15) {
            drawAzimuthArc(scale, j, altStepSize);
        }

    }

    /**
     * Declination circles every 15 degrees, including the equator, and hour circles every 15
     * degrees of right ascension, using fixed sample steps.
     */
    private void drawEquGrid (double scale) {
        int j;
        int raStepSize = 8, decStepSize = 15;
        paint.setColor(gridColor);
        paint.setStyle(Paint.Style.STROKE);
        for (j = -75; j <= 75; j += 15) {
            drawDeclinationCircle(scale, j, raStepSize);
        }
        for (j = 0; j <= 345; j += 15) {
            drawRAArc(scale, j, decStepSize);
        }
    }

    /**
     * Paints the complete chart and returns the shared bitmap. Painting order sets the layers:
     * background and sky colour, find arrow, captions, grid, equator, ecliptic, horizon,
     * constellation names, lines and boundaries, deep-sky objects, stars, solar system, meteor
     * showers, the below-horizon layer, the nearest-object marker, the centre cross and the info
     * panel.
     */
    synchronized Bitmap getChart (int width, int height) {
        int i, j;
        float r;
        float[] xy = null;
        float[] xy1;
        float Azimuth, Distance;
        double scale;   // scale[pixels/rad], one degree = scale * 1/57.2958
        String s = "";
        Angle L, B;
        Hor hor = new Hor();
        Equ equ = new Equ();
        Ecl ecl = new Ecl();
        Polar polar = new Polar();

        // re-initialise all necessary parameters on bitmap size change, i.e. screen rotation
        if (((width != this.width) || (height != this.height)) && ((width != 0) || (height != 0))) {
            this.width = width;
            this.height = height;
            whalf = width/2;
            hhalf = height/2;
            bm = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.RGB_565);
            c = new Canvas (bm);
            setFieldOfView(fieldOfView);
        }

        // set scaling factor for chart
        scale = Math.max(width, height) / (0.017453292519943295*fieldOfView);

        long startMillis = System.currentTimeMillis();
        // Reset clears the colour filter and style left by the previous frame or by getLegend
        // before this frame's settings are applied.
        paint.reset();
        paint.setAntiAlias(true);

        count++;
        // The filter scales red by 2 and green and blue by 0.4, and everything later drawn with
        // this paint, including the Moon bitmap, passes through it.
        if (nightMode) {
            ColorMatrix            cm = new ColorMatrix();
            cm.setScale(2f, 0.4f, 0.4f, 1f);
            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
            paint.setColorFilter (cf);
        }

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        c.drawRect (0, 0, width, height, paint);

        // set color for bright sky
        int bgColor = Color.BLACK;
        // The sky is tinted only on its own side of the horizon. Close to altitude 0 (under about
        // 0.46 degrees) the horizon is taken as the middle line; otherwise the horizon loop clips
        // the inside when the centre is above it and the outside when it is below.
        if (colorBrightSky && !nightMode) {
            c.save();
            if (Math.abs(center.B) < 0.008)  { c.clipRect (0, 0, width, hhalf); }
            else {
              if (center.B > 0) { c.clipPath(getHorizonPath(scale, 4)); }
              else              { c.clipPath(getHorizonPath(scale, 4), Region.Op.DIFFERENCE); }
            }
            // Brightness is 1 with the Sun up and falls linearly to 0 at -18 degrees; the HSV
            // value is brightness to the power 1.5. Example: -9 degrees gives 0.5 and a value of
            // 0.354. At -18 or lower the paint stays black, and bgColor later colours the
            // variable-star rings.
            if (sunAlt > -18.0) {
                float brightness;
                if (sunAlt >= 0.0) { brightness = 1.0f; } else { brightness = ((float) sunAlt + 18.0f) / 18.0f; }
                bgColor = Color.HSVToColor(new float[] {240, (1f - brightSkyBrightness/255f), (float) Math.sqrt(brightness) * brightness});
                paint.setColor(bgColor);
            }
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            c.drawRect(0, 0, width, height, paint);
            c.restore();
        }

        // Without cached positions only the background is returned, since every loop below indexes
        // fsPos.
        if (fsPos == null) return bm;
        if (fsPos.size() == 0) return bm;

        // Arrow glyph chosen by distance from the centre: over 90, over 45 or over 6 degrees;
        // within 6 degrees s stays empty and no arrow is drawn. The canvas is turned by the
        // position angle so the glyph points at the target, then turned back.
        if (inFindMode && targetObject != null) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor (Color.rgb(160, 0, 0));
            paint.setFakeBoldText (true);
            paint.setTextSize(arrowSize);
            hor = getObjectHorizonCoordinates(targetObject);
            double[] pa = getSepAndPosAngFromCenter(hor);
            Azimuth = (float) (57.29577951308232 * pa[1]);
            Distance = (float) (57.29577951308232 * pa[0]);
            if      (Distance > 90) s = "\u21ee";
            else if (Distance > 45) s = "\u21e7";
            else if (Distance > 6) s = "\u21ea";
            c.rotate(Azimuth, whalf, hhalf);
            c.drawText(s, whalf, hhalf, paint);
            c.rotate(-Azimuth, whalf, hhalf);
            // Within 45 degrees, when the target projects onto the bitmap, a ring with a radius of
            // 3 degrees (the radian factor) marks it.
            if (Distance <= 45) {
                // check for nearing object
                xy = toXY(hor, scale);
                if (isInRange(xy)) {
                    paint.setStrokeWidth(5);
                    paint.setStyle(Paint.Style.STROKE);
                    c.drawCircle(xy[0], xy[1], (float) (0.05235987755982989 * scale), paint);
                    paint.setStrokeWidth(0);
                }
            }
        }

        // caption UT and location
        if (showCaptions) {
            textOut(TOP_LEFT, 0, UT.getAsStr(false, false, true));
            textOut(TOP_RIGHT, 0, observer.getPlace());
        }

        paint.setStrokeWidth(0);

        if (gridMode == GRIDMODE_HOR) drawHorGrid(scale);
        if (gridMode == GRIDMODE_EQU) drawEquGrid(scale);

        // draw equator and RA marks
        if (showEquator) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(equatorColor);
            drawDeclinationCircle(scale, 0, 4);
            paint.setTextSize(textSizeChart);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            paint.setTextAlign(Paint.Align.CENTER);
            for (i = 10; i < 360; i += 90) {
                equ.L = 0.017453292519943295 * (i - 2.5);
                equ.B = 0.005235987755982988;
                xy = toXY(equ.toHor(observer).CorrectedForRefraction(observer), scale);
                equ.L = 0.017453292519943295 * (i + 1);
                xy1 = toXY(equ.toHor(observer).CorrectedForRefraction(observer), scale);
                double angle = 57.29577951308232 * (Math.atan2(xy[1] - xy1[1], xy[0] - xy1[0]));
                c.save();
                c.rotate((float)angle, xy[0], xy[1] - capSpace);
                c.drawText(context.getString(R.string.equator), xy[0], xy[1], paint);
                c.restore();
            }

            // Ticks every 5 degrees of right ascension, hanging below the line: every third tick
            // is 0.5 degrees long and the rest 0.25.
            for (i = 0; i < 72; i++) {
                equ.L = 0.017453292519943295 * i * 5.0;
                equ.B = 0;
                xy = toXY(equ.toHor(observer).CorrectedForRefraction(observer), scale);
                if (i % 3 == 0) { equ.B = -0.008726646259971648; } else { equ.B = -0.004363323129985824; }
                xy1 = toXY(equ.toHor(observer).CorrectedForRefraction(observer), scale);
                c.drawLine(xy[0], xy[1], xy1[0], xy1[1], paint);
            }

            // Hour labels every 15 degrees, which is one hour of right ascension, rotated along
            // the equator.
            for (i = 0; i < 24; i++) {
                equ.L = 0.017453292519943295 * i * 15.0;
                equ.B = 0;
                xy = toXY(equ.toHor(observer).CorrectedForRefraction(observer), scale);
                equ.L = 0.017453292519943295 * (i*15+1);
                xy1 = toXY(equ.toHor(observer).CorrectedForRefraction(observer), scale);
                double angle = 57.29577951308232 * (Math.atan2(xy[1] - xy1[1], xy[0] - xy1[0]));
                c.save();
                c.rotate((float)angle, xy[0], xy[1]);
                c.drawText(String.format("%dh", i), xy[0], xy[1] - 0.6f * textSizeChart, paint);
                c.restore();
            }
        }

        // draw ecliptic and ecliptic longitudes
        if (showEcliptic) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(eclipticColor);
            ecl = new Ecl();
            xy = toXY(ecl.toEqu().toHor(observer).CorrectedForRefraction(observer), scale);
            for (i = 0; i <= 360; i += 4) {
                ecl.L = 0.017453292519943295 * i;
                xy1 = toXY(ecl.toEqu().toHor(observer).CorrectedForRefraction(observer), scale);
                if (isInRange(xy, xy1)) { c.drawLine(xy[0], xy[1], xy1[0], xy1[1], paint); }
                xy = xy1;
            }

            paint.setTextSize(textSizeChart);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            paint.setTextAlign(Paint.Align.CENTER);
            for (i = 10; i < 360; i += 90) {
                ecl.L = 0.017453292519943295 * (i - 2.5);
                ecl.B = 0.005235987755982988;
                xy = toXY(ecl.toEqu().toHor(observer).CorrectedForRefraction(observer), scale);
                ecl.L = 0.017453292519943295 * (i + 1);
                xy1 = toXY(ecl.toEqu().toHor(observer).CorrectedForRefraction(observer), scale);
                double angle = 57.29577951308232 * (Math.atan2(xy[1] - xy1[1], xy[0] - xy1[0]));
                c.save();
                c.rotate((float)angle, xy[0], xy[1] - capSpace);
                c.drawText(context.getString(R.string.ecliptic), xy[0], xy[1], paint);
                c.restore();
            }

            for (i = 0; i < 72; i++) {
                ecl.L = 0.017453292519943295 * i * 5.0;
                ecl.B = 0;
                xy = toXY(ecl.toHor(observer).CorrectedForRefraction(observer), scale);
                if (i % 3 == 0) { ecl.B = -0.008726646259971648; } else { ecl.B = -0.004363323129985824; }
                xy1 = toXY(ecl.toHor(observer).CorrectedForRefraction(observer), scale);
                c.drawLine(xy[0], xy[1], xy1[0], xy1[1], paint);
            }

            // Longitude labels every 15 degrees starting at 15, with 180 left out.
            for (i = 15; i < 360; i += 15) {
                if (i != 180) {
                  ecl.L = 0.017453292519943295 * i;
                  ecl.B = 0;
                  xy = toXY(ecl.toHor(observer).CorrectedForRefraction(observer), scale);
                  ecl.L = 0.017453292519943295 * (i + 1);
                  xy1 = toXY(ecl.toHor(observer).CorrectedForRefraction(observer), scale);
                  double angle = 57.29577951308232 * (Math.atan2(xy[1] - xy1[1], xy[0] - xy1[0]));
                  c.save();
                  c.rotate((float)angle, xy[0], xy[1]);
                  c.drawText(String.format("%d\u00b0", i), xy[0], xy[1] - 0.6f * textSizeChart, paint);
                  c.restore();
                }
            }

        }

        // draw horizon and azimuth labels
        paint.setStyle(Paint.Style.STROKE);
        // Horizon drawn as a 4 pixel altitude-0 circle; the compass labels after it grow up to
        // twice textSizeBig as the field narrows.
        paint.setStrokeWidth(4);
        paint.setColor(horizonColor);
        drawAltitudeCircle (scale, 0, 4);
        paint.setStrokeWidth(0);
        paint.setStyle (Paint.Style.FILL);
        paint.setTextSize(textSizeBig * getRelScale(1, 2));
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(cnsNameColor);

        // Direction names at azimuths 0, 45, ... 315 degrees, each drawn only when its point lies
        // on the bitmap.
        for (i = 0; i <= 7; i++) {
            polar.L = 0.017453292519943295 * i * 45.0;
            xy = toXY(polar, scale);
            if (isInRange(xy)) c.drawText(util.getDirectionName(polar.L), xy[0], xy[1]-2, paint);
        }

        // draw constellation names
        if (cnsNamesMode != CNS_NAMES_NONE) {
            paint.setColor(cnsNameColor);
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            if (cnsNamesMode == CNS_NAMES_SHORT) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setTextSize(textSizeCnsShort * getRelScale(1f, 3f));
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(textSizeCnsLong * getRelScale(1f, 3f));
            }

            for (i = 0; i < Constellations.cnsList.size(); i++) {
                polar = Constellations.cnsList.get(i).getRefPos().Position();
                xy = toXY(polar, scale);
                if (isInRange(xy))
                    switch (cnsNamesMode) {
                        case CNS_NAMES_SHORT:
                            c.drawText(Constellations.cnsList.get(i).getShortName(), xy[0], xy[1], paint); break;
                        case CNS_NAMES_LONG:
                        case CNS_NAMES_LONG_LOC:
                            {
                            String cn;
                            if (cnsNamesMode == CNS_NAMES_LONG_LOC) {
                                cn = Constellations.getLongCnsNameDefault(Constellations.cnsList.get(i).getShortName()).toUpperCase(Locale.getDefault());
                            } else {
                                cn = Constellations.getLongCnsName(Constellations.cnsList.get(i).getShortName(), true).toUpperCase(Locale.getDefault());
                            }
                            float y = xy[1];
                            for (String line : cn.split(" ")){
                                c.drawText(line, xy[0], y, paint);
                                // ascent is negative and usually larger in size than descent, so
                                // subtracting 1.5 times their sum moves each further word of a
                                // long name down one and a half line heights.
                                y -= 1.5f * (paint.ascent() + paint.descent());
                            }}
                            break;
                    }
            }
        }

        // draw constellation lines
        if (showConstellations) {
            paint.setColor (cnsColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0);

            // A constellation is drawn only when its reference point lies within twice
            // limitAngSep, so figures far outside the view cost no projections.
            for (i = 0; i < Constellations.cnsList.size(); i++) {
                Constellation cns = Constellations.cnsList.get(i);
                if (isIn2LimitAngSep(cns.getRefPos().Position())) {
                    List<CnsRefPos> figure = cns.getFigure();
                    boolean IsLineStart = true; //when first point plotted stays true until LineEndPos
                    for (j = 0; j < figure.size(); j++) {
                        CnsRefPos rp = figure.get(j);
                        hor = rp.Position();
                        if (IsLineStart) { xy = toXY (hor,scale); } else {
                            xy1 = toXY(hor,scale);
                            if (isInRange(xy,xy1)) { c.drawLine(xy[0], xy[1], xy1[0], xy1[1], paint); }
                            xy = xy1;
                        }
                        // The figure is a list of polylines: a point flagged as a line end makes
                        // the next point start a new stroke instead of joining it.
                        IsLineStart = rp.isLineEndPos();
                    }
                }
            }
        }

        // draw constellation boundaries
        if (showConstellationBoundaries && ConstellationBoundaries.segmentsHor.size() > 0) {
            paint.setColor (cnsBoundariesColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0);

            // Each boundary segment is a polyline of horizontal points computed in setUT while
            // boundaries are enabled.
            for (i = 0; i < ConstellationBoundaries.segmentsHor.size(); i++) {
                Hor hor0 = ConstellationBoundaries.segmentsHor.get(i).get(0);
                xy = toXY(hor0,scale);
                for (j = 1; j < ConstellationBoundaries.segmentsHor.get(i).size(); j++) {
                    hor = ConstellationBoundaries.segmentsHor.get(i).get(j);
                    xy1 = toXY(hor,scale);
                    if (isInRange(xy, xy1)) { c.drawLine(xy[0], xy[1], xy1[0], xy1[1], paint); }
                    xy = xy1;
                }
            }
        }

        // draw extended objects and deep sky objects
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(textSizeChart * getRelScale(1f, 1.33f));
        // Starts near pi radians, so any visible object replaces it; the same minimum carries
        // through the star, solar-system and meteor-shower loops.
        double MinSep = 3.1415;
        nearest = null;
        int idxNearest = -1;
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        float dy = 0.5f * paint.getTextSize();
        // Extended objects are drawn from their own outline point lists whether or not their
        // centre is in view; the Milky Way only when showMilkyway is on. Their labels use the
        // cached centre positions.
        for (i = 0; i < firstFixedStarIdx; i++) {
            CelestialObject f = celestialObjects.get(i);
            if (f instanceof MultiLineObject &&
                    ((f instanceof LMC) || (f instanceof SMC) || (f instanceof Coalsack) || ((f instanceof MilkyWay) && showMilkyway))) {
                MultiLineObject mlo = (MultiLineObject)f;
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor (f.getColor());
                int idx0, idx1;
                paint.setStrokeWidth(0);
                for (int count = 0; count < mlo.getNumLines(); count++) {
                    idx0 = mlo.getStartIdx(count);
                    idx1 = mlo.getStopIdx(count);
                    double[] as = getSepAndPosAngFromCenter(mlo.hPositions.get(idx0));
                    xy = toXY (as, scale);
                    for (int idx = idx0+1; idx <= idx1; idx++) {
                        as = getSepAndPosAngFromCenter(mlo.hPositions.get(idx));
                        xy1 = toXY(as, scale);
                        if (isInRange(xy, xy1)) c.drawLine(xy[0], xy[1], xy1[0], xy1[1], paint);
                        xy = xy1;
                    }
                }

                double[] as = getSepAndPosAngFromCenter (fsPos.get(i));
                xy = toXY(as, scale);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);

                if ((f instanceof LMC) || (f instanceof SMC) || (f instanceof Coalsack)) {
                    paint.setTextAlign(Paint.Align.CENTER);
                    c.drawText(f.getShortName(), xy[0], xy[1]+dy, paint);
                }
                if (f instanceof MilkyWay) {
                    paint.setTextAlign(Paint.Align.LEFT);
                    c.drawLine(xy[0]-capSpace*4, xy[1], xy[0]+capSpace*4, xy[1], paint);
                    c.drawLine(xy[0], xy[1]-capSpace*4, xy[0], xy[1]+capSpace*4, paint);
                    c.drawText(f.getName(), xy[0]+capSpace, xy[1]-dy, paint);
                }

            }

            // Every object within limitAngSep in this range, including the extended ones, can
            // become the nearest object.
            if (isInLimitAngSep (fsPos.get(i))) {
                double[] as = getSepAndPosAngFromCenter(fsPos.get(i));
                if (as[0] < MinSep) { MinSep = as[0]; nearest = f; idxNearest = i; }
                xy = toXY (as, scale);
                if (f instanceof DeepSkyObject &&
                        (!f.getName().equals("SMC")) && (!f.getName().equals("LMC")) && !f.getName().equals("Coalsack")) {
                    DeepSkyObject dso = (DeepSkyObject)f;
                    r = getObjectRadiusFromDim(dso.getDimension(), scale);
                    // Filled discs for these classes; open clusters get an outline circle, and
                    // open clusters with nebula get an outline in the cluster colour over the
                    // fill.
                    if (dso instanceof GlobularCluster || dso instanceof PlanetaryNebula || dso instanceof Nebula || dso instanceof OpenClusterNb || dso instanceof MultStar){
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        paint.setColor(dso.getColor());
                        c.drawCircle(xy[0], xy[1], r, paint);
                    }
                    if (dso instanceof OpenCluster) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(dso.getColor());
                        c.drawCircle(xy[0], xy[1], r, paint);
                    }
                    if (dso instanceof OpenClusterNb) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(CelestialObject.ClusterColor);
                        c.drawCircle(xy[0], xy[1], r, paint);
                    }
                    if (dso instanceof OvalObject) {
                        OvalObject glx = (OvalObject)dso;
                        float r2;
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(glx.getColor());
                        // Galaxy-type objects wider than 30 arcminutes get an ellipse from both
                        // dimensions, rotated by the position angle; north on the chart is found
                        // by projecting a point 5 degrees further in declination. Smaller ones get
                        // a fixed 2:1 ellipse.
                        if (glx.DimA > 30) {
                            r2 = getObjectRadiusFromDim(glx.DimB, scale);
                            RectF oval = new RectF(xy[0] - r, xy[1] - r2, xy[0] + r, xy[1] + r2);
                            if (glx.PA != 0) {
                                xy1 = toXY(new Equ(glx.getGEqu().L, glx.getGEqu().B + 0.08726646259971647, 1).toHor(observer), scale);
                                float PA = (float) (-glx.PA + 57.29577951308232 * (Math.atan2(xy1[1] - xy[1], xy1[0] - xy[0])));
                                c.rotate (PA, xy[0], xy[1]);
                                c.drawOval(oval, paint);
                                c.rotate (-PA, xy[0], xy[1]);
                            } else {
                                c.drawOval(oval, paint);
                            }
                        } else {
                            r2 = r/2;
                            RectF oval = new RectF(xy[0] - r, xy[1] - r2, xy[0] + r, xy[1] + r2);
                            c.drawOval(oval, paint);
                        }
                    }
                    // Caption threshold ramps from 0.6 times the limit at a 90 degree field to 3
                    // plus the limit at 25 degrees. Example: limit 4 at 70 degrees gives 2.4 + 4.6
                    // * 0.308 = 3.82.
                    if ((dso.getVMag() < getRelScale(0.6f * showCaptionLimitMag, 3 + showCaptionLimitMag))) {
                        paint.setTextAlign(Paint.Align.LEFT);
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        c.drawText(f.getShortName(), xy[0]+r+capSpace, xy[1]+dy, paint);
                    }

                }
            }
        }

        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        // ascent plus descent is usually negative, so subtracting dy lowers the baseline by about
        // half the text height and centres names beside the disc.
        dy = 0.5f * (paint.ascent() + paint.descent());

        FixedStar fx;
        for (i = firstFixedStarIdx; i < firstPlanetIdx; i++) {
            if (isInLimitAngSep(fsPos.get(i))) {
                double[] as = getSepAndPosAngFromCenter(fsPos.get(i));
                CelestialObject f = celestialObjects.get(i);
                if (as[0] < MinSep) { MinSep = as[0]; nearest = f; idxNearest = i; }
                xy = toXY (as, scale);
                if (f instanceof FixedStar) {
                    fx = (FixedStar)f;
                    r = getObjectRadiusFromMag(fx.getVMag());
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setColor(fx.getColorEx(useSpectralColor));
                    c.drawCircle(xy[0], xy[1], r, paint);

                    // Double stars get a horizontal bar four radii long once the disc reaches
                    // minSizeMarkDouble.
                    if (fx.markAsDouble && (r >= minSizeMarkDouble)) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(valueOf1dp);
                        c.drawLine(xy[0] - 2 * r, xy[1], xy[0] + 2 * r, xy[1], paint);
                    }

                    // Variable stars get a ring inside the disc in the sky colour (black below the
                    // horizon), which reads as a hollow once the disc reaches minSizeMarkVariable.
                    if (fx.markAsVariable && (r >= minSizeMarkVariable)) {
                        paint.setStyle(Paint.Style.STROKE);
                        if (fsPos.get(i).B >= 0) paint.setColor(bgColor); else paint.setColor(Color.BLACK);
                        paint.setStrokeWidth(2 * valueOf1dp);
                        c.drawCircle(xy[0], xy[1], r - 2*valueOf1dp, paint);
                    }
                    paint.setStrokeWidth(0);

                    // Caption threshold ramps from 0.6 times showCaptionLimitMag at 90 degrees to
                    // the full value at 25 degrees, and HR numbers in NONAMES are never captioned.
                    if ((fx.getVMag() < getRelScale(0.6f * showCaptionLimitMag, showCaptionLimitMag)) &&
                           (Arrays.binarySearch(NONAMES, fx.HR) < 0)) {
                        paint.setStyle (Paint.Style.FILL);
                        paint.setColor (textColor);
                        boolean rightaligned = false;
                        if (Arrays.binarySearch(RIGHTALIGNEDNAMES, fx.HR) >= 0)  rightaligned = true;
                        // names with Bayer designation above
                        if (!fx.Bayer.trim().isEmpty() && !fx.CommonName.trim().isEmpty() && (fieldOfView < 40)) {
                            if (rightaligned) {
                                paint.setTextAlign(Paint.Align.RIGHT);
                                c.drawText(fx.getShortName(), xy[0]-r-capSpace, xy[1] + 0.3f*dy, paint);
                                c.drawText(fx.Bayer, xy[0]-r-3, xy[1]-2.3f*dy, paint);
                            } else {
                                paint.setTextAlign(Paint.Align.LEFT);
                                c.drawText(fx.getShortName(), xy[0]+r+capSpace, xy[1] + 0.3f*dy, paint);
                                c.drawText(fx.Bayer, xy[0]+r+3, xy[1]-2.3f*dy, paint);
                            }
                        // names only
                        } else {
                            if (rightaligned) {
                                paint.setTextAlign(Paint.Align.RIGHT);
                                c.drawText(fx.getShortName(), xy[0]-r-capSpace, xy[1]-dy, paint);
                            } else {
                                paint.setTextAlign(Paint.Align.LEFT);
                                c.drawText(fx.getShortName(), xy[0]+r+capSpace, xy[1]-dy, paint);
                            }
                        }
                    }
                }
            }
        }

        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        dy = 0.5f * paint.getTextSize();

        ObjectPath path = null;
        for (i = firstPlanetIdx; i < firstMeteorShowerIdx; i++) {
            CelestialObject f = celestialObjects.get(i);
            // Planet ids map straight to path slots; the Sun and Moon use slots 9 and 10.
            if (f instanceof Planet) path = paths.get(((Planet)f).getID());
            if (f instanceof Sun) path = paths.get(9);
            if (f instanceof Moon) path = paths.get(10);

            if ((path != null) && (path.isVisible())) {
                // planet path
                float textSize = paint.getTextSize();
                paint.setTextSize(textSizeChart);
                paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                int c1 = f.getColor();

                float[] hsv = new float[3];
                Color.RGBToHSV(Color.red(c1), Color.green(c1), Color.blue(c1), hsv);
                // Dividing the HSV value by 1.5 gives a darker shade; track points before stepsB
                // use it and later points use the full colour.
                hsv[2] /= 1.5; // decrease in brightness
                int c2 = Color.HSVToColor(hsv);

                paint.setColor(c2);
                List<Hor> pos = path.getHorPositions(observer);
                double[] as = getSepAndPosAngFromCenter(pos.get(0));
                xy = toXY (as, scale);
                float x0 = xy[0], y0 = xy[1];
                for (j = 1; j < pos.size(); j++) {
                    if (j >= path.getStepsB()) paint.setColor (c1);
                    as = getSepAndPosAngFromCenter(pos.get(j));
                    xy = toXY(as, scale);
                    c.drawLine(x0, y0, xy[0], xy[1], paint);
                    x0 = xy[0];
                    y0 = xy[1];
                }

                // calculate position of object for JD for labels
                List<Hor> posLabels = path.getLabelHorPositions (observer);
                paint.setColor (c2);

                // Date markers before the current time stay dimmed and later ones switch to the
                // full colour.
                JulianDay UTL = new JulianDay(UT.getTimeZone());
                int rl = minObjectSize; // radius
                for (j = 0; j < posLabels.size(); j++) {
                    UTL.setJD(path.getLabelPosJD().get(j));
                    if (UTL.getJD() > UT.getJD()) paint.setColor(c1);
                    as = getSepAndPosAngFromCenter(posLabels.get(j));
                    xy = toXY(as, scale);
                    c.drawCircle(xy[0], xy[1], rl, paint);
                    // calculate angle for label instead vertical
                    ecl = path.getLabelPosEqu().get(j).toEcl();
                    // The label direction comes from a point one degree further along the
                    // ecliptic; the Moon's point also gets parallax so the two positions match.
                    ecl.L = ecl.L + 0.017453292519943295; // one degree further along the ecliptic
                    if (path.getID() == 10) {
                        as = getSepAndPosAngFromCenter(ecl.toEqu().CorrectedForParallax(observer).toHor(observer).CorrectedForRefraction(observer));
                    } else {
                        as = getSepAndPosAngFromCenter(ecl.toHor(observer).CorrectedForRefraction(observer));
                    }
                    xy1 = toXY(as, scale);
                    double angle = 57.29577951308232 * (Math.atan2(xy[1] - xy1[1], xy[0] - xy1[0]));
                    c.save();
                    // Adding or subtracting 90 degrees turns the text across the track, choosing
                    // the turn that keeps it from being drawn upside down.
                    if (angle < 0) { c.rotate((float) angle +90, xy[0], xy[1]);
                    } else {         c.rotate((float) angle -90, xy[0], xy[1]); }
                    // Ids 6 and 7 are labelled by epoch with one decimal, every other id by
                    // calendar date.
                    if ((path.getID() == 6) || (path.getID() == 7)) {
                        c.drawText(String.format(Locale.US, "%6.1f", UTL.getEpoch()), xy[0]+capSpace, xy[1]+capSpace, paint);
                    } else {
                        c.drawText(UTL.getAsDateStr(), xy[0]+capSpace, xy[1]+capSpace, paint);
                    }
                    c.restore();
                }
                paint.setTextSize(textSize);
            }

            if (isInLimitAngSep(fsPos.get(i))) {
                double[] as = getSepAndPosAngFromCenter(fsPos.get(i));
                if (as[0] < MinSep) { MinSep = as[0]; nearest = f; idxNearest = i; }
                xy = toXY(as,scale);
                if (f instanceof Planet) {
                    r = getObjectRadiusFromMag(f.getVMag());
                    paint.setStyle (Paint.Style.FILL_AND_STROKE);
                    paint.setColor (f.getColor());
                    c.drawCircle(xy[0], xy[1], r, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setColor (textColor);
                    c.drawText(f.getName(), xy[0]+r+capSpace, xy[1]+dy, paint);
                }

                // The Sun uses a 30 arcminute diameter and is raised to at least minSunSize.
                if (f instanceof Sun) {
                    r = getObjectRadiusFromDim(30.0, scale);
                    if (r < minSunSize) r = minSunSize;
                    paint.setStyle (Paint.Style.FILL_AND_STROKE);
                    paint.setColor (f.getColor());
                    c.drawCircle(xy[0],xy[1], r, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setColor (textColor);
                    c.drawText(f.getName(), xy[0]+r+capSpace, xy[1]+dy, paint);
                }

                if (f instanceof Moon) {
                    Ecl posMoonEcl = moon.getGEcl();
                    r = getObjectRadiusFromDim(moon.getDimension(), scale);
                    if (r < minMoonSize) r = minMoonSize;
                    // obtain angle of moon rotating
                    xy1 = toXY(new Ecl(posMoonEcl.L, posMoonEcl.B + 0.08726646259971647, 1).toHor(observer), scale);
                    float alpha = (float) (57.29577951308232 * (Math.atan2(xy1[1] - xy[1], xy1[0] - xy[0]))) + 90;
                    c.drawBitmap(getPhaseCircle ((int) r, moon.getPhaseAngle(), alpha), xy[0]-r, xy[1]-r, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setColor (textColor);
                    c.drawText(f.getName(), xy[0]+r+capSpace, xy[1]+dy, paint);

                    // umbra and penumbra of the Earth
                    util.InitUT(UT.getJD(), true);
                    Equ posSun = sun.getGEqu();
                    Equ posMoon = posMoonEcl.toEqu();
                    Equ posUmbra = new Equ();
                    posUmbra.L = posSun.L + Math.PI; // opposite to the sun
                    posUmbra.B = -posSun.B;
                    posUmbra.R = posMoon.R; // at the distance of the moon

                    // check for eclipse near, using simple angular separation
                     if (util.AngularSeparation (posMoon.L, posMoon.B, posUmbra.L, posUmbra.B) < 0.031415926535897934) {
                        double r_earth = util.ObjectEquatorialRadii[2]/util.AU;
                        double r_sun = util.ObjectEquatorialRadii[9]/util.AU;
                        // umbra radius at lunar distance
                        double r_umbra = r_earth - posMoon.R * (r_sun - r_earth)/posSun.R;
                        // distance between earth and virtual top of penumbra cone
                        double b = posSun.R / (1 + r_sun/r_earth);
                        double r_penumbra = r_earth * (posMoon.R + b) / b;
                        r_umbra = r_umbra * 1.026; // empirical correction
                        r_penumbra = r_penumbra * 1.021; // empirical correction
                        // observed angular dimension (all in rad)
                        double d_umbra = 2*Math.asin(r_umbra/posMoon.R);
                        double d_penumbra = 2*Math.asin(r_penumbra/posMoon.R);
                        // Angular diameters in radians become arcminutes through the factor of
                        // arcminutes per radian; the shadow is drawn only once the penumbra radius
                        // reaches 7 pixels.
                        r = getObjectRadiusFromDim(d_penumbra*3437.746770784939, scale);
                        if (r >= 7) {
                            as = getSepAndPosAngFromCenter(posUmbra.CorrectedForParallax(observer).toHor(observer).CorrectedForRefraction(observer));
                            xy = toXY(as, scale);
                            paint.setStyle(Paint.Style.FILL_AND_STROKE);
                            paint.setColor(umbraColor);
                            c.drawCircle(xy[0], xy[1], r, paint);
                            // The umbra is drawn over the penumbra in the same translucent colour,
                            // so it shows darker; a non-positive umbra radius is skipped.
                            if (r_umbra > 0) {
                                r = getObjectRadiusFromDim(d_umbra*3437.746770784939, scale);
                                c.drawCircle(xy[0], xy[1], r, paint);
                            }
                        }
                    }
                }
            }
        }
        paint.setTypeface (Typeface.defaultFromStyle(Typeface.NORMAL));
        dy = 0.5f * paint.getTextSize();
        if (showMeteorShowers) {
            for (i = firstMeteorShowerIdx; i < celestialObjects.size(); i++) {
                CelestialObject f = celestialObjects.get(i);
                if ((f instanceof MeteorShower) && ((MeteorShower)f).isActive()
                        && isInLimitAngSep(fsPos.get(i))) {
                    double[] as = getSepAndPosAngFromCenter (fsPos.get(i));
                    if (as[0] < MinSep) { MinSep = as[0]; nearest = f; idxNearest = i; }
                    xy = toXY (as, scale);
                    // Shower dimension is in degrees, so multiplying by 60 gives arcminutes for
                    // getObjectRadiusFromDim.
                    r = getObjectRadiusFromDim(60*f.getDimension(), scale); // minutes of arc
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(f.getColor());
                    // Radiant symbol arrow count from ZHR: 0 or below gives 8, 1 to 9 gives 6, 10
                    // to 49 gives 8, 50 or more gives 10.
                    int count = 8;
                    int ZHR = ((MeteorShower)f).getZHR();
                    if (ZHR > 0) { count = 6; }
                    if (ZHR >= 10) { count = 8; }
                    if (ZHR >= 50) { count = 10; }
                    // Each arrow runs outward from a quarter radius to the full radius, with two
                    // short strokes as its head; the canvas is turned back after each.
                    for (int k = 0; k < count; k++) {
                        int alpha = 360/count;
                        c.rotate(k*alpha, xy[0], xy[1]);
                        c.drawLine(0.25f*r + xy[0], xy[1], xy[0] + r, xy[1], paint);
                        c.drawLine(0.9f*r  + xy[0], 0.1f*r+ xy[1], xy[0] + r, xy[1], paint);
                        c.drawLine(0.9f*r  + xy[0], xy[1]-0.1f*r, xy[0] + r, xy[1], paint);
                        c.rotate(-k*alpha, xy[0], xy[1]);
                    }
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setColor(textColor);
                    c.drawText(f.getShortName(), xy[0], xy[1]+dy, paint);
                }
            }
        }

        // Mirror of the sky-colour clipping: the grey layer covers the side of the horizon away
        // from the sky.
        if (!nightMode && dimBelowHorizon) {
            c.save();
            if (Math.abs(center.B) < 0.008) { c.clipRect(0, hhalf, width, height); } else {
                if (center.B < 0) { c.clipPath(getHorizonPath(scale, 4)); } else {
                    c.clipPath(getHorizonPath(scale, 4), Region.Op.DIFFERENCE);
                }
            }
            paint.setColor(Color.argb(belowHorizonOpacity, 128, 128, 128));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            c.drawRect(0, 0, width, height, paint);
            c.restore();
        }

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.argb(112,255,0,0));
        // A translucent red disc one degree in radius marks the nearest object, using its cached
        // position, except in find mode.
        if ((nearest != null) && !inFindMode) {
            xy = toXY (fsPos.get(idxNearest), scale);
            c.drawCircle(xy[0], xy[1], Math.round(0.017453292519943295 * scale) , paint);
        }

        // draw cursor cross
        if (showCenterCross && !inFindMode) {
            paint.setStrokeWidth(0);
            paint.setColor(crossColor);
            // Cross arms are 10 degrees long with ticks every degree, twice as long every fifth;
            // after the loop w holds the 10 degree length used to place the labels.
            long w = Math.round (0.17453292519943295 * scale);
            long l = capSpace;
            c.drawLine (whalf, hhalf, whalf, hhalf-w, paint);
            c.drawLine (whalf, hhalf, whalf, hhalf+w, paint);
            c.drawLine (whalf, hhalf, whalf-w, hhalf, paint);
            c.drawLine (whalf, hhalf, whalf+w, hhalf, paint);
            for (i = 1; i <= 10; i++) {
                w = Math.round (i * 0.017453292519943295 * scale);
                long d;
                if ((i % 5) != 0) d = l; else d = 2*l;
                c.drawLine (whalf, hhalf-w, whalf-d, hhalf-w, paint);
                c.drawLine (whalf, hhalf+w, whalf-d, hhalf+w, paint);
                c.drawLine (whalf-w, hhalf, whalf-w, hhalf+d, paint);
                c.drawLine (whalf+w, hhalf, whalf+w, hhalf+d, paint);
            }

            paint.setTypeface (Typeface.defaultFromStyle(Typeface.NORMAL));
            paint.setTextAlign(Paint.Align.RIGHT);
            B = new Angle(center.B);
            L = util.getCorrectAzimuth(center.L, azimuthMode);
            // Azimuth with its direction name goes above the right arm; altitude is drawn turned
            // 90 degrees to the left of the upper arm.
            s = String.format("%s (%s)", L.toDMSString(Locale.US, 0), util.getDirectionName(center.L));
            c.drawText(s, whalf+w, hhalf-l, paint);
            s = B.toDMSString(Locale.US, 0);
            float x = whalf-textSizeChart-capSpace;
            float y = hhalf - w;
            c.save();
            c.rotate(-90, x, y);
            c.drawText(s, x, y, paint);
            c.restore();
        }

        // caption for nearest or target object
        if (inFindMode) { infoObject = targetObject; } else { infoObject = nearest; }

        PrecessionEqu.InitElementsJ2000(UT.getJD());

        // The panel shows refraction-corrected horizontal or equatorial coordinates depending on
        // gridMode; the Moon's values are parallax-corrected first.
        if (infoObject != null) {
            if (infoObject instanceof Moon) {
                hor = (infoObject.getGEqu().CorrectedForParallax(observer).toHor(observer)).CorrectedForRefraction(observer);
                equ = infoObject.getGEqu().CorrectedForParallax(observer);
            } else {
                hor = (infoObject.getGEqu().toHor(observer)).CorrectedForRefraction(observer);
                equ = infoObject.getGEqu();
            }
            if (gridMode == GRIDMODE_EQU) { L = new Angle(equ.L); B = new Angle(equ.B); }
                                     else { L = util.getCorrectAzimuth(hor.L,azimuthMode); B = new Angle(hor.B); }
            if (!nightMode) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(panelColor);
                // Backing panel high enough for one big and two small lines of text, left out in
                // night mode.
                c.drawRect(0, height-textSizeSmall*2-textSizeBig-MARGINS-2, width, height, paint);
            }
            paint.setColor(textColor);
            paint.setTextSize(textSizeBig);
            paint.setTextAlign(Paint.Align.LEFT);
            c.drawText (infoObject.getName(), MARGINS, height-textSizeSmall*2-MARGINS-2, paint);
            textOut (BOTTOM_LEFT, 1, infoObject.getAltNames());
            textOut (BOTTOM_LEFT, 0, infoObject.getObjectType());
            textOut (BOTTOM_RIGHT, 2, Constellations.getLongCnsName(infoObject.getCns(), true).toUpperCase(Locale.US));
            textOut (BOTTOM_RIGHT, 0, infoObject.getShortInfo());

            if ((infoObject instanceof FixedStar) || (infoObject instanceof DeepSkyObject) || (infoObject instanceof MeteorShower)) {
                if (gridMode == GRIDMODE_EQU) textOut (BOTTOM_RIGHT, 1, String.format(Locale.US, "%s: %s %s: %s",
                        caption_ra, L.toHMSString(Locale.US, 0), caption_dec, B.toDMSString(Locale.US, 0)));
                else                          textOut (BOTTOM_RIGHT, 1, String.format(Locale.US, "%s: %s %s: %s",
                        caption_az, L.toDMSString(Locale.US, 0), caption_alt, B.toDMSString(Locale.US, 0)));
            }
            // Planets and the Sun show distance in AU; the Moon's distance is converted to
            // kilometres before being shown.
            if ((infoObject instanceof Planet) || (infoObject instanceof Sun)) {
                if (gridMode == GRIDMODE_EQU) textOut (BOTTOM_RIGHT, 1, String.format(Locale.US, "%s: %s %s: %s %s: %6.3f %s",
                        caption_ra, L.toHMSString(Locale.US, 0), caption_dec, B.toDMSString(Locale.US, 0), caption_r, equ.R, unit_AU));
                else                          textOut (BOTTOM_RIGHT, 1, String.format(Locale.US, "%s: %s %s: %s %s: %6.3f %s",
                    caption_az, L.toDMSString(Locale.US, 0), caption_alt, B.toDMSString(Locale.US,0), caption_r, hor.R, unit_AU));
            }
            if (infoObject instanceof Moon) {
                if (gridMode == GRIDMODE_EQU) textOut (BOTTOM_RIGHT, 1, String.format(Locale.US, "%s: %s %s: %s %s: %6.0f %s",
                        caption_ra, L.toHMSString(Locale.US, 0), caption_dec, B.toDMSString(Locale.US, 0), caption_r, util.AUtoKM(equ.R), unit_km));
                else                          textOut (BOTTOM_RIGHT, 1, String.format(Locale.US, "%s: %s %s: %s %s: %6.0f %s",
                        caption_az, L.toDMSString(Locale.US, 0), caption_alt, B.toDMSString(Locale.US, 0), caption_r, util.AUtoKM(hor.R), unit_km));
            }
        }

        // Exponential smoothing with weight 0.1 on the newest frame. Example: 20 ms so far and 30
        // ms now gives 21 ms.
        execTime = lowPass ((double)(System.currentTimeMillis()-startMillis), execTime, 0.1);
        return bm;
    }


    /**
     * Draws the symbol key on a fresh 1200 by 1200 bitmap, stars and deep-sky objects on the left,
     * solar system, meteor showers and lines on the right, then crops it to the used area. It
     * resets the shared paint, so the next getChart starts from its own reset.
     */
    synchronized Bitmap getLegend() {
        int h1, w1;
        float x0 = capSpace * 3, y0 = capSpace, f = capSpace, f1 = capSpace;
        float dx = 4 * textSizeSmall, dy = 2 * textSizeSmall;
        String s;

        h1 = 2 * 600;
        w1 = 2 * 600;

        Bitmap bitmap = Bitmap.createBitmap(w1, h1, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        paint.reset();
        paint.setAntiAlias(true);

        Paint pf = new Paint();
        pf.setAntiAlias(true);
        pf.setStyle(Paint.Style.FILL_AND_STROKE);

        Paint ps = new Paint();
        ps.setAntiAlias(true);
        ps.setStyle(Paint.Style.STROKE);

        Paint pc = new Paint();
        pc.setAntiAlias(true);
        pc.setTextSize (1.2f * textSizeSmall);
        pc.setColor(Color.WHITE);

        Paint pt = new Paint();
        pt.setAntiAlias(true);
        pt.setTextSize (textSizeSmall);
        pt.setColor(Color.WHITE);

        // Right column starts after the left column's symbols, plus the width of caption 7 and one
        // gap.
        float width_left = x0 + dx + pt.measureText(CelestialObject.Captions[7]) + capSpace;

        pf.setColor(Color.BLACK);
        canvas.drawRect(0, 0, width, height, pf);

        float y = y0 + dy, x = x0;
        canvas.drawText(context.getString(R.string.fixed_stars).toUpperCase(), x, y, pc);

        // Star samples use the disc size of a magnitude -1 star at the current limit and zoom.
        float r = getObjectRadiusFromMag(-1.0);

        x = x0 + 2*r;
        y = y + dy;

        pf.setColor(CelestialObject.FixedStarColor);
        ps.setColor(CelestialObject.FixedStarColor);
        canvas.drawCircle (x, y, r, pf);
        canvas.drawText(CelestialObject.Captions[0], x0+dx, y+0.5f*textSizeSmall, pt);

        y = y + dy;
        canvas.drawCircle (x, y, r, pf);
        ps.setStrokeWidth (valueOf1dp); canvas.drawLine(x - 2*r, y, x + 2*r, y, ps);
        canvas.drawText(CelestialObject.Captions[29], x0+dx, y+0.5f*textSizeSmall, pt);

        y = y + dy;
        canvas.drawCircle (x, y, r, pf);
        ps.setColor(Color.BLACK); ps.setStrokeWidth (2*valueOf1dp); canvas.drawCircle (x, y, r-2*valueOf1dp, ps);
        canvas.drawText(CelestialObject.Captions[30], x0+dx, y+0.5f*textSizeSmall, pt);

        x = x0;
        y = y + 2 * dy;
        canvas.drawText(context.getString(R.string.deep_sky_objects).toUpperCase(), x, y, pc);
        y = y + dy;

        int r0 = textSizeSmall, r1 = r0;

        pf.setColor(CelestialObject.NebulaColor);
        canvas.drawCircle (x + r1, y + r0, r0, pf);
        canvas.drawText(CelestialObject.Captions[10], x0+dx, y + 1.5f*textSizeSmall, pt);

        y = (float) (y + 2.5 * r0);
        ps.setColor(CelestialObject.DarkNebulaColor); ps.setStrokeWidth (1);
        canvas.drawCircle (x + r1, y + r0, r0, ps);
        canvas.drawText(CelestialObject.Captions[11], x0+dx, y + 1.5f*textSizeSmall, pt);

        y = (float) (y + 2.5 * r0);
        ps.setColor(CelestialObject.ClusterColor); ps.setStrokeWidth (1);
        canvas.drawCircle (x + r1, y + r0, r0, ps);
        canvas.drawText(CelestialObject.Captions[6], x0+dx, y + 1.5f*textSizeSmall, pt);

        y = (float) (y + 2.5 * r0);
        canvas.drawCircle (x + r1, y + r0, r0, pf);
        canvas.drawCircle (x + r1, y + r0, r0, ps);
        canvas.drawText(CelestialObject.Captions[7], x0+dx, y + 1.5f*textSizeSmall, pt);

        y = (float) (y + 2.5 * r0);
        pf.setColor(CelestialObject.ClusterColor);
        canvas.drawCircle (x + r1, y + r0, 0.5f*r0, pf);
        canvas.drawText(CelestialObject.Captions[8], x0+dx, y + 1.5f*textSizeSmall, pt);

        y = (float) (y + 2.5 * r0);
        pf.setColor(CelestialObject.PlanetaryNebulaColor);
        canvas.drawCircle (x + r1, y + r0, 0.5f*r0, pf);
        canvas.drawText(CelestialObject.Captions[9], x0+dx, y + 1.5f*textSizeSmall, pt);

        y = (float) (y + 2.5 * r0);
        ps.setColor(CelestialObject.GalaxyColor); ps.setStrokeWidth(valueOf1dp);
        canvas.drawOval(new RectF(x, y+0.35f * r0, x + 2 * r1, y + 1.65f * r0), ps);
        canvas.drawText(CelestialObject.Captions[12], x0+dx, y + 1.5f*textSizeSmall, pt);

        y = (float) (y + 2.5 * r0);
        ps.setStrokeWidth (0); ps.setColor(CelestialObject.MilkywayColor);
        canvas.drawLine(x, y + textSizeSmall, x + dx - capSpace, y + textSizeSmall, ps);
        canvas.drawText(context.getString(R.string.milkyway_boundaries), x0+dx, y + 1.5f*textSizeSmall, pt);

        x0 = width_left + capSpace * 5; y = y0;
        x = x0; y = y + dy;
        s = context.getString(R.string.solar_system); canvas.drawText(s.toUpperCase(), x, y, pc);

        y = y + dy; r = textSizeSmall;
        float r1f = r/2;
        pf.setColor(CelestialObject.SunColor);
        canvas.drawCircle (x + r, y, 0.7f*r, pf);
        canvas.drawText(CelestialObject.Captions[5], x0+dx, y + 0.5f*textSizeSmall, pt);

        y = (float) (y + 2.5 * r);
        pf.setColor(CelestialObject.PlanetColor);
        canvas.drawCircle (x + r, y, r1f, pf);
        canvas.drawText(CelestialObject.Captions[3], x0+dx, y + 0.5f*textSizeSmall, pt);

        y = (float) (y + 2.5* r);
        pf.setColor(CelestialObject.MoonColor);
        int r1i = Math.round(0.7f * r);
        // Phase angle pi/2 gives a half-lit disc for the Moon sample.
        canvas.drawBitmap(getPhaseCircle(r1i, 0.5*Math.PI, 0), x + r - r1i, y - r1i, pf);
        canvas.drawText(CelestialObject.Captions[4], x + dx, y + 0.5f*textSizeSmall, pt);

        r = 18 * valueOf1dp;
        y = (float) (y + 2.5 * r);
        x = x + r;

        ps.setColor(CelestialObject.MeteorShowerColor);

        // Same arrow counts as the chart: 6, 8 and 10, each sample labelled with its ZHR range.
        for (int count = 6; count <= 10; count += 2) {
            for (int k = 0; k < count; k++) {
                int alpha = 360 / count;
                canvas.rotate(k * alpha, x, y);
                canvas.drawLine(x + 0.25f * r, y, x + r, y, ps);
                canvas.drawLine(x + 0.9f * r, y + 0.1f * r, x + r, y, ps);
                canvas.drawLine(x + 0.9f * r, y - 0.1f * r, x + r, y, ps);
                canvas.rotate(-k * alpha, x, y);
            }

            switch (count) {
                case 6: s = String.format("%s, %s < 10", CelestialObject.Captions[23], context.getString(R.string.qty_zhr_short)); break;
                case 8: s = String.format("%s, 10 \u2264 %s < 50", CelestialObject.Captions[23], context.getString(R.string.qty_zhr_short)); break;
                case 10: s = String.format("%s, %s \u2265 50", CelestialObject.Captions[23], context.getString(R.string.qty_zhr_short)); break;
            }
            canvas.drawText(s, x0 + dx, y - r + 1.5f * textSizeSmall, pt);

            y = (float) (y + 2.5 * r);
        }

        x = x0; y = y - r + dy;
        s = context.getString(R.string.miscellaneous); canvas.drawText(s.toUpperCase(Locale.US), x, y, pc);
        dy -= capSpace;

        y = y + dy;
        ps.setStrokeWidth (1); ps.setColor(eclipticColor);
        canvas.drawLine (x, y, x + dx - capSpace, y, ps);
        canvas.drawText(context.getString(R.string.ecliptic), x0+dx, y + 0.5f*textSizeSmall, pt);

        y = y + dy;
        ps.setColor(equatorColor);
        canvas.drawLine (x, y, x + dx - capSpace, y, ps);
        canvas.drawText(context.getString(R.string.equator), x0+dx, y + 0.5f*textSizeSmall, pt);

        y = y + dy;
        ps.setStrokeWidth (3); ps.setColor(horizonColor);
        canvas.drawLine (x, y, x + dx - capSpace, y, ps);
        canvas.drawText(context.getString(R.string.horizon), x0+dx, y + 0.5f*textSizeSmall, pt);

        y = y + dy;
        ps.setStrokeWidth (0); ps.setColor(cnsColor);
        canvas.drawLine (x, y, x + dx - capSpace, y, ps);
        canvas.drawText(context.getString(R.string.constellation_lines), x0+dx, y + 0.5f*textSizeSmall, pt);

        y = y + dy;
        ps.setStrokeWidth (0); ps.setColor(cnsBoundariesColor);
        canvas.drawLine (x, y, x + dx - capSpace, y, ps);
        canvas.drawText(context.getString(R.string.constellation_boundaries), x0+dx, y + 0.5f*textSizeSmall, pt);

        y = y + dy;
        ps.setColor(Color.WHITE); ps.setStrokeWidth (1);
        // Crop width is twice the left column width plus a gap, crop height the last y; both are
        // capped at 1200 and reduced by one so the border rectangle stays inside.
        w1 = Math.round(2 * width_left + capSpace * 5);
        h1 = Math.round(y);

        if (w1 > 1200) w1 = 1200;
        if (h1 > 1200) h1 = 1200;
        w1--;
        h1--;
        canvas.drawRect (0, 0, w1, h1, ps);
        return Bitmap.createBitmap(bitmap, 0, 0, w1, h1);
    }

    /**
     * Weighted mix of the new sample and the previous smoothed value; damping 1 would keep only
     * the new sample.
     */
    private double lowPass (double current, double last, double damping) {
             return current*damping + last*(1-damping);
    }

    /**
     * Returns objects worth observing at time ut: planets other than Earth that are at or brighter
     * than limitMag and at or above minAlt degrees, then user favourites at or above minAlt, with
     * meteor showers only while active. The list stays empty when the Sun is higher than maxAltSun
     * degrees.
     */
    synchronized List<CelestialObject> getFavList(double ut, double minAlt, double maxAltSun) {
        List<CelestialObject> fav = new ArrayList<>();
        // Sets the library's global time to ut, which the position lookups below read.
        util.InitUT(ut, true);
        // only while the sun is low enough
        if (getObjectHorizonCoordinates(sun).B <= 0.017453292519943295 * maxAltSun) {
            // planets above the minimum altitude
            for (int id = 0; id <= 7; id++) {
                if (id != 2) {
                    CelestialObject object = Finder.findObject(celestialObjects, util.getObjectName(id));
                    if (object != null && object.getVMag() <= limitMag
                            && getObjectHorizonCoordinates(object).B >= 0.017453292519943295 * minAlt) {
                        fav.add(object);
                    }
                }
            }
            // user favorites above the minimum altitude
            UserDatabaseHandler udb = new UserDatabaseHandler(context);
            Cursor cursor = udb.getFavorites();
            // The cursor is walked only when it has a first row and is closed afterwards, as is
            // the database handler.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CelestialObject object = Finder.findObject(celestialObjects,
                            cursor.getString(cursor.getColumnIndex("Key")).trim());
                    if (object != null && getObjectHorizonCoordinates(object).B >= 0.017453292519943295 * minAlt) {
                        if (object instanceof MeteorShower) {
                            if (((MeteorShower) object).isActive()) fav.add(object);
                        } else {
                            fav.add(object);
                        }
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
            udb.close();
        }
        return fav;
    }

    /**
     * Clamped magnitude limit; every setLimitMag call keeps it between MINLIMITMAG and
     * MAXLIMITMAG.
     */
    private double limitMag;

    /**
     * Order matters: settings and resource sizes first, then the static name and caption tables,
     * then the bodies and paths, then the star catalogue used to build constellation figures, and
     * finally setFieldOfView and setLimitMag, which build the real object list and call setUT.
     */
    public StarFinder(Context context) {
        this.context = context;

        UT = new JulianDay();           // UT as JD
        observer = new Observer();
        limitMag = MAXLIMITMAG;
        center = new Polar(0, 0, 1);
        whalf = width / 2;
        hhalf = height / 2;
        fsPos = new ArrayList<Hor>();
        bm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        c = new Canvas(bm);
        paint  = new Paint();

        showEcliptic = false;
        showEquator = false;
        showConstellations = true;
        showConstellationBoundaries = true;
        showMeteorShowers = true;
        showCenterCross = true;
        showCaptions = true;
        nightMode = false;
        useSpectralColor = true;
        azimuthMode = 0;
        showCaptionLimitMag = 4f;

        dimBelowHorizon = true;
        colorBrightSky = true;
        this.brightSkyBrightness = 128;
        this.belowHorizonOpacity = 64;

        dsoVisibilityMode = DSO_VISIBILITY_BINOCULARS;
        showAllMessierObjects = true;
        showMilkyway = true;
        showCenterCross = true;
        cnsNamesMode = CNS_NAMES_LONG;
        gridMode = GRIDMODE_HOR;

        Resources res = context.getResources();

        textSizeSmall = Math.round(res.getDimension(R.dimen.text_size_small));
        textSizeBig = Math.round(res.getDimension(R.dimen.text_size_big));
        textSizeChart = Math.round(res.getDimension(R.dimen.text_size_chart));
        textSizeCnsLong = Math.round(res.getDimension(R.dimen.text_size_cns_long));
        textSizeCnsShort = Math.round(res.getDimension(R.dimen.text_size_cns_short));
        arrowSize = Math.round(res.getDimension(R.dimen.arrow_size));
        capSpace = Math.round(res.getDimension(R.dimen.cap_space));
        minObjectSize = Math.round(res.getDimension(R.dimen.min_object_size));
        maxObjectSize = Math.round(res.getDimension(R.dimen.max_object_size));
        minSunSize = Math.round(res.getDimension(R.dimen.min_sun_size));
        minMoonSize = Math.round(res.getDimension(R.dimen.min_moon_size));
        minSizeMarkDouble = Math.round(res.getDimension(R.dimen.min_size_mark_double)); // mark double stars
        minSizeMarkVariable = Math.round(res.getDimension(R.dimen.min_size_mark_variable)); // mark variable stars

        // transparent panel
        panelColor = res.getColor(R.color.transparent_overlay);

        valueOf1dp = res.getDimension(R.dimen.valueOf1dp);

        horizonColor       = HORIZONCOLOR;
        equatorColor       = EQUATORCOLOR;
        eclipticColor      = ECLIPTICCOLOR;
        gridColor          = GRIDCOLOR;
        crossColor         = CROSSCOLOR;
        textColor          = TEXTCOLOR;
        cnsColor           = CNSCOLOR;
        cnsBoundariesColor = CNSBOUNDARIESCOLOR;
        cnsNameColor       = CNSNAMECOLOR;
        umbraColor         = UMBRACOLOR;

        // Writes into tables that are static in the library, so every instance and every later
        // lookup by id uses these localised names.
        util.ObjectNames[0]  = context.getString(R.string.name_mercury);
        util.ObjectNames[1]  = context.getString(R.string.name_venus);
        util.ObjectNames[2]  = context.getString(R.string.name_earth);
        util.ObjectNames[3]  = context.getString(R.string.name_mars);
        util.ObjectNames[4]  = context.getString(R.string.name_jupiter);
        util.ObjectNames[5]  = context.getString(R.string.name_saturn);
        util.ObjectNames[6]  = context.getString(R.string.name_uranus);
        util.ObjectNames[7]  = context.getString(R.string.name_neptune);
        util.ObjectNames[8]  = context.getString(R.string.name_pluto);
        util.ObjectNames[9]  = context.getString(R.string.name_sun);
        util.ObjectNames[10] = context.getString(R.string.name_moon);

        Formatting.init(context);
        PltData.init(context);

        // Caption indices are fixed: getLegend reads entries 0, 3 to 12, 23, 29 and 30 by number.
        CelestialObject.Captions[0]  = context.getString(R.string.type_fixed_star);
        CelestialObject.Captions[1]  = context.getString(R.string.type_double_star);
        CelestialObject.Captions[2]  = context.getString(R.string.type_multiple_star);
        CelestialObject.Captions[3]  = context.getString(R.string.type_planet);
        CelestialObject.Captions[4]  = context.getString(R.string.type_moon);
        CelestialObject.Captions[5]  = context.getString(R.string.type_sun);
        CelestialObject.Captions[6]  = context.getString(R.string.type_opncl);
        CelestialObject.Captions[7]  = context.getString(R.string.type_opnnb);
        CelestialObject.Captions[8]  = context.getString(R.string.type_glocl);
        CelestialObject.Captions[9]  = context.getString(R.string.type_plnnb);
        CelestialObject.Captions[10] = context.getString(R.string.type_brtnb);
        CelestialObject.Captions[11] = context.getString(R.string.type_drknb);
        CelestialObject.Captions[12] = context.getString(R.string.type_galxy);
        CelestialObject.Captions[13] = context.getString(R.string.type_snrem);
        CelestialObject.Captions[14] = context.getString(R.string.unit_AU);
        CelestialObject.Captions[15] = context.getString(R.string.unit_ly);
        CelestialObject.Captions[16] = context.getString(R.string.unit_km);
        CelestialObject.Captions[17] = context.getString(R.string.qty_azimuth_tiny);
        CelestialObject.Captions[18] = context.getString(R.string.qty_altitude_tiny);
        CelestialObject.Captions[19] = context.getString(R.string.qty_magnitude_tiny);
        CelestialObject.Captions[20] = context.getString(R.string.qty_apparent_size_tiny);
        CelestialObject.Captions[21] = context.getString(R.string.qty_phase_tiny);
        CelestialObject.Captions[22] = context.getString(R.string.variable_short);
        CelestialObject.Captions[23] = context.getString(R.string.type_ms);
        CelestialObject.Captions[24] = context.getString(R.string.type_dwarf_planet);
        CelestialObject.Captions[25] = context.getString(R.string.type_minor_planet);
        CelestialObject.Captions[26] = context.getString(R.string.type_comet);
        CelestialObject.Captions[27] = context.getString(R.string.type_satellite);
        CelestialObject.Captions[28] = context.getString(R.string.type_spacecraft);
        CelestialObject.Captions[29] = context.getString(R.string.type_double_or_multiple_star);
        CelestialObject.Captions[30] = context.getString(R.string.type_variable_star);

        JupiterSatellites.satNames[0] = context.getString(R.string.name_io);
        JupiterSatellites.satNames[1] = context.getString(R.string.name_europa);
        JupiterSatellites.satNames[2] = context.getString(R.string.name_ganymede);
        JupiterSatellites.satNames[3] = context.getString(R.string.name_callisto);
        SaturnSatellites.satNames[0] = context.getString(R.string.name_mimas);
        SaturnSatellites.satNames[1] = context.getString(R.string.name_enceladus);
        SaturnSatellites.satNames[2] = context.getString(R.string.name_tethys);
        SaturnSatellites.satNames[3] = context.getString(R.string.name_dione);
        SaturnSatellites.satNames[4] = context.getString(R.string.name_rhea);
        SaturnSatellites.satNames[5] = context.getString(R.string.name_titan);
        SaturnSatellites.satNames[6] = context.getString(R.string.name_hyperion);
        SaturnSatellites.satNames[7] = context.getString(R.string.name_iapetus);

        caption_ra = context.getString(R.string.qty_right_ascension_tiny);
        caption_dec = context.getString(R.string.qty_right_ascension_tiny);
        caption_az = context.getString(R.string.qty_azimuth_tiny);
        caption_alt = context.getString(R.string.qty_altitude_tiny);
        caption_r = context.getString(R.string.qty_distance_tiny);
        unit_km = context.getString(R.string.unit_km);
        unit_AU = context.getString(R.string.unit_AU);


        sun = new Sun();
        moon = new Moon();

        mercury = new Planet(0, LscUtils.hEclListener);
        venus   = new Planet(1, LscUtils.hEclListener);
        mars    = new Planet(3, LscUtils.hEclListener);
        jupiter = new Planet(4, LscUtils.hEclListener);
        saturn  = new Planet(5, LscUtils.hEclListener);
        uranus  = new Planet(6, LscUtils.hEclListener);
        neptune = new Planet(7, LscUtils.hEclListener);

        // no paths for the Earth and Pluto
        paths = new ArrayList<>();
        // Slots 2 and 8 stay null so index and id match for every object with a track.
        for (int i = 0; i <= 10; i++) {
            if ((i == 2) || (i == 8)) {
                paths.add(null);
            } else {
                paths.add(new ObjectPath(i));
            }
        }

        coalsack = new Coalsack();
        lmc = new LMC();
        smc = new SMC();
        milkyway = new MilkyWay();

        // load stars from database star catalogs
        celestialObjects = new DatabaseHandler(context).getFixedStarList("select * from lsc_fs where HR > 0 order by HR");

        // map HR numbers to J2000 positions for drawing constellations
        List<CnsRefPos> HRPos = new ArrayList<CnsRefPos>();
        // One slot per HR number from 0 to 9110, so a star's HR indexes its J2000 position
        // directly.
        for (int i = 0; i <= 9110; i++)  HRPos.add(null);
        for (int i = 0; i < celestialObjects.size(); i++) {
            FixedStar f =(FixedStar) celestialObjects.get(i);
            HRPos.set(f.HR, new CnsRefPos(f.RA2000, f.DEC2000));
        }

        // create chart constellations
        Constellations.Init(context, HRPos);

        // Sets limitAngSep for the starting bitmap before setLimitMag replaces the catalogue list
        // with the full chart list and computes positions.
        setFieldOfView(fieldOfView);
        setLimitMag(limitMag);
    }

}
