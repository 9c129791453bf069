/*
 * Builds a dialog with two number pickers, month and year, that start at today's month and year.
 * On Show it starts the pie chart screen with the picked values. The year picker spans the current
 * year and the ten years before it.
 */
package com.cyrefen.mobilebank.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.jalnolin.chart.PieChartActivityListView;
import com.jalnolin.ucombookhk.R;

import java.util.Calendar;

/**
 * Asks for a month and a year, then opens the expense and income pie charts of the personal
 * ledger for that month. MONTH is handed on 0-based, as Calendar counts it; both extras are
 * strings.
 */
public class PieChartDialog extends DialogFragment {

	private static final String[] monthNames = new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
			"Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);

		View view = getActivity().getLayoutInflater().inflate(R.layout.pie_chart_dialog, null);
		final NumberPicker monthPicker = (NumberPicker) view.findViewById(R.id.monthPicker);
		final NumberPicker yearPicker = (NumberPicker) view.findViewById(R.id.yearPicker);
		monthPicker.setMinValue(0);
		monthPicker.setMaxValue(11);
		// The twelve names map onto picker values 0 to 11, so the shown "Mar" has value 2,
		// matching Calendar.MONTH.
		monthPicker.setDisplayedValues(monthNames);
		monthPicker.setValue(calendar.get(Calendar.MONTH));
		// A current year Y gives the range Y-10 to Y, which is eleven choices.
		yearPicker.setMinValue(year - 10);
		yearPicker.setMaxValue(year);
		yearPicker.setValue(year);

		// Cancel has no listener, so it only closes the dialog.
		return new AlertDialog.Builder(getActivity())
				.setTitle("Select Month and Year")
				.setView(view)
				.setPositiveButton("Show", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(getActivity(), PieChartActivityListView.class);
						// Both values are sent as decimal strings, so month 0 becomes "0" for
						// January.
						i.putExtra("MONTH", String.valueOf(monthPicker.getValue()));
						i.putExtra("YEAR", String.valueOf(yearPicker.getValue()));
						startActivity(i);
					}
				})
				.setNegativeButton("Cancel", null)
				.create();
	}
}
