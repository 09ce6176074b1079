/*
 * Loads a brand page and applies follow changes, exposing results through two LiveData fields.
 * Each call reads the saved user id, which defaults to an empty string, builds a request and gives
 * it to a new BrandRepository with a callback. brandDetails receives page 1. followResult carries
 * codes: 0 after a successful follow change, -1 after a later page's posts are appended, and -2
 * when a later page has no posts.
 */
package com.veldania.community.brand.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.veldania.community.brand.models.Brand
import com.veldania.community.brand.models.request.BrandDetailsRequest
import com.veldania.community.brand.repository.BrandRepository
import com.veldania.community.post.PostActions
import com.veldania.community.post.models.request.FollowStatusRequest
import com.veldania.listener.GenericItemListener
import com.veldania.utils.PrefsHelper

class BrandViewModel(application: Application) : AndroidViewModel(application) {
    private var application: Application = application

    var brandDetails: MutableLiveData<Brand> = MutableLiveData()
    var followResult: MutableLiveData<Int> = MutableLiveData()

    fun fetchBrandDetails(pageNo: Int, brandId: String) {
        val userId = PrefsHelper.getString(
            application,
            "user_id",
            ""
        )
        val brandDetailsRequest = BrandDetailsRequest(pageNo, brandId, userId)
        BrandRepository().getBrandDetails(
            application,
            brandDetailsRequest,
            GenericItemListener { brand: Brand?, _: Int ->
                if (brand != null && brand.status == 200) {
                    // The first page replaces the data; later pages append their posts
                    if (pageNo == 1) {
                        brandDetails.postValue(brand)
                    } else {
                        if (brand.response.postData.size > 0) {
                            // The list inside the current value is changed in place and no new
                            // Brand is posted, so brandDetails observers are not notified and -1
                            // on followResult is the signal. Nothing is appended if no page has
                            // been stored yet.
                            brandDetails.value?.response?.postData?.addAll(brand.response.postData)
                            followResult.postValue(-1)
                        } else {
                            followResult.postValue(-2)
                        }
                    }
                }
            })
    }

    fun followBrand(status: Int, typeId: String, type: String) {
        val userId = PrefsHelper.getString(
            application,
            "user_id",
            ""
        )
        val followStatusRequest = FollowStatusRequest(status, typeId, type, userId)
        BrandRepository().updateFollowStatus(application, followStatusRequest,
            GenericItemListener { followStatus: String, _: Int ->
                if ("200" == followStatus) {
                    // Because of !!, brandDetails must already hold a brand when a follow
                    // succeeds. Any response other than the string "200" changes nothing.
                    brandDetails.value!!.response.follow = status
                    followResult.postValue(0)
                    PostActions.broadcastNotify(application, "follow", status, typeId)
                }
            })
    }
}
