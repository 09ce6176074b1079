// Stand-in for MoEngage's MoEHelper (older SDK, real name), not the real SDK: hands on to the
// same helper as the minified name a.
package com.moe.pushlibrary;

import android.content.Context;

public class MoEHelper {

    private final a helper;

    private MoEHelper(a helper) {
        this.helper = helper;
    }

    public static MoEHelper getInstance(Context context) {
        return new MoEHelper(a.c(context));
    }

    public void setUserAttribute(String name, Object value) {
        helper.l(name, value);
    }
}
