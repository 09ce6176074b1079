/*
 * Shows a list of search entries, each with a name and an icon, using one row layout. The list and
 * the Volley image loader are set in the constructor and can be replaced with setList. A list that
 * fails AppUtils2.isNotEmpty produces zero items.
 */
package com.veldania.adapter.plp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.PLP.NPFSearchBean;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;

public class NPFAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<NPFSearchBean> npfSearchList;
    private ImageLoader imageLoader;
    private Context context;

    public NPFAdapter(Activity context, ArrayList<NPFSearchBean> npfSearchList) {
        this.context = context;
        // The image loader comes from the shared VolleySingleton, so all rows share its cache.
        imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        this.npfSearchList = npfSearchList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.npf_trending_search, parent, false);
        return new HorizontalViewHolder(itemView);
    }

    /**
     * Replaces the context, loader and list without notifying the RecyclerView, so the caller must
     * trigger a refresh.
     */
    public void setList(Context context, ArrayList<NPFSearchBean> npfSearchList) {
        this.context = context;
        imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        this.npfSearchList = npfSearchList;
    }

    public ArrayList<NPFSearchBean> getList() {
        return npfSearchList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HorizontalViewHolder holder2 = (HorizontalViewHolder) holder;
        // When the list or the bean fails AppUtils2.isNotEmpty, binding is skipped and the holder
        // keeps whatever it showed before.
        if (!AppUtils2.isNotEmpty(npfSearchList))
            return;

        NPFSearchBean npfSearchBean = npfSearchList.get(position);
        if (!AppUtils2.isNotEmpty(npfSearchBean))
            return;
        // Concatenating with an empty string turns a null name into the text "null" instead of
        // throwing.
        holder2.tvSearchName.setText("" + npfSearchBean.name);
        // loading_icon is used both as the placeholder while loading and as the image shown on
        // error.
        imageLoader.get(npfSearchBean.imageUrl, ImageLoader.getImageListener(holder2.imgIcon, R.drawable.loading_icon, R.drawable.loading_icon));



    }

    @Override
    public int getItemCount() {
        if (AppUtils2.isNotEmpty(npfSearchList)) {
            return npfSearchList.size();
        }
        return 0;
    }

    public class HorizontalViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvSearchName;
        protected ImageView imgIcon;

        public HorizontalViewHolder(View view) {
            super(view);
            tvSearchName = view.findViewById(R.id.tv_name);
            imgIcon = view.findViewById(R.id.img_icon);

        }
    }
}
