// Stands in, empty, for the support library's FragmentActivity. The app never uses it; it exists
// because Glide's with(..) has an overload taking it, which javac must see to pick an overload, and
// which Glide checks a context against. The app's activities (AppCompatActivity) are framework
// activities, so Glide takes its framework path.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
