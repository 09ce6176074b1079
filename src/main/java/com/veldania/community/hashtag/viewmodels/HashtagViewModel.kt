/*
 * Exposes brand-list loading and follow toggling to the UI as LiveData, reading the stored user id
 * from preferences before each request. Results come back through repository callbacks and are
 * published with postValue, which may be called from any thread.
 */
package com.veldania.community.hashtag.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.veldania.community.brand.models.AllBrands
import com.veldania.community.hashtag.repository.HashtagRepository
import com.veldania.community.post.models.request.FollowStatusRequest
import com.veldania.community.post.repository.CommunityPostRepository
import com.veldania.listener.GenericItemListener
import com.veldania.utils.PrefsHelper

class HashtagViewModel(private val application: Application) :
    AndroidViewModel(application) {
    val brandLiveData: MutableLiveData<AllBrands>
    val followLiveData: MutableLiveData<Boolean>

    init {
        brandLiveData = MutableLiveData()
        followLiveData = MutableLiveData()
    }

    fun loadBrands() {
        // With no stored id this falls back to an empty string, and the request is still sent.
        val userId: String = PrefsHelper.getString(application, "user_id", "")
        HashtagRepository().fetchUserBrands(
            application,
            userId,
            GenericItemListener<AllBrands> { response, _ ->
                if (200 == response.status) {
                    // Any status other than 200 leaves brandLiveData unchanged, so observers hear
                    // nothing on failure.
                    brandLiveData.postValue(response)
                }
            })
    }

    fun toggleFollow(status: Int, typeId: String, type: String) {
        val userId: String = PrefsHelper.getString(application, "user_id", "")
        val request = FollowStatusRequest(status, typeId, type, userId)
        CommunityPostRepository().followPost(application, request) { response, _ ->
            if ("200" == response) {
                // Only a "200" string response posts true; failures never post false.
                followLiveData.postValue(true)
            }
        }
    }
}
