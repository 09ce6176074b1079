/*
 * Generic over the item type. ZoneLisner fixes it to String and sorts results by status.
 */
package com.veldania.listener;

/**
 * One result of a request: the parsed item and a status code (0 = success by convention of the
 * callers, other values = failure, in which case the item is usually null).
 */
public interface GenericItemListener<T> {
    void onResult(T item, int status);
}
