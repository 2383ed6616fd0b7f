/*
 * Plots where the sun stands in the sky at one fixed clock time on each day of a year, drawn onto
 * the inherited bitmap through an azimuthal projection around a chosen centre. Calculate samples
 * 366 consecutive days into items, records each day's DST offset and re-centres the view. getChart
 * reruns Calculate when a setter has raised NeedRecalculation. It then draws the grid, equator,
 * horizon, compass names, the daily points, month markers, today's sun and the clock. The
 * projection methods share center with its cached sine and cosine of altitude. The jd field is
 * reused as scratch by Calculate, the date helper and getChart.
 */
package de.zalnenex.livestarchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

import astronomy.Angle;
import astronomy.Equ;
import astronomy.Hor;
import astronomy.JulianDay;
import astronomy.Polar;
import astronomy.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

//****************************************************************************
public class AnalemmaRS extends Chart 
{
  //****************************************************************************
  class Item 
  {
    /**
     * One daily sample: its Julian day, the sun's horizontal position, and the DST offset in
     * effect, which getChart uses to colour the point.
     */
    public Item(double jd, Hor horz, long dstoffs)
    {
      this.jd = jd;
      this.hor = horz;
      this.dstOffset = dstoffs;
    }

    double jd;
    Hor hor;
    long dstOffset;
  };

  // Polar coordinates of center
  private Polar center;
  /**
   * Sine and cosine of the centre's altitude, cached by setCenterRad for the projection; they must
   * change together with center.
   */
  private double sinAltC;
  private double cosAltC;
  /**
   * Calculate resets this to 0 and then keeps the last non-zero DST offset it meets during the
   * year.
   */
  private long dstOffset;

  /**
   * Clamps to 25..90; for example 100 becomes 90 and 10 becomes 25. No recalculation is flagged
   * because the value only changes the drawing scale.
   */
  public void setFieldOfView(int f) 
  {
    FieldOfView = f;

    if (FieldOfView < FIELD_OF_VIEW_MIN) FieldOfView = FIELD_OF_VIEW_MIN;
    if (FieldOfView > FIELD_OF_VIEW_MAX) FieldOfView = FIELD_OF_VIEW_MAX;
  }

  //****************************************************************************
  public void setCenterRad(double Azimuth, double Altitude) 
  {
    // L holds azimuth and B holds altitude, both in radians, on a unit sphere (R = 1).
    this.center.setLBRRad(Azimuth, Altitude, 1.0d);
    this.sinAltC = Math.sin(Altitude);
    this.cosAltC = Math.cos(Altitude);
  }

  //****************************************************************************
  public void setCenterDeg(double Azimuth, double Altitude) 
  {
    setCenterRad(Math.toRadians(Azimuth), Math.toRadians(Altitude));
  }

  //****************************************************************************
  public void setCenter(Hor hor) 
  {
    // hor.L and hor.B are passed on as radians.
    setCenterRad(hor.L, hor.B);
  }

  //****************************************************************************
  public Polar getCenter() 
  {
    // This is the live object, so changing it directly leaves sinAltC and cosAltC out of step.
    return center;
  }

  //****************************************************************************
  private static final int FIELD_OF_VIEW_MIN = 25;
  private static final int FIELD_OF_VIEW_MAX = 90;

  /**
   * Degrees spanned by the larger bitmap side (see scale in getChart); the constructor's 66
   * bypasses the clamp but lies inside it.
   */
  private int FieldOfView;

  private int HorizonColor;
  private int EquatorColor;
  private int GridColor;
  private int TextColor;

  private int year;
  private int hour;
  private int minute;

  /**
   * Scratch date: Calculate replaces it, the month/day helper overwrites it, and after getChart it
   * holds today's date.
   */
  private JulianDay jd;

  /**
   * When true, every sun position is also corrected for refraction; only the constructor sets it
   * here.
   */
  private boolean correctForRefraction;

  /**
   * The samples in date order, one per day, starting on 1 January of year.
   */
  private List<Item> items;

  /**
   * Raised by the time and year setters and cleared by Calculate. A centre set by hand lasts only
   * until the next recalculation re-centres the view.
   */
  private boolean NeedRecalculation;

  public int getFieldOfView() 
  {
    return FieldOfView;
  }

