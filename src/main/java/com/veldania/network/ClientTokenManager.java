/*
 * One shared instance serves two token paths. requestClientToken fetches a token for a single
 * user, never stores it, and opens the browser with it. getAccessToken serves the shared client
 * token from preferences; when that token is missing or near expiry, it starts one stored fetch
 * whose answer every waiting caller shares. invalidate empties the stored token, so the next
 * getAccessToken fetches again. The waiting list and the fetching flag are shared by all callers
 * and change together only in getAccessToken and release.
 */
package com.veldania.network;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches OAuth client tokens from ServiceUrls.tokenUrl (form POST of client_id, client_secret
 * and grant_type; answer {access_token, expires_in}). The client token that token-auth requests
 * send is kept in the prefs soa_token / soa_token_expires_time (cleared on logout) and fetched
 * again when it has expired; requests that ask while a fetch runs wait for it.
 */
public class ClientTokenManager {

    /**
     * Receives exactly one of onToken or onError per fetch.
     */
    interface TokenCallback {
        void onToken(String token);

        void onError(VolleyError error);
    }

    /** Seconds a token lives when the answer gives no expires_in. */
    private static final long DEFAULT_EXPIRES_IN = 3600;
    /** A token this close to its expiry is fetched again. */
    private static final long EXPIRY_MARGIN_MS = 60000;

    /**
     * Created lazily under the class lock the first time getInstance runs.
     */
    private static ClientTokenManager instance;

    /**
     * Callbacks that asked while no valid token was stored; release drains it once the stored
     * fetch answers.
     */
    private final List<TokenCallback> waiting = new ArrayList<>();
    /**
     * True from the start of a stored fetch until its answer, success or failure, reaches release.
     */
    private boolean fetching;

    public static synchronized ClientTokenManager getInstance() {
        if (instance == null) {
            instance = new ClientTokenManager();
        }
        return instance;
    }

    /**
     * Opens url in the browser with a client token issued for userId appended as access_token.
     * Without a token the url opens as it is.
     */
    public void requestClientToken(String userId, final Context context, final String url) {
        // credentials builds a fresh map on each call, so adding user_id here never leaks into the
        // shared client-token request.
        Map<String, String> params = credentials();
        params.put("user_id", userId);
        // Uses the non-storing fetch, so this user-bound token never replaces the shared client
        // token in preferences.
        fetch(context, params, new TokenCallback() {
            @Override
            public void onToken(String token) {
                AppUtils2.openInChrome(RequestEngine.appendQuery(url, singleton("access_token", token)), context);
            }

            @Override
            public void onError(VolleyError error) {
                // On any failure, including an answer without access_token, the user still reaches
                // the page, just without a token.
                AppUtils2.openInChrome(url, context);
            }
        });
    }

    /** Hands the cached client token on, or fetches one first. */
    void getAccessToken(final Context context, TokenCallback callback) {
        // The empty default and the zero expiry default make a first run fall through to a fetch.
        String token = PrefsHelper.getString(context, "soa_token", "");
        long expires = PrefsHelper.getLong(context, "soa_token_expires_time", 0L);
        // The token is reused only while more than the margin remains. For example, a token stored
        // with expires_in 3600 at time T is served until T+3540 s and fetched again after that.
        if (token != null && !token.isEmpty() && expires - EXPIRY_MARGIN_MS > System.currentTimeMillis()) {
            callback.onToken(token);
            return;
        }
        // The callback joins the list before the fetching check, so a caller arriving mid-fetch
        // just waits and gets the same token or error as the first caller.
        waiting.add(callback);
        if (fetching) {
            return;
        }
        // Set before the request goes out, so any caller during the round trip takes the early
        // return above.
        fetching = true;
        // The trailing true makes this the storing fetch, whose token and expiry are written to
        // preferences before any callback runs.
        fetch(context, credentials(), new TokenCallback() {
            @Override
            public void onToken(String token) {
                // release copies the list and clears the flag before the callbacks run, so a
                // callback that asks again starts a fresh round instead of joining the list being
                // walked.
                List<TokenCallback> callbacks = release();
                for (TokenCallback c : callbacks) c.onToken(token);
            }

            @Override
            public void onError(VolleyError error) {
                List<TokenCallback> callbacks = release();
                for (TokenCallback c : callbacks) c.onError(error);
            }
        }, true);
    }

    /** Drops the cached client token, e.g. after the server refused it. */
    void invalidate(Context context) {
        // An empty token and zero expiry fail the check in getAccessToken, so the next call
        // fetches. A fetch already running will still store its answer afterwards.
        PrefsHelper.putString(context, "soa_token", "");
        PrefsHelper.putLong(context, "soa_token_expires_time", 0L);
    }

    private List<TokenCallback> release() {
        // Copy before clearing, so the callbacks are walked on a list that nothing else changes.
        List<TokenCallback> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        fetching = false;
        return callbacks;
    }

    private void fetch(Context context, Map<String, String> params, TokenCallback callback) {
        fetch(context, params, callback, false);
    }

    /**
     * store decides whether the answer becomes the shared token in preferences; only
     * getAccessToken passes true.
     */
    private void fetch(final Context context, Map<String, String> params, final TokenCallback callback, final boolean store) {
        RequestEngine engine = new RequestEngine(context);
        engine.method = Request.Method.POST;
        engine.params = params;
        engine.retryAllowed = false;
        // The body is the params map as a form POST to the one token endpoint that both paths use.
        engine.send(ServiceUrls.tokenUrl, new RequestEngine.Callback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String token = json.optString("access_token", "");
                    // A body that parses but lacks access_token, or has an empty one, is reported
                    // as a ParseError, and nothing is stored.
                    if (token.isEmpty()) {
                        callback.onError(new ParseError(new JSONException("no access_token")));
                        return;
                    }
                    if (store) {
                        // expires_in is in seconds. For example, 1800 gives now + 1,800,000 ms;
                        // when the field is absent the 3600 default gives now + 3,600,000 ms.
                        long expiresIn = json.optLong("expires_in", DEFAULT_EXPIRES_IN);
                        PrefsHelper.putString(context, "soa_token", token);
                        PrefsHelper.putLong(context, "soa_token_expires_time", System.currentTimeMillis() + expiresIn * 1000L);
                    }
                    callback.onToken(token);
                } catch (JSONException e) {
                    // A body that is not a JSON object also reaches the callback as a ParseError,
                    // so callers see one failure type for both unreadable and incomplete answers.
                    callback.onError(new ParseError(e));
                }
            }

            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Each call returns a new mutable map with the three fields every token request sends, so
     * callers may add more.
     */
    private static Map<String, String> credentials() {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", ServiceUrls.soaClientId);
        params.put("client_secret", ServiceUrls.soaClientSecret);
        params.put("grant_type", ServiceUrls.soaGrantType);
        return params;
    }

    /**
     * A one-entry mutable map, used to build the access_token query for appendQuery.
     */
    private static Map<String, String> singleton(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
