/*
 * Writes its own passbook transactions and settings rows into the database, then checks
 * PassbookFilter's search, the MBook and MBookNP pages and the Passbookudanotes note screen
 * against them. Dates are counted back from today, so the period filters select the same rows on
 * any day the test runs. setUp writes one settings row (ten rows per page) and four transactions
 * of known amounts and types. The search helpers fill and submit the filter and read the reference
 * numbers of the page it starts. Paging reads AppSettings.pageOffset, and the note test reads the
 * tables the note touches.
 */
package com.cyrefen.mobilebank.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrefen.mobilebank.database.DatabaseAccess;
import com.jalnolin.ucombookhk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.settings.AppSettings;
import minh.app.mbook.MBook;
import minh.app.mbook.MBookNP;

/**
 * The search filter's SQL rules, its date picker, the passbook's page arithmetic and a note saved
 * with no ledger head, on transactions of our own making (dated back from today), through
 * PassbookFilter, MBook/MBookNP and Passbookudanotes.
 */
@RunWith(RobolectricTestRunner.class)
public class PassbookFilterTest {

	/**
	 * Used both as the default account in AppSettings and settings, and as TRAN_ACNUM of every
	 * transaction, so the pages find these rows.
	 */
	private static final String ACCOUNT = "101009000001";

	/**
	 * One DatabaseAccess shared by the helpers; each helper opens it, does its work and closes it
	 * again.
	 */
	private DatabaseAccess db;

	@Before
	public void setUp() {
		AppSettings.loggedUserId = "U1";
		AppSettings.userImeiNumber = "TEST CUSTOMER";
		AppSettings.languageName = "English";
		AppSettings.defaultAccountNumber = ACCOUNT;
		db = new DatabaseAccess(RuntimeEnvironment.getApplication());
		// Ten rows per page holds all four setUp transactions on one page, so the search results
		// are never split.
		settings("1", "10");
		// ref, days back, Dr/Cr, amount, remarks, balance after it
		tran("R01", 100, "C", "50.00", "Interest credit", "1050.00");
		tran("R02", 70, "D", "999.50", "Rent payment", "50.50");
		tran("R03", 40, "C", "2500.00", "Salary credit", "2550.50");
		tran("R04", 10, "D", "100.00", "ATM withdrawal", "2450.50");
	}

	private void settings(String order, String perPage) {
		ContentValues row = new ContentValues();
		row.put("TNAME", "LCODEPB_SETTINGS");
		row.put("SETTING_USER_ID", "U1");
		row.put("SETTING_DEF_ACNUM", ACCOUNT);
		row.put("SETTING_DISP_BAL", "1");
		row.put("SETTING_DISP_ORDER", order);
		row.put("SETTING_TRANVIEW_COUNT", perPage);
		row.put("SETTING_LANGUAGE", "English");
		row.put("SETTING_HELP", "1");
		row.put("SETTING_KEEP", "0");
		db.openWritableDatabase();
		// Earlier rows are deleted first, so the screens only ever see this one settings row, and
		// a later call replaces the page size.
		db.getDatabase().delete("LCODEPB_SETTINGS", null, null);
		db.insertRow(row);
		db.close();
	}