  //****************************************************************************
  public AnalemmaRS(Context context)
  {
    super(context);

    center = new Polar(0, 0, 1);
    sinAltC = 0;
    cosAltC = 1;
    dstOffset = 0;
    FieldOfView = 66;
    HorizonColor = Color.rgb(0, 170, 0);
    EquatorColor = Color.rgb(0, 0, 170);
    GridColor = Color.argb(255, 144, 144, 144);
    TextColor = Color.rgb(255, 238, 238);
    year = 20;
    hour = 18;
    minute = 0;
    jd = new JulianDay(year, 0, 1, hour, minute, 0);
    correctForRefraction = false;

    items = new ArrayList<Item>();

    NeedRecalculation = false;
  }

  //****************************************************************************
  public void setTime(int hour, int minute) 
  {
    this.hour = hour;
    this.minute = minute;

    NeedRecalculation = true;
  }

  public void setTime(float time) 
  {
    // The fraction is truncated to whole minutes; 18.75 gives hour 18 and minute 45.
    this.hour = (int) time;
    this.minute = (int) (60 * (time - hour));
    NeedRecalculation = true;
  }

  public float getTime() 
  {
    // 18:45 gives 18.75, so getTime and setTime(float) round-trip whole minutes.
    return hour + minute / 60.0f;
  }

  public int getYear() { return year; }

  public void setYear(int year) 
  {
    // A repeated year does not force the 366-day recalculation.
    if (year != this.year) 
    {
      this.year = year;
      NeedRecalculation = true;
    }
  }

  private Hor getSunHorizonCoordinates(double ut)
  {
    // InitUT sets the shared time state in util that SunPos reads through util.TD0, so it must run
    // first.
    util.InitUT(ut, false);

    return (correctForRefraction ? util.SunPos(util.TD0).toHor(observer).CorrectedForRefraction(observer) 
        : util.SunPos(util.TD0).toHor(observer));
  }

  //****************************************************************************
  private Hor getSunHorizonCoordinates(int month, int day) 
  {
    // local time
    this.jd.set(year, month, day, hour, minute, 0);
    // dst offset of the local time
    int dst = this.jd.get(Calendar.DST_OFFSET);
    // The DST offset is in milliseconds.
    this.jd.add(Calendar.MILLISECOND, dst);

    return (getSunHorizonCoordinates(jd.getJD()));
  }

  //****************************************************************************
  public void Calculate() 
  {
    Item item;

    // Month 0 with day 1 is 1 January, matching the zero-based Calendar months read back in
    // getChart.
    jd = new JulianDay(year, 0, 1, hour, minute, 0);
    long dst = jd.get(Calendar.DST_OFFSET);
    // Takes off the DST offset in force at the start date.
    jd.add(Calendar.MILLISECOND, (int)-dst); // - dst

    items.clear();
    dstOffset = 0;

    // 366 steps of one Julian day each; in a year of 365 days the last sample lands on 1 January
    // of the next year.
    for (int i = 0; i < 366; i++) 
    {
      // Samples stay exactly whole days apart, so the offset is recorded rather than applied.
      dst = jd.get(Calendar.DST_OFFSET);
      item = new Item(jd.getJD(), getSunHorizonCoordinates(jd.getJD()), dst);
      items.add(item);

      if (dst != 0) // save dst offset
        dstOffset = dst;

      jd.setJD(jd.getJD() + 1);
    }

    Hor h1, h2;

    // With zero-based months these are 30 August and 22 September. Azimuth comes from the first
    // date and altitude from the second.
    h1 = getSunHorizonCoordinates(7, 30);
    h2 = getSunHorizonCoordinates(8, 22);

    // center the view on the analemma
    setCenterRad(h1.L, h2.B);

    NeedRecalculation = false;
  }

  //****************************************************************************
  private double getSepFromCenter(Polar pl) 
  {
    // Angular distance from the centre by the spherical law of cosines; a point equal to the
    // centre gives acos(1) = 0.
    return Math.acos(sinAltC * Math.sin(pl.B) + cosAltC * Math.cos(pl.B) * Math.cos(center.L - pl.L));
  }

