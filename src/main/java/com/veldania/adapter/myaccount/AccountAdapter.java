/*
 * Builds the My Account screen as a RecyclerView whose rows depend on the login flag in shared
 * preferences: eleven fixed rows when logged in, three when logged out. getItemViewType maps each
 * position to a view type, onCreateViewHolder inflates the matching holder, and onBindViewHolder
 * fills it. Binding a logged-in row starts a network or ViewModel load for orders, wishlist, saved
 * posts, cashback, addresses or bank accounts, and that load's callback updates the same holder.
 * The adapter's context comes from the first parent seen in onCreateViewHolder and is cast to
 * Activity, BaseActivity, HomeActivity or lifecycle owner types by the navigation and loading
 * code. The logout flow, the header hints and the header's event listener coordinate through
 * preference keys and event bus names.
 */
package com.veldania.adapter.myaccount;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.AddAddressActivity;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.myaccount.ProfileDetailActivity;
import com.veldania.activities.myaccount.RateYourPurchaseActivity;
import com.veldania.activities.myaccount.VipClubActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.home.PushBean;
import com.veldania.bean.myaccount.Address;
import com.veldania.bean.myaccount.BankAccountBean;
import com.veldania.bean.myaccount.MenuItem2;
import com.veldania.bean.order.OrderItemBean;
import com.veldania.community.post.models.Community;
import com.veldania.community.post.models.Post;
import com.veldania.community.post.models.request.AllPostRequest;
import com.veldania.community.post.viewmodels.PostViewModel;
import com.veldania.community.post.views.PostListFragment;
import com.veldania.community.post.views.SavedPostsAdapter;
import com.veldania.dialog.LocationUpdateDialog;
import com.veldania.dialog.RateAppDialog;
import com.veldania.eventbus.EventBus;
import com.veldania.eventbus.EventListener;
import com.veldania.fragments.BrowserFragment;
import com.veldania.fragments.CluesBucksFragment2;
import com.veldania.fragments.WishlistFragment;
import com.veldania.fragments.WishlistFragment2;
import com.veldania.fragments.myaccount.AddBankAccountFragment;
import com.veldania.fragments.myaccount.ReferAndEarnFragment;
import com.veldania.listener.ItemActionListener;
import com.veldania.network.TokenRequester;
import com.veldania.parser.OrderParser2;
import com.veldania.parser.WishlistParser;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.tracking.AccountTracker;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.WordUtils;
import com.veldania.utils.network.CartApi2;
import com.veldania.utils.ui.CartHelper;
import com.veldania.utils.ui.MenuNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * Implements View.OnClickListener so that this one adapter instance serves as the click handler
 * for all eight buttons of the OTHER_LINKS row; onClick tells them apart by view id.
 */
