/*
 * Lets the user pick a start and a stop year, each through a number picker limited to 1900–2099,
 * and keeps the start no later than the stop. Each year button opens a fresh picker seeded with
 * the current value; confirming it passes the value to the matching setter, which stores it, drags
 * the other year along when the order would break, and refreshes the button caption. OK and Cancel
 * only forward to the registered listener, which reads the years through the getters.
 */
package de.zalnenex.livestarchart;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

public class TimerangeYearDialog extends Dialog {

	/**
	 * The dialog calls no dismiss on either button, so closing it is left to the implementation.
	 */
	public interface TimerangeYearDialogOnClickListener {
		void onCancelButtonClick();
		void onOKButtonClick();
	}
	
	/**
	 * Stays null until setOnClickListener is called; OK and Cancel then do nothing.
	 */
	private TimerangeYearDialogOnClickListener onClickListener;

	// these two hold the year values
	private int yearStart;
	private int yearStop;

	// Buttons
	private Button btnOK;
	private Button btnCancel;
	private Button btnYearStart;
	private Button btnYearStop;
	
	public TimerangeYearDialog(final Context context) {
		super(context);
		
		setContentView(R.layout.dialog_timerange_year);
		// Both years start at 2000, but the year buttons keep their layout text until a setter
		// runs.
		yearStart = 2000;
		yearStop  = 2000;

		setTitle(R.string.dlg_timerange_title);
		
    	// Button: Year start - open NumberPickerDialog to select value
        btnYearStart = (Button) findViewById(R.id.buttonYearStart);
        btnYearStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final NumberPickerDialog npd = new NumberPickerDialog(context);
				// These bounds apply only in the picker; setYearStart and setYearStop themselves
				// accept any int.
				npd.setMinValue(1900);
				npd.setMaxValue(2099);
				npd.setValue(yearStart);
				npd.setTitle(R.string.dlg_timerange_year_caption1);
				
				NumberPickerDialog.NumberPickerDialogOnClickListener onClickListener = new NumberPickerDialog.NumberPickerDialogOnClickListener() {
					@Override
					public void onCancelButtonClick() {
						npd.dismiss();
					}
					@Override
					public void onOKButtonClick() {
						// Goes through the setter rather than the field so the ordering rule and
						// the button caption are applied.
						setYearStart(npd.getValue()); 
						npd.dismiss();
					}
				};
				npd.setOnClickListener(onClickListener);
				npd.show();
			}
        });        
        
    	// Button: Year stop - open NumberPickerDialog to select value
        btnYearStop = (Button) findViewById(R.id.buttonYearStop);
        btnYearStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final NumberPickerDialog npd = new NumberPickerDialog(context);
				npd.setMinValue(1900);
				npd.setMaxValue(2099);
				npd.setValue(yearStop);
				npd.setTitle(R.string.dlg_timerange_year_caption2);
				
				NumberPickerDialog.NumberPickerDialogOnClickListener onClickListener = new NumberPickerDialog.NumberPickerDialogOnClickListener() {
					@Override
					public void onCancelButtonClick() {
						npd.dismiss();
					}
					@Override
					public void onOKButtonClick() {
						setYearStop(npd.getValue()); 
						npd.dismiss();
					}
				};
				npd.setOnClickListener(onClickListener);
				npd.show();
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

	public TimerangeYearDialogOnClickListener getOnClickListener() {
		return onClickListener;
	}

	public int getYearStart() {
		return yearStart;
	}

	public int getYearStop() {
		return yearStop;
	}





	/*****************************************
	 * Setters for the data
	 */
	public void setOnClickListener(TimerangeYearDialogOnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setYearStart(int year) {
		yearStart = year;
		// Pulls the stop year up to keep start <= stop, e.g. start 2010 with stop 2005 makes stop
		// 2010; the nested setYearStop then sees equal years and does not call back, so the
		// recursion ends after one step.
		if (yearStop<yearStart) setYearStop(yearStart);
		btnYearStart.setText(Integer.toString(yearStart));
	}

	public void setYearStop(int year) {
		yearStop = year;
		// Mirror of setYearStart: a stop year earlier than the start year drags the start down to
		// it.
		if (yearStop<yearStart) setYearStart(yearStop);
		btnYearStop.setText(Integer.toString(yearStop));
	}

}
