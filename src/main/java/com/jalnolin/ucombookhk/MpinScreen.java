/*
 * Lets the user set a four-character mobile PIN using a new-PIN field and a confirm-PIN field. The
 * button starts the base class's task, and runBackgroundTask checks both fields, AES-encrypts them
 * with key bytes from AppSettings.keySeed and sends them to the server under the "VALIDATE_MPIN"
 * token. saveMpin writes the encrypted PIN into the local LCODEPB_USERS table only after the
 * server reports no error. The row is keyed by the user id, mobile number and IMEI number held in
 * AppSettings. A final non-cancelable dialog then opens LoginMain and closes this screen. onCreate
 * also sets the log folder paths in AppSettings and shifts the layout up while the soft keyboard
 * is open.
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
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.StringMap;
import app.net.ServerConnector;
import app.settings.AppSettings;
import com.cyrefen.mobilebank.common.BaseSyncActivity;
import com.cyrefen.mobilebank.database.DatabaseAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MpinScreen extends BaseSyncActivity {
    /**
     * Set to the current instance in onCreate. showMessage uses it as the Intent's context and
     * runBackgroundTask posts the final dialog through it, so both rely on onCreate having run.
     */
    public static Activity activity;
    /**
     * Created in onCreate from the application context; saveMpin opens it and closes it again on
     * every call.
     */
    private DatabaseAccess database;
    /**
     * Static, so every MpinScreen instance shares this one object; saveMpin clears it on each
     * call.
     */
    static ContentValues values = new ContentValues();
    ArrayList<ContentValues> queryResult;
    /**
     * Application context, assigned in onCreate just before the database is built. The string
     * lookups in runBackgroundTask, showMessage and onBackPressed go through it.
     */
    public Context context ;
    Class<?> targetClass;

    DatabaseAccess backupDatabase = null;
    private ArrayList<HashMap<String, String>> entries = new ArrayList<HashMap<String, String>>();
	
	  private TextView appTitleView;
      private EditText newMpinField,confMpinField;
      private LinearLayout mainLayout;
        private void initViews(){
        	
            }
        /**
         * Shows a non-cancelable dialog whose only button, Ok, opens LoginMain and finishes this
         * screen, so after a saved PIN the user leaves only through login. It builds a dialog, so
         * it must run on the UI thread; runBackgroundTask therefore posts it with runOnUiThread.
         */
        public void showMessage(String message) {
            try {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage(message)
                        .setTitle(context.getString(R.string.message)).setCancelable(false)
                        // clicking ok
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    	Intent myIntent = new Intent(MpinScreen.activity, LoginMain.class);
                                        startActivity(myIntent);
                                        finish();
									}
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // The title view is looked up by the framework's "alertTitle" id after show. If it
                // is not found, setTypeface throws and the catch ends the method, leaving the
                // already visible dialog in its default fonts.
                TextView titleText = (TextView) alertDialog.findViewById(activeContext.getResources()
                        .getIdentifier("alertTitle", "id", "android"));
                titleText.setTypeface(AppSettings.appTypeface);
                ((TextView) alertDialog.findViewById(android.R.id.message)).setTypeface(AppSettings.appTypeface);
            } catch (Exception e) {
            }
        }
        
        
        
        /**
         * Empties both PIN fields and puts the cursor back in the first one. The work is posted
         * with runOnUiThread because views may only be changed on the UI thread, and
         * runBackgroundTask calls this after each failed check.
         */
        public void clearInputs() {
            try {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                        	 newMpinField.setText("");
                        	 confMpinField.setText("");
                        	 newMpinField.requestFocus();
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
        /**
         * Runs the checks in a fixed order and stops at the first failure: empty new PIN, new PIN
         * not 4 characters, empty confirmation, confirmation not 4 characters, then a mismatch.
         * For example, "123" fails the length check with the mpin message, while "1234" and "1243"
         * pass all four checks and fail the match with message2. Each of these failures clears
         * both fields, but a missing network shows message6 and keeps the input.
         */
        @Override
        public void runBackgroundTask() {
            try {
                String newMpin =  newMpinField.getText().toString();
                String confMpin = confMpinField.getText().toString();
                if (newMpin.equals("")) {
                	showMessageDialog(9,context.getString(R.string.message),context.getString(R.string.mpin));
                	clearInputs();                  
                    return;
                }
                // Length counts characters, so this check by itself does not reject letters.
                if (!(newMpin.length() == 4)) {
                	showMessageDialog(9,context.getString(R.string.message),context.getString(R.string.mpin));
                	clearInputs();
                	return; 
                }
                if (confMpin.equals("")) {
                	showMessageDialog(9,context.getString(R.string.message),context.getString(R.string.enterconfMpin));
                	clearInputs();
                    return;
                }
                if (!(confMpin.length() == 4)) {
					
					showMessageDialog(9,context.getString(R.string.message),context.getString(R.string.enterconfMpin)); 
					clearInputs();
                    return;
                }
                 // Compares while ignoring case; for digits this is plain equality.
                 if (newMpin.equalsIgnoreCase(confMpin)) {
                	 if (isNetworkConnected()) {
                  	    // Both PINs are encrypted with the same key bytes, taken from keySeed with
                  	    // the platform default charset.
                  	    byte[] rawKey = AppSettings.keySeed.getBytes();
                  	    String encryptedNewMpin = encryptAes(newMpin, rawKey);	
                        String encryptedConfMpin= encryptAes(confMpin, rawKey);
                      	AppSettings.isLocationEnabled = true;
                      	final StringMap request = new StringMap();
				   		ServerConnector connector = new ServerConnector();
						  connector.setExecutorToken("VALIDATE_MPIN");
						  request.put("SYSC_PM_REQ", "0");
						  request.put("NEW_MPIN", encryptedNewMpin);
				          request.put("CONF_MPIN", encryptedConfMpin);
				          // If the server reports an error, its message is shown, the fields are
				          // cleared and the method returns before saveMpin. The local table
				          // therefore changes only after the server has accepted the PIN.
				          connector.send(request);
				          if (connector.hasError()) {
                        	  showMessageDialog(9,"Error", connector.getErrorMessage());
                        	  clearInputs();
	                          return;
        	              }
        	             // The success dialog is posted only after saveMpin returns; its Ok button
        	             // then leads to LoginMain.
        	             saveMpin();
        	             activity.runOnUiThread(new Runnable() {
                             public void run() {
                            	 showMessage(context.getString(R.string.message9));
                             }
                         });
                 } else {
                	 showMessageDialog(9,context.getString(R.string.message),context.getString(R.string.message6));
                }
                } else {
                	showMessageDialog(9,context.getString(R.string.message),context.getString(R.string.message2));
                	clearInputs();
                    return;
                }
            } catch (Exception e) { 
            	// Any exception thrown in the steps above, such as from encryptAes or the send,
            	// ends here with a generic dialog. Unlike the check failures, this path does not
            	// clear the fields.
            	showMessageDialog(9,"Error","Device Access Error");
            }
        }

        /**
         * Stores the encrypted PIN read again from newMpinField. If the table has a row of this
         * user, it updates it. Otherwise it inserts one row with the new-OTP flag set to '0'.
         */
        public void saveMpin() {

            entries.clear();
            // Built with the same encryptAes call and keySeed bytes that runBackgroundTask used
            // for the value sent to the server.
            String encryptedMpin = encryptAes(newMpinField.getText().toString(), AppSettings.keySeed.getBytes());         
      		database.openReadableDatabase();
      		// rowCount counts the rows of the logged-in user, the ones the UPDATE below changes.
      		queryResult = database.queryRows("SELECT * FROM LCODEPB_USERS");
            values.clear();
            // The three values are passed as selection arguments, so they are bound rather than
            // pasted into the SQL text. A count of 0 selects the INSERT branch and any positive
            // count selects the UPDATE.
            int rowCount = (int) DatabaseUtils.queryNumEntries(database.getDatabase(), "LCODEPB_USERS", "USER_ID=? AND USER_MOBILE_NO=? AND USER_IMEI_NO=?",
                    new String[] { AppSettings.loggedUserId, AppSettings.userMobileNumber, AppSettings.userImeiNumber });
            try{
            // update the stored user row if there is one, otherwise create it
            if(rowCount > 0){
                // Changes only rows matching all three of loggedUserId, userMobileNumber and
                // userImeiNumber. Rows of other users are left untouched.
                queryResult = database.queryRows("UPDATE LCODEPB_USERS SET USER_NEWOTP_FLG = '0',USER_MOBILE_PIN="
                		+ sqlQuote(encryptedMpin) + " WHERE USER_ID="+ sqlQuote(AppSettings.loggedUserId)
                		+ " AND USER_MOBILE_NO="+ sqlQuote(AppSettings.userMobileNumber)
                		+ " AND USER_IMEI_NO="+ sqlQuote(AppSettings.userImeiNumber));
            }else{
              // Writes the three identity values, empty quoted text for the registration time,
              // last access time and OTP columns, the encrypted PIN, and '0' for USER_NEWOTP_FLG.
              // sqlQuote escapes each non-constant value.
              queryResult = database.queryRows("INSERT INTO LCODEPB_USERS(USER_ID,USER_MOBILE_NO,USER_IMEI_NO,USER_REGISTN_TIME,USER_LAST_ACCESS_TIME,USER_OTP,USER_MOBILE_PIN,USER_NEWOTP_FLG)  VALUES("
    		  		+ sqlQuote(AppSettings.loggedUserId)
    		  		+ ","+ sqlQuote(AppSettings.userMobileNumber) + ","+ sqlQuote(AppSettings.userImeiNumber) + ",'" + "" + "','" + ""+ "','" + ""+ "'," + sqlQuote(encryptedMpin)+ ","+ "'0')");
            }
            } catch (Exception e) {}
            // Runs after the try, so the database is closed whether the UPDATE or INSERT succeeded
            // or threw.
            database.close();
        }

        /**
         * Turns a value into a quoted SQL literal: sqlEscapeString wraps it in single quotes and
         * doubles any quote inside, so a'b becomes 'a''b'. String.valueOf turns null into the text
         * null, which ends up as 'null'.
         */
        private static String sqlQuote(String value) {
            return DatabaseUtils.sqlEscapeString(String.valueOf(value));
        }
                    /**
                     * Replaces the default back action with a confirm dialog. The positive button
                     * (message16) finishes this screen and the negative one (message15) only
                     * dismisses the dialog. super.onBackPressed is never called, so pressing back
                     * alone does not leave the screen.
                     */
                    @Override
                    public void onBackPressed() {
                         try {
                             AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                             alertDialogBuilder.setMessage(context.getString(R.string.message7)).setTitle(context.getString(R.string.message)).setCancelable(false).setPositiveButton(activeContext.getString(R.string.message16),

                      new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id)
                       {
                    	   MpinScreen.this.finish();
                       }
                       });
                             alertDialogBuilder.setNegativeButton(activeContext.getString(R.string.message15), new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int id) {
                                     dialog.dismiss();
                                 }
                             });
                             AlertDialog alertDialog = alertDialogBuilder.create();
                             alertDialog.show();
                             TextView titleText = (TextView) alertDialog.findViewById(activeContext.getResources()
                                     .getIdentifier("alertTitle", "id", "android"));
                             titleText.setTypeface(AppSettings.appTypeface);
                             ((TextView) alertDialog.findViewById(android.R.id.message))
                                     .setTypeface(AppSettings.appTypeface);
                             // getButton is called after show, when the dialog's buttons exist.
                             // Any failure in these lookups is swallowed by the catch, and the
                             // dialog stays shown.
                             Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                             positiveButton.setTypeface(AppSettings.appTypeface);
                             Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                             negativeButton.setTypeface(AppSettings.appTypeface);
                         } catch (Exception ee) {
                         }
                         
                    }
                    /**
                     * Sets up the screen inside one try block. If any step throws, for example on
                     * a missing font asset, the remaining steps are skipped, so the button may get
                     * no listener; showLocalizedDialog then reports code 001.
                     */
                    @Override
                    @SuppressLint("NewApi") 
            		public void onCreate(Bundle savedInstanceState) {
                    	try{
                        super.onCreate(savedInstanceState);
                        // Must come before anything that reads the static activity field, such as
                        // the Intent in showMessage.
                        activity=this;
                        targetClass = null;
                        setContentView(R.layout.mpin_main);
                        getSupportActionBar().hide();
            			TextView appNameView = (TextView) findViewById(R.id.txtappName);
                    	appNameView.setText("Sample mPassbook Hong Kong");
                    	appNameView.setTextColor(getResources().getColor(R.color.bankcolor5));
            	    	// OpenSans is read from the assets root and Sansation from assets/fonts;
            	    	// createFromAsset throws if either file is missing.
            	    	Typeface typeface = Typeface
            		            .createFromAsset(getAssets(),
            		            		"OpenSans-ExtraBold.ttf");
            	    	appNameView.setTypeface(typeface);
            	    	
            	    	appTitleView = (TextView) findViewById(R.id.apptitle);
            	        Typeface typeface1 = Typeface.createFromAsset(
            	        		getAssets(),
            	        		"fonts/Sansation-Bold.ttf");
                       
            	        appTitleView.setTypeface(typeface1);
            	      
                     initViews();
                     
                     // The folder path is copied into logFolderPath, created if absent,
                     // then written back to storageDirectory and logFolderName. The log file
                     // becomes that folder plus "/epassbk.log".
                     AppSettings.logFolderPath = AppSettings.logFolderName;
         			// mkdirs also creates any missing parent folders.
         			File logFolder = new File (AppSettings.logFolderPath);
         			if (!logFolder.exists())
         				logFolder.mkdirs();
         			
         			AppSettings.storageDirectory = AppSettings.logFolderPath;
         			AppSettings.logFolderName = AppSettings.logFolderPath;
         	        AppSettings.reachLogFilePath = AppSettings.logFolderName + File.separator +  "epassbk.log";           	         
         			// context and database are set only here, so runBackgroundTask and saveMpin
         			// depend on onCreate having reached this point.
         			context = getApplicationContext();
         			database = new DatabaseAccess(context);
                    Button btnMpin = (Button) findViewById(R.id.btnLogin);
                    
                    newMpinField = (EditText) findViewById(R.id.newMpin_edittext);
                    confMpinField = (EditText) findViewById(R.id.confMpin_edittext);
                    newMpinField.setTypeface(AppSettings.appTypeface);
                    confMpinField.setTypeface(AppSettings.appTypeface);
                    btnMpin.setTypeface(AppSettings.appTypeface);
					
                   
                    btnMpin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {                         
                            // Hands off to the base class's startBackgroundTask; the checks and
                            // the server call live in runBackgroundTask.
                            startBackgroundTask(v);
                        }
                    });
                    
                    mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

            		final View rootView = findViewById(R.id.activityRoot);
            		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
            				new ViewTreeObserver.OnGlobalLayoutListener() {

            					@Override
            					public void onGlobalLayout() {
            						Rect r = new Rect();
            						// r will be populated with the coordinates of
            						// the area of the view that is still visible.
            						rootView.getWindowVisibleDisplayFrame(r);

            						// heightDiff is the part of the root view below the visible
            						// frame. With a root height of 2000 and a visible bottom of
            						// 1200 it is 800, which is above the 300 threshold (15% of
            						// 2000), so the layout is shifted. With the keyboard closed
            						// the bottom is 2000, the difference is 0, and the margin is
            						// reset.
            						int heightDiff = rootView.getRootView()
            								.getHeight()
            								- r.bottom;
            						if (heightDiff > 0.15 * rootView.getRootView()
            								.getHeight()) { // if more than 15% of
            										// the screen, it is
            										// probably a keyboard

            							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            									LinearLayout.LayoutParams.MATCH_PARENT,
            									LinearLayout.LayoutParams.MATCH_PARENT);
            							// setMargins takes pixels, so the -100 shift is not scaled
            							// for screen density.
            							params.setMargins(0, -100, 0, 0);
            							// Setting equal params again asks for another layout, and so for this listener again,
            							// on every frame; only a change of the margin is set.
            							if (((LinearLayout.LayoutParams) mainLayout.getLayoutParams()).topMargin != params.topMargin)
            								mainLayout.setLayoutParams(params);

            						} else {
            							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            									LinearLayout.LayoutParams.MATCH_PARENT,
            									LinearLayout.LayoutParams.MATCH_PARENT);
            							params.setMargins(0, 0, 0, 0);
            							if (((LinearLayout.LayoutParams) mainLayout.getLayoutParams()).topMargin != params.topMargin)
            								mainLayout.setLayoutParams(params);
            						}
            					}
            				});
					
                    // Keeps the soft keyboard hidden when the screen first opens.
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                	} catch (Exception e) {
                		showLocalizedDialog(9, "Error", "001", true);
                 	   }	
            			
            	}   
            }
