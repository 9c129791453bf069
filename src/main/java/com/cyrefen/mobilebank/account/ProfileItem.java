package com.cyrefen.mobilebank.account;

/***************************************************
 *
 * Data Class for User Details Page  
 * 
 ***************************************************/

public class ProfileItem {

	private String labelKey;
	private String value;

	/**
	 * The getters are crossed: getValue returns the field labelKey and getLabelKey returns value,
	 * and each setter writes the field its getter reads.
	 */
	public String getValue() {
		return labelKey;
	}

	public void setValue(String labelKey) {
		this.labelKey = labelKey;
	}

	public String getLabelKey() {
		return value;
	}

	public void setLabelKey(String value) {
		this.value = value;
	}

}
