package com.lorvarel.internal.model;

/**
 * One operator of the gateway's telco list. Before the setters run, the defaults are a null name
 * and method, 0 ids and doubleOptIn false.
 */
public class TransactionResult {
	private String telcoName;
	private int telcoId;
	private int country;
	private String defaultMethod;
	private int technology;
	private boolean doubleOptIn;

	public String getTelcoName() {
		return telcoName;
	}
	public void setTelcoName(String telcoName) {
		this.telcoName = telcoName;
	}
	public int getTelcoId() {
		return telcoId;
	}
	public void setTelcoId(int telcoId) {
		this.telcoId = telcoId;
	}
	public int getCountry() {
		return country;
	}
	
	public void setCountry(int country) {
		this.country = country;
	}
	
	public String getDefaultMethod() {
		return defaultMethod;
	}
	public void setDefaultMethod(String defaultMethod) {
		this.defaultMethod = defaultMethod;
	}
	
	public void setTechnology(int technology){
		this.technology = technology;
	}
	public boolean isDoubleOptIn() {
		return doubleOptIn;
	}
	public void setDoubleOptIn(boolean doubleOptIn) {
		this.doubleOptIn = doubleOptIn;
	}
}
