/*
 * Shows one offer's web page inside a WebView, taking the page URL and the header title from the
 * "URL" and "TITLE" extras that Offers puts on its Intent. onCreate sets the header, stores the
 * URL in the static url field and loads it through OffersWebViewClient. That client keeps followed
 * links in the same WebView, hides the progress bar when a page finishes, and cancels loads that
 * hit an SSL error. onResume closes the screen when no login details are held.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jalnolin.ucombookhk.R;
import com.cyrefen.mobilebank.database.DatabaseAccess;
import app.settings.AppSettings;

public class OffersMain extends AppCompatActivity {
	private static DatabaseAccess dbHelper;
    static ContentValues values = new ContentValues();
	public Context context;
	public Activity activity;
	public ProgressBar progressBar;
    /**
     * Static, so it holds the URL of the offer opened most recently, across instances.
     */
    public static String url;

	@Override
    protected void onCreate(Bundle icicle){
		try {
			super.onCreate(icicle);

			setContentView(R.layout.offer_main);

			context = this.getApplicationContext();
			dbHelper = new DatabaseAccess(context);
			activity = this;

			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bankcolor4)));
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setCustomView(R.layout.header_layout);
			TextView txtheader = (TextView) findViewById(R.id.actionBarTitleId);
			if (txtheader != null) {
				txtheader.setTextColor(getResources().getColor(R.color.bankcolor5));
				// getExtras assumes the Intent carries extras, as the one built in Offers does.
				txtheader.setText(getIntent().getExtras().getString("TITLE"));
			}

            url=getIntent().getExtras().getString("URL");
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // The bar starts at 0 of 100, and nothing in this class advances it; it is only hidden
            // in onPageFinished.
            progressBar.setMax(100); // set maximum value 100
            progressBar.setProgress(0); // set current value 0

			WebView wv=(WebView)findViewById(R.id.webview);
			// The client is set before loadUrl, so the first page and every followed link pass
			// through it.
			wv.setWebViewClient(new OffersWebViewClient());
			wv.loadUrl(url);
		}
		catch (Exception ex){

		}
	}

	/**
	 * Also implements DialogInterface.OnClickListener, but its onClick does nothing.
	 */
	public class OffersWebViewClient extends WebViewClient implements DialogInterface.OnClickListener {

		// Keeps followed links inside this WebView
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView that the app has handled the link, so the link is
			// loaded here instead of being passed to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hidden after the first page finishes and never shown again, so later link loads show
			// no bar.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
									   SslError error) {
			// cancel stops the load on any SSL error, so that page does not display.
			handler.cancel();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Same check as in Offers: the screen closes only when the user id, IMEI, mobile number
		// and encrypted MPIN are all null or empty.
		if ((AppSettings.loggedUserId==null || AppSettings.loggedUserId.equalsIgnoreCase(""))
				&&(AppSettings.userImeiNumber==null || AppSettings.userImeiNumber.equalsIgnoreCase(""))
				&&(AppSettings.userMobileNumber==null || AppSettings.userMobileNumber.equalsIgnoreCase(""))
				&&(AppSettings.encryptedMpin==null || AppSettings.encryptedMpin.equalsIgnoreCase(""))) {
			finish();
		} 
	} 
	
}
