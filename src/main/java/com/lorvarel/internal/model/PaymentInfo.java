/*
 * Serializable holder for merchant display details: website, company, background colour, terms
 * link, support number and logo URL.
 */
package com.lorvarel.internal.model;

import java.io.Serializable;

/**
 * Serializable lets it travel as an Intent extra. Every field is a String, so default
 * serialization covers them all. Fields never set stay null.
 */
public class PaymentInfo implements Serializable {
	private String website;
	private String company;
	private String backgroundColor;
	private String termLink;
	private String supportNo;
	private String logoUrl;

	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public String getTermLink() {
		return termLink;
	}
	public void setTermLink(String termLink) {
		this.termLink = termLink;
	}
	public String getSupportNo() {
		return supportNo;
	}
	public void setSupportNo(String supportNo) {
		this.supportNo = supportNo;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
}
