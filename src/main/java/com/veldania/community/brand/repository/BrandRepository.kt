/*
 * Passes brand requests to CommunityApi: listing brands by page, fetching one brand's details and
 * posts, and changing a follow status. The class holds no state. Each method builds a fresh
 * CommunityApi and passes the caller's Application, request and listener straight through, so
 * results reach the caller only through that listener.
 */
package com.veldania.community.brand.repository

import android.app.Application
import com.veldania.community.CommunityApi
import com.veldania.community.brand.models.AllBrands
import com.veldania.community.brand.models.Brand
import com.veldania.community.brand.models.request.BrandDetailsRequest
import com.veldania.community.post.models.request.FollowStatusRequest
import com.veldania.listener.GenericItemListener

class BrandRepository {

    fun loadAllBrands(
            application: Application,
            pageNo: Int,
            networkRequestListener: GenericItemListener<AllBrands>
    ) {
        CommunityApi().fetchBrandList(application, pageNo, networkRequestListener)
    }

    fun getBrandDetails(
            application: Application,
            brandDetailsRequest: BrandDetailsRequest,
            networkRequestListener: GenericItemListener<Brand?>
    ) {
        CommunityApi().fetchBrandDetails(application, brandDetailsRequest, networkRequestListener)
    }

    fun updateFollowStatus(
            application: Application,
            followStatusRequest: FollowStatusRequest,
            networkRequestListener: GenericItemListener<String>
    ) {
        CommunityApi().updateFollowStatus(application, followStatusRequest, networkRequestListener)
    }

}
