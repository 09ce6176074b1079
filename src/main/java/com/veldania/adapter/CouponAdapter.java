/*
 * Lists promotions as checkable coupon rows for CouponActivity and enforces which coupons may be
 * combined. getView renders each Promotion's checked, isApplicable and rowDisable state and stores
 * the row's position in its tag. A tap reads that position, and onRowClick updates those flags
 * across the whole list, refreshes the list and asks the activity to update its apply button. In
 * instant-pay mode an already-applied row (isApplicable 2) stays tappable, and tapping it hands
 * removal to the activity instead. The Activity passed in must be a CouponActivity, because taps
 * cast it.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.activities.CouponActivity;
import com.veldania.bean.cart.Promotion;
import com.veldania.utils.NumberUtils;

import java.util.List;

public class CouponAdapter extends BaseAdapter {

  private LayoutInflater inflater;
  private Activity activity;
  private List<Promotion> array;
  private boolean isInstantPay;

  public CouponAdapter(Activity context, List<Promotion> array, boolean isInstantPay) {
    this.inflater = context.getLayoutInflater();
    this.activity = context;
    this.array = array;
    this.isInstantPay = isInstantPay;
  }

  /**
   * Replaces the list without notifyDataSetChanged, so the caller must refresh the view for the
   * change to show.
   */
  public void setList(List<Promotion> list) {
    this.array = list;
  }

  @Override
  public int getCount() {
    return (array == null) ? 0 : array.size();
  }

  @Override
  public Promotion getItem(int index) {
    return array.get(index);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int position, View row, ViewGroup arg2) {
    ViewHolder viewHolder;
    // Rows are recycled: a new row stores its ViewHolder in its tag, and a reused row reads the
    // holder back from there.
    if (row == null) {
      row = inflater.inflate(R.layout.item_coupon, arg2, false);
      viewHolder = new ViewHolder();
      viewHolder.row = row.findViewById(R.id.ll_row);
      viewHolder.cbCoupon = (CheckBox) row.findViewById(R.id.cb_coupon);
      viewHolder.tvCouponCode = (TextView) row.findViewById(R.id.tv_coupon_code);
      viewHolder.tvYouSaveValue = (TextView) row.findViewById(R.id.tv_you_save_value);
      viewHolder.tvMsg = (TextView) row.findViewById(R.id.tv_msg);
      viewHolder.top = row.findViewById(R.id.divider_up);
      viewHolder.bottom = row.findViewById(R.id.divider_bottom);
      viewHolder.header = row.findViewById(R.id.tv_coupon_header);
      row.setTag(viewHolder);

    } else {
      viewHolder = (ViewHolder) row.getTag();
    }
    final Promotion couponBean = array.get(position);
    if (couponBean != null) {
      // The row's tag carries the position that the click listener passes to onRowClick.
      viewHolder.row.setTag(position);
      viewHolder.tvCouponCode.setText(couponBean.couponCode);
      viewHolder.tvYouSaveValue.setText(
        activity.getString(R.string.rupee_symbol) + couponBean.promotionDiscount);
      // Every "Rs" in the message becomes the rupee symbol before the HTML is parsed. A null
      // message throws here.
      viewHolder.tvMsg.setText(Html.fromHtml(couponBean.message.replaceAll("Rs",
          activity.getString(R.string.rupee_symbol))));
      viewHolder.cbCoupon.setChecked(couponBean.checked);
      // Only rows that are applicable (isApplicable 1) and not disabled by another selection are
      // tappable. All other rows are dimmed to 40% alpha.
      if (couponBean.isApplicable == 1 && !couponBean.rowDisable) {
        viewHolder.row.setEnabled(true);
        viewHolder.row.setAlpha(1.0f);
      } else {
        viewHolder.row.setAlpha(.4f);
        viewHolder.row.setEnabled(false);
      }
      // Applied (isApplicable 2) or user-checked rows are shown checked, overriding the setChecked
      // call above. In instant-pay mode these rows are also re-enabled so a tap can remove them.
      if (couponBean.isApplicable == 2 || couponBean.checked) {
        viewHolder.cbCoupon.setChecked(true);
        if (isInstantPay) {
          viewHolder.row.setEnabled(true);
          viewHolder.row.setAlpha(1.0f);
        }
      } else {
        viewHolder.cbCoupon.setChecked(false);
      }
      viewHolder.row.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onRowClick(NumberUtils.parseIntOrZero(v.getTag().toString()));
        }
      });
      // Only the first row shows the top divider and the section header.
      if (position == 0) {
        viewHolder.top.setVisibility(View.VISIBLE);
        viewHolder.header.setVisibility(View.VISIBLE);
      } else {
        viewHolder.top.setVisibility(View.GONE);
        viewHolder.header.setVisibility(View.GONE);
      }
    }
    return row;
  }

  private class ViewHolder {
    View row;
    CheckBox cbCoupon;
    TextView tvCouponCode;
    TextView tvYouSaveValue;
    TextView tvMsg;
    View top;
    View bottom;
    View header;
  }

  private void onRowClick(int position) {
    Promotion promotion = array.get(position);
    // In instant-pay mode, an already-applied coupon is removed through the activity, and the
    // local flags are left unchanged.
    if (isInstantPay && promotion.isApplicable == 2) {
      ((CouponActivity) activity).removePromotions(promotion.couponCode);
      return;
    }
    // Reads the state before the loop, because the loop flips this same bean's checked flag.
    boolean checked = promotion.checked;
    for (int i = 0; i < array.size(); i++) {
      Promotion bean = array.get(i);
      // When unchecking, the tapped coupon is cleared and the others are re-enabled unless another
      // non-sor coupon stays checked. When checking, a sor coupon disables every other row, while
      // a non-sor coupon disables only the sor rows. Example: A is sor and B and C are not.
      // Checking B disables A, checking C keeps A disabled, and unchecking B still leaves A
      // disabled because C is checked.
      if (checked) {
        if (promotion.promotionId.equals(bean.promotionId)) {
          bean.checked = false;
        } else {
          if (!isAnyNonSorCouponSelected(promotion.promotionId)) {
            bean.rowDisable = false;
          }
        }
      } else {
        if (promotion.promotionId.equals(bean.promotionId)) {
          bean.checked = true;
        } else {
          if (promotion.sor) {
            bean.rowDisable = true;
          } else {
            if (bean.sor) {
              bean.rowDisable = true;
            }
          }
        }
      }
    }
    notifyDataSetChanged();
    ((CouponActivity) activity).setApplyButtonAlpha();
  }

  /**
   * Skips the given promotion (compared ignoring case) and reports whether any other non-sor
   * coupon is checked.
   */
  private boolean isAnyNonSorCouponSelected(String promoId) {
    for (int i = 0; i < array.size(); i++) {
      Promotion bean = array.get(i);
      if (!bean.promotionId.equalsIgnoreCase(promoId)) {
        if (!bean.sor) {
          if (bean.checked) {
            return true;
          }
        }
      }
    }
    return false;
  }
}
