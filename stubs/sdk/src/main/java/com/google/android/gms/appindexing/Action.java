// Stand-in for Google Play services' App Indexing Action (play-services-appindexing), not the real
// SDK: a type, a title and the web and app URIs; equal when all of them are.
package com.google.android.gms.appindexing;

import android.net.Uri;

import java.util.Objects;

public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private final String type;
    private final String title;
    private final Uri webUrl;
    private final Uri appUri;

    private Action(String type, String title, Uri webUrl, Uri appUri) {
        this.type = type;
        this.title = title;
        this.webUrl = webUrl;
        this.appUri = appUri;
    }

    public static Action newAction(String type, String title, Uri appUri) {
        return new Action(type, title, null, appUri);
    }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action(type, title, webUrl, appUri);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Action)) return false;
        Action a = (Action) o;
        return Objects.equals(type, a.type) && Objects.equals(title, a.title)
                && Objects.equals(webUrl, a.webUrl) && Objects.equals(appUri, a.appUri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, title, webUrl, appUri);
    }

    @Override
    public String toString() {
        return type + " " + title + " " + appUri;
    }
}
