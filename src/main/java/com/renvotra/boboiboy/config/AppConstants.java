/*
 * Holds the display name and the API base URL that every endpoint builds on.
 */
package com.renvotra.boboiboy.config;

public class AppConstants {

    public static String APP_NAME = "BoBoiBoy On-the-go";

    public static String API_BASE_URL = "http://api.example/MobileAppAPI/MobileAppAPIService.svc";
}
