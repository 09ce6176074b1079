// Stand-in for MoEngage's AppStatus enum (a fresh install or an update), not the real SDK.
package com.moengage.core.model;

public enum AppStatus {
    INSTALL, UPDATE
}
