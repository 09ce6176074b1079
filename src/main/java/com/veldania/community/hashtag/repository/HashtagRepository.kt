/*
 * Forwards a request for a user's brand list to CommunityApi, passing the caller's listener
 * through so that API call delivers the result.
 */
package com.veldania.community.hashtag.repository

import android.app.Application
import com.veldania.community.CommunityApi
import com.veldania.community.brand.models.AllBrands
import com.veldania.listener.GenericItemListener

class HashtagRepository {
    fun fetchUserBrands(application: Application, userId: String, networkRequestListener: GenericItemListener<AllBrands>) {
        CommunityApi().fetchUserBrandList(application, userId, networkRequestListener)
    }
}
