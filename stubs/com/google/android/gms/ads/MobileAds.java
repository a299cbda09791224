/*
 * Stand-in for the ad service's global settings (play-services-ads is not served here): the
 * request configuration is accepted and not used, as the stand-in banner loads no ads.
 */
package com.google.android.gms.ads;

public class MobileAds {

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }
}
