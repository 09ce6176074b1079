// Stand-in for the Truecaller SDK's TruecallerSdkScope (2.x), not the real SDK: keeps the callback;
// the look-and-feel options the app passes have nothing to style here.
package com.truecaller.android.sdk;

import android.content.Context;

public class TruecallerSdkScope {

    final ITrueCallback callback;

    private TruecallerSdkScope(ITrueCallback callback) {
        this.callback = callback;
    }

    public static class Builder {
        private final ITrueCallback callback;

        public Builder(Context context, ITrueCallback callback) {
            this.callback = callback;
        }

        public Builder consentMode(int v) {
            return this;
        }

        public Builder loginTextPrefix(int v) {
            return this;
        }

        public Builder loginTextSuffix(int v) {
            return this;
        }

        public Builder ctaTextPrefix(int v) {
            return this;
        }

        public Builder buttonShapeOptions(int v) {
            return this;
        }

        public Builder footerType(int v) {
            return this;
        }

        public Builder consentTitleOption(int v) {
            return this;
        }

        public Builder sdkOptions(int v) {
            return this;
        }

        public TruecallerSdkScope build() {
            return new TruecallerSdkScope(callback);
        }
    }
}
