/*
 * There is one method per outcome: response gets the parsed info, and onGetError gets the Volley
 * failure.
 */
package com.veldania.listener;

import com.android.volley.VolleyError;
import com.veldania.bean.PDP.FriendsLikesInviteCartInfo;

/**
 * Answer of the product page's friends-likes / invite cart info request.
 */
public interface GetFriendsLikesListner {
    void response(FriendsLikesInviteCartInfo info);

    void onGetError(VolleyError error);
}
