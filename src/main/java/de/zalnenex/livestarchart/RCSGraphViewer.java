package de.zalnenex.livestarchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import astronomy.Angle;
import astronomy.DeltaT;
import astronomy.Ecl;
import astronomy.Equ;
import astronomy.Hor;
import astronomy.JulianDay;
import astronomy.Observer;
import astronomy.PltElements;
import astronomy.RCS;
import astronomy.Rect;
import astronomy.util;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Layout fields start from the Chart sizes known at construction; InitChartBitmap recalculates the
 * margins and heights once the real bitmap size is known.
 */
public class RCSGraphViewer extends Chart {
    private int topMargin = textSizeSmall * 2 + 12;             /** top margin of chart */
    private int bottomMargin = textSizeSmall * 2 + 9;           /** bottom margin of chart */
    /**
     * One pixel is 1/1920 of a day, i.e. 45 seconds; a 1080 px wide chart spans 0.5625 days, or
     * 13.5 hours.
     */
    private int pixelsPerDay = 1920;                            /** number of horizontal pixels for a full day */
    private float daysPerPixel = 1f / pixelsPerDay;             /** fraction of a day corresponding to one pixel */
    private int rsEntryHeight = 3 * textSizeSmall;              /** vertical spacing between entries, default=3*textSizeSmall */
    private int rsChartHeight = 7 * rsEntryHeight;              /** height of the rise/set section */
    private int altChartHeight = height - topMargin - bottomMargin - rsChartHeight;
    private boolean hasAltChart = false, hasUranus = false;
    private double UT0 = 2451545.0;                             /** universal time of the x=0 left border of the chart */
    private double UTcenter = 2451545.0;                        /** universal time of x=width/2 center of the chart */
    private Observer observer = new Observer();
    private RCS rcs = new RCS(observer);
    private int []cache;
    private double UTcache = 0;

    /**
     * constructor
     * @param ctx Application context
     */
    public RCSGraphViewer(Context ctx) {
        super(ctx);

    }

    /**
     * Set observer data for rise and set calculations
     * @param obs observer data
     */
    @Override
    public void setObserver(Observer obs) {
        observer = obs;
        rcs.setObserver(obs);
    }

    /**
     * Gets universal time of leftmost position
     * @return Universal time
     */
    public double getUT0() {
        return UT0;
    }

    /**
     * Sets universal time of leftmost position and recalculates the altitude cache if needed
     * @param UT Universal time
     */
    public void setUT0(double UT) {
        UT0 = UT;
        // The center is half the width after UT0: with width 1080 it lies 540/1920 = 0.28125 days
        // (6.75 h) after UT0.
        UTcenter = UT0 + daysPerPixel * (float)width / 2f;
        // The altitude cache covers two days starting at UTcache; it is refilled from the new UT0
        // only when UT0 leaves that window, so scrolling within it reuses the stored values.
        if ((UT0 < UTcache) || (UT0 >= (UTcache + 2d))) {
            calcCache(UT0);
        }
    }

    /**
     * Gets universal time of the middle of the diagram
     * @return Universal time
     */
    public double getUTcenter() {
        return UTcenter;
    }

    /**
     * Set center universal time of the diagram
     * @param UT Universal time
     */
    public void setUTcenter(double UT) {
        UTcenter = UT;
        // setUT0 recalculates UTcenter from UT0, so both fields stay consistent.
        setUT0(UTcenter - daysPerPixel * width / 2d);
    }

