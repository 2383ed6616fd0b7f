package de.zalnenex.livestarchart;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

// this class provides a (primitive) way of estimating the "quality"
// of sensor readings by counting direction reversals of the azimuth

// the approach is as follows:
// 1) within each series, sum up the change of the azimuth from one value to
// the next, relative to the change of pitch and roll
// 2) when a series holds valuesPerSeries values, the reversion index RI
// is the number of times the azimuth direction is reversed multiplied by
// this sum
// 3) the RI values are stored in a queue of bounded length. the quality is
// the fraction of values in the queue which exceed a given limit

public class cdqr {

	private double lastAzimuth;
	private double lastPitch;
	private double lastRoll;
	
	private double azimuthOld;
	private double azimuthMid;
	private double azimuthNew;
	
	private int count = 0;
	private int seriesCount = 0;
	private int directionChanges = 0;
	private double sum;
	
	// user settings
	private int cdiMin = 7;         // the value of changes of the azimuth value, 
	                                // below which a change will not be considered
	private int valuesPerSeries = 50; // how many values are in one series
	
	// for keeping track
	private long LastRI = 0;
	
	// for storing the last RI-values to build a reference value
	private int maxQueueSize = 50;    // holds the last maxQueueSize RI-values
	private boolean Enabled = false;
	
	Queue<Long> queue = new LinkedList<Long>();
	
	public boolean isEnabled() {
		return Enabled;
	}

	public void setEnabled(boolean enabled) {
		Enabled = enabled;
	}
	
	public int getMaxQueueSize() {
		return maxQueueSize;
	}

	public void setMaxQueueSize(int maxQueueSize) {
		this.maxQueueSize = maxQueueSize;
	}

	public void setValuesPerSeries(int valuesPerSeries) {
		this.valuesPerSeries = valuesPerSeries;
	}

	public int getValuesPerSeries() {
		return valuesPerSeries;
	}

	public void setCdiMin(int cdiMin) {
		this.cdiMin = cdiMin;
	}

	public int getCdiMin() {
		return cdiMin;
	}

	public int getSeriesCount() {
		return seriesCount;
	}

	public long getLastRI() {
		return LastRI;
	}


	public cdqr() {
		reset();
	}
	
	/**
	 * Starts a new series and counts it in seriesCount. The last sample values are kept, but count
	 * 0 stops add() from using them.
	 */
	private void initSeries() {
		count = 0;
		sum = 0;
		azimuthOld = 0;
		azimuthMid = 0;
		azimuthNew = 0;
		directionChanges = 0;
		seriesCount++;
	}
	
	public void reset() {
		initSeries();
		LastRI = 0;
		// initSeries has just incremented seriesCount, so it is zeroed after that call.
		seriesCount = 0;
		queue.clear();
		Enabled = false;
	}
	
	/**
	 * Ignores samples until setEnabled(true), and reset() disables again.
	 */
	public void add(double azimuth, double pitch, double roll) {
		if (!Enabled) return;

		// A sample with pitch and roll both unchanged adds nothing, as its divisor would be zero.
		if ((count > 0) && ((pitch != lastPitch) || (roll != lastRoll)))
			sum += Math.abs(azimuth - lastAzimuth) / (Math.abs(pitch - lastPitch) + Math.abs(roll - lastRoll));

		lastAzimuth = azimuth;
		lastPitch = pitch;
		lastRoll = roll;
		
		// store the last three azimuth values and determine whether an inversion
		// of the direction has occurred
		azimuthOld = azimuthMid;
		azimuthMid = azimuthNew;
		azimuthNew = azimuth;
		
		// A reversal needs three values, so checks start with the third sample of a series.
		if (count>1)
		{
			// circumvent the 0/360 restart
			double dAz = Math.abs(azimuthMid-azimuthNew);
			// A jump across north, e.g. 359 to 2 giving 357 > 360 - 7, counts as no movement.
			if (dAz > 360.0-cdiMin) dAz = 0.0;
			
			// The product is negative when two successive steps go opposite ways, e.g. 10, 20, 12
			// gives (10-20)*(20-12) = -80. Only the newer step has to reach cdiMin.
			if ((dAz >= cdiMin) && ((azimuthOld-azimuthMid) * (azimuthMid-azimuthNew) < 0.0) )
					directionChanges++;
		}

		count++;
		if (count == valuesPerSeries) {
		
			// For example, 3 reversals with sum 12.4 give RI = round(37.2) = 37.
			LastRI = Math.round(directionChanges * sum);
			queue.offer(LastRI);
			// Keeps only the latest maxQueueSize RI values by dropping the oldest.
			if (queue.size()>maxQueueSize) queue.poll();
			
			// init all for next series
			initSeries();
		}
	}
	
	public double getCDQuality(long RI_LIMIT) {
		
		// Returns -1 until at least 5 RI values exist. Otherwise the result is the fraction above
		// RI_LIMIT, in 0..1, e.g. 12 of 50 gives 0.24.
		if (queue.size()<5) return -1;
		double c = 0.0;
		
		Iterator<Long> iter = queue.iterator();
		while (iter.hasNext())
		{
			if (iter.next() > RI_LIMIT)
				c = c + 1.0;
		}
		return c / queue.size();
	}
}
