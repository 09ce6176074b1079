/*
 * The block is an untyped Object, so the receiver has to cast it to the type it expects.
 */
package com.veldania.listener;

/**
 * Hands a featured-recommendation block to the product page with the title and position the
 * request was made for.
 */
public interface FeaturedRecommendationListner {
    void loadPersonalizeBlock(Object block, String title, int position);
}
