/*
 * Generic over the block type, so each recommendation kind passes its own parsed bean.
 */
package com.veldania.listener;

/**
 * Hands a parsed recommendation block (personalization, also-viewed, best sellers) to the screen
 * that shows it.
 */
public interface PersonalizeListener<T> {
    void loadPersonalizeBlock(T block);
}
