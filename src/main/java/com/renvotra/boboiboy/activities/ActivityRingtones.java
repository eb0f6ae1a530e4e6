/*
 * Lists ringtones the user can buy and keeps their purchase, price and download state in
 * getSubApplication().ringtones, which every step reads and replaces. onResume loads the stored
 * list and downloaded-file map and shows them, then fetchRingtones posts a request, carries
 * purchase state over from the old list, saves both back and calls queryInventory. onStart creates
 * the billing helper, whose setup listener registers a purchases-updated receiver and queries
 * inventory; the inventory listener marks owned items and fills in prices. Buying starts at
 * onBuyClicked, which picks between the billing flow and the Bold payment screen, and both results
 * end in onPurchaseSuccess.
 */
package com.renvotra.boboiboy.activities;

import android.Manifest.permission;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.lorvarel.bold.BoldInfo;
import com.lorvarel.bold.BoldIntents;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.adapters.RingtoneAdapter;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.data.Ringtone;
import com.renvotra.boboiboy.network.ApiListener;
import com.renvotra.boboiboy.network.ResultListener;
import com.renvotra.boboiboy.storage.AppHelper;
import com.renvotra.boboiboy.storage.billing.IabHelper;
import com.renvotra.boboiboy.storage.billing.IabResult;
import com.renvotra.boboiboy.storage.billing.Inventory;
import com.renvotra.boboiboy.storage.billing.Purchase;
import com.renvotra.boboiboy.storage.billing.PurchaseReceiver;
import com.renvotra.boboiboy.subs.ToolbarActivity;
import com.permission.helper.PermissionHelper;
import com.permission.helper.PermissionListener;
import com.permission.helper.PermissionResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * For displaying payable downloadable ringtone items.
 */
public class ActivityRingtones extends ToolbarActivity {

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private RingtoneAdapter adapter;

    /**
     * Request code for the Bold payment screen; onActivityResult uses it to tell that result apart
     * from the billing flow, which is launched with 3100.
     */
    private final int purchaseRequestCode=1001;
    /**
     * Content code of the item last sent to the Bold payment screen, set in startBoldPay.
     */
    private String pendingContentCode;
    /**
     * Row picked in the payment-method dialog, 0 for Bold and 1 for the billing flow; reset to 0
     * each time the dialog opens so it matches the preselected row.
     */
    private int paymentChoice;

    /**
     * Created again in every onStart and disposed and set to null in onDestroy; the callbacks
     * treat null as a sign that the activity has gone and drop their result.
     */
    IabHelper iabHelper;
    /**
     * Latest inventory passed to the query listener, stored before the result is checked, so it
     * may be null after a failed query.
     */
    public Inventory inventory;

    // Callback for when a purchase is finished
    IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        // Gets the result of launchPurchaseFlow through handleActivityResult. The item is found by
        // comparing the purchase SKU with each ContentCode, and only the first match gets
        // onPurchaseSuccess. The item is not marked acquired here; that happens when a later
        // inventory query returns the purchase.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("ActivityRingtones iab", "Purchase finished: " + result + ", purchase: " + purchase);

            if (iabHelper == null) return;

            if (result.isFailure()) {
                return;
            }
            if (!isPurchaseValid(purchase)) {
                return;
            }

            Log.d("ActivityRingtones iab", "Purchase successful.");

            for (int i = 0; i < getSubApplication().ringtones.size(); i++) {
                if (purchase.getSku().equals(getSubApplication().ringtones.get(i).ContentCode)) {

                    onPurchaseSuccess(i);
                    break;
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtones);
        // Created here, before the options menu can toggle it.
        filterEnabled = new AtomicBoolean(false);
        bindViews();
        setupRefresh();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Billing is set up on every start; onStop unregisters the receiver that a successful
        // setup registers.
        setupIab();
    }

