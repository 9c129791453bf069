/*
 * Shows the user's past service requests. onCreate sets up the header and at once calls
 * startBackgroundTask, whose runBackgroundTask asks the server for SERVICE_TYPE DSB_HIST under the
 * DSB_REQUEST executor token. The parsed response goes to loadHistory, which turns each returned
 * request into a map of display keys in the static historyRecords list. It then attaches a
 * DsbHistoryAdapter over that list to the list view on the UI thread. Network and server errors
 * are reported through showMessageDialog and leave the list as it was.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;

import app.data.StringMap;
import app.net.ServerConnector;
import app.settings.AppSettings;
import com.jalnolin.ucombookhk.R;
import com.cyrefen.mobilebank.common.BaseSyncActivity;

public class DsbViewandClose extends BaseSyncActivity {
    ListView listView;
    Context context;
    Activity activity;
    /**
     * Shared across instances and cleared in each loadHistory before refilling, so a successful
     * load replaces rather than appends.
     */
    private static ArrayList<HashMap<String, String>> historyRecords = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dbsviewandclose);

        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.bankcolor4)));
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.header_layout);
        activity = DsbViewandClose.this;
        context = activity;
        TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitleId);
        if(actionBarTitle != null){
        	actionBarTitle.setTextColor(getResources().getColor(R.color.bankcolor5));
        	actionBarTitle.setText("View Request");
        }
       

        // Passing null starts the history fetch as soon as the screen is created, with no button
        // involved.
        startBackgroundTask(null);
    }

    public void loadHistory(org.json.simple.JSONObject output) {
        HashMap<String, String> requestMap = new HashMap<String, String>();
        try {
            // The record object's JSON value holds the list as JSON text, so it is parsed a second
            // time into an array; a missing record or JSON key throws and ends in the outer catch.
            org.json.simple.JSONArray recordList = (org.json.simple.JSONArray) new org.json.simple.parser.JSONParser()
                    .parse(((org.json.simple.JSONObject) output.get("record")).get("JSON")
                            .toString());

            historyRecords.clear();
            for (Object currentRequest : recordList) {
                requestMap = new HashMap<String, String>();
                requestMap.clear();
                org.json.simple.JSONObject currentRequestMap = (org.json.simple.JSONObject) currentRequest;
                try {
                    requestMap.clear();
                    // Each source key is copied only when present, so a request may lack some
                    // display keys; for example, an entry with only Request_Date and Amount yields
                    // just DSB_DATE and DSB_STATUS.
                    if (currentRequestMap.containsKey("Service_Description"))
                        requestMap.put("DSB_TYPE", currentRequestMap.get(
                                "Service_Description").toString());
                    if (currentRequestMap.containsKey("Request_Date"))
                        requestMap.put("DSB_DATE", currentRequestMap.get(
                                "Request_Date").toString());
                    if (currentRequestMap.containsKey("Account_Number"))
                        requestMap.put("DSB_ACC_NUM", currentRequestMap.get(
                                "Account_Number").toString());
                    if (currentRequestMap.containsKey("Amount"))
                        requestMap.put("DSB_STATUS", currentRequestMap.get(
                                "Amount").toString());
                    if (currentRequestMap.containsKey("No_Of_Leaves"))
                        requestMap.put("No_Of_Leaves", currentRequestMap.get(
                                "No_Of_Leaves").toString());

                    // An entry that is not a JSON object, or a present key with a null value,
                    // throws before this add, and that request is left out while the rest still
                    // load.
                    historyRecords.add(requestMap);

                } catch (Exception e) {
                }
            }

            // The list view is looked up and bound inside runOnUiThread, so the view work happens
            // on the main thread whichever thread calls loadHistory.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listView = (ListView) findViewById(R.id.dbslistView);
                    listView.setAdapter(new DsbHistoryAdapter(activity, historyRecords, context));
                }
            });

        } catch (Exception e) {
            showMessageDialog(9, "Error", "Device Access Error");
        }
    }

    /**
     * perform the actual background task here
     */
    @Override
    public void runBackgroundTask() {

        try {

            if (!isNetworkConnected()) {
                showMessageDialog(9, resources.getString(R.string.message), resources.getString(R.string.message20));
                return;
            }
            AppSettings.isLocationEnabled = true;

            StringMap inputMap = new StringMap();

            final ServerConnector conn = new ServerConnector();
            conn.setExecutorToken("DSB_REQUEST");

            inputMap.put("SERVICE_TYPE", "DSB_HIST");

            conn.send(inputMap);

            // On a server error the method returns before parsing, so any list already shown stays
            // as it was.
            if (conn.hasError()) {
                // show error message
                showMessageDialog(9, "Error", conn.getErrorMessage());
                return;
            } else {

                // parse the JSON response
                org.json.simple.JSONObject responseMapFinal = (org.json.simple.JSONObject) new org.json.simple.parser.JSONParser()
                        .parse(conn.getResponseXml());
                loadHistory(responseMapFinal);
            }
        } catch (Exception e) {
            showMessageDialog(9, "Error", "Device Access Error");
        }
    }

}
