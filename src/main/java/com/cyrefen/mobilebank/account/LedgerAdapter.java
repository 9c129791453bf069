package com.cyrefen.mobilebank.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.settings.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;

import com.jalnolin.ucombookhk.R;

/**
 * Fills the personal ledger list: the head in "description" (its text is handed on as HEAD_CODE
 * when the row is tapped) and the balance in the row's second text, "url".
 */
public class LedgerAdapter extends ArrayAdapter<HashMap<String, String>> {

	private int rowLayout;
	private ArrayList<HashMap<String, String>> ledgerRows;

	public LedgerAdapter(Context context, int resource, ArrayList<HashMap<String, String>> rows) {
		super(context, resource, rows);
		rowLayout = resource;
		ledgerRows = rows;
	}

	/**
	 * Keeps the two texts, so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView head;
		TextView balance;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
			holder = new ViewHolder();
			holder.head = (TextView) convertView.findViewById(R.id.description);
			holder.balance = (TextView) convertView.findViewById(R.id.url);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> row = ledgerRows.get(position);
		holder.head.setText(row.get("LEADER_HEAD"));
		holder.head.setTypeface(AppSettings.appTypeface);
		// Made visible on every fill, whatever state the view was in.
		holder.balance.setVisibility(View.VISIBLE);
		holder.balance.setText(row.get("LEADER_BALANCE"));
		// Ledger tags a balance below zero as POSITIVE: it is shown in the debit colour.
		if ("POSITIVE".equals(row.get("LEADER_BALANCE_TYPE"))) {
			// alertColors must hold at least two colours: index 0 for POSITIVE, index 1 for all
			// others.
			holder.balance.setTextColor(AppSettings.alertColors[0]);
		} else {
			holder.balance.setTextColor(AppSettings.alertColors[1]);
		}
		return convertView;
	}
}
