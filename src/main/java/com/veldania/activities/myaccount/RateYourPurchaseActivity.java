/*
 * Shows two tabs of FeedbackListFragment, one for pending reviews and one for reviews already
 * given, told apart by the "PendingFeedback" argument. When a RESULT_OK result arrives for any
 * request code (RateProductActivity sets it after a saved review), the tabs are rebuilt, a
 * thank-you screen opens, a "return_filed" event is posted and this screen finishes.
 */
package com.veldania.activities.myaccount;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.RatingThankYouActivity;
import com.veldania.eventbus.EventBus;
import com.veldania.fragments.FeedbackListFragment;
import com.veldania.tracking.AccountTracker;
import com.veldania.utils.AppUtils;

public class RateYourPurchaseActivity extends BaseActivity {

	private ViewPager viewPager;
	// Set once the pager scrolls on the "Your Reviews" tab; reset on resume
	private boolean hasOpenedYourReviews = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request code is not checked, so any RESULT_OK result triggers this; other result
		// codes leave the screen unchanged.
		if (resultCode == RESULT_OK) {
			viewPager.setAdapter(new ReviewTabsAdapter(this.getSupportFragmentManager()));
			startActivity(new Intent(this, RatingThankYouActivity.class));
			EventBus.getInstance().post("return_filed", "");
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the finishing screen fades out with no enter animation.
		overridePendingTransition(0, R.anim.abc_fade_out);
	}

	/**
	 * A state pager adapter, so off-screen pages may be destroyed and later rebuilt through
	 * getItem.
	 */
	public static class ReviewTabsAdapter extends FragmentStatePagerAdapter {

		/**
		 * Order matters. Index 0 and 1 must match the positions handled in getItem().
		 */
		private String tabTitles[] = new String[] { "Pending Reviews", "Your Reviews" };

		ReviewTabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// A title added here needs a matching branch in getItem(); otherwise getItem() returns null for
			// that position.
			return tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// TabLayout.setupWithViewPager reads these titles for the tab labels.
			return tabTitles[position];
		}

		@Override
		public Fragment getItem(int position) {
			// Each call builds a new fragment, and the boolean argument decides which list it
			// shows.
			Bundle bundle = new Bundle();
			Fragment fragment;
			if (position == 0) {
				bundle.putBoolean("PendingFeedback", true);
				fragment = new FeedbackListFragment();
				fragment.setArguments(bundle);
				return fragment;
			} else if (position == 1) {
				bundle.putBoolean("PendingFeedback", false);
				fragment = new FeedbackListFragment();
				fragment.setArguments(bundle);
				return fragment;
			}
			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppUtils.setTransparentStatusBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_purchase);
		setupDrawerToolbar("Rate & Review Products");
		viewPager = (ViewPager) findViewById(R.id.vp_rate_purchase);
		viewPager.setAdapter(new ReviewTabsAdapter(this.getSupportFragmentManager()));
		TabLayout tabs = (TabLayout) findViewById(R.id.tl_rate_purchase);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {

				// With two pages, position 1 is reported only once the second tab is the leftmost
				// page, that is, fully shown.
				if (position == 1 && !hasOpenedYourReviews) {
					hasOpenedYourReviews = true;
				}
			}
		});
		// Runs after the adapter is set so the tabs are built from its titles.
		tabs.setupWithViewPager(viewPager);
	}

	@Override
	protected void onResume() {
		super.onResume();
		hasOpenedYourReviews = false;
		AccountTracker.trackAccountPage(this, "Home:My Account:Rate your purchase");
	}

}
