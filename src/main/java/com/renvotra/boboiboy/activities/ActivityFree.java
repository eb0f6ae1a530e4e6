package com.renvotra.boboiboy.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.adapters.MultimediaAdapter;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.data.Content;
import com.renvotra.boboiboy.network.ApiListener;
import com.renvotra.boboiboy.network.ResultListener;
import com.renvotra.boboiboy.storage.AppHelper;
import com.renvotra.boboiboy.subs.DrawerActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Free content list: cached items are shown at once. A fresh server list is then merged with the
 * cached one, and both the list and the URL-to-file map are saved.
 */
public class ActivityFree extends DrawerActivity {

    private ListView listView;
    private SwipeRefreshLayout refreshLayout;

    private MultimediaAdapter contentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free);

        initViews();

        setupRefresh();
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        listView = (ListView) findViewById(android.R.id.list);
    }

    private void setupRefresh() {
        refreshLayout.setColorScheme(R.color.ColorPrimary,
                R.color.ColorGreenButtons,
                R.color.ColorBlueButtons,
                R.color.ColorRedButtons);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The fetch happens only when the connectivity check passes; otherwise the
                // indicator is stopped and the Message's obj is shown as a toast.
                new AppHelper().checkConnectivity(getBaseContext(), new ResultListener() {
                    @Override
                    public void onResult(Object result) {
                        fetchContent();
                    }

                    @Override
                    public void onError(Object result) {
                        //Alert user about the connectivity
                        //Hide the refresh indicator
                        Message msgObj = (Message) result;
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(getBaseContext(), msgObj.obj + "", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void fetchContent() {
        final JsonObject params = new JsonObject();
        params.addProperty("appsName", AppSettings.APP_NAME);
        params.addProperty("platform", "android");
        params.addProperty("country", getSubApplication().country);

        new AppHelper().fetchJsonWithRetry(ActivityFree.this, AppSettings.FREE_CONTENT_URL, params, false, 2, new ApiListener() {
            @Override
            public void onData(Object data) {
                // Stopped before parsing so the indicator also stops when parsing fails.
                refreshLayout.setRefreshing(false);

                String response = (String) data;
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray responseArray = json.optJSONArray("appContent");

                    //Parse data into class
                    Type listType = new com.google.gson.reflect.TypeToken<ArrayList<Content>>() {
                    }.getType();

                    //Create temp holder to carry the POJO in local cache if set
                    ArrayList<Content> pojoHolder;
                    // pojoHolder keeps the previous list, or an empty one, so items the server no
                    // longer lists can be merged back in.
                    if (getSubApplication().contents == null) {
                        pojoHolder = new ArrayList<>();
                    } else {
                        pojoHolder = getSubApplication().contents;
                    }

                    //Transform the fresh JSON into the list and place in local cache; a failed
                    //parse leaves the old content in place
                    getSubApplication().contents = new Gson().fromJson(responseArray.toString(), listType);

                    // This return leaves onData entirely: nothing is saved, the list is not
                    // refreshed, and contents keeps the null or empty value just parsed.
                    if (getSubApplication().contents == null || getSubApplication().contents.size() == 0) {
                        return;
                    }

                    //Delete the items in the old list, that are also on the new one
                    for (int i = 0; i < getSubApplication().contents.size(); i++) {
                        for (int j = 0; j < pojoHolder.size(); j++) {
                            if (pojoHolder.get(j).URL.equals(getSubApplication().contents.get(i).URL)) {
                                pojoHolder.remove(j);
                                j--;
                            }
                        }
                    }

                    //Get the items which are still in the old list
                    //Means these items are not there in the updated list
                    //Now we put these into a correct position in the list
                    while (pojoHolder.size() > 0) {
                        if (pojoHolder.get(0).index > getSubApplication().contents.size()) {
                            getSubApplication().contents.add(getSubApplication().contents.size(), pojoHolder.get(0));
                        } else {
                            getSubApplication().contents.add(pojoHolder.get(0).index, pojoHolder.get(0));
                        }

                        //Remove teh just added list item
                        pojoHolder.remove(0);
                    }

                    //Clear the final local list
                    pojoHolder.clear();

                    //Now we prune the list of images in the HashMap to drop all images which are not among the
                    //listed URLs of jsonArrayString
                    pruneDownloadMap();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (getSubApplication().contents == null) {
                    return;
                }

                //Update the index of each listed item
                for (int i = 0; i < getSubApplication().contents.size(); i++) {
                    getSubApplication().contents.get(i).index = i;
                }

                new AppHelper().saveObject(ActivityFree.this, AppSettings.PREF_FREE, getSubApplication().contents, false, true, false);
                new AppHelper().saveObject(ActivityFree.this, AppSettings.PREF_FREE_FILES, getSubApplication().imageCache, false, true, false);

                refreshList();
            }

            @Override
            public void onFailure(String errorCode, String message) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("PERCUMA");

        Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.back_material);
        drawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.ColorAccentNew), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        //Refresh the view and fetch the latest
        //If connected, we attempt to reach the server and pull latest

        new AppHelper().checkConnectivity(this, new ResultListener() {
            @Override
            public void onResult(Object result) {
                // Posted to the layout's queue so the indicator is set from the UI thread after
                // the current pass. Both branches load the cache, and that load also fetches, so
                // even the offline branch attempts a request.
                refreshLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        // Start showing list refresh indicator
                        refreshLayout.setRefreshing(true);
                        loadCachedContent();
                    }
                });
            }

            @Override
            public void onError(Object result) {
                loadCachedContent();
            }
        });
    }

    /**
     * Always ends in fetchContent, even when reached from the no-connectivity branch.
     */
    private synchronized void loadCachedContent() {
        //First we load data from the previously cached file, if its not null
        //We also put the data in view (to the user)
        Object contentsObject = new AppHelper().loadObject(this, AppSettings.PREF_FREE, false);
        if (contentsObject != null) {
            getSubApplication().contents = (ArrayList<Content>) contentsObject;
        }
        Object downloadsObject = new AppHelper().loadObject(this, AppSettings.PREF_FREE_FILES, false);
        if (downloadsObject != null) {
            getSubApplication().imageCache = (HashMap<String, String>) downloadsObject;
        }

        //Put the data in the adapter
        refreshList();

        //Then trigger the load of fresh content from the server
        fetchContent();
    }

    /**
     * Keeps only entries whose URL is still listed and whose file is still available. The same map
     * object is cleared and refilled, so other holders of imageCache see the result.
     */
    private void pruneDownloadMap() {
        HashMap<String, String> hashMap = new HashMap<>();

        for (int i = 0; i < getSubApplication().contents.size(); i++) {
            if (getSubApplication().imageCache.containsKey(getSubApplication().contents.get(i).URL) && new AppHelper().isFileAvailable(this, getSubApplication().imageCache.get(getSubApplication().contents.get(i).URL))) {
                //The HashMap also has the file
                //Copy over the data into the new map and exclude non-listed URLs key-values
                hashMap.put(getSubApplication().contents.get(i).URL, getSubApplication().imageCache.get(getSubApplication().contents.get(i).URL));
            }
        }

        getSubApplication().imageCache.clear();
        getSubApplication().imageCache.putAll(hashMap);

        hashMap.clear();
    }

    private void refreshList() {
        //Isert data into adapter and load_path into list
        if (getSubApplication().contents != null) {

            // isDownloaded is recomputed from the cache map and the disk for every item on each
            // refresh.
            for (int i = 0; i < getSubApplication().contents.size(); i++) {
                getSubApplication().contents.get(i).isDownloaded = isContentDownloaded(i);
            }

            // The adapter is created once; later refreshes only notify it.
            if (contentAdapter != null) {
                contentAdapter.notifyDataSetChanged();
            } else {
                //Pull the listview from CANVAS
                listView = (ListView) findViewById(android.R.id.list);

                contentAdapter = new MultimediaAdapter(this, getSubApplication().contents);
                listView.setAdapter(contentAdapter);
            }

            //Dismiss any open progress dialog
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * True only when imageCache has a path for the item's URL and that file is available.
     */
    private boolean isContentDownloaded(int index) {
        //Check if the DISK has the content as well to allow DELETE button link show
        return getSubApplication().imageCache != null && getSubApplication().imageCache.get(getSubApplication().contents.get(index).URL) != null && new AppHelper().isFileAvailable(this, getSubApplication().imageCache.get(getSubApplication().contents.get(index).URL));
    }
}
