/*
 * Callers must handle a null price and source before using them, because a reason that needs no
 * price sends both as null.
 */
package com.veldania.listener;

/**
 * Three strings from the cancel-reason picker: the lower price and its source (both null when the
 * reason needs no price) and the reason id.
 */
public interface StringTripleListener {
    void onLowerPriceSubmitted(String price, String source, String id);
}
