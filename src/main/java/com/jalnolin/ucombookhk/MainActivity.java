/*
 * Builds the signed-in home screen: a tabbed pager, the user's name and id, totals of balances and
 * credit, a last-sync time and a notification badge, all read from the local database through a
 * shared DatabaseAccess. onCreate wires the views, reads the DSB_ENABLED launch extra that decides
 * whether a third tab exists, and loads the user, totals and sync time. onResumeFragments
 * reapplies fonts and refreshes the badge and sync time on each resume. The refresh button runs
 * SyncTask in the background, and a successful sync restarts this activity so every value is
 * re-read. Leaving by back, the logout icon or the menu goes through one confirmation dialog.
 */
package com.jalnolin.ucombookhk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.settings.AppSettings;

import com.util.AmountFormatter;
import com.util.DateFormatter;
import com.cyrefen.mobilebank.account.AlertActivity;
import com.cyrefen.mobilebank.account.Feedback;
import com.cyrefen.mobilebank.account.Offers;
import com.cyrefen.mobilebank.common.AppRestartHelper;
import com.cyrefen.mobilebank.common.BaseSyncActivity;
import com.cyrefen.mobilebank.common.DefaultActivity;
import com.cyrefen.mobilebank.database.DatabaseAccess;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends  androidx.appcompat.app.AppCompatActivity {

	private TextView userNameLabel, userIdLabel, userNameCaption, userIdCaption, summaryCaption, summaryText,
			balanceCaption, totalBalanceLabel, creditCaption,
			totalCreditLabel, homeTabText, accountTabText,doorStepTabText,offersText,feedbackText,referFriendText,alertText;

	public TextView notificationCount;
	Button refreshButton;


	/* Tab Layout */
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	/**
	 * Created with the activity, so it posts to the thread that built the activity; the drawable
	 * callback below schedules and removes runnables on it.
	 */
	private final Handler handler = new Handler();
	private Drawable actionBarBackground = null;
	private int defaultTextColor = 0xFF666666;

	/**
	 * Tab text colors: the selected tab gets activeColor, every other tab inactiveColor, set in
	 * onCreate and in the page-change listener.
	 */
	int activeColor = Color.parseColor("#0652a9");
	int inactiveColor = Color.parseColor("#7E7E7E");


	/**
	 * Set true just before SyncTask starts and reset in the task's finally block; the refresh
	 * click listener starts no new sync while it is true.
	 */
	Boolean syncRunning=false;

	/**
	 * Set to this instance in onCreate and used by SyncTask and the dialogs to reach resources and
	 * start activities.
	 */
	Activity activity ;

	/**
	 * Holds the sync methods, the network check and the progressDialog that SyncTask opens in
	 * onPreExecute and closes in handleResult.
	 */
	DefaultActivity helper = new DefaultActivity();

	boolean doorStepEnabled=false;

	/**
	 * Static, so it outlives this instance: the restart after a good sync uses an Intent with no
	 * extras, and the earlier DSB_ENABLED value is kept, so the door-step tab stays.
	 */
	static String dsbEnabled;

	// forwards drawable updates to the action bar background
	private Drawable.Callback actionBarDrawableCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {
			getActionBar().setBackgroundDrawable(who);
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			// postAtTime takes an uptime in milliseconds, which matches the time a Drawable passes
			// when scheduling frames.
			handler.postAtTime(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			handler.removeCallbacks(what);
		}
	};
	
	/**
	 * The view parameter lets the method be bound as a click handler; it is not read.
	 */
	public void startBackgroundTask(View view){

		syncRunning=true;

		// Resets the shared success flag that the sync steps clear on failure, so a failure from
		// an earlier run cannot stop this one.
		BaseSyncActivity.success=true;

		new SyncTask().execute();
	}
	/**
	 * Shows a one-button message dialog; the Ok button only closes it.
	 */
	public void showAlert(String msg){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setMessage(msg).setTitle(activity.getString(R.string.message)).setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							}
					);
			final AlertDialog alert = builder.create();
			alert.show();

			// "alertTitle" is looked up by name in the platform's resources; if it is not found
			// the cast view is null, setTypeface throws, and the catch skips the styling while the
			// dialog stays shown.
			TextView alertTitle = (TextView) alert.findViewById(activity.getResources().getIdentifier("alertTitle", "id", "android"));
			alertTitle.setTypeface(AppSettings.appTypeface);
			TextView messageText = (TextView) alert.findViewById(android.R.id.message);
			messageText.setTypeface(AppSettings.appTypeface);
		} catch (Exception e) {
		}
	}

	public void alerts(View view){

		Intent mainIntent = new Intent(getApplicationContext(), AlertActivity.class);
		startActivity(mainIntent);
	}

	/**
	 * Unlike alerts and offers, this closes the home screen after starting the feedback screen, so
	 * going back from feedback does not return here.
	 */
	public void feedback(View view){

		Intent mainIntent = new Intent(getApplicationContext(), Feedback.class);
		startActivity(mainIntent);
		finish();
	}

	/**
	 * Runs on every resume once fragments are attached, so fonts, the notification badge and the
	 * last-sync text are refreshed each time the user returns here.
	 */
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();

		userNameLabel.setTypeface(AppSettings.appTypeface);
		userIdLabel.setTypeface(AppSettings.appTypeface);
		userNameCaption.setTypeface(AppSettings.appTypeface);
		userIdCaption.setTypeface(AppSettings.appTypeface);
		summaryCaption.setTypeface(AppSettings.appTypeface);
		summaryText.setTypeface(AppSettings.appTypeface);
		balanceCaption.setTypeface(AppSettings.appTypeface);
		// Both total labels use a font loaded from assets on each call instead of the shared app
		// typeface.
		totalBalanceLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Sansation-Regular.ttf"));
		creditCaption.setTypeface(AppSettings.appTypeface);
		totalCreditLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Sansation-Regular.ttf"));
		refreshButton.setTypeface(AppSettings.appTypeface);
		offersText.setTypeface(AppSettings.appTypeface);
		feedbackText.setTypeface(AppSettings.appTypeface);
		referFriendText.setTypeface(AppSettings.appTypeface);
		alertText.setTypeface(AppSettings.appTypeface);


		try{
			// The platform action bar title is found by its resource name; if it is missing or the
			// lookup throws, the title keeps its default font.
			int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
			if (actionBarTitleId > 0) {
				TextView title = (TextView) this.findViewById(actionBarTitleId);
				if (title != null) {
					title.setTypeface(AppSettings.appTypeface);
				}
			}

		}catch (Exception e){
		}

		// updateNotificationBadge needs dbHelper to exist; onCreate has created it through
		// loadUserDetails before this runs.
		updateNotificationBadge();
		showLastSync();

		AppRestartHelper.checkConfigAndRestart(this);
	}

	/**
	 * Reads only the first party row; with no rows the name and id labels keep their layout text.
	 */
	public void loadUserDetails() {
		if (dbHelper == null) {
			dbHelper = new DatabaseAccess(getApplicationContext());
		}
		dbHelper.openReadableDatabase();
		ArrayList<ContentValues> queryRows = dbHelper
				.queryRows("SELECT PARTYMAST_CLIENTNAME, PARTYMAST_USERID  FROM LCODEPB_PARTYMASTER ");
		dbHelper.close();

		ContentValues cv = new ContentValues();

		if (queryRows.size() > 0) {
			cv = queryRows.get(0);
			userNameLabel.setText(cv.getAsString("PARTYMAST_CLIENTNAME"));
			userIdLabel.setText(cv.getAsString("PARTYMAST_USERID"));
		}
		cv.clear();

	}

	/**
	 * Sums balances by account class in the one local currency and writes both totals; any
	 * exception, such as a balance that is not a number, leaves both labels at the 0.00 set first.
	 */
	public void loadBalances() {
		try {
			totalBalanceLabel.setText("0.00");
			totalCreditLabel.setText("0.00");
			if (dbHelper == null) {
				dbHelper = new DatabaseAccess(getApplicationContext());
			}
			// BigDecimal keeps exact decimal totals with no binary rounding, so amounts such as
			// 0.10 add exactly.
			BigDecimal totalBalance = new BigDecimal("0.00"), totalCredit = new BigDecimal("0.00");
			dbHelper.openReadableDatabase();
			ArrayList<ContentValues> queryRows = dbHelper
					.queryRows("SELECT ACTYPE_CLASS,USERACS_BAL,USERACS_CURRCODE  FROM G_LCODEPB_ACTYPE LEFT OUTER JOIN LCODEPB_USERACS ON  ACTYPE_CODE = USERACS_ACTYPE ");
			dbHelper.close();

			BigDecimal bal = null;

			ContentValues cv = new ContentValues();

			for (int i = 0; i < queryRows.size(); i++) {
				cv = queryRows.get(i);

				// Rows whose currency or account class is null are skipped, as are currencies
				// other than the one the totals are labelled in below (HKD for Hongkong, else
				// INR); the left outer join can yield a type with no user account.
				if(cv.get("ACTYPE_CLASS") != null && cv.get("USERACS_CURRCODE") != null) {
					if (cv.getAsString("USERACS_CURRCODE").equalsIgnoreCase(AppSettings.countryName.equalsIgnoreCase("Hongkong") ? "HKD" : "INR")) {
						if (cv.get("ACTYPE_CLASS").toString().equalsIgnoreCase("D")) {
							if (cv.get("USERACS_BAL") != null) {
								bal = new BigDecimal(cv.getAsString("USERACS_BAL"));
								totalBalance = totalBalance.add(bal);
							}
						} else if (cv.get("ACTYPE_CLASS").toString().equalsIgnoreCase("L")) {
							if (cv.get("USERACS_BAL") != null) {
								bal = new BigDecimal(cv.get("USERACS_BAL").toString());
								// Class L always adds to credit as a positive number: a balance of
								// -50 becomes 50, a balance of 50 stays 50.
								if (bal.compareTo(new BigDecimal("0")) == -1) {
									bal = bal.multiply(new BigDecimal("-1"));
								}
								totalCredit = totalCredit.add(bal);
							}
						} else if (cv.get("ACTYPE_CLASS").toString().equalsIgnoreCase("R")) {

							// Class R is split by sign: negative adds its absolute value to
							// credit, zero or positive adds to balance. Example rows D 100, L -50,
							// R -20, R 30 give balance 130 and credit 70.
							if (cv.get("USERACS_BAL") != null) {
								bal = new BigDecimal(cv.get("USERACS_BAL").toString());
								if (bal.compareTo(new BigDecimal("0")) == -1) {
									bal = bal.multiply(new BigDecimal("-1"));
									totalCredit = totalCredit.add(bal);
								} else {
									totalBalance = totalBalance.add(bal);
								}
							}
						}
					}
				}
			}
			cv.clear();

			// The country comparison ignores case, so "HONGKONG" also takes this branch; a null
			// countryName throws and is absorbed by the catch.
			if(AppSettings.countryName.equalsIgnoreCase("Hongkong")){

				// The BigDecimal is passed as a string, built by concatenating it with an empty
				// string, and the currency code is appended to the formatted result.
				String available = AmountFormatter.formatAmount("" + totalBalance, "HKD");
				String credit = AmountFormatter.formatAmount("" + totalCredit, "HKD");
				totalBalanceLabel.setText(available + " HKD");
				totalCreditLabel.setText(credit + " HKD");

			}else{

				String available = AmountFormatter.formatAmount("" + totalBalance, "INR");
				String credit = AmountFormatter.formatAmount("" + totalCredit, "INR");
				totalBalanceLabel.setText(available + " INR");
				totalCreditLabel.setText(credit + " INR");
			}


		}catch (Exception e){
		}
	}

	/**
	 * Writes the last sync time into the refresh button text; if there is no row, no date, or the
	 * value cannot be split and parsed, the button keeps its current text.
	 */
	public void showLastSync(){

		if (dbHelper == null) {
			dbHelper = new DatabaseAccess(getApplicationContext());
		}

		// Old transactions are purged through the same helper before the sync date is read, so
		// this runs on every onCreate and resume.
		AppSettings.purgeOldTransactions(dbHelper);
		dbHelper.openReadableDatabase();
		ArrayList<ContentValues> queryRows = dbHelper.queryRows("SELECT USER_SYNC_DATE FROM LCODEPB_USERS");
		dbHelper.close();

		ContentValues cv = new ContentValues();
		Date dateObj = null;

		if (queryRows.size() > 0) {
			cv = queryRows.get(0);

			if(cv.getAsString("USER_SYNC_DATE") != null) {

				try{
					String lastSync = cv.getAsString("USER_SYNC_DATE");
					// Expects a date and a time separated by a space; with no space parts[1]
					// throws and the catch leaves the button unchanged.
					String[] parts = lastSync.split(" ");
					String date = parts[0];
					String time = parts[1];

					String[] timeparts = time.split(":");

					dateObj = DateFormatter.parse(date);
					date = dateObj.toString();

					// The raw sync timestamp is also stored in the shared lastSyncTime setting.
					AppSettings.lastSyncTime = cv.getAsString("USER_SYNC_DATE");

					// The parsed date is rewritten as yyyy-MM-dd, while the time part is shown
					// exactly as stored.
					SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					String syncDate = df1.format(dateObj);

					refreshButton.setText("Last Sync Time  [" + syncDate + " " + time+"]");

				}catch (Exception e){
				}
			}
		}
		cv.clear();
	}



	/**
	 * Counts the notification rows whose delete flag is '0'; with any rows the badge shows the
	 * count and pulses without end, with none it stops and hides.
	 */
	public void updateNotificationBadge() {

		dbHelper.openReadableDatabase();
		ArrayList<ContentValues> queryRows = dbHelper.queryRows("SELECT * FROM MNOTIFY WHERE MNOT_DELETE = '0'");
		dbHelper.close();

		if (queryRows.size() > 0) {

			// The pulse animation's duration and repeat are overridden here, so each pulse lasts
			// 500 ms and repeats until clearAnimation.
			Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
			startAnimation.setDuration(500);
			startAnimation.setRepeatCount(Animation.INFINITE);
			notificationCount.startAnimation(startAnimation);
			notificationCount.setText(String.valueOf(queryRows.size()));
			notificationCount.setVisibility(View.VISIBLE);

		} else {
			notificationCount.clearAnimation();
			notificationCount.setVisibility(View.GONE);
		}

	}

	public void offers(View v) {

		Intent mainIntent = new Intent(getApplicationContext(), Offers.class);
		startActivity(mainIntent);
	}

	/**
	 * Back button Handler
	 */
	@Override
	public void onBackPressed() {
		// Back does not close the screen straight away; it asks for confirmation, and only the
		// positive answer finishes.
		confirmLogout();
	}

	/**
	 * The order matters: dsbEnabled and doorStepEnabled must be set before TabPagerAdapter is
	 * built, since its constructor picks two or three titles from doorStepEnabled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		activity = MainActivity.this;

		getSupportActionBar().hide();

		final TextView appName = (TextView) findViewById(R.id.txtappName);

		appName.setText("Acme Ledger Hong Kong");
		appName.setTextColor(getResources().getColor(R.color.bankcolor5));
		appName.setTypeface(Typeface.createFromAsset(getAssets(), "OpenSans-ExtraBold.ttf"));

		ImageView logout = (ImageView) findViewById(R.id.logout);
		logout.setVisibility(View.VISIBLE);

		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				confirmLogout();
			}
		});

		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			if(extras.containsKey("DSB_ENABLED")){
				// When the extra is missing, the static value from an earlier instance stays as it
				// was.
				dsbEnabled = getIntent().getExtras().getString("DSB_ENABLED");
			}

		}

		// The door-step tab follows the login's DSB_ENABLED flag ("Y" when enabled).
		doorStepEnabled = "Y".equalsIgnoreCase(dsbEnabled);

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Converts 4 dp to whole pixels for the current screen: at density 2.0 this gives 8 px.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		tabStrip.setViewPager(viewPager);
		userNameLabel = (TextView) findViewById(R.id.label1);
		userIdLabel = (TextView) findViewById(R.id.label2);
		userNameCaption = (TextView) findViewById(R.id.label1lbl);
		userIdCaption = (TextView) findViewById(R.id.label2lbl);
		summaryCaption = (TextView) findViewById(R.id.label2a);
		summaryText = (TextView) findViewById(R.id.label2b);
		balanceCaption = (TextView) findViewById(R.id.label4a);
		totalBalanceLabel = (TextView) findViewById(R.id.label4b);
		creditCaption = (TextView) findViewById(R.id.label5a);
		totalCreditLabel = (TextView) findViewById(R.id.label5b);

		refreshButton = (Button) findViewById(R.id.refresh);

		offersText = (TextView) findViewById(R.id.txt_offers);
		feedbackText = (TextView) findViewById(R.id.txt_feedback);
		referFriendText = (TextView) findViewById(R.id.txt_referfriend);
		alertText = (TextView) findViewById(R.id.txt_alert);

		notificationCount = (TextView) findViewById(R.id.count);

		// set custom tab fonts and colors.
		LinearLayout tabsContainer = (LinearLayout) tabStrip.getChildAt(0);

		// The tab strip's first child holds one TextView per tab in page order, so index 0 is Home
		// and index 1 is Account.
		homeTabText = (TextView) tabsContainer.getChildAt(0);
		accountTabText = (TextView) tabsContainer.getChildAt(1);

		// Only two tabs exist unless doorStepEnabled is set from DSB_ENABLED above; the third tab
		// text is looked up only when it is enabled.
		if(doorStepEnabled) {
			doorStepTabText = (TextView) tabsContainer.getChildAt(2);
			doorStepTabText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Sansation-Bold.ttf"));
			doorStepTabText.setTextColor(inactiveColor);
		}

		homeTabText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Sansation-Bold.ttf"));
		accountTabText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Sansation-Bold.ttf"));

		homeTabText.setTextColor(activeColor);
		accountTabText.setTextColor(inactiveColor);

		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Every tab is set inactive first and then only the selected one is colored, so
				// exactly one tab is highlighted.
				homeTabText.setTextColor(inactiveColor);
				accountTabText.setTextColor(inactiveColor);
				if(doorStepEnabled){
					doorStepTabText.setTextColor(inactiveColor);
				}

				switch (position) {
					case 0:
						homeTabText.setTextColor(activeColor);
						break;
					case 1:
						accountTabText.setTextColor(activeColor);
						break;
					// Position 2 only occurs when the adapter has three titles, which is when
					// doorStepEnabled is true and doorStepTabText was set.
					case 2:
						doorStepTabText.setTextColor(activeColor);
						break;

				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		int highlightColor = Color.parseColor("#0652a9");
		tabStrip.setIndicatorColor(highlightColor);

		// loadUserDetails runs first and creates dbHelper if needed; the later loads also create
		// it when null.
		loadUserDetails();
		loadBalances();

		showLastSync();

		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores taps while a sync is running, so only one SyncTask runs at a time from
				// this button.
				if(!syncRunning) {
					startBackgroundTask(v);
				}
			}
		});

	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		switch (itemId) {
			case R.id.logout:
				confirmLogout();
				return true;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	/**
	 * Calls the parent's back handling directly, skipping this class's onBackPressed, which would
	 * open the dialog again.
	 */
	public void finishActivity() {

		super.onBackPressed();
	}

	/**
	 * Shows a yes/no dialog; yes finishes the activity, no only dismisses. Font styling goes
	 * through the platform "alertTitle" id, and any failure there is swallowed after the dialog is
	 * shown.
	 */
	public void confirmLogout() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setMessage(getApplicationContext().getString(R.string.message7)).setTitle(getApplicationContext().getString(R.string.message))
					.setCancelable(false)
					.setPositiveButton(getApplicationContext().getString(R.string.message16),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// finish and then the parent back handling both close this
									// activity; neither reopens the confirmation dialog.
									MainActivity.this.finish();
									finishActivity();
								}
							}
					)
					.setNegativeButton(getApplicationContext().getString(R.string.message15), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();

						}
					});
			final AlertDialog alert = builder.create();
			alert.show();

			final TextView alertTitle = (TextView) alert.findViewById(getApplicationContext()
					.getResources().getIdentifier("alertTitle", "id", "android"));
			alertTitle.setTypeface(AppSettings.appTypeface);
			final TextView messageText = (TextView) alert.findViewById(android.R.id.message);
			messageText.setTypeface(AppSettings.appTypeface);
			alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(AppSettings.appTypeface);
			alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(AppSettings.appTypeface);
		} catch (Exception e) {
		}
	}


	 public void refFriend(View view)
	 {
		 // Builds a plain-text share intent so the user can pick an app to send the referral
		 // message.
		 Intent refIntent = new Intent();
		 refIntent.setAction(Intent.ACTION_SEND);
		 // Marks the chooser's activity to be cleared when the task is reset, so it does not stay
		 // in this task.
		 refIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		 refIntent.putExtra(Intent.EXTRA_TEXT, "Hi please check Acme Savings latest Acme Ledger  Hong Kong app , This app has got real cool features. https://play.google.com/store/apps/details?id=com.jalnolin.ucombookhk");
		 refIntent.setType("text/plain");
		 startActivity(refIntent);
	 }

	/**
	 * Runs a master-data sync and a transaction sync off the UI thread, showing a blocking
	 * progress dialog in onPreExecute and acting on the result in onPostExecute.
	 */
	class SyncTask extends AsyncTask<String, Integer, String> {

		/**
		 * Returns null on success and a message string when offline, when a step clears
		 * BaseSyncActivity.success, or when an exception is thrown.
		 */
		protected String runSync(String... params) {

			String response = null;

			try {

				if (helper.isNetworkConnected()) {

					helper.syncMasterData(activity);

					// Transactions are synced only when the master-data step left the shared
					// success flag set.
					if (BaseSyncActivity.success) {
						helper.syncTransactions(activity);
					}
					if (!BaseSyncActivity.success) response = "Sync failed: " + BaseSyncActivity.errorMessage;

				} else {
					syncRunning=false;
					// A non-null response means no connection or a failed sync; null means the
					// sync finished.
					response = "Network unavailable,Cannot Proceed";
				}
			} catch (Exception e) {
				response = "Sync failed: " + e.getMessage();
			} finally {
				// Clears the running flag on every path, including exceptions, so the refresh
				// button works again after this task ends.
				syncRunning=false;
			}

			return response;
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a background thread; the result goes to onPostExecute on the UI thread.
			return runSync(params);

		}

		protected void handleResult(final String result) {

			try {
				// With no connection or a failed sync, the progress dialog closes and a message is
				// shown; otherwise the activity restarts to show the fresh data.
				if (result != null) {

					if (helper.progressDialog != null) {
						helper.progressDialog.dismiss();
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showAlert(activity.getString(R.string.message6));
						}
					});
				} else {

					// The restart depends on the progress dialog existing; if onPreExecute failed
					// before creating it, a good sync shows nothing new.
					if (helper.progressDialog != null) {
						helper.progressDialog.dismiss();

						// Restarting the activity reloads the user, balances and sync time from
						// the updated database through onCreate.
						Intent mainIntent = new Intent(MainActivity.this, MainActivity.class);
						activity.startActivity(mainIntent);
						MainActivity.this.finish();

					}
				}
			} catch (Exception e) {
			}

		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		/**
		 * Runs on the UI thread before the background work; the dialog cannot be cancelled, so the
		 * user waits for handleResult to close it.
		 */
		@Override
		protected void onPreExecute() {
			try {
				helper.progressDialog = new ProgressDialog(activity);
				helper.progressDialog.setTitle(activity.getString(R.string.message17));
				helper.progressDialog.setMessage(activity.getString(R.string.message18));
				helper.progressDialog.setCancelable(false);
				helper.progressDialog.setIndeterminate(true);
				helper.progressDialog.show();
				TextView title = (TextView) helper.progressDialog.findViewById(activity.getResources()
						.getIdentifier("alertTitle", "id", "android"));
				title.setTypeface(AppSettings.appTypeface);
				TextView message = (TextView) helper.progressDialog.findViewById(android.R.id.message);
				message.setTypeface(AppSettings.appTypeface);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Pages for the ViewPager: two or three titles chosen once in the constructor from
	 * doorStepEnabled, with one HomeFragment per position.
	 */
	public class TabPagerAdapter extends FragmentPagerAdapter {

		private String[] titles = null;

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
			// Reads the outer activity's doorStepEnabled at construction, so the page count is
			// fixed for this adapter's lifetime.
			if (doorStepEnabled) {
				titles = new String[3];
				titles[0] = "Home Page";
				titles[1] = "Account Info";
				titles[2] = "Door Step Banking";
			} else {
				titles = new String[2];
				titles[0] = "Home Page";
				titles[1] = "Account Info";
			}

		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public androidx.fragment.app.Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment exists yet for that position,
			// so the position decides which page content the fragment shows.
			return HomeFragment.newInstance(position);
		}

	}

	/**
	 * Shared by every load method; each opens the readable database, runs its query and closes it
	 * right away.
	 */
	DatabaseAccess dbHelper;

}
