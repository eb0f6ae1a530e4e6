/*
 * Builds signed JSON or plain GET requests for the payment gateway and queues them on the shared
 * Volley queue from NetworkSingleton. Each public method takes an endpoint from ApiUrls and
 * computes an MD5 mac over its fields plus either the per-instance macKey or the class constant
 * INTERNAL_MAC_KEY. It then queues the request with the same retry policy. Replies come back
 * asynchronously through listener objects that carry the caller's request code and forward to the
 * ApiCallback, which is the Context given to the constructor. requestSync is the one call that
 * blocks for its reply.
 */
package com.lorvarel.internal.gateway;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.lorvarel.internal.model.StringPair;
import com.lorvarel.internal.util.Md5Hasher;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Key for the requests whose mac uses this constant instead of macKey: the order-status
     * update, API info, captcha refresh and purchase validation.
     */
    private static final String INTERNAL_MAC_KEY = "YOUR_INTERNAL_MAC_KEY";

    private RequestQueue requestQueue;
    /**
     * Package-visible so the listener classes can reach it; every listener skips reporting when it
     * is null.
     */
    ApiCallback callback;
    private String macKey;
    /**
     * Volley's DefaultRetryPolicy with a 10 s first timeout and up to 2 retries, each timeout
     * growing by twice itself: 10 s, then 30 s, then 90 s.
     */
    DefaultRetryPolicy retryPolicy =
            new DefaultRetryPolicy(10000, 2, 2.0F
            );

    public ApiClient(Context context ,String macKey){
        NetworkSingleton instance = NetworkSingleton.getInstance(context);
        this.requestQueue = instance.getRequestQueue();
        // The context must implement ApiCallback, or this cast throws ClassCastException; the
        // queue comes from the singleton, so every client shares it.
        this.callback = (ApiCallback) context;
        this.macKey = macKey;
    }

    /**
     * Sends the order-status update and blocks up to 20 seconds for the reply. The RequestFuture
     * serves as both listeners, so onSuccess is not called; the JSON is returned instead. Volley's
     * default delivery posts results to the main thread, so calling this from that thread waits
     * out the full timeout.
     */
    public JSONObject requestSync(StringPair statusPair,int requestCode){
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        Response.ErrorListener errorListener = errorListener(requestCode);

        submitOrderStatus(statusPair,future,future);

        try {
            return future.get(20, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // Interruption, failure or timeout is wrapped in a VolleyError and reported to the
            // callback's onError through a fresh error listener, then null is returned.
            errorListener.onErrorResponse(new VolleyError(e));
            return null;
        }
    }

    /**
     * Asynchronous form of the same update: the reply reaches the callback's onSuccess or onError
     * together with requestCode.
     */
    public void updateOrderStatus(StringPair statusPair, int requestCode ){
        Response.Listener jsonListener = jsonListener(requestCode);
        Response.ErrorListener errorListener = errorListener(requestCode);

        submitOrderStatus(statusPair, jsonListener, errorListener);

    }

    /**
     * Shared by both order-status calls; the listener pair passed in decides whether the reply
     * goes to a future or to the callback.
     */
    private void submitOrderStatus(StringPair statusPair, Response.Listener jsonListener, Response.ErrorListener errorListener) {
        final String requestUrl =
                ApiUrls.internalBuilder()
                        .appendPath("UpdateOrderStatusByTID")
                        .toString();

        JSONObject orderParam = new JSONObject();
        try {
            JSONObject orderInfo = new JSONObject();
            // The StringPair carries the TID first and the telco status second.
            orderInfo.put("TID", statusPair.getFirst());
            orderInfo.put("TelcoStatus", statusPair.getSecond());
            orderInfo.put("Status", 0);
            orderParam.put("OrderInfo", orderInfo);
            // This mac covers only the TID, joined directly with INTERNAL_MAC_KEY.
            orderParam.put("SysMac", Md5Hasher.md5(statusPair.getFirst() + INTERNAL_MAC_KEY));
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and the partly filled body is still
            // sent; every builder below follows the same pattern.
            e.printStackTrace();
        }


        // Logged under request code 0 rather than the caller's code, since this shared path never
        // receives one.
        SslHelper.logRequest(0,requestUrl, orderParam.toString());
        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.POST,
                        requestUrl, orderParam,
                        jsonListener, errorListener
                );

        request.setRetryPolicy(retryPolicy);
        this.requestQueue.add(request);
    }


    /**
     * The mac is MD5 of uid, sid and macKey joined without separators: uid "u1" and sid "s1" hash
     * "u1s1" followed by the key.
     */
    public void getSdkVersion(String uid, String sid, int requestCode){
        final String mac = Md5Hasher.md5(uid + sid + macKey);
        final String requestUrl =
                ApiUrls.commonApiBuilder()
                        .appendPath("GetSDKVersion")
                        .toString();
        JSONObject orderParam = new JSONObject();
        try {
            orderParam.put("uid", uid);
            orderParam.put("sid", sid);
            orderParam.put("mac", mac);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SslHelper.logRequest(requestCode,requestUrl, orderParam.toString());
        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.POST,
                        requestUrl, orderParam,
                        jsonListener(requestCode), errorListener(requestCode)
                );

        request.setRetryPolicy(retryPolicy);
        this.requestQueue.add(request);
    }

    /**
     * GET with every value as a URL path segment, which Uri.Builder percent-encodes, so a value
     * containing '/' stays one segment. The mac covers only uid and sid, so appId and countryId
     * travel unsigned.
     */
    public void getClientInfo(String uid, String sid, int appId, int countryId, int requestCode){
        final String mac = Md5Hasher.md5(uid + sid + macKey);
        final String requestUrl =
                ApiUrls.commonApiBuilder()
                        .appendPath("GetClientInfoWithUidSid")
                        .appendPath(uid)
                        .appendPath(sid)
                        .appendPath("" + appId)
                        .appendPath("" + countryId)
                        .appendPath(mac)
                        .toString();

        SslHelper.logRequest(requestCode,requestUrl, null);
        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.GET,
                        requestUrl, (JSONObject) null,
                        jsonListener(requestCode), errorListener(requestCode)
                );

        request.setRetryPolicy(retryPolicy);
        this.requestQueue.add(request);

    }

    /**
     * The mac adds msisdn between sid and the key.
     */
    public void getTelcoIdByMsisdn(String uid, String sid, String msisdn,int requestCode){
        final String requestUrl =
                ApiUrls.commonApiBuilder()
                        .appendPath("GetTelcoIdByMsisdn")
                        .toString();

        String mac = Md5Hasher.md5(uid + sid + msisdn + macKey);

        JSONObject orderParam = new JSONObject();
        try {
            orderParam.put("uid", uid);
            orderParam.put("sid", sid);
            orderParam.put("msisdn", msisdn);
            orderParam.put("mac", mac);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SslHelper.logRequest(requestCode,requestUrl, orderParam.toString());
        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.POST,
                        requestUrl, orderParam, jsonListener(requestCode), errorListener(requestCode)
                );

        request.setRetryPolicy(retryPolicy);
        this.requestQueue.add(request);

    }

    /**
     * countryId is appended as decimal text: uid "u", sid "s" and countryId 7 hash "us7" followed
     * by the key.
     */
    public void getTelcoListByCountry(String uid,String sid,int countryId,int requestCode){
        final String requestUrl =
                ApiUrls.commonApiBuilder()
                        .appendPath("GetTelcoListByCountry")
                        .toString();

        String mac = Md5Hasher.md5(uid + sid + countryId + macKey );

        JSONObject orderParam = new JSONObject();
        try {
            orderParam.put("uid",uid);
            orderParam.put("sid",sid);
            orderParam.put("countryid",countryId);
            orderParam.put("mac",mac);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SslHelper.logRequest(requestCode,requestUrl, orderParam.toString());
        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.POST,
                        requestUrl, orderParam, jsonListener(requestCode), errorListener(requestCode)
                );

        request.setRetryPolicy(retryPolicy);
        this.requestQueue.add(request);

    }

    public void getApiInfo(int countryId,int telcoId, String price, int requestCode){

        // The leading "" turns the + chain into string concatenation: countryId 1 and telcoId 2
        // give "12", not 3. This mac uses INTERNAL_MAC_KEY.
        String mac = Md5Hasher.md5(""+ countryId + telcoId +  price  + INTERNAL_MAC_KEY);
        final String requestUrl =
                ApiUrls.internalBuilder()
                        .appendPath("GetApiInfo")
                        .appendPath(String.valueOf(countryId))
                        .appendPath(String.valueOf(telcoId))
                        .appendPath(price)
                        .appendPath(mac)
                        .toString();
        SslHelper.logRequest(requestCode,requestUrl, null);

        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.GET,
                        requestUrl, (JSONObject) null,
                        jsonListener(requestCode), errorListener(requestCode)
                );

        request.setRetryPolicy(retryPolicy);
        this.requestQueue.add(request);

    }

    /**
     * Builds the full payment order. Optional inputs are normalized before hashing so that the mac
     * and the body agree: a Telcoid of 0 becomes an empty string, and a null or empty RetURL or
     * msisdn becomes "".
     */
    public void pay(String uid, String sid, String oid,
                    String RetURL, String price, String cid,
                    String item, String memo, int pkg, int dm,
                    int Telcoid, String msisdn, String thdcbid,
                    int O, int V, int requestCode){
        final String srcIP = "192.168.1.1";

        final String requestUrl =
                ApiUrls.paymentBaseBuilder()
                        .appendPath("Pay")
                        .toString();

        String sTelcoid = "";
        if (Telcoid != 0 ){
            sTelcoid = "" + Telcoid;
        }

        String rurl = "";
        if ( !TextUtils.isEmpty(RetURL) ){
            rurl = RetURL;
        }

        String smsisdn = "";
        if( !TextUtils.isEmpty(msisdn) ){
            smsisdn = msisdn;
        }

        // Field order here fixes the digest, and ints are appended as decimal text, so pkg 1 and
        // dm 2 contribute "12". thdcbid, m1, m2, pw and srcIP are sent but never hashed.
        String macString =uid +sid+oid+rurl+price+cid+item+memo+pkg+dm+sTelcoid+smsisdn+O+V+macKey;
        String mac = Md5Hasher.md5(macString);

        JSONObject orderParam = new JSONObject();
        try{
            orderParam.put("uid",uid);
            orderParam.put("sid",sid);
            orderParam.put("oid",oid);
            orderParam.put("RetURL",rurl);
            orderParam.put("Price",price);
            orderParam.put("cid",cid);
            orderParam.put("Item",item);
            orderParam.put("Memo",memo);
            orderParam.put("pkg",pkg);
            orderParam.put("dm",dm);
            orderParam.put("Telcoid",sTelcoid);
            orderParam.put("msisdn",smsisdn);
            // thdcbid is added only when it is non-empty; otherwise the key is absent from the
            // body.
            if (!TextUtils.isEmpty(thdcbid)) {
                orderParam.put("thdcbid", thdcbid);
            }
            orderParam.put("O", O);
            orderParam.put("V", V);
            orderParam.put("m1","");
            orderParam.put("m2","");
            orderParam.put("pw","");
            orderParam.put("srcIP",srcIP);
            orderParam.put("mac",mac);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        SslHelper.logRequest(requestCode, requestUrl, orderParam.toString());
        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.POST,
                        requestUrl, orderParam, jsonListener(requestCode), errorListener(requestCode)
                );

        request.setRetryPolicy(retryPolicy);
        this.requestQueue.add(request);
    }

    /**
     * Check and commit differ only in the path segment passed to check.
     */
    public void checkTransaction(String uid,String tid, int requestCode){
        check("ChkTrans",uid,tid,requestCode);
    }

    public void commitTransaction(String uid,String tid, int requestCode){
        check("CommitTrans",uid,tid,requestCode);
    }

    /**
     * POST with uid and tid, signed as uid + tid + macKey.
     */
    private void check(String method, String uid, String tid, int requestCode){
        final String requestUrl =
                ApiUrls.paymentBaseBuilder()
                        .appendPath(method)
                        .toString();
        String mac = Md5Hasher.md5(uid + tid + macKey);

        JSONObject orderParam = new JSONObject();
        try {
            orderParam.put("uid",uid);
            orderParam.put("tid",tid);
            orderParam.put("mac",mac);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SslHelper.logRequest(requestCode, requestUrl, orderParam.toString());
        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.POST,
                        requestUrl, orderParam, jsonListener(requestCode), errorListener(requestCode)
                );

        request.setRetryPolicy(retryPolicy);
        this.requestQueue.add(request);

    }

    /**
     * A plain GET whose text reply StringResponseListener turns into P1, P2, ... keys.
     */
    public void requestMsisdn(int requestCode){

        String requestUrl = ApiUrls.thdcbPaymentBuilder()
                .appendPath("requestmsisdn")
                .toString();

        enqueueRaw(requestUrl,requestCode);
    }

    /**
     * Sends a GET that returns a string rather than JSON. It is package-visible because
     * ErrorResponseListener calls it with a redirect's Location for request code 199, keeping that
     * code so the follow-up reply reaches the callback under it.
     */
    final void enqueueRaw(String requestUrl, int requestCode){

        SslHelper.logRequest(requestCode, requestUrl, null);
        StringRequest request =
                new StringRequest(
                        Request.Method.GET,
                        requestUrl,
                        stringListener(requestCode), errorListener(requestCode)
                );

        request.setRetryPolicy(retryPolicy);
        requestQueue.add(request);

    }




    public void refreshCaptcha(String captchaId,int requestCode){

        // captchaId goes both into the path and into the mac, with INTERNAL_MAC_KEY.
        final String macString = captchaId + INTERNAL_MAC_KEY;
        String mac = Md5Hasher.md5(macString);


        final String requestUrl =
                ApiUrls.thdcbPaymentBuilder()
                        .appendPath("RefreshCaptcha")
                        .appendPath(captchaId)
                        .appendPath(mac)
                        .toString();
        SslHelper.logRequest(requestCode, requestUrl, null);

        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.GET,
                        requestUrl, (JSONObject) null, jsonListener(requestCode), errorListener(requestCode)
                );

        request.setRetryPolicy(retryPolicy);
        this.requestQueue.add(request);
    }

    public void validatePurchase(String uid, String thdcbid,int requestCode){
        // The mac covers uid alone, so thdcbid travels in the path unsigned.
        final String macString = uid +  INTERNAL_MAC_KEY;
        String mac = Md5Hasher.md5(macString);

        final String requestUrl =
                ApiUrls.thdcbPaymentBuilder()
                        .appendPath("ValidatePurchase")
                        .appendPath(uid)
                        .appendPath(thdcbid)
                        .appendPath(mac)
                        .toString();
        SslHelper.logRequest(requestCode, requestUrl, null);
        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.GET,
                        requestUrl, (JSONObject) null,
                        jsonListener(requestCode), errorListener(requestCode)
                );

        request.setRetryPolicy(retryPolicy);
        this.requestQueue.add(request);
    }


    /**
     * Same body and signing as check, sent to the SendPIN path.
     */
    public void sendPin(String uid, String tid,int requestCode){
        final String requestUrl =
                ApiUrls.paymentBaseBuilder()
                        .appendPath("SendPIN")
                        .toString();
        String mac = Md5Hasher.md5(uid + tid + macKey);

        JSONObject orderParam = new JSONObject();
        try {
            orderParam.put("uid",uid);
            orderParam.put("tid",tid);
            orderParam.put("mac",mac);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SslHelper.logRequest(requestCode, requestUrl, orderParam.toString());
        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.POST,
                        requestUrl, orderParam,
                        jsonListener(requestCode), errorListener(requestCode)
                );

        request.setRetryPolicy(retryPolicy);
        this.requestQueue.add(request);
    }

    public void makePayByPin(String uid, String tid, String pin, int requestCode){
        final String requestUrl =
                ApiUrls.paymentBaseBuilder()
                        .appendPath("MakePayByPIN")
                        .toString();
        // The mac adds pin between tid and macKey.
        String macString = uid + tid + pin + macKey;
        String mac = Md5Hasher.md5(macString);

        JSONObject orderParam = new JSONObject();
        try {
            orderParam.put("uid",uid);
            orderParam.put("tid",tid);
            orderParam.put("pin",pin);
            orderParam.put("mac",mac);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SslHelper.logRequest(requestCode, requestUrl, orderParam.toString());
        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.POST,
                        requestUrl, orderParam, jsonListener(requestCode), errorListener(requestCode)
                );
        request.setRetryPolicy(retryPolicy);
        this.requestQueue.add(request);
    }

    /**
     * Calls an Internal endpoint but signs it with macKey, not INTERNAL_MAC_KEY. The mac covers
     * only telcoId, msisdn and pin and is sent as sysMac; uid, sid and currentTid travel unsigned.
     */
    public void getTidForPinRedemption(String uid, String sid,String currentTid,
                                     int telcoId, String msisdn, String pin,
                                     int requestCode){
        final String requestUrl =
                ApiUrls.internalBuilder()
                        .appendPath("GetTIDForPINRedemption")
                        .toString();

        // Because msisdn is a String, telcoId + msisdn concatenates: 3 and "m" give "3m".
        String macString =  telcoId + msisdn + pin + macKey;
        String mac = Md5Hasher.md5(macString);

        JSONObject orderParam = new JSONObject();
        try {
            orderParam.put("uid",uid);
            orderParam.put("sid",sid);
            orderParam.put("currentTID",currentTid);
            orderParam.put("telcoID",telcoId);
            orderParam.put("msisdn",msisdn);
            orderParam.put("pin",pin);
            orderParam.put("sysMac",mac);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SslHelper.logRequest(requestCode, requestUrl, orderParam.toString());
        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.POST,
                        requestUrl, orderParam, jsonListener(requestCode), errorListener(requestCode)
                );

        request.setRetryPolicy(retryPolicy);
        this.requestQueue.add(request);
    }

    public void queryOrder(String uid, String sid,String tid,  int requestCode){
        final String requestUrl =
                ApiUrls.commonApiBuilder()
                        .appendPath("QueryOrder")
                        .toString();
        // Signed as uid + sid + tid + macKey, in that order.
        String macString = uid + sid +tid+ macKey;
        String mac = Md5Hasher.md5(macString);

        JSONObject orderParam = new JSONObject();
        try {
            orderParam.put("uid",uid);
            orderParam.put("sid", sid);
            orderParam.put("tid", tid);
            orderParam.put("mac",mac);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SslHelper.logRequest(requestCode, requestUrl, orderParam.toString());
        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.POST,
                        requestUrl, orderParam, jsonListener(requestCode), errorListener(requestCode)
                );

        request.setRetryPolicy(retryPolicy);
        this.requestQueue.add(request);

    }

    public void cancelOrder(String tid,int requestCode){
        // An Internal path signed with macKey; tid and the mac are both path segments.
        String mac = Md5Hasher.md5(tid + macKey);
        final String requestUrl =
                ApiUrls.internalBuilder()
                        .appendPath("CancelOrder")
                        .appendPath(tid)
                        .appendPath(mac)
                        .toString();
        SslHelper.logRequest(requestCode, requestUrl, null);
        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.GET,
                        requestUrl, (JSONObject) null, jsonListener(requestCode), errorListener(requestCode)
                );

        request.setRetryPolicy(retryPolicy);
        this.requestQueue.add(request);

    }


    /**
     * Each request gets its own listener instance holding its request code, so replies to
     * overlapping requests are told apart by that code.
     */
    private Response.Listener stringListener(int requestCode){
        return new StringResponseListener(this, requestCode);
    }

    private Response.Listener jsonListener(int requestCode) {
        return new JsonResponseListener(this, requestCode);
    }


    /**
     * Error listeners also follow the request-code-199 redirect before reporting anything.
     */
    private Response.ErrorListener errorListener(int requestCode){
        return new ErrorResponseListener(this, requestCode);
    }






}
