/*
 * Feeds the navigation drawer's expandable list: each group is a NavigationGroup from the supplied
 * list, and its rows are that group's NavigationChild entries. When the header flag is set, group
 * 0 becomes a profile header built from its own layout, and getPositionWithHeader shifts each
 * later list position back by one to reach the category index. Groups with more children than the
 * visible limit are cut to that limit plus one extra "View More" row until setIsViewMore(true)
 * redraws the list with all children. Header buttons open the VIP club or referral screens through
 * the hosting activity and then close its drawer.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.activities.VipClubActivity;
import com.veldania.bean.home.PushBean;
import com.veldania.bean.navigationgroup.NavigationChild;
import com.veldania.bean.navigationgroup.NavigationGroup;
import com.veldania.fragments.WebViewFragment;
import com.veldania.listener.HeaderButtonClickListener;
import com.veldania.myaccount.fragments.ReferNEarnFragment;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.NumberUtils;

import java.util.List;

public class CategoryListAdapter extends BaseExpandableListAdapter {


    /**
     * The click handlers cast this to VeldaniaBaseActivity, HomeActivity and Activity; a context
     * of another type makes a cast throw, and each handler catches the exception and prints its
     * stack trace.
     */
    private Context context;
    private ImageLoader imageLoader;
    private List<NavigationGroup> category;
    private LayoutInflater inflater;
    /**
     * Stays false until setIsViewMore(true); while false, groups longer than firstVisibleItemCount
     * are truncated in getChildrenCount and getChildView.
     */
    private boolean isViewMore = false;
    /**
     * Number of children shown before the View More row, read from preferences in the constructor.
     */
    private int firstVisibleItemCount = 7;
    private boolean isClickedOnce=false;
    /**
     * When true, group position 0 is the profile header and every category index is offset by one.
     */
    private boolean isHeaderVisible = false;
    private HeaderButtonClickListener headerButtonClickListener;

    public CategoryListAdapter(Context context, List<NavigationGroup> category) {

        this.context = context;
        imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        this.category = category;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        firstVisibleItemCount = PrefsHelper.getInt(context, "category_navigation_visible_child_count", 7);
        // A stored value of zero or below falls back to 7, so the truncation always has a positive
        // limit.
        if (firstVisibleItemCount <= 0)
            firstVisibleItemCount = 7;
    }

    public boolean isHeaderVisible() {
        return isHeaderVisible;
    }

    /**
     * Changes the group count and every position mapping but triggers no redraw itself, so a
     * notify call has to follow if the adapter is already attached.
     */
    public void setHeaderVisible(boolean isHeaderVisible) {
        this.isHeaderVisible = isHeaderVisible;
    }

    public void setHeaderButtonClickListener(HeaderButtonClickListener headerButtonClickListener) {
        this.headerButtonClickListener = headerButtonClickListener;
    }

    public void setIsViewMore(boolean isViewMore) {
        this.isViewMore = isViewMore;
        // Invalidating makes the list query getChildrenCount again, so the extra View More row
        // disappears or returns.
        notifyDataSetInvalidated();
    }

    /**
     * Handles taps on the header's VIP club strip: logged-in users get VipClubActivity, and
     * everyone else gets a WebViewFragment added on the base activity.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            String link="https://cdn.marketplace.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html";

            try {
                if(PrefsHelper.getBoolean(context, "login_status_new",false)) {
                    Intent intent = new Intent(context, VipClubActivity.class);
                    context.startActivity(intent);
                } else {
                    String link_user_vip=PrefsHelper.getString(context, "user_offer_link", "https://cdn.marketplace.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html");
                    // An empty stored link falls back to the fixed default page held in link.
                    link = AppUtils2.isNotEmpty(link_user_vip) ? link_user_vip : link;
                    WebViewFragment webViewFragment = new WebViewFragment();
                    Bundle bundle = new Bundle();
                    PushBean pushBean = new PushBean();
                    // The page is handed over as a PushBean of type "W", with the page address as
                    // object id, under the push_data argument key.
                    pushBean.setObjectType("W");
                    pushBean.setObjectId(link);
                    bundle.putParcelable("push_data", pushBean);
                    webViewFragment.setArguments(bundle);
                    ((VeldaniaBaseActivity)context).addFragment(webViewFragment,"default");
                }
                // The drawer is closed after navigating so the new screen is not left behind it;
                // the check for an open drawer avoids closing one that is already shut.
                if (((HomeActivity) context).mDrawerLayout != null &&((HomeActivity) context).mDrawerLayout.isDrawerOpen(Gravity.START))
                    ((HomeActivity) context).mDrawerLayout.closeDrawer(Gravity.START);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the fixed VIP club page in a WebViewFragment whatever the login state, then closes the
     * drawer.
     */
    private View.OnClickListener onClickListenerJoin = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {

            WebViewFragment webViewFragment=new WebViewFragment();
            Bundle bundle = new Bundle();
            PushBean pushBean = new PushBean();
            pushBean.setObjectType("W");
            pushBean.setObjectId("https://cdn.marketplace.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html");
            bundle.putParcelable("push_data", pushBean);
            webViewFragment.setArguments(bundle);
            ((VeldaniaBaseActivity)context).addFragment(webViewFragment,"default");
                if (((HomeActivity) context).mDrawerLayout != null &&((HomeActivity) context).mDrawerLayout.isDrawerOpen(Gravity.START))
                    ((HomeActivity) context).mDrawerLayout.closeDrawer(Gravity.START);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Adds ReferNEarnFragment only when some fragment is visible and it is not already a
     * ReferNEarnFragment, so repeated taps do not stack copies; with no visible fragment nothing
     * is added, but the drawer still closes.
     */
    private View.OnClickListener onClickListenerReferNEarn = (View v) -> {
        try {
            Fragment currentVisibleFragmnet = AppUtils2.getCurrentFragment((Activity) context);
            if(currentVisibleFragmnet != null && !(currentVisibleFragmnet instanceof ReferNEarnFragment)) {
                ((VeldaniaBaseActivity)context).addFragment(new ReferNEarnFragment(),"refer_n_earn", true);
            }
            if (((HomeActivity) context).mDrawerLayout != null &&((HomeActivity) context).mDrawerLayout.isDrawerOpen(Gravity.START))
                ((HomeActivity) context).mDrawerLayout.closeDrawer(Gravity.START);
        }catch (Exception e){
            e.printStackTrace();
        }
    };

    @Override
    public int getGroupCount() {
        // Example: 5 categories with the header give 6 groups; with the header, a null list still
        // gives 1, and without it a null list gives 0.
        if(isHeaderVisible) {
            return category == null ? 1 : category.size() + 1;
        }else {
            return category == null ? 0 : category.size();
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // The header group never has children.
        if (isHeaderVisible && groupPosition == 0)
            return 0;

        try {

            // Example with a limit of 7: a collapsed group of 10 children reports 8 rows, the
            // eighth being View More; with isViewMore true it reports all 10; a group of 7 reports
            // 7 either way.
            if (category.get(getPositionWithHeader(groupPosition)).childCount() > firstVisibleItemCount && !isViewMore) {

                return firstVisibleItemCount + 1;

            } else {

                return category.get(getPositionWithHeader(groupPosition)).childCount();

            }
        }catch (Exception e){
            // Any exception, such as a null list or an index past the end, is logged and the group
            // reports no children.
            LogUtils.logException(e);
        }
        return 0;
    }

    @Override
    public NavigationGroup getGroup(int groupPosition) {

        // Indexes the list directly with no header offset; the callers in this class pass an
        // already mapped index.
        return category.get(groupPosition);

    }

    @Override
    public NavigationChild getChild(int groupPosition, int childPosition) {

        // Returns null when the group's children list is null or empty; the group index is used as
        // given, so callers map it past the header first.
        return category.get(groupPosition).children == null || category.get(groupPosition).children.size() == 0
                ? null : category.get(groupPosition).children.get(childPosition);

    }

    // Maps a list position to a category index, skipping the header row when it is shown
    public int getPositionWithHeader(int position) {
        // Example with the header shown: position 3 maps to index 2, while position 0 stays 0 even
        // though that row is the header, not category 0.
        return isHeaderVisible ? position != 0 ? position - 1 : position : position;
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;

    }

    @Override
    public boolean hasStableIds() {

        return true;

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The header is inflated anew on every call and convertView is never reused for it, so it
        // always reflects the current login, segment and referral preferences.
        if(groupPosition == 0 && isHeaderVisible) {
            try {
                convertView = inflater.inflate(R.layout.header_left_menu, parent, false);
                HeaderViewHolder viewHolder = new HeaderViewHolder(convertView);
                // Logged-in users see their stored name and email, and an avatar chosen by the
                // Gender preference: 1 selects the male profile drawable, 2 the female one, and
                // any other value the default.
                if (PrefsHelper.getBoolean(context, "login_status_new", false)) {
                    String name = PrefsHelper.getPrefs(context).getString("user_name", "");
                    String email = PrefsHelper.getPrefs(context).getString("email", "");
                    viewHolder.tvName.setText(name);
                    viewHolder.tvEmail.setText(email);
                    int gender = PrefsHelper.getInt(context, "Gender", 0);
                    if (gender == 1) {
                        viewHolder.ivMainImage.setImageResource(R.drawable.myaccount_maleprofile);
                    } else if (gender == 2) {
                        viewHolder.ivMainImage.setImageResource(R.drawable.myaccount_femaleprofile);
                    } else {
                        viewHolder.ivMainImage.setImageResource(R.drawable.ic_left_default);
                    }
                }else {
                    viewHolder.ivMainImage.setImageResource(R.drawable.ic_left_default);
                    viewHolder.tvName.setText(context.getResources().getString(R.string.welcome));
                    viewHolder.tvEmail.setText(context.getResources().getString(R.string.login_or_sign_up));
                }
                viewHolder.tvVersion.setText("v" + AppUtils2.getAppVersionName(context));
                // The gold segment is checked first, so a user in both segments gets the gold
                // badge; both badges share the same click handler.
                if(CartUtils.isVipGoldSegment(context)) {
                    viewHolder.vipClub.setVisibility(View.VISIBLE);
                    viewHolder.vipClub.setOnClickListener(onClickListener);
                    viewHolder.ivVipClub.setImageResource(R.drawable.ic_vipgold_badge);
                }else if(CartUtils.isLcSegment(context)){
                    viewHolder.vipClub.setVisibility(View.VISIBLE);
                    viewHolder.vipClub.setOnClickListener(onClickListener);
                    viewHolder.ivVipClub.setImageResource(R.drawable.ic_vip_badge);
                }else {
                    viewHolder.vipClub.setVisibility(View.GONE);
                }

                if(PrefsHelper.getBoolean(context, "is_referral_enable",false)) {
                    viewHolder.cvReferAndEarn.setVisibility(View.VISIBLE);
                    // Example: a stored invite_referral_cb_new of 100 gives "Earn " plus the rupee
                    // symbol plus "100 ", followed by CommonUtils.getReferralText; a missing value
                    // shows 0.
                    String referralText = "Earn "+context.getResources().getString(R.string.rupee_symbol)+ PrefsHelper.getInt(context, "invite_referral_cb_new", 0)+" "+ CommonUtils.getReferralText(context);
                    viewHolder.tvCbReferAndEarn.setText(referralText);
                    viewHolder.cvReferAndEarn.setOnClickListener(onClickListenerReferNEarn);
                }else {
                    viewHolder.cvReferAndEarn.setVisibility(View.GONE);
                }
            }catch (Exception e){
                // A failure while filling the header is logged, and the partly filled row is still
                // returned.
                LogUtils.logException(e);
            }
        }else {

            ViewHolder viewHolder;

            // Besides a missing convertView, a fresh row is inflated for the first category when
            // the header is shown, because a recycled view in that spot may be the header layout,
            // which carries no ViewHolder tag.
            if (convertView == null || (isHeaderVisible && getPositionWithHeader(groupPosition) == 0)) {

                convertView = inflater.inflate(R.layout.item_category_parent, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.ivLeft = (ImageView) convertView.findViewById(R.id.iv_left);
                viewHolder.ivRight = (ImageView) convertView.findViewById(R.id.iv_right);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
                viewHolder.ivRight.setTag(groupPosition);

            } else {

                viewHolder = (ViewHolder) convertView.getTag();

            }

            // A recycled view that has no tag leaves viewHolder null and is replaced here rather
            // than dereferenced.
            if (viewHolder == null) {

                convertView = inflater.inflate(R.layout.item_category_parent, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.ivLeft = (ImageView) convertView.findViewById(R.id.iv_left);
                viewHolder.ivRight = (ImageView) convertView.findViewById(R.id.iv_right);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
                viewHolder.ivRight.setTag(groupPosition);

            }

            // With the header shown, list position 1 reads category 0.
            NavigationGroup navigationGroup = (NavigationGroup) getGroup(getPositionWithHeader(groupPosition));

            if (navigationGroup != null && navigationGroup.name != null)
                viewHolder.tvName.setText(navigationGroup.name);
            setImageResourceToImageView(navigationGroup, viewHolder);

            // Only groups with children show the arrow; its up or down image then follows
            // isExpanded.
            if (navigationGroup.children != null && navigationGroup.children.size() != 0) {

                viewHolder.ivRight.setVisibility(View.VISIBLE);

            } else {

                viewHolder.ivRight.setVisibility(View.GONE);

            }

            if (isExpanded) {

                viewHolder.ivRight.setImageResource(R.drawable.leftdrawer_uparrow);

            } else {

                viewHolder.ivRight.setImageResource(R.drawable.ic_leftdrawer_downarrow);

            }
        }
        return convertView;
    }

    /**
     * Uses a bundled drawable named "cat_" plus spritePosition when one exists; otherwise, or when
     * spritePosition is null, the icon is fetched over the network with default_image shown while
     * loading and on error. Groups whose appUrlType matches the literal below, ignoring case, load
     * their own iconUrl; the rest load a sprite sheet picked by spritePosition divided by 50 in
     * integer division, so 137 selects sheet 2.
     */
    private void setImageResourceToImageView(NavigationGroup navigationGroup, ViewHolder viewHolder) {

        int resource = navigationGroup.spritePosition != null ? context.getResources()
                .getIdentifier("cat_" + navigationGroup.spritePosition, "drawable", context.getPackageName()) : 0;

        if (resource == 0) {

            if (navigationGroup.appUrlType.equalsIgnoreCase("qoo10")) {
                imageLoader.get(navigationGroup.iconUrl, ImageLoader.getImageListener(viewHolder.ivLeft, R.drawable.default_image, R.drawable.default_image));
            }
            else {
                String imageUrl = "https://cdn.marketplace.example/images/ui/new_ui/mob_leftnav_sprite_" + (NumberUtils.parseIntOrZero(navigationGroup.spritePosition) / 50) + ".png";
                imageLoader.get(imageUrl, ImageLoader.getImageListener(viewHolder.ivLeft, R.drawable.default_image, R.drawable.default_image));
            }

        } else {

            viewHolder.ivLeft.setImageResource(resource);
            // The local drawable is tinted with SRC_IN, which keeps its alpha shape but paints it
            // solid black.
            viewHolder.ivLeft.getDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

        }
    }

    /**
     * Starts LoginActivity with the is_from_register_now_n_earn extra, through HomeActivity so the
     * result returns to it under request code 108.
     */
    private void takeMeToLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("is_from_register_now_n_earn", true);
        ((HomeActivity) context).startActivityForResult(intent, 108);
    }

    /**
     * Returns true when the user is logged in; otherwise starts the login screen and returns
     * false, so a caller can stop its action.
     */
    private boolean loginCheck() {

        if(!PrefsHelper.getBoolean(context, "login_status_new", false)) {

            takeMeToLogin();
            return false;

        } else {
            return true;
        }
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_category_child, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        // The group position is mapped past the header before the lookup, matching
        // getChildrenCount.
        NavigationChild navigationChild = (NavigationChild) getChild(getPositionWithHeader(groupPosition), childPosition);

        // The row after the visible limit becomes a "View More" entry while the list is collapsed
        if ((category.get(getPositionWithHeader(groupPosition)).children != null) && (category.get(getPositionWithHeader(groupPosition)).children.size() > firstVisibleItemCount) && !isViewMore)
            if (childPosition == firstVisibleItemCount) {

                // With a limit of 7, rows 0 to 6 show children and row 7 shows View More, matching
                // the count of firstVisibleItemCount + 1; returning here skips navigationChild,
                // which at this spot is the hidden eighth child.
                viewHolder.tvName.setText(Html.fromHtml("<font color ='#24a3b5'>View More</font>"));
                return convertView;
            }

        viewHolder.tvName.setText(navigationChild.headingName);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // All rows are selectable, including View More, so a child click listener also receives
        // View More taps at position firstVisibleItemCount.
        return true;

    }

    /**
     * Shared by group and child rows; child rows fill only tvName.
     */
    private class ViewHolder {

        ImageView ivLeft;
        ImageView ivRight;
        TextView tvName;
    }
    /**
     * Looks up the header layout's views once per inflation; it is never stored as a tag, since
     * the header is rebuilt on every call.
     */
    private class HeaderViewHolder {
        private ImageView ivMainImage;
        private TextView tvName;
        private TextView tvEmail;
        private TextView tvVersion;
        private View vipClub;
        private ImageView ivVipClub;
        private CardView cvReferAndEarn;
        private TextView tvCbReferAndEarn;

        public HeaderViewHolder(View convertView) {
            ivMainImage = (ImageView) convertView.findViewById(R.id.iv_edit_gender);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvEmail = (TextView) convertView.findViewById(R.id.tv_email);
            tvVersion = (TextView) convertView.findViewById(R.id.tv_version);
            vipClub = (View) convertView.findViewById(R.id.view_vip_club);
            ivVipClub = (ImageView) convertView.findViewById(R.id.iv_vip_club);
            cvReferAndEarn = (CardView) convertView.findViewById(R.id.card_view_refer_n_earn);
            tvCbReferAndEarn = (TextView) convertView.findViewById(R.id.tv_refer_n_earn_cb);
        }
    }
}
