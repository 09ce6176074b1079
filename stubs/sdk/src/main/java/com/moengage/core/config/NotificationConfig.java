// Stand-in for MoEngage's NotificationConfig (small icon, large icon, colour, whether the large
// icon is shown), not the real SDK.
package com.moengage.core.config;

public class NotificationConfig {

    public final int smallIcon;
    public final int largeIcon;
    public final int notificationColor;
    public final boolean isLargeIconDisplayEnabled;

    public NotificationConfig(int smallIcon, int largeIcon, int notificationColor, boolean isLargeIconDisplayEnabled) {
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        this.notificationColor = notificationColor;
        this.isLargeIconDisplayEnabled = isLargeIconDisplayEnabled;
    }
}
