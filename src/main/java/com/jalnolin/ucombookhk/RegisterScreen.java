/*
 * Handles registration on a login screen: it checks the account and mobile fields, asks a server
 * for the matching customers, lets the user pick one, then asks the server for general info and,
 * when that answer is "1", seeds local expense categories and opens OtpScreen. Control runs from
 * the login button through a phone-state permission request. The base class hook runBackgroundTask
 * then sends a CUST_INFO request and passes the returned XML to showCustomerList. That dialog's
 * Yes button starts StartupTask, whose GEN_INFO answer decides whether createDefaultCategories
 * runs. Steps share data through static AppSettings fields (user id, mobile, device id, country)
 * and the static currentActivity, so onCreate must run first to set it, the database and both
 * input fields.
 */
package com.jalnolin.ucombookhk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.StringMap;
import app.data.XmlTableParser;
import app.net.ServerConnector;
import app.settings.AppSettings;
import com.cyrefen.mobilebank.common.BaseSyncActivity;
import com.cyrefen.mobilebank.database.DatabaseAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity behind the register_main layout; progressDialog, activeContext and the show… dialog
 * helpers used here are not declared in this class, so they come from BaseSyncActivity.
 */
public class RegisterScreen extends BaseSyncActivity {
    /**
     * Mobile number input; its text is copied into both AppSettings.emailAddress and
     * AppSettings.userMobileNumber, so those two settings hold the same value.
     */
    private EditText mobileField;
    /**
     * Account number input; its trimmed text is sent as AC_NO in the CUST_INFO request.
     */
    private EditText userIdField;
    /**
     * Created in onCreate with the application context; createDefaultCategories opens it and
     * closes it in its finally block.
     */
    private DatabaseAccess database;
    /**
     * Holds only the return of the most recent insert in createDefaultCategories, since each
     * queryRows call overwrites it.
     */
    ArrayList<ContentValues> results;
    /**
     * Set in onCreate and static, so the dialog code and StartupTask reach the live screen and its
     * UI thread through it.
     */
    public static Activity currentActivity;
    /**
     * True from runStartupTask until the finally block of fetchGeneralInfo clears it.
     */
    static boolean loading ;
    Class<?> nextScreen;
    /**
     * Static and set in onCreate; selecting any item writes the country into shared preferences.
     */
    public static Spinner countrySpinner;
    /**
     * The keyboard listener in onCreate changes only this layout's top margin.
     */
    private LinearLayout mainLayout;
    private TextView titleView;
    DatabaseAccess fallbackDatabase = null;
    /**
     * Maps each list label "name-id" to its bare id; rebuilt on every showCustomerList call and
     * read by the Yes button. Two rows with the same name and id produce one key, and the later
     * row's value replaces the earlier one.
     */
    HashMap<String, String> customerIds = new HashMap<>();

    private void init() {

    }

