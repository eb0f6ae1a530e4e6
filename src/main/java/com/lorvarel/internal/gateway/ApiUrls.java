package com.lorvarel.internal.gateway;

import android.net.Uri;

class ApiUrls {

    private static Uri.Builder baseUrl(){
        return Uri.parse("https://api.gateway.example/bold/api").buildUpon();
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
