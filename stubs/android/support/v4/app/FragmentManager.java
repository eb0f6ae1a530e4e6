// Stands in for the support library's FragmentManager, which the app reaches only as the return
// value of AppCompatActivity's getSupportFragmentManager(). It wraps the activity's framework fragment
// manager: findFragmentById(int) finds a fragment by its id, and getFragmentManager() gives the
// framework manager to a dialog fragment that is shown on it (the country picker com.c.c takes this
// type in its show method).
package android.support.v4.app;

import android.app.Fragment;

public class FragmentManager {

    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /**
     * Gives a framework Fragment, where the support library's version gives the support Fragment
     * type.
     */
    public Fragment findFragmentById(int id) {
        return manager.findFragmentById(id);
    }

    public android.app.FragmentManager getFragmentManager() {
        return manager;
    }
}
