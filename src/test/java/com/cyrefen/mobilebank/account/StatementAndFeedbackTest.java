/*
 * Exercises the AcStatement and Feedback screens against StandIn, which records each statement
 * request and each feedback as a map of field names to values. Each test fills the form, clicks,
 * calls StandIn.settle, and then compares the latest recorded map with what was typed. It also
 * reads the dialog that followed and checks what pressing OK does. idle runs work posted to the
 * main looper, and message reads a dialog's text through the platform's android.R.id.message view.
 */
package com.cyrefen.mobilebank.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnolin.ucombookhk.MainActivity;
import com.cyrefen.mobilebank.common.BaseSyncActivity;
import com.jalnolin.ucombookhk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import testsupport.StandIn;

/**
 * The statement request (AcStatement through ServiceHelper) and the feedback screen, against the
 * bank stand-in with the main customer synced.
 */
@RunWith(RobolectricTestRunner.class)
public class StatementAndFeedbackTest {

	@Before
	public void setUp() {
		// a screen of an earlier test may still be the active context; the sync then goes to its files
		BaseSyncActivity.activeContext = null;
		StandIn.start();
		StandIn.registerAndSync();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Works for any dialog that shows its text in android.R.id.message. It is used both for
	 * AlertDialogs and for the dialog ShadowDialog returns on the feedback screen.
	 */
	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * Returns the newest request. If StandIn has recorded none, get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	private static Map<String, String> lastStatement() {
		List<Map<String, String>> sent = StandIn.server().statements();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void customStatementGoesOutWithThePickedDatesAndTheFormClearsAfterward() {
		AcStatement screen = Robolectric.buildActivity(AcStatement.class).setup().get();
		Spinner period = screen.findViewById(R.id.StmtFor);
		// Position 4 is Custom. Choosing it shows linear4, the row holding the from and upto date
		// fields.
		period.setSelection(4);
		idle();
		assertEquals("Custom", period.getSelectedItem());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linear4).getVisibility());
		((EditText) screen.findViewById(R.id.txtFromDate)).setText("01-10-2026");
		((EditText) screen.findViewById(R.id.txtUptoDate)).setText("30-11-2026");
		CheckBox remarks = screen.findViewById(R.id.personRemark);
		remarks.setChecked(true);
		((Spinner) screen.findViewById(R.id.stmtType)).setSelection(1);

		screen.findViewById(R.id.btnSubmit).performClick();
		// settle is called after the click and before StandIn's records are read.
		StandIn.settle();

		Map<String, String> sent = lastStatement();
		assertEquals(StandIn.DEFAULT_ACCOUNT, sent.get("ACNUM"));
		// The dates are typed as dd-MM-yyyy and sent reordered as yyyyMMdd. The checked remarks
		// box goes out as "1".
		assertEquals("20261001", sent.get("FROM_DATE"));
		assertEquals("20261130", sent.get("UPTO_DATE"));
		assertEquals("1", sent.get("REMARKS"));
		assertEquals("Excel", sent.get("FORMAT"));
		assertEquals("chan.taiman@mail.example", sent.get("EMAIL"));
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation repeats the account, the dates as dd/MM/yyyy, the transaction count,
		// the address and the format.
		assertEquals("Statement of account 101001000123 from 01/10/2026 to 30/11/2026 (10 transactions) will be sent to"
				+ " chan.taiman@mail.example as Excel.", message(shown));

		// OK resets the form: the remarks box is cleared, the period returns to position 0, and
		// the custom date row is hidden again.
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(remarks.isChecked());
		assertEquals("Include personalised remarks", remarks.getText().toString());
		assertEquals(0, period.getSelectedItemPosition());
		assertEquals(View.GONE, screen.findViewById(R.id.linear4).getVisibility());
	}

	@Test
	public void periodsStepBackFromTodayAndARefusalShowsTheBanksReason() {
		AcStatement screen = Robolectric.buildActivity(AcStatement.class).setup().get();
		Spinner period = screen.findViewById(R.id.StmtFor);
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Months to step back for spinner positions 0 to 3.
		int[] months = { 1, 2, 3, 6 };
		for (int position = 0; position < months.length; position++) {
			period.setSelection(position);
			idle();
			screen.findViewById(R.id.btnSubmit).performClick();
			StandIn.settle();
			Calendar from = Calendar.getInstance();
			String today = day.format(from.getTime());
			// The expected from date is today minus that many months. Calendar clamps the day, so
			// the 31st minus one month in a 30-day month gives the 30th.
			from.add(Calendar.MONTH, -months[position]);
			assertEquals(today, lastStatement().get("UPTO_DATE"));
			assertEquals(day.format(from.getTime()), lastStatement().get("FROM_DATE"));
			// Closing each confirmation resets the form before the next position is chosen.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}

		((EditText) screen.findViewById(R.id.txtEmail)).setText("");
		screen.findViewById(R.id.btnSubmit).performClick();
		StandIn.settle();
		// With the e-mail field empty, the recorded count stays at four, one per period, so this
		// submit sent nothing the server kept.
		assertEquals(months.length, StandIn.server().statements().size());
		assertEquals("Invalid e-mail address", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void feedbackNeedsAMessageThenReachesTheBankAndOkReturnsToTheMainScreen() {
		Feedback screen = Robolectric.buildActivity(Feedback.class).setup().get();
		// Send with no text shows message19 and records no feedback.
		screen.findViewById(R.id.btnSend).performClick();
		StandIn.settle();
		assertEquals(screen.getString(R.string.message19), message(ShadowDialog.getLatestDialog()));
		assertTrue(StandIn.server().feedbacks().isEmpty());
		// Dismissing this dialog makes sure the next getLatestDialog result is the one shown after
		// the real send.
		ShadowDialog.getLatestDialog().dismiss();

		((Spinner) screen.findViewById(R.id.subjectSpinner)).setSelection(1);
		((EditText) screen.findViewById(R.id.editSubject)).setText("Please call me about my cheque book");
		screen.findViewById(R.id.btnSend).performClick();
		StandIn.settle();

		Map<String, String> sent = StandIn.server().feedbacks().get(0);
		// Subject spinner position 1 goes out as SUBJECT "2", and the text field is empty again
		// after the send.
		assertEquals("2", sent.get("SUBJECT"));
		assertEquals("Please call me about my cheque book", sent.get("MESSAGE"));
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.message21), message(shown));
		assertEquals("", ((EditText) screen.findViewById(R.id.editSubject)).getText().toString());
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// OK on the thank-you message starts MainActivity and finishes Feedback.
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
