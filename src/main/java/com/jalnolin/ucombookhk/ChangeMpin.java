/*
 * Lets a logged-in user replace their MPIN, checking it first against the stored encrypted value,
 * then with the server, then in the local database. The submit button starts the base class's
 * background task; runBackgroundTask validates the three fields in a fixed order, encrypts them
 * with one key and compares the old value with AppSettings.encryptedMpin. If the server accepts
 * the VALIDATE_MPIN request, updateMpin rewrites the local user row and a dialog sends the user
 * back to LoginMain with the task cleared. Every failure shows a message and empties the fields
 * through clearFields, which posts to the UI thread because the checks run off it.
 */
package com.jalnolin.ucombookhk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.data.StringMap;
import app.net.ServerConnector;
import app.settings.AppSettings;
import com.cyrefen.mobilebank.common.AppRestartHelper;
import com.cyrefen.mobilebank.common.BaseSyncActivity;
import com.cyrefen.mobilebank.database.DatabaseAccess;

public class ChangeMpin extends BaseSyncActivity {
    /**
     * The three inputs are bound in onCreate, read by runBackgroundTask and updateMpin, and
     * emptied by clearFields.
     */
    private EditText oldMpinField;
    private EditText newMpinField;
    private EditText confMpinField;
    Class<?> targetClass;
    public Context appContext;
    private DatabaseAccess database;
    ArrayList<ContentValues> rows;
    private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    DatabaseAccess dbHelper = null;
    /**
     * Set to this instance in onCreate; background code uses it as the Intent context and to post
     * work to the UI thread.
     */
    public Activity activity;
    /**
     * The dialog cannot be cancelled, and its only button opens LoginMain with new-task, clear-top
     * and clear-task flags plus a "finish" extra, then finishes this screen, so the back stack is
     * replaced. Any failure, including a missing title view, is swallowed.
     */
    public void showMessage( final String message ) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message)
                    .setTitle(BaseSyncActivity.activeContext.getString(R.string.message))
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(activity, LoginMain.class);
                                    intent.putExtra("finish",true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    ChangeMpin.this.finish();
                                }
                            });
            final AlertDialog alert = builder.create();
            alert.show();

            // The title view has no public id in android.R, so it is found by name in the platform
            // package; both views exist only after show(), hence the typeface is set afterwards.
            int titleId = BaseSyncActivity.activeContext.getResources().getIdentifier("alertTitle", "id", "android");
            TextView title = (TextView) alert.findViewById(titleId);
            TextView text = (TextView) alert.findViewById(android.R.id.message);

            title.setTypeface(AppSettings.appTypeface);
            text.setTypeface(AppSettings.appTypeface);
        } catch (Exception ignore) {}
    }
    public void clearFields(){
        try {
            // Callers run on the background task, and EditText may only be changed on the UI
            // thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        oldMpinField.setText("");
                        newMpinField.setText("");
                        confMpinField.setText("");
                        oldMpinField.requestFocus();
                    } catch (Exception ignore) {
                    }
                }
            });
        } catch (Exception ignore) {
        }
    }
    @Override
    public void runBackgroundTask() {
        try {

            // The first failing check wins: old "1234" with new "12" is rejected by the length
            // check before the confirm field is read.
            String oldMpin = oldMpinField.getText().toString();
            String newMpin = newMpinField.getText().toString();
            String confMpin = confMpinField.getText().toString();
            if (oldMpin.equals("")) {
                showMessageDialog(9, activeContext.getString(R.string.message), activeContext.getString(R.string.oldMpin));
                clearFields();
                return;
            } else if (newMpin.equals("")) {
                showMessageDialog(9, activeContext.getString(R.string.message), activeContext.getString(R.string.mpin));
                clearFields();
                return;
            } else if (newMpin.length() != 4) {
                showMessageDialog(9, activeContext.getString(R.string.message), activeContext.getString(R.string.mpin));
                clearFields();
                return;
            } else if (confMpin.equals("")) {
                showMessageDialog(9, activeContext.getString(R.string.message), activeContext.getString(R.string.enterconfMpin));
                clearFields();
                return;
            } else if (confMpin.length() != 4) {
                showMessageDialog(9, activeContext.getString(R.string.message), activeContext.getString(R.string.enterconfMpin));
                clearFields();
                return;
            } else if (oldMpin.equalsIgnoreCase(newMpin)) {
                showMessageDialog(9, activeContext.getString(R.string.message), activeContext.getString(R.string.message24));
                clearFields();
                return;
            }
            // All three values use the same key bytes, so the encrypted old value can be compared
            // as a string with AppSettings.encryptedMpin.
            byte[] keyBytes = AppSettings.keySeed.getBytes();
            String encNewMpin = encryptAes(newMpin, keyBytes);
            String encConfMpin = encryptAes(confMpin, keyBytes);
            String encOldMpin = encryptAes(oldMpin, keyBytes);
            // A wrong old MPIN is caught locally, so no request is sent.
            if (!(encOldMpin.equalsIgnoreCase(AppSettings.encryptedMpin))) {
                showMessageDialog(9, getResources().getString(R.string.message), getResources().getString(R.string.message30));
                clearFields();
                return;
            } else {

                // The confirm match is checked only after the old MPIN is verified; new "4321"
                // with confirm "4312" shows message2 here.
                if (newMpin.equalsIgnoreCase(confMpin)) {
                    if(isNetworkConnected()) {
                        AppSettings.isLocationEnabled = true;
                        StringMap request = new StringMap();
                        ServerConnector connector = new ServerConnector();
                        // The request carries "0" under SYSC_PM_REQ and the three encrypted
                        // values, sent under the VALIDATE_MPIN executor token.
                        connector.setExecutorToken("VALIDATE_MPIN");
                        request.put("SYSC_PM_REQ", "0");
                        request.put("OLD_MPIN", encOldMpin);
                        request.put("NEW_MPIN", encNewMpin);
                        request.put("CONF_MPIN", encConfMpin);
                        connector.send(request);
                        // On a server error the local database is left unchanged and the server's
                        // own message is shown.
                        if (connector.hasError()) {
                            showMessageDialog(9, "Error", connector.getErrorMessage());
                            clearFields();
                        } else {

                            // The local row changes only after the server accepted the request;
                            // the success dialog then leads back to login.
                            updateMpin();

                            // The activity field is used because this code runs off the UI
                            // thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showMessage(BaseSyncActivity.activeContext.getString(R.string.message3));

                                }
                            });
                        }
                    }else{
                        showMessageDialog(9, activeContext.getString(R.string.message), activeContext.getString(R.string.message1));
                        clearFields();
                        return;
                    }
                } else {
                    showMessageDialog(9, activeContext.getString(R.string.message), activeContext.getString(R.string.message2));
                    clearFields();
                    return;
                }

            }
        } catch (Exception exp) {
            // Any exception from validation, encryption or the request ends here with one generic
            // dialog.
            showMessageDialog(9, "Error", "Device Access Error");
            clearFields();
        }

    }
    /**
     * Re-reads the new field and encrypts it with the same key as runBackgroundTask, then updates
     * the user row that matches the logged-in user id, mobile number and IMEI in AppSettings. An
     * exception from the query is ignored, and the database is closed at the end.
     */
    public void updateMpin(){
        items.clear();
        String key = AppSettings.keySeed;
        byte[] keyBytes=key.getBytes();
        String mpin=newMpinField.getText().toString();
        mpin=encryptAes(mpin,keyBytes);
        this.database.openReadableDatabase();
        try {
            // Each value goes through sqlLiteral, so a quote inside a value cannot close the
            // literal.
            this.rows = this.database.queryRows("UPDATE LCODEPB_USERS SET USER_MOBILE_PIN="+sqlLiteral(mpin)+" WHERE USER_ID="+ sqlLiteral(AppSettings.loggedUserId)+" AND USER_MOBILE_NO="+sqlLiteral(AppSettings.userMobileNumber)+" AND USER_IMEI_NO="+sqlLiteral(AppSettings.userImeiNumber));
        }catch(Exception ignore){

        }
        this.rows.clear();

        this.database.close();
    }
    /**
     * String.valueOf turns null into the text "null"; sqlEscapeString wraps the result in single
     * quotes and doubles embedded ones, so O'Neil becomes 'O''Neil'.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
    @Override
    public void onBackPressed() {

        // Back always opens MainActivity and finishes this screen, whatever screen came before.
        Intent intent = new Intent(this.appContext, MainActivity.class);
        startActivity(intent);
        finish();
    }
    @SuppressLint("NewApi")
    @Override
    public void onCreate( Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            activity=ChangeMpin.this;
            targetClass = null;

            // The log folder is created if missing, and the storage directory and log file path
            // epassbk.log are derived from it.
            AppSettings.logFolderPath = AppSettings.logFolderName;
            File baseDir = new File(AppSettings.logFolderPath);
            if (!baseDir.exists()) {
                baseDir.mkdirs();
            }
            AppSettings.storageDirectory = AppSettings.logFolderPath;
            AppSettings.logFolderName = AppSettings.logFolderPath;
            AppSettings.reachLogFilePath = AppSettings.logFolderName + File.separator + "epassbk.log";

            this.setContentView(R.layout.change_mpin);

            // Replaces the default title with a custom header layout; the title text is styled
            // only if that layout provides the view.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bankcolor4)));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.header_layout);
            TextView view = (TextView) findViewById(R.id.actionBarTitleId);

            if (view != null) {
                view.setTextColor(getResources().getColor(R.color.bankcolor5));
                Typeface typeface = Typeface.createFromAsset(getAssets(), "OpenSans-ExtraBold.ttf");
                view.setTypeface(typeface);
                view.setText("CHANGE MPIN");
            }

            this.appContext = getApplicationContext();
            // Built on the application context, not on this activity.
            this.database = new DatabaseAccess(this.appContext);

            Button btnSubmit = (Button) this.findViewById(R.id.btnLogin);
            oldMpinField = (EditText) this.findViewById(R.id.oldMpin_edittext);
            newMpinField = (EditText) this.findViewById(R.id.newMpin_edittext);
            confMpinField = (EditText) this.findViewById(R.id.confMpin_edittext);
            oldMpinField.setTypeface(AppSettings.appTypeface);

            newMpinField.setTypeface(AppSettings.appTypeface);
            confMpinField.setTypeface(AppSettings.appTypeface);
            btnSubmit.setTypeface(AppSettings.appTypeface);
            // No field is checked here; the click is handed to BaseSyncActivity's
            // startBackgroundTask.
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     startBackgroundTask(v);
                 }

             });

            // The soft keyboard stays hidden when the screen opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception exp) {
            // Any setup failure, such as a missing view or action bar, shows a localized error
            // with code "001".
            showLocalizedDialog(9, "Error", "001", true);
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen goes through AppRestartHelper's config check, which may
        // restart the app.
        AppRestartHelper.checkConfigAndRestart(this);
    }
}