    /**
     * Prepares diagram for drawing
     * @param width horizontal size
     * @param height vertical size
     */
    @Override
    public void InitChartBitmap(int width, int height) {
        super.InitChartBitmap(width, height);
        topMargin = 4 * capSpace + 3 * textSizeSmall;
        bottomMargin = 3 * capSpace + 2 * textSizeSmall;
        rsEntryHeight = 3 * textSizeSmall;
        rsChartHeight = 7 * rsEntryHeight + textSizeSmall;
        altChartHeight = height - topMargin - bottomMargin - rsChartHeight;
        // If seven rise/set rows leave no room for the altitude section, the Uranus row is dropped
        // and getChart skips drawing it.
        if (altChartHeight < 0) {
            rsChartHeight = 6 * rsEntryHeight + textSizeSmall;
            altChartHeight = height - topMargin - bottomMargin - rsChartHeight;
            hasUranus = false;
        } else
            hasUranus = true;
        // The altitude graph is shown only when it gets at least a third of the total height.
        hasAltChart = (altChartHeight >= 0.33 * (double)height);
     }

    /**
     * Convert Julian day to horizontal screen position
     * @param UT universal time
     * @return horizontal screen position
     */
    private float getX(double UT) {
        // The difference is taken in double before the float cast, because a Julian day near 2.45
        // million has too few significant digits left as a float for pixel resolution.
        return ((float)(UT - UT0))*pixelsPerDay;
    }

    /**
     * Convert X position on the touch screen to Julian day within the chart
     * @param x horizontal position on the screen
     * @return universal time
     */
    private double getUT(float x) {
        return UT0 + daysPerPixel*x;
    }

    /**
     * Linear interpolation between a and b values
     * @param a starting value
     * @param b end value
     * @param f fractional distance between a and b, typical range: 0..1
     * @return interpolated value
     */
    private float interpolate(float a, float b, float f) {
        return(a + f * (b-a));
    }

    /**
     * Finds last rise prior to a given UT
     * @param ID object ID
     * @param UT given universal time
     * @param maxtry maximum number of trials in days
     * @return Returns universal time of last rise; if none is found, 1 if the object is above the horizon, otherwise -1
     */
    private double lastRise(int ID, double UT, int maxtry) {
        // Steps back one whole day per trial and stops at the first day whose rise is at or before
        // UT. The sentinels 1 and -1 returned on failure can never be confused with a real Julian
        // day.
        int count = 0;
        double jd = UT, rval = -1d;
        rcs.setID(ID);
        do {
            jd -= 1.0d;
            rcs.CalculateRiseSetOnly(jd);
            count++;
        } while (((rcs.getrCount() == 0) || (rcs.getJDR().getJD() > UT)) && (count < maxtry));
        if ((rcs.getrCount() == 0) || (rcs.getJDR().getJD() > UT)) {
            Hor horRaw = rcs.getHor(UT);

            if (horRaw.B > 0.0d)
                rval = 1d;
            else
                rval = -1d;
        } else
            rval = rcs.getJDR().getJD();
        return rval;
    }

    /**
     * Finds next set after a given UT
     * @param ID object ID
     * @param UT given universal time
     * @param maxtry maximum number of trials in days
     * @return Returns universal time of next set; if none is found, 1 if the object is above the horizon, otherwise -1
     */
    private double nextSet(int ID, double UT, int maxtry) {
        // Searches forward from the day of UT, one day per trial; on failure it returns the
        // sentinel 1 or -1 like lastRise.
        int count = 0;
        double jd = UT, rval = 1d;
        rcs.setID(ID);
        do {
            rcs.CalculateRiseSetOnly(jd);
            jd += 1.0d;
            count++;
        } while (((rcs.getsCount() == 0) || (rcs.getJDS().getJD() < UT)) && (count < maxtry));
        if ((rcs.getsCount() == 0) || (rcs.getJDS().getJD() < UT)) {
            Hor horRaw = rcs.getHor(UT);

            if (horRaw.B > 0.0d)
                rval = 1d;
            else
                rval = -1d;
        } else
            rval = rcs.getJDS().getJD();
        return rval;
    }

