/*
 * Supplies ViewPager2 with one VideoFragment per unboxing video, giving each its own bean and the
 * whole list. setVideos must run before the pager asks for its count, because both overrides read
 * the list directly. It replaces the list without notifying the adapter.
 */
package com.veldania.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.veldania.bean.UnBoxingVideosBean;
import com.veldania.fragments.VideoFragment;

import java.util.ArrayList;

public class UnboxingVideosPagerAdapter extends FragmentStateAdapter {

    private ArrayList<UnBoxingVideosBean> videos;

    public UnboxingVideosPagerAdapter(FragmentActivity fragmentManager) {
        super(fragmentManager);
    }

    public void setVideos(ArrayList<UnBoxingVideosBean> videos){
        this.videos = videos;
    }

    @Override
    public Fragment  createFragment(int position) {
        return VideoFragment.newInstance(videos.get(position),videos);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
