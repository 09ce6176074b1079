/*
 * A single-method interface, so an activity can implement it directly or a lambda can stand in.
 */
package com.veldania.listener;

import android.content.Context;

/**
 * Something that can hand out a Context (an activity), for helpers that open screens or read
 * preferences on its behalf.
 */
public interface ContextProvider {
    Context getContext();
}
