/*
 * Shows two pie charts in a list for one month chosen by the launching intent: the first splits
 * debit totals across the user's accounts and the second splits credit totals. onCreate turns the
 * MONTH and YEAR extras into start and end date strings and creates the database helper. It then
 * builds each chart through createChartData and hands both items to ChartAdapter. createChartData
 * relies on startDate, endDate and dbHelper already being set, and it runs one sum query per
 * account. Each slice is that account's share of the month total in percent.
 */
package com.jalnolin.chart;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.settings.AppSettings;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.jalnolin.ucombookhk.R;
import com.cyrefen.mobilebank.database.DatabaseAccess;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PieChartActivityListView extends AppCompatActivity  implements OnChartValueSelectedListener {

	String month = "";
	String year = "";
	ContentValues values = new ContentValues();

	/**
	 * Static, so these are shared by every instance of this activity; onCreate overwrites them
	 * before any chart is built.
	 */
	private static String startDate="";
	private static String endDate="";
	private DatabaseAccess dbHelper;


	/**
	 * Fifteen slice colors. createChartData repeats the whole array once per account, so slice i
	 * gets colors[i % 15].
	 */
	final int[] colors = new int[] {
			Color.rgb(192, 255, 140),
			Color.rgb(255, 247, 140),
			Color.rgb(255, 208, 140),
			Color.rgb(140, 234, 255),
			Color.rgb(255, 140, 157),

			Color.rgb(193, 37, 82),
			Color.rgb(106, 150, 31),
			Color.rgb(255, 102, 0),
			Color.rgb(245, 199, 0),
			Color.rgb(179, 100, 53),

			Color.rgb(64, 89, 128),
			Color.rgb(149, 165, 124),
			Color.rgb(217, 184, 162),
			Color.rgb(191, 134, 134),
			Color.rgb(179, 48, 80)
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_listview_chart);

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bankcolor4)));
		getSupportActionBar().setDisplayOptions ( ActionBar.DISPLAY_SHOW_CUSTOM );
		getSupportActionBar().setCustomView(R.layout.header_layout);
		TextView tv = (TextView) findViewById(R.id.actionBarTitleId);
		if(tv!=null) {
			tv.setTextColor(getResources().getColor(R.color.bankcolor5));
			tv.setText("Example Bank Passbook");
		}

		// Requires MONTH as a 0-based month index string and YEAR as a number string; missing
		// extras or non-numeric text make onCreate throw.
		Bundle extras = getIntent().getExtras();
		month = extras.getString("MONTH");
		year = extras.getString("YEAR");
		startDate = buildStartDate(year, month);
		endDate = buildEndDate(year, month);
		dbHelper = new DatabaseAccess(getApplicationContext());
		ListView lv = findViewById(R.id.listView1);

		ArrayList<ChartItem> list = new ArrayList<ChartItem>();

		// Option 1 builds the debit chart and option 2 the credit chart; the order of the list
		// sets the order of the rows.
		list.add(new PieChartAdapter(createChartData(1), getApplicationContext()));
		list.add(new PieChartAdapter(createChartData(2), getApplicationContext()));

		ChartAdapter cda = new ChartAdapter(getApplicationContext(), list);
		lv.setAdapter(cda);

	}

	/**
	 * Any opt other than 1 yields the credit chart. Returns a PieData with one entry per account
	 * whose share is positive, labelled by account number.
	 */
	private PieData createChartData(int opt) {

		List<PieEntry> values = new ArrayList<PieEntry>();
		ArrayList<Integer> finalColors = new ArrayList<Integer>();
		float monthTotal = 0f;

		ArrayList<ContentValues> udas;
		ArrayList<ContentValues> list;

		if(opt==1) {
			dbHelper.openReadableDatabase();
			list = dbHelper.queryRows("SELECT SUM(UDAT_TRANAMT) UDAT_TRANAMT FROM LCODEPB_UDATRAN  WHERE UDAT_USERID='" + sqlEscape(AppSettings.loggedUserId) + "' "
					+ " AND UDAT_TRANDT BETWEEN '" + startDate + "' AND '" + endDate + "' "
					+ " AND UDAT_DRCR = 'D'");
			// The helper is opened before and closed after each query, so every query stands
			// alone.
			dbHelper.close();

			// SUM returns one row whose value is null when no debit rows match, which leaves
			// monthTotal at 0.
			for (int k = 0; k < list.size(); k++) {
				String trnAmt = list.get(k).getAsString("UDAT_TRANAMT");
				if (trnAmt != null) {

					monthTotal += Float.parseFloat(trnAmt);
				}
			}
			list.clear();

			dbHelper.openReadableDatabase();
			udas = dbHelper.queryRows("SELECT UDA_UDA_ACNUM FROM LCODEPB_UDA WHERE UDA_USERID='" + sqlEscape(AppSettings.loggedUserId) + "' ORDER BY UDA_UDA_ACNUM");
			dbHelper.close();
			// Visits the accounts in account-number order and sums each one's debits over the same
			// date range.
			for (int i = 0; i < udas.size(); i++) {

				String uda_acnum = udas.get(i).getAsString("UDA_UDA_ACNUM");

				dbHelper.openReadableDatabase();
				list = dbHelper.queryRows("SELECT SUM(UDAT_TRANAMT) UDAT_TRANAMT FROM LCODEPB_UDATRAN  WHERE UDAT_USERID='" + sqlEscape(AppSettings.loggedUserId) + "' "
						+ " AND UDAT_UDA_ACNUM = '" + sqlEscape(uda_acnum) + "' "
						+ " AND UDAT_TRANDT BETWEEN '" + startDate + "' AND '" + endDate + "' "
						+ " AND UDAT_DRCR = 'D'");
				dbHelper.close();

				float uda_totalAmount = 0f;
				for (int k = 0; k < list.size(); k++) {
					String trnAmt = list.get(k).getAsString("UDAT_TRANAMT");
					if (trnAmt != null) {

						uda_totalAmount += Float.parseFloat(trnAmt);
					}
				}

				// Share in percent: an account total of 30 against a month total of 120 gives 30 *
				// 100 / 120 = 25. With monthTotal 0 and no debits for the account, the result is 0
				// / 0 = NaN.
				double uda_percentage = Double.parseDouble(String.valueOf(uda_totalAmount * 100 / monthTotal));

				// Zero shares and NaN both fail this test, so accounts without debits get no
				// slice.
				if (uda_percentage > 0) {
					values.add(new PieEntry ((float)uda_percentage, uda_acnum));
				}

				list.clear();

				// Colors are added for every account whether or not an entry was added, so the
				// color list is always at least as long as the entry list.
				for (int color : this.colors) {
					finalColors.add(color);
				}
			}
			udas.clear();
			PieDataSet dataSet = new PieDataSet (values, "");
			dataSet.setDrawIcons(false);
			dataSet.setSliceSpace(3f);
			dataSet.setIconsOffset(new MPPointF (0.f, 40.f));
			dataSet.setSelectionShift(5f);
			dataSet.setColors(finalColors);

			PieData d = new PieData (dataSet);
			d.setValueFormatter(new PercentFormatter());
			d.setValueTextSize(16f);
			d.setValueTextColor(Color.BLACK);
			d.setValueTypeface(Typeface.createFromAsset(getResources().getAssets(), "OpenSans-Regular.ttf"));

			return d;

		} else {

			// Same steps as the debit branch, but every sum uses credit rows ('C').
			dbHelper.openReadableDatabase();
			list = dbHelper.queryRows("SELECT SUM(UDAT_TRANAMT) UDAT_TRANAMT FROM LCODEPB_UDATRAN  WHERE UDAT_USERID='" + sqlEscape(AppSettings.loggedUserId) + "' "
					+ " AND UDAT_TRANDT BETWEEN '" + startDate + "' AND '" + endDate + "' "
					+ " AND UDAT_DRCR = 'C'");
			dbHelper.close();

			for (int k = 0; k < list.size(); k++) {
				String trnAmt = list.get(k).getAsString("UDAT_TRANAMT");
				if (trnAmt != null) {

					monthTotal += Float.parseFloat(trnAmt);
				}
			}
			list.clear();

			dbHelper.openReadableDatabase();
			udas = dbHelper.queryRows("SELECT UDA_UDA_ACNUM FROM LCODEPB_UDA WHERE UDA_USERID='" + sqlEscape(AppSettings.loggedUserId) + "' ORDER BY UDA_UDA_ACNUM");
			dbHelper.close();
			for (int i = 0; i < udas.size(); i++) {

				String uda_acnum = udas.get(i).getAsString("UDA_UDA_ACNUM");

				dbHelper.openReadableDatabase();
				list = dbHelper.queryRows("SELECT SUM(UDAT_TRANAMT) UDAT_TRANAMT FROM LCODEPB_UDATRAN  WHERE UDAT_USERID='" + sqlEscape(AppSettings.loggedUserId) + "' "
						+ " AND UDAT_UDA_ACNUM = '" + sqlEscape(uda_acnum) + "' "
						+ " AND UDAT_TRANDT BETWEEN '" + startDate + "' AND '" + endDate + "' "
						+ " AND UDAT_DRCR = 'C'");
				dbHelper.close();

				float uda_totalAmount = 0f;
				for (int k = 0; k < list.size(); k++) {
					String trnAmt = list.get(k).getAsString("UDAT_TRANAMT");
					if (trnAmt != null) {

						uda_totalAmount += Float.parseFloat(trnAmt);
					}
				}

				double uda_percentage = Double.parseDouble(String.valueOf(uda_totalAmount * 100 / monthTotal));

				// Only accounts with a positive credit share become slices, and as above NaN is
				// skipped.
				if (uda_percentage > 0) {
					values.add(new PieEntry ((float)uda_percentage, uda_acnum));
				}

				list.clear();

				for (int color : this.colors) {
					finalColors.add(color);
				}
			}
			udas.clear();
			PieDataSet dataSet = new PieDataSet (values, "");
			dataSet.setDrawIcons(false);
			dataSet.setSliceSpace(3f);
			dataSet.setIconsOffset(new MPPointF (0.f, 40.f));
			dataSet.setSelectionShift(5f);
			dataSet.setColors(finalColors);

			PieData d = new PieData (dataSet);
			d.setValueFormatter(new PercentFormatter());
			d.setValueTextSize(16f);
			d.setValueTextColor(Color.BLACK);
			d.setValueTypeface(Typeface.createFromAsset(getResources().getAssets(), "OpenSans-Regular.ttf"));

			return d;

		}

	}

	// Doubles single quotes so a value can be placed inside a quoted SQL literal.
	private static String sqlEscape(String value) {
		// A null value is returned as null, and string concatenation then puts the text null into
		// the query.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Delegates view creation to each ChartItem, so every row builds its own chart view.
	 */
	private class ChartAdapter extends ArrayAdapter<ChartItem> {

		public ChartAdapter(Context context, List<ChartItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public int getItemViewType(int position) {
			// return the views type
			return getItem(position).getViewType();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChartItem c = getItem(position);
			return c.getView(position, convertView, getContext());
		}

		@Override
		public int getViewTypeCount() {
			return 3; // view types 0 to 2; the pie row is type 2
		}
	}

	/**
	 * Maps a 0-based month index to a two-digit month and appends day 01; for year Y and month "1"
	 * the result is Y + "0201". An index outside 0 to 11 is kept as passed.
	 */
	public String buildStartDate(String year, String month) {

		switch (Integer.parseInt(month)) {

			case 0:
				month = "01";
				break;
			case 1:
				month = "02";
				break;
			case 2:
				month = "03";
				break;
			case 3:
				month = "04";
				break;
			case 4:
				month = "05";
				break;
			case 5:
				month = "06";
				break;
			case 6:
				month = "07";
				break;
			case 7:
				month = "08";
				break;
			case 8:
				month = "09";
				break;
			case 9:
				month = "10";
				break;
			case 10:
				month = "11";
				break;
			case 11:
				month = "12";
				break;

		}
		return year + month + "01";

	}

	/**
	 * Uses the same month mapping, then appends the month's last day from Calendar; month "1"
	 * gives 28 or 29 depending on whether the year is a leap year.
	 */
	public String buildEndDate(String year, String month) {

		switch (Integer.parseInt(month)) {

			case 0:
				month = "01";
				break;
			case 1:
				month = "02";
				break;
			case 2:
				month = "03";
				break;
			case 3:
				month = "04";
				break;
			case 4:
				month = "05";
				break;
			case 5:
				month = "06";
				break;
			case 6:
				month = "07";
				break;
			case 7:
				month = "08";
				break;
			case 8:
				month = "09";
				break;
			case 9:
				month = "10";
				break;
			case 10:
				month = "11";
				break;
			case 11:
				month = "12";
				break;

		}

		Calendar cal = Calendar.getInstance();
		// Day 1 is set first so that a current day such as 31 cannot roll the month over when
		// MONTH is set to a shorter month.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.YEAR,Integer.parseInt(year));
		// month now holds the 1-based month number; Calendar months are 0-based
		cal.set(Calendar.MONTH,Integer.parseInt(month) - 1);

		// The maximum is at least 28, so the day part is always two digits.
		return year + month + cal.getActualMaximum(Calendar.DAY_OF_MONTH);

	}

	@Override
	public void onNothingSelected() {
		Log.i("PieChart", "nothing selected");
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {}
}
