package de.zalnenex.livestarchart;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import astronomy.JulianDay;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Dialog for picking a start and a stop date, both handled as JD values. The setters keep the two
 * dates at most maxTimeRange days apart.
 */
public class TimerangeDialog extends Dialog {

	public interface TimerangeDialogOnClickListener {
		void onCancelButtonClick();
		void onOKButtonClick();
	}
	
	// helper date object, used to convert a picked date into a JD value
	private JulianDay jd;
	/**
	 * Start and stop of the range. jd is only scratch space for turning a picked date into a JD.
	 */
	private JulianDay jd0;
	private JulianDay jd1;
	
	// Buttons for displaying the dates
	private Button btnOK;
	private Button btnCancel;
	private Button btnDateStart;
	private Button btnDateStop;
	
	private TimerangeDialogOnClickListener onClickListener;

	/**
	 * Largest allowed distance between start and stop, in days.
	 */
	private int maxTimeRange = 366;
	
	public TimerangeDialog(Context context, TimeZone timezone) {
		super(context);
		
		setContentView(R.layout.dialog_timerange);
		jd = new JulianDay(timezone);
		jd0 = new JulianDay(timezone);
		jd1 = new JulianDay(timezone);

		setTitle(R.string.dlg_timerange_title);
		
    	// Button: Startdate
        btnDateStart = (Button) findViewById(R.id.buttonDateStart);
        btnDateStart.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v)
			{
       			// Calendar.MONTH is zero-based, as DatePickerDialog expects, so the month is
       			// passed on unchanged.
       			int year = jd0.get(Calendar.YEAR);
       			int monthOfYear = jd0.get(Calendar.MONTH);
       			int dayOfMonth  = jd0.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog dpd = new DatePickerDialog(context, mDateStartSetListener,
						year, monthOfYear, dayOfMonth);
				
				// According to Android language sense, month numbering is again zero-based
				@SuppressLint("NewApi")
				DatePicker dp = dpd.getDatePicker();
				dp.init(year, monthOfYear, dayOfMonth, null);
				dpd.show();
			}
        });        

    	
        // Button: Stopdate
        btnDateStop = (Button) findViewById(R.id.buttonDateStop);
        btnDateStop.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v)
			{
       			int year = jd1.get(Calendar.YEAR);
       			int monthOfYear = jd1.get(Calendar.MONTH);
       			int dayOfMonth  = jd1.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog dpd = new DatePickerDialog(context, mDateStopSetListener, year, monthOfYear, dayOfMonth);
				
				// According to Android language sense, month numbering is again zero-based
				@SuppressLint("NewApi")
				DatePicker dp = dpd.getDatePicker();
				dp.init(year, monthOfYear, dayOfMonth, null);
				dpd.show();
			}
        });        

 
        
        
    	// Button: OK
        btnOK = (Button) findViewById(R.id.buttonOK);
        btnOK.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v)
			{
				if (onClickListener!=null) onClickListener.onOKButtonClick();
			}
        });
        
    	// Button: Cancel
        btnCancel = (Button) findViewById(R.id.buttonCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v)
			{
				if (onClickListener!=null) onClickListener.onCancelButtonClick();
			}
        });


	}

	
	
	/*****************************************
	 * Getters for the data
	 */

	public double getJD0() {
		return jd0.getJD(); 
	}

	public double getJD1() {
		return jd1.getJD(); 
	}	
	
	public int getMaxTimeRange() {
		return maxTimeRange;
	}

	public TimerangeDialogOnClickListener getOnClickListener() {
		return onClickListener;
	}
	
	
	
	
	/******************************************************
	 * Listeners of the DatePickerDialogs for the start and
	 * the stop date, defined once as fields.
	 */
 
	private DatePickerDialog.OnDateSetListener mDateStartSetListener = new DatePickerDialog.OnDateSetListener() 
	{ 
    	// Updating date
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// jd is shared by both listeners, so it is set to the picked date right before its JD
			// is read.
			jd.set(year, monthOfYear, dayOfMonth);
			setJD0(jd.getJD());
		}
	};
	
	private DatePickerDialog.OnDateSetListener mDateStopSetListener = new DatePickerDialog.OnDateSetListener() 
	{ 
    	// Updating date
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			jd.set(year, monthOfYear, dayOfMonth);
			setJD1(jd.getJD());
		}
	};
	
	
	
	
	

	/*****************************************
	 * Setters for the data
	 * Be aware, that there is a coupling between the two JD values:
	 * if their distance exceeds maxTimeRange, the other value is moved.
	 */
	public void setJD0(double jd0) {
		// A start more than maxTimeRange before the stop drags the stop along. For example, with
		// 366 days, stop 2460000.5 and new start 2459000.5, the stop becomes 2459366.5. Only a gap
		// that is too large is corrected, so a start later than the stop is kept as given. The
		// stop is moved before jd0 is stored.
		if (jd1.getJD()-jd0 > maxTimeRange) this.setJD1(jd0+maxTimeRange);
		this.jd0.setJD(jd0);
		btnDateStart.setText(this.jd0.getAsDateStr());
	}

	public void setJD1(double jd1) {
		// Mirror of setJD0. A stop too far after the start pulls the start to jd1 - maxTimeRange.
		if (jd1-jd0.getJD() > maxTimeRange) this.setJD0(jd1-maxTimeRange);
		this.jd1.setJD(jd1);
		btnDateStop.setText(this.jd1.getAsDateStr());
	}

	/**
	 * Affects only later calls to setJD0 and setJD1, and the stored dates are not rechecked.
	 */
	public void setMaxTimeRange(int maxTimeRange) {
		this.maxTimeRange = maxTimeRange;
	}

	public void setOnClickListener(TimerangeDialogOnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

}
