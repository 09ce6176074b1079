/*
 * Drives an ExpandableListView of EMI plans. There is one group per EmiOptionBean, showing its
 * tenureLabel and an expand arrow, plus one extra last group holding terms text. Each plan group
 * has a single child, a table with a first row followed by one row per bank option showing tenure,
 * installment, interest rate and total. The content methods detect the extra group as
 * groupPosition == emiOptions.size() and give it no children. Its text includes a minimum amount
 * read from preferences under emi_min_amount. Exceptions while building views are caught and
 * logged, not thrown.
 */
package com.veldania.adapter.pdp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.pdp.EmiBankOptionBean;
import com.veldania.bean.pdp.EmiOptionBean;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import java.util.List;

public class EmiExpandableAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<EmiOptionBean> emiOptions;
    public EmiExpandableAdapter(Context context, List<EmiOptionBean> emiOptions) {
        this.context = context;
        this.emiOptions = emiOptions;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A plan group returns its whole bankOptions list as the one child, whatever childPosition
        // is. The terms group has no child data.
        if (groupPosition == emiOptions.size()) {
            return null;
        } else {
            return emiOptions.get(groupPosition).bankOptions;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getChildrenCount reports 0 children for the terms group, so this check is a guard. A
        // missing inflater also returns null.
        if (groupPosition == emiOptions.size() || inflater == null) {
            return null;
        }
        try {
            if (groupPosition < emiOptions.size()) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.layout_emi_child, parent, false);
                }
                TableLayout tableLayout = (TableLayout) convertView.findViewById(R.id.tl_emi_child);
                // Empties a recycled table before rebuilding it, so rows do not pile up across
                // binds.
                tableLayout.removeAllViews();
                // The first row is added without data, so it shows whatever text the row layout
                // itself defines, ahead of the bank rows.
                TableRow row1 = (TableRow) inflater.inflate(R.layout.layout_row_emi_table, tableLayout, false);
                tableLayout.addView(row1);

                List<EmiBankOptionBean> bankOptions = emiOptions.get(groupPosition).bankOptions;
                // Three bank options produce a table of four rows, counting the first row.
                for (int i = 0; i < bankOptions.size(); i++) {
                    EmiBankOptionBean bankOptionBean = bankOptions.get(i);
                    TableRow row = (TableRow) inflater.inflate(R.layout.layout_row_emi_table, tableLayout, false);
                    row.setBackgroundColor(context.getResources().getColor(R.color.white));
                    // addView is the last statement in this try, so a row that fails while being
                    // filled is left out and the remaining rows still get added.
                    try {
                        ((TextView) row.findViewById(R.id.tv_emi_tenure)).setText(bankOptionBean.tenure);
                        ((TextView) row.findViewById(R.id.tv_emi_tenure)).setTextSize(12);
                        ((TextView) row.findViewById(R.id.tv_emi_installments)).setText(context.getString(R.string.rupee_symbol) + " " + bankOptionBean.installmentAmount);
                        ((TextView) row.findViewById(R.id.tv_emi_installments)).setTextSize(12);
                        ((TextView) row.findViewById(R.id.tv_emi_intrestrate)).setText(bankOptionBean.interestRate + "%");
                        ((TextView) row.findViewById(R.id.tv_emi_intrestrate)).setTextSize(12);
                        ((TextView) row.findViewById(R.id.tv_emi_total_money)).setText(context.getString(R.string.rupee_symbol) + " " + bankOptionBean.totalAmount);
                        ((TextView) row.findViewById(R.id.tv_emi_total_money)).setTextSize(12);
                        tableLayout.addView(row);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            // Any other failure is printed and the convertView as built so far is returned.
            e.printStackTrace();
        }
        return convertView;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // Plan groups have exactly one child, because the entire table is one child view.
        if (groupPosition == emiOptions.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition == emiOptions.size()) {
            return null;
        }
        return emiOptions.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // The extra count is the terms group. With 2 plans, groups 0 and 1 are plans and group 2
        // is the terms group.
        return emiOptions.size() + 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            // If no inflater is available, the recycled view or null is returned unchanged.
            return convertView;
        }
        try {
            if (groupPosition == emiOptions.size()) {
                // Always inflates a new view and ignores convertView, so a recycled plan header is
                // never reused for the terms row. setClickable(false) is applied to this view.
                convertView = inflater.inflate(R.layout.layout_emi_tnc, parent, false);
                convertView.setClickable(false);
                TextView tnc3 = (TextView) convertView.findViewById(R.id.tv_emi_tnc3);
                // Joins the min-amount label, a space, the rupee symbol string and the stored int
                // with no space before it. The int defaults to 0 when the preference is unset.
                String emiText = context.getString(R.string.emi_tnc_minamt) + " " + context.getString(R.string.rupee_symbol) + PrefsHelper.getInt(context, "emi_min_amount", 0);

                if (tnc3 == null) {
                    convertView = inflater.inflate(R.layout.layout_emi_tnc, parent, false);
                }
                if (tnc3 != null) {
                    tnc3.setText(emiText);
                }
                return convertView;
            } else if (groupPosition < emiOptions.size()) {
                String groupName = emiOptions.get(groupPosition).tenureLabel;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.layout_emi_group, parent, false);
                }
                TextView groupHeader = (TextView) convertView.findViewById(R.id.tv_emi_group_header);
                // A recycled view without the header id, such as one built from the terms layout,
                // is replaced by a fresh group layout before the label is set.
                if (groupHeader == null) {
                    convertView = inflater.inflate(R.layout.layout_emi_group, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.tv_emi_group_header)).setText(groupName);

                ImageView downArrowImage = (ImageView) convertView.findViewById(R.id.iv_group_down_arrow);
                if (downArrowImage == null) {
                    convertView = inflater.inflate(R.layout.layout_emi_group, parent, false);
                }
                if (downArrowImage != null) {
                    // The up arrow is shown for an expanded plan and the down arrow for a
                    // collapsed one, set on every bind so recycled headers stay correct.
                    if (isExpanded) {
                        downArrowImage.setImageResource(R.drawable.ic_up_arrow);
                    } else {
                        downArrowImage.setImageResource(R.drawable.ic_down_arrow);
                    }
                }
            }
        } catch (Exception e) {
            // The failure is logged through LogUtils, and the method still returns whatever
            // convertView holds.
            LogUtils.logException(e);
        }
        return convertView;
    }


    @Override
    public boolean hasStableIds() {
        // Group and child ids are plain positions, so they are reported as not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child tables are display-only, so the list does not treat them as selectable items.
        return false;
    }
}
