package com.renvotra.boboiboy.data;

import java.io.Serializable;

/**
 * Serializable record of two large and mini banner image pairs, each with a link URL, plus IDs and
 * date strings.
 */
public class Banner implements Serializable {

    public int AppBannerID;

    public int AppID;

    public String LargeBanner1;

    public String LargeBanner2;

    public String MiniBanner1;

    public String MiniBanner2;

    public String LinkToURL1;

    public String LinkToURL2;

    public String DateCreated;

    public String DateModified;

}