    /**
     * Finds next rise after a given UT
     * @param ID object ID
     * @param UT given universal time
     * @param maxtry maximum number of trials in days
     * @return Returns universal time of next rise; if none is found, 1 if the object is above the horizon, otherwise -1
     */
    private double nextRise(int ID, double UT, int maxtry) {
        int count = 0;
        double jd = UT, rval = 1d;
        rcs.setID(ID);
        do {
            rcs.CalculateRiseSetOnly(jd);
            jd += 1.0d;
            count++;
        } while (((rcs.getrCount() == 0) || (rcs.getJDR().getJD() < UT)) && (count < maxtry));
        if ((rcs.getrCount() == 0) || (rcs.getJDR().getJD() < UT)) {
            Hor horRaw = rcs.getHor(UT);

            if (horRaw.B > 0.0d)
                rval = 1d;
            else
                rval = -1d;
        } else
            rval = rcs.getJDR().getJD();
        return rval;
    }

    /**
     * Calculate altitude of the Sun at a given UT
     * @param UT Universal time
     * @return Altitude of the Sun
     */
    private double calcSunAlt(double UT) {
        double SID, TD;
        double Ha;
        Equ sunPos;

        TD = DeltaT.UTToTD(UT);
        sunPos = util.SunPos(TD).toEqu();
        double sin_DEC, cos_DEC, cos_Ha;
        sin_DEC = Math.sin(sunPos.B);
        cos_DEC = Math.cos(sunPos.B);
        SID = util.GMST(UT);
        double lon = observer.getGeoLongitude();
        double s;
        // Longitude is subtracted from sidereal time, so getGeoLongitude must count positive
        // toward the west for this hour angle.
        Ha = (SID - lon - sunPos.L);
        cos_Ha = Math.cos(Ha);
        s = observer.getSinLat() * sin_DEC + observer.getCosLat() * cos_DEC * cos_Ha;
        double Alt = Math.asin(s);
        Alt = util.RefractionAfT(Alt);
        // Refraction is applied in radians before the conversion, so the result is the apparent
        // altitude in degrees.
        return Alt * (180.0 / Math.PI);
    }

    /**
     * Calculate cached altitudes that are used to draw color gradients
     * @param UT UT0 universal time at the beginning of the chart
     */
    private void calcCache(double UT) {
        // Fills 2 * 1920 = 3840 samples, 45 s apart, starting exactly at UT.
        UTcache = UT;
        cache = new int[pixelsPerDay * 2];
        for (int i = 0; i < cache.length; i++) {
            double dV = i*daysPerPixel + UT;
            double dAlt = calcSunAlt(dV);
            // Stored in hundredths of a degree as int, e.g. -12.344 degrees becomes -1234.
            cache[i] = (int)Math.round(100 * dAlt);
        }
    }


    /**
     * Calculate altitude of the sun at date utc
     * @param UT universal time
     * @return altitude of the Sun in degrees
     */
    private double getSunAlt(double UT) {
        // Outside the two cached days the altitude is computed directly. Inside, the index
        // truncates, so the sample used is up to 45 s earlier than UT.
        double UTDelta = UT - UTcache;
        if ((UTDelta >= 0) && (UTDelta < 2)) {
            return (0.01 * cache[(int) (pixelsPerDay * UTDelta)]);
        } else
            return (calcSunAlt(UT));
    }

