/*
 * Before each test, the StandIn server is started, and a register and sync fills the app's
 * database for the main customer. Each test builds a screen with Robolectric and reads its rows
 * through the adapter's getView. Between screens, the sql helper edits the database directly to
 * set up one case. Input to the detail screen passes through static fields
 * (AccountDetails.accountNumber and accountKind) and through AppSettings values, which are set
 * before the screen is built because the screen reads them at creation.
 */
package com.cyrefen.mobilebank.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrefen.mobilebank.database.DatabaseAccess;
import com.jalnolin.ucombookhk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.settings.AppSettings;

import testsupport.StandIn;

/**
 * The account screens (accounts list, account details, profile, alerts, offers) on data synced
 * from the bank stand-in for the main customer.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	@Before
	public void synced() {
		StandIn.start();
		StandIn.registerAndSync();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		// No view is passed for reuse, so each call inflates a new row reflecting the adapter's
		// current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static void sql(String statement) {
		// Each statement gets its own open, execute and close, so a screen built afterwards reads
		// the change.
		DatabaseAccess db = new DatabaseAccess(RuntimeEnvironment.getApplication());
		db.openWritableDatabase();
		db.execSql(statement);
		db.close();
	}

	@Test
	public void accountsMainListsTheCustomersAccountsWithBackAndRefresh() {
		// an account of another customer is not listed
		sql("INSERT INTO LCODEPB_USERACS (USERACS_USERID,USERACS_FULLACNUM,USERACS_ACTYPE,USERACS_BAL,USERACS_CURRCODE)"
				+ " VALUES ('" + StandIn.JOINT_HOLDER_ID + "','" + StandIn.JOINT_HOLDER_ACCOUNT + "','SB','1.00','HKD')");
		app.settings.AppSettings.lastSyncTime = "20261213 10:15:00"; // the main screen keeps the sync time here
		AccountsMain screen = Robolectric.buildActivity(AccountsMain.class).setup().get();
		ListView list = screen.findViewById(R.id.list_slidermenuacc);
		// The eight entries mix group header rows, such as the Savings Account header at row 0,
		// with account rows; the joint holder's own account is not among them.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("Savings Account", text(row(list, 0), R.id.lv_list_hdr));
		assertEquals(StandIn.DEFAULT_ACCOUNT, text(row(list, 1), R.id.lv_item_header));
		// The balance is shown with grouped thousands and two decimals.
		assertEquals("152,340.75", text(row(list, 1), R.id.lv_item_subtext));
		// The date part is reformatted from yyyyMMdd to dd-MM-yyyy, and the time is kept as
		// stored.
		assertEquals("Last Sync Time : 13-12-2026 10:15:00", text(screen.getWindow().getDecorView(), R.id.syncTime));

		list.performItemClick(row(list, 3), 3, 3);
		assertEquals(AccountDetails.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Tapping an account fills the static fields AccountDetails reads, before the details
		// screen is started.
		assertEquals(StandIn.JOINT_ACCOUNT, AccountDetails.accountNumber);
		assertEquals("R", AccountDetails.accountKind);

		View refresh = screen.findViewById(R.id.refresh);
		assertEquals(View.VISIBLE, refresh.getVisibility());
		refresh.performClick();
		// StandIn.settle runs between the click and the check, so the refresh's work is done
		// before the started intent is read.
		StandIn.settle();
		assertEquals(AccountsMain.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The refresh opens a new AccountsMain and finishes this one.
		assertTrue(screen.isFinishing());

		AccountsMain again = Robolectric.buildActivity(AccountsMain.class).setup().get();
		again.findViewById(R.id.gobackbtn).performClick();
		assertTrue(again.isFinishing());
	}

	private static ListView details(String account, String kind) {
		AccountDetails.accountNumber = account;
		// Both static fields must be set before the screen is built, since it reads them when it
		// is created.
		AccountDetails.accountKind = kind;
		AccountDetails screen = Robolectric.buildActivity(AccountDetails.class).setup().get();
		return screen.findViewById(R.id.list_slidermenuacc_2);
	}

	private static void assertRow(ListView list, int position, String label, String value) {
		View row = row(list, position);
		assertEquals(label, text(row, R.id.lv_item_header));
		assertEquals(value, text(row, R.id.lv_item_subtext));
	}

	@Test
	public void accountDetailsShowRowsForRDAndLAccounts() {
		ListView savings = details(StandIn.DEFAULT_ACCOUNT, "R");
		assertEquals(9, savings.getAdapter().getCount());
		assertRow(savings, 0, "Account Number", "1000123");
		assertRow(savings, 4, "Branch", "Central");
		assertRow(savings, 6, "IFSC", "BANK0000101");
		assertRow(savings, 7, "Balance", "152,340.75");
		// The balance row hides its right-arrow button.
		assertEquals(View.GONE, row(savings, 7).findViewById(R.id.butRightNav).getVisibility());

		ListView deposit = details("101003000789", "D");
		assertEquals(11, deposit.getAdapter().getCount());
		// The deposit date appears as the stored yyyyMMdd text, not in the display format.
		assertRow(deposit, 5, "Deposit Date", "20260115");
		assertRow(deposit, 6, "Deposit Amount", "200,000.00");
		assertRow(deposit, 9, "Interest Rate", "6.75");
		assertRow(deposit, 10, "Maturity Amount", "213,500.00");

		// The stored balance is made negative to show that a negative loan balance is drawn in red
		// while the other rows are not.
		sql("UPDATE LCODEPB_USERACS SET USERACS_BAL = '-1250000.00' WHERE USERACS_FULLACNUM = '101004000321'");
		ListView loan = details("101004000321", "L");
		assertEquals(8, loan.getAdapter().getCount());
		assertRow(loan, 6, "Loan Balance", "-1,250,000.00");
		assertEquals(Color.RED, ((TextView) row(loan, 6).findViewById(R.id.lv_item_subtext)).getCurrentTextColor());
		assertNotEquals(Color.RED, ((TextView) row(loan, 0).findViewById(R.id.lv_item_subtext)).getCurrentTextColor());
	}

	@Test
	public void branchDetailsOkWithNoAccountCheckedChangesNothing() {
		AppSettings.defaultAccountNumber = ""; // no default yet: the account dialog opens unchecked
		BranchDetails screen = Robolectric.buildActivity(BranchDetails.class).setup().get();
		screen.findViewById(R.id.txt_addtran).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// INVALID_POSITION means no account is checked when the dialog opens.
		assertEquals(ListView.INVALID_POSITION, choose.getListView().getCheckedItemPosition());

		choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", AppSettings.defaultAccountNumber);
		assertNull(shadowOf(screen).getNextStartedActivity());
		// Pressing OK with nothing checked keeps the empty default, starts no screen and leaves
		// this screen open.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void userProfileShowsLabelledRows() {
		UserProfile screen = Robolectric.buildActivity(UserProfile.class).setup().get();
		ListView list = screen.findViewById(R.id.listinfos);
		// The address keeps its line breaks in a single row.
		String[][] rows = { { "Branch", "101-Central" }, { "Customer Code", "C100234" }, { "Name", StandIn.CUSTOMER_NAME },
				{ "Address", "Flat 12B, Tower 3\nHarbour View Gardens\nQuarry Bay\nHong Kong" }, { "Mobile", StandIn.MOBILE },
				{ "Residence", "25551234" }, { "E-mail", "chan.taiman@mail.example" } };
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			View row = row(list, i);
			assertEquals(rows[i][0], text(row, R.id.title));
			assertEquals(rows[i][1], text(row, R.id.description));
		}
	}

	@Test
	public void alertsListTheNotificationsNotDeleted() {
		AlertActivity screen = Robolectric.buildActivity(AlertActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.listinfos);
		assertEquals(2, list.getAdapter().getCount());
		// The alert dates are shown as dd-MM-yyyy.
		assertEquals("01-12-2026", text(row(list, 0), R.id.alert_date));
		assertEquals("Branches will be closed on 25 December for Christmas.", text(row(list, 0), R.id.alert_message));
		assertEquals("05-12-2026", text(row(list, 1), R.id.alert_date));

		// Flagging alert 1 as deleted leaves only the other alert when the screen is rebuilt.
		sql("UPDATE MNOTIFY SET MNOT_DELETE = '1' WHERE MNOT_SEQ_NUM = '1'");
		list = Robolectric.buildActivity(AlertActivity.class).setup().get().findViewById(R.id.listinfos);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(text(row(list, 0), R.id.alert_message).startsWith("Your fixed deposit"));
	}

	@Test
	public void offersListOpensTheOfferPage() {
		Offers screen = Robolectric.buildActivity(Offers.class).setup().get();
		ListView list = screen.findViewById(R.id.list_slidermenuacc);
		ListAdapter adapter = list.getAdapter();
		assertEquals(3, adapter.getCount());
		assertEquals("No fee on the first year of the gold credit card", text(row(list, 1), R.id.description));

		// Tapping an offer starts OffersMain. The page built from that intent shows the offer text
		// as its title and loads the offer's page into the web view.
		list.performItemClick(row(list, 1), 1, 1);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(OffersMain.class.getName(), open.getComponent().getClassName());

		OffersMain page = Robolectric.buildActivity(OffersMain.class, open).setup().get();
		assertEquals("No fee on the first year of the gold credit card", text(page.getWindow().getDecorView(), R.id.actionBarTitleId));
		WebView web = page.findViewById(R.id.webview);
		assertEquals("https://offers.bank.example/gold-card", shadowOf(web).getLastLoadedUrl());
	}
}
