/*
 * Shares one MidFilterBean between observers through LiveData, which is created lazily on first
 * read.
 */
package com.veldania.listener;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.veldania.bean.PLP.MidFilterBean;

public class MidFilterViewModel extends ViewModel {

    MutableLiveData<MidFilterBean> mutableLiveData;

    public LiveData<MidFilterBean> getMidfilterData(){

        if (mutableLiveData == null){
            mutableLiveData = new MutableLiveData<MidFilterBean>();
        }
        return mutableLiveData ;

    }

    public void setMidfilterData(MidFilterBean midFilterBean){
        // getMidfilterData must be called first, since the field stays null until then; setValue
        // also requires the main thread.
        mutableLiveData.setValue(midFilterBean);
    }
}
