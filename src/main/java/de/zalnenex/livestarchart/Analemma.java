/*
 * Draws a year's analemma into a bitmap: one dot per day at the sun's equation of time (minutes,
 * horizontal) and noon culmination altitude (vertical), over a grid, with month labels, the
 * extreme altitudes, equinox and solstice lines read from the database, and cross markers for
 * today and a chosen day, which are also listed in a table. setYear fixes jd0, the start of the
 * plotted year, and the marker counts days from it. Each getChart call rescales both axes from the
 * observer's latitude, and getX/getY turn values into pixels. InitChartBitmap recomputes the
 * margins for the current bitmap size.
 */
package de.zalnenex.livestarchart;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

import astronomy.Angle;
import astronomy.DeltaT;
import astronomy.JulianDay;
import astronomy.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Analemma extends Chart
{
	/**
	 * Initial margins only; InitChartBitmap replaces both, and getChart recomputes the two scale
	 * factors below, so these first values never reach a drawing.
	 */
	private int topMargin=textSizeSmall*3+12;
	private int bottomMargin=textSizeSmall*2+9;
	private float pixelsPerMinute=width/30.0f;
	private float pixelsPerDegree=height/90.0f;
	/**
	 * Vertical range in degrees, colatitude plus or minus util.eps; values above 90 mean the sun
	 * culminates beyond the zenith.
	 */
	private double caMax;
	private double caMin;
	private int year;
	private JulianDay jd;
	/**
	 * Julian day at the start of the plotted year; the daily dots, month labels, database query
	 * and marker are all measured from it.
	 */
	private double jd0;
	private final int GRIDCOLOR=Color.argb(255, 112, 112, 112);
	private final int CAPTIONCOLOR=Color.argb(255, 255, 255, 255);
	private final int DOTSCOLOR=Color.argb(255, 255, 255, 255);
	private final int LABELCOLOR=Color.argb(255, 0, 255, 0);
	private final int EQUINOXESCOLOR=Color.argb(255,255,255,0);
	private final int MINMAXALTCOLOR=Color.argb(255,255,255,0);
	private final int MARKERCOLOR=Color.argb(255, 128,128,255);
	/**
	 * Marker position as a day offset from jd0, so 0 is the first day of the year.
	 */
	private int marker=0;
	private float dotRadius=2;
	private float crossRadius=4;

	public Analemma(Context context)
	{
		super(context);
		Resources res=context.getResources();
		dotRadius=res.getDimension(R.dimen.chart_dot_radius);
		crossRadius=res.getDimension(R.dimen.chart_cross_radius);
		caMax=90;
		caMin=0;
		year=2000;
		jd=new JulianDay(year,0,1);
		jd0=jd.getJD();
		jd.Now();
		// Replaces the placeholder year 2000 with the current year, which also resets jd and jd0.
		setYear(jd.get(1));
	}
	
	public Bitmap getChart()
	{
		if (this.observer.getGeoLatitude()>=0)
		{
			// Radians to degrees with 57.2957… = 180/π and 1.5707… = π/2, so the bounds are 90°
			// minus latitude, plus and minus util.eps; in the south the latitude sign flips
			// because altitude is measured towards the other pole.
			caMax=57.29577951308232*(1.5707963267948966-this.observer.getGeoLatitude()+util.eps);
			caMin=57.29577951308232*(1.5707963267948966-this.observer.getGeoLatitude()-util.eps);
		}
		else
		{
			caMin=57.29577951308232*(1.5707963267948966+this.observer.getGeoLatitude()-util.eps);
			caMax=57.29577951308232*(1.5707963267948966+this.observer.getGeoLatitude()+util.eps);
		}
		// Adds 10° to the span so that, with the +5 offset in getY, 5° of padding lies above caMax
		// and below caMin; e.g. 900 free pixels and a 47° span give 900/57 ≈ 15.8 px per degree.
		pixelsPerDegree=(float)((height-topMargin-bottomMargin)/(caMax-caMin+10.0));
		// Sixty minutes across the full width, so the ±20 minute grid leaves room for axis labels
		// on both sides.
		pixelsPerMinute=width/60.0f;
		paint.reset();
		paint.setAntiAlias(true);
		paint.setTextSize(textSizeSmall);
		SimpleTableDrawer tbl=new SimpleTableDrawer();
		tbl.setTextSize(textSizeSmall);
		tbl.setFrame(true);
		tbl.setFrameColor(GRIDCOLOR);
		tbl.setMargin(capSpace);
		tbl.setColWidths((int)paint.measureText("2000-01-01  "),(int)paint.measureText(" -00.00"),(int)paint.measureText(" -00.00"));
	
		
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		c.drawRect(0, 0, width, height, paint);
		textOut(1,0,CAPTIONCOLOR,observer.getPlace());
		textOut(1,1,CAPTIONCOLOR,observer.getLatLonStr(Locale.US, false));
		
		//Caption
		paint.setColor(CAPTIONCOLOR);
		paint.setTextSize(textSizeSmall);
		paint.setTextAlign(Align.CENTER);
		c.drawText(context.getString(R.string.equation_of_time_minutes),width/2,(textSizeSmall+capSpace)*2,paint);
		c.drawText(context.getString(R.string.equation_of_time_minutes),width/2,height-capSpace,paint);
		//Caption for culmination axis
		c.save();
		float rx,ry;
		// The rotated axis caption sits outside the left grid edge, beyond the width of a "-000"
		// tick label.
		rx=getX(-20.0)-paint.measureText("-000")-capSpace*2;
		ry=height/2;
		c.rotate(-90.f, rx, ry);
		c.drawText(context.getString(R.string.culmination_altitude_of_sun),rx,ry,paint);
		c.restore();
		c.save();
		rx=getX(20.0)+paint.measureText("-000")+textSizeSmall+capSpace*2;
		ry=height/2;
		c.rotate(-90.f, rx, ry);
		c.drawText(context.getString(R.string.culmination_altitude_of_sun),rx,ry,paint);
		c.restore();

		//Grid
		paint.setTextAlign(Align.CENTER);
		for(int EoT=-20;EoT<=20;EoT+=5)
		{
			float EoTx=getX(EoT);
			paint.setColor(GRIDCOLOR);
			c.drawLine(EoTx,topMargin,EoTx,height-bottomMargin,paint);
			String msg=String.format(Locale.US,"%d", EoT);
			paint.setColor(CAPTIONCOLOR);
			c.drawText(msg, EoTx, topMargin-capSpace, paint);
			c.drawText(msg, EoTx, height-bottomMargin+textSizeSmall+capSpace, paint);
		}
		// Steps from -30° to 120° but draws only lines that fall between the margins, so the
		// visible set follows the range computed above.
		for (int ca=-30;ca<=120;ca+=10)
		{
			float caY=getY(ca);
			if (caY>topMargin && caY<height-bottomMargin)
			{
				paint.setTextAlign(Align.LEFT);
				paint.setColor(GRIDCOLOR);
				if (ca==0 || ca==90)
				{
					paint.setStrokeWidth(3);
					c.drawLine(getX(-20), caY, getX(20), caY,paint);
					paint.setStrokeWidth(0);
					paint.setColor(CAPTIONCOLOR);
					if (ca==0) c.drawText(context.getString(R.string.horizon), getX(-20)+capSpace, caY-capSpace, paint);
					if (ca==90) c.drawText(context.getString(R.string.zenith), getX(-20)+capSpace, caY-capSpace, paint);
				}
				else c.drawLine(getX(-20), caY, getX(20), caY,paint);
				paint.setColor(CAPTIONCOLOR);
				String msg;
				// Altitudes past the zenith are labelled by their true elevation, 180 minus the
				// value, e.g. 100 shows as 80°.
				if (ca<=90) msg=String.format(Locale.US,"%d°", ca);
				else 	msg=String.format(Locale.US,"%d°", 180-ca);
				c.drawText(msg, getX(20)+capSpace, textSizeSmall/2+caY, paint); 
				paint.setTextAlign(Align.RIGHT);
				c.drawText(msg, getX(-20)-capSpace, textSizeSmall/2+caY, paint); 
			}
		}
		
		//Dots
		paint.setColor(DOTSCOLOR);
		// One dot for each of 365 days from jd0; util.EoT is scaled by 1440 to minutes, and both
		// EoT and altitude take dynamical time converted from UT.
		double jd=jd0;
		for(int i=1;i<=365;i++)
		{
			double TD=DeltaT.UTToTD(jd);
			float EoTx=getX(1440.0*util.EoT(TD));
			float caY=getY(getCulminationAltitude(TD));
			c.drawCircle(EoTx,caY,dotRadius,paint);
			jd+=1;
		}
		//Labels
		paint.setTextSize(textSizeSmall);
		paint.setTextAlign(Align.CENTER);
		paint.setColor(LABELCOLOR);
		// Starts one day early so the first label already has a previous point for working out the
		// curve direction.
		jd=jd0-1;
		double lastTD=DeltaT.UTToTD(jd);
		float lastEoTx=getX(1440.0*util.EoT(lastTD));
		float lastCAY=getY(getCulminationAltitude(lastTD));
		for(int i=1;i<=365;i++)
		{
			jd+=1;
			this.jd.setJD(jd);
			double TD=DeltaT.UTToTD(jd);
			float newEoTx=getX(1440.0*util.EoT(TD));
			float newCAY=getY(getCulminationAltitude(TD));

			// first day of a month
			if (this.jd.get(5)==1)
			{
				// The label angle is perpendicular to the step from the previous day's point: the
				// offset (sin a, -cos a) equals (dy, -dx)/length, pushing each month name 1.5 text
				// heights off to one side of the curve.
				c.drawCircle(newEoTx, newCAY, dotRadius*1.3f, paint);
				double a=1.5707963267948966-Math.atan2(newEoTx-lastEoTx, newCAY-lastCAY);
				float labelX=(float) (newEoTx+1.5*textSizeSmall*Math.sin(a));
				float labelY=(float) (newCAY-1.5*textSizeSmall*Math.cos(a));
				String lbl=new SimpleDateFormat("MMM", Locale.US).format(this.jd.getTime());
				c.drawText(lbl, labelX, textSizeSmall/2+labelY, paint);
			}
			lastCAY=newCAY;
			lastEoTx=newEoTx;
		}
		
		//Min max altitudes
		paint.setColor(MINMAXALTCOLOR);
		// Labels are right-aligned at the right grid edge, and values above 90 are shown as 180
		// minus the value, as on the grid.
		paint.setTextAlign(Align.RIGHT);
		float caY=getY(caMax);
		String msg;
		if (caMax>90) msg=String.format(Locale.US, "%3.1f°",(180-caMax));
		else	msg=String.format(Locale.US, "%3.1f°",caMax);
		c.drawText(msg, getX(20)-capSpace, caY-capSpace, paint);
		caY=getY(caMin);
		if (caMin>90) msg=String.format(Locale.US, "%3.1f°",(180-caMin));
		else	msg=String.format(Locale.US, "%3.1f°",caMin);
		c.drawText(msg, getX(20)-capSpace,caY-capSpace, paint);
		//Equinoxes and solstices
		double jdEqu=this.jd0;
		// Rows hold a JD and an Event code; JD is used as dynamical time, fed to EoT directly and
		// converted back to UT only for the displayed date.
		DatabaseHandler dbh=new DatabaseHandler(context);
		Cursor cursor=dbh.getEquSolData(String.format(Locale.US, "JD > %f", this.jd0));
		int cnt=0;
		paint.setColor(EQUINOXESCOLOR);
		if (cursor!=null && cursor.moveToFirst())
		{
			do
			{
				// The loop ends after four drawn events or when rows run out; SS and WS draw a
				// line across the full grid, while the equinoxes draw from the event point out to
				// one edge.
				jdEqu=cursor.getDouble(cursor.getColumnIndex("JD"));
				float EoTx=getX(1440.0*util.EoT(jdEqu));
				caY=getY(getCulminationAltitude(jdEqu));
				this.jd.setJD(DeltaT.TDToUT(jdEqu));
				if(cursor.getString(cursor.getColumnIndex("Event")).equals("SS"))
				{
					paint.setTextAlign(Align.LEFT);
					c.drawLine(getX(-20), caY, getX(20), caY, paint);
					c.drawText(context.getString(R.string.summersolstice), getX(-20)+capSpace, caY-capSpace, paint);
					c.drawText(this.jd.getAsStr(false,true), getX(-20)+capSpace, caY-textSizeSmall-capSpace, paint);
				}
				if (cursor.getString(cursor.getColumnIndex("Event")).equals("AE")) 
				{
					paint.setTextAlign(Align.RIGHT);
					c.drawLine(EoTx, caY, getX(20), caY, paint);
					c.drawText(context.getString(R.string.autumnequinox), getX(20)-capSpace, caY-capSpace, paint);
					c.drawText(this.jd.getAsStr(false,true), getX(20)-capSpace, caY-textSizeSmall-capSpace, paint);
				}
				if (cursor.getString(cursor.getColumnIndex("Event")).equals("WS")) 
				{
					paint.setTextAlign(Align.LEFT);
					c.drawLine(getX(-20), caY, getX(20), caY, paint);
					c.drawText(context.getString(R.string.wintersolstice), getX(-20)+capSpace, caY-capSpace, paint);
					c.drawText(this.jd.getAsStr(false,true), getX(-20)+capSpace, caY-textSizeSmall-capSpace, paint);
				}
				if (cursor.getString(cursor.getColumnIndex("Event")).equals("SE"))
				{
					paint.setTextAlign(Align.LEFT);
					c.drawLine(EoTx, caY, getX(-20), caY, paint);
					c.drawText(context.getString(R.string.springequinox), getX(-20)+capSpace, caY-capSpace, paint);
					c.drawText(this.jd.getAsStr(false,true), getX(-20)+capSpace, caY-textSizeSmall-capSpace, paint);
				}
				c.drawCircle(EoTx, caY, textSizeChart/5.0f, paint);
				cnt++;
			}
			while(cursor.moveToNext() && cnt<4);
		}
		if (cursor!=null) cursor.close();
		dbh.close();
		
		// Today's marker is drawn only when today lies in the plotted year; the same check applies
		// to the chosen marker, since jd0 plus 365 can reach the next year.
		JulianDay now=new JulianDay(this.observer.getTimeZone());
		now.Today();
		if (now.get(1)==this.year) drawMarker(now.getJD()+0.001, Color.RED,tbl);
		now.setJD(this.jd0+marker);
		if (now.get(1)==this.year) drawMarker(now.getJD()+0.001, MARKERCOLOR,tbl);
		
		tbl.draw((int)(getX(-20)-paint.measureText("-10 ")),height-tbl.getHeight(), c);
		return bm;
	}
	
	/**
	 * Draws a filled dot and a cross of crossRadius at the day's EoT and altitude, and adds a
	 * table row with the date, formatted EoT and altitude in the given colour.
	 */
	private void drawMarker(double jd2,int color,SimpleTableDrawer tbl)
	{
		JulianDay jd=new JulianDay(this.observer.getTimeZone());
		jd.setJD(jd2);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		double TD=DeltaT.UTToTD(jd.getJD());
		double ET=1440*util.EoT(TD);
		double CA=getCulminationAltitude(TD);
		float X=getX(ET);
		float Y=getY(CA);
		c.drawCircle(X, Y,dotRadius,paint);
		//draw a cross
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		c.drawLine(X-crossRadius, Y, X+crossRadius, Y,paint);
		c.drawLine(X, Y-crossRadius, X, Y+crossRadius,paint);
		paint.setStrokeWidth(0);
		
		tbl.addRow(color, jd.getAsDateStr(), Formatting.fmtEoT(ET),String.format(Locale.US, "%3.1f°", CA));
	}

	/**
	 * Noon altitude as colatitude plus the sun's declination in the north, or minus it in the
	 * south, taken in radians, passed through Angle.NormRad, then converted to degrees.
	 */
	private double getCulminationAltitude(double TD)
	{
		if (this.observer.getGeoLatitude()>=0)
			return 57.29577951308232*(Angle.NormRad(1.5707963267948966-this.observer.getGeoLatitude()+util.SunPos(TD).toEqu().B));
		else
			return 57.29577951308232*(Angle.NormRad(1.5707963267948966+this.observer.getGeoLatitude()-util.SunPos(TD).toEqu().B));
	}

	public int getMarker()
	{
		return marker;
	}

	private float getX(double EoT)
	{
		return (float) ((width/2.0)+pixelsPerMinute*EoT);
	}

	/**
	 * Maps an altitude in degrees to a y pixel, with caMin placed 5° above the bottom margin; e.g.
	 * with 15.8 px per degree, caMin lands 79 px above it.
	 */
	private float getY(double caMax2)
	{
		return (float) (height-bottomMargin-pixelsPerDegree*(caMax2-caMin+5));
	}

	public int getYear()
	{
		return year;
	}

	
	@Override
	public void InitChartBitmap(int width,int height)
	{
		super.InitChartBitmap(width, height);
		// Margins follow the text size and spacing that the base class sets up for this bitmap
		// size.
		topMargin=capSpace*4+textSizeSmall*3;
		bottomMargin=capSpace*3+textSizeSmall*2;
	}
	
	public void setMarker(int marker)
	{
		this.marker = marker;
	}

	public void setYear(int year)
	{
		this.year = year;
		// jd0 is read only after the observer's time zone is set on the new JulianDay.
		jd=new JulianDay(year,0,1);
		this.jd.setTimeZone(this.observer.getTimeZone());
		jd0=jd.getJD();
	}

}
