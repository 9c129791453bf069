/*
 * Drives the door-step request screens under Robolectric and checks both what StandIn's server
 * records and what the history screen lists. setUp clears the active context, starts StandIn and
 * registers and syncs before each test, so every test begins with a synced customer. open builds a
 * screen with the TITLE extra and an optional TYPE extra. type fills a field. submit clicks
 * Submit, lets StandIn settle and returns the latest dialog's message. Field checks and server
 * replies both come back as a dialog, so one helper serves both tests.
 */
package com.cyrefen.mobilebank.account;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrefen.mobilebank.common.BaseSyncActivity;
import com.jalnolin.ucombookhk.R;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import testsupport.StandIn;

/**
 * The door-step banking screens as the home screen's tiles start them (TITLE and TYPE extras),
 * against the bank stand-in with the main customer (door-step enabled) synced.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorStepTest {

	@Before
	public void setUp() {
		// a screen of an earlier test may still be the active context; the sync then goes to its files
		BaseSyncActivity.activeContext = null;
		StandIn.start();
		StandIn.registerAndSync();
	}

	/**
	 * A null type leaves the TYPE extra out; the demand draft screen is opened that way. setup()
	 * takes the activity through create, start and resume before get() returns it.
	 */
	private static <T extends Activity> T open(Class<T> screen, String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("TITLE", "Door Step Banking");
		if (type != null) intent.putExtra("TYPE", type);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Clicks Submit, waits for the request, and gives the message then shown. */
	private static String submit(Activity screen) {
		screen.findViewById(R.id.btnSave).performClick();
		// Settling before the dialog is read lets the request's reply be shown, so the message
		// read is the reply and not the form's own check.
		StandIn.settle();
		Dialog shown = ShadowDialog.getLatestDialog();
		String message = ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
		// Dismissing keeps the dialog from staying open over the next screen the test opens.
		shown.dismiss();
		return message;
	}

	@Test
	public void requestsFromEachTileReachTheBankAndAreListed() {
		DsbRequest deposit = open(DsbRequest.class, "cd");
		type(deposit, R.id.txtamount, "2500");
		// This is the first request of the test, and the server gives it reference DSB1001.
		assertTrue(submit(deposit).contains(" registered with reference DSB1001."));

		DsbRequest chequeBook = open(DsbRequest.class, "cb");
		((Spinner) chequeBook.findViewById(R.id.txtckbk)).setSelection(1);
		assertTrue(submit(chequeBook).startsWith("Cheque Book Request registered"));

		DsbRequestDD draft = open(DsbRequestDD.class, null);
		type(draft, R.id.txtpayeename, "LEE MEI LING");
		type(draft, R.id.txtpayableat, "Kowloon");
		type(draft, R.id.txtamount, "1200");
		assertTrue(submit(draft).startsWith("Demand Draft Request registered"));

		DsbRequestKycLcs lifeCertificate = open(DsbRequestKycLcs.class, "lcs");
		type(lifeCertificate, R.id.txtlcs, "Certificate signed at the Central branch");
		assertTrue(submit(lifeCertificate).startsWith("Life Certificate Submission registered"));

		// The server keeps requests in the order they were submitted: deposit, cheque book, draft,
		// then life certificate.
		List<Map<String, String>> sent = StandIn.server().dsbRequests();
		assertEquals(4, sent.size());
		// the first account of the list, by account type: the joint current account
		assertEquals(StandIn.JOINT_ACCOUNT, sent.get(0).get("Account_Number"));
		assertEquals("2500", sent.get(0).get("Amount"));
		assertEquals("20", sent.get(1).get("No_Of_Leaves"));
		assertEquals("Kowloon", sent.get(2).get("PAYEE_CITY"));
		assertEquals("Certificate signed at the Central branch", sent.get(3).get("REMARKS"));

		DsbViewandClose history = Robolectric.buildActivity(DsbViewandClose.class).setup().get();
		// The history screen loads its list through a request, so it must settle before the
		// adapter is counted.
		StandIn.settle();
		ListView list = history.findViewById(R.id.dbslistView);
		assertEquals(4, list.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row, so the text read is what that
		// position binds.
		TextView firstType = list.getAdapter().getView(0, null, list).findViewById(R.id.dsb_type);
		TextView secondLeaves = list.getAdapter().getView(1, null, list).findViewById(R.id.dsb_leaves);
		assertEquals(sent.get(0).get("Service_Description"), firstType.getText().toString());
		assertEquals("Leaves : 20", secondLeaves.getText().toString());

		// a reply without the record of requests is told to the user
		history.loadHistory(new JSONObject());
		StandIn.settle();
		assertEquals("Device Access Error", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void formsAskForWhatTheyNeedBeforeSending() {
		DsbRequest withdrawal = open(DsbRequest.class, "cw");
		// A withdrawal with no amount is stopped by the form before anything is sent.
		assertEquals("Please Enter Amount", submit(withdrawal));

		DsbRequestDD draft = open(DsbRequestDD.class, null);
		// The draft form checks its fields in order (payee, payable at, amount), and each submit
		// shows the first one still empty.
		assertEquals("Please Enter Payee name", submit(draft));
		type(draft, R.id.txtpayeename, "LEE MEI LING");
		assertEquals("Please Enter Payable At", submit(draft));
		type(draft, R.id.txtpayableat, "Kowloon");
		assertEquals("Please Enter Amount", submit(draft));
		// None of the stopped submits reached the server.
		assertTrue(StandIn.server().dsbRequests().isEmpty());

		DsbRequestKycLcs kyc = open(DsbRequestKycLcs.class, "kyc");
		type(kyc, R.id.txtkyc, "Passport copy handed in");
		assertTrue(submit(kyc).startsWith("KYC Update registered"));
		// get(0) is this KYC request because every earlier submit in this test was stopped.
		assertEquals("Passport copy handed in", StandIn.server().dsbRequests().get(0).get("REMARKS"));
	}
}
