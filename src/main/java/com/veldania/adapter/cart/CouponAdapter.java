/*
 * Backs a list of promotions for a coupon screen, one row per Promotion with a checkbox, code,
 * saving and message. Clicking a row reads its position from the row tag and toggles that
 * promotion's checked flag. It then recomputes the rowDisable flags of the other promotions,
 * redraws, and asks the hosting CouponActivity to update its apply button. getView turns
 * isApplicable, rowDisable and checked into each row's look and clickability. The promotion list
 * is shared with the caller and changed in place, and the activity passed in must be a
 * CouponActivity because the click path casts it.
 */
package com.veldania.adapter.cart;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.activities.cart.CouponActivity;
import com.veldania.bean.cart.Promotion;
import com.veldania.utils.NumberUtils;

import java.util.List;

public class CouponAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private Activity activity;

    private List<Promotion> promotions;

    /**
     * When true, a row with isApplicable 2 stays enabled, and clicking it passes its coupon code
     * to the activity's removeAppliedCoupon instead of toggling.
     */
    private boolean couponOnly;

    public CouponAdapter(Activity context, List<Promotion> promotions, boolean couponOnly) {
        inflater = context.getLayoutInflater();
        activity = context;
        this.promotions = promotions;
        this.couponOnly = couponOnly;
    }

    /**
     * Returns true when any promotion other than the one with this id is checked and has sor
     * false; ids are compared ignoring case, and checked sor promotions are not counted.
     */
    private boolean hasOtherSelected(String couponCode) {
        for (int i = 0; i < promotions.size(); i++) {
            Promotion promotion = promotions.get(i);
            if (!promotion.promotionId.equalsIgnoreCase(couponCode)) {
                if (!promotion.sor) {
                    if (promotion.checked) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void onCouponRowClick(View v) {
        // The row tag holds the adapter position set in getView; a tag that does not parse falls
        // back to position 0.
        int position = NumberUtils.parseIntOrZero(v.getTag().toString());
        toggleCoupon(position);
    }

    private void toggleCoupon(int position) {
        Promotion promotion = promotions.get(position);

        if (couponOnly && (promotion.isApplicable == 2)) {
            ((CouponActivity) activity).removeAppliedCoupon(promotion.couponCode);
            return;
        }

        // Read before the loop because the loop flips this promotion's own flag partway through.
        boolean selected = promotion.checked;

        for (int i = 0; i < promotions.size(); i++) {
            Promotion _promotion = promotions.get(i);
            // Deselect clears this promotion and re-enables the others only when no other non-sor
            // promotion is still checked. E.g. with non-sor A and B checked and sor C disabled,
            // unchecking A leaves C disabled because B is checked; unchecking B next re-enables
            // every other row.
            if (selected) {
                if (promotion.promotionId.equals(_promotion.promotionId)) {
                    _promotion.checked = false;
                } else {
                    if (!hasOtherSelected(promotion.promotionId)) {
                        _promotion.rowDisable = false;
                    }
                }
            } else {
                if (promotion.promotionId.equals(_promotion.promotionId)) {
                    _promotion.checked = true;
                } else {
                    // Select with a sor promotion disables every other row, while a non-sor one
                    // disables only the sor rows; nothing is re-enabled on this path.
                    if (promotion.sor) {
                        _promotion.rowDisable = true;
                    } else if (_promotion.sor) {
                        _promotion.rowDisable = true;
                    }
                }
            }
        }
        notifyDataSetChanged();
        ((CouponActivity) activity).updateApplyButtonState();
    }

    @Override
    public Promotion getItem(int position) {
        return promotions.get(position);
    }

    /**
     * Replaces the list reference without redrawing; the caller must call notifyDataSetChanged.
     */
    public void setPromotions(List<Promotion> promotions) {
        this.promotions = promotions;
    }

    @Override
    public int getCount() {
        return promotions == null ? 0 : promotions.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CouponViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_coupon, parent, false);
            holder = new CouponViewHolder();
            holder.rowLayout = convertView.findViewById(R.id.ll_row);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_coupon);
            holder.codeText = (TextView) convertView.findViewById(R.id.tv_coupon_code);
            holder.saveText = (TextView) convertView.findViewById(R.id.tv_you_save_value);
            holder.messageText = (TextView) convertView.findViewById(R.id.tv_msg);
            holder.dividerUp = convertView.findViewById(R.id.divider_up);
            holder.headerText = convertView.findViewById(R.id.tv_coupon_header);
            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }

        Promotion promotion = promotions.get(position);

        if (promotion != null) {
            // The position tag is what onCouponRowClick parses back to find this promotion.
            holder.rowLayout.setTag(position);
            holder.codeText.setText(promotion.couponCode);

            holder.saveText.setText(activity.getString(R.string.rupee_symbol) + promotion.promotionDiscount);
            // Every occurrence of Rs in the message becomes the rupee symbol resource before the
            // text is rendered as HTML.
            holder.messageText.setText(Html.fromHtml(promotion.message.replaceAll("Rs", activity.getString(R.string.rupee_symbol))));
            holder.checkBox.setChecked(promotion.checked);

            // A row is clickable at full opacity only for isApplicable 1 with rowDisable false;
            // any other case is dimmed to 0.4 and disabled.
            if (promotion.isApplicable == 1 && !promotion.rowDisable) {
                holder.rowLayout.setEnabled(true);
                holder.rowLayout.setAlpha(1.0f);
            } else {
                holder.rowLayout.setAlpha(0.4f);
                holder.rowLayout.setEnabled(false);
            }

            // This overrides the checkbox set above, so isApplicable 2 shows it ticked even when
            // checked is false. In couponOnly mode such rows are re-enabled so their click can
            // reach removeAppliedCoupon.
            if (promotion.isApplicable == 2 || promotion.checked) {
                holder.checkBox.setChecked(true);
                if (couponOnly) {
                    holder.rowLayout.setEnabled(true);
                    holder.rowLayout.setAlpha(1.0f);
                }
            } else {
                holder.checkBox.setChecked(false);
            }

            holder.rowLayout.setOnClickListener(v -> onCouponRowClick(v));

            // Only the first row shows the header and top divider; other rows hide them explicitly
            // because recycled views may still show them.
            if (position == 0) {
                holder.dividerUp.setVisibility(View.VISIBLE);
                holder.headerText.setVisibility(View.VISIBLE);
            } else {
                holder.dividerUp.setVisibility(View.GONE);
                holder.headerText.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private static class CouponViewHolder {

        View rowLayout;

        CheckBox checkBox;

        TextView codeText;

        TextView saveText;

        TextView messageText;

        View dividerUp;

        View headerText;
    }
}
