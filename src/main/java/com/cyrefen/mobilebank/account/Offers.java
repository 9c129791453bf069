/*
 * Shows a list of offers read from the OFFER table of the local database and, when a row is
 * tapped, opens OffersMain with that row's URL and description. onCreate sets up the custom action
 * bar header, creates the static database helper, and then calls loadOffers, which must come after
 * the helper exists. loadOffers refills the shared static offers list, and the adapter is built
 * over that same list. onResume closes the screen when no login details are held.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jalnolin.ucombookhk.R;
import com.cyrefen.mobilebank.common.DefaultActivity;
import com.cyrefen.mobilebank.database.DatabaseAccess;
import app.settings.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;

public class Offers extends AppCompatActivity {
	public static Activity currentActivity;
	private static DatabaseAccess dbHelper;
    static ContentValues values = new ContentValues();
	static boolean initialized = false;
    /**
     * Static, so this list is shared by every instance of the activity; loadOffers clears and
     * refills it, and the adapter is given this same list.
     */
    private static ArrayList<HashMap<String, String>> offers = new ArrayList<HashMap<String, String>>();

	DefaultActivity commonUtils=new DefaultActivity();

	private ArrayList<HashMap<String, String>> offerItems = new ArrayList<HashMap<String, String>>();

	ListView list;
	OffersAdapter adapter;
	public Context context;

    /**
     * Reads all rows ordered by OFFER_SL and turns each one into a map with two keys, OFFER_TYPE
     * and OFFER_URL; an empty table leaves offers empty. It needs dbHelper to be set first, which
     * onCreate does just before calling it.
     */
    public void loadOffers(){
        dbHelper.openReadableDatabase();

        ArrayList<ContentValues> lstOffers = dbHelper.queryRows("SELECT OFFER_SL,OFFER_DESCN,OFFER_URL FROM OFFER  ORDER BY OFFER_SL");
        // Closed straight after the query, because the rows are already copied into ContentValues
        // objects.
        dbHelper.close();

        ContentValues row= new  ContentValues();

        // Cleared first, so reopening the screen does not append a second copy of every row to the
        // static list.
        offers.clear();
        for (int i = 0; i < lstOffers.size(); i++) {
            row = lstOffers.get(i);
            HashMap<String, String> map = new HashMap<String, String>();
            // The description text is stored under the key OFFER_TYPE, not OFFER_DESCN.
            map.put("OFFER_TYPE",row.getAsString("OFFER_DESCN"));
            map.put("OFFER_URL",row.getAsString("OFFER_URL"));
            offers.add(map);
        }
    }
	
	@Override
    protected void onCreate(Bundle icicle){
        try {
			// Every setup step sits inside one try, so an exception skips the remaining steps with
			// no message.
			super.onCreate(icicle);

			setContentView(R.layout.offers);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bankcolor4)));
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setCustomView(R.layout.header_layout);
			TextView txtheader=(TextView)findViewById(R.id.actionBarTitleId);
			if(txtheader!=null){
				txtheader.setTextColor(getResources().getColor(R.color.bankcolor5));
				txtheader.setText("OFFERS");
			}
			context = this.getApplicationContext();
			dbHelper = new DatabaseAccess(context);
			// Public and static, so other code can reach this screen through this field after
			// onCreate has run.
			currentActivity = this;

            loadOffers();

		    list = (ListView) findViewById(R.id.list_slidermenuacc);
	        adapter=new OffersAdapter(context,R.layout.offers_sub,offers);
	        list.setTag(1);

	        list.setItemsCanFocus(false);
	        list.setAdapter(adapter);
	        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	          @Override
	          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				  try {
					  // The URL and title are read back from the tapped row's views (ids url and
					  // description), not from the offers list, so they are whatever the adapter
					  // placed in those views.
					  TextView txt_url = (TextView) view.findViewById(R.id.url);
					  TextView txt_description = (TextView) view.findViewById(R.id.description);

					  Intent intent=new Intent(context, OffersMain.class);
					  intent.putExtra("URL",txt_url.getText());
					  intent.putExtra("TITLE",txt_description.getText());
					  startActivity(intent);
				  }
				  catch (Exception ecx){

				  }
	          }
	        });
        }
        catch (Exception ex){

        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Calls finish only when all four values (user id, IMEI, mobile number and encrypted MPIN)
		// are null or empty. For example, a null user id with a set mobile number keeps the screen
		// open.
		if ((AppSettings.loggedUserId==null || AppSettings.loggedUserId.equalsIgnoreCase(""))
				&&(AppSettings.userImeiNumber==null || AppSettings.userImeiNumber.equalsIgnoreCase(""))
				&&(AppSettings.userMobileNumber==null || AppSettings.userMobileNumber.equalsIgnoreCase(""))
				&&(AppSettings.encryptedMpin==null || AppSettings.encryptedMpin.equalsIgnoreCase(""))) {
			finish();
		} 
	} 
	
}
