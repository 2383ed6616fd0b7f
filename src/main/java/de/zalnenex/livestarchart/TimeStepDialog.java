package de.zalnenex.livestarchart;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import astronomy.util;

/**************************************************************************
 * Dialog class with three edit fields, which represent the days, hours
 * and minutes of a timespan
 */
public class TimeStepDialog extends Dialog {
	
	/******************************************************************
	 * Implemented by other classes:
	 * General interface to respond to events of the dialog class by
	 * other classes.
	 */
	public interface TimeStepDialogOnClickListener {
		void onCancelButtonClick();
		void onOKButtonClick();
	}

	/***************************************************
	 * attributes:
	 */
	
	// buttons:
	private Button btnCancel;
	private Button btnOK;
	// edit fields for timespan data
	private EditText etDays;
	private EditText etHours;
	private EditText etMinutes;
	
	// timestep in days
	private double timeStep;
	
	// handler to communicate with other classes about events
	private TimeStepDialogOnClickListener onClickListener;
	
	
	/*****************************************************
	 * initialize the dialog
	 */
	
	public TimeStepDialog(final Context context) {
		super(context);
		timeStep = 1.0;
		
		//setup layout and caption
		setContentView(R.layout.dialog_timespan);
		setTitle(R.string.dlg_timespan_title);

		etDays = (EditText) findViewById(R.id.etDays);
		etHours = (EditText) findViewById(R.id.etHours);
		etMinutes = (EditText) findViewById(R.id.etMinutes);
		
    	// Button: OK
        btnOK = (Button) findViewById(R.id.buttonOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This handler never dismisses the dialog, so closing it is up to the listener.
				// Without a listener the click does nothing.
				if (onClickListener!=null) onClickListener.onOKButtonClick();
			}
        });
        
    	// Button: Cancel
        btnCancel = (Button) findViewById(R.id.buttonCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener!=null) onClickListener.onCancelButtonClick();
			}
        });
	}
	
	/*****************************************************
	 * Getter methods
	 */
	 
	public TimeStepDialogOnClickListener getOnClickListener() {
		return onClickListener;
	}
	/**
	 * Recomputes the step from the three fields on every call, in days. For example, 1 day, 6
	 * hours and 30 minutes gives 1 + 6/24 + 30/1440 = 1.2708 days. Each field must hold a number,
	 * because Double.parseDouble throws NumberFormatException on empty or non-numeric text.
	 */
	public double getTimeStep() {
		timeStep = 	Double.parseDouble(etDays.getText().toString()) +
				 	Double.parseDouble(etHours.getText().toString())/24.0 +
				 	Double.parseDouble(etMinutes.getText().toString())/1440.0;
		return timeStep;
	}


	/*****************************************************
	 * Setter methods
	 */	
	public void setOnClickListener(TimeStepDialogOnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	public void setTimeStep(double timestep) {
		timeStep = timestep;
		// Only indices 1, 2 and 3 of the returned array are used here, as days, hours and minutes.
		int[] dhm = util.getDHM(timestep);
		etDays.setText(Integer.toString(dhm[1]));
		etHours.setText(Integer.toString(dhm[2]));
		etMinutes.setText(Integer.toString(dhm[3]));
	}
}
