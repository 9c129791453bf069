/*
 * Drives the personal ledger screens as a user would and checks both the screens and the rows
 * stored in LCODEPB_UDA. The helpers enter data only through the app's own screens. addHead saves
 * a head on UserDefAddAcc, addTran saves a transaction on UserDefAddTran, and pickDate works the
 * date picker dialog. The tests then open Ledger, UserDefTran or UserDefViewTran and read rows
 * built by the list adapters. login runs before each test because the screens act for
 * AppSettings.loggedUserId, and the direct queries filter on the same id.
 */
package com.cyrefen.mobilebank.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.settings.AppSettings;
import com.cyrefen.mobilebank.database.DatabaseAccess;
import com.jalnolin.ucombookhk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The personal ledger screens, run as a user would: heads and transactions are entered through
 * UserDefAddAcc and UserDefAddTran (the 18 default heads come from registration, not used here).
 */
@RunWith(RobolectricTestRunner.class)
public class LedgerTest {

	@Before
	public void login() {
		// The SQL in these tests selects rows with UDA_USERID='CUST01', so this id must match it.
		AppSettings.loggedUserId = "CUST01";
		AppSettings.languageName = "English";
	}

	// --- helpers: enter data through the app's own screens ---

	/** Creates a head on UserDefAddAcc; it is stored as head + "[INR]". */
	public static void addHead(String head, String opening, boolean credit) {
		UserDefAddAcc screen = Robolectric.buildActivity(UserDefAddAcc.class).setup().get();
		((EditText) screen.findViewById(R.id.txtAccountHead)).setText(head);
		((EditText) screen.findViewById(R.id.txtOpenBal)).setText(opening);
		((Spinner) screen.findViewById(R.id.txtBalType)).setSelection(credit ? 1 : 0);
		screen.findViewById(R.id.btnSave).performClick();
	}

	/** Adds a transaction (date dd-MM-yyyy) on UserDefAddTran and returns the intent it starts. */
	public static Intent addTran(String head, String date, String amount, boolean credit, String remarks) {
		// HEAD_CODE carries the head as stored, with its currency suffix, for example "Food[INR]".
		Intent start = new Intent(RuntimeEnvironment.getApplication(), UserDefAddTran.class).putExtra("HEAD_CODE", head);
		UserDefAddTran screen = Robolectric.buildActivity(UserDefAddTran.class, start).setup().get();
		((EditText) screen.findViewById(R.id.txtTranDate)).setText(date);
		((EditText) screen.findViewById(R.id.txtTranAmt)).setText(amount);
		((Spinner) screen.findViewById(R.id.txtTranType)).setSelection(credit ? 1 : 0);
		((EditText) screen.findViewById(R.id.txtTranRemarks)).setText(remarks);
		screen.findViewById(R.id.btnSave).performClick();
		// After a save the screen starts UserDefViewTran, and that intent is handed back for the
		// caller to inspect or open.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// A null convertView makes the adapter build a fresh row for this position.
		return adapter.getView(position, null, list);
	}

