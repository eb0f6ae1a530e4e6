// Stand-in for the PocketMedia native ads SDK's ad (ad service that can't be had): one ad of the
// list that ships with NativeAdRequest.
package mobi.pocketmedia.nativeadslib;

public class NativeAdUnit {

    public String campaignName;
    public String campaignDescription;
    private final String imageUrl;
    private final String clickURL;

    NativeAdUnit(String campaignName, String campaignDescription, String imageUrl, String clickURL) {
        this.campaignName = campaignName;
        this.campaignDescription = campaignDescription;
        this.imageUrl = imageUrl;
        this.clickURL = clickURL;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getClickURL() {
        return clickURL;
    }
}
