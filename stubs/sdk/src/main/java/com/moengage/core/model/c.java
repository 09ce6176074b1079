// Stand-in for MoEngage's AppStatus enum under the minified name the app calls, not the real SDK.
package com.moengage.core.model;

public enum c {
    INSTALL, UPDATE
}
