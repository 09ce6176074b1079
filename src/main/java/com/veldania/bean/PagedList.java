package com.veldania.bean;

import java.util.List;

/**
 * total counts all records, while items holds only the entries of one page.
 */
public class PagedList {
    public int total; // total records
    public int page;  // current page
    public List<Item> items;

    public PagedList(int total, int page, List<Item> items) {
        this.total = total;
        this.page = page;
        this.items = items;
    }

    // common structure to store paged data
    public static class Item {
        /**
         * code and type are package-private, so only classes in com.veldania.bean can read them.
         * The other fields are public.
         */
        String code;
        String type;
        public String name;
        public String description;
        public String imageUrl;
        public String link;
        public String label;
        public int count;
        public int rank;
        public int weight;
        public int priority;

        /**
         * The parameter order differs from the field order: type follows description, and
         * imageUrl, link and label follow weight. Most of the arguments are Strings or ints, so
         * swapped arguments still compile.
         */
        public Item(String code, String name, String description, String type,
                    int count,
                    int rank, int weight, String imageUrl, String link, String label, int priority) {
            this.code = code;
            this.name = name;
            this.description = description;
            this.type = type;
            this.count = count;
            this.rank = rank;
            this.weight = weight;
            this.imageUrl = imageUrl;
            this.link = link;
            this.label = label;
            this.priority = priority;
        }

    }
}
