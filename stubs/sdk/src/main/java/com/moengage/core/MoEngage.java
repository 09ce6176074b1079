// Stand-in for MoEngage's MoEngage initialiser (Builder, configureNotificationMetaData, build,
// initialise), not the real SDK. No MoEngage server is reached; the initialised app id is kept.
package com.moengage.core;

import android.app.Application;

import com.moengage.core.config.NotificationConfig;

public class MoEngage {

    private static MoEngage initialised;

    private final String appId;
    private final NotificationConfig notificationConfig;

    private MoEngage(Builder builder) {
        appId = builder.appId;
        notificationConfig = builder.notificationConfig;
    }

    public static void initialise(MoEngage moEngage) {
        initialised = moEngage;
        Logger.v("MoEngage initialised for app id " + moEngage.appId);
    }

    public static class Builder {
        private final String appId;
        private NotificationConfig notificationConfig;

        /**
         * The application is dropped in this stub, whereas the SDK's builder keeps it and
         * initialises against it.
         */
        public Builder(Application application, String appId) {
            this.appId = appId;
        }

        public Builder configureNotificationMetaData(NotificationConfig config) {
            notificationConfig = config;
            return this;
        }

        public MoEngage build() {
            return new MoEngage(this);
        }
    }
}
