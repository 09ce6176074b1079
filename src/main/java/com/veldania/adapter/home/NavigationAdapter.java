/*
 * Feeds the navigation drawer's expandable list from a list of NavigationGroup objects, optionally
 * preceded by a header row. Every position the list view passes in is a list position, which
 * toDataIndex turns into a groups index before any lookup. Child lists longer than a limit read
 * from preferences are cut short with a View More row until setShowAll(true) lifts the limit. The
 * header is rebuilt from preferences on every bind. Its VIP and referral cards carry listeners
 * that navigate through the hosting activity and close its drawer.
 */
package com.veldania.adapter.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.myaccount.VipClubActivity;
import com.veldania.bean.home.NavigationChild;
import com.veldania.bean.home.NavigationGroup;
import com.veldania.bean.home.PushBean;
import com.veldania.fragments.BrowserFragment;
import com.veldania.fragments.myaccount.ReferAndEarnFragment;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.ui.CartHelper;

import java.util.List;

/**
 * Expandable list adapter for the left navigation drawer.
 *
 * <p>Supports three row types:</p>
 * <ul>
 *   <li><b>Header</b> — user profile, VIP club card, Refer &amp; Earn card (group position 0 when visible)</li>
 *   <li><b>Parent</b> — category row with icon, title, and expand arrow</li>
 *   <li><b>Child</b> — leaf navigation item, or a "View More" row when children exceed visible limit</li>
 * </ul>
 *
 * <p><b>Data index mapping:</b> When {@link #headerVisible} is {@code true}, group position 0 is the
 * header row and data index 0 maps to group position 1. Use {@link #toDataIndex(int)} to convert.</p>
 */
public class NavigationAdapter extends BaseExpandableListAdapter {

    /**
     * Held by reference; the adapter reads it but never changes it.
     */
    private List<NavigationGroup> groups;
    private Context context;
    private LayoutInflater inflater;
    /**
     * While false, a group with more than visibleChildCount children shows only that many plus a
     * View More row.
     */
    private boolean showAll = false;
    /**
     * While true, list position 0 is the header row, which has no children and no entry in groups.
     */
    private boolean headerVisible = false;
    private int visibleChildCount;

    /**
     * @param context activity context; the click listeners cast it to {@link HomeActivity}
     * @param groups  full navigation tree
     */
    public NavigationAdapter(Context context, List<NavigationGroup> groups) {
        this.context = context;
        this.groups = groups;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The limit comes from preferences with 7 as the fallback. A stored value of zero or less
        // also falls back to 7.
        this.visibleChildCount = PrefsHelper.getInt(context, "category_navigation_visible_child_count", 7);
        if (visibleChildCount <= 0) {
            visibleChildCount = 7;
        }
    }

    @Override
    public NavigationChild getChild(int groupPosition, int childPosition) {
        // Takes a groups index, not a list position, so callers convert with toDataIndex first.
        // Returns null for a group whose child list is null or empty.
        List<NavigationChild> children = groups.get(groupPosition).children;
        if (children == null || children.size() == 0)
            return null;
        return children.get(childPosition);
    }

    @Override
    public NavigationGroup getGroup(int groupPosition) {
        // Also takes a groups index; an index outside groups throws from the list.
        return groups.get(groupPosition);
    }

    public int toDataIndex(int groupPosition) {
        // Example: with the header on, list position 3 maps to groups index 2. Position 0 is the
        // header and maps to 0 unchanged, so callers check for the header before using the result.
        return headerVisible && groupPosition != 0 ? groupPosition - 1 : groupPosition;
    }

    public boolean isHeaderVisible() {
        return headerVisible;
    }

