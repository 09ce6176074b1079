/*
 * Lists products waiting for a rating inside a home-page block owned by an outer NewHomeAdapter
 * holder. Tapping a card or moving its stars opens RateProductActivity with the order id, product
 * id and star value. Tapping the cross posts an ignore request for that product, removes it from
 * the shared list and rebinds; once the list is empty, it hides the outer holder's header and
 * subheader. Listeners keep the adapter position from bind time, so each removal is followed by a
 * full rebind.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.adapter.NewHomeAdapter;
import com.veldania.bean.HomeRatingNReviewBean;
import com.veldania.myaccount.RateProductActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;

import java.util.List;

import org.json.JSONObject;

public class CustomRVRatingNReviewAdapter extends RecyclerView.Adapter<CustomRVRatingNReviewAdapter.CustomViewHolder> {

    private Activity activity;
    private List<HomeRatingNReviewBean> list;
    /**
     * Outer block's holder. Only its header and subheader are touched, and only when the list has
     * no items left.
     */
    private NewHomeAdapter.CustomViewHolder viewHolder;


    public CustomRVRatingNReviewAdapter(Activity activity, List<HomeRatingNReviewBean> list, NewHomeAdapter.CustomViewHolder viewHolder) {
        this.activity = activity;
        this.list = list;
        this.viewHolder = viewHolder;
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_home_review_n_rating, parent, false);
        return new CustomViewHolder(view);
    }


    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        HomeRatingNReviewBean bean = list.get(position);
        if (AppUtils2.isNotEmpty(bean.getProductName()))
            holder.tvProductName.setText(bean.getProductName());

        // Fetched through the shared Volley ImageLoader, with the loading icon as both placeholder
        // and error image. An empty image value leaves the view as it was.
        if (AppUtils2.isNotEmpty(bean.productImage)) {
            VolleySingleton.getInstance(activity).getImageLoader().get(bean.productImage,
                    ImageLoader.getImageListener(holder.imageView, R.drawable.loading_icon, R.drawable.loading_icon));
        }
        // Resetting to 0 before the new listener is set means any change it causes reaches the
        // recycled holder's old listener with fromUser false, which that listener ignores. The
        // card click then captures this 0 as its star value.
        holder.ratingBar.setRating(0);
        holder.viewRlMain.setOnClickListener(onClickMainView(position, holder.ratingBar.getRating()));  // view on review details page
        holder.imageButton.setOnClickListener(onClickCross(position));                                  // on cross
        holder.ratingBar.setOnRatingBarChangeListener(onClickRatingBar(position));                      // switch to review details page
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tvProductName;
        View viewRlMain;
        ImageButton imageButton;
        RatingBar ratingBar;

        public CustomViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_product_image);
            tvProductName = (TextView) view.findViewById(R.id.tv_product_name);
            viewRlMain = view.findViewById(R.id.rl_main);
            imageButton = (ImageButton) view.findViewById(R.id.ibtn_cross);
            ratingBar = (RatingBar) view.findViewById(R.id.product_rating);
        }
    }

    View.OnClickListener onClickMainView(final int pos, final float rating) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToActivity(pos, rating);
            }
        };
    }

    /**
     * Puts order id, product id and stars into a Bundle sent under the "data" extra. If pos no
     * longer exists in the list, the exception is thrown inside the try and only logged.
     */
    private void switchToActivity(int pos, float rating) {
        final Bundle bundle = new Bundle();
        try {
            bundle.putString("order_id", list.get(pos).getOrderId());
            bundle.putString("product_id", list.get(pos).getProductId());
            bundle.putFloat("star_rating", rating);
            Intent intent = new Intent(activity, RateProductActivity.class);
            intent.putExtra("data", bundle);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    View.OnClickListener onClickCross(final int pos) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Order matters: the request reads the order and product ids at pos, so it has
                    // to run before the item is removed.
                    if (!list.isEmpty()) {
                        ratingNReviewCrossNetworkHit(pos);// remove product in rating and review after click on cross
                        list.remove(pos);
                        if (list.isEmpty()) {
                            viewHolder.viewRlHeader.setVisibility(View.GONE);
                            viewHolder.viewRlSubheader.setVisibility(View.GONE);
                        }
                        // Rebinding every row refreshes the positions the listeners hold: after
                        // item 0 is removed, the former item 1 is bound again with pos 0.
                        notifyDataSetChanged();
                    } else {
                        viewHolder.viewRlHeader.setVisibility(View.GONE);
                        viewHolder.viewRlSubheader.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        };
    }

    /**
     * A rating change made by the user on the bar opens the rating screen with the chosen star value.
     */
    RatingBar.OnRatingBarChangeListener onClickRatingBar(final int pos) {
        return new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // b is fromUser, so only a user's touch opens the screen; programmatic changes
                // such as the reset in onBindViewHolder do not.
                if (b)
                    switchToActivity(pos, v);// switch to Details Reviews Screen on click on star
            }
        };
    }

    private void ratingNReviewCrossNetworkHit(int pos) {
        try {
            // POST body for ignoreFeedbacksUrl: platform "A", the stored user id (read with "" as
            // its default), and the order and product ids of the item.
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("platform", "A");
            jsonObject.put("user_id", PrefsHelper.getString(activity, "user_id", ""));
            jsonObject.put("order_id", list.get(pos).getOrderId());
            jsonObject.put("product_id", list.get(pos).getProductId());
            jsonObject.put("key", "YOUR_API_KEY");

            MyNetworkResponse myNetworkResponse = new MyNetworkResponse();
            // Any failure while building or sending is logged and not rethrown, so onClickCross
            // still removes the item afterwards.
            NetworkRequest<String> networkRequest = new NetworkRequest<String>(activity, String.class, myNetworkResponse);
            networkRequest.setRequestMethod(Request.Method.POST);
            networkRequest.setBody(jsonObject.toString());
            networkRequest.execute(ServiceUrls.ignoreFeedbacksUrl);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private String parseCrossRatingNReviewData(String crossNetworkStringData) {
        return "";
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView never reuses a holder at another
        // position.
        return position;
    }

    /**
     * Listener passed to the ignore request. parseData returns null for a null response and
     * otherwise the result of parseCrossRatingNReviewData.
     */
    private class MyNetworkResponse implements NetworkRequest.ResponseListener<String> {
        @Override
        public void onError(VolleyError error) {

        }

        @Override
        public void onResponse(String response) {

        }

        @Override
        public String parseData(String response) {
            if (response != null) {
                return parseCrossRatingNReviewData(response);
            }
            return null;
        }
    }

}
