/*
 * Lists paid videos and sells them, much as ActivityComics does for issues but without
 * subscriptions. onResume restores the saved video list and download paths into the shared
 * sub-application state and shows them, then fetchVideos gets a fresh list, merges it with the old
 * one, saves it and calls queryInventory. Each inventory result marks owned videos as acquired and
 * copies store prices. A purchase either launches a Google billing flow or starts the BoldIntents
 * payment activity, and a toolbar filter item toggles filterEnabled and redraws the list.
 */
package com.renvotra.boboiboy.activities;

import android.Manifest.permission;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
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
import com.renvotra.boboiboy.adapters.VideoListAdapter;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.data.Video;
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
 * For displaying payable downloadable video items.
 */
public class ActivityVideos extends ToolbarActivity {

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private VideoListAdapter adapter;

    /**
     * Request code of the BoldIntents activity; results with this code that the billing helper
     * does not claim are handled as Bold payments.
     */
    private final int purchaseRequestCode=1001;
    /**
     * Choice made in the payment dialog; it is reset to 0 each time the dialog opens, since the
     * selection callback fires only on a tap.
     */
    private int paymentChoice;

    /**
     * Recreated on each start and nulled in onDestroy; every billing callback stops once it is
     * null.
     */
    IabHelper iabHelper;
    private IabHelper.QueryInventoryListener inventoryListener;
    PurchaseReceiver broadcastReceiver;

    /**
     * Public toggle flipped by the filter menu item; each flip notifies the adapter, so code that
     * reads it while drawing rows sees the new value. It is created in onCreate and is null before
     * that.
     */
    public AtomicBoolean filterEnabled;

    // Callback for when a purchase is finished
    IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("ActivityVideos iab", "Purchase finished: " + result + ", purchase: " + purchase);

            // Failed flows, and flows that finish after onDestroy, leave everything as it is.
            if (iabHelper == null || result.isFailure()) return;

