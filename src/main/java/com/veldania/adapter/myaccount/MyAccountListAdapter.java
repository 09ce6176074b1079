/*
 * Feeds a RecyclerView with an account screen made of one header row followed by one row per
 * MyAccountBean, so adapter position p shows list item p - 1. getItemViewType picks each row's
 * kind from the bean's id and isChildView flag, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills it from the bean plus values read through PrefsHelper and CartUtils.
 * The header row wires click handlers that open the VIP club screen, a web page fragment or the
 * profile screen depending on stored login state, and it passes update taps to the
 * OnUpdateListener given at construction. The Context captured on first view creation is shared by
 * all binding and click code.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.activities.VipClubActivity;
import com.veldania.bean.home.PushBean;
import com.veldania.bean.myaccount.MyAccountBean;
import com.veldania.fragments.WebViewFragment;
import com.veldania.listener.HeaderButtonClickListener;
import com.veldania.myaccount.HeaderAccountViewHolder;
import com.veldania.myaccount.ProfileDetailActivity;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.List;

public class MyAccountListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; only their distinctness matters to
     * onCreateViewHolder and onBindViewHolder.
     */
    private static final int NORMAL_VIEW = 0;
    private static final int HEADER_VIEW = 1;

    private static final int CHILD_VIEW = 2;
    private static final int SETTING_VIEW = 8;

    /**
     * Held by reference: the constructor and setMyAccountItemList store the caller's list, and
     * addMyAccountItemList appends to it, so caller and adapter share the same items. The header
     * row has no entry here.
     */
    private List<MyAccountBean> myAccountItemList = new ArrayList<>();
    private boolean isClickedOnce = false;

    /**
     * Stays null until the first onCreateViewHolder call; RecyclerView creates a holder before
     * binding it, so binding and click code can read it.
     */
    private Context context;

    /**
     * Handed to the header view holder on every header bind, so a listener set later takes effect
     * at the next rebind.
     */
    private HeaderButtonClickListener headerButtonClickListener;

    /**
     * The header's update button calls this without a null check, so it must be non-null whenever
     * the header is bound.
     */
    private OnUpdateListener listener;

    /**
     * The list must be non-null, since getItemCount calls size() on it.
     */
    public MyAccountListAdapter(List<MyAccountBean> myAccountBeanList, OnUpdateListener listener) {
        this.myAccountItemList = myAccountBeanList;
        this.listener = listener;
    }

    public void setClickedOnce(boolean isClickedOnce) {
        this.isClickedOnce = isClickedOnce;
    }

    public void setHeaderButtonOnClick(HeaderButtonClickListener headerButtonClickListener) {
        this.headerButtonClickListener = headerButtonClickListener;
    }

    /**
     * Only swaps the reference and sends no change notification; the caller must notify the
     * adapter for the new items to be drawn.
     */
    public void setMyAccountItemList(List<MyAccountBean> myAccountItemList) {
        this.myAccountItemList = myAccountItemList;
    }


    /**
     * Appends to the list currently held, so that list must support addAll; no change notification
     * is sent.
     */
    public void addMyAccountItemList(List<MyAccountBean> addOnMyAccountBeanList) {
        myAccountItemList.addAll(addOnMyAccountBeanList);
    }

    /**
     * Returns the live list, not a copy, so edits to it change what the next bind reads.
     */
    public List<MyAccountBean> getMyAccountItemList() {
        return myAccountItemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The context is taken from the first parent and kept. The VIP and join click handlers
        // cast it to VeldaniaBaseActivity, so the list must be hosted in that activity.
        if (context == null) {
            context = viewGroup.getContext();
        }
        // NORMAL_VIEW and any unknown code fall through to the item_my_account layout; CHILD_VIEW
        // uses the same holder class with a different layout.
        if (i == HEADER_VIEW) {
            return new HeaderAccountViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_my_account, viewGroup, false), context);
        }else if (i == SETTING_VIEW) {
            return new AccountSettingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_account_chat_setting, viewGroup, false));
        }else if (i == CHILD_VIEW) {
            return new AccountViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_account_child, viewGroup, false));
        }
        return new AccountViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_account, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (getItemViewType(i) == HEADER_VIEW) {
            HeaderAccountViewHolder headerViewHolder = (HeaderAccountViewHolder) viewHolder;
            headerViewHolder.setData();
            headerViewHolder.setHeaderButtonOnClick(headerButtonClickListener);
            // A new callback is set on each bind; notifyDataSetChanged rebinds every row, header
            // included.
            headerViewHolder.setOnGenderSelect(new HeaderAccountViewHolder.OnGenderSelect() {
                @Override
                public void genderSelected() {
                    notifyDataSetChanged();
                }
            });
            // vip gold
            if (CartUtils.isVipGoldSegment(context)) {
                // Gold is tested before the LC segment, so a user in both gets the gold badge;
                // both member branches share onClickListener and hide the join text.
                headerViewHolder.ivVipClub.setImageResource(R.drawable.ic_vipgold_badge);
                headerViewHolder.vipClub.setVisibility(View.VISIBLE);
                headerViewHolder.vipClub.setOnClickListener(onClickListener);
                headerViewHolder.tvJoinVipClub.setVisibility(View.GONE);
            } else if (CartUtils.isLcSegment(context)) {
                headerViewHolder.ivVipClub.setImageResource(R.drawable.ic_vip_badge);
                headerViewHolder.vipClub.setVisibility(View.VISIBLE);
                headerViewHolder.vipClub.setOnClickListener(onClickListener);
                headerViewHolder.tvJoinVipClub.setVisibility(View.GONE);
            } else {
                headerViewHolder.vipClub.setVisibility(View.GONE);
            }
            // Amount defaults to 0 when never stored; a stored 100 gives "Refer & Earn " plus the
            // rupee symbol plus "100 " plus the referral text.
            int cbValue = PrefsHelper.getInt(context, "invite_referral_cb_new", 0);
            headerViewHolder.tvReferTitle.setText("Refer & Earn " + context.getResources().getString(R.string.rupee_symbol) + cbValue + " " + CommonUtils.getReferralText(context));
            headerViewHolder.tvReferMsg.setText("Refer your friends to join Example Store");
            headerViewHolder.llHeaderLogin.setOnClickListener(onClickListenerHeader);
            // Visibility is decided again on every header bind, so a later notify is enough to
            // show or hide the update banner.
            if (CommonUtils.isUpdateAvailable(context)) {
                headerViewHolder.inAppUpdateLayout.setVisibility(View.VISIBLE);
            } else {
                headerViewHolder.inAppUpdateLayout.setVisibility(View.GONE);
            }
            headerViewHolder.btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUpdateSelected();
                }
            });

        } else if (getItemViewType(i) == SETTING_VIEW) {
            // The icon is looked up by its drawable name from the bean's icon string;
            // getIdentifier returns 0 when no drawable of that name exists.
            AccountSettingViewHolder accountViewHolder = (AccountSettingViewHolder) viewHolder;
            accountViewHolder.ivIcon.setImageResource(context.getResources().getIdentifier(myAccountItemList.get(i - 1).icon, "drawable", context.getPackageName()));
            accountViewHolder.tvTitle.setText(myAccountItemList.get(i - 1).title);
            // The switch shows as on when the preference has never been stored.
            boolean showChatNotification = PrefsHelper.getBoolean(context, "show_push_for_chat", true);
            accountViewHolder.swChatSetting.setChecked(showChatNotification);
            // Each toggle writes straight back to the same key read above, so the switch and the
            // preference stay in step across rebinds.
            accountViewHolder.swChatSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PrefsHelper.putBoolean(context,"show_push_for_chat",isChecked);
                }
            });
        } else {
            AccountViewHolder accountViewHolder = (AccountViewHolder) viewHolder;
            // For the vip_club row, icon and title come from the user's segment, not from the
            // bean; gold again wins over LC. A bean with a null id would fail here.
            if (myAccountItemList.get(i - 1).id.equalsIgnoreCase("vip_club")) {
                // VIP Gold Segment
                if (CartUtils.isVipGoldSegment(context)) {
                    // Clears any color filter left on a recycled ImageView so the badge shows in
                    // its own colors.
                    accountViewHolder.ivIcon.setColorFilter(null);
                    accountViewHolder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.vip_gold));
                    accountViewHolder.tvTitle.setText("VIP Gold Member");
                    // VIP Club Segment
                } else if (CartUtils.isLcSegment(context)) {
                    accountViewHolder.ivIcon.setColorFilter(null);
                    accountViewHolder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.vip_club));
                    accountViewHolder.tvTitle.setText("VIP Club Member");
                } else {
                    accountViewHolder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_vipclub_cart));
                    accountViewHolder.tvTitle.setText("VIP Club");
                    // The non-member icon is tinted black_secondary through DrawableCompat instead
                    // of a view color filter.
                    DrawableCompat.setTint(accountViewHolder.ivIcon.getDrawable(), ContextCompat.getColor(context, R.color.black_secondary));
                }
            } else {
                // Other rows take icon and title from the bean, with the icon again resolved by
                // drawable name.
                accountViewHolder.ivIcon.setImageResource(context.getResources().getIdentifier(myAccountItemList.get(i - 1).icon, "drawable", context.getPackageName()));
                accountViewHolder.tvTitle.setText(myAccountItemList.get(i - 1).title);
            }

            // The count badge is shown only for a positive count, so a count of 3 shows "3" and 0
            // or a negative value hides it.
            if (myAccountItemList.get(i - 1).count > 0) {
                accountViewHolder.tvCount.setVisibility(View.VISIBLE);
                accountViewHolder.tvCount.setText(String.valueOf(myAccountItemList.get(i - 1).count));
            } else {
                accountViewHolder.tvCount.setVisibility(View.GONE);
            }
            // Every branch sets visibility and image explicitly because holders are recycled. The
            // arrow points up while children are visible and down otherwise; with showArrow false
            // it is hidden whatever isChildVisible says.
            if (myAccountItemList.get(i - 1).showArrow) {
                accountViewHolder.ivArrow.setVisibility(View.VISIBLE);
                if (myAccountItemList.get(i - 1).isChildVisible) {
                    accountViewHolder.ivArrow.setImageResource(R.drawable.leftdrawer_uparrow);
                } else {
                    accountViewHolder.ivArrow.setImageResource(R.drawable.ic_leftdrawer_downarrow);
                }
            } else {
                accountViewHolder.ivArrow.setVisibility(View.GONE);
            }
        }
    }

    private int getPixelsFromDP(float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Logged-in users go to VipClubActivity. Others get a web page fragment whose PushBean carries
     * type "W" and the URL as object id under the "push_data" key; the stored offer link is used,
     * or the built-in default URL.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (PrefsHelper.getBoolean(context, "login_status_new", false)) {
                Intent intent = new Intent(context, VipClubActivity.class);
                context.startActivity(intent);
            } else {
                String url = PrefsHelper.getString(context, "user_offer_link", "https://cdn.store.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html");
                // The default passed to getString covers only a missing key; this line also falls
                // back when AppUtils2.isNotEmpty rejects a stored value.
                url = (AppUtils2.isNotEmpty(url)) ? url : "https://cdn.store.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html";
                WebViewFragment webViewFragment = new WebViewFragment();
                Bundle bundle = new Bundle();
                PushBean PushBean = new PushBean();

                PushBean.setObjectType("W");
                PushBean.setObjectId(url);
                bundle.putParcelable("push_data", PushBean);
                webViewFragment.setArguments(bundle);
                ((VeldaniaBaseActivity) context).addFragment(webViewFragment, "default");
            }
        }

    };

    private View.OnClickListener onClickListenerJoin = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            WebViewFragment webViewFragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            PushBean pushBeanObject = new PushBean();
            pushBeanObject.setObjectType("W");
            pushBeanObject.setObjectId("https://cdn.store.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html");
            bundle.putParcelable("push_data", pushBeanObject);
            webViewFragment.setArguments(bundle);
            ((VeldaniaBaseActivity) context).addFragment(webViewFragment, "default");
        }
    };

    /**
     * Opens the profile only when the user is logged in and the stored Gender is positive; in any
     * other case the tap does nothing.
     */
    private View.OnClickListener onClickListenerHeader = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean isLogin = PrefsHelper.getBoolean(context, "login_status_new", false);
            int gender = PrefsHelper.getInt(context, "Gender", 0);
            if (isLogin && gender > 0) {
                Intent intent = new Intent(context, ProfileDetailActivity.class);
                context.startActivity(intent);
            }
        }
    };

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty list still shows the header row.
        return myAccountItemList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderView(position)) {
            return HEADER_VIEW;
        }
        // position 0 is the header, so list items are shifted by one
        if("chat_setting".equalsIgnoreCase(myAccountItemList.get(position-1).id)){
            return SETTING_VIEW;
        }
        if (myAccountItemList.get(position - 1).isChildView) {
            return CHILD_VIEW;
        }
        return NORMAL_VIEW;
    }

    /**
     * Only position 0 is the header; getItemViewType and the binds rely on this for the p - 1
     * offset.
     */
    private boolean isHeaderView(int position) {
        return position == 0;
    }

    /**
     * Holder for both normal and child rows; each row view is looked up once here, and both
     * layouts must hold all four ids.
     */
    private static class AccountViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvCount;
        private ImageView ivIcon, ivArrow;

        public AccountViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            ivIcon = view.findViewById(R.id.iv_icon);
            tvCount = view.findViewById(R.id.tv_count);
            ivArrow = view.findViewById(R.id.iv_arrow);
        }
    }

    /**
     * Holder for the chat setting row, whose layout must contain the sw_chat_setting switch.
     */
    private static class AccountSettingViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private ImageView ivIcon;
        private Switch swChatSetting;

        public AccountSettingViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            ivIcon = view.findViewById(R.id.iv_icon);
            swChatSetting = view.findViewById(R.id.sw_chat_setting);
        }
    }

    /**
     * Implemented by the host to act when the header's update button is tapped.
     */
    public interface OnUpdateListener {
        void onUpdateSelected();
    }
}
