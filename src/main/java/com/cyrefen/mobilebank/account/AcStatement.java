/*
 * Collects an account, a statement period, a format, a remarks choice and an e-mail address, then
 * passes them to ServiceHelper.requestStatement inside an AsyncTask. onCreate fills the account
 * spinner and the e-mail field from the local database and wires the listeners. The period
 * listener shows the custom date row only for the Custom entry, and the submit button starts
 * StatementTask unless the static busy flag is set. The task turns the period into a yyyyMMdd
 * from/upto pair, sends the request, and shows any returned text in a dialog whose OK button
 * resets the form through clearForm. onResume closes the screen once the four stored session
 * values are all null or empty.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.jalnolin.ucombookhk.R;
import com.cyrefen.mobilebank.common.DatePickerFragment;
import com.util.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Screen that requests an account statement for a chosen account and period; a background task
 * reads the screen's form widgets.
 */
public class AcStatement extends androidx.appcompat.app.AppCompatActivity {

    /**
     * activity and appContext are set in onCreate, and the task uses them for the progress dialog,
     * UI-thread posts and string lookups, so a task must not run before onCreate.
     */
    public Activity activity;
    public Context appContext;
    /**
     * Created in onPreExecute and dismissed in onPostExecute; it holds only the most recent task's
     * dialog.
     */
    public ProgressDialog progressDialog;

    /**
     * Supplies the network check and the statement request used in doInBackground.
     */
    com.cyrefen.mobilebank.common.ServiceHelper serviceHelper = new com.cyrefen.mobilebank.common.ServiceHelper();
    /**
     * Static scratch row; onCreate clears it and then points it at each account row in turn, so
     * after loading it refers to the last row.
     */
    static ContentValues selectedRow = new ContentValues();

    /**
     * Static, so each new instance of the screen replaces it in onCreate.
     */
    private static com.cyrefen.mobilebank.database.DatabaseAccess database;
    DatePickerDialog datePicker = null;
    /**
     * calendar and the three fields below are read once, when the activity object is built, and
     * every date picker opens on that day; currentMonth is zero-based as Calendar.MONTH gives it,
     * for example 2 for March.
     */
    final Calendar calendar = Calendar.getInstance();
    int currentYear = calendar.get(Calendar.YEAR);
    int currentMonth = calendar.get(Calendar.MONTH);
    int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

    /**
     * Static list reused by both queries in onCreate, first for the account rows and then for the
     * mail-id rows, so after onCreate it holds the mail-id rows.
     */
    static ArrayList<ContentValues> accountRows;

    // Layout declarations
    Spinner accountSpinner, periodSpinner, formatSpinner;
    EditText emailField;
    Button submitButton;
    TextView fromDate, uptoDate, fromDateLabel, uptoDateLabel;
    LinearLayout fromDateLayout, uptoDateLayout;
    ImageButton fromDateButton, uptoDateButton;
    /**
     * True from the moment a request is started until the worker's finally block, and the submit
     * listener ignores taps while it is set; being static, it is shared by all instances.
     */
    static boolean busy;
    CheckBox includeRemarks;
    /**
     * Text returned by the last statement request; an empty string means no dialog is shown.
     */
    public static String statementMessage = "";
    static boolean loadingFlag = false;
    public static boolean refreshFlag = false;
    public static View lastClickedView = null;

    // Key-value pairs
    HashMap<String, String> accountIndexMap = new HashMap<>();
    /**
     * Format names mapped to one-letter codes, filled in onCreate with PDF to P and Excel to E.
     */
    HashMap<String,String> formatCodes = new HashMap<>();

    /**
     * busy is set before execute, so a second tap during onPreExecute is already refused; the view
     * argument is not read.
     */
    public void startBackgroundTask(View view){

        busy = true;
        // The empty array fills the varargs; doInBackground reads nothing from params.
        new StatementTask().execute(new String[0]);
    }

