// Stand-in for MoEngage's event Properties class under the minified name the app calls
// (new d(), b(name, value) = addAttribute), not the real SDK.
package com.moengage.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class d {

    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public d b(String name, Object value) {
        if (name != null) attributes.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        return attributes.toString();
    }
}