	/** The Ledger row of a head (the list is ordered by currency only). */
	private static View headRow(ListView list, String head) {
		// Every row is scanned because the order among heads of one currency is not fixed. A head
		// that is not found fails the test with its name.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			if (text(row, R.id.description).equals(head)) {
				return row;
			}
		}
		throw new AssertionError("no ledger row " + head);
	}

	private static void pickDate(View opener, int year, int month, int day) {
		// The click only posts the dialog, so the looper is idled before the latest dialog is
		// taken.
		opener.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so (2024, 1, 3) lands in the field as 03-02-2024.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling again lets the date-set callback write the field before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ArrayList<ContentValues> query(String sql) {
		// Each call opens its own readable DatabaseAccess on the application context and returns
		// the rows as ContentValues.
		return new DatabaseAccess(RuntimeEnvironment.getApplication()).openReadableDatabase().queryRows(sql);
	}

	private static UserDefViewTran viewHead(String head) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserDefViewTran.class).putExtra("HEAD_CODE", head);
		return Robolectric.buildActivity(UserDefViewTran.class, i).setup().get();
	}

	// --- jobs ---

	@Test
	public void ledgerListsHeadsAndOpensTheirScreens() {
		addHead("Food", "0", false);
		addHead("Rent", "0", false);
		Ledger ledger = Robolectric.buildActivity(Ledger.class).setup().get();
		ListView list = (ListView) ledger.findViewById(R.id.listinfos);
		// The two heads added here are the only heads of CUST01, so the list holds just these two.
		assertEquals(2, list.getAdapter().getCount());
		View food = headRow(list, "Food[INR]");
		// An opening balance of 0 with no transactions shows as 0.00.
		assertEquals("0.00", text(food, R.id.url));

		// Clicking the Food row starts the transaction view for that head, with HEAD_CODE set to
		// the stored name.
		list.performItemClick(food, 0, 0);
		Intent view = shadowOf(ledger).getNextStartedActivity();
		assertEquals(UserDefViewTran.class.getName(), view.getComponent().getClassName());
		assertEquals("Food[INR]", view.getExtras().getString("HEAD_CODE"));

		ledger.findViewById(R.id.txt_addLedger).performClick();
		assertEquals(UserDefAddAcc.class.getName(), shadowOf(ledger).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addHeadWithPickedDateAndReplaceItWhenTypedAsStoredOrByName() {
		UserDefAddAcc screen = Robolectric.buildActivity(UserDefAddAcc.class).setup().get();
		((EditText) screen.findViewById(R.id.txtAccountHead)).setText("Food");
		pickDate(screen.findViewById(R.id.btnChangeDate), 2024, 1, 3);
		// Month 1 from the picker is February in the field.
		assertEquals("03-02-2024", ((EditText) screen.findViewById(R.id.txtOpenDate)).getText().toString());
		((EditText) screen.findViewById(R.id.txtOpenBal)).setText("100");
		((Spinner) screen.findViewById(R.id.txtBalType)).setSelection(1);
		screen.findViewById(R.id.btnSave).performClick();

		// typed as stored: the form is filled from the head, and saving replaces it
		EditText head = (EditText) screen.findViewById(R.id.txtAccountHead);
		// Typing the stored name, suffix included, makes the screen look the head up and fill the
		// form. The opening balance comes back as "100.0" rather than the typed "100", and the
		// currency spinner is locked.
		head.setText("Food[INR]");
		assertEquals("100.0", ((EditText) screen.findViewById(R.id.txtOpenBal)).getText().toString());
		assertEquals("03-02-2024", ((EditText) screen.findViewById(R.id.txtOpenDate)).getText().toString());
		assertEquals(1, ((Spinner) screen.findViewById(R.id.txtBalType)).getSelectedItemPosition());
		assertFalse(screen.findViewById(R.id.txtCurrCode).isEnabled());
		((EditText) screen.findViewById(R.id.txtOpenBal)).setText("250");
		// Saving a head that already exists replaces its row, so one row remains, now with 250.
		screen.findViewById(R.id.btnSave).performClick();

		ArrayList<ContentValues> rows = query("SELECT UDA_UDA_ACNUM, UDA_CURRCODE, UDA_ACOPDT, UDA_OPBAL, UDA_DRCR FROM LCODEPB_UDA WHERE UDA_USERID='CUST01'");
		assertEquals(1, rows.size());
		assertEquals("Food[INR]", rows.get(0).getAsString("UDA_UDA_ACNUM"));
		assertEquals("INR", rows.get(0).getAsString("UDA_CURRCODE"));
		// The opening date is stored as yyyyMMdd, and the Cr choice as "C".
		assertEquals("20240203", rows.get(0).getAsString("UDA_ACOPDT"));
		assertEquals("250.0", rows.get(0).getAsString("UDA_OPBAL"));
		assertEquals("C", rows.get(0).getAsString("UDA_DRCR"));

		// a head in HKD, as registration makes them, is found the same way
		Spinner currency = (Spinner) screen.findViewById(R.id.txtCurrCode);
		head.setText("Tea");
		// Currency position 1 is HKD, so this head is stored as Tea[HKD].
		currency.setSelection(1);
		screen.findViewById(R.id.btnSave).performClick();
		head.setText("Tea[HKD]");
		assertEquals(1, currency.getSelectedItemPosition());
		assertFalse(currency.isEnabled());

		// typed by its name alone the head is found too, and saving it again replaces it
		head.setText("Tea");
		assertEquals(1, currency.getSelectedItemPosition());
		assertFalse(currency.isEnabled());
		((EditText) screen.findViewById(R.id.txtRemarks)).setText("cafe");
		screen.findViewById(R.id.btnSave).performClick();
		// Ordering by UDA_UDA_ACNUM puts Food[INR] before Tea[HKD], so Tea is at index 1. A count
		// of 2 shows the second save of Tea replaced its row and did not add one.
		rows = query("SELECT UDA_UDA_ACNUM, UDA_REMARKS FROM LCODEPB_UDA WHERE UDA_USERID='CUST01' ORDER BY UDA_UDA_ACNUM");
		assertEquals(2, rows.size());
		assertEquals("Tea[HKD]", rows.get(1).getAsString("UDA_UDA_ACNUM"));
		assertEquals("cafe", rows.get(1).getAsString("UDA_REMARKS"));

		// a USD head as registration makes it, typed as the ledger lists it
		DatabaseAccess db = new DatabaseAccess(RuntimeEnvironment.getApplication()).openWritableDatabase();
		// This row is written straight to the table, with no screen, in the shape a USD head
		// takes.
		db.execSql("INSERT INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS)"
				+ " VALUES ('CUST01','Fuel[USD]','USD','20260101','0','C','0','')");
		db.close();
		head.setText("Fuel[USD]");
		// The currency spinner's selected item is the stored UDA_CURRCODE.
		assertEquals("USD", currency.getSelectedItem());
		assertFalse(currency.isEnabled());
	}

	@Test
	public void addTransactionShowsInTheHeadsView() {
		addHead("Food", "100", true);
		UserDefAddTran screen = Robolectric.buildActivity(UserDefAddTran.class,
				new Intent(RuntimeEnvironment.getApplication(), UserDefAddTran.class).putExtra("HEAD_CODE", "Food[INR]")).setup().get();
		// Month 2 from the picker is March, so the transaction is dated 05-03-2024.
		pickDate(screen.findViewById(R.id.btnChangeDate), 2024, 2, 5);
		((EditText) screen.findViewById(R.id.txtTranAmt)).setText("30");
		((EditText) screen.findViewById(R.id.txtTranRemarks)).setText("lunch");
		// The transaction spinner is left at position 0, so the 30 is a debit.
		screen.findViewById(R.id.btnSave).performClick();

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserDefViewTran.class.getName(), next.getComponent().getClassName());
		assertEquals("Food[INR]", next.getStringExtra("HEAD_CODE"));
		ListView list = (ListView) Robolectric.buildActivity(UserDefViewTran.class, next).setup().get().findViewById(R.id.listviewlayout);
		// Four rows: the closing balance at position 1, the transaction at 2 and, by the next
		// test's layout, the opening balance at 3.
		assertEquals(4, list.getAdapter().getCount());
		// A credit opening of 100 less the debit of 30 closes at 70.00.
		assertEquals("70.00", text(row(list, 1), R.id.description5));
		View tran = row(list, 2);
		assertEquals("05-03-2024", text(tran, R.id.description1));
		assertEquals("lunch", text(tran, R.id.description3));
		assertEquals("Dr", text(tran, R.id.description4));
		assertEquals("30.00", text(tran, R.id.description5));
	}

	@Test
	public void viewTransactionsNewestFirstSearchAndBack() {
		// A debit opening of 100 counts as -100. A credit of 50 and debits of 20 and 5 then give
		// -100 + 50 - 20 - 5 = -75.
		addHead("Cash", "100", false);
		addTran("Cash[INR]", "01-03-2024", "50", true, "salary");
		addTran("Cash[INR]", "10-03-2024", "20", false, "taxi");
		addTran("Cash[INR]", "05-03-2024", "5", false, "tea");
		UserDefViewTran screen = viewHead("Cash[INR]");
		ListView list = (ListView) screen.findViewById(R.id.listviewlayout);
		// Rows run closing balance, transactions newest first, then opening balance, so the dates
		// 10, 05 and 01 March come out in that order whatever order they were entered in.
		String[] expected = {"Closing Balance", "10-03-2024", "05-03-2024", "01-03-2024", "Opening Balance"};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], text(row(list, i + 1), R.id.description1));
		}
		assertEquals("-75.00", text(row(list, 1), R.id.description5));
		// The opening balance row shows the amount without its Dr sign.
		assertEquals("100.00", text(row(list, 5), R.id.description5));

		screen.findViewById(R.id.txt_searchtran).performClick();
		// The search tile shows the search field's layout.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linear).getVisibility());
		EditText search = (EditText) screen.findViewById(R.id.txtSearch);
		search.setText("taxi");
		// The search matches remarks or dates. With one match the list keeps row 0 plus that
		// transaction; the balance rows drop out.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("10-03-2024", text(row(list, 1), R.id.description1));
		search.setText("01-03-2024");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("salary", text(row(list, 1), R.id.description3));
		search.setText("");
		// Clearing the search brings back all six rows.
		assertEquals(6, list.getAdapter().getCount());

		screen.onBackPressed();
		// Back from the transaction view starts Ledger.
		assertEquals(Ledger.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void userDefTranHandsTheChosenHeadOn() {
		addHead("Food", "0", false);
		UserDefTran hub = Robolectric.buildActivity(UserDefTran.class).setup().get();
		// With one head, the hub's spinner selects it by default.
		assertEquals("Food[INR]", ((Spinner) hub.findViewById(R.id.txtAccountHead)).getSelectedItem());

		hub.findViewById(R.id.addtran).performClick();
		Intent add = shadowOf(hub).getNextStartedActivity();
		assertEquals(UserDefAddTran.class.getName(), add.getComponent().getClassName());
		assertEquals("Food[INR]", add.getStringExtra("HEAD_CODE"));

		hub.findViewById(R.id.viewtran).performClick();
		Intent view = shadowOf(hub).getNextStartedActivity();
		assertEquals(UserDefViewTran.class.getName(), view.getComponent().getClassName());
		assertEquals("Food[INR]", view.getStringExtra("HEAD_CODE"));
	}

	@Test
	public void ledgerBalanceSignsOpeningByDrCrAndAddsCreditsLessDebits() {
		// A Dr opening counts as negative: -100 + 30 = -70.
		addHead("Alpha", "100", false);   // opening Dr 100
		addTran("Alpha[INR]", "01-03-2024", "30", true, "in");
		addHead("Beta", "100", true);     // opening Cr 100
		// A Cr opening counts as positive: 100 - 30 + 50 = 120.
		addTran("Beta[INR]", "01-03-2024", "30", false, "out");
		addTran("Beta[INR]", "02-03-2024", "50", true, "in");
		addHead("Gamma", "", true);       // blank opening balance counts as zero
		Ledger ledger = Robolectric.buildActivity(Ledger.class).setup().get();
		ListView list = (ListView) ledger.findViewById(R.id.listinfos);

		TextView alpha = (TextView) headRow(list, "Alpha[INR]").findViewById(R.id.url);
		assertEquals("-70.00", alpha.getText().toString());
		// A negative balance gets alertColors[0] and the others alertColors[1]; Gamma shows that
		// zero takes the same colour as a positive balance.
		assertEquals(AppSettings.alertColors[0], alpha.getCurrentTextColor());
		TextView beta = (TextView) headRow(list, "Beta[INR]").findViewById(R.id.url);
		assertEquals("120.00", beta.getText().toString());
		assertEquals(AppSettings.alertColors[1], beta.getCurrentTextColor());
		TextView gamma = (TextView) headRow(list, "Gamma[INR]").findViewById(R.id.url);
		assertEquals("0.00", gamma.getText().toString());
		assertEquals(AppSettings.alertColors[1], gamma.getCurrentTextColor());
	}
}
