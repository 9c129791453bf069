/*
 * Turns each door-step request row, a map of strings, into a list item with up to five labelled
 * lines. getView reuses a recycled row view or inflates a new one. showValue then fills each line,
 * or hides it when its value is absent or blank, so a recycled row never keeps a line from an
 * earlier request.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.settings.AppSettings;

import com.jalnolin.ucombookhk.R;

import java.util.ArrayList;
import java.util.HashMap;

/***************************************************
 *
 * Adapter Class to fill the door-step request history
 *
 ***************************************************/

public class DsbHistoryAdapter extends BaseAdapter {
	/**
	 * Static, so each new adapter replaces the inflater that all instances share.
	 */
	private static LayoutInflater inflater = null;
	private Activity activity;
	private ArrayList<HashMap<String, String>> rows;

	/**
	 * Rows carry DSB_TYPE, DSB_DATE, DSB_ACC_NUM, DSB_STATUS (the amount) and No_Of_Leaves; any
	 * of them may be absent.
	 */
	public DsbHistoryAdapter(Activity activity,
			ArrayList<HashMap<String, String>> historyRows, Context appContext) {
		this.activity = activity;
		rows = historyRows;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vwHistoryItem = convertView;
		if (vwHistoryItem == null) {
			// Inflated without a parent, so the layout parameters on the layout's root are not
			// applied from the list.
			vwHistoryItem = inflater.inflate(R.layout.dbsviewandclose_sub, null);
		}
		HashMap<String, String> request = rows.get(position);

		showValue(vwHistoryItem, R.id.dsb_type, "", request.get("DSB_TYPE"));
		showValue(vwHistoryItem, R.id.dsb_date, "Date : ", request.get("DSB_DATE"));
		showValue(vwHistoryItem, R.id.dsb_acc_num, "Account : ", request.get("DSB_ACC_NUM"));
		// The amount is read from the DSB_STATUS key and shown under the Amount label.
		showValue(vwHistoryItem, R.id.dsb_status, "Amount : ", request.get("DSB_STATUS"));
		showValue(vwHistoryItem, R.id.dsb_leaves, "Leaves : ", request.get("No_Of_Leaves"));

		return vwHistoryItem;
	}

	/**
	 * Shows the labelled value, or hides its line when the request has no such value.
	 */
	private void showValue(View row, int id, String label, String value) {
		TextView text = (TextView) row.findViewById(id);
		text.setTypeface(AppSettings.appTypeface);
		// A value made only of spaces counts as absent: "  " hides the line rather than showing
		// "Date :   ".
		if (value == null || value.trim().equals("")) {
			text.setVisibility(View.GONE);
		} else {
			text.setVisibility(View.VISIBLE);
			text.setText(label + value);
		}
	}
}
