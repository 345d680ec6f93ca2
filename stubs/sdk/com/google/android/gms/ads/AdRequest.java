// Stand-in for the ad SDK's request (ads are not rebuilt): the targeting keywords go nowhere.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
