/*
 * Lets the user edit the settings of an ephemeris calculation: the start time, a mode, two step
 * counts, a time step and the grouping. A caller builds it with a time zone, may preset the values
 * through the public setters, and registers a listener that gets an OK or Cancel notice. Editing
 * buttons open sub-dialogs whose OK callbacks go back through the same setters, so each value is
 * range-checked and its button caption is refreshed in one place. After OK, the caller reads the
 * result through the getters.
 */
package de.zalnenex.livestarchart;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import astronomy.JulianDay;
import astronomy.util;

import de.zalnenex.livestarchart.NumberPickerDialog.NumberPickerDialogOnClickListener;
import de.zalnenex.livestarchart.TimeStepDialog.TimeStepDialogOnClickListener;

import java.util.Calendar;
import java.util.TimeZone;

public class EphemerisSettingsDialog extends Dialog {
	
	public interface EphemerisSettingsDialogOnClickListener {
		public void onOKButtonClick();
		public void onCancelButtonClick();
	}
	
	/**
	 * Ephemeris mode code as used by callers; codes 4 and 5 never occur, because the spinner
	 * positions 4 to 7 map to codes 6 to 9.
	 */
	private int mode = 0;
	private int stepsA = 0;
	private int stepsB = 0;
	// 2 = grouped by time, 1 = grouped by body
	private int grouping = 2;
	private double timeStep = 1;
	/**
	 * Single calendar object that holds the start time; the date and time pickers read it and
	 * write it in place.
	 */
	private JulianDay jd0; 
	private Spinner spnMode;
	private Button btnDate;
	private Button btnTime;
	private Button btnStepsA;
	private Button btnStepsB;
	private Button btnTimeStep;
	private Button btnGrouping;
	private Button btnOK;
	private Button btnCancel;
	
	/**
	 * Notified only by the OK and Cancel buttons of this dialog, not by the sub-dialogs; when it
	 * is null, both buttons do nothing.
	 */
	private EphemerisSettingsDialogOnClickListener onClickListener;
	
