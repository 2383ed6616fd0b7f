/*
 * Draws a top-down heliocentric map of the eight planets' orbits and of small bodies loaded from
 * data files into the bitmap supplied by Chart. calculateOrbits samples the orbits in AU and
 * caches them in orbitList. They are resampled only when the time moves more than 100 days from
 * JDPaths, the bitmap is resized, or the small body files change. On every getChart call,
 * calculatePaths turns the cached orbits into screen Paths, because those depend on scale and
 * center. getX and getY map AU to pixels through ppau, which setScale and InitChartBitmap derive
 * from the view size. Planet orbits fill the first eight entries of orbitList and pathList and
 * small bodies follow, an order the drawing code relies on for colors and for hiding inner
 * planets.
 */
package de.zalnenex.livestarchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;

import astronomy.Angle;
import astronomy.Ecl;
import astronomy.JulianDay;
import astronomy.PltElements;
import astronomy.PrecessionEcl;
import astronomy.Rect;
import astronomy.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrbitDiagram extends Chart
{
//---------------------------------------------------------------------------

private float                scale        = 1.0f,
                             ppau         = height/scale;
/**
 * Time the chart shows, as a Julian day; the default is J2000.0.
 */
private double               UT           = 2451545.0;
private int                  gridColor    = Color.argb(128, 128, 128, 128),
                             textColor    = Color.rgb(170, 170, 170);
/**
 * Gap between a marker or axis and its label, and the smallest Sun radius in pixels; planet and
 * small body dots use two thirds of minRadius.
 */
private float                textSpace    = textSizeChart/3f,
                             minRadius    = textSizeChart/2f;
private boolean              showRectGrid = true,
                             showRadialGrid = true,
                             showObjectNames = true,
                             showObjectInfo = true;
private String               title        = "";
/**
 * View center in AU; getX and getY subtract it before scaling.
 */
private float[]              center       = new float[] {0, 0};

/**
 * Planets kept in ID order 0 to 7, so a list index equals the planet ID, which plColors, plPeriods
 * and the info panel lookups depend on.
 */
private List<Planet>         plList       = new ArrayList<Planet>();
private List<SmallBody>      sbList       = new ArrayList<SmallBody>();
/**
 * Screen paths built from orbitList, one per orbit and in the same order.
 */
private List<Path>           pathList     = new ArrayList<Path>();
private List<Orbit>          orbitList    = new ArrayList<Orbit>();
private String               pathToData   = "";
private ArrayList<String>    smallBodyFiles =  new ArrayList<String>();
/**
 * Time at which orbitList was last sampled; setUT measures against it to decide whether orbits
 * must be resampled.
 */
private double               JDPaths      = 0;
/**
 * needNewPaths marks orbitList as stale; calculateOrbits returns at once while it is false.
 */
private boolean              needNewPaths = true,
                             showTime     = true;

//--------------------------------- C O L O R S -----------------------------
private int[]                plColors     =
    {
      Color.rgb(255,144,0),Color.WHITE,Color.BLUE,Color.RED,
      Color.CYAN,Color.rgb(170,170,170),Color.rgb(0,170,255),Color.YELLOW
    };
/**
 * One color shared by all small body orbits and dots.
 */
private int                  sbColor      = Color.rgb(128,128,128);
// orbital periods of the planets in years
private double[]             plPeriods =  
	  { 0.24084445,  0.61518257,  0.99997862, 1.88071105,
      11.85652502, 29.42351935, 83.74740682, 163.7232045 };

/**
 * Scale 1.2 puts Earth's orbit in view, since getIDFromScale returns 2 for it; setSmallBodyFiles
 * looks for its files in the app's external files directory.
 */
public OrbitDiagram(Context ctx)
{
super(ctx);
setScale(1.2f);
textSpace = textSizeChart/3f;
minRadius = textSizeChart/2f;
pathToData = ctx.getExternalFilesDir(null) + "/";

// IDs are added in ascending order to keep list index and ID equal.
plList.add(new Planet(0, LscUtils.hEclListener));
plList.add(new Planet(1, LscUtils.hEclListener));
plList.add(new Planet(2, LscUtils.hEclListener));
plList.add(new Planet(3, LscUtils.hEclListener));
plList.add(new Planet(4, LscUtils.hEclListener));
plList.add(new Planet(5, LscUtils.hEclListener));
plList.add(new Planet(6, LscUtils.hEclListener));
plList.add(new Planet(7, LscUtils.hEclListener));
needNewPaths = true;
calculateOrbits();
}

//----------------------------- GETTER & SETTER FUNCTIONS -------------------
public ArrayList<String> getSmallBodyFiles() {
    return smallBodyFiles;
}
/**
 * Stores the given list itself, then rebuilds sbList from the files that exist under pathToData.
 * Names with no file are skipped silently, so sbList can be shorter than the list. Orbits are
 * resampled at once.
 */
public void setSmallBodyFiles(ArrayList<String> smallBodyFiles) {
    this.smallBodyFiles = smallBodyFiles;
    sbList.clear();
    for (String fileName: smallBodyFiles)
    {
      File dataFile = new File(pathToData + fileName);
      if (dataFile.exists())
        sbList.add(new SmallBody(pathToData + fileName));
    }
    needNewPaths = true;
    calculateOrbits();
}

/**
 * Samples every orbit as heliocentric rectangular positions for the current time, but only when
 * needNewPaths is set, clearing the flag first.
 */
private void calculateOrbits()
{
 final int  steps   = 360;

 if (!needNewPaths)
   return;
 needNewPaths = false;
 double pdays;
 // Sets util.TD0 from UT as the epoch all orbits start on or center on, and prepares precession
 // for that epoch.
 util.InitUT(UT,false);
 PrecessionEcl.InitElementsJ2000(util.TD0);
 JDPaths = util.TD0;
 orbitList.clear();
   for (Planet pl : plList)
   {
    Orbit orbit = new Orbit(pl.getName(),true);
    double TD = util.TD0;
    // 360 equal steps over one period give a closed ring; for Mars, 365.25 × 1.88071105 ≈ 686.9
    // days, so about 1.91 days per point.
    double dT = 365.25*plPeriods[pl.getID()]/steps;
    for (int i = 0; i < steps; i++)
    {
     orbit.addPosition(getPltPos(pl.getID(),TD));
     TD += dT;
    }
    orbitList.add(orbit);
   }
   for (SmallBody sb : sbList)
   {
    Orbit orbit = new Orbit(sb.getName(),false);
    // PER is read as years; the window spans one period centered on TD0, clipped to the time span
    // the element data covers.
    pdays  = 365.25*sb.sbec.getFieldAsDouble("PER",0);
    double T0 = util.TD0-0.5*pdays;
    if (T0 < sb.sbec.getTDStart()) T0 = sb.sbec.getTDStart();

    double T1 = util.TD0+0.5*pdays;
    if (T1 > sb.sbec.getTDEnd()) T1 = sb.sbec.getTDEnd();

    // step width grows with the distance from the sun
    double TD = T0;
    // Step in days is the distance R to the power 1.5, after Kepler's third law: 1 day at 1 AU, 8
    // days at 4 AU, 27 days at 9 AU, so distant, slow stretches get fewer points. The first point
    // is added before the loop, so every small body orbit has at least one position, which
    // getPosition(0) in calculatePaths needs.
    Ecl ecl = new Ecl(sb.sbec.getPosition(TD));
    orbit.addPosition(ecl.Precess().toRect());
    pdays = Math.pow(ecl.R,1.5);
    TD += pdays;
    while (TD <= T1)
    {
     ecl = new Ecl(sb.sbec.getPosition(TD));
     orbit.addPosition(ecl.Precess().toRect());
     pdays = Math.pow(ecl.R,1.5);
     TD += pdays;
    }
    orbitList.add(orbit);
   } 
  }

 /**
  * Rebuilds every screen path from the cached AU positions on each draw, because the result
  * depends on ppau and center. Planet paths are closed since they cover exactly one period; small
  * body arcs stay open.
  */
 private void calculatePaths()
 {
   pathList.clear();
   for (Orbit orbit : orbitList)
   {
    Path p = new Path();
    float[] pos = getXY(orbit.getPosition(0));
    p.moveTo(pos[0],pos[1]);
    for (int i = 0; i < orbit.getPositions().size(); i++)
    {
     pos = getXY(orbit.getPosition(i));
     p.lineTo(pos[0],pos[1]);
    }
    if (orbit.isPlanet()) p.close();
    pathList.add(p);
   }
 }

 public float[] getCenter() 
 {
  return(center);
 }

 @Override
 public Bitmap getChart() 
 {
  // Sets util.TD0 for this draw, which the info panel's planet elements use.
  util.InitUT(UT,false);
  paint.reset();
  paint.setAntiAlias(true);
  paint.setTextSize(textSizeChart);
  paint.setColor(Color.BLACK);
  paint.setStyle(Style.FILL_AND_STROKE);
  c.drawRect(0, 0, width, height, paint);
  paint.setColor(gridColor);
  // Grid spacing in AU, repeated 32 times each way from the origin.
  float gs = getGridScale();
  for (int i = 0; i < 32; i++)
  {
    paint.setStyle(Style.STROKE);
    if (showRectGrid) {
        c.drawLine(getX(i * gs), 0, getX(i * gs), height, paint);
        c.drawLine(getX(-i * gs), 0, getX(-i * gs), height, paint);
        c.drawLine(0, getY(i * gs), width, getY(i * gs), paint);
        c.drawLine(0, getY(-i * gs), width, getY(-i * gs), paint);
    }
    if (showRadialGrid) {
        // Circles around the Sun at every grid step; the radius in pixels is AU × ppau.
        c.drawCircle(getX(0), getY(0), i * gs * ppau, paint);
    }
    if (showRectGrid || showRadialGrid) {
        paint.setStyle(Style.FILL_AND_STROKE);
        // The origin gets no label.
        if (i != 0) {
            String s = String.format(Locale.US, "%3.2f", i * gs);
            c.drawText(s,getX(i*gs) + textSpace, getY(0)-textSpace, paint);
            c.drawText(s,getX(-i*gs)+textSpace, getY(0)-textSpace, paint);
            c.drawText(s,getX(0) + textSpace, getY(i * gs) - textSpace, paint);
            c.drawText(s,getX(0) + textSpace, getY(-i * gs) - textSpace, paint);
        }
    }
  }
  if (showRadialGrid) {
    c.drawLine(getX(0),0,getX(0),height,paint);
    c.drawLine(0,getY(0),width,getY(0),paint);
  }

//------------------------ draw Sun ---------------------------------------
paint.setColor(Color.argb(255,255,255,0));
paint.setStyle(Style.FILL_AND_STROKE);
// Sun radius to scale in pixels, raised to minRadius so it stays visible.
double radius = ppau*util.ObjectEquatorialRadii[9]/util.AU;
if (radius < minRadius) 
 radius = minRadius;
c.drawCircle(getX(0F),getY(0F), (float) radius, paint);
if (showObjectNames)
  c.drawText(util.getObjectName(9),getX(0)+textSpace+(float) radius,
      getY(0)+textSizeChart/2F,paint);


//------------------------- get orbits ------------------------------------
  
  calculateOrbits();
  // Resamples orbits only if they are stale, but always rebuilds the screen paths.
  calculatePaths();

//------------------------ draw orbits ------------------------------------

 paint.setStrokeWidth(2);
 paint.setPathEffect(null);
 paint.setStyle(Style.STROKE);
 // When zoomed out, inner planets are skipped: scale 10 gives idxStart 2, hiding Mercury and
 // Venus, and above 20 Mercury to Mars are hidden. This relies on planet paths coming first.
 int idxStart = 0;
 if (scale > 5.0) idxStart++;
 if (scale > 8.0) idxStart++;
 if (scale > 15.0) idxStart++;
 if (scale > 20.0) idxStart++;
  for (int i = idxStart; i < pathList.size(); i++)
  { 
   // Indices below 8 are planets; their color gets alpha 160 so crossing orbits stay visible.
   if (i < plColors.length)
    {
      paint.setColor(Color.argb(
       160,Color.red(plColors[i]),
       Color.green(plColors[i]),
       Color.blue(plColors[i])));    
    }
   else
    {
    paint.setColor(sbColor);
    }
   c.drawPath(pathList.get(i),paint);
  }

//--------------------------- draw planet spots ---------------------------
   
paint.setStrokeWidth(0);
paint.setStyle(Style.FILL_AND_STROKE);
// Uses the same idxStart as the orbits, so hidden planets also lose their dots.
for (int i = idxStart; i < plList.size(); i++)
  {   
   paint.setColor(plColors[plList.get(i).getID()]);
   float[] p = getXY(plList.get(i).getHEcl());
   c.drawCircle(p[0],p[1],2F*minRadius/3.0F,paint);
   if (showObjectNames)
     c.drawText(plList.get(i).getName(), p[0] + textSpace + minRadius,
        p[1] + textSizeChart/2F, paint);
  }

//--------------------------- draw small body spots -----------------------   
paint.setStrokeWidth(0);
paint.setStyle(Style.FILL_AND_STROKE);
// Small bodies are drawn at every scale.
for (int i = 0; i < sbList.size(); i++)
  {   
   paint.setColor(sbColor);
   float[] p = getXY(sbList.get(i).getHEcl());
   c.drawCircle(p[0],p[1],2F*minRadius/3.0F,paint);
   if (showObjectNames)
    c.drawText(sbList.get(i).getName(), p[0] + textSpace + minRadius, 
    	 p[1] + textSizeChart/2F, paint);
  }

//------------------------ draw object info --------------------------------
 int id = getIDFromScale();

 // The info block describes the planet matching the scale and sits six small lines above the
 // bottom; Earth's block lacks the i and Ω rows, so it starts two lines lower.
 if (showObjectInfo)
  {
   int y0 = height-3-textSizeSmall*6;
   if (id == 2) y0 += textSizeSmall*2;
   paint.setColor(Color.WHITE);
   paint.setTextAlign(Align.LEFT);
   paint.setTextSize(textSizeSmall);
   float x = 3;
   float y = y0;
   c.drawText(util.getObjectName(id),x,y,paint);
   y += textSizeSmall;
   String s = "Heliocentric position";
   c.drawText(s,x,y,paint);
   y += textSizeSmall;
   c.drawText("l",x,y,paint);
   y += textSizeSmall;
   c.drawText("b",x,y,paint);
   y += textSizeSmall;
   c.drawText("r",x,y,paint);
   
   // Values are right-aligned at the end of the heading's width, on the rows of l, b and r.
   y = y0+2*textSizeSmall;
   x += paint.measureText(s);
   paint.setTextAlign(Align.RIGHT);
   Angle a=plList.get(id).getHEcl().getL();
   c.drawText(a.toDMSString(Locale.US,0),x,y,paint);
   y += textSizeSmall;
   // This Angle object is reused below to format the element angles.
   a=plList.get(id).getHEcl().getB();
   c.drawText(a.toDMSString(Locale.US,0),x,y,paint);
   y += textSizeSmall;
   c.drawText(String.format(Locale.US,"%4.3f AU",
      plList.get(id).getHEcl().Value()),x,y,paint);
   
   paint.setTextAlign(Align.LEFT);
   x += textSizeSmall;
   y = y0+textSizeSmall;
   s = "Mean orbital elements";
   c.drawText(s,x,y,paint);
   y += textSizeSmall;
   c.drawText("a",x,y,paint);
   y += textSizeSmall;
   c.drawText("e",x,y,paint);
   y += textSizeSmall;
   if (id != 2)
    {
     c.drawText("i",x,y,paint);
     y += textSizeSmall;
     c.drawText("Ω",x,y,paint);
     y += textSizeSmall;
    }
   c.drawText("π",x,y,paint);
   y += textSizeSmall;
   
   paint.setTextAlign(Align.RIGHT);
   x += paint.measureText(s);
   y = y0+2*textSizeSmall;
   // elements[1] to [5] are shown as a, e, i, Ω and π, matching the label column.
   double[] elements=PltElements.getPltElements(id,util.TD0);

   c.drawText(String.format(Locale.US,"%6.5f AU",elements[1]),x,y,paint);
   y += textSizeSmall;
   c.drawText(String.format(Locale.US,"%7.6f",elements[2]),x,y,paint);
   if (id != 2)  // do not print angles for Earth-Moon
   {
    a.setRadians(elements[3]);
    y += textSizeSmall;
    c.drawText(a.toDMSString(Locale.US,1),x,y,paint);
    a.setRadians(elements[4]);
    y += textSizeSmall;
    c.drawText(a.toDMSString(Locale.US,1),x,y,paint);
   }
   a.setRadians(elements[5]);
   y += textSizeSmall;
   c.drawText(a.toDMSString(Locale.US,1),x,y,paint);
  }
//------------------------ draw text ---------------------------------------
  paint.setColor(Color.WHITE);
  paint.setTextAlign(Align.LEFT);
  paint.setTextSize(textSizeNormal);
  // Top-left shows the date, with or without time, then the title.
  JulianDay jd = new JulianDay(UT);
  float x = 3;
  float y = 3+textSizeNormal;
  if (isShowTime()) 
    c.drawText(jd.getAsStr(false,false),x,y,paint);
  else
    c.drawText(jd.getAsDateStr(),x,y,paint);
  y += textSizeNormal;
  c.drawText(title,x,y,paint);
  return bm;
 }

  public int getGridColor() 
  {
    return gridColor;
  }

  private float getGridScale() 
  {
    // Picks a grid step from scale so the grid stays readable: scale 1.2 gives 0.5 AU steps, scale
    // 30 gives 10 AU.
    return (scale < 0.5f) ? 0.1f :
      (scale < 1.0f) ? 0.25f :
      (scale < 2.5f) ? 0.5f :
      (scale < 5.0f) ? 1.0f :
      (scale < 10.0f) ? 2.5f :
      (scale < 25.0f) ? 5.0f :
      10.0f;
  }

/**
 * Counts the thresholds passed to find the planet whose orbit fits the view; for example, 5.5
 * passes four and returns 4. Since scale stays within 0.4 to 35, the result is 0 to 7, and each
 * value set by setScaleFromPlanetID maps back to its own ID.
 */
public int getIDFromScale() 
  {
    int id = 0;
    if (scale > 0.75) id++;
    if (scale > 1.00) id++;
    if (scale > 1.65) id++;
    if (scale > 5.0) id++;
    if (scale > 9.0) id++;
    if (scale > 20.0) id++;
    if (scale > 29) id++;
    return id;
  }
  /**
   * Earth, ID 2, comes from util.hEarth; other planets come from their orbital elements at TD.
   */
  private Rect getPltPos(int id,double TD) {
   if (id == 2)
    {
      return (util.hEarth(TD));
    } 
   else
    {
      return (util.PosFromElements(PltElements.getPltElements(id,TD)));
    }
  }
  public float getScale() 
  {
    return (scale);
  }
  public int getTextColor() 
  {
    return textColor;
  }
  public String getTitle() 
  {
    return title;
  }
  public double getUT() 
  {
    return (UT);
  }
  /**
   * Ecliptic x is mirrored: a larger x moves left on screen.
   */
  private float getX(float x) 
  {
    return (whalf-ppau*(x-center[0]));
  }
  private float[] getXY(Rect rect) {
    return new float[]{getX((float)rect.getX()),getY((float)rect.getY())};
  }
  /**
   * A larger ecliptic y moves down on screen.
   */
  private float getY(float y) 
  {
    return (hhalf+ppau*(y-center[1]));
  }
  @Override
  public void InitChartBitmap(int width, int height) 
  {
    super.InitChartBitmap(width, height);
    // Pixels per AU: half the shorter side divided by scale, so scale AU span half the shorter
    // side; 1080×1920 at scale 1.2 gives 450 px per AU.
    ppau = ((width > height) ? height/scale : 
      width/scale)*0.5F;
    // A new bitmap size forces the orbits to be resampled on the next draw.
    needNewPaths = true;
  }
  public boolean isShowObjectInfo()
  {
    return(showObjectInfo);
  }
  public boolean isShowTime() {
    return showTime;
  }
  public void setCenter(float x, float y) 
  {
    center[0] = x;
    center[1] = y;
  }
  public void setGridColor(int gridColor) 
  {
    this.gridColor = gridColor;
  }
  public void setScale(float scale) {
    // Scales outside 0.4 to 35 are ignored, leaving scale and ppau unchanged. Cached orbits are
    // kept, since only the paths depend on scale.
    if ((scale < 0.4f) || (scale > 35.0f))
      return;
    this.scale = scale;
    ppau = ((width > height) ? height/this.scale : 
      width/this.scale)*0.5F;
  }
  public void setScaleFromPlanetID(int id)
  {
   // Recenters on the Sun and picks a scale that getIDFromScale maps back to the same ID; unknown
   // IDs get 1.6, which maps to Earth.
   setCenter(0,0);
   switch (id)
   {
    case 0:
      setScale(0.5f);
      break;
    case 1:
      setScale(0.8f);
      break;
    case 2:
      setScale(1.2f);
      break;
    case 3:
      setScale(1.7f);
      break;
    case 4:
      setScale(5.5f);
      break;
    case 5:
      setScale(9.5f);
      break;
    case 6:
      setScale(21.0f);
      break;
    case 7:
      setScale(30.0f);
      break;
    default:
      setScale(1.6f);
   }
  }
  public void setShowObjectInfo(boolean showObjectInfo)
  {
    this.showObjectInfo = showObjectInfo;
  }
  public void setShowTime(boolean showTime) {
    this.showTime = showTime;
  }
  public void setTextColor(int textColor) 
  {
    this.textColor = textColor;
  }
  public void setTitle(String title) 
  {
    this.title = title;
  }
  public void setUT(double uT) 
  {
    UT = uT;
    // Keeps any pending resample and adds one when the new time is more than 100 days from
    // JDPaths; JDPaths 2451545 and UT 2451700 differ by 155 days, so the orbits are resampled.
    needNewPaths = needNewPaths || (Math.abs(UT-JDPaths) > 100);
  }


  /**
   * One body's sampled positions in AU, in time order; isPlanet decides whether calculatePaths
   * closes the path.
   */
  public class Orbit
  {
    private String     bodyName;
    private boolean    isPlanet    = true;

    private List<Rect> positions   = new ArrayList<Rect>();

    public Orbit(String bodyName, boolean isPlanet)
    {
      this.bodyName = bodyName;
      this.isPlanet = isPlanet;
    }

    public void addPosition(Rect rect)
    {
      positions.add(rect);
    }

    public String getBodyName()
    {
        return bodyName;
    }
    public Rect getPosition(int idx)
    {
      return(positions.get(idx));
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Rect> getPositions()
    {
        return positions;
    }

    public void setBodyName(String bodyName)
    {
        this.bodyName = bodyName;
    }
    public boolean isPlanet() 
    {
     return(isPlanet);	
    }

  }
}
