/*
 * Feeds a RecyclerView a list of JSON objects, each a category or a state depending on isCategory,
 * with one header row at adapter position 0. Rows at positions 1 to n bind items[position - 1] and
 * show a title and a remote icon, falling back to a drawable if the icon fails. The header lists
 * the markets of the item at selectedPosition, which is also counted from 1, as tappable image
 * banners, and reports taps through OnMarketClickListener. The header collapses while showMarkets
 * is false. onCreateViewHolder stores the Context that the bind and image-loading code later use,
 * so binding relies on RecyclerView creating a holder first.
 */
package com.veldania.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veldania.R;
import com.veldania.network.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;

public class NrhAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * View type returned for the header; every item row uses 0.
     */
    private final int viewTypeHeader =1;
    /**
     * Height in pixels given to each market banner in the header and to each row's container.
     */
    private    int marketImageHeight;
    /**
     * Adapter position of the item whose markets the header shows, counted from 1 like every row,
     * or -1 when none is selected; the header reads items[selectedPosition - 1].
     */
    private int selectedPosition = 0;
    /**
     * Taken from the parent in onCreateViewHolder; stays null until the first holder is created.
     */
    private Context context;
    private JSONArray items;
    /**
     * When false, the header binds to zero height and GONE; setSelectedPosition switches this
     * flag.
     */
    private boolean showMarkets;
    private OnMarketClickListener listener;
    /**
     * Chooses which JSON keys are read (category or state), the fallback drawable and the key used
     * for the header title.
     */
    private boolean isCategory;

    /**
     * Receives taps on header banners with the selected item's category_id (or 0 when it has none)
     * and the tapped market_id.
     */
    public interface OnMarketClickListener{
        void onMarketSelected(int categoryId, int marketId);
    }
    static class ItemViewHolder extends RecyclerView.ViewHolder{
        ImageView itemImage;
        TextView itemTitle;

        ItemViewHolder(View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.iv_nrhItem);
            itemTitle = itemView.findViewById(R.id.tv_nrhItemTitle);
        }
    }

    static class MarketsViewHolder extends RecyclerView.ViewHolder{
        TextView marketName;
        LinearLayout marketBanners;

        MarketsViewHolder(View headerView) {
            super(headerView);
            marketName = headerView.findViewById(R.id.tv_marketName);
            marketBanners = headerView.findViewById(R.id.ll_marketBanners);
            // Starts hidden, so the header takes no visible room until a bind with showMarkets set
            // makes it visible.
            headerView.setVisibility(View.GONE);
        }
    }

    /**
     * items is kept by reference, so counts and binds read it live; stable ids are turned on, so
     * RecyclerView relies on getItemId.
     */
    public NrhAdapter(JSONArray items, boolean isCategory, boolean showMarkets, int marketImageHeight) {
        this.items = items;
        setHasStableIds(true);
        this.isCategory = isCategory;
        this.showMarkets = showMarkets;
        this.marketImageHeight = marketImageHeight;
    }


    /**
     * Does nothing without a listener; any exception thrown by the listener is caught and printed,
     * so a failing callback doesn't break the click.
     */
    private void onMarketClicked(int category_id, int market_id, View view) {

        if (listener != null){
            try{
                if(category_id!=0){
                    listener.onMarketSelected(category_id, market_id);
                }
                else{
                    listener.onMarketSelected(0, market_id);

                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Loads through RequestManager with a Glide listener; on failure the view gets the category or
     * state placeholder as its background. Both callbacks return false, so Glide still runs its
     * own handling and updates the target.
     */
    private void loadMarketImage(String imageUrl, final ImageView imageView){
        RequestManager.loadImageWithListener(context, imageUrl,  imageView, new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if(isCategory)
                    imageView.setBackgroundResource(R.drawable.nrh_category);
                else
                    imageView.setBackgroundResource(R.drawable.nrh_state);
                return false;
            }
        });
    }

    /**
     * Captures the ids by value at bind time, so each banner reports the market it was built for.
     */
    private View.OnClickListener createClickListener(int position, int categoryId, int marketId) {
        return view -> onMarketClicked(categoryId, marketId ,view);
    }

    /**
     * Position 0 is the markets header whatever items holds, which is why every row lookup
     * subtracts one.
     */
    public boolean isHeaderPosition(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // one extra row for the markets header
        return items.length() + 1;
    }

    @Override
    public long getItemId(int position) {
        try {
            // The header gets an id outside the int range, so no row hash can match it.
            if (isHeaderPosition(position)) {
                return Long.MAX_VALUE;
            }
            // Row ids come from the JSON object's hashCode, so a row's id stays the same only
            // while the same object sits at that index.
            return items.getJSONObject(position - 1).hashCode();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when the row's JSON lookup fails; all such rows share id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so two view types are enough.
        return isHeaderPosition(position) ? viewTypeHeader : 0;
    }

    /**
     * Only updates fields; the header shows the new selection at its next bind, such as after the
     * caller notifies position 0. Passing -1 hides the header; any other value must be a row
     * position from 1 to items.length() for the header lookup to succeed.
     */
    public void setSelectedPosition(int selectedPos){
        if(selectedPos==-1){
            showMarkets = false;
            selectedPosition=-1;
        }else{
            showMarkets = true;
            selectedPosition = selectedPos;
        }
    }
    public void setOnMarketClickListener(OnMarketClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (isHeaderPosition(position)) {
            MarketsViewHolder marketsViewHolder = (MarketsViewHolder) holder;
            // Reset to wrap content because the hidden branch below sets height 0 on this same
            // recycled view.
            marketsViewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if(showMarkets){
                try {
                    // selectedPosition is a row position, so one is subtracted to index items. A
                    // missing key or an out-of-range index throws JSONException, which is printed
                    // and leaves the header unfilled.
                    JSONArray marketList = items.getJSONObject(selectedPosition-1).getJSONArray("markets");
                    String marketCount = marketList.length()+"";
                    String title;
                    if(isCategory)
                        title = items.getJSONObject(selectedPosition-1).getString("category");
                    else
                        title = items.getJSONObject(selectedPosition-1).getString("state");

                    // marketCount is the decimal text of the array length, and exactly "1" picks
                    // the singular: a title Fruits with 3 markets reads "Fruits (3 markets)", and
                    // with 1 market reads "Fruits (1 market)".
                    if(!marketCount.trim().equalsIgnoreCase("")){
                        if(marketCount.trim().equalsIgnoreCase("1")){
                            marketsViewHolder.marketName.setText(title+" ("+marketCount+" market)");
                        }else{
                            marketsViewHolder.marketName.setText(title+" ("+marketCount+" markets)");
                        }
                    }else{
                        marketsViewHolder.marketName.setText(title);
                    }
                    // Clears the banners from the previous bind so they don't pile up when the
                    // header is rebound.
                    marketsViewHolder.marketBanners.removeAllViews();

                    for(int i =0; i<marketList.length(); i++){
                        // Inflated without attaching, sized to marketImageHeight, then added once
                        // its image load has started.
                        ImageView marketItem = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_nrh_markets, marketsViewHolder.marketBanners, false);
                        marketItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, marketImageHeight));
                        String marketImageUrl = marketList.getJSONObject(i).getString("market_image");
                        loadMarketImage(marketImageUrl, marketItem);
                        marketsViewHolder.marketBanners.addView(marketItem);
                        int market_id = marketList.getJSONObject(i).getInt("market_id");
                        // Uses category id 0 when the selected item has no category_id key.
                        if (items.getJSONObject(selectedPosition-1).has("category_id")){
                            marketItem.setOnClickListener(createClickListener(position, items.getJSONObject(selectedPosition-1).getInt("category_id"), market_id));
                        }
                        else{
                            marketItem.setOnClickListener(createClickListener(position, 0, market_id));
                        }
                    }

                    // Shown only after every banner is bound; an exception partway through leaves
                    // the header at whatever visibility it had before.
                    marketsViewHolder.itemView.setVisibility(View.VISIBLE);
                }catch (JSONException ex){
                    ex.printStackTrace();
                }
            }
            else{
                // Zero height together with GONE keeps the empty header from taking any space in
                // the list.
                marketsViewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                marketsViewHolder.itemView.setVisibility(View.GONE);
            }
        } else {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            String icon = "";
            String title;


            // Gives the row container the same height as the header banners.
            holder.itemView.findViewById(R.id.rl_nrhMarket).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, marketImageHeight));

            // items are shifted by one because position 0 is the markets header
            try {
                if(isCategory){
                    // The placeholder background is set before the load, so it shows while the
                    // icon loads and stays if the load fails.
                    itemViewHolder.itemImage.setBackgroundResource(R.drawable.nrh_category);
                    icon = items.getJSONObject(position - 1).getString("nrh_category_image");
                    title = items.getJSONObject(position - 1).getString("category");
                }else{
                    itemViewHolder.itemImage.setBackgroundResource(R.drawable.nrh_state);
                    icon = items.getJSONObject(position - 1).getString("nrh_state_image");
                    title = items.getJSONObject(position - 1).getString("state");
                }

                itemViewHolder.itemTitle.setText(title);
                loadMarketImage(icon , itemViewHolder.itemImage);
            }catch (JSONException ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every holder creation refreshes the stored context, which the binds and image loads
        // depend on.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == viewTypeHeader) {
            return new MarketsViewHolder(inflater.inflate(R.layout.layout_nrh_markets, parent, false));
        }


        return new ItemViewHolder(inflater.inflate(R.layout.item_nrh_view, parent, false));
    }

}
