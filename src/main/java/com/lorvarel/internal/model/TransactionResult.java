package com.lorvarel.internal.model;

/**
 * Plain mutable holder. Before the setters run, the defaults are null ids, 0 codes and sent false.
 */
public class TransactionResult {
	private String transactionId;
	private int resultCode;
	private int errorCode;
	private String orderId;
	private int retryCount;
	private boolean sent;

	public String getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	public int getResultCode() {
		return resultCode;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	public int getErrorCode() {
		return errorCode;
	}
	
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public void setRetryCount(int retryCount){
		this.retryCount = retryCount;
	}
	public boolean isSent() {
		return sent;
	}
	public void setSent(boolean sent) {
		this.sent = sent;
	}
}
