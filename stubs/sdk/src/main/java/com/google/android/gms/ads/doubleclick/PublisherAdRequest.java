// Stand-in for Google Mobile Ads' PublisherAdRequest (play-services-ads), not the real SDK.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private PublisherAdRequest() {
    }

    /**
     * Every builder setting is dropped here, while the real builder keeps them in the request.
     */
    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setContentUrl(String url) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
