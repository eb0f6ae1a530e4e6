/*
 * Lists paid comic issues and sells them. onResume restores the saved issue list and download
 * paths into the shared sub-application state and shows them, then fetchIssues gets a fresh list,
 * merges it with the old one, saves it and calls queryInventory. Each Google Play billing
 * inventory result sets isSubscribed, marks owned issues as acquired and copies store prices. A
 * purchase either launches a billing flow or starts the BoldIntents payment activity, whose result
 * onActivityResult matches back to an issue by ContentCode. Billing is set up in onStart, its
 * receiver is removed in onStop and the helper is disposed in onDestroy, which every callback
 * checks for.
 */
package com.renvotra.boboiboy.activities;

import android.Manifest.permission;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorvarel.bold.BoldInfo;
import com.lorvarel.bold.BoldIntents;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.adapters.IssueListAdapter;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.data.Issue;
import com.renvotra.boboiboy.network.ApiListener;
import com.renvotra.boboiboy.network.ResultListener;
import com.renvotra.boboiboy.storage.AppHelper;
import com.renvotra.boboiboy.storage.billing.IabHelper;
import com.renvotra.boboiboy.storage.billing.IabResult;
import com.renvotra.boboiboy.storage.billing.Inventory;
import com.renvotra.boboiboy.storage.billing.Purchase;
import com.renvotra.boboiboy.storage.billing.PurchaseReceiver;
import com.renvotra.boboiboy.subs.DrawerActivity;
import com.permission.helper.PermissionHelper;
import com.permission.helper.PermissionListener;
import com.permission.helper.PermissionResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * For displaying payable downloadable comic issues. It also keeps the comics subscription state
 * that IssueListAdapter reads, and offers the subscription.
 */
public class ActivityComics extends DrawerActivity {

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private IssueListAdapter adapter;
    private Button subscribeButton;

    /**
     * Request code for the BoldIntents activity; onActivityResult treats a result as a Bold
     * payment only if it carries this code and the billing helper did not claim it first.
     */
    private final int purchaseRequestCode=1001;
    /**
     * Index picked in the payment dialog; it is reset to 0 each time the dialog opens, so
     * confirming without a tap uses the preselected first item.
     */
    private int paymentChoice;
    /**
     * Index picked in the subscription dialog: 0 buys the monthly product, any other value the
     * yearly one.
     */
    private int subscriptionChoice;

    /**
     * Recreated on each start and set to null in onDestroy; every billing callback returns early
     * once it is null.
     */
    IabHelper iabHelper;
    /**
     * Built once per setupIab and passed to every queryInventory call, so all inventory results go
     * through the same handling.
     */
    private IabHelper.QueryInventoryListener inventoryListener;
    PurchaseReceiver broadcastReceiver;

    // Callback for when a purchase is finished
    IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("ActivityComics iab", "Purchase finished: " + result + ", purchase: " + purchase);

            // A failed flow, or one that finishes after the helper was disposed, changes nothing.
            if (iabHelper == null || result.isFailure()) return;