    /**
     * Draw a single horizontal bar that indicates the visibility of an object.
     * @param ID object ID number
     * @param y vertical position of the bar
     */
    private void drawObjectRS(int ID, int y) {
        JulianDay jd = new JulianDay(observer.getTimeZone() );
        String label;
        double a, s;
        label = util.getObjectName(ID);
        boolean end;
        end = false;
        // The search starts before the left border, so a bar that is already running at UT0 starts
        // off-screen.
        a = lastRise(ID, UT0, 2);
        paint.setStyle(Paint.Style.FILL_AND_STROKE );
        for (int i = 0; i < 2; i++)  {
            // Sentinel -1: no rise found and below the horizon, so this pass draws nothing and the
            // next rise is searched from UT0.
            if (a < 0) { //no rise found
                a = UT0;
                s = UT0;
            } else {
                // With negatives excluded, a value below 2 is only the sentinel 1 (above the
                // horizon throughout). The bar then starts 1.5 days before UT0, off the left edge.
                if (a < 2)
                    a = UT0 - 1.5d;
                s = nextSet(ID, a, 3);
                // If no set is found the bar runs 1.5 days past UT0, beyond the right edge, and no
                // second bar is searched.
                if ((s >= 0) && (s < 2)) {
                    s = UT0 + 1.5d;
                    end = true;
                }
                // draw horizontally line part
                float fx0 = getX(a);
                float fx1 = getX(s);
                paint.setStrokeWidth(1.5f * textSizeSmall / 2.0f );
                paint.setColor(Color.argb(144, 160, 128 ,0));
                c.drawLine(fx0, y, fx1, y, paint);
                paint.setStrokeWidth(0.0f );
                // draw vertical lines
                c.drawLine(fx0, y, fx0, y + textSizeSmall, paint);
                c.drawLine(fx1, y, fx1, y + textSizeSmall, paint);

                paint.setColor(Color.argb(255, 160, 128 ,0));
                // draw object names and HH:MM
                paint.setTextAlign(Paint.Align.RIGHT);
                // For the Moon each end is labelled with its illumination at that moment, as a
                // percentage of the fraction arg[1].
                if (ID == 10) {
                    double []arg =util.MoonIllumination(a);
                    label = String.format(Locale.US, "%s (%3.1f%%)",util.getObjectName(ID) ,100.0 * arg[1]);
                }
                c.drawText(label, fx0 - capSpace, y + textSizeSmall / 2, paint);
                paint.setTextAlign(Paint.Align.LEFT);
                if (ID == 10) {
                    double []arg =util.MoonIllumination(s);
                    label = String.format(Locale.US, "%s (%3.1f%%)",util.getObjectName(ID) ,100.0 * arg[1]);
                }
                c.drawText(label, fx1 + capSpace, y + textSizeSmall / 2, paint);
                jd.setJD(a);
                c.drawText(jd.getAsTimeStr(false, true), fx0 + capSpace, y + textSizeSmall + capSpace, paint);
                jd.setJD(s);
                paint.setTextAlign(Paint.Align.RIGHT);
                c.drawText(jd.getAsTimeStr(false, true), fx1 - capSpace, y + textSizeSmall + capSpace, paint);
            }
            if (end) {
                break;
            }
            // At most two bars per object: the current or previous rise, then the next rise after
            // its set.
            a = nextRise(ID, s, 2);
        }
    }

    /**
     * Transforms altitude to vertical position on the screen
     * @param alt altitude in degrees
     * @param axis_min minimum altitude in degrees
     * @param axis_max maximum altitude in degrees
     * @return vertical position on the screen
     */
    private float getYAlt(double alt, double axis_min, double axis_max) {
        // Maps axis_min to the bottom edge of the altitude section and axis_max to its top; with a
        // symmetric axis, 0 degrees falls in the middle.
        return (float)(height - bottomMargin - altChartHeight * (alt - axis_min) / (axis_max - axis_min));
    }

    /**
     * returns Azimuth of the Sun at a given UT (used for computing azimuths of sun rise atd set)
     * @param UT Universal Time
     * @return Azimuth of Sun at UT
     */
    private double getSunAz(double UT) {
         Hor horRaw;
         rcs.setID(9);
         horRaw = rcs.getHor(UT);
         // Normalized to 0..360 degrees for the sunrise and sunset captions.
         double D = Angle.NormDegPos(horRaw.L * (180.0 / Math.PI));
         return D;
    }

