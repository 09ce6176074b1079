/*
 * Adds one completion hook on top of ContextProvider's getContext.
 */
package com.veldania.listener;

/**
 * A ContextProvider that is told when the auto-like flow has finished.
 */
public interface ContextAction extends ContextProvider {
    void onLikeFlowComplete();
}
