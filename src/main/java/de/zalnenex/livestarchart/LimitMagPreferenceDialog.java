/*
 * A preference dialog that stores a limiting magnitude as a float, edited with a seek bar whose
 * progress maps linearly to 2.0 + progress × 0.043. The value is loaded when the preference is set
 * up, and it is shown and updated live while the bar moves. It is written to storage only when the
 * layout's own OK button is pressed, which also notifies the change listener and closes the
 * dialog.
 */
package de.zalnenex.livestarchart;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Dialog for setting the limiting magnitude.
 *
 */
public class LimitMagPreferenceDialog extends DialogPreference
{
	private float mValue = 4.6f;
	private float mDefault = 4.6f;

    public LimitMagPreferenceDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPersistent(true);
        setDialogLayoutResource(R.layout.dialog_limiting_magnitude);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    	builder.setTitle(R.string.limitMag_caption);
   	    // The builder's standard buttons are cleared, which leaves the layout's OK button as the
   	    // confirming control.
   	    builder.setPositiveButton(null, null);
   	    builder.setNegativeButton(null,null);
    	super.onPrepareDialogBuilder(builder);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
       super.onSetInitialValue(restore, defaultValue);
       if (restore) {
    	   this.mValue = this.getPersistedFloat(mDefault);
       } else {
    	   // Without restore the value is always 4.6, whatever defaultValue is passed in.
    	   this.mValue = this.mDefault; 
       }
    }

    @Override
    public void onBindDialogView(View view) {
    	TextView tvLimitMag = (TextView)view.findViewById(R.id.tvLimitMag);
    	SeekBar sbLimitMag = (SeekBar)view.findViewById(R.id.sbLimitMag);
    	// set initial value
        sbLimitMag.setProgress((int)Math.round(100.0*(this.mValue-2.0)/4.3));
        tvLimitMag.setText(String.format(Locale.US,"mag %.1f",this.mValue));
        
    	Button buttonOK = (Button)view.findViewById(R.id.buttonOK);
    	buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value is persisted first, then listeners receive it boxed as a Float.
				persistFloat(mValue);
				callChangeListener(new Float(mValue));
				getDialog().dismiss();
			}
		});
    	
    	sbLimitMag.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

	    	// Example: progress 60 gives 2.0 + 2.58 = 4.58, shown as "mag 4.6"; progress 100 gives
	    	// 6.3.
	    	LimitMagPreferenceDialog.this.mValue = (float) (2.0f + progress*4.3f/100.0f);
	    	tvLimitMag.setText(String.format(Locale.US,"mag %.1f",LimitMagPreferenceDialog.this.mValue));
		}
	});
        super.onBindDialogView(view);
    }

}
