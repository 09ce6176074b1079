/*
 * Backs a ListView of saved addresses for AddressBookActivity. The constructor filters the given
 * list in place, dropping entries the activity reports as incomplete, and getView binds each
 * remaining Address into a recycled row. Selection is not held here; it is read from the pager
 * adapter's selectedAddress, and eligibleMode and readOnly decide which radio, eligibility and
 * recent markers show. Edit taps go back to the activity's openAddAddress. Delete taps pass
 * through a confirmation dialog to a DELETE request, and the entry is then removed from both this
 * list and the pager adapter. setListView must be called before a row is bound in eligible mode,
 * because the delayed auto-click uses it.
 */
package com.veldania.adapter.myaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.veldania.network.TokenRequester;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.WordUtils;

import java.util.ArrayList;
import java.util.List;

public class AddressBookAdapter extends BaseAdapter {
    private Activity activity;
    private List<Address> addresses;
    /**
     * scrolledToSelected latches after the first delayed auto-click, so rebinding the selected row
     * does not click it again.
     */
    private boolean eligibleMode = false, scrolledToSelected = false;
    private LayoutInflater inflater;
    private AddressBookActivity.AddressPagerAdapter pagerAdapter;
    private boolean readOnly;
    private ListView listView;
    /**
     * selectedAddressId is filled once from the pager adapter's selection and then drives the
     * recent label in read-only mode. sourceTag is passed unchanged to openAddAddress.
     */
    private String selectedAddressId, sourceTag;

    public AddressBookAdapter(AddressBookActivity.AddressPagerAdapter pagerAdapter, Activity context, Object oAddresses, boolean readOnly) {
        inflater = context.getLayoutInflater();
        this.activity = context;
        // Unchecked cast that keeps the caller's list object itself, so the in-place filtering
        // below and later deletes change the caller's list too.
        this.addresses = (List<Address>) oAddresses;
        this.readOnly = readOnly;
        this.pagerAdapter = pagerAdapter;
        // Must run after activity and addresses are set, since it calls back into the activity for
        // each entry.
        removeIneligibleAddresses();

    }

    private void confirmDelete(int position) {

        // When isContextAlive reports false, no dialog is built and the tap has no effect.
        if (AppUtils2.isContextAlive(activity)) {
            AlertDialog.Builder aBuilder = new AlertDialog.Builder(activity);
            aBuilder.setMessage(activity.getString(R.string.msg_delete_address));
            aBuilder.setTitle(activity.getString(R.string.title_delete_address));
            // Only the positive button starts deletion. It uses the position captured when the row
            // was bound.
            aBuilder.setPositiveButton(activity.getString(R.string.delete), (di, i) -> deleteAddress(position, di, i));
            aBuilder.setNegativeButton(activity.getString(R.string.cancel), (di, i) -> dismissDialog(di, i));
            AlertDialog aDialog = aBuilder.create();
            aDialog.show();
        }
    }

    private String formatAddress(Address address) {

        String addr;
        // Example: address1 "12 Oak St", empty address2 and city "Springfield" give "12 Oak St,
        // Springfield," followed by a line break, before the state and zip are appended.
        if (AppUtils2.isNotEmpty(address.address2))
            addr = address.address1 + ", " + address.address2 + ", " + address.city + ",\n";
        else
            addr = address.address1 + ", " + address.city + ",\n";

        ArrayList<String> stateCodes = AppConfig.stateCodes;
        // A state code found in AppConfig.stateCodes is replaced by the name at the same index in
        // stateNames, so the two lists must stay aligned. An unknown code such as "XY" is printed
        // as given, followed by a space and the zip code.
        if (stateCodes.indexOf(address.state) >= 0) {
            addr = addr + AppConfig.stateNames.get(stateCodes.indexOf(address.state)) + " " + address.zipcode;
        } else {
            addr = addr + address.state + " " + address.zipcode;
        }

        return addr;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty rather than failing.
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public Address getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift after a delete.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        AddressViewHolder holder;
        // Rows are recycled: child views are looked up once per inflated row and cached in the
        // tag. Every visible state below must therefore be set in both branches of each check, or
        // stale state carries over from an earlier row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_address_book, parent, false);
            holder = new AddressViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.address = (TextView) convertView
                    .findViewById(R.id.tv_address);
            holder.addressType = (TextView) convertView
                    .findViewById(R.id.tv_address_type);
            holder.phone = (TextView) convertView
                    .findViewById(R.id.tv_phone);
            holder.editButton = (TextView) convertView
                    .findViewById(R.id.tv_edit);
            holder.deleteButton = (TextView) convertView
                    .findViewById(R.id.tv_delete);
            holder.selectRadio = (RadioButton) convertView
                    .findViewById(R.id.rb_select);
            holder.eligibleLayout = (LinearLayout) convertView.findViewById(R.id.ll_eligible);
            holder.eligibleText = (TextView) convertView.findViewById(R.id.tv_addressEligible);
            holder.notEligibleText = (TextView) convertView.findViewById(R.id.tv_addressNotEligible);
            holder.recentLabel = (TextView) convertView.findViewById(R.id.tv_recent);
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView
                    .getTag();
        }

