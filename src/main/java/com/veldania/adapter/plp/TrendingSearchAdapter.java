/*
 * Shows trending searches in a RecyclerView, each row pairing a name with an image loaded through
 * RequestManager. loading_icon serves as both the placeholder and the error image. The list is
 * held by reference and read on each bind.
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

import com.veldania.R;
import com.veldania.bean.plp.NPFSearchBean;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;

public class TrendingSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<NPFSearchBean> items;
    private Activity activity;
    public TrendingSearchAdapter(Activity activity, ArrayList<NPFSearchBean> items){
        this.items = items;
        this.activity = activity;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public ArrayList<NPFSearchBean> getItems() {
        return items;
    }

    /**
     * Swaps the list without notifying the RecyclerView, so rows change only when the caller
     * triggers a refresh.
     */
    public void setItems(Context context,ArrayList<NPFSearchBean> items) {
       this.items = items;
    }

    @Override
    public int getItemCount() {
        if (AppUtils2.isNotEmpty(items)) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder returns a TrendingViewHolder for every view
        // type.
        TrendingViewHolder myHolder = (TrendingViewHolder)holder;
        // An empty list or an empty bean leaves the row as it was, which can be content from a
        // recycled row.
        if (!AppUtils2.isNotEmpty(items)) return;
        NPFSearchBean data = items.get(position);
        if (!AppUtils2.isNotEmpty(data))return;
        // Concatenating with "" turns a null name into the text "null".
        myHolder.name.setText(""+data.name);
        // The activity is the image-loading context, and both drawable slots use loading_icon.
        RequestManager.loadImageWithPlaceholder(activity, data.imageUrl, myHolder.icon, R.drawable.loading_icon, R.drawable.loading_icon);


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.npf_trending_search, parent, false);
        return new TrendingViewHolder(v);
    }


    static class TrendingViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView icon;

        TrendingViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_name);
            icon = v.findViewById(R.id.img_icon);
        }
    }

}
