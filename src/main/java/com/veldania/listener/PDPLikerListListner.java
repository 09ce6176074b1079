/*
 * The likers arrive as one ArrayList of beans, and onGetError receives the Volley failure instead.
 */
package com.veldania.listener;

import com.android.volley.VolleyError;
import com.veldania.bean.pdp.PDPFriendsLikerListBean;

import java.util.ArrayList;

/**
 * Answer of the product page's "friends who liked this" list request.
 */
public interface PDPLikerListListner {
    void response(ArrayList<PDPFriendsLikerListBean> likers);

    void onGetError(VolleyError error);
}
