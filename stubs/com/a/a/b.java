// Stands in for the support library's activity base as the app's build names it (com.a.a.b, an
// AppCompatActivity whose permission answers go to the permission helper). It is a framework
// Activity: a(Toolbar) makes the toolbar the framework action bar and getSupportActionBar() returns
// it; e() returns android.support.v4.app.FragmentManager, a wrapper of the framework fragment manager
// (a(int) finds a fragment by id; the country picker com.c.c shows itself on it). The activity makes
// itself the permission helper's current activity and hands it the framework's permission answers.
package com.a.a;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Toolbar;

import com.permission.helper.PermissionHelper;

public class b extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionHelper.setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionHelper.setActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public FragmentManager e() {
        return new FragmentManager(getFragmentManager());
    }
}