            // Only the first video with the bought SKU is flagged for download; isAquired is set
            // later by the inventory listener, not here.
            for (int i = 0; i < getSubApplication().videos.size(); i++) {
                if (purchase.getSku().equals(getSubApplication().videos.get(i).ContentCode)) {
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
        setContentView(R.layout.activity_videos);
        filterEnabled = new AtomicBoolean(false);
        refreshLayout=(SwipeRefreshLayout)findViewById(R.id.swiperefresh);
        listView=(ListView)findViewById(android.R.id.list);
        setupRefresh();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Billing is set up on every start, pairing with the unregistering done in onStop.
        setupIab();
    }

    private void setupIab(){
        iabHelper = new IabHelper(this, AppSettings.PUBLIC_KEY);
        iabHelper.enableDebugLogging(true);

        // Unlike the comics screen, results here leave subscription state alone; each owned SKU
        // marks its video acquired via Google and not by subscription, and the store price is
        // copied into Price.
        inventoryListener=new IabHelper.QueryInventoryListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                Log.d("ActivityVideos iab", "Query inventory finished.");
                if (iabHelper == null || result == null || inv == null) return;
                if (result.isFailure()) {
                    Log.d("ActivityVideos iab", "Query inventory failed!. " + result.getMessage());
                    return;
                }
                if (getSubApplication().videos != null) {
                    for (int i = 0; i < getSubApplication().videos.size(); i++) {
                        Video video = getSubApplication().videos.get(i);
                        // Every hit saves the whole list again through markAcquired; videos the
                        // store no longer reports keep isAquired.
                        if (inv.getPurchase(video.ContentCode) != null) {
                            markAcquired(i, false, "Google");
                        }
                        // Videos without a ContentCode keep their Price, and an exception while
                        // reading details is caught per video, so the rest still update.
                        if (video.ContentCode != null && video.ContentCode.length() > 0) {
                            try {
                                video.Price = inv.getSkuDetails(video.ContentCode).getPrice();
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

        // Setup completes asynchronously; the receiver is registered and the first query made only
        // on success, and not at all if onDestroy has already nulled the helper.
        iabHelper.startSetup(new IabHelper.IabSetupListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d("ActivityVideos iab", "Problem setting up in-app billing: " + result);
                    return;
                }
                if (iabHelper == null) return;

                broadcastReceiver = new PurchaseReceiver(new PurchaseReceiver.BroadcastCallback() {
                    @Override
                    public void onBroadcastReceived() {
                        queryInventory();
                    }
                });
                // A purchases-updated broadcast re-queries the inventory, which picks up purchases
                // made outside this screen while it is started.
                registerReceiver(broadcastReceiver, new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));
                queryInventory();
            }
        });
    }

    private void setupRefresh(){
        refreshLayout.setColorScheme(
                R.color.ColorPrimary,
                R.color.ColorGreenButtons,
                R.color.ColorBlueButtons,
                R.color.ColorRedButtons
        );

        // Pulling to refresh fetches only when online; offline it stops the spinner and toasts the
        // error Message's obj.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new AppHelper().checkConnectivity(getBaseContext(), new ResultListener() {
                    @Override
                    public void onResult(Object result) {
                        fetchVideos();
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

    private void fetchVideos(){
        JsonObject json = new JsonObject();
        json.addProperty("appsName", AppSettings.APP_NAME);
        json.addProperty("platform", "android");
        json.addProperty("country", getSubApplication().country);
        // Unlike the comics request, this one goes to CONTENT_URL and names the content type; the
        // country comes from the shared state.
        json.addProperty("contentType", "Video");

        new AppHelper().fetchJsonWithRetry(this, AppSettings.CONTENT_URL, json, false, 2, new ApiListener() {
            @Override
            public void onData(Object result) {
                // Stopped first so the spinner clears even if parsing throws.
                refreshLayout.setRefreshing(false);
                try {
                    // A missing appContent makes optJSONArray return null, and toString then
                    // throws before videos is replaced, so the old list survives and is still
                    // renumbered and saved below.
                    JSONArray array = new JSONObject((String) result).optJSONArray("appContent");
                    Type type = new TypeToken<ArrayList<Video>>() {
                    }.getType();
                    ArrayList<Video> cached = getSubApplication().videos;
                    if (cached == null) {
                        cached = new ArrayList<>();
                    }
                    getSubApplication().videos = new Gson().fromJson(array.toString(), type);
                    // Gson returns null for a JSON null; this return skips saving and querying and
                    // leaves videos null.
                    if (getSubApplication().videos == null) {
                        return;
                    }
                    // Carry the purchase state over from the previously stored list
                    for (int i = 0; i < getSubApplication().videos.size(); i++) {
                        for (int j = 0; j < cached.size(); j++) {
                            // Matching is by containment: a cached URL that contains the new one
                            // counts as a match. Each match is removed and j is decremented so the
                            // next element, now at j, is not skipped; only the two acquisition
                            // flags carry over.
                            if (cached.get(j).URL.contains(getSubApplication().videos.get(i).URL)) {
                                getSubApplication().videos.get(i).isAquired = cached.get(j).isAquired;
                                getSubApplication().videos.get(i).isAquiredBySubscription = cached.get(j).isAquiredBySubscription;
                                cached.remove(j);
                                j--;
                            }
                        }
                    }
                    // Stored items that the server no longer lists are put back at their old position
                    while (cached.size() > 0) {
                        // Leftovers return at their old index, capped at the current size: with
                        // [A,B], a leftover X of index 1 gives [A,X,B], and one of index 9 is
                        // appended at 2.
                        getSubApplication().videos.add(Math.min(cached.get(0).index, getSubApplication().videos.size()), cached.remove(0));
                    }
                    // Runs after re-insertion, so the paths of re-inserted videos also survive
                    // pruning.
                    pruneDownloads();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (getSubApplication().videos == null) {
                    return;
                }
                // Renumbering sets the positions at which the next merge re-inserts leftovers.
                for (int i = 0; i < getSubApplication().videos.size(); i++) {
                    getSubApplication().videos.get(i).index = i;
                }
                // Both the list and the path map are saved so loadFromCache can restore them
                // offline.
                new AppHelper().saveObject(ActivityVideos.this, AppSettings.PREF_VIDEOS, getSubApplication().videos, false, false, false);
                new AppHelper().saveObject(ActivityVideos.this, AppSettings.PREF_VIDEOS_FILES, getSubApplication().videoPaths, false, false, false);

                // The query follows the merge so it covers the new list's ContentCodes.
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
     * Collects all non-empty ContentCodes and starts an async query answered by inventoryListener;
     * synchronized serializes calls coming from setup, broadcasts and fetches. An exception while
     * starting the query is only printed.
     */
    public synchronized void queryInventory() {
        if (iabHelper == null) return;
        List<String> codes = new ArrayList<>();
        if (getSubApplication().videos != null) {
            for (Video video : getSubApplication().videos) {
                if (video.ContentCode != null && video.ContentCode.length() > 0) {
                    codes.add(video.ContentCode);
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
        titleTextView.setText("VIDEO");

        // Either branch reaches loadFromCache and so a fetch; only when online is the spinner
        // shown, posted so it runs on the UI thread.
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
        // Saved values override the shared list and path map only when present; the unchecked
        // casts rely on fetchVideos saving these types under these keys.
        Object cached=new AppHelper().loadObject(this, AppSettings.PREF_VIDEOS, false);
        if (cached!=null){
            getSubApplication().videos=(ArrayList<Video>)cached;
        }
        cached=new AppHelper().loadObject(this, AppSettings.PREF_VIDEOS_FILES, false);
        if (cached!=null){
            getSubApplication().videoPaths=(HashMap<String,String>)cached;
        }
        // The saved list is shown before the fetch so content appears while the request runs.
        refreshAdapter();
        fetchVideos();
    }

    /**
     * Keeps only the downloads of listed videos whose file is still there.
     */
    private void pruneDownloads(){
        HashMap<String,String> pruned=new HashMap<>();
        for (Video video : getSubApplication().videos) {
            String path = getSubApplication().videoPaths.get(video.URL);
            if (path != null && new AppHelper().isFileAvailable(this, path)) {
                pruned.put(video.URL, path);
            }
        }
        // Cleared and refilled in place, so other holders of this map object see the pruned
        // entries.
        getSubApplication().videoPaths.clear();
        getSubApplication().videoPaths.putAll(pruned);
    }

    private void refreshAdapter(){
        if (getSubApplication().videos==null) return;
        for (Video video : getSubApplication().videos) {
            String path = getSubApplication().videoPaths.get(video.URL);
            video.isDownloaded = path != null && new AppHelper().isFileAvailable(this, path);
        }
        // The adapter is created once, from the list reference current at that moment; later calls
        // only notify it after isDownloaded has been recomputed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        else {
            adapter = new VideoListAdapter(this, getSubApplication().videos);
            listView.setAdapter(adapter);
        }
    }

    private synchronized void onPurchaseSuccess(int requested){
        // Thanks the user and sets triggerAutoDownload only; the acquisition is recorded
        // elsewhere.
        Toast.makeText(this, "Thank you for purchasing " + getSubApplication().videos.get(requested).Title + "!", Toast.LENGTH_SHORT).show();
        getSubApplication().videos.get(requested).triggerAutoDownload=true;
    }

    public void purchaseVideo(final int requested){
        // On Android 6 and later, the SMS and phone-state permissions are requested first;
        // refusing either goes straight to the Google purchase and skips the payment choice.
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
            // isSubscribed is written by ActivityComics and not here, so the check above reflects
            // the latest comics inventory result.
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
                    // The preselected first item, index 0, leads to the Bold payment; any other
                    // index leads to Google.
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
        // Same country split as for comics but with tier-1 prices: Indonesia gets IDR, the tariff
        // note and user type 4, while Malaysia, the only other country startPayment lets through,
        // gets MYR, the plain description and type 1.
        Video video = getSubApplication().videos.get(requested);
        boolean indonesia = getSubApplication().country.equalsIgnoreCase("ID");
        BoldInfo info=new BoldInfo();
        info.setTitle(indonesia ? "Video BoBoiBoy" : "BoBoiBoy Video");
        info.setPrice(indonesia ? AppSettings.PRICE_IDR_TIER1 : AppSettings.PRICE_MYR_TIER1);
        info.setDescription(indonesia ? video.Notification+" "+AppSettings.TARIFF_NOTE : video.Notification);
        info.setUserType(indonesia ? 4 : 1);
        info.setSettingsPrefix(AppSettings.SETTINGS_PREFIX);
        info.setAppIdKey(AppSettings.APP_ID_KEY);
        // ContentCode is the order ID that onActivityResult later matches order_id against.
        info.setOrderId(video.ContentCode);
        info.setSecret(AppSettings.ENC_SECRET_A);
        startActivityForResult(BoldIntents.createIntent(this, info), purchaseRequestCode);
    }

    private void startGooglePurchase(final int requested){
        try {
            // The result reaches purchaseListener; a launch exception is printed and the user gets
            // no message.
            iabHelper.launchPurchaseFlow(this, getSubApplication().videos.get(requested).ContentCode, 3100, purchaseListener, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper consumes billing results first; only unclaimed results with
        // purchaseRequestCode count as a Bold payment.
        if (iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != purchaseRequestCode) return;
        if (resultCode == Activity.RESULT_OK) {
            Toast.makeText(this, "Bold.Pay payment successful", Toast.LENGTH_SHORT).show();
            // The first video whose ContentCode equals order_id is marked acquired with the Bold
            // payment source and not by subscription, then saved and flagged for download. With no
            // match, only the toast shows, and other result codes do nothing.
            String orderID = data.getStringExtra("order_id");
            for (int i = 0; i < getSubApplication().videos.size(); i++) {
                if (getSubApplication().videos.get(i).ContentCode != null && getSubApplication().videos.get(i).ContentCode.equals(orderID)) {
                    markAcquired(i, false, "Bold.Pay");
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        menu.findItem(R.id.filter).setIcon(new IconDrawable(this, MaterialCommunityIcons.mdi_filter_outline).colorRes(R.color.ColorAccentNew).actionBarSize());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Other items go to the superclass; the filter item flips filterEnabled, swaps the icon to
        // show the new state and redraws the list.
        if (item.getItemId() != R.id.filter) {
            return super.onOptionsItemSelected(item);
        }
        filterEnabled.set(!filterEnabled.get());
        item.setIcon(new IconDrawable(this, filterEnabled.get() ? MaterialCommunityIcons.mdi_filter_remove : MaterialCommunityIcons.mdi_filter_outline).colorRes(R.color.ColorAccentNew).actionBarSize());
        if (adapter!=null){adapter.notifyDataSetChanged();}
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Undoes the receiver registration; if the receiver was never registered, the
            // exception is printed and ignored.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field makes all later billing callbacks return early.
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }

    /**
     * viaSubscription is false at every call in this class; the whole list is saved on each call.
     */
    private void markAcquired(int selectedItem, boolean viaSubscription, String paymentSource){
        getSubApplication().videos.get(selectedItem).isAquired=true;
        getSubApplication().videos.get(selectedItem).isAquiredBySubscription=viaSubscription;
        getSubApplication().videos.get(selectedItem).paidWith=paymentSource;
        new AppHelper().saveObject(getBaseContext(), AppSettings.PREF_VIDEOS, getSubApplication().videos, false, true, false);
    }
}
