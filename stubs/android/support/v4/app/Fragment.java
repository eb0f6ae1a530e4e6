// Stands in for the support library's Fragment. It is a framework android.app.Fragment, so the app's
// fragments get the framework's callbacks and calls under their real names. Two members keep the
// names the app's build gives them: f() is handed onDestroy, and w() tells whether the fragment is
// resumed. Glide's with(..) has an overload taking this class that works only with the real support
// library, so a fragment hands itself to Glide as a framework fragment.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {

    @Override
    public void onDestroy() {
        f();
    }

    public void f() {
        super.onDestroy();
    }

    public final boolean w() {
        return isResumed();
    }
}
