package com.veldania.myaccount.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.myaccount.BankAccountBean;

import java.util.ArrayList;

/**
 * Recycler view adpater containing bank details
 */

class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.BankDetailsViewHolder> {

    private ArrayList<BankAccountBean> userBankDetails;
    private Context context;
    private CustomOnClickListener customOnClickListener;

    public interface CustomOnClickListener {
        public void setOnClickListener(View view, int position);
    }

    public void setOnItemClickListener(CustomOnClickListener customOnClickListener) {
        this.customOnClickListener = customOnClickListener;
    }

    /**
     * The list is held by reference, not copied. getUserBankDetails returns this same list, so
     * changes made through it show up after the adapter is notified.
     */
    public CustomAdapter(Context context, ArrayList<BankAccountBean> userBankDetails) {
        this.userBankDetails = userBankDetails;
        this.context = context;
    }


    @Override
    public BankDetailsViewHolder onCreateViewHolder(ViewGroup parent,
                                                    int viewType) {
        // Inflated with a null parent, so the card root's layout params from XML are not applied.
        View bankDetailsCardView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.banking_details_card, null, false);
        BankDetailsViewHolder viewHolder = new BankDetailsViewHolder(bankDetailsCardView);

        return viewHolder;
    }

    public ArrayList<BankAccountBean> getUserBankDetails() {
        return userBankDetails;
    }

    @Override
    public void onBindViewHolder(BankDetailsViewHolder holder, int position) {
        try {
            // Holders are recycled, so the add-account card is hidden first. Without this reset, a
            // holder that once bound the last row would keep showing it.
            holder.cardViewNewAccount.setVisibility(View.GONE);

            // With an empty list getItemCount reports one row. Position 0 then shows only the
            // add-account card, and no account is read.
            if (userBankDetails.size() == 0) {
                holder.cardViewBankingDetails.setVisibility(View.GONE);
                holder.cardViewNewAccount.setVisibility(View.VISIBLE);
            } else {
                holder.cardViewBankingDetails.setVisibility(View.VISIBLE);
                holder.tvUserName.setText(userBankDetails.get(position).userName);
                holder.tvBankName.setText(userBankDetails.get(position).userBankName);
                holder.tvAccountType.setText(userBankDetails.get(position).userBankAccType);
                holder.tvAccountNumber.setText(userBankDetails.get(position).userBankAccNo);
                holder.tvIfscCode.setText(userBankDetails.get(position).userBankIfsc);
                holder.tvBankBranchName.setText(userBankDetails.get(position).userBankBranch);


                // Only "Y" and "N" (any case) restyle the card. Any other value keeps whatever
                // colors and labels the recycled holder had before.
                if (userBankDetails.get(position).isBankAccActive.equalsIgnoreCase("Y")) {

                    // From Lollipop on, the background color is set directly. Below that, the
                    // card's existing background is tinted with MULTIPLY instead.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                        holder.cardViewBankingDetails.setBackgroundColor(context.getResources().getColor(R.color.white));
                    }else{
                        holder.cardViewBankingDetails.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    }
                    holder.tvEditAccount.setTextColor(context.getResources().getColor(R.color.color_text_bankcard));
                    holder.tvHeaderBankAcc.setTextColor(context.getResources().getColor(R.color.black));
                    holder.tvDeactivateAccount.setText("Deactivate Account");
                } else if (userBankDetails.get(position).isBankAccActive.equalsIgnoreCase("N")) {

                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                        holder.cardViewBankingDetails.setBackgroundColor(context.getResources().getColor(R.color.color_grey_deactiveacc));
                    }else{
                        holder.cardViewBankingDetails.getBackground().setColorFilter(context.getResources().getColor(R.color.color_grey_deactiveacc), PorterDuff.Mode.MULTIPLY);
                    }

                    holder.tvDeactivateAccount.setText("Activate Account");
                    holder.tvEditAccount.setTextColor(context.getResources().getColor(R.color.color_text_names_bankcard));
                    holder.tvHeaderBankAcc.setTextColor(context.getResources().getColor(R.color.color_text_names_bankcard));

                }

                // The add-account card is attached under the last account, so it appears exactly
                // once, after all accounts.
                if (position == userBankDetails.size()-1) {
                    holder.cardViewNewAccount.setVisibility(View.VISIBLE);
                    holder.cardViewNewAccount.getBackground().setColorFilter(Color.WHITE ,PorterDuff.Mode.MULTIPLY);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Example: 0 accounts gives 1 row (the add card only); 3 accounts give 3 rows, with the
        // add card inside row 2.
        return (userBankDetails.size() == 0) ? userBankDetails.size() + 1 : userBankDetails.size();
    }

    /**
     * Clicks on the add card, edit and deactivate are all forwarded with their view, so the
     * listener tells them apart by view id.
     */
    public class BankDetailsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvUserName, tvBankName, tvBankBranchName, tvAccountType, tvAccountNumber, tvEditAccount, tvDeactivateAccount, tvIfscCode, tvHeaderBankAcc;
        CardView cardViewBankingDetails, cardViewNewAccount;
        ImageView ivAddIcon;

        public BankDetailsViewHolder(View itemView) {
            super(itemView);
            cardViewBankingDetails = (CardView) itemView.findViewById(R.id.cardview_bankingdetails_main);
            cardViewNewAccount = (CardView) itemView.findViewById(R.id.cardview_bankingdetails_add_new_account);
            tvUserName = (TextView) itemView.findViewById(R.id.tv_bankingdetails_accholdername);
            tvBankName = (TextView) itemView.findViewById(R.id.tv_bankingdetails_bank_name);
            tvBankBranchName = (TextView) itemView.findViewById(R.id.tv_bankingdetails_bank_branch);
            tvAccountNumber = (TextView) itemView.findViewById(R.id.tv_bankingdetails_account_number);
            tvAccountType = (TextView) itemView.findViewById(R.id.tv_bankingdetails_account_type);
            tvIfscCode = (TextView) itemView.findViewById(R.id.tv_bankingdetails_bank_ifsccode);
            tvEditAccount = (TextView) itemView.findViewById(R.id.tv_bankingdetails_editaccount);
            tvDeactivateAccount = (TextView) itemView.findViewById(R.id.tv_bankingdetails_deactivateacc);
            tvHeaderBankAcc = (TextView) itemView.findViewById(R.id.tv_header_bankacc);
            ivAddIcon = (ImageView)itemView.findViewById(R.id.iv_bankingdetails_add_account);
            // The add icon gets a fixed tint, independent of the layout's colors.
            ivAddIcon.setColorFilter(Color.parseColor("#02aed2"));
            cardViewNewAccount.setOnClickListener(this);
            tvEditAccount.setOnClickListener(this);
            tvDeactivateAccount.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (customOnClickListener != null) {
                // On an empty list, position 0 refers to the add card, not to an entry of
                // userBankDetails.
                customOnClickListener.setOnClickListener(v, getLayoutPosition());
            }
        }
    }


}
