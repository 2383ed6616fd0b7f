package de.zalnenex.livestarchart;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

/**
 * Implements a Number picker inside a dialog.
 */
public class NumberPickerDialog extends Dialog
{
	/** Number picker control. */
	private NumberPicker numberPicker;
	
	/** OK button. */
	private Button btnOK;
	
	/** Cancel button. */
	private Button btnCancel;
	
	/** Number picker value. */
	private int value = 0;

	/** Lowest possible number pickable. */
	private int minValue = 0;
	
	/** Highest possible number pickable. */
	private int maxValue = 128;
	
	/** On click listener for the buttons. */
	private NumberPickerDialogOnClickListener onClickListener;

	
	/**
	 * Set the on click listener (that contains callback routines for the buttons).
	 */
	public void setOnClickListener(NumberPickerDialogOnClickListener listener)
	{
		this.onClickListener = listener;
	}

	
	/**
	 * Returns the on click listener.
	 */
	public NumberPickerDialogOnClickListener getOnClickListener()
	{
		return this.onClickListener;
	}
	
	
	/**
	 * Class to show the numberpicker inside a dialog.
	 * @param context
	 */
	public NumberPickerDialog(Context context)
	{
		super(context);
		// The layout must be set before the findViewById calls, and it must contain numberPicker,
		// buttonOK and buttonCancel.
		setContentView(R.layout.dialog_numberpicker);
		
		this.numberPicker = (NumberPicker)findViewById(R.id.numberPicker);
		this.numberPicker.setMaxValue(this.maxValue);
		this.numberPicker.setMinValue(this.minValue);
		// With wrapping off, the wheel stops at min and max instead of jumping from one end to the
		// other.
		this.numberPicker.setWrapSelectorWheel(false);
		this.numberPicker.setOnValueChangedListener(
			new NumberPicker.OnValueChangeListener()
		{
			@Override
	    public void onValueChange(NumberPicker picker, int oldVal, int newVal)
	    {
	    	// This field only mirrors wheel changes; getValue() reads the picker itself.
	    	NumberPickerDialog.this.value = newVal;
	    }
		});
		
		this.btnOK = (Button)this.findViewById(R.id.buttonOK);
		this.btnOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener is optional; without one, the buttons do nothing. The dialog is not
				// dismissed here.
				if(NumberPickerDialog.this.onClickListener != null)
					NumberPickerDialog.this.onClickListener.onOKButtonClick();
			}
		});
		
		this.btnCancel = (Button)this.findViewById(R.id.buttonCancel);
		this.btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(NumberPickerDialog.this.onClickListener != null)
					NumberPickerDialog.this.onClickListener.onCancelButtonClick();
			}
		});
	}

	
	/**
	 * Set the current value of the number picker.
	 * @param value
	 */
	public void setValue(int value)
	{
		// Set the range first: NumberPicker clamps an out-of-range value, while this field keeps
		// the unclamped one.
		this.value = value;
		this.numberPicker.setValue(this.value);
	}
	
	
	/**
	 * Returns the current value of the number picker.
	 * @return
	 */
	public int getValue()
	{
		// Clearing focus applies a number still being typed into the picker's text field before
		// the value is read.
		this.numberPicker.clearFocus();
		return this.numberPicker.getValue();
	}
	
	
	/**
	 * Set the highest possible number selectable (default: 128).
	 * 
	 * @param maxValue
	 */
	public void setMaxValue(int maxValue)
	{
		this.maxValue = maxValue;
		this.numberPicker.setMaxValue(this.maxValue);
	}
	
	
	/**
	 * Returns the highest possible number selectable.
	 * @return
	 */
	public int getMaxValue()
	{
		return this.maxValue;
	}
	
	
	/**
	 * Set the lowest possible number selectable (default: 0).
	 * 
	 * @param minValue
	 */
	public void setMinValue(int minValue)
	{
		this.minValue = minValue;
		this.numberPicker.setMinValue(this.minValue);
	}
	
	
	/**
	 * Returns the lowest possible number selectable.
	 * @return
	 */
	public int getMinValue()
	{
		return this.minValue;
	}
	
	
	/**
	 * Interface definition for callbacks to be invoked when a button is clicked.
	 */
	public interface NumberPickerDialogOnClickListener
	{
		/**
		 * Callback when Cancel button becomes clicked.
		 */
		public void onCancelButtonClick();
		
		
		/**
		 * Callback when OK button becomes clicked.
		 */
		public void onOKButtonClick();
	}
}