    /**
     * Parses the CUST_INFO table XML into "name-id" labels and shows a single-choice dialog of
     * them; Yes records the chosen id and starts StartupTask. Any exception, including a parse
     * failure, is caught silently, so no dialog appears.
     */
    public void showCustomerList(String xmlResultsAsString) {
        try {
            XmlTableParser xmlTableParser = new XmlTableParser();
            // The header positions match the getCell calls below, which read only column 1 as the
            // id and column 2 as the name.
            xmlTableParser.addHeader(0, "SL");
            xmlTableParser.addHeader(1, "ID");
            xmlTableParser.addHeader(2, "NAME");
            xmlTableParser.parse(xmlResultsAsString);
            customerIds.clear();
            // The array is sized to the row count, and z advances once per row together with i, so
            // every slot is filled.
            final CharSequence[] items = new CharSequence[xmlTableParser.rowCount()];
            int i = 0;
            int z = 0;
            for (i = 0; i < xmlTableParser.rowCount(); i++) {
                String id = xmlTableParser.getCell(i, 1);
                String name = xmlTableParser.getCell(i, 2);

                // Example: name "MAIN" and id "1007" give the label "MAIN-1007", used both as the
                // map key and as the list item, so the id can be looked up from the checked item's
                // text.
                customerIds.put(name+"-"+id, id);
                items[z++] = name+"-"+id;
            }
            // The parsing runs on the caller's thread, but the dialog has to be built on the UI
            // thread, so it is posted through currentActivity.
            currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    int selectedIndex = -1;
                    // With no rows the dialog opens with nothing checked (index -1), and Yes then
                    // does nothing. It cannot be cancelled, so only Yes or No closes it.
                    if (customerIds.size() > 0) {
                        // select the first item by default
                        selectedIndex = 0;
                    }

                    // Passing a null item listener means tapping a row only moves the check mark;
                    // nothing happens until a button is pressed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity).setCancelable(false)
                            .setSingleChoiceItems(items, selectedIndex, null).setTitle("Select Customer")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    AlertDialog alert = (AlertDialog) dialog;

                                    ListView lw = alert.getListView();
                                    // Guard for the empty list, where no row is checked and the
                                    // position is negative.
                                    if (lw.getCheckedItemPosition() < 0) return;
                                    // The map value is already the bare id; splitting on "-" and
                                    // taking part 0 keeps only the text before the first hyphen,
                                    // so an id such as "12-3" would become "12".
                                    AppSettings.loggedUserId = customerIds.get(items[lw.getCheckedItemPosition()]).toString().split("-")[0];
                                    // Both settings take the mobile field's text again, the same
                                    // values runBackgroundTask stored before the request.
                                    AppSettings.emailAddress = mobileField.getText().toString();
                                    AppSettings.userMobileNumber = mobileField.getText().toString();
                                    // The button handler runs on the UI thread, which is where the
                                    // AsyncTask inside runStartupTask has to be started.
                                    runStartupTask();
                                }

                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                // No closes the list with no further step; the entered fields stay
                                // as they are.
                                public void onClick(DialogInterface dialog, int id) {

                                }

                            });
                    builder.show();
                }
            });
        } catch (Exception err) {
        }
    }

    /**
     * Shows a modal message with a single Ok button that only closes it, then applies the app
     * typeface to the title and message. The fonts are set after show() because the dialog's views
     * exist only once it is shown; the title is found by the platform id name alertTitle. If
     * either view is missing, the exception is caught after the dialog is already visible.
     */
    public void showMessage(String message) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message)
                    .setTitle(currentActivity.getString(R.string.message))
                    .setCancelable(false).setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog,
                                            final int id) {

                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
            final int alertTitleId = currentActivity.getResources().getIdentifier(
                    "alertTitle", "id", "android");
            final TextView alertTitle = (TextView) alert
                    .findViewById(alertTitleId);
            alertTitle.setTypeface(AppSettings.appTypeface);
            final TextView alertMessage = (TextView) alert
                    .findViewById(android.R.id.message);
            alertMessage.setTypeface(AppSettings.appTypeface);
        } catch (final Exception err) {
        }
    }
    /**
     * Stores the package's integer versionCode as a string in AppSettings.versionCode; if the
     * lookup of its own package fails, the previous value stays.
     */
    public void loadAppVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            AppSettings.versionCode = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }
    /**
     * Base class hook for the login flow. It validates the two fields and fills AppSettings with
     * the mobile number, a device id and the version. It then sends CUST_INFO with the account
     * number and hands the customer XML to showCustomerList. Each failed check shows a message
     * dialog and returns before any network call; any other exception reaches the outer catch and
     * shows a generic device error.
     */
    @Override
    public void runBackgroundTask() {
        try {
            final String username = userIdField.getText().toString().trim();
            // The account number is trimmed, so a field of only spaces counts as empty; the mobile
            // field below is compared untrimmed.
            if (username.equals("")) {
                showMessageDialog(9,
                        activeContext.getString(R.string.message),
                        activeContext.getString(R.string.message11));
                return;
            }
            if (mobileField.getText().toString().equals("")) {
                showMessageDialog(9,
                        activeContext.getString(R.string.message),
                        activeContext.getString(R.string.message12));
                return;
            }
            // The 10-digit minimum applies only when AppSettings.countryName equals India,
            // ignoring case; the spinner and button handlers in this class only ever store
            // "Hongkong".
            if ((AppSettings.countryName.equalsIgnoreCase("India")) && mobileField.getText().toString().length() < 10) {
                showMessageDialog(9,
                        activeContext.getString(R.string.message),
                        "Invalid Mobile Number");
                return;
            }
            AppSettings.emailAddress = mobileField.getText().toString();
            // If getDeviceId2 throws, a substitute id is built from the account number, the mobile
            // number and the device model.
            try {
                AppSettings.userImeiNumber = getDeviceId2();
            }catch(final Exception err){
                try {
                    AppSettings.userImeiNumber = userIdField.getText().toString().trim()+mobileField.getText().toString() + Build.MODEL;
                    // Values longer than 20 characters are cut to their first 19, since
                    // substring(0, 19) stops before index 19: a 25-character value becomes 19
                    // characters, while a 20-character value is kept whole.
                    if (AppSettings.userImeiNumber.length() > 20) {
                        AppSettings.userImeiNumber = AppSettings.userImeiNumber.substring(0, 19);
                    }
                }catch(final Exception ex){
                    // Reached only if building the first substitute throws; this one omits the
                    // model and has no length limit.
                    AppSettings.userImeiNumber = userIdField.getText().toString().trim()+mobileField.getText().toString();
                }
            }
            AppSettings.userMobileNumber = mobileField.getText().toString();
            loadAppVersion();

            // Without a network the request is skipped and a message is shown instead.
            if (isNetworkConnected()) {
                AppSettings.isLocationEnabled = true;
                StringMap parameters = new StringMap();
                ServerConnector connector = new ServerConnector();
                parameters.put("AC_NO",username);
                // The executor token names the server operation; AC_NO carries the trimmed account
                // number checked above.
                connector.setExecutorToken("CUST_INFO");
                connector.send(parameters);
                if (connector.hasError()) {
                    if (AppSettings.isDebugBuild) {
                        showUpdateRequired(connector.getErrorMessage());
                    } else {
                        showMessageDialog(9,
                                "Error", connector.getErrorMessage());
                    }
                } else {
                        // Only the LCODEPB_CUSTID value of the response is passed on; it must be
                        // the table XML whose ID and NAME columns showCustomerList reads.
                        showCustomerList(connector.selectXmlValue("LCODEPB_CUSTID"));
                }
            } else {
                showMessageDialog(9,
                        activeContext.getString(R.string.message),
                        activeContext.getString(R.string.message6));
                return;
            }
        }catch (final Exception err) {
            showMessageDialog(9,
                    "Error", "Device Access Error");
        }
    }
    // Seeds the default expense categories for each currency
    public void createDefaultCategories()
    {
        // Runs 18 inserts: six categories (Food, Health, Travel, Grocery, Fuel, Education) for
        // each of HKD, INR and USD, all with today's date, zero opening and closing balances and C
        // in UDA_DRCR.
        try
        {
            database.openReadableDatabase();
            String sql="";
            // yyyyMMdd gives eight digits with the year first, so dates stored this way sort
            // correctly as text.
            String dateValue = com.util.DateFormatter.currentDate("yyyyMMdd");
            // sqlEscapeString wraps the id in single quotes and doubles any quote inside it, which
            // is why userId goes into the SQL without quotes of its own, unlike the other values.
            String userId = DatabaseUtils.sqlEscapeString(AppSettings.loggedUserId);

            // Each account name carries its currency in brackets, such as Food[HKD], so the same
            // category appears once per currency. If any insert throws, the catch below ends the
            // run and the remaining inserts are skipped.
            sql="INSERT INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ("+userId+",'Food[HKD]','HKD','"+dateValue+"','0','C','0','')";
            results = database.queryRows(sql);
            sql="INSERT INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ("+userId+",'Health[HKD]','HKD','"+dateValue+"','0','C','0','')";
            results = database.queryRows(sql);
            sql="INSERT INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ("+userId+",'Travel[HKD]','HKD','"+dateValue+"','0','C','0','')";
            results = database.queryRows(sql);
            sql="INSERT INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ("+userId+",'Grocery[HKD]','HKD','"+dateValue+"','0','C','0','')";
            results = database.queryRows(sql);
            sql="INSERT INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ("+userId+",'Fuel[HKD]','HKD','"+dateValue+"','0','C','0','')";
            results = database.queryRows(sql);

            sql="INSERT INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ("+userId+",'Education[HKD]','HKD','"+dateValue+"','0','C','0','')";
            results = database.queryRows(sql);

            sql="INSERT INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ("+userId+",'Food[INR]','INR','"+dateValue+"','0','C','0','')";
            results = database.queryRows(sql);
            sql="INSERT INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ("+userId+",'Health[INR]','INR','"+dateValue+"','0','C','0','')";
            results = database.queryRows(sql);
            sql="INSERT INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ("+userId+",'Travel[INR]','INR','"+dateValue+"','0','C','0','')";
            results = database.queryRows(sql);
            sql="INSERT INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ("+userId+",'Grocery[INR]','INR','"+dateValue+"','0','C','0','')";
            results = database.queryRows(sql);
            sql="INSERT INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ("+userId+",'Fuel[INR]','INR','"+dateValue+"','0','C','0','')";
            results = database.queryRows(sql);

            sql="INSERT INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ("+userId+",'Education[INR]','INR','"+dateValue+"','0','C','0','')";
            results = database.queryRows(sql);

            sql="INSERT INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ("+userId+",'Food[USD]','USD','"+dateValue+"','0','C','0','')";
            results = database.queryRows(sql);
            sql="INSERT INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ("+userId+",'Health[USD]','USD','"+dateValue+"','0','C','0','')";
            results = database.queryRows(sql);
            sql="INSERT INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ("+userId+",'Travel[USD]','USD','"+dateValue+"','0','C','0','')";
            results = database.queryRows(sql);

            sql="INSERT INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ("+userId+",'Grocery[USD]','USD','"+dateValue+"','0','C','0','')";
            results = database.queryRows(sql);
            sql="INSERT INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ("+userId+",'Fuel[USD]','USD','"+dateValue+"','0','C','0','')";
            results = database.queryRows(sql);

            sql="INSERT INTO LCODEPB_UDA (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) VALUES ("+userId+",'Education[USD]','USD','"+dateValue+"','0','C','0','')";
            results = database.queryRows(sql);

        }
        catch(Exception e)
        {

        }
        finally
        {
            database.close();
        }
    }
    /**
     * Marks loading and starts a new StartupTask with an empty String array. An AsyncTask instance
     * can run only once and must be executed from the UI thread, so each call creates a fresh one.
     */
    public void runStartupTask()
    {
        loading = true;
        new StartupTask().execute(new String[0]);
    }