public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Menu entries read only by the CHAT_SETTING branch of onBindViewHolder, at position minus one
     * to skip the header; the fixed rows draw their content from preferences and network calls
     * instead.
     */
    private List<MenuItem2> items;
    /**
     * Receives the header's button clicks and the loader calls from the recent orders row. The
     * recent orders row dereferences it without a null check, so setAccountListener must run
     * before a logged-in bind reaches that row.
     */
    private ItemActionListener accountListener;
    /**
     * Last open-order count parsed by loadRecentOrders. The header does not read this field; it
     * reads the copy that loadRecentOrders also writes to the open_orders_count preference.
     */
    int openOrdersCount;

    /**
     * Null until the first onCreateViewHolder call assigns the parent's context. Every load,
     * dialog and navigation method below reads it, so none of them can work before a holder has
     * been created.
     */
    Context context;
    /**
     * Together with nonCbPlusTotal, this holds the raw strings from the last cashback response as
     * written by loadCashbackSummary. Either may be empty, in which case the row shows 0.
     */
    String cbPlusTotal;
    private AccountActionListener actionListener;
    String nonCbPlusTotal;
    /**
     * Shared by both VIP badge variants in the header. A logged-in user goes to VipClubActivity;
     * anyone else gets the offer page in a BrowserFragment, which requires the context to be a
     * BaseActivity.
     */
    private View.OnClickListener vipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isLogin = PrefsHelper.getBoolean(context, "login_status_new", false);
            if(isLogin) {
                Intent intent = new Intent(context, VipClubActivity.class);
                context.startActivity(intent);
            } else {
                String user_offer_link = PrefsHelper.getString(context, "user_offer_link", "https://cdn.store.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html");
                // The built-in page is used both when the preference is missing and when it holds
                // an empty string.
                final String url = AppUtils2.isNotEmpty(user_offer_link) ? user_offer_link : "https://cdn.store.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html";
                Fragment webView = new BrowserFragment();

                Bundle bundle = new Bundle();
                // BrowserFragment receives its target through a PushBean in the push_data
                // argument: the page address travels in the image URL slot, and the message is set
                // to W.
                PushBean pushBean = new PushBean();
                pushBean.setMessage("W");
                pushBean.setImageUrl(url);
                bundle.putParcelable("push_data", pushBean);
                webView.setArguments(bundle);

                ((BaseActivity)context).addFragmentUnique(webView, "default");
            }
        }
    };
    /**
     * Opens the profile screen only for a logged-in user whose Gender preference is above 0.
     * Gender defaults to 0 when unset, so a user who has not chosen one sees no response to the
     * tap.
     */
    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isLoggedIn = PrefsHelper.getBoolean(context, "login_status_new", false);
            int gender =  PrefsHelper.getInt(context, "Gender", 0);
            if(isLoggedIn && gender > 0) {
                Intent intent = new Intent(context, ProfileDetailActivity.class);
                context.startActivity(intent);
            }
        }
    };

    /**
     * The holder reads this listener only when a click happens, so it may be set after bindClicks
     * has attached the handlers.
     */
    public void setAccountListener(ItemActionListener accountListener) {
        this.accountListener = accountListener;
    }

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder. Each id must stay distinct, or one row would be inflated with another
     * row's holder and the casts in onBindViewHolder would fail.
     */
    final static int HEADER = 0;
    final static int RECENT_ORDERS = 1;
    final static int SAVED_POSTS = 3;
    final static int CASH_BACK = 4;
    final static int WISHLIST = 2;
    final static int SAVED_ADRESS = 5;
    final static int SAVED_BANKS = 6;
    final static int MY_PROFILE = 7;
    final static int OTHER_LINKS = 8;
    final static int EXPANDABLE_VIEW =9;
    final static int LOGOUT_VIEW =10;
    final static int CHILD_ITEM =11;
    final static int CHAT_SETTING =13;

    /**
     * Returns the live list given to the constructor, not a copy, so changes through it affect the
     * CHAT_SETTING rows.
     */
    public List<MenuItem2> getItems() {
        return items;
    }

    /**
     * Keeps items and actionListener by reference. The context is not set here; it is filled in
     * lazily by onCreateViewHolder.
     */
    public AccountAdapter(List<MenuItem2> items, AccountActionListener actionListener, GoogleApiClient mGoogleApiClient) {
        this.items = items;
        this.actionListener = actionListener;
    }

    /**
     * Holds the header's views for both the logged-out and the logged-in layout. bindClicks must
     * run on every bind, because it rereads the login flag and swaps between the two layouts.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder implements ViewTreeObserver.OnGlobalLayoutListener{
        private boolean headerReady = false;
        private boolean alphaApplied = false;

        private TextView nameText;
        TextView updateButton;
        private TextView emailView;
        TextView referNEarnText;
        private TextView ordersText;
        private TextView cluesBucksText;
        private TextView cluesBucksPlusText;
        private TextView communityText;
        private TextView cbPlusAmountText;
        private TextView cbAmountText;
        private TextView ordersInfo;
        private TextView cbInfo;
        private TextView cbPlusInfo;
        private TextView communityInfo;
        private ImageView arrowRight;
        private View imagesLayout;
        ImageView vipClubIcon;
        private ImageView editGenderIcon;
        View vipClubView;

        View joinVipClubView;
        private View noLoginHeader;
        RelativeLayout loginHeader;
        RelativeLayout inAppUpdateLayout;
        private View referNEarnCard;
        private Button signInButton;
        private Button signUpButton;
        private ItemActionListener listener;
        private Context context;
        TextView referNEarnCbText;
        /**
         * Created and registered on the event bus by the first bindUserDetails call and then kept
         * for the holder's lifetime. Its presence stops later binds from registering a second
         * listener for the same holder.
         */
        private EventListener loginChangeListener;

        /**
         * Looks up every header view once, so binds only set text, visibility and listeners.
         */
        HeaderHolder(View v, Context context) {
            super(v);
            this.context = context;
            referNEarnText = (TextView) v.findViewById(R.id.tv_refer_n_earn);
            referNEarnCbText = (TextView) v.findViewById(R.id.tv_refer_n_earn_cb);
            nameText = (TextView) v.findViewById(R.id.tv_name);
            emailView = (TextView) v.findViewById(R.id.tv_email);
            arrowRight = (ImageView) v.findViewById(R.id.arrowRight);
            imagesLayout = v.findViewById(R.id.rl_images);
            editGenderIcon = (ImageView) v.findViewById(R.id.iv_edit_gender);
            noLoginHeader = v.findViewById(R.id.header_nologin);
            loginHeader = (RelativeLayout) v.findViewById(R.id.ll_header_login);
            signInButton = (Button) v.findViewById(R.id.btn_header_signin);
            signUpButton = (Button) v.findViewById(R.id.btn_header_signup);
            vipClubView = v.findViewById(R.id.view_vip_club);
            vipClubIcon = (ImageView) v.findViewById(R.id.iv_vip_club);
            joinVipClubView = v.findViewById(R.id.tv_join_vip_club);
            referNEarnCard = v.findViewById(R.id.card_view_refer_n_earn);
            updateButton = (TextView) v.findViewById(R.id.btn_update);
            inAppUpdateLayout = (RelativeLayout) v.findViewById(R.id.in_app_update_ll);
            ordersText = (TextView) v.findViewById(R.id.orders);
            cluesBucksText = (TextView) v.findViewById(R.id.cluesbucks);
            cluesBucksPlusText = (TextView) v.findViewById(R.id.cluesbucks_plus);
            communityText = (TextView) v.findViewById(R.id.community);
            cbPlusAmountText = (TextView) v.findViewById(R.id.tvCbPlus);
            cbAmountText = (TextView) v.findViewById(R.id.tvCb);
            ordersInfo = (TextView) v.findViewById(R.id.ordersInfo);
            cbInfo = (TextView) v.findViewById(R.id.cbInfo);
            cbPlusInfo = (TextView) v.findViewById(R.id.cbPlusInfo);
            communityInfo = (TextView) v.findViewById(R.id.communityInfo);
        }

        /**
         * Fills the logged-in header entirely from preferences, with no network call. It shows the
         * name, the contact line, both cashback amounts and the hint labels, then registers the
         * logout listener once.
         */
        private void bindUserDetails() {
            String firstName = PrefsHelper.getPrefs(context).getString("firstname", "");
            String lastName = PrefsHelper.getPrefs(context).getString("user_name", "");
            String email = PrefsHelper.getPrefs(context).getString("email", "");
            String contact=PrefsHelper.getPrefs(context).getString("phone","");
            // Falls back to the user_name preference when firstname is empty. For example, a
            // firstname of asha shows as "Hello, Asha" after capitalisation, while an empty
            // firstname shows the user_name value in the same format.
            if(AppUtils2.isNotEmpty(firstName))
                nameText.setText("Hello, "+ WordUtils.capitalize(firstName));
            else
                nameText.setText("Hello, "+ WordUtils.capitalize(lastName));
            // Both values are joined around a bullet even when one is blank. With an empty phone
            // and email the line shows only the bullet between two spaces.
            emailView.setText(contact+" • "+email);
            int cbAmount = PrefsHelper.getInt(context, "non_cb_plus_total", 0);
            int cbPlusAmount = PrefsHelper.getInt(context, "cb_plus_total", 0);
            int openOrdersCount = PrefsHelper.getInt(context, "open_orders_count", 0);
            // Both amounts are ints that default to 0, so a missing preference shows the rupee
            // symbol followed by 0 rather than hiding the label.
            cbAmountText.setText(context.getString(R.string.rupee_symbol)+cbAmount);
            cbPlusAmountText.setText(context.getString(R.string.rupee_symbol)+cbPlusAmount);
            // The label text is rewritten only for a positive count. At 0 it keeps its old text,
            // but every branch below then hides it.
            if(openOrdersCount > 0) {
                ordersInfo.setText(openOrdersCount+" open");
            }
            boolean isLoggedIn = PrefsHelper.getBoolean(context, "login_status_new", false);
            // Within this method, only ordersInfo and cbPlusInfo can become visible. INVISIBLE
            // keeps a label's space so the stat row keeps its spacing, while GONE collapses it.
            // For example, 2 open orders with a cashback plus amount of 0 show only ordersInfo and
            // leave the other three invisible; both values at 0, or a logged-out user, make all
            // four GONE.
            if(isLoggedIn) {
                if (openOrdersCount > 0 && cbPlusAmount > 0) {
                    cbPlusInfo.setVisibility(View.VISIBLE);
                    ordersInfo.setVisibility(View.VISIBLE);
                    cbInfo.setVisibility(View.INVISIBLE);
                    communityInfo.setVisibility(View.INVISIBLE);
                } else if(openOrdersCount > 0) {
                    cbPlusInfo.setVisibility(View.INVISIBLE);
                    cbInfo.setVisibility(View.INVISIBLE);
                    communityInfo.setVisibility(View.INVISIBLE);
                    ordersInfo.setVisibility(View.VISIBLE);
                } else if(cbPlusAmount > 0) {
                    cbPlusInfo.setVisibility(View.VISIBLE);
                    cbInfo.setVisibility(View.INVISIBLE);
                    communityInfo.setVisibility(View.INVISIBLE);
                    ordersInfo.setVisibility(View.INVISIBLE);
                } else {
                    cbPlusInfo.setVisibility(View.GONE);
                    cbInfo.setVisibility(View.GONE);
                    communityInfo.setVisibility(View.GONE);
                    ordersInfo.setVisibility(View.GONE);
                }
            } else {
                cbPlusInfo.setVisibility(View.GONE);
                cbInfo.setVisibility(View.GONE);
                communityInfo.setVisibility(View.GONE);
                ordersInfo.setVisibility(View.GONE);
            }
            // A listener is registered once per holder. When the logout flow posts this event, the
            // hint labels are hidden at once without waiting for a rebind.
            if (loginChangeListener == null) {
                loginChangeListener = new EventListener() {
                    @Override
                    protected void onEvent(Object object) {
                        boolean isLoggedIn = PrefsHelper.getBoolean(context, "login_status_new", false);
                        if(!isLoggedIn) {
                            cbPlusInfo.setVisibility(View.GONE);
                            cbInfo.setVisibility(View.GONE);
                            communityInfo.setVisibility(View.GONE);
                            ordersInfo.setVisibility(View.GONE);
                        }
                    }
                };
                EventBus.getInstance().register("event_login_change_my_acc", loginChangeListener);
            }
        }

        /**
         * The listener is read at click time, so calling this after bindClicks, as
         * onBindViewHolder does, still reaches the clicks.
         */
        void setClickListener(ItemActionListener listener) {
            this.listener = listener;
        }

        /**
         * The lambdas below capture isLoggedIn as it was at this bind. A login or logout only
         * changes where the four stat labels lead after the row is bound again.
         */
        public void bindClicks(){
            boolean isLoggedIn = PrefsHelper.getBoolean(context, "login_status_new", false);

            if (!alphaApplied) {
                editGenderIcon.setAlpha(1.0f);
            }

            // This handler is replaced below when the referral cashback preference is positive;
            // otherwise the card is hidden. Both handlers notify the listener and open
            // ReferAndEarnFragment in the same way.
            referNEarnCard.setOnClickListener(this::openReferAndEarn);

            if(isLoggedIn){
                noLoginHeader.setVisibility(View.GONE);
                loginHeader.setVisibility(View.VISIBLE);
                // bindUserDetails runs only on a logged-in bind, so the logout event listener is
                // registered only once the header has been shown to a logged-in user.
                bindUserDetails();
            }else{
                noLoginHeader.setVisibility(View.VISIBLE);
                loginHeader.setVisibility(View.GONE);
            }

            // onBindViewHolder installs profileClickListener on nameText right after calling
            // bindClicks, and that replaces this handler. Taps on the name therefore go through
            // the login and gender check.
            nameText.setOnClickListener(this::openProfileDetail);
            signUpButton.setOnClickListener(this::openSignUp);
            signInButton.setOnClickListener(this::openSignIn);

            // Only a positive invite_referral_cb_new value shows the card; a value of 0 or a
            // missing preference hides it.
            if(context != null
                && PrefsHelper.getInt(context, "invite_referral_cb_new",  0) > 0) {
                referNEarnCard.setVisibility(View.VISIBLE);
                referNEarnCard.setOnClickListener(this::openReferAndEarnCb);
            } else {
                referNEarnCard.setVisibility(View.GONE);
            }

            // Each of the four stat labels opens its target for a logged-in user and the login
            // screen otherwise, casting the context to Activity for MenuNavigator.
            ordersText.setOnClickListener(v -> onTrackOrder(isLoggedIn, v));
            cluesBucksText.setOnClickListener(v -> onRateYourPurchase(isLoggedIn, v));
            cluesBucksPlusText.setOnClickListener(v -> onMyGoodyBag(isLoggedIn, v));
            communityText.setOnClickListener(v -> onMyProfile(isLoggedIn, v));
        }

        private void onTrackOrder(boolean isLoggedIn, View view){
            if(isLoggedIn){
                MenuNavigator.getInstance().openOrders((Activity) context);
            }else{
                MenuNavigator.getInstance().openLogin((Activity) context);
            }
        }

        /**
         * onRateYourPurchase and onMyGoodyBag differ only in the boolean passed to openCluesBucks:
         * true for the first, false for the second.
         */
        private void onRateYourPurchase(boolean isLoggedIn, View view){
            if(isLoggedIn){
                MenuNavigator.getInstance().openCluesBucks((Activity) context, true);
            }else{
                MenuNavigator.getInstance().openLogin((Activity) context);
            }
        }

        private void onMyGoodyBag(boolean isLoggedIn, View view){
            if(isLoggedIn){
                MenuNavigator.getInstance().openCluesBucks((Activity) context, false);
            }else{
                MenuNavigator.getInstance().openLogin((Activity) context);
            }
        }

        /**
         * Unlike profileClickListener, this opens the profile screen without checking the Gender
         * preference.
         */
        private void onMyProfile(boolean isLoggedIn, View view){
            if(isLoggedIn){
                Intent intent = new Intent(context, ProfileDetailActivity.class);
                context.startActivity(intent);
            }else{
                MenuNavigator.getInstance().openLogin((Activity) context);
            }
        }

        /**
         * Notifies the listener first, then pushes ReferAndEarnFragment with back stack enabled. A
         * failure while adding the fragment, such as a context that is not a BaseActivity, is
         * logged, but the listener has already been told.
         */
        private void openReferAndEarnCb(View view) {
            if(listener != null) {
                listener.onItemClick(R.id.card_view_refer_n_earn);
            }
            try{
                if(context != null) {
                    Fragment referAndEarnFragment = new ReferAndEarnFragment();
                    ((BaseActivity)context).addFragmentOptionalBackStack(referAndEarnFragment, "refer_n_earn", true);
                }
            }catch(Exception e){
                LogUtils.logException(e);
            }
        }

        /**
         * The sign-in and sign-up buttons only forward their own view id to the listener. If no
         * listener is set, a tap does nothing.
         */
        private void openSignIn(View v) {
            if(listener != null) {
                listener.onHeaderButtonClick(R.id.btn_header_signin);
            }
        }

        private void openSignUp(View v) {
            if(listener != null) {
                listener.onHeaderButtonClick(R.id.btn_header_signup);
            }
        }

        /**
         * Opens the profile screen with no login or gender check.
         */
        private void openProfileDetail(View v) {
            Intent intent = new Intent(context, ProfileDetailActivity.class);
            context.startActivity(intent);
        }

        private void openReferAndEarn(View view) {
            if(listener != null) {
                listener.onItemClick(R.id.card_view_refer_n_earn);
            }
            try{
                if(context != null) {
                    Fragment referAndEarnFragment = new ReferAndEarnFragment();
                    ((BaseActivity)context).addFragmentOptionalBackStack(referAndEarnFragment, "refer_n_earn", true);
                }
            }catch(Exception e){
                LogUtils.logException(e);
            }
        }

        @Override
        public void onGlobalLayout() {
        }


    }

    /**
     * The header always occupies position 0, whatever the login state.
     */
    private boolean isHeaderPosition(int position){
        return position==0;
    }

    /**
     * When logged in, the 11 rows are: header, recent orders, wishlist, saved posts, cashback,
     * addresses, banks, profile, other links, legal/more list and logout. When logged out, the 3
     * rows are: header, other links and the legal/more list. The count rereads the preference each
     * time, so a login change needs a data-set notification before the list matches it.
     */
    @Override
    public int getItemCount() {
        if (isLoggedIn()) {
            return 11;
        } else {
            return 3;
        }
    }


    /**
     * Maps a position to a view type using the same login flag as getItemCount. Logged out,
     * position 1 becomes OTHER_LINKS and position 2 becomes EXPANDABLE_VIEW, so the logged-out
     * screen shows those two rows just below the header.
     */
    @Override
    public int getItemViewType(int position) {

        int type = -1;

        if(isHeaderPosition(position)){
            type = HEADER;
        }else if(position == 3 && isLoggedIn()){
            type=SAVED_POSTS;
        }else if(position == 4 && isLoggedIn()){
            type=CASH_BACK;
        }else if(position == 5 && isLoggedIn()){
            type=SAVED_ADRESS;
        }else if(position == 6 && isLoggedIn()){
            type=SAVED_BANKS;
        }else if(position == 7 && isLoggedIn()){
            type=MY_PROFILE;
        }else if(position == 8){
            type=OTHER_LINKS;
        }else if(position == 9){
            type=EXPANDABLE_VIEW;
        }else if(position == 2){
            if (isLoggedIn()) {
                type=WISHLIST;
            } else {
                type=EXPANDABLE_VIEW;
            }
        }else if(position == 1){
            if (isLoggedIn()) {
                type=RECENT_ORDERS;
            } else {
                type=OTHER_LINKS;
            }
        } else if(position == 10 && isLoggedIn()){
            type = LOGOUT_VIEW;
        } else{
            type=CHILD_ITEM;
        }
        return type;
    }

    /**
     * Each branch recomputes the view type and casts the holder to it. This relies on the login
     * flag at bind time matching the one used when the holder was created, so a login change must
     * be followed by notifyDataSetChanged before rows rebind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == HEADER) {
            HeaderHolder viewHolder = (HeaderHolder) holder;
            // bindClicks runs before setClickListener and before the name and arrow listeners
            // below, so the listeners set here win over the ones bindClicks attached.
            viewHolder.bindClicks();
            viewHolder.setClickListener(accountListener);

            // vip club status
            if (CartHelper.isLcgUser(context)) {
                viewHolder.vipClubIcon.setImageResource(R.drawable.ic_vipgold_badge);
                viewHolder.vipClubView.setVisibility(View.VISIBLE);
                viewHolder.vipClubView.setOnClickListener(vipClickListener);
                viewHolder.joinVipClubView.setVisibility(View.GONE);
            } else if (CartHelper.isLcUser(context)) {
                viewHolder.vipClubIcon.setImageResource(R.drawable.ic_vip_badge);
                viewHolder.vipClubView.setVisibility(View.VISIBLE);
                viewHolder.vipClubView.setOnClickListener(vipClickListener);
                viewHolder.joinVipClubView.setVisibility(View.GONE);
            } else {
                viewHolder.vipClubView.setVisibility(View.GONE);
            }

            // set refer and earn
            int cashback = PrefsHelper.getInt(
                    context,
                    "invite_referral_cb_new",  0);

            // Builds, for example, "Earn " plus the rupee symbol plus 100 and a space, followed by
            // the text from AppUtils.getReferralCbText, when the preference holds 100. A missing
            // preference shows 0.
            viewHolder.referNEarnCbText.setText("Earn "+context.getResources().getString(R.string.rupee_symbol)+cashback+" "+AppUtils.getReferralCbText(context));
            viewHolder.nameText.setOnClickListener(profileClickListener);
            viewHolder.arrowRight.setOnClickListener(profileClickListener);

            if (AppUtils.isAppUpdateAvailable(context)) {
                viewHolder.inAppUpdateLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.inAppUpdateLayout.setVisibility(View.GONE);
            }

            // The update button goes to the AccountActionListener passed to the constructor,
            // through onActionClick.
            viewHolder.updateButton.setOnClickListener(this::onActionClick);
        } else if(getItemViewType(position) == RECENT_ORDERS){
            RecentOrdersHolder ordersHolder = (RecentOrdersHolder) holder;
            ordersHolder.startShopping.setOnClickListener(this::openHome);
            // The login test repeats here even though this row exists only while logged in. If it
            // fails, the empty view is shown instead of the list.
            if(isLoggedIn()){
                ordersHolder.parentLayout.setVisibility(View.VISIBLE);
                // The loader shown here is hidden by loadRecentOrders on error, on a parse
                // failure, or once the order list has been read.
                accountListener.onContentEmpty();
                loadRecentOrders(ordersHolder);
            }else{
                ordersHolder.parentLayout.setVisibility(View.GONE);
                ordersHolder.emptyView.setVisibility(View.VISIBLE);
            }

        } else if(getItemViewType(position) == CASH_BACK){
            CashbackHolder cashbackHolder = (CashbackHolder) holder;
            if(isLoggedIn()){
                cashbackHolder.parentLayout.setVisibility(View.VISIBLE);
                loadCashbackSummary(cashbackHolder);
            }else{
                cashbackHolder.parentLayout.setVisibility(View.GONE);
            }

        } else if(getItemViewType(position) == WISHLIST){
            WishlistHolder wishlistHolder = (WishlistHolder) holder;
            // The wishlist row's start button uses openHomeFromOrders, which behaves the same as
            // openHome.
            wishlistHolder.startShopping.setOnClickListener(this::openHomeFromOrders);
            if(isLoggedIn()){
                wishlistHolder.parentLayout.setVisibility(View.VISIBLE);
                loadWishlist(wishlistHolder);
            }else{
                wishlistHolder.parentLayout.setVisibility(View.GONE);
            }

        } else if(getItemViewType(position) == SAVED_POSTS){
            SavedPostsHolder savedPostsHolder = (SavedPostsHolder) holder;
            savedPostsHolder.startBrowsing.setOnClickListener(this::openSavedPosts);
            if(isLoggedIn()){
                // The load starts before the block is made visible; its observers fill the list or
                // the empty view when data arrives.
                loadSavedPosts(savedPostsHolder);
                savedPostsHolder.parentLayout.setVisibility(View.VISIBLE);
            }else{
                savedPostsHolder.parentLayout.setVisibility(View.GONE);
            }

        } else if(getItemViewType(position) == SAVED_ADRESS){
            SavedAddressesHolder savedAddressesHolder = (SavedAddressesHolder) holder;
            // A new listener is created on every bind; it starts AddAddressActivity from the
            // context cast to Activity.
            savedAddressesHolder.addAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AddAddressActivity.class);
                    ((Activity) context).startActivity(intent);
                }
            });
            if(isLoggedIn()){
                savedAddressesHolder.parentLayout.setVisibility(View.VISIBLE);
                loadSavedAddresses(savedAddressesHolder);
            }else{
                savedAddressesHolder.parentLayout.setVisibility(View.GONE);
            }

        } else if(getItemViewType(position) == SAVED_BANKS){
            SavedBanksHolder savedBanksHolder = (SavedBanksHolder) holder;
            // Opens AddBankAccountFragment through the BaseActivity back stack when the context is
            // set.
            savedBanksHolder.addBank.setOnClickListener(this::openMyAccountFragment);
            if(isLoggedIn()){
                savedBanksHolder.parentLayout.setVisibility(View.VISIBLE);
                loadSavedBanks(savedBanksHolder);
            }else{
                savedBanksHolder.parentLayout.setVisibility(View.GONE);
            }

        }else if(getItemViewType(position) == MY_PROFILE){
            MyProfileHolder profileHolder = (MyProfileHolder) holder;
            if(isLoggedIn()){
                profileHolder.profileLayout.setVisibility(View.VISIBLE);
                // Only a user for whom isLcgUser is true sees the vipGold entry.
                if (CartHelper.isLcgUser(context)) {
                    profileHolder.vipGold.setVisibility(View.VISIBLE);
                } else {
                    profileHolder.vipGold.setVisibility(View.GONE);
                }
            }else{
                profileHolder.profileLayout.setVisibility(View.GONE);
            }
            profileHolder.vipClub.setOnClickListener(this::openHelpPage);
            profileHolder.vipGold.setOnClickListener(this::openHelpPageAlt);
            profileHolder.myProfile.setOnClickListener(this::openProfileIfLoggedIn);
            profileHolder.vipGold.setOnClickListener(AccountAdapter::noOp);

        }else if(getItemViewType(position) == OTHER_LINKS){
            OtherLinksHolder otherHolder = (OtherLinksHolder) holder;

            // All eight buttons share this adapter as their listener; onClick decides by view id
            // what each one does.
            otherHolder.trackOrder.setOnClickListener(this);
            otherHolder.rateYourPurchase.setOnClickListener(this);
            otherHolder.myGoodyBag.setOnClickListener(this);
            otherHolder.location.setOnClickListener(this);
            otherHolder.referNEarn.setOnClickListener(this);
            otherHolder.sellWithUs.setOnClickListener(this);
            otherHolder.helpAndSupport.setOnClickListener(this);
            otherHolder.rateTheApp.setOnClickListener(this);

        }else if(getItemViewType(position) == EXPANDABLE_VIEW){
            final ExpandableHolder expandableHolder = (ExpandableHolder) holder;

            // Passing null removes the default group arrow drawn by ExpandableListView.
            expandableHolder.listView.setGroupIndicator(null);

            // The group and child data are rebuilt on every bind. The children are stored in a map
            // keyed by group title, so the two titles must stay distinct for each group to find
            // its own list.
            List<String> parentItems = new ArrayList<>();
            List<String> children1 = new ArrayList<>();

            children1.add("Privacy Policy");
            children1.add("User Agreement");
            children1.add("About Us");
            children1.add("Contact Us");

            List<String>children2= new ArrayList<>();
            children2.add("Buyer Central");
            children2.add("Faq (Help)");
            children2.add("Share App");
            children2.add("Chat Notification");
            children2.add("Sell With Us");



            parentItems.add("Legal");
            parentItems.add("More");

            HashMap<String, List<String>> childItemList = new HashMap<>();
            childItemList.put(parentItems.get(0), children1);
            childItemList.put(parentItems.get(1), children2);

            // A fresh GroupedExpandableAdapter is created each bind, so any expanded state of the
            // previous adapter is dropped.
            final GroupedExpandableAdapter adapter = new GroupedExpandableAdapter(context, parentItems, childItemList);
            expandableHolder.listView.setAdapter(adapter);


            // Collapse the previously expanded group when another one is expanded
            expandableHolder.listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                // Remembers the open group for this bind's listener only; -1 means no group has
                // been expanded yet.
                int expandedGroup = -1;

                @Override
                public void onGroupExpand(int groupPosition) {

                    // For example, expanding Legal (group 0) and then More (group 1) collapses
                    // group 0, so at most one group stays open. Expanding the same group again
                    // skips the collapse.
                    if (groupPosition != expandedGroup) {
                        expandableHolder.listView.collapseGroup(expandedGroup);
                    }
                    expandedGroup = groupPosition;
                }
            });

            expandableHolder.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                    // Dispatch goes by the child's display text. Renaming an entry in the lists
                    // above requires the same change to its case label here, or taps on it fall to
                    // the default branch and do nothing.
                    String itemName = adapter.getChild(groupPosition, childPosition).toString();

                    switch (itemName) {
                        case "Privacy Policy":
                            MenuNavigator.getInstance().openPrivacyPolicy((Activity) context);
                            break;
                        case "User Agreement":
                            MenuNavigator.getInstance().openTermsOfUse((Activity) context);
                            break;
                        case "About Us":
                            MenuNavigator.getInstance().openAboutUs((Activity) context);
                            break;
                        case "Contact Us":
                            MenuNavigator.getInstance().openContactUs((Activity) context);
                            break;
                        case "Sell With Us":
                            MenuNavigator.getInstance().openSellWithUs((Activity) context);
                            break;
                        case "Faq (Help)":
                            MenuNavigator.getInstance().openFaq((Activity) context);
                            break;
                        case "Buyer Central":
                            MenuNavigator.getInstance().openBuyerCentral((Activity) context);
                            break;
                        case "Chat Notification":
                            MenuNavigator.getInstance().openNotifications((Activity) context);
                            break;
                        case "Share App":
                            MenuNavigator.getInstance().shareApp((Activity) context);
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the click unconsumed, so ExpandableListView still
                    // performs its default child-click handling.
                    return false;
                }
            });
        } else if (getItemViewType(position) == CHAT_SETTING ) {
            // The header holds adapter position 0, so items is read one place lower. For example,
            // position 5 reads items.get(4).
            final int adapterPosition = position - 1;
            ChatSettingHolder chatHolder = (ChatSettingHolder) holder;

            // The icon is looked up by drawable name from the item's icon field. getIdentifier
            // returns 0 when no drawable has that name.
            chatHolder.icon.setImageResource(context.getResources().getIdentifier(items.get(adapterPosition).icon, "drawable", context.getPackageName()));
            chatHolder.title.setText(items.get(adapterPosition).title);
            // Chat notifications count as enabled when the preference has never been written.
            chatHolder.chatSwitch.setChecked(PrefsHelper.getBoolean(context, "show_push_for_chat", true));
            chatHolder.chatSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onChatPushToggled(buttonView, isChecked);
            });
        } else if(getItemViewType(position) == LOGOUT_VIEW){
            LogoutHolder logoutHolder = (LogoutHolder) holder;
            if(isLoggedIn()){
                logoutHolder.logoutLayout.setVisibility(View.VISIBLE);
            }else{
                logoutHolder.logoutLayout.setVisibility(View.GONE);
            }
            // Despite its name, onWishlistClick opens the logout confirmation dialog.
            logoutHolder.logoutButton.setOnClickListener(this::onWishlistClick);
        } else {
            // Rows of this type are created but not filled with data here.
            ChildItemHolder childHolder = (ChildItemHolder) holder;
        }

    }

    private void onActionClick(View view) {
        actionListener.onAccountAction();
    }

    /**
     * openHome and openHomeFromOrders require a HomeActivity host. With any other host the cast
     * throws, the exception is logged, and nothing happens.
     */
    private void openHome(View v) {
        try {
            ((HomeActivity) context).goHome();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void onWishlistClick(View v) {
        // Show logout popup
        showLogoutDialog();
    }


    private void openHomeFromOrders(View v) {
        try {
            ((HomeActivity) context).goHome();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Opens the saved posts list without arguments, whereas the View all link set in
     * loadSavedPosts passes is_from_save_post = true.
     */
    private void openSavedPosts(View v) {
        Fragment savedPostsFragment = new PostListFragment();
        ((BaseActivity) context).addFragmentWithAnimation(savedPostsFragment, "favourite_items", true, 1);
    }

    /**
     * Does nothing while context is still null; otherwise it pushes AddBankAccountFragment with
     * back stack enabled.
     */
    private void openMyAccountFragment(View v) {
        Fragment accountFragment = new AddBankAccountFragment();
        if (context != null) {
            ((BaseActivity) context).addFragmentOptionalBackStack(accountFragment, "my_account", true);
        }
    }

    /**
     * openHelpPage and openHelpPageAlt both open the VIP club screen through MenuNavigator.
     */
    private void openHelpPage(View v){
        MenuNavigator.getInstance().openVipClub((Activity)context);
    }

    private void openHelpPageAlt(View v){
        MenuNavigator.getInstance().openVipClub((Activity)context);
    }


    /**
     * A logged-out tap on My profile does nothing; it does not fall back to the login screen.
     */
    private void openProfileIfLoggedIn(View v){
        if(isLoggedIn()){
            MenuNavigator.getInstance().openScreen((Activity) context, ProfileDetailActivity.class);
        }
    }

    private static void noOp(View v) {
    }

    /**
     * Stores the switch state directly; the next bind reads the same key to restore it.
     */
    private void onChatPushToggled(CompoundButton v, boolean checked) {
        PrefsHelper.putBoolean(context, "show_push_for_chat", checked);
    }

    /**
     * Expects a non-null community. A positive post count shows the list and hides the empty view,
     * and View all appears only above 3 posts, so 4 saved posts show it while 3 do not. Each
     * emission builds a new SavedPostsAdapter whose item clicks go to openSavedPost.
     */
    private void bindSavedPosts(SavedPostsHolder savedPostsHolder, Community community) {
        if (community.getPosts().size() > 0) {
            savedPostsHolder.emptyView.setVisibility(View.GONE);
            savedPostsHolder.postsLayout.setVisibility(View.VISIBLE);
            if (community.getPosts().size() > 3) {
                savedPostsHolder.viewAll.setVisibility(View.VISIBLE);
            } else {
                savedPostsHolder.viewAll.setVisibility(View.GONE);
            }
            SavedPostsAdapter adapter = new SavedPostsAdapter(community.getPosts(), this::openSavedPost);
            savedPostsHolder.postsList.setAdapter(adapter);
        } else {
            savedPostsHolder.emptyView.setVisibility(View.VISIBLE);
            savedPostsHolder.postsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only status -4 switches the row to the empty view; other codes leave it unchanged. code is
     * unboxed for the comparison, so a null value would throw a NullPointerException.
     */
    private static void onSavedPostsEmpty(SavedPostsHolder savedPostsHolder, Integer code) {
        if (code == -4) {
            savedPostsHolder.emptyView.setVisibility(View.VISIBLE);
            savedPostsHolder.postsLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Holds the recent orders block, its horizontal list, the View all and start shopping links,
     * and the empty view that loadRecentOrders toggles.
     */
    private static class RecentOrdersHolder extends RecyclerView.ViewHolder {
        private TextView viewAll, startShopping;
        private RecyclerView recentOrdersList;
        private LinearLayout parentLayout, recentOrdersLayout, emptyView;

        RecentOrdersHolder(View v) {
            super(v);
            recentOrdersList = (RecyclerView) v.findViewById(R.id.rv_recent_orders);
            recentOrdersLayout = (LinearLayout) v.findViewById(R.id.llRecentOrders);
            parentLayout = (LinearLayout) v.findViewById(R.id.parentRecentOrders);
            emptyView = (LinearLayout) v.findViewById(R.id.emptyRecentOrders);
            viewAll = (TextView) v.findViewById(R.id.viewAll);
            startShopping = (TextView) v.findViewById(R.id.startShopping);

        }

    }

    /**
     * Holds the four amount labels that loadCashbackSummary fills and the parent block hidden for
     * logged-out users.
     */
    private static class CashbackHolder extends RecyclerView.ViewHolder {
        private TextView cbAmount, earnedTillDate, cbPlusAmount, savedOnDeals;
        private LinearLayout parentLayout;

        CashbackHolder(View v) {
            super(v);
            cbAmount = (TextView) v.findViewById(R.id.cb_amount);
            cbPlusAmount = (TextView) v.findViewById(R.id.cb_plus_amount);
            earnedTillDate = (TextView) v.findViewById(R.id.earned_till_date);
            savedOnDeals = (TextView) v.findViewById(R.id.savedOnDealsCBPlus);
            parentLayout = (LinearLayout) v.findViewById(R.id.parent_layout);
        }

    }

    private static class WishlistHolder extends RecyclerView.ViewHolder {
        private TextView viewAll, startShopping;
        private RecyclerView wishlistView;
        private LinearLayout wishlistLayout, parentLayout, emptyView;

        WishlistHolder(View v) {
            super(v);
            wishlistView = (RecyclerView) v.findViewById(R.id.rvWishList);
            wishlistLayout = (LinearLayout) v.findViewById(R.id.llWishList);
            parentLayout = (LinearLayout) v.findViewById(R.id.wishListParent);
            emptyView = (LinearLayout) v.findViewById(R.id.emptyWishListBlock);
            viewAll = (TextView) v.findViewById(R.id.viewAll);
            startShopping = (TextView) v.findViewById(R.id.startShopping);
        }

    }

    private static class ChatSettingHolder extends  RecyclerView.ViewHolder {
        private TextView title;
        private ImageView icon;
        private Switch chatSwitch;

        ChatSettingHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.tv_title);
            icon = (ImageView) v.findViewById(R.id.iv_icon);
            chatSwitch = (Switch) v.findViewById(R.id.sw_chat_setting);
        }
    }

    /**
     * Looks up the same view ids as WishlistHolder but inside its own inflated layout, so the
     * shared ids do not clash. startBrowsing is the only id specific to it.
     */
    private static class SavedPostsHolder extends RecyclerView.ViewHolder {
        private TextView viewAll, startBrowsing;
        private RecyclerView postsList;
        private LinearLayout postsLayout, parentLayout, emptyView;

        SavedPostsHolder(View v) {
            super(v);
            postsList = (RecyclerView) v.findViewById(R.id.rvWishList);
            postsLayout = (LinearLayout) v.findViewById(R.id.llWishList);
            parentLayout = (LinearLayout) v.findViewById(R.id.wishListParent);
            emptyView = (LinearLayout) v.findViewById(R.id.emptyWishListBlock);
            viewAll = (TextView) v.findViewById(R.id.viewAll);
            startBrowsing = (TextView) v.findViewById(R.id.startBrowsing);
        }

    }

    /**
     * Package-private, as its fields are, so that AddressCallback can fill the pager, indicators
     * and empty view from outside this class.
     */
    static class SavedAddressesHolder extends RecyclerView.ViewHolder {
        private LinearLayout parentLayout;
        LinearLayout addressLayout, pagerIndicator, emptyView;
        ViewPager viewPager;
        private TextView addAddress;
        TextView viewAll;

        SavedAddressesHolder(View v) {
            super(v);
            parentLayout = (LinearLayout) v.findViewById(R.id.savedAddressParent);
            addressLayout = (LinearLayout) v.findViewById(R.id.llSavedAddress);
            viewPager = (ViewPager) v.findViewById(R.id.viewPager);
            pagerIndicator = (LinearLayout) v.findViewById(R.id.pagerIndicator);
            emptyView = (LinearLayout) v.findViewById(R.id.emptyViewSavedAddress);
            viewAll = (TextView) v.findViewById(R.id.viewAll);
            addAddress = (TextView) v.findViewById(R.id.addAddress);
        }

    }

    /**
     * Package-private for the same reason: BankCallback and updateBankIndicators fill its pager
     * and indicator strip.
     */
    static class SavedBanksHolder extends RecyclerView.ViewHolder {
        LinearLayout parentLayout;
        LinearLayout bankLayout;
        ViewPager viewPager;
        LinearLayout pagerIndicator;
        LinearLayout emptyView;
        TextView viewAll;
        private TextView addBank;

        SavedBanksHolder(View v) {
            super(v);
            parentLayout = (LinearLayout) v.findViewById(R.id.savedBankParent);
            bankLayout = (LinearLayout) v.findViewById(R.id.llSavedBank);
            viewPager = (ViewPager) v.findViewById(R.id.viewPager);
            pagerIndicator = (LinearLayout) v.findViewById(R.id.pagerIndicator);
            emptyView = (LinearLayout) v.findViewById(R.id.emptyViewSavedBanks);
            viewAll = (TextView) v.findViewById(R.id.viewAll);
            addBank = (TextView) v.findViewById(R.id.addBank);
        }

    }

    private static class MyProfileHolder extends RecyclerView.ViewHolder {
        private LinearLayout profileLayout;
        private TextView vipClub, vipGold, myProfile;

        MyProfileHolder(View v) {
            super(v);
            profileLayout = (LinearLayout) v.findViewById(R.id.ll_MyProfileParent);
            vipClub = (TextView) v.findViewById(R.id.vipClub);
            vipGold = (TextView) v.findViewById(R.id.vipGold);
            myProfile = (TextView) v.findViewById(R.id.myProfile);
        }

    }

    /**
     * The eight buttons are wired to the adapter's onClick on every bind; parentLayout is looked
     * up but not changed by the adapter.
     */
    private static class OtherLinksHolder extends RecyclerView.ViewHolder {
        private LinearLayout parentLayout;
        private TextView trackOrder, rateYourPurchase, myGoodyBag, location, referNEarn, sellWithUs, helpAndSupport, rateTheApp;

        OtherLinksHolder(View v) {
            super(v);
            parentLayout = (LinearLayout) v.findViewById(R.id.ll_OtherParent);
            trackOrder = (TextView) v.findViewById(R.id.trackOrder);
            rateYourPurchase = (TextView) v.findViewById(R.id.rateYourPurchase);
            myGoodyBag = (TextView) v.findViewById(R.id.myGoodyBag);
            location = (TextView) v.findViewById(R.id.location);
            referNEarn = (TextView) v.findViewById(R.id.referNEarn);
            sellWithUs = (TextView) v.findViewById(R.id.sellWithUs);
            helpAndSupport = (TextView) v.findViewById(R.id.helpAndSupport);
            rateTheApp = (TextView) v.findViewById(R.id.rateTheApp);
        }

    }


    private static class ExpandableHolder extends RecyclerView.ViewHolder {
        private ExpandableListView listView;

        ExpandableHolder(View v) {
            super(v);
            listView = (ExpandableListView) v.findViewById(R.id.expandableListView);
        }

    }

    /**
     * logoutLayout is shown only while logged in, and logoutButton opens the confirmation dialog.
     */
    private static class LogoutHolder extends RecyclerView.ViewHolder{
        private LinearLayout logoutLayout;
        private TextView logoutButton;

        LogoutHolder(View v){
            super(v);
            logoutLayout = (LinearLayout) v.findViewById(R.id.llLogout);
            logoutButton = (TextView) v.findViewById(R.id.logOut);
        }
    }

    /**
     * Used both for CHILD_ITEM rows and for any unknown view type in onCreateViewHolder.
     */
    private static class ChildItemHolder extends RecyclerView.ViewHolder {
        private TextView title, count;
        private ImageView icon, arrow;

        ChildItemHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.tv_title);
            icon = (ImageView) v.findViewById(R.id.iv_icon);
            count = (TextView) v.findViewById(R.id.tv_count);
            arrow = (ImageView) v.findViewById(R.id.iv_arrow);
        }

    }


    /**
     * Handles the OTHER_LINKS buttons. Ids that match no case are ignored, and every branch casts
     * the context to Activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location:
                // The tap is tracked before the dialog is shown.
                AccountTracker.trackMenuItemClick((Activity) context, true, "Menu Items:Change Location");
                LocationUpdateDialog locationUpdateDialog = new LocationUpdateDialog();
                locationUpdateDialog.showUpdateLocationDialog((Activity) context);
                break;

            // The myGoodyBag button opens the notifications screen.
            case R.id.myGoodyBag:
                MenuNavigator.getInstance().openNotifications((Activity) context);
                break;

            case R.id.referNEarn:
                MenuNavigator.getInstance().openReferAndEarn((Activity) context);
                break;

            case R.id.helpAndSupport:
                MenuNavigator.getInstance().openCustomerSupport((Activity) context);
                break;

            case R.id.sellWithUs:
                MenuNavigator.getInstance().openSellWithUs((Activity) context);
                break;

            case R.id.trackOrder:
                // trackOrder and rateYourPurchase need a logged-in user; otherwise they open the
                // login screen.
                if (isLoggedIn()) {
                    MenuNavigator.getInstance().openOrders((Activity) context);
                } else {
                    MenuNavigator.getInstance().openLogin((Activity) context);
                }
                break;

            case R.id.rateTheApp:
                rateApp();
                break;

            case R.id.rateYourPurchase:
                if (isLoggedIn()) {
                    MenuNavigator.getInstance().openScreen((Activity) context, RateYourPurchaseActivity.class);
                } else {
                    MenuNavigator.getInstance().openLogin((Activity) context);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds the logout confirmation from the dialog_logout layout and shows it. The dialog is
     * created before the button listeners are set because both lambdas capture the dialog in order
     * to cancel it.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.dialog_logout, null);
        View btnPositive = view.findViewById(R.id.btn_positive);
        View btnNegative = view.findViewById(R.id.btn_negative);
        alert.setView(view);
        AlertDialog dialog = alert.create();
        btnPositive.setOnClickListener(v -> onLogoutConfirmed(dialog, v));
        btnNegative.setOnClickListener(v -> onLogoutCancelled(dialog, v));
        dialog.show();
    }

    /**
     * First closes the dialog, then logs the user out of the push library (any exception is only
     * printed), and then runs the app's own logout.
     */
    private void onLogoutConfirmed(Dialog dialog, View view) {
        dialog.cancel();
        try {
            com.moe.pushlibrary.MoEHelper.getInstance(context).logoutUser();
        } catch (Exception e) {
            e.printStackTrace();
        }
        logout();
    }

    private static void onLogoutCancelled(Dialog dialog, View view) {
        dialog.cancel();
    }

    /**
     * The first LOGIN_CHANGE post and the tracking call run whatever the login state. The clean-up
     * steps run only when the login flag is true, so a second call after a completed logout only
     * posts and tracks.
     */
    private void logout() {
        try {
            EventBus.getInstance().post("LOGIN_CHANGE", null);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        AccountTracker.trackMenuItemClick(context, false, "Home: My Account: sign out");

        if (PrefsHelper.getBoolean(context, "login_status_new", false)) {
            AppConfig.LoginType loginType = AppConfig.LoginType.VELDANIA;
            // The stored type is trimmed before the enum lookup, so " FACEBOOK " becomes FACEBOOK.
            // A value that matches no constant makes valueOf throw IllegalArgumentException, and
            // nothing in this method catches it.
            String tmpType = PrefsHelper.getString(context, "last_login_type", AppConfig.LoginType.VELDANIA.toString()).trim();
            loginType = loginType.valueOf(tmpType);

            // Only a FACEBOOK login also ends the Facebook LoginManager session; all other types
            // rely on the preference clean-up below.
            switch (loginType) {
                case FACEBOOK:
                    LoginManager.getInstance().logOut();
                    break;
                default:
                    break;
            }

            // The selected profile id is overwritten with null, and the session id key is removed.
            PrefsHelper.putString(context, "last_selected_profile_id", null);
            PrefsHelper.remove(context, "session_id");

            //Clear preferences related to user logged in.
            AppUtils.clearUserData(context);

            //Clear cart session id
            CartApi2.clearCartSession(context);

            //Clear wishlist product ids
            AppConfig.WishlistIds.clear();

            // The toast and the analytics event come after the session, cart and wishlist data
            // have been cleared.
            Toast.makeText(context, R.string.Logout, Toast.LENGTH_SHORT).show();
            trackLogoutEvent();

            AppUtils.clearUserData(context);
            try {
                EventBus.getInstance().post("LOGIN_CHANGE", null);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            try {
                // The header's listener rereads login_status_new when this event arrives and hides
                // the hint labels only if the flag then reads false, so this post comes after the
                // clean-up steps above.
                EventBus.getInstance().post("event_login_change_my_acc", null);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            try {
                // Exceptions from the LOGOUT post are swallowed without logging.
                EventBus.getInstance().post("LOGOUT", null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends the logout as a "Registration Completes" action carrying user.logout = 1; any failure
     * is printed and does not stop the logout.
     */
    private void trackLogoutEvent() {
        try {
            Hashtable<String, Object> data = new Hashtable<>();
            data.put("user.logout", 1);
            AnalyticsTracker.trackAction(context, "Registration Completes", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the saved posts list focused on one post, passing its id and brand name along with
     * is_from_save_post = true.
     */
    private void openSavedPost(Post post) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_save_post", true);
        bundle.putString("post_id", post.getId());
        bundle.putString("brand_name", post.getBrandName());

        Fragment fragment2 = new PostListFragment();
        fragment2.setArguments(bundle);
        ((BaseActivity) context).addFragmentWithAnimation(fragment2, "favourite_items", true, 1);
    }

    /**
     * Every login check in the adapter goes through this same preference key, which defaults to
     * false, so a missing value means logged out.
     */
    private boolean isLoggedIn() {
        return PrefsHelper.getBoolean(context, "login_status_new", false);
    }

    /**
     * Inflates one layout per view type. Any type not listed, which includes CHILD_ITEM's sibling
     * id 12, falls through to the generic item_my_account layout with a ChildItemHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only the first parent's context is kept; later parents do not replace it.
        if(context==null){
            this.context=parent.getContext();
        }

        if(viewType==HEADER){
            // Each layout is inflated with attachToRoot false, because RecyclerView adds the
            // returned view to the parent itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_my_account, parent, false);
            return new AccountAdapter.HeaderHolder(view, context);
        }else if(viewType==RECENT_ORDERS){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recent_orders, parent, false);
            return new AccountAdapter.RecentOrdersHolder(view);
        }else if(viewType==CASH_BACK){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_myaccount_cb_block, parent, false);
            return new AccountAdapter.CashbackHolder(view);
        }else if(viewType==WISHLIST){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_myaccount_wishlist, parent, false);
            return new AccountAdapter.WishlistHolder(view);
        } else if(viewType == SAVED_POSTS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_myaccount_savedposts, parent, false);
            return new AccountAdapter.SavedPostsHolder(view);
        } else if(viewType == SAVED_ADRESS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_myaccount_saved_addresses, parent, false);
            return new AccountAdapter.SavedAddressesHolder(view);
        } else if(viewType==SAVED_BANKS){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_myaccount_savedbanks, parent, false);
            return new AccountAdapter.SavedBanksHolder(view);
        }else if(viewType==MY_PROFILE){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_myaccount_myprofile, parent, false);
            return new AccountAdapter.MyProfileHolder(view);
        }else if(viewType==OTHER_LINKS){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_myaccount_other, parent, false);
            return new AccountAdapter.OtherLinksHolder(view);
        }else if(viewType==EXPANDABLE_VIEW){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_expandable_view, parent, false);
            return new AccountAdapter.ExpandableHolder(view);
        } else if(viewType==LOGOUT_VIEW){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_myaccount_logout, parent, false);
            return new AccountAdapter.LogoutHolder(view);
        } else if (viewType == CHAT_SETTING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_account_chat_setting, parent, false);
            return new AccountAdapter.ChatSettingHolder(view);
        } else if (viewType == CHILD_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_account_child, parent, false);
            return new AccountAdapter.ChildItemHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_account, parent, false);
            return new AccountAdapter.ChildItemHolder(view);
        }
    }

    /**
     * Requests the cashback records and fills the four amount labels from the response. The text
     * handlers for the two balances are attached only after a successful parse.
     */
    private void loadCashbackSummary(CashbackHolder holder){

        TokenRequester<String> accountRequester = new TokenRequester<>(context, new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String result){
                try{

                    // The amounts are read from response.cb_balance_details, and the
                    // saved-on-deals figure from its nested cb_used_segregation object. Any parse
                    // exception is logged, leaving the labels and click handlers as they were.
                    JSONObject jsonResult = new JSONObject(result);
                    JSONObject responeJsonObject = JsonUtils.getJsonObject("response", jsonResult);
                    JSONObject cashbackJsonObject = JsonUtils.getJsonObject("cb_balance_details", responeJsonObject);

                    nonCbPlusTotal = JsonUtils.optString("non_cb_plus_total", cashbackJsonObject);
                    cbPlusTotal = JsonUtils.optString("cb_plus_total", cashbackJsonObject);

                    String earnedTillDate = JsonUtils.optString("total_cb_plus_earned", cashbackJsonObject);
                    String savedOnDeals = JsonUtils.optString("total_partial_cb_used", JsonUtils.getJsonObject("cb_used_segregation", cashbackJsonObject)  );

                    // An empty field shows 0. For example, a non_cb_plus_total of "150" becomes
                    // the rupee symbol followed by 150, while "" becomes the symbol followed by 0.
                    if(AppUtils2.isNotEmpty(nonCbPlusTotal)) {
                        holder.cbAmount.setText(context.getResources().getString(R.string.rupee_symbol)+nonCbPlusTotal);
                    } else {
                        holder.cbAmount.setText(context.getResources().getString(R.string.rupee_symbol)+"0");
                    }

                    if(AppUtils2.isNotEmpty(cbPlusTotal)) {
                        holder.cbPlusAmount.setText(context.getResources().getString(R.string.rupee_symbol)+cbPlusTotal);
                    } else {
                        holder.cbPlusAmount.setText(context.getResources().getString(R.string.rupee_symbol)+"0");
                    }

                    if(AppUtils2.isNotEmpty(earnedTillDate)) {
                        holder.earnedTillDate.setText(context.getResources().getString(R.string.rupee_symbol)+earnedTillDate);
                    } else {
                        holder.earnedTillDate.setText(context.getResources().getString(R.string.rupee_symbol)+"0");
                    }

                    if(AppUtils2.isNotEmpty(savedOnDeals)) {
                        holder.savedOnDeals.setText(context.getResources().getString(R.string.rupee_symbol)+savedOnDeals);
                    } else {
                        holder.savedOnDeals.setText(context.getResources().getString(R.string.rupee_symbol)+"0");
                    }

                    // The plus balance opens the bucks screen with false and the regular balance
                    // with true, through openCashbucks.
                    holder.cbPlusAmount.setOnClickListener(this::openCluesBucksPlus);
                    holder.cbAmount.setOnClickListener(this::openCluesBucks);

                } catch (Exception e){
                    LogUtils.logDebug(e.toString());
                }
            }

            // A request error shows a server-error toast and keeps the labels as they were.
            @Override
            public void onError(VolleyError error) {
                Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }

            // The raw body is passed through unchanged; all parsing happens in onSuccess.
            @Override
            public String parseResponse(String rawResponse) {
                return rawResponse;
            }

            private void openCluesBucks(View v) {
                openCashbucks(context, true);
            }

            private void openCluesBucksPlus(View v) {
                openCashbucks(context, false);
            }
        });

        accountRequester.setUseTokenParams(true);
        String user_id = PrefsHelper.getString(context, "user_id", "");
        // The query values are appended exactly as stored: user id, 20 records per page, the ttl
        // and token preferences, and group_id=3.
        String url = ServiceUrls.userCbRecordsUrl + "&user_id=" +user_id + "&per_page_record=20" + "&ttl=" + PrefsHelper.getString(context, "ttl", "") + "&token=" + PrefsHelper.getString(context, "token", "") + "&group_id=3";
        accountRequester.fetch(url);
    }

    /**
     * Does nothing while context is null. The two flags are always opposite: true sets
     * from_cluesbucks and clears from_cluesbucks_plus, and false does the reverse. A logged-out
     * user is sent to the login screen instead.
     */
    public void openCashbucks(Context context, boolean isOpenCb) {
        if(context != null){

            if(isLoggedIn()) {
                Fragment cluesBucksFragment = new CluesBucksFragment2();
                Bundle cbd = new Bundle();
                cbd.putBoolean("from_cluesbucks_plus", !isOpenCb);
                cbd.putBoolean("from_cluesbucks", isOpenCb);
                cluesBucksFragment.setArguments(cbd);
                ((BaseActivity)context).addFragmentOptionalBackStack(cluesBucksFragment, "default", true);
            } else {
                MenuNavigator.getInstance().openLogin((Activity) context);
            }
        }
    }

    /**
     * Implemented by the host that builds this adapter; it is called when the in-app update button
     * is tapped.
     */
    public interface AccountActionListener {
        void onAccountAction();
    }

    private void rateApp() {
        AccountTracker.trackMenuItemClick(context, true, "Menu Items:Rate the App");
        RateAppDialog dialog = new RateAppDialog();
        dialog.show((Activity) context);
        // notifyDataSetChanged rebinds every row, which starts the logged-in rows' network loads
        // again.
        notifyDataSetChanged();
    }

    /**
     * The dot whose index equals the pager's current item modulo the list size is the selected
     * one. For example, with 3 addresses and current item 4, 4 % 3 = 1 selects dot 1.
     */
    private boolean isSelectedAddressPage(int pos, SavedAddressesHolder holder, List<Address> addresses) {
        return (pos == (holder.viewPager.getCurrentItem() % addresses.size()));
    }

    private boolean isSelectedBankPage(int pos, SavedBanksHolder holder, List<BankAccountBean> bankAccounts) {
        return (pos == (holder.viewPager.getCurrentItem() % bankAccounts.size()));
    }

    /**
     * Recolours one indicator dot per account and expects buildBankIndicators to have created the
     * same number of children. Does nothing for a null list.
     */
    final void updateBankIndicators(SavedBanksHolder holder, List<BankAccountBean> bankAccounts) {
        if (bankAccounts != null) {
            ImageView selected;
            for (int i = 0; i < bankAccounts.size(); i++) {
                selected = (ImageView) holder.pagerIndicator.getChildAt(i).findViewById(R.id.view_pager_indicator_unselected);
                if (isSelectedBankPage(i, holder, bankAccounts)) {
                    selected.setImageResource(R.drawable.background_indicator);
                } else {
                    selected.setImageResource(R.drawable.background_indicator_unselected);
                }
            }
        }
    }

    /**
     * Address dots are capped at 10 by buildAddressIndicators, so with 12 addresses getChildAt
     * returns null for indices 10 and 11, and those are skipped.
     */
    final void updateAddressIndicators(SavedAddressesHolder holder, List<Address> addresses) {
        if (addresses != null) {
            ImageView selected;
            for (int i = 0; i < addresses.size(); i++) {
                View indicatorView = holder.pagerIndicator.getChildAt(i);
                if (indicatorView == null) {
                    continue;
                }

                selected = (ImageView) indicatorView.findViewById(R.id.view_pager_indicator_unselected);
                if (isSelectedAddressPage(i, holder, addresses)) {
                    selected.setImageResource(R.drawable.background_indicator);
                } else {
                    selected.setImageResource(R.drawable.background_indicator_unselected);
                }
            }
        }
    }

    /**
     * Clears the strip and adds one dot per account, colouring the current page's dot. Any
     * exception, such as a failed inflate, is logged and leaves the strip partly built.
     */
    final void buildBankIndicators(SavedBanksHolder holder, List<BankAccountBean> bankAccounts) {
        try {
            holder.pagerIndicator.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View child;
            ImageView selected;
            if (bankAccounts != null) {
                for (int i = 0; i < bankAccounts.size(); i++) {
                    if (inflater != null) {
                        child = inflater.inflate(R.layout.selected_view_pager_indicator, holder.pagerIndicator, false);
                        selected = (ImageView) child.findViewById(R.id.view_pager_indicator_unselected);
                        if (isSelectedBankPage(i, holder, bankAccounts)) {
                            selected.setImageResource(R.drawable.background_indicator);
                        } else {
                            selected.setImageResource(R.drawable.background_indicator_unselected);
                        }
                        holder.pagerIndicator.addView(child);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Works like buildBankIndicators, except the dot count is capped.
     */
    final void buildAddressIndicators(SavedAddressesHolder holder, List<Address> addresses) {
        try {
            holder.pagerIndicator.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View child;
            ImageView selected;
            if (addresses != null) {
                int size = addresses.size();
                // At most 10 indicator dots are shown
                if (size > 10) {
                    size = 10;
                }
                for (int i = 0; i < size; i++) {
                    if (inflater != null) {
                        child = inflater.inflate(R.layout.selected_view_pager_indicator, holder.pagerIndicator, false);
                        selected = (ImageView) child.findViewById(R.id.view_pager_indicator_unselected);
                        if (isSelectedAddressPage(i, holder, addresses)) {
                            selected.setImageResource(R.drawable.background_indicator);
                        } else {
                            selected.setImageResource(R.drawable.background_indicator_unselected);
                        }
                        holder.pagerIndicator.addView(child);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Fetches the newest orders and fills the horizontal list or the empty view. Every outcome
     * hides the loader through accountListener.onContentReady.
     */
    private void loadRecentOrders(RecentOrdersHolder holder){


        TokenRequester<String> accountRequester = new TokenRequester<>(context, new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String result){
                try{
                    JSONObject myJson = new JSONObject(result);
                    // Saves the count to preferences for the header to read, and stores 0 when the
                    // key is absent. For example, "2" stores 2; a non-numeric value throws here
                    // and goes to the catch below, which only hides the loader.
                    if (myJson.has("open_status")) {
                        openOrdersCount = Integer.parseInt(JsonUtils.optString("open_status", myJson));
                        PrefsHelper.putInt(context, "open_orders_count", openOrdersCount);
                    } else {
                        PrefsHelper.putInt(context, "open_orders_count", 0);
                    }

                    // The body is parsed again from the raw string by OrderParser2 to get the
                    // items.
                    List<OrderItemBean> orderItemBeans = new OrderParser2().parseOrderItems(new JSONObject(result));
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

                    // Both branches hide the loader. An empty result shows the empty view.
                    if (AppUtils2.isNotEmpty(orderItemBeans)) {
                        accountListener.onContentReady();
                        holder.recentOrdersLayout.setVisibility(View.VISIBLE);
                        holder.emptyView.setVisibility(View.GONE);
                        // View all appears only above 3 orders; 4 orders show it while 3 do not.
                        if (orderItemBeans.size() > 3) {
                            holder.viewAll.setVisibility(View.VISIBLE);
                        } else {
                            holder.viewAll.setVisibility(View.GONE);
                        }
                        RecentOrdersAdapter recentOrdersAdapter = new RecentOrdersAdapter(orderItemBeans, context);
                        holder.recentOrdersList.setLayoutManager(layoutManager);
                        holder.recentOrdersList.setAdapter(recentOrdersAdapter);
                    } else {
                        accountListener.onContentReady();
                        holder.recentOrdersLayout.setVisibility(View.GONE);
                        holder.emptyView.setVisibility(View.VISIBLE);
                    }



                } catch (Exception e){
                    LogUtils.logDebug(e.toString());
                    accountListener.onContentReady();
                }

                // The View all handler is attached after the try block, so it is set even when
                // parsing failed.
                holder.viewAll.setOnClickListener(this::openOrders);

            }

            private void openOrders(View v) {
                if (isLoggedIn()) {
                    MenuNavigator.getInstance().openOrders((Activity) context);
                } else {
                    MenuNavigator.getInstance().openLogin((Activity) context);
                }
            }

            // A request error only hides the loader; the list and the empty view keep their
            // current state.
            @Override
            public void onError(VolleyError error) {
                accountListener.onContentReady();
            }

            @Override
            public String parseResponse(String rawData) {
                return rawData;
            }
        });

        accountRequester.setUseTokenParams(true);
        // 0: GET
        accountRequester.setMethod(Request.Method.GET);
        String user_id = PrefsHelper.getString(context, "user_id", "");
        // Asks for page 1 with up to 10 orders, sorted by order id descending, with open_status=N.
        String url = ServiceUrls.ordersUrl + "&user_id=" +user_id + "&page="+1+"&limit="+10+"&sort_by=order_id&sort_order=desc&open_status=N";
        accountRequester.fetch(url);
    }

    /**
     * Posts the user id, cart_service_id 1 and platform A, both in the body and, for the user id
     * and platform, in the URL. AddressCallback parses the result and fills the holder.
     */
    private void loadSavedAddresses(SavedAddressesHolder holder){
        AddressCallback savedAddressListener = new AddressCallback(this, holder);

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            jsonObject.put("cart_service_id", 1);
            jsonObject.put("platform", "A");

        } catch (Exception e){
            // A failure while building the body is logged, and the request is still sent with
            // whatever fields were added.
            LogUtils.logException(e);
        }
        String user_id = PrefsHelper.getString(context, "user_id", "");

        String url = ServiceUrls.profileUrl + "&user_id=" + user_id + "&platform=A";

        TokenRequester<List<Address>> accountTokenRequester = new TokenRequester<>(context, savedAddressListener);
        // 1: POST
        accountTokenRequester.setMethod(Request.Method.POST);
        accountTokenRequester.setRequestBody(jsonObject.toString());
        accountTokenRequester.setUseTokenParams(true);

        accountTokenRequester.fetch(url);
    }

    /**
     * Posts the key, the platform and the user id to the bank details URL; BankCallback parses the
     * result and fills the holder.
     */
    private void loadSavedBanks(SavedBanksHolder holder){
        BankCallback savedBanksListener = new BankCallback(this, holder);

        String user_id = PrefsHelper.getString(context, "user_id", "");

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("key", "YOUR_API_KEY");
            jsonObject.put("platform", "A");
            jsonObject.put("user_id", user_id);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        TokenRequester<List<BankAccountBean>> accountTokenRequester = new TokenRequester<>(context, savedBanksListener);
        // 1: POST
        accountTokenRequester.setMethod(Request.Method.POST);
        accountTokenRequester.setRequestBody(jsonObject.toString());
        accountTokenRequester.setUseTokenParams(true);
        accountTokenRequester.fetch(ServiceUrls.bankDetailsUrl);
    }

    /**
     * Loads the user's saved posts through the activity's PostViewModel and binds them into the
     * horizontal list as they arrive.
     */
    private void loadSavedPosts(SavedPostsHolder holder){
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        holder.postsList.setLayoutManager(layoutManager);
        // ViewModelProvider returns the same PostViewModel for the same owner, so this row shares
        // its state with anything else in the host activity that uses PostViewModel. The host must
        // be a ViewModelStoreOwner and a LifecycleOwner, or the casts throw.
        final PostViewModel postViewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(PostViewModel.class);
        String user_id = PrefsHelper.getString(context, "user_id", "");

        postViewModel.fetchPosts(new AllPostRequest(1, null, null, user_id, true, null, false));
        // The observers are tied to the activity's lifecycle, not to this holder, and LiveData
        // delivers its latest value to a newly added observer.
        postViewModel.getPosts().observe((LifecycleOwner) context, community -> bindSavedPosts(holder, community));
        holder.viewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment savedPostsFragment = new PostListFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_from_save_post", true);
                savedPostsFragment.setArguments(bundle);
                ((BaseActivity) context).addFragmentWithAnimation(savedPostsFragment, WishlistFragment.class.getName(), true, 1);
            }
        });

        // Page status updates may switch the row to the empty view; see onSavedPostsEmpty.
        postViewModel.getPageStatus().observe((LifecycleOwner) context, code -> onSavedPostsEmpty(holder, code));
    }

    /**
     * Posts the wishlist request and fills the horizontal list or the empty view from the parsed
     * Wishlist.
     */
    private void loadWishlist(WishlistHolder holder) {

        // Without a network connection, a toast is shown and the row keeps its current views,
        // since no request is made.
        if (!AppUtils2.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }

        TokenRequester.Listener<Wishlist> myAccountResponseListener = new TokenRequester.Listener<Wishlist>() {
            @Override
            public void onSuccess(Wishlist wishlist) {
                try {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

                    // View all appears only above 3 items. Any exception while filling the list is
                    // logged, and the View all handler is still attached afterwards.
                    if (AppUtils2.isNotEmpty(wishlist)) {
                        if (wishlist.items.size() > 3) {
                            holder.viewAll.setVisibility(View.VISIBLE);
                        } else {
                            holder.viewAll.setVisibility(View.GONE);
                        }
                        holder.wishlistLayout.setVisibility(View.VISIBLE);
                        holder.emptyView.setVisibility(View.GONE);
                        WishlistAdapter wishlistAdapter = new WishlistAdapter(wishlist.items, context);

                        holder.wishlistView.setLayoutManager(layoutManager);
                        holder.wishlistView.setAdapter(wishlistAdapter);
                    } else {
                        holder.wishlistLayout.setVisibility(View.GONE);
                        holder.emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    LogUtils.logDebug(e.toString());
                }

                holder.viewAll.setOnClickListener(this::openWishlistScreen);

            }

            private void openWishlistScreen(View v) {
                Bundle args = new Bundle();
                args.putBoolean("from_tab", true);
                Fragment fragment = new WishlistFragment2();
                fragment.setArguments(args);
                ((BaseActivity) context).addFragmentWithAnimation(fragment, "favourite_items", true, 1);
            }


            @Override
            public void onError(VolleyError error) {
                Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }

            // Shows the server's message field as a toast; a missing field is printed and ignored.
            private void showApiMessage(JSONObject objResult) {
                try {
                    String message = objResult.getString("message");


                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Returns a Wishlist only for status 200 with a response object; every other path
            // returns null. A missing status key throws in getInt and goes to the outer catch,
            // which also returns null.
            @Override
            public Wishlist parseResponse(String rawResponse) {

                try {
                    Wishlist wishList = null;
                    final JSONObject objResult = new JSONObject(rawResponse);
                    if(objResult.getInt("status")== 200){

                        try {
                            if (objResult.has("response") && objResult.get("response") instanceof JSONObject) {
                                JSONObject jsonObject = objResult.getJSONObject("response");
                                wishList = WishlistParser.parseWishlist(jsonObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // When the response cannot be parsed, the shared wishlist id set is
                            // emptied as well.
                            AppConfig.WishlistIds.clear();
                        }

                    }else{
                        try{
                            if (objResult.has("message")) {
                                ((HomeActivity) context).runOnUiThread(()->showApiMessage(objResult));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            wishList = null;
                        }
                    }
                    return wishList;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        try {
            // The user id and session id are added only when non-empty, so a guest request carries
            // just the session id.
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                jsonObject.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            if (AppUtils2.isNotEmpty(AppUtils2.getSessionId(context))) {
                jsonObject.put("session_id", AppUtils2.getSessionId(context));
            }
            jsonObject.put("cart_service_id", 2);
            jsonObject.put("platform", "A");
            // Asks for items starting at 0 with an offset value of 10.
            jsonObject.put("start_limit", 0);
            jsonObject.put("offset", 10);

            try {
                JSONObject cartObj = new JSONObject();
                // Without a stored visitor id, omniture_mcid is left out and meta_data.cart_data
                // is an empty object.
                String omnitureVisiterId = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
                if(AppUtils2.isNotEmpty(omnitureVisiterId)){
                    jsonObject.put("omniture_mcid", omnitureVisiterId);
                    cartObj.put("visitor_id", omnitureVisiterId);
                }
                JSONObject metaData = new JSONObject();
                metaData.put("cart_data", cartObj);
                jsonObject.put("meta_data", metaData);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent as a JSON POST with an explicit Content-Type header; unlike the other loaders, this
        // one does not call setUseTokenParams.
        TokenRequester<Wishlist> accountRequester = new TokenRequester<>(context, myAccountResponseListener);
        // 1: POST
        accountRequester.setMethod(Request.Method.POST);
        Map<String, String> customHeaders = new HashMap<>();
        customHeaders.put("Content-Type", "application/json; charset=UTF-8");
        accountRequester.setCustomHeaders(customHeaders);
        accountRequester.setRequestBody(jsonObject.toString());
        accountRequester.fetch(ServiceUrls.wishlistUrl);
    }
}
