/*
 * Collects static configuration: preference keys, intent extra keys, subscription product IDs,
 * endpoint URLs, download folder names, UI labels, keyword lists and price tiers. Extending
 * AppConstants lets these initializers use API_BASE_URL without qualification, and it makes the
 * inherited fields reachable through AppSettings as well. Every field is a non-final static, so
 * any runtime assignment changes it for every reader. The endpoint URLs are concatenated once,
 * when the class initializes, and do not follow later changes to API_BASE_URL. getFolderForType is
 * the only method: it maps a content type name to a download subfolder.
 */
package com.renvotra.boboiboy.config;

public class AppSettings extends AppConstants {

    public static String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.renvotra.boboiboy";
    public static String PREFS_FILE_NAME = "SharedPreferences.RenvotraBobioBoy.Cache.File";
    public static String ENCRYPTION_PASSPHRASE = "YOUR_ENCRYPTION_PASSPHRASE";
    public static String PREF_TOKEN_SENT = "sentTokenToServer";
    /**
     * Content kinds come in key pairs, a base key and a _FILES key, for example PREF_ISSUES with
     * PREF_ISSUES_FILES. The value of PREF_COUNTRY_CODE_OVERRIDE ends in OVERRIDED, so search for
     * it by its exact value rather than by the field name.
     */
    public static String PREF_COUNTRY = "KEY_SP_COUNTRY";
    public static String PREF_BANNERS = "KEY_SP_BANNERS";
    public static String PREF_ISSUES = "KEY_SP_ISSUES";
    public static String PREF_ISSUES_FILES = "KEY_SP_ISSUES_FILES";
    public static String PREF_WALLPAPERS = "KEY_SP_WALLPAPERS";
    public static String PREF_WALLPAPERS_FILES = "KEY_SP_WALLPAPERS_FILES";
    public static String PREF_VIDEOS = "KEY_SP_VIDEOS";
    public static String PREF_VIDEOS_FILES = "KEY_SP_VIDEOS_FILES";
    public static String PREF_RINGTONES = "KEY_SP_RINGTONES";
    public static String PREF_RINGTONES_FILES = "KEY_SP_RINGTONES_FILES";
    public static String PREF_FREE = "KEY_SP_FREE";
    public static String PREF_FREE_FILES = "KEY_SP_FREE_FILES";
    public static String PREF_COUNTRY_CODE_OVERRIDE = "KEY_SP_COUNTRY_CODE_OVERRIDED";

    /**
     * Intent extra keys. The three MULTIMEDIA_TYPE values are distinct strings, and the value of
     * EXTRA_MULTIMEDIA_TYPE_ID has no EXTRA segment, so match on the exact strings.
     */
    public static String EXTRA_DRAWER_BUTTON_HIGHLIGHT = "KEY_INTENT_EXTRA_DRAWER_BUTTON_HIGHLIGHT";
    public static String EXTRA_PDF_FILE_URI = "KEY_INTENT_EXTRA_PDF_FILE_URI";
    public static String EXTRA_MULTIMEDIA_TYPE_ID = "KEY_INTENT_ID_MULTIMEDIA_TYPE";
    public static String EXTRA_MULTIMEDIA_TYPE_WALLPAPER= "KEY_INTENT_EXTRA_MULTIMEDIA_TYPE_WALLPAPER";
    public static String EXTRA_MULTIMEDIA_TYPE_VIDEO = "KEY_INTENT_EXTRA_MULTIMEDIA_TYPE_VIDEO";
    public static String EXTRA_MULTIMEDIA_TYPE_RINGTONE = "KEY_INTENT_EXTRA_MULTIMEDIA_TYPE_RINGTONE";

    public static String REGISTRATION_COMPLETE = "registrationComplete";

    // Subscription products.
    public static String YEARLY_SUB_TEST_ID = "comic_subs_yearly_test2";

    public static String YEARLY_SUB_PRODUCT_ID = "com.renvotra.boboiboyonthego.multimedia.yearly.sub";
    public static String MONTHLY_SUB_PRODUCT_ID = "com.renvotra.boboiboyonthego.multimedia.monthly.sub";

    /**
     * Each endpoint is API_BASE_URL followed by a method path; for example REGISTER_USER_URL is
     * the base plus "/RegisterUser". The string is fixed at class initialization, so assigning
     * API_BASE_URL afterwards leaves these values unchanged.
     */
    public static String REGISTER_USER_URL = API_BASE_URL + "/RegisterUser";
    public static String VERSION_NUMBER_URL = API_BASE_URL + "/GetVersionNumber";
    public static String AD_BANNER_URL = API_BASE_URL + "/GetAdBanner";
    public static String CONTENT_URL = API_BASE_URL + "/GetContent";
    public static String FREE_CONTENT_URL = API_BASE_URL + "/GetFreeContent";
    public static String COMIC_URL = API_BASE_URL + "/GetComic";

