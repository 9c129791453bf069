/*
 * A dialog for choosing a date that writes the result into a given EditText as dd-MM-yyyy. The
 * starting date is read from the arguments set_day, set_month (zero-based, as DatePickerDialog
 * expects) and set_year, so arguments must be set before showing. The target field's view id is
 * saved so that a fragment re-created by the system can find the field again in its activity.
 */
package com.cyrefen.mobilebank.common;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

@SuppressLint("ValidFragment")
public class DatePickerFragment extends DialogFragment {
		
	public EditText targetField; 
	public DatePickerFragment(){
	}
	public DatePickerFragment(EditText field){
		targetField = field; 
	}
	int year;
	int month;
	int day;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Re-created by the system (after a rotation), the fragment finds its field by the saved id.
		if (targetField == null) targetField = (EditText) getActivity().findViewById(savedInstanceState.getInt("target_field"));
		Bundle args = this.getArguments();
		day  =args.getInt("set_day");
		month =args.getInt("set_month");
		year = args.getInt("set_year");

		
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener(){

			@Override
			public void onDateSet(DatePicker view, int pYear, int pMonth,
					int pDay) {
				
				year = pYear;
				month = pMonth;
				day = pDay;
 				
				String dayStr = String.format(Locale.US, "%02d",day);
				 
				// DatePicker months are zero-based: day 5 with pMonth 2 gives "05-03-" followed by
				// the year.
				String monthStr =  String.format(Locale.US, "%02d",(month+1));
				

				targetField.setText(dayStr + "-" + monthStr +  "-" + Integer.toString(year));

			}};

		return new DatePickerDialog(getActivity(), listener, year, month, day);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved id is what onCreateDialog reads back as "target_field" when the fragment is
		// re-created.
		outState.putInt("target_field", targetField.getId());
	}

}