    /**
     * Setup runs asynchronously: startSetup returns at once and the setup listener runs later. On
     * success it registers the broadcast receiver and queries inventory, and that query reports
     * through inventoryListener, which is assigned further down in this method.
     */
    private void setupIab(){
        Log.d("ActivityRingtones iab", "Creating IAB helper.");
        iabHelper = new IabHelper(this, AppSettings.PUBLIC_KEY);
        iabHelper.enableDebugLogging(true);

        Log.d("ActivityRingtones iab", "Starting setup.");
        setupListener=new IabHelper.IabSetupListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d("ActivityRingtones iab", "Setup finished.");

                // A failed setup shows an alert and registers no receiver, so the
                // unregisterReceiver call in onStop throws and is caught there.
                if (!result.isSuccess()) {
                    showError("Problem setting up in-app billing: " + result);
                    return;
                }

                if (iabHelper == null) return;

                // Each broadcast triggers a fresh inventory query, so purchases completed outside
                // this screen also reach the list.
                broadcastReceiver = new PurchaseReceiver(new PurchaseReceiver.BroadcastCallback() {
                    @Override
                    public void onBroadcastReceived() {
                        Log.d("ActivityRingtones iab", "Received broadcast notification. Querying inventory.");
                        queryInventory();
                    }
                });

                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(broadcastReceiver, broadcastFilter);

                Log.d("ActivityRingtones iab", "Setup successful. Querying inventory.");
                queryInventory();
            }
        };

        iabHelper.startSetup(setupListener);

        inventoryListener=new IabHelper.QueryInventoryListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                // Kept in a public field, so other code can read the latest inventory.
                inventory=inv;
                Log.d("ActivityRingtones iab", "Query inventory finished.");
                if (iabHelper == null) return;
                // A null result or inventory skips both passes, leaving the list as it was.
                if (result != null && inv != null) {

                    // Is it a failure?
                    if (!result.isFailure()) {
                        Log.d("ActivityRingtones iab", "Query inventory was successful.");

                        // Each item whose purchase is found and passes isPurchaseValid is marked
                        // acquired through the billing source, and markAcquired saves the whole
                        // list once per such item; three items with one owned gives one call and
                        // one save.
                        if (getSubApplication().ringtones != null) {
                            for (int i = 0; i < getSubApplication().ringtones.size(); i++) {
                                Purchase current = inv.getPurchase(getSubApplication().ringtones.get(i).ContentCode);
                                boolean isConsumable = current != null && isPurchaseValid(current);
                                Log.d("ActivityRingtones iab", "User " + ( isConsumable? "Bought": "Did not buy ")+ getSubApplication().ringtones.get(i).Title );
                                if (isConsumable) {
                                    markAcquired(i, false, "Google");
                                }
                            }
                        }

                        if (getSubApplication().ringtones != null) {
                            for (int i = 0; i < getSubApplication().ringtones.size(); i++) {
                                // Prices are read only for items with a non-empty ContentCode; any
                                // exception for one item leaves its Price unchanged and the loop
                                // moves on.
                                if (getSubApplication().ringtones.get(i).ContentCode != null && getSubApplication().ringtones.get(i).ContentCode.length() > 0) {
                                    if (inv != null) {
                                        try {
                                            getSubApplication().ringtones.get(i).Price = inv.getSkuDetails(getSubApplication().ringtones.get(i).ContentCode).getPrice();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                        // The adapter exists only after refreshAdapter has run once, so a query
                        // that finishes earlier just updates the data.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        Log.d("ActivityRingtones iab", "Initial inventory query finished; enabling main UI.");
                    }
                    else {
                        Log.d("ActivityRingtones iab", "Query inventory failed!. " + result.getMessage());
                    }
                }
            }
        };
    }

    private void bindViews(){
        refreshLayout=(SwipeRefreshLayout)findViewById(R.id.swiperefresh);
        listView=(ListView)findViewById(android.R.id.list);
    }

    /**
     * Pull-to-refresh checks connectivity first; when online it fetches the list, otherwise it
     * stops the spinner and shows the error text.
     */
    private void setupRefresh(){
        refreshLayout.setColorScheme(
                R.color.ColorPrimary,
                R.color.ColorGreenButtons,
                R.color.ColorBlueButtons,
                R.color.ColorRedButtons
        );

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new AppHelper().checkConnectivity(getBaseContext(), new ResultListener() {
                    @Override
                    public void onResult(Object result) {
                        fetchRingtones();
                    }

                    @Override
                    public void onError(Object error) {
                        // The error object is cast to android.os.Message and its obj is shown as
                        // the toast text.
                        Message m = (Message) error;
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(getBaseContext(), m.obj + "", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Posts appsName, platform, country and contentType to CONTENT_URL, passing 2 to
     * fetchJsonWithRetry. The response's appContent array is parsed into Ringtone objects and
     * merged with the list held before the call.
     */
    private void fetchRingtones(){
        JsonObject json = new JsonObject();
        json.addProperty("appsName", AppSettings.APP_NAME);
        json.addProperty("platform", "android");
        json.addProperty("country", getSubApplication().country);
        json.addProperty("contentType", "Ringtone");

        AppHelper helper = new AppHelper();
        ApiListener apiListener = new ApiListener() {
            @Override
            public void onData(Object result) {
                // The spinner is stopped first, so it ends even if parsing fails below.
                refreshLayout.setRefreshing(false);
                String response=(String)result;
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.optJSONArray("appContent");
                    Type type = new TypeToken<ArrayList<Ringtone>>() {
                    }.getType();
                    // The old list is kept so its purchase state can be copied onto the new one; a
                    // missing list counts as empty.
                    ArrayList<Ringtone> cached = getSubApplication().ringtones;
                    if (cached == null) {
                        cached = new ArrayList<>();
                    }
                    // The shared list is replaced before the merge, so after an exception further
                    // down the new list stays in place.
                    getSubApplication().ringtones = new Gson().fromJson(array.toString(), type);
                    // A null parse result returns early and skips the save, the inventory query
                    // and the adapter refresh.
                    if (getSubApplication().ringtones==null){return;}
                    // Carry the purchase state over from the previously stored list
                    for (int i = 0; i < getSubApplication().ringtones.size(); i++) {
                        // A stored item matches when its URL contains the new item's URL; each
                        // match is removed from the old list and j is stepped back so the next
                        // element is not skipped. Example: old [B, C], new [A, B] copies B's flags
                        // and leaves only C.
                        for (int j = 0; j < cached.size(); j++) {
                            if (cached.get(j).URL.contains(getSubApplication().ringtones.get(i).URL)) {
                                getSubApplication().ringtones.get(i).isAquired = cached.get(j).isAquired;
                                getSubApplication().ringtones.get(i).isAquiredBySubscription = cached.get(j).isAquiredBySubscription;
                                cached.remove(j);
                                j--;
                            }
                        }
                    }
                    // Stored items that the server no longer lists are put back at their old position
                    while (cached.size() > 0) {
                        // An index past the end appends instead, avoiding
                        // IndexOutOfBoundsException. With 2 fetched items, a stored item with
                        // index 1 goes to position 1 and one with index 5 goes to position 2.
                        if (cached.get(0).index > getSubApplication().ringtones.size()) {
                            getSubApplication().ringtones.add(getSubApplication().ringtones.size(), cached.get(0));
                        } else {
                            getSubApplication().ringtones.add(cached.get(0).index, cached.get(0));
                        }
                        cached.remove(0);
                    }
                    cached.clear();

                    // Drops file entries for items no longer listed or no longer on disk.
                    pruneAcquired();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // Reached also after a caught exception, so whatever list is in place gets
                // reindexed and saved.
                if (getSubApplication().ringtones==null){return;}
                // Stores each item's position so the next merge can put back items the server
                // stops listing.
                for (int i=0;i<getSubApplication().ringtones.size();i++){
                    getSubApplication().ringtones.get(i).index=i;
                }
                // Both the list and the file map are saved so loadFromCache can show them before
                // the next fetch.
                new AppHelper().saveObject(ActivityRingtones.this, AppSettings.PREF_RINGTONES, getSubApplication().ringtones, false, false, false);
                new AppHelper().saveObject(ActivityRingtones.this, AppSettings.PREF_RINGTONES_FILES, getSubApplication().ringtoneFiles, false, false, false);

                // Queries inventory so newly listed ContentCodes get their owned state and prices.
                queryInventory();
                refreshAdapter();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // A failed request only stops the spinner; the list already shown stays.
                refreshLayout.setRefreshing(false);
            }
        };
        helper.fetchJsonWithRetry(ActivityRingtones.this, AppSettings.CONTENT_URL, json, false, 2, apiListener);
    }

    /**
     * Gives the SKUs passed to the inventory query, skipping null and empty codes; gives an empty
     * list when there are no ringtones.
     */
    private List<String> collectContentCodes(){
        List<String> result=new ArrayList<>();
        if (getSubApplication().ringtones!=null) {
            for (int i = 0; i < getSubApplication().ringtones.size(); i++) {
                if (getSubApplication().ringtones.get(i).ContentCode!=null && getSubApplication().ringtones.get(i).ContentCode.length()>0) {
                    result.add(getSubApplication().ringtones.get(i).ContentCode);
                }
            }
        }
        return result;
    }

    /**
     * Does nothing when the helper is missing, that is before setup in onStart or after onDestroy;
     * any exception from starting the query is printed.
     */
    public synchronized void queryInventory() {
        if (iabHelper!=null) {
            try {
                iabHelper.queryInventoryAsync(true, collectContentCodes(), inventoryListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ActivityRingtones iab", "Destroying helper.");
        // Later billing callbacks see the null helper and return without touching the list.
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The title is set on every resume, before the list is loaded.
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText("NADA DERING");

        Drawable upArrow = ContextCompat.getDrawable(ActivityRingtones.this, R.drawable.back_material);
        upArrow.setColorFilter(ContextCompat.getColor(ActivityRingtones.this, R.color.ColorAccentNew), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Both paths load the stored list, and loadFromCache always goes on to fetch; only the
        // online path turns the spinner on, posted to refreshLayout so it runs on its message
        // queue.
        new AppHelper().checkConnectivity(this, new ResultListener() {
            @Override
            public void onResult(Object result) {
                refreshLayout.post(new Runnable() { @Override public void run() {
                    refreshLayout.setRefreshing(true);
                    loadFromCache();
                } });
            }

            @Override
            public void onError(Object error) {
                loadFromCache();
            }
        });
    }

    /**
     * Replaces the shared list and file map only with non-null stored values, so a missing entry
     * keeps the ones in memory. The list is shown at once and then refreshed from the server.
     */
    private synchronized void loadFromCache(){
        Object cached=new AppHelper().loadObject(ActivityRingtones.this, AppSettings.PREF_RINGTONES, false);
        if (cached!=null){
            getSubApplication().ringtones=(ArrayList<Ringtone>)cached;
        }
        cached=new AppHelper().loadObject(ActivityRingtones.this, AppSettings.PREF_RINGTONES_FILES, false);
        if (cached!=null){
            getSubApplication().ringtoneFiles=(HashMap<String,String>)cached;
        }
        refreshAdapter();
        fetchRingtones();
    }

    /**
     * Rebuilds ringtoneFiles with only the entries whose URL belongs to a current ringtone and
     * whose file isAvailable reports present. Example: map {a: f1, x: f2} with ringtones [a] keeps
     * only a, if f1 is present. Clearing and refilling keeps the same map object.
     */
    private void pruneAcquired(){
        HashMap<String,String> pruned=new HashMap<>();
        for (int i=0;i<getSubApplication().ringtones.size();i++){
            if (getSubApplication().ringtoneFiles.containsKey(getSubApplication().ringtones.get(i).URL)){
                if (new AppHelper().isFileAvailable(this, getSubApplication().ringtoneFiles.get(getSubApplication().ringtones.get(i).URL))){
                    pruned.put(getSubApplication().ringtones.get(i).URL, getSubApplication().ringtoneFiles.get(getSubApplication().ringtones.get(i).URL));
                }
            }
        }
        getSubApplication().ringtoneFiles.clear();
        getSubApplication().ringtoneFiles.putAll(pruned);
        pruned.clear();
    }

    /**
     * Does nothing while the list is null. The first call creates the adapter over the current
     * list and binds it to the ListView, later calls only notify it. Either way isDownloaded is
     * recomputed for every item first.
     */
    private void refreshAdapter(){
        if (getSubApplication().ringtones!=null) {
            for (int i=0;i<getSubApplication().ringtones.size();i++){
                getSubApplication().ringtones.get(i).isDownloaded=isDownloaded(i);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            else {
                listView = (ListView) findViewById(android.R.id.list);
                adapter = new RingtoneAdapter(this, getSubApplication().ringtones);
                listView.setAdapter(adapter);
            }
            if (progressDialog!=null && progressDialog.isShowing() )
            {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * True only when the file map exists, maps the item's URL to a path and that file is reported
     * available.
     */
    private boolean isDownloaded(int i){
        return getSubApplication().ringtoneFiles!=null && getSubApplication().ringtoneFiles.get(getSubApplication().ringtones.get(i).URL)!=null && new AppHelper().isFileAvailable(this, getSubApplication().ringtoneFiles.get(getSubApplication().ringtones.get(i).URL) );
    }

    void showError(String message){
        // Prefixes the message with "Error: " and shows it in an alert with a single OK button.
        showAlert("Error: " + message);
    }

    void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns true for any purchase, so both the purchase listener and the inventory pass accept
     * every purchase they receive.
     */
    boolean isPurchaseValid(Purchase purchase){
        return true;
    }

    /**
     * Both listeners are assigned in setupIab on each start.
     */
    private IabHelper.IabSetupListener setupListener;
    private IabHelper.QueryInventoryListener inventoryListener;

    /**
     * Created only after setup succeeds and unregistered in onStop.
     */
    PurchaseReceiver broadcastReceiver;

    /**
     * Shows a thank-you toast and sets the item's triggerAutoDownload flag; it does not redraw the
     * list, so callers notify the adapter afterwards.
     */
    private synchronized void onPurchaseSuccess(int requested){
        Log.d("ActivityRingtones iab", "Purchase is " + getSubApplication().ringtones.get(requested).Title + ". Congratulating user.");
        Toast.makeText(this, "Thank you for purchasing " + getSubApplication().ringtones.get(requested).Title + "!", Toast.LENGTH_SHORT).show();

        getSubApplication().ringtones.get(requested).triggerAutoDownload=true;
    }

    public void onBuyClicked(final int requested){

        Log.d("ActivityRingtones iab", "Ringtone buy button clicked; launching purchase flow for ringtone " + requested +". "+ getSubApplication().ringtones.get(requested).ContentCode);

        // From API 23, READ_SMS and READ_PHONE_STATE must be granted at run time before the Bold
        // option can be checked; on older versions they come with install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (
                    ! PermissionHelper.hasPermission( permission.READ_SMS ) ||
                    ! PermissionHelper.hasPermission( permission.READ_PHONE_STATE )
                    ){

                PermissionHelper.requestPermissions(new PermissionListener() {
                                                        @Override
                                                        public void onPermissionResult(PermissionResult permissionResult) {
                                                            if (
                                                                    permissionResult.isGranted( permission.READ_SMS ) &&
                                                                    permissionResult.isGranted( permission.READ_PHONE_STATE )
                                                                    ){
                                                                startPayment( requested);
                                                            }
                                                            else{
                                                                // Without both permissions the Bold check cannot
                                                                // run, so the purchase goes straight to the billing
                                                                // flow.
                                                                startGooglePurchase(requested);
                                                            }
                                                        }
                                                    }, 101
                        , permission.READ_SMS
                        , permission.READ_PHONE_STATE
                );
            }
            else{
                startPayment( requested);
            }
        }
        else{
            startPayment( requested);
        }
    }

    /**
     * getLine1Number needs READ_PHONE_STATE, which onBuyClicked makes sure of on API 23 and up
     * before calling here.
     */
    private void startPayment(final int requested){
        // Bold.Pay is offered only to unsubscribed users in Malaysia and Indonesia with a known line number
        if ( !getSubApplication().isSubscribed &&
                ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).getLine1Number()!=null &&
                (
                getSubApplication().country.equalsIgnoreCase("MY") ||
                        getSubApplication().country.equalsIgnoreCase("ID")
                )
                ){
            // Reset so an untouched dialog acts on the preselected first row.
            paymentChoice=0;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setSingleChoiceItems(new CharSequence[]{
                    "Bayar melalui Bold.Pay",
                    "Bayar melalui Google"
            }, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        paymentChoice = 0;
                    } else if (which == 1) {
                        paymentChoice = 1;
                    }
                }
            });
            builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Continue starts the payment matching the last row tapped.
            builder.setPositiveButton("Terus", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (paymentChoice == 0) {
                        Toast.makeText(ActivityRingtones.this, "Bold.Pay", Toast.LENGTH_SHORT).show();
                        startBoldPay(requested);
                    } else if (paymentChoice == 1) {
                        Toast.makeText(ActivityRingtones.this, "Google Wallet", Toast.LENGTH_SHORT).show();
                        startGooglePurchase(requested);
                    }
                }
            });
            builder.setTitle("Kaedah Pembelian:");
            builder.show();
        }
        else{
            startGooglePurchase(requested);
        }
    }

    /**
     * Fills BoldInfo per country: MY and ID differ in title, price constant, user type 1 or 4, and
     * ID adds TARIFF_NOTE to the description. The ContentCode is sent as the order id, and
     * onActivityResult uses it to find the item again. Other countries leave info unfilled, but
     * startPayment only calls this for MY or ID.
     */
    private void startBoldPay(int requested){
        BoldInfo info=new BoldInfo();

        if (getSubApplication().country.equalsIgnoreCase("MY")){
            info.setTitle("BoBoiBoy Ringtone");
            info.setPrice(AppSettings.PRICE_MYR_TIER3);
            info.setDescription(getSubApplication().ringtones.get(requested).Notification);
            info.setUserType(1);
            info.setSettingsPrefix(AppSettings.SETTINGS_PREFIX);
            info.setAppIdKey(AppSettings.APP_ID_KEY);
            info.setOrderId(getSubApplication().ringtones.get(requested).ContentCode);
            info.setSecret(AppSettings.ENC_SECRET_A);
        }
        else if (getSubApplication().country.equalsIgnoreCase("ID")){
            info.setTitle("Nada Dering BoBoiBoy");
            info.setPrice(AppSettings.PRICE_IDR_TIER3);
            info.setDescription(getSubApplication().ringtones.get(requested).Notification+" "+AppSettings.TARIFF_NOTE);
            info.setUserType(4);
            info.setSettingsPrefix(AppSettings.SETTINGS_PREFIX);
            info.setAppIdKey(AppSettings.APP_ID_KEY);
            info.setOrderId(getSubApplication().ringtones.get(requested).ContentCode);
            info.setSecret(AppSettings.ENC_SECRET_A);
        }

        pendingContentCode=getSubApplication().ringtones.get(requested).ContentCode;

        Intent intent = BoldIntents.createIntent(this, info);
        // The result comes back to onActivityResult under purchaseRequestCode.
        startActivityForResult(intent, purchaseRequestCode);
    }

    private void startGooglePurchase(final int requested){
        try {
            String payload="";
            // Launches with request code 3100 and an empty payload; the result reaches
            // purchaseListener through handleActivityResult, and any exception is printed.
            iabHelper.launchPurchaseFlow(this, getSubApplication().ringtones.get(requested).ContentCode, 3100, purchaseListener, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ActivityRingtones iab", "onActivityResult("+requestCode+","+resultCode+","+data);
        // The billing helper gets the first chance at every result; anything it does not claim is
        // treated as a possible Bold payment result.
        if (iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d("ActivityRingtones iab", "onActivityResult handled by IABUtil.");
        }
        else {

            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == purchaseRequestCode) {
                // The Bold screen returns the order id, which was set to the item's ContentCode in
                // startBoldPay.
                String transID = data.getStringExtra("transaction_id");
                String orderID = data.getStringExtra("order_id");
                int telcoAccType = data.getIntExtra("telco_acc_type", 0);
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Toast.makeText(this, "Bold.Pay payment successful", Toast.LENGTH_SHORT).show();
                        for (int i = 0; i < getSubApplication().ringtones.size(); i++) {
                            if (orderID.equals(getSubApplication().ringtones.get(i).ContentCode)) {
                                // Bold purchases are marked acquired and saved here, since no
                                // inventory query will report them.
                                markAcquired(i, false, "Bold.Pay");
                                onPurchaseSuccess(i);

                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }

                                break;
                            }
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(this, "Bold.Pay payment canceled", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The outline icon shows that the filter is off, matching filterEnabled's initial false.
        getMenuInflater().inflate(R.menu.menu_filter, menu);

        MenuItem item=menu.findItem(R.id.filter);
        item.setIcon(new IconDrawable(this, MaterialCommunityIcons.mdi_filter_outline).colorRes(R.color.ColorAccentNew).actionBarSize());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean result;

        switch (item.getItemId()) {
            case R.id.filter:
                // Each tap flips filterEnabled and swaps the icon, then the list is redrawn so the
                // rows show the new state.
                if (!filterEnabled.get()){
                    filterEnabled.set(true);
                    item.setIcon(new IconDrawable(this, MaterialCommunityIcons.mdi_filter_remove).colorRes(R.color.ColorAccentNew).actionBarSize());


                    if (adapter!=null){adapter.notifyDataSetChanged();}
                }
                else{
                    filterEnabled.set(false);
                    item.setIcon(new IconDrawable(this, MaterialCommunityIcons.mdi_filter_outline).colorRes(R.color.ColorAccentNew).actionBarSize());


                    if (adapter!=null){adapter.notifyDataSetChanged();}
                }
                result=true;
                break;
            default:
                result=super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Throws when no receiver was registered, for example after a failed setup; the
            // exception is caught and printed.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public so other code can read whether the filter is on; created in onCreate and flipped only
     * by the filter menu item.
     */
    public AtomicBoolean filterEnabled;

    /**
     * Records the item as acquired with its payment source and at once saves the whole list under
     * PREF_RINGTONES, so the state survives a restart.
     */
    public void markAcquired(int selectedItem, boolean viaSubscription, String paymentSource){
        getSubApplication().ringtones.get(selectedItem).isAquired=true;
        getSubApplication().ringtones.get(selectedItem).isAquiredBySubscription=viaSubscription;
        getSubApplication().ringtones.get(selectedItem).paidWith=paymentSource;
        new AppHelper().saveObject(getBaseContext(), AppSettings.PREF_RINGTONES, getSubApplication().ringtones, false, true, false);
    }
}