  //****************************************************************************
  private double[] getSepAndPosAngFromCenter(Polar pl)
  {
    // A is the azimuth difference. The separation is computed as in getSepFromCenter, and the
    // position angle is measured from the upward direction toward increasing azimuth.
    double A = pl.L - center.L;
    double cosA = Math.cos(A);
    double sinB = Math.sin(pl.B);
    double cosB = Math.cos(pl.B);

    double separation = Math.acos(sinAltC * sinB + cosAltC * cosB * cosA);
    double tanB = sinB / cosB;
    // With the centre at (0°, 0°), a point at altitude 10° gives A = 0 and atan2(0, tan 10°) = 0,
    // straight up. A point at azimuth 10° and altitude 0 gives atan2(sin 10°, 0) = 90°, to the
    // right.
    double posAngle = Math.atan2(Math.sin(A), cosAltC * tanB - sinAltC * cosA);

    return (new double[]{ separation, posAngle });
  }

  //****************************************************************************
  private long[] toXY(Polar pl, double scale) 
  {
    double[] sep_and_pos = getSepAndPosAngFromCenter(pl);
    // Radius in pixels is proportional to the angular separation.
    double r = scale * sep_and_pos[0];

    long X = (long) whalf + Math.round(Math.sin(sep_and_pos[1]) * r);
    // Subtracted because canvas y grows downward, so position angle 0 points up the screen.
    long Y = (long) hhalf - Math.round(Math.cos(sep_and_pos[1]) * r);

    return (new long[]{ X, Y });
  }

  //****************************************************************************
  private boolean ranges(long i, int limit) 
  {
    // Inclusive at both ends, so a coordinate equal to width or height still counts as inside.
    return (i >= 0) && (i <= limit);
  }

  //****************************************************************************
  /** returns true if either end point of the line lies in range */
  private boolean isInRange(long[] f, long[] s) 
  {
    return (ranges(f[0], width) && ranges(f[1], height)) || (ranges(s[0], width) && ranges(s[1], height));
  }

  //****************************************************************************
  private boolean isInRange(long[] f) 
  {
    return (ranges(f[0], width) && ranges(f[1], height));
  }