	public EphemerisSettingsDialog(final Context context, final TimeZone timezone) {
		super(context);
		
		jd0 = new JulianDay(timezone);
		
		// On small or normal size screens with landscape orientation the dialog should 
		// not have a title.
		int sizesmallscreen = Configuration.SCREENLAYOUT_SIZE_SMALL;
        int sizenormalscreen = Configuration.SCREENLAYOUT_SIZE_NORMAL;
        int screenlayout = context.getResources()
        		.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		int orientation = context.getResources().getConfiguration().orientation;
		// Android requires requestWindowFeature before any content is added, so this check has to
		// come before setContentView.
		if (((screenlayout == sizenormalscreen) || (screenlayout == sizesmallscreen)) &&
				(orientation == Configuration.ORIENTATION_LANDSCAPE)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
        
		setContentView(R.layout.dialog_ephemeris_settings);
		setTitle(R.string.dlg_ephemeris_settings_title);
		
        this.spnMode  = (Spinner) findViewById(R.id.spinnerMode);
        this.btnDate  = (Button) findViewById(R.id.buttonDate);
        this.btnDate.setOnClickListener(new View.OnClickListener() {

        	@Override
			public void onClick(View v) {
        		int year = jd0.get(Calendar.YEAR);
        		int monthOfYear = jd0.get(Calendar.MONTH);
        		int dayOfMonth = jd0.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog dpd = new DatePickerDialog(
						context, mDateSetListener, year, monthOfYear, dayOfMonth);
				// The picker is initialised again with the same date and a null listener, which
				// leaves the dialog's own date-set listener in effect.
				dpd.getDatePicker().init(year, monthOfYear, dayOfMonth, null);
				dpd.show();
			}
        
        });
        this.btnTime  = (Button) findViewById(R.id.buttonTime);
        this.btnTime.setOnClickListener(new View.OnClickListener() {

        	@Override
			public void onClick(View v) {
        		int hourOfDay = jd0.get(Calendar.HOUR_OF_DAY);
        		int minute    = jd0.get(Calendar.MINUTE);
        		// The last argument selects the 24-hour view.
        		TimePickerDialog tpd = new TimePickerDialog(
        				context, mTimeSetListener, hourOfDay, minute, true);
        		tpd.show();
			}
        
        });
        this.btnStepsA  = (Button) findViewById(R.id.buttonStepsA);
        this.btnStepsA.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		// A new picker is built on each click and seeded with the current value, so Cancel
        		// simply drops it and stateless dismissal is enough.
        		final NumberPickerDialog npd = new NumberPickerDialog(context);
        		// These bounds match the 0 to 128 range that setStepsA accepts, so any value the
        		// picker returns passes that check.
        		npd.setMinValue(0);
        		npd.setMaxValue(128);
        		npd.setValue(stepsA);
        		npd.setTitle(R.string.dlg_ephemeris_settings_stepsA_caption);
        		NumberPickerDialogOnClickListener onClickListener =
        				new NumberPickerDialogOnClickListener() {
					
        			@Override
        			public void onOKButtonClick() {
        				setStepsA(npd.getValue());
        				npd.dismiss();
        			}
					
        			@Override
        			public void onCancelButtonClick() {
        				npd.dismiss();
        			}
				
        		};
        		npd.setOnClickListener(onClickListener);
        		npd.show();
        	}
        	
        });
        this.btnStepsB  = (Button) findViewById(R.id.buttonStepsB);
        this.btnStepsB.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		final NumberPickerDialog npd = new NumberPickerDialog(context);
        		npd.setMinValue(0);
        		npd.setMaxValue(128);
        		npd.setValue(stepsB);
        		npd.setTitle(R.string.dlg_ephemeris_settings_stepsA_caption);
        		NumberPickerDialogOnClickListener onClickListener =
        				new NumberPickerDialogOnClickListener() {
					
        			@Override
        			public void onOKButtonClick() {
        				setStepsB(npd.getValue());
        				npd.dismiss();
        			}
					
        			@Override
        			public void onCancelButtonClick() {
        				npd.dismiss();
        			}
				
        		};
        		npd.setOnClickListener(onClickListener);
        		npd.show();
        	}
        	
        });
        this.btnTimeStep = (Button) findViewById(R.id.buttonTimeStep);
        this.btnTimeStep.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		// The time step dialog works on a copy of the value: only OK writes it back, and
        		// setTimeStep may still reject it if it is out of range.
        		final TimeStepDialog tsd = new TimeStepDialog(context);
        		tsd.setTimeStep(timeStep);
        		TimeStepDialogOnClickListener onClickListener =
        				new TimeStepDialogOnClickListener() {
					
        			@Override
        			public void onOKButtonClick() {
        				setTimeStep(tsd.getTimeStep());
        				tsd.dismiss();
        			}
					
        			@Override
        			public void onCancelButtonClick() {
        				tsd.dismiss();
        			}

				};
				tsd.setOnClickListener(onClickListener);
        		tsd.show();
        	}
        	
        });
        this.btnGrouping = (Button) findViewById(R.id.buttonGrouping);
        this.btnGrouping.setOnClickListener(new View.OnClickListener() {

        	@Override
			public void onClick(View v) {
				// Toggles between the two codes; any other stored value also switches to 2.
				if (grouping == 2) {
					setGrouping(1);
				} else {
					setGrouping(2);
				}
			}

        });
        this.btnOK = (Button) findViewById(R.id.buttonOK);
        this.btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onOKButtonClick();
				}
			}
			
		});
        this.btnCancel = (Button) findViewById(R.id.buttonCancel);
        this.btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onCancelButtonClick();
				}
			}
			
		});
        
        // The setters run only after every button has been looked up, because each of them writes
        // its button caption; this also shows the defaults or the time zone's initial time.
        setJD0(jd0.getJD());
        setStepsA(stepsA);
        setStepsB(stepsB);
        setTimeStep(timeStep);
        // The listener is attached after the setters, so the spinner and grouping state follow
        // only later selections or setMode.
        this.spnMode.setOnItemSelectedListener(new 
        		AdapterView.OnItemSelectedListener() {
        	
        	// Maps the spinner position to the ephemeris mode code.
        	@Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        		switch (position) {
        		case 0:
            		mode = 0;
            		break;
          		case 1:
            		mode = 1;
          			break;
          		case 2:
            		mode = 2;
          			break;
          		case 3:
            		mode = 3;
            		break;
           		case 4:
            		mode = 6;
            		break;
           		case 5:
            		mode = 7;
            		break;
           		case 6:
            		mode = 8;
            		// Modes 8 and 9 force grouping by body, and the grouping button is disabled
            		// for them below, so the user cannot switch back while either mode is active.
            		setGrouping(1);
            		break;
           		case 7:
            		mode = 9;
            		setGrouping(1);
            		break;
          		}
        		btnGrouping.setEnabled(
        				(mode != 8) &&
        				(mode != 9));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            	// Nothing to do!
            }
            
		});
	}
	
	public double getJD0() {
		return jd0.getJD();
	}
	
	public String getJD0AsString() {
		// Two flags are passed to the formatter of the astronomy library; getAsTimeStr in setJD0
		// is called with the same pair.
		return jd0.getAsStr(false, true);
		
	}
	
	public int getMode() {
		return this.mode;
	}
	
	public EphemerisSettingsDialogOnClickListener getOnClickListener() {
		return onClickListener;
	}
	
	public int getStepsA() {
		return stepsA;
	}
	
	public int getStepsB() {
		return stepsB;
	}
	
	public double getTimeStep() {
		return timeStep;
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months are zero-based, like Calendar.MONTH, which was used to seed the
			// picker, so the value can be passed on unchanged.
			jd0.set(year, monthOfYear, dayOfMonth);
			// Writing the start time back through setJD0 refreshes both the date and the time
			// captions.
			setJD0(jd0.getJD());
		}
			
		};
		
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = 
			new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Keeps the date that is already set and replaces only hour and minute; the seconds
			// are reset to zero.
			jd0.set(jd0.get(Calendar.YEAR), jd0.get(Calendar.MONTH), jd0.get(Calendar.DAY_OF_MONTH),
				hourOfDay, minute, 0);
			setJD0(jd0.getJD());
		}
		
	};
	
	/**
	 * The public entry point for the start time: it stores the Julian Day in the shared calendar
	 * object and redraws both caption buttons from it.
	 */
	public void setJD0(double jd0) {
		this.jd0.setJD(jd0);
		this.btnDate.setText(this.jd0.getAsDateStr());
		this.btnTime.setText(this.jd0.getAsTimeStr(false, true));
	}
	
	/**
	 * Inverse of the spinner listener: the mode code is turned into a spinner position, for
	 * example code 7 into position 5. An unknown code selects position 0, but the field still
	 * stores the code that was passed in.
	 */
	public void setMode(final int mode) {
		switch (mode) {
		case 0:
			spnMode.setSelection(0);
			break;
		case 1:
			spnMode.setSelection(1);
			break;
		case 2:
			spnMode.setSelection(2);
			break;
		case 3:
			spnMode.setSelection(3);
			break;
		case 6:
			spnMode.setSelection(4);
			break;
		case 7:
			spnMode.setSelection(5);
			break;
		case 8:
			spnMode.setSelection(6);
			setGrouping(1);
			break;
		case 9:
			spnMode.setSelection(7);
			setGrouping(1);
			break;
		default:
			spnMode.setSelection(0);
			break;
		}
		this.mode = mode;
		btnGrouping.setEnabled(
				(mode != 8) &&
				(mode != 9));
	}
	
	public void setOnClickListener(
			EphemerisSettingsDialogOnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	/**
	 * Values outside 0 to 128 are ignored without notice, so both the field and the caption stay
	 * as they were; for example 129 leaves the old value in place.
	 */
	public void setStepsA(final int stepsA) {
		final int minSteps = 0;
		final int maxSteps = 128;
		if ((stepsA >= minSteps) && (stepsA <= maxSteps)) {
			this.stepsA = stepsA;
			this.btnStepsA.setText(Integer.toString(this.stepsA));
		}
	}
	
	public void setStepsB(final int stepsB) {
		final int minSteps = 0;
		final int maxSteps = 128;
		if ((stepsB >= minSteps) && (stepsB <= maxSteps)) {
			this.stepsB = stepsB;
			this.btnStepsB.setText(Integer.toString(stepsB));
		}
	}
	
	public void setTimeStep(final double timeStep) {
		// The accepted range runs from Ephemeris.MINTIMESTEP up to 100, and any value outside it
		// is ignored, as in setStepsA.
		final double minTimeStep = Ephemeris.MINTIMESTEP;
		final double maxTimeStep = 100;
		if ((timeStep >= minTimeStep) && (timeStep <= maxTimeStep)) {
			this.timeStep = timeStep;
			this.btnTimeStep.setText(util.getDHMStr(timeStep));
		}
	}

	public int getGrouping() {
		return grouping;
	}

	/**
	 * The raw value is stored, but only 2 shows the by-time caption; every other value shows the
	 * by-body caption.
	 */
	public void setGrouping(int grouping) {
		this.grouping = grouping;
		if (this.grouping == 2) {
			this.btnGrouping.setText(R.string.dlg_ephemeris_settings_group_by_time);
		} else 	{
			this.btnGrouping.setText(R.string.dlg_ephemeris_settings_group_by_body);
		}
	}	

}
