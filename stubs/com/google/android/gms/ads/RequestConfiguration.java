/*
 * Stand-in for the ad service's request configuration (play-services-ads is not served here):
 * the test device ids are accepted and not used; MobileAds takes the built configuration.
 */
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