@Override
    public void onBackPressed() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(activeContext.getString(R.string.message7))
                    .setTitle(activeContext.getString(R.string.message))
                    .setCancelable(false)
                    .setPositiveButton(
                            activeContext.getString(R.string.message16),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                                    final int id) {
                                    RegisterScreen.this.finish();
                                }
                            });
            builder.setNegativeButton(
                    activeContext.getString(R.string.message15),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog,
                                            final int id) {
                            dialog.dismiss();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
            final int alertTitleId = activeContext.getResources().getIdentifier(
                    "alertTitle", "id", "android");
            final TextView alertTitle = (TextView) alert
                    .findViewById(alertTitleId);
            alertTitle.setTypeface(AppSettings.appTypeface);
            final TextView alertMessage = (TextView) alert
                    .findViewById(android.R.id.message);
            alertMessage.setTypeface(AppSettings.appTypeface);

            final Button positiveButton = alert
                    .getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTypeface(AppSettings.appTypeface);
            final Button negativeButton = alert
                    .getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTypeface(AppSettings.appTypeface);
        } catch (final Exception err) {

        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Assigned before any other step so that later dialogs and StartupTask have a screen
            // to post to.
            currentActivity = this;
            nextScreen = null;
            setContentView(R.layout.register_main);
            getSupportActionBar().hide();
            TextView appTitle = (TextView) findViewById(R.id.txtappName);
            appTitle.setText("Example Bank Passbook");

            appTitle.setTextColor(getResources().getColor(R.color.bankcolor5));
            // One font comes from the assets root and the other from its fonts folder; a missing
            // asset throws into the outer catch and skips all the wiring below.
            Typeface tfs = Typeface.createFromAsset(getAssets(), "OpenSans-ExtraBold.ttf");
            appTitle.setTypeface(tfs);
            titleView = (TextView) findViewById(R.id.apptitle);
            Typeface tf = Typeface.createFromAsset(getAssets(),
                    "fonts/Sansation-Bold.ttf");
            titleView.setTypeface(tf);

            init();

            // The folder name becomes the log folder path, the folder is created if absent, and
            // that path then feeds storageDirectory and the epassbk.log file path inside it.
            AppSettings.logFolderPath = AppSettings.logFolderName;

            File f = new File(AppSettings.logFolderPath);
            if (!f.exists()) {
                f.mkdirs();
            }

            AppSettings.storageDirectory = AppSettings.logFolderPath;
            AppSettings.logFolderName = AppSettings.logFolderPath;
            AppSettings.reachLogFilePath = AppSettings.logFolderName
                    + File.separator + "epassbk.log";

            // Uses the application context, which outlives this activity.
            database = new DatabaseAccess(getApplicationContext());
            userIdField = (EditText) findViewById(R.id.txtUserId);
            mobileField = (EditText) findViewById(R.id.txtMobileNum);

            countrySpinner = (Spinner) findViewById(R.id.chooseCountry);
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // the country is fixed regardless of the selection
                    AppSettings.countryName = "Hongkong";
                    // Saved under COUNTRY_NAME in the private preferences file named after the
                    // package, the same key the login path writes; commit writes synchronously.
                    SharedPreferences sharedPref = getSharedPreferences("com.jalnolin.ucombookhk", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("COUNTRY_NAME",AppSettings.countryName);
                    editor.commit();
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Login first requests READ_PHONE_STATE; only if it is granted does it store the
            // country and start the background work, while a denial shows a fatal error.
            final Button loginButton = (Button) this.findViewById(R.id.btnLogin);
            userIdField.setTypeface(AppSettings.appTypeface);
            mobileField.setTypeface(AppSettings.appTypeface);
            loginButton.setTypeface(AppSettings.appTypeface);
            loginButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    // this is just a request for permissions
                    String[] permissions = {Manifest.permission.READ_PHONE_STATE};
                    // onRequestPermissionsResult below forwards the system's answer to this same
                    // manager instance.
                    com.app.permission.PermissionManager.getInstance().request(
                            currentActivity,
                            permissions,
                            new com.app.permission.PermissionCallback() {
                                @Override
                                public void granted() {
                                    AppSettings.countryName = "Hongkong";

                                    SharedPreferences sharedPref = getSharedPreferences("com.jalnolin.ucombookhk", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putString("COUNTRY_NAME",AppSettings.countryName);
                                    editor.commit();
                                    startBackgroundTask(null);
                                }

                                @Override
                                public void denied(String s) {
                                    showFatalError("Sorry, We need Telephone Permission to continue. Please enable this permission for this app.");
                                }
                            });
                }
            });

            // The version label has its own try, so a failed lookup leaves the label unchanged
            // without skipping the keyboard listener set up below.
            try {

                TextView versionStr = (TextView) findViewById(R.id.version);
                versionStr.setText("Version "
                        + activeContext.getPackageManager()
                        .getPackageInfo(activeContext.getPackageName(),
                                0).versionName);
            } catch (Exception err) {
            }

            mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
                final View activityRoot = findViewById(R.id.activityRoot);
                // shift the layout up while the soft keyboard is visible
                activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // r.bottom is the lowest visible pixel of the window, so the rest
                                // of the root view's height is what the keyboard covers. Example:
                                // a root of 2000 px with r.bottom at 1200 gives heightDiff 800,
                                // above 0.15 × 2000 = 300, so the layout moves up 100 px; with the
                                // keyboard hidden heightDiff is near 0 and the margin returns to
                                // 0.
                                Rect r = new Rect();
                                activityRoot.getWindowVisibleDisplayFrame(r);
                                int heightDiff = activityRoot.getRootView()
                                        .getHeight() - (r.bottom);
                                LinearLayout.LayoutParams params;
                                if (heightDiff > 0.15 * activityRoot
                                        .getRootView().getHeight()) {
                                    params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.MATCH_PARENT);
                                    // setMargins takes pixels, not dp, so the same -100 is a
                                    // smaller visual shift on denser screens.
                                    params.setMargins(0, -100, 0, 0);
                                } else {
                                    params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.MATCH_PARENT);
                                    params.setMargins(0, 0, 0, 0);
                                }
                                // Setting equal params again asks for another layout, and so for this listener again,
                                // on every frame; only a change of the margin is set.
                                if (((LinearLayout.LayoutParams) mainLayout.getLayoutParams()).topMargin != params.topMargin)
                                    mainLayout.setLayoutParams(params);
                            }
                        });

            // Keeps the soft keyboard hidden when the screen first opens.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        }
        catch(Exception err){
            showLocalizedDialog(9,
                  "Error", "001",true);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        com.app.permission.PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("usertxt", this.userIdField.getText().toString().trim());
        outState.putString("passtxt", this.mobileField.getText().toString().trim());
    }
    /**
     * Raw AsyncTask: doInBackground runs fetchGeneralInfo off the UI thread, onPostExecute hands
     * its string to handleResult on the UI thread, and onPreExecute shows the progress dialog that
     * handleResult dismisses. A null result covers success, an answer other than 1 and an
     * exception; a non-null result is an error text to show.
     */
    class StartupTask extends AsyncTask {
        /**
         * Sends GEN_INFO with SYSC_PM_REQ set to 0. Only a result of "1", ignoring case, seeds the
         * categories and moves on to OtpScreen; any other value returns null, so the progress
         * dialog closes with no message and the user stays on this screen.
         */
        protected String fetchGeneralInfo(String... params) {
            try {
                if (isNetworkConnected()) {
                    AppSettings.isLocationEnabled = true;
                    StringMap parameters = new StringMap();
                    ServerConnector connector = new ServerConnector();
                    connector.setExecutorToken("GEN_INFO");
                    parameters.put("SYSC_PM_REQ", "0");
                    connector.send(parameters);
                    if (connector.hasError()) {
                        return connector.getErrorMessage();
                    }
                    else
                    {
                        String values ="";
                         values =connector.selectXmlValue("result");
                         if(values.equalsIgnoreCase("1"))
                         {
                             // The categories are written on this background thread, using the
                             // loggedUserId chosen in the customer dialog.
                             createDefaultCategories();
                             Intent intent = new Intent(RegisterScreen.currentActivity,
                                     OtpScreen.class);
                             RegisterScreen.this.startActivity(intent);
                             // Finishing removes this screen from the back stack, so pressing back
                             // in OtpScreen does not return to registration.
                             RegisterScreen.this.finish();

                         }
                    }

                } else {
                    loading = false;
                    return "Network unavailable," + "Cannot Proceed";
                }
            } catch (Exception e) {
                // Exceptions return null, the same as success, so handleResult shows nothing for
                // them.
                return null;
            } finally {
                loading = false;

            }
            return null;

        }

        /**
         * Called on the UI thread from onPostExecute. It dismisses the progress dialog in both
         * branches and shows a non-null text through showUpdateRequired in debug builds or through
         * showMessage otherwise.
         */
        protected void handleResult(final String result) {
            try {
                if (result != null) {
                    if (progressDialog != null) { progressDialog.dismiss(); }

                    if (AppSettings.isDebugBuild) {
                        showUpdateRequired(result);
                    } else {
                        currentActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                RegisterScreen.this.showMessage(result);
                            }
                        });
                    }
                } else {
                    if (progressDialog != null) { progressDialog.dismiss(); }
                }

            } catch (Exception localException) {
            }
        }

        @Override
        protected Object doInBackground(Object[] arrayOfObject) {
            // The cast holds because runStartupTask passes a String array, which arrives here as
            // the varargs array itself; an array of another type would throw ClassCastException
            // here.
            return fetchGeneralInfo((String[]) arrayOfObject);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Matches fetchGeneralInfo's String return; null passes through unchanged.
            handleResult((String) result);

        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. The dialog can't be cancelled and is
            // indeterminate, so it stays until handleResult dismisses it; it is stored in the
            // inherited progressDialog field, replacing any earlier dialog.
            try {
                progressDialog = new ProgressDialog(RegisterScreen.currentActivity);
                progressDialog.setTitle(activeContext.getString(R.string.message17));
                progressDialog.setMessage(activeContext.getString(R.string.message18));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                final int alertTitleId = activeContext.getResources()
                        .getIdentifier("alertTitle", "id", "android");
                final TextView alertTitle = (TextView) progressDialog
                        .findViewById(alertTitleId);
                alertTitle.setTypeface(AppSettings.appTypeface);
                final TextView alertMessage = (TextView) progressDialog
                        .findViewById(android.R.id.message);
                alertMessage.setTypeface(AppSettings.appTypeface);
            } catch (Exception e) {

            }

        }

    }

}
