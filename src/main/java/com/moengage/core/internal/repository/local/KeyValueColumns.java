/*
 * Names four key-value table columns; getColumns returns one shared array every call.
 */
package com.moengage.core.internal.repository.local;

public final class KeyValueColumns {
        private static final String[] columns = {"_id", "key", "value", "timestamp"};

        public static final String[] getColumns() {
            return columns;
        }
    }
