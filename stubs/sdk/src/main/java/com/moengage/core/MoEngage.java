// Stand-in for MoEngage's MoEngage initialiser under the minified names the app calls
// (new MoEngage.a(app, appId) = Builder, a.b(config) = configureNotificationMetaData, a.a() = build,
// MoEngage.c(moEngage) = initialise), not the real SDK. No MoEngage server is reached; the
// initialised app id is kept.
package com.moengage.core;

import android.app.Application;

import com.moengage.core.config.NotificationConfig;

public class MoEngage {

    private static MoEngage initialised;

    private final String appId;
    private final NotificationConfig notificationConfig;

    private MoEngage(a builder) {
        appId = builder.appId;
        notificationConfig = builder.notificationConfig;
    }

    public static void c(MoEngage moEngage) {
        initialised = moEngage;
        Logger.v("MoEngage initialised for app id " + moEngage.appId);
    }

    public static class a {
        private final String appId;
        private NotificationConfig notificationConfig;

        public a(Application application, String appId) {
            this.appId = appId;
        }

        public a b(NotificationConfig config) {
            notificationConfig = config;
            return this;
        }

        public MoEngage a() {
            return new MoEngage(this);
        }
    }
}
