package minh.app.mbook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrefen.mobilebank.account.BranchDetails;
import com.cyrefen.mobilebank.account.PassbookFilter;
import com.cyrefen.mobilebank.account.Passbookudanotes;
import com.cyrefen.mobilebank.common.BaseSyncActivity;
import com.cyrefen.mobilebank.database.DatabaseAccess;
import com.jalnolin.ucombookhk.R;
import com.util.AmountFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.settings.AppSettings;
import testsupport.StandIn;

/**
 * The passbook on the default account's transactions synced from the stand-in (34 of them; the
 * settings the app creates show 10 a page, newest first, with balances): its pages, refresh,
 * search, notes, and the branch details screen that leads to it.
 */
@RunWith(RobolectricTestRunner.class)
public class PassbookTest {

	/**
	 * One DatabaseAccess serves the whole test instance. It is opened before each query or write
	 * and closed right after.
	 */
	private final DatabaseAccess db = new DatabaseAccess(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() {
		// The language is forced to English so the captions and toasts compared below are the
		// English ones.
		AppSettings.languageName = "English";
		// the sync helper works through activeContext: this test's application, not an earlier one's
		BaseSyncActivity.activeContext = RuntimeEnvironment.getApplication();
		StandIn.start();
		StandIn.registerAndSync();
	}

	/**
	 * Builds a fresh view through getView rather than reading a shown child. The row therefore
	 * reflects the adapter's data at the moment of the call.
	 */
	private static View row(Activity page, int position) {
		ListView list = (ListView) page.findViewById(R.id.list_slidermenuacc);
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Header and balance rows carry "HDR" in the ref field, so only transaction refs are kept, in
	 * list order.
	 */
	private static List<String> refs(Activity page) {
		ListView list = (ListView) page.findViewById(R.id.list_slidermenuacc);
		List<String> refs = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String ref = text(row(page, i), R.id.lv_tran_cbsrefno);
			if (!ref.equals("HDR")) refs.add(ref);
		}
		return refs;
	}

	/**
	 * Builds zero-padded refs in descending order. range(34, 25) gives S00034 down to S00025, ten
	 * refs, which matches one newest-first page.
	 */
	private static List<String> range(int from, int downTo) {
		List<String> refs = new ArrayList<String>();
		for (int i = from; i >= downTo; i--) refs.add(String.format("S%05d", i));
		return refs;
	}

	/**
	 * Fails with "nothing started" on a null intent and checks the target class. It then builds
	 * the activity from that intent so the extras reach onCreate.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The passbook as BranchDetails' "show transactions" opens it. */
	private MBook openPassbook() {
		BranchDetails details = Robolectric.buildActivity(BranchDetails.class).setup().get();
		details.findViewById(R.id.txt_showTran).performClick();
		return open(MBook.class, shadowOf(details).getNextStartedActivity());
	}

	/**
	 * Returns the stored balance text of one transaction and throws if the ref has no row.
	 */
	private String balanceOf(String ref) {
		db.openReadableDatabase();
		ArrayList<ContentValues> rows = db.queryRows("SELECT TRAN_ACBAL FROM LCODEPB_TRAN WHERE TRAN_CBSREFNUM = '" + ref + "'");
		db.close();
		return rows.get(0).getAsString("TRAN_ACBAL");
	}

	@Test
	public void passbookShowsTheBalanceRowsAndPagesThroughTheTransactions() {
		MBook page1 = openPassbook();

		// Row 0 holds the column captions, and the balance caption carries the account currency.
		View header = row(page1, 0);
		assertEquals("Date", text(header, R.id.lv_tran_date));
		assertEquals("Dr", text(header, R.id.lv_tran_drbal));
		assertEquals("Cr", text(header, R.id.lv_tran_crbal));
		assertEquals("Balance (HKD)", text(header, R.id.lv_tran_acbal));

		// The closing balance equals the stored balance after the newest transaction, S00034. The
		// first transaction row shows that same balance.
		View closing = row(page1, 1);
		String latest = AmountFormatter.formatAmount(balanceOf("S00034"), "HKD");
		assertEquals("Closing Balance", text(closing, R.id.lv_openclose_desc));
		assertEquals(latest, text(closing, R.id.lv_tran_acbal));

		View credit = row(page1, 2);
		assertEquals("09-12-2026", text(credit, R.id.lv_tran_date));
		assertEquals("Interest credit", text(credit, R.id.lv_tran_part));
		assertEquals("249.50", text(credit, R.id.lv_tran_crbal));
		// Credits are drawn blue and leave the debit cell empty. Debits are drawn red.
		assertEquals(Color.BLUE, ((TextView) credit.findViewById(R.id.lv_tran_crbal)).getCurrentTextColor());
		assertEquals("", text(credit, R.id.lv_tran_drbal));
		assertEquals(latest, text(credit, R.id.lv_tran_acbal));
		View debit = row(page1, 3);
		assertEquals("489.50", text(debit, R.id.lv_tran_drbal));
		assertEquals(Color.RED, ((TextView) debit.findViewById(R.id.lv_tran_drbal)).getCurrentTextColor());
		assertEquals(range(34, 25), refs(page1));

		// On the first page, previous only shows a toast.
		page1.previousTran(null);
		assertEquals("Start Page...", ShadowToast.getTextOfLatestToast());

		// The pages alternate between MBook and MBookNP. Page 1 holds 34–25, page 2 24–15, page 3
		// 14–5 and page 4 4–1.
		page1.nextTran(null);
		MBookNP page2 = open(MBookNP.class, shadowOf(page1).getNextStartedActivity());
		assertEquals(range(24, 15), refs(page2));
		page2.nextTran(null);
		MBook page3 = open(MBook.class, shadowOf(page2).getNextStartedActivity());
		page3.nextTran(null);
		MBookNP page4 = open(MBookNP.class, shadowOf(page3).getNextStartedActivity());
		assertEquals(range(4, 1), refs(page4));
		// On the last page, row 0 is the header and rows 1–4 are S00004 to S00001. The opening
		// balance sits at row 5 and is S00001's stored balance minus 18500.00.
		View opening = row(page4, 5);
		assertEquals("Opening Balance", text(opening, R.id.lv_openclose_desc));
		String before = new BigDecimal(balanceOf("S00001")).subtract(new BigDecimal("18500.00")).toPlainString();
		assertEquals(AmountFormatter.formatAmount(before, "HKD"), text(opening, R.id.lv_tran_acbal));
		// The next button is hidden on the last page, and calling nextTran anyway only shows a
		// toast.
		assertEquals(View.GONE, page4.findViewById(R.id.layout_next).getVisibility());
		page4.nextTran(null);
		assertEquals("No More Transactions...", ShadowToast.getTextOfLatestToast());

		// Back from a passbook page starts BranchDetails.
		page4.onBackPressed();
		assertEquals(BranchDetails.class.getName(), shadowOf(page4).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refreshSyncsAndReopensThePassbookOnItsFirstPage() {
		db.openWritableDatabase();
		// Deletes refs above S00030. The refs have equal width, so string order matches number
		// order, and the first page starts at S00030.
		db.getDatabase().delete("LCODEPB_TRAN", "TRAN_CBSREFNUM > ?", new String[] { "S00030" });
		db.close();
		MBook page = openPassbook();
		assertEquals("S00030", refs(page).get(0));

		// The sync brings the deleted rows back. The page restarts itself with CALLEDFLG "0" and
		// finishes.
		page.findViewById(R.id.txt_sync).performClick();
		StandIn.settle();

		Intent reopened = shadowOf(page).getNextStartedActivity();
		assertEquals("0", reopened.getStringExtra("CALLEDFLG"));
		assertTrue(page.isFinishing());
		MBook first = open(MBook.class, reopened);
		assertEquals(range(34, 25), refs(first));

		// a sync the bank refuses (the device's number is not the customer's) is reported on either page
		first.nextTran(null);
		MBookNP second = open(MBookNP.class, shadowOf(first).getNextStartedActivity());
		// With the joint holder's mobile as the session number, the sync is refused. Each page
		// shows message6, starts nothing and stays open. The loop covers both MBookNP and MBook.
		AppSettings.userMobileNumber = StandIn.JOINT_HOLDER_MOBILE;
		for (Activity shown : new Activity[] { second, open(MBook.class, reopened) }) {
			shown.findViewById(R.id.txt_sync).performClick();
			StandIn.settle();
			assertEquals(shown.getString(R.string.message6), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			assertNull(shadowOf(shown).getNextStartedActivity());
			assertFalse(shown.isFinishing());
		}
	}

	@Test
	public void searchOpensThePassbookOnTheMatchesOrSaysThereAreNone() {
		MBook page = openPassbook();
		// Search opens PassbookFilter. Remarks "salary" with type position 2 matches every fifth
		// transaction from S00031 down to S00001. In the result list, row 1 holds the first
		// match's particulars.
		page.findViewById(R.id.txt_search).performClick();
		PassbookFilter filter = open(PassbookFilter.class, shadowOf(page).getNextStartedActivity());
		((EditText) filter.findViewById(R.id.editTextRemarks)).setText("salary");
		((Spinner) filter.findViewById(R.id.txtTranType)).setSelection(2);
		filter.findViewById(R.id.btnSubmit).performClick();
		MBook found = open(MBook.class, shadowOf(filter).getNextStartedActivity());
		assertEquals(Arrays.asList("S00031", "S00026", "S00021", "S00016", "S00011", "S00006", "S00001"), refs(found));
		assertEquals("Salary credit ACME TRADING", text(row(found, 1), R.id.lv_tran_part));

		// A fresh filter is built without an intent. A remark with no match gives the toast and
		// starts nothing.
		filter = Robolectric.buildActivity(PassbookFilter.class).setup().get();
		((EditText) filter.findViewById(R.id.editTextRemarks)).setText("lottery");
		filter.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Your Search did not return any results !", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(filter).getNextStartedActivity());
	}

	/**
	 * Counts the rows a query returns.
	 */
	private int count(String sql) {
		db.openReadableDatabase();
		int n = db.queryRows(sql).size();
		db.close();
		return n;
	}

	@Test
	public void notesAreSavedWithTheLedgerHeadShownOnTheRowSharedAndRemoved() {
		// Creates a ledger head HOUSEHOLD for the customer. TNAME names the table that insertRow
		// writes to.
		ContentValues head = new ContentValues();
		head.put("TNAME", "LCODEPB_UDA");
		head.put("UDA_USERID", StandIn.CUSTOMER_ID);
		head.put("UDA_UDA_ACNUM", "HOUSEHOLD");
		head.put("UDA_CURRCODE", "HKD");
		head.put("UDA_OPBAL", "0");
		head.put("UDA_DRCR", "C");
		db.openWritableDatabase();
		db.insertRow(head);
		db.close();

		// MBook is opened directly with both flags "0". Row 3 is S00033 (header, closing balance,
		// S00034, S00033), and its notes icon is hidden while it has no note.
		ActivityController<MBook> controller = Robolectric.buildActivity(MBook.class,
				new Intent().putExtra("CALLEDFLG", "0").putExtra("FILTERFLG", "0")).setup();
		MBook page = controller.get();
		ListView list = (ListView) page.findViewById(R.id.list_slidermenuacc);
		View electricity = row(page, 3);
		assertEquals("S00033", text(electricity, R.id.lv_tran_cbsrefno));
		assertEquals(View.INVISIBLE, electricity.findViewById(R.id.lv_tran_notes).getVisibility());
		// Tapping the row opens the notes screen for that transaction. The intent is kept so the
		// screen can be reopened later.
		list.performItemClick(electricity, 3, 3);
		Intent tapped = shadowOf(page).getNextStartedActivity();
		Passbookudanotes notes = open(Passbookudanotes.class, tapped);
		assertEquals("07-12-2026", ((TextView) notes.findViewById(R.id.lv_tran_sub_valdate)).getText().toString());
		assertEquals("Electricity bill payment", ((TextView) notes.findViewById(R.id.lv_tran_part)).getText().toString());
		assertEquals("Withdrawal", ((TextView) notes.findViewById(R.id.textTranAmt)).getText().toString());
		assertEquals("489.50", ((TextView) notes.findViewById(R.id.lv_tran_Amt)).getText().toString());

		notes.findViewById(R.id.sharebtn).performClick();
		Intent share = shadowOf(notes).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String shared = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("Account Number : 101001000123\n"));
		assertTrue(shared, shared.contains("Withdrawal Amount : 489.50\n"));
		assertTrue(shared, shared.contains("Particulars : Electricity bill payment\n"));

		((Spinner) notes.findViewById(R.id.spin_uda)).setSelection(1);
		((EditText) notes.findViewById(R.id.editTextPlainTextNotes)).setText("Power for November");
		notes.findViewById(R.id.passbokuadsave).performClick();
		assertEquals("Notes Added", ShadowToast.getTextOfLatestToast());
		assertTrue(notes.isFinishing());
		assertEquals(1, count("SELECT * FROM LCODEPB_TRAN_UDANOTE WHERE TRAN_UDAN_CBSREFNUM = 'S00033'"
				+ " AND TRAN_UDAN_HEAD_CODE = 'HOUSEHOLD' AND TRAN_UDAN_NOTE = 'Power for November'"));
		assertEquals(1, count("SELECT * FROM LCODEPB_UDATRAN WHERE UDAT_UDA_ACNUM = 'HOUSEHOLD' AND UDAT_SL = 1"
				+ " AND UDAT_TRANDT = '20261207' AND UDAT_DRCR = 'D' AND UDAT_REMARKS = 'Power for November'"));

		// After a restart, the notes icon shows both on the view built earlier and on a freshly
		// built row.
		controller.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, electricity.findViewById(R.id.lv_tran_notes).getVisibility());
		assertEquals(View.VISIBLE, row(page, 3).findViewById(R.id.lv_tran_notes).getVisibility());

		// Reopening the notes screen loads the saved head and text.
		notes = open(Passbookudanotes.class, tapped);
		assertEquals("HOUSEHOLD", ((Spinner) notes.findViewById(R.id.spin_uda)).getSelectedItem());
		assertEquals("Power for November", ((EditText) notes.findViewById(R.id.editTextPlainTextNotes)).getText().toString());
		// each share carries the note once
		notes.findViewById(R.id.sharebtn).performClick();
		// Two shares are made in a row. The shared text checked must end with the remark and
		// contain it exactly once.
		notes.findViewById(R.id.sharebtn).performClick();
		shared = shadowOf(notes).peekNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.endsWith("\nPersonalised Remarks : Power for November\n"));
		assertEquals(shared, shared.indexOf("Personalised"), shared.lastIndexOf("Personalised"));
		((Spinner) notes.findViewById(R.id.spin_uda)).setSelection(0);
		((EditText) notes.findViewById(R.id.editTextPlainTextNotes)).setText("");
		// Head position 0 with empty text removes the note, and both note tables end up empty.
		notes.findViewById(R.id.passbokuadsave).performClick();
		assertEquals("Notes Removed", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("SELECT * FROM LCODEPB_TRAN_UDANOTE"));
		assertEquals(0, count("SELECT * FROM LCODEPB_UDATRAN"));

		// a ledger head with a quote in its name
		head.put("TNAME", "LCODEPB_UDA");
		head.put("UDA_UDA_ACNUM", "MUM'S GIFTS");
		db.openWritableDatabase();
		db.insertRow(head);
		db.close();
		// The quoted head becomes spinner position 2. The check query doubles the quote to match
		// both the head and the remark.
		notes = open(Passbookudanotes.class, tapped);
		((Spinner) notes.findViewById(R.id.spin_uda)).setSelection(2);
		((EditText) notes.findViewById(R.id.editTextPlainTextNotes)).setText("Mum's lamp");
		notes.findViewById(R.id.passbokuadsave).performClick();
		assertEquals("Notes Added", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("SELECT * FROM LCODEPB_UDATRAN WHERE UDAT_UDA_ACNUM = 'MUM''S GIFTS' AND UDAT_SL = 1"
				+ " AND UDAT_REMARKS = 'Mum''s lamp'"));
	}

	@Test
	public void branchDetailsShowsTheDefaultAccountChangesItAndShares() {
		// The details list shows eight title/description pairs for the default account, and the
		// branch value spans several lines.
		BranchDetails details = Robolectric.buildActivity(BranchDetails.class).setup().get();
		ListView rows = (ListView) details.findViewById(R.id.listinfos);
		String[][] expected = {
				{ "Account Number", "101001000123" }, { "Account Type", "Savings Account" },
				{ "Branch", "Central\n12 Harbour Road\nGround Floor\nCentral District\n" }, { "IFSC", "BANK0000101" },
				{ "Currency", "HKD" }, { "Party Code", "C100234" }, { "Account Name", "CHAN TAI MAN" },
				{ "Address", "Flat 12B, Tower 3\nHarbour View Gardens\nQuarry Bay\nHong Kong" } };
		assertEquals(expected.length, rows.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			assertEquals(expected[i][0], text(row, R.id.title));
			assertEquals(expected[i][1], text(row, R.id.description));
		}

		// Share sends name, number, swift code and branch as plain text.
		details.findViewById(R.id.txt_share).performClick();
		Intent share = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Account Name: CHAN TAI MAN\nAccount Number: 101001000123\nSwift Code: BANK0000101\n"
				+ "Branch : 101  Central\n12 Harbour Road\nGround Floor\nCentral District\n", share.getStringExtra(Intent.EXTRA_TEXT));

		// The account dialog lists four accounts with the default checked at 0. Choosing position
		// 1 sets the joint account as default. BranchDetails then restarts showing it with
		// currency USD.
		details.findViewById(R.id.txt_addtran).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		ListView accounts = choose.getListView();
		assertEquals(4, accounts.getCount());
		assertEquals("1000123-1", accounts.getAdapter().getItem(0).toString());
		assertEquals(0, accounts.getCheckedItemPosition());
		assertEquals("2000456-1", accounts.getAdapter().getItem(1).toString());
		accounts.setItemChecked(1, true);
		choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(StandIn.JOINT_ACCOUNT, AppSettings.defaultAccountNumber);
		BranchDetails changed = open(BranchDetails.class, shadowOf(details).getNextStartedActivity());
		ListView changedRows = (ListView) changed.findViewById(R.id.listinfos);
		assertEquals(StandIn.JOINT_ACCOUNT, text(changedRows.getAdapter().getView(0, null, changedRows), R.id.description));
		assertEquals("USD", text(changedRows.getAdapter().getView(4, null, changedRows), R.id.description));

		// The passbook opened from the changed details lists only the joint account's three
		// transactions, newest first.
		changed.findViewById(R.id.txt_showTran).performClick();
		MBook passbook = open(MBook.class, shadowOf(changed).getNextStartedActivity());
		assertEquals(Arrays.asList("J00003", "J00002", "J00001"), refs(passbook));
	}
}
