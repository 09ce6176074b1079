/*
 * Shows each bank account as one ViewPager page, reusing the saved-address item layout.
 * instantiateItem inflates a page, fills it from the account at that position, adds it to the
 * container and returns the view itself as the page key, which isViewFromObject compares and
 * destroyItem removes. The name field carries the bank name and the full account number, the
 * address field the holder, and the phone field the type, IFSC code and branch. The address-type
 * field is hidden. saveState returns null and restoreState does nothing, so no page state is kept.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.veldania.R;
import com.veldania.bean.myaccount.BankAccountBean;

import java.util.List;

/**
 * {@link PagerAdapter} that shows bank account details in a {@link View}.
 */
public class BankAccountPagerAdapter extends PagerAdapter {

	/** The context. */
	private Context context;

	/** The bank accounts. */
	private List<BankAccountBean> bankAccounts;

	/**
	 * Ctor.
	 *
	 * @param context      the context
	 * @param bankAccounts the bank accounts
	 */
	public BankAccountPagerAdapter(Context context, List<BankAccountBean> bankAccounts) {
		this.context = context;
		this.bankAccounts = bankAccounts;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return bankAccounts.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.item_saved_address_adapter, container, false);

		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		TextView tvAddress = (TextView) view.findViewById(R.id.tv_address);
		TextView tvAddressType = (TextView) view.findViewById(R.id.tv_address_type);
		TextView tvPhone = (TextView) view.findViewById(R.id.tv_phone);

		tvAddressType.setVisibility(View.GONE);

		BankAccountBean bankaccount = bankAccounts.get(position);

		tvName.setText(bankaccount.bankName + " - " + bankaccount.accountNumber);
		tvAddress.setText(bankaccount.accountHolder);
		// Example: type "Savings", IFSC "ABCD0001" and branch "Main" give "Savings,ABCD0001,Main",
		// with commas and no spaces.
		tvPhone.setText(bankaccount.accountType + "," + bankaccount.ifscCode + "," + bankaccount.branch);

		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view.equals(obj);
	}

	@Override
	public void restoreState(Parcelable savedState, ClassLoader classLoader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

}
