/*
 * Drives MainActivity and TabScreenActivity under Robolectric and asserts on labels, tab colours,
 * list rows and the intents that clicks start. Most tests first use StandIn.start and
 * registerAndSync to fill the local tables. The helpers start the screen with an optional
 * DSB_ENABLED extra and drain the main looper. Other helpers read text off views, pick a tab out
 * of the strip's row of TextViews, and run raw SQL to plant or change rows before a screen is
 * started or reloaded. Session state such as the logged user, the country and the last sync time
 * lives in static AppSettings fields. The app code and these tests both read and write those
 * fields.
 */
package com.jalnolin.ucombookhk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.settings.AppSettings;
import com.cyrefen.mobilebank.account.AcStatement;
import com.cyrefen.mobilebank.account.AccountDetails;
import com.cyrefen.mobilebank.account.AlertActivity;
import com.cyrefen.mobilebank.account.BranchDetails;
import com.cyrefen.mobilebank.account.DsbRequest;
import com.cyrefen.mobilebank.account.DsbRequestDD;
import com.cyrefen.mobilebank.account.DsbRequestKycLcs;
import com.cyrefen.mobilebank.account.DsbViewandClose;
import com.cyrefen.mobilebank.account.Feedback;
import com.cyrefen.mobilebank.account.Ledger;
import com.cyrefen.mobilebank.account.Offers;
import com.cyrefen.mobilebank.account.SettingMain;
import com.cyrefen.mobilebank.account.UserProfile;
import com.cyrefen.mobilebank.database.DatabaseAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import testsupport.StandIn;