            // Flags only the first issue whose ContentCode is the bought SKU for download;
            // isAquired is not set here but by the inventory listener once a query reports the
            // purchase.
            for (int i = 0; i < getSubApplication().issues.size(); i++) {
                if (purchase.getSku().equals(getSubApplication().issues.get(i).ContentCode)) {
                    onPurchaseSuccess(i);
                    break;
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    // A verified subscription is read back from the inventory
    IabHelper.PurchaseFinishedListener subscriptionListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("ActivityComics iab", "Subscription finished: " + result + ", purchase: " + purchase);
            // On success a new inventory query runs, so isSubscribed, the subscription date and
            // the button label all come from what the store reports, not from this purchase
            // object.
            if (iabHelper == null || result.isFailure()) return;
            queryInventory();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comics);
        refreshLayout=(SwipeRefreshLayout)findViewById(R.id.swiperefresh);
        listView=(ListView)findViewById(android.R.id.list);
        subscribeButton=(Button)findViewById(R.id.bSubscribe);
        // The action is chosen at click time from the shared isSubscribed flag: subscribers go to
        // the store page, others get the plan chooser.
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSubApplication().isSubscribed) {
                    openStorePage();
                } else {
                    chooseSubscription();
                }
            }
        });
        setupRefresh();
    }

    @Override
    protected void onStart(){
        super.onStart();
        setupIab();
    }

    private void setupIab(){
        iabHelper = new IabHelper(this, AppSettings.PUBLIC_KEY);
        iabHelper.enableDebugLogging(true);

        // Each successful result refreshes the subscription flag and the button label, then marks
        // every issue with a purchased SKU as acquired via Google and copies the store price into
        // Price.
        inventoryListener=new IabHelper.QueryInventoryListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                Log.d("ActivityComics iab", "Query inventory finished.");
                if (iabHelper == null || result == null || inv == null) return;
                if (result.isFailure()) {
                    Log.d("ActivityComics iab", "Query inventory failed!. " + result.getMessage());
                    return;
                }
                updateSubscription(inv);
                updateSubscribeButton();
                if (getSubApplication().issues != null) {
                    for (int i = 0; i < getSubApplication().issues.size(); i++) {
                        Issue issue = getSubApplication().issues.get(i);
                        // markAcquired saves the whole list on each hit, so several owned issues
                        // mean several writes; isAquired is never cleared for issues the store no
                        // longer reports.
                        if (inv.getPurchase(issue.ContentCode) != null) {
                            markAcquired(i, "Google");
                        }
                        // Issues without a ContentCode keep their Price; any exception while
                        // reading the details is caught, so that issue's Price stays as it was and
                        // the loop goes on.
                        if (issue.ContentCode != null && issue.ContentCode.length() > 0) {
                            try {
                                issue.Price = inv.getSkuDetails(issue.ContentCode).getPrice();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };

        // Setup finishes asynchronously; the purchase-update receiver is registered and the first
        // inventory query made only on success, and not at all if onDestroy has already nulled the
        // helper.
        iabHelper.startSetup(new IabHelper.IabSetupListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d("ActivityComics iab", "Problem setting up in-app billing: " + result);
                    return;
                }
                if (iabHelper == null) return;

                broadcastReceiver = new PurchaseReceiver(new PurchaseReceiver.BroadcastCallback() {
                    @Override
                    public void onBroadcastReceived() {
                        queryInventory();
                    }
                });
                // Every purchases-updated broadcast re-runs the inventory query, so purchases made
                // outside this screen's flows are picked up while it is started.
                registerReceiver(broadcastReceiver, new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));
                queryInventory();
            }
        });
    }

    /**
     * The user is subscribed while the inventory holds one of the subscription products; the
     * subscription starts at that purchase's time.
     */
    private void updateSubscription(Inventory inv){
        Purchase subscription = null;
        // SKUs are tried in the order yearly, monthly, test, and the first owned one is kept; with
        // both yearly and monthly owned, the date comes from the yearly purchase.
        for (String sku : new String[]{AppSettings.YEARLY_SUB_PRODUCT_ID, AppSettings.MONTHLY_SUB_PRODUCT_ID, AppSettings.YEARLY_SUB_TEST_ID}) {
            if (subscription == null) {
                subscription = inv.getPurchase(sku);
            }
        }
        // Recomputed on every result, so a subscription the inventory no longer holds clears the
        // flag; subscriptionDate then keeps its old value.
        getSubApplication().isSubscribed = subscription != null;
        if (subscription != null) {
            getSubApplication().subscriptionDate = Calendar.getInstance();
            getSubApplication().subscriptionDate.setTimeInMillis(subscription.getPurchaseTime());
        }
    }

    private void updateSubscribeButton(){
        subscribeButton.setText(getSubApplication().isSubscribed ? AppSettings.MANAGE_SUBSCRIPTION_TEXT : AppSettings.SUBSCRIBE_TEXT);
    }

    private void chooseSubscription(){
        // Reset before the dialog is shown, because the single-choice callback fires only when the
        // user taps an item.
        subscriptionChoice=0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(new CharSequence[]{
                "Langganan Bulanan",
                "Langganan Tahunan"
        }, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                subscriptionChoice = which;
            }
        });
        builder.setNegativeButton(AppSettings.CANCEL_TEXT, null);
        builder.setPositiveButton("Terus", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Only the monthly and yearly products are offered, although
                    // updateSubscription also accepts the test SKU; a launch exception is printed
                    // and the dialog just closes.
                    iabHelper.launchSubscriptionPurchaseFlow(ActivityComics.this,
                            subscriptionChoice == 0 ? AppSettings.MONTHLY_SUB_PRODUCT_ID : AppSettings.YEARLY_SUB_PRODUCT_ID,
                            3100, subscriptionListener, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setTitle(AppSettings.SUBSCRIBE_TEXT + ":");
        builder.show();
    }

    // Subscriptions are managed on the app's store page, as the update dialog opens it
    private void openStorePage(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(AppSettings.PLAY_STORE_URL));
        try {
            startActivity(Intent.createChooser(intent, "Buka dengan..."));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupRefresh(){
        refreshLayout.setColorScheme(
                R.color.ColorPrimary,
                R.color.ColorGreenButtons,
                R.color.ColorBlueButtons,
                R.color.ColorRedButtons
        );

        // A pull checks connectivity first: online it fetches, offline it stops the spinner and
        // toasts the text held in the error Message's obj.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new AppHelper().checkConnectivity(getBaseContext(), new ResultListener() {
                    @Override
                    public void onResult(Object result) {
                        fetchIssues();
                    }

                    @Override
                    public void onError(Object error) {
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(getBaseContext(), ((Message) error).obj + "", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void fetchIssues(){
        // The request carries the app name, the platform and the country kept in the shared
        // sub-application state.
        JsonObject json = new JsonObject();
        json.addProperty("appsName", AppSettings.APP_NAME);
        json.addProperty("platform", "android");
        json.addProperty("country", getSubApplication().country);

        new AppHelper().fetchJsonWithRetry(this, AppSettings.COMIC_URL, json, false, 2, new ApiListener() {
            @Override
            public void onData(Object result) {
                refreshLayout.setRefreshing(false);
                try {
                    // If appContent is missing, optJSONArray returns null and array.toString
                    // throws before issues is replaced; the catch then keeps the old list, which
                    // is still renumbered and saved below.
                    JSONArray array = new JSONObject((String) result).optJSONArray("appContent");
                    Type type = new TypeToken<ArrayList<Issue>>() {
                    }.getType();
                    ArrayList<Issue> cached = getSubApplication().issues;
                    if (cached == null) {
                        cached = new ArrayList<>();
                    }
                    getSubApplication().issues = new Gson().fromJson(array.toString(), type);
                    // Gson gives null for a JSON null; returning here skips saving and the
                    // inventory query but leaves the shared issues list null.
                    if (getSubApplication().issues == null) {
                        return;
                    }
                    // Carry the purchase state over from the previously stored list
                    for (int i = 0; i < getSubApplication().issues.size(); i++) {
                        for (int j = 0; j < cached.size(); j++) {
                            // A cached item matches when its URL contains the new item's URL, not
                            // only when the two are equal. Each match is removed and j is stepped
                            // back so the element moved into slot j is still checked; only the two
                            // acquisition flags carry over.
                            if (cached.get(j).URL.contains(getSubApplication().issues.get(i).URL)) {
                                getSubApplication().issues.get(i).isAquired = cached.get(j).isAquired;
                                getSubApplication().issues.get(i).isAquiredBySubscription = cached.get(j).isAquiredBySubscription;
                                cached.remove(j);
                                j--;
                            }
                        }
                    }
                    // Stored items that the server no longer lists are put back at their old position
                    while (cached.size() > 0) {
                        // Each leftover goes back at its stored index, capped at the list size.
                        // Example: with [A,B,C], a leftover X of index 1 gives [A,X,B,C], while
                        // index 5 would append it at position 3.
                        getSubApplication().issues.add(Math.min(cached.get(0).index, getSubApplication().issues.size()), cached.remove(0));
                    }
                    // Runs after re-insertion, so the download paths of re-inserted items are kept
                    // as well.
                    pruneDownloads();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (getSubApplication().issues == null) {
                    return;
                }
                // Indices are renumbered after the merge so the next fetch re-inserts leftovers at
                // these positions.
                for (int i = 0; i < getSubApplication().issues.size(); i++) {
                    getSubApplication().issues.get(i).index = i;
                }
                // The list and the path map are both saved so loadFromCache can restore them
                // without a network.
                new AppHelper().saveObject(ActivityComics.this, AppSettings.PREF_ISSUES, getSubApplication().issues, false, false, false);
                new AppHelper().saveObject(ActivityComics.this, AppSettings.PREF_ISSUES_FILES, getSubApplication().issuePaths, false, false, false);

                // Queried after the merge so the new list's ContentCodes are included and the
                // store's ownership and prices land on it.
                queryInventory();
                refreshAdapter();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Collects every non-empty ContentCode and starts an async query answered by
     * inventoryListener; setup, broadcasts and fetches all call this, and synchronized serializes
     * those calls on the activity. An exception while starting the query is only printed.
     */
    public synchronized void queryInventory() {
        if (iabHelper == null) return;
        List<String> codes = new ArrayList<>();
        if (getSubApplication().issues != null) {
            for (Issue issue : getSubApplication().issues) {
                if (issue.ContentCode != null && issue.ContentCode.length() > 0) {
                    codes.add(issue.ContentCode);
                }
            }
        }
        try {
            iabHelper.queryInventoryAsync(true, codes, inventoryListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText("KOMIK");
        updateSubscribeButton();

        // Both outcomes end in loadFromCache, which always fetches; only when online is the
        // spinner shown first, posted to the layout so it runs on the UI thread.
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

    private synchronized void loadFromCache(){
        // Saved values replace the shared list and path map only when present; otherwise the
        // in-memory ones stay. The unchecked casts rely on fetchIssues having saved these types
        // under these keys.
        Object cached=new AppHelper().loadObject(this, AppSettings.PREF_ISSUES, false);
        if (cached!=null){
            getSubApplication().issues=(ArrayList<Issue>)cached;
        }
        cached=new AppHelper().loadObject(this, AppSettings.PREF_ISSUES_FILES, false);
        if (cached!=null){
            getSubApplication().issuePaths=(HashMap<String,String>)cached;
        }
        // The stored list is shown before the fetch so the screen has content while the request
        // runs.
        refreshAdapter();
        fetchIssues();
    }

    /**
     * Keeps only the downloads of listed issues whose file is still there.
     */
    private void pruneDownloads(){
        HashMap<String,String> pruned=new HashMap<>();
        // Runs only after a successful merge, so issues is non-null here.
        for (Issue issue : getSubApplication().issues) {
            String path = getSubApplication().issuePaths.get(issue.URL);
            if (path != null && new AppHelper().isFileAvailable(this, path)) {
                pruned.put(issue.URL, path);
            }
        }
        // The map is cleared and refilled in place rather than replaced, so any other holder of
        // the same map object sees the pruned contents.
        getSubApplication().issuePaths.clear();
        getSubApplication().issuePaths.putAll(pruned);
    }

    private void refreshAdapter(){
        // Recomputes isDownloaded for every issue from the path map and file presence, then
        // notifies the existing adapter or, on the first call that has a list, creates it.
        if (getSubApplication().issues==null) return;
        for (Issue issue : getSubApplication().issues) {
            String path = getSubApplication().issuePaths.get(issue.URL);
            issue.isDownloaded = path != null && new AppHelper().isFileAvailable(this, path);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        else {
            adapter = new IssueListAdapter(this);
            listView.setAdapter(adapter);
        }
    }

    private synchronized void onPurchaseSuccess(int requested){
        Toast.makeText(this, "Thank you for purchasing " + getSubApplication().issues.get(requested).Title + "!", Toast.LENGTH_SHORT).show();
        getSubApplication().issues.get(requested).triggerAutoDownload=true;
    }

    public void purchaseIssue(final int requested){
        // On Android 6 and later, both SMS and phone-state permissions are requested first; if
        // either is refused the Google purchase starts directly, so a refusal only skips the
        // payment choice and never blocks buying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (! PermissionHelper.hasPermission( permission.READ_SMS ) ||
                 ! PermissionHelper.hasPermission( permission.READ_PHONE_STATE ))){
            PermissionHelper.requestPermissions(new PermissionListener() {
                @Override
                public void onPermissionResult(PermissionResult permissionResult) {
                    if (permissionResult.isGranted( permission.READ_SMS ) &&
                            permissionResult.isGranted( permission.READ_PHONE_STATE )){
                        startPayment(requested);
                    }
                    else{
                        startGooglePurchase(requested);
                    }
                }
            }, 101, permission.READ_SMS, permission.READ_PHONE_STATE);
        }
        else{
            startPayment(requested);
        }
    }

    private void startPayment(final int requested){
        // Bold.Pay is offered only to unsubscribed users in Malaysia and Indonesia with a known line number
        if ( !getSubApplication().isSubscribed &&
                ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).getLine1Number()!=null &&
                (getSubApplication().country.equalsIgnoreCase("MY") || getSubApplication().country.equalsIgnoreCase("ID"))){
            paymentChoice=0;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setSingleChoiceItems(new CharSequence[]{
                    "Bayar melalui Bold.Pay",
                    "Bayar melalui Google"
            }, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    paymentChoice = which;
                }
            });
            builder.setNegativeButton("Batal", null);
            builder.setPositiveButton("Terus", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Index 0, the preselected first item, starts the Bold payment; any other
                    // index starts the Google purchase.
                    if (paymentChoice == 0) {
                        startBoldPay(requested);
                    } else {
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

    private void startBoldPay(int requested){
        // The country decides the request: Indonesia gets the IDR tier-4 price, the tariff note
        // added to the description and user type 4. Any other country, which startPayment limits
        // to Malaysia, gets the MYR price, the plain description and user type 1.
        Issue issue = getSubApplication().issues.get(requested);
        boolean indonesia = getSubApplication().country.equalsIgnoreCase("ID");
        BoldInfo info=new BoldInfo();
        info.setTitle(indonesia ? "Komik BoBoiBoy" : "BoBoiBoy Comic");
        info.setPrice(indonesia ? AppSettings.PRICE_IDR_TIER4 : AppSettings.PRICE_MYR_TIER4);
        info.setDescription(indonesia ? issue.Notification+" "+AppSettings.TARIFF_NOTE : issue.Notification);
        info.setUserType(indonesia ? 4 : 1);
        info.setSettingsPrefix(AppSettings.SETTINGS_PREFIX);
        info.setAppIdKey(AppSettings.APP_ID_KEY);
        // The ContentCode serves as the order ID; onActivityResult matches the returned order_id
        // against it to find the issue.
        info.setOrderId(issue.ContentCode);
        info.setSecret(AppSettings.ENC_SECRET_A);
        startActivityForResult(BoldIntents.createIntent(this, info), purchaseRequestCode);
    }

    private void startGooglePurchase(final int requested){
        try {
            // The outcome goes to purchaseListener; an exception from launching is printed and the
            // user is not told.
            iabHelper.launchPurchaseFlow(this, getSubApplication().issues.get(requested).ContentCode, 3100, purchaseListener, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper handles its own purchase results first; only results it does not
        // claim and that carry purchaseRequestCode are treated as a Bold payment.
        if (iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != purchaseRequestCode) return;
        if (resultCode == Activity.RESULT_OK) {
            Toast.makeText(this, "Bold.Pay payment successful", Toast.LENGTH_SHORT).show();
            // The first issue whose ContentCode equals order_id is marked acquired with the Bold
            // payment source, saved and flagged for download; with no match, only the toast
            // appears. Other result codes do nothing.
            String orderID = data.getStringExtra("order_id");
            for (int i = 0; i < getSubApplication().issues.size(); i++) {
                if (getSubApplication().issues.get(i).ContentCode != null && getSubApplication().issues.get(i).ContentCode.equals(orderID)) {
                    markAcquired(i, "Bold.Pay");
                    onPurchaseSuccess(i);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(this, "Bold.Pay payment canceled", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Undoes the registration made after billing setup; an exception, for example when the
            // receiver was never registered, is printed and ignored.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the field to null is what makes late billing callbacks return early, since each
        // of them checks it.
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }

    private void markAcquired(int selectedItem, String paymentSource){
        // Records a direct purchase: the subscription flag is cleared even if it was carried over
        // as set, the source is stored and the whole list is saved.
        getSubApplication().issues.get(selectedItem).isAquired=true;
        getSubApplication().issues.get(selectedItem).isAquiredBySubscription=false;
        getSubApplication().issues.get(selectedItem).paidWith=paymentSource;
        new AppHelper().saveObject(getBaseContext(), AppSettings.PREF_ISSUES, getSubApplication().issues, false, true, false);
    }
}
