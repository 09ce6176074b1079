/*
 * Shows the category tree as an expandable multi-level list in accordion mode, parsed from
 * category JSON passed in the "data" bundle. Tapping a CategoryModel node sends a local
 * "on_category_filter_apply" broadcast with that category's id, name and parcelable plus the
 * incoming unique key, then closes. The cross button closes without broadcasting. About 500 ms
 * after creation, the ancestors of the previously selected category are expanded.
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
import com.veldania.adapter.TreeCategoryAdapter;
import com.veldania.bean.CategoryModel;
import com.veldania.view.MultiLevelRecyclerView;
import com.veldania.helpers.categoryFilterhelper.OnRecyclerItemClickListener;
import com.veldania.bean.TreeNode;
import com.veldania.parser.CategoryParser2;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.List;

public class TreeCategoryActivity extends VeldaniaBaseActivity {

	private static final String TAG = HomeActivity.class.getName();
	private List<TreeNode> categoryList = new ArrayList<>();
	private CategoryModel selectedCategory = null;
	private MultiLevelRecyclerView multiLevelRecyclerView= null;
	private TreeCategoryAdapter categoryFilterAdapter = null;
	/**
	 * Copied from the incoming bundle and put back unchanged into every apply broadcast.
	 */
	private String uniqueKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.changeStatusBarColor(this);
		setContentView(R.layout.activity_category_filter);
		overridePendingTransition(R.anim.slide_out_up, R.anim.stay);

		Bundle data = getIntent().getBundleExtra("data");
		CategoryParser2 treeCategoryParser = new CategoryParser2();

		// Without a "data" bundle the adapter gets an empty list, the key stays empty and no
		// category is preselected.
		if(data!=null) {
			uniqueKey = data.getString("plp_unique_object");
			categoryList = treeCategoryParser.parseCategories(data.getString("category_filter_response"));
			selectedCategory = data.getParcelable("selected_category");
		}

		multiLevelRecyclerView = findViewById(R.id.rv_category_filter);
		multiLevelRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		categoryFilterAdapter = new TreeCategoryAdapter(this, categoryList, multiLevelRecyclerView);
		// The adapter is told to highlight a node by name only when AppUtils2 judges the selection
		// non-empty.
		if(AppUtils2.isNotEmpty(selectedCategory)){

			categoryFilterAdapter.setSelectedCategory(selectedCategory.name);
		}
		multiLevelRecyclerView.setAdapter(categoryFilterAdapter);

		// Accordion mode is set before initialize() is called on the view.
		multiLevelRecyclerView.setAccordion(true);
		multiLevelRecyclerView.initialize();

		((MultiLevelRecyclerView)multiLevelRecyclerView).setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
			@Override
			public void onItemClick(View view, TreeNode recyclerViewItem, int position) {
				// Taps on nodes that are not CategoryModel instances are ignored and leave the
				// screen open.
				if(recyclerViewItem instanceof CategoryModel){
					CategoryModel selectedCategory = (CategoryModel)recyclerViewItem;

					Bundle data = new Bundle();
					data.putString("hcategory_id", selectedCategory.catId);
					data.putString("selected_hcategory_name", selectedCategory.name);
					data.putParcelable("selected_category", selectedCategory);
					data.putString("plp_unique_object",uniqueKey);
					Intent intent = new Intent("on_category_filter_apply");
					intent.putExtra("data", data);
					// LocalBroadcastManager delivers only to receivers registered inside this app
					// process.
					LocalBroadcastManager.getInstance(TreeCategoryActivity.this).sendBroadcast(intent);
					finish();
				}
			}
		});

		((ImageView)findViewById(R.id.img_category_filter_cross)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				// The slide-down exit pairs with the slide-up entry animation set in onCreate.
				overridePendingTransition(R.anim.stay, R.anim.slide_in_down);
			}
		});

		openSelectedCategoryItem();

	}



	/**
	 * The Handler is created in onCreate, so the Runnable runs on the main thread. Any exception
	 * during expansion is printed and swallowed.
	 */
	private void openSelectedCategoryItem() {

		Handler handler=new Handler();

		// after a short delay, expand each parent level of the selected category in turn
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				try{
					// With no previous selection nothing is expanded and the tree stays collapsed.
					if(selectedCategory!=null){

					// Expands levels 1 up to level-1, one pass per ancestor, each posted 100 ms
					// after the previous one so its expansion is laid out first. A level-1
					// category expands nothing.
					multiLevelRecyclerView.expandAncestors(selectedCategory, categoryList, 1);
                    }

				}catch (Exception e){
					e.printStackTrace();
				}

			}
		},500);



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
