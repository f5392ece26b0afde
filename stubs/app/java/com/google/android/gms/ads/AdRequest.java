// Stand-in for Google Mobile Ads' AdRequest (play-services-ads is not available here); it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * This Builder has no setters, unlike the Mobile Ads builder.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
