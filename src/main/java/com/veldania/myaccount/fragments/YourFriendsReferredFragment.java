/*
 * Shows the logged-in user's referred friends with their CB+ balance and used totals, or an
 * empty-state view when there is nothing to show. showDefaultUI checks login through the
 * presenter. When logged in, it sets the title and calls getReferredFriendList, which shows the
 * progress bar and asks the presenter for data. That data comes back through showFriendsListData,
 * which fills the totals and the list and switches to the list view. A missing context or any
 * exception there falls back to the empty view. Clicks on the four wired views are forwarded to
 * the presenter.
 */
package com.veldania.myaccount.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.adapter.ReferFriendListAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.ReferralFriendsBean;
import com.veldania.contracters.YourFriendReferredContracter;
import com.veldania.presenters.YourFriendReferredPresenter;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.LogUtils;

import java.util.Hashtable;

public class YourFriendsReferredFragment extends Fragment implements View.OnClickListener, YourFriendReferredContracter.Views {

    private Context context;
    private TextView tvBalanceCbValue, tvUsedCbValue, tvTitle;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    /**
     * The two containers are toggled together by showEmptyFriendView, so one is visible and the
     * other gone.
     */
    private View viewFlEmptyList, viewFlFriendsList;
    private YourFriendReferredPresenter presenter;

    /**
     * attach context in this fragment
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * oncreate  view fragment after give fragment layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_your_friends_referred, container, false);
    }

    /**
     * view create method
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new YourFriendReferredPresenter(this);
        // initViews is reached through the presenter, which receives the inflated view here.
        presenter.initViews(view);
    }


    /**
     * click handler listener configurate in this method
     */
    @Override
    public void onClick(View view) {
        presenter.onClick(view);
    }

    /**
     * initialize the widget of this fragment
     */
    @Override
    public void initViews(View view) {
        tvBalanceCbValue = view.findViewById(R.id.tv_balance_cb_value);
        tvUsedCbValue = view.findViewById(R.id.tv_used_cb_value);

        recyclerView = view.findViewById(R.id.recyclerview);
        viewFlEmptyList = view.findViewById(R.id.fl_empty_list);
        viewFlFriendsList = view.findViewById(R.id.fl_friend_list);

        // All four views share this fragment as their listener; the presenter tells them apart.
        view.findViewById(R.id.btn_refernow).setOnClickListener(this);
        view.findViewById(R.id.rl_main).setOnClickListener(this);
        view.findViewById(R.id.btn_refer_more).setOnClickListener(this);
        view.findViewById(R.id.btn_shop_now).setOnClickListener(this);
        tvTitle = view.findViewById(R.id.tv_title);

        progressBar = view.findViewById(R.id.progressbar);

        // Missing arguments count as not opened from a tab.
        boolean isFromTab = getArguments() != null ? getArguments().getBoolean("from_tab") : false;

        //remove margins of the refer button when not opened from a tab
        if (!isFromTab) {
            // The cast assumes btn_refernow is a TextView whose parent is a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                    ((TextView) view.findViewById(R.id.btn_refernow)).getLayoutParams();
            params.setMargins(0, 0, 0, 0);
        }
    }

    /**
     * This method call from refer and earn fragment if user are logout this method call the function
     */
    @Override
    public void showDefaultUI() {
        // showDefaultUI can run from the parent before onViewCreated, so the presenter is created
        // here if needed and checkLoginStatus does not hit a null presenter; the views may still
        // be unbound, which is why tvTitle is checked.
        if (presenter == null)
            presenter = new YourFriendReferredPresenter(this);
        //this condition check user isLogin or not
        if (checkLoginStatus()) {
            CharSequence text = "Total CluesBucks+ Earned";

            Spannable spanText = new SpannableString(text);
            spanText.setSpan(new SuperscriptSpan(), 17, 18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (tvTitle != null)
                tvTitle.setText(spanText);

            getReferredFriendList();
        } else {
            showEmptyFriendView(true);
        }

    }

    /**
     * get referredfriendlist service call
     */
    @Override
    public void getReferredFriendList() {
        // The progress bar is shown before the request; dismissProgressDialog hides it again.
        setProgressDialog();

        presenter.getReferredFriendList();
    }


    /**
     * showprogress bar
     */
    @Override
    public void setProgressDialog() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * dismiss progressbar
     */
    @Override
    public void dismissProgressDialog() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * show/hide friendlist view if isEmpty is true friendlist is empty otherwise show childfriend list
     *
     * @param isEmpty
     */
    @Override
    public void showEmptyFriendView(boolean isEmpty) {
        // The views are null until initViews runs; any exception from that is logged instead of
        // thrown.
        try {
            if (isEmpty) {
                viewFlFriendsList.setVisibility(View.GONE);
                viewFlEmptyList.setVisibility(View.VISIBLE);
            } else {
                viewFlFriendsList.setVisibility(View.VISIBLE);
                viewFlEmptyList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * show data in recyclerview
     */
    @Override
    public void showFriendsListData(ReferralFriendsBean referralFriendData) {
        // A null context after detach skips the binding and shows the empty view.
        if (context != null) {
            try {
                // Builds, for example, the rupee symbol followed by "120 CB+" and passes it
                // through Html.fromHtml before display.
                tvBalanceCbValue.setText(Html.fromHtml(context.getString(R.string.rupee_symbol) + referralFriendData.totalCbBalance + " CB+"));
                tvUsedCbValue.setText(Html.fromHtml(context.getString(R.string.rupee_symbol) + referralFriendData.totalCbUsed + " CB+"));
                // The layout manager is set again on every result, before the new adapter replaces
                // the old one.
                CommonUtils.setRecyclerViewLayoutManager(context, recyclerView, 2);
                ReferFriendListAdapter referFriendListAdapter = new ReferFriendListAdapter(referralFriendData.friendsDetailList);
                recyclerView.hasFixedSize();
                recyclerView.setAdapter(referFriendListAdapter);
                showEmptyFriendView(false);
            } catch (Exception e) {
                LogUtils.logException(e);
                // Any failure, such as a null bean field, leaves the user on the empty view.
                showEmptyFriendView(true);
            }
        } else {
            showEmptyFriendView(true);
        }
    }

    /**
     * omniture track rfs
     */
    @Override
    public void trackScreen() {
        try {
            Hashtable<String, Object> contextData = new Hashtable<String, Object>();
            contextData.put("cat.metaLevProp", "RFS:Screen");
            contextData.put("cat.subLevProp", "RFS:Screen");
            contextData.put("cat.leafLevProp", "RFS:Screen");
            OmnitureTrackingHelper.trackState(context, "RFS:Screen", contextData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean checkLoginStatus() {
        // This needs a non-null presenter; only showDefaultUI creates one when it is missing.
        return presenter.checkLoginStatus();
    }

    @Override
    public Context getContextValue() {
        return context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
