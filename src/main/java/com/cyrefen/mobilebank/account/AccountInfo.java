/*
 * Holds one notification row as plain strings, filled through its setters. Only the date and the
 * message can be read back, and those two are what AlertListAdapter shows for each alert.
 */
package com.cyrefen.mobilebank.account;

/***************************************************
 *
 * Data Class for one alert (MNOTIFY row)
 * 
 ***************************************************/

public class AccountInfo {

	private String seqNum;
	private String dtlSl;
	private String userId;
	private String date;
	private String message;
	private String deleted;

	public void setSeqNum(String seqNum) {
		this.seqNum = seqNum;
	}

	public void setDtlSl(String dtlSl) {
		this.dtlSl = dtlSl;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Returned as stored; the alerts list reformats yyyyMMdd text only when it shows it.
	 */
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}

}
