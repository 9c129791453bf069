/*
 * Drives the HolidayCalendar screen under Robolectric. The steps are: sync the main customer, open
 * the screen, pick a state in the dialog, and step months with the arrow buttons. The tests then
 * read the grid adapter's items, which have the form day-COLOUR-Month-year, along with the day
 * cells' text colours and backgrounds and the holiday list's rows. The main looper is idled after
 * actions that post work, so that dialogs, the grid and the list are current before they are read.
 */
package com.cyrefen.calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrefen.mobilebank.common.BaseSyncActivity;
import com.jalnolin.ucombookhk.MainActivity;
import com.jalnolin.ucombookhk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import testsupport.StandIn;

/**
 * The holiday calendar on the states and holidays the sync brings (stubs/server/bank/bank-data.xml:
 * national holidays, Christmas Eve for DL and MH, ...), shown for December 2026.
 */
@RunWith(RobolectricTestRunner.class)
public class HolidayCalendarTest {

	private static void syncMainCustomer() {
		// a screen of an earlier test may still be the active context; the sync then goes to its files
		BaseSyncActivity.activeContext = null;
		// The server must be running before registration and sync, which store the states and
		// holidays the screen reads.
		StandIn.start();
		StandIn.registerAndSync();
	}

	/** Opens the calendar as the user does: the Holiday Calendar tile of the main screen's home menu. */
	private static HolidayCalendar openFromHomeMenu() {
		// The main screen is started with DSB_ENABLED set to "N" in its intent.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("DSB_ENABLED", "N");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		idle();
		main.findViewById(R.id.btnmenu7).performClick();
		// Robolectric records a started activity instead of launching it, so the calendar is built
		// from the intent the tile click started.
		return Robolectric.buildActivity(HolidayCalendar.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the state in the state dialog (names ordered: Delhi, Karnataka, Maharashtra, Tamil Nadu). */
	private static void pickState(int position) {
		AlertDialog states = ShadowAlertDialog.getLatestAlertDialog();
		// The item is checked before the positive button is pressed, because the selection is
		// taken from the list view's checked item.
		states.getListView().setItemChecked(position, true);
		states.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Steps with the arrows from the shown month to the month (0-based) of the year. */
	private static void showMonth(HolidayCalendar screen, int year, int month) {
		Calendar now = Calendar.getInstance();
		// Months are counted as year times 12 plus month. For example, going from March 2025
		// (24302) to December 2026 (24323) takes 21 clicks on the next arrow.
		int steps = (year * 12 + month) - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
		for (int i = 0; i < Math.abs(steps); i++) {
			screen.findViewById(steps > 0 ? R.id.nextMonth : R.id.prevMonth).performClick();
		}
		idle();
	}

	private static String title(HolidayCalendar screen) {
		return ((TextView) screen.findViewById(R.id.currentMonth)).getText().toString();
	}

	/** The texts of the holiday list's rows. */
	private static List<String> holidays(HolidayCalendar screen) {
		ListView list = screen.findViewById(R.id.list_holiday);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView is called with no view to reuse, so each row is inflated afresh from the
			// adapter's data.
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.description)).getText().toString());
		}
		return rows;
	}

	/** The day cell of the grid at the position. */
	private static Button cell(HolidayCalendar screen, int position) {
		GridView grid = screen.findViewById(R.id.calendar);
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.calendar_day_gridcell);
	}

	@Test
	public void withNoStatesSyncedItAsksToSync() {
		// No sync runs in this test, so the screen finds no states and asks the user to sync;
		// pressing OK finishes the screen.
		HolidayCalendar screen = Robolectric.buildActivity(HolidayCalendar.class).setup().get();
		idle();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please Connect to Internet and Sync your Data.", shadowOf(shown).getMessage().toString());
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theMonthMarksAndListsTheStatesAndNationalHolidays() {
		syncMainCustomer();
		HolidayCalendar screen = openFromHomeMenu();
		pickState(2);
		assertEquals("Maharashtra", ((Button) screen.findViewById(R.id.selectedDayMonthYear)).getText().toString());
		showMonth(screen, 2026, Calendar.DECEMBER);
		assertEquals("December 2026", title(screen));

		// 1 December 2026 is a Tuesday: two days of November lead, and the weeks are filled out
		ListAdapter grid = ((GridView) screen.findViewById(R.id.calendar)).getAdapter();
		// The grid holds 2 leading days plus 31 days, which rounds up to five weeks, 35 cells; the
		// last two cells are 1 and 2 January.
		assertEquals(35, grid.getCount());
		assertEquals("29-GREY-November-2026", grid.getItem(0));
		assertEquals("1-WHITE-December-2026", grid.getItem(2));
		assertEquals("2-GREY-January-2027", grid.getItem(34));
		int orange = screen.getResources().getColor(R.color.orrange);
		int white = screen.getResources().getColor(R.color.white);
		// Day d of December sits at index 2 + d - 1. Under Maharashtra, the 24th and the 25th get
		// white text, while the 23rd keeps the ordinary light grey.
		assertEquals(white, cell(screen, 2 + 23).getCurrentTextColor());
		assertEquals(white, cell(screen, 2 + 24).getCurrentTextColor());
		assertEquals(screen.getResources().getColor(R.color.lightgray02), cell(screen, 2 + 22).getCurrentTextColor());
		// The 25th also gets the orange holiday background.
		assertEquals(orange, ((ColorDrawable) cell(screen, 2 + 24).getBackground()).getColor());
		List<String> listed = holidays(screen);
		assertEquals("Holiday Details", listed.get(0));
		assertEquals("24-12-2026 (Christmas Eve )", listed.get(1));
		assertEquals("25-12-2026 (Christmas )", listed.get(2));
		assertEquals(3, listed.size());

		screen.findViewById(R.id.selectedDayMonthYear).performClick();
		pickState(1);
		assertEquals("December 2026", title(screen));
		// Karnataka lacks Christmas Eve, so only Christmas is listed, the 24th reverts to grey,
		// and the shown month stays December.
		assertEquals("[Holiday Details, 25-12-2026 (Christmas )]", holidays(screen).toString());
		assertEquals(screen.getResources().getColor(R.color.lightgray02), cell(screen, 2 + 23).getCurrentTextColor());
	}

	@Test
	public void theTitleFollowsTheGridFromTheLastDaysOfAMonthAndAcrossTheYear() throws Exception {
		syncMainCustomer();
		HolidayCalendar screen = Robolectric.buildActivity(HolidayCalendar.class).setup().get();
		pickState(0);
		showMonth(screen, 2026, Calendar.DECEMBER);
		// as if today were the 31st
		Field shown = HolidayCalendar.class.getDeclaredField("calendar");
		shown.setAccessible(true);
		((Calendar) shown.get(screen)).set(Calendar.DAY_OF_MONTH, 31);

		screen.findViewById(R.id.prevMonth).performClick();
		assertEquals("November 2026", title(screen));
		// 1 November 2026 is a Sunday, so the grid has no leading days.
		assertEquals("1-WHITE-November-2026", ((GridView) screen.findViewById(R.id.calendar)).getAdapter().getItem(0));

		screen.findViewById(R.id.nextMonth).performClick();
		screen.findViewById(R.id.nextMonth).performClick();
		assertEquals("January 2027", title(screen));
		ListAdapter grid = ((GridView) screen.findViewById(R.id.calendar)).getAdapter();
		// 1 January 2027 is a Friday, so 27 to 31 December lead. Five leading days plus 31 days
		// give 36 cells, which fills out to six weeks, 42 cells.
		assertEquals(42, grid.getCount());
		assertEquals("27-GREY-December-2026", grid.getItem(0));
		assertEquals("1-WHITE-January-2027", grid.getItem(5));
	}
}
