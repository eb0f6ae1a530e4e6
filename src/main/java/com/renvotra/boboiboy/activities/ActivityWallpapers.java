/*
 * Shows a list of purchasable wallpapers and handles buying them through in-app billing or an
 * alternative carrier payment screen. On resume it shows the cached list at once, then fetches a
 * fresh list and merges the old acquisition flags into it. It saves the list and a map of URL to
 * downloaded file, then queries the billing inventory to mark owned items and fill in prices. The
 * wallpaper list and the download map are shared through getSubApplication(). Several callbacks
 * update that shared list, and each one refreshes the adapter afterwards. Billing is set up in
 * onStart and disposed in onDestroy, and the purchase receiver is registered only after setup
 * succeeds.
 */
package com.renvotra.boboiboy.activities;

import android.content.Context;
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
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.adapters.WallpaperAdapter;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.data.Wallpaper;
import com.renvotra.boboiboy.network.ApiListener;
import com.renvotra.boboiboy.network.ResultListener;
import com.renvotra.boboiboy.storage.AppHelper;
import com.renvotra.boboiboy.storage.billing.IabHelper;
import com.renvotra.boboiboy.storage.billing.IabHelper.IabSetupListener;
import com.renvotra.boboiboy.storage.billing.IabHelper.PurchaseFinishedListener;
import com.renvotra.boboiboy.storage.billing.IabHelper.QueryInventoryListener;
import com.renvotra.boboiboy.storage.billing.IabResult;
import com.renvotra.boboiboy.storage.billing.Inventory;
import com.renvotra.boboiboy.storage.billing.Purchase;
import com.renvotra.boboiboy.storage.billing.PurchaseReceiver;
import com.renvotra.boboiboy.subs.ToolbarActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ActivityWallpapers extends ToolbarActivity{
    private static final String LOG_TAG = "ActivityWallpapers iab";

    private ListView listView;
    private WallpaperAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The result of the last inventory query. It is assigned before any checks, so a failed query
     * can leave it null.
     */
    public Inventory inventory;

    /**
     * Index of the option picked in the payment chooser: 0 is the carrier payment screen and 1 is
     * the in-app billing flow.
     */
    private int paymentMethod;

    private String pendingContentCode;

    /**
     * Request code for the carrier payment activity. It differs from the 3100 passed to the
     * billing flow, so onActivityResult can tell the two results apart.
     */
    private final int purchaseRequestCode = 1001;

    /**
     * Used to receive notifications from the system when we make purchases.
     */
    PurchaseReceiver purchaseReceiver;

    /**
     * How we talk to Google Play to do in-app billing.
     */
    IabHelper billingHelper;

    private IabSetupListener setupListener;
    private QueryInventoryListener inventoryListener;

    /**
     * Toggled by the filter menu item. The list is redrawn after every change.
     */
    public AtomicBoolean filterEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpapers);
        filterEnabled = new AtomicBoolean(false);

        bindViews();
        setupSwipeRefresh();
    }

    @Override
    protected void onStart()    {
        super.onStart();
        // Billing is rebuilt on every start. Its broadcast receiver is unregistered in onStop, so
        // a purchase made elsewhere is only noticed while the activity is visible.
        setupBilling();
    }

    private void setupBilling(){

        // Create the helper.
        Log.d(LOG_TAG, "Creating IAB helper.");
        billingHelper = new IabHelper(this, AppSettings.PUBLIC_KEY);

        billingHelper.enableDebugLogging(true);

        // Start setup.
        Log.d(LOG_TAG, "Starting setup.");

        // Runs once the helper is connected. Only on success does it register the receiver and
        // make the first inventory query. After a failure nothing is registered, and onStop's
        // catch absorbs the unregister.
        setupListener = new IabSetupListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(LOG_TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    showError("Problem setting up in-app billing: " + result);
                    return;
                }

                // Hooray, we have a connection to Google Play.

                if (billingHelper == null) return;

                // Setup our broadcast receiver. This is how we find out about
                // purchases made outside our application.
                purchaseReceiver = new PurchaseReceiver(new PurchaseReceiver.BroadcastCallback() {
                    @Override
                    public void onBroadcastReceived() {
                        Log.d(LOG_TAG, "Received broadcast notification. Querying inventory.");
                        // A purchase update from outside the app triggers a fresh inventory query,
                        // which marks newly owned wallpapers.
                        queryInventory();
                    }
                });

                // Make the intent filter.
                IntentFilter brf = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");

                // Register the receiver.
                registerReceiver(purchaseReceiver, brf);

                Log.d(LOG_TAG, "Setup successful. Querying inventory.");
                queryInventory();
            }
        };
        billingHelper.startSetup(setupListener);

        // Handles every inventory query, whether it came from setup, a broadcast or a completed
        // fetch. It first marks owned wallpapers as acquired, then copies store prices onto each
        // wallpaper, then redraws.
        inventoryListener = new QueryInventoryListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                inventory = inv;

                Log.d(LOG_TAG, "Query inventory finished.");

                    if (billingHelper == null || result == null || inv == null) return;

                    // Is it a failure?
                    if (result.isFailure()) {
                        Log.d(LOG_TAG, "Query inventory failed!. " + result.getMessage());
                        return;
                    }

                    Log.d(LOG_TAG, "Query inventory was successful.");

                /*
                 * Check for bought;
                 */

                    if (getSubApplication().wallpapers != null) {
                        for (int i = 0; i < getSubApplication().wallpapers.size(); i++) {
                            // Each wallpaper's ContentCode is used as its store item id. For every
                            // owned one, markAcquired saves the whole list again.
                            Purchase purchase = inv.getPurchase(getSubApplication().wallpapers.get(i).ContentCode);
                            boolean bought = purchase != null && isPurchaseValid(purchase);
                            Log.d(LOG_TAG, "User " + (bought ? "Bought" : "Did not buy ") + getSubApplication().wallpapers.get(i).Title);
                            if (bought) {
                                markAcquired(i, false, "Google");
                            }

                        }
                    }

                /*
                 * Get prices for display.
                 */

                    if (getSubApplication().wallpapers != null) {
                        for (int i = 0; i < getSubApplication().wallpapers.size(); i++) {
                            // Wallpapers without a content code are skipped. If looking up a
                            // code's details fails, the exception is only printed and that
                            // wallpaper keeps its old Price.
                            if (getSubApplication().wallpapers.get(i).ContentCode != null && getSubApplication().wallpapers.get(i).ContentCode.length() > 0 && inv != null) {
                                try {
                                    getSubApplication().wallpapers.get(i).Price = inv.getSkuDetails(getSubApplication().wallpapers.get(i).ContentCode).getPrice();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        }
                    }

                /*
                 * Notify Data
                 */

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    Log.d(LOG_TAG, "Initial inventory query finished; enabling main UI.");

            }
        };

    }

    private void bindViews(){
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        listView = (ListView) findViewById(android.R.id.list);

    }

    private void setupSwipeRefresh(){
        // Four colours for the refresh spinner. A pull first checks connectivity. When online it
        // refetches; when offline it stops the spinner and toasts the message carried in the
        // Message object.
        refreshLayout.setColorScheme(R.color.ColorPrimary,
                R.color.ColorGreenButtons, R.color.ColorBlueButtons,
                R.color.ColorRedButtons);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new AppHelper().checkConnectivity(getBaseContext(), new ResultListener() {
                    @Override
                    public void onResult(Object data) {
                        fetchWallpapers();
                    }

                    @Override
                    public void onError(Object data) {
                        Message msg = (Message) data;
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(getBaseContext(), "" + msg.obj, Toast.LENGTH_SHORT)
                                .show();
                    }
                });

            }
        });    }

    private void fetchWallpapers(){
        JsonObject params = new JsonObject();
        // Request filters: app name, platform, the user's country and content type. The country
        // also decides the payment options later.
        params.addProperty("appsName", AppSettings.APP_NAME);
        params.addProperty("platform", "android");
        params.addProperty( "country", getSubApplication().country );
        params.addProperty("contentType", "Wallpaper");

        new AppHelper().fetchJsonWithRetry(this, AppSettings.CONTENT_URL, params,
                false, 2, new ApiListener() {
            @Override
            public void onData(Object data) {
                // The spinner stops as soon as any response arrives, before parsing.
                refreshLayout.setRefreshing(false);
                String json = (String) data;
                try {
                    JSONObject object = new JSONObject(json);
                    // Only the appContent array is passed to Gson. If it is missing, optJSONArray
                    // returns null and toString throws. The catch then leaves the old list in
                    // place, and the code below reindexes, saves and requeries it.
                    json = object.optJSONArray("appContent").toString();

                    Type listType = new TypeToken<ArrayList<Wallpaper>>() {
                    }.getType();
                    // The old list is kept so that purchase flags survive the refresh and items
                    // the server dropped can be reinserted.
                    ArrayList<Wallpaper> previous = getSubApplication().wallpapers;
                    if(previous == null)
                        previous = new ArrayList<Wallpaper>();
                    getSubApplication().wallpapers = new Gson().fromJson(json, listType);

                    // An empty or null response returns at once. The shared list has already been
                    // replaced, but nothing is saved, queried or redrawn.
                    if(getSubApplication().wallpapers == null || getSubApplication().wallpapers.size() == 0) {
                        return;
                    }
                    // A previous entry matches when its URL contains the new wallpaper's URL. Its
                    // acquisition flags are copied over, and it is removed from previous (with j
                    // stepped back so the next entry isn't skipped). Whatever remains in previous
                    // afterwards is absent from the new response.
                    for(int i = 0; i < getSubApplication().wallpapers.size(); i++){
                        for(int j = 0; j < previous.size(); j++){
                            if(previous.get(j).URL.contains(getSubApplication().wallpapers.get(i).URL)){
                                getSubApplication().wallpapers.get(i).isAquired = previous.get(j).isAquired;
                                getSubApplication().wallpapers.get(i).isAquiredBySubscription = previous.get(j).isAquiredBySubscription;
                                previous.remove(j);
                                j--;
                            }
                        }
                    }
                    // Leftover old items go back at their old index, or at the end if that index
                    // is past the list. Example: with 3 new items, a leftover with index 1 is
                    // inserted at position 1 and shifts the others down, while one with index 5 is
                    // appended at position 3.
                    while( previous.size() > 0){
                        if(previous.get(0).index > getSubApplication().wallpapers.size()){
                            getSubApplication().wallpapers.add(getSubApplication().wallpapers.size(), previous.get(0));
                        } else {
                            getSubApplication().wallpapers.add(previous.get(0).index, previous.get(0));
                        }
                        previous.remove(0);
                    }
                    previous.clear();
                    // Runs only when parsing succeeded, so download entries are pruned against the
                    // merged list.
                    pruneDownloadCache();
                } catch (Exception e){
                    e.printStackTrace();
                }
                if(getSubApplication().wallpapers == null) {
                    return;
                }

                // Indexes are renumbered to match the final positions, so the next merge reinserts
                // leftovers where they sat this time.
                for(int i = 0; i < getSubApplication().wallpapers.size(); i++){
                    getSubApplication().wallpapers.get(i).index = i;
                }

                new AppHelper().saveObject(ActivityWallpapers.this, AppSettings.PREF_WALLPAPERS, getSubApplication().wallpapers, false, true, false);
                new AppHelper().saveObject(ActivityWallpapers.this, AppSettings.PREF_WALLPAPERS_FILES, getSubApplication().downloadInfo, false, true, false);
                // The inventory is queried after saving, so the new items get their owned flags
                // and prices. The list is then redrawn with the merged data.
                queryInventory();
                updateListView();
            }

            @Override
            public void onFailure(String response, String reason) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Gathers the non-empty content codes of all wallpapers, in list order, so the inventory query
     * covers every item that can be bought. Returns an empty list when there are no wallpapers.
     */
    private List<String> collectContentCodes(){
        ArrayList<String> ids = new ArrayList<String>();

        if (getSubApplication().wallpapers != null) {
            for (int i = 0; i < getSubApplication().wallpapers.size(); i++) {
                if (getSubApplication().wallpapers.get(i).ContentCode != null && getSubApplication().wallpapers.get(i).ContentCode.length() > 0) {
                    ids.add(getSubApplication().wallpapers.get(i).ContentCode);
                }
            }
        }
        return ids;
    }

    /**
     * Does nothing once the helper has been disposed. Exceptions from starting the query are
     * printed and dropped, so a query that is already running or a disconnected helper never
     * crashes the caller.
     */
    public synchronized void queryInventory() {
        if (billingHelper != null){
            try {
                billingHelper.queryInventoryAsync(true, collectContentCodes(), inventoryListener);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "Destroying helper.");
        if (billingHelper != null) {
            // Nulling the helper after dispose is what makes the null checks in the billing
            // callbacks return early.
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
        toolbarTitle.setVisibility(View.VISIBLE);
        // The title and the tinted back arrow are set on every resume.
        toolbarTitle.setText("PENGHIAS SKRIN");

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.back_material);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.ColorAccentNew), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        new AppHelper().checkConnectivity(this, new ResultListener(){
            @Override
            public void onResult(Object data) {
                // The spinner is started from a post on the view so it runs after layout;
                // setRefreshing before layout may not show the spinner. Offline, the cache is
                // still loaded, and its fetch simply fails and stops the spinner.
                refreshLayout.post( new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        loadCachedWallpapers();
                    }
                });            }

            @Override
            public void onError(Object data) {
                loadCachedWallpapers();
            }
        });
    }

    /**
     * Shows whatever was saved last time straight away, then starts a network fetch that merges
     * into it. A missing cache leaves the current in-memory values unchanged.
     */
    private synchronized void loadCachedWallpapers() {

        Object object = new AppHelper().loadObject(this, AppSettings.PREF_WALLPAPERS, false);
        if(object != null) {
            getSubApplication().wallpapers = (ArrayList<Wallpaper>) object;
        }

        object = new AppHelper().loadObject(this, AppSettings.PREF_WALLPAPERS_FILES, false);
        if(object != null) {
            getSubApplication().downloadInfo = (HashMap) object;
        }

        updateListView();
        fetchWallpapers();
    }

    /**
     * Keeps only download entries whose URL is still in the current list and whose file still
     * exists. The map is cleared and refilled in place, so every holder of the same map object
     * sees the pruned result. Example: entries for URLs a and b, with only a still listed and its
     * file present, leave just a.
     */
    private void pruneDownloadCache(){
        HashMap temp = new HashMap<>();
        for(int i = 0; i < getSubApplication().wallpapers.size(); i++){
            if (getSubApplication().downloadInfo.containsKey(getSubApplication().wallpapers.get(i).URL)){
                if(new AppHelper().isFileAvailable(this, getSubApplication().downloadInfo.get(getSubApplication().wallpapers.get(i).URL))){
                    temp.put(getSubApplication().wallpapers.get(i).URL, getSubApplication().downloadInfo.get(getSubApplication().wallpapers.get(i).URL));
                }
            }
        }
        getSubApplication().downloadInfo.clear();
        getSubApplication().downloadInfo.putAll(temp);
        temp.clear();
    }

    /**
     * Recomputes each wallpaper's downloaded flag, then either redraws the existing adapter or,
     * the first time, creates one bound to the current shared list. It also closes the inherited
     * progress dialog. With no list it does nothing.
     */
    private void updateListView(){

        if(getSubApplication().wallpapers != null) {
            for(int i = 0; i < getSubApplication().wallpapers.size(); i++){
                getSubApplication().wallpapers.get(i).isDownloaded = isWallpaperDownloaded(i);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                listView = (ListView) findViewById(android.R.id.list);
                adapter = new WallpaperAdapter(ActivityWallpapers.this, getSubApplication().wallpapers);
                listView.setAdapter(adapter);
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private boolean isWallpaperDownloaded(int i) {
        // True only when the map exists, has an entry for the wallpaper's URL, and that file is
        // still available.
        return getSubApplication().downloadInfo != null && getSubApplication().downloadInfo.get(getSubApplication().wallpapers.get(i).URL) != null &&
                new AppHelper().isFileAvailable(this, getSubApplication().downloadInfo.get(getSubApplication().wallpapers.get(i).URL));
    }

    void showError(String message) {
        showAlert("Error: " + message);
    }

    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    boolean isPurchaseValid(Purchase purchase){
        return true;
    }

    /**
     * Besides thanking the user, it sets triggerAutoDownload on the wallpaper. It does not mark
     * the wallpaper as acquired.
     */
    private synchronized void congratulatePurchase(int pos){
        Log.d(LOG_TAG, "Purchase is " + getSubApplication().wallpapers.get(pos).Title + ". Congratulating user.");
        Toast.makeText(this, "Thank you for purchasing " + getSubApplication().wallpapers.get(pos).Title + "!", Toast.LENGTH_SHORT).show();
        getSubApplication().wallpapers.get(pos).triggerAutoDownload = true;

    }

    // User clicked the buy button of a wallpaper
    public void onBuyClicked(final int position) {
        Log.d(LOG_TAG, "Wallpaper buy button clicked; launching purchase flow for wallpaper " + position + ". " + getSubApplication().wallpapers.get(position).ContentCode);

        // From Android M onward, the payment chooser needs both SMS and phone-state permissions at
        // runtime. If the user denies either, the code falls back straight to the in-app billing
        // flow instead of failing. Older versions go directly to the chooser.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(com.permission.helper.PermissionHelper.hasPermission("android.permission.READ_SMS") && com.permission.helper.PermissionHelper.hasPermission("android.permission.READ_PHONE_STATE")){
                showPaymentChooser(position);
            } else {
                com.permission.helper.PermissionListener listener = new com.permission.helper.PermissionListener() {
                    @Override
                    public void onPermissionResult(com.permission.helper.PermissionResult permissionResult) {
                        if(permissionResult.isGranted("android.permission.READ_SMS") && permissionResult.isGranted("android.permission.READ_PHONE_STATE")){
                            showPaymentChooser(position);
                        } else {
                            launchGooglePurchase(position);
                        }
                    }
                };
                com.permission.helper.PermissionHelper.requestPermissions(listener, 101, "android.permission.READ_SMS", "android.permission.READ_PHONE_STATE");
            }
        } else {
            showPaymentChooser(position);
        }
    }

    private void showPaymentChooser(final int position){
        // The chooser is offered only to users who are not subscribed, whose device reports a line
        // number, and whose country is MY or ID. Everyone else goes directly to in-app billing.
        if(!getSubApplication().isSubscribed && ((TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE )).getLine1Number() != null){
            if(getSubApplication().country.equalsIgnoreCase("MY") || getSubApplication().country.equalsIgnoreCase("ID")){

                // Reset to match the dialog's default selection at index 0, so a choice from an
                // earlier dialog does not carry over.
                paymentMethod = 0;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setSingleChoiceItems(new CharSequence[] {"Bayar melalui Bold.Pay", "Bayar melalui Google"}, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(which == 0){
                                    paymentMethod = 0;
                                } else if(which == 1){
                                    paymentMethod = 1;
                                }
                            }
                        });
                builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setPositiveButton("Terus", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(paymentMethod == 0){
                            Toast.makeText(ActivityWallpapers.this, "Bold.Pay", Toast.LENGTH_SHORT).show();
                            launchBoldPay(position);
                        }
                        else
                        if(paymentMethod == 1) {
                            Toast.makeText(ActivityWallpapers.this, "Google Wallet", Toast.LENGTH_SHORT).show();
                            launchGooglePurchase(position);
                        }
                    }
                });
                builder.setTitle("Kaedah Pembelian:");
                builder.show();

            } else {
                launchGooglePurchase(position);
            }
        } else {
            launchGooglePurchase(position);
        }

    }

    private void launchBoldPay(int position){
        com.lorvarel.bold.BoldInfo boldInfo = new com.lorvarel.bold.BoldInfo();
        // The title, price, description and user type differ by country, and the order id is the
        // wallpaper's content code. Only MY and ID reach this method, because showPaymentChooser
        // filters the rest.
        if(getSubApplication().country.equalsIgnoreCase("MY")){
            boldInfo.setTitle("BoBoiBoy Wallpaper");
            boldInfo.setPrice(AppSettings.PRICE_MYR_TIER2);
            boldInfo.setDescription(getSubApplication().wallpapers.get(position).Notification);
            boldInfo.setUserType(1);
            boldInfo.setSettingsPrefix(AppSettings.SETTINGS_PREFIX);
            boldInfo.setAppIdKey(AppSettings.APP_ID_KEY);

            String text = getSubApplication().wallpapers.get(position).ContentCode;
            boldInfo.setOrderId(getSubApplication().wallpapers.get(position).ContentCode);
            boldInfo.setSecret(AppSettings.ENC_SECRET_A);
        } else if(getSubApplication().country.equalsIgnoreCase("ID")){
            boldInfo.setTitle("Penghias Skrin BoBoiBoy");
            boldInfo.setPrice(AppSettings.PRICE_IDR_TIER2);
            boldInfo.setDescription(getSubApplication().wallpapers.get(position).Notification + " " + AppSettings.TARIFF_NOTE);
            boldInfo.setUserType(4);
            boldInfo.setSettingsPrefix(AppSettings.SETTINGS_PREFIX);
            boldInfo.setAppIdKey(AppSettings.APP_ID_KEY);

            boldInfo.setOrderId(getSubApplication().wallpapers.get(position).ContentCode);
            boldInfo.setSecret(AppSettings.ENC_SECRET_A);
        }

        // The payment activity returns the content code as order_id, which onActivityResult uses
        // to find the wallpaper.
        pendingContentCode = getSubApplication().wallpapers.get(position).ContentCode;
        startActivityForResult(com.lorvarel.bold.BoldIntents.createIntent(this, boldInfo), purchaseRequestCode);    }

    private void launchGooglePurchase(int position){
        try {
            // 3100 is the request code for the billing flow, and purchaseListener receives the
            // result. Any exception, including one from a helper nulled after onDestroy, is
            // printed and the purchase simply does not start.
            billingHelper.launchPurchaseFlow(this, getSubApplication().wallpapers.get(position).ContentCode, 3100,
                    purchaseListener, "");
        } catch( Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            if(requestCode == purchaseRequestCode){
                String transactionId = data.getStringExtra("transaction_id");
                String contentCode = data.getStringExtra("order_id");
                int telcoAccountType = data.getIntExtra("telco_acc_type", 0);

                if(resultCode == RESULT_OK){
                    Toast.makeText(this, "Bold.Pay payment successful", Toast.LENGTH_SHORT).show();
                    // On success, the wallpaper whose ContentCode equals the returned order_id is
                    // marked acquired, congratulated and redrawn, and the method returns. A
                    // cancelled payment only shows a toast.
                    for(int i = 0; i < getSubApplication().wallpapers.size(); i++){
                        if(contentCode.equals(getSubApplication().wallpapers.get(i).ContentCode)){
                            markAcquired(i, false, "Bold.Pay");
                            congratulatePurchase(i);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            return;
                        }
                    }
                } else if(resultCode == RESULT_CANCELED){
                    Toast.makeText(this, "Bold.Pay payment canceled", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Log.d(LOG_TAG, "onActivityResult handled by IABUtil.");
        }
    }

    PurchaseFinishedListener purchaseListener = new PurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(LOG_TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            // Ignores results that arrive after the helper has been disposed, as well as failed
            // purchases.
            if (billingHelper == null) return;

            if (result.isFailure()) {
                return;
            }
            if (!isPurchaseValid(purchase)) {
                return;
            }

            Log.d(LOG_TAG, "Purchase successful.");

            // The first wallpaper whose ContentCode equals the purchased SKU is congratulated,
            // which sets it to download automatically.
            for(int i = 0; i < getSubApplication().wallpapers.size(); i++){
                if(purchase.getSku().equals(getSubApplication().wallpapers.get(i).ContentCode)){
                    congratulatePurchase(i);
                    break;
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The filter icon starts as the outline version, which matches filterEnabled being false
        // at creation.
        getMenuInflater().inflate(R.menu.menu_filter, menu);

        MenuItem filterMenuItem = menu.findItem(R.id.filter);
        filterMenuItem.setIcon(new IconDrawable(this, MaterialCommunityIcons.mdi_filter_outline)
                .colorRes(R.color.ColorAccentNew).actionBarSize());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()){
            case R.id.filter:
                // Each tap flips filterEnabled and swaps the icon between the outline and remove
                // versions, then redraws the list.
                if(!filterEnabled.get()){
                    filterEnabled.set(true);
                    item.setIcon(new IconDrawable(this, MaterialCommunityIcons.mdi_filter_remove)
                            .colorRes(R.color.ColorAccentNew).actionBarSize());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    filterEnabled.set(false);
                    item.setIcon(new IconDrawable(this, MaterialCommunityIcons.mdi_filter_outline)
                            .colorRes(R.color.ColorAccentNew).actionBarSize());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Unregistering fails if setup never registered the receiver. That exception is
            // printed and ignored.
            unregisterReceiver(purchaseReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the acquired flags and the payment method label on one wallpaper, then saves the whole
     * list at once so ownership survives a restart. The position must be a valid index into the
     * shared list.
     */
    public void markAcquired(int position, boolean bySubscription, String method){
        getSubApplication().wallpapers.get(position).isAquired = true;
        getSubApplication().wallpapers.get(position).isAquiredBySubscription = bySubscription;
        getSubApplication().wallpapers.get(position).paidWith = method;
        new AppHelper().saveObject(getBaseContext(), AppSettings.PREF_WALLPAPERS, getSubApplication().wallpapers, false, true, false);
    }

}