/**
 * The main screen (MainActivity with its HomeFragment pages) and the tab screen, on data synced
 * from the bank stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The text colours the tab strip gives the selected tab and the others. The tab tests compare
	 * getCurrentTextColor against these two values.
	 */
	private static final int ACTIVE = Color.parseColor("#0652a9");
	private static final int INACTIVE = Color.parseColor("#7E7E7E");

	/**
	 * A null dsbEnabled leaves the extra off the intent, while "N" sets it explicitly. setup()
	 * runs create, start and resume. Idling the main looper then runs work the screen posted, so
	 * labels and lists are filled before any assert reads them.
	 */
	private static MainActivity start(String dsbEnabled) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (dsbEnabled != null) intent.putExtra("DSB_ENABLED", dsbEnabled);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * A registered, synced customer is in the local tables before MainActivity opens with
	 * DSB_ENABLED "N". Per the tab tests, that screen has two tabs, Home Page and Account Info.
	 */
	private static MainActivity synced() {
		StandIn.start();
		StandIn.registerAndSync();
		return start("N");
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * The strip's first child is the LinearLayout that holds one TextView per tab, in page order.
	 * So index 0 is the home tab and index 2 exists only when the door-step page is added.
	 */
	private static TextView tab(MainActivity main, int index) {
		PagerSlidingTabStrip strip = main.findViewById(R.id.tabs);
		return (TextView) ((LinearLayout) strip.getChildAt(0)).getChildAt(index);
	}

	/**
	 * Returns the intent recorded on the activity's shadow, or null if nothing was started.
	 * getNextStartedActivity removes what it returns, so each click's intent can be read only
	 * once.
	 */
	private static Intent click(MainActivity main, int id) {
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Runs all statements in order on one writable connection, then closes it. The tests call this
	 * before start(), so onCreate reads the planted rows, or before calling a reload method on a
	 * running screen.
	 */
	private static void sql(String... statements) {
		DatabaseAccess db = new DatabaseAccess(RuntimeEnvironment.getApplication());
		db.openWritableDatabase();
		for (String statement : statements) db.execSql(statement);
		db.close();
	}

	@Test
	public void mainScreenShowsCustomerTotalsBadgeAndSyncTime() {
		MainActivity main = synced();

		assertEquals(StandIn.CUSTOMER_NAME, text(main, R.id.label1));
		assertEquals(StandIn.CUSTOMER_ID, text(main, R.id.label2));
		// HKD only, the labelled currency: R 152,340.75 (not the USD R or the INR D); L 1,250,000.00
		assertEquals("152,340.75 HKD", text(main, R.id.label4b));
		assertEquals("1,250,000.00 HKD", text(main, R.id.label5b));
		TextView badge = main.findViewById(R.id.count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		// The stored sync time has an eight-digit date, a space and hh:mm:ss, for example
		// "20261201 08:15:30".
		assertTrue(AppSettings.lastSyncTime.matches("\\d{8} \\d\\d:\\d\\d:\\d\\d"));
		// the stored sync time, not the device's clock
		sql("UPDATE LCODEPB_USERS SET USER_SYNC_DATE = '20261201 08:15:30'");
		// showLastSync rereads the stored column and reformats the date part. "20261201 08:15:30"
		// becomes "2026-12-01 08:15:30" inside square brackets on the refresh button.
		main.showLastSync();
		assertEquals("Last Sync Time  [2026-12-01 08:15:30]", main.refreshButton.getText().toString());
	}

	@Test
	public void totalsSumClassesDLRAndSkipOtherCurrencies() {
		// The session user is set directly instead of syncing, so only the rows inserted below for
		// C1 are summed.
		AppSettings.loggedUserId = "C1";
		// The type table maps SB to class R, FD and RD to class D, and HL to class L. Balances of
		// mixed sign and currency exercise the class filter and the currency filter together. The
		// USD -30.00, EUR 1000.00 and JPY 999.00 rows must all be skipped while the labelled
		// currency is HKD.
		sql("INSERT INTO G_LCODEPB_ACTYPE VALUES ('SB','Savings','R')",
				"INSERT INTO G_LCODEPB_ACTYPE VALUES ('FD','Deposit','D')",
				"INSERT INTO G_LCODEPB_ACTYPE VALUES ('HL','Loan','L')",
				"INSERT INTO G_LCODEPB_ACTYPE VALUES ('RD','Recurring','D')",
				"INSERT INTO LCODEPB_USERACS (USERACS_USERID,USERACS_FULLACNUM,USERACS_ACTYPE,USERACS_BAL,USERACS_CURRCODE) VALUES"
						+ " ('C1','1','SB','100.25','HKD'), ('C1','2','SB','-30.00','USD'), ('C1','3','FD','50.00','INR'),"
						+ " ('C1','4','HL','-200.00','HKD'), ('C1','5','HL','10.00','HKD'), ('C1','6','SB','1000.00','EUR'),"
						+ " ('C1','7','FD','999.00','JPY')");

		// No DSB extra is passed, since this test only reads the two total labels.
		MainActivity main = start(null);
		// only the labelled currency is summed: HKD balance R 100.25; credit L |-200| + L 10
		assertEquals("100.25 HKD", text(main, R.id.label4b));
		assertEquals("210.00 HKD", text(main, R.id.label5b));

		// Per the asserts below, this country changes the labelled currency to INR. loadBalances
		// recomputes both totals on the running screen without restarting it. The INR FD row
		// (class D, 50.00) becomes the balance, and no INR class-L row exists, so credit is 0.00.
		// The JPY FD row stays out.
		AppSettings.countryName = "Mumbai";
		main.loadBalances();
		// INR: balance D 50; no INR credit
		assertEquals("50.00 INR", text(main, R.id.label4b));
		assertEquals("0.00 INR", text(main, R.id.label5b));
		// The field is static and outlives this test, so it is put back for tests that expect HKD.
		AppSettings.countryName = "Hongkong";
	}

	@Test
	public void tabsSwitchPagesAndRecolour() {
		MainActivity main = synced();
		ViewPager pager = main.findViewById(R.id.pager);

		// With DSB_ENABLED "N" the strip holds exactly two tabs.
		assertEquals(2, ((LinearLayout) ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(0)).getChildCount());
		assertEquals("Home Page", tab(main, 0).getText().toString());
		assertEquals("Account Info", tab(main, 1).getText().toString());
		assertEquals(ACTIVE, tab(main, 0).getCurrentTextColor());

		// The click moves the pager. Idling lets the page-change callback run, and that callback
		// recolours the chosen tab ACTIVE and the other INACTIVE.
		tab(main, 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(ACTIVE, tab(main, 1).getCurrentTextColor());
		assertEquals(INACTIVE, tab(main, 0).getCurrentTextColor());

		tab(main, 0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(ACTIVE, tab(main, 0).getCurrentTextColor());
	}

	@Test
	public void refreshSyncsAndReloadsWithNewData() {
		MainActivity main = synced();
		// the local rows go; the sync brings them back and the reloaded screen shows them
		sql("DELETE FROM LCODEPB_USERACS", "DELETE FROM LCODEPB_PARTYMASTER");

		// The sync runs in the background. StandIn.settle waits for it and for its follow-up on
		// the main thread.
		main.refreshButton.performClick();
		StandIn.settle();

		// The screen reloads by starting a fresh MainActivity and finishing itself. The test
		// builds that new activity from the same intent to prove the re-synced rows show up.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		MainActivity reloaded = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(StandIn.CUSTOMER_NAME, text(reloaded, R.id.label1));
		assertEquals("152,340.75 HKD", text(reloaded, R.id.label4b));
	}

	@Test
	public void logoutIconMenuAndBackAskThenClose() {
		MainActivity main = synced();

		// The logout icon asks with message7. The negative button only dismisses the dialog and
		// leaves the screen open.
		main.findViewById(R.id.logout).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.message7), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());

		// The menu path returns true and shows a new dialog, which assertNotSame tells apart from
		// the first one.
		assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.logout)));
		assertNotSame(ask, ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// Back asks as well, and only the positive answer finishes the screen.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void bottomBarReferAlertsOffersFeedback() {
		MainActivity main = synced();

		// Refer a friend shares plain text that contains the app's package name.
		Intent refer = click(main, R.id.txt_referfriend);
		assertEquals(Intent.ACTION_SEND, refer.getAction());
		assertEquals("text/plain", refer.getType());
		assertTrue(refer.getStringExtra(Intent.EXTRA_TEXT).contains("com.jalnolin.ucombookhk"));

		// The alert and offers screens open on top of main, but feedback finishes main as it
		// opens.
		assertEquals(AlertActivity.class.getName(), click(main, R.id.txt_alert).getComponent().getClassName());
		assertEquals(Offers.class.getName(), click(main, R.id.txt_offers).getComponent().getClassName());
		assertFalse(main.isFinishing());
		assertEquals(Feedback.class.getName(), click(main, R.id.txt_feedback).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void restartDialogWhenSessionValuesAreEmpty() {
		// With all four session values empty, MainActivity shows the message13 dialog.
		AppSettings.loggedUserId = "";
		AppSettings.userImeiNumber = "";
		AppSettings.userMobileNumber = "";
		AppSettings.encryptedMpin = "";
		MainActivity main = start(null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(main.getString(R.string.message13), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void homeMenuTilesOpenTheirScreens() {
		MainActivity main = synced();
		// The first four tiles open their screens and leave main running. The change-MPIN tile
		// finishes main, so a fresh activity is started for the settings tile.
		Class<?>[] screens = { BranchDetails.class, Ledger.class, AcStatement.class, UserProfile.class };
		int[] tiles = { R.id.btnmenu1, R.id.btnmenu2, R.id.btnmenu3, R.id.btnmenu4 };
		for (int i = 0; i < tiles.length; i++) {
			assertEquals(screens[i].getName(), click(main, tiles[i]).getComponent().getClassName());
		}
		assertFalse(main.isFinishing());
		assertEquals(ChangeMpin.class.getName(), click(main, R.id.btnmenu5).getComponent().getClassName());
		assertTrue(main.isFinishing());

		MainActivity again = start("N");
		assertEquals(SettingMain.class.getName(), click(again, R.id.btnmenu6).getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void accountPageListsAccountsByTypeAndOpensDetails() {
		MainActivity main = synced();
		ListView list = main.findViewById(R.id.list_slidermenuacc);
		// Eight rows are four type headers, each followed by one account. Headers sit at even
		// positions 2*i and accounts at 2*i+1. Position 7 is therefore the fixed-deposit account.
		assertEquals(8, list.getAdapter().getCount());
		String[] headers = { "Savings Account", "Current Account", "Home Loan", "Fixed Deposit" };
		String[] accounts = { StandIn.DEFAULT_ACCOUNT, StandIn.JOINT_ACCOUNT, "101004000321", "101003000789" };
		for (int i = 0; i < 4; i++) {
			assertEquals(headers[i], text(list.getAdapter().getView(2 * i, null, list), R.id.lv_list_hdr));
			assertEquals(accounts[i], text(list.getAdapter().getView(2 * i + 1, null, list), R.id.lv_item_header));
		}
		View savings = list.getAdapter().getView(1, null, list);
		assertEquals("152,340.75", text(savings, R.id.lv_item_subtext));
		// The page shows the sync date as dd-MM-yyyy. "20261201 08:15:30" gives "01-12-2026
		// 08:15:30" after the "Last Refreshed at : " prefix.
		String synced = AppSettings.lastSyncTime.split(" ")[0];
		assertEquals("Last Refreshed at : " + synced.substring(6) + "-" + synced.substring(4, 6) + "-" + synced.substring(0, 4)
				+ " " + AppSettings.lastSyncTime.split(" ")[1], text(main.findViewById(R.id.pager), R.id.syncTime));

		// Clicking an account row sets static AccountDetails fields before opening it. Position 7
		// gives the fixed-deposit number and kind "D".
		list.performItemClick(list.getAdapter().getView(7, null, list), 7, 7);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(AccountDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("101003000789", AccountDetails.accountNumber);
		assertEquals("D", AccountDetails.accountKind);

		// a separator row opens nothing
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void accountListPutsOneSeparatorPerTypeName() {
		MainActivity main = synced();
		// A second SB account with a negative balance is added. Nine rows then show that accounts
		// of the same type name share one header. The negative balance is drawn red.
		sql("INSERT INTO LCODEPB_USERACS (USERACS_USERID,USERACS_FULLACNUM,USERACS_ACTYPE,USERACS_BAL,USERACS_CURRCODE)"
				+ " VALUES ('" + StandIn.CUSTOMER_ID + "','101001000999','SB','-5.00','HKD')");
		MainActivity again = start("N");
		ListView list = again.findViewById(R.id.list_slidermenuacc);
		// Savings Account, 123, 999, Current Account, 456, Home Loan, 321, Fixed Deposit, 789
		assertEquals(9, list.getAdapter().getCount());
		assertEquals("Savings Account", text(list.getAdapter().getView(0, null, list), R.id.lv_list_hdr));
		View second = list.getAdapter().getView(2, null, list);
		assertEquals("101001000999", text(second, R.id.lv_item_header));
		assertEquals(Color.RED, ((TextView) second.findViewById(R.id.lv_item_subtext)).getCurrentTextColor());
		assertEquals("Current Account", text(list.getAdapter().getView(3, null, list), R.id.lv_list_hdr));
	}

	@Test
	public void doorStepPageFollowsLoginFlagAndOpensRequests() {
		// Logging in through LoginMain with the MPIN makes MainActivity receive the intent the
		// login builds. Per the asserts, that intent adds a third, door-step tab.
		StandIn.start();
		StandIn.registerAndSync();
		ActivityController<LoginMain> controller = Robolectric.buildActivity(LoginMain.class).setup();
		LoginMain login = controller.get();
		((EditText) login.findViewById(R.id.mpin_edittext)).setText(StandIn.MPIN);
		login.findViewById(R.id.btnLogin).performClick();
		StandIn.settle();
		Intent loggedIn = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), loggedIn.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// The login activity is torn down before the main screen is built from its intent.
		controller.pause().stop().destroy();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, loggedIn).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Door Step Banking", tab(main, 2).getText().toString());
		tab(main, 2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ACTIVE, tab(main, 2).getCurrentTextColor());
		assertEquals(INACTIVE, tab(main, 1).getCurrentTextColor());

		int[] tiles = { R.id.dsbreq, R.id.dsbhist, R.id.dsbckbqreq, R.id.dsbdd, R.id.dsbkyc, R.id.dsblcs, R.id.dsbclose };
		Class<?>[] screens = { DsbRequest.class, DsbRequest.class, DsbRequest.class, DsbRequestDD.class,
				DsbRequestKycLcs.class, DsbRequestKycLcs.class, DsbViewandClose.class };
		// These are the TYPE extras each tile sends. A null entry means that tile's intent has no
		// TYPE extra.
		String[] types = { "cd", "cw", "cb", null, "kyc", "lcs", null };
		for (int i = 0; i < tiles.length; i++) {
			Intent intent = click(main, tiles[i]);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(types[i], intent.getStringExtra("TYPE"));
		}

		// without the flag (a later login with "N") the page is gone
		MainActivity plain = start("N");
		// The two-tab screen is started after the door-step run, with DSB_ENABLED "N".
		assertEquals(2, ((LinearLayout) ((PagerSlidingTabStrip) plain.findViewById(R.id.tabs)).getChildAt(0)).getChildCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tabScreenHasFourTabsWithTwoStateIconsOffersFirst() {
		// TabScreenActivity is opened with only the logged user id set, and NATIVE graphics mode
		// gives the icons real pixels.
		AppSettings.loggedUserId = StandIn.CUSTOMER_ID;
		TabScreenActivity screen = Robolectric.buildActivity(TabScreenActivity.class).setup().get();
		TabHost host = screen.findViewById(android.R.id.tabhost);
		ShadowTabHost tabs = shadowOf(host);

		// The host opens on tab4 (Offers), although Offers is the third spec.
		assertEquals("tab4", host.getCurrentTabTag());
		String[] tags = { "tab1", "tab2", "tab4", "tab5" };
		String[] titles = { "Settings", "ChangeMpin", "Offers", "FeedBack" };
		Class<?>[] screens = { SettingMain.class, ChangeMpin.class, Offers.class, Feedback.class };
		for (int i = 0; i < 4; i++) {
			TabHost.TabSpec spec = tabs.getSpecByTag(tags[i]);
			View indicator = shadowOf(spec).getIndicatorAsView();
			assertEquals(titles[i], text(indicator, R.id.text_view_tab_title));
			assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());

			// Each icon is a two-state list with the selected state first and the normal state
			// second. One pixel is sampled from each, at the horizontal centre and three quarters
			// of the way down. The selected pixel must be clearly blue, with blue more than 40
			// above red. The normal pixel must be grey, with blue and red within 10. The hex
			// colour is used as the failure message.
			StateListDrawable icon = (StateListDrawable) ((ImageView) indicator.findViewById(R.id.image_view_tab_icon)).getDrawable();
			assertEquals(2, icon.getStateCount());
			Bitmap selected = ((BitmapDrawable) icon.getStateDrawable(0)).getBitmap();
			Bitmap normal = ((BitmapDrawable) icon.getStateDrawable(1)).getBitmap();
			int s = selected.getPixel(selected.getWidth() / 2, selected.getHeight() - selected.getHeight() / 4);
			int n = normal.getPixel(normal.getWidth() / 2, normal.getHeight() - normal.getHeight() / 4);
			assertTrue(Integer.toHexString(s), Color.blue(s) > Color.red(s) + 40);
			assertTrue(Integer.toHexString(n), Math.abs(Color.blue(n) - Color.red(n)) < 10);
		}
	}
}
