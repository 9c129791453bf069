/*
 * Seeds ledger heads and transactions through LedgerTest's helpers and opens
 * PieChartActivityListView with MONTH and YEAR extras. Its list has two rows, expense then income,
 * and each row holds a PieChart whose entries are each head's percentage of that month's total.
 * The first test goes through the Ledger's pie button and month dialog and checks the intent
 * extras. Robolectric only records a started activity, so the test then opens the chart screen
 * itself with the same extras.
 */
package com.jalnolin.chart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.settings.AppSettings;
import com.cyrefen.mobilebank.account.Ledger;
import com.cyrefen.mobilebank.account.LedgerTest;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.jalnolin.ucombookhk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The ledger's pie charts: PieChartDialog picks the month, PieChartActivityListView shows the
 * expense and income shares by head.
 */
@RunWith(RobolectricTestRunner.class)
public class PieChartTest {

	@Before
	public void login() {
		AppSettings.loggedUserId = "CUST01";
		AppSettings.languageName = "English";
		LedgerTest.addHead("Food", "0", false);
		LedgerTest.addHead("Rent", "0", false);
		// Heads added with true show up in the income chart, and those with false in the expense
		// chart.
		LedgerTest.addHead("Salary", "0", true);
		// March expenses are Food 20 + 10 = 30 and Rent 90, a total of 120. That gives Food 25%
		// and Rent 75%, and Salary 100 is the whole of March income.
		LedgerTest.addTran("Food[INR]", "01-03-2024", "20", false, "");
		LedgerTest.addTran("Food[INR]", "31-03-2024", "10", false, "");
		LedgerTest.addTran("Rent[INR]", "15-03-2024", "90", false, "");
		LedgerTest.addTran("Salary[INR]", "02-03-2024", "100", true, "");
		// The 29-02 and 01-04 amounts lie just outside March, while 01-03 and 31-03 are its first
		// and last days, so both month ends are covered.
		LedgerTest.addTran("Rent[INR]", "29-02-2024", "500", false, "");  // other months
		LedgerTest.addTran("Food[INR]", "01-04-2024", "500", false, "");
	}

	private static ListView openCharts(String month, String year) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PieChartActivityListView.class)
				.putExtra("MONTH", month).putExtra("YEAR", year);
		return (ListView) Robolectric.buildActivity(PieChartActivityListView.class, i).setup().get().findViewById(R.id.listView1);
	}

	@Test
	public void pieButtonPicksMonthAndShowsExpenseAndIncomeCharts() {
		Ledger ledger = Robolectric.buildActivity(Ledger.class).setup().get();
		ledger.findViewById(R.id.txt_pieGraph).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) dialog.findViewById(R.id.monthPicker)).setValue(2);
		((NumberPicker) dialog.findViewById(R.id.yearPicker)).setValue(2024);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The dialog's OK only records this intent, so the chart screen is built separately with
		// openCharts.
		Intent charts = shadowOf(ledger).getNextStartedActivity();
		assertEquals(PieChartActivityListView.class.getName(), charts.getComponent().getClassName());
		assertEquals("2", charts.getStringExtra("MONTH"));
		assertEquals("2024", charts.getStringExtra("YEAR"));

		ListView list = openCharts("2", "2024");
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		// a measure without a height limit recycles the pie rows by their view type
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Passing a null convertView makes the adapter inflate a new row.
		View expense = adapter.getView(0, null, list);
		assertEquals("Expense Analysis", ((TextView) expense.findViewById(R.id.graphHead)).getText().toString());
		assertEquals("Income Analysis", ((TextView) adapter.getView(1, null, list).findViewById(R.id.graphHead)).getText().toString());
		assertNotNull(((PieChart) expense.findViewById(R.id.chart)).getData());
	}

	@Test
	public void piePercentagesAreEachHeadsShareOfTheMonth() {
		ListAdapter adapter = openCharts("2", "2024").getAdapter();
		// A null parent is enough here to read the chart data without a measured list.
		PieDataSet expense = ((PieChart) adapter.getView(0, null, null).findViewById(R.id.chart)).getData().getDataSet();
		assertEquals(2, expense.getEntryCount());
		assertEquals("Food[INR]", expense.getEntryForIndex(0).getLabel());
		assertEquals(25f, expense.getEntryForIndex(0).getValue(), 0.01f);
		assertEquals("Rent[INR]", expense.getEntryForIndex(1).getLabel());
		assertEquals(75f, expense.getEntryForIndex(1).getValue(), 0.01f);
		PieDataSet income = ((PieChart) adapter.getView(1, null, null).findViewById(R.id.chart)).getData().getDataSet();
		assertEquals(1, income.getEntryCount());
		assertEquals("Salary[INR]", income.getEntryForIndex(0).getLabel());
		assertEquals(100f, income.getEntryForIndex(0).getValue(), 0.01f);

		// February: only the rent of 29-02 (leap year end of month)
		PieDataSet february = ((PieChart) openCharts("1", "2024").getAdapter().getView(0, null, null).findViewById(R.id.chart)).getData().getDataSet();
		assertEquals(1, february.getEntryCount());
		// February's only expense is the 500 rent, so it alone makes 100%.
		assertEquals(100f, february.getEntryForIndex(0).getValue(), 0.01f);
	}
}
