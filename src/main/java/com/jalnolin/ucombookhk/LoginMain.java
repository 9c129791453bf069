/*
 * Runs the mPIN login screen. It first loads the registered user from the local LCODEPB_USERS
 * table into AppSettings. Button taps then set two shared fields, loginMode and webSiteFlag, and
 * runBackgroundTask reads them to choose between opening the website, the forgot-mPIN OTP flow,
 * and login. Login checks the mPIN with the server when a network is present, and against the
 * locally stored encrypted mPIN otherwise. checkSyncStatus runs before the background task because
 * the offlineMode it sets decides, in openMainActivity, whether master data and transactions are
 * synced before MainActivity opens.
 */
package com.jalnolin.ucombookhk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrefen.mobilebank.common.BaseSyncActivity;

import app.data.StringMap;
import app.net.ServerConnector;
import app.settings.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Login activity whose base class supplies the background task, network check, AES helper,
 * dialogs, and the success flag and errorMessage that the methods here read and set.
 */
public class LoginMain  extends BaseSyncActivity {

    /**
     * Set to this activity in onCreate so showUpdateDialog can build its dialog and post it
     * through runOnUiThread on this instance.
     */
    public static Activity currentActivity;

    /**
     * Written by the two buttons of confirmSyncRefresh, true for the positive choice and false for
     * the negative, before each one starts the background task.
     */
    public static boolean confirmedSync = false;

    public static boolean syncEnabled = true;

    /**
     * Set to "1" by the forgot tap, which sends runBackgroundTask to startOtpFlow, and to "0" by
     * the login tap. Any value other than "1", including the initial empty string, takes the mPIN
     * validation path.
     */
    private String loginMode = "";
    Context context;

    private EditText passwordEditText;
    private TextView titleTextView;
    private LinearLayout mainLayout;


    private com.cyrefen.mobilebank.database.DatabaseAccess db;

    com.cyrefen.mobilebank.database.DatabaseAccess dbHelper = null;


    /**
     * Static, and holds only the first row of loadUserFromDb's query. It is cleared before each
     * load, so an empty table leaves it empty.
     */
    static ContentValues userRow = new ContentValues();
    Class<?> callclass;



    private ArrayList<HashMap<String, String>> entries = new ArrayList<HashMap<String, String>>();
    ArrayList<ContentValues> userRows;

    /**
     * Set by the website tap and checked first in runBackgroundTask, so it takes precedence over
     * loginMode. It is reset there in both outcomes so the next task takes the login path.
     */
    Boolean webSiteFlag = false;


