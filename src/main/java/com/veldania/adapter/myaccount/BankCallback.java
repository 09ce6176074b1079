/*
 * Handles the saved-banks response for one SavedBanksHolder. parseResponse extracts bank_details
 * into BankAccountBean objects. onSuccess fills the pager and, for two or more accounts, builds
 * the dots through the adapter and installs a BankPageListener to keep them in step while
 * scrolling.
 */
package com.veldania.adapter.myaccount;

import android.content.Intent;
import android.view.View;

import com.veldania.activities.myaccount.BankingDetailsActivity;
import com.veldania.bean.myaccount.BankAccountBean;
import com.veldania.network.TokenRequester;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.VolleyError;

class BankCallback implements TokenRequester.Listener<List<BankAccountBean>> {
    final AccountAdapter adapter;
    final AccountAdapter.SavedBanksHolder holder;

    BankCallback(AccountAdapter adapter, AccountAdapter.SavedBanksHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onSuccess(List<BankAccountBean> bankAccounts) {
        // For a non-empty list, the pager is set up with 4 offscreen pages, the block is shown,
        // and View all opens the banking details screen.
        if (AppUtils2.isNotEmpty(bankAccounts)) {
            BankAccountPagerAdapter bankAccountPagerAdapter = new BankAccountPagerAdapter(adapter.context, bankAccounts);
            holder.viewPager.setAdapter(bankAccountPagerAdapter);
            holder.viewPager.setOffscreenPageLimit(4);
            holder.bankLayout.setVisibility(View.VISIBLE);
            holder.parentLayout.setVisibility(View.VISIBLE);
            holder.emptyView.setVisibility(View.GONE);
            holder.viewAll.setOnClickListener(this::openBankingDetails);
            // With a single account, the method returns here, so the View all visibility below and
            // the indicator dots are left untouched.
            if (bankAccounts != null && bankAccounts.size() <= 1) {
                holder.pagerIndicator.setVisibility(View.GONE);
                return;
            } else {
                holder.pagerIndicator.setVisibility(View.VISIBLE);
            }
            // Reached only with two or more accounts, so View all is shown.
            if (bankAccounts.size() > 1) {
                holder.viewAll.setVisibility(View.VISIBLE);
            } else {
                holder.viewAll.setVisibility(View.GONE);
            }
            adapter.buildBankIndicators(holder, bankAccounts);
            holder.viewPager.setOnPageChangeListener(new BankPageListener(this, bankAccounts));
        } else {
            holder.bankLayout.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the banking details screen with IS_FOR_RETURN set to false.
     */
    private void openBankingDetails(View v) {
        Intent intent = new Intent(adapter.context, BankingDetailsActivity.class);
        intent.putExtra("IS_FOR_RETURN", false);
        adapter.context.startActivity(intent);
    }

    @Override
    public List<BankAccountBean> parseResponse(String rawResponse) {
        // Starts as an empty list, so a blank body, a non-200 status, or a failure before the
        // assignment below all return an empty list.
        List<BankAccountBean> bankAccount = new ArrayList<>();
        if (AppUtils2.isNotEmpty(rawResponse)) {
            try {
                JSONObject objResponse = new JSONObject(rawResponse);
                int responseCode = JsonUtils.optInt("status", objResponse);
                if(responseCode == 200) {

                    JSONObject jsonObject = JsonUtils.getJsonObject("response", objResponse);
                    JSONArray jsonArray = JsonUtils.getJsonArray("bank_details", jsonObject);
                    bankAccount = BankAccountBean.parseAccounts(jsonArray, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bankAccount;
    }


    @Override
    public void onError(VolleyError error) {
        error.printStackTrace();
    }
}
