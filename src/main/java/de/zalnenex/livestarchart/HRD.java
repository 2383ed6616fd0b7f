/*
 * Draws a Hertzsprung–Russell diagram into an offscreen bitmap and keeps the list of stars plotted
 * on it. Each star is held as a temperature and an absolute magnitude. The x axis is log
 * temperature with hot stars on the left, and the y axis is magnitude with bright stars at the
 * top. InitChartBitmap sets the size and margins, and getChart then repaints the whole diagram
 * into the same bitmap and returns it. The constructor writes a reference star file on first run
 * and loads it, while saveList and readList persist the list in a binary file. The last list entry
 * is the current star: clear and loadReferenceStars keep it, and getChart marks it with a red
 * crosshair.
 */
package de.zalnenex.livestarchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HRD {
	
	/**
	 * The initial 160x160 size matches the constructor's InitChartBitmap(160,160) call, so that
	 * call changes nothing and the layout computed by these field initializers stays until a
	 * different size arrives.
	 */
	public int width=160;
	public int height=width;

	private Bitmap bm=Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	private Canvas c=new Canvas(bm);
	private Paint paint=new Paint();

	private int TextSizeSmall=14; 
	private int TextSizeChart=10;
	/**
	 * With height 160, integer division gives capSpace 0, tickSize 0 and tickSpace 1;
	 * InitChartBitmap recomputes all of these with its own formulas whenever the size changes.
	 */
	private int capSpace=height/400;
	private int tickSize=height/200;
	private int tickSpace=height/120;
	private int spectrumBarWidth=height/120;
	private int topMargin=capSpace+TextSizeSmall*3+tickSpace;
	private int bottomMargin=topMargin;
	private int maxLabelSize = 50;
	private int leftMargin=capSpace+TextSizeSmall*2+maxLabelSize+tickSpace;
	private int rightMargin=leftMargin;
	private int chartWidth=width-leftMargin-rightMargin;
	private int chartHeight=height-topMargin-bottomMargin;
	
	/**
	 * Range of the horizontal axis; the logarithms are kept because getX and the paper loops need
	 * them for every column.
	 */
	double Tmax=59e3;
	double Tmin=2.6e3;
	double logTmax=Math.log10(Tmax);
	double logTmin=Math.log10(Tmin);
	/**
	 * Range of the vertical axis; Mmin maps to the top edge, so smaller (brighter) magnitudes are
	 * drawn higher.
	 */
	double Mmin=-10;
	double Mmax=20;
	

	private final String HRDREFSFILENAME="HRDRefs.dat";
	private final String HRDITEMSFILENAME="HRD.dat";	
	private String HRDItemsFileName="";
	private String HRDRefsFileName="";

	/**
	 * One plotted star; LabelLeft picks which side of the disc drawStar puts the name on.
	 */
	class HRDItem{
		double Temperature;
		double M;
		String Name;
		boolean LabelLeft;
		
		public HRDItem(double Temperature,double M,String Name,boolean LabelLeft){
			this.Temperature=Temperature;
			this.M=M;
			this.Name=Name;
			this.LabelLeft=LabelLeft;
		}
		public HRDItem(String SpectralType,double Plx,double Vmag,String Name,boolean LabelLeft){
			this.Temperature=SpectralClass.TemperatureFromSpectralClass(SpectralType);
			// Absolute magnitude from parallax and apparent magnitude, M = Vmag + 5 +
			// 5·log10(Plx); for the Sun entry Plx 0.1 gives 5·(−1+1) = 0, so M equals Vmag 4.75. A
			// parallax of zero gives −Infinity from log10 and a negative one gives NaN.
			this.M=5*(Math.log10(Plx)+1)+Vmag;
			this.Name=Name;
			this.LabelLeft=LabelLeft;
		}
	}

	/**
	 * Order matters: the last element is treated as the current star by clear, loadReferenceStars
	 * and getChart.
	 */
	public List<HRD.HRDItem> itemList;
	private Context context;
	
	public HRD(Context context) {
		itemList=new ArrayList<HRD.HRDItem>();
		this.context=context;
	    
	    HRDRefsFileName=context.getApplicationInfo().dataDir+"/"+HRDREFSFILENAME;
	    HRDItemsFileName=context.getApplicationInfo().dataDir+"/"+HRDITEMSFILENAME;

	    // Runs before the text sizes below are loaded; since the size equals the initial 160x160
	    // it returns at once, so margins based on the resource text sizes are only computed on a
	    // later size change.
	    InitChartBitmap(160,160);
		Resources res = context.getResources();
		TextSizeChart = Math.round(res.getDimension(R.dimen.text_size_chart));
		TextSizeSmall = Math.round(res.getDimension(R.dimen.text_size_small));
	    
	    // Reference stars are written only when the file is missing, so later runs use whatever
	    // the file holds. The add calls build the list in memory, saveList writes it, and readList
	    // then reloads it, replacing the list with the file contents.
	    File file = new File(HRDRefsFileName);
	    if (!file.exists()) {//create HRDRefs
			add("G2",0.1,4.75,"Sun");
			add("M1",5.4e-3,1.07,"Antares");
			add("B8",4.2e-3,0.28,"Rigel");
			add("A2",1e-3,1.33,"Deneb");
			add("B2",13.4e-3,1.66,"Bellatrix");
			add("O5",2.3e-3,2.22,"Naos");
			
			add("A1",379.2e-3,-1.44,"Sirius A");
			add("A0",128.9e-3,0.03,"Vega");
			add("B7",42.1e-3,1.41,"Regulus");
			add("A7",194.5e-3,0.93,"Altair");
			add("F5",285.9e-3,0.40,"Procyon");
			add("G1",77.3e-3,0.08,"Capella");
			add("K5",51.0e-3,0.85,"Aldebaran");
			add("F7",7.6e-3,2.00,"Polaris");
		
			add("M7",10.9e-3,3.00,"Mira");
			add("M4",545.4e-3,9.47,"Barnard's Star");
			add("K5",285.9e-3,5.21,"61 Cyg A");
			add("K7",285.9e-3,6.03,"61 Cyg B");
			
		    saveList(HRDRefsFileName);
	    	}
		readList(HRDRefsFileName);//load references here
	}

	/**
	 * Removes from the front until one element remains, so the current star survives; an empty or
	 * one-item list is left as it is.
	 */
	public void clear(){
		//keep the last item
		while (itemList.size()>1) itemList.remove(0);
	}

	/**
	 * Existing entries with the same name are removed first, with i-- so that the element shifted
	 * into the freed slot is checked too; the new star is appended and so becomes the current
	 * star. Returns the new list size.
	 */
	public int add(String SpectralType,double Plx,double Vmag,String Name) {
		int i;
		//remove duplicates
		for (i=0;i<itemList.size();i++)
			if (itemList.get(i).Name.equals(Name)) itemList.remove(i--);
		itemList.add(new HRDItem(SpectralType,Plx,Vmag,Name,false));
		return itemList.size();
	}
	
	/**
	 * Only a real size change rebuilds the margins and allocates a new bitmap and canvas. The
	 * margins reserve room for the widest labels getChart draws: "40000" rotated below the axis,
	 * "+20" on the left and "0.00001" on the right.
	 */
	public void InitChartBitmap(int width,int height){
		if ((width!=this.width)||(height!=this.height)){
			this.width=width;
			this.height=height;
			capSpace=height/400;
			tickSize=height/200;
			tickSpace=height/120;
			spectrumBarWidth=height/80;
			topMargin=capSpace+TextSizeSmall*2+tickSpace;
			// The text size must be set before measureText so the measured widths match the label
			// size used in getChart.
			paint.setTextSize(TextSizeSmall);
			bottomMargin=Math.round(capSpace+TextSizeSmall*1.8f+paint.measureText("40000")+tickSpace);
			leftMargin=Math.round(capSpace+TextSizeSmall*1.5f+paint.measureText("+20")+tickSpace);
			rightMargin=capSpace+TextSizeSmall+Math.round(paint.measureText("0.00001"))+tickSpace;
			chartWidth=width-leftMargin-rightMargin;
			chartHeight=height-topMargin-bottomMargin;
			
			bm=Bitmap.createBitmap(this.width,this.height,Bitmap.Config.RGB_565);
			c=new Canvas(bm);
		}
	}
	
	
	/**
	 * Linear in log temperature but reversed: Tmax maps to leftMargin and Tmin to
	 * leftMargin+chartWidth; temperatures outside that range land outside the frame.
	 */
	private long getX(double Temperature){
		double logT=Math.log10(Temperature);
		return leftMargin+Math.round(chartWidth*(logT-logTmax)/(logTmin-logTmax));
	}
	
	/**
	 * Linear in magnitude: Mmin −10 maps to topMargin and Mmax 20 to the bottom edge, so M = 5
	 * lands halfway down.
	 */
	private long getY(double M){
		return topMargin+Math.round(chartHeight*(M-Mmin)/(Mmax-Mmin));
	}
	
	/**
	 * Fills a disc in the temperature colour, outlines it in white and writes the name beside it
	 * in white; the paint is left in FILL style, which the next star overrides with its own
	 * settings.
	 */
	private void drawStar(double Temperature,double M,String StarName,boolean LabelLeft){
		paint.setColor(SpectralClass.ColorFromTemperature(Temperature));
		float x=getX(Temperature);
		float y=getY(M);
		float radius=TextSizeChart/2.0f;
		c.drawCircle(x, y, radius, paint);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		c.drawCircle(x, y, radius, paint);
		// Items created in this class always get LabelLeft false, so their names go to the right
		// of the disc.
		if (LabelLeft) {
			paint.setTextAlign(Paint.Align.RIGHT);
			x-=radius-tickSpace;
		}else{
			paint.setTextAlign(Paint.Align.LEFT);
			x+=radius+tickSpace;
		}
		paint.setStyle(Paint.Style.FILL);
		// Moves the baseline down by half a text size so the name sits roughly centred on the
		// disc.
		y+=TextSizeChart/2;
		c.drawText(StarName, x, y, paint);
	}

	private void drawStar(HRDItem item){
		drawStar(item.Temperature,item.M,item.Name,item.LabelLeft);
	}
	
	private void drawStars(){
		for (HRDItem item : itemList){
			drawStar(item);
		}
	}
	
	public Bitmap getChart() {
		// The same Paint is reused for every step, so resetting first clears the dash effect and
		// stroke width left over from the previous call.
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		c.drawRect(0, 0, width, height, paint);

		int i,j;
		paint.setTextSize(TextSizeSmall);
		//frame
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		c.drawRect(leftMargin, topMargin, leftMargin+chartWidth, topMargin+chartHeight, paint);
		double logT;
		//paper
		for(i=0;i<=chartWidth;i++){
			logT=logTmax+(double)i/chartWidth*(logTmin-logTmax);
			paint.setColor(SpectralClass.ColorFromTemperature(Math.pow(10,logT)));
			c.drawLine(leftMargin+i, topMargin, leftMargin+i, topMargin+spectrumBarWidth, paint);
		}
		
		// Six dotted grid rows at sixths of the chart height, the last one on the bottom frame
		// edge, coloured per column like the bar.
		for(j=1;j<=6;j++){
			long x=leftMargin;
			long y=topMargin+Math.round(chartHeight*(double)j/6);
			for(i=0;i<=chartWidth;i++){
			logT=logTmax+(double)i/chartWidth*(logTmin-logTmax);
			paint.setColor(SpectralClass.ColorFromTemperature(Math.pow(10,logT)));
			c.drawPoint(x+i, y, paint);
			}
		}
		
		//draw Spectral class separators
		for (i=1;i<=6;i++){
			// Vertical separators at the subtype 0 temperature of class indices 1 to 6.
			paint.setColor(SpectralClass.ColorFromIdx(SpectralClass.SpectralClassIdx(""+SpectralClass.SPECTRALCLASSES[i]+"0")));
			long x=getX(SpectralClass.TemperatureFromSpectralClass(""+SpectralClass.SPECTRALCLASSES[i]+"0"));
			c.drawLine(x, topMargin+spectrumBarWidth, x, topMargin+chartHeight, paint);
		}
		
		//ticks and marks top and bottom, including spectral class text
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		// Reads indices 0 to 7 of SPECTRALCLASSES and SPECTRALCLASSESTEMPERATURES, so both need at
		// least eight entries. Letters are drawn for the first seven only, centred on subtype 5,
		// while ticks and temperature labels mark each subtype 0.
		for (i=0;i<=7;i++){
			if (i<=6){
			long x=getX(SpectralClass.TemperatureFromSpectralClass(SpectralClass.SPECTRALCLASSES[i]+"5"));
			c.drawText(""+SpectralClass.SPECTRALCLASSES[i],x,topMargin-tickSpace,paint);
			}
			long x=getX(SpectralClass.TemperatureFromSpectralClass(SpectralClass.SPECTRALCLASSES[i]+"0"));
			c.drawLine(x, topMargin, x, topMargin-tickSize, paint);
			c.drawLine(x, topMargin+chartHeight, x, topMargin+chartHeight+tickSize, paint);

			long y=topMargin+chartHeight+tickSpace+Math.round(paint.measureText("40000")/2.0f);
			// Rotating −90° about (x, y) makes the temperature label run upwards, centred half a
			// "40000" width below the axis; save/restore undoes the rotation before the next
			// label.
			c.save();
			c.rotate(-90,x,y);
			c.drawText(String.format(Locale.US,"%4.0f", SpectralClass.SPECTRALCLASSESTEMPERATURES[i]),x,TextSizeSmall/2+y,paint);
			c.restore();
		}
		//left ticks and Absolute Magnitude caption
		String text;
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.RIGHT);
		for (i=0;i<=6;i++){
			double M=Mmin+i*(Mmax-Mmin)/6.0;
			// Seven ticks from −10 to +20 in steps of 5; zero and positive values get an explicit
			// plus, so 0 prints as "+ 0" and 10 as "+10".
			if (M>=0) text=String.format(Locale.US,"+%2.0f",M);else text=String.format(Locale.US, "%2.0f",M);
			long x=leftMargin-tickSpace;
			long y=topMargin+Math.round(chartHeight*i/6.0+paint.getTextSize()/2);
			c.drawText(text, x, y, paint);
			y=topMargin+Math.round(chartHeight*i/6.0);
			c.drawLine(leftMargin-tickSize, y, leftMargin, y, paint);
   		}
		
		//right ticks and Luminosity caption
		double L=0.00001;
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.LEFT);
		// Each factor of ten in luminosity is 2.5 magnitudes, anchored at L = 1 for M = 4.75: i =
		// 5 puts 100000 at M = −7.75 and i = −5 puts 0.00001 at M = 17.25. For negative i the
		// format shows exactly −i decimals.
		for (i=-5;i<=5;i++){
			if (i>=0) text=String.format(Locale.US, "%1.0f", L);else
			switch(i){
			case -1:{text=String.format(Locale.US, "%2.1f", L);break;}
			case -2:{text=String.format(Locale.US, "%3.2f", L);break;}
			case -3:{text=String.format(Locale.US, "%4.3f", L);break;}
			case -4:{text=String.format(Locale.US, "%5.4f", L);break;}
			case -5:{text=String.format(Locale.US, "%6.5f", L);break;}
			default:{text="";break;}
			}
				long x=leftMargin+chartWidth+tickSpace;
				long y=getY(4.75-2.5*i)+Math.round(paint.getTextSize()/2);
				c.drawText(text, x, y, paint);
				y=getY(4.75-2.5*i);
				c.drawLine(leftMargin+chartWidth,y , leftMargin+chartWidth+tickSize, y, paint);
				L*=10.00;
   		}
		
		//captions
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.FILL);
		c.drawText(context.getString(R.string.surface_temperature),width/2,height-capSpace,paint);
		c.drawText(context.getString(R.string.spectral_type),width/2,capSpace+paint.getTextSize(),paint);
		long x=Math.round(capSpace+paint.getTextSize());
		long y=height/2;
		c.save();
		c.rotate(-90,x,y);
		c.drawText(context.getString(R.string.absolute_magnitude),x,y,paint);
		c.restore();
		x=width-capSpace;
		y=height/2;
		c.save();
		c.rotate(-90,x,y);
		c.drawText(context.getString(R.string.luminosity),x,y,paint);
		c.restore();
		
		//Main Sequence
		paint.setColor(Color.argb(0x80, 0x60, 0x60, 0x60));
		paint.setStrokeWidth(18);
		paint.setStyle(Paint.Style.STROKE);
		// Each segment below starts with moveTo and so is a separate contour; round caps make the
		// thick ends overlap where the segments meet.
		paint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap style
        Path p = new Path();

        // Main sequence band as four cubic Bézier segments through fixed spectral type and
        // magnitude points, from O5 at −6 to M5 at +14.
        long x0=getX(SpectralClass.TemperatureFromSpectralClass("O5"));
        long y0=getY(-6);
        p.moveTo(x0, y0);
        
        long x1=getX(SpectralClass.TemperatureFromSpectralClass("B0"));
        long y1=getY(-4);
        long x2=getX(SpectralClass.TemperatureFromSpectralClass("B5"));
        long y2=getY(-1);
        long x3=getX(SpectralClass.TemperatureFromSpectralClass("A0"));
        long y3=getY(1);
 
        p.cubicTo(x1, y1, x2, y2, x3, y3);

        p.moveTo(x3, y3);
        x1=getX(SpectralClass.TemperatureFromSpectralClass("A5"));
        y1=getY(1.7);
        x2=getX(SpectralClass.TemperatureFromSpectralClass("F0"));
        y2=getY(2.5);
        x3=getX(SpectralClass.TemperatureFromSpectralClass("F5"));
        y3=getY(3.3);
 
        p.cubicTo(x1, y1, x2, y2, x3, y3);

        p.moveTo(x3, y3);
        x1=getX(SpectralClass.TemperatureFromSpectralClass("G0"));
        y1=getY(4);
        x2=getX(SpectralClass.TemperatureFromSpectralClass("G5"));
        y2=getY(4.7);
        x3=getX(SpectralClass.TemperatureFromSpectralClass("K0"));
        y3=getY(5.2);
 
        p.cubicTo(x1, y1, x2, y2, x3, y3);

        p.moveTo(x3, y3);
        x1=getX(SpectralClass.TemperatureFromSpectralClass("K5"));
        y1=getY(6.5);
        x2=getX(SpectralClass.TemperatureFromSpectralClass("M0"));
        y2=getY(10);
        x3=getX(SpectralClass.TemperatureFromSpectralClass("M5"));
        y3=getY(14);
 
        p.cubicTo(x1, y1, x2, y2, x3, y3);

       c.drawPath(p, paint);      // draw the curve with the paint

       paint.setStyle(Paint.Style.FILL_AND_STROKE);
       // Width 0 draws hairlines for the star outlines.
       paint.setStrokeWidth(0);
       paint.setTextAlign(Paint.Align.CENTER);

	   paint.setColor(Color.GRAY);
	   paint.setTextSize(TextSizeChart);
		drawStars();	

		//latest Star mark
		if (itemList.size()>=1) {
			paint.setColor(Color.RED);
	        paint.setStyle(Paint.Style.STROKE);
	        paint.setPathEffect(new DashPathEffect(new float[] { 3, 6 }, 0));
			
			// Dashed crosshair through the last item across the full chart area; the path effect
			// stays on the paint until the reset at the start of the next call.
			x0=getX(itemList.get(itemList.size()-1).Temperature);
			y0=getY(itemList.get(itemList.size()-1).M);
			c.drawLine(x0, topMargin, x0, height-bottomMargin, paint);
			c.drawLine(leftMargin, y0, width-rightMargin, y0, paint);
		}		
		
		return bm;
	}

	/**
	 * Format: an int count, then for each item Temperature and M as doubles and Name as modified
	 * UTF-8; LabelLeft is not stored. Returns false if the file cannot be opened or any write
	 * fails.
	 */
	public boolean saveList(String FileName){
		DataOutputStream dos;
		try {
			FileOutputStream fos = new FileOutputStream(FileName);
			dos = new DataOutputStream(fos);
		} catch (IOException e) {return false;}
		try {
			dos.writeInt(itemList.size());
			for(int i=0;i<itemList.size();i++){
			dos.writeDouble(itemList.get(i).Temperature);
			dos.writeDouble(itemList.get(i).M);
			dos.writeUTF(itemList.get(i).Name);
			}
			dos.close();
			return true;
 		} catch (IOException e) {try {dos.close();} catch (IOException e2) {}}
		return false;
	}
	
	public boolean saveList(){
		return saveList(HRDItemsFileName);
	}
	
	public boolean readList(String FileName){
		DataInputStream dos;
		try {
			FileInputStream fos = new FileInputStream(FileName);
			dos = new DataInputStream(fos);
		} catch (IOException e) {return false;}
		try {
			int count=dos.readInt();
			// The list is cleared only after the count was read; if a later read fails, the items
			// read so far remain and false is returned.
			itemList.clear();
			for(int i=0;i<count;i++){
				// Java evaluates arguments left to right, so the two doubles and the name are read
				// in the order saveList wrote them.
				itemList.add(new HRDItem(dos.readDouble(), dos.readDouble(), dos.readUTF(), false));
			}
			dos.close();
			return true;
 		} catch (IOException e) {try {dos.close();} catch (IOException e2) {}}
		return false;
	}
	
	public boolean readList(){
		return readList(HRDItemsFileName);
	}

	/**
	 * Replaces the list with the reference stars and appends the former last item again so it
	 * stays the current star; an empty list simply gets the references.
	 */
	public void loadReferenceStars(){
		//keep the last item
		HRDItem item=null;
		if (itemList.size()>0) item=itemList.get(itemList.size()-1);
		
		readList(HRDRefsFileName);
		if (item!=null) itemList.add(item);
	}
	
	
}
