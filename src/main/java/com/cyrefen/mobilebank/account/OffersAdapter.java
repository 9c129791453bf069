/*
 * Shows each offer map as a row of two texts, the offer type and its URL, and reuses a recycled
 * row view when the list passes one. The row layout comes from the constructor's resource id,
 * while the two text ids are fixed.
 */
package com.cyrefen.mobilebank.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.settings.AppSettings;

import com.jalnolin.ucombookhk.R;

import java.util.ArrayList;
import java.util.HashMap;

/***************************************************
 *
 * Adapter Class to fill the Offers Page Items: the offer text and its (hidden) URL
 * 
 ***************************************************/

public class OffersAdapter extends ArrayAdapter<HashMap<String, String>> {

	private ArrayList<HashMap<String, String>> items;
	private int resourceId;
	Context context;

	public OffersAdapter(Context context, int resourceId, ArrayList<HashMap<String, String>> items) {
		super(context, resourceId, items);
		this.context = context;
		this.resourceId = resourceId;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// The layout is inflated only when no recycled row is given; a reused row keeps its views
		// and just gets new texts.
		if (rowView == null) {
			rowView = LayoutInflater.from(context).inflate(resourceId, parent, false);
		}
		HashMap<String, String> item = items.get(position);

		TextView descriptionView = (TextView) rowView.findViewById(R.id.description);
		TextView urlView = (TextView) rowView.findViewById(R.id.url);
		descriptionView.setTypeface(AppSettings.appTypeface);
		// Offers reads both texts back from the row when it is tapped.
		descriptionView.setText(item.get("OFFER_TYPE"));
		// A missing key gives null, which the TextView shows as empty text.
		urlView.setText(item.get("OFFER_URL"));
		return rowView;
	}

}
