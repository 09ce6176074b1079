/*
 * Shows saved addresses in a list, dropping incomplete ones when the adapter is built, and binds
 * each row with name, phone, formatted address, type label and edit and delete actions. The pager
 * adapter passed in holds selectedAddress, which decides the checked row. The checkout and returns
 * flags decide whether the radio button, the recent tag, the delete action and the eligibility
 * labels appear. Edit calls back into the hosting AddressBookActivity. Delete asks for
 * confirmation, sends a DELETE request and removes the entry here and in the pager adapter. In
 * returns mode, setListView must be called before rows are drawn.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.veldania.R;
import com.veldania.activities.AddressBookActivity;
import com.veldania.bean.myaccount.Address;
import com.veldania.network.NetworkRequest;
import com.veldania.properties.AppConfig;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.WordUtils;
import com.veldania.properties.ServiceUrls;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {

    /**
     * Set by setFromReturns; turns on the eligibility labels and the one-time auto-tap of the
     * selected row.
     */
    private boolean isFromReturns = false;
    /**
     * Guards the auto-tap in getView so it is posted at most once per adapter, even though the
     * selected row is bound again on every scroll or refresh.
     */
    private boolean isReturnServiceabilityChecked = false;
    /**
     * Holds selectedAddress, which decides which row is checked, and receives each deleted address
     * through removeAddress.
     */
    private AddressBookActivity.AddressPagerAdapter adapter;
    private Activity activity;
    private LayoutInflater inflater;
    private boolean isFromCheckout;
    private String orderID;
    /**
     * Id of the first selected address seen in getView; it is assigned only while empty, so in
     * checkout the recent tag stays on that row even if the selection changes later.
     */
    private String recentUseAddressId;
    private ListView listView;
    private List<Address> array;

    /**
     * Grey for the disabled state and red for the enabled state; a state list takes the first
     * entry that fits, so a disabled view matches the first entry.
     */
    ColorStateList colorStateList = new ColorStateList(
            new int[][]{
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled}
            },
            new int[]{
                    Color.GRAY
                    , Color.RED
            }
    );

    /**
     * The activity is cast to AddressBookActivity for the completeness filter and for the edit
     * action.
     */
    public AddressListAdapter(AddressBookActivity.AddressPagerAdapter adapter, Activity activity, List<Address> array, boolean isFromCheckout) {
        inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.array = array;
        this.isFromCheckout = isFromCheckout;
        this.adapter = adapter;
        // Filters the given list in place, so the caller's list object also loses the incomplete
        // addresses.
        validateAddressList();
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setFromReturns(boolean fromReturns) {
        isFromReturns = fromReturns;
    }

    /**
     * Removes each address that isAddressComplete rejects. After a removal the index steps back by
     * one so the element that slid into that slot is also checked: with [A, B, C] and A and B
     * incomplete, i=0 removes A, i is 0 again and removes B, then C at index 0 is kept. An
     * exception is printed and ends the pass, keeping the removals already made.
     */
    private void validateAddressList() {
        try {
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    if (!((AddressBookActivity) activity).isAddressComplete(array.get(i))) {
                        array.remove(i);
                        i = i - 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the backing list without running the completeness filter and without notifying the
     * list view, so a refresh must be triggered separately.
     */
    public void setArray(List<Address> array) {
        this.array = array;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return array == null
                ? 0
                : array.size();
    }

    @Override
    public Address getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_address_book, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_address_type);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.tvEdit = (TextView) convertView.findViewById(R.id.tv_edit);
            holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.rbSelect = (RadioButton) convertView.findViewById(R.id.rb_select);
            holder.llEligibility = (LinearLayout) convertView.findViewById(R.id.ll_eligible);
            holder.tvEligible = (TextView) convertView.findViewById(R.id.tv_addressEligible);
            holder.tvNotEligible = (TextView) convertView.findViewById(R.id.tv_addressNotEligible);
            holder.tvRecent = (TextView) convertView.findViewById(R.id.tv_recent);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        final Address address = array.get(position);
        if (address != null) {
            holder.tvName.setText(address.firstName + " " + address.lastName);
            holder.tvPhone.setText(address.phone);
            holder.tvAddress.setText(getAddress(address));

            // Delete is offered only outside checkout and only for addresses whose profileType is
            // not p, compared without case.
            if (!address.profileType.equalsIgnoreCase("p") && !isFromCheckout) {
                holder.tvDelete.setVisibility(View.VISIBLE);
            } else {
                holder.tvDelete.setVisibility(View.GONE);
            }

            holder.tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AddressBookActivity) activity).openAddAddress(address, true, orderID);
                }
            });

            // The position is captured when the row is bound; deleteAddress reads the entry at
            // that index when the user confirms.
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAddress(position);
                }
            });

            if (address.addressType != null) {
                holder.tvType.setText(WordUtils.capitalize(address.addressType));
            } else {
                holder.tvType.setText("");
            }

            // In returns mode both labels start hidden on every row; only the selected row can get
            // one shown by the next block.
            if (isFromReturns) {
                holder.llEligibility.setVisibility(View.VISIBLE);
                holder.tvNotEligible.setVisibility(View.GONE);
                holder.tvEligible.setVisibility(View.GONE);
            }

            if (isFromReturns && adapter.selectedAddress != null && address.id.equalsIgnoreCase(adapter.selectedAddress.id)) {
                // eligibility 1 shows the eligible label, 0 shows the not-eligible label, and any
                // other value keeps both hidden.
                if (address.eligibility == 1) {
                    holder.tvEligible.setVisibility(View.VISIBLE);
                } else if (address.eligibility == 0) {
                    holder.tvNotEligible.setVisibility(View.VISIBLE);
                } else {
                    holder.tvEligible.setVisibility(View.GONE);
                    holder.tvNotEligible.setVisibility(View.GONE);
                }
            }

            if (adapter.selectedAddress != null && address.id.equalsIgnoreCase(adapter.selectedAddress.id)) {
                // Records the first selected address as the recent one if none is recorded yet.
                if (!AppUtils2.isNotEmpty(this.recentUseAddressId))
                    this.recentUseAddressId = adapter.selectedAddress.id;

                holder.rbSelect.setChecked(true);

                if (!isReturnServiceabilityChecked && isFromReturns) {
                    isReturnServiceabilityChecked = true;
                    // Auto-select the preselected address once so its serviceability gets checked
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.performItemClick(listView.getChildAt(position), position, position);
                        }
                    }, 100);
                }
            } else
                holder.rbSelect.setChecked(false);

            // The recent tag shows only in checkout and only on the row whose id matches the
            // recorded one.
            if (isFromCheckout && recentUseAddressId != null && recentUseAddressId.equalsIgnoreCase(address.id)) {
                holder.tvRecent.setVisibility(View.VISIBLE);
            } else {
                holder.tvRecent.setVisibility(View.GONE);
            }

            // The radio button appears only when an address is being chosen for checkout or
            // returns.
            if (isFromCheckout || isFromReturns) {
                holder.rbSelect.setVisibility(View.VISIBLE);
            } else {
                holder.rbSelect.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Builds the two-line display text. With address2 present, the first line is address1,
     * address2, city; otherwise it is address1, city. The second line is the state's name followed
     * by the zip code. For example, address1 A, no address2, city C, a state at index 2 of
     * stateCodes and zip Z give "A, C," then a newline, then stateNames entry 2 and Z.
     */
    private String getAddress(Address address) {
        String title = "";
        if (AppUtils2.isNotEmpty(address.address2)) {
            title = address.address1 + ", " + address.address2 + ", " + address.city + ",\n";
        } else {
            title = address.address1 + ", " + address.city + ",\n";
        }

        // Both lists are read at the same index, so stateNames must hold each name at the position
        // of its code; an unknown state is shown as its raw value.
        if (AppConfig.stateCodes.indexOf(address.state) >= 0) {
            title = title + AppConfig.stateNames.get(AppConfig.stateCodes.indexOf(address.state)) + " " + address.zipcode;
        } else {
            title = title + address.state + " " + address.zipcode;
        }

        return title;
    }

    private class ViewHolder {
        TextView tvName;
        TextView tvAddress;
        TextView tvType;
        TextView tvEdit;
        TextView tvDelete;
        TextView tvPhone;
        TextView tvRecent;

        TextView tvEligible;
        TextView tvNotEligible;

        RadioButton rbSelect;

        LinearLayout llEligibility;
    }

    /**
     * Shows a confirm dialog; only the Delete button acts, and cancel just closes it.
     */
    private void deleteAddress(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.msg_delete_address));
        builder.setTitle(activity.getString(R.string.title_delete_address));
        builder.setPositiveButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                    // Without a network connection nothing is removed and a toast is shown
                    // instead.
                    if (AppUtils2.isNetworkAvailable(activity)) {
                        String userId = PrefsHelper.getString(activity, "user_id", "");

                        // The profile id is read from the entry at the captured position at the
                        // moment Delete is pressed.
                        String url = ServiceUrls.addressBookUrl + "&user_id=" + userId + "&profile_id=" + array.get(position).id;

                        // The request is sent and the entry is removed locally right away, without
                        // waiting for the server's reply.
                        NetworkRequest request = new NetworkRequest(activity, String.class, null);
                        request.setSecureRequest(true);
                        request.setRequestMethod(Request.Method.DELETE);
                        request.execute(url);

                        // The removed address is also passed to the pager adapter's removeAddress.
                        Address address = array.remove(position);
                        adapter.removeAddress(address);
                    } else
                        Toast.makeText(activity, activity.getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    // A failure while building or sending the request is only logged; the dialog
                    // is already dismissed by then.
                    LogUtils.logException(e);
                }
            }

        });
        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
