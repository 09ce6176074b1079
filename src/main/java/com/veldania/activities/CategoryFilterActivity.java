/*
 * Shows a full-screen, multi-level category tree used to filter a product list. The tree arrives
 * gzip-compressed in the launching bundle and is parsed by CategoryParser with the base URL type;
 * a parse failure is logged and leaves the list null. Tapping a CategoryModel node sends an
 * on_category_filter_apply local broadcast carrying the category id, name, model and the list's
 * unique key, then closes the screen. Half a second after creation, the ancestors of the
 * previously selected category are expanded.
 */
package com.veldania.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.adapter.CategoryFilterAdapter;
import com.veldania.bean.CategoryModel;
import com.veldania.view.MultiLevelRecyclerView;
import com.veldania.helpers.categoryFilterhelper.OnRecyclerItemClickListener;
import com.veldania.bean.TreeNode;
import com.veldania.parser.CategoryParser;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.FileUtils;

import java.util.List;

public class CategoryFilterActivity extends VeldaniaBaseActivity {
    private static final String TAG = HomeActivity.class.getName();
    private List<TreeNode> categoryList = null;
    private CategoryModel selectedCategory = null;
    private MultiLevelRecyclerView multiLevelRecyclerView = null;
    private CategoryFilterAdapter categoryFilterAdapter = null;
    /**
     * uniqueKey is returned unchanged in the result bundle. It stays empty only when no bundle
     * arrived; a bundle without the key sets it to null.
     */
    private String uniqueKey = "", baseUrlType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.changeStatusBarColor(CategoryFilterActivity.this);

        setContentView(R.layout.activity_category_filter);

        CommonUtils.setElevationOnView(findViewById(R.id.ll_headerWrap), findViewById(R.id.view_layout_seperator), 14);

        // Plays the slide-up entry; the close button plays the matching slide-down exit.
        overridePendingTransition(R.anim.slide_out_up, R.anim.stay);

        Bundle data = getIntent().getBundleExtra("data");
        CategoryParser parser = new CategoryParser();

        if (data != null) {
            selectedCategory = data.getParcelable("selected_category");
            uniqueKey = data.getString("plp_unique_object");
            baseUrlType = data.getString("plp_base_url");

            try {
                // The bytes are decompressed before parsing. A missing array or bad data throws
                // and is only logged, so the adapter below can receive a null list.
                categoryList = parser.parseCategoryTree(FileUtils.gzipDecompress(data.getByteArray("category_filter_response")), baseUrlType);
            } catch (Exception e) {
                LogUtils.logException(e);
            }

        }

        multiLevelRecyclerView = (MultiLevelRecyclerView) findViewById(R.id.rv_category_filter);
        multiLevelRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        categoryFilterAdapter = new CategoryFilterAdapter(this, categoryList, multiLevelRecyclerView);
        multiLevelRecyclerView.setAdapter(categoryFilterAdapter);

        multiLevelRecyclerView.setAccordion(true);
        multiLevelRecyclerView.initialize();

        multiLevelRecyclerView.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, TreeNode item, int positionToOpem) {
                // Only CategoryModel nodes act on a tap; other TreeNode types are ignored here.
                if (item instanceof CategoryModel) {

                    CategoryModel categoryModel = (CategoryModel) item;

                    Bundle bundle = new Bundle();
                    bundle.putString("hcategory_id", categoryModel.catId);
                    bundle.putString("selected_hcategory_name", categoryModel.name);
                    bundle.putParcelable("selected_category", categoryModel);
                    bundle.putString("plp_unique_object", uniqueKey);

                    Intent intent = new Intent("on_category_filter_apply");
                    intent.putExtra("data", bundle);
                    LogUtils.logDebug("setSelectedHcategory=======" + categoryModel.catId + " positionToOpem==" + positionToOpem);
                    // The choice is returned as a local broadcast instead of an activity result,
                    // so any receiver registered for on_category_filter_apply gets it.
                    LocalBroadcastManager.getInstance(CategoryFilterActivity.this).sendBroadcast(intent);

                    CategoryFilterActivity.this.finish();

                }


            }
        });

        ImageView img_close = (ImageView) findViewById(R.id.img_category_filter_cross);

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this way sends no broadcast, so no new category is applied.
                CategoryFilterActivity.this.finish();
                CategoryFilterActivity.this.overridePendingTransition(R.anim.stay, R.anim.slide_in_down);
            }
        });

        //sequentually chek parents
        //if selected category contains parent , open them all one by one and select
        Handler handler = new Handler();

        // Posted on a Handler bound to the thread running onCreate, so it runs there 500 ms later.
        // It does nothing without a previous selection, and any exception while expanding is
        // printed and ignored.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    if (selectedCategory != null) {
                        multiLevelRecyclerView.expandAncestors(selectedCategory, categoryList, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
