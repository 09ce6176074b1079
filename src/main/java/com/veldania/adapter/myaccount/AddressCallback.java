/*
 * Handles the saved-addresses response for one SavedAddressesHolder. parseResponse turns the
 * response array into Address objects with Gson. onSuccess fills the holder's ViewPager, chooses
 * between the address block and the empty view, and asks the owning AccountAdapter to build the
 * pager dots. It then installs an AddressPageListener that keeps the dots in step while the pager
 * scrolls, and points View all at the address book screen.
 */
package com.veldania.adapter.myaccount;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldania.activities.AddressBookActivity;
import com.veldania.bean.myaccount.Address;
import com.veldania.network.TokenRequester;
import com.veldania.utils.AppUtils2;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

import com.android.volley.VolleyError;

class AddressCallback implements TokenRequester.Listener<List<Address>> {
    final AccountAdapter adapter;
    final AccountAdapter.SavedAddressesHolder holder;

    AddressCallback(AccountAdapter adapter, AccountAdapter.SavedAddressesHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onSuccess(List<Address> addresses) {
        // The pager keeps up to 4 pages on each side alive offscreen. View all appears only for
        // more than one address.
        if (AppUtils2.isNotEmpty(addresses)) {
            SavedAddressPagerAdapter savedAddressPagerAdapter = new SavedAddressPagerAdapter(adapter.context, addresses);
            holder.viewPager.setAdapter(savedAddressPagerAdapter);
            holder.viewPager.setOffscreenPageLimit(4);
            holder.addressLayout.setVisibility(View.VISIBLE);
            holder.emptyView.setVisibility(View.GONE);
            if (addresses.size() > 1) {
                holder.viewAll.setVisibility(View.VISIBLE);
            } else {
                holder.viewAll.setVisibility(View.GONE);
            }
            // With exactly one address, the dots are hidden, and the block falls back to the empty
            // view when both address lines are empty.
            if (addresses.size() <= 1) {
                holder.pagerIndicator.setVisibility(View.GONE);
                Address selectedAdr = addresses.get(0);
                if (AppUtils2.isNotEmpty(selectedAdr.address1) || AppUtils2.isNotEmpty(selectedAdr.address2)) {
                    holder.addressLayout.setVisibility(View.VISIBLE);
                    holder.emptyView.setVisibility(View.GONE);
                } else {
                    holder.addressLayout.setVisibility(View.GONE);
                    holder.emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.pagerIndicator.setVisibility(View.VISIBLE);
            }
            // The dots are built even for a single address, though the strip stays hidden in that
            // case.
            adapter.buildAddressIndicators(holder, addresses);
            holder.viewPager.setOnPageChangeListener(new AddressPageListener(this, addresses));
        } else {
            holder.addressLayout.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.VISIBLE);
        }
        // View all is wired in every outcome, including the empty one.
        holder.viewAll.setOnClickListener(this::openAddressBook);
    }

    @Override
    public List<Address> parseResponse(String rawResponse) {
        List<Address> addresses = null;
        try {
            JSONObject responseObject = new JSONObject(rawResponse);
            TypeToken<List<Address>> typeToken = new AddressTypeToken(this);
            Type type = typeToken.getType();

            Gson gs = new Gson();
            addresses = gs.fromJson(responseObject.getJSONArray("response").toString(), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addresses;
    }

    @Override
    public void onError(VolleyError error) {
        error.printStackTrace();
    }

    /**
     * Opens the address book with IS_FROM_MY_ACCOUNT set to true.
     */
    private void openAddressBook(View v) {
        Intent intent = new Intent(adapter.context, AddressBookActivity.class);
        intent.putExtra("IS_FROM_MY_ACCOUNT", true);
        adapter.context.startActivity(intent);
    }
}