        final Address address = addresses.get(position);
        if (address != null) {

            holder.name.setText(address.firstName + " "
                    + address.lastName);
            holder.phone.setText(address.phone);
            holder.address.setText(formatAddress(address));

            // Entries with profileType "p" (any case), and every row in read-only mode, get no
            // delete button.
            if (address.profileType.equalsIgnoreCase("p") || readOnly) {
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                holder.deleteButton.setVisibility(View.VISIBLE);
            }
            holder.editButton.setOnClickListener(view -> onEditClicked(address, view));
            holder.deleteButton.setOnClickListener(view -> onDeleteClicked(position, view));

            if (address.addressType != null) {
                String addressType = WordUtils.capitalize(address.addressType);
                holder.addressType.setText(addressType);
            } else {
                holder.addressType.setText("");
            }

            // Eligible mode first shows the eligibility block with both messages hidden. Only the
            // row of the selected address then reveals one of them.
            if (eligibleMode) {
                holder.eligibleLayout.setVisibility(View.VISIBLE);
                holder.notEligibleText.setVisibility(View.GONE);
                holder.eligibleText.setVisibility(View.GONE);
            }

            if (eligibleMode && pagerAdapter.selectedAddress != null && address.id.equalsIgnoreCase(pagerAdapter.selectedAddress.id)) {
                // Eligibility 1 shows the eligible text and 0 the not-eligible text; any other
                // value leaves both hidden.
                if (address.eligibility == 1) {
                    holder.eligibleText.setVisibility(View.VISIBLE);
                } else if (address.eligibility == 0) {
                    holder.notEligibleText.setVisibility(View.VISIBLE);
                } else {
                    holder.eligibleText.setVisibility(View.GONE);
                    holder.notEligibleText.setVisibility(View.GONE);
                }
            }

            // Selection is matched by id, ignoring case, against the pager adapter's selected
            // address.
            if (pagerAdapter.selectedAddress != null && address.id.equalsIgnoreCase(pagerAdapter.selectedAddress.id)) {
                if (!AppUtils2.isNotEmpty(selectedAddressId)) {
                    selectedAddressId = pagerAdapter.selectedAddress.id;
                }
                holder.selectRadio.setChecked(true);
                // In eligible mode the selected row is clicked once, 100 ms after binding, so the
                // list's item click handling runs for the preselected address.
                if (!scrolledToSelected && eligibleMode) {
                    scrolledToSelected = true;
                    final Handler handler = new Handler();
                    handler.postDelayed(() -> performClickAt(position), 100);

                }
            } else {
                holder.selectRadio.setChecked(false);
            }

            // The recent label marks the first-selected address, and only in read-only mode.
            if (readOnly && selectedAddressId != null && selectedAddressId.equalsIgnoreCase(address.id)) {
                holder.recentLabel.setVisibility(View.VISIBLE);
            } else {
                holder.recentLabel.setVisibility(View.GONE);
            }

            // The radio shows only in read-only or eligible mode.
            if (readOnly || eligibleMode) {
                holder.selectRadio.setVisibility(View.VISIBLE);
            } else {
                holder.selectRadio.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public void setEligibleMode(boolean eligibleMode) {
        this.eligibleMode = eligibleMode;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setSourceTag(String tag) {
        this.sourceTag = tag;
    }

    private static void dismissDialog(DialogInterface di, int i) {
        di.dismiss();
    }

    private void deleteAddress(int position,DialogInterface di, int i) {
        try {
            di.dismiss();
            // Without network only a toast is shown and the list is left untouched.
            if (AppUtils2.isNetworkAvailable(activity)) {
                String user_id = PrefsHelper.getString(activity, "user_id", "");
                // The DELETE URL appends the user_id from preferences and the address id, as
                // profile_id, to the configured address book URL.
                String url = ServiceUrls.addressBookUrl + "&user_id=" + user_id
                        + "&profile_id=" + addresses.get(position).id;
                TokenRequester requester = new TokenRequester<>(activity, null);
                requester.setUseTokenParams(true);
                requester.setMethod(Request.Method.DELETE);
                requester.fetch(url);
                // The entry is removed locally right after the request is issued, without waiting
                // for its response. The same object is then handed to the pager adapter so it
                // drops it too.
                Address removedAddress = addresses.remove(position);
                pagerAdapter.removeAddress(removedAddress);

            } else {
                Toast.makeText(
                        activity,
                        activity.getString(R.string.error_network_issue),
                        Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            // Any exception, including one from an out-of-range position, is logged instead of
            // escaping the dialog callback.
            LogUtils.logException(e);
        }
    }

    /**
     * Hands the bound address and sourceTag to the activity's openAddAddress. The cast requires
     * the activity to be an AddressBookActivity.
     */
    private void onEditClicked(Address address, View view) {
        ((AddressBookActivity) activity).openAddAddress(address, true, sourceTag);

    }

    private void onDeleteClicked(int i, View view) {
        confirmDelete(i);
    }

    private void performClickAt(int i) {
        // Passes the adapter position as both position and id, matching getItemId, and uses the
        // list child at that index as the clicked view.
        listView.performItemClick(listView.getChildAt(i), i, i);
    }

    private void removeIneligibleAddresses() {

        try {
            if (addresses != null) {
                // After a removal, i is stepped back so the element that shifted into slot i is
                // checked too. For [A, B, C] with B incomplete, B is removed at i = 1, i drops to
                // 0, and the next pass checks C at index 1.
                for (int i = 0; i < addresses.size(); i++) {

                    if (!((AddressBookActivity) activity).isAddressComplete(addresses.get(i))) {
                        addresses.remove(i);
                        i--;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Caches one row's child views so recycled rows skip findViewById.
     */
    private static class AddressViewHolder {
        TextView name, address, phone, editButton, deleteButton, addressType,
                eligibleText, notEligibleText, recentLabel;
        RadioButton selectRadio;
        LinearLayout eligibleLayout;

    }
}
