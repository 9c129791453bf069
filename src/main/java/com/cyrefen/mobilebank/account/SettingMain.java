/*
 * Builds and runs the settings screen, where the user picks a default account, display order,
 * transactions per page, balance and help flags, a language and a keep period for old data.
 * onCreate binds the controls, fills lookup maps and calls loadSettings, which turns the stored
 * settings row back into spinner positions through those maps. The Save handler writes one row
 * built from the current positions, refreshes the AppSettings globals, purges old transactions,
 * switches the locale and font, and restarts MainActivity. The keep-period spinner asks for
 * confirmation through confirmDelete. The two adapters draw the language list and the order list
 * in a font matched to each script.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jalnolin.ucombookhk.MainActivity;
import com.jalnolin.ucombookhk.R;
import com.cyrefen.mobilebank.common.AppRestartHelper;
import com.cyrefen.mobilebank.database.DatabaseAccess;
import app.settings.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SettingMain extends AppCompatActivity 
{
      /**
       * Set to this in onCreate so that the anonymous listeners and the dialog builder can reach
       * the activity.
       */
      public Activity activity;
      
      /*Variable declarations*/
      HashMap<String,String> accountIndexMap = new HashMap<String,String>();
  	  /**
  	   * Maps the stored transactions-per-page text to a spinner position, for example "10" to "9".
  	   * loadSettings parses the result.
  	   */
  	  HashMap<String,String> tranCountIndexMap = new HashMap<String,String>();
  	  /**
  	   * Maps a language name to its spinner position. It is the inverse of languageNameMap, and
  	   * the positions must stay in step with languageNames, the adapter fonts and the locale
  	   * branches in the Save handler.
  	   */
  	  HashMap<String,String> languageIndexMap = new HashMap<String,String>();
  	  /**
  	   * Maps a spinner position, as a string, to the language name that is stored in
  	   * SETTING_LANGUAGE and in AppSettings.languageName.
  	   */
  	  HashMap<String,String> languageNameMap = new HashMap<String,String>();
  	  /**
  	   * Maps a stored display order of "1" or "2" to spinner position "0" or "1". It reverses the
  	   * position + 1 that the Save handler writes.
  	   */
  	  HashMap<String,String> dispOrderIndexMap = new HashMap<String,String>();
  	  /**
  	   * The application context, used to build the database helper, to start MainActivity and to
  	   * apply the new locale configuration.
  	   */
  	  public Context appContext;
  	  
  	  private Spinner chooseLangSpinner;
  	  /**
  	   * A scratch field that each adapter's getView overwrites before applying it to the row it is
  	   * drawing.
  	   */
  	  private Typeface currentTypeface;
  	  private Spinner displayOrderSpinnerLocal;
  	  private Spinner deleteSpinner;
  	  
  	  Spinner accountSpinner;
  	  static List<String> accountNames;
  	  Spinner displayOrderSpinner;
  	  Spinner tranPerPageSpinner;
  	  CheckBox showBalanceCheck;
  	  Spinner languageSpinner;
  	  CheckBox helpCheckBox;
  	  
  	  /*Database access*/
  	  private static DatabaseAccess databaseAccess;
  	  /**
  	   * Holds the rows of the most recent query. onCreate reuses it for the account list, and
  	   * loadSettings reuses it for the settings row.
  	   */
  	  static ArrayList<ContentValues> settingRows;
  	  static ContentValues currentSettings = new ContentValues();
  	  
  	  /*Language constants*/
  	  private static final String [] languageNames = {"English",
  	  						  					"\u0939\u093F\u0928\u094D\u0926\u0940",
  	  						  					"\u0C95\u0CA8\u0CCD\u0CA8\u0CA1",
  	  						  					"\u0BA4\u0BAE\u0BBf\u0BB4\u0BCd",
  	  						  					"\u0C24\u0C46\u0C32\u0C41\u0C17\u0C41",
  	  						  					"\u092E\u0930\u093E\u0920\u0940",
  	  						  					"\u0D2E\u0D32\u0D2F\u0D3E\u0D33\u0D02",
  	  						  					"\u0985\u09B8\u09AE\u09C0\u09AF\u09BC\u09BE",
  	  						  					"\u09AC\u09BE\u0982\u09B2\u09BE",
  	  						  					"\u0A97\u0AC1\u0A9C\u0AB0\u0ABE\u0AA4\u0AC0",
  	  						  					"\u0B13\u0B21\u0B3C\u0B3F\u0B06",
  	  						  					"\u0A2A\u0A70\u0A1C\u0A3E\u0A2C\u0A40"};
  	  
  	/*Display order*/
   	private static final String [] orderNames = {"1 - Ascending",
   											"2 - Descending"};
   	
   	/**
   	 * Each language array below holds the two display-order labels for one script, in the same
   	 * order as orderNames. DisplayOrderAdapter chooses among them by AppSettings.languageName and
   	 * indexes the array by position, so each array must keep exactly two entries.
   	 */
   	private static final String [] hindiOrderNames = {"1 -  \u092C\u095D\u0924\u0947 \u0915\u094D\u0930\u092E \u092E\u0947\u0902 ",
												"2 - \u0918\u091F\u0924\u0947 \u0915\u094D\u0930\u092E \u092E\u0947\u0902"	};
												
   	private static final String [] kannadaOrderNames = {"1 - \u0C86\u0CB0\u0CC6\u0CC2\u0CD5\u0CB9\u0CA3",
   														"2 - \u0C85\u0CB5\u0CB0\u0CC6\u0CC2\u0CD5\u0CB9\u0CA3"};
   	
   	private static final String [] tamilOrderNames = {"1 - \u0b8f\u0bb1\u0bc1\u0bb5\u0bb0\u0bbf\u0b9a\u0bc8\u0baf\u0bbf\u0bb2\u0bcd",
   													  "2 - \u0b87\u0bb1\u0b99\u0bcd\u0b95\u0bc1"};
   	
   	private static final String [] teluguOrderNames = {"1 - \u0C06\u0C30\u0C4B\u0C39\u0C23",
   													  "2 - \u0C05\u0C35\u0C30\u0C4B\u0C39\u0C23"};
   	
   	private static final String [] marathiOrderNames = {"1 - \u091A\u0922\u0924\u094D\u092F\u093E",
  													  "2 - \u0909\u0924\u0930\u0924\u094D\u092F\u093E"};
   	
   	private static final String [] malayalamOrderNames = {"1 - \u0d06\u0d30\u0d4b\u0d39\u0d23\u0d02",
			  													"2 - \u0d05\u0d35\u0d30\u0d4b\u0d39\u0d23\u0d02"};
   	
   	private static final String [] assameseOrderNames = {"1 - \u09AC\u09BE\u09DD\u09BF \u0985\u09B9\u09BE \u0995\u09CD\u09F0\u09AE\u09A4",
			  													"2 -  \u0995\u09CD\u09F0\u09AE\u09B9\u09CD\u09F0\u09B8\u09CD\u09AC\u09AE\u09BE\u09A8"};
   	
   	private static final String [] bengaliOrderNames = {"1 - \u09AC\u09B0\u09CD\u09A7\u09BF\u09A4 \u0995\u09CD\u09B0\u09AE\u09BE\u09A8\u09C1\u09B8\u09BE\u09B0\u09C7",
			  													"2 - \u09B9\u09CD\u09B0\u09BE\u09B8\u09AA\u09CD\u09B0\u09BE\u09AA\u09CD\u09A4 \u0995\u09CD\u09B0\u09AE\u09BE\u09A8\u09C1\u09B8\u09BE\u09B0\u09C7"};
   	
   	private static final String [] gujaratiOrderNames = {"1 -\u0A9A\u0AA2\u0AA4\u0ABE \u0A95\u0ACD\u0AB0\u0AAE\u0AAE\u0ABE\u0A82",
			  													"2 - \u0A89\u0AA4\u0AB0\u0AA4\u0ABE \u0A95\u0ACD\u0AB0\u0AAE\u0AAE\u0ABE\u0A82"};
   	
   	private static final String [] oriyaOrderNames = {"1 - \u0B2C\u0B22\u0B3F\u0B2C\u0B3E \u0B15\u0B4D\u0B30\u0B2E\u0B30\u0B47",
			  													"2 - \u0B15\u0B2E\u0B3F\u0B2C\u0B3E \u0B15\u0B4D\u0B30\u0B2E\u0B30\u0B47"};
   	
   	private static final String [] punjabiOrderNames = {"1 - \u0A35\u0A71\u0A27\u0A26\u0A47 \u0A15\u0A4D\u0A30\u0A2E \u0A35\u0A3F\u0A71\u0A1A ",
			  													"2 - \u0A18\u0A71\u0A1F\u0A26\u0A47 \u0A15\u0A4D\u0A30\u0A2E \u0A35\u0A3F\u0A71\u0A1A "};
  	  
  	  @Override
      protected void onCreate(Bundle savedInstanceState) 
      {
        // An exception anywhere in this block ends setup at that point. Controls already bound
        // keep their state, and any listeners after the failing line are not attached.
        try{
	    	super.onCreate(savedInstanceState);
	    	
	    	setContentView(R.layout.setting);
	    	appContext = getApplicationContext();
	    	
	    	/*Database instance*/
	    	databaseAccess = new DatabaseAccess(appContext);
	    	activity = this;
	    	
	    	/*Control initializations*/
	    	chooseLangSpinner = (Spinner) findViewById(R.id.chooseLang);
	    	// This field and displayOrderSpinner, bound later, look up the same view id. They
	    	// therefore refer to one spinner, and a selection made through either one changes
	    	// both.
	    	displayOrderSpinnerLocal = (Spinner) findViewById(R.id.displayOrderSpinner);
	    	deleteSpinner = (Spinner) findViewById(R.id.cbodelete);
	    	
	    	/*Custom Spinner*/
	    	LanguageAdapter languageAdapter = new LanguageAdapter(this);
	    	// The spinner's selected item is the Integer position returned by
	    	// LanguageAdapter.getItem, not a name. This is why the Save handler works from
	    	// getSelectedItemPosition together with languageNameMap.
	    	chooseLangSpinner.setAdapter(languageAdapter);
	    	
	    	/*Custom Spinner*/
	    	DisplayOrderAdapter orderAdapter = new DisplayOrderAdapter(this);
	    	displayOrderSpinnerLocal.setAdapter(orderAdapter);
	    	
	    	/*Action bar*/
	    	getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bankcolor4)));
	    	getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    	getSupportActionBar().setCustomView(R.layout.header_layout);
	    	TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitleId);
	    	if (actionBarTitle != null)
	    	{	
	    		actionBarTitle.setTextColor(getResources().getColor(R.color.bankcolor5));
	    		actionBarTitle.setText("SETTINGS");	
	    	}
	    	
	    	/*Labels and buttons*/
	    	TextView label1 = (TextView) findViewById(R.id.TextView03);
	    	TextView label2 = (TextView) findViewById(R.id.txt01);
	    	TextView label3 = (TextView) findViewById(R.id.TextView08);
	    	TextView label4 = (TextView) findViewById(R.id.TextView09);
	    	TextView label5 = (TextView) findViewById(R.id.textchooseLang);
	    	TextView label6 = (TextView) findViewById(R.id.textDelete);
	    	Button btnSave = (Button) findViewById(R.id.btnSave);
	    	Button btnReset = (Button) findViewById(R.id.btnReset);
	    	
	    	
	    	label1.setTypeface(AppSettings.appTypeface);
	    	label2.setTypeface(AppSettings.appTypeface);
	    	label3.setTypeface(AppSettings.appTypeface);
	    	label4.setTypeface(AppSettings.appTypeface);
	    	label5.setTypeface(AppSettings.appTypeface);
	    	label6.setTypeface(AppSettings.appTypeface);
	    	btnSave.setTypeface(AppSettings.appTypeface);
	    	btnReset.setTypeface(AppSettings.appTypeface);
	    	
	    	/*Setting container initializations*/
	    	accountSpinner = (Spinner) findViewById(R.id.accountSpinner);
	    	displayOrderSpinner =(Spinner) findViewById(R.id.displayOrderSpinner);
	    	tranPerPageSpinner = (Spinner) findViewById(R.id.tranPerPageSpinner);
			showBalanceCheck = (CheckBox)findViewById(R.id.checkBox1);
			// This is the same view as chooseLangSpinner, because both fields look up
			// R.id.chooseLang.
			languageSpinner =(Spinner)findViewById(R.id.chooseLang);
			helpCheckBox = (CheckBox)findViewById(R.id.checkBoxHelpReq);
			
	    	/*Account numbers*/
	    	List<String> accountList = new ArrayList<String>();
		  	// The account query has its own try, so a failure here leaves the account spinner
		  	// without an adapter while the maps and loadSettings still run.
		  	try{
		  		databaseAccess.openReadableDatabase();
		  		
			  	// Rows come sorted by account type, then by number. Each row's index in this order
			  	// becomes its spinner position.
			  	settingRows = databaseAccess.queryRows("SELECT USERACS_FULLACNUM FROM LCODEPB_USERACS ORDER BY USERACS_ACTYPE,USERACS_FULLACNUM");
			  	databaseAccess.close();
			  	
			  	currentSettings.clear();
			  	for (int i = 0; i < settingRows.size(); i++)
			  	{
				  	currentSettings = settingRows.get(i);
				  	accountList.add(currentSettings.getAsString("USERACS_FULLACNUM"));
				  	// Records each account number against its position as a string. loadSettings
				  	// parses the position back with Integer.parseInt.
				  	accountIndexMap.put(currentSettings.getAsString("USERACS_FULLACNUM"), i + "");
			  	}
			  	ArrayAdapter<String> accountAdapter = new ArrayAdapter<String>(activity,
						android.R.layout.simple_spinner_item, accountList);
			  	accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			  	accountSpinner.setAdapter(accountAdapter);
		  	}
		  	catch (Exception e){}
		  	
		  	/*Transaction count*/
			tranCountIndexMap.put("1", "0");
			tranCountIndexMap.put("2", "1");
			tranCountIndexMap.put("3", "2");
			tranCountIndexMap.put("4", "3");
			tranCountIndexMap.put("5", "4");
			tranCountIndexMap.put("6", "5");
			tranCountIndexMap.put("7", "6");
			tranCountIndexMap.put("8", "7");
			tranCountIndexMap.put("9", "8");
			tranCountIndexMap.put("10", "9");
			tranCountIndexMap.put("11", "10");
			tranCountIndexMap.put("12", "11");
			tranCountIndexMap.put("13", "12");
			tranCountIndexMap.put("14", "13");
			tranCountIndexMap.put("15", "14");
			tranCountIndexMap.put("16", "15");
			tranCountIndexMap.put("17", "16");
			tranCountIndexMap.put("18", "17");
			tranCountIndexMap.put("19", "18");
			tranCountIndexMap.put("20", "19");
			tranCountIndexMap.put("21", "20");
			tranCountIndexMap.put("22", "21");
			tranCountIndexMap.put("23", "22");
			tranCountIndexMap.put("24", "23");
			tranCountIndexMap.put("25", "24");
			
			/*Language*/
			languageIndexMap.put("English", "0");
			languageIndexMap.put("Hindi", "1");
			languageIndexMap.put("Kannada", "2");
			languageIndexMap.put("Tamil", "3");
			languageIndexMap.put("Telugu", "4");
			languageIndexMap.put("Marathi", "5");
			languageIndexMap.put("Malayalam", "6");
			languageIndexMap.put("Assamese", "7");
			languageIndexMap.put("Bengali", "8");
			languageIndexMap.put("Gujarati", "9");
			languageIndexMap.put("Oriya", "10");
			languageIndexMap.put("Punjabi", "11");
			
			/*Disp order*/
			dispOrderIndexMap.put("1", "0");
			dispOrderIndexMap.put("2", "1");
			
			/*Language name map*/
			languageNameMap.put("0", "English");
			languageNameMap.put("1", "Hindi");
			languageNameMap.put("2", "Kannada");
			languageNameMap.put("3", "Tamil");
			languageNameMap.put("4", "Telugu");
			languageNameMap.put("5", "Marathi");
			languageNameMap.put("6", "Malayalam");
			languageNameMap.put("7", "Assamese");
			languageNameMap.put("8", "Bengali");
			languageNameMap.put("9", "Gujarati");
			languageNameMap.put("10", "Oriya");
			languageNameMap.put("11", "Punjabi");
	    	// loadSettings must run after every lookup map is filled and the adapters are set,
	    	// because it finds positions through the maps and selects them on those spinners.
	    	loadSettings();
	    	// Captured after loadSettings, and made final so the listener can use it. Android may
	    	// report the initial selection to the listener, and this value lets the listener tell
	    	// the restored position apart from a new choice.
	    	final int restoredKeep = deleteSpinner.getSelectedItemPosition();
	    	
	    	deleteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) 
				{
					// Position 0 of the delete spinner means nothing is chosen, so no confirmation
					// is shown for it, nor for the keep position that loadSettings restored.
					if (deleteSpinner.getSelectedItemPosition() != 0 && deleteSpinner.getSelectedItemPosition() != restoredKeep)
					{
						activity.runOnUiThread(new Runnable() {
				            @Override
				            public void run() {
				            	// The text of the chosen entry is passed along and becomes part of
				            	// the confirmation message.
				            	confirmDelete(deleteSpinner.getSelectedItem().toString());
				            	
				            }
						});
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				} 
	    	});  	
	    	
	    	/*Save button*/
	    	btnSave.setOnClickListener(new View.OnClickListener() 
		    {
		            @Override
		            public void onClick(View arg0) 
		            {
		            		// Existing settings rows are deleted before one new row is inserted.
		            		// loadSettings only ever reads the first row returned.
		            		databaseAccess.openWritableDatabase();
			                databaseAccess.deleteRows("LCODEPB_SETTINGS", "");
			                
			                ContentValues values = new ContentValues();
			                // The target table name is carried in the same ContentValues, under
			                // the TNAME key.
			                values.put("TNAME","LCODEPB_SETTINGS");
			                values.put("SETTING_USER_ID", AppSettings.loggedUserId);
			                // If the account list failed to load, getSelectedItem returns null,
			                // and String.valueOf stores the text "null". That text then matches no
			                // key in accountIndexMap when the settings are loaded.
			                values.put("SETTING_DEF_ACNUM", String.valueOf(accountSpinner.getSelectedItem()).trim());
			                values.put("SETTING_DISP_BAL",(showBalanceCheck.isChecked() ? "1" : "0"));
			                // Stores 1 for position 0 or 2 for position 1. For example, the second
			                // entry saves 2, and dispOrderIndexMap turns 2 back into position 1.
			                values.put("SETTING_DISP_ORDER", displayOrderSpinnerLocal.getSelectedItemPosition() + 1);
			                // Stores the entry's text as shown. Only the texts "1" to "25" can be
			                // restored through tranCountIndexMap.
			                values.put("SETTING_TRANVIEW_COUNT", String.valueOf(tranPerPageSpinner.getSelectedItem()).trim());
			                // Stores the language name, not the position. For example, position 3
			                // saves "Tamil", and languageIndexMap turns it back into position 3.
			                values.put("SETTING_LANGUAGE",languageNameMap.get(String.valueOf(languageSpinner.getSelectedItemPosition())));
			                values.put("SETTING_HELP",(helpCheckBox.isChecked() ? "1" : "0"));
			                // This stores the raw spinner position, which purgeOldTransactions
			                // reads (2 is 3 months, 3 is 6 months) and loadSettings selects again.
			                values.put("SETTING_KEEP",deleteSpinner.getSelectedItemPosition() + "");
			                
			                databaseAccess.insertRow(values);
			                databaseAccess.close();
			                
			                /*Refresh the global constants*/
			                AppSettings.initSettings(databaseAccess);
			                
			                /*Purge old data*/
			        		AppSettings.purgeOldTransactions(databaseAccess);
			        		
			        		/*Assign global app language*/
			        		AppSettings.languageName = languageNameMap.get(String.valueOf(languageSpinner.getSelectedItemPosition()));
			        		  
			        		/*Assign global settings flag*/
			        		AppSettings.showHelp = (helpCheckBox.isChecked() ? "1" : "0");
			        		
							/*Locale specific strings*/
							String language = "";
							String country = "";
							// Positions 1 to 11 each pick a language code with country IN and a
							// matching font. Position 0, or any position not listed, falls back to
							// English (US) and Sansation-Regular.
							if (languageSpinner.getSelectedItemPosition() == 1)
							{
								language = "hi";
								country = "IN";
								AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Devanagari.ttf");
							}
							else if (languageSpinner.getSelectedItemPosition() == 2)
							{
								language = "kn";
								country = "IN";
								AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Kannada.ttf");
							}
							else if (languageSpinner.getSelectedItemPosition() == 3)
							{
								language = "ta";
								country = "IN";
								AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Tamil.ttf");
							}
							else if (languageSpinner.getSelectedItemPosition() == 4)
							{
								language = "te";
								country = "IN";
								AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Telugu.ttf");
							}
							else if (languageSpinner.getSelectedItemPosition() == 5)
							{
								language = "mr";
								country = "IN";
								AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Marathi.ttf");
							}
							else if (languageSpinner.getSelectedItemPosition() == 6)
							{
								language = "ml";
								country = "IN";
								AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Malayalam.ttf");
							}
							else if (languageSpinner.getSelectedItemPosition() == 7)
							{
								language = "as";
								country = "IN";
								AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Assamese.ttf");
							}
							else if (languageSpinner.getSelectedItemPosition() == 8)
							{
								language = "bn";
								country = "IN";
								AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Bengali.ttf");
							}
							else if (languageSpinner.getSelectedItemPosition() == 9)
							{
								language = "gu";
								country = "IN";
								AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Gujarati.ttf");
							}
							else if (languageSpinner.getSelectedItemPosition() == 10)
							{
								language = "or";
								country = "IN";
								AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Oriya.ttf");
							}
							else if (languageSpinner.getSelectedItemPosition() == 11)
							{
								language = "pa";
								country = "IN";
								AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Punjabi.ttf");
							}
							else
							{
								language = "en";
								country = "US";
								AppSettings.appTypeface = Typeface.createFromAsset(getAssets(), "fonts/Sansation-Regular.ttf");
							}
							
							// A new Configuration that carries only the chosen locale is applied
							// to the application resources. This is done before MainActivity
							// starts, so that it loads its strings under the new locale.
							Locale locale = new Locale(language, country);
							Locale.setDefault(locale);
							Configuration config = new Configuration();
							config.locale = locale;
							appContext.getApplicationContext().getResources().updateConfiguration(config, null);
							Intent startIntent = new Intent(appContext,
									MainActivity.class);
							startActivity(startIntent);
												    
							// This screen is closed so that back navigation from MainActivity does
							// not return to stale settings.
							finish();
							
		            		Toast.makeText(activity, 
									"Record Saved", 1000).show();
			           
		            }
		    });
	    	
	    	/*Reset button*/
	    	btnReset.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View arg0) {
		            		// Reset only moves the controls. Nothing is written until Save is
		            		// pressed, and the keep-period spinner is left as it is. Position 5 of
		            		// the count spinner is the one that tranCountIndexMap pairs with the
		            		// text "6".
		            		accountSpinner.setSelection(0);
			                displayOrderSpinner.setSelection(1);
			                tranPerPageSpinner.setSelection(5);
			                showBalanceCheck.setChecked(true);
			                languageSpinner.setSelection(0);
			                helpCheckBox.setChecked(true);
		            }
		    });
      }
      catch (Exception e)
      {
      	
      }
      
  }
  
  @Override
  protected void onResume() 
  {
  	  // The restart helper is called on every resume, not only on first creation, so a
  	  // configuration change made while the screen was away is checked each time.
  	  super.onResume();
  	  
	  /*Check everytime when app resumes*/
	  AppRestartHelper.checkConfigAndRestart(this);
  }
  
  /**
   * Restores the controls from the first settings row. It relies on onCreate having filled the
   * index maps beforehand. If the table is empty, every control keeps its layout default.
   */
  public void loadSettings()
  {
	  	try
	  	{
	  		databaseAccess.openReadableDatabase();
	  		
	  		settingRows = databaseAccess.queryRows("SELECT * FROM LCODEPB_SETTINGS");
	  		databaseAccess.close();
		  	
		  	currentSettings.clear();
		  	// When there are no rows, nothing is selected, and the keep-period listener later
		  	// treats the default position as the restored one.
		  	if (settingRows.size() > 0)
		  	{
		  		currentSettings = settingRows.get(0);
		  		// Account, display order and transaction count are restored by looking the stored
		  		// text up in an index map and parsing the result. An account number no longer
		  		// listed leaves the account spinner at its default; the other controls are still
		  		// restored.
		  		if (accountIndexMap.containsKey(currentSettings.getAsString("SETTING_DEF_ACNUM").trim()))
		  			accountSpinner.setSelection(Integer.parseInt(accountIndexMap.get(currentSettings.getAsString("SETTING_DEF_ACNUM").trim())));
		  		// A stored order with no map entry gives null, Integer.parseInt(null) throws, and
		  		// the catch below skips every control restored after this point.
		  		displayOrderSpinner.setSelection(Integer.parseInt(dispOrderIndexMap.get(currentSettings.getAsString("SETTING_DISP_ORDER").trim())));
		  		displayOrderSpinnerLocal.setSelection(Integer.parseInt(dispOrderIndexMap.get(currentSettings.getAsString("SETTING_DISP_ORDER").trim())));
		  		tranPerPageSpinner.setSelection(Integer.parseInt(tranCountIndexMap.get(currentSettings.getAsString("SETTING_TRANVIEW_COUNT").trim())));
				
		  		/*Show balance check*/
		  		if (currentSettings.get("SETTING_DISP_BAL").equals("0"))
					showBalanceCheck.setChecked(false);
				else
					showBalanceCheck.setChecked(true);
		  		
		  		/*Language*/
		  		languageSpinner.setSelection(Integer.parseInt(languageIndexMap.get(currentSettings.getAsString("SETTING_LANGUAGE").trim())));
				
		  		/*Help*/
		  		if (currentSettings.get("SETTING_HELP").equals("0"))
					helpCheckBox.setChecked(false);
				else
					helpCheckBox.setChecked(true);
		  		
		  		/*Delete*/
		  		int value = Integer.parseInt(currentSettings.getAsString("SETTING_KEEP").trim());
		  		// The stored keep value is a spinner position, as written by the save handler.
		  		deleteSpinner.setSelection(value);
		  	}
	  	}
	  	catch (Exception e)
	  	{}
  }
  
  /**
   * A view holder kept in the row view's tag, so a recycled row can reach its TextView without
   * looking it up again.
   */
  static class LanguageHolder {
	 
	  TextView text;
	}
  
  /**
   * Shows languageNames, one row per entry, with each name drawn in the font for its own script.
   * BaseAdapter's default getDropDownView calls getView, so the open list uses the same styling.
   */
  private class LanguageAdapter extends BaseAdapter 
  {
	  private LayoutInflater inflater;

	  public LanguageAdapter(SettingMain activity) {
		  inflater = LayoutInflater.from(activity);			
	  }

	  public int getCount() {
		return SettingMain.languageNames.length;
	  }

	  /**
	   * Returns the position itself. The selected item of this spinner is therefore an Integer,
	   * not a language name.
	   */
	  public Object getItem(int position) {
		return position;
	  }

	  public long getItemId(int position) {
		return position;
	  }

	  /**
	   * Reuses convertView when Android passes one in, and inflates my_spinner_style only when it
	   * is null.
	   */
	  public View getView(int position, View convertView, ViewGroup parent) 
	  {
	    final LanguageHolder holder;
	    if (convertView == null)
	    {
	      convertView = inflater.inflate(R.layout.my_spinner_style, null);
	      holder = new LanguageHolder();
	      holder.text = (TextView) convertView.findViewById(R.id.textView1);
	      
	      convertView.setTag(holder);
	    } 
	    else 
	    {
	      holder = (LanguageHolder) convertView.getTag();
	    }
	    // The font starts as Sansation-Regular and is replaced for positions 1 to 11. Position 0
	    // keeps it. A font asset is loaded on each call.
	    currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Sansation-Regular.ttf");
		if (position == 1)
			currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Devanagari.ttf");
		else if (position == 2)
			currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Kannada.ttf");
		else if (position == 3)
			currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Tamil.ttf");
		else if (position == 4)
			currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Telugu.ttf");
		else if (position == 5)
			currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Marathi.ttf");
		else if (position == 6)
			currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Malayalam.ttf");
		else if (position == 7)
			currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Assamese.ttf");
		else if (position == 8)
			currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Bengali.ttf");
		else if (position == 9)
			currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Gujarati.ttf");
		else if (position == 10)
			currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Oriya.ttf");
		else if (position == 11)
			currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Punjabi.ttf");    
	    
	    holder.text.setTypeface(currentTypeface);
	    holder.text.setText(SettingMain.languageNames[position] + "");
	    holder.text.setTextSize(16);
	   
	    return convertView;
	  }

	}
  
  /**
   * A view holder for the display-order rows, built the same way as LanguageHolder.
   */
  static class DisplayOrderHolder {
		 
	  TextView text;
	}
  
  /**
   * Shows the two display-order entries, labelled in the language currently held in
   * AppSettings.languageName.
   */
  private class DisplayOrderAdapter extends BaseAdapter 
  {
	  private LayoutInflater inflater;

	  public DisplayOrderAdapter(SettingMain activity) {
		  inflater = LayoutInflater.from(activity);			
	  }

	  /**
	   * The row count comes from orderNames, so every localized array is indexed at positions 0
	   * and 1 only.
	   */
	  public int getCount() {
		return SettingMain.orderNames.length;
	  }

	  public Object getItem(int position) {
		return position;
	  }

	  public long getItemId(int position) {
		return position;
	  }

	  /**
	   * The labels depend on the global language, not on the language spinner. Choosing a new
	   * language here therefore does not relabel this spinner until the settings are saved and the
	   * app restarts.
	   */
	  public View getView(int position, View convertView, ViewGroup parent) 
	  {
	    final DisplayOrderHolder holder;
	    if (convertView == null)
	    {
	      convertView = inflater.inflate(R.layout.my_spinner_style, null);
	      holder = new DisplayOrderHolder();
	      holder.text = (TextView) convertView.findViewById(R.id.textView1);
	      convertView.setTag(holder);
	    } 
	    else 
	    {
	      holder = (DisplayOrderHolder) convertView.getTag();
	    }
	    
	    // The label array and font are chosen from the name in AppSettings.languageName, compared
	    // case-insensitively. Unknown names fall back to the English labels. Every array must hold
	    // exactly two entries, to match orderNames.
	    if (AppSettings.languageName.equalsIgnoreCase("Hindi"))
	    {
	    	currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Devanagari.ttf");
	    	holder.text.setTypeface(currentTypeface);
			holder.text.setText(""+hindiOrderNames[position]);
	    }
	    else if (AppSettings.languageName.equalsIgnoreCase("Kannada"))
	    {
	    	currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Kannada.ttf");
	    	holder.text.setTypeface(currentTypeface);
			holder.text.setText(""+kannadaOrderNames[position]);
	    }
	    else if (AppSettings.languageName.equalsIgnoreCase("Tamil"))
	    {
	    	currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Tamil.ttf");
	    	holder.text.setTypeface(currentTypeface);
			holder.text.setText(""+tamilOrderNames[position]);
	    }
	    else if (AppSettings.languageName.equalsIgnoreCase("Telugu"))
	    {
	    	currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Telugu.ttf");
	    	holder.text.setTypeface(currentTypeface);
			holder.text.setText(""+teluguOrderNames[position]);
	    }
	    else if (AppSettings.languageName.equalsIgnoreCase("Marathi"))
	    {
	    	currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Marathi.ttf");
	    	holder.text.setTypeface(currentTypeface);
			holder.text.setText(""+marathiOrderNames[position]);
	    }
	    else if (AppSettings.languageName.equalsIgnoreCase("Malayalam"))
	    {
	    	currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Malayalam.ttf");
	    	holder.text.setTypeface(currentTypeface);
			holder.text.setText(""+malayalamOrderNames[position]);
	    }
	    else if (AppSettings.languageName.equalsIgnoreCase("Assamese"))
	    {
	    	currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Assamese.ttf");
	    	holder.text.setTypeface(currentTypeface);
			holder.text.setText(""+assameseOrderNames[position]);
	    }
	    else if (AppSettings.languageName.equalsIgnoreCase("Bengali"))
	    {
	    	currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Bengali.ttf");
	    	holder.text.setTypeface(currentTypeface);
			holder.text.setText(""+bengaliOrderNames[position]);
	    }
	    else if (AppSettings.languageName.equalsIgnoreCase("Gujarati"))
	    {
	    	currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Gujarati.ttf");
	    	holder.text.setTypeface(currentTypeface);
			holder.text.setText(""+gujaratiOrderNames[position]);
	    }
	    else if (AppSettings.languageName.equalsIgnoreCase("Oriya"))
	    {
	    	currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Oriya.ttf");
	    	holder.text.setTypeface(currentTypeface);
			holder.text.setText(""+oriyaOrderNames[position]);
	    }
	    else if (AppSettings.languageName.equalsIgnoreCase("Punjabi"))
	    {
	    	currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Punjabi.ttf");
	    	holder.text.setTypeface(currentTypeface);
			holder.text.setText(""+punjabiOrderNames[position]);
	    }
	    else
	    {
	    	currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Sansation-Regular.ttf");
	    	holder.text.setTypeface(currentTypeface);
			holder.text.setText(""+orderNames[position]);
	    }
	    
	    // Uses the same text size as LanguageAdapter, so both custom spinners look alike.
	    holder.text.setTextSize(16);
	   
	    return convertView;
	  }

	}
  
  /**
   * Shows a modal confirmation for the chosen keep period. No deletion happens here: old
   * transactions are purged only when Save runs AppSettings.purgeOldTransactions.
   */
  public void confirmDelete(final String keepPeriod)
  {
		/*Set message and labels*/
		try
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			// setCancelable(false) means the dialog closes only through one of its two buttons.
			alertDialogBuilder
					.setMessage(
							"All Data Prior to "+keepPeriod+" will be deleted. Do you want to continue?")
					.setTitle(activity.getString(R.string.message))
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Yes keeps the new selection, so that the next Save stores it
									// as SETTING_KEEP.
									dialog.dismiss();
									
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// No moves the spinner back to position 0, which the selection
									// listener ignores, so the dialog does not open again.
									deleteSpinner.setSelection(0);
								}
							});
	
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		catch (Exception e)
		{
			
		}
  }
  
	/**
	 * Back always opens MainActivity and closes this screen, whatever activity opened it. Unsaved
	 * changes are dropped.
	 */
	@Override
	public void onBackPressed()
	{
		startActivity(new Intent(appContext, MainActivity.class));
		finish();
	}
}
