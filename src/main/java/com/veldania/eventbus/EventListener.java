/*
 * Abstract base whose subclasses handle each event of type T in onEvent.
 */
package com.veldania.eventbus;

public abstract class EventListener<T> {
    protected abstract void onEvent(T event);
}