    /**
     * draws a vertical line with caption at the bottom and at the top
     * @param UT horizontal position in UT
     * @param caption Caption text
     * @param clr Color
     * @param top draw time labels
     * @param right if true, adjust label to right. if false, adjust label left
     */
    private void drawEvent(double UT, String caption, int clr, boolean top, boolean right) {
        float fx = getX(UT);
        JulianDay jd = new JulianDay(observer.getTimeZone());
        jd.setJD(UT);
        if ((fx >= 0) && (fx <= width)) {
            paint.setColor(clr);
            paint.setStrokeWidth(3.0f);
            c.drawLine(fx, topMargin, fx, height - bottomMargin, paint);
            paint.setStrokeWidth(0f);
            if (top) {
                if (right) {
                    paint.setTextAlign(Paint.Align.RIGHT);
                    c.drawText(jd.getAsTimeStr(false, true), fx - capSpace, (float) height - bottomMargin - capSpace,
                            paint);
                    c.drawText(jd.getAsTimeStr(false, true), fx - capSpace, (float) topMargin + capSpace + textSizeSmall,
                            paint);
                } else {
                    paint.setTextAlign(Paint.Align.LEFT);
                    c.drawText(jd.getAsTimeStr(false, true), fx + capSpace, (float) height - bottomMargin - capSpace,
                            paint);
                    c.drawText(jd.getAsTimeStr(false, true), fx + capSpace, (float) topMargin + capSpace + textSizeSmall,
                            paint);
                }
            }
            paint.setTextAlign(Paint.Align.CENTER);
            if (right)
                fx += (float)textSizeSmall;
            else
                fx -= (float)capSpace;
            // The caption is rotated about its center, so it is shifted up by half its text width
            // to end capSpace above the bottom margin.
            float fy = height - (float)bottomMargin - (float)capSpace - (paint.measureText(caption) / 2f);
            c.save();
            c.rotate(-90, fx, fy);
            c.drawText(caption, fx, fy, paint);
            c.restore();
            fy = topMargin + capSpace + (paint.measureText(caption)/2f);
            c.save();
            c.rotate(-90, fx, fy);
            c.drawText(caption, fx, fy, paint);
            c.restore();
        }
    }

    /**
     * Generates diagram using given UT as center
     * @return Bitmap
     */
    @Override
    public Bitmap getChart() {
        int i;
        double a;
        int clrNight = Color.argb(255, 0, 0, 48);
        int clrDay = Color.argb(255, 255, 255, 255);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL_AND_STROKE );
        c.drawRect(0, 0, width, height, paint);

        paint.setTextSize(textSizeSmall);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // The place name is shown unless it is "n/a" or empty; otherwise latitude and longitude
        // are shown.
        if (!observer.getPlace().equals("n/a") && !observer.getPlace().equals(""))
            c.drawText(getStringCut(observer.getPlace(), width / 3, paint), width - capSpace, textSizeSmall + capSpace, paint);
        else
            c.drawText(observer.getLatLonStr(Locale.US, false), width - capSpace, textSizeSmall + capSpace, paint);

        // draw background color gradient for sun in DT
        util.InitUT(UT0, false);

        int clr;
        for (int x = 0; x < width; x++) {
            double UT = getUT((float)x);
            a = getSunAlt(UT);
            // no color for these altitudes, only black
            if (a < -18)
                clr = clrNight;
            else if (a > 0)
                clr = clrDay;
            else {
                // Between 0 and -18 degrees the color is blended: at -9 degrees f = 0.5 and the
                // color is (127, 127, 151). At -18 degrees it equals clrNight, so there is no step
                // at that boundary.
                float f = 1f + ((float)a)/18f;
                clr = Color.argb(255, (int)interpolate(0.0f, 255f, f),
                        (int)interpolate(0.0f, 255f, f), (int)interpolate(48f, 255f, f));
            }
            paint.setColor(clr);
            c.drawLine(x, topMargin, x, height - bottomMargin, paint);
        }

        /* draw date and time zone below/above the hour labels at 0h and 12h */
        JulianDay jd = new JulianDay(observer.getTimeZone());
        jd.setJD(UT0);

