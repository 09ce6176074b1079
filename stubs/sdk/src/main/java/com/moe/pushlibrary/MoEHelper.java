// Stand-in for MoEngage's MoEHelper (older SDK), not the real SDK. No MoEngage server is reached:
// events are written to the log and user attributes are kept until logout.
package com.moe.pushlibrary;

import android.content.Context;

import com.moengage.core.Logger;
import com.moengage.core.Properties;
import com.moengage.core.model.AppStatus;

import java.util.HashMap;
import java.util.Map;

public class MoEHelper {

    private static MoEHelper instance;

    private final Map<String, Object> userAttributes = new HashMap<>();

    /**
     * The context is not used in this stub, unlike the SDK's getInstance, which keeps the
     * application context for its later calls.
     */
    public static synchronized MoEHelper getInstance(Context context) {
        if (instance == null) instance = new MoEHelper();
        return instance;
    }

    public void trackEvent(String event, Properties properties) {
        Logger.v("event " + event + " " + properties);
    }

    public void setAppStatus(AppStatus status) {
        Logger.v("app status " + status);
    }

    public void setEmail(String email) {
        setUserAttribute("USER_ATTRIBUTE_USER_EMAIL", email);
    }

    public void setFirstName(String firstName) {
        setUserAttribute("USER_ATTRIBUTE_USER_FIRST_NAME", firstName);
    }

    public void setFullName(String fullName) {
        setUserAttribute("USER_ATTRIBUTE_USER_NAME", fullName);
    }

    public void setLastName(String lastName) {
        setUserAttribute("USER_ATTRIBUTE_USER_LAST_NAME", lastName);
    }

    public void setNumber(String number) {
        setUserAttribute("USER_ATTRIBUTE_USER_MOBILE", number);
    }

    public void setUniqueId(String uniqueId) {
        setUserAttribute("USER_ATTRIBUTE_UNIQUE_ID", uniqueId);
    }

    public synchronized void setUserAttribute(String name, Object value) {
        userAttributes.put(name, value);
    }

    public synchronized void logoutUser() {
        userAttributes.clear();
    }
}
