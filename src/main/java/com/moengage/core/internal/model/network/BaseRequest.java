/*
 * Carries the common request fields: caller-given app id, parameters and app version, plus a fixed
 * platform tag and the SDK version code.
 */
package com.moengage.core.internal.model.network;

import com.moengage.core.internal.utils.CoreUtils;
import com.moengage.core.internal.utils.RequestParams;

public class BaseRequest {

    public final String appId;
    public final RequestParams sdkInstance;
    public final String appVersion;
    public final String platform;
    public final int sdkVersionCode;

    public BaseRequest(String appId, RequestParams sdkInstance, String appVersion) {
        this.appId = appId;
        this.sdkInstance = sdkInstance;
        this.appVersion = appVersion;
        platform = "ANDROID";
        sdkVersionCode = CoreUtils.getSdkVersion();
    }

    /**
     * Copies only the three caller-given fields, so the main constructor sets platform and version
     * code again.
     */
    public BaseRequest(BaseRequest baseRequest) {
        this(baseRequest.appId, baseRequest.sdkInstance, baseRequest.appVersion);
    }
}
