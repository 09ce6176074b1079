/*
 * Builds a two-page pager of balance cards: page 0 shows the pending balance with its redemption
 * text, page 1 the main balance with its balance text. instantiateItem inflates the same card
 * layout for both pages and fills it from the CluesBucksBalanceDetails given at construction,
 * while destroyItem and isViewFromObject treat the inflated view itself as the page key. Tapping a
 * card reports the page to the listener and then opens the balance screen or, when the stored
 * login flag is off, the login screen. setListener has to be called before any card is tapped,
 * since onCardClick calls the listener directly.
 */
package com.veldania.adapter.myaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.activities.login.LoginActivity;
import com.veldania.activities.myaccount.CluesBuckActivity;
import com.veldania.activities.myaccount.WebViewActivity;
import com.veldania.adapter.NullPagerAdapter;
import com.veldania.bean.CluesBucksBalanceDetails;
import com.veldania.fragments.CluesBucksFragment;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.PrefsHelper;

public class CluesBucksPagerAdapter extends NullPagerAdapter {
    private Context context;
    private CluesBucksBalanceDetails balance;
    private CluesBucksFragment.CbTypeListener listener;

    public CluesBucksPagerAdapter(Context context, CluesBucksBalanceDetails balance) {
        super(context);
        this.context = context;
        this.balance = balance;
    }

    @Override
    public int getCount() {
        // Always two pages; instantiateItem treats position 0 as the pending card and any other
        // position as the main balance card.
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_cb_plus, container, false);

        TextView tile = (TextView) view.findViewById(R.id.tv_tile);
        TextView cbPlus = (TextView) view.findViewById(R.id.tv_cb_plus);
        ImageView icon = (ImageView) view.findViewById(R.id.iv_cb_plus);
        TextView hint = (TextView) view.findViewById(R.id.tv_hint);

        if (position == 0) {
            tile.setText(context.getString(R.string.your_cluesbucks_plus_balance));
            // The string resource serves as a format pattern with the formatted amount as its one
            // argument.
            cbPlus.setText(String.format(context.getString(R.string.rupee_with_text), AppUtils2.formatThousands(balance.pendingBalance)));
            icon.setImageResource(R.drawable.ic_cb_plus_coin_36dp);
            // Hint text may hold HTML markup and goes through Html.fromHtml; text that isNotEmpty
            // rejects gives an empty hint.
            String text = balance.getRedemptionText();
            if (AppUtils2.isNotEmpty(text))
                hint.setText(Html.fromHtml(text));
            else hint.setText("");
            // Each page's terms link opens its own terms page in the web view.
            view.findViewById(R.id.tv_tc).setOnClickListener(this::openPlusTerms);
        } else {
            tile.setText(context.getString(R.string.your_cluesbucks_balance));
            cbPlus.setText(String.format(context.getString(R.string.rupee_with_text), AppUtils2.formatThousands(balance.balance)));
            icon.setImageResource(R.drawable.ic_cb_coin_36dp);
            String text = balance.getBalanceText();
            if (AppUtils2.isNotEmpty(text))
                hint.setText(Html.fromHtml(text));
            else hint.setText("");
            view.findViewById(R.id.tv_tc).setOnClickListener(this::openTerms);
        }
        // position is final, so the lambda keeps the page index it was built for.
        view.setOnClickListener(v -> onCardClick(position, v));
        // The pager needs instantiateItem to add the page itself; the returned view is the key
        // that destroyItem later removes.
        container.addView(view);
        return view;
    }

    /**
     * Reports the page first, then navigates. With the login flag set, page 1 asks the balance
     * screen for the main balance and page 0 for the pending one through the show_cb and
     * show_cb_plus extras; without it, login is started for result with request code 100, which
     * needs the context to be an Activity.
     */
    private void onCardClick(int pos, View v) {
        listener.onTypeSelected(pos);
        if (PrefsHelper.getBoolean(context, "login_status_new", false)) {
            Intent i = new Intent(new Intent(context, CluesBuckActivity.class));
            if (pos == 1) {
                i.putExtra("show_cb", true);
                i.putExtra("show_cb_plus", false);
            } else {
                i.putExtra("show_cb", false);
                i.putExtra("show_cb_plus", true);
            }
            context.startActivity(i);
        } else {
            Intent i = new Intent(new Intent(context, LoginActivity.class));
            i.putExtra("is_from_cart", true);
            ((Activity) context).startActivityForResult(i, 100);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches its key because instantiateItem returns the inflated view itself.
        return view.equals(object);
    }

    /**
     * Both terms openers pass the same flags and title to WebViewActivity and differ only in the
     * page address given as "value".
     */
    private void openPlusTerms(View view) {
        Intent i = new Intent(context, WebViewActivity.class);
        i.putExtra("to_open_url", true);
        i.putExtra("page_name", "Term & Condition");
        i.putExtra("value", "https://cdn.store.example/images/banners/tnc_bucks.html");
        context.startActivity(i);
    }

    private void openTerms(View view) {
        Intent i = new Intent(context, WebViewActivity.class);
        i.putExtra("to_open_url", true);
        i.putExtra("page_name", "Term & Condition");
        i.putExtra("value", "https://cdn.store.example/images/banners/Work/tnc_bucks1.html");
        context.startActivity(i);
    }

    /**
     * Must be set before a card is tapped.
     */
    public void setListener(CluesBucksFragment.CbTypeListener listener) {
        this.listener = listener;
    }
}
