package com.renvotra.boboiboy.data;

import java.io.Serializable;

/**
 * Serializable holder pairing one large banner and one mini banner with a forwarding URL.
 */
public class BannerLogical implements Serializable {
    public String largeBanner;
    public String miniBanner;
    public String forwardURL;
}
