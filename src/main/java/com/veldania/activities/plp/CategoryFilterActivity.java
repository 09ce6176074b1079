/*
 * Shows a multi-level category tree, decoded from a gzip-compressed byte array in the launching
 * intent, and reports the category the user picks through a local broadcast before closing.
 * onCreate parses the tree against the passed base URL, attaches an adapter and recycler view in
 * accordion mode, and wires the row and close clicks. Half a second later it expands the tree
 * toward the category that was selected before. A tap on a category node sends its id, name, the
 * model itself and the page's unique id, so the receiver can tell which listing page the choice
 * belongs to.
 */
package com.veldania.activities.plp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.adapter.CategoryAdapter;
import com.veldania.bean.CategoryModel;
import com.veldania.bean.TreeNode;
import com.veldania.parser.CategoryParser;
import com.veldania.utils.AppUtils;
import com.veldania.utils.FileUtils;
import com.veldania.utils.LogUtils;
import com.veldania.view.MultiLevelRecyclerView;

import java.util.List;

public class CategoryFilterActivity extends BaseActivity {

    /**
     * Stays null when the bundle is missing or parsing throws, and the adapter is then built with
     * null.
     */
    private List<TreeNode> mList = null;
    private CategoryModel mSelectedCategory = null;
    private MultiLevelRecyclerView mRecyclerView = null;
    /**
     * Echoed back in the broadcast. It is replaced by whatever the bundle holds under that key,
     * which may be null.
     */
    private String pageUniqueId = "";

    /**
     * Only CategoryModel nodes produce a broadcast. Any other node type is ignored and the screen
     * stays open. positionToopen is only logged.
     */
    private void onCategoryClicked(View view, TreeNode node, int positionToopen){
        if (node instanceof CategoryModel) {
            CategoryModel categoryModel = (CategoryModel) node;

            Bundle categoryFilterBundle = new Bundle();
            categoryFilterBundle.putString("hcategory_id", categoryModel.catId);
            categoryFilterBundle.putString("selected_hcategory_name", categoryModel.name);
            categoryFilterBundle.putParcelable("selected_category", categoryModel);
            categoryFilterBundle.putString("plp_unique_object", pageUniqueId);

            Intent on_category_filter_apply = new Intent("on_category_filter_apply");
            on_category_filter_apply.putExtra("data", categoryFilterBundle);
            LogUtils.logDebug("setSelectedHcategory=======" + categoryModel.catId + " positionToOpem==" + positionToopen);
            // A local broadcast reaches only receivers in this app that are registered for the
            // action, and it is sent before finish so the result is out before the screen closes.
            LocalBroadcastManager.getInstance(this).sendBroadcast(on_category_filter_apply);

            finish();
        }
    }

    /**
     * Closes without any broadcast, so the listing keeps its current category.
     */
    private void onCloseClicked(View view){
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_in_down);
    }

    // expands every level above the selected category
    private void autoScrollCategories() {
        try {
            // Null when no bundle arrived or it lacked a selected category, and then nothing is
            // expanded.
            if (mSelectedCategory != null) {

                // Levels start at 1, so a category at level 3 expands its parents at levels 1 and 2
                // but not itself. Each level is expanded 100 ms after the previous one so the
                // previous expansion is laid out before the next position is looked up.
                mRecyclerView.expandAncestors(mSelectedCategory, mList, 1);
            }
        } catch (Exception e) {
            // Failures during expansion are only printed, so the tree simply stays collapsed.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setTransparentStatusBar(CategoryFilterActivity.this);
        setContentView(R.layout.activity_category_filter);
        AppUtils.setElevationAndHideOther(findViewById(R.id.ll_headerWrap), findViewById(R.id.view_layout_separator), 14.0F);
        // The incoming screen slides with slide_out_up while the previous one holds still.
        // onCloseClicked uses the reverse pair.
        overridePendingTransition(R.anim.slide_out_up, R.anim.stay);

        Bundle bundle = getIntent().getBundleExtra("data");
        CategoryParser categoryModelParser = new CategoryParser();
        if (bundle != null) {

            mSelectedCategory = bundle.getParcelable("selected_category");
            pageUniqueId = bundle.getString("plp_unique_object");

            String plpBaseUrl = bundle.getString("plp_base_url");

            try {
                // Any failure (missing bytes, bad gzip data, parse error) is logged and leaves
                // mList null instead of crashing the screen.
                mList = categoryModelParser.parseCategoryTree(FileUtils.gzipDecompress(bundle.getByteArray("category_filter_response")), plpBaseUrl);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        mRecyclerView = findViewById(R.id.rv_category_filter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        CategoryAdapter adapter = new CategoryAdapter(this, mList, mRecyclerView);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setAccordion(true);
        mRecyclerView.initialize();
        mRecyclerView.setOnRecyclerItemClickListener((view, node, positionToopen) -> onCategoryClicked(view, node, positionToopen));

        ((ImageView)findViewById(R.id.img_category_filter_cross)).setOnClickListener(view -> onCloseClicked(view));

        // The no-argument Handler posts to the main thread's looper here, so the expansion runs
        // 500 ms after onCreate, once the adapter is attached and initialised. The delay is fixed
        // and not tied to a layout callback.
        new Handler().postDelayed(() -> autoScrollCategories(), 500);
    }

}
