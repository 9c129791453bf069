/*
 * Start screen that loads the saved language into the shared AppSettings, lets the user pick a
 * display language, and then sends them to the login, OTP or terms screen. onCreate first creates
 * the database helper, because loadLanguageSetting and updateStoreVisibility both query through
 * it. The stored language sets the spinner position, and each spinner change sets the language
 * name, the app typeface and the default locale. If the "always finish activities" developer
 * setting is on, a blocking warning is shown and the proceed and spinner listeners are never
 * attached. Otherwise, proceeding runs root checks before navigateToNextScreen picks a screen from
 * the first user row.
 */
package com.jalnolin.ucombookhk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.settings.AppSettings;
import com.app.permission.PermissionManager;
import com.cyrefen.mobilebank.common.BaseSyncActivity;
import com.cyrefen.mobilebank.database.DatabaseAccess;
import com.scottyab.rootbeer.RootBeer;

@SuppressLint("NewApi") public class SplashActivity extends BaseSyncActivity {

	private Spinner languageChooser;
	private SharedPreferences prefs;
	public Context appContext;
	public Activity hostActivity;
	private DatabaseAccess userAccess;
	ArrayList<ContentValues> queryResults;
	/**
	 * Static and shared by every SplashActivity instance; each query method clears it before
	 * reading a row into it.
	 */
	static ContentValues currentRow = new ContentValues();
	/**
	 * Maps a stored language name to its spinner position as a string, for example "Tamil" to "3";
	 * it is only filled when onCreate finds a typeface already set.
	 */
	HashMap<String, String> language = new HashMap<String, String>();
	public static TextView chooseLangLabel;
	public static Button proceedButton;
	private Typeface coreFont;
	private static int splashDelayMillis = 500;

	public static String errorMessage = "";
	public static Spinner languageSpinner;
	private TextView mainAppTitle;

	private ArrayList<HashMap<String, String>> terminalList = new ArrayList<HashMap<String, String>>();

	/**
	 * Twelve spinner labels indexed by position 0 to 11, the same positions the selection
	 * listener, the adapter's getView and the language map use; reordering one breaks the others.
	 */
	private static final String[] languageHeadings = { "English", "\u0939\u093f\u0928\u094d\u0926\u0940",
			"\u0c95\u0ca8\u0ccd\u0ca8\u0ca1", "\u0ba4\u0bae\u0bbf\u0bb4\u0bcd", "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41",
			"\u092e\u0930\u093e\u0920\u0940", "\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02",
			"\u0985\u09b8\u09ae\u09c0\u09af\u09bc\u09be", "\u09ac\u09be\u0982\u09b2\u09be",
			"\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0", "\u0b13\u0b21\u0b3c\u0b3f\u0b06",
			"\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40"
	};

	LinearLayout storeLayout, spinnerLayout;

	/**
	 * NO_HISTORY keeps the system developer settings screen out of the back stack once the user
	 * leaves it.
	 */
	private void openDeveloperSettings() {
		Intent intent = new Intent(
				android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);

		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		startActivity(intent);

	}

