/*
 * Walks the login screens OtpScreen, MpinScreen, LoginMain and ChangeMpin against StandIn.
 * LoginScreens provides the steps: type, click, settle, the message last shown, the next started
 * activity, and table queries. Each test resets with LoginScreens.prepare, then starts StandIn.
 * The tests either set AppSettings as registration leaves it, through registered(), or run
 * registerAndSync. Stored PINs are checked by comparing USER_MOBILE_PIN with cipher of the
 * expected PIN, never with the plain digits.
 */
package com.jalnolin.ucombookhk;

import static com.jalnolin.ucombookhk.LoginScreens.click;
import static com.jalnolin.ucombookhk.LoginScreens.message;
import static com.jalnolin.ucombookhk.LoginScreens.next;
import static com.jalnolin.ucombookhk.LoginScreens.rows;
import static com.jalnolin.ucombookhk.LoginScreens.settle;
import static com.jalnolin.ucombookhk.LoginScreens.text;
import static com.jalnolin.ucombookhk.LoginScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.app.AlertDialog;

import com.cyrefen.mobilebank.common.DefaultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.settings.AppSettings;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

	@Before
	public void setUp() {
		LoginScreens.prepare();
		StandIn.start();
	}

	/** The AppSettings user fields as RegisterScreen leaves them. */
	private static void registered() {
		AppSettings.loggedUserId = StandIn.CUSTOMER_ID;
		AppSettings.userMobileNumber = StandIn.MOBILE;
		AppSettings.userImeiNumber = StandIn.DEVICE;
		// An empty encryptedMpin stands for a user who has not set an MPIN yet.
		AppSettings.encryptedMpin = "";
	}

	/**
	 * encryptAes gives the same text for the same PIN and key, so equal ciphertexts prove the
	 * stored PIN.
	 */
	private static String cipher(String pin) {
		return new DefaultActivity().encryptAes(pin, AppSettings.keySeed.getBytes());
	}

	/** OK of the message shown last (a platform AlertDialog). */
	private static void pressOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void otpRegenerateWrongAndRightOtp() {
		registered();
		OtpScreen otp = Robolectric.buildActivity(OtpScreen.class).setup().get();
		// Regenerate sends a new OTP, which StandIn keeps per mobile number for lastOtp to return.
		click(otp, R.id.btnRegenerate);
		assertEquals(otp.getString(R.string.message10), message());
		String sent = StandIn.lastOtp(StandIn.MOBILE);
		assertNotNull(sent);

		// Prefixing "x" makes the entry certain to differ from the OTP that was sent.
		type(otp, R.id.txtotp, "x" + sent);
		click(otp, R.id.btnSubmit);
		assertEquals("Invalid OTP", message());
		// A refused OTP clears the field.
		assertEquals("", text(otp, R.id.txtotp));

		type(otp, R.id.txtotp, sent);
		click(otp, R.id.btnSubmit);
		assertEquals(MpinScreen.class.getName(), next(otp));
	}

	@Test
	public void mpinChecksThenSavesTheAcceptedPin() {
		registered();
		MpinScreen mpin = Robolectric.buildActivity(MpinScreen.class).setup().get();
		// An empty PIN and the three-digit "123" both get the mpin message. A confirmation that is
		// too short gets enterconfMpin, and a mismatch gets message2 and clears the new PIN field.
		click(mpin, R.id.btnLogin);
		assertEquals(mpin.getString(R.string.mpin), message());
		type(mpin, R.id.newMpin_edittext, "123");
		click(mpin, R.id.btnLogin);
		assertEquals(mpin.getString(R.string.mpin), message());
		type(mpin, R.id.newMpin_edittext, "1234");
		type(mpin, R.id.confMpin_edittext, "12");
		click(mpin, R.id.btnLogin);
		assertEquals(mpin.getString(R.string.enterconfMpin), message());
		type(mpin, R.id.newMpin_edittext, "1234");
		type(mpin, R.id.confMpin_edittext, "4321");
		click(mpin, R.id.btnLogin);
		assertEquals(mpin.getString(R.string.message2), message());
		assertEquals("", text(mpin, R.id.newMpin_edittext));

		type(mpin, R.id.newMpin_edittext, "1234");
		type(mpin, R.id.confMpin_edittext, "1234");
		click(mpin, R.id.btnLogin);
		assertEquals(mpin.getString(R.string.message9), message());
		ArrayList<ContentValues> users = rows("SELECT * FROM LCODEPB_USERS");
		assertEquals(1, users.size());
		assertEquals(StandIn.CUSTOMER_ID, users.get(0).getAsString("USER_ID"));
		assertEquals(cipher("1234"), users.get(0).getAsString("USER_MOBILE_PIN"));
		// Setting the PIN writes one row with the ciphered PIN and USER_NEWOTP_FLG "0".
		assertEquals("0", users.get(0).getAsString("USER_NEWOTP_FLG"));
		pressOk();
		assertEquals(LoginMain.class.getName(), next(mpin));

		// the row of another user is on the device: the PIN of this user is stored beside it
		AppSettings.loggedUserId = StandIn.JOINT_HOLDER_ID;
		AppSettings.userMobileNumber = StandIn.JOINT_HOLDER_MOBILE;
		mpin = Robolectric.buildActivity(MpinScreen.class).setup().get();
		type(mpin, R.id.newMpin_edittext, "5678");
		type(mpin, R.id.confMpin_edittext, "5678");
		click(mpin, R.id.btnLogin);
		assertEquals(mpin.getString(R.string.message9), message());
		users = rows("SELECT * FROM LCODEPB_USERS WHERE USER_ID = '" + StandIn.JOINT_HOLDER_ID + "'");
		assertEquals(1, users.size());
		assertEquals(cipher("5678"), users.get(0).getAsString("USER_MOBILE_PIN"));
	}

	@Test
	public void firstLoginChecksMpinOnServerAndSyncs() {
		// The device and the server hold the same ciphered PIN, so the server check can succeed.
		LoginScreens.addUser(StandIn.CUSTOMER_ID, StandIn.MOBILE, StandIn.DEVICE, cipher("1234"), "0");
		StandIn.server().setMpin(StandIn.CUSTOMER_ID, cipher("1234"));
		// Empty here, but building LoginMain fills it from the stored user row, as the assertion
		// after going back online shows.
		AppSettings.loggedUserId = "";
		// offline before any sync: the right MPIN, but nothing to show yet
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored after the offline attempt.
		NetworkInfo online = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
		LoginMain login = Robolectric.buildActivity(LoginMain.class).setup().get();
		type(login, R.id.mpin_edittext, "1234");
		click(login, R.id.btnLogin);
		assertEquals(login.getString(R.string.message4), message());
		// A null result means no activity was started.
		assertEquals(null, next(login));
		shadowOf(manager).setActiveNetworkInfo(online);

		login = Robolectric.buildActivity(LoginMain.class).setup().get();
		assertEquals(StandIn.CUSTOMER_ID, AppSettings.loggedUserId);

		type(login, R.id.mpin_edittext, "9999");
		click(login, R.id.btnLogin);
		// When online, a wrong MPIN gets "Invalid MPIN" and the field is cleared.
		assertEquals("Invalid MPIN", message());
		assertEquals("", text(login, R.id.mpin_edittext));

		type(login, R.id.mpin_edittext, "1234");
		click(login, R.id.btnLogin);
		Intent main = shadowOf(login.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// A successful first login passes DSB_ENABLED "Y" and has run the sync: four accounts, the
		// default account's transactions and a sync date.
		assertEquals("Y", main.getStringExtra("DSB_ENABLED"));
		assertEquals(4, rows("SELECT * FROM LCODEPB_USERACS").size());
		assertEquals(StandIn.DEFAULT_ACCOUNT_TRANSACTIONS,
				rows("SELECT * FROM LCODEPB_TRAN WHERE TRAN_ACNUM = '" + StandIn.DEFAULT_ACCOUNT + "'").size());
		assertNotNull(rows("SELECT USER_SYNC_DATE FROM LCODEPB_USERS").get(0).getAsString("USER_SYNC_DATE"));
	}

	@Test
	public void laterLoginVerifiesMpinLocallyAlsoWithoutConnection() {
		StandIn.registerAndSync();
		LoginMain login = Robolectric.buildActivity(LoginMain.class).setup().get();
		type(login, R.id.mpin_edittext, StandIn.MPIN);
		click(login, R.id.btnLogin);
		assertEquals(MainActivity.class.getName(), next(login));

		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline after a sync, a wrong PIN gets message5 and the right one still opens
		// MainActivity.
		shadowOf(manager).setActiveNetworkInfo(null);
		login = Robolectric.buildActivity(LoginMain.class).setup().get();
		type(login, R.id.mpin_edittext, "9999");
		click(login, R.id.btnLogin);
		assertEquals(login.getString(R.string.message5), message());
		assertEquals(null, next(login));
		type(login, R.id.mpin_edittext, StandIn.MPIN);
		click(login, R.id.btnLogin);
		assertEquals(MainActivity.class.getName(), next(login));
	}

	@Test
	public void forgotMpinSendsOtpAndMarksTheUser() {
		StandIn.registerAndSync();
		LoginMain login = Robolectric.buildActivity(LoginMain.class).setup().get();
		click(login, R.id.btnForgot);
		assertNotNull(StandIn.lastOtp(StandIn.MOBILE));
		// Forgot MPIN sends an OTP, sets USER_NEWOTP_FLG to "1" and opens OtpScreen.
		assertEquals("1", rows("SELECT USER_NEWOTP_FLG FROM LCODEPB_USERS").get(0).getAsString("USER_NEWOTP_FLG"));
		assertEquals(OtpScreen.class.getName(), next(login));
	}

	@Test
	public void websiteOpensBrowserAndBackAsks() {
		StandIn.registerAndSync();
		LoginMain login = Robolectric.buildActivity(LoginMain.class).setup().get();
		click(login, R.id.msite);
		Intent browser = shadowOf(login.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The site link opens a browser view intent. Back then shows message7 instead of leaving.
		assertEquals("https://m.bank.example/", browser.getDataString());
		login.onBackPressed();
		assertEquals(login.getString(R.string.message7), message());
	}

	@Test
	public void changeMpinChecksThenChangesItForTheNextLogin() {
		StandIn.registerAndSync();
		ChangeMpin change = Robolectric.buildActivity(ChangeMpin.class).setup().get();
		click(change, R.id.btnLogin);
		assertEquals(change.getString(R.string.oldMpin), message());
		// Each row is old, new, confirm, and the name of the expected string: a too-short PIN, a
		// new PIN equal to the old one, a wrong old PIN, and a mismatched confirmation.
		String[][] refused = { { "1234", "12", "12", "mpin" }, { "1234", "1234", "1234", "message24" },
				{ "1111", "5678", "5678", "message30" }, { "1234", "5678", "8765", "message2" } };
		for (String[] pins : refused) {
			type(change, R.id.oldMpin_edittext, pins[0]);
			type(change, R.id.newMpin_edittext, pins[1]);
			type(change, R.id.confMpin_edittext, pins[2]);
			click(change, R.id.btnLogin);
			// getIdentifier turns each string name into its resource id at run time.
			int id = change.getResources().getIdentifier(pins[3], "string", change.getPackageName());
			assertEquals(change.getString(id), message());
			// Each refusal clears the old PIN field.
			assertEquals("", text(change, R.id.oldMpin_edittext));
		}

		type(change, R.id.oldMpin_edittext, "1234");
		type(change, R.id.newMpin_edittext, "5678");
		type(change, R.id.confMpin_edittext, "5678");
		click(change, R.id.btnLogin);
		assertEquals(change.getString(R.string.message3), message());
		// The stored ciphertext is replaced with that of the new PIN, and only the new PIN opens
		// MainActivity at the next login.
		assertEquals(cipher("5678"), rows("SELECT USER_MOBILE_PIN FROM LCODEPB_USERS").get(0).getAsString("USER_MOBILE_PIN"));
		pressOk();
		assertEquals(LoginMain.class.getName(), next(change));

		LoginMain login = Robolectric.buildActivity(LoginMain.class).setup().get();
		type(login, R.id.mpin_edittext, "5678");
		click(login, R.id.btnLogin);
		assertEquals(MainActivity.class.getName(), next(login));
	}
}