    /**
     * Builds a modal dialog with a single OK button that calls clearForm, so every message,
     * whether success or failure, resets the form.
     */
    public void showMessage(String message){

        try{

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message).setTitle(appContext.getString(R.string.message)).setCancelable(false).setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    clearForm();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

            // The title view is found by the platform's "alertTitle" id only after show(), because
            // the dialog's views exist only then; if it is not found, setTypeface on null throws
            // and the catch leaves the dialog shown with default fonts.
            int titleId = appContext.getResources().getIdentifier("alertTitle", "id", "android");
            TextView dialogTitle = (TextView)alert.findViewById(titleId);
            dialogTitle.setTypeface(app.settings.AppSettings.appTypeface);
            ((TextView)alert.findViewById(android.R.id.message)).setTypeface(app.settings.AppSettings.appTypeface);

        }catch (Exception ex){

            // Do nothing
        }

    }

    /**
     * Shows a progress dialog on the UI thread, runs the request on a worker thread, then
     * dismisses the dialog.
     */
    class StatementTask extends AsyncTask<String, Void, Void> {

        /**
         * Runs on the UI thread before the worker starts; any failure while styling the dialog is
         * swallowed, so the dialog may appear with default fonts.
         */
        protected void onPreExecute(){

            try{

                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle(appContext.getString(R.string.message17));
                progressDialog.setMessage(appContext.getString(R.string.message18));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();

                int titleId = appContext.getResources().getIdentifier("alertTitle", "id", "android");
                TextView dialogTitle = (TextView)progressDialog.findViewById(titleId);
                dialogTitle.setTypeface(app.settings.AppSettings.appTypeface);
                ((TextView)progressDialog.findViewById(android.R.id.message)).setTypeface(app.settings.AppSettings.appTypeface);

            }catch (Exception ex){

                // Do nothing
            }

        }

        /**
         * Reads the form widgets from the worker thread; an exception is shown as a message and
         * the busy flag is reset.
         */
        protected Void doInBackground(String... params) {

            String message;

            try{

                // With no network, no request is made and a fixed message is shown instead.
                if(serviceHelper.isNetworkAvailable()) {

                    // An empty spinner gives "" as the account number rather than the text "null".
                    String acctNum = String.valueOf(accountSpinner.getSelectedItem() == null ? "" : accountSpinner.getSelectedItem());
                    String fromDateValue = "";
                    String uptoDateValue = "";
                    // Today's date is formatted and parsed back, so cal starts at midnight of
                    // today; if parsing fails, cal keeps the current time, which still formats to
                    // the same day.
                    String content = DateFormatter.currentDate("yyyyMMdd");
                    SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd");
                    Calendar cal = Calendar.getInstance();
                    try {

                        Date t = ft.parse(content);
                        cal.setTime(t);

                    } catch (Exception ignored) {
                    }
                    // Output format for both dates, for example 20240315.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

                    // Positions 0 to 3 step back 1, 2, 3 and 6 months from today; for example
                    // 20240331 minus one month gives 20240229, since Calendar clamps to the
                    // month's last day. Position 4, Custom, sends the two picked dates.
                    if (periodSpinner.getSelectedItemPosition() == 0) {

                        // upto is formatted before cal is moved back, so it stays today.
                        uptoDateValue = formatter.format(cal.getTime());
                        cal.add(Calendar.MONTH, -1);
                        fromDateValue = formatter.format(cal.getTime());

                    }
                    // Only one of these checks can match; a position above 4 leaves both dates
                    // empty.
                    if (periodSpinner.getSelectedItemPosition() == 1) {

                        uptoDateValue = formatter.format(cal.getTime());
                        cal.add(Calendar.MONTH, -2);
                        fromDateValue = formatter.format(cal.getTime());

                    }
                    if (periodSpinner.getSelectedItemPosition() == 2) {

                        uptoDateValue = formatter.format(cal.getTime());
                        cal.add(Calendar.MONTH, -3);
                        fromDateValue = formatter.format(cal.getTime());

                    }
                    if (periodSpinner.getSelectedItemPosition() == 3) {

                        uptoDateValue = formatter.format(cal.getTime());
                        cal.add(Calendar.MONTH, -6);
                        fromDateValue = formatter.format(cal.getTime());
                    }
                    if (periodSpinner.getSelectedItemPosition() == 4) {

                        // The picker writes dd-MM-yyyy; the parts joined in reverse give the
                        // yyyyMMdd form of the other periods.
                        String[] dateParts = fromDate.getText().toString().split("-");
                        // For example, "05-03-2024" splits into 05, 03 and 2024 and yields
                        // 20240305; an empty field yields an empty string, which is sent as is.
                        for (int idx = dateParts.length - 1; idx >= 0; idx--) {
                            fromDateValue = fromDateValue + dateParts[idx];
                        }
                        dateParts = uptoDate.getText().toString().split("-");
                        for (int idx = dateParts.length - 1; idx >= 0; idx--) {
                            uptoDateValue = uptoDateValue + dateParts[idx];
                        }
                    }

                    // Boxed Boolean passed to requestStatement; it is true only when the remarks
                    // box is ticked.
                    Boolean remarksValue = false;
                    if(includeRemarks.isChecked()){

                        remarksValue = true;

                    }
                    // Position 0 sends "PDF" and any other position sends "Excel";
                    // requestStatement receives these names, not the codes in formatCodes.
                    String stmtFormat = "PDF";
                    if(String.valueOf(formatSpinner.getSelectedItemPosition()).equalsIgnoreCase("0")){

                        stmtFormat = "PDF";
                    }else{

                        stmtFormat = "Excel";
                    }
                    // The field's text is sent as typed, even when empty.
                    String email = String.valueOf(emailField.getText());
                    // Sets the static ServiceHelper.requestStarted flag through the instance
                    // before the request; nothing in this class clears it.
                    if(!com.cyrefen.mobilebank.common.ServiceHelper.requestStarted){
                        serviceHelper.requestStarted = true;
                    }
                    // Runs on the worker thread; the result is kept in the static statementMessage
                    // so that the UI-thread runnable can read it.
                    statementMessage = serviceHelper.requestStatement(appContext, acctNum,fromDateValue,uptoDateValue,remarksValue,stmtFormat,email);

                    if(!statementMessage.equalsIgnoreCase("")){

                        // Dialogs must be created on the UI thread, so the message is posted
                        // through runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {

                                showMessage(statementMessage);
                            }
                        });

                    }

                }
                else{

                    message = "A/C Statement need internet connection to proceed.";
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            showMessage(message);
                        }
                    });
                }

            } catch (Exception ex){

                // Any exception from the steps above, including one raised while reading the
                // widgets, ends here, and its message is shown after the fixed prefix.
                final String failure = "A/C Statement request failed: " + ex.getMessage();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        showMessage(failure);
                    }
                });
            }
            finally {

                // Cleared on every path, so busy is already false by the time onPostExecute runs.
                busy = false;
            }
            return null;

        }

        /**
         * Runs on the UI thread after doInBackground returns and closes the progress dialog
         * whether or not the request succeeded.
         */
        protected void onPostExecute(Void result) {

            try{

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

            }catch (Exception ex){

                // Do nothing
            }

        }
    }

    /**
     * Resets the form after a message is acknowledged; the e-mail field keeps its value.
     */
    public void clearForm(){

        // Selecting position 0 on the period spinner, when it was on another entry, fires the
        // period listener, which hides the custom date row.
        accountSpinner.setSelection(0);
        periodSpinner.setSelection(0);
        formatSpinner.setSelection(0);
        includeRemarks.setChecked(false);
        // The date texts are cleared even when the period was already a preset one.
        fromDate.setText("");
        uptoDate.setText("");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try{

            // The whole setup sits in one try, so a failure at any step skips the rest, including
            // the listener wiring, and shows no message.
            super.onCreate(savedInstanceState);

            setContentView(R.layout.ac_statement);

            appContext = getApplicationContext();
            database = new com.cyrefen.mobilebank.database.DatabaseAccess(appContext);
            activity = this;

            // Only the custom header layout is shown.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bankcolor4)));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.header_layout);

            // The title view belongs to the custom header layout, so it is looked up only after
            // setCustomView.
            TextView title = (TextView)findViewById(R.id.actionBarTitleId);

            if(title != null){
                title.setTextColor(getResources().getColor(R.color.bankcolor5));
                title.setText("A/C STATEMENT");
            }

            accountSpinner = (Spinner) findViewById(R.id.AccNum);
            periodSpinner = (Spinner) findViewById(R.id.StmtFor);
            formatSpinner = (Spinner) findViewById(R.id.stmtType);
            fromDate = (TextView) findViewById(R.id.txtFromDate);
            uptoDate = (TextView) findViewById(R.id.txtUptoDate);
            includeRemarks = (CheckBox) findViewById(R.id.personRemark);
            submitButton = (Button) findViewById(R.id.btnSubmit);
            emailField = (EditText) findViewById(R.id.txtEmail);
            fromDateLabel = (TextView) findViewById(R.id.TextView03);
            uptoDateLabel = (TextView) findViewById(R.id.TextView04);
            fromDateButton = (ImageButton) findViewById(R.id.btnFromDate);
            uptoDateButton = (ImageButton) findViewById(R.id.btnUptoDate);
            fromDateLayout = (LinearLayout) findViewById(R.id.linear4);
            uptoDateLayout = (LinearLayout) findViewById(R.id.linear5);

            // Load account numbers
            List<String> acList = new ArrayList<>();
            // Each database load has its own try, so a failed account query still lets the e-mail
            // field be prefilled.
            try{

                database.openReadableDatabase();
                // Loads the logged-in user's accounts, ordered by account-type class descending
                // and then by number; the user id passes through sqlEscapeString before it is
                // joined into the SQL.
                accountRows = database.queryRows("SELECT USERACS_FULLACNUM " +
                        " FROM LCODEPB_USERACS, G_LCODEPB_ACTYPE" +
                        " WHERE  ACTYPE_CODE = USERACS_ACTYPE AND USERACS_USERID = " + DatabaseUtils.sqlEscapeString(String.valueOf(app.settings.AppSettings.loggedUserId)) +
                        " ORDER BY ACTYPE_CLASS DESC, USERACS_FULLACNUM ASC "
                );

                database.close();
                selectedRow.clear();

                // The spinner lists accounts in query order, and accountIndexMap maps each number
                // to its index as text, for example the second row to "1"; a repeated number keeps
                // the later index.
                for(int i=0; i<accountRows.size(); i++){

                    selectedRow = accountRows.get(i);
                    acList.add(selectedRow.getAsString("USERACS_FULLACNUM"));
                    accountIndexMap.put(selectedRow.getAsString("USERACS_FULLACNUM"),i+"");

                }

                ArrayAdapter<String> accountAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, acList);
                accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                accountSpinner.setAdapter(accountAdapter);

            }
            catch(Exception ignored){

            }

            try{

                database.openReadableDatabase();
                accountRows = database.queryRows("SELECT PARTYMAST_MAILID FROM LCODEPB_PARTYMASTER ");
                database.close();

                // Only the first row's mail id prefills the e-mail field; with no rows the field
                // stays empty.
                if(accountRows.size()>0){

                    emailField.setText(accountRows.get(0).getAsString("PARTYMAST_MAILID"));
                }



            }
            catch(Exception ignored){

            }

            // Populate format codes
            formatCodes.put("PDF", "P");
            formatCodes.put("Excel", "E");

            // Set initial focus on account spinner
            accountSpinner.requestFocus();

            // Add listener to user input period
            periodSpinner.setOnItemSelectedListener(
                    new Spinner.OnItemSelectedListener(){

                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                            // The choice rests on the item's trimmed text matching "Custom",
                            // ignoring case, while doInBackground picks the custom dates by
                            // position 4, so both checks must point at the same entry.
                            String item = String.valueOf(periodSpinner.getSelectedItem());
                            item = item.trim();

                            if (item.equalsIgnoreCase("Custom")){

                                // Shows both date rows and moves focus to the from date.
                                fromDateLayout.setVisibility(LinearLayout.VISIBLE);
                                uptoDateLayout.setVisibility(LinearLayout.VISIBLE);
                                fromDateLabel.setVisibility(TextView.VISIBLE);
                                uptoDateLabel.setVisibility(TextView.VISIBLE);
                                fromDate.setVisibility(TextView.VISIBLE);
                                uptoDate.setVisibility(TextView.VISIBLE);
                                fromDateButton.setVisibility(ImageButton.VISIBLE);
                                uptoDateButton.setVisibility(ImageButton.VISIBLE);

                                fromDate.requestFocus();
                            }
                            else{

                                // Any preset period hides the date rows and clears their text, so
                                // no earlier custom dates remain.
                                fromDateLayout.setVisibility(LinearLayout.GONE);
                                uptoDateLayout.setVisibility(LinearLayout.GONE);
                                fromDateLabel.setVisibility(TextView.GONE);
                                uptoDateLabel.setVisibility(TextView.GONE);
                                fromDate.setVisibility(TextView.GONE);
                                uptoDate.setVisibility(TextView.GONE);
                                fromDateButton.setVisibility(ImageButton.GONE);
                                uptoDateButton.setVisibility(ImageButton.GONE);

                                fromDate.setText("");
                                uptoDate.setText("");

                                includeRemarks.requestFocus();

                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {

                        }

                    }
            );

            // fromdate button click listener
            fromDateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Opens the picker on the day the screen was built; the picker writes its
                    // result into fromDate, and the cast requires that view to be an EditText in
                    // the layout.
                    Bundle bundle = new Bundle();
                    bundle.putInt("set_day", currentDay);
                    bundle.putInt("set_month", currentMonth);
                    bundle.putInt("set_year", currentYear);

                    DatePickerFragment dialog = new DatePickerFragment((EditText) fromDate);
                    dialog.setArguments(bundle);

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // Added without a container, as a dialog fragment under the tag "date_picker",
                    // the same tag all four listeners use.
                    transaction.add(dialog, "date_picker");
                    transaction.commit();

                }
            });

            // uptodate button listener
            uptoDateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Same as the from-date button, but the picked date goes into uptoDate.
                    Bundle bundle = new Bundle();
                    bundle.putInt("set_day", currentDay);
                    bundle.putInt("set_month", currentMonth);
                    bundle.putInt("set_year", currentYear);

                    DatePickerFragment dialog = new DatePickerFragment((EditText) uptoDate);
                    dialog.setArguments(bundle);

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(dialog, "date_picker");
                    transaction.commit();

                }
            });

            // date text click listener
            fromDate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Tapping the date text opens the same picker as the from-date button.
                    Bundle bundle = new Bundle();
                    bundle.putInt("set_day", currentDay);
                    bundle.putInt("set_month", currentMonth);
                    bundle.putInt("set_year", currentYear);

                    DatePickerFragment dialog = new DatePickerFragment((EditText) fromDate);
                    dialog.setArguments(bundle);

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(dialog, "date_picker");
                    transaction.commit();

                }
            });

            // uptodate text click listener
            uptoDate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Tapping the upto date text opens the same picker as its button.
                    Bundle bundle = new Bundle();
                    bundle.putInt("set_day", currentDay);
                    bundle.putInt("set_month", currentMonth);
                    bundle.putInt("set_year", currentYear);

                    DatePickerFragment dialog = new DatePickerFragment((EditText) uptoDate);
                    dialog.setArguments(bundle);

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(dialog, "date_picker");
                    transaction.commit();

                }
            });

            // submit button click listener
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Taps are ignored while a request is running.
                    if(!busy){

                        startBackgroundTask(view);
                    }

                }
            });

            // Hide virtual keyboard
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        catch(Exception ex){

            // Do nothing

        }


    }

    public void onRestart(){

        // Adds nothing to the default restart.
        super.onRestart();

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Check if user is logged in
        if((app.settings.AppSettings.loggedUserId == null || app.settings.AppSettings.loggedUserId.equalsIgnoreCase("")) &&
                (app.settings.AppSettings.sessionToken == null || app.settings.AppSettings.sessionToken.equalsIgnoreCase("")) &&
                (app.settings.AppSettings.deviceId == null || app.settings.AppSettings.deviceId.equalsIgnoreCase("")) &&
                (app.settings.AppSettings.encryptedMpin == null || app.settings.AppSettings.encryptedMpin.equalsIgnoreCase("")))
        {

            // Reached only when the user id, session token, device id and encrypted MPIN are all
            // null or empty; any one non-empty value keeps the screen open.
            finish();

        }

    }
}
