/*
 * Static helpers for the payment flow. They map numeric country codes to dialing codes and
 * currency codes, check network state, and validate and normalise a BoldInfo before use.
 */
package com.lorvarel.internal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.lorvarel.bold.BoldInfo;

import java.util.Locale;

public class PaymentUtils {
    /**
     * Unmapped codes, such as 5, return 0.
     */
    public static int dialingCode(int countryCode) {
        int dialingCode = 0;

        switch (countryCode) {
            case 1:
                dialingCode = 60;
                break;
            case 2:
                dialingCode = 65;
                break;
            case 3:
                dialingCode = 66;
                break;
            case 4:
                dialingCode = 62;
                break;
            case 6:
                dialingCode = 852;
                break;
            case 7:
                dialingCode = 886;
                break;
            case 8:
                dialingCode = 84;
                break;
            case 18:
                dialingCode = 95;
                break;
            default:
                break;
        }

        return dialingCode;
    }

    /**
     * With connectingOk true, a network that is still connecting counts as available. With no
     * active network, the result is false.
     */
    public static boolean isNetworkAvailable(Context context, boolean connectingOk) {
        ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conman.getActiveNetworkInfo();
        if (netInfo != null) {
            return connectingOk ? netInfo.isConnectedOrConnecting() : netInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Unmapped codes return null.
     */
    public static String currencyCode(int countryCode) {
        String code = null;

        switch (countryCode) {
            case 1:
                code = "MYR";
                break;
            case 2:
                code = "SGD";
                break;
            case 3:
                code = "THB";
                break;
            case 4:
                code = "IDR";
                break;
            case 6:
                code = "HKD";
                break;
            case 7:
                code = "NTD";
                break;
            case 8:
                code = "VND";
                break;
            case 18:
                code = "MMK";
                break;
            default:
                break;
        }

        return code;
    }

    /**
     * Checks run in fixed order, and the first failure returns its message. Null means the request
     * passed. On success this also mutates info: a null mobile number becomes "" and the operator
     * name is rewritten by formatPrice.
     */
    public static String validateRequest(BoldInfo info) {
        if (TextUtils.isEmpty(info.getMerchantId())) {
            return "ItemName is required";
        } else if (TextUtils.isEmpty(info.getOperatorName())) {
            return "Price is required";
        } else if (TextUtils.isEmpty(info.getRefNumber())) {
            return "UserId is required";
        } else if (TextUtils.isEmpty(info.getSupportNumber())) {
            return "ServiceId is required";
        } else if (TextUtils.isEmpty(info.getSupportWebsite())) {
            return "OrderId is required";
        } else if (info.getStepCount() == 0) {
            return "CountryCode is required";
        } else if (TextUtils.isEmpty(info.getTitle())) {
            return "ValidationKey is required";
        } else if (!isSupportedCountry(info.getStepCount())) {
            return "Country is not supported";
        } else {
            if (info.getMobileNumber() == null) {
                info.setMobileNumber("");
            }

            // Any parse failure, for example "abc" throwing NumberFormatException, is reported as
            // a format error instead of being thrown.
            try {
                info.setOperatorName(formatPrice(info.getOperatorName()));
                return null;
            } catch (Exception e) {
                return "Price format error";
            }
        }
    }

    /**
     * True only when both the step count and telcoId equal 3.
     */
    public static boolean isAis(BoldInfo info, int telcoId) {
        return info.getStepCount() == 3 && telcoId == 3;
    }

    /**
     * Whole values drop the decimals, so "10.0" becomes "10". Others get two decimals with
     * Locale.US, so "9.5" becomes "9.50" with a dot even in comma-decimal locales.
     */
    private static String formatPrice(String price) {

        double d = Double.parseDouble(price);
        if ((int) d == d) {
            return String.valueOf((int) d);
        } else {
            return String.format(Locale.US, "%.2f", d);
        }
    }

    /**
     * Linear scan of the listed codes; any code not listed returns false.
     */
    private static boolean isSupportedCountry(int countryCode) {
        int[] supportedCountries = {
                1,
                2,
                3,
                6,
                7,
                8,
                4
        };

        boolean isSupported = false;
        for (int c : supportedCountries) {
            if (c == countryCode) {
                isSupported = true;
                break;
            }
        }

        return isSupported;
    }
}
