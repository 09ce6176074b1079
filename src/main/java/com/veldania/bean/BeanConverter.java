/*
 * Plain holder with public, mutable fields and no logic: the parser writes straight into the
 * lists, the map and the totals, and the screens read them back.
 */
package com.veldania.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ratings and reviews of a product (reviewdetails): built by PdpJsonParser.parseReviews, shown by the
 * product page, RatingAndReviewActivity and RatingAndReviewAdapter.
 */
public class BeanConverter {
    /**
     * The lists and the map start empty rather than null, so readers can iterate them even when
     * the parser adds nothing.
     */
    public ArrayList<OfferItem> allReviews = new ArrayList<>();
    public ArrayList<OfferItem> usefulReviews = new ArrayList<>();
    public ArrayList<OfferItem> ratedReviews = new ArrayList<>();
    /** Count of ratings by star, keyed by the star as the server sends it ("1" … "5"). */
    public HashMap<String, Integer> detailRating = new HashMap<>();
    /**
     * The totals stay 0 until they are set, and nothing here checks them against the list sizes or
     * the map.
     */
    public float averageRating;
    public int totalRatings;
    public int totalReviews;

    /** One review. */
    public static class OfferItem {
        public String postId;
        public String threadId;
        public String name;
        public String timestamp;
        public String userId;
        public String ipAddress;
        public String status;
        public String message;
        public String ratingValue;
        public String isCertifiedBuyer;
        public String useful;
    }
}
