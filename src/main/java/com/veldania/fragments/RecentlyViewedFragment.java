/*
 * Shows up to ten recently viewed products in a grid. Once the view exists, onViewCreated binds
 * the widgets and starts loadRecentlyViewed, which sends the titles from the app-wide
 * AppConfig.products list to PlpApiClient. The response arrives in showResults, which either
 * installs a RecentlyViewedAdapter with a SpacingItemDecoration or swaps the list for the error
 * text. The nested decoration spreads a fixed gap between grid columns so that each cell's content
 * ends up the same width.
 */
package com.veldania.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.adapter.home.RecentlyViewedAdapter;
import com.veldania.bean.plp.PLPApiBean;
import com.veldania.properties.AppConfig;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.network.PlpApiClient;

public class RecentlyViewedFragment extends Fragment {

    private TextView errorView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_recently_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        errorView = view.findViewById(R.id.tv_error);
        progressBar = view.findViewById(R.id.progress_bar);
        // Loading starts only after all three views are bound, since showResults touches the
        // progress bar, the list and the error text.
        loadRecentlyViewed();
    }


    // Requests details for at most the first 10 recently viewed products
    private void loadRecentlyViewed(){
        errorView.setVisibility(View.GONE);
        StringBuilder productList=new StringBuilder();
        // With an empty or missing product list the loop is skipped, and the request still goes
        // out with an empty string.
        if(AppUtils2.isNotEmpty(AppConfig.products)) {
            for (int i = 0; i < AppConfig.products.size(); i++) {
                if (i == 10) {
                    break;
                }
                // Whether a comma goes first depends on the text built so far rather than on the
                // index, so titles join as "a,b,c". If the first title is empty, the next one
                // starts the string without a leading comma.
                if (productList.length() == 0) {
                    productList = new StringBuilder(AppConfig.products.get(i).getTitle());
                } else {
                    productList.append(",");
                    productList.append(AppConfig.products.get(i).getTitle());
                }
            }
        }
        // The callback passes the parsed bean and the status code straight to showResults.
        PlpApiClient.getInstance().fetchProductById(getActivity(),productList.toString(),(plpApiBean, status) ->showResults(plpApiBean,status));
    }



    private void showResults(PLPApiBean plpApiBean,int errorCode) {
        // The spinner is hidden on both the success path and the failure path.
        progressBar.setVisibility(View.GONE);
        // A null bean and a bean with a null or empty product list both fall through to the error
        // view below.
        if (plpApiBean != null) {
            if (plpApiBean.products != null && plpApiBean.products.size() > 0 ) {
                RecentlyViewedAdapter recentlyViewedAdapter = new RecentlyViewedAdapter(getActivity(), 14,0, "Recently Viewed Deal", "", "Recently Viewed Deal", plpApiBean.products);
                recentlyViewedAdapter.updateImageWidth();
                AppUtils.setRecyclerLayoutManager(getActivity(), recyclerView, 3);
                // The 1 dp dimension resource is read in pixels for the gap, and the decoration
                // divides the width as for two columns.
                recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.size_1_dp), 2));
                recyclerView.setItemAnimator(null);
                recyclerView.setAdapter(recentlyViewedAdapter);
                // Returning here keeps the list visible and skips the error branch.
                return;
            }
        }
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }



    // Distributes the spacing between the columns of a grid
    static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * spacing is the gap in pixels between neighbouring columns and between rows. spanCount is
         * the number of columns the offsets are computed for.
         */
        private int spacing, spanCount;
        /**
         * Remembers whether the last item measured sat in the first column, so that a following
         * middle item gets a left inset matching that column's right inset. This depends on items
         * being measured in order.
         */
        private boolean wasLeftColumn = false;

        SpacingItemDecoration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }


        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            // margin is the width each item keeps once spanCount-1 gaps are taken from the parent
            // width. For example, width 1000, spacing 10 and spanCount 3 give (1000-20)/3 = 326.
            int margin = (int) ((float) (parent.getWidth() - spacing * (spanCount - 1)) / spanCount);
            // This is how much each cell must give up to reach that width: 1000/3 - 326 = 333 -
            // 326 = 7 in the example.
            int widthNullColumn = parent.getWidth() / spanCount - margin;
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getAbsoluteAdapterPosition();

            // Only the first row has no top gap, so rows are separated by exactly spacing.
            if (position < spanCount) {
                rect.top = 0;
            } else {
                rect.top = spacing;
            }

            // Edge columns put the whole reduction on their inner side. With three columns the
            // first gets right 7 and the last gets left 7. The middle one, after a first-column
            // item, gets left and right 10-7 = 3, so each gap totals 7+3 = 10.
            if (position % spanCount == 0) {
                rect.left = 0;
                rect.right = widthNullColumn;
                wasLeftColumn = true;
            } else if ((position + 1) % spanCount == 0) {
                wasLeftColumn = false;
                rect.right = 0;
                rect.left = widthNullColumn;
            } else if (wasLeftColumn) {
                wasLeftColumn = false;
                rect.left = spacing - widthNullColumn;
                if ((position + 2) % spanCount == 0) {
                    rect.right = spacing - widthNullColumn;
                } else {
                    rect.right = spacing / 2;
                }
            } else if ((position + 2) % spanCount == 0) {
                wasLeftColumn = false;
                rect.left = spacing / 2;
                rect.right = spacing - widthNullColumn;
            } else {
                wasLeftColumn = false;
                rect.left = spacing / 2;
                rect.right = spacing / 2;
            }

            // There is no bottom inset; vertical space comes only from the top insets of later
            // rows.
            rect.bottom = 0;
        }
    }
}
