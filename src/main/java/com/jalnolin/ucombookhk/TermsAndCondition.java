/*
 * Shows the terms-acceptance screen: a custom action bar header, a clickable line that opens the
 * terms in a browser, and agree and disagree buttons. Agree moves on to RegisterScreen with a
 * slide animation and closes this screen; disagree just closes it. Back does not close the screen
 * at once but asks for confirmation in a dialog using the app typeface.
 */
package com.jalnolin.ucombookhk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.settings.AppSettings;
import com.cyrefen.mobilebank.common.BaseSyncActivity;

public class TermsAndCondition extends BaseSyncActivity {

	@Override
	public void runBackgroundTask() {
	}
	
	/**
	 * Shows a dialog that can't be cancelled by tapping outside it; its positive button finishes
	 * the activity and its negative one only dismisses the dialog.
	 */
	public void onBackPressed() {
        try {
               AlertDialog.Builder builder = new AlertDialog.Builder(this);
               builder.setMessage(activeContext.getString(R.string.message7))
               .setTitle(activeContext.getString(R.string.message))
               .setCancelable(false)
               .setPositiveButton(activeContext.getString(R.string.message16),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                	finish();              
                                }
                            });
               builder.setNegativeButton(activeContext.getString(R.string.message15),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                     dialog.dismiss();
                                }
                            });
               AlertDialog dialog = builder.create();
 		      dialog.show();
 		      // The title, message and buttons are looked up only after show, because the dialog
 		      // builds its views then; the title id is resolved by name from the android package.
 		      // Any failure, such as a view not found, is swallowed and leaves the remaining views
 		      // with default fonts.
 		      int titleId = activeContext.getResources().getIdentifier("alertTitle", "id", "android");
 		      TextView titleView = (TextView) dialog.findViewById(titleId);
 		      titleView.setTypeface(AppSettings.appTypeface);
 		      TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
 		      messageText.setTypeface(AppSettings.appTypeface);
 		      Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
 			  positiveButton.setTypeface(AppSettings.appTypeface);
 			  Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
 			  negativeButton.setTypeface(AppSettings.appTypeface);
        }catch(Exception e){
        	
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar gets a custom header layout before setContentView; its title view is
		// looked up by id and styled only if found, using a bold font loaded from the app's
		// assets.
		getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(
                        R.color.bankcolor4)));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.header_layout);
		
		   TextView title = (TextView) findViewById(R.id.actionBarTitleId);
		   if (title != null) {
		   title.setText("Harbourline mPassbook Hong Kong");
		   title.setTextColor(getResources().getColor(
		     R.color.bankcolor5));
		   Typeface face = Typeface.createFromAsset(getAssets(),
		     "OpenSans-ExtraBold.ttf");
		   title.setTypeface(face);
		   title.setCompoundDrawablesWithIntrinsicBounds(
		     R.drawable.ic_uco_logo, 0, 0, 0);

		   }
		
		setContentView(R.layout.terms_condition);
		
		Button agree = (Button) findViewById(R.id.agree);
		Button disagree = (Button) findViewById(R.id.disagree);
		
		LinearLayout link = (LinearLayout) findViewById(R.id.layout_click);
		// The label is built in code and added to layout_click; the click listener sits on that
		// layout, so a tap anywhere in it opens the page.
		TextView termsLabel = new TextView(TermsAndCondition.this);
		termsLabel.setTextSize(18);
                // Html.fromHtml renders the font colour and underline tags, which mark the link
                // text.
                termsLabel.setText(Html.fromHtml("I have read, and agree to the "
                + " <font color='#EE0000'> <u>Terms & Conditions</u> </font> of Harbourline-mPassbook in the Westfield Savings Website."));

		link.addView(termsLabel);

		link.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_VIEW with a web address hands the page to whichever installed app handles
				// it.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://harbourline.example/ktk/mpassbook/tc.jsp"));
				startActivity(i);
			}
			
		});
		

		termsLabel.setTypeface(AppSettings.appTypeface);
		agree.setTypeface(AppSettings.appTypeface);
		disagree.setTypeface(AppSettings.appTypeface);

		agree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Calling finish after starting RegisterScreen keeps back from returning here; the
				// slide pair sets the enter and exit animations.
				Intent intent = new Intent(TermsAndCondition.this, RegisterScreen.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_ri,
						R.anim.slide_le);
				finish();
			}
		});
		disagree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

}
