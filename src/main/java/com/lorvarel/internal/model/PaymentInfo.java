package com.lorvarel.internal.model;

import java.io.Serializable;

/**
 * Serializable so that an instance can be put into an Intent or Bundle. Every field is a String
 * and stays null until its setter is called.
 */
public class PaymentInfo implements Serializable {
	private String itemName;
	private String price;
	private String remark;
	private String userId;
	private String serviceId;
	private String orderId;

	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getServiceId() {
		return serviceId;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
