/*
 * A single-method callback, so a lambda can implement it.
 */
package com.veldania.listener;

import org.json.JSONObject;

/**
 * Gets the options chosen in an add-to-cart option picker (option id to variant id pairs).
 */
public interface AddToCartInterface {
    void addProduct(JSONObject selectedOptionsId);
}
