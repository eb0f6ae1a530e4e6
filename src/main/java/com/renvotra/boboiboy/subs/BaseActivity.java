/*
 * Common base for the app's screens. It keeps lifecycle flags that each callback overwrites, opens
 * a UserDatabaseHelper per activity in onCreate and closes it in onDestroy, and gives access to
 * the shared SubApplication. Back on ActivityFirstLanding sets the app-wide exitRequested flag.
 * While that flag is set, onResume finishes any activity that resumes, so the back stack unwinds
 * screen by screen.
 */
package com.renvotra.boboiboy.subs;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.activities.ActivityFirstLanding;
import com.renvotra.boboiboy.database.UserDatabaseHelper;

import java.util.List;

import mobi.pocketmedia.nativeadslib.NativeAdUnit;

public class BaseActivity extends AppCompatActivity {
    public View container;
    public ProgressDialog progressDialog;
    public UserDatabaseHelper databaseHelper;
    public SQLiteDatabase readableDb;
    public SQLiteDatabase writableDb;
    /**
     * The flags are set together in each callback: after onStop, isPaused stays true alongside
     * isStopped, and after onDestroy isPaused, isStopped and isDestroyed are all true.
     */
    public boolean isPaused;
    public boolean isResumed;
    public boolean isActive;
    public BroadcastReceiver downloadReceiver;
    public int selectedIndex;
    public DownloadManager downloadManager;
    public List<NativeAdUnit> nativeAds;
    public boolean isStarted;
    public boolean isDestroyed;
    public boolean isStopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.isActive = true;
        this.isStarted = false;
        this.isResumed = false;
        this.isPaused = false;
        this.isStopped = false;
        this.isDestroyed = false;

        // The database is opened before super.onCreate, so it is ready for subclass code that runs
        // after super.onCreate; both handles come from the same helper.
        this.databaseHelper = new UserDatabaseHelper(this);
        this.readableDb = this.databaseHelper.getReadableDatabase();
        this.writableDb = this.databaseHelper.getWritableDatabase();

        super.onCreate(savedInstanceState);
        this.progressDialog = new ProgressDialog(this);
    }

    @Override
    protected void onStart() {
        this.isActive = true;
        this.isStarted = true;
        this.isResumed = false;
        this.isPaused = false;
        this.isStopped = false;
        this.isDestroyed = false;

        super.onStart();
    }

    @Override
    protected void onResume() {
        this.isActive = true;
        this.isStarted = true;
        this.isResumed = true;
        this.isPaused = false;
        this.isStopped = false;
        this.isDestroyed = false;

        super.onResume();

        // Once exitRequested is true, each resumed screen finishes at once. A subclass onResume
        // that calls super first still runs its own setup on the finishing activity.
        if (this.getSubApplication().exitRequested) {
            finish();
        } else {
            // findViewById returns null when the current layout has no R.id.container.
            this.container = findViewById(R.id.container);
            downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };
        }
    }

    @Override
    protected void onPause() {
        this.isActive = false;
        this.isStarted = false;
        this.isResumed = false;
        this.isPaused = true;
        this.isStopped = false;
        this.isDestroyed = false;

        super.onPause();
    }

    @Override
    protected void onStop() {
        this.isActive = false;
        this.isStarted = false;
        this.isResumed = false;
        this.isPaused = true;
        this.isStopped = true;
        this.isDestroyed = false;

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        this.isActive = false;
        this.isStarted = false;
        this.isResumed = false;
        this.isPaused = true;
        this.isStopped = true;
        this.isDestroyed = true;

        // Closing the helper closes the database it opened, so readableDb and writableDb must not
        // be used after this.
        this.databaseHelper.close();
        super.onDestroy();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    public SubApplication getSubApplication() {
        return (SubApplication) this.getApplication();
    }

    @Override
    public void onBackPressed() {
        // Compares simple class names, so only a screen whose class is named ActivityFirstLanding
        // starts the exit.
        if (this.getClass().getSimpleName().equals(ActivityFirstLanding.class.getSimpleName())) {
            Toast.makeText(this.getBaseContext(), "Jumpa Lagi", Toast.LENGTH_SHORT).show();
            this.getSubApplication().exitRequested = true;
        }
        super.onBackPressed();
    }
}