	/**
	 * Reads the always-finish-activities flag with a default of 0 when it is unset, so the result
	 * is true only when the stored value is exactly 1.
	 */
	@SuppressLint("InlinedApi") private boolean isKeepActivitiesEnabled() {

		boolean isOptionTurnedOn = false;
		int version = Build.VERSION.SDK_INT;

		if (Settings.System.getInt(getApplicationContext().getContentResolver(),
				Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1) {

			isOptionTurnedOn = true;
		}

		return isOptionTurnedOn;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		getSupportActionBar().hide();
		TextView tv = (TextView) findViewById(R.id.txtappName);
		tv.setText("Acme mPassbook Hong Kong");
		tv.setTextColor(getResources().getColor(R.color.bankcolor5));
		tv.setTypeface(Typeface.createFromAsset(getAssets(),
				"OpenSans-ExtraBold.ttf"));


		appContext = getApplicationContext();
		// Cleared every time the start screen is created, so no earlier account choice carries
		// into the new flow.
		AppSettings.accountChosen = false;
		userAccess = new DatabaseAccess(appContext);
		hostActivity = this;
		// Runs before the spinner is set up, so AppSettings.languageName and appTypeface already
		// hold the stored values when the selection is restored below.
		loadLanguageSetting();
		mainAppTitle = (TextView) findViewById(R.id.apptitle);
		languageChooser = (Spinner) findViewById(R.id.chooseLang);
		storeLayout = (LinearLayout) findViewById(R.id.store);
		spinnerLayout = (LinearLayout) findViewById(R.id.spinnerlay);

		LanguageAdapter languageAdapter = new LanguageAdapter(this);

		languageChooser.setAdapter(languageAdapter);

		chooseLangLabel = (TextView) findViewById(R.id.textchooseLang);
		proceedButton = (Button) findViewById(R.id.proceed);

		prefs = getSharedPreferences(
				"com.jalnolin.ucombookhk", Context.MODE_PRIVATE);

		// The country is only replaced when a non-empty value is stored; otherwise
		// AppSettings.countryName keeps whatever it already holds.
		if (prefs.getString("COUNTRY_NAME", null) != null
				&& !prefs.getString("COUNTRY_NAME", null).isEmpty()) {
			AppSettings.countryName = prefs.getString(
					"COUNTRY_NAME", null);
		}
		// Needs userAccess, both layouts and the stored country to be assigned first.
		updateStoreVisibility();
		mainAppTitle.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Sansation-Bold.ttf"));


		// A non-null typeface means loadLanguageSetting found a settings row, so the stored
		// language can be restored. For example, "Bengali" maps to "8", which selects position 8.
		if (AppSettings.appTypeface != null) {

			language.put("English", "0");
			language.put("Hindi", "1");
			language.put("Kannada", "2");
			language.put("Tamil", "3");
			language.put("Telugu", "4");
			language.put("Marathi", "5");
			language.put("Malayalam", "6");
			language.put("Assamese", "7");
			language.put("Bengali", "8");
			language.put("Gujarati", "9");
			language.put("Oriya", "10");
			language.put("Punjabi", "11");


			Typeface regularFont = Typeface.createFromAsset(getAssets(),
					"fonts/Sansation-Regular.ttf");
			chooseLangLabel.setTypeface(regularFont);
			proceedButton.setTypeface(regularFont);
			languageChooser.setSelection(Integer.parseInt(language
					.get(AppSettings.languageName)));
		}

		// When the setting is on, only the warning dialog is shown; the proceed button gets no
		// click listener and the spinner no selection listener in that case.
		if (isKeepActivitiesEnabled()) {
			showDeveloperOptionsWarning();
		} else {
			proceedButton.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("deprecation") 	@Override public void onClick(View v) {

					RootBeer m = new RootBeer(activeContext);

					// Navigation only happens when isRooted is false. On a rooted result, the
					// fatal error appears only if one of the narrower checks also reports root.
					if (m.isRooted()) {

						if (m.checkForBinary("su") || m.isRootedWithoutBusyBoxCheck() || m.checkForSuBinary() ) {

							showFatalError(getResources().getString(R.string.app_name) + " will not run on Rooted Devices");

						}

					} else {
						navigateToNextScreen();
					}
				}
			});
			// Refers to the same chooseLang view as languageChooser, held again in a static field
			// so the listener below can read its position.
			languageSpinner = (Spinner) findViewById(R.id.chooseLang);

			languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					// These defaults apply to position 0 and to any position the branches below do
					// not match, giving an en/US locale with the regular Sansation font.
					String languageToLoad="en",countryToload="US";
					// Each branch sets three things together: the name, the script font and the
					// locale. For example, position 3 gives "Tamil", fonts/Tamil.ttf and ta_IN.
					if (languageSpinner.getSelectedItemPosition() == 1) {

						AppSettings.languageName = "Hindi";
						AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Devanagari.ttf");
						languageToLoad="hi";
						countryToload="IN";
					} else if (languageSpinner.getSelectedItemPosition() == 2) {

						AppSettings.languageName = "Kannada";
						AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Kannada.ttf");
						languageToLoad="kn";
						countryToload="IN";
					} else if (languageSpinner.getSelectedItemPosition() == 3) {

						AppSettings.languageName = "Tamil";
						AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Tamil.ttf");
						languageToLoad="ta";
						countryToload="IN";
					} else if (languageSpinner.getSelectedItemPosition() == 4) {
						AppSettings.languageName = "Telugu";
						AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Telugu.ttf");
						languageToLoad="te";
						countryToload="IN";
					} else if (languageSpinner.getSelectedItemPosition() == 5) {

						AppSettings.languageName = "Marathi";
						AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Marathi.ttf");
						languageToLoad="mr";
						countryToload="IN";
					} else if (languageSpinner.getSelectedItemPosition() == 6) {

						AppSettings.languageName = "Malayalam";
						AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Malayalam.ttf");
						languageToLoad="ml";
						countryToload="IN";
					} else if (languageSpinner.getSelectedItemPosition() == 7) {

						AppSettings.languageName = "Assamese";
						AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Assamese.ttf");
						languageToLoad="as";
						countryToload="IN";
					} else if (languageSpinner.getSelectedItemPosition() == 8) {

						AppSettings.languageName = "Bengali";
						AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Bengali.ttf");
						languageToLoad="bn";
						countryToload="IN";
					} else if (languageSpinner.getSelectedItemPosition() == 9) {

						AppSettings.languageName = "Gujarati";
						AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Gujarati.ttf");
						languageToLoad="gu";
						countryToload="IN";
					} else if (languageSpinner.getSelectedItemPosition() == 10) {

						AppSettings.languageName = "Oriya";
						AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Oriya.ttf");
						languageToLoad="or";
						countryToload="IN";
					} else if (languageSpinner.getSelectedItemPosition() == 11) {

						AppSettings.languageName = "Punjabi";
						AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Punjabi.ttf");
						languageToLoad="pa";
						countryToload="IN";
					} else {

						AppSettings.languageName = "English";
						AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Sansation-Regular.ttf");



					}
					// The locale becomes the JVM default and is pushed into the application
					// resources, so screens opened later load strings for it. The Configuration is
					// new and carries only the locale.
					Locale locale = new Locale(languageToLoad, countryToload);
					Locale.setDefault(locale);
					Configuration config = new Configuration();
					config.locale = locale;
					activeContext.getApplicationContext().getResources().updateConfiguration(config, null);

				}

