// Stand-in for MoEngage's MoEHelper under the minified names the app calls, not the real SDK:
// c(ctx) = getInstance, m(event, d) = trackEvent, e(c) = setAppStatus, f/g/h/i/j/k = setEmail,
// setFirstName, setFullName, setLastName, setNumber, setUniqueId, l(k, v) = setUserAttribute,
// d() = logoutUser. No MoEngage server is reached: events are written to the log and user
// attributes are kept until logout.
package com.moe.pushlibrary;

import android.content.Context;

import com.moengage.core.Logger;
import com.moengage.core.Properties;
import com.moengage.core.model.AppStatus;

import java.util.HashMap;
import java.util.Map;

public class a {

    private static a instance;

    private final Map<String, Object> userAttributes = new HashMap<>();

    public static synchronized a c(Context context) {
        if (instance == null) instance = new a();
        return instance;
    }

    public void m(String event, Properties properties) {
        Logger.v("event " + event + " " + properties);
    }

    public void e(AppStatus status) {
        Logger.v("app status " + status);
    }

    public void f(String email) {
        l("USER_ATTRIBUTE_USER_EMAIL", email);
    }

    public void g(String firstName) {
        l("USER_ATTRIBUTE_USER_FIRST_NAME", firstName);
    }

    public void h(String fullName) {
        l("USER_ATTRIBUTE_USER_NAME", fullName);
    }

    public void i(String lastName) {
        l("USER_ATTRIBUTE_USER_LAST_NAME", lastName);
    }

    public void j(String number) {
        l("USER_ATTRIBUTE_USER_MOBILE", number);
    }

    public void k(String uniqueId) {
        l("USER_ATTRIBUTE_UNIQUE_ID", uniqueId);
    }

    public synchronized void l(String name, Object value) {
        userAttributes.put(name, value);
    }

    public synchronized void d() {
        userAttributes.clear();
    }
}
