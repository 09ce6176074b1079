/*
 * Pairs a text with a timestamp and sorts the newest first.
 */
package com.veldania.bean;

public class TimestampedItem implements Comparable<TimestampedItem> {
    public String text;
    public long timestamp;

    @Override
    public int compareTo(TimestampedItem obj) {
        // Reversed order: 200 versus 100 returns -1, so 200 sorts first. Comparing avoids the
        // overflow that long subtraction could cause.
        if (this.timestamp > obj.timestamp) {
            return -1;
        } else if (this.timestamp < obj.timestamp) {
            return 1;
        } else {
            return 0;
        }
    }
}