    /**
     * Every folder name ends in "/", so names join by plain concatenation; for example
     * DOWNLOADS_FOLDER + getFolderForType("Comic") yields a nested path ending in "/Comics/".
     */
    public static String DOWNLOADS_FOLDER = "BoBoiBoy_Downloads/";
    public static String COMICS_FOLDER = "Comics/";
    public static String WALLPAPERS_FOLDER = "Wallpapers/";
    public static String VIDEOS_FOLDER = "Videos/";
    public static String RINGTONES_FOLDER = "Ringtones/";

    /**
     * Matches type exactly and case-sensitively against four names. Any other value, including
     * "comic" or "", falls back to VIDEOS_FOLDER. A null type throws NullPointerException, because
     * a switch on a String calls hashCode on it.
     */
    public static String getFolderForType(String type) {
        switch(type) {
            case "Comic":
                return COMICS_FOLDER;
            case "Wallpaper":
                return WALLPAPERS_FOLDER;
            case "Video":
                return VIDEOS_FOLDER;
            case "Ringtone":
                return RINGTONES_FOLDER;
            default:
                return VIDEOS_FOLDER;
        }
    }

    public static String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjNRMlsl/yjNg8PGHoSMBicNdaSq7P7l2J4jNvMCvFqwtufTJA34Oc1coGWjPlHZUfN5SjLhSLK3rfMSYpkETuA4JGJlr++Cm3BMXPUa8WpnmLyu8810bhX6pytXUDy5/DoXhLCMqT2BzW9J6aZ121o3vqjgiRQVrRSKn/fcND7pwDtxMTDM5L3eQUe67RwNCGtnYUryjPqMH/4NE+HyUETCXbAbg6RXkddey8HK3isWAU2HJLKWKLrBstuSa7JtUNke9jWbnfpi7GiTOdZAPG7HeRYXsFUOaW3ytTDQNMNgT88JXjbhB7oKvzTlPRYOAKLP1EujM1kNXlItl5O8INwIDAQAB";

    /**
     * MANAGE_SUBSCRIPTION_TEXT and DOWNLOAD_TEXT are padded with two spaces on each side, so any
     * comparison against them must include the padding, and trimming them changes the displayed
     * width.
     */
    public static String MANAGE_SUBSCRIPTION_TEXT = "  Urus Langganan  ";
    public static String SUBSCRIBE_TEXT = "Langgan";
    public static String DOWNLOAD_TEXT = "  Muat Turun  ";
    public static String RETRY_TEXT = "Cuba Lagi";
    public static String CANCEL_TEXT = "Batal";

    /**
     * Every keyword in these three arrays is lowercase.
     */
    public static String[] WALLPAPER_KEYWORDS = { "penghias" , "skrin", "paper"};
    public static String[] VIDEO_KEYWORDS = { "video" , "tonton", "clip" , "movie", "trailer"};
    public static String[] RINGTONE_KEYWORDS = { "nada" , "dering", "tone" , "tune" , "dengar", "ring"};
    // Push messages matching these open the wallpaper, ringtone and video screens respectively.
    public static String[] TERMS_ONE = WALLPAPER_KEYWORDS;
    /**
     * Like TERMS_ONE, these names point to the keyword arrays themselves rather than to copies, so
     * a change to an element through either name shows through both.
     */
    public static String[] TERMS_TWO = RINGTONE_KEYWORDS;
    public static String[] TERMS_THREE = VIDEO_KEYWORDS;

    public static int APP_VERSION_CODE = 100057;

    // Prices per tier
    public static String PRICE_MYR_TIER1 = "4.00";
    /**
     * Prices are strings, not numbers. Each tier pairs one MYR amount, written with two decimals,
     * with one IDR amount, written as a whole number; for example tier 1 is "4.00" and "15000".
     */
    public static String PRICE_IDR_TIER1 = "15000";

    public static String PRICE_MYR_TIER2 = "2.00";
    public static String PRICE_IDR_TIER2 = "5000";

    public static String PRICE_MYR_TIER3 = "1.50";
    public static String PRICE_IDR_TIER3 = "2000";

    public static String PRICE_MYR_TIER4 = "2.50";
    public static String PRICE_IDR_TIER4 = "10000";

    /**
     * Three-letter ISO 4217 currency codes that go with the MYR and IDR price fields above.
     */
    public static String CURRENCY_MYR = "MYR";
    public static String CURRENCY_IDR = "IDR";

    public static String TARIFF_NOTE = "(tariff diluar PPN)";

    public static String SETTINGS_PREFIX = "mmssbbold";

    public static String APP_ID_KEY = "BoBoiBoyOnTheGo";
    public static String ENC_SECRET_A = "yEy^'R`h|_2n";
    public static String ENC_SECRET_B = "GmzsS8NWy5Gmre5fCHZz5H";

    public static String POCKETMEDIA_TOKEN = "YOUR_POCKETMEDIA_TOKEN";

    // Reached by AppHelper's connectivity check; set before use to move it elsewhere.
    public static String CONNECTIVITY_CHECK_URL = API_BASE_URL;
}
