/*
 * Collects rows of text, each with its own colour, and draws them as a table onto a Canvas.
 * Callers set the column widths, margin, text size, colours and frame first, then fill rows with
 * addRow and call draw at a position. draw does nothing for an empty table; otherwise it paints
 * the background and optional frame, then the texts. The size comes from getWidth and getHeight.
 * One Paint is shared by all drawing steps and reconfigured in each.
 */
package de.zalnenex.livestarchart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import java.util.ArrayList;
import java.util.List;

public class SimpleTableDrawer {
	/**
	 * Parallel to rowColors: index i of each list belongs to the same row, which addRow and clear
	 * keep aligned.
	 */
	private List<String[]> cells=new ArrayList<String[]>();
	private int bgColor=Color.BLACK;
	private int frameColor=Color.WHITE;
	private boolean frame=false;
	private int[] colWidths=null;
	private List<Integer> rowColors=new ArrayList<Integer>();
	private int margin=0;
	private int textSize=10;
	private Paint paint=new Paint();
	
	public SimpleTableDrawer() {
		
	}
	
	public void clear() {
		cells.clear();
		rowColors.clear();
	}

	public void addRow(int rowColor,String... args) {
		rowColors.add(rowColor);
		cells.add(args);
	}
	
	public int getBgColor() {
		return bgColor;
	}
	
	public int getFrameColor() {
		return frameColor;
	}
	
	public int getMargin() {
		return margin;
	}
	
	public int getTextSize() {
		return textSize;
	}

	/**
	 * Example: margin 2 and widths 50 and 30 give 2·2+50+30 = 84; with no widths set, only the
	 * margins count.
	 */
	public int getWidth() {
		int retVal=margin*2;
		if (colWidths!=null) for(int w:colWidths) retVal+=w;
		return retVal;
	}
	
	/**
	 * Each row takes exactly textSize pixels, so three rows at size 10 with margin 2 give 34.
	 */
	public int getHeight() {
		return margin*2+getRowCount()*textSize;
	}

	public boolean isFrame() {
		return frame;
	}
	
	public int getRowCount() {
		return cells.size();
	}

	public void setBgColor(int bgColor) {
		this.bgColor=bgColor;
	}

	public void setColWidths(int... colWidths) {
		this.colWidths=colWidths;
	}

	public void setFrame(boolean frame) {
		this.frame=frame;
	}

	public void setFrameColor(int frameColor) {
		this.frameColor=frameColor;
	}

	public void setMargin(int margin) {
		this.margin=margin;
	}
	
	public void setTextSize(int textSize) {
		this.textSize=textSize;
	}
	
	public void drawBackground(int x,int y,Canvas c) {
		paint.setColor(bgColor);
		paint.setStyle(Style.FILL_AND_STROKE);
		c.drawRect(x,y,x+getWidth(),y+getHeight(),paint);
		if (frame) {
			paint.setStyle(Style.STROKE);
			paint.setColor(frameColor);
			c.drawRect(x,y,x+getWidth(),y+getHeight(),paint);
		}
	}
	
	/**
	 * Nothing is drawn until setColWidths has been called. Every row must hold at least as many
	 * strings as there are columns.
	 */
	public void drawTexts(int x,int y,Canvas c) {
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setTextSize(textSize);
		if (colWidths!=null) {
			String[] colTexts;
			int yt,xt;
			// The first baseline sits one text size below the top margin, since drawText places
			// text above its y coordinate.
			yt=margin+y+textSize;
			for(int row=0;row<cells.size();row++) {
				colTexts=cells.get(row);
				paint.setColor(rowColors.get(row));
				paint.setTextAlign(Paint.Align.LEFT);
				xt=x+margin;
				// first column is left-aligned, the others right-aligned at their right edge
				for(int col=0;col<colWidths.length;col++) {
					// Trace with x 0, margin 2 and widths 50 and 30: column 0 starts at 2, xt
					// moves to 52, then column 1 ends at 82.
					if (col!=0) xt+=colWidths[col];
					c.drawText(colTexts[col],xt,yt,paint);
					if (col==0) {
						xt+=colWidths[0];
					}
					paint.setTextAlign(Paint.Align.RIGHT);
				}
				yt+=textSize;
			}
		}
	}

	public void draw(int x,int y,Canvas c) {
		if (getRowCount()>0) {
			paint.setAntiAlias(true);
			drawBackground(x,y,c);
			drawTexts(x,y,c);
		}
	}
}