	private void tran(String ref, int daysBack, String drcr, String amount, String remarks, String balance) {
		Calendar day = Calendar.getInstance();
		// Dates come from today's calendar minus daysBack; for example, 10 days back is the date
		// ten days before the run.
		day.add(Calendar.DATE, -daysBack);
		ContentValues row = new ContentValues();
		row.put("TNAME", "LCODEPB_TRAN");
		row.put("TRAN_ACNUM", ACCOUNT);
		// Stored dates use yyyyMMdd with Locale.US, giving ASCII digits whatever the app language
		// is.
		row.put("TRAN_DATE", new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime()));
		row.put("TRAN_VALUEDATE", new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime()));
		row.put("TRAN_CBSREFNUM", ref);
		row.put("TRAN_DRCR", drcr);
		row.put("TRAN_AMOUNT", amount);
		row.put("TRAN_ACBAL", balance);
		row.put("TRAN_CURR", "HKD");
		row.put("TRAN_REMARKS1", remarks);
		row.put("TRAN_TYPE_OF_TRAN", "3");
		db.openWritableDatabase();
		db.insertRow(row);
		db.close();
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, such as spinner selection callbacks and dialog
		// shows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the filter screen, submits it and gives the MBook intent it starts (null if none). */
	private Intent search(int period, String from, String upto, String remarks, String amountFrom, String amountUpto, int type) {
		PassbookFilter filter = Robolectric.buildActivity(PassbookFilter.class).setup().get();
		((Spinner) filter.findViewById(R.id.OptionFilter)).setSelection(period);
		// The period spinner's callback runs before the fields are filled; for example, position 4
		// shows the custom date fields.
		idle();
		((EditText) filter.findViewById(R.id.txtFromDate)).setText(from);
		((EditText) filter.findViewById(R.id.txtUptoDate)).setText(upto);
		((EditText) filter.findViewById(R.id.editTextRemarks)).setText(remarks);
		((EditText) filter.findViewById(R.id.editTextTranAmount)).setText(amountFrom);
		((EditText) filter.findViewById(R.id.editTextUptoAmount)).setText(amountUpto);
		((Spinner) filter.findViewById(R.id.txtTranType)).setSelection(type);
		idle();
		filter.findViewById(R.id.btnSubmit).performClick();
		idle();
		// With no results, no activity is started and null comes back.
		return shadowOf(filter).getNextStartedActivity();
	}

	/** The reference numbers of the transaction rows the passbook page shows, top to bottom. */
	static List<String> shownRefs(android.app.Activity page) {
		ListView list = (ListView) page.findViewById(R.id.list_slidermenuacc);
		List<String> refs = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String ref = ((TextView) row.findViewById(R.id.lv_tran_cbsrefno)).getText().toString();
			// Header rows carry "HDR" and filler rows an empty reference, so only transaction rows
			// are kept.
			if (!ref.equals("HDR") && !ref.equals("")) refs.add(ref);
		}
		return refs;
	}

	private List<String> searchRefs(int period, String from, String upto, String remarks, String amountFrom, String amountUpto, int type) {
		Intent intent = search(period, from, upto, remarks, amountFrom, amountUpto, type);
		assertNotNull(intent);
		// Any search with results must open MBook, not MBookNP.
		assertEquals(MBook.class.getName(), intent.getComponent().getClassName());
		return shownRefs(Robolectric.buildActivity(MBook.class, intent).setup().get());
	}

	private static String ddMMyyyy(int daysBack) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -daysBack);
		return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime());
	}

	@Test
	public void periodsSelectTheTransactionsOfTheirMonthsOrTheCustomRange() {
		// Position 0 keeps all four. Each later position reaches further back: 1 keeps R04 at 10
		// days, 2 adds R03 at 40, and 3 adds R02 at 70.
		assertEquals(Arrays.asList("R01", "R02", "R03", "R04"), searchRefs(0, "", "", "", "", "", 0));
		assertEquals(Arrays.asList("R04"), searchRefs(1, "", "", "", "", "", 0));
		assertEquals(Arrays.asList("R03", "R04"), searchRefs(2, "", "", "", "", "", 0));
		assertEquals(Arrays.asList("R02", "R03", "R04"), searchRefs(3, "", "", "", "", "", 0));
		// custom dates are inclusive at both ends
		assertEquals(Arrays.asList("R02", "R03"), searchRefs(4, ddMMyyyy(70), ddMMyyyy(40), "", "", "", 0));
		// in a language whose digits are not ASCII the period still bounds the stored yyyyMMdd dates
		AppSettings.languageName = "Marathi";
		// The result is the same as in English, so the period bounds still compare with the stored
		// dates.
		assertEquals(Arrays.asList("R03", "R04"), searchRefs(2, "", "", "", "", "", 0));
		AppSettings.languageName = "English";

		// with the balance off in Settings a period alone still shows the balance column, filled
		db.openWritableDatabase();
		db.execSql("UPDATE LCODEPB_SETTINGS SET SETTING_DISP_BAL = '0'");
		db.close();
		MBook page = Robolectric.buildActivity(MBook.class, search(1, "", "", "", "", "", 0)).setup().get();
		ListView list = (ListView) page.findViewById(R.id.list_slidermenuacc);
		// Adapter position 2 is R04's row on this page, the only transaction of period 1.
		View r04 = list.getAdapter().getView(2, null, list);
		assertEquals("R04", ((TextView) r04.findViewById(R.id.lv_tran_cbsrefno)).getText().toString());
		// The balance column shows R04's stored 2450.50 with a thousands separator.
		assertEquals("2,450.50", ((TextView) r04.findViewById(R.id.lv_tran_acbal)).getText().toString());
	}

	@Test
	public void amountRangeIsNumericAndInclusiveAndTypeAndRemarksNarrowIt() {
		// From 100 up to 999.50 holds R04 at 100.00 and R02 at 999.50; R01 at 50 and R03 at 2500
		// fall outside.
		assertEquals(Arrays.asList("R02", "R04"), searchRefs(0, "", "", "", "100", "999.50", 0));
		// 999.50 is below 1000 as a number, though not as text
		assertEquals(Arrays.asList("R03"), searchRefs(0, "", "", "", "1000", "", 0));
		// An upper bound alone keeps every amount up to 1000.
		assertEquals(Arrays.asList("R01", "R02", "R04"), searchRefs(0, "", "", "", "", "1000", 0));
		// Type 1 keeps the debits (R02, R04) and type 2 the credits (R01, R03).
		assertEquals(Arrays.asList("R02", "R04"), searchRefs(0, "", "", "", "", "", 1));
		assertEquals(Arrays.asList("R01", "R03"), searchRefs(0, "", "", "", "", "", 2));
		// "salary" matches the remark "Salary credit", so the remarks match ignores case.
		assertEquals(Arrays.asList("R03"), searchRefs(0, "", "", "salary", "", "", 0));

		// Salary credit is 2500, below 3000, so nothing matches, no page is started, and a toast
		// says so.
		assertNull(search(0, "", "", "salary", "3000", "", 0));
		assertEquals("Your Search did not return any results !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void datePickerWritesThePickedDateIntoItsField() {
		AppSettings.languageName = "Marathi"; // its digits are not ASCII; the field's date is
		ActivityController<PassbookFilter> controller = Robolectric.buildActivity(PassbookFilter.class).setup();
		PassbookFilter filter = controller.get();
		((Spinner) filter.findViewById(R.id.OptionFilter)).setSelection(4);
		idle();
		// Position 4 is the custom range, and choosing it shows the date layout.
		assertEquals(View.VISIBLE, filter.findViewById(R.id.linear3).getVisibility());

		filter.findViewById(R.id.btnFromDate).performClick();
		idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 10 counts from zero, so the field shows November (11).
		dialog.updateDate(2026, 10, 5);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The field holds ASCII digits even in Marathi.
		assertEquals("05-11-2026", ((EditText) filter.findViewById(R.id.txtFromDate)).getText().toString());

		// the screen is re-created (a rotation) while the picker is open: the picker comes back and fills its field
		filter.findViewById(R.id.btnUptoDate).performClick();
		idle();
		// recreate() rebuilds the activity while the Upto picker is open; the test then takes the
		// restored dialog and its set-date callback must reach the new screen's field.
		filter = controller.recreate().get();
		idle();
		dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(2026, 11, 24);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Month 11 is December, and the Upto field of the re-created screen is filled.
		assertEquals("24-12-2026", ((EditText) filter.findViewById(R.id.txtUptoDate)).getText().toString());
	}

	@Test
	public void pagesStepByTheCountPerPageAndStopAtBothEnds() {
		// Two rows per page over six transactions gives exactly three pages.
		settings("1", "2");
		tran("R05", 5, "C", "10.00", "Cash deposit", "2460.50");
		tran("R06", 1, "D", "60.50", "Card purchase", "2400.00");
		Intent first = new Intent(RuntimeEnvironment.getApplication(), MBook.class);
		// With both flags "0" the page lists every transaction of ACCOUNT, oldest first, with no
		// filter.
		first.putExtra("CALLEDFLG", "0");
		first.putExtra("FILTERFLG", "0");
		MBook page1 = Robolectric.buildActivity(MBook.class, first).setup().get();
		assertEquals(Arrays.asList("R01", "R02"), shownRefs(page1));
		assertEquals(View.VISIBLE, page1.findViewById(R.id.layout_next).getVisibility());
		assertEquals(View.GONE, page1.findViewById(R.id.layout_previous).getVisibility());

		page1.previousTran(null);
		assertEquals("Start Page...", ShadowToast.getTextOfLatestToast());
		// Previous on the first page shows a toast and leaves the offset at 0.
		assertEquals(0, AppSettings.pageOffset);

		page1.nextTran(null);
		// Next moves to MBookNP, and the pages go on alternating between MBookNP and MBook.
		Intent second = shadowOf(page1).getNextStartedActivity();
		assertEquals(MBookNP.class.getName(), second.getComponent().getClassName());
		MBookNP page2 = Robolectric.buildActivity(MBookNP.class, second).setup().get();
		assertEquals(Arrays.asList("R03", "R04"), shownRefs(page2));
		assertEquals(View.VISIBLE, page2.findViewById(R.id.layout_previous).getVisibility());

		page2.nextTran(null);
		MBook page3 = Robolectric.buildActivity(MBook.class, shadowOf(page2).getNextStartedActivity()).setup().get();
		assertEquals(Arrays.asList("R05", "R06"), shownRefs(page3));
		// six rows fill three pages exactly: no fourth page
		assertEquals(View.GONE, page3.findViewById(R.id.layout_next).getVisibility());
		page3.nextTran(null);
		assertEquals("No More Transactions...", ShadowToast.getTextOfLatestToast());
		// Offsets step by the page size (0, 2, 4), so 4 is the start of the third page and Next
		// does not go past it.
		assertEquals(4, AppSettings.pageOffset);
		assertNull(shadowOf(page3).getNextStartedActivity());

		page3.previousTran(null);
		// Previous from the third page opens MBookNP on offset 2, showing R03 and R04 again.
		MBookNP back = Robolectric.buildActivity(MBookNP.class, shadowOf(page3).getNextStartedActivity()).setup().get();
		assertEquals(Arrays.asList("R03", "R04"), shownRefs(back));
	}

	private int count(String sql) {
		// Opens, counts the rows of the query and closes again, so later helpers can open the
		// database.
		db.openReadableDatabase();
		int n = db.queryRows(sql).size();
		db.close();
		return n;
	}

	@Test
	public void aNoteWithoutLedgerHeadsIsStoredWithoutHeadAndRemovedWhenBlank() {
		Intent tapped = new Intent(RuntimeEnvironment.getApplication(), Passbookudanotes.class);
		tapped.putExtra("ACNUM", ACCOUNT);
		tapped.putExtra("CBSREFNO", "R04");
		db.openReadableDatabase();
		// The stored yyyyMMdd date of R04 is read back, since it depends on the day the test runs.
		tapped.putExtra("TRNDATEUNFRMT", db.queryRows("SELECT TRAN_DATE FROM LCODEPB_TRAN WHERE TRAN_CBSREFNUM = 'R04'").get(0).getAsString("TRAN_DATE"));
		db.close();
		// R04 is a debit, so the debit amount carries the value and the credit amount is blank.
		tapped.putExtra("DB_AMT", "HKD 100.00");
		tapped.putExtra("CR_AMT", "");
		tapped.putExtra("CURR_CODE", "HKD");

		Passbookudanotes notes = Robolectric.buildActivity(Passbookudanotes.class, tapped).setup().get();
		((EditText) notes.findViewById(R.id.editTextPlainTextNotes)).setText("Cash for the trip");
		notes.findViewById(R.id.passbokuadsave).performClick();
		assertEquals("Notes Added", ShadowToast.getTextOfLatestToast());
		// With no ledger head chosen, the note is stored with an empty head code and no
		// LCODEPB_UDATRAN row is made.
		assertEquals(1, count("SELECT * FROM LCODEPB_TRAN_UDANOTE WHERE TRAN_UDAN_HEAD_CODE = '' AND TRAN_UDAN_NOTE = 'Cash for the trip'"));
		assertEquals(0, count("SELECT * FROM LCODEPB_UDATRAN"));
		// The transaction is flagged as having a note but no ledger head.
		assertEquals(1, count("SELECT * FROM LCODEPB_TRAN WHERE TRAN_CBSREFNUM = 'R04' AND TRAN_UDA_ACNUM_FLG = '0' AND TRAN_NOTE_FLG = '1'"));

		// A fresh screen from the same tap opens the saved note. Saving it blank removes the note
		// and leaves the note table empty.
		notes = Robolectric.buildActivity(Passbookudanotes.class, tapped).setup().get();
		((EditText) notes.findViewById(R.id.editTextPlainTextNotes)).setText("");
		notes.findViewById(R.id.passbokuadsave).performClick();
		assertEquals("Notes Removed", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("SELECT * FROM LCODEPB_TRAN_UDANOTE"));
	}
}
