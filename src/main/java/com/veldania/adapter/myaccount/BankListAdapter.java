/*
 * Shows a list of bank accounts in a RecyclerView, optionally followed by one footer row for
 * adding an account, and tracks which account is chosen through a radio button on each row.
 * onCreateViewHolder picks the footer layout or one of two row layouts, and onBindViewHolder fills
 * each account row, masks its number and styles it by its active flag. The chosen row lives in
 * selectedPosition, which binding, the radio-button listener and the selection getters all share.
 * The flags isFromReturn, toShowOptions and isShowFooter only take effect when rows are created or
 * rebound, so they should be set before the list is shown or followed by a refresh.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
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

public class BankListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type returned for the footer row; account rows use 0.
     */
    private static final int FOOTER = 1;
    private Context context;
    private int prevSelectedPostion = -1;
    /**
     * Index into userBankDetails of the checked row; starting at 0 means the first account is
     * preselected.
     */
    private int selectedPosition = 0;
    private CustomOnClickListener customOnClickListener;
    /**
     * When true, rows use the return layout, the options bar stays visible, the deactivate action
     * is hidden and active rows always show their radio button.
     */
    private boolean isFromReturn = false;
    private boolean isShowFooter=true;


    /**
     * Changes the checked row without notifying the adapter, so visible radio buttons only update
     * after the caller refreshes the list.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setIsShowFooter(boolean isFalse){
        this.isShowFooter = isFalse;
    }

    public void setIsFromReturn(boolean isFromReturn) {
        this.isFromReturn = isFromReturn;
    }

    public void setOnItemClickListener(CustomOnClickListener onClickListener) {
        this.customOnClickListener = onClickListener;
    }

    private ArrayList<BankAccountBean> userBankDetails;

    /**
     * When true, the edit/deactivate options bar is shown and active rows hide their radio button,
     * unless isFromReturn overrides both.
     */
    private boolean toShowOptions;

    public void setToShowOptions(boolean toShowOptions) {
        this.toShowOptions = toShowOptions;
    }

    /**
     * The list is kept by reference, so later changes to it appear once the adapter is notified.
     */
    public BankListAdapter(Context context, ArrayList<BankAccountBean> list) {
        this.userBankDetails = list;
        this.context = context;
    }

    public ArrayList<BankAccountBean> getUserBankDetails(){
        return this.userBankDetails;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Based on View Type, we would create the view using LayoutInflater.
        if (viewType == FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_bank_details, parent, false);
            return new FooterHolder(v);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view;
            // The row layout is fixed when a holder is created, so changing isFromReturn later
            // does not alter rows that already exist.
            if (isFromReturn) {
                view = inflater.inflate(R.layout.item_banking_details_return, parent, false);
            } else {
                view = inflater.inflate(R.layout.item_banking_details, parent, false);
            }
            return new BankDetailsViewHolder(view);
        }

    }

    public class BankDetailsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View cardViewBankingDetails;
        TextView tvUserName, tvBankName, tvAccountType, tvBankBranchName, tvAccountNumber, tvIfscCode, tvEditAccount, tvDeactivateAccount;
        RadioButton rbSelectButton;
        LinearLayout llOptions;

        public BankDetailsViewHolder(View itemView) {
            super(itemView);
            cardViewBankingDetails = itemView.findViewById(R.id.cardview_bankingdetails_main);
            tvUserName = (TextView) itemView.findViewById(R.id.tv_bankingdetails_accholdername);
            tvBankName = (TextView) itemView.findViewById(R.id.tv_bankingdetails_bank_name);
            tvBankBranchName = itemView.findViewById(R.id.tv_bankingdetails_bank_branch);
            tvAccountNumber = (TextView) itemView.findViewById(R.id.tv_bankingdetails_account_number);
            tvAccountType = itemView.findViewById(R.id.tv_bankingdetails_account_type);
            tvIfscCode = itemView.findViewById(R.id.tv_bankingdetails_bank_ifsccode);
            tvEditAccount = itemView.findViewById(R.id.tv_bankingdetails_editaccount);
            tvDeactivateAccount = itemView.findViewById(R.id.tv_bankingdetails_deactivateacc);
            rbSelectButton = itemView.findViewById(R.id.rb_select_seller);
            llOptions = itemView.findViewById(R.id.ll_options);

            // Both option texts share this holder as listener, so the callback can tell edit from
            // deactivate by the tapped view's id.
            tvEditAccount.setOnClickListener(this);
            tvDeactivateAccount.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition is read at click time, so the position matches the row's current
            // place rather than the place it had when bound.
            if (customOnClickListener != null)
                customOnClickListener.setOnClickListener(v, getLayoutPosition());
        }

    }

    public class FooterHolder extends RecyclerView.ViewHolder {
        CardView cardViewNewAccount;

        public FooterHolder(View itemView) {
            super(itemView);
            // Find the footer view
            cardViewNewAccount = itemView.findViewById(R.id.cardview_bankingdetails_add_new_account);
            cardViewNewAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Footer taps reach the same callback, with a position equal to the number of
                    // accounts.
                    customOnClickListener.setOnClickListener(v, getLayoutPosition());
                }
            });

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind; only bank account rows are filled in
        if (getItemViewType(position) == FOOTER) {
            return;
        } else {
            try {
                BankDetailsViewHolder vh1 = (BankDetailsViewHolder) holder;
                vh1.tvUserName.setText(userBankDetails.get(position).accountHolder);
                vh1.tvBankName.setText(userBankDetails.get(position).bankName);
                vh1.tvAccountType.setText(userBankDetails.get(position).accountType);
                String accountNo = userBankDetails.get(position).accountNumber;
                // Numbers longer than four characters are masked so that only the last four
                // remain; shorter or empty numbers are shown unchanged.
                if (AppUtils2.isNotEmpty(accountNo)) {
                    if (accountNo.length() > 4)
                        accountNo = encrptAccountNumber(userBankDetails.get(position).accountNumber);

                }
                vh1.tvAccountNumber.setText(accountNo);
                vh1.tvIfscCode.setText(userBankDetails.get(position).ifscCode);

                vh1.tvBankBranchName.setText(userBankDetails.get(position).branch);

                if (toShowOptions) {
                    vh1.llOptions.setVisibility(View.VISIBLE);
                } else {
                    vh1.llOptions.setVisibility(View.GONE);
                }

                  // Overrides the toShowOptions choice above, forcing the options bar visible in
                  // return mode.
                  if(isFromReturn){
                    vh1.llOptions.setVisibility(View.VISIBLE);
                }

                // Both branches are needed because holders are recycled, and a reused view would
                // otherwise keep another row's checked state.
                if (selectedPosition == position) {
                    vh1.rbSelectButton.setChecked(true);
                } else {
                    vh1.rbSelectButton.setChecked(false);
                }
                // A new listener is attached on each bind so that it captures this row's position.
                vh1.rbSelectButton.setOnClickListener(onClickListener(position));

                // "Y" shows the account as active with a white card, and "N" greys it out and
                // offers activation. A flag matching neither leaves a recycled holder's previous
                // colours and texts in place.
                if (userBankDetails.get(position).activeFlag.equalsIgnoreCase("Y")) {
                    // On Lollipop and later the card colour is set directly; older versions tint
                    // the existing background with a multiply filter.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        vh1.cardViewBankingDetails.setBackgroundColor(context.getResources().getColor(R.color.white));
                    } else {
                        vh1.cardViewBankingDetails.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    }
                    vh1.tvEditAccount.setTextColor(context.getResources().getColor(R.color.teal_pressed));
                    vh1.tvDeactivateAccount.setText("Deactivate Account");
                    // The radio button is visible when options are hidden or in return mode, so
                    // selection and editing are not offered together outside return mode.
                    if (!toShowOptions || isFromReturn) {
                        vh1.rbSelectButton.setVisibility(View.VISIBLE);
                    } else {
                        vh1.rbSelectButton.setVisibility(View.GONE);
                    }
                } else if (userBankDetails.get(position).activeFlag.equalsIgnoreCase("N")) {
                    vh1.rbSelectButton.setVisibility(View.GONE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        vh1.cardViewBankingDetails.setBackgroundColor(context.getResources().getColor(R.color.color_grey_deactiveacc));
                    } else {
                        vh1.cardViewBankingDetails.getBackground().setColorFilter(context.getResources().getColor(R.color.color_grey_deactiveacc), PorterDuff.Mode.MULTIPLY);
                    }
                    vh1.tvDeactivateAccount.setText("Activate Account");
                    vh1.tvEditAccount.setTextColor(context.getResources().getColor(R.color.color_text_names_bankcard));

                }

                if (isFromReturn) {
                    vh1.tvDeactivateAccount.setVisibility(View.GONE);
                } else {
                    vh1.tvDeactivateAccount.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                // Any exception while binding is only printed, so the row can stay partly filled.
                e.printStackTrace();
            }
        }
    }

    private View.OnClickListener onClickListener(final int positon) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = positon;
                // Every row is rebound, so the previously checked row is cleared and the new one
                // is checked.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // The footer adds one slot. For example, 3 accounts give 4 items, with the footer at
        // position 3.
        if (isShowFooter) {
            return userBankDetails.size() + 1;
        } else {
            return userBankDetails.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // set  1 for footer
        if (position == userBankDetails.size()) {
            return FOOTER;
        }
        // set 0 for item
        return 0;
    }

    public String getSelectedNeftId() {
        // The guard covers a negative selection and an empty list, returning an empty string;
        // otherwise it returns the selected bean's neftId.
        if (selectedPosition > -1 && userBankDetails.size() > 0)
            return userBankDetails.get(selectedPosition).neftId;
        else
            return "";
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public BankAccountBean getSelectedBank() {
        // Same guard as getSelectedNeftId, returning null instead of an empty string.
        if (selectedPosition > -1 && userBankDetails.size() > 0)
            return userBankDetails.get(selectedPosition);
        else
            return null;
    }

    /**
     * Called for edit, deactivate and footer taps with the tapped view and its adapter position.
     */
    public interface CustomOnClickListener {
        void setOnClickListener(View v, int pos);
    }

    /**
     * Replaces every character except the last four with X. For example, "12345678" loops four
     * times, giving "XXXX", then appends "5678" to make "XXXX5678". The input s must be non-null
     * and at least four characters long.
     */
    public static String encrptAccountNumber(String s) {
        String maskedString = "";
        for (int i = 0; i < s.length() - 4; i++) {
            maskedString += "X";
        }
        maskedString += s.substring(s.length() - 4);
        return maskedString;
    }


}