  //****************************************************************************
  @Override
  public Bitmap getChart()
  {
    long X0, Y0;

    // Pixels per radian: with a 480-pixel side and a 66° view, scale = 480 / (66 × 0.01745) ≈
    // 416.7. A point 33° from the centre then lies 240 pixels out, exactly at the edge.
    double scale = Math.max(width, height) / (FieldOfView * Math.toRadians(1));
    Equ Heq = new Equ();
    Polar Hpl = new Polar(); // Horizon polar

    String S;

    if (NeedRecalculation) 
    {
      // Runs before any drawing because Calculate both refills items and moves the centre.
      Calculate();
    }

    // Clears paint state left over from any earlier drawing.
    paint.reset();

    paint.setAntiAlias(true);   // Smooth our chart

    paint.setColor(Color.BLACK);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    c.drawRect(0, 0, width, height, paint);

    // draw location name in upper right corner:
    paint.setTextSize(textSizeSmall);
    paint.setColor(Color.WHITE);
    paint.setTextAlign(Align.RIGHT);

    // Falls back to the latitude/longitude text when the place is "n/a" or empty.
    if (observer.getPlace().equals("n/a") || observer.getPlace().equals(""))
      c.drawText(observer.getLatLonStr(Locale.US, false), width - capSpace, textSizeChart + capSpace, paint);
    else
      c.drawText(observer.getPlace(), width - capSpace, textSizeChart + capSpace, paint);

    paint.setColor(GridColor);
    paint.setTextSize(textSizeChart);
    paint.setTextAlign(Align.LEFT);

    // Altitude circles every 15° from -75° to 75°. The 0° circle is skipped here and drawn later
    // as the horizon in its own colour.
    for (int Alt = -75; Alt <= 75; Alt += 15) 
    {
      if (Alt == 0) 
        continue;

      S = String.format("%d\u00b0", Alt);

      Hpl = Polar.fromLBRDeg(0, Alt, 1);
      long[] first = toXY(Hpl, scale);

      // Starts from azimuth 0 and steps 2° up to 360, so the last segment closes the circle.
      for (int Az = 2; Az <= 360; Az += 2)
      {
        Hpl.L = Math.toRadians(Az);
        long[] second = toXY(Hpl, scale);

        // Labels a circle once at each point where it enters the bitmap: the previous point is
        // outside and the current one inside.
        if (isInRange(second) && !isInRange(first))
        {
          paint.setStyle(Paint.Style.FILL_AND_STROKE);

          // Negative altitudes are labelled above their line and positive ones below it.
          if (Alt < 0) 
          {
            // If the crossing is within two text sizes of the left edge, the label is pinned to
            // capSpace so it is not clipped.
            if (0.5d * (first[0] + second[0]) < textSizeChart * 2) 
            {
              c.drawText(S, 0 + capSpace, 0.5F * (first[1] + second[1]) - capSpace, paint);
            } 
            else 
            {
              c.drawText(S, 0.5F * (first[0] + second[0]), 0.5F * (first[1] + second[1]) - capSpace, paint);
            }
          } 
          else 
          { // draw under line
            if (0.5d * (first[0] + second[0]) < textSizeChart * 2) 
            {
              c.drawText(S, 0 + capSpace, 0.5F * (first[1] + second[1]) + capSpace + textSizeChart, paint);
            } 
            else 
            {
              c.drawText(S, 0.5F * (first[0] + second[0]), 0.5F * (first[1] + second[1]) + capSpace + textSizeChart, paint);
            }
          }
        }

        if (isInRange(first, second)) 
        {
          paint.setStyle(Paint.Style.STROKE);
          c.drawLine(first[0], first[1], second[0], second[1], paint);
        }

        first = second;
      }
    }

    // Azimuth lines every 15°. Each starts at altitude -75° and jumps to -65°, then steps 5° up to
    // 75°.
    for (int Az = 0; Az <= 345; Az += 15) 
    {
      Hpl = Polar.fromLBRDeg(Az, -75, 1);
      long[] first = toXY(Hpl, scale);

      for (int Alt = -65; Alt <= 75; Alt += 5)
      {
        Hpl.B = Math.toRadians(Alt);
        long[] second = toXY(Hpl, scale);

        if (isInRange(first, second)) 
        {
          paint.setStyle(Paint.Style.STROKE);
          c.drawLine(first[0], first[1], second[0], second[1], paint);
        }

        // Azimuths are labelled where the line meets the horizon. Multiples of 45° are skipped
        // because they get compass names below.
        if (Alt == 0 && Az % 45 != 0 && isInRange(second))
        {
          paint.setStyle(Paint.Style.FILL_AND_STROKE);

          if (azimuthMode == 0) 
          {
            // In mode 0 the label is shifted by 180°; azimuth 15 is shown as 195°.
            S = String.format("%d\u00b0", (int) Angle.NormDegPos(Az + 180));
          } 
          else 
          {
            S = String.format("%d\u00b0", Az);
          }

          c.drawText(S, second[0] + capSpace, second[1] - capSpace, paint);
        }

        first = second;
      }
    }

    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(0);
    paint.setColor(EquatorColor);

    // The equator is traced by keeping Heq's default B and sweeping L from 0 to 360° in 4° steps,
    // each point converted to horizontal coordinates for the observer.
    Heq = new Equ();

    long[] first = toXY(Heq.toHor(observer), scale);

    for (int Az = 0; Az <= 360; Az += 4)
    {
      Heq.L = Math.toRadians(Az);
      long[] second = toXY(Heq.toHor(observer), scale);

      if (isInRange(first, second)) 
      {
        c.drawLine(first[0], first[1], second[0], second[1], paint);
      }

      first = second;
    }

    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(2);
    paint.setColor(HorizonColor);

    // Reuses Hpl from the grid loops; resetting B and L puts it on the horizon at azimuth 0.
    Hpl.B = 0;
    Hpl.L = 0;
    first = toXY(Hpl, scale);

    for (int Az = 0; Az <= 360; Az += 4)
    {
      Hpl.L = Math.toRadians(Az);
      long[] second = toXY(Hpl, scale);

      if (isInRange(first, second)) 
      {
        c.drawLine(first[0], first[1], second[0], second[1], paint);
      }

      first = second;
    }

    // Draw direction names (N, E, S, W, ...) along horizon line
    paint.setTextSize(textSizeBig);
    paint.setTextAlign(Align.CENTER);
    paint.setColor(TextColor);

    // Eight compass points, one every 45°.
    for (int Az = 0; Az <= 315; Az += 45)
    {
      Hpl.L = Math.toRadians(Az);
      first = toXY(Hpl, scale);

      if (isInRange(first)) 
      {
        c.drawText(util.getDirectionName(Hpl.L), first[0], first[1] - 2, paint);
      }
    }

    // Analemma points
    paint.setStrokeWidth(0);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);

