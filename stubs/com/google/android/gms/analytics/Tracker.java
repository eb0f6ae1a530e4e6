// Stand-in for Play services' analytics Tracker: keeps its id, the three switches the app turns on
// (a, b and c(boolean), under the names the app's build gives them) and every hit it is sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

    public final String trackingId;
    public boolean a;
    public boolean b;
    public boolean c;
    public final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void a(boolean enabled) {
        a = enabled;
    }

    public void b(boolean enabled) {
        b = enabled;
    }

    public void c(boolean enabled) {
        c = enabled;
    }

    public void send(Map<String, String> hit) {
        hits.add(hit);
    }
}
