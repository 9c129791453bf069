/*
 * Holds one profile row: the name of a string resource for its label, and the value shown beside
 * it or the marker "TITLE" for a heading.
 */
package com.cyrefen.mobilebank.account;

/***************************************************
 *
 * Data Class for User Details Page  
 * 
 ***************************************************/

public class ProfileItem {

	private String value;
	private String labelKey;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLabelKey() {
		return labelKey;
	}

	public void setLabelKey(String labelKey) {
		this.labelKey = labelKey;
	}

}