				@Override public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		}
		// Attached whether or not the developer-option warning was shown, so the store area stays
		// clickable in both cases.
		storeLayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

				HomeFragment.newInstance(0).show(getSupportFragmentManager(), "");
			}
		});
		// The tag fades from 0 to 1 over 500 ms and reverses forever. Any failure is swallowed, so
		// a missing view cannot stop the start screen.
		try {

			final ImageView image = (ImageView) findViewById(R.id.newTag);

			Animation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(500); //You can manage the time of the blink with this parameter
			anim.setStartOffset(20);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(Animation.INFINITE);
			image.startAnimation(anim);
		} catch (Exception e) {

		}

	}

	/**
	 * Required by BaseSyncActivity; this screen has no background work.
	 */
	@Override public void runBackgroundTask() {

	}

	/**
	 * Only the user table's row count and its first row decide the next screen. The database is
	 * closed before any screen starts.
	 */
	public void navigateToNextScreen() {

		terminalList.clear();

		userAccess.openReadableDatabase();
		queryResults = userAccess
				.queryRows("SELECT USER_NEWOTP_FLG,USER_ID,USER_MOBILE_NO,USER_IMEI_NO FROM LCODEPB_USERS");

		userAccess.close();
		Intent intent = null;
		currentRow.clear();
		// Only the first row of the users table is read; no rows means the app has no registered
		// user yet, so the terms screen leads to registration.
		if (queryResults.size() > 0) {
			currentRow = queryResults.get(0);

			// A null or "0" flag goes to the login screen. A "1" flag first copies the user id,
			// mobile number and IMEI into AppSettings, where the OTP screen can read them.
			if (currentRow.getAsString("USER_NEWOTP_FLG") == null
					|| currentRow.getAsString("USER_NEWOTP_FLG")
					.equalsIgnoreCase("0")) {

				intent = new Intent(SplashActivity.this,
						LoginMain.class);

			} else if (currentRow.getAsString("USER_NEWOTP_FLG")
					.equalsIgnoreCase("1")) {

				AppSettings.loggedUserId = currentRow.get("USER_ID")
						.toString();
				AppSettings.userMobileNumber = currentRow.get(
						"USER_MOBILE_NO").toString();
				AppSettings.userImeiNumber = currentRow.get(
						"USER_IMEI_NO").toString();

				intent = new Intent(SplashActivity.this,
						OtpScreen.class);

			}

			// Finishing removes the start screen from the back stack, so Back from the next screen
			// does not return here.
			startActivity(intent);
			overridePendingTransition(R.anim.slide_ri, R.anim.slide_le);
			finish();

		} else {

			startActivity(new Intent(SplashActivity.this, TermsAndCondition.class));
			overridePendingTransition(R.anim.slide_ri, R.anim.slide_le);
			finish();
		}

	}

	/**
	 * Leaves both layouts as the layout file has them only when a user row exists and the country
	 * equals "India" in any letter case. INVISIBLE hides them but keeps the space they take up.
	 */
	public void updateStoreVisibility() {

		terminalList.clear();

		userAccess.openReadableDatabase();
		queryResults = userAccess
				.queryRows("SELECT USER_NEWOTP_FLG,USER_ID,USER_MOBILE_NO,USER_IMEI_NO FROM LCODEPB_USERS");

		userAccess.close();
		// Only the row count is used here, so the shared row is just reset.
		currentRow.clear();

		if (queryResults.size() > 0 && AppSettings.countryName.equalsIgnoreCase("India")) {

		} else {

			spinnerLayout.setVisibility(View.INVISIBLE);
			storeLayout.setVisibility(View.INVISIBLE);

		}

	}

	/**
	 * The dialog cannot be cancelled, and both buttons finish this activity, "Settings" after
	 * opening developer settings. The restyling comes after show() because the dialog's views are
	 * only created then; any lookup failure is swallowed by the catch.
	 */
	public void showDeveloperOptionsWarning() {

		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"In Your Device Developer Option Do not keep activities is turned on. Please turn it off in Settings>Developer Option >Apps.")
					.setTitle("Acme mPassbook Hong Kong").setCancelable(false)
					.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							openDeveloperSettings();
							finish();
						}
					});
			builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					finish();

				}

			});

			AlertDialog dialog = builder.create();
			dialog.show();

			// The title view has no public id constant, so its platform id is looked up by name.
			int titleId = activeContext.getResources().
					getIdentifier("alertTitle", "id", "android");
			TextView titleView = (TextView) dialog.findViewById(titleId);
			titleView.setTypeface(AppSettings.appTypeface);

			TextView textView = (TextView) dialog.findViewById(android.R.id.message);

			textView.setTypeface(AppSettings.appTypeface);
			textView.setTextSize(14.0f);

			final Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			okButton.setTypeface(AppSettings.appTypeface);
			okButton.setTextSize(14.0f);

			final Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			cancelButton.setTypeface(AppSettings.appTypeface);
			cancelButton.setTextSize(14.0f);
		} catch (Exception e) {

		}

	}

	/**
	 * Caches the label of a recycled spinner row, so findViewById runs once per inflated row.
	 */
	static class ViewHolder {

		TextView label;

	}

	/**
	 * Feeds the language spinner, drawing each label in the font of its own script.
	 */
	private class LanguageAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public LanguageAdapter(SplashActivity r) {
			inflater = LayoutInflater.from(r);

		}

		@Override public int getCount() {

			return languageHeadings.length;
		}

		/**
		 * The position itself stands in for the item, since selection code reads positions and not
		 * objects.
		 */
		@Override public Object getItem(int position) {

			return position;
		}

		@Override public long getItemId(int position) {
			return position;
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// A null convertView means a new row, so it is inflated and tagged with a holder;
			// recycled rows reuse the holder stored in their tag.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.my_spinner_style, null);
				holder = new ViewHolder();

				holder.label = (TextView) convertView.findViewById(R.id.textView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The regular font is loaded first as the fallback for position 0, then replaced for
			// positions 1 to 11. The font is created from assets on every call and kept in the
			// activity field coreFont.
			coreFont = Typeface.createFromAsset(getAssets(),
					"fonts/Sansation-Regular.ttf");

			if (position == 1) {

				coreFont = Typeface.createFromAsset(getAssets(),
						"fonts/Devanagari.ttf");

			} else if (position == 2) {

				coreFont = Typeface.createFromAsset(getAssets(), "fonts/Kannada.ttf");


			} else if (position == 3) {

				coreFont = Typeface.createFromAsset(getAssets(), "fonts/Tamil.ttf");

			} else if (position == 4) {

				coreFont = Typeface.createFromAsset(getAssets(), "fonts/Telugu.ttf");

			} else if (position == 5) {

				coreFont = Typeface.createFromAsset(getAssets(), "fonts/Marathi.ttf");

			} else if (position == 6) {

				coreFont = Typeface.createFromAsset(getAssets(), "fonts/Malayalam.ttf");

			} else if (position == 7) {

				coreFont = Typeface.createFromAsset(getAssets(), "fonts/Assamese.ttf");

			} else if (position == 8) {

				coreFont = Typeface.createFromAsset(getAssets(), "fonts/Bengali.ttf");

			} else if (position == 9) {

				coreFont = Typeface.createFromAsset(getAssets(), "fonts/Gujarati.ttf");

			} else if (position == 10) {

				coreFont = Typeface.createFromAsset(getAssets(), "fonts/Oriya.ttf");

			} else if (position == 11) {

				coreFont = Typeface.createFromAsset(getAssets(), "fonts/Punjabi.ttf");

			}

			holder.label.setTypeface(coreFont);
			// Indexes languageHeadings directly, so getCount must keep the spinner inside its
			// bounds.
			holder.label.setText("" + languageHeadings[position]);
			holder.label.setTextSize(16.0f);

			return convertView;
		}

	}

	/**
	 * Finishes directly instead of using the default back handling.
	 */
	@Override public void onBackPressed() {
		finish();
	}

	/**
	 * Permission results go to the PermissionManager singleton, which handles them for the whole
	 * app.
	 */
	@Override public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
	}

	/**
	 * The finally block closes the database even if the query throws. In that case queryResults
	 * keeps its previous value, which may still be null, and the check below covers that.
	 */
	public void loadLanguageSetting() {

		try {
			userAccess.openReadableDatabase();
			queryResults = userAccess
					.queryRows("SELECT SETTING_LANGUAGE,SETTING_HELP FROM LCODEPB_SETTINGS");
		} catch (Exception e) {
		} finally {
			userAccess.close();
		}

		// currentRow is static and shared by every method that reads a user or settings row, so
		// it is cleared before each reuse.
		currentRow.clear();

		// The stored language is applied only while AppSettings.languageSettingFlag is "0". A null
		// SETTING_LANGUAGE becomes "English", and a name no branch matches gets the regular
		// Sansation font.
		if (queryResults != null && queryResults.size() > 0 &&
				AppSettings.languageSettingFlag.equalsIgnoreCase("0")) {

			AppSettings.languageSettingFlag = "0";
			currentRow = queryResults.get(0);
			AppSettings.languageName = currentRow
					.getAsString("SETTING_LANGUAGE") == null ? "English"
					: currentRow.getAsString(
					"SETTING_LANGUAGE").trim();
			if (AppSettings.languageName.equalsIgnoreCase("Hindi")) {

				AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Devanagari.ttf");
			} else if (AppSettings.languageName.equalsIgnoreCase("Kannada")) {

				AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Kannada.ttf");
			} else if (AppSettings.languageName.equalsIgnoreCase("Tamil")) {

				AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Tamil.ttf");
			} else if (AppSettings.languageName.equalsIgnoreCase("Telugu")) {

				AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Telugu.ttf");
			} else if (AppSettings.languageName.equalsIgnoreCase("Marathi")) {

				AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Marathi.ttf");
			} else if (AppSettings.languageName.equalsIgnoreCase("Assamese")) {

				AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Assamese.ttf");
			} else if (AppSettings.languageName.equalsIgnoreCase("Bengali")) {

				AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Bengali.ttf");
			} else if (AppSettings.languageName.equalsIgnoreCase("Gujarati")) {

				AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Gujarati.ttf");
			} else if (AppSettings.languageName.equalsIgnoreCase("Oriya")) {

				AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Oriya.ttf");
			} else if (AppSettings.languageName.equalsIgnoreCase("Punjabi")) {

				AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Punjabi.ttf");
			} else if (AppSettings.languageName.equalsIgnoreCase("Malayalam")) {

				AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Malayalam.ttf");
			} else {
				AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Sansation-Regular.ttf");
			}
		} else {

			// Only the name is reset here; appTypeface keeps its earlier value, which may be null,
			// and onCreate reads that null to skip restoring the spinner.
			AppSettings.languageName = "English";
		}

	}

	/**
	 * A non-cancelable terms dialog on the dark holo theme, built from an HTML message with one
	 * link. AGREE opens registration and finishes this screen; DISAGREE only finishes it.
	 */
	public void showTermsDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					hostActivity, AlertDialog.THEME_HOLO_DARK);

			String messageLine1 =
					"<font size=\"12\">"
							+ "If you accept the <a href=\"https://www.acme.example/english/mbanking.aspx\">Terms and Conditions</a>"
							+ " of Acme mPassbook " 
							+
							" Hong Kong"
							+ " agreement then click on I AGREE to continue. "
							+ "You must accept the agreement to INSTALL & USE"
							+ " Acme mPassbook "
							+
							" Hong Kong"

							+ "</font>";

			builder.setMessage(Html.fromHtml(messageLine1))
					.setTitle("Terms and Conditions").setCancelable(false)
					.setPositiveButton("AGREE", new DialogInterface.OnClickListener() {

						@Override public void onClick(DialogInterface dialog, int id) {

							Intent i = new Intent(SplashActivity.this,
									RegisterScreen.class);
							startActivity(i);
							overridePendingTransition(R.anim.slide_ri, R.anim.slide_le);
							finish();
						}
					});
			builder.setNegativeButton("DISAGREE", new DialogInterface.OnClickListener() {

				@Override public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();

			// The movement method is set after show(), when the message view exists, so the link
			// in the HTML can be tapped; failures are swallowed.
			TextView messageText = (TextView) alert.findViewById(android.R.id.message);
			messageText.setMovementMethod(LinkMovementMethod.getInstance());

		} catch (Exception e) {
		}

	}
}
