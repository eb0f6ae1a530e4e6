/*
 * Builds gateway endpoint URLs: each builder parses the current address afresh and appends one
 * section segment, so a changed address affects only later requests. Callers then append method
 * and parameter segments.
 */
package com.lorvarel.internal.gateway;

import android.net.Uri;

public class ApiUrls {

    /** The gateway's address, a setting so that a run can point it at another server. */
    public static String address = "https://api.gateway.example/bold/api";

    private static Uri.Builder baseUrl(){
        return Uri.parse(address).buildUpon();
    }

    static Uri.Builder commonApiBuilder(){
        return baseUrl().appendPath("CommonApi");
    }

    static Uri.Builder paymentBaseBuilder(){
        return baseUrl().appendPath("PaymentBase");
    }

    static Uri.Builder internalBuilder(){
        return baseUrl().appendPath("Internal");
    }

    static Uri.Builder thdcbPaymentBuilder(){
        return baseUrl().appendPath("THDCBPayment");
    }

}
