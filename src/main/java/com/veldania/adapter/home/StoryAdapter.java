/*
 * Binds each ParentStoryBean in a list to one row holding a StoryView and a title, and hides rows
 * whose entry or stories are empty. Row padding depends on whether the row is the last one.
 */
package com.veldania.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.story.ParentStoryBean;
import com.veldania.utils.AppUtils2;
import com.veldania.view.story.StoryView;

import java.util.ArrayList;

public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.StoryViewHolder> {
    private Context context;
    private ArrayList<ParentStoryBean> stories;

    public StoryAdapter(Context context, ArrayList<ParentStoryBean> stories) {
        this.context = context;
        this.stories = stories;
    }

    @Override
    public void onBindViewHolder(StoryViewHolder holder, int position) {
        // A row whose entry or story list is empty is hidden rather than removed, so getItemCount
        // still counts it.
        if (AppUtils2.isNotEmpty(stories.get(position))) {
            if (AppUtils2.isNotEmpty(stories.get(position).getStories())) {
                holder.parentLayout.setVisibility(View.VISIBLE);
                // The context must be a HomeActivity, otherwise this cast throws.
                holder.storyView.setActivityContext((HomeActivity) context);

                ParentStoryBean storyData = stories.get(position);
                if (AppUtils2.isNotEmpty(storyData.getStories())) {
                    // The story view receives the whole list and this row's position, not just
                    // this entry.
                    holder.storyView.setStoryData(position, stories);
                    // The title is given the story view's width so that the two line up.
                    holder.titleView.getLayoutParams().width = holder.storyView.getmViewWidth();
                    if (AppUtils2.isNotEmpty(storyData.getTitle())) {
                        holder.titleView.setText(storyData.getTitle());
                    }
                    // Viewed stories get the secondary text colour and unviewed ones the primary,
                    // so a recycled row never keeps an earlier colour.
                    if (holder.storyView.isViewed()) {
                        holder.titleView.setTextColor(context.getResources().getColor(R.color.black_secondary));
                    } else
                        holder.titleView.setTextColor(context.getResources().getColor(R.color.black_primary));
                }
                int paddingWidth = (int) context.getResources().getDimension(R.dimen.size_16_dp);
                // Every row gets left padding; only the last row also gets right padding, which
                // leaves a margin after the final story.
                if (position == stories.size() - 1) {
                    holder.parentLayout.setPadding(paddingWidth, 0, paddingWidth, 0);
                } else {
                    holder.parentLayout.setPadding(paddingWidth, 0, 0, 0);
                }
            } else
                holder.parentLayout.setVisibility(View.GONE);
        } else {
            holder.parentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_storyview_item, parent, false);
        return new StoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    static class StoryViewHolder extends RecyclerView.ViewHolder {
        StoryView storyView;
        TextView titleView;
        LinearLayout parentLayout;

        StoryViewHolder(View view) {
            super(view);
            storyView = (StoryView) view.findViewById(R.id.storyView);
            titleView = (TextView) view.findViewById(R.id.title);
            parentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
        }
    }
}
