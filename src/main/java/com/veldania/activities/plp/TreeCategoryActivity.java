/*
 * Shows the category tree passed in the intent's "data" bundle as an accordion-style multi-level
 * list, marks the previously selected category by name, and half a second after creation asks the
 * list to expand toward it. Tapping a CategoryModel node sends it as a local
 * "on_category_filter_apply" broadcast, together with the plp_unique_object value received, and
 * closes the screen. The cross button closes it without sending anything. onCreate fills
 * categories, selectedCategory and categoryRecycler, and the delayed expansion reads them later.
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
import com.veldania.adapter.CategoryAdapter2;
import com.veldania.bean.CategoryModel;
import com.veldania.bean.TreeNode;
import com.veldania.parser.CategoryParser2;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.view.MultiLevelRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TreeCategoryActivity extends BaseActivity {

  /**
   * Stays an empty list when no "data" bundle arrives, so the adapter is still given a list.
   */
  private List<TreeNode> categories = new ArrayList<>();
  private CategoryModel selectedCategory = null;
  private MultiLevelRecyclerView categoryRecycler = null;
  /**
   * Not interpreted here; it is copied from the incoming bundle into every apply broadcast
   * unchanged.
   */
  private String plpUniqueObject = "";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppUtils.setTransparentStatusBar(this);
    setContentView(R.layout.activity_category_filter);
    // The screen enters with slide_out_up while the activity below keeps the stay animation.
    overridePendingTransition(R.anim.slide_out_up, R.anim.stay);
    Bundle receivedBundle = getIntent().getBundleExtra("data");
    CategoryParser2 parser = new CategoryParser2();
    // Without the bundle the fields keep their defaults: no categories, no selection and an empty
    // plpUniqueObject.
    if (receivedBundle != null) {
      plpUniqueObject = receivedBundle.getString("plp_unique_object");
      categories =
          parser.parseCategories(receivedBundle.getString("category_filter_response"));
      selectedCategory = receivedBundle.getParcelable("selected_category");
    }
    categoryRecycler = (MultiLevelRecyclerView) findViewById(R.id.rv_category_filter);
    categoryRecycler.setLayoutManager(new LinearLayoutManager(this));
    CategoryAdapter2 adapter = new CategoryAdapter2(this, categories);
    // The adapter is told only the selected name, so highlighting matches by name, not by catId.
    if (AppUtils2.isNotEmpty(selectedCategory)) adapter.setSelectedCategory(selectedCategory.name);
    categoryRecycler.setAdapter(adapter);
    categoryRecycler.setAccordion(true);
    categoryRecycler.initialize();
    categoryRecycler.setOnRecyclerItemClickListener(
        (v, dataObject, position) -> onCategoryClicked(v, dataObject, position));
    ImageView crossButton = (ImageView) findViewById(R.id.img_category_filter_cross);
    crossButton.setOnClickListener(v -> onCloseClicked(v));
    // The Handler is created on the main thread, so the expansion runs there 500 ms after this
    // call.
    scheduleExpand();
  }

  /**
   * Only CategoryModel nodes are acted on; tapping any other TreeNode does nothing and leaves the
   * screen open.
   */
  private void onCategoryClicked(View v, TreeNode dataObject, int position) {
    if (dataObject instanceof CategoryModel) {
      CategoryModel category = (CategoryModel) dataObject;
      Bundle bundle = new Bundle();
      bundle.putString("hcategory_id", category.catId);
      bundle.putString("selected_hcategory_name", category.name);
      bundle.putParcelable("selected_category", category);
      bundle.putString("plp_unique_object", plpUniqueObject);
      Intent applyFilterIntent = new Intent("on_category_filter_apply");
      applyFilterIntent.putExtra("data", bundle);
      // LocalBroadcastManager delivers this only to receivers registered inside the same app
      // process.
      LocalBroadcastManager.getInstance(this).sendBroadcast(applyFilterIntent);
      // Unlike the cross button, this path keeps the default closing animation.
      finish();
    }
  }

  private void onCloseClicked(View v) {
    finish();
    // Called after finish() so the closing transition uses slide_in_down for this screen.
    overridePendingTransition(R.anim.stay, R.anim.slide_in_down);
  }

  // Expands the tree level by level down to the selected category.
  private void expandToSelected() {
    // Any exception from the expansion is printed and swallowed so it cannot crash the screen.
    try {
      if (selectedCategory != null) {
        // Depth runs from 1 up to one less than the selected level, so only ancestors are
        // expanded. A level-3 category opens depths 1 and 2 and stays collapsed itself. Each
        // level is posted 100 ms after the previous one, so its expansion is laid out first.
        categoryRecycler.expandAncestors(selectedCategory, categories, 1);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void scheduleExpand() {
    new Handler().postDelayed(() -> expandToSelected(), 500);
  }
}