        // reset to midnight of the first day
        jd.set(Calendar.HOUR_OF_DAY, 0);
        jd.set(Calendar.MINUTE, 0);
        jd.set(Calendar.SECOND, 0);
        jd.set(Calendar.MILLISECOND, 0);
        double UT = jd.getJD();

        // draw full hours across the chart
        float fx;
        paint.setTextAlign(Paint.Align.LEFT);
        do {
            fx = getX(UT);
            if ((fx>= 0) && (fx <= width)) {
                paint.setColor(Color.GRAY);
                c.drawLine(fx, topMargin, fx, height - bottomMargin, paint);
                // One extra second keeps the hour read back from landing just before the full
                // hour.
                jd.setJD(UT + util.SECOND);
                int hour = jd.get(Calendar.HOUR_OF_DAY );
                paint.setColor(Color.WHITE);
                // The hour labels are placed at 3 text rows and the date labels at 2, both inside
                // topMargin (4 * capSpace + 3 * textSizeSmall).
                c.drawText(String.format(Locale.US, "%dh", hour), fx, (capSpace + textSizeSmall) * 3, paint);
                c.drawText(String.format(Locale.US, "%dh", hour), fx, (float) height - capSpace * 2 - textSizeSmall, paint);
                if ((hour == 0) || (hour == 12)) {
                    String str;
                    str = jd.getAsDateStr() + " " + jd.getTimeZone().getDisplayName(jd.getTimeZone().inDaylightTime(jd.getTime()),
                            TimeZone.SHORT, Locale.US);
                    c.drawText(str, fx, (capSpace + textSizeSmall) * 2, paint);
                    c.drawText(str, fx, (float) height - capSpace, paint);
                }
            }
            UT += util.HOUR;
        } while (fx < width);

        paint.setColor(Color.GRAY);

        c.drawLine(0, topMargin, width, topMargin, paint);
        c.drawLine(0, height - bottomMargin, width, height - bottomMargin, paint);
        // The shared rcs instance is set to the Sun here. The culmination time must be read before
        // drawObjectRS changes its ID, and the twilight search below relies on the Sun ID still
        // being set.
        rcs.setID(9);
        rcs.Calculate(UT0);
        double culminationTime = rcs.getJDC().getJD();

        if (rcs.getrCount() > 0) {
            String str;
            str = String.format(Locale.US, "%s (%3.1f\u00b0)", context.getString(R.string.sunrise),
                    getSunAz(rcs.getJDR().getJD()));
            drawEvent(rcs.getJDR().getJD(), str, Color.rgb(0, 128, 0), true, false);
        }

