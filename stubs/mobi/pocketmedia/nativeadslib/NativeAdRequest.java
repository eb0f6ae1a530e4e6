// Stand-in for the PocketMedia native ads SDK's ad request (ad service that can't be had). It answers
// off the main thread from the ads in `inventory`, read on first use from ads.json beside this file
// (their images are the files beside the list): up to the asked number of ads, or an error when
// there are none.
package mobi.pocketmedia.nativeadslib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class NativeAdRequest {

    /** The ads this stand-in answers with; null until first read from ads.json. A test may set it. */
    public static List<NativeAdUnit> inventory;

    private final int adsCount;

    public NativeAdRequest(Context context, int adsCount, String token, boolean debug) {
        this.adsCount = adsCount;
    }

    public void initAdRequest(final NativeAdsRequestListener listener) {
        listener.onAdRequestStarted(this);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (inventory == null) {
                        inventory = load();
                    }
                    final List<NativeAdUnit> ads = new ArrayList<>(inventory.subList(0, Math.min(adsCount, inventory.size())));
                    if (ads.isEmpty()) {
                        throw new Exception("No ads available");
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdRequestSuccess(NativeAdRequest.this, ads);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdRequestError(NativeAdRequest.this, e);
                        }
                    });
                }
            }
        }).start();
    }

    private static List<NativeAdUnit> load() throws Exception {
        JSONArray list;
        try (InputStream in = file("ads.json").openStream()) {
            list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        List<NativeAdUnit> ads = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject ad = list.getJSONObject(i);
            ads.add(new NativeAdUnit(ad.getString("campaignName"), ad.getString("campaignDescription"),
                    file(ad.getString("image")).toString(), ad.getString("clickURL")));
        }
        return ads;
    }

    /** A file shipped beside this class: from the class path, else from the project's stubs folder. */
    private static URL file(String name) throws Exception {
        URL url = NativeAdRequest.class.getResource(name);
        return url != null ? url : new File("stubs/mobi/pocketmedia/nativeadslib", name).getAbsoluteFile().toURI().toURL();
    }
}
