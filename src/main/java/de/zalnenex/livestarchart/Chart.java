/*
 * Base for charts drawn onto an owned RGB_565 bitmap through a canvas and a shared paint. The
 * constructor loads text sizes and spacing from resources and then sizes the bitmap to 480 × 480.
 * InitChartBitmap later rebuilds the bitmap and canvas only when the size changes. getChart here
 * just clears to black; drawing subclasses reuse c, paint, observer and the half sizes, then
 * return bm. getStringCut, textOut and drawCaption are text helpers that change the shared paint's
 * settings as they draw.
 */
package de.zalnenex.livestarchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;

import astronomy.Observer;

//****************************************************************************
public class Chart
{
  /**
   * These values are only fallbacks; the constructor overwrites them from resources.
   */
  protected int textSizeChart = 9;
  protected int textSizeSmall = 10;
  protected int textSizeNormal = 13;
  protected int textSizeBig = 18;

  /**
   * These match the case values handled by textOut.
   */
  public final int TOP_LEFT = 0;
  public final int TOP_RIGHT = 1;
  public final int BOTTOM_LEFT = 2;
  public final int BOTTOM_RIGHT = 3;

  protected int width;
  protected int height;
  /**
   * Kept equal to width / 2 and height / 2 so projections can use them as the chart centre.
   */
  protected int whalf;
  protected int hhalf;
  protected int capSpace;
  protected Bitmap bm;
  protected Canvas c;
  protected Paint paint;
  protected Observer observer;
  protected int azimuthMode;
  protected Context context;

  //****************************************************************************
  public Chart(Context ctx)
  {
    // A provisional 160 × 160 size; InitChartBitmap below replaces it with 480 × 480.
    width = 160;
    height = 160;
    whalf = width / 2;
    hhalf = height / 2;

    // Overwritten from resources a few lines below.
    capSpace = textSizeSmall / 3;

    bm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);         
    c = new Canvas(bm);

    paint = new Paint();

    observer = new Observer();
    azimuthMode = 0;

    context = ctx;

    // Needs a non-null context, since its resources supply every text size.
    Resources res = context.getResources();

    textSizeChart = Math.round(res.getDimension(R.dimen.text_size_chart)); // default 9
    textSizeSmall = Math.round(res.getDimension(R.dimen.text_size_small));
    textSizeNormal = Math.round(res.getDimension(R.dimen.text_size_normal));
    textSizeBig = Math.round(res.getDimension(R.dimen.text_size_big));
    capSpace = Math.round(res.getDimension(R.dimen.cap_space));

    // Because width is still 160, the sizes differ and a new 480 × 480 bitmap and canvas are
    // created.
    InitChartBitmap(480, 480);
  }

  //****************************************************************************
  public Observer getObserver() 
  {
    return observer;
  }

  //****************************************************************************
  public void setObserver(Observer obs) 
  {
    observer = obs;
  }

  //****************************************************************************
  public int getAzimuthMode() 
  {
    return azimuthMode;
  }

  //****************************************************************************
  public void setAzimuthMode(int azimuthMode) 
  {
    this.azimuthMode = azimuthMode;
  }

  //****************************************************************************
  public void InitChartBitmap(int totalWidth, int totalHeight) 
  {
    // Rebuilds only on a size change. A Bitmap returned by getChart before the change is no longer
    // drawn on.
    if ((totalWidth != width) || (totalHeight != height)) 
    {
      width = totalWidth;
      height = totalHeight;
      whalf = width / 2;
      hhalf = height / 2;
      bm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
      c = new Canvas(bm);
    }
  }

  //****************************************************************************
  public Bitmap getChart()
  {
    // clear background
    paint.reset();

    paint.setAntiAlias(true);   // Smooth our chart

    paint.setColor(Color.BLACK);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);

    c.drawRect(0, 0, width, height, paint);

    return (bm);
  }

  //****************************************************************************
  public String getStringCut(String s, int l, Paint p)
  {
    // Drops one character at a time and appends "..." until the text fits l pixels. Text that
    // already fits is returned unchanged; if even an empty string plus "..." is too wide, the
    // result is "...".
    Rect r = new Rect();
    String rs = s;
    String t = s;

    p.getTextBounds(s, 0, s.length(), r);

    if (r.width() > l) 
    {
      while ((s.length() > 0) && (r.width() > l))
      {
        s = s.substring(0, s.length() - 1);
        rs = s + "...";
        p.getTextBounds(rs, 0, rs.length(), r);
      }
      t = rs;
    }

    return (t);
  }

  //****************************************************************************
  public void textOut(int where, int line, int color, String s)
  {
    int x = 0, y = 0;

    paint.setColor(color);
    paint.setFakeBoldText(false);
    paint.setTextSize(textSizeSmall);
    paint.setStyle(Paint.Style.FILL);

    switch (where) 
    {
    case 0: // TOP_LEFT
      {
        paint.setTextAlign(Align.LEFT);
        x = capSpace;
        y = capSpace + (line + 1) * textSizeSmall;
        break;
      }
    case 1: // TOP_RIGHT
      {
        paint.setTextAlign(Align.RIGHT);
        x = width - capSpace;
        y = capSpace + (line + 1) * textSizeSmall;
        break;
      }
    case 2: // BOTTOM_LEFT
      {
        paint.setTextAlign(Align.LEFT);
        x = capSpace;
        y = height - capSpace - textSizeSmall * line;
        break;
      }
    case 3: // BOTTOM_RIGHT
      {
        paint.setTextAlign(Align.RIGHT);
        x = width - capSpace;
        y = height - capSpace - textSizeSmall * line;
        break;
      }
    }

    c.drawText(s, x, y, paint);
  }

  //****************************************************************************
  /**
   * draws small label at the left edge
   */
  public void drawCaption(float Y, int color1, int color2, String s_)
  {
    // draw caption text on a background box
    paint.setTextSize(textSizeNormal);
    paint.setColor(color2);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);

    // Y is the text baseline: the box reaches capSpace below it and textSizeNormal + capSpace
    // above, and is the text width plus capSpace on each side.
    c.drawRect(0, Y + capSpace, capSpace * 2 + paint.measureText(s_), Y - textSizeNormal - capSpace, paint);

    paint.setColor(color1);
    paint.setTextAlign(Align.LEFT);
    c.drawText(s_, capSpace, Y, paint);
  }
}
