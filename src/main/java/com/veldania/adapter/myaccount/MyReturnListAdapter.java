/*
 * Feeds a RecyclerView with a user's return requests, mixing three row kinds: return cards, one
 * banner-ad row and an optional loading footer. The caller supplies or extends the list through
 * setOrdersList or addOrdersList, which put a marker bean at index 3 once the list has more than
 * three entries. getItemViewType maps a position to a row kind, onCreateViewHolder inflates or
 * reuses a view for that kind, and onBindViewHolder fills only the return cards. Card clicks are
 * passed back through the OnOptionClick callback with the clicked bean, its current position and
 * an action code.
 */
package com.veldania.adapter.myaccount;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.veldania.R;
import com.veldania.bean.myaccount.ReturnItemBean;
import com.veldania.myaccount.fragments.MyReturnFragment;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.List;

public class MyReturnListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * TYPE_ADS_1 doubles as the list position of the ad row, because isPositionAd compares the
     * position against it.
     */
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_ADS_1 = 3;
    public static final int TYPE_HEADER = 0;
    /**
     * Written into both orderId and returnId of the placeholder bean so bind and addOrdersList can
     * recognise the ad slot; also used as the log tag for ad events.
     */
    public static final String AD_ITEM_ID = "Ads";

    private static final int TYPE_ITEM = 1;

    /**
     * Holds real returns plus, once it has more than three entries, one placeholder bean at index
     * 3; the footer is not stored here but counted in getItemCount.
     */
    private List<ReturnItemBean> returnItemList = new ArrayList<>();
    private MyReturnFragment.OnOptionClick onOptionClick;
    private boolean toShowLoading = false;
    private Context context;
    /**
     * A single ad view, built once in the two-argument constructor and handed to every ad row, so
     * the banner is requested only once per adapter.
     */
    private PublisherAdView publisherAdView1;

    public MyReturnListAdapter(List<ReturnItemBean> returnItemList) {
        this.returnItemList = returnItemList;
    }

    /**
     * The cast to Activity means this constructor needs an Activity context for the padding
     * conversion; the ad starts loading here, before any row is bound.
     */
    public MyReturnListAdapter(List<ReturnItemBean> returnItemList, Context context) {
        this.returnItemList = returnItemList;
        this.context = context;

        publisherAdView1 = new PublisherAdView(context);
        publisherAdView1.setPadding(0, 0, 0, AppUtils2.dpToPxTyped((Activity) context, 10.0F));
        loadAd(getAdUnitId(1), publisherAdView1);
    }

    /**
     * Only sets the flag read by getItemCount; the footer row appears or goes when the list is
     * next refreshed.
     */
    public void showLoadingFooter() {
        toShowLoading = true;
    }

    public void hideLoadingFooter() {
        toShowLoading = false;
    }

    public List<ReturnItemBean> getReturnItemList() {
        return returnItemList;
    }

    /**
     * Keeps the caller's list and inserts into it; for example 5 returns become 6 entries, with
     * rows 0 to 2 as returns, row 3 the ad and rows 4 to 5 the rest.
     */
    public void setOrdersList(List<ReturnItemBean> returnItemList) {
        this.returnItemList = returnItemList;
        if (this.returnItemList.size() > 3) {
            ReturnItemBean returnItemBean = new ReturnItemBean();
            returnItemBean.returnId = AD_ITEM_ID;
            returnItemBean.orderId = AD_ITEM_ID;
            this.returnItemList.add(3, returnItemBean);
        }
        notifyDataSetChanged();
    }

    public void addOrdersList(List<ReturnItemBean> returnItemList) {
        this.returnItemList.addAll(returnItemList);
        // The marker check stops a second ad on later pages; for example 2 existing returns plus 4
        // new ones give 6 entries, index 3 holds a real return, so the placeholder is inserted and
        // the list grows to 7.
        if (this.returnItemList.size() > 3 && !AD_ITEM_ID.equals(this.returnItemList.get(3).orderId)) {
            ReturnItemBean returnItemBean = new ReturnItemBean();
            returnItemBean.returnId = AD_ITEM_ID;
            returnItemBean.orderId = AD_ITEM_ID;
            this.returnItemList.add(3, returnItemBean);
        }
        notifyDataSetChanged();
    }

    public void setOnOptionClick(MyReturnFragment.OnOptionClick onOptionClick) {
        this.onOptionClick = onOptionClick;
    }

    /**
     * Only slot 1 has an ad unit; any other slot yields null.
     */
    private String getAdUnitId(int pos) {
        switch (pos) {
            case 1:
                return context.getString(R.string.ad_key_app_myaccount_320_100);
            default:
                return null;
        }
    }

    private void loadAd(String ad_unit_id, final PublisherAdView ad_view) {
        try {

            // LARGE_BANNER is listed first and BANNER second, so the ad server may fill either
            // size; the logo background shows until an ad arrives.
            ad_view.setAdSizes(AdSize.LARGE_BANNER, AdSize.BANNER);
            ad_view.setBackgroundResource(R.drawable.ad_default_veldania_logo_large_banner);
            ad_view.setAdUnitId(ad_unit_id);
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            ad_view.loadAd(adRequest);
            ad_view.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    LogUtils.logDebugTag(AD_ITEM_ID, "ad load success for " + ad_unit_id);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    LogUtils.logDebugTag(AD_ITEM_ID, "ad load Fail");
                }
            });
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Footer is checked first, so when the list has three or fewer entries and the footer sits at
     * position 3 it stays a footer rather than an ad row.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionFooter(position)) return TYPE_FOOTER;
        if (isPositionAd(position)) return TYPE_ADS_1;
        return TYPE_ITEM;
    }

    /**
     * This matches only when getItemCount adds the extra row, because without the footer the last
     * valid position is size minus one.
     */
    private boolean isPositionFooter(int position) {
        return position == returnItemList.size();
    }

    private boolean isPositionAd(int position) {
        // Position 3 counts as the ad only when the list is long enough for setOrdersList or
        // addOrdersList to have inserted the placeholder there.
        return returnItemList.size() > 3 && position == TYPE_ADS_1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Refreshing context here lets an adapter built with the one-argument constructor still
        // resolve strings and the image loader during bind.
        context = parent.getContext();
        if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_loading, parent, false);
            return new MyLoadingFooter(v);
        } else if (viewType == TYPE_ADS_1) {
            // Wraps the shared ad view rather than inflating a layout, so every ad row holder
            // refers to that one view.
            return new AdsViewHolder(publisherAdView1);

        } else {
            return new MyReturnViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_return, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder itemHolder, final int position) {
        // Footer and ad rows have nothing to bind; their content is the loading layout or the ad
        // view set up elsewhere.
        if (getItemViewType(position) == TYPE_FOOTER || getItemViewType(position) == TYPE_ADS_1)
            return;

        // The placeholder's orderId is checked too, as a second guard for the ad bean if it
        // reaches this point.
        if (!(returnItemList.get(position).orderId.equalsIgnoreCase(AD_ITEM_ID))) {
            final MyReturnViewHolder holder = (MyReturnViewHolder) itemHolder;

            final ReturnItemBean itemBean = returnItemList.get(position);

            holder.tvProductName.setText(itemBean.productName);
            holder.tvOrderId.setText(itemBean.orderId);
            holder.tvOrderStatus.setText(itemBean.statusText);

            if (AppUtils2.isNotEmpty(itemBean.variantTxt)) {
                holder.tvVariants.setText(itemBean.variantTxt);
                holder.tvVariants.setVisibility(View.VISIBLE);
            } else {
                holder.tvVariants.setVisibility(View.GONE);
            }

            holder.tvItems.setText(itemBean.amount);
            holder.tvItems.setText("Qty: " + itemBean.amount);
            holder.tvReturnId.setText(itemBean.returnId);
            holder.tvExpectedDelivery.setText("Return Requested On " + itemBean.placedDate);

            // Expanded state lives on the bean, so a recycled holder shows the right state for
            // whichever return it is bound to.
            if (itemBean.expanded) {
                holder.tvSeeMoreDetails.setText(context.getString(R.string.see_less_details));
                holder.tvSeeMoreDetails.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0);
                holder.llMoreDetails.setVisibility(View.VISIBLE);
            } else {
                holder.tvSeeMoreDetails.setText(context.getString(R.string.see_more_details));
                holder.tvSeeMoreDetails.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
                holder.llMoreDetails.setVisibility(View.GONE);
            }

            // The toggle flips the bean flag and updates the views directly, without asking the
            // adapter to rebind the row.
            holder.tvSeeMoreDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!itemBean.expanded) {
                        itemBean.expanded = true;
                        holder.tvSeeMoreDetails.setText(context.getString(R.string.see_less_details));
                        holder.tvSeeMoreDetails.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0);
                        holder.llMoreDetails.setVisibility(View.VISIBLE);
                    } else {
                        itemBean.expanded = false;
                        holder.tvSeeMoreDetails.setText(context.getString(R.string.see_more_details));
                        holder.tvSeeMoreDetails.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
                        holder.llMoreDetails.setVisibility(View.GONE);
                    }
                }
            });

            holder.tvCourierDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position when clicked rather than the bound position,
                    // because rows can shift after binding; -1 means the holder is no longer
                    // attached to a position. Action code 2 marks the courier button.
                    if (null != onOptionClick && holder.getAdapterPosition() != -1)
                        onOptionClick.onOptionClicked(returnItemList.get(holder.getAdapterPosition()), holder.getAdapterPosition(), 2);
                }
            });
            holder.tvCancelReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action code 1 marks the cancel button; the position check matches the
                    // courier handler above.
                    if (null != onOptionClick && holder.getAdapterPosition() != -1)
                        onOptionClick.onOptionClicked(returnItemList.get(holder.getAdapterPosition()), holder.getAdapterPosition(), 1);
                }
            });

            if (itemBean.isReturnCancellable) {
                holder.tvCancelReturn.setVisibility(View.VISIBLE);
                holder.vBorderTop.setVisibility(View.VISIBLE);
            } else {
                holder.tvCancelReturn.setVisibility(View.GONE);
                holder.vBorderTop.setVisibility(View.GONE);
            }
            // When the cancel button is visible the courier border separates the two buttons;
            // otherwise the top border is shown so the courier button still has a divider above
            // it.
            if (itemBean.isUploadCourier) {
                if (holder.tvCancelReturn.getVisibility() == View.VISIBLE)
                    holder.vCourierBorder.setVisibility(View.VISIBLE);
                else
                    holder.vBorderTop.setVisibility(View.VISIBLE);
                holder.tvCourierDetails.setVisibility(View.VISIBLE);
            } else {
                holder.tvCourierDetails.setVisibility(View.GONE);
            }
            // Runs after the visibility and border choices above, so status "w" hides the cancel
            // button even when isReturnCancellable is true, leaving the borders as already set.
            if ("w".equalsIgnoreCase(itemBean.status))
                holder.tvCancelReturn.setVisibility(View.GONE);


            holder.rlMainItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Also bounds-checks against the list size before passing action code 0 for
                    // the whole card.
                    if (null != onOptionClick && holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < returnItemList.size())
                        onOptionClick.onOptionClicked(returnItemList.get(holder.getAdapterPosition()), holder.getAdapterPosition(), 0);
                }
            });
            loadImage(holder.ivProductImage, itemBean.productImage);
        }
    }

    /**
     * The URL is stored as the view's tag so a recycled ImageView ignores bitmaps that arrive for
     * an earlier row.
     */
    private void loadImage(final ImageView imageView, final String url) {
        imageView.setTag(url);
        VolleySingleton.getInstance(context).getImageLoader().get(url, new ImageLoader.ImageListener() {

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Compares by reference first and then by equals, so a null URL matches a null tag
                // and a non-null URL matches an equal string.
                Object tag = imageView.getTag();
                if (tag == url || (url != null && url.equals(tag)))
                    imageView.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logException(error);
            }
        });
    }

    @Override
    public int getItemCount() {
        // With the footer on, the count is one more than the list, giving the extra position that
        // isPositionFooter matches.
        return (toShowLoading) ? returnItemList.size() + 1 : returnItemList.size();
    }

    /**
     * Looks up every child view once when the holder is created, so binding only sets text,
     * visibility and listeners.
     */
    private class MyReturnViewHolder extends RecyclerView.ViewHolder {

        View llMoreDetails;
        TextView tvSeeMoreDetails, tvVariants, tvItems, tvProductName, tvOrderId, tvOrderStatus, tvExpectedDelivery;
        TextView tvReturnId, tvCancelReturn;
        View rlMainItem;
        ImageView ivProductImage;
        View vBorderTop,vCourierBorder;
        TextView tvCourierDetails;

        MyReturnViewHolder(View view) {
            super(view);

            llMoreDetails = view.findViewById(R.id.ll_more_details);
            tvSeeMoreDetails = (TextView) view.findViewById(R.id.tv_see_more_details);
            tvVariants = (TextView) view.findViewById(R.id.tv_variants);
            tvItems = (TextView) view.findViewById(R.id.tv_items);
            tvProductName = (TextView) view.findViewById(R.id.tv_product_name);
            tvOrderId = (TextView) view.findViewById(R.id.tv_orderId);
            tvOrderStatus = (TextView) view.findViewById(R.id.tv_order_status);
            tvExpectedDelivery = (TextView) view.findViewById(R.id.tv_delivery_date);
            tvReturnId = (TextView) view.findViewById(R.id.tv_returnId);
            tvCancelReturn = (TextView) view.findViewById(R.id.tv_cancelReturn);
            rlMainItem = view.findViewById(R.id.rl_item);
            ivProductImage = (ImageView) view.findViewById(R.id.iv_product_image);
            vBorderTop = view.findViewById(R.id.v_topBorder);
            vCourierBorder = view.findViewById(R.id.v_courier);
            tvCourierDetails = (TextView) view.findViewById(R.id.tv_courier);
        }
    }

    /**
     * Holds the inflated footer_loading layout; it has no fields because onBindViewHolder binds
     * nothing for it.
     */
    private class MyLoadingFooter extends RecyclerView.ViewHolder {

        MyLoadingFooter(View view) {
            super(view);
        }
    }

    /**
     * Its item view is the shared ad view passed in by onCreateViewHolder.
     */
    private class AdsViewHolder extends RecyclerView.ViewHolder {
        public AdsViewHolder(View itemView) {
            super(itemView);
        }
    }
}
