package com.jalnolin.ucombookhk;

import static com.jalnolin.ucombookhk.LoginScreens.click;
import static com.jalnolin.ucombookhk.LoginScreens.message;
import static com.jalnolin.ucombookhk.LoginScreens.next;
import static com.jalnolin.ucombookhk.LoginScreens.settle;
import static com.jalnolin.ucombookhk.LoginScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

import app.settings.AppSettings;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SplashAndRegisterTest {

	@Before
	public void setUp() {
		LoginScreens.prepare();
		StandIn.start();
	}

	@Test
	public void splashListsLanguagesAppliesTheChoiceAndRefusesRootedDevice() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Spinner languages = splash.findViewById(R.id.chooseLang);
		// The spinner offers twelve languages, and position 3 is Tamil. Selecting it sets the
		// language name and typeface and switches the default locale to "ta".
		assertEquals(12, languages.getAdapter().getCount());
		assertEquals("Proceed", ((Button) splash.findViewById(R.id.proceed)).getText().toString());

		languages.setSelection(3);
		settle();
		assertEquals("Tamil", AppSettings.languageName);
		assertNotNull(AppSettings.appTypeface);
		assertEquals("ta", Locale.getDefault().getLanguage());

		// RootBeer finds su on this host: the check stays in force
		click(splash, R.id.proceed);
		assertEquals("mPassbook will not run on Rooted Devices", message());
		// A null result means no screen was started after the refusal.
		assertEquals(null, next(splash));
	}

	@Test
	public void navigateToNextScreenFollowsTheRegisteredUser() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// With no user row the splash routes to the terms screen and finishes itself.
		splash.navigateToNextScreen();
		assertEquals(TermsAndCondition.class.getName(), next(splash));
		assertTrue(splash.isFinishing());

		// The user row is planted with new-OTP flag "0", which routes to LoginMain.
		LoginScreens.addUser("100234", "9876543210", "DEV1", "x", "0");
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.navigateToNextScreen();
		assertEquals(LoginMain.class.getName(), next(splash));

		// The test relies on rows() running this UPDATE through queryRows. With flag "1" the
		// splash routes to OtpScreen and reloads the id, mobile and device from the row. The
		// statics are cleared first so the reload is visible.
		LoginScreens.rows("UPDATE LCODEPB_USERS SET USER_NEWOTP_FLG = '1'");
		AppSettings.loggedUserId = AppSettings.userMobileNumber = AppSettings.userImeiNumber = "";
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.navigateToNextScreen();
		assertEquals(OtpScreen.class.getName(), next(splash));
		assertEquals("100234", AppSettings.loggedUserId);
		assertEquals("9876543210", AppSettings.userMobileNumber);
		assertEquals("DEV1", AppSettings.userImeiNumber);
	}

	@Test
	public void termsAgreeOpensRegistrationDisagreeClosesBackAsks() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.navigateToNextScreen();
		TermsAndCondition terms = Robolectric.buildActivity(TermsAndCondition.class,
				shadowOf(splash.getApplication()).getNextStartedActivity()).setup().get();
		// Back on the terms screen asks with message7 before anything else happens.
		terms.onBackPressed();
		assertEquals(terms.getString(R.string.message7), message());
		click(terms, R.id.agree);
		assertEquals(RegisterScreen.class.getName(), next(terms));
		assertTrue(terms.isFinishing());

		// A fresh terms screen is built without an intent. Disagree finishes it and starts
		// nothing.
		terms = Robolectric.buildActivity(TermsAndCondition.class).setup().get();
		click(terms, R.id.disagree);
		assertTrue(terms.isFinishing());
		assertEquals(null, next(terms));
	}

	@Test
	public void registerChecksItsFieldsAndShowsTheServersError() {
		// The phone-state permission is granted before the screen is created.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		RegisterScreen register = Robolectric.buildActivity(RegisterScreen.class).setup().get();
		click(register, R.id.btnLogin);
		assertEquals(register.getString(R.string.message11), message());
		type(register, R.id.txtUserId, StandIn.WRONG_ACCOUNT);
		click(register, R.id.btnLogin);
		assertEquals(register.getString(R.string.message12), message());
		type(register, R.id.txtMobileNum, StandIn.MOBILE);
		click(register, R.id.btnLogin);
		assertEquals("Account number not found", message());

		// a reply without customer rows: Yes on the empty list picks nobody and opens nothing
		register.showCustomerList("");
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(null, next(register));
	}

	@Test
	public void registerJointAccountChoosesCustomerAndOpensOtp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		RegisterScreen register = Robolectric.buildActivity(RegisterScreen.class).setup().get();
		// The joint account belongs to two customers. The one whose list label ends with "-" plus
		// CUSTOMER_ID is checked.
		type(register, R.id.txtUserId, StandIn.JOINT_ACCOUNT);
		type(register, R.id.txtMobileNum, StandIn.MOBILE);
		click(register, R.id.btnLogin);

		AlertDialog customers = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select Customer", shadowOf(customers).getTitle().toString());
		ListView list = customers.getListView();
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			if (list.getAdapter().getItem(i).toString().endsWith("-" + StandIn.CUSTOMER_ID)) list.setItemChecked(i, true);
		}
		customers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		// After the choice, the chosen customer becomes the session user and an OTP has been sent
		// to the mobile. Eighteen ledger-head rows are stored locally for that customer, and
		// OtpScreen is next.
		assertEquals(StandIn.CUSTOMER_ID, AppSettings.loggedUserId);
		assertNotNull(StandIn.lastOtp(StandIn.MOBILE));
		assertEquals(18, LoginScreens.rows("SELECT * FROM LCODEPB_UDA WHERE UDA_USERID = '" + StandIn.CUSTOMER_ID + "'").size());
		assertEquals(OtpScreen.class.getName(), next(register));
	}
}
