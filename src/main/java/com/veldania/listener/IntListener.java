/*
 * A single-method callback, usable as a lambda, that takes one position.
 */
package com.veldania.listener;

/**
 * A picked position, e.g. the seller chosen in the more-sellers list.
 */
public interface IntListener {
    void onItemSelected(int position);
}
