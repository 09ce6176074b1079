/*
 * Shows the user's referral earnings (balance and used CluesBucks+ amounts) and a list of referred
 * friends, or an empty view instead. The presenter is created in onViewCreated and given the root
 * view; view lookups and click wiring happen in onViewClick. Every click goes to
 * presenter.handleClick. hideProgress sets the title and finishes loading when the presenter
 * reports a login, and shows the empty state otherwise. setLoading(true) shows the empty view,
 * setLoading(false) shows the list.
 */
package com.veldania.fragments.myaccount;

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
import com.veldania.adapter.ReferFriendAdapter;
import com.veldania.bean.PagedList;
import com.veldania.contracters.ProductView;
import com.veldania.presenters.ReferNEarnClickPresenter;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;

public class ReferredFriendsFragment extends Fragment implements View.OnClickListener, ProductView {

    private View emptyView;
    /**
     * Kept from onAttach; showItem shows only the empty state while it is null.
     */
    private Context context;
    private RecyclerView friendsList;
    private TextView titleText;
    private TextView balanceText;
    private TextView usedText;
    private View friendListView;
    private ProgressBar progressBar;
    private ReferNEarnClickPresenter presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_your_friends_referred,
                container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        presenter = new ReferNEarnClickPresenter(this);
        presenter.onClick(view);

    }

    public Context getHostContext() {
        return context;
    }

    @Override
    public void onViewClick(View view) {
        balanceText = (TextView) view.findViewById(R.id.tv_balance_cb_value);
        usedText = (TextView) view.findViewById(R.id.tv_used_cb_value);
        friendsList = (RecyclerView) view.findViewById(R.id.recyclerview);
        emptyView = view.findViewById(R.id.fl_empty_list);
        friendListView = view.findViewById(R.id.fl_friend_list);
        // This fragment is the click listener for all four views, and each click is passed on to
        // the presenter.
        view.findViewById(R.id.btn_refernow).setOnClickListener(this);
        view.findViewById(R.id.rl_main).setOnClickListener(this);
        view.findViewById(R.id.btn_refer_more).setOnClickListener(this);
        view.findViewById(R.id.btn_shop_now).setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        Bundle bundle = getArguments();
        // The share button's margins are cleared unless from_tab is true, including when there are
        // no arguments at all.
        boolean remove_margin = true;
        if(bundle != null)
            remove_margin = !bundle.getBoolean("from_tab");
        if(remove_margin)
        {
            TextView share = view.findViewById(R.id.btn_refernow);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) share.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
        }
    }

    @Override
    public void showProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showItem(PagedList referredProducts) {

        if (context != null) {
            try {
                // total fills the balance text and page fills the used text, each as the rupee
                // symbol, the formatted number and " CB+".
                balanceText.setText(Html.fromHtml(context.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(referredProducts.total) + " CB+"));
                usedText.setText(Html.fromHtml(context.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(referredProducts.page) + " CB+"));
                AppUtils.setRecyclerLayoutManager(context, friendsList, 2);
                ReferFriendAdapter adapter = new ReferFriendAdapter(referredProducts.items);
                friendsList.hasFixedSize();
                friendsList.setAdapter(adapter);
                setLoading(false);
            } catch (Exception e) {
                // A failure while filling the views falls back to the empty state.
                LogUtils.logException(e);
                setLoading(true);
            }
        } else
            setLoading(true);
    }


    @Override
    public void onClick(View v) {
        presenter.handleClick(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    public void hideProgress() {
        // The presenter is created again if onDestroyView cleared it, because hasData calls it.
        if (presenter == null)
            presenter = new ReferNEarnClickPresenter(this);
        if (hasData()) {
            Spannable span = new SpannableString("Total CluesBucks+ Earned");
            // Marks the one character from index 17 up to 18 (end excluded) as superscript.
            span.setSpan(new SuperscriptSpan(), 17, 18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            titleText.setText(span);
            finishLoading();
        } else setLoading(true);
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Errors here, for example views that onViewClick has not yet looked up, are logged
        // instead of thrown.
        try {
            if (isLoading) {
                friendListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                friendListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public boolean hasData() {
        // Requires a non-null presenter; hideProgress makes sure of that before calling.
        return presenter.isLoggedIn();
    }

    public void finishLoading() {
        // Shows the progress bar, then unregisters the presenter.
        showProgress2();
        presenter.unregister();
    }

    public void showProgress2() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

}
