/*
 * Shows a three-column grid of the unboxing video and image entries passed in through the fragment
 * arguments. onCreateView sets the action bar title, clears the subtitle, reads the parcelable
 * list, then hands it to an UnBoxingVideosAdapter switched into its grid mode before attaching it
 * to the RecyclerView.
 */
package com.veldania.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.adapter.UnBoxingVideosAdapter;
import com.veldania.bean.UnBoxingVideosBean;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.List;

public class CustomerImagesAndVideosFragment extends Fragment {

    public static final String TAG=CustomerImagesAndVideosFragment.class.getName();
    private RecyclerView recyclerView;
    UnBoxingVideosAdapter unBoxingVideosAdapter;
    GridLayoutManager gridLayoutManager;
    /**
     * Starts empty so the adapter still gets a list when the fragment has no arguments at all.
     */
    List<UnBoxingVideosBean> unBoxingVideosBeanList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Customer images & videos");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");

        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_customer_images_and_videos, null);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The caller must store the list under this exact key with putParcelableArrayList; the
            // result replaces the empty default list.
            unBoxingVideosBeanList = arguments.getParcelableArrayList("unbox_videos_&_images");
        }

        recyclerView = rootView.findViewById(R.id.recycler_view);
        // A span count of 3 puts three items in each row.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        unBoxingVideosAdapter = new UnBoxingVideosAdapter(getActivity(), unBoxingVideosBeanList);
        unBoxingVideosAdapter.setGridView();
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(unBoxingVideosAdapter);

        return rootView;
    }
}
