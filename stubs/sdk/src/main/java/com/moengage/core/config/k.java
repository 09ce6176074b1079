// Stand-in for MoEngage's NotificationConfig under the minified name the app calls
// (small icon, large icon, colour, whether the large icon is shown), not the real SDK.
package com.moengage.core.config;

public class k {

    public final int smallIcon;
    public final int largeIcon;
    public final int notificationColor;
    public final boolean isLargeIconDisplayEnabled;

    public k(int smallIcon, int largeIcon, int notificationColor, boolean isLargeIconDisplayEnabled) {
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        this.notificationColor = notificationColor;
        this.isLargeIconDisplayEnabled = isLargeIconDisplayEnabled;
    }
}