    public void setHeaderVisible(boolean visible) {
        // Does not notify the list view, so the caller has to refresh it for the shifted positions
        // to show.
        this.headerVisible = visible;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean lastChild, View convertView, ViewGroup parent) {
        ItemHolder item;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_category_child, parent, false);
            item = new ItemHolder();
            item.titleText = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(item);
        } else {
            item = (ItemHolder) convertView.getTag();
        }
        // navChild can be null for a group without children; it is read only after the View More
        // check below.
        NavigationChild navChild = getChild(toDataIndex(groupPosition), childPosition);
        // The extra row added by getChildrenCount sits at childPosition == visibleChildCount.
        // Example: 10 children with a limit of 7 give 8 rows. Rows 0 to 6 show children 0 to 6,
        // and row 7 shows View More.
        if (groups.get(toDataIndex(groupPosition)).children != null && groups.get(toDataIndex(groupPosition)).children.size() > visibleChildCount && !showAll && childPosition == visibleChildCount) {
            // The colour comes from an HTML font tag inside the text. A recycled view later bound
            // to a normal child loses it, because setText then receives plain text.
            item.titleText.setText(Html.fromHtml("<font color ='#24a3b5'>View More</font>"));
            return convertView;
        }
        item.titleText.setText(navChild.headingName);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            // The header row never has children to expand.
            if (headerVisible && groupPosition == 0)
                return 0;
            // Adds one row for View More. Any exception, such as a position beyond groups, is
            // logged and reported as zero children.
            if (groups.get(toDataIndex(groupPosition)).getChildCount() > visibleChildCount && !showAll)
                return visibleChildCount + 1;
            return groups.get(toDataIndex(groupPosition)).getChildCount();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return 0;
    }

    @Override
    public int getGroupCount() {
        if (headerVisible) {
            // One extra group for the header, so even a null groups list leaves the header row.
            return 1 + (groups != null ? groups.size() : 0);
        }
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are the positions themselves, here and for groups below.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The header is inflated anew on every call and convertView is ignored. No tag is set on
        // the header view, which the null-tag check below relies on when a header view is offered
        // for reuse.
        if (groupPosition == 0 && headerVisible) {
            try {
                convertView = inflater.inflate(R.layout.header_left_menu, parent, false);
                HeaderHolder header = new HeaderHolder(convertView);

                // Logged-in users see their stored name, email and gender picture; others see the
                // welcome text and the login prompt.
                if (PrefsHelper.getBoolean(context, "login_status_new", false)) {
                    String name = PrefsHelper.getPrefs(context).getString("user_name", "");
                    String email = PrefsHelper.getPrefs(context).getString("email", "");
                    header.nameText.setText(name);
                    header.emailText.setText(email);
                    int gender = PrefsHelper.getInt(context, "Gender", 0);
                    // Gender 1 and 2 choose the male and female pictures. The default 0 and any
                    // other value fall back to the neutral icon.
                    if (gender == 1)
                        header.genderImage.setImageResource(R.drawable.my_account_male_profile);
                    else if (gender == 2)
                        header.genderImage.setImageResource(R.drawable.my_account_female_profile);
                    else
                        header.genderImage.setImageResource(R.drawable.ic_left_default);
                } else {
                    header.genderImage.setImageResource(R.drawable.ic_left_default);
                    header.nameText.setText(context.getResources().getString(R.string.welcome));
                    header.emailText.setText(context.getResources().getString(R.string.login_or_sign_up));
                }

                // The version text is the letter v followed by the app's version name.
                header.versionText.setText("v" + AppUtils2.getAppVersionName(context));

                // The gold check runs first, so a user for whom both checks hold gets the gold
                // badge. Both VIP kinds share vipClickListener.
                if (CartHelper.isLcgUser(context)) {
                    header.vipClubView.setVisibility(View.VISIBLE);
                    header.vipClubView.setOnClickListener(vipClickListener);
                    header.vipBadge.setImageResource(R.drawable.ic_vipgold_badge);
                } else if (CartHelper.isLcUser(context)) {
                    header.vipClubView.setVisibility(View.VISIBLE);
                    header.vipClubView.setOnClickListener(vipClickListener);
                    header.vipBadge.setImageResource(R.drawable.ic_vip_badge);
                } else {
                    header.vipClubView.setVisibility(View.GONE);
                }

                if (PrefsHelper.getBoolean(context, "is_referral_enable", false)) {
                    header.referCard.setVisibility(View.VISIBLE);
                    // Joins Earn, the rupee symbol, the stored amount (0 when none is stored), a
                    // space and the text from getReferralCbText.
                    String referText = "Earn " + context.getResources().getString(R.string.rupee_symbol) + PrefsHelper.getInt(context, "invite_referral_cb_new", 0) + " " + AppUtils.getReferralCbText(context);
                    header.referText.setText(referText);
                    header.referCard.setOnClickListener(referClickListener);
                } else {
                    header.referCard.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any failure while filling the header is logged, and the partly filled view is
                // still returned.
                LogUtils.logException(e);
            }
            return convertView;
        }

        ItemHolder item;
        // A fresh parent row is inflated when there is nothing to reuse. It is also always
        // inflated for groups index 0 while the header is on, which is list position 1.
        if (convertView == null || (headerVisible && toDataIndex(groupPosition) == 0)) {
            convertView = inflater.inflate(R.layout.item_category_parent, parent, false);
            item = new ItemHolder();
            item.leftIcon = (ImageView) convertView.findViewById(R.id.iv_left);
            item.rightArrow = (ImageView) convertView.findViewById(R.id.iv_right);
            item.titleText = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(item);
            // The arrow is tagged with the group position only when the row is inflated; a reused
            // row keeps the position it was created with.
            item.rightArrow.setTag(groupPosition);
        } else {
            item = (ItemHolder) convertView.getTag();
            // A reused view without an ItemHolder tag, such as a header view, is replaced by a
            // newly inflated parent row.
            if (item == null) {
                convertView = inflater.inflate(R.layout.item_category_parent, parent, false);
                item = new ItemHolder();
                item.leftIcon = (ImageView) convertView.findViewById(R.id.iv_left);
                item.rightArrow = (ImageView) convertView.findViewById(R.id.iv_right);
                item.titleText = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(item);
                item.rightArrow.setTag(groupPosition);
            }
        }

        // group is null only if the list holds a null entry; each step below checks for that.
        NavigationGroup group = getGroup(toDataIndex(groupPosition));
        if (group != null && group.name != null) {
            item.titleText.setText(group.name);
        }

        if (group != null) {
            bindGroupIcon(group, item);
        }

        // The arrow is hidden only for a group that exists and has no children; in every other
        // case it is shown.
        if (group != null && (group.children == null || group.children.size() == 0)) {
            item.rightArrow.setVisibility(View.GONE);
        } else if (group != null) {
            item.rightArrow.setVisibility(View.VISIBLE);
        } else {
            item.rightArrow.setVisibility(View.VISIBLE);
        }

        // isExpanded comes from the list view, so the arrow points up for an open group and down
        // for a closed one.
        if (isExpanded) {
            item.rightArrow.setImageResource(R.drawable.leftdrawer_uparrow);
        } else {
            item.rightArrow.setImageResource(R.drawable.ic_leftdrawer_downarrow);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        // Invalidating makes the list view query the counts again and rebuild its rows, so the
        // View More row disappears or returns.
        notifyDataSetInvalidated();
    }

    /**
     * Click listener for the VIP club card; routes to {@link VipClubActivity} or opens the VIP web page.
     */
    private View.OnClickListener vipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Used when the stored link is empty.
            String defaultUrl = "https://cdn.retail.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html";
            try {
                // Logged-in users open VipClubActivity. Guests get the VIP page in a
                // BrowserFragment, passed as the image URL of a PushBean whose message is W, under
                // the push_data key.
                if (PrefsHelper.getBoolean(context, "login_status_new", false)) {
                    Intent myIntent = new Intent(context, VipClubActivity.class);
                    context.startActivity(myIntent);
                } else {
                    String link = PrefsHelper.getString(context, "user_offer_link", "https://cdn.retail.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html");
                    String vipUrl = (AppUtils2.isNotEmpty(link)) ? link : defaultUrl;
                    Fragment fragment = new BrowserFragment();
                    Bundle args = new Bundle();
                    PushBean data = new PushBean();
                    data.setMessage("W");
                    data.setImageUrl(vipUrl);
                    args.putParcelable("push_data", data);
                    fragment.setArguments(args);
                    ((BaseActivity) context).addFragmentUnique(fragment, "default");
                }
                // The drawer is closed after navigating, and only if the host has one and it is
                // open. Any failure, including a context that is not a HomeActivity or
                // BaseActivity, is printed and swallowed.
                if (((HomeActivity) context).drawerLayout != null && ((HomeActivity) context).drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    ((HomeActivity) context).drawerLayout.closeDrawer(GravityCompat.START);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Click listener for the Refer &amp; Earn card; navigates to {@link ReferAndEarnFragment} if needed.
     */
    private View.OnClickListener referClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Fragment fragment = AppUtils2.getCurrentFragment((Activity) context);
                // The fragment is added only when a current fragment exists and is not already a
                // ReferAndEarnFragment, so repeated taps do not stack copies. With no current
                // fragment, nothing is added, but the drawer is still closed.
                if (fragment != null && !(fragment instanceof ReferAndEarnFragment)) {
                    Fragment referFragment = new ReferAndEarnFragment();
                    ((BaseActivity) context).addFragmentOptionalBackStack(referFragment, "refer_n_earn", true);
                }

                if (((HomeActivity) context).drawerLayout != null && ((HomeActivity) context).drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    ((HomeActivity) context).drawerLayout.closeDrawer(GravityCompat.START);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shared by parent and child rows; child rows fill only titleText.
     */
    private static class ItemHolder {
        ImageView leftIcon;
        ImageView rightArrow;
        TextView titleText;
    }

    /**
     * Views of the header row, looked up once for each inflation.
     */
    private static class HeaderHolder {
        private ImageView genderImage;
        private TextView nameText, emailText, versionText, referText;
        private View vipClubView;
        private ImageView vipBadge;
        private CardView referCard;

        HeaderHolder(View view) {
            genderImage = (ImageView) view.findViewById(R.id.iv_edit_gender);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            emailText = (TextView) view.findViewById(R.id.tv_email);
            versionText = (TextView) view.findViewById(R.id.tv_version);
            vipClubView = view.findViewById(R.id.view_vip_club);
            vipBadge = (ImageView) view.findViewById(R.id.iv_vip_club);
            referCard = (CardView) view.findViewById(R.id.card_view_refer_n_earn);
            referText = (TextView) view.findViewById(R.id.tv_refer_n_earn_cb);
        }
    }

    /**
     * Resolves parent-row icon: bundled drawable by {@code spritePosition}, else QOO10 URL, else CDN sprite sheet chunk.
     */
    private void bindGroupIcon(NavigationGroup group, ItemHolder item) {
        // The result is 0 when spritePosition is null, and also when no drawable named cat_
        // followed by the sprite position is bundled, because getIdentifier returns 0 then.
        int spritePosition = group.spritePosition != null ? context.getResources().getIdentifier("cat_" + group.spritePosition, "drawable", context.getPackageName()) : 0;
        if (spritePosition != 0) {
            item.leftIcon.setImageResource(spritePosition);
            // SRC_IN with opaque black keeps only the icon's shape and paints it solid black.
            item.leftIcon.getDrawable().setColorFilter(0xff000000, PorterDuff.Mode.SRC_IN);
        } else {
            // The type match ignores case.
            if (group.appUrlType != null && group.appUrlType.equalsIgnoreCase("qoo10")) {
                RequestManager.loadImageWithPlaceholder(context, group.iconUrl, item.leftIcon, R.drawable.default_image, R.drawable.default_image);
            } else {
                // Each sheet covers 50 positions: a position parsing to 123 selects sheet 2 by
                // integer division, and one parsing to 49 selects sheet 0.
                String spriteUrl = "https://cdn.retail.example/images/ui/new_ui/mob_leftnav_sprite_" + (NumberUtils.parseIntOrZero(group.spritePosition) / 50) + ".png";
                RequestManager.loadImageWithPlaceholder(context, spriteUrl, item.leftIcon, R.drawable.default_image, R.drawable.default_image);
            }
        }
    }
}
