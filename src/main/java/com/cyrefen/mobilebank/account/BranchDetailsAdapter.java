package com.cyrefen.mobilebank.account;

import android.content.Context;

import java.util.ArrayList;

/***************************************************
 *
 * Adapter Class to fill Branch Details Page Items: the same label and value rows as the
 * User Details page
 * 
 ***************************************************/

public class BranchDetailsAdapter extends ProfileAdapter {

	/**
	 * All row filling is ProfileAdapter's; this class only passes its arguments on.
	 */
	public BranchDetailsAdapter(Context context, int resourceId,
						  ArrayList<ProfileItem> items) {
		super(context, resourceId, items);
	}

}
