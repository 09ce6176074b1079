/*
 * Shows customer review media passed in the launch intent as a three-column grid. The image flag
 * only picks the toolbar title; the list goes straight into an adapter switched into grid mode.
 */
package com.veldania.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.adapter.UnboxingMediaAdapter2;
import com.veldania.bean.UnBoxingVideosBean;
import com.veldania.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomerImagesAndVideosAcivity extends BaseActivity {

    private List<UnBoxingVideosBean> mediaList = new ArrayList<>();
    private boolean isImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_customer_images_and_videos);
        Intent intent = getIntent();
        if (intent != null) {
            // The list from the intent replaces the empty default list, and the flag defaults to
            // videos when absent.
            mediaList = intent.getParcelableArrayListExtra("unbox_videos_&_images");
            isImage = intent.getBooleanExtra("image", false);
        }

        if (isImage) {
            setupCloseToolbar("Reviews with Images");
        } else {
            setupCloseToolbar("Reviews with Videos");
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Three items per row, with the adapter's grid mode set before it is attached.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        UnboxingMediaAdapter2 adapter = new UnboxingMediaAdapter2(this, mediaList);
        adapter.enableGridMode();
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }
}
