/*
 * Shows a feedback form with a subject spinner and a message field, and sends the text to the
 * server when the Send button is pressed. The button calls startBackgroundTask, which reaches
 * runBackgroundTask, the override of the base activity's hook. That method checks the message and
 * the network, then posts SUBJECT and MESSAGE through a ServerConnector under the FEEDBACK token.
 * A success clears the form and opens a dialog whose OK returns to MainActivity. SubjectAdapter
 * draws the three subjects in the language named by AppSettings.languageName, using a font asset
 * to match.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.jalnolin.ucombookhk.MainActivity;
import com.jalnolin.ucombookhk.R;
import com.cyrefen.mobilebank.common.AppRestartHelper;
import com.cyrefen.mobilebank.common.BaseSyncActivity;
import com.cyrefen.mobilebank.database.DatabaseAccess;
import app.settings.AppSettings;
import app.data.StringMap;
import app.net.ServerConnector;

import java.util.HashMap;
import java.util.List;

public class Feedback extends BaseSyncActivity {
	/**
	 * Replaced on every SubjectAdapter.getView call with the font for the current language, so it
	 * only ever holds the last typeface loaded.
	 */
	private Typeface fontTypeface;
	private Spinner subjectSpinnerView;
	/**
	 * The views set in onCreate, which runBackgroundTask and the click listeners reach.
	 */
	EditText messageField;
	/**
	 * Found by the same R.id.subjectSpinner id as subjectSpinnerView, so both fields point at one
	 * Spinner; runBackgroundTask and the Cancel button use this one.
	 */
	Spinner subjectSpinner;
	static ContentValues feedbackValues = new ContentValues();
	private static DatabaseAccess dbHelper;
	static List<String> subjectList;

    /**
     * Set to the application context in onCreate; showSentDialog and onBackPressed use it to build
     * Intents and read string resources.
     */
    public Context appContext;
    public Activity activity;
    HashMap<String, String> labelsPrimary = new HashMap<String, String>();
    HashMap<String, String> labelsSecondary = new HashMap<String, String>();
    HashMap<String, String> labelsTertiary = new HashMap<String, String>();

    /**
     * Builds a dialog that cannot be cancelled, so OK is the only way out; OK opens MainActivity
     * and finishes this screen. Any exception thrown while building or styling it is caught and
     * ignored.
     */
    public void showSentDialog(String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(Feedback.this);
            builder.setMessage(msg)
                    .setTitle(appContext.getString(R.string.message))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent(appContext, MainActivity.class);
                            startActivity(i);
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            // The lookups come after show(), once the dialog's layout exists; the title view has
            // no public R id, so it is found by its name in the android package.
            TextView title = (TextView) alert.findViewById(appContext.getResources().getIdentifier("alertTitle", "id", "android"));
            title.setTypeface(AppSettings.appTypeface);
            TextView messageText = (TextView) alert.findViewById(android.R.id.message);
            messageText.setTypeface(AppSettings.appTypeface);
        }
        catch (Exception e) {}
    }

	/**
	 * Every subject array keeps the same three entries in the same order, because getView indexes
	 * them with the same position and runBackgroundTask sends that position plus one as SUBJECT.
	 */
	private static final String[] subjectsEnglish = {
		"Suggestions",
		"Assistance",
		"Others"};

	private static final String[] subjectsHindi = {
		"सुझाव / परामर्श",
		"सहायता",
		"अन्य"};

	private static final String[] subjectsKannada = {
		"ಸಲಹೆ",
		"ನೆರವು",
		"ಇತರ"};

	private static final String[] subjectsTamil = {
		"கருத்து",
		"உதவி",
		"மற்ற"};

	private static final String[] subjectsTelugu = {
		"సలహాలు",
		"సహాయం",
		"\u0c07\u0c24\u0c30\u0c24\u0c4d\u0c30\u0c3e"};

	private static final String[] subjectsMarathi = {
		"सूचना",
		"मदत",
		"इतर"};

	private static final String[] subjectsMalayalam = {
		"\u0d28\u0d3f\u0d30\u0d4d\u0d26\u0d4d\u0d26\u0d47\u0d36\u0d02",
		"\u0d05\u0d38\u0d3f\u0d38\u0d4d\u0d31\u0d4d\u0d31\u0d7b\u0d38\u0d4d",
		"\u0d05\u0d24\u0d7c"};

	private static final String[] subjectsAssamese = {
		"পৰামৰ্শ",
		"\u09b8\u09b9\u09be\u09df",
		"অন্যান্য"};

	private static final String[] subjectsBengali = {
		"\u09aa\u09cd\u09b0\u09b8\u09cd\u09a4\u09be\u09ac\u09b8\u09ae\u09c2\u09b9",
		"\u09b8\u09b9\u09be\u09df\u09a4\u09be",
		"অন্যান্য"};

	private static final String[] subjectsGujarati = {
		"સૂચનો",
		"સહાયતા",
		"અન્ય"};

	private static final String[] subjectsOriya = {
		"\u0b2a\u0b30\u0b3e\u0b2e\u0b30\u0b4d\u0b36",
		"\u0b38\u0b39\u0b3e\u0b5f\u0b24\u0b3e",
		"\u0b05\u0b28\u0b4d\u0b5f"};

	private static final String[] subjectsPunjabi = {
		"ਸੁਝਾਅ",
		"ਮਦਦ",
		"ਹੋਰ"};

	/**
	 * Holds the label view for a recycled spinner row, so getView does not search the row again on
	 * each reuse.
	 */
	static class ViewHolder {
		TextView label;
	}

	/**
	 * Supplies the spinner rows; the item count comes from subjectsEnglish, so every language
	 * array has to be at least that long.
	 */
	private class SubjectAdapter extends BaseAdapter {

	 private LayoutInflater inflater;

	 public SubjectAdapter(Feedback feedback) {
		 inflater = LayoutInflater.from(feedback);
	 }

	 @Override
	 public int getCount() {
	  return subjectsEnglish.length;
	 }

	 @Override
	 public Object getItem(int position) {
	  // Returns the row index as the item, not the subject text; callers read the chosen subject
	  // as a position.
	  return position;
	 }

	 @Override
	 public long getItemId(int position) {
	  return position;
	 }

	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {

	  ViewHolder holder;
	  // A row is inflated from my_spinner_style only when there is no recycled view; otherwise the
	  // holder stored in its tag is used again.
	  if (convertView == null) {
		  convertView = inflater.inflate(R.layout.my_spinner_style, null);
		  holder = new ViewHolder();
		  holder.label = (TextView) convertView.findViewById(R.id.textView1);
		  convertView.setTag(holder);
	  } else {
	   holder = (ViewHolder) convertView.getTag();
	  }

	  // The language name is matched without regard to case. For example, "tamil" at position 1
	  // shows subjectsTamil[1] in fonts/Tamil.ttf, and a font asset is loaded on every call.
	  if (AppSettings.languageName.equalsIgnoreCase("Hindi")) {
		  fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/Devanagari.ttf");
		  holder.label.setTypeface(fontTypeface);
		  holder.label.setText("" + subjectsHindi[position]);
	  } else if (AppSettings.languageName.equalsIgnoreCase("Kannada")) {
		  fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/Kannada.ttf");
		  holder.label.setTypeface(fontTypeface);
		  holder.label.setText("" + subjectsKannada[position]);
	  } else if (AppSettings.languageName.equalsIgnoreCase("Tamil")) {
		  fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/Tamil.ttf");
		  holder.label.setTypeface(fontTypeface);
		  holder.label.setText("" + subjectsTamil[position]);
	  } else if (AppSettings.languageName.equalsIgnoreCase("Telugu")) {
		  fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/Telugu.ttf");
		  holder.label.setTypeface(fontTypeface);
		  holder.label.setText("" + subjectsTelugu[position]);
	  } else if (AppSettings.languageName.equalsIgnoreCase("Marathi")) {
		  fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/Marathi.ttf");
		  holder.label.setTypeface(fontTypeface);
		  holder.label.setText("" + subjectsMarathi[position]);
	  } else if (AppSettings.languageName.equalsIgnoreCase("Malayalam")) {
		  fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/Malayalam.ttf");
		  holder.label.setTypeface(fontTypeface);
		  holder.label.setText("" + subjectsMalayalam[position]);
	  } else if (AppSettings.languageName.equalsIgnoreCase("Assamese")) {
		  fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/Assamese.ttf");
		  holder.label.setTypeface(fontTypeface);
		  holder.label.setText("" + subjectsAssamese[position]);
	  } else if (AppSettings.languageName.equalsIgnoreCase("Bengali")) {
		  fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/Bengali.ttf");
		  holder.label.setTypeface(fontTypeface);
		  holder.label.setText("" + subjectsBengali[position]);
	  } else if (AppSettings.languageName.equalsIgnoreCase("Gujarati")) {
		  fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/Gujarati.ttf");
		  holder.label.setTypeface(fontTypeface);
		  holder.label.setText("" + subjectsGujarati[position]);
	  } else if (AppSettings.languageName.equalsIgnoreCase("Oriya")) {
		  fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/Oriya.ttf");
		  holder.label.setTypeface(fontTypeface);
		  holder.label.setText("" + subjectsOriya[position]);
	  } else if (AppSettings.languageName.equalsIgnoreCase("Punjabi")) {
		  fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/Punjabi.ttf");
		  holder.label.setTypeface(fontTypeface);
		  holder.label.setText("" + subjectsPunjabi[position]);
	  } else {
		  // Any language not listed above, including an empty name, falls back to the English
		  // subjects with the Sansation font.
		  fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/Sansation-Regular.ttf");
		  holder.label.setTypeface(fontTypeface);
		  holder.label.setText("" + subjectsEnglish[position]);
	  }
	  // The plain float overload of setTextSize takes scaled pixels, so rows follow the user's
	  // text size setting.
	  holder.label.setTextSize(16);
	  
	  return convertView;
	 }

	}

	/**
	 * Checks the message and the network, then sends the feedback. Each early exit shows a message
	 * dialog and returns without contacting the server. Changes to the form are posted with
	 * runOnUiThread so the views are touched on the main thread.
	 */
	@Override
	public void runBackgroundTask() {
		try {
			String message = messageField.getText().toString();

			//Message is Empty
			if (message.equals("")) {

				// Only an exactly empty string is stopped here; a message of spaces alone goes on
				// to be sent.
				showMessageDialog(9, activeContext.getString(R.string.message), activeContext.getString(R.string.message19));
				return;
			}

			//Internet Connectivity
			if (isNetworkConnected()) { //OnLine Feedback
				AppSettings.isLocationEnabled = true;
                StringMap params = new StringMap();
				ServerConnector connector = new ServerConnector();
				connector.setExecutorToken("FEEDBACK");
				// The spinner position is zero-based and the server is sent one-based numbers:
				// picking the third subject (position 2) sends "3".
				params.put("SUBJECT", String.valueOf(subjectSpinner.getSelectedItemPosition() + 1));
				params.put("MESSAGE", message);
				connector.send(params);
				// When the send fails, the server's error text is shown and the form is still
				// cleared, so the user has to enter the feedback again.
				if (connector.hasError()) { 
					showMessageDialog(9, "Error" , connector.getErrorMessage());
					activity.runOnUiThread(new Runnable() {
						@Override   
						public void run() {
							subjectSpinner.setSelection(0);   
							messageField.setText("");
						}
					});
					return;
				}
				else{
					// On success the form is reset before the sent dialog opens; that dialog's OK
					// then leaves for MainActivity.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							subjectSpinner.setSelection(0);
							messageField.setText("");
							showSentDialog(activeContext.getString(R.string.message21));
						}
					});
				}
			} else { // OffLine Feedback
				showMessageDialog(9, activeContext.getString(R.string.message), activeContext.getString(R.string.message20));
				return;
			}
		} catch (Exception ex) {
			// Any exception in the steps above, including a failure inside the connector, ends up
			// as this one generic dialog.
			showMessageDialog(9, "Error", "Device Access Error");
			return;
		}
	}

    /**
     * Back always opens MainActivity and then finishes this activity, so the feedback screen does
     * not stay on the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(appContext, MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		try {
            super.onCreate(savedInstanceState);
			// The layout has to be set before the findViewById calls below, or they return null.
			setContentView(R.layout.feedback);

            this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.bankcolor4)));
            this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            this.getSupportActionBar().setCustomView(R.layout.header_layout);
            TextView headerText = (TextView)findViewById(R.id.actionBarTitleId);
            if (headerText != null) {
                headerText.setTextColor(getResources().getColor(R.color.bankcolor5));
                headerText.setText("FEEDBACK");
            }

            // appContext has to be set before any dialog is shown, because showSentDialog and
            // onBackPressed read it.
            appContext = this.getApplicationContext();
            dbHelper = new DatabaseAccess(appContext);
            activity = this;
			subjectSpinnerView = (Spinner) findViewById(R.id.subjectSpinner);

			subjectSpinnerView.setAdapter(new SubjectAdapter(Feedback.this));

			// The adapter is attached through subjectSpinnerView before this second lookup; both
			// refer to the same view.
			subjectSpinner = (Spinner)findViewById(R.id.subjectSpinner);

			messageField = (EditText) findViewById(R.id.editSubject);

            TextView titleView1 = (TextView)findViewById(R.id.TextView01);
            TextView titleView2 = (TextView)findViewById(R.id.TextView02);
            // Points at the same view as messageField, looked up again here only to set its
            // typeface.
            TextView messageView = (TextView)findViewById(R.id.editSubject);
            Button sendButton = (Button)findViewById(R.id.btnSend);
            Button cancelButton = (Button)findViewById(R.id.btnCancel);
            titleView1.setTypeface(AppSettings.appTypeface);
            titleView2.setTypeface(AppSettings.appTypeface);
            messageView.setTypeface(AppSettings.appTypeface);
            sendButton.setTypeface(AppSettings.appTypeface);
            cancelButton.setTypeface(AppSettings.appTypeface);

			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startBackgroundTask(view);
				}
			});

			// Cancel only resets the form to the first subject and an empty message; it does not
			// leave the screen.
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					subjectSpinner.setSelection(0);
					messageField.setText("");
				}
			});
            
			// Keeps the soft keyboard hidden when the screen opens, even though it contains a text
			// field.
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.
					SOFT_INPUT_STATE_HIDDEN);
		} catch (Exception ex) {}
	}

    /**
     * Runs on every return to the screen, not only after the first creation.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AppRestartHelper.checkConfigAndRestart(Feedback.this);
    }

}