    /**
     * Passed to MainActivity as the DSB_ENABLED extra. It stays "0" unless a server validation
     * response carries a non-null DSB_ENABLED value.
     */
    String dsbEnable = "0";

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.login_main);
            getSupportActionBar().hide();

            TextView title = (TextView) findViewById(R.id.txtappName);

            title.setText("Sample mPassbook Hong Kong");


            title.setTextColor(getResources().getColor(R.color.bankcolor5));



            // A missing font asset throws here and lands in the outer catch, which shows error
            // dialog 001.
            Typeface font = Typeface.createFromAsset(getAssets(), "OpenSans-ExtraBold.ttf");
            title.setTypeface(font);

            currentActivity = this;
            // The application context is kept for string lookups in later dialogs. It and db must
            // be assigned before loadUserFromDb, which uses both.
            context = getApplicationContext();
            callclass = null;
            db = new com.cyrefen.mobilebank.database.DatabaseAccess(getBaseContext());

            setupLayout();

            // Rebases the log folder on logFolderName and creates the directory tree if absent.
            // The next lines point the storage directory and the epassbk.log file path at the same
            // folder.
            AppSettings.logFolderPath = AppSettings.logFolderName;
            File folder = new File(AppSettings.logFolderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            AppSettings.storageDirectory = AppSettings.logFolderPath;
            AppSettings.logFolderName = AppSettings.logFolderPath;
            AppSettings.reachLogFilePath = AppSettings.logFolderName + File.separator + "epassbk.log";


            // Runs before any button can be pressed, filling loggedUserId, userMobileNumber and
            // userImeiNumber, which checkSyncStatus and markOtpRequired put into their WHERE
            // clauses.
            loadUserFromDb();


            Button btnForgot = (Button) findViewById(R.id.btnForgot);
            Button btnLogin = (Button) findViewById(R.id.btnLogin);


            titleTextView = (TextView) findViewById(R.id.apptitle);

            passwordEditText = (EditText) findViewById(R.id.mpin_edittext);

            TextWatcher editTextWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Fires only when the length is exactly 4, for example on the fourth digit
                    // typed, so the keyboard hides then; a fifth character leaves it alone.
                    if (s.length() == 4) {
                        // hide VKB
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };

            passwordEditText.addTextChangedListener(editTextWatcher);

            TextView versionNameTextView;

            // A failed version lookup is ignored and the label keeps its layout text.
            try {
                versionNameTextView = (TextView) findViewById(R.id.version);

                versionNameTextView.setText("Version " + context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (Exception e) {
            }

            //to manage forgot password option
            btnForgot.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    // Forgot-mPIN path: the task ignores the typed mPIN and goes straight to
                    // startOtpFlow.
                    loginMode = "1";
                    startBackgroundTask(v);
                }
            });


            //to manage Login
            btnLogin.setOnClickListener(new View.OnClickListener() {

                public void onClick(final View v) {
                    // Resets the inherited success flag that openMainActivity's sync steps test.
                    // checkSyncStatus then sets offlineMode on the UI thread before the task
                    // starts.
                    success = true;

                    loginMode = "0";
                    checkSyncStatus();
                    startBackgroundTask(v);
                }

            });

            final LinearLayout call = (LinearLayout) findViewById(R.id.dial);
            LinearLayout msite = (LinearLayout) findViewById(R.id.msite);

            final LinearLayout map = (LinearLayout) findViewById(R.id.map);


            msite.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Marks the next background task as a website request; the task checks
                        // this flag before loginMode.
                        webSiteFlag = true;
                        startBackgroundTask(v);


                    } catch (Exception e) {

                    }
                }
            });

            titleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Sansation-Bold.ttf"));
            passwordEditText.setTypeface(AppSettings.appTypeface);
            btnForgot.setTypeface(AppSettings.appTypeface);
            btnLogin.setTypeface(AppSettings.appTypeface);
            mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

            final View activityRootView = findViewById(R.id.activityRoot);
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            Rect r = new Rect();
                            activityRootView.getWindowVisibleDisplayFrame(r);

                            // The root view height is the full window height, so the gap to the
                            // visible frame's bottom is what the keyboard covers.
                            int screenHeight = activityRootView.getRootView()
                                    .getHeight();


                            // r.bottom is the position above soft keypad or
                            // device button.
                            // if keypad is shown, the r.bottom is smaller than
                            // that before.
                            int keypadHeight = screenHeight - r.bottom;


                            // Worked example: with a 2000-pixel root and an r.bottom of 1200,
                            // keypadHeight is 800, above the 300-pixel threshold, so the layout
                            // shifts up. With an r.bottom of 1900 it is 100, below 300, and the
                            // margin returns to 0.
                            if (keypadHeight > screenHeight * 0.15) {
                                // keyboard is opened

                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                                // The negative top margin lifts the whole main layout by 100
                                // pixels while the keyboard is open.
                                lp.setMargins(0, -100, 0, 0);
                                // Setting equal params again asks for another layout, and so for this listener again,
                                // on every frame; only a change of the margin is set.
                                if (((LinearLayout.LayoutParams) mainLayout.getLayoutParams()).topMargin != lp.topMargin)
                                    mainLayout.setLayoutParams(lp);
                            } else {
                                // keyboard is closed

                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                                // A zero margin puts the layout back in its normal place once the
                                // keyboard closes.
                                lp.setMargins(0, 0, 0, 0);
                                if (((LinearLayout.LayoutParams) mainLayout.getLayoutParams()).topMargin != lp.topMargin)
                                    mainLayout.setLayoutParams(lp);
                            }
                        }
                    });


            // Keeps the keyboard hidden when the window first appears, until the user taps the
            // field.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        } catch (Exception e) {
            // Any exception during setup, such as a missing view or asset, ends here with a dialog
            // instead of crashing the activity.
            showLocalizedDialog(9, "Error", "001", true);
        }
    }


    private void setupLayout() {


    }

    //to load user details from DB
    public void loadUserFromDb() {
        entries.clear();
        db.openReadableDatabase();

        // Only the first row is used, so the table is treated as holding a single registered user.
        userRows = db.queryRows("SELECT USER_ID,USER_MOBILE_NO,USER_IMEI_NO FROM LCODEPB_USERS");
        db.close();
        userRow.clear();
        if (userRows.size() > 0) {
            userRow = userRows.get(0);
            AppSettings.loggedUserId = (String) userRow.get("USER_ID");

            AppSettings.userMobileNumber = (String) userRow.get("USER_MOBILE_NO");
            AppSettings.userImeiNumber = (String) userRow.get("USER_IMEI_NO");

        } else {
            // With no registered user, the message tells the user and the mPIN field is reset; the
            // AppSettings user fields keep their earlier values.
            showMessageDialog(9, context.getString(R.string.message), context.getString(R.string.message5));

            clearMpinField();
        }

    }

    //to mark user with new otp login
    public void markOtpRequired() {

        // Sets USER_NEWOTP_FLG to '1' on the row matching the user loaded by loadUserFromDb. A
        // failing statement is swallowed.
        db.openReadableDatabase();
        try {

            userRows = db.queryRows("UPDATE LCODEPB_USERS SET USER_NEWOTP_FLG = '1' WHERE USER_ID = '" + AppSettings.loggedUserId + "'" +
                    " AND USER_MOBILE_NO = '" + AppSettings.userMobileNumber + "'" +
                    " AND USER_IMEI_NO = '" + AppSettings.userImeiNumber + "'");

        } catch (Exception ex) {
        }
        // Cleared in every case, so rows from an earlier query are not reused by later size
        // checks.
        userRows.clear();
        db.close();

    }

    //to load application version details
    public void loadVersionCode() {
        try {
            // Stored as a string. If the package is not found, the previous AppSettings value is
            // kept.
            AppSettings.versionCode = String.valueOf(this
                    .getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);

        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    public void clearMpinField() {
        try {
            // Posted through runOnUiThread so the background task can call it. Any failure while
            // clearing or focusing is ignored.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        passwordEditText.setText("");
                        passwordEditText.requestFocus();

                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }

    }

    //to start otp login process
    public void startOtpFlow() {
        try {

            // Refreshes the version code in AppSettings before the request.
            loadVersionCode();

            if(isNetworkConnected()) {

                AppSettings.isLocationEnabled = true;

                StringMap request = new StringMap();


                ServerConnector connector = new ServerConnector();

                // The GEN_INFO request carries only SYSC_PM_REQ set to "0".
                connector.setExecutorToken("GEN_INFO");

                request.put("SYSC_PM_REQ", "0");

                connector.send(request);

                // On a server error, debug builds go to showUpdateRequired with the message and
                // other builds to a plain error dialog. In both cases the OTP flag is not set and
                // no screen change happens.
                if (connector.hasError()) {

                    if (AppSettings.isDebugBuild) {
                        showUpdateRequired(connector.getErrorMessage());
                    } else {
                        showMessageDialog(9, "Error", connector.getErrorMessage());

                    }
                    return;
                }


                // Only after a successful request is the user flagged for a new OTP; the message
                // is shown and OtpScreen opens.
                markOtpRequired();
                showMessageDialog(9, context.getString(R.string.message), context.getString(R.string.message8));

                Intent intent = new Intent(LoginMain.this, OtpScreen.class);
                intent.putExtra("finish", true);
                // These flags start OtpScreen in a new task and clear the existing one, and finish
                // removes this screen, so back cannot return to login.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);

                finish();
            }

            else{
                showMessageDialog(9, context.getString(R.string.message), context.getString(R.string.message6));

            }

        } catch (Exception ex) {

            // Any exception in the OTP flow, including one from the database update, is reported
            // with this fixed message.
            showMessageDialog(9, "Error", "Device Access Error");
        }



    }

    @Override
    public void runBackgroundTask() {
        try {
            if(webSiteFlag){
                if(isNetworkConnected()){
                    webSiteFlag = false;

                    // Opens the bank's mobile site in an external viewer only when a network is
                    // present.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.bank.example/"));
                    startActivity(browserIntent);

                }
                else {
                    webSiteFlag = false;

                    showMessageDialog(9, context.getString(R.string.message), context.getString(R.string.message6));
                }



            }
            else {



                if (loginMode.equalsIgnoreCase("1")) {
                    // The forgot-mPIN path returns here, so none of the mPIN checks below run for
                    // it.
                    startOtpFlow();
                    return;
                }
                // An empty field shows the mpin prompt and stops before any lookup or request.
                if (passwordEditText.getText().toString().equals("")) {
                    showMessageDialog(9, context.getString(R.string.message), context.getString(R.string.mpin));

                    clearMpinField();

                    return;
                }

                // without a connection, fall back to the locally stored mPIN
                if(!isNetworkConnected()){

                    // Accounts are loaded locally before verifyMpinLogin compares the encrypted
                    // entry with the stored USER_MOBILE_PIN.
                    loadAccountsFromDb();

                    verifyMpinLogin();

                    return;


                }

                // The key comes from the bytes of keySeed, the same derivation verifyMpinLogin
                // uses, so the server and local checks encrypt the mPIN the same way.
                byte[] keyBytes = AppSettings.keySeed.getBytes();

                String data =  passwordEditText.getText().toString();

                data =  encryptAes(data, keyBytes) ;

                // Stored before the request, so encryptedMpin is set even when the request then
                // fails.
                AppSettings.encryptedMpin = data;

                AppSettings.isLocationEnabled = true;

                    StringMap request = new StringMap();

                ServerConnector connector = new ServerConnector();

                // VALIDATE_INFO carries the encrypted mPIN as MPIN_NO with METHOD_NAME LOGIN.
                connector.setExecutorToken("VALIDATE_INFO");

                    request.put("SYSC_PM_REQ", "0");
                    request.put("MPIN_NO", data);
                    request.put("METHOD_NAME", "LOGIN");


                    connector.send(request);

                    // Both build types stop here. Only non-debug builds also clear the mPIN field.
                    if (connector.hasError()) {

                        if (AppSettings.isDebugBuild) {
                            showUpdateRequired(connector.getErrorMessage());
                        } else {

showMessageDialog(9, "Error", connector.getErrorMessage());
                            clearMpinField();

                        }
                        return;
                    }
                    AppSettings.encryptedMpin = data;

                    // Worked cases: result "0" shows DISPLAY_MSG as a fatal error. Result "1" with
                    // FORCE_UPDATE "Y" calls showUpdateRequired, with "N" offers the optional
                    // update dialog, and with any other value goes on to openMainActivity.
                    data = connector.selectXmlValue("result");

                    if (connector.selectXmlValue("DSB_ENABLED") != null) {
                        dsbEnable = connector.selectXmlValue("DSB_ENABLED");
                    }

                    // A null result throws inside equalsIgnoreCase and lands in the catch below,
                    // which shows the timeout message.
                    if (data.equalsIgnoreCase("0")) {
                        showFatalError(connector.selectXmlValue("DISPLAY_MSG"));
                        return;
                    } else if (data.equalsIgnoreCase("1")) {


                        if ("Y".equalsIgnoreCase(connector.selectXmlValue("FORCE_UPDATE"))) {
                            showUpdateRequired(connector.selectXmlValue("DISPLAY_MSG"));
                            return;
                        } else if ("N".equalsIgnoreCase(connector.selectXmlValue("FORCE_UPDATE"))) {

                            showUpdateDialog(connector.selectXmlValue("DISPLAY_MSG"));
                            return;

                        } else {
                            openMainActivity();
                        }



                    } else {

                        // Any other result ends the task without a message.
                        return;
                    }

            }

        } catch (Exception ex){
            // Any exception in either branch of the task is reported with this timeout text.
            showMessageDialog(9, "Error", "Request timed out, Please try to login again");

        }

    }

    //to show update dialog box
    public void showUpdateDialog(final String msg) {
        try {
            // The dialog is built and shown on the UI thread of currentActivity, since this method
            // is reached from the background task.
            currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                            currentActivity);
                    builder.setTitle(
                            getResources().getString(R.string.app_name));

                    builder.setMessage(msg);
                    // Not cancelable, so the user must pick one of the two buttons.
                    builder.setCancelable(false);
                    builder.setPositiveButton("Update Now",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    try {
                                        // Opens the store details page for the app and finishes
                                        // the login screen. A failure to open it is ignored.
                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=com.example.passbook"));
                                        startActivity(intent);
                                        finish();
                                    } catch (Exception ex) {
                                    }
                                }
                            });
                    builder.setNegativeButton("Update Later",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    // Deferring the update continues into openMainActivity just as
                                    // if no update were offered.
                                    openMainActivity();
                                }
                            });
                    androidx.appcompat.app.AlertDialog alert = builder.create();
                    alert.show();

                    // Styling is applied after show.
                    styleAlertDialog(alert, true, true);

                }
            });
        } catch (Exception ex) {

        }
    }

    //to move to home screen
    public void openMainActivity() {
        try {

            // With offlineMode false, meaning checkSyncStatus found a synced row for this user, no
            // sync runs. Accounts load from the local database and verifyMpinLogin opens
            // MainActivity from stored data.
            if(!AppSettings.offlineMode){
                loadAccountsFromDb();

                verifyMpinLogin();
                return;
            }

            // With offlineMode true, each step runs only while success stays true. A failure in
            // syncMasterData shows errorMessage and returns.
            syncMasterData(context);


            if (!success) {
                showMessageDialog(9, "Error", errorMessage);
                return;
            }


            if (success) {
                syncTransactions(context);
            }

            if (success) {
                loadAccountsFromDb();
            }


            // A failure in the transaction sync or account load throws here, and the catch shows
            // errorMessage.
            if(!success){
                    throw new Exception();
            }




            Intent intent = new Intent(LoginMain.this, MainActivity.class);
            // Carries the DSB_ENABLED value taken from the validation response.
            intent.putExtra("DSB_ENABLED",dsbEnable);
            startActivity(intent);
            finish();
        } catch (Exception ex) {
            showMessageDialog(9, "Error", errorMessage);
        }
    }

    //to verify mpin details
    public void verifyMpinLogin() {
        entries.clear();
        String mpin =  passwordEditText.getText().toString();



        byte[] keyBytes = AppSettings.keySeed.getBytes();

        // Encrypted with the same key as the server path, then matched as a whole against
        // USER_MOBILE_PIN.
        mpin =  encryptAes(mpin, keyBytes) ;

        db.openReadableDatabase();

        try {

            userRows = db.queryRows("SELECT * FROM LCODEPB_USERS WHERE USER_MOBILE_PIN='" + mpin + "'");
        } catch (Exception ex) {
        }
        db.close();
        // Three outcomes: no matching row shows message5, a match without a sync date shows
        // message4, and a match with a sync date logs in. The two failing outcomes also clear the
        // mPIN field.
        if (userRows.size() > 0) {

            if(userRows.get(0).getAsString("USER_SYNC_DATE")!=null)
            {
                // Kept for later screens only when the local match succeeds.
                AppSettings.encryptedMpin = mpin;

                Intent intent = new Intent(LoginMain.this, MainActivity.class);

                intent.putExtra("DSB_ENABLED",dsbEnable);
                startActivity(intent);
                // Slide animation for the move to MainActivity, applied before this screen
                // finishes.
                overridePendingTransition(R.anim.slide_ri, R.anim.slide_le);
                finish();

            }

            else {

                showMessageDialog(9, context.getString(R.string.message),context.getString(R.string.message4));

                clearMpinField();
            }

        } else {
            showMessageDialog(9, context.getString(R.string.message),context.getString(R.string.message5));

            clearMpinField();
        }




    }

    //to check for for sync TXN details
    public void checkSyncStatus() {
        // Defaults to false, and stays false if the query returns no rows at all.
        AppSettings.offlineMode = false;
        db.openReadableDatabase();


        try {

            // Counts rows for the stored user id, mobile and IMEI that have a non-null
            // USER_SYNC_DATE.
            userRows = db.queryRows("SELECT COUNT(0) W_COUNT FROM LCODEPB_USERS WHERE  USER_ID='" + AppSettings.loggedUserId + "' AND USER_MOBILE_NO='" + AppSettings.userMobileNumber + "' AND USER_IMEI_NO='" + AppSettings.userImeiNumber + "'  AND USER_SYNC_DATE IS NOT NULL");

        } catch (Exception e) {
        }
        db.close();
        if (userRows.size() > 0) {


            // Worked cases: a W_COUNT of "1" keeps offlineMode false. "0" or a null count sets it
            // true, so openMainActivity will sync master data and transactions first.
            if(userRows.get(0).getAsString("W_COUNT")!=null && !userRows.get(0).getAsString("W_COUNT").equalsIgnoreCase("0"))
            {
                AppSettings.offlineMode = false;
            }
            else {
                AppSettings.offlineMode = true;
            }


        }


    }
    //to display confirm sync options
    public void confirmSyncRefresh(final View v) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Do you want your ePassbook to Sync your data?")
                    .setTitle(context.getString(R.string.app_name)).setCancelable(false)
                    .setPositiveButton(context.getString(R.string.message16),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // The choice is stored statically before the task starts, so
                                    // code running in the task can read it.
                                    LoginMain.confirmedSync = true;
                                    startBackgroundTask(v);
                                    dialog.dismiss();
                                }

                            });
            builder.setNegativeButton(context.getString(R.string.message15),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            LoginMain.confirmedSync = false;
                            startBackgroundTask(v);
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            // Sizes are set after show because the message view and buttons are only created once
            // the dialog is shown.
            TextView textView = (TextView) alert
                    .findViewById(android.R.id.message);
            textView.setTextSize(14);
            Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextSize(14);
            Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextSize(14);

        } catch (Exception ex) {
        }
    }
    //to exit from application
    @Override
    public void onBackPressed() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(context.getString(R.string.message7))
                    .setTitle(context.getString(R.string.message)).setCancelable(false)
                    .setPositiveButton(context.getString(R.string.message16),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {

                                    // Ends the whole process with status 1 rather than only
                                    // finishing this activity.
                                    System.exit(1);

                                }
                            });
            builder.setNegativeButton(context.getString(R.string.message15),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Cancelling only closes the dialog and leaves the login screen as it
                            // was.
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception ex) {
        }
    }
}