    for (Item it : items) 
    {
      if (it != null) 
      {
        first = toXY(it.hor, scale);
        // dstOffset is a whole number of milliseconds, so any non-zero offset turns the point
        // yellow.
        paint.setColor(Math.abs(it.dstOffset) < 0.01 ? Color.WHITE : Color.YELLOW);
        c.drawCircle(first[0], first[1], textSizeChart / 10.0f, paint);
      }
    }

    paint.setTextAlign(Align.CENTER);
    paint.setTextSize(textSizeChart);

    // month labels
    for (int i = 0; i < items.size(); i++) 
    {
      Item it = items.get(i);

      if (it != null) 
      {
        // Overwrites jd so the calendar fields of this sample can be read.
        jd.setJD(it.jd);
        first = toXY(it.hor, scale);

        float x = 0;
        float y = 0;

        if (jd.get(Calendar.DAY_OF_MONTH) == 1) // first of month
        {
          paint.setColor(Color.GREEN);
          c.drawCircle(first[0], first[1], textSizeChart / 6.0f, paint);

          // draw names of months
          int MM = jd.get(Calendar.MONTH) + 1;

          // The two month sets together cover all twelve months, so x and y are always assigned.
          // These months are written to the right of their marker and the rest to the left.
          if ((MM == 5) || (MM == 6) || (MM == 9) || (MM == 10) || (MM == 11) || (MM == 12)) 
          {
            // right side
            paint.setTextAlign(Align.LEFT);
            y = first[1] + textSizeChart / 2;
            x = first[0] + 3 + capSpace;
          }

          if ((MM == 1) || (MM == 2) || (MM == 3) || (MM == 4) || (MM == 7) || (MM == 8)) 
          {
            // left side
            paint.setTextAlign(Align.RIGHT);
            y = first[1] + textSizeChart / 2;
            x = first[0] - 3 * capSpace;
          }

          // The US locale gives English month abbreviations whatever the device locale.
          SimpleDateFormat formatter = new SimpleDateFormat("MMM", Locale.US);
          S = formatter.format(jd.getTime());

          c.drawText(S, x, y, paint);
        }
      }
    } // for

    // Sun
    jd.Today();

    // mark the sun position of today
    if (jd.get(Calendar.YEAR) == year) 
    {
      // Today's date at the chart's hour and minute, with no DST adjustment, unlike the daily
      // samples.
      jd.set(jd.get(Calendar.YEAR), jd.get(Calendar.MONTH), jd.get(Calendar.DAY_OF_MONTH), hour, minute, 0);

      paint.setColor(Color.RED);
      Hor Sun = getSunHorizonCoordinates(jd.getJD());
      first = toXY(Sun, scale);

      float X = first[0];
      float Y = first[1];

      c.drawCircle(X, Y, textSizeChart / 5.0f, paint);
      c.drawLine(X - textSizeChart, Y, X + textSizeChart, Y, paint);
      c.drawLine(X, Y - textSizeChart, X, Y + textSizeChart, paint);
    }

    // Clock
    paint.setColor(Color.BLACK);
    paint.setStyle(Paint.Style.FILL);
    paint.setTextSize(textSizeBig * 2);
    paint.setTextAlign(Align.LEFT);

    X0 = textSizeChart * 4;
    Y0 = textSizeChart * 4;
    S = String.format("%d:%02d", hour, minute);

    // A black box sized with measureText sits behind the time so the clock stays readable over the
    // grid.
    c.drawRect(X0 - capSpace, Y0 - textSizeChart * 2 - capSpace, X0 + paint.measureText(S) + capSpace, Y0 + capSpace, paint);
    paint.setColor(Color.WHITE);
    c.drawText(S, X0, Y0, paint);

    // The same bitmap is returned on every call and is overwritten by the next one.
    return bm;
  }
}