        if (rcs.getsCount() > 0) {
            String str;
            str = String.format(Locale.US, "%s (%3.1f\u00b0)", context.getString(R.string.sunset),
                    getSunAz(rcs.getJDS().getJD()));
            drawEvent(rcs.getJDS().getJD(), str, Color.rgb(0, 128, 0), true,  true);
        }
        // draw twilights
        for (int alt = -6; alt >= -18; alt = alt - 6) {
            // Altitudes of -6, -12 and -18 degrees are converted to radians. Results of 1 or less
            // mean no crossing, so no line is drawn.
            double []twight = rcs.objectAtAltitude(UT0, alt * (Math.PI / 180.0));
            for (i = 0; i <= 1; i++)
                if (twight[i] > 1.0) {
                    String caption = "";
                    if (alt == -6)
                        caption = context.getString(R.string.civil_twilight);
                    if (alt == -12)
                        caption = context.getString(R.string.nautical_twilight);
                    if (alt == -18)
                        caption = context.getString(R.string.astronomical_twilight);
                    // Entry 1 is labelled on the right side of its line, like the sunset.
                    drawEvent(twight[i], caption, Color.rgb(0, 128, 0), false, i == 1);
                }
        }
        // draw current UT if it is in drawed range
        jd.Now();
        fx = getX(jd.getJD());
        if ((fx >= 0) && (fx <= width)) {
            paint.setColor(Color.rgb(240, 0, 0));
            paint.setStrokeWidth(3.0f);
            c.drawLine(fx, topMargin, fx, height - bottomMargin, paint);
        }
        paint.setStrokeWidth(0f);
        // Uses the same row spacing as rsEntryHeight, so the rows line up with the layout set up
        // in InitChartBitmap.
        float fVerticalSpacing = 3.0f * textSizeSmall;
        float fY = topMargin + 1.5f * textSizeSmall;
        drawObjectRS(0, (int)fY); fY += fVerticalSpacing; // Mercury
        drawObjectRS(1, (int)fY); fY += fVerticalSpacing; // Venus
        drawObjectRS(3, (int)fY); fY += fVerticalSpacing; // Mars
        drawObjectRS(4, (int)fY); fY += fVerticalSpacing; // Jupiter
        drawObjectRS(5, (int)fY); fY += fVerticalSpacing; // Saturn
        if (hasUranus) {
            drawObjectRS(6, (int)fY); fY += fVerticalSpacing; // Uranus
        }
        drawObjectRS(10, (int)fY); // Moon
        // draw alt graph
        double dSunAlt, dYAlt;
        double dAxisMin = 0d;
        double dAxisMax = 0d;
        float dY = 0f;
        if (hasAltChart) {
            // axis range from the highest possible altitude of the sun at this latitude
            dAxisMax =(Math.PI/2-Math.abs(observer.getGeoLatitude())+util.eps)*(180/Math.PI) + 6;
            // The axis is clamped at 90 degrees, which applies at low latitudes where the Sun can
            // pass close to the zenith.
            if (dAxisMax > 90)
                dAxisMax = 90;
            dAxisMin = -dAxisMax;
            // horizontal grid lines with altitude labels
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(0);
            for (int Alt = -90; Alt <= 90; Alt += 15)
                if ((Alt >= dAxisMin) && (Alt <= dAxisMax)) {
                    dY = getYAlt(Alt, dAxisMin, dAxisMax);
                    // Grid lines are inset by the width of "-000" so that the degree labels fit at
                    // both ends.
                    fx = paint.measureText("-000");
                    c.drawLine(fx, dY, width - fx, dY, paint);
                    String str = String.format(Locale.US, "%d\u00b0", Alt);
                    paint.setTextAlign(Paint.Align.LEFT );
                    c.drawText(str, 0f, capSpace + dY, paint);
                    paint.setTextAlign(Paint.Align.RIGHT );
                    c.drawText(str, (float)width, capSpace + dY, paint);
                }

            // draw labels
            paint.setTextAlign(Paint.Align.LEFT );
            paint.setStrokeWidth(4f);
            c.drawLine(0f, (float)(topMargin + rsChartHeight), width, (float)(topMargin + rsChartHeight), paint);
            paint.setStrokeWidth(0f );
            c.drawText("Altitude of sun", (float) (paint.measureText("0000")),
                    topMargin+ rsChartHeight + textSizeSmall + capSpace, paint);
            // draw sun altitude curve

            paint.setColor(Color.YELLOW);
            paint.setStrokeWidth(3f);
            // The curve is sampled every 4 px and joined with straight segments.
            for (i = 0; i < width; i = i + 4) {
                a = getSunAlt(getUT(i));
                dSunAlt = a;
                if (i == 0) {
                    dY = getYAlt(dSunAlt, dAxisMin, dAxisMax);
                } else { // (i > 0)
                    float fY1 = getYAlt(dSunAlt, dAxisMin, dAxisMax);
                    c.drawLine(i - 4, dY, i, fY1, paint);
                    dY = fY1;
                }
            }
            // draw reference to culmination
            fx = getX(culminationTime);
            dYAlt = getSunAlt(culminationTime);
            if ((fx >= 0) && (fx <= width)) { // culmination is within the chart
                paint.setColor(Color.rgb(0, 128, 0));
                paint.setStrokeWidth(3.0f);
                c.drawLine(fx, getYAlt(dYAlt, dAxisMin, dAxisMax) - capSpace, fx, (float)height-bottomMargin, paint);
                paint.setStrokeWidth(0f);
                paint.setTextAlign(Paint.Align.CENTER);
                String str = String.format(Locale.US, "%3.1f\u00b0", dYAlt);
                c.drawText(str, fx, getYAlt(dYAlt, dAxisMin, dAxisMax) - capSpace * 2, paint);
                paint.setTextAlign(Paint.Align.LEFT );
                jd.setJD(culminationTime);
                c.drawText(jd.getAsTimeStr(false, true), fx + capSpace, (float)height - bottomMargin - capSpace, paint);
                String str2;
                str2 = context.getString(R.string.culmination);
                paint.setTextAlign(Paint.Align.CENTER);
                fx = fx - (float)capSpace;
                fY = height - (float)bottomMargin - (float)capSpace - (paint.measureText(str2) / 2f);
                c.save();
                c.rotate(-90, fx, fY);
                c.drawText(str2, fx, fY, paint);
                c.restore();
            }
        }
        a = getSunAlt(UTcenter);
        // A darker red is used while the Sun is above -6 degrees, where the background is light.
        if (a > -6)
            paint.setColor(Color.rgb(160, 0, 0));
        else
            paint.setColor(Color.rgb(255, 96, 96));
        paint.setStrokeWidth(0f );
        paint.setTextAlign(Paint.Align.RIGHT);
        fx = getX(UTcenter);
        fY = topMargin + 1.5f * textSizeSmall - capSpace / 2;
        c.drawLine(fx, topMargin, fx, height - bottomMargin, paint);
        // The IDs and their order must match the drawObjectRS rows above, because fY advances by
        // one row for each ID drawn.
        for (int m = 0; m <= 10; m++) { //draw altitudes of objects at center time
            int numLoop = m;
            if ((numLoop == 0) || (numLoop == 1) || (numLoop == 3) ||
                    (numLoop == 4) || (numLoop == 5) || ((numLoop == 6) && hasUranus) ||
                    (numLoop == 10)) {
                Hor horRaw = getHor(m, UTcenter).CorrectedForRefraction(observer);
                if (horRaw.B > 0.0) {
                    String str = String.format(Locale.US, "%.1f\u00b0", horRaw.B * (180.0 / Math.PI));
                    c.drawText(str, fx - capSpace / 2, fY - textSizeChart / 2, paint);
                }
                fY += fVerticalSpacing;
            }
        }
        if (hasAltChart) {
            // label sun altitude at center time
            dY = getYAlt(a, dAxisMin, dAxisMax);
            String str = String.format(Locale.US, "%.1f\u00b0", a);
            c.drawText(str, fx - capSpace / 2, dY, paint);
        }
        return bm;
    }

    private Hor getHor(int ID, double UT) {
        Ecl posEcl;
        Rect posRect;
        Rect epos;
        Hor posHor = null;

        posEcl = new Ecl();
        // InitUT must come first: the positions below read util.TD0 for this UT.
        util.InitUT(UT, false);

        if ((ID >= 0) && (ID <= 7)) {
            posRect = util.PosFromElements(PltElements.getPltElements(ID, util.TD0));
            epos = util.PosFromElements(PltElements.getPltElements(2, util.TD0));
            // Subtracting body 2's position moves the origin to it before the conversion to the
            // observer's horizon.
            Rect pos = posRect.Sub(epos);
            posEcl = new Ecl(pos);
            posHor = posEcl.toHor(observer);
        } else if (ID == 9) {
            posEcl = util.SunPos(util.TD0);
            posHor = posEcl.toHor(observer);
        } else if (ID == 10) {
            posEcl = util.MoonPos(util.TD0);
            posHor = posEcl.toHor(observer);
        }
        // Returns null for IDs other than 0 to 7, 9 and 10.
        return posHor;
    }

}
