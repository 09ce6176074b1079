/*
 * Backs a RecyclerView of bank accounts, plus an optional trailing footer card for adding an
 * account. onCreateViewHolder picks the footer holder for view type 1 and otherwise an account
 * card, whose layout depends on returnMode at creation time. onBindViewHolder fills the card,
 * masks long account numbers and styles it by its active flag. Selection is a single index:
 * tapping a card's radio stores its position and rebinds every row, and the selection getters read
 * that index. Edit, deactivate and add-account taps are forwarded with their layout position to
 * the OnItemClickListener, which tells them apart by the view passed.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.bean.myaccount.BankAccountBean;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that shows a list of bank accounts.
 */
public class BankAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The account list.
     */
    private ArrayList<BankAccountBean> accounts;

    /**
     * The context.
     */
    private Context context;

    /**
     * Index into accounts of the checked radio. It starts at the first account, and a negative
     * value makes the selection getters report none.
     */
    private int selectedPosition = 0;

    /**
     * Together with returnMode, decides whether the options row and the radio show.
     */
    private boolean selectable;

    private boolean returnMode = false;
    private boolean footerVisible = true;

    private OnItemClickListener listener;

    /**
     * Ctor.
     *
     * @param context the context
     * @param accList the account list
     */
    public BankAccountAdapter(Context context, ArrayList<BankAccountBean> accList) {
        accounts = accList;
        this.context = context;
    }

    /**
     * Replaces all but the last four characters with X. For example, "1234567890" becomes six X's
     * followed by "7890", i.e. "XXXXXX7890". It is only called for strings longer than four
     * characters, since substring would throw on shorter ones.
     */
    private static String maskAccountNumber(String accountId) {
        // masking the account number like XXXXXXX9239 by hiding (length - 4) chars with X
        StringBuilder mask = new StringBuilder();
        for (int i = 0; i < accountId.length() - 4; i++) {
            mask.append("X");
        }
        mask.append(accountId.substring(accountId.length() - 4));
        return mask.toString();
    }

    private void onItemSelected(int position, View view) {
        selectedPosition = position;
        // Rebinding every row is what clears the radio on the previously selected card.
        notifyDataSetChanged();
    }

    private View.OnClickListener createSelectListener(int position) {
        return view -> onItemSelected(position, view);
    }

    public BankAccountBean getSelectedAccount() {
        // An empty list or a negative index yields null.
        if (selectedPosition > -1 && accounts.size() > 0) {
            return accounts.get(selectedPosition);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // With the footer shown there is one item more than accounts: 3 accounts give 4 items, the
        // last being the add-account card.
        return footerVisible ? accounts.size() + 1 : accounts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The slot right after the last account is the footer. When the footer is hidden the count
        // stops before that slot, so it is never requested.
        if (position == accounts.size()) {
            return 1;
        } else {
            return 0;
        }
    }

    public String getSelectedAccountId() {
        if (selectedPosition > -1 && accounts.size() > 0) {
            // Returns the neftId rather than the account number, and an empty string when nothing
            // is selected.
            return accounts.get(selectedPosition).neftId;
        } else {
            return "";
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ArrayList<BankAccountBean> getAccounts() {
        return accounts;
    }

    /**
     * Sets return mode
     *
     * @param returnMode true if the adapter is for return method, false otherwise
     */
    public void setReturnMode(boolean returnMode) {
        this.returnMode = returnMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows carry no account data to bind.
        if (getItemViewType(position) == 1) {
            return;
        }
        try {
            BankAccountViewHolder bankHolder = (BankAccountViewHolder) holder;
            bankHolder.bankName.setText(accounts.get(position).bankName);
            bankHolder.accountHolderName.setText(accounts.get(position).accountHolder);
            bankHolder.accountType.setText(accounts.get(position).accountType);

            String accountId = accounts.get(position).accountNumber;

            // Empty numbers and numbers of four characters or fewer are shown as given.
            boolean hideAccountId = AppUtils2.isNotEmpty(accountId) && accountId.length() > 4;

            accountId = hideAccountId ? maskAccountNumber(accountId) : accountId;

            bankHolder.accountNumber.setText(accountId);
            bankHolder.ifscCode.setText(accounts.get(position).ifscCode);
            bankHolder.branchName.setText(accounts.get(position).branch);

            // The options row shows when the adapter is selectable or in return mode.
            if (selectable || returnMode) {
                bankHolder.optionsLayout.setVisibility(View.VISIBLE);
            } else {
                bankHolder.optionsLayout.setVisibility(View.GONE);
            }

            if (selectedPosition == position) {
                bankHolder.selectRadio.setChecked(true);
            } else {
                bankHolder.selectRadio.setChecked(false);
            }

            // A fresh listener bound to this position replaces the one from the row's earlier use.
            bankHolder.selectRadio.setOnClickListener(createSelectListener(position));
            // Active accounts ("Y") get a white card and a deactivate label, with the radio hidden
            // only when selectable outside return mode. Inactive accounts ("N") get a grey card,
            // an activate label and no radio.
            if (accounts.get(position).activeFlag.equalsIgnoreCase("Y")) {
                bankHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                bankHolder.editButton.setTextColor(context.getResources().getColor(R.color.teal_pressed));
                bankHolder.deactivateButton.setText(context.getString(R.string.deactivate_account));
                if (selectable && !returnMode) {
                    bankHolder.selectRadio.setVisibility(View.GONE);
                } else {
                    bankHolder.selectRadio.setVisibility(View.VISIBLE);
                }
            } else if (accounts.get(position).activeFlag.equalsIgnoreCase("N")) {
                bankHolder.selectRadio.setVisibility(View.GONE);
                bankHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.color_grey_deactivate_account));
                bankHolder.deactivateButton.setText(context.getString(R.string.activate_account));
                bankHolder.editButton.setTextColor(context.getResources().getColor(R.color.color_text_names_bankcard));
            }

            // Return mode never offers the activate/deactivate action.
            if(returnMode){
                bankHolder.deactivateButton.setVisibility(View.GONE);
            }else {
                bankHolder.deactivateButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any binding error is printed, and the row keeps whatever was set before the failure.
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_bank_details, parent, false);
            return new AddAccountViewHolder(view);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Return mode selects a different card layout. Because returnMode is read only here,
            // changing it later affects only holders created afterwards.
            View v = returnMode ? inflater.inflate(R.layout.item_banking_details_return, parent, false) :
                    inflater.inflate(R.layout.item_banking_details, parent, false);
            return new BankAccountViewHolder(v);
        }
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Set's selectable
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Callback interface for listening to item clicks.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    /**
     * {@link RecyclerView.ViewHolder} that holds the view to add an account.
     */
    class AddAccountViewHolder extends RecyclerView.ViewHolder {

        /**
         * The add account card button.
         */
        CardView addAccountCard;

        /**
         * Ctor.
         *
         * @param itemView the item view
         */
        AddAccountViewHolder(View itemView) {
            super(itemView);
            addAccountCard = itemView.findViewById(R.id.cardview_bankingdetails_add_new_account);
            // Reports the footer's layout position, which equals the number of accounts.
            addAccountCard.setOnClickListener(v -> listener.onItemClick(v, getLayoutPosition()));
        }
    }

    /**
     * {@link RecyclerView.ViewHolder} that holds the bank account details view.
     */
    class BankAccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        /**
         * The account holder name.
         */
        TextView accountHolderName;

        /**
         * The bank name.
         */
        TextView bankName;

        /**
         * The account number.
         */
        TextView accountNumber;

        /**
         * The ifsc code.
         */
        TextView ifscCode;

        /**
         * The branch name.
         */
        TextView branchName;

        /**
         * The account type.
         */
        TextView accountType;

        /**
         * The edit button.
         */
        TextView editButton;

        TextView deactivateButton;

        RadioButton selectRadio;

        View mainLayout;

        LinearLayout optionsLayout;

        /**
         * Ctor.
         *
         * @param itemView the item view.
         */
        BankAccountViewHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.cardview_bankingdetails_main);
            accountHolderName = itemView.findViewById(R.id.tv_bankingdetails_accholdername);
            bankName = itemView.findViewById(R.id.tv_bankingdetails_bank_name);
            branchName = itemView.findViewById(R.id.tv_bankingdetails_bank_branch);
            accountNumber = itemView.findViewById(R.id.tv_bankingdetails_account_number);
            accountType = itemView.findViewById(R.id.tv_bankingdetails_account_type);
            ifscCode = itemView.findViewById(R.id.tv_bankingdetails_bank_ifsccode);
            editButton = itemView.findViewById(R.id.tv_bankingdetails_editaccount);
            deactivateButton = itemView.findViewById(R.id.tv_bankingdetails_deactivateacc);
            selectRadio = itemView.findViewById(R.id.rb_select_seller);

            optionsLayout = itemView.findViewById(R.id.ll_options);
            // Edit and deactivate share one handler; the listener distinguishes them by the
            // clicked view.
            editButton.setOnClickListener(this);
            deactivateButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped when no listener is set.
            if (listener != null) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }
}
