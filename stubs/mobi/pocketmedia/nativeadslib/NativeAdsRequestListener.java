// Stand-in for the PocketMedia native ads SDK's request listener (ad service that can't be had).
package mobi.pocketmedia.nativeadslib;

import java.util.List;

public interface NativeAdsRequestListener {

    void onAdRequestStarted(NativeAdRequest adRequest);

    void onAdRequestSuccess(NativeAdRequest adRequest, List<NativeAdUnit> nativeAdUnits);

    void onAdRequestError(NativeAdRequest adRequest, Exception ex);
}
