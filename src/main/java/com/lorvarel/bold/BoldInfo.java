/*
 * Serializable holder for payment details, with one getter and setter per stored field. A second
 * group of setters writes fields under different names, so a value set that way is read back
 * through the getter named after the field it lands in. For example, setPrice stores into
 * operatorName and is read with getOperatorName.
 */
package com.lorvarel.bold;

import java.io.Serializable;

/**
 * Serializable lets it travel as an Intent extra; with no serialVersionUID declared, the computed
 * default applies and changes when the fields change.
 */
public class BoldInfo implements Serializable {
	private String merchantId;
	private String title;
	private String operatorName;
	private String mobileNumber;
	/**
	 * pinLength and stepCount stay 0, and rememberNumber false, until set.
	 */
	private int pinLength;
	private boolean rememberNumber;
	private String refNumber; //reference number
	private String supportNumber;
	private String supportWebsite;
	private int stepCount;
	
	public String getMerchantId() {
		return merchantId;
	}
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	public String getOperatorName() {
		return operatorName;
	}
	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}
	public String getMobileNumber() {
		return mobileNumber;
	}
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	public int getPinLength() {
		return pinLength;
	}
	public void setPinLength(int pinLength) {
		this.pinLength = pinLength;
	}
	public boolean isRememberNumber() {
		return rememberNumber;
	}
	public void setRememberNumber(boolean rememberNumber) {
		this.rememberNumber = rememberNumber;
	}
	public String getRefNumber() {
		return refNumber;
	}
	public void setRefNumber(String refNumber) {
		this.refNumber = refNumber;
	}
	public String getSupportNumber() {
		return supportNumber;
	}
	public void setSupportNumber(String supportNumber) {
		this.supportNumber = supportNumber;
	}
	public String getSupportWebsite() {
		return supportWebsite;
	}
	public void setSupportWebsite(String supportWebsite) {
		this.supportWebsite = supportWebsite;
	}
	public int getStepCount() {
		return stepCount;
	}
	public void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}
	public String getTitle() {
		return title;
	}
	/**
	 * The caller's setters below join each value to the field the SDK reads: the item title is
	 * the ItemName (getMerchantId), while getTitle is the ValidationKey set by setSecret.
	 */
	public void setTitle(String title) {
		this.merchantId = title;
	}
	public void setPrice(String price) {
		this.operatorName = price;
	}
	public void setDescription(String description) {
		this.mobileNumber = description;
	}
	/**
	 * The int user type is kept in stepCount and read with getStepCount.
	 */
	public void setUserType(int userType) {
		this.stepCount = userType;
	}
	public void setSettingsPrefix(String settingsPrefix) {
		this.refNumber = settingsPrefix;
	}
	/**
	 * setAppIdKey and setOrderId fill supportNumber and supportWebsite, which are read back
	 * through getSupportNumber and getSupportWebsite.
	 */
	public void setAppIdKey(String appIdKey) {
		this.supportNumber = appIdKey;
	}
	public void setOrderId(String orderId) {
		this.supportWebsite = orderId;
	}
	public void setSecret(String secret) {
		this.title = secret;
	}
}
