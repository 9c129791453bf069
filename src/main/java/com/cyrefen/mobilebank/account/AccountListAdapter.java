package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.settings.AppSettings;
import com.jalnolin.ucombookhk.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List adapter for the customer's accounts. A row keyed "SEP" becomes a section header with the
 * account type name; any other row shows the account number and its balance.
 */
public class AccountListAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> items;
    /**
     * Static, so it is shared by all instances. Each constructor replaces it with one from its own
     * activity.
     */
    private static LayoutInflater inflater = null;

    /**
     * context is not used; the inflater comes from activity.
     */
    public AccountListAdapter(Activity activity, ArrayList<HashMap<String, String>> items, Context context) {
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives the position, not the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh view, so a recycled view of the other layout is never
        // refilled.
        View vi = convertView;

        try {
            HashMap<String, String> map = items.get(position);

            if (map.get("KEY").equals("SEP")) {
                vi = inflater.inflate(R.layout.lv_header_layout, parent, false);
                vi.setTag(0);
                TextView text = (TextView) vi.findViewById(R.id.lv_list_hdr);
                text.setTypeface(AppSettings.appTypeface);
                // The account type name is shown as it is, not as a resource name.
                text.setText(map.get("NAME"));
            } else {
                vi = inflater.inflate(R.layout.account_list_item, parent, false);

                TextView header = (TextView) vi.findViewById(R.id.lv_item_header);
                header.setTypeface(AppSettings.appTypeface);
                // The raw account number: a tap hands this text to AccountDetails.
                header.setText(map.get("NAME"));

                TextView subtext = (TextView) vi.findViewById(R.id.lv_item_subtext);
                subtext.setText(map.get("BALANCE"));

                TextView txt_set_key = (TextView) vi.findViewById(R.id.txt_set_key);
                txt_set_key.setText(map.get("KEY"));

                // Balances of zero or more are blue, negative ones red.
                if (Double.parseDouble(map.get("UNFORMAT_BAL")) >= 0.0) {
                    subtext.setTextColor(Color.BLUE);
                } else {
                    subtext.setTextColor(Color.RED);
                }

                // The separator line is hidden when the next row starts a new section.
                if (position + 1 < items.size() && items.get(position + 1).get("KEY").equals("SEP")) {
                    // INVISIBLE, not GONE, keeps the line's space, so every account row has the
                    // same height.
                    vi.findViewById(R.id.item_separator).setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception ex) {
            // Any failure while building the row returns the view as it stood, for example a
            // missing KEY or an UNFORMAT_BAL that is not a number.
            return vi;
        }
        return vi;
    }
}
