// Stands in for the support library's AppCompatActivity. It is a framework Activity:
// setSupportActionBar(Toolbar) makes the toolbar the framework action bar and getSupportActionBar()
// returns it; getSupportFragmentManager() returns android.support.v4.app.FragmentManager, a wrapper
// of the framework fragment manager. The app's activities ask for runtime permissions through the
// permission helper (com.permission.helper), so the activity makes itself the helper's current
// activity and hands it the framework's permission answers.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

import com.permission.helper.PermissionHelper;

public class AppCompatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The support library's activity does not do this; here the permission helper is pointed
        // at this activity on create and again on resume.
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

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    /**
     * The stub makes a new wrapper on every call.
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
