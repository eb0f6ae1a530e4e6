// Stands in, empty, for the support library's Fragment. The app never uses it; it exists because
// Glide's with(..) has an overload taking it, which javac must see to pick an overload, and which
// Glide's code names. The app's fragments (l) are framework fragments, so Glide takes its framework path.
package android.support.v4.app;

public class Fragment {
}
