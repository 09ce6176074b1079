/*
 * Pairs a database selection string with its argument array so both travel together to a query;
 * the getters return the stored references unchanged.
 */
package com.moengage.core.internal.model.database;

public final class WhereClause {
    private final String selection;
    private final String[] selectionArgs;

    public WhereClause(String selection, String[] selectionArgs) {
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    public final String getSelection() {
        return selection;
    }

    public final String[] getSelectionArgs() {
        return selectionArgs;
    }
}
